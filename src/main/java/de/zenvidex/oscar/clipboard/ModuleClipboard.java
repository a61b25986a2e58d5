package de.zenvidex.oscar.clipboard;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.ModuleKey;

import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.io.File;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

/**
 * Das ModuleClipboard ist zum Übertragen von Daten zwischen verschiedenen
 * Teilen des Programms. Es kann u.a. Texte speichern, die in anderen Programmen
 * eingefügt oder aus diesen kopiert werden können, oder InfoModules.
 * Es stellt Funktionalitäten wie kopieren und einfügen bereit.
 */
public class ModuleClipboard implements ClipboardOwner, ModuleChangeListener{

private InfoModule editingModule;
private Clipboard systemClipboard;
private File editFile;
private boolean saveEditFile;
private long lastModification;
private Stack gotoQueue;
private byte[] buffer;
private Script script;
private ScriptItem selectedScriptItem;
private Vector preselections;
private Vector searchValues;
private InfoModule module;
private Vector modules;
private boolean confirm;
public boolean createNewScript;

private static ModuleClipboard exemplar;

private ModuleClipboard() {
  Toolkit tk = Toolkit.getDefaultToolkit();
  systemClipboard = tk.getSystemClipboard();
  StringSelection contents = new StringSelection(" ");
  // ClipBoard setzen
  systemClipboard.setContents(contents, this);
  buffer = new byte[0];
  script = new Script();
  modules = new Vector();
  preselections = new Vector();
  searchValues = new Vector();
  confirm = true;
  createNewScript = true;
  gotoQueue = new Stack();
}

/**
 * Holt eine Instanz des ModuleClipboards
 */
public static ModuleClipboard getInstance() {
  if (exemplar == null) {
    exemplar = new ModuleClipboard();
  }
  return exemplar;
}

/**
 * Diese Funktion wird aufgerufen, wenn ein anderer Bereich des
 * Programms bzw. OS den Inhalt der Zwischenablage übernommen hat.
 */
public void lostOwnership( Clipboard clip, Transferable transferable) {
}

/**
 * Legt den gepufferten Text in das System-Clipboard. Damit kann ein Paste ausgeführt
 * werden.
 */
public void paste() {
  String string = new String(buffer);
  StringSelection c = new StringSelection(string);
  systemClipboard.setContents(c,this);
}

/**
 * Kopiert Daten vom Systemclipboard.
 */
public void copy() {
  Transferable contents = systemClipboard.getContents(null);
  contents.getTransferDataFlavors();
  String string = "";
  if ((contents != null) && contents.isDataFlavorSupported(DataFlavor.stringFlavor)) {
    try {
      string = (String) contents.getTransferData(DataFlavor.stringFlavor);
    } catch (Exception e) {
      e.printStackTrace();
    }
  } 
  buffer = string.getBytes();
  StringSelection c = new StringSelection(string);
  systemClipboard.setContents(c,this);
}

/**
 * Holt das gespeicherte Script des ModuleClipboards.
 */
public Script getScript() {
  return script;
}

/**
 * Setzt das gespeicherte Script auf neue Daten.
 *
 * @param script - eine Skript-Objekt
 */
public void setScript(Script script) {
  this.script = script;
}

/**
 * Leert das ModuleClipboard und übergibt ein neues Script
 */
public void clear() {
  buffer = new byte[0];
  script = new Script();
  modules.clear();
  module = null;
  Log.message("ModuleClipboard.clear()");
}

/**
 * Speichert ein InfoModule ins ModuleClipboard.
 *
 * @param module das InfoModule, das in das ModuleClipboard geladen wird.
 */
public void setModule( InfoModule module) {
  Log.message("ModuleClipboard.setModule()");
  this.module = module;
}

/**
 * Holt das gespeicherte InfoModule aus dem ModuleClipboard.
 *
 * @return im, eventuell ein InfoModule das ins ModuleClipboard geladen wurde.
 */
public InfoModule getModule() {
  Log.message("ModuleClipboard.getModule()"); 
  if (module != null) {
  }
  return module;
}

/**
 * Übergibt mehrere ausgewählte InfoModules an das ModuleClipboard.
 *
 * @param modules ein Vector mit InfoModules.
 */
public void setModules( Vector modules) {
  Log.message("ModuleClipboard.setModules(Vector):"); 
  Enumeration en = modules.elements();
  while (en.hasMoreElements()){
    InfoModule module = (InfoModule) en.nextElement();
    if (module == null){
      Log.message("ModuleClipboard.setModules() - null");
      continue;
    }
    else {
      Log.message("ModuleClipboard.setModules() - "+module.getKey().getKeyString());
    }
  }
  this.modules = modules;
}

/**
 * Holt die gespeicherten InfoModules.
 *
 * @return das Vektor-Objekt
 */
public Vector getModules() {
  return modules;
}


/**
 * Fügt die Einträge eines Scripts am Anfang des gespeicherten Scripts ein.
 *
 */
public void addToScript(Script script) {
  Script currentScript = getScript();
  ScriptItem si;
  Enumeration e;
  e = script.elements();
  while (e.hasMoreElements()) {
    si = (ScriptItem) e.nextElement();
    ModuleKey key = si.getKey();
    if (key != null) {
      currentScript.addItem(0, key, false);
    }
  }
}


/**
 * Fügt einen Schlüssel am Anfang des gespeicherten Scripts ein.
 *
 */
public void addToScript(String key) {
  Script currentScript = getScript();
  currentScript.addItem(0, key, false);
}

/**
 * Setzt das Bestätigungs-Flag, ob verfahren mit Abfragen behaftet wird oder
 * nicht.
 *
 * @param b wahrheitswert, true = Abfrage anzeigen
 */
public void setConfirmFlag(boolean b) {
  confirm = b;
}

/**
 * Holt ab, ob das Programm Nutzerabfragen macht (true) oder nicht (false)
 *
 * @return Wahrheitswert des Bestätigungsflags
 */
public boolean isConfirmFlag() {
  return confirm;
}

/**
 * @see ModuleChangeListener
 */
public void moduleChanged() {
}

/**
 * Holt gespeicherte Vorauswahl-Entscheidungen der Nutzer für ein Paste-Event.
 * 
 * @return preselections
 */
public Vector getPreselections() {
  return preselections;
}

/**
 * Leert das Vorauswahl-Paste-Event
 * 
 */
public void clearPreselections() {
  preselections = new Vector();
}

/**
 * Setzt ein neues Objekt als ausgewähltes ScriptItem
 * 
 * @param si ein ScriptItem-Objekt
 */
public void setSelectedScriptItem(ScriptItem si) {
  selectedScriptItem = si;
}

/**
 * Holt das ausgewählte ScriptItem
 * 
 * @return ein ScriptItem-Objekt
 */
public ScriptItem getSelectedScriptItem() {
  return selectedScriptItem;
}

/**
 * Speichert die letzten Such-Eingaben, damit der Nutzer nicht alles neu eingeben muss
 * 
 * @param searchValues Vector, in dem die Such-Eingaben enthalten sind
 */
public void setLastSearchValues(Vector searchValues) {
  this.searchValues = searchValues;
}

/**
 * Holt die letzten Such-Eingaben.
 * 
 * @return Vector
 */
public Vector getLastSearchValues() {
  return searchValues;
}

/**
 * Setzt das zuletzt zum editieren benutzte File
 * 
 * @param file das File-Objekt
 */
public void setEditFile(File file){
  editFile = file;
}

/**
 * Holt das zum editieren benutzte File
 * 
 * @return das File-Object
 */
public File getEditFile(){
  return editFile;
}


/**
 * Merkt sich den last modified-Wert eines geöffneten Files für das 
 * Editor-Setting
 * 
 * @param modif der last modified-Wert
 */
public void setLastModification(long modif){
  lastModification = modif;
}

/**
 * Holt den last modified-Wert
 * 
 * @return der gespeicherte last modified-Wert
 */
public long getLastModification(){
  return lastModification;
}

/**
 * Holt das nächst-ältere Element aus dem gotoQueue. Dieses ist gleichgesetzt 
 * mit dem BACK-Button des Browsers.
 */
public void getBackScript() {
  InfoModule script = null;
  try {
    script = (InfoModule) gotoQueue.pop();
  } catch (Exception e) {}
  setModule(script);
}

/**
 * Legt ein neues Script oben auf den gotoQueue-Stack. Das InfoModule
 * wird dabei aus dem ModuleClipboard geholt.
 */
public void setBackScript() {
  gotoQueue.push(getModule());
}

/**
 * Abfrage ob der Script-Stack leer ist
 * 
 * @return true, wenn nichts drauf liegt
 */
public boolean isScriptStackEmpty() {
  return gotoQueue.empty();
}

/**
 * Setzt die Vorauswahl zum Paste-Event.
 * 
 * @param p ein Vector mit der Vorauswahl
 */
public void setPreselections(Vector p) {
  preselections = p;
}

/**
 * Setzt ein editierbares InfoModule
 * 
 * @param im ein InfoModule-Objekt, das editierbar ist
 */
public void setEditingModule(InfoModule im){
  editingModule = im;
}

/**
 * Holt ein editierbares InfoModule
 * 
 * @return ein InfoModule-Objekt, das editierbar ist
 */
public InfoModule getEditingModule() {
  return editingModule;
}

/**
 * Setzt das Flag, ob ein Edit-File gespeichert werden soll
 * 
 * @param b Wahrheitswert
 */
public void setSaveEditFile(boolean b) {
  this.saveEditFile = b;
}

/**
 * Holt das Flag, ob ein Edit-File gespeichert werden soll
 * 
 * @return Wahrheitswert
 */
public boolean isSaveEditFile() {
  return saveEditFile;
}

}
