/*
 * Lists the rows of attribute through the Entity base class. The base runs getSelect plus any
 * where and order by, readRow builds a RecordAttribute from the id in column 1 and the name in
 * column 2, and getRow returns the current row typed.
 */
package de.zenvidex.content.infobit.db.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.db.JdbcFactory;

/** The table attribute. */
public class EntityAttribute extends Entity {

    public EntityAttribute(JdbcFactory factory) {
        super(factory);
    }

    protected String getSelect() {
        return "select id_attr, name from attribute";
    }

    protected Object readRow(ResultSet rs) throws SQLException {
        return new RecordAttribute(rs.getInt(1), rs.getString(2));
    }

    public RecordAttribute getRow() {
        return (RecordAttribute) super.getRow();
    }
}
