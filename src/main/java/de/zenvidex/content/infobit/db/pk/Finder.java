package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * One condition of a search: the SQL that it adds to a WHERE, with its values
 * bound as parameters, joined to the condition before it by "and" or "or".
 */
public abstract class Finder {

    protected String alias;
    protected String andOr = " and ";

    public Finder(String alias) {
        this.alias = alias == null ? "" : alias;
    }

    public void setAlterTable(String alias) {
        this.alias = alias == null ? "" : alias;
    }

    public void setAndOr(String andOr) {
        this.andOr = andOr;
    }

    public String getAndOr() {
        return andOr;
    }

    /** The condition, with a ? for each value that bind sets. */
    public abstract String getCondition();

    /** Binds the values from index on and returns the next free index. */
    public abstract int bind(PreparedStatement ps, int index) throws SQLException;
}
