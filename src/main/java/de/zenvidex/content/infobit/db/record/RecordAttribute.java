package de.zenvidex.content.infobit.db.record;

/** A row of attribute: a class type, a class value or a named attribute. */
public class RecordAttribute {

    private int id;
    private String name;

    public RecordAttribute(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public boolean equals(Object o) {
        return o instanceof RecordAttribute && ((RecordAttribute) o).id == id;
    }

    public int hashCode() {
        return id;
    }

    public String toString() {
        return name;
    }
}
