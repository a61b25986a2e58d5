/*
 * Sorts search results by the id_infobit_type column under the given alias.
 */
package de.zenvidex.content.infobit.db.pk;

/** Orders by infobit type. */
public class OrderbyInfType extends Orderby {

    public OrderbyInfType(String alias) {
        super(alias);
    }

    public String getOrderBy() {
        return alias + "id_infobit_type";
    }
}
