package de.zenvidex.content.infobit.db.record;

import de.zenvidex.content.infobit.db.pk.PkInfobit;

/** The content of an infobit: a String (text), an InputStream (binary) or a Reader (longtext). */
public class RecordDataInfobit {

    private PkInfobit primaryKey;
    private int idDataType;
    private Object value;

    public RecordDataInfobit() {
    }

    public PkInfobit getPrimaryKey() {
        return primaryKey;
    }

    public void setPrimaryKey(PkInfobit primaryKey) {
        this.primaryKey = primaryKey;
    }

    public int getIdDataType() {
        return idDataType;
    }

    public void setIdDataType(int idDataType) {
        this.idDataType = idDataType;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
