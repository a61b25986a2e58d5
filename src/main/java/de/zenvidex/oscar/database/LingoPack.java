package de.zenvidex.oscar.database;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;

import java.util.Vector;

/**
 * Diese Klasse repräsentiert ein Pack aus mehreren InfoModules, die über ihre
 * ModuleKeys referenziert werden.
 */
public class LingoPack {

  private Vector items;
  private ModuleKey mk;
  private InfoModule im;

  public LingoPack(InfoModule im) {
    this.im = im;
    mk = im.getKey();
    items = new Vector();
    getCompRel(im.getKey().getInfobitPk());
  }

  /**
   * Holt die Einträge
   * 
   * @return Vector mit ModuleKeys
   */
  public Vector getElements() {
    return items;
  }

  /**
   * Holt die Elemente des Packs aus der Datenbank. Darf nur im Konstruktor
   * aufgerufen werden, da die Einträge sonst doppelt hinzugefügt werden!
   * 
   * @param pkBundle der primary Key eines Bundles (wird nicht ausgewertet)
   */
  public void getCompRel(PkInfobit pkBundle) {
    InfoModuleDB db = InfoModuleDB.getConnection();
    Vector v;
    v = db.getLingoElements(mk);
    int order;
    for (int i = 0; i < v.size(); i++) {
      RecordStringKeyInfobit rec = (RecordStringKeyInfobit) v.elementAt(i);
      order = rec.getOrder();
      
      Log.message("LingoPack.getCompRel() order: " +order );
      ModuleKey mk = new ModuleKey(rec);
      Log.message("LingoPack.getCompRel() " +mk.getShortKeyString() );
      addInfoModule(mk);
    }
  }

  /**
   * Erzeugt ein leeres LingoPack.
   */
  public LingoPack() {
    items = new Vector();
  }

  /**
   * Fügt dem Vektor einen Eintrag hinzu
   * 
   * @param key Der Schlüssel zum InfoModule
   */
  public void addInfoModule(ModuleKey key) {
    items.add(key);
  }

  public InfoModule getIM() {
    return im;
  }

  /**
   * Macht aus einem InfoModule ein LingoPack.
   * 
   * @param im Das InfoModule aus dem das Pack initialisiert wird
   */
  public static LingoPack convertFromBytes(InfoModule im) {
    LingoPack pack = new LingoPack(im);
    return pack;
  }

  /**
   * Wandelt das LingoPack in ein InfoModule um.
   * 
   * @return Das Pack als InfoModule
   */
  public InfoModule toInfoModule() {
    InfoModule newIM = null;

    if (im == null) {
      newIM = new InfoModule(mk);
    }
    else {
      newIM = im;
    }

    return newIM;
  }

  /**
   * Wandelt das Pack in ein InfoModule um, aber übergibt noch die Sprache für
   * den Schlüssel
   * 
   * @param lang die Sprache für einen neu erzeugten Schlüssel
   * @return Das Pack als InfoModule
   */
  public InfoModule toInfoModule(String lang) {
    if (im == null) {
      mk = new ModuleKey(lang, "LP");
      im = new InfoModule(mk);
    }

    return im;
  }

  public ModuleKey getModuleKey() {
    return mk;
  }

  public void setModuleKey(ModuleKey mk) {
    this.mk = mk;
  }

  /**
   * Entfernt alle Einträge aus dem Pack.
   */
  public void deleteAllModules() {
    items.removeAllElements();
  }

}
