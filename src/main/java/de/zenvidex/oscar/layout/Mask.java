/*
 * Loads layout templates ("masks") from the mask directory and lets callers fill their numbered
 * placeholder lines with tag markup. Each file is split into lines, and every line that parses as
 * an integer counts as a position. loadAllMasks must run before getMasks, because the loaded list
 * is static and shared. setPositionTag overwrites placeholders in place, and getXML joins the
 * lines back together.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Mask {

  /**
   * Filled only by loadAllMasks; getMasks reads it, so it must be loaded first.
   */
  private static Vector allMasks;
  private int countPositions = 0;
  private String name;
  private String imageFilename;
  
  private String[] lines;

  public Mask(String xml, String n, String ifn) {
    name = n;
    imageFilename = ifn;

    // StringTokenizer skips empty tokens, so blank lines are dropped and are absent from getXML's
    // output.
    StringTokenizer st = new StringTokenizer(xml, "\n");
    int countLines = st.countTokens();
    lines = new String[countLines];

    int i = 0;

    while (st.hasMoreTokens()) {
      lines[i] = st.nextToken();

      // lines consisting of a number are position placeholders
      try {
        // A placeholder must parse as a whole int; surrounding spaces, e.g. " 3", make it an
        // ordinary line, and repeated numbers are each counted.
        Integer.parseInt(lines[i]);
        countPositions++;
      } catch (Exception ex) {
      }

      i++;
    }
  }

  public int getPositions() {
    return countPositions;
  }

  /**
   * Replaces the placeholder line of the given position by the tag.
   *
   * @return whether a placeholder was replaced
   */
  public boolean setPositionTag(int pos, String tag) {
    boolean set = false;

    // Every line equal to pos is replaced, not just the first; once replaced, a line holding
    // non-numeric markup is no longer a placeholder.
    for (int i = 0; i < lines.length; i++) {
      String line = lines[i];

      try {
        int n = Integer.parseInt(line);

        if (n == pos) {
          lines[i] = tag;
          set = true;
        }
      } catch (Exception ex) {
      }
    }

    return set;
  }

  /**
   * Returns the XML code with the tags set at the positions.
   */
  public String getXML() {
    String xml = "";

    for (int i = 0; i < lines.length; i++) {
      xml += lines[i] + "\n";
    }

    return xml;
  }

  public String getName() {
    return name;
  }

  /**
   * Rebuilds the shared list from scratch; any file whose name contains ".xml" anywhere is loaded,
   * and a file that fails to read is logged and skipped.
   */
  public static void loadAllMasks() {
    allMasks = new Vector();

    File directory = null;
    directory = new File(Main.maskDir);

    String fn;
    Mask mask;
    String[] files = directory.list();

    for (int i = 0; i < files.length; i++) {
      Log.message(files[i]);
      fn = files[i];

      if (fn.indexOf(".xml") > -1) {
        try {
          mask = Mask.loadFile(fn);
          allMasks.add(mask);
        } catch (IOException ex) {
        	Log.error("", ex);
        }
      }

      Log.message(fn);
    }
  }

  private static Mask loadFile(String filename) throws IOException {
    BufferedReader br = new BufferedReader(new FileReader(Main.maskDir +
        File.separator + filename));

    String line = "";
    String xml = "";

    do {
      line = br.readLine();

      if (line != null) {
        xml += line + "\n";
        Log.message("n " + line);
      }
    } while (line != null);

    br.close();

    // Name and image both use the text before the first dot, e.g. "twoCols.xml" gives "twoCols"
    // and "twoCols.gif".
    String name = filename.substring(0,filename.indexOf("."));
    String imageName = filename.substring(0, filename.indexOf("."))+".gif";

    return new Mask(xml, name, imageName);
  }

  /**
   * Selects masks by exact placeholder count, e.g. 3 returns only masks with three numeric lines.
   */
  public static Vector getMasks(int positions) {
    Vector result = new Vector();

    for (int i = 0; i < allMasks.size(); i++) {
      Mask mask = (Mask) allMasks.elementAt(i);

      if (mask.getPositions() == positions) {
        result.add(mask);
      }
    }

    return result;
  }
  
  public String getImagePath(){
    return imageFilename;
  }
}
