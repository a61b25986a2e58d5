/*
 * Fixed holder for one behave row: the id, name, parent id and description are set once by the
 * constructor and are only read through getters afterward, as no setters exist.
 */
package de.zenvidex.content.infobit.db.record;

/** A row of behave (script subtype); description is the 2-char shortcut. */
public class RecordBehave {

    private int id;
    private String name;
    private int idParent;
    private String description;

    public RecordBehave(int id, String name, int idParent, String description) {
        this.id = id;
        this.name = name;
        this.idParent = idParent;
        this.description = description;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getIdParent() {
        return idParent;
    }

    public String getDescription() {
        return description;
    }
}
