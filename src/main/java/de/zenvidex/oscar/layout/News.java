/*
 * Presents one news info module as an HTML page built from a fixed layout template.
 * refreshContentFromDB reads the module's script, takes the first picture and the first four texts
 * in script order as abstract, body, contact and author, and remembers their keys and 1-based
 * script positions. It then fills the template positions 1 to 8 with picture URL, date, author,
 * title, abstract, body, contact and an empty text. The constructor runs this refresh, so getHTML
 * and the record getters work on the state of the last refresh. The getters wrap a stored key and
 * text into records for writing back.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordDataInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.managers.AttributeInfobitManager;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;

import java.sql.Timestamp;

public class News {

    public static final String PICTURE = "picture";
    public static final String ABSTRACT = "abstract";
    public static final String BODY = "body";
    public static final String CONTACT = "contact";
    public static final String AUTHOR = "author";
    public static final String DATE_DOCUMENT = "documentdate";
    private String description;
    private String pictureTitle;
    private String moduleDate;
    private String abstractString;
    private String bodyString;
    private String contactString;
    private String authorString;
    /**
     * Keys and positions found by the last refresh; a key stays null and its position unchanged
     * when the script lacks that item.
     */
    private int pictureID;
    private ModuleKey picture;
    private ModuleKey abstractKey;
    private ModuleKey bodyKey;
    private ModuleKey contactKey;
    private ModuleKey authorKey;
    private InfoModule news;
    private int picturePosition = 0;
    private int bodyPosition = 0;
    private int abstractPosition = 0;
    private int authorPosition = 0;
    private int contactPosition = 0;
    private Layout layout;
    private String picBrowser;
    private String docBrowser;
    /**
     * Template with numbered elements 1 to 8; the numbers passed to setContentAtPosition in
     * refreshContentFromDB match these element attributes.
     */
    private String template;
    private Timestamp documentDate;

    public News(ModuleKey mk, String picBr) {
        this(mk, picBr, "");
    }

    /**
     * Loads all content immediately by calling refreshContentFromDB.
     */
    public News(ModuleKey mk, String browser, String docBr) {
        super();
        picBrowser = browser;
        docBrowser = docBr;
        InfoModule im = new InfoModule(mk);
        news = im;

        template =
                "<LAYOUT>\n" +
                "<GROUP newsection=\"NO\" position=\"RIGHT\" border=\"0\" direction=\"HORIZONTAL\">\n" +
                "<PICTURE element=\"1\" />\n" +
                "<GROUP newsection=\"NO\" position=\"RIGHT\" border=\"0\" direction=\"VERTICAL\">\n" +
                "<TEXT horalign=\"RIGHT\" element=\"2\" />\n" +
                "<TEXT horalign=\"RIGHT\" element=\"3\" />\n" +
                "</GROUP>\n" +
                "</GROUP>\n" +
                "<HEADING newsection=\"NO\" position=\"RIGHT\" border=\"0\" horalign=\"LEFT\" element=\"4\" />\n"+
                "<TEXT element=\"5\" />\n" +
                "<TEXT element=\"6\" />\n" +
                "<TEXT element=\"7\" />\n" +
                "<TEXT element=\"8\" />\n" +
                "</LAYOUT>";



        refreshContentFromDB();
    }

    public String getHTML() {
    	String html = layout.getHTML(true, picBrowser,docBrowser, true);        
    	return html;
    }

    public void setBrowserFile(String path) {
        picBrowser = path;
    }

    public Timestamp getDocumentDate (){
      return documentDate;
    }
    
    /**
     * Requires that the last refresh found at least one text item, since it reads abstractKey's
     * type and primary key; the value is the abstract text, "" when the module had none.
     */
    public RecordDataInfobit getAbtract() {
        RecordDataInfobit rec = new RecordDataInfobit();
        RecordInfobitType recInfType = this.abstractKey.getType();
        PkInfobit pk = this.abstractKey.getInfobitPk();
        rec.setIdDataType(recInfType.getIdDataType());
        rec.setPrimaryKey(pk);
        rec.setValue(abstractString);
        return rec;
    }

    public String getTitle() {
        return description;

    }

    public RecordDataInfobit getBody() {
        RecordDataInfobit rec = new RecordDataInfobit();
        RecordInfobitType recInfType = this.bodyKey.getType();
        PkInfobit pk = this.bodyKey.getInfobitPk();
        rec.setIdDataType(recInfType.getIdDataType());
        rec.setPrimaryKey(pk);
        rec.setValue(bodyString);
        return rec;
    }

    /**
     * Returns null when no picture was found; the record carries type and key but no value.
     */
    public RecordDataInfobit getPictureRec() {
        RecordDataInfobit rec = null;

        if (this.picture != null) {
            rec = new RecordDataInfobit();
            RecordInfobitType recInfType = this.picture.getType();
            PkInfobit pk = this.picture.getInfobitPk();
            rec.setIdDataType(recInfType.getIdDataType());
            rec.setPrimaryKey(pk);
        }

        return rec;
    }

    public RecordDataInfobit getContact() {
        RecordDataInfobit rec = new RecordDataInfobit();
        RecordInfobitType recInfType = this.contactKey.getType();
        PkInfobit pk = this.contactKey.getInfobitPk();
        rec.setIdDataType(recInfType.getIdDataType());
        rec.setPrimaryKey(pk);
        rec.setValue(contactString);
        return rec;
    }

    public RecordDataInfobit getAuthor() {
        RecordDataInfobit rec = new RecordDataInfobit();
        RecordInfobitType recInfType = this.authorKey.getType();
        PkInfobit pk = this.authorKey.getInfobitPk();
        rec.setIdDataType(recInfType.getIdDataType());
        rec.setPrimaryKey(pk);
        rec.setValue(authorString);
        return rec;
    }

    public String getDate() {
        return moduleDate;
    }

    public String getPictureTitle() {
        return pictureTitle;

    }

    public String getName(int name) {
        return "";
    }

    /**
     * Returns the 1-based script position of the named part, or 0 for an unknown name; the name
     * comparison is case-sensitive.
     */
    public int getPositionByName(String part) {
        int result = 0;


        if (part.equals(PICTURE)) {
            result = picturePosition;
        } else if (part.equals(ABSTRACT)) {
            result = abstractPosition;
        } else if (part.equals(BODY)) {
            result = bodyPosition;
        } else if (part.equals(CONTACT)) {
            result = contactPosition;
        } else if (part.equals(AUTHOR)) {
            result = authorPosition;
        }
        return result;

    }

    public void refreshContentFromDB() {

        news.getExposeFromDB();
        news.getOnlyContentFromDB();
        news.getExposeAtrFromDB();

        description = news.getKey().getRecordStringKey().getName();

        moduleDate = news.getModuleDate();

        InfoModuleDB db;

        Script newsScript = new Script(news);

        // Keys are cleared before the scan so that parts missing from the script read as absent.
        picture = null;
        abstractKey = null;
        bodyKey = null;
        authorKey = null;
        contactKey = null;

        int textCounter = 0;
        // Counts picture plus text items; the loop stops once it exceeds 5, so at most six counted
        // items are examined and texts after the fourth are counted but not stored.
        int x = 0;
        boolean isPicIn = false;

        // first picture and the first four texts: abstract, body, contact, author
        for (int i = 0; i < newsScript.size(); i++) {
            ScriptItem item = newsScript.getItem(i);
            // Only the first picture is taken; later pictures are neither stored nor counted.
            if (item.isPicture() & !isPicIn) {
                picture = item.getKey();
                // Positions are 1-based, e.g. a text at script index 0 gets position 1.
                picturePosition = i + 1;
                isPicIn = true;
                x++;
            } else if (item.isText()) {
                InfoModule m = item.getModule();
                m.getExposeFromDB();
                m.getOnlyContentFromDB();
                // Texts are assigned by order of appearance: first abstract, second body, third
                // contact, fourth author, with a null content replaced by "".
                if (textCounter == 0) {
                    abstractKey = item.getKey();
                    abstractPosition = i + 1;
                    abstractString = m.getContentAsString();
                    if (abstractString == null) {
                        abstractString = "";
                    }
                } else if (textCounter == 1) {
                    bodyKey = item.getKey();
                    bodyPosition = i + 1;
                    bodyString = m.getContentAsString();
                    if (bodyString == null) {
                        bodyString = "";
                    }
                } else if (textCounter == 2) {
                    contactKey = item.getKey();
                    contactPosition = i + 1;
                    contactString = m.getContentAsString();
                    if (contactString == null) {
                        contactString = "";
                    }
                } else if (textCounter == 3) {
                    authorKey = item.getKey();
                    authorPosition = i + 1;
                    authorString = m.getContentAsString();
                    if (authorString == null) {
                        authorString = "";
                    }
                }
                // Reassigned for each text from the module's own key, so it holds the same value
                // each time.
                documentDate = news.getKey().getRecordStringKey().getPreviosVersion();
                textCounter++;
                x++;

            }

            if (x > 5) {
                break;
            }
        }

        // Without a picture these stay empty and 0, and position 1 is left unfilled.
        String imageSource = "";
        pictureID = 0;
        pictureTitle = "";
        if (picture != null) {
            db = InfoModuleDB.getConnection();
            AttributeInfobitManager attrInfManager = db.getAttrInfManager();
            attrInfManager.findInfAttributes(picture.getInfobitPk());
            pictureTitle = attrInfManager.getCaption();
            pictureID = picture.getNumber();
            // Picture URL is the browser path plus the infobit number, e.g. picBrowser "pic.jsp"
            // and number 42 give "pic.jsp?idinfobit=42".
            imageSource = picBrowser+"?idinfobit=" + pictureID;
        }

  
        // A new layout is built from the template on every refresh, so earlier content is
        // discarded.
        layout = new Layout(template);
 
        if (imageSource.trim().length()>0){
          layout.setContentAtPosition(1, imageSource, LayoutTag.PICTURETAG);
        }

        layout.setContentAtPosition(2, moduleDate, LayoutTag.TEXTTAG);
        
        // Author, abstract, body and contact are skipped only while still null, which happens when
        // fewer texts than their rank were found in any refresh so far.
        if (authorString != null)
          layout.setContentAtPosition(3, authorString, LayoutTag.TEXTTAG);
        
        layout.setContentAtPosition(4, description, LayoutTag.TEXTTAG);
        
        if (abstractString != null)
          layout.setContentAtPosition(5, "<b>"+abstractString + "</b>", LayoutTag.TEXTTAG);
        
        if (bodyString != null)
          layout.setContentAtPosition(6, bodyString, LayoutTag.TEXTTAG);
        
        if (contactString != null)
          layout.setContentAtPosition(7, "<p><b>Kontakt</b><br></br><it>" + contactString + "</it></p>", LayoutTag.TEXTTAG);

        // Position 8 is always filled with an empty text.
        layout.setContentAtPosition(8, "", LayoutTag.TEXTTAG);

    }
}
