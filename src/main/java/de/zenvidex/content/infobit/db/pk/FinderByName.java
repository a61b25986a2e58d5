/*
 * Matches infobits by their name column with a caller-given operator. For like, the value becomes
 * %value% through LikeValue.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits whose name contains the text (operator "like"). */
public class FinderByName extends Finder {

    private String operator;
    private String value;

    public FinderByName(String operator, String value) {
        // With an empty alias the column is the bare name, so it must be unambiguous in the query
        // it joins.
        super("");
        this.operator = operator;
        this.value = value;
    }

    public String getCondition() {
        return alias + "name " + operator + " ?";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setString(index++, LikeValue.of(operator, value));
        return index;
    }
}
