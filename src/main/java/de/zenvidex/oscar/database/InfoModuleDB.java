/*
 * Database facade for info modules. It reads and writes module records, content, attributes,
 * catchwords, classifications, compound relations between scripts and their elements, links,
 * templates and preselections, mostly by handing record objects to an InfobitManager, an
 * AttributeInfobitManager and an InfobitClassesManager, and runs a few statements of its own on a
 * plain JDBC connection. Construction loads languages and infobit types into static vectors, and
 * the protected constructor also loads users; lookup methods such as getUser and getInfTypeByName
 * scan these vectors linearly. getConnection hands out one shared instance, created lazily on the
 * first call. Multi-step writes such as delete open a transaction on the InfobitManager, let the
 * attribute manager join its pool, and commit only when every step reports success. Searches
 * collect finder objects into shared query and tables vectors and record them in a history that
 * getLastResult replays.
 */
package de.zenvidex.oscar.database;

import de.zenvidex.content.infobit.db.entity.EntityAttrTable;
import de.zenvidex.content.infobit.db.entity.EntityAttribute;
import de.zenvidex.content.infobit.db.entity.EntityInfobitType;
import de.zenvidex.content.infobit.db.entity.EntityLanguage;
import de.zenvidex.content.infobit.db.entity.EntityUsers;
import de.zenvidex.content.infobit.db.pk.FinderByCatchword;
import de.zenvidex.content.infobit.db.pk.FinderByDate;
import de.zenvidex.content.infobit.db.pk.FinderByDescription;
import de.zenvidex.content.infobit.db.pk.FinderByIdInfobitTo;
import de.zenvidex.content.infobit.db.pk.FinderByInfAttrValue;
import de.zenvidex.content.infobit.db.pk.FinderByInfContent;
import de.zenvidex.content.infobit.db.pk.FinderByName;
import de.zenvidex.content.infobit.db.pk.FinderIdInfobit;
import de.zenvidex.content.infobit.db.pk.FinderIdInfobitLike;
import de.zenvidex.content.infobit.db.pk.FinderInfPic;
import de.zenvidex.content.infobit.db.pk.FinderLastInfobitVersion;
import de.zenvidex.content.infobit.db.pk.FinderPkAttribute;
import de.zenvidex.content.infobit.db.pk.FinderPkBehave;
import de.zenvidex.content.infobit.db.pk.FinderPkInfobitType;
import de.zenvidex.content.infobit.db.pk.FinderPkLanguage;
import de.zenvidex.content.infobit.db.pk.FinderPkUsers;
import de.zenvidex.content.infobit.db.pk.OrderbyInfType;
import de.zenvidex.content.infobit.db.pk.OrderbyName;
import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.pk.PkInfobitLink;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordAttributeType;
import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.content.infobit.db.record.RecordDataInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordPreselectedInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.content.infobit.db.record.RecordTemplate;
import de.zenvidex.content.infobit.db.record.RecordUsers;
import de.zenvidex.content.infobit.managers.AttributeInfobitManager;
import de.zenvidex.content.infobit.managers.BaseAttrManager;
import de.zenvidex.content.infobit.managers.InfobitClassesManager;
import de.zenvidex.content.infobit.managers.InfobitManager;
import de.zenvidex.db.DbConnection;
import de.zenvidex.db.JdbcFactory;
import de.zenvidex.db.Pinger;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.User;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.publishing.Link;
import de.zenvidex.oscar.publishing.LinkFilter;
import de.zenvidex.oscar.ui.dialogs.Error;
import de.zenvidex.oscar.ui.dialogs.PropertyDialog;

import java.awt.Dimension;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

 /**
  * Holds the JDBC connection, the manager objects and the per-search state. The static exemplar
  * and the static lookup vectors are shared by every instance, so after any constructor runs,
  * getConnection returns the most recently constructed object.
  */
 public class InfoModuleDB{

    /**
     * Plain JDBC connection opened by connect(). Only the protected constructor calls connect, and
     * setLanguageSetting, setLastSearchResult, updateKeyword and executeSQL use this connection
     * directly instead of going through the managers.
     */
    protected Connection connection;
    /**
     * Instance returned by getConnection; every constructor overwrites it with the object under
     * construction.
     */
    private static InfoModuleDB exemplar;

    private Vector lastSearchExpressions;

    /**
     * Callers in this class set the current infobit with setPkInfobit before updPfad, updSource,
     * updCaption, getCatchWords and the completion calls, because those calls take no key of their
     * own.
     */
    AttributeInfobitManager attrInfManager=null;
    /**
     * Handed to every entity and manager object; it also supplies new ids from the NEWID_SEQ
     * sequence for behaves and links.
     */
    JdbcFactory factory=null;
    /**
     * Only the protected constructor sets it, and it uses it to obtain the factory.
     */
    DbConnection dbcon= null;
    /**
     * Static, so the classification manager created by the latest constructor serves every
     * instance; the constructor that takes managers does not set it.
     */
    static InfobitClassesManager clsManager=null;
    /**
     * Handles infobit rows, content, compound relations, links, templates and transactions. Its
     * longtextDataType, binaryDataType and textDataType values decide how content bytes are
     * converted.
     */
    InfobitManager infManager=null;


    /**
     * Used during construction to read the language rows into languagesV.
     */
    EntityLanguage eLanguage=null;
    /**
     * Used during construction to read the infobit type rows into infTypesV.
     */
    EntityInfobitType eInfType=null;
    EntityAttribute eAttr=null;
    /**
     * Only the protected constructor creates it; it reads the user rows into listUsers.
     */
    EntityUsers eUsers=null;


    /**
     * Languages shared by all instances. Each constructor appends an empty record with id 0
     * followed by every row, so every construction adds these entries again.
     */
    static Vector languagesV=new Vector();
    /**
     * Infobit types shared by all instances, filled the same way as languagesV: an empty record
     * first, then the rows in name order.
     */
    static Vector infTypesV=new Vector();
    /**
     * Filled only by the protected constructor. getUser, geIdUser, getUsers and savePreselections
     * search it.
     */
    static Vector listUsers=new Vector();

    /**
     * Messages from failed search building and type lookups, collected for getErrors, which
     * returns them and clears the list.
     */
    Vector errors=new Vector();
    FinderLastInfobitVersion fversion=new FinderLastInfobitVersion("i.");

    /**
     * Each entry is a two-element array holding the query and tables vectors of a search.
     * searchModules clears it for a new search, and getLastResult replays entry 0.
     */
    Vector queryHistory =new Vector();
    /**
     * Finder and order objects of the current search. They persist between searchModules calls
     * unless newSearch is set, so later expressions are added to the earlier ones.
     */
    Vector query= new Vector();
    /**
     * Names of tables that the finders in query need joined in, such as infobit_attr,
     * compound_relation or content. A name can appear more than once when several expressions add
     * the same table.
     */
    Vector tables=new Vector();


    /**
     * Uses the given managers instead of creating them, and reads languages and types into the
     * static vectors. Any failure is only logged, so an instance can result whose vectors are only
     * partly filled.
     */
    public InfoModuleDB(JdbcFactory fac,AttributeInfobitManager aM,InfobitManager iM){
        this.exemplar=this;
        this.attrInfManager=aM;
        this.infManager=iM;
        this.factory=fac;

        try{

           //languages

           eLanguage= new EntityLanguage(fac);
           eAttr=new EntityAttribute(fac);
           eLanguage.refresh();
           // The empty record with id 0 is placed ahead of the database rows.
           this.languagesV.addElement( new RecordLanguage(0,"",""));
           while(eLanguage.nextRow()){
               this.languagesV.addElement(this.eLanguage.getRow());
            }

           //infobittypes
           eInfType=new EntityInfobitType(fac);
           OrderbyName order=new OrderbyName();
           Vector parOr=new Vector(); parOr.addElement(order);
           // Types are read through an OrderbyName finder, so infTypesV follows the order that
           // finder gives after the leading empty record.
           this.eInfType.findRowsByFinderPar(parOr);

           this.infTypesV.addElement( new RecordInfobitType(0,0,0,"",""));
           while(eInfType.nextRow()){
                this.infTypesV.addElement(this.eInfType.getRow());
           }

        }catch(Exception iEx){
            // The exception is only logged; construction still completes with whatever was loaded
            // before the failure.
            Log.error("",iEx);
        }
    }


    /**
     * Creates every manager itself from the factory, including the static class manager, then
     * fills languages and types like the other public constructor. Users are not loaded here, so
     * user lookups only find entries if the protected constructor has run.
     */
    public InfoModuleDB(JdbcFactory fac){
        this.exemplar=this;
        this.factory=fac;
        try{

           this.attrInfManager=new AttributeInfobitManager(fac);
           this.clsManager=new InfobitClassesManager(fac);
           this.eLanguage= new EntityLanguage(fac);
           this.infManager=new InfobitManager(fac);
           this.eAttr=new EntityAttribute(fac);


           this.eLanguage.refresh();
           this.languagesV.addElement( new RecordLanguage(0,"",""));
           while(eLanguage.nextRow()){
               this.languagesV.addElement(this.eLanguage.getRow());
            }

           //infobittypes
           this.eInfType=new EntityInfobitType(fac);
           OrderbyName order=new OrderbyName();
           Vector parOr=new Vector(); parOr.addElement(order);
           this.eInfType.findRowsByFinderPar(parOr);

           this.infTypesV.addElement( new RecordInfobitType(0,0,0,"",""));
           while(eInfType.nextRow()){
                this.infTypesV.addElement(this.eInfType.getRow());
           }

        }catch(Exception iEx){
            Log.error("",iEx);
       }

    }


    /**
     * Used by getConnection. It opens the raw JDBC connection first, then builds a DbConnection
     * from the Main settings to obtain the factory, loads users, creates the managers, loads
     * languages and types, and creates a Pinger on an EntityAttrTable. Any exception after connect
     * is only logged.
     */
    protected InfoModuleDB(){
        connect();
        String jdbcUrl=Main.databaseURL;
        String usr=Main.databaseUser;
        String errorDir=Main.errorDir;
        String jdbcDrvName=Main.drvName;
        String pwd=Main.databasePassword;

        try{
            dbcon=new DbConnection();
            dbcon.setCurDb(2);
            dbcon.setJdbcUrl(jdbcUrl);
            dbcon.setJdbcDrvName(jdbcDrvName);
            dbcon.setErrorDir(errorDir);
            dbcon.setUser(usr);
            dbcon.setPassword(pwd);
            this.factory=dbcon.getFactory();

            this.eUsers=new EntityUsers(factory);
            this.eAttr=new EntityAttribute(factory);
            this.eUsers.refresh();
            //users
            while(this.eUsers.nextRow()){
                this.listUsers.addElement((RecordUsers)(Object)this.eUsers.getRow());
            }


           this.attrInfManager=new AttributeInfobitManager(factory);
           this.clsManager=new InfobitClassesManager(factory);
           this.eLanguage= new EntityLanguage(factory);
           this.infManager=new InfobitManager(factory);

           this.eLanguage.refresh();
           this.languagesV.addElement( new RecordLanguage(0,"",""));
           while(eLanguage.nextRow()){
               this.languagesV.addElement(this.eLanguage.getRow());
            }

           //infobittypes
           this.eInfType=new EntityInfobitType(factory);
           OrderbyName order=new OrderbyName();
           Vector parOr=new Vector(); parOr.addElement(order);
           this.eInfType.findRowsByFinderPar(parOr);

           this.infTypesV.addElement( new RecordInfobitType(0,0,0,"",""));
           while(eInfType.nextRow()){
                this.infTypesV.addElement(this.eInfType.getRow());
           }



            EntityAttrTable eat = new EntityAttrTable(factory);
            new Pinger(300000L,eat);
           }catch(Exception iEx){
            Log.error("",iEx);
       }
    }




    public JdbcFactory getFactory(){
        return this.factory;
    }

    public static Vector getListUsers(){
        return InfoModuleDB.listUsers;
    }

    /**
     * Trims the argument and compares it exactly with each stored log name; if several users
     * match, the last one wins. It then returns that user's id.
     */
    public static int getUser(String userLog){
       int iduser=-1;
         RecordUsers us=null;
         Vector listUsers=InfoModuleDB.getListUsers();
        for(int i=0;i<listUsers.size();i++){
               if(   ((RecordUsers)listUsers.elementAt(i)).getLogName().equals(userLog.trim())   ){
                   us= (RecordUsers)listUsers.elementAt(i);
               }
        }
        iduser=us.getId();
        return iduser;
    }

    /**
     * Returns the last user with the given id, or null when no user matches.
     */
    public RecordUsers getUser(int iduser){
          RecordUsers us=null;
        for(int i=0;i<listUsers.size();i++){
               if(   ((RecordUsers)listUsers.elementAt(i)).getId()==iduser   ){
                   us= (RecordUsers)listUsers.elementAt(i);
               }
        }
        return us;
    }

    /**
     * Unlike getUser(String), it trims the stored log name rather than the argument, so an
     * argument with surrounding spaces matches nothing. Returns the last match, or null.
     */
    public RecordUsers geIdUser(String logname){
          RecordUsers us=null;
        for(int i=0;i<listUsers.size();i++){
               if(   ((RecordUsers)listUsers.elementAt(i)). getLogName().trim().equals(logname)   ){
                   us=(RecordUsers)listUsers.elementAt(i);
               }
        }
        return us;
    }

    public static Vector getLanguages(){
        return InfoModuleDB.languagesV;
    }
    /**
     * Returns the first language whose name equals nam exactly, or null; the empty record at index
     * 0 also takes part in the scan.
     */
    public RecordLanguage getLanguageByName(String nam){
         for(int i=0;i<this.languagesV.size();i++){
               if(   ((RecordLanguage)this.languagesV.elementAt(i)).getName().equals(nam)   ){
                   return (RecordLanguage)this.languagesV.elementAt(i);
               }
         }
         return null;
    }

    public static Vector getInfobitTypes(){
        return InfoModuleDB.infTypesV;
    }

    /**
     * The same first-match scan over infTypesV. The counting and getAll methods below rely on it
     * to resolve names such as "SC" or "IJ", and get null back when a name is absent.
     */
    public RecordInfobitType getInfTypeByName(String nam){
          for(int i=0;i<this.infTypesV.size();i++){
               if(   ((RecordInfobitType)this.infTypesV.elementAt(i)).getName().equals(nam)   ){
                   return (RecordInfobitType)this.infTypesV.elementAt(i);
               }
         }
         return null;
    }

    /**
     * Lazily builds the shared instance through the protected constructor on the first call; later
     * calls return the existing instance.
     */
    public static InfoModuleDB getConnection() {
        if (exemplar == null) {
           exemplar = new InfoModuleDB();
        }
        else {
            try {
                if (exemplar.connection != null && exemplar.connection.isClosed()) {
                }
            } catch (SQLException se) {
                Log.error("error connection", se);
            }
        }
        return exemplar;
    }

    /**
     * Loads the driver class named in Main, opens the connection with the Main URL and
     * credentials, and finally resets lastSearchExpressions.
     */
    private void connect() {
        try {
            Class.forName(Main.drvName).newInstance();
            connection = DriverManager.getConnection(Main.databaseURL,
                                                     Main.databaseUser,
                                                     Main.databasePassword);

        }
        catch (ClassNotFoundException ex) {
            Log.error("Cannot find the database driver classes.", ex);
        }
        catch (SQLException ex) {
            // A failed connection shows an error dialog and a property dialog, asks for a restart
            // and ends the process with exit code 0. The other caught exceptions are only logged
            // and leave connection null.
            Error error= new Error(null,"Cannot connect to the database.",ex.toString());
            Log.error("Cannot connect to this database.",  ex);
            new PropertyDialog(true);
            error=new Error(null,"Please restart the Application");
            System.exit(0);

        }
        catch (InstantiationException ex) {
            Log.error("Cannot instantiate the driver.", ex);
        }
        catch (IllegalAccessException ex) {
            Log.error("Illegal Access.", ex);
        }
        catch (Exception ex) {
            Log.error("", ex);
        }
        lastSearchExpressions = new Vector();
    }

    public void close() {
    }
    public void finalize() {
    }

    public boolean updateBLOB(InfoModule imod, byte[] object) {
        ModuleKey key = imod.getKey();
        boolean rez = false;
        // A negative stored length means the content was never saved, so it is inserted instead of
        // updated. After a successful non-empty insert the length is recorded, so the next call
        // takes the update path. Example: a stored length of -1 and 10 bytes leads to an insert
        // and a stored length of 10.
        if(imod.getOldContentLengt()<0){
             rez = insertBLOB(key,object);
             if( rez && (object.length>0) ) {
                 imod.setOldContentLengt(object.length);
             }
             return rez;
        }

        // existsKey also replaces the key's primary key with the stored one. When the infobit is
        // missing, nothing is written and false is returned.
        if (this.existsKey(imod.getKey())){
            RecordDataInfobit data = new RecordDataInfobit();
            data.setPrimaryKey(key.getInfobitPk());
            data.setIdDataType(key.getType().getIdDataType());
            // Text and long text are decoded as ISO-8859-1, which maps each byte to the char of
            // the same value, so the bytes round-trip unchanged; binary data is passed as a
            // stream. Any other data type leaves the value unset before the update.
            if(key.getType().getIdDataType() == this.infManager.longtextDataType){
               data.setValue(new String(object, java.nio.charset.StandardCharsets.ISO_8859_1));
            }else {
                if (key.getType().getIdDataType() == this.infManager.binaryDataType){
                    data.setValue(new ByteArrayInputStream(object));
                }else{
                   if(key.getType().getIdDataType() == this.infManager.textDataType){
                      data.setValue(new String(object, java.nio.charset.StandardCharsets.ISO_8859_1));
                   }

                }
            }
            rez = this.infManager.updInfobitContent(data);
        }
        return rez;
    }


//    builds the path of the enclosing scripts' names
    public String getAbsoluteNamePath(ModuleKey key,String shortCut){
        String path= "";
        ModuleKey superScript=this.getSuperScript(key,shortCut);
        // Recursion climbs to the topmost script, then appends each enclosing script's name on the
        // way back, outermost first, each preceded by a slash. Example: a key in S2, S2 in S1, and
        // S1 in nothing gives "/S1/S2"; a key with no enclosing script gives an empty string.
        if(superScript!=null){
            path=this.getAbsoluteNamePath(superScript,shortCut) + "/"
                                          +superScript.getRecordStringKey().getName() +  path;
        }
        return path;

    }
    //    returns the topmost enclosing script
    public ModuleKey getRoot(ModuleKey key,String shortCut){
        Log.notice("DB.getRoot():"+ key.getShortKeyString());
        // Recurses through getSuperScript until a key has no enclosing script with the given
        // prefix, and returns that key; this is the argument itself when it has no enclosing
        // script.
        ModuleKey superScript=this.getSuperScript(key,shortCut);
        if(superScript!=null){
            Log.notice("DB.getRoot() superscript not null");
            return this.getRoot(superScript,shortCut);

        }else{
            Log.notice("DB.getRoot() superscript is null");
            return key;
        }

    }
    //        gets all scripts and looks for short, and returns superscript
    private  ModuleKey getSuperScript(ModuleKey key,String shortCut ){
        ModuleKey sk= null;

        // Only scripts that use this infobit are considered.
        Vector useScripts=this.getScriptsUses(key.getInfobitPk());
        for(int i=0;i<  useScripts.size() ;i++){
            RecordStringKeyInfobit reckey=(RecordStringKeyInfobit)useScripts.elementAt(i);
            // Appending "_" makes sure indexOf finds an underscore, so the substring is the name
            // up to its first underscore: "AB_intro" gives "AB", and a plain "AB" also gives "AB".
            String scriptN=reckey.getName()+"_";
            int _pos=scriptN.indexOf("_");
            scriptN=scriptN.substring(0,_pos);
            // When several using scripts match the prefix, the last one in the vector wins; no
            // match leaves the result null.
            if(scriptN.equals(shortCut)){
                sk =new ModuleKey(reckey);
            }
            reckey.getShortKeyString();
        }
        return sk;
    }
    /**
     * Writes the language choice to the users row whose log_name equals userID, using the raw
     * connection, so it needs the instance built by the protected constructor. Failures are only
     * logged.
     */
    public void setLanguageSetting(String userID, boolean asking, String defaultLanguage) {
        try {
            PreparedStatement update = connection.prepareStatement(
                "update users set ask_language = ?, default_language = ? where log_name = ?");
            update.setBoolean(1, asking);
            update.setString(2, defaultLanguage);
            update.setString(3, userID);
            update.executeUpdate();
            update.close();
        }
        catch (SQLException e) {
            Log.error("setLanguageSetting error ! ", e);
        }
    }

    public boolean insertBLOB(ModuleKey key, byte[] object) {
        RecordDataInfobit data = null;
        // Null or empty content inserts nothing and returns false. This also keeps updateBLOB's
        // stored length negative, so the next save tries an insert again.
        if (object != null && object.length > 0) {
            data = new RecordDataInfobit();
            data.setPrimaryKey(key.getInfobitPk());
            data.setIdDataType(key.getType().getIdDataType());
            if(key.getType().getIdDataType() == this.infManager.longtextDataType){
               data.setValue(new String(object, java.nio.charset.StandardCharsets.ISO_8859_1));
            }else{
                if (key.getType().getIdDataType() == this.infManager.binaryDataType){
                    data.setValue(new ByteArrayInputStream(object));
                }else{
                   if(key.getType().getIdDataType() == this.infManager.textDataType){
                      data.setValue(new String(object, java.nio.charset.StandardCharsets.ISO_8859_1));
                   }

                }
            }
            boolean rez = this.infManager.addInfobitContent(data);
            return rez;
        }else{
            return false;
        }

    }

    /**
     * A null or empty layout writes nothing and returns false. Otherwise the template with the
     * given id is replaced by the new name and XML text.
     */
    public boolean updateTemplate(String layout,String name,int idTemplate ) {
        RecordTemplate data = null;
        if (layout != null && layout.length()>0) {
            data = new RecordTemplate();
            data.setName(name);
            data.setDataTemplate(layout.toString());
            boolean rez = this.infManager.updateTemplate(data,idTemplate);
            return rez;
        }else{
            return false;
        }
    }

    /**
     * Chooses insert or update by whether getLayout finds a template for the infobit, and returns
     * true in both cases whatever the manager reports.
     */
    public boolean saveTemplate(String layout,String name,ModuleKey infobit ) {
        Layout l=this.getLayout(infobit);
        if(l == null){
           this.insertTemplate(layout,name,infobit);
           return true;
        }else{
            this.updateTemplate(layout,name,l.getTemplateId());
            return true;
        }

    }

    /**
     * Creates a template linked to the infobit; null or empty text is rejected with false.
     */
    public boolean insertTemplate(String object,String name,ModuleKey infobit ) {
        RecordTemplate data = null;
        if (object != null && object.length()>0) {
            data = new RecordTemplate();
            data.setName(name);
            data.setDataTemplate(object);
            boolean rez = this.infManager.addTemplate(data,infobit.getInfobitPk());
            return rez;
        }else{
            return false;
        }

    }

    /**
     * A null record returns false without calling the manager.
     */
    public boolean insertBehave(RecordBehave rec)  {
            if (rec != null) {
                boolean rez = this.infManager.addBehave(rec);
                return rez;
            }else{
                return false;
            }

    }

    /**
     * Updates the standard template found by name; empty or null XML returns false.
     */
    public boolean updateStandardTemplate(String xml,String name ) {
        RecordTemplate rec = new RecordTemplate();
        if (xml != null && xml.length()>0) {
            rec.setDataTemplate(xml.toString());
            boolean rez = this.infManager.updStandardTemplate(rec,name);
            return rez;
        }else{
            return false;
        }
    }

    /**
     * Copies the stored name and description into the key's string-key record so the key shows the
     * current values.
     */
    public void setExposeName(ModuleKey mk){
      RecordInfobit data =this.infManager.getInfobit(mk.getInfobitPk());
      mk.getRecordStringKey().setName(data.getName() );
      mk.getRecordStringKey().setDescription(data.getDescription() );
    }

    /**
     * A missing row, or one with id 0, counts as absent. On success the key takes the stored
     * primary key, which carries the creation date that getExpose and getExposeAtr check for.
     */
    public boolean existsKey(ModuleKey key) {
        RecordInfobit data= this.infManager.getInfobit(key.getInfobitPk());
        if ( (data == null) || (data.getIdInfobit()==0) ){
           return false;
        }else{
           key.setInfobitPk((PkInfobit)data.getPrimaryKey());
           return true;
        }
    }

    /**
     * Reads the content row for the key's data type and wraps it: text and long text as a string
     * in Content(1), binary as a byte array in Content(0). The length is stored on the module so
     * that updateBLOB later knows the content exists. Returns null when there is no row or no
     * value, when the data type matches none of the three, or when reading fails.
     */
    public Content getBlob(InfoModule imod) {
        Content content = null;
        ModuleKey key = imod.getKey();
        RecordStringKeyInfobit keystr=key.getRecordStringKey();
        RecordDataInfobit data = this.infManager.getInfobitContent(  (PkInfobit) keystr.getPrimaryKey(), key.getType().getIdDataType() );
        byte[] buf ;
        try{
            if (data != null) {
                if (key.getType().getIdDataType() == this.infManager.textDataType) {
                    String o = (String) data.getValue();
                    if (o != null) {
                        content = new Content(1);
                        // Empty text records a length of 0 rather than a negative value, so a
                        // later save updates instead of inserting.
                        if(o.length()>0){
                           imod.setOldContentLengt(o.length());
                        }else{
                           imod.setOldContentLengt(0);
                        }
                        content.data = o;
                    } else {
                        return null;
                    }
                }else if (key.getType().getIdDataType() == this.infManager.binaryDataType){
                    InputStream o =(InputStream)data.getValue();
                    if (o != null) {
                        // readAllBytes reads the stream to its end.
                        buf = o.readAllBytes();
                        content = new Content(0);
                        imod.setOldContentLengt(buf.length);
                        content.data = buf;
                    } else {
                        return null;
                    }
                }else if (key.getType().getIdDataType() == this.infManager.longtextDataType){
                    Reader r =(Reader)data.getValue();
                    if (r != null) {
                        int c=0;
                        StringBuffer strBuff=new StringBuffer();
                        // The reader is copied one char at a time until read returns -1.
                        while ( (c = r.read() ) != -1) {
                            strBuff.append((char)c);
                        }
                        String s=strBuff.toString();
                        imod.setOldContentLengt(s.length());
                        content = new Content(1);
                        content.data = s;
                    } else {
                        return null;
                    }
                }
            } else {
                return null;
            }

        }catch(Exception e){
            Log.error("",e);
            return null;
        }
        return content;
    }


    public String getDescription( ModuleKey key) {
      RecordInfobit rec=this.infManager.getInfobit(key.getInfobitPk());
      return rec.getDescription();

    }

    /**
     * Loads the key first when its creation date is unknown, then sets the module name and the
     * three completion marks from the number stored as isVersion. Errors show a dialog and are
     * logged.
     */
    public void getExpose(InfoModule im) {
        ModuleKey ikey = im.getKey();
        if (ikey.getInfobitPk().getDateCreation() == null) {
            this.existsKey(ikey);
        }
        RecordStringKeyInfobit recKeyInf = ikey.getRecordStringKey();
        this.attrInfManager.setPkInfobit( (PkInfobit) recKeyInf.getPrimaryKey());
        try {
            im.setModuleName(recKeyInf.getName());
            int compl = recKeyInf.getIsVersion();

            im.setMarkCompleteInner(false);
            im.setMarkCompleteClass(false);
            im.setMarkCompleteCatchwords(false);

            // isVersion holds the digits 1, 2 and 3 for inner, catchwords and class completion, as
            // updateExpose builds them. For example, 13 marks inner and class, and 123 marks all
            // three. Any other value, such as 0, leaves all marks false.
            if ( compl == 123) {
                im.setMarkCompleteInner(true);
                im.setMarkCompleteClass(true);
                im.setMarkCompleteCatchwords(true);
            } else if ( compl == 23) {
                im.setMarkCompleteClass(true);
                im.setMarkCompleteCatchwords(true);
            } else if ( compl == 13) {
                im.setMarkCompleteInner(true);
                im.setMarkCompleteClass(true);
            } else if ( compl == 12) {
                im.setMarkCompleteInner(true);
                im.setMarkCompleteCatchwords(true);
            } else if ( compl == 3) {
                im.setMarkCompleteClass(true);
            } else if ( compl == 2) {
                im.setMarkCompleteCatchwords(true);
            } else if ( compl == 1) {
                im.setMarkCompleteInner(true);
            }
        } catch (Exception e) {
            new Error("getExpose error ! " + e);
            Log.error("",e);
        }
    }


    /**
     * Loads the infobit's attributes into the attribute manager and copies them to the module only
     * when at least one attribute was found. Path and source are left unchanged when null, and the
     * size is set only when both width and height are non-zero.
     */
    public void getExposeAtr(InfoModule im) {
        ModuleKey ikey = im.getKey();
        if (ikey.getInfobitPk().getDateCreation() == null) {
            this.existsKey(ikey);
        }
        RecordStringKeyInfobit recKeyInf = ikey.getRecordStringKey();
        int rz = this.attrInfManager.findInfAttributes(  (PkInfobit) recKeyInf.getPrimaryKey());
        if (rz>0){
            if(this.attrInfManager.getPfad()!=null) im.setStructurePath(this.attrInfManager.getPfad());
            String caption=this.attrInfManager.getCaption();
            im.setCaption(caption);
            if(this.attrInfManager.getSourse()!=null) im.setSource(this.attrInfManager.getSourse());
            int width=this.attrInfManager.getPicWidth();
            int height=this.attrInfManager.getPicHight();
            if(width!=0 && height!=0) im.setDimension( new Dimension(width,height));
        }
    }


    /**
     * Writes name, description, current user, behave and completion code to the infobit row, then
     * the attribute values. A blank path or source and non-positive sizes are skipped, so such
     * values never clear what is already stored. Any exception is shown in an error dialog and
     * logged.
     */
    public void updateExpose(InfoModule im) {
        ModuleKey ikey = im.getKey();
        try {
               this.attrInfManager.setPkInfobit(ikey.getInfobitPk() );
               this.infManager.setPkInfobit(ikey.getInfobitPk() );
               RecordInfobit recinfatr = new RecordInfobit();
               recinfatr.setPrimaryKey(ikey.getInfobitPk() );
               recinfatr.setParentInfobit(ikey.getRecordStringKey().getParentInfobit() );
               recinfatr.setName(im.getNameOfModule());
               recinfatr.setDescription(im.getDescription());
               // The user id comes from Main.user's shortcut, matched against the loaded user
               // list.
               recinfatr.setIdUser(this.getUser(Main.user.getShortcut()));
               ikey.getRecordStringKey().setIdUser(this.getUser(Main.user.getShortcut()));
               recinfatr.setIdBehave(ikey.getRecordStringKey().getIdBehave());

               // Completion is encoded by appending a digit for each completed part to "0". For
               // example, inner and class complete give "013", which parses to 13; nothing
               // complete gives 0. getExpose decodes the same numbers.
               String complete="0";
               if(im.isInnerComplete()){complete+="1";}
               if(im.isCatchwordsComplete()){complete+="2";}
               if(im.isClassComplete()){complete+="3";}
               int completeI=0;
               try{completeI=Integer.parseInt(complete);}
               catch(Exception ex){
                 Log.error("Incorrect format for complete \r\n",ex);
               }

               // The key's own record is updated too, so the in-memory key matches the row.
               ikey.getRecordStringKey().setIsVersion(completeI);
               recinfatr.setIsVersion(completeI);
               this.infManager.updateInfobit(recinfatr);


               String pfad=im.getStructurePath();
               if(!((pfad == null) || (pfad.trim().equals("")))){
                   this.attrInfManager.updPfad(pfad);
               }
               String source=im.getSource();
               if(!((source == null) || (source.trim().equals("")))){
                   this.attrInfManager.updSource(source);
               }
               Dimension dim=im.getDimension();
               if( ((int)dim.getWidth()) >0)this.attrInfManager.updPicWidth( (int) dim.getWidth());
               if(((int)dim.getHeight() )>0)this.attrInfManager.updPicHight( (int) dim.getHeight() );

        } catch (Exception e) {
            new Error("updateExpose error ! " + e +im.getNameOfModule()   );
            Log.error("updateExpose error ! ",e);
        }

    }

    /**
     * Removes the infobit and the rows that refer to it inside one transaction shared by both
     * managers: compound relations from it and to it, its content, preselections, attributes, and
     * finally the infobit row. Each step runs only if the previous one succeeded, and only full
     * success commits; any failure or exception rolls back. Both managers are unbound from the
     * connection in either case.
     */
    public boolean delete(ModuleKey key){
        boolean rez=false;
        int a = 0;
        try {
                 this.infManager.beginTransaction();
                 this.attrInfManager.beginTransaction(this.infManager.getTransactionPool());
                 if( this.infManager.delCompRelation(key.getInfobitPk()) ){ //         delete cmp_rel where fromPk.Id==this.id;
                   if( this.infManager.delCompRelationTo(key.getInfobitPk()) ){ // delete cmp_rel where toPk.Id==this.id
                      RecordDataInfobit rec =new RecordDataInfobit();
                      rec.setPrimaryKey(key.getInfobitPk());
                      rec.setIdDataType(key.getType().getIdDataType());
                      if( (this.infManager.delInfobitContent(rec))){
                          if(this.infManager.delAllInfPresel(key.getInfobitPk())){
                              if(this.attrInfManager.delAllInfAttr(key.getInfobitPk())){
                                  if(this.infManager.delInfobit(key.getInfobitPk())){
                                       this.infManager.commitAll();
                                       rez = true;
                                  }
                              }
                          }
                      }
                   }

                }if(!rez){
                   this.infManager.rollbackAll();
                 }
             this.infManager.unbindConnection();
             this.attrInfManager.unbindConnection();
        } catch (Exception e) {
               this.infManager.rollbackAll();
               this.infManager.unbindConnection();
               this.attrInfManager.unbindConnection();
               new Error("delete error ! " + e );
               Log.error("delete error ! ",e);
        }
        return rez;
    }

    /**
     * Deletes the catchword entry and then the attribute with the same id. The attribute is only
     * deleted when the first step succeeded, and the pair commits or rolls back together.
     */
    public boolean delCatchword(RecordAttribute rec){
        boolean res=false;
        int id=rec.getId();
        this.attrInfManager.beginTransaction();
        res=this.attrInfManager.delCatchwordFromDB(id);
        if(res){ res=this.attrInfManager.delAttribute(id);}
        if(res){ this.attrInfManager.commitAll();} else{this.attrInfManager.rollbackAll();}
        this.attrInfManager.endTransaction();
        return res;
    }

    /**
     * Deletes one link in its own transaction and commits only on success.
     */
    public boolean delLink(RecordInfobitLink rec){
        boolean res=false;
        this.infManager.beginTransaction();
        res=this.infManager.delInfobitLink(rec);
        if(res){ this.infManager.commitAll();} else{this.infManager.rollbackAll();}
        this.infManager.endTransaction();
        return res;
    }

    public boolean delete(InfoModule imod){
        boolean rez=false;
        ModuleKey key=imod.getKey();
        return  this.delete(key);

    }

    /**
     * Accepts a mix of InfoModule and ModuleKey elements. Any other element is skipped, and the
     * results of the individual deletes are not reported.
     */
    public void delete(Vector keyStrings){
        Enumeration en=keyStrings.elements();
        while(en.hasMoreElements()){
            Object o=en.nextElement();
            if(o instanceof InfoModule){
               InfoModule keyStr=(InfoModule)o;
               this.delete(keyStr);
            }else{
                if(o instanceof ModuleKey){
                   ModuleKey key=(ModuleKey)o;
                   this.delete(key);
                }
            }
        }
    }

    /**
     * Opens a transaction on the infobit manager and lets the attribute manager join its pool, so
     * both write inside it until endTransaction.
     */
    public void beginTransaction(){
        this.infManager.beginTransaction();
        this.attrInfManager.beginTransaction(this.infManager.getTransactionPool());
    }
    /**
     * Commits or rolls back through the infobit manager only, then ends its transaction; a
     * matching beginTransaction must come first.
     */
    public void endTransaction(boolean t){
        if(t){
            this.infManager.commitAll();
        }else{
            this.infManager.rollbackAll();
        }
        this.infManager.endTransaction();
    }


    /**
     * Inserts a new infobit row from the key's record, with the current user and the completion
     * code, then writes path, source and size as attributes in the same transaction. If the row
     * insert fails, the transaction is rolled back and false is returned; the later attribute
     * writes do not change the result.
     */
    public boolean insertExpose(InfoModule im) {
        boolean rez=false;
        this.beginTransaction();
        RecordStringKeyInfobit recstr=im.getKey().getRecordStringKey();
        this.attrInfManager.setPkInfobit( (PkInfobit) recstr.getPrimaryKey() );
        this.infManager.setPkInfobit( (PkInfobit) recstr.getPrimaryKey() );
        RecordInfobit rec= new RecordInfobit();
        rec.setPrimaryKey( (PkInfobit) recstr.getPrimaryKey() );
        String name=im.getNameOfModule();
        // A null module name is stored as an empty string.
        if(name==null)name="";
        rec.setName(name);
        rec.setDescription(recstr.getDescription());
        rec.setIdLanguage(recstr.getIdLanguage());
        rec.setIdDataType(recstr.getIdDataType());
        rec.setIdInfobitType(recstr.getIdInfobitType());
        rec.setIdUser(this.getUser(Main.user.getShortcut()));
        recstr.setIdUser(this.getUser(Main.user.getShortcut()));
        RecordInfobit[] recs= new RecordInfobit[1];
        recs[0]=rec;

        String complete="0";
        if(im.isInnerComplete()){complete+="1";}
        if(im.isCatchwordsComplete()){complete+="2";}
        if(im.isClassComplete()){complete+="3";}
        // Same completion digits as updateExpose: catchwords alone give "02", stored as 2.
        try{rec.setIsVersion(Integer.parseInt(complete));}
        catch(Exception ex){
          Log.error("Incorrect format for complete \r\n",ex);
        }
        rez=this.infManager.addNewInfobit(recs);
        if(!rez){
            this.endTransaction(rez);
            return false;
        }



        String pfad=im.getStructurePath();
        if(!((pfad == null) || (pfad.trim().equals("")))){
            this.attrInfManager.updPfad(pfad);
        }
        String source=im.getSource();
        if(!((source == null) || (source.trim().equals("")))){
            this.attrInfManager.updSource(source);
        }
        Dimension dim=im.getDimension();
        // A missing dimension is treated as 0 by 0, which the size checks below then skip.
        if(dim==null)dim= new Dimension(0,0);

        if( ((int)dim.getWidth()) >0)this.attrInfManager.updPicWidth( (int) dim.getWidth());
        if(((int)dim.getHeight() )>0)this.attrInfManager.updPicHight( (int) dim.getHeight() );
        this.endTransaction(rez);
        return  rez;
    }


    /**
     * Changes the stored inner completion flag (completion type 1) only when it differs from the
     * requested state. 1 sets the flag, 0 clears it, and any other value changes nothing.
     */
    private void setCompleteFlagInner(PkInfobit pk,int complete){
        this.attrInfManager.setPkInfobit(pk);
        boolean b=false;
        if (complete==1){b=true;}
        if(this.attrInfManager.getCompletedState(this.attrInfManager.getCompletedType(1))!=b){
            if (complete==1){
               this.attrInfManager.setInfCompleted(this.attrInfManager.getCompletedType(1));
            }else
               if(complete==0){
                   this.attrInfManager.unsetInfCompleted( this.attrInfManager.getCompletedType(1));
               }
        }

    }

    /**
     * Same pattern for completion type 2.
     */
    private void setCompleteFlagCatchwords(PkInfobit pk,int complete){
        this.attrInfManager.setPkInfobit(pk);
        boolean b=false;
        if(complete==1){b=true;}
        if(this.attrInfManager.getCompletedState(this.attrInfManager.getCompletedType(2))!=b){
            if(complete==1){
               this.attrInfManager.setInfCompleted(this.attrInfManager.getCompletedType(2));
            }else
                if(complete==0){
                    this.attrInfManager.unsetInfCompleted(this.attrInfManager.getCompletedType(2));
                }
        }
    }

    /**
     * Copies the stored creation timestamp onto the key's primary key object.
     */
    public void getDateCreation(ModuleKey key){
      PkInfobit pkIb=key.getInfobitPk();
      RecordInfobit rec=this.infManager.getInfobit(pkIb);
      java.sql.Timestamp ts=rec.getDateCreation();
      pkIb.setDateCreation(ts);
    }

    /**
     * Resolves the stored language id and infobit type id into records and sets them on the key.
     */
    public void getKeyStringInfo(ModuleKey key){
        PkInfobit pkIb=key.getInfobitPk();
        RecordInfobit rec=this.infManager.getInfobit(pkIb);
        int lang=rec.getIdLanguage();
        RecordLanguage recLang=this.infManager.getInfobitLanguage(lang);
        key.setLanguage(recLang);
        int type=rec.getIdInfobitType();
        RecordInfobitType recType=this.infManager.getInfTypeById(type);
        key.setKind(recType);
    }


    /**
     * Same pattern for completion type 3; exceptions are printed to the error stream instead of
     * propagating.
     */
    private void setCompleteFlagClass(PkInfobit pk,int complete){
        this.attrInfManager.setPkInfobit(pk);
        boolean b=false;
        if(complete==1){b=true;}
        try{
           boolean currstate=this.attrInfManager.getCompletedState(this.attrInfManager.getCompletedType(3));
           if( currstate!=b ){
               if(complete==1){
                   this.attrInfManager.setInfCompleted(this.attrInfManager.getCompletedType(3));
               }else
                   if(complete==0){
                       this.attrInfManager.unsetInfCompleted(this.attrInfManager.getCompletedType(3));
                   }
           }
       }catch(Exception ex){
            ex.printStackTrace();
       }
      }

     /**
      * Records that the module at imKey is used by the script at scriptKey at the given position;
      * the manager receives the script key first.
      */
     public boolean moduleUsedIn(PkInfobit imKey, PkInfobit scriptKey,int order){
          return this.infManager.addCompoundRelation(scriptKey,imKey, order, null) ;
     }

    /**
     * The same as moduleUsedIn, with the arguments in script-first order.
     */
    public void scriptUses(PkInfobit scriptKey, PkInfobit imKey,int order){
        moduleUsedIn( imKey,   scriptKey, order);
    }

    /**
     * Returns the string-key records of the scripts that use the infobit; getSuperScript scans
     * these.
     */
    public Vector getScriptsUses(PkInfobit pk){
        return this.infManager.getUsedInScripts(pk);
    }

    /**
     * Loads the link with this id within the script and returns the from and to keys. Position 0
     * is null when the from infobit is not a script, and position 1 holds the target.
     */
    public ModuleKey[] getLink(PkInfobit script, int linkId){
        PkInfobitLink pkLink=new PkInfobitLink(linkId, script);
        RecordInfobitLink recLink=this.infManager.getLink(pkLink);
        PkInfobit fromPk=recLink.getPkFromInfobit();
        PkInfobit toPk=recLink.getPkToInfobit();
        ModuleKey key1= new ModuleKey(fromPk);
        ModuleKey key2= new ModuleKey(toPk);
        if(!key1.isScript()){
            key1=null;
        }
        ModuleKey[] result=new ModuleKey[2];
        result[0]=key1;
        result[1]=key2;
        return result;
    }

    /**
     * Wraps each stored link record of the module in a Link, keeping the manager's order.
     */
    public Vector getLinks(InfoModule im){
        PkInfobit pk=im.getKey().getInfobitPk();
        Vector ls=this.infManager.getLinks(pk);
        Vector links=new Vector();
        for( int i=0; i<ls.size(); i++){
           Link link=new Link( (RecordInfobitLink)ls.elementAt(i));
           links.add(link);
        }
        return links;
    }

    /**
     * Collects links from the script's elements: text modules contribute links found in their
     * content, which is loaded from the database for each one, and picture bundles contribute
     * links found in a non-null caption. Other element types contribute none.
     */
    public Vector getContaintedLinks(InfoModule script){
        Vector links =new Vector();
        Vector elements=this.getScriptElemets(script.getInfobitPk());
        for(int i=0; i<elements.size(); i++){
            RecordStringKeyInfobit rec=(RecordStringKeyInfobit)elements.elementAt(i);
            ModuleKey mk=new ModuleKey(rec);
            InfoModule im= new InfoModule(mk);
            Vector l=null;
            if(im.isText()){
               im.getOnlyContentFromDB();
               l=LinkFilter.getAllLinks(im.getContentAsString());
            } else if(im.isPicBundle()){
               String caption=im.getCaption();
               if(caption!=null){
                 l=LinkFilter.getAllLinks(im.getCaption());
               }
            }
            if(l!=null){
               for(int j=0;j<l.size();j++){
                 Link link=(Link)l.elementAt(j);
                 links.add(link);
               }
            }
         }
         return links;
    }



    /**
     * Rewrites the script's element list by deleting the old compound relations and then relating
     * each module item again at its position. The order counter advances for every item, including
     * non-module items, so their positions stay reserved. The commit depends on the delete and the
     * caption updates; the results of the relation inserts are not checked.
     */
    public void updateScript(Script script){
       ModuleKey mk=script.getModuleKey();
       this.beginTransaction();
       boolean res=false;
       if(mk!=null){
          res=this.infManager.delCompRelation( mk.getInfobitPk());
       }
       ScriptItem item;
       script.toInfoModule();
       int order=1;
       for( Enumeration en=script.elements(); en.hasMoreElements(); ){
         item=(ScriptItem)en.nextElement();
         if(item.isInfoModule()){
            ModuleKey imKey=item.getKey();
            if(item.isCaption()){
              this.attrInfManager.setPkInfobit(imKey.getInfobitPk());
              // Caption items store their level as text in the caption attribute, which
              // getScriptElemets parses back. Once res is false, later caption updates are
              // skipped.
              if(res){res=this.attrInfManager.updCaption( ""+item.getLevel() );}
            }
            this.scriptUses( mk.getInfobitPk(), imKey.getInfobitPk(), order );
         }
         order++;
       }
       this.endTransaction(res);
    }


    /**
     * Saves the bundle's content and expose, then replaces its relations with up to five pictures
     * at positions 0 to 4, skipping empty slots. It runs without an explicit transaction.
     */
    public void updatePictureBundle(PictureBundle picBund) {
        ModuleKey mk = picBund.getModuleKey();
        if(mk != null) this.infManager.delCompRelation(mk.getInfobitPk());
        InfoModule im=picBund.toInfoModule();
        im.putContentIntoDB(true);
        im.updateExposeIntoDB();

        ModuleKey smallKey = picBund.getPicture(0);
        if(smallKey != null)this.moduleUsedIn( smallKey.getInfobitPk(), mk.getInfobitPk(), 0);

        ModuleKey mediumKey = picBund.getPicture(1);
        if(mediumKey != null)this.moduleUsedIn( mediumKey.getInfobitPk(), mk.getInfobitPk(), 1);

        ModuleKey largeKey = picBund.getPicture(2);
        if(largeKey != null)this.moduleUsedIn( largeKey.getInfobitPk(), mk.getInfobitPk(), 2);

        ModuleKey sonder1Key = picBund.getPicture(3);
        if(sonder1Key != null)this.moduleUsedIn( sonder1Key.getInfobitPk(), mk.getInfobitPk(), 3);

        ModuleKey sonder2Key = picBund.getPicture(4);
        if(sonder2Key != null)this.moduleUsedIn( sonder2Key.getInfobitPk(), mk.getInfobitPk(), 4);

    }

    /**
     * Saves the pack and relates up to two pictures at positions 0 and 1 inside a transaction.
     * Whether it commits or rolls back depends only on whether deleting the old relations
     * succeeded.
     */
    public void updatePicPack(PicPack pack) {
        ModuleKey mk = pack.getModuleKey();
        Log.message("InfoModuleDB.updatePicPack() 1");
        this.infManager.beginTransaction();
        boolean rez=false;
        if(mk != null) rez=this.infManager.delCompRelation(mk.getInfobitPk());
        Log.message("InfoModuleDB.updatePicPack() 2");
        InfoModule im=pack.toInfoModule();
        im.putContentIntoDB(true);
        im.updateExposeIntoDB();
        Log.message("InfoModuleDB.updatePicPack() 3");
        ModuleKey photoKey = pack.getPicture(0);
        if(photoKey != null) this.moduleUsedIn( photoKey.getInfobitPk(), mk.getInfobitPk(), 0);

        ModuleKey techKey = pack.getPicture(1);
        if(techKey != null) this.moduleUsedIn( techKey.getInfobitPk(), mk.getInfobitPk(), 1);
        this.infManager.endTransaction();
        if(rez){
            this.infManager.commitAll();
        }else{
            this.infManager.rollbackAll();
        }

    }



    /**
     * Saves content and expose, then relates each element at its index. rez carries through the
     * loop, so once an insert fails, or the old relations could not be deleted, the remaining
     * elements are skipped and the transaction is rolled back.
     */
    public void updateLingoPack(LingoPack pack) {
        ModuleKey mk = pack.getModuleKey();
        Log.message("InfoModuleDB.updateLingoPack() 1");
        this.infManager.beginTransaction();
        boolean rez=false;
        if(mk != null) rez=this.infManager.delCompRelation(mk.getInfobitPk());
        Log.message("InfoModuleDB.updateLingoPack() 2");
        InfoModule im=pack.toInfoModule();
        im.putContentIntoDB(true);
        im.updateExposeIntoDB();
        Log.message("InfoModuleDB.updateLingoPack() 3");

        Vector el=pack.getElements();
        for(int i=0; i<el.size();i++){
            ModuleKey k=(ModuleKey)el.elementAt(i);
            Log.message("InfoModuleDB.updateLingoPack() x");
            if(rez){rez=this.moduleUsedIn( k.getInfobitPk(), mk.getInfobitPk(), i );}
        }
        this.infManager.endTransaction();
        if(rez){
            this.infManager.commitAll();
        }else{
            this.infManager.rollbackAll();
        }

    }

    /**
     * Replaces the relations with the still picture at position 0 and the animation at position 1,
     * skipping whichever is missing.
     */
    public void updateAnimationBundle(AnimationBundle aniBund) {
        ModuleKey mk = aniBund.getModuleKey();
        if(mk != null){
           this.infManager.delCompRelation(mk.getInfobitPk());
        }
        InfoModule im=aniBund.toInfoModule();
        im.putContentIntoDB(true);
        im.updateExposeIntoDB();
        ModuleKey stillKey = aniBund.getStillPicture();
        if(stillKey != null) this.moduleUsedIn( stillKey.getInfobitPk(), mk.getInfobitPk(), 0);

        ModuleKey animationKey = aniBund.getAnimation();
        if(animationKey != null) this.moduleUsedIn( animationKey.getInfobitPk(), mk.getInfobitPk(), 1);

    }

    /**
     * Same layout as the animation bundle: still picture at 0, video at 1.
     */
    public void updateVideoBundle(VideoBundle videoBund) {
        ModuleKey mk = videoBund.getModuleKey();
        if(mk != null){
           this.infManager.delCompRelation(mk.getInfobitPk());
        }
        InfoModule im=videoBund.toInfoModule();
        im.putContentIntoDB(true);
        im.updateExposeIntoDB();
        ModuleKey stillKey = videoBund.getStillPicture();
        if(stillKey != null) this.moduleUsedIn( stillKey.getInfobitPk(), mk.getInfobitPk(), 0);

        ModuleKey videoKey = videoBund.getVideo();
        if(videoKey != null) this.moduleUsedIn( videoKey.getInfobitPk(), mk.getInfobitPk(), 1);

    }



    /**
     * insertCaption and updateCaption do the same thing: they make the module current on the
     * attribute manager and write its caption attribute.
     */
    public void insertCaption(InfoModule im) {
        this.attrInfManager.setPkInfobit(im.getInfobitPk());
        this.attrInfManager.updCaption(im.getCaption());
    }

    public void updateCaption(InfoModule im){
        this.attrInfManager.setPkInfobit(im.getInfobitPk());
        this.attrInfManager.updCaption(im.getCaption());
    }

    /**
     * Asks the manager whether any compound relation uses the infobit.
     */
    public boolean isUsedInScript(ModuleKey key) {
        return this.infManager.isUsedInfobit(key.getInfobitPk());
    }

    public Vector getMostUsedAdditive(int mainKeyword){
        return this.attrInfManager.getMostUsedAdditives(mainKeyword);

    }

    /**
     * Makes the key current on the attribute manager and returns its catchwords; the initial empty
     * vector is replaced by the manager's result.
     */
    public Vector getCatchwords(ModuleKey key) {
        Vector catchWords = new Vector();
        this.attrInfManager.setPkInfobit(key.getInfobitPk());
        catchWords = this.attrInfManager.getCatchWords();
        return catchWords;
    }

    /**
     * Class types come from the static classification manager.
     */
    public Vector getCategories() {
        return this.clsManager.getClassTypes();
    }

   public Vector getClasses(int clstype) {
        return this.clsManager.getClassValue(clstype);
    }

    public void putMainKeyword(String word) {
        this.attrInfManager.addMainKeyword(word,null);
    }

    public void putAdditiveKeyword(String word) {
        this.attrInfManager.addAdditiveKeyword(word,null);
    }


    /**
     * Passes kind 1, getAdditiveKeywords passes 2, and the not-proofed lists below use the same
     * two values.
     */
    public Vector getMainKeywords() {
        Vector words = this.attrInfManager.getKeywords(1);
        return words;
    }

    public Vector getAdditiveKeywords() {
        return this.attrInfManager.getKeywords(2);
    }

    /**
     * Builds the finders for the expressions and turns each found record into a module with its
     * expose loaded. With newSearch, the stored query, tables and history are cleared first;
     * without it, the expressions are added to the previous search's finders. Returns an empty
     * vector when building fails.
     */
    public Vector searchModules(Vector expressions, boolean newSearch, boolean saveQuery) {
        Vector searchResult = new Vector();
        Vector result = null;
        if (newSearch) {
            this.query.removeAllElements();
            this.tables.removeAllElements();
            queryHistory.removeAllElements();
        }
        result= this.builtQuery(expressions);
        if (result != null) {
            for (int i = 0; i < result.size(); i++) {
                // The condition holds only for index 1: the first module loads its attributes
                // normally, and from the second one on the attribute manager is told to reuse its
                // prepared statement. The flag is reset after the loop.
                if ( (i>0) && (i<2) ){
                    attrInfManager.setReuseInfAttrStmt(true);
                }
                RecordStringKeyInfobit rec = (RecordStringKeyInfobit) result .elementAt(i);
                InfoModule im = new InfoModule(new ModuleKey(rec));
                im.getExposeFromDB();
                searchResult.add(im);
            }
            attrInfManager.setReuseInfAttrStmt(false);
            return searchResult;
        } else {
            return searchResult;
        }


    }

    /**
     * Turns each SearchExpression into finder objects according to its attribute code, appends
     * them to the shared query vector and adds the tables they need. It then appends an ordering
     * by infobit type, records the pair in queryHistory and runs the search. A value of the wrong
     * type or format adds a message to errors and returns null.
     */
    private  Vector builtQuery(Vector expressions){
        int i=0;
        Enumeration en=expressions.elements();
        while(en.hasMoreElements()){
            SearchExpression ex=(SearchExpression)en.nextElement();
            if(ex.attribute==0){ // id infobit, possibly with wildcards
                 String val=(String)ex.value;
                 // Any of *, _, ? or % makes the id a pattern. "12*" uses a like-finder, "123" an
                 // exact id, and "12a" fails to parse and ends the build with null.
                 boolean val1=(val.indexOf('*')!=-1)|(val.indexOf('_')!=-1)|(val.indexOf('?')!=-1)|(val.indexOf('%')!=-1);
                 if(val1){
                     FinderIdInfobitLike fidlike=new FinderIdInfobitLike("i.");
                     fidlike.setIdInfobit(val);
                     this.query.addElement(fidlike);
                 }else{
                   FinderIdInfobit finder=new FinderIdInfobit("i.");
                   int idinf=0;
                   try{idinf=Integer.parseInt(val);}
                   catch(Exception exep){
                       errors.addElement("Incorrect id infobit format!");
                       Log.error("Incorrect id infobit format!");
                       return null;
                   }

                   finder.setId(idinf);
                   this.query.addElement(finder);
                 }
            }else if(ex.attribute==11){ // id infobit_to
               // The relation table is added so that the compound_relation finder below can refer
               // to it.
               this.tables.addElement("compound_relation");
               int idinf=0;
               try{idinf=Integer.parseInt((String)ex.value);}
               catch(Exception exep){
                  errors.addElement("Incorrect id infobit_to format!");
                  Log.error("Incorrect id infobit_to format!");
                  return null;
               }
               FinderByIdInfobitTo fto=new FinderByIdInfobitTo("compound_relation.");
               fto.setId(idinf);
               this.query.addElement(fto);

           }else if(ex.attribute==4){ // language
                int idinf=0;
                try{idinf=((RecordLanguage)ex.value).getId();}
                catch(Exception exep){
                    errors.addElement("Incorrect id language format!");
                    Log.error("Incorrect id language format!");
                    return null;
                }
               FinderPkLanguage flang=new FinderPkLanguage("i.");
               flang.setId(idinf);
               this.query.addElement(flang);
            }else if(ex.attribute==5){ // name
               FinderByName fname=new FinderByName("like",(String)ex.value );
               fname.setAlterTable("i.");
               this.query.addElement(fname);
            }else if (ex.attribute==1){ // infobit type
                    FinderPkInfobitType ftype=new FinderPkInfobitType("i.");
                    RecordInfobitType rec=(RecordInfobitType)ex.value;
                    try{
                        ftype.setIdInfobitType(rec.getIdInfobitType());
                        ftype.setIdDataType(rec.getIdDataType());
                    }catch(Exception exept){
                       errors.addElement("Incorrect type format!");
                       Log.error("Incorrect type format!");
                       return null;
                    }
                    this.query.addElement(ftype);
                    // Types named "IJ" or "IG" also add a picture finder with an empty table
                    // prefix.
                    if(rec.getName().equals("IJ")|rec.getName().equals("IG")){
                        FinderInfPic finderPic = new FinderInfPic("");
                        this.query.addElement(finderPic);
                    }
              }else if(ex.attribute==2){ // structure path
                    // Path and caption searches need two finders on the attribute table: one fixes
                    // the attribute id, the other matches its value with like.
                    this.tables.addElement("infobit_attr");
                    FinderPkAttribute fattribute=new FinderPkAttribute("a.");
                    fattribute.setId(this.attrInfManager.idAttrPfad);
                    FinderByInfAttrValue fattrvalue=new FinderByInfAttrValue("like",(String)ex.value);
                    fattrvalue.setAlterTable("a.");
                    this.query.addElement(fattribute);
                    this.query.addElement(fattrvalue);
             }else if(ex.attribute==6){ // id user
                    int idusr=0;
                    // The value must be an Integer; a null or another type throws here and ends
                    // the build.
                    try{idusr=(Integer)ex.value;}
                    catch(Exception exept){
                        errors.addElement("Incorrect id user format!");
                        Log.error("Incorrect id user format!");
                        return null;
                    }
                    FinderPkUsers fuser=new FinderPkUsers("i.");
                    fuser.setId(idusr);
                    this.query.addElement(fuser);

             }else if(ex.attribute==7){ // description
                 FinderByDescription fdescr=new FinderByDescription("like",(String)ex.value);
                 this.query.addElement(fdescr);
             }else if(ex.attribute==8){ // caption
                  this.tables.addElement("infobit_attr");
                  FinderPkAttribute fattribute=new FinderPkAttribute("a.");
                  fattribute.setId(this.attrInfManager.idAttrCaption);
                  FinderByInfAttrValue fattrvalue=new FinderByInfAttrValue("like",(String)ex.value);
                  fattrvalue.setAlterTable("a.");
                  this.query.addElement(fattribute);
                  this.query.addElement(fattrvalue);
             }else if(ex.attribute==13){ // behave
                 FinderPkBehave fbehave=new FinderPkBehave("i.");
                 RecordBehave rec =(RecordBehave)ex.value;
                 int id=rec.getId();
                 fbehave.setId(id);
                 this.query.addElement(fbehave);

             }else if(ex.attribute==9){ // creation date range
                 FinderByDate fdate=new FinderByDate("i.");
                 java.sql.Date datebegin=(java.sql.Date)ex.value;
                 java.sql.Date dateend=(java.sql.Date)ex.value2;
                 try{
                    // Either date bound may be null, which leaves that side of the range open.
                    if(datebegin!=null){fdate.setDateBegin(new Timestamp(datebegin.getTime()));}
                    if(dateend!=null){fdate.setDateEnd(new Timestamp(dateend.getTime()));}
                 }catch(Exception exept){
                    errors.addElement("Incorrect date format!");
                    Log.error("Incorrect date format!!",exept);
                    return null;
                 }
                 this.query.addElement(fdate);
              }else if(ex.attribute==12){ // content text
                    this.tables.addElement("content");
                    FinderByInfContent fcont=new FinderByInfContent("i.");
                    fcont.setValue( (String)ex.value );
                    this.query.addElement(fcont);
              }else if(ex.attribute==14){ // classes
                    // One attribute finder per selected class. The attribute table is added only
                    // when at least one class was given, so an empty vector adds nothing.
                    Vector cls=(Vector)ex.value;
                    boolean in=false;
                            RecordAttribute rec=null;
                            for (int cz=0;cz<cls.size();cz++){
                                 rec= (RecordAttribute)cls.elementAt(cz);
                                 FinderPkAttribute fattr=new FinderPkAttribute("a.");
                                 fattr.setId(rec.getId());
                                 Log.message("InfoModuleDB.builtQuery() " +  rec.getName() );
                                 this.query.addElement(fattr);
                                 in=true;
                            }
                            if(in){
                                this.tables.addElement( "infobit_attr");
                            }
            }else if(ex.attribute==15){ // keywords
                Vector keywords=(Vector)ex.value;
                RecordCatchWord rec=null;
                boolean in=false;
                for (int cz=0;cz<keywords.size();cz++){
                    rec= (RecordCatchWord)keywords.elementAt(cz);
                    FinderByCatchword fc= new FinderByCatchword("a.");
                    fc.setMainKeyword( rec.getMainKeyword() );
                    // The finder is added before the additive keyword is set; the setting still
                    // counts because the query holds the same object. Blank additives are left
                    // out.
                    this.query.addElement(fc);
                    String adkw=rec.getAdditiveKeyword();
                    if (adkw!=null && adkw.trim().length()>0 ){
                       fc.setAdditiveKeyword(adkw);
                    }
                    in=true;
                }
                if(in){
                     this.tables.addElement( "infobit_attr");
                }
            }

          i++;
        }
        OrderbyInfType order=new OrderbyInfType("i.");
        this.query.addElement(order);
        // The history entry holds references to the live query and tables vectors, not copies, so
        // later changes to them also show up in stored entries.
        Object[] o= new Object[2];
        o[0]=query;
        o[1]=tables;
        this.queryHistory.addElement(o);
        Vector rezV=infManager.searchInfobits(this.query,this.tables);
        return rezV;
    }


    /**
     * Text containing a dot is read as day.month.year, split at the first and the last dot, and
     * rearranged to year-month-day for Date.valueOf. Other text must already be in that form.
     * Date.valueOf throws IllegalArgumentException for anything else.
     */
    public java.sql.Date parseDate(String date) {

        java.sql.Date newdate = null;
        String year = "";
        String month = "";
        String day = "";

        if (date.indexOf(".") != -1) {
            day = date.substring(0, date.indexOf("."));
            month = date.substring(date.indexOf(".") + 1, date.lastIndexOf("."));
            year = date.substring(date.lastIndexOf(".") + 1, date.length());
            newdate = java.sql.Date.valueOf(year + "-" + month + "-" + day);
        } else {
            newdate = java.sql.Date.valueOf(date);
        }

        return newdate;

    }


    /**
     * Replaces the module's classifications of one class type: the old ones are deleted before the
     * given values are added.
     */
    public void updateClassification(InfoModule im, int clstype, Vector values) {
        this.clsManager.setPkInfobit(im.getInfobitPk());
        this.clsManager.delInfClassification(clstype);
        this.clsManager.addInfClassification(values);
    }


    /**
     * Replaces the current user's stored search result list through the raw connection. All rows
     * for the user's shortcut are deleted, then each element, which must be a String key, is
     * inserted. The insert runs even when the delete failed, and each failure shows an error
     * dialog.
     */
    public void setLastSearchResult(Vector modules) {
        try {
            PreparedStatement delLastResult = connection.prepareStatement(
                "delete from lastSearchResult where user = ?");
            delLastResult.setString(1, Main.user.getShortcut());
            delLastResult.executeUpdate();
            delLastResult.close();
        } catch (SQLException e) {
            new Error("setLastSearchResult error ! " + e );
            Log.error("setLastSearchResult error !",  e);
        }
        try {
            PreparedStatement ins = connection.prepareStatement(
                "insert lastSearchResult (schluessel, user) values (?, ?)");

            for (Enumeration en = modules.elements(); en.hasMoreElements(); ) {
               ins.setString(1, (String) en.nextElement());
               ins.setString(2, Main.user.getShortcut());
               ins.executeUpdate();
           }

           ins.close();

           return;
        }
        catch (SQLException e) {
            new Error("database error ! " + e );
            Log.error("database error !",  e);
        }
    }

    /**
     * Replays the first recorded search, restores it as the current query and tables, and loads
     * each result's expose. With no history, an empty vector is returned.
     */
    public Vector getLastResult() {
        Vector searchResult = new Vector();
        if( queryHistory.size()>0){

          Object[] o=(Object[])queryHistory.elementAt(0);
          this.query=(Vector)o[0];
          this.tables=(Vector)o[1];

          Vector result=infManager.searchInfobits(this.query,this.tables);
          if (result != null) {
              for (int i = 0; i < result.size(); i++) {
                  RecordStringKeyInfobit rec = (RecordStringKeyInfobit) result.elementAt(i);
                  InfoModule im = new InfoModule(new ModuleKey(rec));
                  im.getExposeFromDB();
                  searchResult.add(im);
              }
              return searchResult;
          }

        }
        return searchResult;
    }

    public Vector getClassification(InfoModule im, int clstype) {
        Vector classifications=new Vector();
        this.clsManager.setPkInfobit( im.getInfobitPk() );
        classifications=this.clsManager.getInfClassification(clstype);
        return classifications;
    }

    /**
     * Drops duplicates that share both the main and the additive keyword id, keeping the first:
     * (3,7), (3,7), (3,8) leave two entries. It then deletes all of the module's catchwords and
     * inserts the remaining ones, stamped with its id and creation date, in one transaction. The
     * commit depends on the delete succeeding and the insert not throwing.
     */
    public void updateKeywords(InfoModule im, Enumeration en) throws IOException{
       Vector recs= new Vector();
       while(en.hasMoreElements()){
            RecordCatchWord tkw=(RecordCatchWord)en.nextElement();
            RecordCatchWord kw=null;
            boolean compares=false;
            for(int i=0;i<recs.size();i++){
               kw=(RecordCatchWord)recs.elementAt(i);
               if( (kw.getIdAdditiveKeyword()==tkw.getIdAdditiveKeyword()) & ( kw.getIdMainKeyword()==tkw.getIdMainKeyword() )){
                   compares=true;
               }
            }
            if(!compares){
                 recs.add(tkw);
            }
       }

       en=recs.elements();

       this.attrInfManager.setPkInfobit( im.getKey().getInfobitPk() );
       this.attrInfManager.beginTransaction();
       boolean result=this.attrInfManager.delAllInfCatchWords();
       Vector data=new Vector();
       int idInfobit=im.getKey().getInfobitPk().getIdInfobit();
       java.sql.Timestamp ts=im.getKey().getInfobitPk().getDateCreation();
       while (en.hasMoreElements()){
           RecordCatchWord reccatch=(RecordCatchWord)en.nextElement();
           reccatch.setIdInfobit(idInfobit);
           reccatch.setDateCreation(ts);
           data.addElement(reccatch);
       }

       int val=0;
       if(data.size()>0){
          try{
             val=this.attrInfManager.addCatchWords(data);
          }catch(Exception ex){ Log.error("",ex); result=false;}
       }

       if ( result ){
           this.attrInfManager.commitAll();
       }else{
           this.attrInfManager.rollbackAll();
       }
       this.attrInfManager.unbindConnection();
    }

    /**
     * Starts with a blank placeholder user, then adds one User per loaded record with its log
     * name, name, default language and ask-language setting.
     */
    public Vector getUsers() {
        Vector users = new Vector();
        users.add(new User(" ", " ", 0, " ", " ", false));
        for (int i=0; i<listUsers.size(); i++){
           RecordUsers rec=(RecordUsers)listUsers.elementAt(i);
           users.add(new User(rec.getLogName(),rec.getName(),0,"",rec.getDefaultLanguage(),rec.getAskLanguage()));
        }
        return users;
    }

    public Vector fullTextSearch(String testString) {
        Vector searchResult = new Vector();
        return searchResult;
  }

 public boolean putNewClass(int cat, String newClass) {
     boolean result = false;
      return result;

 }

 /**
  * Builds one preselection per module, all for the current user, and saves them in one transaction
  * that commits only on success.
  */
 public void savePreselections(Vector preselections){
   RecordPreselectedInfobit[] recs= new RecordPreselectedInfobit[preselections.size()];
   for(int i=0;i<recs.length;i++){
       RecordPreselectedInfobit rec=new RecordPreselectedInfobit();
       rec.setPkInfobit(  (  (InfoModule)preselections.elementAt(i))  .getInfobitPk()    );
       // The current user comes from Main.user's shortcut, matched by geIdUser against trimmed
       // stored log names.
       rec.setIdUser( this.geIdUser(Main.user.getShortcut()).getId()   );
       recs[i]=rec;
   }
   this.infManager.beginTransaction();
   boolean result=this.infManager.savePreselection(this.geIdUser(Main.user.getShortcut()).getId(),recs);
   if ( result ){
       this.infManager.commitAll();
   }else{
       this.infManager.rollbackAll();
   }
   this.infManager.unbindConnection();
 }


   /**
    * Copies the manager's not-proofed main keywords (kind 1) into a new vector, so changing the
    * returned vector does not change the manager's.
    */
   public Vector getNotProofedKeywords(){
       Vector newVector=new Vector();
       Vector kwV=this.attrInfManager.getNonProofedKeywords(1);
       for(int i=0;i<kwV.size();i++){
           newVector.add( kwV.elementAt(i) );
       }
       return newVector;

   }

   /**
    * Same copy for additive keywords (kind 2).
    */
   public Vector getNotProofedAdditives(){
       Vector newVector=new Vector();
       Vector aV=this.attrInfManager.getNonProofedKeywords(2);
       for(int i=0;i<aV.size();i++){
           newVector.add( aV.elementAt(i) );
       }
       return newVector;
   }

   /**
    * Marks the keyword with this id as proofed.
    */
   public boolean proofedKeyword(int keyword,String table){
       return this.attrInfManager.setProofedKeyword(keyword);
   }


   /**
    * Renames a keyword in the given keyword table and then in the catchwords table. There the
    * column is mainKeyword for the table "mainKeywords" and additive for any other name. The two
    * updates are independent: a failure in the first still lets the second run, and each failure
    * only shows an error dialog.
    */
   public void updateKeyword(String oldWord, String newWord, String table) {
       try {
           PreparedStatement updateKeyWord = connection.prepareStatement(
               "update " + table+
               " set keyword = ? where keyword = ?");
           updateKeyWord.setString(1, newWord);
           updateKeyWord.setString(2, oldWord);
           updateKeyWord.executeUpdate();
           updateKeyWord.close();
       }
       catch (SQLException e){
         new Error("updateKeyword error ! " +  e );
       }
       String field = "";
       if (table.equals("mainKeywords")){
           field = "mainKeyword";
       }
       else{
           field = "additive";
       }
       try {
           PreparedStatement updateKeyWord = connection.prepareStatement(
               "update catchwords"+
               " set "+field+" = ? where "+field+" = ?");
           updateKeyWord.setString(1, newWord);
           updateKeyWord.setString(2, oldWord);
           updateKeyWord.executeUpdate();
           updateKeyWord.close();
     }
     catch (SQLException e){
       new Error("updateKeyword error ! " +  e );
     }
  }

    /**
     * Runs a query on the raw connection and returns every row as its column values, each followed
     * by a space, with a newline after each row; SQL nulls appear as "null". Example: two rows
     * with columns x and y give "x y \nx y \n". On SQLException the exception text is returned
     * instead.
     */
    public String executeSQL(String statement){
        String resultString="";
        try{
          Statement s=connection.createStatement();
          ResultSet rs=s.executeQuery(statement);
          boolean more =rs.next();
          ResultSetMetaData rsmd = rs.getMetaData();
          int numberOfColumns = rsmd.getColumnCount();
          while(more){
              String row="";
              for(int i=1;i<=numberOfColumns;i++){
                 String w=rs.getString(i);
                 row+=w+" ";
              }
              resultString+=row+"\n";
              more=rs.next();
          }
          rs.close();
          s.close();
          return resultString;
        }catch(SQLException e){
         Log.error("",e);
         resultString=e.toString();

        }
        return resultString;
    }



    /**
     * Returns a copy of the collected messages and clears the originals, so each message is
     * reported only once.
     */
    public Vector getErrors(){
        Vector returnVector=new Vector(this.errors);
        this.errors.removeAllElements();
        return returnVector;
    }


    /**
     * Counts infobits of the type named "SC". This type, like those counted by the following
     * methods, must exist in infTypesV.
     */
    public int getAmountOfScripts(){
        int amount=0;
        amount=this.infManager.countInfobitByType(this.getInfTypeByName("SC").getIdInfobitType());

        return amount;
    }

    public int getAmountOfPicBundles(){
        int amount=0;
        amount=this.infManager.countInfobitByType(this.getInfTypeByName("IM").getIdInfobitType());
        return amount;

    }

    public int getAmountOfAnimations(){
        int amount=0;
        amount=this.infManager.countInfobitByType(this.getInfTypeByName("AN").getIdInfobitType());


        return amount;

    }

    public int getAmountOfVideos() {
// infobit_type code video
        int amount=0;
        amount=this.infManager.countInfobitByType(this.getInfTypeByName("VI").getIdInfobitType());

        return amount;
    }

    public int getAmountOfTexts() {
// 	infobit_type code text
        int amount=0;
        amount=this.infManager.countInfobitByType(this.getInfTypeByName("TH").getIdInfobitType());

        return amount;
    }

    /**
     * Adds the counts for the types named "IJ" and "IG".
     */
    public int getAmountOfPictures() {
// infobit_type code picture
        int amount=0;
        amount=this.infManager.countInfobitByType(this.getInfTypeByName("IJ").getIdInfobitType());
        amount+=this.infManager.countInfobitByType(this.getInfTypeByName("IG").getIdInfobitType());
        return amount;

    }

    public int getAmountOfLiteratures() {
// infobit_type code literature
        int amount=0;
        amount=this.infManager.countInfobitByType(this.getInfTypeByName("LI").getIdInfobitType());
        return amount;
    }

    /**
     * Loads the script's elements in relation order and loads each element's attributes. For type
     * "CP", the caption attribute is parsed as the element's level, with a missing or empty
     * caption counted as 0; a non-numeric caption makes parseInt throw. Returns null when the
     * manager returns null.
     */
    public Vector getScriptElemets(PkInfobit pkscript){
      Vector data = null;
      Vector res=this.infManager.getCompoundRelation(pkscript);
      if( res!= null){
          for(int i=0;i<res.size(); i++){
              RecordStringKeyInfobit rec=( RecordStringKeyInfobit )res.elementAt(i);
              PkInfobit pk=(PkInfobit)rec.getPrimaryKey();
              this.attrInfManager.findInfAttributes(pk);
              String s=this.attrInfManager.getCaption();
              if(  rec.getInfobitTypeName().trim().equals("CP")  ){
                  if( (s==null)||(s.equals("")))s="0";
                  int caption= Integer.parseInt(s);
                  ((RecordStringKeyInfobit)res.elementAt(i)).setLevel(caption);
              }
          }
          return res;

      }else{
          return res;
      }
    }

    /**
     * The same level lookup for a single key, stored on the key's own record.
     */
    public void getLevel(ModuleKey key){

        RecordStringKeyInfobit rec=key.getRecordStringKey();
        PkInfobit pk=(PkInfobit)rec.getPrimaryKey();
        this.attrInfManager.findInfAttributes(pk);
        String s=this.attrInfManager.getCaption();
        if(  rec.getInfobitTypeName().trim().equals("CP")  ){
           if( (s==null)||(s.equals("")))s="0";
           int caption= Integer.parseInt(s);
           rec.setLevel(caption);
        }
    }


    /**
     * Returns the bundle's related elements and loads each one's attributes into the attribute
     * manager along the way; a null result is passed through.
     */
    public Vector updateAnimationBundle(ModuleKey mk){

      Vector  res=this.infManager.getCompoundRelation(mk.getInfobitPk());
      Vector data=null;
      if(res!=null){
        for(int i=0;i<res.size();i++){
            RecordStringKeyInfobit rec=(RecordStringKeyInfobit)res.elementAt(i);
            PkInfobit pk=(PkInfobit)rec.getPrimaryKey();
            this.attrInfManager.findInfAttributes(pk);
        }
        return res;
      }else{
          return res;
      }
    }




    /**
     * Same walk for a video bundle's elements.
     */
    public Vector getVideoBundleElements(ModuleKey mk) {
      Vector  res=this.infManager.getCompoundRelation(mk.getInfobitPk());
      Vector data=null;
      if(res!=null){
        for(int i=0;i<res.size();i++){
            RecordStringKeyInfobit rec=(RecordStringKeyInfobit)res.elementAt(i);
            PkInfobit pk=(PkInfobit)rec.getPrimaryKey();
            this.attrInfManager.findInfAttributes(pk);
        }
        return res;
      }else{
          return res;
      }

    }

    /**
     * Same walk for an animation bundle's elements.
     */
    public Vector getAniBundleElements(ModuleKey mk){
      Vector  res=this.infManager.getCompoundRelation(mk.getInfobitPk());
      Vector data=null;
      if(res!=null){
        for(int i=0;i<res.size();i++){
            RecordStringKeyInfobit rec=(RecordStringKeyInfobit)res.elementAt(i);
            PkInfobit pk=(PkInfobit)rec.getPrimaryKey();
            this.attrInfManager.findInfAttributes(pk);
        }
        return res;
      }else{
          return res;
      }
    }

    public Vector getLingoElements(ModuleKey mk){
      Vector  res=this.infManager.getCompoundRelation(mk.getInfobitPk());
      Vector data=null;
      if(res!=null){
        for(int i=0;i<res.size();i++){
            RecordStringKeyInfobit rec=(RecordStringKeyInfobit)res.elementAt(i);
            PkInfobit pk=(PkInfobit)rec.getPrimaryKey();
            // The count from findInfAttributes is only logged.
            int rz=this.attrInfManager.findInfAttributes(pk);
            Log.message("InfoModuleDB.getLingoElements() order?:" + rz );
        }
        return res;
      }else{
          return res;
      }
    }



    /**
     * Same walk for a picture bundle's elements.
     */
    public Vector getPicBundleElements(ModuleKey mk){

        Vector  res=this.infManager.getCompoundRelation(mk.getInfobitPk());
        Vector data=null;
        if(res!=null){
          for(int i=0;i<res.size();i++){
              RecordStringKeyInfobit rec=(RecordStringKeyInfobit)res.elementAt(i);
              PkInfobit pk=(PkInfobit)rec.getPrimaryKey();
              this.attrInfManager.findInfAttributes(pk);
          }
          return res;
        }else{
            return res;
        }
    }

    /**
     * Looks up the attribute type "infobitclass" in the static type table and returns its
     * attribute named "Glossar (Texte)", or null when that name is absent.
     */
    public RecordAttribute getGlossaryAttr(){
        String attribute_type_name="infobitclass";
        int id_attribute_type=((RecordAttributeType)BaseAttrManager.attrtypes.get(attribute_type_name)).getId();
        Hashtable attributes= this.attrInfManager.getAttributesByType(id_attribute_type);
        return (RecordAttribute)attributes.get("Glossar (Texte)");

    }

    /**
     * The same lookup for the attribute named "Literatur".
     */
    public RecordAttribute getLiteratureAttr(){
        String attribute_type_name="infobitclass";
        int id_attribute_type=((RecordAttributeType)BaseAttrManager.attrtypes.get(attribute_type_name)).getId();
        Hashtable attributes= this.attrInfManager.getAttributesByType(id_attribute_type);
        return (RecordAttribute)attributes.get("Literatur");


    }

    /**
     * Searches for an infobit with this id that also carries the glossary class attribute; any hit
     * means true.
     */
    public boolean isGlossary(InfoModule im){
        PkInfobit pk=im.getKey().getInfobitPk();
        String attribute_type_name="infobitclass";
        int id_attribute_type=((RecordAttributeType)BaseAttrManager.attrtypes.get(attribute_type_name)).getId();
        Hashtable attributes= this.attrInfManager.getAttributesByType(id_attribute_type);
        int attrId=((RecordAttribute)attributes.get("Glossar (Texte)")).getId();

        Vector searchResult=new Vector();
        Vector result =new Vector();
        Vector tables=new Vector();
        tables.add("infobit_attr");

        Vector cond =new Vector();
        FinderPkAttribute fPkAttr=new FinderPkAttribute("a.");
        fPkAttr.setId(attrId);
        FinderIdInfobit fId = new FinderIdInfobit("i.");
        fId.setId(pk.getIdInfobit());

        cond.add(fPkAttr);
        cond.add(fId);
        result=this.infManager.searchInfobits(cond, tables);
        if(result!=null && result.size()>0){
           return true;
        }else{
            return false;
        }
    }

    /**
     * Returns every infobit that carries the glossary class attribute as a module; unlike
     * getAllPicBundles, the expose is not loaded here.
     */
    public Vector getAllGlossary(){
        String attribute_type_name="infobitclass";
        int id_attribute_type=((RecordAttributeType)BaseAttrManager.attrtypes.get(attribute_type_name)).getId();
        Hashtable attributes= this.attrInfManager.getAttributesByType(id_attribute_type);
        int attrId=((RecordAttribute)attributes.get("Glossar (Texte)")).getId();
        Vector searchResult=new Vector();
        Vector result=null;

        Vector tables=new Vector();
        tables.add("infobit_attr");

        Vector cond =new Vector();
        FinderPkAttribute fPkAttr=new FinderPkAttribute("a.");
        fPkAttr.setId(attrId);
        cond.add(fPkAttr);

        result=this.infManager.searchInfobits(cond, tables);
        for(int i=0; i<result.size();i++) {
            RecordStringKeyInfobit rec=(RecordStringKeyInfobit)result.elementAt(i);
            ModuleKey mk=new ModuleKey(rec);
            InfoModule im=new InfoModule(mk);
            searchResult.add(im);
        }
        return searchResult;
    }

    /**
     * Searches by the type named "IM" and loads the expose of each hit. An unknown type name makes
     * getInfTypeByName return null, so the setter call throws, and the method records an error and
     * returns null.
     */
    public Vector getAllPicBundles(){
        Vector searchResult=new Vector();
        Vector result=null;
        Vector q=new Vector();
        FinderPkInfobitType ftype1=new FinderPkInfobitType("i.");
        RecordInfobitType rec1=this.getInfTypeByName("IM");
        try{
            ftype1.setIdInfobitType(rec1.getIdInfobitType());
            ftype1.setIdDataType(rec1.getIdDataType());
            // The or-joiner only matters when further finders follow, as in getAllPictures.
            ftype1.setAndOr(" or ");
        }catch(Exception exept){
           errors.addElement("Incorrect type format!");
           Log.error("Incorrect type format!");
           return null;
        }
        q.addElement(ftype1);
        result=this.infManager.searchInfobits(q, new Vector());
        if (result != null) {
            for (int ii = 0; ii < result.size(); ii++) {
                RecordStringKeyInfobit rec = (RecordStringKeyInfobit) result.elementAt(ii);
                InfoModule im = new InfoModule(new ModuleKey(rec));
                im.getExposeFromDB();
                searchResult.add(im);
            }
            return searchResult;
        } else {
            return searchResult;
        }
    }

    /**
     * Same search for the type named "AN".
     */
    public Vector getAllAnimations(){

        Vector searchResult=new Vector();
        Vector result=null;
        Vector q=new Vector();
        FinderPkInfobitType ftype1=new FinderPkInfobitType("i.");
        RecordInfobitType rec1=this.getInfTypeByName("AN");
        try{
            ftype1.setIdInfobitType(rec1.getIdInfobitType());
            ftype1.setIdDataType(rec1.getIdDataType());
            ftype1.setAndOr(" or ");
        }catch(Exception exept){
           errors.addElement("Incorrect type format!");
           Log.error("Incorrect type format!");
           return null;
        }
        q.addElement(ftype1);
        result=this.infManager.searchInfobits(q, new Vector());
        if (result != null) {
            for (int ii = 0; ii < result.size(); ii++) {
                RecordStringKeyInfobit rec = (RecordStringKeyInfobit) result.elementAt(ii);
                InfoModule im = new InfoModule(new ModuleKey(rec));
                im.getExposeFromDB();
                searchResult.add(im);
            }
            return searchResult;
        } else {
            return searchResult;
        }
    }


    /**
     * Same search for the type named "VI".
     */
    public Vector getAllVideos(){
        Vector searchResult=new Vector();
        Vector result=null;
        Vector q=new Vector();
        FinderPkInfobitType ftype1=new FinderPkInfobitType("i.");
        RecordInfobitType rec1=this.getInfTypeByName("VI");
        try{
            ftype1.setIdInfobitType(rec1.getIdInfobitType());
            ftype1.setIdDataType(rec1.getIdDataType());
            ftype1.setAndOr(" or ");
        }catch(Exception exept){
           errors.addElement("Incorrect type format!");
           Log.error("Incorrect type format!");
           return null;
        }
        q.addElement(ftype1);
        result=this.infManager.searchInfobits(q, new Vector());
        if (result != null) {
            for (int ii = 0; ii < result.size(); ii++) {
                RecordStringKeyInfobit rec = (RecordStringKeyInfobit) result.elementAt(ii);
                InfoModule im = new InfoModule(new ModuleKey(rec));
                im.getExposeFromDB();
                searchResult.add(im);
            }
            return searchResult;
        } else {
            return searchResult;
        }
    }

    /**
     * Two type finders joined with or, so infobits of type "IJ" and of type "IG" are both
     * returned.
     */
    public Vector getAllPictures(){

        Vector searchResult=new Vector();
        Vector result=null;
        Vector q=new Vector();
        FinderPkInfobitType ftype1=new FinderPkInfobitType("i.");
        RecordInfobitType rec1=this.getInfTypeByName("IJ");
        try{
            ftype1.setIdInfobitType(rec1.getIdInfobitType());
            ftype1.setIdDataType(rec1.getIdDataType());
            ftype1.setAndOr(" or ");
        }catch(Exception exept){
           errors.addElement("Incorrect type format!");
           Log.error("Incorrect type format!");
           return null;
        }
        q.addElement(ftype1);

        FinderPkInfobitType ftype2=new FinderPkInfobitType("i.");
        RecordInfobitType rec2=this.getInfTypeByName("IG");
        try{
            ftype2.setIdInfobitType(rec2.getIdInfobitType());
            ftype2.setIdDataType(rec2.getIdDataType());
            ftype2.setAndOr(" or ");
        }catch(Exception exept){
           errors.addElement("Incorrect type format!");
           Log.error("Incorrect type format!");
           return null;
        }
        q.addElement(ftype2);



        result=this.infManager.searchInfobits(q, new Vector());
        if (result != null) {
            for (int ii = 0; ii < result.size(); ii++) {
                RecordStringKeyInfobit rec = (RecordStringKeyInfobit) result.elementAt(ii);
                InfoModule im = new InfoModule(new ModuleKey(rec));
                im.getExposeFromDB();
                searchResult.add(im);
            }
            return searchResult;
        } else {
            return searchResult;
        }
    }



    /**
     * A single type finder for "TH", so no or-joiner is set.
     */
    public Vector getAllTexts(){
        Vector searchResult=new Vector();
        Vector result=null;
        Vector q=new Vector();
        FinderPkInfobitType ftype1=new FinderPkInfobitType("i.");
        RecordInfobitType rec1=this.getInfTypeByName("TH");


        try{
            ftype1.setIdInfobitType(rec1.getIdInfobitType());
            ftype1.setIdDataType(rec1.getIdDataType());
        }catch(Exception exept){
           errors.addElement("Incorrect type format!");
           Log.error("Incorrect type format!");
           return null;
        }
        q.addElement(ftype1);


        result=this.infManager.searchInfobits(q, new Vector());
        if (result != null) {
            for (int ii = 0; ii < result.size(); ii++) {
                RecordStringKeyInfobit rec = (RecordStringKeyInfobit) result.elementAt(ii);
                InfoModule im = new InfoModule(new ModuleKey(rec));
                im.getExposeFromDB();
                searchResult.add(im);
            }
            return searchResult;
        } else {
            return searchResult;
        }
    }


    /**
     * Takes a fresh id from the NEWID_SEQ sequence; the record is only built here, not stored.
     */
    public RecordBehave getNewRecordBehave(String name,String descr){
        int id= this.factory.getNewSeqId("NEWID_SEQ");
        RecordBehave rb=new RecordBehave(id,name,3,descr);
        return rb;
    }


    /**
     * Lists the subtypes registered for the type's behave id.
     */
    public Vector getInfobitSubtypes(RecordInfobitType t){
        return this.infManager.getInfobitSubtypes(t.getIdBehave());
    }

    /**
     * Copies the values of the manager's subtype table into a vector. Hashtable enumeration order
     * is unspecified, so the result order is too.
     */
    public Vector getAllInfobitSubtypes(){
        Hashtable subTypes=this.infManager.getInfobitSubtypes();
        Vector result=new Vector();
        for( Enumeration en=subTypes.elements() ; en.hasMoreElements(); ){
            RecordBehave rec = (RecordBehave)en.nextElement();
            result.add(rec);
        }
        return result;
    }


    public String getNewsTemplate(){
        String content=this.infManager.getNewsTemplate();
        return content;
    }

    public String getTemplate(String name){
        String content=this.infManager.getTemplate(name);
        return content;
    }

    /**
     * Wraps the named template's content in a Layout, or returns null when there is none.
     */
    public Layout getLayoutByName(String name){
        Layout layout=null;
        String content=this.infManager.getTemplate(name);
        if(content!=null){
          layout=new Layout(content);
        }
        return layout;
    }

    /**
     * Returns the standard template names with an empty entry first; blank names from the manager
     * are left out.
     */
    public Vector getStandardTemplateNames(){
        Vector names=new Vector();
        names.add(new String(""));
        Vector n=this.infManager.getStandardTemplateNames();
        String na;
        for(int i=0; i<n.size(); i++){
          na=(String)n.elementAt(i);
          if(na.trim().length()>0){
             names.add(na);
          }
        }
        return names;
    }

    /**
     * Looks up the infobit's template id and then its XML. Null XML means no layout, which
     * saveTemplate treats as the signal to insert.
     */
    public Layout getLayout(ModuleKey key){
        Layout layout=null;
        int idTemplate=this.infManager.getIdTemplateByPkInfobit(key.getInfobitPk());
        String xmlTemplate=this.infManager.getTemplateById(idTemplate);
        if(xmlTemplate!=null){
          layout=new Layout(xmlTemplate,idTemplate);
        }
        return layout;
    }

    public AttributeInfobitManager getAttrInfManager(){
        return this.attrInfManager;
    }

    /**
     * Returns the attributes of the type "personal" from the static type table.
     */
    public Hashtable getAttributeNames(){
        String attribute_type_name="personal";
        int id_attribute_type=((RecordAttributeType)BaseAttrManager.attrtypes.get(attribute_type_name)).getId();
        Hashtable attributes= this.attrInfManager.getAttributesByType(id_attribute_type);
        return attributes;

    }
    /**
     * The same attribute type, read through the key's own record.
     */
    public Vector getAttributesByModuleKey(ModuleKey key){
    String attribute_type_name="personal";
        int id_attribute_type=((RecordAttributeType)BaseAttrManager.attrtypes.get(attribute_type_name)).getId();
        Vector v= key.getRecordStringKey().getAttriburesByType(this.attrInfManager,id_attribute_type);
        return v;
    }
    /**
     * Loads the module's expose and content, then returns its name and description under the keys
     * "name" and "descr". Hashtable rejects null values, so a module without a name or description
     * makes put throw NullPointerException.
     */
    public Hashtable getInfobitAttr(ModuleKey key) {
        InfoModule im=new InfoModule(key);
        key.getRecordStringKey();
        im.getExposeFromDB();
        im.getOnlyContentFromDB();
        String description= im.getDescription();
        String name= im.getNameOfModule();
        Hashtable attr=new Hashtable();
        attr.put("name",name);
        attr.put("descr",description);
        return attr;
    }

    public RecordInfobit getRecordInfobit(PkInfobit pkInfobit){
       return this.infManager.getInfobit(pkInfobit);
    }




    /**
     * Inserts the link in its own transaction, commits or rolls back on the result, and unbinds
     * the manager's connection.
     */
    public boolean saveLink(RecordInfobitLink rec){
      this.infManager.beginTransaction();
      boolean result=this.infManager.addInfobitLink(rec);
      if ( result ){
          this.infManager.commitAll();
      }else{
          this.infManager.rollbackAll();
      }
      this.infManager.unbindConnection();
      return result;
    }


    /**
     * A null from falls back to to, and a null to returns null without saving. The link gets the
     * from and to ids with their creation dates, the enclosing script's id and creation date, and
     * a new id from NEWID_SEQ, and is saved at once; the return value does not show whether saving
     * succeeded.
     */
    public RecordInfobitLink getNewRecordInfobitLink(PkInfobit script,ModuleKey from, ModuleKey to){
        RecordInfobitLink link =null;
        if(from==null){from=to;}
        if(to!=null){
          RecordInfobit recFrom=this.infManager.getInfobit(from.getInfobitPk());
          RecordInfobit recTo=this.infManager.getInfobit(to.getInfobitPk());
          RecordInfobit recScript=this.infManager.getInfobit(script);
          link =new RecordInfobitLink();
          link.setPkFromInfobit ( recFrom.getIdInfobit(), recFrom.getDateCreation()  );
          link.setPkToInfobit(  recTo.getIdInfobit(), recTo.getDateCreation()        );
          link.setIdInfobit(   recScript.getIdInfobit()                           );
          link.setDateCreation(    recScript.getDateCreation()                        );
          link.setIdLink(    this.factory.getNewSeqId("NEWID_SEQ")                       );
          this.saveLink(link);
        }
        return link;
    }

    /**
     * The same as getNewRecordInfobitLink, but it keeps the caller's link id instead of drawing a
     * new one.
     */
    public RecordInfobitLink getNewRecordInfobitLinkWithExistId(PkInfobit script,ModuleKey from, ModuleKey to, int linkId){
        RecordInfobitLink link =null;
        if(from==null){from=to;}
        if(to!=null){
          RecordInfobit recFrom=this.infManager.getInfobit(from.getInfobitPk());
          RecordInfobit recTo=this.infManager.getInfobit(to.getInfobitPk());
          RecordInfobit recScript=this.infManager.getInfobit(script);
          link =new RecordInfobitLink();
          link.setPkFromInfobit ( recFrom.getIdInfobit(),  recFrom.getDateCreation()                     );
          link.setPkToInfobit(  recTo.getIdInfobit(), recTo.getDateCreation()        );
          link.setIdInfobit(   recScript.getIdInfobit()                           );
          link.setDateCreation(     recScript.getDateCreation()                       );
          link.setIdLink(   linkId                                  );
          this.saveLink(link);
        }
        return link;
    }

}
