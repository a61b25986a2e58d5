/*
 * Mutable bean for one infobit_link row. It holds the link id, the script the link belongs to
 * (idInfobit, dateCreation), and the from and to infobit keys, each kept as a separate id and date
 * field.
 */
package de.zenvidex.content.infobit.db.record;

import java.sql.Timestamp;

import de.zenvidex.content.infobit.db.pk.PkInfobit;

/** A row of infobit_link: a link inside the script (idInfobit, dateCreation) from one module to another. */
public class RecordInfobitLink {

    private int idLink;
    private int idInfobit;
    private Timestamp dateCreation;
    private int idInfobitFrom;
    private Timestamp dateCreationFrom;
    private int idInfobitTo;
    private Timestamp dateCreationTo;

    public RecordInfobitLink() {
    }

    public int getIdLink() {
        return idLink;
    }

    public void setIdLink(int idLink) {
        this.idLink = idLink;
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
     * Builds a new PkInfobit on each call, so changes to the returned key do not reach this
     * record, and two calls give equal but distinct keys.
     */
    public PkInfobit getPkFromInfobit() {
        return new PkInfobit(idInfobitFrom, dateCreationFrom);
    }

    /**
     * Sets the id and the date together, the two halves of the from key.
     */
    public void setPkFromInfobit(int idInfobit, Timestamp dateCreation) {
        this.idInfobitFrom = idInfobit;
        this.dateCreationFrom = dateCreation;
    }

    /**
     * Works the same way for the target key. With nothing set, it gives id 0 and a null date.
     */
    public PkInfobit getPkToInfobit() {
        return new PkInfobit(idInfobitTo, dateCreationTo);
    }

    public void setPkToInfobit(int idInfobit, Timestamp dateCreation) {
        this.idInfobitTo = idInfobit;
        this.dateCreationTo = dateCreation;
    }
}
