package de.zenvidex.content.infobit.db.entity;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Vector;

import de.zenvidex.content.infobit.db.pk.Finder;
import de.zenvidex.content.infobit.db.pk.Orderby;
import de.zenvidex.db.JdbcFactory;

/**
 * The rows of one table: refresh or findRowsByFinderPar reads them,
 * nextRow and getRow walk through them.
 */
public abstract class Entity {

    protected JdbcFactory factory;
    private Vector rows = new Vector();
    private int current = -1;

    public Entity(JdbcFactory factory) {
        this.factory = factory;
    }

    /** select ... from the table, without where and order by */
    protected abstract String getSelect();

    /** The record of the current row of rs. */
    protected abstract Object readRow(ResultSet rs) throws SQLException;

    public void refresh() throws SQLException {
        findRowsByFinderPar(new Vector());
    }

    /** Reads the rows that the Finders in par select, in the order of its Orderbys. */
    public void findRowsByFinderPar(Vector par) throws SQLException {
        StringBuffer where = new StringBuffer();
        StringBuffer order = new StringBuffer();
        Vector finders = new Vector();
        for (Enumeration en = par.elements(); en.hasMoreElements(); ) {
            Object o = en.nextElement();
            if (o instanceof Finder) {
                Finder f = (Finder) o;
                if (finders.size() > 0) {
                    where.append(f.getAndOr());
                }
                where.append(f.getCondition());
                finders.addElement(f);
            } else if (o instanceof Orderby) {
                order.append(order.length() == 0 ? " order by " : ", ").append(((Orderby) o).getOrderBy());
            }
        }
        String sql = getSelect() + (finders.size() > 0 ? " where (" + where + ")" : "") + order;
        Vector newRows = new Vector();
        PreparedStatement ps = factory.getConnection().prepareStatement(sql);
        try {
            int index = 1;
            for (int i = 0; i < finders.size(); i++) {
                index = ((Finder) finders.elementAt(i)).bind(ps, index);
            }
            ResultSet rs = ps.executeQuery();
            while (rs.next()) {
                newRows.addElement(readRow(rs));
            }
        } finally {
            ps.close();
        }
        rows = newRows;
        current = -1;
    }

    public boolean nextRow() {
        if (current + 1 < rows.size()) {
            current++;
            return true;
        }
        return false;
    }

    public Object getRow() {
        return rows.elementAt(current);
    }

    /** Asks the database something, so that its connection stays open. */
    public void ping() throws SQLException {
        Statement st = factory.getConnection().createStatement();
        try {
            st.executeQuery("select 1");
        } finally {
            st.close();
        }
    }
}
