/*
 * Mutable pair of a template's name and its layout text, filled through setters. InfobitManager
 * reads both when it stores or updates templates.
 */
package de.zenvidex.content.infobit.db.record;

/** A row of template: a named layout. */
public class RecordTemplate {

    private String name;
    private String dataTemplate;

    public RecordTemplate() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDataTemplate() {
        return dataTemplate;
    }

    public void setDataTemplate(String dataTemplate) {
        this.dataTemplate = dataTemplate;
    }
}
