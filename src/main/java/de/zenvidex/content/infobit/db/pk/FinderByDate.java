/*
 * Restricts infobits to a creation-date range whose two ends are each optional. When neither end
 * is set, the condition is (1=1) and matches every row.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.sql.Timestamp;

/** Infobits created from dateBegin on and up to the day dateEnd, each where it is set. */
public class FinderByDate extends Finder {

    /**
     * Milliseconds in one day: 24*60*60*1000 = 86,400,000, held as a long.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private Timestamp dateBegin;
    private Timestamp dateEnd;

    public FinderByDate(String alias) {
        super(alias);
    }

    public void setDateBegin(Timestamp dateBegin) {
        this.dateBegin = dateBegin;
    }

    public void setDateEnd(Timestamp dateEnd) {
        this.dateEnd = dateEnd;
    }

    public String getCondition() {
        // Starting from 1=1 lets each optional bound be appended with " and " without tracking
        // whether it is the first one.
        String cond = "1=1";
        if (dateBegin != null) {
            cond += " and " + alias + "date_creation >= ?";
        }
        if (dateEnd != null) {
            // the end day counts as a whole
            cond += " and " + alias + "date_creation < ?";
        }
        return "(" + cond + ")";
    }

    public int bind(PreparedStatement ps, int index) throws SQLException {
        if (dateBegin != null) {
            ps.setTimestamp(index++, dateBegin);
        }
        if (dateEnd != null) {
            // The end moves one day later, so with the < in getCondition an end given at a
            // midnight admits that whole day: getTime 0 binds as 86,400,000.
            ps.setTimestamp(index++, new Timestamp(dateEnd.getTime() + DAY));
        }
        return index;
    }
}
