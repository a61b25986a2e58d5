package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Added to a search for pictures; it restricts nothing. */
public class FinderInfPic extends Finder {

    public FinderInfPic(String alias) {
        super(alias);
    }

    public String getCondition() {
        return "1=1";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        return index;
    }
}
