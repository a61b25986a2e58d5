/*
 * Holds a list of objects of any type, as a raw Vector, together with a name that starts null.
 */
package de.zenvidex.db;

import java.util.Vector;

/** A named list. */
public class DataContainer extends Vector {

    private String name;

    public DataContainer() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
