/*
 * Holds one keyword of an infobit version, with the ids and texts of its main and additive keyword
 * and its position in the keyword order. getKeyword combines the two texts for display, and
 * toString uses it.
 */
package de.zenvidex.content.infobit.db.record;

import java.sql.Timestamp;

/** A keyword given to an infobit: a main keyword, maybe with an additive one. */
public class RecordCatchWord {

    private int idInfobit;
    private Timestamp dateCreation;
    private int catchOrder;
    private int idMainKeyword;
    private int idAdditiveKeyword;
    private String additiveKeyword;
    private String mainKeyword;

    /**
     * Each stored argument is copied into the field of the same name.
     */
    public RecordCatchWord(int idInfobit, Timestamp dateCreation, int catchOrder, long idCatchWord,
                           int idMainKeyword, int idAdditiveKeyword, String additiveKeyword, String mainKeyword) {
        this.idInfobit = idInfobit;
        this.dateCreation = dateCreation;
        this.catchOrder = catchOrder;
        this.idMainKeyword = idMainKeyword;
        this.idAdditiveKeyword = idAdditiveKeyword;
        this.additiveKeyword = additiveKeyword;
        this.mainKeyword = mainKeyword;
    }

    /** "main" or "main / additive" */
    public String getKeyword() {
        // Without a main keyword there is no text, so this returns null, and toString then returns
        // null as well.
        if (mainKeyword == null) {
            return null;
        }
        // An additive keyword that is null, empty or all blanks is left out. Main house with
        // additive "  " gives house; with additive old it gives house / old.
        if (additiveKeyword == null || additiveKeyword.trim().length() == 0) {
            return mainKeyword;
        }
        return mainKeyword + " / " + additiveKeyword;
    }

    public int getIdInfobit() {
        return idInfobit;
    }

    public void setIdInfobit(int idInfobit) {
        this.idInfobit = idInfobit;
    }

    public Timestamp getDateCreation() {
        return dateCreation;
    }

    public void setDateCreation(Timestamp dateCreation) {
        this.dateCreation = dateCreation;
    }

    /**
     * Takes the order as text with surrounding spaces trimmed, so " 3 " sets 3. Text that is not a
     * number throws NumberFormatException.
     */
    public void setCatchOrder(String catchOrder) {
        this.catchOrder = Integer.parseInt(catchOrder.trim());
    }

    public int getIdMainKeyword() {
        return idMainKeyword;
    }

    public int getIdAdditiveKeyword() {
        return idAdditiveKeyword;
    }

    public void setIdAdditiveKeyword(int idAdditiveKeyword) {
        this.idAdditiveKeyword = idAdditiveKeyword;
    }

    public String getMainKeyword() {
        return mainKeyword;
    }

    public String getAdditiveKeyword() {
        return additiveKeyword;
    }

    public void setAdditiveKeyword(String additiveKeyword) {
        this.additiveKeyword = additiveKeyword;
    }

    /**
     * Delegates to getKeyword, so a list of these shows the combined keyword text.
     */
    public String toString() {
        return getKeyword();
    }
}
