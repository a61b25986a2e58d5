/*
 * Holds a user's login shortcut, full name and language preferences, and finds the numeric user id
 * by scanning the user list from InfoModuleDB for a record whose login name matches the shortcut.
 */
package de.zenvidex.oscar;

import de.zenvidex.content.infobit.db.record.RecordUsers;
import de.zenvidex.oscar.database.InfoModuleDB;

import java.util.Vector;

public class User {
  private String shortcut;
  private String fullname;
  private String defaultLanguage;
  private boolean askLanguage;

  /**
   * The group and password arguments are accepted but not kept in any field.
   */
  public User (String shortC, String full, int group, String password, String defaultLang, boolean askLang) {
    fullname = full;
    shortcut = shortC;
    askLanguage = askLang;
    defaultLanguage = defaultLang;
  }

  /**
   * Leaves defaultLanguage null and askLanguage false.
   */
  public User (String lognam, String full) {
    fullname = full;
    shortcut = lognam;
  }

  public String getFullname () {
    return fullname;
  }

  public String getShortcut () {
    return shortcut;
  }
  
  /**
   * Compares each record's login name with the trimmed shortcut and keeps scanning after a hit, so
   * the last match wins; returns 0 when nothing matches.
   */
  public int getIdUser () {
    RecordUsers us = null;
    int iduser = 0;
    Vector listUsers = InfoModuleDB.getListUsers();
    for (int i = 0; i < listUsers.size(); i++) {
      if (((RecordUsers) listUsers.elementAt(i)).getLogName().equals(
          shortcut.trim())) {
        us = (RecordUsers) listUsers.elementAt(i);
        iduser = us.getId();
      }
    }
    return iduser;
  }
  
  /**
   * Takes a User parameter, so it is chosen only when the argument's static type is User; equality
   * needs both shortcut and full name to match.
   */
  public boolean equals (User anUser) {
    if (this.getShortcut().equals(anUser.getShortcut()) &&
        this.getFullname().equals(anUser.getFullname()))
      return true;
    else
      return false;
  }
  
  public boolean getAskLanguage() {
    return this.askLanguage;
  }
  
  public String getDefaultLanguage() {
    return this.defaultLanguage;
  }
  
  public void setDefaultLanguage (String lang) {
    this.defaultLanguage = lang;
  }
  
  public void setAskLanguage (boolean ask) {
    this.askLanguage = ask;
  }
}
