/*
 * Matches rows whose id_user equals the id set with setId, under the given alias.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits last edited by this user. */
public class FinderPkUsers extends Finder {

    private int id;

    public FinderPkUsers(String alias) {
        super(alias);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCondition() {
        return alias + "id_user = ?";
    }

    /**
     * Binds the single parameter and returns index + 1.
     */
    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setInt(index++, id);
        return index;
    }
}
