package de.zenvidex.oscar.database;

/**
 * Diese Klasse repräsentiert eine Container-Hilfsklasse, um Content zu speichern.
 * Die Art der Daten (binär oder Text) steht in type.
 */
public class Content {
  public static final int BINARY = 0;
  /**
   * String content
   */
  public static final int TEXT = 1;

  public int type;
  public Object data;

  public Content(int t) {
    type = t;
  }

}
