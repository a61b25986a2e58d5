/*
 * Stores and reads infobit rows and the data keyed by an infobit's (id, creation date) pair:
 * content, compound relations between containers and elements, links, per-user preselections,
 * behave subtypes and templates. It also runs searches built from Finder and Orderby objects. The
 * constructor resolves the ids of the text, longtext and binary data types, which decide the
 * content column used. Listing queries share KEY_COLUMNS and readKey, so they return
 * RecordStringKeyInfobit records carrying language and type codes. Read errors are logged and
 * mostly yield empty results, but getInfobitContent and searchInfobits return null instead.
 */
package de.zenvidex.content.infobit.managers;

import de.zenvidex.content.infobit.db.pk.Finder;
import de.zenvidex.content.infobit.db.pk.FinderByInfAttrValue;
import de.zenvidex.content.infobit.db.pk.FinderPkAttribute;
import de.zenvidex.content.infobit.db.pk.Orderby;
import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.pk.PkInfobitLink;
import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.content.infobit.db.record.RecordDataInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordPreselectedInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.content.infobit.db.record.RecordTemplate;
import de.zenvidex.db.JdbcFactory;
import de.zenvidex.oscar.Log;

import java.io.ByteArrayInputStream;
import java.io.StringReader;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/** Infobits, their content, compound relations, links, preselections, subtypes and templates. */
public class InfobitManager extends Manager {

    /**
     * Data type ids found by name in the constructor. Each stays 0 when its name is missing;
     * contentColumn compares against them.
     */
    public int textDataType;
    public int longtextDataType;
    public int binaryDataType;

    private PkInfobit pkInfobit;

    /** The columns that readKey reads, on infobit i (document date: the creation date where no earlier version is set). */
    private static final String KEY_COLUMNS =
        "i.id_infobit, i.date_creation, i.name, i.description, i.id_language,"
        + " (select l.name from language l where l.id_language=i.id_language), i.id_infobit_type,"
        + " (select t.name from infobit_type t where t.id_infobit_type=i.id_infobit_type), i.id_data_type,"
        + " i.id_user, i.id_behave, i.is_version, i.parent_infobit, coalesce(i.previous_version, i.date_creation)";

    /**
     * This order must match the twelve placeholders and values in addNewInfobit and the column
     * indexes read in getInfobit.
     */
    private static final String INFOBIT_COLUMNS =
        "id_infobit, date_creation, name, description, id_language, id_infobit_type, id_data_type,"
        + " id_user, id_behave, is_version, parent_infobit, previous_version";

    /**
     * The order matches the seven values in addInfobitLink and the indexes 1 to 7 read in links.
     */
    private static final String LINK_COLUMNS =
        "id_link, id_infobit, date_creation, id_infobit_from, date_creation_from, id_infobit_to, date_creation_to";

    public InfobitManager(JdbcFactory factory) {
        super(factory);
        ResultSet rs = null;
        try {
            // A failed lookup is only logged, which leaves the ids at 0.
            rs = query("select id_data_type, name from data_type", new Object[0]);
            while (rs.next()) {
                String name = rs.getString(2);
                if (name.equals("text")) textDataType = rs.getInt(1);
                else if (name.equals("longtext")) longtextDataType = rs.getInt(1);
                else if (name.equals("binary")) binaryDataType = rs.getInt(1);
            }
        } catch (SQLException e) {
            Log.error("InfobitManager: data types", e);
        } finally {
            close(rs);
        }
    }

    public void setPkInfobit(PkInfobit pk) {
        this.pkInfobit = pk;
    }

    public Object getTransactionPool() {
        // Hands the open connection to BaseAttrManager.beginTransaction. Outside a transaction it
        // returns null, which makes that call do nothing.
        return inTransaction() ? transaction : null;
    }

    // ---------------------------------------------------------------- infobit rows

    public boolean addNewInfobit(RecordInfobit[] recs) {
        boolean ok = true;
        // Stops at the first insert that returns false. The records after it are not tried, and
        // the result is false.
        for (int i = 0; i < recs.length && ok; i++) {
            RecordInfobit r = recs[i];
            // The record's key comes first, then the ten remaining values in INFOBIT_COLUMNS
            // order.
            ok = update("insert into infobit (" + INFOBIT_COLUMNS + ") values (?,?,?,?,?,?,?,?,?,?,?,?)",
                        cat(key(r.getPrimaryKey()), new Object[]{r.getName(), r.getDescription(),
                            r.getIdLanguage(), r.getIdInfobitType(), r.getIdDataType(), r.getIdUser(),
                            r.getIdBehave(), r.getIsVersion(), r.getParentInfobit(), r.getPreviosVersion()}));
        }
        return ok;
    }

    public void updateInfobit(RecordInfobit r) {
        // Language, infobit type, data type and previous_version are not changed; the key only
        // selects the row.
        update("update infobit set name=?, description=?, id_user=?, id_behave=?, is_version=?, parent_infobit=?"
               + " where id_infobit=? and date_creation=?",
               cat(new Object[]{r.getName(), r.getDescription(), r.getIdUser(), r.getIdBehave(),
                   r.getIsVersion(), r.getParentInfobit()}, key(r.getPrimaryKey())));
    }

    public boolean delInfobit(PkInfobit pk) {
        return update("delete from infobit where id_infobit=? and date_creation=?", key(pk));
    }

    /** An empty record (id 0) when there is no such infobit. */
    public RecordInfobit getInfobit(PkInfobit pk) {
        // The same empty record is returned after an SQL error, so callers cannot tell that case
        // from a missing infobit.
        RecordInfobit r = new RecordInfobit();
        ResultSet rs = null;
        try {
            rs = query("select " + INFOBIT_COLUMNS + " from infobit where id_infobit=? and date_creation=?", key(pk));
            if (rs.next()) {
                // getInt gives 0 for SQL NULL ids, and getTimestamp gives null for a missing
                // previous_version.
                r.setPrimaryKey(new PkInfobit(rs.getInt(1), rs.getTimestamp(2)));
                r.setName(rs.getString(3));
                r.setDescription(rs.getString(4));
                r.setIdLanguage(rs.getInt(5));
                r.setIdInfobitType(rs.getInt(6));
                r.setIdDataType(rs.getInt(7));
                r.setIdUser(rs.getInt(8));
                r.setIdBehave(rs.getInt(9));
                r.setIsVersion(rs.getInt(10));
                r.setParentInfobit(rs.getInt(11));
                r.setPreviosVersion(rs.getTimestamp(12));
            }
        } catch (SQLException e) {
            Log.error("getInfobit " + pk, e);
        } finally {
            close(rs);
        }
        return r;
    }

    public int countInfobitByType(int idInfobitType) {
        ResultSet rs = null;
        try {
            rs = query("select count(*) from infobit where id_infobit_type=?", new Object[]{idInfobitType});
            // 0 both when no infobit has the type and after an error.
            return rs.next() ? rs.getInt(1) : 0;
        } catch (SQLException e) {
            Log.error("countInfobitByType", e);
            return 0;
        } finally {
            close(rs);
        }
    }

    public RecordLanguage getInfobitLanguage(int idLanguage) {
        ResultSet rs = null;
        try {
            rs = query("select id_language, name, description from language where id_language=?",
                       new Object[]{idLanguage});
            // null when no language has the id, and also on error.
            return rs.next() ? new RecordLanguage(rs.getInt(1), rs.getString(2), rs.getString(3)) : null;
        } catch (SQLException e) {
            Log.error("getInfobitLanguage", e);
            return null;
        } finally {
            close(rs);
        }
    }

    public RecordInfobitType getInfTypeById(int idInfobitType) {
        ResultSet rs = null;
        try {
            rs = query("select id_infobit_type, id_data_type, id_behave, name, description from infobit_type"
                       + " where id_infobit_type=?", new Object[]{idInfobitType});
            // null when no type has the id, and also on error.
            return rs.next() ? new RecordInfobitType(rs.getInt(1), rs.getInt(2), rs.getInt(3),
                                                     rs.getString(4), rs.getString(5)) : null;
        } catch (SQLException e) {
            Log.error("getInfTypeById", e);
            return null;
        } finally {
            close(rs);
        }
    }

    // ---------------------------------------------------------------- content

    private String contentColumn(int idDataType) {
        // Checks longtext first, then binary. Every other id, unknown ones included, maps to
        // value_text.
        if (idDataType == longtextDataType) return "value_longtext";
        if (idDataType == binaryDataType) return "value_binary";
        return "value_text";
    }

    public boolean addInfobitContent(RecordDataInfobit rec) {
        // Only the column for the record's data type gets the value, so the other value columns
        // are not set by this insert.
        return update("insert into content (id_infobit, date_creation, id_data_type, "
                      + contentColumn(rec.getIdDataType()) + ") values (?,?,?,?)",
                      cat(key(rec.getPrimaryKey()), new Object[]{rec.getIdDataType(), rec.getValue()}));
    }

    /** Inserts the row where there is none yet (empty content is stored without one). */
    public boolean updInfobitContent(RecordDataInfobit rec) {
        String column = contentColumn(rec.getIdDataType());
        // A new row is inserted; an existing one gets the new data type and value. Only the column
        // of that type is written, so a column filled under an earlier type keeps its old value.
        return update("insert into content (id_infobit, date_creation, id_data_type, " + column + ") values (?,?,?,?)"
                      + " on duplicate key update id_data_type=values(id_data_type), " + column + "=values(" + column + ")",
                      cat(key(rec.getPrimaryKey()), new Object[]{rec.getIdDataType(), rec.getValue()}));
    }

    public boolean delInfobitContent(RecordDataInfobit rec) {
        // Deletes by key alone, whatever the data type.
        return update("delete from content where id_infobit=? and date_creation=?", key(rec.getPrimaryKey()));
    }

    /** The value is a String (text), a Reader (longtext) or a buffered InputStream (binary); empty when there is no content row (insertBLOB stores none for empty content). */
    public RecordDataInfobit getInfobitContent(PkInfobit pk, int idDataType) {
        ResultSet rs = null;
        try {
            rs = query("select " + contentColumn(idDataType) + " from content where id_infobit=? and date_creation=?",
                       key(pk));
            // A missing row still yields a record, holding empty content of the type's kind.
            boolean found = rs.next();
            RecordDataInfobit rec = new RecordDataInfobit();
            rec.setPrimaryKey(pk);
            rec.setIdDataType(idDataType);
            if (idDataType == binaryDataType) {
                // Binary: no row gives an empty stream, and SQL NULL gives a null value. The bytes
                // are read fully into memory before they are wrapped.
                byte[] b = found ? rs.getBytes(1) : new byte[0];
                rec.setValue(b == null ? null : new ByteArrayInputStream(b));
            } else if (idDataType == longtextDataType) {
                // Longtext is read as one string and wrapped in a Reader. No row gives an empty
                // reader, and SQL NULL gives null.
                String s = found ? rs.getString(1) : "";
                rec.setValue(s == null ? null : new StringReader(s));
            } else {
                // Plain text: no row gives an empty string, and SQL NULL gives null.
                rec.setValue(found ? rs.getString(1) : "");
            }
            return rec;
        } catch (SQLException e) {
            Log.error("getInfobitContent " + pk, e);
            // Unlike most readers here, an SQL error returns null rather than an empty record.
            return null;
        } finally {
            close(rs);
        }
    }

    // ---------------------------------------------------------------- compound relations

    public boolean addCompoundRelation(PkInfobit container, PkInfobit element, int order, Object info) {
        // The parameters are the container key, the element key, the order number, and info as
        // text (NULL when info is null).
        return update("insert into compound_relation (id_infobit_from, date_creation_from, id_infobit_to,"
                      + " date_creation_to, order_number, relation_info) values (?,?,?,?,?,?)",
                      cat(cat(key(container), key(element)),
                          new Object[]{order, info == null ? null : info.toString()}));
    }

    public boolean delCompRelation(PkInfobit container) {
        // Removes every relation from the container; the element infobits themselves stay.
        return update("delete from compound_relation where id_infobit_from=? and date_creation_from=?", key(container));
    }

    public boolean delCompRelationTo(PkInfobit element) {
        // Detaches the element from every container that holds it.
        return update("delete from compound_relation where id_infobit_to=? and date_creation_to=?", key(element));
    }

    /** The elements of container, in their order. */
    public Vector getCompoundRelation(PkInfobit container) {
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            // order_number is selected after the fourteen KEY_COLUMNS, so it is read as column 15.
            // A column added to KEY_COLUMNS shifts that index.
            rs = query("select " + KEY_COLUMNS + ", r.order_number from compound_relation r join infobit i"
                       + " on i.id_infobit=r.id_infobit_to and i.date_creation=r.date_creation_to"
                       + " where r.id_infobit_from=? and r.date_creation_from=? order by r.order_number", key(container));
            while (rs.next()) {
                RecordStringKeyInfobit rec = readKey(rs);
                rec.setOrder(rs.getInt(15));
                v.addElement(rec);
            }
        } catch (SQLException e) {
            Log.error("getCompoundRelation " + container, e);
        } finally {
            close(rs);
        }
        return v;
    }

    /** The containers that hold element. */
    public Vector getUsedInScripts(PkInfobit element) {
        // distinct collapses a container that holds the element several times into one entry.
        return keys("select distinct " + KEY_COLUMNS + " from compound_relation r join infobit i"
                    + " on i.id_infobit=r.id_infobit_from and i.date_creation=r.date_creation_from"
                    + " where r.id_infobit_to=? and r.date_creation_to=?", key(element));
    }

    public boolean isUsedInfobit(PkInfobit element) {
        ResultSet rs = null;
        try {
            rs = query("select count(*) from compound_relation where id_infobit_to=? and date_creation_to=?", key(element));
            // false when no relation points at the element, and also after an error.
            return rs.next() && rs.getInt(1) > 0;
        } catch (SQLException e) {
            Log.error("isUsedInfobit " + element, e);
            return false;
        } finally {
            close(rs);
        }
    }

    // ---------------------------------------------------------------- links

    public boolean addInfobitLink(RecordInfobitLink rec) {
        PkInfobit from = rec.getPkFromInfobit();
        PkInfobit to = rec.getPkToInfobit();
        // The link's own key (id_link, id_infobit, date_creation) comes first, then the from and
        // to infobit keys, in LINK_COLUMNS order.
        return update("insert into infobit_link (" + LINK_COLUMNS + ") values (?,?,?,?,?,?,?)",
                      new Object[]{rec.getIdLink(), rec.getIdInfobit(), rec.getDateCreation(),
                          from.getIdInfobit(), from.getDateCreation(), to.getIdInfobit(), to.getDateCreation()});
    }

    public boolean delInfobitLink(RecordInfobitLink rec) {
        // Matches only the link's own key; the from and to ends are not checked.
        return update("delete from infobit_link where id_link=? and id_infobit=? and date_creation=?",
                      new Object[]{rec.getIdLink(), rec.getIdInfobit(), rec.getDateCreation()});
    }

    /** An empty record when there is no such link. */
    public RecordInfobitLink getLink(PkInfobitLink pk) {
        Vector v = links("select " + LINK_COLUMNS + " from infobit_link where id_link=? and id_infobit=? and date_creation=?",
                         cat(new Object[]{pk.getIdLink()}, key(pk.getScript())));
        // Only the first row is used. An SQL error also ends in the empty record.
        return v.size() > 0 ? (RecordInfobitLink) v.elementAt(0) : new RecordInfobitLink();
    }

    /** The links of a script. */
    public Vector getLinks(PkInfobit script) {
        // Ordered by id_link, so the list order is stable between calls.
        return links("select " + LINK_COLUMNS + " from infobit_link where id_infobit=? and date_creation=? order by id_link",
                     key(script));
    }

    private Vector links(String sql, Object[] args) {
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            rs = query(sql, args);
            while (rs.next()) {
                RecordInfobitLink rec = new RecordInfobitLink();
                rec.setIdLink(rs.getInt(1));
                rec.setIdInfobit(rs.getInt(2));
                rec.setDateCreation(rs.getTimestamp(3));
                // Each end is rebuilt from its own id and creation date columns.
                rec.setPkFromInfobit(rs.getInt(4), rs.getTimestamp(5));
                rec.setPkToInfobit(rs.getInt(6), rs.getTimestamp(7));
                v.addElement(rec);
            }
        } catch (SQLException e) {
            Log.error(sql, e);
        } finally {
            close(rs);
        }
        return v;
    }

    // ---------------------------------------------------------------- preselections

    public Vector getPreselections(int idUser) {
        // Returned by order_number, which savePreselection sets from array positions.
        return keys("select " + KEY_COLUMNS + " from preselected_infobit p join infobit i"
                    + " on i.id_infobit=p.id_infobit and i.date_creation=p.date_creation"
                    + " where p.id_user=? order by p.order_number", new Object[]{idUser});
    }

    /** Replaces the list of the user idUser by recs (an empty recs empties it). */
    public boolean savePreselection(int idUser, RecordPreselectedInfobit[] recs) {
        // Clears the user's old list first. If that fails, nothing is inserted and false is
        // returned.
        boolean ok = update("delete from preselected_infobit where id_user=?", new Object[]{idUser});
        for (int i = 0; i < recs.length && ok; i++) {
            // order_number is the array index i, so recs[0] comes first. Each row takes its user
            // id from its record, not from idUser, so a record carrying another user id lands in
            // that user's list.
            ok = update("insert into preselected_infobit (id_user, id_infobit, date_creation, order_number) values (?,?,?,?)",
                        cat(cat(new Object[]{recs[i].getIdUser()}, key(recs[i].getPkInfobit())), new Object[]{i}));
        }
        // false after the first failed insert; the records after it are skipped.
        return ok;
    }

    public boolean delAllInfPresel(PkInfobit pk) {
        // Removes the infobit from every user's list.
        return update("delete from preselected_infobit where id_infobit=? and date_creation=?", key(pk));
    }

    // ---------------------------------------------------------------- subtypes (behave)

    public boolean addBehave(RecordBehave rec) {
        return update("insert into behave (id_behave, name, id_parent_behave, description) values (?,?,?,?)",
                      new Object[]{rec.getId(), rec.getName(), rec.getIdParent(), rec.getDescription()});
    }

    /** The subtypes in the group idBehave. */
    public Vector getInfobitSubtypes(int idBehave) {
        // The members of a group are the behave rows whose id_parent_behave equals that group's
        // id.
        return behaves("select id_behave, name, id_parent_behave, description from behave"
                       + " where id_parent_behave=? order by name", new Object[]{idBehave});
    }

    /** All subtypes, by id. */
    public Hashtable getInfobitSubtypes() {
        Hashtable h = new Hashtable();
        // Rows with id_parent_behave 0 are left out of this table.
        Vector v = behaves("select id_behave, name, id_parent_behave, description from behave"
                           + " where id_parent_behave<>0 order by name", new Object[0]);
        for (int i = 0; i < v.size(); i++) {
            RecordBehave b = (RecordBehave) v.elementAt(i);
            // Keyed by the boxed id, so lookups need Integer.valueOf(id).
            h.put(Integer.valueOf(b.getId()), b);
        }
        return h;
    }

    private Vector behaves(String sql, Object[] args) {
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            rs = query(sql, args);
            while (rs.next()) {
                v.addElement(new RecordBehave(rs.getInt(1), rs.getString(2), rs.getInt(3), rs.getString(4)));
            }
        } catch (SQLException e) {
            Log.error(sql, e);
        } finally {
            close(rs);
        }
        return v;
    }

    // ---------------------------------------------------------------- templates

    /** A standard template (one without an owning infobit) by name, null when there is none. */
    public String getTemplate(String name) {
        // Templates tied to an infobit are excluded by the id_infobit is null condition.
        return string("select data_template from template where name=? and id_infobit is null", new Object[]{name});
    }

    public String getNewsTemplate() {
        return getTemplate("news");
    }

    public Vector getStandardTemplateNames() {
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            // Unnamed standard templates are left out.
            rs = query("select name from template where id_infobit is null and name is not null order by name", new Object[0]);
            while (rs.next()) v.addElement(rs.getString(1));
        } catch (SQLException e) {
            Log.error("getStandardTemplateNames", e);
        } finally {
            close(rs);
        }
        return v;
    }

    public boolean updStandardTemplate(RecordTemplate rec, String name) {
        // Only data_template is rewritten. The name in rec is ignored; the name argument selects
        // the row.
        return update("update template set data_template=? where name=? and id_infobit is null",
                      new Object[]{rec.getDataTemplate(), name});
    }

    public boolean addTemplate(RecordTemplate rec, PkInfobit pk) {
        // Takes a fresh id from NEWID_SEQ and ties the template to pk through its id and creation
        // date.
        return update("insert into template (id_template, name, data_template, id_infobit, date_creation) values (?,?,?,?,?)",
                      cat(new Object[]{factory.getNewSeqId("NEWID_SEQ"), rec.getName(), rec.getDataTemplate()}, key(pk)));
    }

    public boolean updateTemplate(RecordTemplate rec, int idTemplate) {
        return update("update template set name=?, data_template=? where id_template=?",
                      new Object[]{rec.getName(), rec.getDataTemplate(), idTemplate});
    }

    /** 0 when the infobit has no template. */
    public int getIdTemplateByPkInfobit(PkInfobit pk) {
        // string reads the id as text. When several templates belong to the infobit, the first row
        // returned wins.
        String id = string("select id_template from template where id_infobit=? and date_creation=?", key(pk));
        // A null from no row, an SQL NULL or an error becomes 0.
        return id == null ? 0 : Integer.parseInt(id);
    }

    public String getTemplateById(int idTemplate) {
        return string("select data_template from template where id_template=?", new Object[]{idTemplate});
    }

    private String string(String sql, Object[] args) {
        ResultSet rs = null;
        try {
            rs = query(sql, args);
            // Only the first column of the first row is returned.
            return rs.next() ? rs.getString(1) : null;
        } catch (SQLException e) {
            Log.error(sql, e);
            return null;
        } finally {
            close(rs);
        }
    }

    // ---------------------------------------------------------------- search

    /**
     * The infobits matching the Finders in query, ordered by its Orderbys. tables only names the
     * tables the finders refer to; every finder brings its own subquery on them.
     * null on an SQL error.
     */
    public Vector searchInfobits(Vector query, Vector tables) {
        // Starts from all infobits. When query holds no Finder, no where clause is added and every
        // infobit is returned.
        StringBuffer sql = new StringBuffer("select distinct " + KEY_COLUMNS + " from infobit i");
        StringBuffer where = new StringBuffer();
        Vector finders = new Vector();
        Vector orders = new Vector();
        for (int i = 0; i < query.size(); i++) {
            Object o = query.elementAt(i);
            // A value finder that directly follows an attribute finder is bound to that attribute
            // before its condition is read.
            if (o instanceof FinderByInfAttrValue && i > 0 && query.elementAt(i - 1) instanceof FinderPkAttribute) {
                // the value of the attribute named right before it (path, caption)
                ((FinderByInfAttrValue) o).setAttribute((FinderPkAttribute) query.elementAt(i - 1));
            }
            if (o instanceof Finder) {
                Finder f = (Finder) o;
                // The first finder gets no connector; each later one is preceded by its getAndOr.
                // So finders A and B yield where ((A) X (B)), with X being B.getAndOr().
                if (finders.size() > 0) where.append(f.getAndOr());
                where.append("(").append(f.getCondition()).append(")");
                finders.addElement(f);
            } else if (o instanceof Orderby) {
                String ob = ((Orderby) o).getOrderBy();
                // Duplicate order strings are dropped and the first-seen order is kept. Objects
                // that are neither Finder nor Orderby are ignored.
                if (!orders.contains(ob)) orders.addElement(ob);
            }
        }
        if (finders.size() > 0) sql.append(" where (").append(where).append(")");
        for (int i = 0; i < orders.size(); i++) {
            sql.append(i == 0 ? " order by " : ", ").append(orders.elementAt(i));
        }
        Vector v = new Vector();
        PreparedStatement ps = null;
        try {
            ps = conn().prepareStatement(sql.toString());
            int index = 1;
            // Each finder binds its own parameters from index on and returns the next free index.
            // Binding in the order the conditions were appended keeps placeholders and values
            // aligned.
            for (int i = 0; i < finders.size(); i++) {
                index = ((Finder) finders.elementAt(i)).bind(ps, index);
            }
            // The result set is not closed separately; closing the statement in finally closes it
            // too, as JDBC specifies.
            ResultSet rs = ps.executeQuery();
            while (rs.next()) v.addElement(readKey(rs));
            return v;
        } catch (SQLException e) {
            Log.error("searchInfobits " + sql, e);
            // On error it returns null, not an empty vector, so callers must check for it.
            return null;
        } finally {
            try {
                if (ps != null) ps.close();
            } catch (SQLException e) {
                Log.error("close", e);
            }
        }
    }

    private Vector keys(String sql, Object[] args) {
        // Errors are logged, and the rows read before them are still returned.
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            rs = query(sql, args);
            while (rs.next()) v.addElement(readKey(rs));
        } catch (SQLException e) {
            Log.error(sql, e);
        } finally {
            close(rs);
        }
        return v;
    }

    private static RecordStringKeyInfobit readKey(ResultSet rs) throws SQLException {
        RecordStringKeyInfobit rec = new RecordStringKeyInfobit();
        // Reads by position, so the indexes 1 to 14 must follow the order of KEY_COLUMNS.
        rec.setPrimaryKey(new PkInfobit(rs.getInt(1), rs.getTimestamp(2)));
        rec.setName(rs.getString(3));
        rec.setDescription(rs.getString(4));
        rec.setIdLanguage(rs.getInt(5));
        rec.setLanguageName(rs.getString(6));
        rec.setIdInfobitType(rs.getInt(7));
        rec.setInfobitTypeName(rs.getString(8));
        rec.setIdDataType(rs.getInt(9));
        rec.setIdUser(rs.getInt(10));
        rec.setIdBehave(rs.getInt(11));
        rec.setIsVersion(rs.getInt(12));
        rec.setParentInfobit(rs.getInt(13));
        // Column 14 is previous_version, or the creation date where previous_version is null.
        rec.setPreviosVersion(rs.getTimestamp(14));
        return rec;
    }
}
