/*
 * Holds one content module in memory: its key (which carries the name, description, last user,
 * type and parent link), its content bytes, caption, dimension, file name and completeness flags.
 * It moves these to and from the database through an InfoModuleDB connection that is fetched on
 * first need. Reading is split into separate loaders for the exposé, its attributes, the
 * description and the content blob, and the flags contentAlreadyIn, exposeAlreadyIn and exposatr
 * make repeated loads skip the database. putContentIntoDB writes the exposé before the blob, and
 * copyMetaData merges classifications and catchwords from another module into this one.
 */
package de.zenvidex.oscar;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.content.infobit.managers.InfobitClassesManager;
import de.zenvidex.oscar.database.Content;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.publishing.LinkFilter;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Diese Klasse verwaltet die Inhalte und zugehörige Daten der verschiedenen Typen von Modulen.
 */

public class InfoModule{ 
    
    /**
     * Counts live instances: both constructors increment it and finalize decrements it, so the
     * value depends on when garbage collection runs.
     */
    private static int IBcounter=0;
    private ModuleKey key;
    private byte content[];
    /**
     * Also set by both setContent methods, so getOnlyContentFromDB will not overwrite content that
     * was set directly.
     */
    private boolean contentAlreadyIn=false; //gesetzt nachdem der Inhalt aus der Datenalban gelesen wurde
    /**
     * Guards getExposeFromDB against a second load; setExposeAlreadyIn can set or clear it from
     * outside.
     */
    private boolean exposeAlreadyIn=false;
    /**
     * Stays -1 until setOldContentLengt is called.
     */
    private int oldContentLength=-1;
    /**
     * Set once getExposeAtrFromDB has loaded the exposé attributes, after which that method no
     * longer touches the database.
     */
    private boolean exposatr=false;
    /**
     * Null until a database method first needs it, except that the ModuleKey constructor fetches a
     * connection right away.
     */
    private InfoModuleDB db=null;
    private Dimension dimension;
    private String filename;
    private String source;
    /**
     * The three completeness flags below are only stored here and combined by isComplete.
     */
    private boolean innerComplete;
    private boolean classComplete;
    private boolean keysComplete;
    private String title;
    private String strPath;
    
   /**
    * konstruktor
    */
    public InfoModule(){
        // Opens no database connection; db stays null until a database method needs it.
        IBcounter++;
        dimension=new Dimension();
        key=new ModuleKey();
    }
    
    public InfoModule(ModuleKey mk){
        IBcounter++;
        key=mk;
        dimension=new Dimension();
        db=InfoModuleDB.getConnection();
        // An id of 0 means the key has no last editor yet; a key that already has one keeps it.
        if(key.getRecordStringKey().getIdUser()==0){
            key.getRecordStringKey().setIdUser(InfoModuleDB.getUser(Main.user.getShortcut()));//letzter bearbeiter auf den aktuellen anmelde Nutzer setzen
        }
    }
    
    
    protected void finalize(){
        IBcounter--;
    }
    
    public static int getCounter(){
        return IBcounter;
    }
    
    
    public void setOldContentLengt(int old){
        Log.message("InfoModule.setOldContentLengt() InfoModule="+this+" ContentLength="+old);
        oldContentLength=old;
    }
    
    public int getOldContentLengt(){
        return oldContentLength;
    }
    
    
    //##################### content behandlung ################
    public void setContent(byte buff[]){
        // Stores the caller's array itself, so later changes to that array show up in this module.
        content=buff;
        contentAlreadyIn=true;
    }
    
    public void setContent(String s){
        try{
            // ISO-8859-1 maps each char below 256 to exactly one byte, so getContentAsString gives
            // the same text back.
            content=s.getBytes("ISO-8859-1");
            contentAlreadyIn=true;
        }catch(Exception ex){
            new Error(ex);
        }
    }
    
    public byte[] getContentAsBytes(){
        // For caption modules the blob is reread on every call and replaces content; other modules
        // return whatever content holds, which is null if nothing was loaded or set.
        if(isCaption()){
            if(db==null){
                db=InfoModuleDB.getConnection();
            }
            Content c=db.getBlob(this);
            // Content.type tells how data is held: 1 means a String, encoded to bytes with
            // ISO-8859-1, 0 means a byte array used as is; any other type leaves content
            // unchanged.
            if(c.type==1){
                content=((String)c.data).getBytes(java.nio.charset.StandardCharsets.ISO_8859_1);
            }else if(c.type==0){
                content=(byte[])c.data;
            }
        }
        Log.message("InfoModule.getContentAsByte() InfoModule ="+getKey().getShortKeyString());
        return content;
    }
    
    public void getExposeAtrFromDB(){
        if(!exposatr){
            if(db==null){
                db=InfoModuleDB.getConnection();
            }
            db.getExposeAtr(this);
            exposatr=true;
        }
    }
    
    public void getOnlyContentFromDB(){
        if(db==null){
            db=InfoModuleDB.getConnection();
        }
        // Once content is in, whether loaded or set through setContent, later calls return without
        // reading.
        if(!contentAlreadyIn){
            // Script modules load no blob, but the flag is still set below, so their content stays
            // as it was.
            if(!isScript()){
                Content c=null;
                c=db.getBlob(this);
                if(c.type==1){
                    try{
                        content=((String)c.data).getBytes("ISO-8859-1");
                    }catch(UnsupportedEncodingException ex){
                        Log.warning("UnsupportedEncodingException");
                        // Falls back to the platform default charset, which can give other bytes
                        // for characters outside ASCII.
                        content=((String)c.data).getBytes();
                    }
                }else if(c.type==0){
                    content=(byte[])c.data;
                }
            }
            contentAlreadyIn=true;
        }
    }
    public void getDescriptionFromDB(){
        if(db==null){
            db=InfoModuleDB.getConnection();
        }
        // The description is stored in the key's string-key record, where getDescription reads it.
        setModuleDescription(db.getDescription(key));
    }
    
    
    public void getExposeFromDB(){        
        if(db==null){
            db=InfoModuleDB.getConnection();
        }        
        if(!exposeAlreadyIn){
            db.getExpose(this);
            exposeAlreadyIn=true;
        }
    }
    
    
    /**
     * Diese Methode sammelt alle Inhalt die dieses Moduls beschreiben und überschreibt entsprechende Daten in
     * den InfoBit-Tabellen. 
     * Bei eoner aktualisierung ist gewährleistet, daß bereits ein Datensatz von modul in der Datenbank besteht!
     */
    public void putContentIntoDB(boolean update){
        Log.message("InfoModule.putContentIntoDB() "+getKey().getShortKeyString());
      if(db==null){
          db=InfoModuleDB.getConnection();          
      }
      key.getInfobitPk();
      // On update the exposé and blob are overwritten; pictures and picture bundles also get their
      // caption written.
      if(update){
          db.updateExpose(this);
          db.updateBLOB(this,content);
          // The single | is the non-short-circuit OR, so both checks run; on booleans the result
          // equals that of ||.
          if(this.isPicture()|this.isPicBundle()){
              db.updateCaption(this);
          }
      }else{
          boolean success=db.insertExpose(this);
          if(this.isPicture()|this.isPicBundle()){
              db.updateCaption(this);
          }
          // The blob is written only after a successful exposé insert; when the insert fails the
          // blob is skipped, while the caption update above has already been attempted.
          if(success){ //constraint-schutz
              Log.message("InfoModule.putContentIntoDB() CONTENT INSERTING ="+content);
              success=db.updateBLOB(this,content);
          }
      }
    }
    
    public void updateExposeIntoDB(){
        Log.message("InfoModule.updateExposeIntoDB()");
      if(db==null){
          db=InfoModuleDB.getConnection();          
      }
      db.updateExpose(this);
    }
    
    
    /**
     * Returns an empty string when content is null or cannot be decoded.
     */
    public String getContentAsString(){
        String s="";
        try{
            if(content!=null){
                s=new String(content,"ISO-8859-1");
            }
        }catch(Exception ex){
        }
        Log.message("InfoModule.getContentAsString()"+content);
        return s; //zumindest um mark in der db festzus.
    }
    
    
    //#####################ACCESSROS ######################
    public ModuleKey getKey(){
        return key;
    }
    
    public void setKey(ModuleKey mk){
        key=mk;
    }
    
    public void setModuleName(String name){
        key.getRecordStringKey().setName(name);
    }
    
    public void setCaption(String caption){
        title=caption;
    }
    
    public void setLastUser(String lu){
        // The user name is resolved to its id with InfoModuleDB.getUser before it is stored in the
        // key.
        int id=InfoModuleDB.getUser(lu);
        key.getRecordStringKey().setIdUser(id);
    }
    
    public void setLastUser(int luid){
        key.getRecordStringKey().setIdUser(luid);
    }
    
    
    public void setDimension(int width,int height){
        dimension=new Dimension(width,height);
    }
    
    
    public void setDimension(Dimension dim){
        dimension=dim;
    }
    
    public Dimension getDimension(){
        return dimension;
    }
    
    
    public void setModuleDescription(String descr){
        key.getRecordStringKey().setDescription(descr);
    }
    
    public String getFilename(){
        return filename;
    }
    
    public int getBufferSize(){
        // Needs content to be loaded or set; it is not fetched here.
        return content.length;
    }
    
    public String getNameOfModule(){
        return key.getRecordStringKey().getName();
    }
    
    public String getCaption(){
        return title;
    }
    
    public int getLastUser(){
        return key.getRecordStringKey().getIdUser();
    }
    
    public String getDescription(){
        return key.getRecordStringKey().getDescription();
    }
    
    
    public String getModuleType(){
        return key.getType().getName();
    }
    
    
    public RecordInfobitType getRecordModuleType(){
        return key.getType();
    }
    
    /**
     * Returns a single space when the key has no creation timestamp, otherwise the timestamp as
     * java.sql.Date formatted by DateTime.getDateString.
     */
    public String getModuleDate(){
        RecordStringKeyInfobit recKeyInf = key.getRecordStringKey();
        Timestamp ts= recKeyInf.getDateCreation();
        if(ts==null) { return " "; }
        Date date= new Date(ts.getTime());
        if(date==null){
            if((date= new Date(key.getRecordStringKey().getDateCreation().getTime()))!=null){
                DateTime dt=new DateTime(date);
                return( dt.getDateString() );
            }
           return " ";
        }
        DateTime dt=new DateTime(date);
        return( dt.getDateString() );
    }
    
    public void setFilename(String name){
        filename=name;
    }
    
    public void setStructurePath(String path){
        strPath=path;
    }
    
    public void setMarkCompleteInner(boolean complete){
        innerComplete=complete;
    }
    
    public void setMarkCompleteClass(boolean complete){
        classComplete=complete;
    }
    
    public void setMarkCompleteCatchwords(boolean complete){
        keysComplete=complete;
    }
    
    public void setSource(String source){
        this.source=source;
    }
    
    public boolean isInnerComplete(){
        return innerComplete;
    }
    
    public boolean isCatchwordsComplete(){
        return keysComplete;
    }
    
    public boolean isClassComplete(){
        return classComplete;
    }
    
    public boolean isComplete(){
        // Non-short-circuit AND: true only when inner, class and catchword completeness are all
        // set.
        return innerComplete&classComplete&keysComplete;
    }
    
    public String getStructurePath(){
        return strPath;
    }
    
    
    public String getSource(){
        return source;
    }
    
    
    public boolean isPicture(){
        return key.isPicture();
    }
    
    public boolean isPicPack(){
        return key.isPicPack();
    }
    
    public boolean isPicBundle(){
        return key.isPicBundle();
    }
    
    public boolean isAniBundle(){
        return key.isAniBundle();
    }
    
    public boolean isText(){
        return key.isText();
    }
    
    public boolean isScript(){
        return key.isScript();
    }
    
    public boolean isLingoPack(){
        return key.isLingoPack();
    }
    
    public boolean isTable(){
        return key.isTable();
    }
    
    public boolean isLiterature(){
        return key.isLiterature();
    }
    
    public boolean isVideo(){
        return key.isVideo();
    }
    
    public boolean isAnimation(){
        return key.isAnimation();
    }
    
    
    public boolean isEmpty(){
        // Decodes with the platform default charset; trim drops characters up to U+0020, so
        // content of only spaces or control characters, or an empty array, counts as empty.
        // content must not be null.
        String test=new String(content);
        test=test.trim();
        if(test.length()>0){
            return false;
        }else{
            return true;
        }
    }
    
    public boolean isCaption(){
        return key.isCaption();
    }
    
    public boolean isUsedInScript(){
        if(db==null){
            db=InfoModuleDB.getConnection();          
        }        
        // The connection is closed right after this query.
        boolean result=db.isUsedInScript(key);
        db.close();
        return result;
    }
    
    public RecordLanguage getLanguage(){
        return key.getLanguage();
    }
    
    public Vector getLiteratureLinks(){
        // Loads exposé and content first, each at most once per module, then calls
        // getContentAsBytes, which rereads the blob for captions; returns null with no content,
        // otherwise the links LinkFilter finds in the bytes.
        getExposeFromDB();
        getOnlyContentFromDB();
        byte buff[]=getContentAsBytes();
        Log.message("InfoModule.getLiteratureLinks() "+getContentAsString());
        if(buff!=null){
            ByteArrayInputStream stream=new ByteArrayInputStream(buff);
            Log.message("InfoModule.getLiteratureLinks() "+getKey().getShortKeyString());
            Vector links=LinkFilter.getLiteratureLinks(stream);
            Log.message("InfoModule.getLiteratureLinks() Anzahl: "+links.size());
            return links;
        }else{
            return null;
        }
    }
    
    public Vector getLiteratureLinksFromCaption(){
        // The caption comes with the exposé attributes, so they are loaded first; a null caption
        // gives null.
        getExposeAtrFromDB();
        String caption=getCaption();
        if(caption!=null){
            byte buff[]=null;
            try{
                buff=caption.getBytes("ISO-8859-1");
            }catch(UnsupportedEncodingException ex){
                Log.warning("UnsupportedEncodingException");
                buff=caption.getBytes();
            }
            if(buff!=null){
                ByteArrayInputStream stream=new ByteArrayInputStream(buff);
                Log.message("InfoModule.getLiteratureLinksFromCaption() "+getKey().getShortKeyString());
                Vector links=LinkFilter.getLiteratureLinks(stream);
                Log.message("InfoModule.getLiteratureLinksFromCaption() Anzahl: "+links.size());
                return links;
            }else{
                return null;
            }
        }else{
            return null;
        }
    }
    
    
    public PkInfobit getInfobitPk(){
        return key.getInfobitPk();
    }
    
    public void setInfobitPk(PkInfobit pk){
        key.setInfobitPk(pk);
    }
    
    
    /**
     * kopie die metadaten von fromIM und setze sie auf diese module.
     *wird zum gleichm?igen einstellen von metadaten bei roh- und druckmod genutzt
     */
    public void copyMetaData(InfoModule fromIM){
        // Caption, description and structure path are copied first; the description goes straight
        // into this key's string-key record.
        this.setCaption(fromIM.getCaption());
        String description=fromIM.getDescription();
        this.setStructurePath(fromIM.getStructurePath());
        this.getKey().getRecordStringKey().setDescription(description);
        Log.message("InfoModule.copyMetaData() copy : "+description+fromIM.getStructurePath()+fromIM.getCaption());
        Vector values=new Vector();        
        Vector infClsTypes=null;
        // Uses its own connection rather than the field db; the one InfobitClassesManager is
        // switched between the two modules with setPkInfobit before each query.
        InfoModuleDB db=InfoModuleDB.getConnection();
        InfobitClassesManager clsMng=new InfobitClassesManager(db.getFactory());
        clsMng.setPkInfobit(fromIM.getInfobitPk());
        infClsTypes=clsMng.getClassTypes();

          values.removeAllElements();
          int sz=infClsTypes.size();
          // The loop reads from this copy, and its bound sz was taken before it.
          infClsTypes = (Vector)(new Vector(infClsTypes)); // copy
          // For each class type of the source module, the source's values followed by this
          // module's own values replace this module's classification of that type. The list is not
          // deduplicated here: source [a,b] and own [b] give [a,b,b]. Types that only this module
          // has are not touched.
          for(int i=0;i<sz ;i++){
             RecordAttribute att=(RecordAttribute)infClsTypes.elementAt(i);
             Log.message("InfoModule.copyMetaData() ClassTakeover.init: type= " + att.getName() );
             // Must be reset each pass, because the line after the next query switches the manager
             // to this module.
             clsMng.setPkInfobit(fromIM.getInfobitPk());
             Vector t=new Vector(clsMng.getAddedInfClass(att.getId()));
             clsMng.setPkInfobit(this.getInfobitPk());
             Vector s=new Vector(clsMng.getAddedInfClass(att.getId()));
             Log.message("InfoModule.copyMetaData() ClassTakeover.init: values= fromIM"
                         + t.size() + att.getId() );
             Log.message("InfoModule.copyMetaData() ClassTakeover.init: values= thisIM"
                         + s.size() + att.getId() );
             for(int ii=0;ii<s.size();ii++){
                 t.add(s.elementAt(ii));
             }
             Log.message("InfoModule.copyMetaData() ClassTakeover.init: values= summe"
                         + t.size() + att.getId() );
             db.updateClassification(this,att.getId(),(Vector)t);
           }
      
      
      ModuleKey key=fromIM.getKey();
      Vector catchwords=db.getCatchwords(key);
      Vector catchwordsFromThis=db.getCatchwords(this.getKey());
      RecordCatchWord tkw,kw;
      int i;       
      boolean compares;
      // A null catchword list is treated as empty.
      if(catchwords==null){
        catchwords=new Vector();
      }
      if(catchwordsFromThis==null){
        catchwordsFromThis=new Vector();
      }
      // A source catchword is appended only when no catchword in the growing list has the same
      // main and additive ids; source (3,7),(4,1) against own (3,7) adds just (4,1). Since
      // additions join the same list, a repeated source pair is added once.
      for(int ii=0;ii<catchwords.size();ii++){
          tkw=(RecordCatchWord)catchwords.elementAt(ii);
          kw=null;
          compares=false;
          for(i=0;i<catchwordsFromThis.size();i++){
              kw=(RecordCatchWord)catchwordsFromThis.elementAt(i);
              Log.message("InfoModule.copyMetaData() ? '"+tkw.getIdMainKeyword()+"':'"
                 +tkw.getIdAdditiveKeyword()+"'");
              if(kw.getIdAdditiveKeyword()==tkw.getIdAdditiveKeyword()&
              kw.getIdMainKeyword()==tkw.getIdMainKeyword()){
                 Log.message("InfoModule.copyMetaData() = '"+tkw.getIdMainKeyword()+"':'"
             +tkw.getIdAdditiveKeyword()+"'"); 
                compares=true;
              }
          }
          if(!compares){
             Log.message("InfoModule.copyMetaData() add '"+tkw.getIdMainKeyword()+"':'"
             +tkw.getIdAdditiveKeyword()+"'"); 
              catchwordsFromThis.addElement(tkw);
          }
      }
      
        // The whole merged list, own catchwords first, is handed over; any exception from
        // updateKeywords is swallowed, so copyMetaData returns normally.
        Enumeration en=catchwordsFromThis.elements();
        //kopiere alle keyword in neues modul
        try{
            db.updateKeywords(this,en);
        }catch(Exception e){
        }
      

    }
    
    public void setLinkage(int id){
        // The parent infobit id is kept in the key's string-key record.
        key.getRecordStringKey().setParentInfobit(id);
        
    }
    
    
    public int getLinkage(){
        int l = key.getRecordStringKey().getParentInfobit();
        return l;
    }
    
    public int getRecordModuleSubType(){
       // Returns the key's behave id, not a type record.
       return key.getIdBehave();
    }

    public void setExposeAlreadyIn(boolean in) {
	// Setting true makes getExposeFromDB skip loading; setting false makes its next call reload
	// the exposé.
	exposeAlreadyIn = in;
    }

    public boolean isGlossary() {
	if(db==null){
	    db=InfoModuleDB.getConnection();
	}
	// Fetches a connection on first use, like the other database methods.
	return db.isGlossary(this);
    }


    
} // end InfoModule
