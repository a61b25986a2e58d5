/*
 * Defines the shared state and helpers that every layout element, such as text, picture, heading,
 * table, title, attribute, group or animation, builds on. Subclasses supply the HTML, the tag
 * markup and the content, while this class holds the placement settings they read. These settings
 * are section break, horizontal alignment, four borders, spacing, title position and the infobit
 * key. createTag maps an element name to a fresh subclass instance. String overloads of the
 * setters accept attribute text, parse it with the static convert helpers and fall back to
 * defaults, so malformed attributes never throw during parsing.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.ModuleKey;

import java.util.Vector;

public abstract class LayoutTag {

    /**
     * Literature keys collected by a subclass; stays null until a subclass fills it, and
     * getUsedLiteratureKeys treats null as no keys.
     */
    protected Vector usedLiteratureKeys;
    /**
     * Static and therefore shared by all tags: when true, getEditorsInfo adds a visible key banner
     * to every tag's output.
     */
    public static boolean editorsVersion = false;
    
     /**
      * Output settings set by the generator and only stored and returned here, for subclasses to
      * read while building HTML.
      */
     private String directoryPath = ""; 
    private String pictureBrowserPath = ""; 
    private boolean generatingTemp = false;
    private boolean thumbnails = false;
    
    protected String styleClass = "";
    protected String name = "";
    protected String content = "";
    protected boolean newPage = false;

    /**
     * Named boolean pairs used as readable flag values; TOP, VERTICAL and STRIP share the value
     * true, so the names alone do not distinguish them.
     */
    public static final boolean YES = true;
    public static final boolean NO = false;

    public static final boolean TOP = true;
    public static final boolean BOTTOM = false;

    public static final boolean VERTICAL = true;
    public static final boolean HORIZONTAL = false;

    public static final boolean GROUP = false;
    public static final boolean STRIP = true;

    public static final int AUTO = -1;

    /**
     * Horizontal alignment codes; getHoralignStr and setHoralign(String) translate exactly these
     * four values to and from their names.
     */
    public static final int LEFT = 0;
    public static final int RIGHT = 1;
    public static final int CENTER = 2;
    public static final int JUSTIFY = 3;
    
    /**
     * Kind codes returned by kindOfTag, where 0 means none of these five.
     */
    public static final int TEXTTAG = 1;
    public static final int PICTURETAG = 2;
    public static final int TITLETAG = 3;
    public static final int ATTRIBUTETAG = 4;
    public static final int HEADINGTAG = 5;

    private boolean newsection = true;
    private int horalign;
    private int topBorder = 0;
    private int leftBorder = 0;
    private int rightBorder = 0;
    private int bottomBorder = 0;
    protected int layoutPosition = 0;
    protected String nameOfMeaning;
    protected String reference = "";
    protected String debugborder = "0";

    protected ModuleKey docKey;
    
    protected ModuleKey key;
    /**
     * Title position, default 7; getTitlePos returns it as text, e.g. "7".
     */
    protected int titlePos = 7;

    protected int vspace;
    protected int hspace;

    public abstract String getHTML();

    public abstract String getTag();

    protected String getStyleClass() {
        return styleClass;
    }

    protected void setStyleClass(String c) {
        styleClass = c;
    }

    public String getTitlePos() {
        return titlePos + "";
    }

    public void setTitlePos(int tp) {
        titlePos = tp;
    }

    public int getVSpace() {
        return vspace;
    }

    public int getHSpace() {
        return hspace;
    }

    public void setHSpace(int hs) {
        hspace = hs;
    }

    public void setVSpace(int vs) {
        vspace = vs;
    }

    public abstract void deleteContent();

    protected boolean isVisible = true;

    public void setVisible(boolean b) {
        isVisible = b;
    }

    public boolean getVisible() {
        return isVisible;
    }

    /**
     * Factory for element names; matching is case-sensitive and exact, GROUP and MASK both yield a
     * GroupTag, and any other name, e.g. "text", returns null, so callers must check the result.
     */
    public static LayoutTag createTag(String name) {
        if (name.equals("TEXT")) {
            return new TextTag();
        } else if (name.equals("PICTURE")) {
            return new PictureTag();

        } else if (name.equals("HEADING")) {
            return new HeadingTag();
        } else if (name.equals("TABLE")) {
            return new TableTag();
        } else if (name.equals("TITLE")) {
            return new TitleTag();
        } else if (name.equals("ATTRIBUTE")) {
            // The attribute tag is always created with the literal argument "name", whatever
            // element was parsed.
            return new AttributeTag("name");
        } else if (name.equals("GROUP") | name.equals("MASK")) {
            return new GroupTag();
        } else if (name.equals("ANIMATION")) {
            return new AnimationTag();
        }

        return null;
    }

    public void setContent(String c) {
        Log.message("LayoutTag.setContent() setContent: " + c);
        content = c;
    }

    public void setName(String n) {
        name = n;
    }

    public void setRef(String r) {
        reference = r;
    }

    public abstract DataContainer getContent();

    /**
     * Logs which kind of tag receives the key (text checked first, then picture group, then
     * picture) and then stores it as the tag's key.
     */
    public void setInfobitId(ModuleKey id) {

        if (isTextTag()) {
            Log.message("this is a TextTag");

        } else if (isPictureGroupTag()) {
            Log.message("this is a PicGroupTag");

        } else if (isPictureTag()) {
            Log.message("this is a PicTag");
        }

        Log.message("setInfobitId: " + id + "::::::::::::::::::::::::::::::");
        key = id;
    }

    public ModuleKey getKey() {
        return key;
    }

    public void setNewsection(boolean ns) {
        newsection = ns;

        Log.message("setnewsection:" + newsection);
    }

    public boolean getNewsection() {
        return newsection;
    }

    /**
     * Renders newsection as the attribute words "YES" or "NO", the same words
     * setNewsection(String) accepts.
     */
    public String getNewsectionStr() {
        String ns = "";

        if (newsection) {
            ns = "YES";
        } else {
            ns = "NO";
        }

        return ns;
    }

    /**
     * Returns an empty string for any horalign outside LEFT..JUSTIFY (0..3), e.g. 5 gives "".
     */
    public String getHoralignStr() {
        String p = "";

        if (horalign == LEFT) {
            p = "LEFT";
        } else if (horalign == RIGHT) {
            p = "RIGHT";
        } else if (horalign == CENTER) {
            p = "CENTER";
        } else if (horalign == JUSTIFY) {
            p = "JUSTIFY";
        }

        return p;
    }

    public void setTopBorder(int b) {
        topBorder = b;
    }

    public int getTopBorder() {
        return topBorder;
    }

    public String getTopBorderStr() {
        String b = "" + topBorder;

        return b;
    }

    public void setLeftBorder(int b) {
        leftBorder = b;
    }

    public void setRightBorder(int b) {
        rightBorder = b;
    }

    public int getLeftBorder() {
        return leftBorder;
    }

    public int getRightBorder() {
        return rightBorder;
    }

    public String getLeftBorderStr() {
        String b = "" + leftBorder;

        return b;
    }

    public String getRightBorderStr() {
        String b = "" + rightBorder;

        return b;
    }

    public void setBottomBorder(int b) {
        bottomBorder = b;
    }

    public int getBottomBorder() {
        return bottomBorder;
    }

    public String getBottomBorderStr() {
        String b = "" + bottomBorder;

        return b;
    }

    /**
     * Only the exact, case-sensitive text "YES" sets true; "yes", "NO" or anything else sets
     * false, and n must not be null.
     */
    public void setNewsection(String n) {

    if (n.equals("YES")){
      this.setNewsection(true);
    }
      else{
      this.setNewsection(false);
    }
    }

    public void setHoralign(int h) {
        horalign = h;
    }
    
    /**
     * Unrecognised or lower-case names leave the default LEFT, e.g. "center" gives 0.
     */
    public void setHoralign(String h){
      int ha = LEFT;
    	if (h.equals("LEFT")) {
        ha = LEFT;
      }
      else if (h.equals("RIGHT")) {
      	ha = RIGHT;
      }
       else if (h.equals("CENTER")){
        ha = CENTER;
       }
        else if (h.equals("JUSTIFY")){
        ha = JUSTIFY;
       }
      
      horalign = ha;
      
    }

    public int getHoralign() {
        return horalign;
    }

    /**
     * Unparsable border text such as "2px" or null becomes 0 through convert.
     */
    public void setTopBorder(String b) {
        int bo = convert(b, 0);
        setTopBorder(bo);
    }

    public void setLeftBorder(String b) {
        int bo = convert(b, 0);
        setLeftBorder(bo);
    }

    public void setRightBorder(String b) {
        int bo = convert(b, 0);
        setRightBorder(bo);
    }

    public void setBottomBorder(String b) {
        int bo = convert(b, 0);
setBottomBorder(bo);
    }


    /**
     * Always true, since every instance of this abstract class is a LayoutTag.
     */
    public boolean isLayoutTag()
    {
      
      boolean res = false;

      if (this instanceof LayoutTag){
        res = true;
      }

      return res;
    }

    public boolean isHeadingTag()
    {
      
      boolean res = false;

      if (this instanceof HeadingTag){
        res = true;
      }

      return res;
    }

    public boolean isGroupTag(){
      boolean result = false;

      if (this instanceof GroupTag){
        result = true;
      }

      return result;
    }
    public boolean isPictureGroupTag(){
      boolean result = false;

      if (this instanceof PictureGroupTag){
        result = true;
      }

      return result;
    }
    public boolean isObjectBased()
    {
      boolean result = false;
      if (this instanceof ObjectBasedTag)
      {
        result = true;
      }

      return result;
    }

    public boolean isTextBased()
    {
      boolean result = false;
      if (this instanceof TextBasedTag)
      {
        result = true;
      }

      return result;
    }
    
    public boolean isScriptTag()
    {
      boolean result = false;      
      if (this instanceof ScriptTag)
      {
        result = true;
      }      
      return result;
    }
    
    
    public boolean isTextTag()
    {
      boolean result = false;      
      if (this instanceof TextTag)
      {
        result = true;
      }      
      return result;
    }
    
    public boolean isTitleTag ()
    {
      boolean result = false;      
      if (this instanceof TitleTag)
      {
        result = true;
      }      
      return result;
    }
    
    public boolean isAttributeTag ()
    {
      boolean result = false;      
      if (this instanceof AttributeTag)
      {
        result = true;
      }      
      return result;
    }

    public boolean isTableTag ()
    {
      boolean result = false;      
      if (this instanceof TableTag)
      {
        result = true;
      }      
      return result;
    }

    public boolean isAnimationTag ()
    {
      boolean result = false;      
      if (this instanceof AnimationTag)
      {
        result = true;
      }      
      return result;
    }

    public boolean isPictureTag()
    {
      boolean result = false;      
      if (this instanceof PictureTag)
      {
        result = true;
      }      
      return result;
    }

    /**
     * Checks kinds in a fixed order and returns the first match, so picture is tested before text,
     * and heading before title; a tag of none of these kinds yields 0.
     */
    public int kindOfTag()
    {
      if (this.isPictureTag())
      {
        Log.message("LayoutTag.kindOfTag() is a pic");
        return PICTURETAG;
      }
      else if(this.isTextTag())
      {
        Log.message("LayoutTag.kindOfTag() is a txt");
        return TEXTTAG; 
      }
      else if(this.isHeadingTag()){
        return HEADINGTAG;
      }
      else if(this.isTitleTag())
      {
        Log.message("LayoutTag.kindOfTag() is a tit");
        return TITLETAG;
      }
      else if(this.isAttributeTag())
      {
        Log.message("LayoutTag.kindOfTag() is a attr");
        return ATTRIBUTETAG;
      }
      else{
        // unknown kind of tag
        return 0;
      }
    }

    /**
     * Builds a grey full-width table showing keyStr only in editor mode; otherwise returns an
     * empty string, so callers can append the result unconditionally.
     */
    protected String getEditorsInfo(String keyStr)
    {
      String mark = "";

      if (editorsVersion)
      {
        mark = "<table border=\"3\" width=\"100%\" bgcolor=\"#CCCCCC\"><tr><td align=\"right\"><b>"+keyStr+"</b></td></tr></table>";
      }
      return mark;
    }

    public void setLayoutPosition(int pos)
    {
      layoutPosition = pos;
    }

    public int getLayoutPosition()
    {
      return layoutPosition;
    }

    public void setPictureBrowserPath(String path){
      pictureBrowserPath = path;
    }
    
    public void setTemp (boolean t){
      generatingTemp = t;
    }
    
    public void setThumbnails (boolean t){
      thumbnails = t;
    }
    
    public void setDirectoryPath(String path){
      directoryPath = path;
    }

    public String getDirectoryPath(){
      return directoryPath;
    }
    
    public String getPictureBrowserPath(){
      return pictureBrowserPath;
    }

    public boolean generatingTemp (){
      return generatingTemp;
    }
    public boolean generatingThumbs (){
      return thumbnails;
    }

    public void setDocId (ModuleKey k){
      docKey = k;
    }

    /**
     * Appends this tag's keys to the caller's vector without removing duplicates; does nothing
     * when no keys were collected.
     */
    public void getUsedLiteratureKeys(Vector ul){
      if (usedLiteratureKeys == null){
        return;
      }
    	  
      for (int i = 0; i < usedLiteratureKeys.size(); i++){
        ul.add(usedLiteratureKeys.elementAt(i));
      }
    }

    /**
     * Any parse failure, including null, empty, "12a" or a value beyond int range, returns
     * defaultValue instead of throwing.
     */
    public static int convert(String value, int defaultValue){
      int result = defaultValue;

      try{
        result = Integer.parseInt(value);
      }
      catch(Exception ex){
      }

      return result;
    }
    
    /**
     * Case-insensitive "true" or "false" overrides the default, e.g. "TRUE" gives true and "yes"
     * keeps defaultValue; value must not be null.
     */
    public static boolean convert(String value, boolean defaultValue){
      boolean result = defaultValue;

      if (value.equalsIgnoreCase("true")){
        result = true;
      }
      else if (value.equalsIgnoreCase("false")){
        result = false;
      }

      return result;
    }
    
    /**
     * Numeric id held separately from the infobit key; only stored and returned here.
     */
    private int id;
    
    public int getId(){
      return id;
    }
    
    public void setId(int i){
      id = i;
    }
}
