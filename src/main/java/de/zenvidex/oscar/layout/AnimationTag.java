package de.zenvidex.oscar.layout;

import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.publishing.BookFactory;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.puzzle.ModuleFile;

import java.awt.Dimension;
import java.io.File;
import java.util.Vector;

/**
 * Klasse des animationTag
 */
public class AnimationTag extends ObjectBasedTag
{
	/**
	 * Liefert das HTML-Code fuer das entsprechende Komposit zurueck.
	 */
	public String getHTML()
	{
		String html = "";
		usedLiteratureKeys = new Vector();

		InfoModule im = null;
		
		im = new InfoModule(key);
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		im.getExposeAtrFromDB();

		
		LinkData ld = HScript.getUnusedCrossLinksData(key.getShortKeyString());
		String titleStr = "<b>Animation " + ld.number + ":</b> ";
		if(im.getCaption() != null)
			titleStr += im.getCaption();

		String filePath = ld.filePath;
		Log.message("AnimationTag.getHTML() abspeichern der animation unter: "+filePath);

		ModuleFile mf = null;
		try{
			mf = new ModuleFile(im, BookFactory.rootDir + File.separator + filePath);
		}
		catch(Exception ex){
			Log.error("fehler beim abspeichern der animation");
		}
		mf.save();
		String filename = mf.getFilename();
		filename = FileUtils.webPath(filename);
		Dimension dim = im.getDimension();
		int width = (int)dim.getWidth();
		int height = (int)dim.getHeight();
		
			String s = "\n\n<object width=\"" + width + "\" height=\"" + height + "\">\n" + 
				"\t<param name=\"src\" value=\"" + filename + "\">\n" + 
				"\t<embed src=\"" + filename + "\" width=\"" + width + "\" height=\"" + height + "\" type=\"application/x-director\"></embed>\n" + 
				"</object>\n\n<br></br>"+titleStr+"<br></br><br></br>";

		html = s;
		

		if (getNewsection())
			html += "<br clear=\"all\" />";


		// Kommentare miteinfuegen
		html = "<!-- Animation Begin -->\n" + html + "\n<!-- Animation End -->\n";

		return html;
	}

	/**
	 * Liefert den XML-Text fuer das entsprechende Symbol zurueck
	 **/
	public String getTag()
	{
		return getTag(true);
	}
	public DataContainer getContent()
	{
		return null;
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
		String resultString = "";
		String keyString = "";
		if(key != null)
			keyString = key.getShortKeyString();

		resultString = "<ANIMATION" +
			" newsection=\"" + getNewsectionStr() + "\"" +
			" horalign=\"" + getHoralignStr() + "\"" +
			" topborder=\"" + getTopBorderStr() + "\"" +
			" leftborder=\"" + getLeftBorderStr() + "\"" +
			" rightborder=\"" + getRightBorderStr() + "\"" +
			" bottomborder=\"" + getBottomBorderStr() + "\"" +
			" class=\"" + getStyleClass() + "\"" +
			" element=\"" + getLayoutPosition() + "\"" +
			" id=\"" + getId() + "\" />";

		return resultString;
	}

	/**
	 * Loescht Content des Tags. Fuer AnimationTag bedeutet das loeschen des Keys.
	 */
	public void deleteContent(){
		content = "";
		key = null;
	}

}
