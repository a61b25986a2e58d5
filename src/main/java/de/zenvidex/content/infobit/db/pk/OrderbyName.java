/*
 * Sorts search results by the bare name column, which has no alias.
 */
package de.zenvidex.content.infobit.db.pk;

/** Orders by name. */
public class OrderbyName extends Orderby {

    public OrderbyName() {
        super("");
    }

    public String getOrderBy() {
        return alias + "name";
    }
}
