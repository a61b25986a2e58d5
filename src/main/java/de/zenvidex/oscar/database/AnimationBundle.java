package de.zenvidex.oscar.database;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;

import java.util.Vector;

/**
 * Diese Klasse repräsentiert ein Bundle aus einem Standbild und einer
 * Animation.
 */
public class AnimationBundle {

  /**
   * Ein statisches Bild
   */
  public static final int STILL = 0;

  /**
   * Eine Animation
   */
  public static final int ANIMATION = 1;

  private ModuleKey still, animation, mk;
  private InfoModule im;

  public AnimationBundle() {
  }

  public AnimationBundle(InfoModule im) {
    this.im = im;
    mk = im.getKey();
    getCompRel(im.getKey().getInfobitPk());
  }
  
  private void getCompRel(PkInfobit pkBundle) {
    InfoModuleDB db = InfoModuleDB.getConnection();
    Vector v;
    v = db.getAniBundleElements(mk);
    int order;
    for (int i = 0; i < v.size(); i++) {
      RecordStringKeyInfobit rec = (RecordStringKeyInfobit) v.elementAt(i);
      order = rec.getOrder();
      
      Log.message("AnimationBundle.getCompRel() order: " +order);
      ModuleKey mk = new ModuleKey(rec);
      if (order == 0) {
        still = mk;
      }
      else if (order == 1) {
        animation = mk;
      }
    }

  }

  /**
   * Holt den Wahrheitswert, ob ein Standbild enthalten ist
   *
   * @return enthalten ja/nein
   */
  public boolean isStillPictureIn() {
    boolean result = false;
    if (still != null) {
      result = true;
    }
    return result;
  }

  /**
   * Holt den Wahrheitswert, ob eine Animation enthalten ist
   *
   * @return enthalten ja/nein
   */
  public boolean isAnimationIn() {
    boolean result = false;
    if (animation != null) {
      result = true;
    }
    return result;
  }

  /**
   * Fügt ein Standbild hinzu
   *
   * @param stillPicture das Standbild als Modulekey
   */
  public void addStill(ModuleKey stillPicture) {
    still = stillPicture;
  }

  /**
   * Fügt eine Animation hinzu
   *
   * @param ani ein Animationsbild als Modulekey
   */
  public void addAnimation(ModuleKey ani) {
    this.animation = ani;
  }

  /**
   * Holt das enthaltene Standbild
   * @return das Standbild als ModuleKey
   */
  public ModuleKey getStillPicture() {
    return still;
  }

  public ModuleKey getAnimation() {
    return animation;
  }

  public void save(String size, String filename) {

  }

  public InfoModule getIM() {
    return im;
  }

  /**
   * Macht aus einem InfoModule ein AnimationBundle.
   *
   * @param im das InfoModule von dem das Bundle initialisiert werden soll.
   */
  public static AnimationBundle convertFromBytes(InfoModule im) {
    AnimationBundle bundle = new AnimationBundle(im);
    return bundle;
  }

  /**
   * Konvertiert ein Animationbundle in ein InfoModule.
   * 
   * @return im
   */
  public InfoModule toInfoModule() {
    InfoModule newIM = null;

    if (im == null) {
      newIM = new InfoModule(mk);
    }
    else {
      newIM = im;
    }
    if (still != null) {
      InfoModule stillIm = new InfoModule(still);
      stillIm.getExposeFromDB();
      stillIm.getOnlyContentFromDB();
      stillIm.getExposeAtrFromDB();
      newIM.copyMetaData(stillIm);
    }

    Log.message("AnimationBundle.toInfoModule() kopieren der metadaten");

    if (animation != null) {
      InfoModule animationIm = new InfoModule(animation);
      animationIm.getExposeFromDB();
      animationIm.getOnlyContentFromDB();
      animationIm.getExposeAtrFromDB();
      newIM.copyMetaData(animationIm);
    }

    return newIM;
  }

  public InfoModule toInfoModule(String lang) {

    if (im == null) {
      mk = new ModuleKey(lang, "AB");
      im = new InfoModule(mk);
    }

    if (still != null) {
      InfoModule stillIm = new InfoModule(still);
      stillIm.getExposeFromDB();
      stillIm.getOnlyContentFromDB();
      stillIm.getExposeAtrFromDB();
      im.copyMetaData(stillIm);
    }

    Log.message("AnimationBundle.toInfoModule() kopieren der metadaten");

    if (animation != null) {
      InfoModule animationIm = new InfoModule(animation);
      animationIm.getExposeFromDB();
      animationIm.getOnlyContentFromDB();
      animationIm.getExposeAtrFromDB();
      im.copyMetaData(animationIm);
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
   * Entfernt ein Standbild
   */
  public void removeStill(){
    still = null;
  }
  
  /**
   * Entfernt ein Animationsbild
   */
  public void removeAnimation(){
    animation = null;
  }
  
}
