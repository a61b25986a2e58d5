package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits with an attribute whose value contains the text (operator "like"). */
public class FinderByInfAttrValue extends Finder {

    private String operator;
    private String value;

    public FinderByInfAttrValue(String operator, String value) {
        super("a.");
        this.operator = operator;
        this.value = value;
    }

    public String getCondition() {
        return "EXISTS (select * from infobit_attr a where a.id_infobit = i.id_infobit"
            + " and a.date_creation = i.date_creation and a.attr_value " + operator + " ?)";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setString(index++, LikeValue.of(operator, value));
        return index;
    }
}
