/*
 * Extends the infobit record with the language and type codes read alongside it, plus its order
 * and level inside a compound, and turns these into text keys. getShortKeyString joins the
 * language code, type code and infobit id. getKeyString appends the creation date, and toString
 * returns that full key.
 */
package de.zenvidex.content.infobit.db.record;

import java.sql.Timestamp;
import java.util.Vector;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.managers.AttributeInfobitManager;

/** An infobit with the names of its language and type (and its place in a compound). */
public class RecordStringKeyInfobit extends RecordInfobit {

    private String languageName;
    private String infobitTypeName;
    private int order;
    private int level;

    public RecordStringKeyInfobit() {
    }

    /** language + type + id, followed by "|" and the creation date where it is known */
    public String getKeyString() {
        String key = getShortKeyString();
        // The suffix is added only when both the key and its date are present; otherwise the short
        // key is returned as is. For example, language de, type tx and id 42 give detx42 with
        // nothing after it.
        if (getPrimaryKey() != null && getPrimaryKey().getDateCreation() != null) {
            key += "|" + getPrimaryKey().getDateCreation().toString();
        }
        return key;
    }

    public String getShortKeyString() {
        // Missing codes become empty strings and a missing key becomes id 0, so a blank record
        // yields just 0.
        return (languageName == null ? "" : languageName)
            + (infobitTypeName == null ? "" : infobitTypeName)
            + (getPrimaryKey() == null ? 0 : getPrimaryKey().getIdInfobit());
    }

    public Vector getAttriburesByType(AttributeInfobitManager mgr, int idAttrType) {
        return mgr.getInfAttributesByType(getPrimaryKey(), idAttrType);
    }

    public void setDateCreation(Timestamp dateCreation) {
        // Creates an empty key first, so a date can be set before any id is known.
        if (getPrimaryKey() == null) {
            setPrimaryKey(new PkInfobit());
        }
        getPrimaryKey().setDateCreation(dateCreation);
    }

    public String getLanguageName() {
        return languageName;
    }

    public void setLanguageName(String languageName) {
        this.languageName = languageName;
    }

    public String getInfobitTypeName() {
        return infobitTypeName;
    }

    public void setInfobitTypeName(String infobitTypeName) {
        this.infobitTypeName = infobitTypeName;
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
