/*
 * Carries one users row, fixed at construction: id, logName, name, defaultLanguage and the
 * askLanguage flag, read back through getters only. equals and hashCode are not overridden, so two
 * instances with the same id still compare as different objects.
 */
package de.zenvidex.content.infobit.db.record;

/** A row of users. */
public class RecordUsers {

    private int id;
    private String logName;
    private String name;
    private String defaultLanguage;
    private boolean askLanguage;

    public RecordUsers(int id, String logName, String name, String defaultLanguage, boolean askLanguage) {
        this.id = id;
        this.logName = logName;
        this.name = name;
        this.defaultLanguage = defaultLanguage;
        this.askLanguage = askLanguage;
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

    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    public boolean getAskLanguage() {
        return askLanguage;
    }
}
