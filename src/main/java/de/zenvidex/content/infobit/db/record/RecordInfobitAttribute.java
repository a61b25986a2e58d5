package de.zenvidex.content.infobit.db.record;

/** A row of infobit_attr: the value of one attribute of an infobit. */
public class RecordInfobitAttribute {

    private int idAttr;
    private String attrValue;

    public RecordInfobitAttribute(int idAttr, String attrValue) {
        this.idAttr = idAttr;
        this.attrValue = attrValue;
    }

    public int getIdAttr() {
        return idAttr;
    }

    public String getAttrValue() {
        return attrValue;
    }
}
