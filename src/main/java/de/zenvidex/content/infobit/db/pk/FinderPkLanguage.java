/*
 * Matches rows whose id_language equals the id set with setId, under the given alias.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits in this language. */
public class FinderPkLanguage extends Finder {

    private int id;

    public FinderPkLanguage(String alias) {
        super(alias);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCondition() {
        return alias + "id_language = ?";
    }

    /**
     * Binds the single parameter and returns index + 1.
     */
    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setInt(index++, id);
        return index;
    }
}
