/*
 * A search condition matching infobit versions that have a catchwords row with the given main
 * keyword, and with the given additive keyword as well when that one is set.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits that have this keyword: the main keyword, and the additive one where it is set. */
public class FinderByCatchword extends Finder {

    private String mainKeyword;
    private String additiveKeyword;

    public FinderByCatchword(String alias) {
        super(alias);
    }

    public void setMainKeyword(String mainKeyword) {
        this.mainKeyword = mainKeyword;
    }

    public void setAdditiveKeyword(String additiveKeyword) {
        this.additiveKeyword = additiveKeyword;
    }

    /**
     * The subquery ties catchwords to the outer infobit alias i by id and creation date. The
     * second ? appears only when additiveKeyword is non-null, so bind must test the same field.
     */
    public String getCondition() {
        return "EXISTS (select * from catchwords k where k.id_infobit = i.id_infobit"
            + " and k.date_creation = i.date_creation and k.mainKeyword = ?"
            + (additiveKeyword == null ? "" : " and k.additive = ?") + ")";
    }

    /**
     * Binds one or two values in the order of getCondition. With an additive keyword and a start
     * index of 3, it fills 3 and 4 and returns 5.
     */
    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setString(index++, mainKeyword);
        if (additiveKeyword != null) {
            ps.setString(index++, additiveKeyword);
        }
        return index;
    }
}
