package de.zenvidex.oscar.layout;

import de.zenvidex.content.services.db.record.LayoutContent;
import de.zenvidex.db.DataContainer;

/**
 * Klasse, die CDATA-Text traegt.
 */
public class CDataTag extends TextBasedTag
{



	/**
	 * Liefert das HTML-Code fuer das entsprechende Komposit zurueck.
	 */
	public String getHTML()
	{
		String html = "";
		if(content != null)
			html = content;
		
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
	 * Liefert das Feld content
	 */
	public DataContainer getContent()
	{
		LayoutContent lc = new LayoutContent();
		lc.setLayoutContent(content);
		
		DataContainer data = new DataContainer();
		data.setName("CDATA");
		data.add(lc);
		return data;
	}

    public void setContentData(String c) {
        content = c;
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
		String resultString;

		resultString = "<![CDATA[" + content + "]]>";

		return resultString;
	}

	/**
	 * Loescht Content des Tags. Fuer CDataTag passiert dabei nichts.
	 */
	public void deleteContent(){}
}
