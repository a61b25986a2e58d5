/*
 * Reads and writes the per-infobit rows of infobit_attr, the completion digits packed into
 * infobit.is_version, the keyword vocabulary tables, and the catchwords that tie keywords to an
 * infobit. The constructor resolves the ids of the system attributes by name once.
 * findInfAttributes then fills instance fields that the getters return, so those getters reflect
 * only the last call. Methods without a key argument (the upd setters, the completion flags,
 * getCatchWords() and delAllInfCatchWords) act on pkInfobit from BaseAttrManager, which
 * setPkInfobit must set first. Catchwords store keyword text rather than ids, so every join to the
 * vocabulary goes by text.
 */
package de.zenvidex.content.infobit.managers;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.content.infobit.db.record.RecordInfobitAttribute;
import de.zenvidex.db.JdbcFactory;
import de.zenvidex.oscar.Log;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The attributes of an infobit (path, caption, source, picture size, personal attributes), its
 * completion flags and its keywords. The keyword vocabulary lives in mainKeywords/additiveKeywords,
 * the keywords given to an infobit in catchwords, by name.
 */
public class AttributeInfobitManager extends BaseAttrManager {

    /**
     * Ids of the system attributes, found by name in the constructor. Each stays 0 when its name
     * is absent from the attribute table.
     */
    public int idAttrPfad;
    public int idAttrCaption;
    private int idAttrSource;
    private int idAttrPicWidth;
    private int idAttrPicHeight;

    // values loaded by findInfAttributes
    private String pfad;
    private String caption;
    private String source;
    private int picWidth;
    private int picHeight;

    public AttributeInfobitManager(JdbcFactory factory) {
        super(factory);
        ResultSet rs = null;
        try {
            // Only attributes of the type named system are read, and names other than the five
            // below are ignored. attrType throws when that type is missing; the broad catch logs
            // this along with SQL errors.
            rs = query("select id_attr, name from attribute where id_attribute_type=?", new Object[]{attrType("system")});
            while (rs.next()) {
                String name = rs.getString(2);
                if (name.equals("path")) idAttrPfad = rs.getInt(1);
                else if (name.equals("caption")) idAttrCaption = rs.getInt(1);
                else if (name.equals("source")) idAttrSource = rs.getInt(1);
                else if (name.equals("picwidth")) idAttrPicWidth = rs.getInt(1);
                else if (name.equals("picheight")) idAttrPicHeight = rs.getInt(1);
            }
        } catch (Exception e) {
            Log.error("AttributeInfobitManager: system attributes", e);
        } finally {
            // rs may still be null here when query itself failed.
            close(rs);
        }
    }

    public void setReuseInfAttrStmt(boolean reuse) {
    }

    // ---------------------------------------------------------------- attributes of an infobit

    /** Loads the attributes of pk for getPfad, getCaption, ...; returns how many it has. */
    public int findInfAttributes(PkInfobit pk) {
        // Clearing first keeps the values of a previously loaded infobit from showing when this
        // one lacks an attribute or the query fails.
        pfad = caption = source = null;
        picWidth = picHeight = 0;
        int n = 0;
        ResultSet rs = null;
        try {
            rs = query("select id_attr, attr_value from infobit_attr where id_infobit=? and date_creation=?", key(pk));
            while (rs.next()) {
                // Counts every row, including attributes other than the five tracked ones.
                n++;
                int id = rs.getInt(1);
                String value = rs.getString(2);
                // Width and height are stored as decimal strings by updPicWidth and updPicHight,
                // so parseInt turns "640" back into 640.
                if (id == idAttrPfad) pfad = value;
                else if (id == idAttrCaption) caption = value;
                else if (id == idAttrSource) source = value;
                else if (id == idAttrPicWidth) picWidth = Integer.parseInt(value);
                else if (id == idAttrPicHeight) picHeight = Integer.parseInt(value);
            }
        } catch (SQLException e) {
            Log.error("findInfAttributes " + pk, e);
        } finally {
            close(rs);
        }
        // n is 0 both for an infobit without attributes and after an SQL error.
        return n;
    }

    public String getPfad() {
        return pfad;
    }

    public String getCaption() {
        return caption;
    }

    public String getSourse() {
        return source;
    }

    public int getPicWidth() {
        return picWidth;
    }

    public int getPicHight() {
        return picHeight;
    }

    /** Sets an attribute of the current infobit, inserting it when it is missing. */
    private boolean upd(int idAttr, String value) {
        // An insert that, when it hits an existing key, replaces only attr_value. The parameters
        // are the current infobit's key followed by idAttr and value, matching the four
        // placeholders.
        return update("insert into infobit_attr (id_infobit, date_creation, id_attr, attr_value) values (?,?,?,?)"
                      + " on duplicate key update attr_value=values(attr_value)",
                      cat(key(pkInfobit), new Object[]{idAttr, value}));
    }

    public void updPfad(String value) {
        upd(idAttrPfad, value);
    }

    public boolean updCaption(String value) {
        // Only the caption setter passes the outcome of upd back to its caller.
        return upd(idAttrCaption, value);
    }

    public void updSource(String value) {
        upd(idAttrSource, value);
    }

    public void updPicWidth(int value) {
        // Stored as text, so 640 becomes "640", which findInfAttributes parses back.
        upd(idAttrPicWidth, "" + value);
    }

    public void updPicHight(int value) {
        upd(idAttrPicHeight, "" + value);
    }

    /** Removes the attributes, classifications and keywords of pk. */
    public boolean delAllInfAttr(PkInfobit pk) {
        // Because of the && short-circuit, the catchwords delete runs only when the first delete
        // returns true.
        return update("delete from infobit_attr where id_infobit=? and date_creation=?", key(pk))
            && update("delete from catchwords where id_infobit=? and date_creation=?", key(pk));
    }

    /** Attribute name -> RecordAttribute of all attributes of a type. */
    public Hashtable getAttributesByType(int idAttributeType) {
        // Keys are attribute names, so when two attributes of the type share a name, the later row
        // replaces the earlier one.
        Hashtable h = new Hashtable();
        Vector v = attributes("select id_attr, name from attribute where id_attribute_type=?", new Object[]{idAttributeType});
        for (int i = 0; i < v.size(); i++) {
            RecordAttribute a = (RecordAttribute) v.elementAt(i);
            h.put(a.getName(), a);
        }
        return h;
    }

    /** The RecordInfobitAttributes of pk whose attribute is of that type. */
    public Vector getInfAttributesByType(PkInfobit pk, int idAttributeType) {
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            // The join to attribute only filters by its type. Each result holds the attribute id
            // and this infobit's value for it; the vector is empty when nothing matches and after
            // an error.
            rs = query("select ia.id_attr, ia.attr_value from infobit_attr ia join attribute a on a.id_attr=ia.id_attr"
                       + " where ia.id_infobit=? and ia.date_creation=? and a.id_attribute_type=?",
                       cat(key(pk), new Object[]{idAttributeType}));
            while (rs.next()) v.addElement(new RecordInfobitAttribute(rs.getInt(1), rs.getString(2)));
        } catch (SQLException e) {
            Log.error("getInfAttributesByType " + pk, e);
        } finally {
            close(rs);
        }
        return v;
    }

    // ---------------------------------------------------------------- completion flags (digits 1,2,3 in infobit.is_version)

    public Integer getCompletedType(int type) {
        // Only boxes the number. The completion types that setCompleted handles are the digits 1
        // to 3.
        return Integer.valueOf(type);
    }

    public boolean getCompletedState(Integer type) {
        // A plain substring test on the stored digits. For example, is_version 13 reads as "13",
        // so types 1 and 3 count as set and 2 does not.
        return completed().indexOf(type.toString()) >= 0;
    }

    public void setInfCompleted(Integer type) {
        setCompleted(type.intValue(), true);
    }

    public void unsetInfCompleted(Integer type) {
        setCompleted(type.intValue(), false);
    }

    private String completed() {
        ResultSet rs = null;
        try {
            rs = query("select is_version from infobit where id_infobit=? and date_creation=?", key(pkInfobit));
            // The number is read as text. With no row, and on error below, the empty string means
            // no type is set.
            return rs.next() ? rs.getString(1) : "";
        } catch (SQLException e) {
            Log.error("completed " + pkInfobit, e);
            return "";
        } finally {
            close(rs);
        }
    }

    private void setCompleted(int type, boolean on) {
        // Rebuilds the digit string in the order 1, 2, 3: the target digit follows on, and the
        // others keep their old state. For example, old 13 with type 2 switched on gives 0, 1, 2,
        // 3, that is "0123", so is_version becomes 123.
        String old = completed();
        // The leading 0 keeps the string parseable when no digit is set, since
        // Integer.valueOf("0") gives 0 while an empty string would throw. It vanishes in the parse
        // when digits follow.
        String flags = "0";
        for (int d = 1; d <= 3; d++) {
            if (d == type ? on : old.indexOf("" + d) >= 0) flags += d;
        }
        update("update infobit set is_version=? where id_infobit=? and date_creation=?",
               cat(new Object[]{Integer.valueOf(flags)}, key(pkInfobit)));
    }

    // ---------------------------------------------------------------- keyword vocabulary

    private static String keywordTable(int kind) {
        // Any kind other than 2 maps to mainKeywords, so only these two fixed names are ever
        // spliced into the SQL.
        return kind == 2 ? "additiveKeywords" : "mainKeywords";
    }

    public void addMainKeyword(String word, Object unused) {
        // The second argument is ignored. The id comes from the NEWID_SEQ sequence, which
        // addAdditiveKeyword uses too.
        update("insert into mainKeywords (id_keyword, keyword) values (?,?)",
               new Object[]{factory.getNewSeqId("NEWID_SEQ"), word});
    }

    public void addAdditiveKeyword(String word, Object unused) {
        update("insert into additiveKeywords (id_keyword, keyword) values (?,?)",
               new Object[]{factory.getNewSeqId("NEWID_SEQ"), word});
    }

    /** kind 1: main keywords, 2: additives */
    public Vector getKeywords(int kind) {
        return attributes("select id_keyword, keyword from " + keywordTable(kind) + " order by keyword", new Object[0]);
    }

    public Vector getNonProofedKeywords(int kind) {
        // Lists only the words with proofed=0, which setProofedKeyword switches to 1.
        return attributes("select id_keyword, keyword from " + keywordTable(kind) + " where proofed=0 order by keyword",
                          new Object[0]);
    }

    public boolean setProofedKeyword(int idKeyword) {
        // Tries the id in both tables, since either may hold it. The additive update runs only
        // when the main one returns true.
        return update("update mainKeywords set proofed=1 where id_keyword=?", new Object[]{idKeyword})
            && update("update additiveKeywords set proofed=1 where id_keyword=?", new Object[]{idKeyword});
    }

    /** The additives given most often together with that main keyword. */
    public Vector getMostUsedAdditives(int idMainKeyword) {
        // Because catchwords store keyword text, the joins match by text. Additives are ranked by
        // how many catchwords pair them with the main keyword, with ties broken alphabetically.
        return attributes("select a.id_keyword, a.keyword from catchwords c"
                          + " join mainKeywords m on m.keyword=c.mainKeyword join additiveKeywords a on a.keyword=c.additive"
                          + " where m.id_keyword=? group by a.id_keyword, a.keyword order by count(*) desc, a.keyword",
                          new Object[]{idMainKeyword});
    }

    /** Removes the keyword from the vocabulary. */
    public boolean delAttribute(int idKeyword) {
        // Same two-table pattern as setProofedKeyword. Catchwords that use the word are left
        // alone, so call delCatchwordFromDB first: its subqueries look the text up in these tables
        // and find nothing once the word is gone.
        return update("delete from mainKeywords where id_keyword=?", new Object[]{idKeyword})
            && update("delete from additiveKeywords where id_keyword=?", new Object[]{idKeyword});
    }

    /** Removes every catchword that uses the keyword. */
    public boolean delCatchwordFromDB(int idKeyword) {
        // Removes catchwords by text, first in the main column and then in the additive column.
        // The second delete runs only after the first returns true.
        return update("delete from catchwords where mainKeyword=(select keyword from mainKeywords where id_keyword=?)",
                      new Object[]{idKeyword})
            && update("delete from catchwords where additive=(select keyword from additiveKeywords where id_keyword=?)",
                      new Object[]{idKeyword});
    }

    // ---------------------------------------------------------------- catchwords of an infobit

    public Vector getCatchWords() {
        // Uses the current infobit set through setPkInfobit.
        return getCatchWords(pkInfobit);
    }

    public Vector getCatchWords(PkInfobit pk) {
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            Object[] k = key(pk);
            // The left joins keep catchwords whose text is not in the vocabulary. Their keyword
            // ids read as 0, because getInt returns 0 for SQL NULL.
            rs = query("select c.mainKeyword, c.additive, c.catch_order, m.id_keyword, a.id_keyword from catchwords c"
                       + " left join mainKeywords m on m.keyword=c.mainKeyword left join additiveKeywords a on a.keyword=c.additive"
                       + " where c.id_infobit=? and c.date_creation=? order by c.catch_order", k);
            while (rs.next()) {
                // The creation date is taken from the key parameters (k[1]) rather than from the
                // row. catch_order, the two keyword ids and the two texts fill the rest.
                v.addElement(new RecordCatchWord(pk.getIdInfobit(), (java.sql.Timestamp) k[1], rs.getInt(3), 0L,
                                                 rs.getInt(4), rs.getInt(5), rs.getString(2), rs.getString(1)));
            }
        } catch (SQLException e) {
            Log.error("getCatchWords " + pk, e);
        } finally {
            close(rs);
        }
        return v;
    }

    public boolean delAllInfCatchWords() {
        return update("delete from catchwords where id_infobit=? and date_creation=?", key(pkInfobit));
    }

    /** Stores the catchwords in their order; returns how many were stored. */
    public int addCatchWords(Vector recs) {
        int n = 0;
        for (int i = 0; i < recs.size(); i++) {
            RecordCatchWord rec = (RecordCatchWord) recs.elementAt(i);
            // An additive id of 0 means none, so the column is written as NULL whatever text the
            // record holds.
            String additive = rec.getIdAdditiveKeyword() == 0 ? null : rec.getAdditiveKeyword();
            // Each record is inserted under its own infobit key, not pkInfobit. catch_order is the
            // record's index in recs, so the vector order becomes the stored order.
            if (update("insert into catchwords (id_infobit, date_creation, mainKeyword, additive, catch_order) values (?,?,?,?,?)",
                       cat(key(new PkInfobit(rec.getIdInfobit(), rec.getDateCreation())),
                           new Object[]{rec.getMainKeyword(), additive, i}))) {
                // A failed insert does not stop the loop. The return counts only the inserts that
                // reported success.
                n++;
            }
        }
        return n;
    }
}
