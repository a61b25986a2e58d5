/*
 * Matches infobit versions that have a content row whose text or long-text column contains the
 * given value.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits whose text content contains the text. */
public class FinderByInfContent extends Finder {

    private String value;

    public FinderByInfContent(String alias) {
        super(alias);
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getCondition() {
        return "EXISTS (select * from content c where c.id_infobit = i.id_infobit"
            + " and c.date_creation = i.date_creation and (c.value_text like ? or c.value_longtext like ?))";
    }

    /**
     * Both ? marks get the same %value% pattern, one for value_text and one for value_longtext, so
     * a hit in either column matches. Starting at index 1, it returns 3.
     */
    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setString(index++, "%" + value + "%");
        ps.setString(index++, "%" + value + "%");
        return index;
    }
}
