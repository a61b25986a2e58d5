package de.zenvidex.content.infobit.db.pk;

/** One ORDER BY column of a search. */
public abstract class Orderby {

    protected String alias;

    public Orderby(String alias) {
        this.alias = alias == null ? "" : alias;
    }

    public abstract String getOrderBy();
}
