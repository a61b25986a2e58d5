/*
 * Matches infobits that appear as id_infobit_from in a compound_relation row whose id_infobit_to
 * is the id set with setId. The relation is tied to the outer row i by id and by creation date.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits (scripts, bundles) that hold the infobit with this id. */
public class FinderByIdInfobitTo extends Finder {

    private int id;

    public FinderByIdInfobitTo(String alias) {
        super(alias);
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getCondition() {
        return "EXISTS (select * from compound_relation where compound_relation.id_infobit_from = i.id_infobit"
            + " and compound_relation.date_creation_from = i.date_creation and compound_relation.id_infobit_to = ?)";
    }

    /**
     * Binds the single parameter and returns index + 1.
     */
    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setInt(index++, id);
        return index;
    }
}
