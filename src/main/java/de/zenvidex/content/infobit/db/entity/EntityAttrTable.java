/*
 * Reads the rows of attribute_type through the Entity base class. getSelect supplies the query,
 * readRow turns each result row into a RecordAttributeType built from column 1, and getRow returns
 * the current row with that type.
 */
package de.zenvidex.content.infobit.db.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import de.zenvidex.content.infobit.db.record.RecordAttributeType;
import de.zenvidex.db.JdbcFactory;

/** The table attribute_type. */
public class EntityAttrTable extends Entity {

    public EntityAttrTable(JdbcFactory factory) {
        super(factory);
    }

    protected String getSelect() {
        return "select id_attribute_type, name from attribute_type";
    }

    protected Object readRow(ResultSet rs) throws SQLException {
        return new RecordAttributeType(rs.getInt(1));
    }

    public RecordAttributeType getRow() {
        return (RecordAttributeType) super.getRow();
    }
}
