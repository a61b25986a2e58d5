/*
 * Wraps a literature entry, made of a shortcut, a description and a content text, and converts it
 * to and from the database module form, XML and HTML. Entries come either from the three-string
 * constructor or from an InfoModule, whose content bytes are decoded as ISO-8859-1; convert writes
 * them back into a module of kind "LI". getAllLiteratures keeps a static list of all literature
 * modules and reloads it only when the database count changes. The static text helpers escape and
 * unescape the entity forms used in the XML.
 */
package de.zenvidex.oscar;

import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ProgressDialog;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Enumeration;
import java.util.Vector;

import org.xml.sax.SAXException;

/**
 * Instances sort by shortcut through compareTo, so a list of literatures can be ordered
 * alphabetically.
 */
public class Literature implements Comparable {
    private String shortCut;
    private String description;
    private String content;
    /**
     * Shared cache filled by getAllLiteratures; it stays null until the first call and is replaced
     * as a whole whenever it is rebuilt.
     */
    private static Vector allLiteratures;

    /**
     * Backing module; it stays null for entries built from plain strings, and toHTML reads its
     * key, so it needs an entry built from a module.
     */
    private InfoModule im;

    public Literature(String shortcut, String descr, String content) {
        this.shortCut = shortcut;
        this.description = descr;
        this.content = content;
    }
    
    public InfoModule getIM() {
        return im;
    }
    
    /**
     * A module without content bytes gets an empty content string instead of null.
     */
    public Literature(InfoModule im) {
        this.im = im;
        byte[] b = im.getContentAsBytes();
        
        if(b == null)
            b = new String("").getBytes();
        
        this.description = im.getDescription();
        // ISO-8859-1 maps each byte to exactly one char, and convert encodes with the same
        // charset, so bytes 0 to 255 survive a load and store unchanged.
        this.content = new String(b, java.nio.charset.StandardCharsets.ISO_8859_1);
        this.shortCut = im.getNameOfModule();
        this.shortCut = im.getKey().getRecordStringKey().getName();
    }
    
    
    /**
     * Without a backing module a new one is created with the given language and kind "LI";
     * otherwise the existing module is updated in place and the language argument is ignored.
     */
    public InfoModule convert(String language) {
        InfoModule newIM = null;
        
        if(im == null) {
            ModuleKey mKey = new ModuleKey();
            mKey.setLanguage(language);
            mKey.setKind("LI");
            newIM = new InfoModule(mKey);
        }
        else
            newIM = im;
            
    	try {    
    	    // The content is encoded as ISO-8859-1 to match the decoding in the module
    	    // constructor; the fallback uses the platform default charset.
    	    newIM.setContent(this.content.getBytes("ISO-8859-1"));
        }
        catch(UnsupportedEncodingException ex) {
            Log.warning("UnsupportedEncodingException");
		    newIM.setContent(this.content.getBytes());
        }
        
        // Shortcut and description are stored twice, in the key's record and in the module's own
        // name and description fields.
        RecordStringKeyInfobit rsk = newIM.getKey().getRecordStringKey();
        rsk.setName(this.shortCut);
        newIM.setModuleName(this.shortCut);
        rsk.setDescription(this.description);
        newIM.setModuleDescription(this.description);
        
        return newIM;
    }
    
    public String getShortcut() {
        return this.shortCut;
    }

    public String getDescription() {
        return this.description;
    }

    public String getContent() {
        return this.content;
    }

    /**
     * Only shortcut and description are written, both escaped by encodeXML; the content is not
     * part of the output.
     */
    public String toXML() {
        String xml = "<literature>\n" +
        "  <shortcut>" + encodeXML(this.shortCut) + "</shortcut>\n" +
        "  <description>" + encodeXML(this.description) + "</description>\n" +
        "</literature>";

        return xml;
    }

    public void fromXML() {
        XmlNode xmlDocNode = new XmlNode();

        // The content is entity-decoded before parsing; if parsing throws, the error is logged and
        // the loop below walks whatever children the node holds.
        String s = decodeXML(this.content);

        try {
            xmlDocNode.parseString(s);
        }
        catch(IOException e) {
          Log.error("", e);
        }
        catch(SAXException e) {
        	Log.error(s, e);
        }

        // Children are matched by element name, so unknown elements are skipped and a repeated
        // element overwrites the earlier value.
        for(int i=0; i<xmlDocNode.childCount(); i++) {
		    XmlNode contentNode = xmlDocNode.getChild(i);

		   	if(contentNode.getName().equals("shortcut"))
		        this.shortCut = contentNode.getValue();
            else if(contentNode.getName().equals("description"))
		        this.content = contentNode.getValue();
        }
    }

    /**
     * The anchor name comes from the module key's short string, so links can jump to this entry;
     * the content is inserted as it is, without escaping.
     */
    public String toHTML() {
        return "<a name=\"" + this.im.getKey().getShortKeyString() + "\"></a>" +
        "<b>[" + shortCut + "]</b>&nbsp;&nbsp;&nbsp;" +
        "<i>" + this.content + "</i>";
    }

    /**
     * Escapes markup characters and German umlauts one char at a time; null gives "". For example
     * "Müller & Co" becomes "M&uuml;ller &amp; Co".
     */
    private static String encodeXML(String text) {
        String resultText = "";

        if(text == null)
            return resultText;

        for(int i=0; i<text.length(); i++) {
            if(text.charAt(i) == '&')
                resultText += "&amp;";
            else if(text.charAt(i) == '<')
                resultText += "&lt;";
            else if(text.charAt(i) == '>')
                resultText += "&gt;";
            else if(text.charAt(i) == '\u00e4')
                resultText += "&auml;";
            else if(text.charAt(i) == '\u00f6')
                resultText += "&ouml;";
            else if(text.charAt(i) == '\u00fc')
                resultText += "&uuml;";
            else if(text.charAt(i) == '\u00c4')
                resultText += "&Auml;";
            else if(text.charAt(i) == '\u00d6')
                resultText += "&Ouml;";
            else if(text.charAt(i) == '\u00dc')
                resultText += "&Uuml;";
            else if(text.charAt(i) == '\u00df')
                resultText += "&szlig;";
            else
                resultText += text.charAt(i);
        }

        return resultText;
    }

    public String decodeXML(String text) {
        if (text == null)
            return "";

        if(text.indexOf("&amp;") != -1)
            text = change("&amp;", "", text);
        if(text.indexOf("&amP;") != -1)
            text = change("&amP;", "", text);
        if(text.indexOf("&aMp;") != -1)
            text = change("&aMp;", "", text);
        if(text.indexOf("&Amp;") != -1)
            text = change("&Amp;", "", text);
        if(text.indexOf("&aMP;") != -1)
            text = change("&aMP;", "", text);
        if(text.indexOf("&AMP;") != -1)
            text = change("&AMP;", "", text);
        if(text.indexOf("&AMp;") != -1)
            text = change("&AMp;", "", text);

        // Umlaut entities become two-letter spellings, so "Gr&ouml;&szlig;e" turns into "Groesse"
        // rather than the original characters.
        if(text.indexOf("&Auml;") != -1)
            text = change("&Auml;", "Ae", text);
        if(text.indexOf("&Ouml;") != -1)
            text = change("&Ouml;", "Oe", text);
        if(text.indexOf("&Uuml;") != -1)
            text = change("&Uuml;", "Ue", text);

        if(text.indexOf("&uuml;") != -1)
            text = change("&uuml;", "ue", text);
        if(text.indexOf("&auml;") != -1)
            text = change("&auml;", "ae", text);
        if(text.indexOf("&ouml;") != -1)
            text = change("&ouml;", "oe", text);
        if(text.indexOf("&szlig;") != -1)
            text = change("&szlig;", "ss", text);

        return text;
    }


    /**
     * Replaces every non-overlapping occurrence of item, scanning left to right; item must not be
     * empty, since the search index would never advance. Example: change("ab", "x", "cabab")
     * appends "c" and "x", then "" and "x"; lastIndex ends at 5, the text length, so the result is
     * "cxx".
     */
    public static String change(String item, String substitute, String text) {
        StringBuffer temp = new StringBuffer();

        int lastIndex = 0;
        int currentIndex = text.indexOf(item, lastIndex);

        while(currentIndex != -1) {
            temp.append(text.substring(lastIndex, currentIndex));
            temp.append(substitute);
            lastIndex = currentIndex + item.length();
            currentIndex = text.indexOf(item, lastIndex);
        }

        // Appends whatever follows the last match, or the whole text if nothing matched.
        if(lastIndex != text.length())
            temp.append(text.substring(lastIndex, text.length()));

        return temp.toString();
    }

    /**
     * Returns the cached list, rebuilding it while a progress dialog is shown; the timestamps
     * logged before and after each step measure how long the count and the search take.
     */
    public static Vector getAllLiteratures() {
        Log.message((new java.util.Date()).toString());
        InfoModuleDB db = InfoModuleDB.getConnection();
        Vector searchExpressions = new Vector();
        SearchExpression ex = new SearchExpression();
        ex.attribute = 1;
        ex.value = db.getInfTypeByName("LI");
        
        searchExpressions.add(ex);

        int amountOfLiteratures = db.getAmountOfLiteratures();
        Log.message((new java.util.Date()).toString());

        // The cache is checked only by its size, so edits that leave the number of literature
        // modules unchanged do not trigger a reload.
        if(allLiteratures == null || allLiteratures.size() != amountOfLiteratures) {
            ProgressDialog d = new ProgressDialog(MainFrame.getInstance(), "searching literature...");
            Vector allLiteraturesIMs = db.searchModules(searchExpressions, true, false);
            allLiteratures = new Vector();
            Enumeration en = allLiteraturesIMs.elements();

            while(en.hasMoreElements()) {
                InfoModule im = (InfoModule)en.nextElement();
                // Expose and content are loaded before the constructor reads the description and
                // content bytes from the module.
                im.getExposeFromDB();
                im.getOnlyContentFromDB();
                Literature lit = new Literature(im);
                allLiteratures.add(lit);
            }
            d.dispose();
        }
        
        Log.message((new java.util.Date()).toString());

        return allLiteratures;
    }

    /**
     * Compares shortcuts in case-sensitive String order; the argument must be a Literature, and
     * neither shortcut may be null.
     */
    public int compareTo(Object obj) {
        Literature lit = (Literature)obj;
        String thisShortcut = this.shortCut,
               otherShortcut = lit.getShortcut();

        return thisShortcut.compareTo(otherShortcut);
    }

}
