/*
 * Reads language rows through the Entity base class. Each row becomes a RecordLanguage built from
 * its id, name and description, and getRow returns the current one typed.
 */
package de.zenvidex.content.infobit.db.entity;

import java.sql.ResultSet;
import java.sql.SQLException;

import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.db.JdbcFactory;

/** The table language. */
public class EntityLanguage extends Entity {

    /**
     * Takes the factory whose connection the base class uses for every query.
     */
    public EntityLanguage(JdbcFactory factory) {
        super(factory);
    }

    protected String getSelect() {
        return "select id_language, name, description from language";
    }

    protected Object readRow(ResultSet rs) throws SQLException {
        return new RecordLanguage(rs.getInt(1), rs.getString(2), rs.getString(3));
    }

    public RecordLanguage getRow() {
        return (RecordLanguage) super.getRow();
    }
}
