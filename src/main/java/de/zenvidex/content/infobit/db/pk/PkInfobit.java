/*
 * Identifies one infobit version by its id plus its creation timestamp. Because equals and
 * hashCode compare both parts, it works as a key in hash-based collections.
 */
package de.zenvidex.content.infobit.db.pk;

import java.sql.Timestamp;

/** Primary key of one version of an infobit: its id and its creation date. */
public class PkInfobit {

    private int idInfobit;
    private Timestamp dateCreation;

    public PkInfobit() {
    }

    public PkInfobit(int idInfobit, Timestamp dateCreation) {
        this.idInfobit = idInfobit;
        this.dateCreation = dateCreation;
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
     * Returns this same object, not a copy.
     */
    public PkInfobit getPrimaryKey() {
        return this;
    }

    /**
     * Two keys are equal when their ids match and their dates are both null or equal.
     */
    public boolean equals(Object o) {
        if (!(o instanceof PkInfobit)) {
            return false;
        }
        PkInfobit pk = (PkInfobit) o;
        return idInfobit == pk.idInfobit
            && (dateCreation == null ? pk.dateCreation == null : dateCreation.equals(pk.dateCreation));
    }

    public int hashCode() {
        // Combines the id with the date's hash: for example, id 2 with a null date hashes to 62.
        return idInfobit * 31 + (dateCreation == null ? 0 : dateCreation.hashCode());
    }

    public String toString() {
        // Gives id|date, for example 7|null when no date is set.
        return idInfobit + "|" + dateCreation;
    }
}
