package de.zenvidex.content.infobit.db.record;

/** A row of attribute_type. */
public class RecordAttributeType {

    private int id;
    private String name;

    public RecordAttributeType(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
