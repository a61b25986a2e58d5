package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/**
 * Infobits with an attribute whose value contains the text (operator "like"); where the
 * search hands it the FinderPkAttribute before it, that attribute's value only.
 */
public class FinderByInfAttrValue extends Finder {

    private String operator;
    private String value;
    private FinderPkAttribute attribute;

    public FinderByInfAttrValue(String operator, String value) {
        super("a.");
        this.operator = operator;
        this.value = value;
    }

    public void setAttribute(FinderPkAttribute attribute) {
        this.attribute = attribute;
    }

    public String getCondition() {
        return "EXISTS (select * from infobit_attr a where a.id_infobit = i.id_infobit"
            + " and a.date_creation = i.date_creation and a.attr_value " + operator + " ?"
            + (attribute == null ? "" : " and a.id_attr = ?") + ")";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setString(index++, LikeValue.of(operator, value));
        if (attribute != null) {
            ps.setInt(index++, attribute.getId());
        }
        return index;
    }
}
