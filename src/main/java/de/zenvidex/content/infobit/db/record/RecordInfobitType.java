/*
 * Holds one infobit_type row: its id, data type id, behave id, code name and description. All of
 * these are set by the constructor and only read back through getters. Equality and the hash code
 * rest on idInfobitType alone, so two instances with the same id match as Hashtable keys even when
 * their other fields differ. toString yields the name.
 */
package de.zenvidex.content.infobit.db.record;

/** A row of infobit_type; name is the 2-char code. */
public class RecordInfobitType {

    private int idInfobitType;
    private int idDataType;
    private int idBehave;
    private String name;
    private String description;

    public RecordInfobitType(int idInfobitType, int idDataType, int idBehave, String name, String description) {
        this.idInfobitType = idInfobitType;
        this.idDataType = idDataType;
        this.idBehave = idBehave;
        this.name = name;
        this.description = description;
    }

    public int getIdInfobitType() {
        return idInfobitType;
    }

    public int getIdDataType() {
        return idDataType;
    }

    public int getIdBehave() {
        return idBehave;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(Object o) {
        return o instanceof RecordInfobitType && ((RecordInfobitType) o).idInfobitType == idInfobitType;
    }

    public int hashCode() {
        return idInfobitType;
    }

    public String toString() {
        return name;
    }
}
