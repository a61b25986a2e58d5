/*
 * ModuleKey identifies an infobit by a two-letter language code, a two-letter type code and a
 * primary key made of an id and a creation timestamp. It keeps a RecordStringKeyInfobit (rKeyStr)
 * in step with those fields. Constructors parse a key string, adopt existing records, or draw a
 * new id from the IDINFOBIT_SEQ sequence through InfoModuleDB. The setters look up language and
 * type records in lists from InfoModuleDB and copy their ids and names into rKeyStr. Key strings
 * are read back from rKeyStr, so they reflect whatever was last pushed into it, and the is*
 * predicates classify the key by its type code.
 */
package de.zenvidex.oscar.database;

import de.zenvidex.content.infobit.db.entity.EntityLanguage;
import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.puzzle.ModuleFile;

import java.sql.Timestamp;
import java.util.Vector;

public class ModuleKey {

	private EntityLanguage eLanguage = null; 	
	private RecordLanguage rLaguage = null;
	
	private int number; 
	private RecordLanguage language; 	
	private RecordInfobitType kind;
	
	public static final String GERMAN="DE";
	public static final String ENGLISH="EN";
	public static final String FRENCH="FR";
	private static final String[] langs = { "", GERMAN, ENGLISH }; 		
	
	public static final String JPEG="IJ";
	public static final String GIF="IG";
	public static final String HTML="TH";
	public static final String XML="TX";	
	public static final String TXT="TP";
	public static final String SCR="SC";
	public static final String TABLE="TB";
	public static final String VIDEO="VI";
	public static final String ANI="AN";
	public static final String LIT="LI";
	public static final String CAP="CP";
	public static final String IMAGEBUNDLE="IM";
	public static final String ANIMATIONBUNDLE="AB";
	public static final String VIDEOBUNDLE="VB";
	public static final String LINGOPACK="LP";
	public static final String PICPACK="PP";
	private static final String[] formats = { 
		"", JPEG, GIF , HTML , XML, TXT, SCR, TABLE, VIDEO, ANI, LIT, IMAGEBUNDLE, ANIMATIONBUNDLE, LINGOPACK,PICPACK};
	
	
	PkInfobit pkinfobit = null ;
	/**
	 * Backing record that every setter writes through; it is null when a constructor body starts,
	 * so the null checks inside constructors are what create it.
	 */
	RecordStringKeyInfobit rKeyStr = null;
	InfoModuleDB db = null ;
	
	/**
	 * Puts the given key on a fresh record, then passes this object to InfoModuleDB's
	 * getKeyStringInfo.
	 */
	public ModuleKey(PkInfobit pk) {
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		pkinfobit= pk;
		rKeyStr.setPrimaryKey(pkinfobit);
		InfoModuleDB.getConnection().getKeyStringInfo(this);
	}
	
	/**
	 * Returns the key string held by the record.
	 */
	public String toString() {
		String ks = "null";
		if (this != null) {
			ks = getKeyString();
		}		
		return ks;
	}

	
	/**
	 * Parses the record's key string first, then overwrites pk, language and type with the
	 * record's own values, and finally adopts keyobj itself as rKeyStr in place of the record
	 * built while parsing.
	 */
	public ModuleKey (RecordStringKeyInfobit keyobj) {
		this (keyobj.getKeyString());
		setInfobitPk((PkInfobit)keyobj.getPrimaryKey());
		setLanguage(keyobj.getLanguageName());
		setType(keyobj.getInfobitTypeName());
		rKeyStr = keyobj;
	}
	
	/**
	 * Gets a fresh sequence id and the current time, with no language or type set.
	 */
	public ModuleKey () {
		createPkInfobit();	
	}
	
	/**
	 * The language is assigned directly without updating the record, so the final
	 * createRecordKeyString call is what copies its name and id into rKeyStr.
	 */
	public ModuleKey (RecordLanguage language, RecordInfobitType kind) {
		createPkInfobit();
		setKind (kind);
		this.language = language;	
		createRecordKeyString();
	}
	/**
	 * The kind goes through setKind(String), so file extensions such as "jpg" are accepted as well
	 * as type codes.
	 */
	public ModuleKey (String language, String kind) {
		createPkInfobit();
		setKind (kind);
		setLanguage(language);
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		createRecordKeyString();
	}	
	
	/**
	 * Keeps the caller's pk, so no sequence value is consumed, unlike the two constructors above.
	 */
	public ModuleKey (RecordLanguage language, RecordInfobitType kind, PkInfobit pk) {
		pkinfobit= pk;
		setKind(kind);
		this.language = language;	
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		createRecordKeyString();
	}	

	/**
	 * Parses a key such as "DETH123": language "DE", type "TH", id 123, which gives PkInfobit(123,
	 * null). If isKeyValid rejects the string, a fresh pk is created instead and language and type
	 * stay unset.
	 */
	public ModuleKey (String keyString) {
		Timestamp date = null;
		int idinfobit = 0;
		if (keyString != null){
			keyString = keyString.trim();
		}
		if (isKeyValid(keyString)){
		setLanguage(keyString.substring(0, 2));
		setType(keyString.substring(2, 4));
		// key format: language (2) + type (2) + id, optionally followed by "|" and the creation timestamp
		try{
				int datedelimiter =  keyString.indexOf("|");
				String idInfBit = null;
				if (datedelimiter > 0){
					idInfBit = keyString.substring(4, datedelimiter);
					  // The text after "|" must be in Timestamp.valueOf format, or the exception
					  // is logged and pkinfobit keeps its previous value.
					  date = Timestamp.valueOf(keyString.substring(datedelimiter+1, keyString.length()));
				}
				else{
					
					idInfBit = keyString.substring(4, keyString.length());
				}
				idinfobit= Integer.parseInt(idInfBit);
				pkinfobit = new PkInfobit(idinfobit,date);
		}catch (Exception e){
			Log.error ("", e);
		}
		createRecordKeyString();
		}else{
			createPkInfobit();
		}
	}

	/**
	 * Accepts only strings longer than four characters whose first two characters name a known
	 * language and next two a known type, and whose id part, cut at an optional "|", parses to a
	 * positive int. For example, "DETH0" fails because its id is 0, and a non-numeric id is logged
	 * and yields false.
	 */
	private boolean isKeyValid(String keystr){
		boolean rez = false;
		if (db == null){
			db =InfoModuleDB.getConnection();
		} 
		if (keystr.length() > 4){
			if (db.getLanguageByName(keystr.substring(0, 2)) != null){
				if (db.getInfTypeByName(keystr.substring(2, 4)) != null){
					try{
						int datedelimiter =0;
						datedelimiter = keystr.indexOf("|");
						if (datedelimiter == -1){
							if (((Integer.valueOf(keystr.substring(4, keystr.length())).intValue())> 0)){
								rez= true;
							}							
						}
						else{
							if (((Integer.valueOf(keystr.substring(4, datedelimiter)).intValue())> 0)){
								rez= true;
							}	
						}
					}catch (Exception e){
						Log.error("Incorrect infobit id format");
						rez= false;
					}
				}
			}
		}
		return rez;
	}
	/**
	 * The int argument only selects this overload. It does no validation and expects "lang type
	 * id:timestamp". Without a ':', indexOf gives -1, substring(4, -1) throws, and the catch logs
	 * it, leaving pkinfobit unset.
	 */
	public ModuleKey (String keyString, int g) {
		int idInfobit = 0;
		Log.message ("ModuleKey() construB");
		Timestamp dateInfCreation = null;
		if (keyString != null){
			keyString = keyString.trim();
		}
		Log.message ("ModuleKey() construB1");
		setLanguage(keyString.substring(0, 2));
		Log.message ("ModuleKey() construB2");
		setType(keyString.substring(2, 4));
		Log.message ("ModuleKey() construB3");
		try{
				int datedelim=0;
				datedelim= keyString.indexOf(":");
				idInfobit = Integer.parseInt(keyString.substring(4, datedelim));
				dateInfCreation= Timestamp.valueOf(keyString.substring(datedelim+1, keyString.length()));
				pkinfobit = new PkInfobit(idInfobit, dateInfCreation);
		}catch (Exception e){
			Log.error ("", e);
		}
		Log.message ("ModuleKey() construE");
		createRecordKeyString();
		Log.message ("ModuleKey() construE");
	}	
	
	/**
	 * The file name without its extension must follow the colon format parsed by the (String, int)
	 * constructor.
	 */
	public ModuleKey (ModuleFile file) {
		this (file.getNameWithoutExt(),0);
	}	
	
	/**
	 * Replaces the pk with the next sequence value stamped with the current time, then refreshes
	 * the record.
	 */
	public void createPkInfobit(){
		InfoModuleDB db = InfoModuleDB.getConnection();
		pkinfobit = new PkInfobit(db.getFactory().getNewSeqId("IDINFOBIT_SEQ"), new Timestamp(System.currentTimeMillis()));
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		createRecordKeyString();		
	}
	/**
	 * Copies pk and, when set, the language and kind ids and names into the record. Null language
	 * or kind leave the record's old values in place rather than clearing them.
	 */
	public void createRecordKeyString(){
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		rKeyStr.setPrimaryKey(pkinfobit);
		if (language != null){
			rKeyStr.setLanguageName(language.getName());
			rKeyStr.setIdLanguage(language.getId());
		}
		if (kind != null){
			rKeyStr.setInfobitTypeName(kind.getName());
			rKeyStr.setIdInfobitType(kind.getIdInfobitType());
		}
	}
	
	/**
	 * Linear search comparing trimmed names; if several match, the last one wins. With no match
	 * the previous language is kept, and if there was none the record is left untouched.
	 */
	public void setLanguage(String lang){

		Vector v =InfoModuleDB.getLanguages();
		for (int i=0; i< v.size() ; i++){
			if (((RecordLanguage)v.elementAt(i)).getName().trim().equals(lang.trim())){
				this.language=((RecordLanguage)v.elementAt(i));
			}
		}
		if (language == null) return;
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		rKeyStr.setIdLanguage(language.getId());
		rKeyStr.setLanguageName(language.getName());	
	}
	
	/**
	 * Unlike the String overload, this trusts the caller's record and skips the lookup.
	 */
	public void setLanguage (RecordLanguage lang) {
		this.language = lang; 	
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		rKeyStr.setIdLanguage(language.getId());
		rKeyStr.setLanguageName(language.getName());			
	}
	
	/**
	 * Same lookup as setLanguage, but over infobit types. It also copies the data type id, which
	 * setKind(String) relies on.
	 */
	public void setType (String type) {
		Vector v =InfoModuleDB.getInfobitTypes();
		for (int i=0; i< v.size() ; i++){
			if (((RecordInfobitType)v.elementAt(i)).getName().trim().equals(type.trim())){
				this.kind=((RecordInfobitType)v.elementAt(i));
			}
		}
		if (kind == null) return;
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		rKeyStr.setIdDataType(kind.getIdDataType());
		rKeyStr.setIdInfobitType(kind.getIdInfobitType());
		rKeyStr.setInfobitTypeName(kind.getName());			
	}	
	
	/**
	 * Assigns the record directly and writes its data type id, type id and name into rKeyStr.
	 */
	public void setKind (RecordInfobitType typ) {
		kind = typ;
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}
		rKeyStr.setIdDataType(kind.getIdDataType());
		rKeyStr.setIdInfobitType(kind.getIdInfobitType());
		rKeyStr.setInfobitTypeName(kind.getName());			
	}

	/**
	 * True only if both language and kind are set, the language is DE, EN or FR, and the type is
	 * one of the listed codes, CAP and VIDEOBUNDLE included.
	 */
	public boolean isValid() {
		if (language != null && kind != null ){


			boolean valid = true;
		
			if (!language.getName().equals(GERMAN) && !language.getName().equals(ENGLISH) && !language.getName().equals(FRENCH))  {
				valid = false;
			}
		
			if (!kind.getName().equals(JPEG) && !kind.getName().equals(GIF) && !kind.getName().equals(HTML) && !kind.getName().equals(XML) 
				&& !kind.getName().equals(TXT) && !kind.getName().equals(TABLE) && !kind.getName().equals(ANI) && !kind.getName().equals(LIT) && !kind.getName().equals(VIDEO) && !kind.getName().equals(SCR) && !kind.getName().equals(IMAGEBUNDLE) && !kind.getName().equals(ANIMATIONBUNDLE)&& !kind.getName().equals(VIDEOBUNDLE)&& !kind.getName().equals(LINGOPACK)&& !kind.getName().equals(PICPACK) && !kind.getName().equals(ModuleKey.CAP)) {
				valid = false;
				
			}
			return valid;
		}else{
			return false;
		}	
			
	}	
	/**
	 * The string format is produced by the record, not here.
	 */
	public String getKeyString(){
		return rKeyStr.getKeyString();
	}
	
	public String getShortKeyString(){
		return rKeyStr.getShortKeyString();
	}
	
	public void setInfobitName(String name){
		rKeyStr.setName(name);
	}
	public String getInfobitName(){
		return rKeyStr.getName();
	}
	/**
	 * Maps file extensions to type codes, for example "html" or "htm" to "TH" and "dcr" to "AN".
	 * Any other value is passed on to setType as a type code, so an unknown string leaves kind
	 * unchanged.
	 */
	public void setKind (String kindS) {
		if (kindS == null) return;
		kindS=kindS.trim();
		if (kindS.equals("jpg") | kindS.equals(ModuleKey.JPEG)) {
			setType(ModuleKey.JPEG);
		}
		else if (kindS.equals("gif") | kindS.equals(ModuleKey.GIF)) {
			setType(ModuleKey.GIF);
		}
		else if (kindS.equals("txt") | kindS.equals(ModuleKey.TXT)) {
			setType(ModuleKey.TXT);
		}	
		else if (kindS.equals("htm") | kindS.equals("html") | kindS.equals(ModuleKey.HTML)) {
			setType(ModuleKey.HTML);
		}
		else if (kindS.equals("xml") | kindS.equals(ModuleKey.XML)) {
			setType(ModuleKey.XML);
		}						
		else if (kindS.equals(ModuleKey.SCR)) {
			setType(ModuleKey.SCR);
		}
		else if (kindS.equals(ModuleKey.TABLE)) {
			setType(ModuleKey.TABLE);
		}		
		else if (kindS.equals(ModuleKey.LIT)) {
			setType(ModuleKey.LIT);
		}	
		else if (kindS.equals("AN") | kindS.equals("dcr")) {
			setType(ModuleKey.ANI);
		}	
		else if (kindS.equals(ModuleKey.LINGOPACK)) {
			setType(ModuleKey.LINGOPACK);
		}
		else if (kindS.equals(ModuleKey.PICPACK)) {
			setType(ModuleKey.PICPACK);
		}
		else if (kindS.equals(ModuleKey.VIDEO)) {
			setType(ModuleKey.VIDEO);			
		}
		else {		
			setType(kindS);
		}
		// kind can still be null here if neither this call nor an earlier one found a matching
		// type.
		if (kind == null) return;
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}		
		rKeyStr.setIdInfobitType(kind.getIdInfobitType());
		rKeyStr.setInfobitTypeName(kind.getName());		
	}

	/**
	 * Several types share an extension: TABLE gives html, SCR gives txt and LIT gives xml.
	 * Bundles, packs and CAP give an empty string. kind must be set.
	 */
	public String getFileExtension() {		
			String ext = "";
			if (kind.getName().equals(GIF)) {
				ext = "gif";
			}
			else if (kind.getName().equals(JPEG)) {
				ext = "jpg";	
			}
			else if (kind.getName().equals(HTML)) {
				ext = "html";			
			}
			else if (kind.getName().equals(TABLE)) {
				ext = "html";			
			}
			else if (kind.getName().equals(VIDEO)) {
				ext = "avi";			
			}
			else if (kind.getName().equals(ANI)) {
				ext = "dcr";			
			}
			else if (kind.getName().equals(XML)){
				ext = "xml";
			}
			else if (kind.getName().equals(TXT)){
				ext = "txt";
			}
			else if (kind.getName().equals(SCR)){
				ext = "txt";
			}
			else if (kind.getName().equals(LIT)){
				ext = "xml";
			}
			return ext;			
	}


	public RecordLanguage getLanguage() {
		return this.language;
	}
	public RecordInfobitType getType() {
		return this.kind;
	}	
	/**
	 * Returns the database language list, not the langs array.
	 */
	public static Vector getLangs() {
		return InfoModuleDB.getLanguages();
	}
	/**
	 * Returns the database type list, not the formats array.
	 */
	public static Vector getFormats() {
		return InfoModuleDB.getInfobitTypes();
	}	
	
	public RecordStringKeyInfobit getRecordStringKey(){
		return this.rKeyStr;
	}
	
	/**
	 * This and the following predicates dereference kind, so they need a type to be set.
	 */
	public boolean isScript() {
		boolean result = false;
		if (kind.getName().equals(SCR)){
			result= true;
		}else{
			result = false;
		}
		return result;
	}

	public boolean isLingoPack() {
		if (kind.getName().equals(LINGOPACK)){
			return true;
		}else{
			return false;
		}	
	}
	public boolean isPicPack() {
		if (kind.getName().equals(PICPACK)){
			return true;
		}else{
			return false;
		}	
	}
	public boolean isCaption() {
		if (kind.getName().equals(CAP)){
			return true;
		}else{
			return false;
		}	
	}

	
	/**
	 * True for TXT, HTML, XML, LIT and TABLE; the single & between two terms evaluates both sides
	 * but gives the same result.
	 */
	public boolean isText () {
		if (!kind.getName().equals(TXT) && !kind.getName().equals(HTML) & !kind.getName().equals(XML)  && !kind.getName().equals(LIT) && !kind.getName().equals(TABLE)){
			return false;
		}else {
			return true;
		}
	}
  
	/**
	 * True for GIF and JPEG only; bundles are checked separately.
	 */
	public boolean isPicture () {
		if (!kind.getName().equals(GIF) && !kind.getName().equals(JPEG)){
			return false;
		}else {
			return true;
		}
	}
	public boolean isPicBundle () { 
		if (kind.getName().equals(IMAGEBUNDLE)){ 
			return true;
		}else {
			return false;
		}
	}
	public boolean isAniBundle () { 
		if (kind.getName().equals(ANIMATIONBUNDLE)){ 
			return true;
		}else {
			return false;
		}
	}
	
	public boolean isHTML () {
		if (kind.getName().equals(HTML)){
			return true;
		}else {
			return false;
		}
	}	
  
	public boolean isVideo () {
		if (kind.getName().equals(VIDEO)){
			return true;
		}else {
			return false;
		}
	}	
	
	public boolean isTable () {
		if (kind.getName().equals(TABLE)){
			return true;
		}else {
			return false;
		}
	}
  
	public boolean isAnimation () {
		if (kind.getName().equals(ANI)){
			return true;
		}else {
			return false;
		}
	}	
		
	public boolean isLiterature () {
		if (kind.getName().equals(LIT)){
			return true;
		}else {
			return false;
		}
	}	
	
	/**
	 * This overloads rather than overrides Object.equals, so collections and any call typed as
	 * Object still compare by identity. Kind and language must be non-null, while the pk is
	 * compared null-safely.
	 */
	public boolean equals (ModuleKey key) {
		boolean result = true;
		if (!((Object) this.kind).equals(key.getType())) {
			result = false;
		}
		if (!((Object) this.language).equals(key.getLanguage())) { 
			result = false;
		}
		if (pkinfobit == null ? key.getInfobitPk() != null : !pkinfobit.equals(key.getInfobitPk())){
			result = false;
		}
		return result;
	}
	
	/**
	 * Caches the pk's id in number on each call; a null pk throws.
	 */
	public int getNumber(){
		PkInfobit pk=getInfobitPk();
		this.number=pk.getIdInfobit();
		return this.number;
	}

	/**
	 * Keeps the field and the record's primary key in step.
	 */
	public void setInfobitPk(PkInfobit pk){
		pkinfobit= pk;
		if (rKeyStr == null ){
			rKeyStr = new RecordStringKeyInfobit();
		}		
		rKeyStr.setPrimaryKey(pk);
	}
	public PkInfobit getInfobitPk(){
		return this.pkinfobit;
	}
	
	/**
	 * Stored only on the record, with no field of its own.
	 */
	public void setBehaveId(int behave){
		rKeyStr.setIdBehave(behave);
	}
	
	public int getIdBehave(){
		return rKeyStr.getIdBehave();
	}
	
	/**
	 * Read straight from the record; nothing in this class sets the level.
	 */
	public int getLevel(){
		return rKeyStr.getLevel();
	}
}
