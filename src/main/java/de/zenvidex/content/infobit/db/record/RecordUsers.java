package de.zenvidex.content.infobit.db.record;

/** A row of users. */
public class RecordUsers {

    private int id;
    private String logName;
    private String name;

    public RecordUsers(int id, String logName, String name) {
        this.id = id;
        this.logName = logName;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getLogName() {
        return logName;
    }

    public String getName() {
        return name;
    }
}
