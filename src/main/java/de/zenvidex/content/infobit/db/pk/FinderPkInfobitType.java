/*
 * Matches infobits by the pair of infobit type and data type, both set by the caller.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;

/** Infobits of this type. */
public class FinderPkInfobitType extends Finder {

    private int idInfobitType;
    private int idDataType;

    public FinderPkInfobitType(String alias) {
        super(alias);
    }

    public void setIdInfobitType(int idInfobitType) {
        this.idInfobitType = idInfobitType;
    }

    public void setIdDataType(int idDataType) {
        this.idDataType = idDataType;
    }

    public String getCondition() {
        // Both ids must match. The parentheses keep the pair together when the next Finder joins
        // with " or ".
        return "(" + alias + "id_infobit_type = ? and " + alias + "id_data_type = ?)";
    }

    /**
     * Binds the type and then the data type, in the order of the ? marks. Starting at index 1, it
     * returns 3.
     */
    public int bind(PreparedStatement ps, int index) throws SQLException {
        ps.setInt(index++, idInfobitType);
        ps.setInt(index++, idDataType);
        return index;
    }
}
