/*
 * Tests searches of InfoModuleDB against the test database. insert writes infobit rows straight
 * over a JDBC connection from TestDatabase. Each test then calls a search or lookup and checks
 * which ids or keys come back.
 */
package de.zenvidex.content.infobit.db.pk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.Vector;

import org.junit.Test;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;

/** Searches built from finders, run against oscartest. */
public class FinderTest {

    /** Inserts an infobit (language DE) and returns its key. */
    static PkInfobit insert(InfoModuleDB db, String type, Timestamp date) throws Exception {
        // A new id from the sequence, so no row already in the database shares it.
        PkInfobit pk = new PkInfobit(db.getFactory().getNewSeqId("IDINFOBIT_SEQ"), date);
        // The type and data type ids are copied from the infobit_type row with that name; for an
        // unknown name no row is inserted, and the assertEquals(1, ...) fails.
        try (Connection c = TestDatabase.jdbc();
             PreparedStatement ps = c.prepareStatement("insert into infobit (id_infobit, date_creation, name,"
                 + " id_language, id_infobit_type, id_data_type) select ?, ?, ?, 1, id_infobit_type, id_data_type"
                 + " from infobit_type where name = ?")) {
            ps.setInt(1, pk.getIdInfobit());
            ps.setTimestamp(2, date);
            ps.setString(3, "finder test " + type);
            ps.setString(4, type);
            assertEquals(1, ps.executeUpdate());
        }
        return pk;
    }

    static Vector ids(Vector modules) {
        Vector ids = new Vector();
        for (int i = 0; i < modules.size(); i++) {
            ids.add(((InfoModule) modules.elementAt(i)).getInfobitPk().getIdInfobit());
        }
        return ids;
    }

    @Test
    public void picturesOfBothTypesAreFoundByTypesJoinedWithOr() throws Exception {
        InfoModuleDB db = TestDatabase.open();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        PkInfobit jpeg = insert(db, "IJ", now);
        PkInfobit gif = insert(db, "IG", now);
        PkInfobit text = insert(db, "TH", now);

        // Pictures from earlier runs may also be found, so only the new ids are checked, for
        // presence or absence.
        Vector found = ids(db.getAllPictures());

        assertTrue(found.contains(jpeg.getIdInfobit()));
        assertTrue(found.contains(gif.getIdInfobit()));
        assertFalse(found.contains(text.getIdInfobit()));
    }

    @Test
    public void glossaryIsTheModuleWithTheGlossaryClass() throws Exception {
        InfoModuleDB db = TestDatabase.open();
        Timestamp now = new Timestamp(System.currentTimeMillis());
        PkInfobit glossary = insert(db, "TH", now);
        PkInfobit literature = insert(db, "TH", now);
        try (Connection c = TestDatabase.jdbc();
             PreparedStatement ps = c.prepareStatement(
                 "insert into infobit_attr (id_infobit, date_creation, id_attr) values (?, ?, ?)")) {
            ps.setInt(1, glossary.getIdInfobit());
            ps.setTimestamp(2, now);
            ps.setInt(3, db.getGlossaryAttr().getId());
            ps.executeUpdate();
            // Parameter 2 keeps now from the first execute; only the id and the attribute are set
            // again.
            ps.setInt(1, literature.getIdInfobit());
            ps.setInt(3, db.getLiteratureAttr().getId());
            ps.executeUpdate();
        }

        // Both modules have type TH, so only the glossary or literature attribute row tells them
        // apart.
        assertTrue(db.isGlossary(new InfoModule(new ModuleKey(glossary))));
        assertFalse(db.isGlossary(new InfoModule(new ModuleKey(literature))));
    }

    @Test
    public void keyFoundByIdKeepsItsMilliseconds() throws Exception {
        InfoModuleDB db = TestDatabase.open();
        // The .345 must survive: the found key is compared to pk with equals, so a date cut to
        // whole seconds would fail.
        Timestamp date = Timestamp.valueOf("2004-05-06 10:11:12.345");
        PkInfobit pk = insert(db, "TX", date);
        SearchExpression ex = new SearchExpression();
        ex.attribute = SearchExpression.KEY;
        // The key search takes the id as text.
        ex.value = "" + pk.getIdInfobit();
        Vector expressions = new Vector();
        expressions.add(ex);

        Vector found = db.searchModules(expressions, true, false);

        assertEquals(1, found.size());
        assertEquals(pk, ((InfoModule) found.elementAt(0)).getInfobitPk());
    }
}
