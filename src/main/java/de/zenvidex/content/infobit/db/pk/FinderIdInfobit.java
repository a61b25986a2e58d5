/*
 * Matches rows whose id_infobit equals the id set with setId.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** The infobit with this id (any version). */
public class FinderIdInfobit extends Finder {

    private int id;

    public FinderIdInfobit(String alias) {
        super(alias);
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * Only the id is compared, not date_creation, so every version row of that infobit matches.
     */
    public String getCondition() {
        return alias + "id_infobit = ?";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setInt(index++, id);
        return index;
    }
}
