/*
 * Renders one named attribute of an infobit as HTML and writes the tag out as an XML element.
 * setAttributes supplies three things: the infobit's attribute records, a map from attribute names
 * to attribute definitions, and a map of fallback values. getHTML searches the records for the
 * definition id that matches the name, escapes the value, may wrap it in a link, and leaves the
 * result in content. getContent packs that content into a DataContainer. For "keywords" it packs
 * the catch word list instead, which only getHTML loads, so getHTML must run first.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.content.infobit.db.record.RecordInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobitAttribute;
import de.zenvidex.content.services.db.record.LayoutContent;
import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.InfoModuleDB;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Klasse, die den Text fuer das Einfuegen eines Attributs des Infobits
 * verwaltet
 */
public class AttributeTag extends TextBasedTag
{
	/** Deklarationen */
	private String name;
	/**
	 * These are filled only by setAttributes, which must run before getHTML whenever a key is set,
	 * because getHTML reads attributes and infobitAttr in that case.
	 */
	private Vector attributes;
	private Vector keywordVector;
  private Hashtable attributeNames;
	private Hashtable infobitAttr;

	/**
	 * Vollparametrisierter Konstruktor
	 */
	public AttributeTag(String n)
	{
		// The name chooses the attribute to show; "keywords" and "browseref" get special handling
		// in getHTML.
		name = n;
	}



	/**
	 * Loescht Content des Tags.
	 */
	public void deleteContent()
	{
		content = "";
		key = null;
	}

	/**
	 * Liefert das Feld content
	 */
	public DataContainer getContent()
	{
    String type;
    DataContainer data = new DataContainer();

		if(name.equals("keywords")){
			data.setName(name);
			data.add(keywordVector);
		}
		else{
			type = 	key != null ? key.getType().getName() : null;
			LayoutContent lc = new LayoutContent();
			lc.setInfobitType(type);
			lc.setLayoutContent(content);
			data.setName(name);
			data.add(lc);
		}
		return data;
	}

	/**
	 * Liefert das HTML-Code fuer das entsprechende Komposit zurueck.
	 */
	public String getHTML()
	{
		 return getHTML("");
	}

	public String getHTML(String docBrowser)
	{
		String html = "";
		if(key != null){
			long datecreation = key.getInfobitPk().getDateCreation().getTime();
			String aTagBegin = "";
			String aTagEnd = "";
			// A link is added only when reference is "this" and a browser URL is given; getHTML()
			// passes an empty URL, so it never adds one.
			if(reference.equals("this") && docBrowser.length()>0){
				aTagBegin = "<a href=\""+docBrowser+"?idinfobit="+key.getNumber()+"&datecreation="+datecreation+"\">";
				aTagEnd = "</a>";
			}

			if(name.equals("keywords"))		{
				PkInfobit pkDoc = key.getInfobitPk();
				RecordInfobit recDoc = InfoModuleDB.getConnection().getRecordInfobit(pkDoc);
				keywordVector = recDoc.getCatchWords(InfoModuleDB.getConnection().getAttrInfManager());
			}

			boolean isValueInserted = false;
			for(int i=0; i<attributes.size(); i++){
				Log.message("for RecordInfobitAttribute");
				RecordInfobitAttribute rec = (RecordInfobitAttribute)attributes.elementAt(i);
				// Keywords are joined as "a, b, " and the last two characters are cut, giving "a,
				// b". This branch runs only if at least one attribute record exists; with none,
				// the fallback map is used.
				if(name.equals("keywords"))	{
					content = "";
					if(keywordVector != null)	{
						for(int kw=0;kw<keywordVector.size(); kw++){
							RecordCatchWord keyword = (RecordCatchWord)keywordVector.elementAt(kw);
							String kwstr = escapeHtml(keyword.getKeyword());
							content += kwstr +", ";
						}
					}
					int len = content.length();
					if(len>1){
						content = content.substring(0,len-2);
					}
					isValueInserted = true;
				}
				else {
					try{
						// An unknown name makes the map lookup null, so getId throws and the catch
						// skips that record. If several records match, the last one wins.
						if(rec.getIdAttr() == ((RecordAttribute)attributeNames.get(name)).getId()){
							Log.message("id = id "+name);
							// folgene Zeile kann 'NullPointerException auswerfen:
							Object c = rec.getAttrValue();
							if(c != null){
								content = escapeHtml(rec.getAttrValue());
								if(reference.equals("email")){
									content = "<a href=\"mailto:"+content+"\">"+content+"</a>";
								}
							}
							else
								content = "";
							content = aTagBegin+content+aTagEnd;
							isValueInserted = true;
							Log.message(" ATTRIBUTE VALUE="+content+":"+rec.getIdAttr());
						}
					}
					catch(Exception exc) { Log.message("something is null"); }
				}
			}
			if(!isValueInserted){
				Log.message(" ATTRIBUTE "+name+" konnte nicht gesetzt werden");
				if(infobitAttr.get(name) != null){
					content = aTagBegin+escapeHtml((String)infobitAttr.get(name))+aTagEnd;
				}
				else
					content = "";
				// For "browseref" any value is replaced by an href attribute fragment, meant to
				// sit inside an enclosing element.
				if(name.equals("browseref")){
					content=" href=\""+docBrowser+"?idinfobit="+key.getNumber()+
					"&datecreation="+datecreation+"\" ";
				}
			Log.message(" ATTRIBUTE "+name+" wird auf '"+content+"' gesetzt");
			}
		} else {
			if (content.trim().length()>0) {
				Log.message("content from content "+name);
				html = html + content;
			} else {
				Log.message("no content "+name);
				html = "";
			}
		}
		
		// Whichever branch ran, the returned text is the current content.
		html = content;


		
		// Visibility is checked only after content has been updated, so a hidden tag still changes
		// content.
		if (!getVisible())
			return "";

		return html;
	}

	/**
	 * Liefert den XML-Text fuer das entsprechende Symbol zurueck
	 **/
	public String getTag()
	{
		return getTag(true);
	}

	/**
	 * Liefert den XML-Text fuer das entsprechende Symbol zurueck. 
	 *
	 * @param complete Steuert, ob der komplette Text incl. Formatierungen
	 * generiert wird. Wird vor allem benutzt, wenn das Tag innerhalb von
	 * Absaetzen vorkommt.
	 **/
	public String getTag(boolean complete)
	{
		String keyString = "";
		String resultString = "";
		if(key != null)
			keyString = key.getShortKeyString();

		// The complete flag does not change the output.
		resultString = "<ATTRIBUTE" +
			" name=\"" + name + "\"" +
			" element=\"" + getLayoutPosition() + "\"" +
			" ref=\"" + reference + "\"" +
			" id=\"" + getId() + "\" />";

		return resultString;
	}
	
	/**
	 * setzt die attribute des infobits fest
	 */
	public void setAttributes(Vector v, Hashtable ht, Hashtable attrHt){
		Log.message("setAttributes !!");
		// The vector and both maps are kept by reference.
		attributes = v;
    attributeNames = ht;
		infobitAttr = attrHt;
	}

	/**
	 * Maskiert HTML-Sonderzeichen eines Attributwerts.
	 */
	private static String escapeHtml(String s)
	{
		// Works in one pass, so an existing "&amp;" becomes "&amp;amp;"; for example, a<"b" yields
		// a&lt;&quot;b&quot;.
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
