/*
 * Holds the id of one attribute_type row, as read by EntityAttrTable.
 */
package de.zenvidex.content.infobit.db.record;

/** A row of attribute_type. */
public class RecordAttributeType {

    private int id;

    public RecordAttributeType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }
}
