/*
 * Runs a module search on its own thread and shows the hits in the ModuleList. search() opens a
 * progress dialog and starts a thread whose run() calls searchModules with the static expressions,
 * passes the result to the ModuleList and closes the dialog. searchModules builds one SQL select
 * from expose and sorting plus one condition per SearchExpression, binds each value as a
 * parameter, loads the expose data for every matching key and stores the keys as the user's last
 * search result. Expressions, results and dialog live in static fields shared by the calling
 * thread and the worker thread.
 */
package de.zenvidex.oscar.database;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ModuleList;
import de.zenvidex.oscar.ui.ProgressDialog;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Führt eine Suche in einem eigenen Thread aus und trägt die Ergebnisse in die
 * ModuleList ein.
 */
public class DBSearch extends InfoModuleDB implements Runnable{

  private static Vector searchResults;
  private static Vector expressions;
  private static ProgressDialog pm;

  /**
   * Replaces the static expressions that run() reads, so the last constructed DBSearch decides
   * what a started thread searches for.
   */
  public DBSearch(Vector ex){
    super();
    expressions = ex;
  }
  

  public static void search(Vector ex){
    // The dialog is created before the thread starts, so run() can always dispose it.
    pm = new ProgressDialog(MainFrame.getInstance(), "Datensuche l\u00e4uft...");
    DBSearch s = new DBSearch(ex);
    Thread t = new Thread(s);
    t.start();
    // Reads the static field just set by the constructor, so it holds the same Vector as ex.
    ModuleClipboard.getInstance().setLastSearchValues(expressions);
  }

  public void run(){
    // newSearch is true, so the search is not limited to the previous result.
    searchResults = searchModules(expressions, true);
    ModuleList.getInstance().setList(searchResults);
    pm.dispose();
  }


  public static void setSearchExpressions(Vector ex){
    expressions = ex;
  }

  public static Vector getSearchResults(){
    return searchResults;
  }

  /**
   * Holt einen Vektor mit allen InfoModulen, die den übergebenen
   * SearchExpressions entsprechen. Ist newSearch false, wird nur im letzten
   * Suchergebnis des Nutzers gesucht.
   *
   * @return Vektor mit InfoModules
   */
  public Vector searchModules(Vector expressions, boolean newSearch){

    Vector searchResult = new Vector();

    String query = "";
    int i = 0;

    // Namen beim Hinzufügen einer Tabelle hinschreiben
    Vector tables = new Vector();
    tables.add(new String("expose"));
    tables.add(new String("sorting"));

    // Bedingungen; Werte werden als Parameter in der Reihenfolge der Bedingungen gebunden
    Vector conditions = new Vector();
    Vector parameters = new Vector();
    Vector dateParameters = new Vector();
    // Join condition; every query contains it, so the where clause is never empty.
    conditions.add(new String("expose.kind = sorting.type"));
    String captionSearchQuery = "";
    String dateSearchQuery = "";
    String newSearchCaption = "";
    SearchExpression ex;

    Enumeration en = expressions.elements();
    while (en.hasMoreElements()){
      ex = (SearchExpression) en.nextElement();
      if (i > 0){
        query += " AND ";
      }
      if (ex.attribute == 0){     // Schlüssel enthält
        conditions.add(new String("expose.schluessel like ?"));
        // A value of abc becomes %abc%, matching keys that contain abc anywhere.
        parameters.add("%" + ex.value + "%");
      }
      else if (ex.attribute == 4){    // Schlüssel beginnt mit
        conditions.add(new String("expose.schluessel like ?"));
        parameters.add(ex.value + "%");
      }
      else if (ex.attribute == 5){ // NAME
        conditions.add(new String("name like ?"));
        parameters.add("%" + ex.value + "%");
      }
      else if (ex.attribute == 1){    // TYPE
        conditions.add(new String("expose.schluessel like ?"));
        // Each underscore matches exactly one character, so the value AB becomes __AB% and matches
        // keys whose third and fourth characters are AB.
        parameters.add("__" + ex.value + "%");
      }
      else if (ex.attribute == 2){     // pfad
        conditions.add(new String("pfad = ?"));
        parameters.add(String.valueOf(ex.value));
      }
      else if (ex.attribute == 6){      // MOD
        conditions.add(new String("modifier = ?"));
        parameters.add(String.valueOf(ex.value));
      }
      else if (ex.attribute == 7){   // DES
        conditions.add(new String("beschreibung like ?"));
        parameters.add("%" + ex.value + "%");
      }
      else if (ex.attribute == 8){  // all CAPTIONS search
        tables.add(new String("captions"));
        // Adds the captions table to the from list and joins it to expose by key.
        conditions.add(new String("caption like ? AND captions.schluessel = expose.schluessel"));
        parameters.add("%" + ex.value + "%");
        if (!newSearch){
          conditions.add(new String("captions.schluessel = lastSearchResult.schluessel"));
        }
      }
      else if (ex.attribute == 9){    //  DATE (tagesdatum)
        // The date clause is prepended and its two values are inserted at the front in the order
        // value, value2. For expressions (a,b) then (c,d), the clause pairs and dateParameters
        // [c,d,a,b] stay aligned.
        dateSearchQuery = " AND datum BETWEEN ? AND ?" + dateSearchQuery;
        dateParameters.add(0, String.valueOf(ex.value2));
        dateParameters.add(0, String.valueOf(ex.value));
        i = -1;
      }
      i++;
    }

    if (!newSearch){
      conditions.add(new String("expose.schluessel = lastSearchResult.schluessel"));
      tables.add(new String("lastSearchResult"));
      conditions.add(new String("lastSearchResult.user = ?"));
      // Limits hits to keys stored for the current user's shortcut.
      parameters.add(String.valueOf(Main.user.getShortcut()));
    }

    query = "select expose.schluessel from ";
    i = 0;
    Enumeration en1 = tables.elements();  
    while (en1.hasMoreElements()){
      if (i > 0){
        query += ", ";
      }
      query += (String) en1.nextElement();
      i++;
    }

    query += " where ";
    i = 0;
    Enumeration en2 = conditions.elements();
    while (en2.hasMoreElements()){
      if (i > 0){
        query += " AND ";
      }
      query += (String) en2.nextElement();
      i++;
    }
 
    // The date clauses follow all other conditions, which is why their values are bound after the
    // others.
    query = query + dateSearchQuery + " order by sorting.ordernumber, expose.name, expose.beschreibung";

    Log.message("DBserach.searchModules() "+query);

    Vector resultList = new Vector();
    try{
      PreparedStatement statement = connection.prepareStatement(query);
      for (int p = 0; p < parameters.size(); p++){
        statement.setString(p + 1, (String) parameters.elementAt(p));
      }
      for (int p = 0; p < dateParameters.size(); p++){
        // Continues the 1-based index after the regular parameters. With three of them, the first
        // date value goes to index 4.
        statement.setString(parameters.size() + p + 1, (String) dateParameters.elementAt(p));
      }
      ResultSet rs = statement.executeQuery();
      boolean more = rs.next();
     
      int z = 0;
      while (more){
        String keyString = rs.getString(1);
        resultList.add(keyString);
        InfoModule im = new InfoModule(new ModuleKey(keyString));
        im.getExposeFromDB();
        searchResult.add(im);
        more = rs.next();
      }
     
      rs.close();
      statement.close();
    }
    catch (SQLException e){
      new de.zenvidex.oscar.ui.dialogs.Error("searchModules error ! "+ e);
      Log.error("DBSearch.searchModules() ", e);
    }
    // Also runs after an SQLException; then only the keys read before the error are stored.
    setLastSearchResult(resultList); // neue Ergebnismenge als letztes Suchergebnis merken
    return searchResult;
  }
}
