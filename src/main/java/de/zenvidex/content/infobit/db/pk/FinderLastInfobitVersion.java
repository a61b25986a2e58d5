/*
 * Keeps only the newest version row of each infobit.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Only the newest version of each infobit. */
public class FinderLastInfobitVersion extends Finder {

    public FinderLastInfobitVersion(String alias) {
        super(alias);
    }

    /**
     * This is a correlated subquery: each row's date_creation must equal the largest one among
     * rows with the same id. It has no parameters, so bind returns index unchanged.
     */
    public String getCondition() {
        return alias + "date_creation = (select max(v.date_creation) from infobit v where v.id_infobit = "
            + alias + "id_infobit)";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        return index;
    }
}
