package de.zenvidex.content.infobit.db.pk;

/** The value searched: for "like" the user's text anywhere in the column. */
class LikeValue {

    static String of(String operator, String value) {
        if (operator != null && operator.trim().equalsIgnoreCase("like")) {
            return "%" + value + "%";
        }
        return value;
    }
}
