/*
 * Matches infobits on their description column with an operator the caller gives. For like,
 * LikeValue wraps the value in %, so abc binds as %abc%.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits whose description contains the text (operator "like"). */
public class FinderByDescription extends Finder {

    private String operator;
    private String value;

    public FinderByDescription(String operator, String value) {
        // The alias is fixed to i., so the column reads i.description.
        super("i.");
        this.operator = operator;
        this.value = value;
    }

    public String getCondition() {
        return alias + "description " + operator + " ?";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setString(index++, LikeValue.of(operator, value));
        return index;
    }
}
