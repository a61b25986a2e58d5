/*
 * Holds the fields of one infobit row in a mutable bean. The id and creation date live only in the
 * PkInfobit key, and getIdInfobit and getDateCreation read through it. getCatchWords passes that
 * key to an AttributeInfobitManager.
 */
package de.zenvidex.content.infobit.db.record;

import java.sql.Timestamp;
import java.util.Vector;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.managers.AttributeInfobitManager;

/** A row of infobit. */
public class RecordInfobit {

    /**
     * The source of the id and creation date. It stays null until setPrimaryKey, and it is kept by
     * reference, so later changes to that PkInfobit change what this record reports.
     */
    private PkInfobit primaryKey;
    private String name;
    private String description;
    private int idLanguage;
    private int idInfobitType;
    private int idDataType;
    private int idUser;
    private int idBehave;
    private int isVersion;
    private int parentInfobit;
    private Timestamp previosVersion;

    public RecordInfobit() {
    }

    /**
     * Asks the given manager for the keywords of this record's key. What comes back when the key
     * is null depends on the manager.
     */
    public Vector getCatchWords(AttributeInfobitManager mgr) {
        return mgr.getCatchWords(primaryKey);
    }

    public PkInfobit getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PkInfobit primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getIdInfobit() {
        // Returns 0 when no key is set, which looks the same as a real id of 0.
        return primaryKey == null ? 0 : primaryKey.getIdInfobit();
    }

    public Timestamp getDateCreation() {
        // Returns null when there is no key or when the key has no date.
        return primaryKey == null ? null : primaryKey.getDateCreation();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getIdLanguage() {
        return idLanguage;
    }

    public void setIdLanguage(int idLanguage) {
        this.idLanguage = idLanguage;
    }

    public int getIdInfobitType() {
        return idInfobitType;
    }

    public void setIdInfobitType(int idInfobitType) {
        this.idInfobitType = idInfobitType;
    }

    public int getIdDataType() {
        return idDataType;
    }

    public void setIdDataType(int idDataType) {
        this.idDataType = idDataType;
    }

    public int getIdUser() {
        return idUser;
    }

    public void setIdUser(int idUser) {
        this.idUser = idUser;
    }

    public int getIdBehave() {
        return idBehave;
    }

    public void setIdBehave(int idBehave) {
        this.idBehave = idBehave;
    }

    public int getIsVersion() {
        return isVersion;
    }

    public void setIsVersion(int isVersion) {
        this.isVersion = isVersion;
    }

    public int getParentInfobit() {
        return parentInfobit;
    }

    public void setParentInfobit(int parentInfobit) {
        this.parentInfobit = parentInfobit;
    }

    public Timestamp getPreviosVersion() {
        return previosVersion;
    }

    public void setPreviosVersion(Timestamp previosVersion) {
        this.previosVersion = previosVersion;
    }
}
