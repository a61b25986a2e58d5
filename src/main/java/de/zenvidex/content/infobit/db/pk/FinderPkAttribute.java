/*
 * Matches infobit versions that carry an infobit_attr row for the attribute id set with setId.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits that have the attribute (class, path, caption ...) with this id. */
public class FinderPkAttribute extends Finder {

    private int id;

    public FinderPkAttribute(String alias) {
        super(alias);
    }

    public void setId(int id) {
        this.id = id;
    }

    /**
     * FinderByInfAttrValue reads this id to limit its value match to this one attribute.
     */
    public int getId() {
        return id;
    }

    /**
     * The subquery uses the fixed aliases a and i, not the alias field, so it expects the outer
     * infobit table to be named i.
     */
    public String getCondition() {
        return "EXISTS (select * from infobit_attr a where a.id_infobit = i.id_infobit"
            + " and a.date_creation = i.date_creation and a.id_attr = ?)";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setInt(index++, id);
        return index;
    }
}
