/*
 * Contract for items that collect child ScriptItem entries.
 */
package de.zenvidex.oscar;

import java.util.Vector;

  public interface Hier {

    /**
     * Interface fields are implicitly static final, so all implementers share this Vector.
     */
    static final Vector h = new Vector();

    public Vector getSubScripts();
    public void addSubScript(ScriptItem item);

  }
