/*
 * Matches infobits whose id, read as text, fits a user pattern.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits whose id matches a pattern: * and % for any digits, ? and _ for one. */
public class FinderIdInfobitLike extends Finder {

    private String idInfobit;

    public FinderIdInfobitLike(String alias) {
        super(alias);
    }

    public void setIdInfobit(String idInfobit) {
        // The pattern is trimmed, and * and ? become SQL's % and _, so " 12* " binds as 12%. A
        // null argument throws from trim.
        this.idInfobit = idInfobit.trim().replace('*', '%').replace('?', '_');
    }

    public String getCondition() {
        // The id is cast to text so that LIKE can compare it digit by digit.
        return "CAST(" + alias + "id_infobit AS CHAR) LIKE ?";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setString(index++, idInfobit);
        return index;
    }
}
