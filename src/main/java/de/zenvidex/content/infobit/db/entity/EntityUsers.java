/*
 * Reads users rows through the Entity base class. Each row becomes a RecordUsers, and getRow
 * returns the current one typed.
 */
package de.zenvidex.content.infobit.db.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import de.zenvidex.content.infobit.db.record.RecordUsers;
import de.zenvidex.db.JdbcFactory;

/** The table users. */
public class EntityUsers extends Entity {

    public EntityUsers(JdbcFactory factory) {
        super(factory);
    }

    protected String getSelect() {
        return "select id_user, log_name, name, default_language, ask_language from users";
    }

    protected Object readRow(ResultSet rs) throws SQLException {
        // default_language is read as a string, and ask_language through getBoolean, in the
        // positions the select lists them.
        return new RecordUsers(rs.getInt(1), rs.getString(2), rs.getString(3), rs.getString(4), rs.getBoolean(5));
    }

    public RecordUsers getRow() {
        return (RecordUsers) super.getRow();
    }
}
