package de.zenvidex.content.infobit.db.record;

import java.sql.Timestamp;
import java.util.Vector;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.managers.AttributeInfobitManager;

/** An infobit with the names of its language and type (and its place in a compound). */
public class RecordStringKeyInfobit {

    private PkInfobit primaryKey;
    private String name;
    private String description;
    private int idLanguage;
    private String languageName;
    private int idInfobitType;
    private String infobitTypeName;
    private int idDataType;
    private int idUser;
    private int idBehave;
    private int isVersion;
    private int parentInfobit;
    private Timestamp previosVersion;
    private int order;
    private int level;

    public RecordStringKeyInfobit() {
    }

    /** language + type + id, followed by "|" and the creation date where it is known */
    public String getKeyString() {
        String key = getShortKeyString();
        if (primaryKey != null && primaryKey.getDateCreation() != null) {
            key += "|" + primaryKey.getDateCreation().toString();
        }
        return key;
    }

    public String getShortKeyString() {
        return (languageName == null ? "" : languageName)
            + (infobitTypeName == null ? "" : infobitTypeName)
            + (primaryKey == null ? 0 : primaryKey.getIdInfobit());
    }

    public Vector getAttriburesByType(AttributeInfobitManager mgr, int idAttrType) {
        return mgr.getInfAttributesByType(primaryKey, idAttrType);
    }

    public PkInfobit getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PkInfobit primaryKey) {
        this.primaryKey = primaryKey;
    }

    public Timestamp getDateCreation() {
        return primaryKey == null ? null : primaryKey.getDateCreation();
    }

    public void setDateCreation(Timestamp dateCreation) {
        if (primaryKey == null) {
            primaryKey = new PkInfobit();
        }
        primaryKey.setDateCreation(dateCreation);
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

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public int getIdInfobitType() {
        return idInfobitType;
    }

    public void setIdInfobitType(int idInfobitType) {
        this.idInfobitType = idInfobitType;
    }

    public String getInfobitTypeName() {
        return infobitTypeName;
    }

    public void setInfobitTypeName(String infobitTypeName) {
        this.infobitTypeName = infobitTypeName;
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

    public int getOrder() {
        return order;
    }

    public void setOrder(int order) {
        this.order = order;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public String toString() {
        return getKeyString();
    }
}
