/*
 * Keeps a language row's id, code name and description, fixed at construction. Equality and
 * hashCode use only the id, so records with equal ids are interchangeable as Hashtable keys.
 * toString returns the code name.
 */
package de.zenvidex.content.infobit.db.record;

/** A row of language; name is the 2-char code. */
public class RecordLanguage {

    private int id;
    private String name;
    private String description;

    public RecordLanguage(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public boolean equals(Object o) {
        return o instanceof RecordLanguage && ((RecordLanguage) o).id == id;
    }

    public int hashCode() {
        return id;
    }

    public String toString() {
        return name;
    }
}
