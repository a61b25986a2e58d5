/*
 * Takes a text module through the calls the program makes. It stores the module, gives it a new
 * main keyword, finds it by description, and reads its fields, content and keywords back. It then
 * finds it by keyword, deletes it, and checks that both searches find nothing.
 */
package de.zenvidex.content.infobit.managers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;

import java.util.Vector;

import org.junit.Test;

/** A text module through InfoModuleDB, as the program stores, reads, finds and deletes it. */
public class ModuleStoreTest {

    /**
     * Wraps one attribute/value pair in a search of a single SearchExpression.
     */
    private static Vector search(InfoModuleDB db, int attribute, Object value) {
        SearchExpression ex = new SearchExpression();
        ex.attribute = attribute;
        ex.value = value;
        Vector expressions = new Vector();
        expressions.add(ex);
        return db.searchModules(expressions, true, false);
    }

    @Test
    public void textModuleIsStoredReadFoundAndDeleted() throws Exception {
        InfoModuleDB db = TestDatabase.open();
        // Makes the description and the keyword unique to this run, so each search can expect
        // exactly one module.
        String stamp = "" + System.nanoTime();

        // CreateInfoModuleDialog.createInfoModule
        ModuleKey key = new ModuleKey(db.getLanguageByName("DE"), db.getInfTypeByName("TH"));
        InfoModule im = new InfoModule(key);
        im.setContent("<p>Hallo</p>");
        im.getKey().getRecordStringKey().setDescription("description " + stamp);
        im.setModuleName("store test");
        im.setStructurePath("/a/b");
        im.putContentIntoDB(false);
        // CatchwordsPanel: a new main keyword, given to the module
        db.putMainKeyword("keyword " + stamp);
        RecordAttribute word = null;
        Vector words = db.getMainKeywords();
        // The new keyword is picked out by its unique name; if none matches, word stays null and
        // the next use of it throws.
        for (int i = 0; i < words.size(); i++) {
            if (((RecordAttribute) words.elementAt(i)).getName().equals("keyword " + stamp)) word = (RecordAttribute) words.elementAt(i);
        }
        // pk is read from the key after the store, and is later compared with the key of the
        // module found.
        PkInfobit pk = key.getInfobitPk();
        Vector catchwords = new Vector();
        catchwords.add(new RecordCatchWord(pk.getIdInfobit(), pk.getDateCreation(), 0, 0L, word.getId(), 0, null, word.getName()));
        db.updateKeywords(im, catchwords.elements());

        Vector found = search(db, SearchExpression.DESCR, stamp);
        assertEquals(1, found.size());
        InfoModule back = (InfoModule) found.elementAt(0);
        assertEquals(pk, back.getInfobitPk());
        assertEquals("store test", back.getNameOfModule());
        // The structure path and the content are loaded by calls of their own before they are
        // compared.
        back.getExposeAtrFromDB();
        assertEquals("/a/b", back.getStructurePath());
        back.getOnlyContentFromDB();
        assertEquals("<p>Hallo</p>", back.getContentAsString());
        Vector backWords = db.getCatchwords(back.getKey());
        assertEquals(1, backWords.size());
        assertEquals(word.getId(), ((RecordCatchWord) backWords.elementAt(0)).getIdMainKeyword());

        // The keywords read back are themselves the value of the keyword search.
        found = search(db, SearchExpression.KEYWORD, backWords);
        assertEquals(1, found.size());
        assertEquals(pk, ((InfoModule) found.elementAt(0)).getInfobitPk());

        assertTrue(db.delete(back.getKey()));
        // After the delete neither search finds the module.
        assertEquals(0, search(db, SearchExpression.DESCR, stamp).size());
        assertEquals(0, search(db, SearchExpression.KEYWORD, backWords).size());
    }
}
