/*
 * Reads infobit_type rows through the Entity base class, building a RecordInfobitType for each row
 * and handing back the current one typed through getRow.
 */
package de.zenvidex.content.infobit.db.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.db.JdbcFactory;

/** The table infobit_type. */
public class EntityInfobitType extends Entity {

    public EntityInfobitType(JdbcFactory factory) {
        super(factory);
    }

    protected String getSelect() {
        return "select id_infobit_type, id_data_type, id_behave, name, description from infobit_type";
    }

    protected Object readRow(ResultSet rs) throws SQLException {
        // The column indexes follow the order of the select in getSelect, so a change to that
        // column list must change these indexes too.
        return new RecordInfobitType(rs.getInt(1), rs.getInt(2), rs.getInt(3), rs.getString(4), rs.getString(5));
    }

    public RecordInfobitType getRow() {
        return (RecordInfobitType) super.getRow();
    }
}
