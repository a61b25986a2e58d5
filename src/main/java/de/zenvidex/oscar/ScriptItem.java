/*
 * Models one entry of a script: either an info module identified by a ModuleKey or a free-standing
 * caption, each with a nesting level, an id, and numbering, page-break, file-name and path data
 * set by callers. The kind field records which constructor family built the item, while the type
 * predicates ask the key and answer false when there is none. The InfoModule is fetched lazily by
 * toString, getCaption or getModule and cached in im, so whichever runs first decides which parts
 * of the module are loaded. toXML and equals read the key, level, caption and id kept here.
 */
package de.zenvidex.oscar;

import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.oscar.database.ModuleKey;

public class ScriptItem {
  
  /**
   * Null for items built from a caption string alone; the predicates below test it before use.
   */
  protected ModuleKey key;

  /**
   * Cached module; only the constructor taking an int id fills it eagerly, other paths load it on
   * first use.
   */
  protected InfoModule im;
  
  // this string is a numbering-string
  private String numberingString = "";

  // this string is a special numbering-string 
  private String specialNumberString = "";

  private String sourceScriptID;
  private ModuleKey sourceScriptKey;

  private String path;
  
  /**
   * Nesting depth; toString indents info modules by level + 1 pairs of spaces and toXML writes it
   * as the level attribute.
   */
  private int level;
  private String fileName;
  
  private String caption;
  // the ID of this ScriptItem
  private int id; 
  
  // this flag is used to determine, if a new page begins here
  private boolean newPage = false;
  
  /**
   * The values 0 and 1 are written literally as the kind attribute by toXML, so they must stay in
   * step with it.
   */
  public static final int INFOMODULE = 0;
  public static final int CAPTION    = 1;
  /**
   * Stays 0, i.e. INFOMODULE, when the protected no-argument constructor is used.
   */
  private int kind;

  public ScriptItem (ModuleKey k) {
    // Delegates to the String overload, so id stays 0 and no module is loaded here.
    this (k, 0, "");
  }

  public ScriptItem (ModuleKey k, int l) {
    this (k, l, "");
  }

  public ScriptItem (ModuleKey k, int l, int id) {
    key = k;
    level = l;
    caption = "";

    
    kind = INFOMODULE;
    
    this.id = id;
    
    // Eager load: if the module is a caption, its raw content bytes become the caption, decoded
    // with the platform default charset.
    im = new InfoModule (k);

    if (im.isCaption()) {
      byte b[] = im.getContentAsBytes();
      if (b != null)
        caption = new String(b);
    }
  }

  public ScriptItem (ModuleKey k, String c) {
    this (k, 0, c);
  }

  /**
   * Keeps the given caption as is and loads nothing; im stays null until toString, getCaption or
   * getModule needs it.
   */
  public ScriptItem (ModuleKey k, int l, String c) {
    key = k;
    level = l;
    caption = c;
    kind = INFOMODULE;
  }

  public ScriptItem (String c) {
    this (c, 0);
  }

  /**
   * Caption-only item: key stays null, so isCaption falls back to kind and every type predicate
   * returns false.
   */
  public ScriptItem (String c, int l) {
    level = l;
    caption = c;
    kind = CAPTION;
  }

  public ScriptItem (String c, int l, int id) {
    level = l;
    caption = c;
    kind = CAPTION;
    
    this.id = id;
  }
    
  /**
   * Leaves key null and kind at INFOMODULE; setKey is the only way to give such an item a key
   * afterwards.
   */
  protected ScriptItem () {
  }

  protected void setKey (ModuleKey k) {
    key = k;
  }

  public int getID () {
    return id;
  }
  
  public void setSourceScript (String id) {
    sourceScriptID = id;
  }
  public String getSourceScript () {
    return sourceScriptID;
  }

  /**
   * True for every item built from a key, even one whose key reports a caption, because only the
   * constructor chosen sets kind.
   */
  public boolean isInfoModule () {
    if (kind == INFOMODULE)
      return true;
    else
      return false;
  }

  public ModuleKey getKey() {
    return key;
  }

  public String toString () {
    String s = "";
    
    // Caption items built through a key constructor also take this branch, since isCaption asks
    // the key first.
    if (this.isCaption()) {
      
      // A key-less caption keeps its stored text; only a key lets the caption be refreshed from
      // the database.
      if (im == null && key != null) {
        im = new InfoModule (key);
        im.getExposeFromDB();
        im.getOnlyContentFromDB();
        im.getExposeAtrFromDB();
      }
      if (im != null) {
        im.getOnlyContentFromDB(); // getModule() leaves the content out
        caption = im.getContentAsString();
      }
      for (int i=0; i<level; i++)
        s = s + "n.";
      s = caption;
      
    } else {
      if (kind == INFOMODULE) {

        // Loads only the expose data, enough for the completeness flags below; the content is not
        // read.
        if (im == null) {
          im = new InfoModule (key);
          im.getExposeFromDB();
        }
        
        // Indentation is (level + 1) * 2 spaces, e.g. level 1 gives four spaces.
        for (int i=0; i<=level; i++)
          s = s + "  ";
          
        String completeString = "";
          
        // Each check appends a three-character column, blank when complete, else " I ", " K " or "
        // C " for inner part, catchwords or class; e.g. only catchwords missing gives three
        // blanks, " K ", three blanks.
        if (im.isInnerComplete())
          completeString = "   ";
        else
          completeString = " I ";
            
        if (im.isCatchwordsComplete())
          completeString += "   ";
        else
          completeString += " K ";
            
        if (im.isClassComplete())
          completeString += "   ";
        else
          completeString += " C ";
    
        // The cached caption field is appended as stored, without reloading it.
        s = s + key.getShortKeyString() + " " + caption + completeString;
      }
    }
    return s;
  }

  public void setLevel (int l) {
    level = l;
    // Logs every level change with the short key, or "null" for key-less items.
    Log.message ("ScriptItem.setLevel(): "+ level + "   key: " + (key == null ? "null" : key.getShortKeyString()));
  }

  public int getLevel () {
    return level;
  }

  public void setCaption (String c) {
    caption = c;
  }

  public String getCaption () {
    // Loads only when nothing is cached; once getModule or toString has filled im, the caption
    // field is returned unchanged.
    if (im == null && key != null) {
      im = new InfoModule (key);
      im.getExposeFromDB();
      im.getOnlyContentFromDB();
      im.getExposeAtrFromDB();
      caption = im.getContentAsString();
    }
    
    return caption;
  }
  
  public void setSourceScriptKey (ModuleKey key) {
    sourceScriptKey = key;
  }

  /**
   * The id attribute comes from the parameter i, not the id field, so the caller decides the
   * numbering of the output.
   */
  public String toXML (int i) {
    String s;

    s = "  <scriptItem id=\"" + i + "\" level=\"" + level + "\" kind=\"";

    // E.g. a caption item with level 2, caption "A&B" and i = 3 gives id "3", level "2", kind "1"
    // and a caption element holding A&amp;B.
    if (kind == INFOMODULE)
      s = s + "0\">\n    <key>" + key.getShortKeyString() + "</key>\n";
    else if (kind == CAPTION)
      s = s + "1\">\n    <caption>" + escapeXml(caption) + "</caption>\n";
    
    s = s + "  </scriptItem>\n";

    return s;
  }

  // escapes the XML markup characters of a text; null stays null
  private static String escapeXml (String text) {
    if (text == null)
      return null;
    // Ampersands go first; replacing them later would turn the "&" of an already produced "&lt;"
    // into "&amp;lt;".
    return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
  }
  
  public boolean isText () {
    // A null key gives false here and in each similar predicate below, rather than asking the key.
    if (key==null)
      return false;
    if (key.isText())
      return true;
    else
      return false;
  }
  
  public boolean isCaption () {
    
    // The key decides whenever there is one; kind is consulted only for key-less items, and each
    // outcome is logged.
    if (key != null) {
      return key.isCaption();
    }
    else {
      Log.message ("key == null");
      if (kind == CAPTION) {
        Log.message ("kind == CAPTION");
        return true;
      }
      else {
        Log.message ("kind != CAPTION");
        return false;
      }
    }
  }

  /** 
   * This method will return ALWAYS a String!
   * But this String can either be the keyString of the
   * ScriptItem, if it is an InfoModule, or this String
   * can be the actual caption, if the ScriptItem is a
   * caption!
   */
  public String getLinkName () {
    if (isCaption())
      return getCaption();
    else
      return getKey().getKeyString();
  }

  public boolean isPicture () {
    if (key==null)
      return false;
    if (key.isPicture())
      return true;
    else
      return false;
  }
  
  public boolean isPicPack () {
    if (key==null)
      return false;
    if (key.isPicPack())
      return true;
    else
      return false;
  }  
  
  public boolean isAniBundle () {
    if (key==null)
      return false;
    if (key.isAniBundle())
      return true;
    else
      return false;
  }
  
  public boolean isPicBundle () {
    if (key==null)
      return false;
    if (key.isPicBundle())
      return true;
    else
      return false;
  }  
  
  public boolean isLingoPack () {
    if (key==null)
      return false;
    if (key.isLingoPack())
      return true;
    else
      return false;
  }
  
  public boolean isAnimation () {
    if (key==null)
      return false;
    if (key.isAnimation())
      return true;
    else
      return false;    
  }
  
  public boolean isTable () {
    if (key==null)
      return false;
    if (key.isTable())
      return true;
    else
      return false;    
  }
  
  public boolean isVideo () {
    if (key==null)
      return false;
    if (key.isVideo())
      return true;
    else
      return false;    
  }
  
  public boolean isLiterature () {
    if (key==null)
      return false;
    if (key.isLiterature())
      return true;
    else
      return false;        
  }
    
  public boolean isScript () {
    if (key==null)
      return false;
    if (key.isScript())
      return true;
    else
      return false;        
  }
  
  public InfoModule getModule() {
    // Loads expose data and its attributes but, unlike getCaption, not the content, which is why
    // toString reloads content for captions.
    if (im == null) {
      im = new InfoModule(key);
      im.getExposeFromDB();
      im.getExposeAtrFromDB();
    }
    return im;
  }

  /**
   * Overloads rather than overrides Object.equals, so it applies only when the argument's static
   * type is ScriptItem. Key strings (two null keys count as equal), levels and ids must match;
   * caption and kind are ignored, so two key-less captions at level 0 with id 0 are equal whatever
   * their text.
   */
  public boolean equals(ScriptItem anScriptItem) {
    if (anScriptItem == null)
      return false;
    else {
      boolean result = true;
      if (this.key == null ? anScriptItem.getKey() != null
          : (anScriptItem.getKey() == null || ! this.key.getKeyString().equals(anScriptItem.getKey().getKeyString())))
        result = false;
      if (this.level != anScriptItem.getLevel())
        result = false;
      if (this.id != anScriptItem.getID())
        result = false;
      return result;
    }
  }

  /** Sets the numbering string */
  public void setNumbering (String numberString) {
    numberingString = numberString;
  }

  /** Gets the numbering string */
  public String getNumberingString () {
    return numberingString;
  }

  public void setNewPage (boolean set) {
    newPage = set;
  }
  
  public boolean isNewPage() {
    return newPage;
  }

  /** 
   * Sets a special-numberString.
   */
  public void setSpecialNumber (String number) {
    specialNumberString = number;
  }

  public String getSpecialNumber () {
    return specialNumberString;
  }

  /**
   * Sets a file-name (numbering) for this ScriptItem.
   */
  public void setFileNumbering (String filename) {
    this.fileName = filename;
  }

    /**
     * Returns the file-name for this item.
     */
  public String getFileName() {
    return this.fileName;
  }
  
  /**
   * This method will return the InfoModuleType of this scriptitem
   */
  public RecordInfobitType getType () {
    // Null for key-less items, so callers must handle a missing type.
    if (getKey() != null)
      return getKey().getType();

    return null;
  }
  
  /**
   * This method sets the path of this item.
   */
  public void setPath (String p) {
    this.path = p;
  }
  
  public String getPath () {
    return this.path;
  }
}
