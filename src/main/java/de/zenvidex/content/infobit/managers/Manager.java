/*
 * Gives the managers one way to run SQL. conn uses the open transaction connection if there is
 * one, and otherwise the factory's shared autocommit connection. update, execute and query bind an
 * Object[] to the ? placeholders in order. A transaction starts with beginTransaction and ends
 * with commitAll or rollbackAll, which both go through finish and then release. execute sets
 * pending when it writes on the transaction connection, and unbindConnection keeps an owned
 * transaction that has such writes. key turns a PkInfobit into the id/date pair bound in infobit
 * conditions.
 */
package de.zenvidex.content.infobit.managers;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.db.JdbcFactory;
import de.zenvidex.oscar.Log;

import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;

/**
 * Connection handling shared by the managers. Outside a transaction every statement runs on the
 * factory's shared autocommit connection; beginTransaction takes a connection of its own, which
 * commitAll or rollbackAll releases.
 */
abstract class Manager {

    protected JdbcFactory factory;
    /**
     * Non-null only between a successful beginTransaction and release; inTransaction also clears
     * it once the connection is found closed.
     */
    protected Connection transaction = null;
    protected boolean ownTransaction = false; // false: joined the transaction of another manager
    protected boolean pending = false;        // statements ran in the open transaction

    Manager(JdbcFactory factory) {
        this.factory = factory;
    }

    /** A nested call keeps the open transaction. */
    public void beginTransaction() {
        // ownTransaction and pending stay as they were, so the outer caller still decides commit
        // or rollback.
        if (inTransaction()) return;
        try {
            // A connection of its own, so turning autocommit off does not touch statements run on
            // the shared connection.
            transaction = factory.getNewConnection();
            transaction.setAutoCommit(false);
            ownTransaction = true;
            pending = false;
        } catch (SQLException e) {
            Log.error("beginTransaction", e);
            // The manager stays outside a transaction, and later statements run in autocommit on
            // the shared connection.
            transaction = null;
        }
    }

    public void commitAll() {
        finish(true);
    }

    public void rollbackAll() {
        finish(false);
    }

    /** Uncommitted work stays open for commitAll/rollbackAll. */
    public void endTransaction() {
        unbindConnection();
    }

    public void unbindConnection() {
        // An owned transaction with writes is kept for commitAll/rollbackAll; a joined one, or one
        // with no writes, is released.
        if (transaction != null && (!ownTransaction || !pending)) release();
    }

    private void finish(boolean commit) {
        if (!inTransaction()) return;
        try {
            if (commit) transaction.commit(); else transaction.rollback();
        } catch (SQLException e) {
            Log.error(commit ? "commit" : "rollback", e);
            // After a failed commit the work is rolled back before release.
            if (commit) {
                try {
                    transaction.rollback();
                } catch (SQLException r) {
                    Log.error("rollback", r);
                }
            }
        }
        // Reached after a failed commit or rollback too, so the manager always leaves the
        // transaction.
        release();
    }

    protected void release() {
        try {
            // Only an owned connection is closed; a joined one is left to the manager that began
            // it.
            if (ownTransaction) transaction.close();
        } catch (SQLException e) {
            Log.error("close", e);
        }
        transaction = null;
        pending = false;
    }

    /** Drops a joined transaction that its owner has already closed. */
    protected boolean inTransaction() {
        try {
            if (transaction != null && transaction.isClosed()) transaction = null;
        } catch (SQLException e) {
            // A connection whose state cannot be read is dropped as if closed.
            transaction = null;
        }
        return transaction != null;
    }

    protected Connection conn() throws SQLException {
        return inTransaction() ? transaction : factory.getConnection();
    }

    /** Runs an insert/update/delete; true when it ran without an SQL error. */
    protected boolean update(String sql, Object[] args) {
        try {
            execute(sql, args);
            return true;
        } catch (SQLException e) {
            Log.error(sql, e);
            return false;
        }
    }

    protected int execute(String sql, Object[] args) throws SQLException {
        Connection c = conn();
        PreparedStatement ps = c.prepareStatement(sql);
        try {
            bind(ps, args);
            int n = ps.executeUpdate();
            // pending tracks only writes on the transaction connection, because autocommit writes
            // are committed already.
            if (c == transaction) pending = true;
            return n;
        } finally {
            ps.close();
        }
    }

    /** The caller closes the result with close(rs). */
    protected ResultSet query(String sql, Object[] args) throws SQLException {
        // The statement stays open with its result; close(rs) closes it through rs.getStatement(),
        // which also closes the result set.
        PreparedStatement ps = conn().prepareStatement(sql);
        try {
            bind(ps, args);
            return ps.executeQuery();
        } catch (SQLException e) {
            ps.close();
            throw e;
        }
    }

    protected static void close(ResultSet rs) {
        try {
            if (rs != null) rs.getStatement().close();
        } catch (SQLException e) {
            Log.error("close", e);
        }
    }

    protected static void bind(PreparedStatement ps, Object[] args) throws SQLException {
        for (int i = 0; i < args.length; i++) {
            Object o = args[i];
            // Parameter indexes are 1-based, so args[0] goes to the first ?; a null is bound as a
            // VARCHAR null.
            if (o == null) ps.setNull(i + 1, Types.VARCHAR);
            else if (o instanceof Timestamp) ps.setTimestamp(i + 1, (Timestamp) o);
            else if (o instanceof InputStream) ps.setBinaryStream(i + 1, (InputStream) o);
            else ps.setObject(i + 1, o);
        }
    }

    /** id and date of pk; a pk without a date means the latest version of that id. */
    protected Object[] key(PkInfobit pk) {
        Timestamp date = pk.getDateCreation();
        if (date == null) {
            ResultSet rs = null;
            try {
                rs = query("select max(date_creation) from infobit where id_infobit=?",
                           new Object[]{pk.getIdInfobit()});
                // max over no rows still gives one row, holding null, so an unknown id leaves date
                // null, as an SQL error does.
                if (rs.next()) date = rs.getTimestamp(1);
            } catch (SQLException e) {
                Log.error("latest version of " + pk.getIdInfobit(), e);
            } finally {
                close(rs);
            }
        }
        // For example, pk (42, no date) whose versions are two dates gives {42, the later date}.
        return new Object[]{pk.getIdInfobit(), date};
    }

    protected static Object[] cat(Object[] a, Object[] b) {
        // For example, cat({1, 2}, {3}) gives {1, 2, 3}.
        Object[] r = new Object[a.length + b.length];
        System.arraycopy(a, 0, r, 0, a.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }
}
