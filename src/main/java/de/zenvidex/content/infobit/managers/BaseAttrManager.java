/*
 * Gives the attribute managers four shared pieces: a lazily loaded static map from attribute type
 * name to type record, and a current infobit key used by methods that take no key argument. It
 * also offers a way to join another manager's open connection, and a helper that turns (id, name)
 * rows into vectors of RecordAttribute.
 */
package de.zenvidex.content.infobit.managers;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordAttributeType;
import de.zenvidex.db.JdbcFactory;
import de.zenvidex.oscar.Log;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

/** Base of the attribute managers; holds the attribute types and the current infobit. */
public class BaseAttrManager extends Manager {

    /** attribute type name -> RecordAttributeType, loaded by the first manager */
    public static Hashtable attrtypes = null;

    protected PkInfobit pkInfobit;

    public BaseAttrManager(JdbcFactory factory) {
        super(factory);
        // Only a construction that finds no map loads it. A failed load leaves it null, so the
        // next construction tries again.
        if (attrtypes == null) {
            Hashtable h = new Hashtable();
            ResultSet rs = null;
            try {
                rs = query("select id_attribute_type, name from attribute_type", new Object[0]);
                while (rs.next()) h.put(rs.getString(2), new RecordAttributeType(rs.getInt(1)));
                // The map is published only after all rows are read, so a half-filled map never
                // becomes visible.
                attrtypes = h;
            } catch (SQLException e) {
                Log.error("attribute types", e);
            } finally {
                close(rs);
            }
        }
    }

    public void setPkInfobit(PkInfobit pk) {
        this.pkInfobit = pk;
    }

    /** Joins the transaction of another manager (InfobitManager.getTransactionPool()). */
    public void beginTransaction(Object pool) {
        // Ignored for a null pool or when this manager already has a transaction. Otherwise it
        // adopts the given connection with ownTransaction false.
        if (pool == null || inTransaction()) return;
        transaction = (Connection) pool;
        ownTransaction = false;
        pending = false;
    }

    protected static int attrType(String name) {
        // An unknown name, or a map that never loaded, ends in a NullPointerException.
        return ((RecordAttributeType) attrtypes.get(name)).getId();
    }

    /** RecordAttributes from the rows (id, name) of sql. */
    protected Vector attributes(String sql, Object[] args) {
        Vector v = new Vector();
        ResultSet rs = null;
        try {
            // Errors are logged, and the rows read before them are still returned.
            rs = query(sql, args);
            while (rs.next()) v.addElement(new RecordAttribute(rs.getInt(1), rs.getString(2)));
        } catch (SQLException e) {
            Log.error(sql, e);
        } finally {
            close(rs);
        }
        return v;
    }
}
