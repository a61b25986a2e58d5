/*
 * Renders one picture element of a layout as HTML and as a PICTURE tag string, and writes the
 * picture's image file and a separate viewer page to disk. getHTML(boolean, String, String) picks
 * the source: browser URLs in dynamic mode, the linked info module when a key is set, or the raw
 * content path otherwise. It then wraps the result in a spacer table built by getTableConstruct
 * and getTitleCell. The key-based renderers set the fields level, titleStr, picWidth/picHeight and
 * largePicWidth/largePicHeight as side effects, and the table and title code read them afterwards,
 * so rendering must happen before the table is built. Picture groups also need setGroupData before
 * rendering so the viewer page can get navigation links.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.content.services.db.record.LayoutContent;
import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.publishing.BookFactory;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.publishing.LinkFilter;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.puzzle.ThumbnailImage;
import de.zenvidex.oscar.ui.CommandException;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.Image;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.ImageIcon;

public class PictureTag extends ObjectBasedTag {
    /**
     * Depth of the page in the output tree, taken from the cross-link data during rendering;
     * getTableConstruct prefixes level-1 parent-directory steps to the spacer image path.
     */
    private int level;
    /**
     * &Uuml;ber Bl&auml;ttern?
     */
    public boolean pictureGroup;
    private boolean displayTitle = true;
    /**
     * Pixel size of the largest available rendering; the popup link opens a window of width+20 by
     * height+90.
     */
    private int largePicWidth;
    private int largePicHeight;
    /**
     * Pixel size of the rendering actually shown; getTitleCell uses picWidth as the default title
     * width.
     */
    private int picWidth;
    private int picHeight;
    //HTML-Verzeichnis zum schreiben
    private String path;
    private boolean thumbnails;
    /**
     * Size code: 0 is LARGE, 1 is MEDIUM (the default), 2 is SMALL; getTag and setPicSize convert
     * between code and name.
     */
    private int picVersion = 1;
    /**
     * Static, so it is shared by every PictureTag; when true, getHTMLcontent wraps the image in a
     * link to its page.
     */
    public static boolean picLinks = true;
    /**
     * Caption HTML built during key-based rendering and reused by getTitleCell and the viewer
     * page.
     */
    private String titleStr = "";
    /**
     * Zero means "not set manually"; getTitleCell then replaces it with picWidth.
     */
    private int titleWidth = 0;
    /**
     * Vector of LinkData for the pictures of one group; its order defines the first, previous,
     * next and last targets.
     */
    private Vector groupData;

    public PictureTag() {
        // Default CSS class, written into both the table and the image tag.
        styleClass = "single";
    }

    /**
     * Stores the output directory and thumbnail flag, then renders in non-dynamic mode.
     */
    public String getHTML(String filePath, boolean thumbnail) {
        Log.message("getHTML(String, boolean)");
        this.path = filePath;
        this.thumbnails = thumbnail;
        return getHTML();
    }

    public String getHTML() {
        Log.message("getHTML()");
        return getHTML(false, "", "");
    }

    /**
     * Packs the raw content into a single LayoutContent; with a key it also records the info
     * module type, and an empty name falls back to "pictureId" (without a key the name is taken as
     * is, even when empty).
     */
    public DataContainer getContent() {
        DataContainer data = new DataContainer();
        LayoutContent lc = new LayoutContent();
        lc.setLayoutContent(content);
        if (key == null) {
            data.setName(name);
            data.add(lc);
            return data;
        }
        String type = key.getType().getName();
        lc.setInfobitType(type);
        if (name.length() > 0) {
            data.setName(name);
        } else {
            //FIXME elementnamen belegen
            data.setName("pictureId");
        }
        data.add(lc);
        return data;
    }

    public String getHTML(boolean dyn, String picBrowser) {
        return getHTML(dyn, picBrowser, "");
    }

    /**
     * @param picBrowser    Browser f&uuml;r Bilder
     * @param docBrowser    Browser f&uuml;r referenzierte Dokumente
     */
    public String getHTML(boolean dyn, String picBrowser, String docBrowser) {
        // Priority is dynamic mode first, then a module key, then a non-blank content path; with
        // none of these the picture markup is empty.
        String html = "";
        if (dyn) {
            html = getHTMLdyn(picBrowser, docBrowser);
        } else if (key != null) {
            html = getHTMLwithKey() + "\n";
        } else if (content.trim().length() > 0) {
            html = getHTMLcontent() + "\n";
        } else {
            html = "";
        }
        if (html.trim().length() > 1) {
        }
        Log.message("html im pictureTag="+html);
        // The table wrapper is added even when html is empty, so a picture with neither key nor
        // content still yields the spacer table.
        html = getTableConstruct(html);
        Log.message("html im pictureTag="+html);

        if (getNewsection()) {
            html = html + "<br clear=\"all\" />";
        }
        String keyString = "";
        if (key != null) {
            // The editor info goes before the table, and the anchor named by the short key goes
            // before everything; without a key the anchor name is empty.
            html = getEditorsInfo(key.getShortKeyString()) + html;
            keyString = key.getShortKeyString();
        }
        html = "<!-- Picture Begin -->\n"
                + "<a name=\"" + keyString + "\"></a>\n"
                + html + "\n"
                + "<!-- Picture End -->\n";

        return html;
    }

    private String getTableConstruct(String pic) {
        String html = "";

        // Horizontal alignment 1 means right; any other value keeps the table left-aligned.
        String align = "LEFT";
        if (getHoralign() == 1) {
            align = "RIGHT";
        }

        //Pfad zur Grafik;
        String path = "";
        // For example, level 3 gives two ".." steps before dummy2.gif, and level 0 or 1 gives
        // none; FileUtils.webPath then turns the result into a web path.
        for (int i = 0; i < level - 1; i++) {
            path = ".." + File.separator + path;
        }
        String dummy = path + "dummy2.gif";
        dummy = FileUtils.webPath(dummy);

        // Transparent spacer images make the borders: dummyT is 1 wide and top-border high, dummyW
        // is left-border wide and 1 high, and dummyB is bottom-border high.
        String dummyT = "\t\t\t<img class=\"dummy\" width=\"1\" height=\"" + getTopBorder() + "\" src=\"" + dummy + "\"  border=\"0\">\n";
        String dummyW = "\t\t\t<img class=\"dummy\" width=\"" + getLeftBorder() + "\" height=\"1\" src=\"" + dummy + "\"  border=\"0\">\n";
        String dummyB = "\t\t\t<img class=\"dummy\" width=\"1\" height=\"" + getBottomBorder() + "\" src=\"" + dummy + "\"  border=\"0\">\n";

        String titleCell = getTitleCell();
        // This cell spans two rows so that, in the layouts with the title above or below, the
        // horizontal spacer still covers both rows.
        String dummyCell = "\t\t<td rowspan=\"2\">\n"
                + dummyW
                + "\t\t</td>\n";
        String picCell = "\t\t<td class=\"pic\"  valign=\"top\" align=\"left\">\n"
                + "\t\t\t" + pic + "\t\t</td>\n";

        // Title positions come in pairs: 1/11 put the title row above the picture, 7/5 below it,
        // 8/10 to the left in the same row, and 2/4 to the right; right alignment moves the spacer
        // cell from last to first. Any other position or alignment value leaves html empty, so the
        // table holds only the two spacer rows and no picture.
        if (getHoralign() == 0 & (titlePos == 1 | titlePos == 11)) {//1. Verision
            html = "\t<tr>\n"
                    + titleCell
                    + dummyCell
                    + "\t</tr>\n"
                    + "\t<tr>\n"
                    + picCell
                    + "\t</tr>\n";
        } else if (getHoralign() == 0 & (titlePos == 7 | titlePos == 5)) {//2. Verision
            html = "\t<tr>\n"
                    + picCell
                    + dummyCell
                    + "\t</tr>\n"
                    + "\t<tr>\n"
                    + titleCell
                    + "\t</tr>\n";
        } else if (getHoralign() == 0 & (titlePos == 8 | titlePos == 10)) {//3. Verision
            html = "\t<tr>\n"
                    + titleCell
                    + picCell
                    + dummyCell
                    + "\t</tr>\n";
        } else if (getHoralign() == 0 & (titlePos == 2 | titlePos == 4)) {//4. Verision
            html = "\t<tr>\n"
                    + picCell
                    + titleCell
                    + dummyCell
                    + "\t</tr>\n";
        } else if (getHoralign() == 1 & (titlePos == 1 | titlePos == 11)) {//5. Verision
            html = "\t<tr>\n"
                    + dummyCell
                    + titleCell
                    + "\t</tr>\n"
                    + "\t<tr>\n"
                    + picCell
                    + "\t</tr>\n";
        } else if (getHoralign() == 1 & (titlePos == 7 | titlePos == 5)) {//6. Verision
            html = "\t<tr>\n"
                    + dummyCell
                    + picCell
                    + "\t</tr>\n"
                    + "\t<tr>\n"
                    + titleCell
                    + "\t</tr>\n";
        } else if (getHoralign() == 1 & (titlePos == 8 | titlePos == 10)) {//7. Verision
            html = "\t<tr>\n"
                    + dummyCell
                    + titleCell
                    + picCell
                    + "\t</tr>\n";
        } else if (getHoralign() == 1 & (titlePos == 2 | titlePos == 4)) {//8. Verision
            html = "\t<tr>\n"
                    + dummyCell
                    + picCell
                    + titleCell
                    + "\t</tr>\n";
        }

        // The top and bottom spacer rows span two columns to match the picture row plus its spacer
        // cell.
        html = "<table class=\"" + getStyleClass() + "\" align=\"" + align + "\" border=\"0\" cellpadding=\"0\" cellspacing=\"0\">\n"
                + "\t<tr>\n"
                + "\t\t<td colspan=\"2\">\n"
                + dummyT
                + "\t\t</td>\n"
                + "\t</tr>\n"
                + html
                + "\t<tr>\n"
                + "\t\t<td colspan=\"2\">\n"
                + dummyB
                + "\t\t</td>\n"
                + "\t</tr>\n"
                + "</table>\n";
        return html;
    }

    private String getHTMLcontent() {
        // content is taken as an image path; the page link replaces everything from the first dot
        // with Main.htmlFileExtension, so "pic.gif" with extension "html" becomes "pic.html".
        String html = "<IMG class=\"" + getStyleClass() + "\" ";

        //Seite, auf der Bild gezeigt werden soll. Alte Endung wird durch htmlFileExtension ersetzt
        int pos = content.indexOf(".");
        // A content string without a dot makes indexOf return -1, and substring(0, -1) then throws
        // StringIndexOutOfBoundsException.
        String fn = content.substring(0, pos) + "." + Main.htmlFileExtension;

        if (picLinks) {
            html = "<a target=\"_new\" href=\"" + fn + "\">" + html;
        }

        html = html + "src=\"" + content + "\"";
        html = html + " align=\"" + getHoralignStr() + "\"";
        html = html + "></IMG>";

        if (picLinks) {
            html = html + "</a>";
        }

        return html;
    }

    //-----------------------------------------------------------------------------------------------------------
    private String getHTMLdyn(String picBrowser, String docBrowser) {

        // Dynamic mode points img src at the picture browser with the module number and creation
        // time in milliseconds, so the server delivers the bytes instead of a file written at
        // export.
        String html = "<IMG ";
        if (key != null) {
            String aTagBegin = "";
            String aTagEnd = "";
            if (reference.equals("this") & docBrowser.length() > 0) {
            } else if (reference.equals("parent") & docBrowser.length() > 0) {
                long datecreation = docKey.getInfobitPk().getDateCreation().getTime();
                aTagBegin = "<a href=\"" + docBrowser + "?idinfobit=" + docKey.getNumber() + "&datecreation=" + datecreation + "\">";
                aTagEnd = "</a>";
            }
            String filename = "";
            long dc = key.getInfobitPk().getDateCreation().getTime();
            filename = picBrowser + "?idinfobit=" + key.getNumber() + "&datecreation=" + dc;
            html = aTagBegin + html;
            html = html + "src=\"" + filename + "\"";
            html = html + " align=\"" + getHoralignStr() + "\"";
            html = html + "></IMG>";
            html = html + aTagEnd;
        } else if (content.trim().length() > 0) {
            Log.message("key == null");
            html = html + "src=\"" + content + "\"";
            html = html + " align=\"" + getHoralignStr() + "\"";
            html = html + "></IMG>";
        } else {
            Log.message("no key and no content");
            html = "";
        }

        if (html.trim().length() > 1) {
            // The table is sized from the left border: a left border of 20 gives a table width of
            // 30.
            int width = getLeftBorder();
            int height = width;
            if (getNewsection()) {
                html = html + "<br clear=\"all\" />";
            }
            int widthTable = width + 10;
            String table = "<TABLE width=\"" + widthTable + "\" border=\"" + debugborder + "\"><TR><TD valign=\"top\">";
            String table2 = "</TD></TR></TABLE>";
            if (getHoralign() == 0) {
                html = table + html + table2;
            } else {
                html = table + html + table2;
            }
        }

        return html;
    }

    //-----------------------------------------------------------------------------------------------------------
    public String getTag() {
        return getTag(true);
    }

    /**
     * picVersion values other than 1 and 2 are written as LARGE, matching setPicSize, so a size
     * written here reads back unchanged.
     */
    public String getTag(boolean complete) {
        String keyString = "";
        String resultString = "";
        if (key != null) {
            keyString = key.getShortKeyString();
        }
        String picVersionStr = "LARGE";
        if (picVersion == 0) {
            picVersionStr = "LARGE";
        } else if (picVersion == 1) {
            picVersionStr = "MEDIUM";
        } else if (picVersion == 2) {
            picVersionStr = "SMALL";
        }
        resultString = "<PICTURE"
                + " ref=\"" + reference + "\""
                + " newsection=\"" + getNewsectionStr() + "\""
                + " horalign=\"" + getHoralignStr() + "\""
                + " size=\"" + picVersionStr + "\""
                + " titlePos=\"" + titlePos + "\""
                + " titleWidth=\"" + titleWidth + "\""
                + " topborder=\"" + getTopBorderStr() + "\""
                + " leftborder=\"" + getLeftBorderStr() + "\""
                + " rightborder=\"" + getRightBorderStr() + "\""
                + " bottomborder=\"" + getBottomBorderStr() + "\""
                + " class=\"" + getStyleClass() + "\""
                + " displayTitle=\"" + displayTitle + "\""
                + " element=\"" + getLayoutPosition() + "\""
                + " id=\"" + getId() + "\""
                + " />";
        return resultString;
    }

    public void setPicSize(String size) {
        // Anything other than "LARGE" or "SMALL", including lowercase names, selects MEDIUM.
        picVersion = 1;
        if (size.equals("LARGE")) {
            picVersion = 0;
        } else if (size.equals("SMALL")) {
            picVersion = 2;
        }
    }

    public void setDisplayTitle(boolean displayTitle) {
        this.displayTitle = displayTitle;
    }

    public boolean getDisplayTitle() {
        return displayTitle;
    }

    public int getPicSize() {
        return picVersion;
    }

    /**
     * Clears both sources, so non-dynamic rendering afterwards yields only the empty wrapper
     * table.
     */
    public void deleteContent() {
        content = "";
        key = null;
    }

    public String getHTMLwithKey() {
        String html = "";
        InfoModule im = null;
        try {
            // If the module cannot be built, an empty string is returned and getHTML still adds
            // the table and anchor around it.
            im = new InfoModule(key);
        } catch (Exception ex) {
            return "";
        }
        // The expose, content and attributes are loaded here because both branches read the
        // caption and content bytes from im.
        im.getExposeFromDB();
        im.getOnlyContentFromDB();
        im.getExposeAtrFromDB();

        if(im.isPicBundle()) {
            html = getHTMLbundle(im);
        } else {
            html = getHTMLnormalPic(im);
        }

        return html;
    }

    private String getHTMLnormalPic(InfoModule im) {
        ModuleKey picKey = im.getKey();
        Log.message("ddddddddddddddddddd "+picKey.getShortKeyString());
        String html = "";
        InfoModuleDB db = InfoModuleDB.getConnection();
        if (picKey != null && db.existsKey(picKey)) {
            // Reset for each render, so getUsedLiteratureLinks reports only the keys
            // LinkFilter.filter collects for this caption.
            usedLiteratureKeys = new Vector();
            //Nummer des Bildes holen und Caption
            LinkData ld = HScript.getUnusedCrossLinksData(picKey.getShortKeyString());
            Log.message("ddddddddddddddddddd "+picKey.getShortKeyString());
            String number = "";
            // Without cross-link data the number stays empty (title "Bild :"), level keeps its old
            // value and the file goes directly under BookFactory.rootDir.
            if (ld != null) {
                number = ld.number;
                level = ld.level;
            }
            titleStr = "<b>Bild " + number + ":</b> ";
            if (im.getCaption() != null) {
                titleStr += im.getCaption().trim();
            }

            String path = "";
            if (ld != null) {
                path = ld.filePath;
            }
            //Grafikfile*
            String picFilename = savePic(im, picKey.getShortKeyString(), path,  false);
            titleStr = LinkFilter.filter(titleStr, picKey, usedLiteratureKeys, true);
            // The viewer page is named after the short key plus the HTML extension and sits in the
            // same directory as the image file.
            createSeparatePicFile(picKey.getShortKeyString() + "." + Main.htmlFileExtension,
                    BookFactory.rootDir+File.separator+path,
                    picFilename,
                    titleStr);
            byte[] buff = im.getContentAsBytes();
            // Decoding the bytes through ImageIcon gives the pixel size; for a single picture the
            // shown size and the large size are the same.
            ImageIcon ii = new ImageIcon(buff);
            Image image = ii.getImage();
            largePicHeight = image.getHeight(MainFrame.getInstance());
            largePicWidth = image.getWidth(MainFrame.getInstance());
            picWidth = largePicWidth;
            picHeight = largePicHeight;

            // For example, a 400x300 image makes the link call newPic with 420 and 390.
            html = "<a href=\"javascript:newPic('" + picKey.getShortKeyString() + "." + Main.htmlFileExtension + "'," + (largePicWidth + 20) + ", " + (largePicHeight + 90) + ")\">"
                    + "<IMG class=\"" + getStyleClass() + "\" border=\"0\" " + html;
            //Quelle
            html = html + "src=\"" + picFilename + "\"" + " title=\"" + LinkFilter.deleteAllTags(titleStr) + "\" alt=\"" + LinkFilter.deleteAllTags(titleStr) + "\"></IMG>" + "</a>";
        } else {
            html = "";
        }

        return html;
    }
    
    private String getHTMLbundle(InfoModule im) {
        String html = "";
        usedLiteratureKeys = new Vector();
        boolean thumbnail = false;
        
        PictureBundle bundle = new PictureBundle(im);
        ModuleKey picKey = null;
        String size = "";
        ModuleKey largePic = null;
        // Size 0 shows bundle picture 2 as "L", size 1 shows picture 1 as "M", and size 2 shows
        // picture 1 as "S", written as a thumbnail.
        if (picVersion == 0) {
            picKey = bundle.getPicture(2);
            size = "L";
        } else if (picVersion == 1) {
            picKey = bundle.getPicture(1);
            size = "M";
        } else if (picVersion == 2) {
            picKey = bundle.getPicture(1);
            size = "S";
            thumbnail = true;
        }
        
        //F&uuml;r Links die gr&ouml;&szlig;te Darstellung verwenden
        largePic = bundle.getPicture(2);
        //Wenn keine gr&ouml;&szlig;te Darstellung vorhanden, die gro&szlig;e verwenden
        if(largePic == null) {
            largePic = bundle.getPicture(1);
        }
        
        InfoModuleDB db = InfoModuleDB.getConnection();
        if (picKey != null && db.existsKey(picKey)) {
            InfoModule picKeyIm = new InfoModule(picKey);
            picKeyIm.getExposeFromDB();
            picKeyIm.getOnlyContentFromDB();
            picKeyIm.getExposeAtrFromDB();
            
            InfoModule largePicIm = null;
            if(largePic != null) {
                largePicIm = new InfoModule(largePic);
                largePicIm.getExposeFromDB();
                largePicIm.getOnlyContentFromDB();
                largePicIm.getExposeAtrFromDB();
            }

            //Nummer des Bildes holen und Caption
            LinkData ld = HScript.getUnusedCrossLinksData(key.getShortKeyString());
            String number = "";
            if (ld != null) {
                number = ld.number;
                level = ld.level;
            }
            titleStr = "<b>Bild " + number + ":</b> ";
            if (im.getCaption() != null) {
                titleStr += im.getCaption().trim();
            }

            String path = "";
            if (ld != null) {
                path = ld.filePath;
            }
            Log.message("PictureTag.getHTML() laden " + Main.timeEnd());
            //Grafikfile
            String picFilename = savePic(picKeyIm, key.getShortKeyString()+size, path, thumbnail);
            // Without a large rendering the viewer page shows the same file as the page, and the
            // popup size uses whatever largePicWidth and largePicHeight already hold.
            String largePicFilename = picFilename;
            if (largePic != null) {
                largePicFilename = savePic(largePicIm, key.getShortKeyString()+"L", path, false);
                byte[] buff = largePicIm.getContentAsBytes();
                ImageIcon ii = new ImageIcon(buff);
                Image image = ii.getImage();
                largePicHeight = image.getHeight(MainFrame.getInstance());
                largePicWidth = image.getWidth(MainFrame.getInstance());            
            }
            if (picKey != null) {
                byte[] buff = picKeyIm.getContentAsBytes();
                ImageIcon ii = new ImageIcon(buff);
                Image image = ii.getImage();
                picHeight = image.getHeight(MainFrame.getInstance());
                picWidth = image.getWidth(MainFrame.getInstance());
            }
            titleStr = LinkFilter.filter(titleStr, key, usedLiteratureKeys, true);
            createSeparatePicFile(key.getShortKeyString() + "." + Main.htmlFileExtension,
                    BookFactory.rootDir+File.separator+path,
                    largePicFilename,
                    titleStr);

            html = "<a href=\"javascript:newPic('" + key.getShortKeyString() + "." + Main.htmlFileExtension + "'," + (largePicWidth + 20) + ", " + (largePicHeight + 90) + ")\">"
                    + "<IMG class=\"" + getStyleClass() + "\" border=\"0\" " + html;
            //Quelle
            html = html + "src=\"" + picFilename + "\"" + " title=\"" + LinkFilter.deleteAllTags(titleStr) + "\" alt=\"" + LinkFilter.deleteAllTags(titleStr) + "\"></IMG>" + "</a>";
        } else {
            html = "";
        }
        Log.message("PictureTag.getHTMLbundle() " + Main.timeEnd());
        return html;
    }

    /**
     * Produces the same anchor that getHTML puts in front of the picture, with an empty name when
     * no key is set.
     */
    public String getAnker() {
        String keyString = "";
        if (key != null) {
            keyString = key.getShortKeyString();
        }
        String html = "<a name=\"" + keyString + "\"></a>";
        return html;
    }
    
    private String savePic(InfoModule im, String filename, String path, boolean thumbnail) {
        String tag = "";
        // In thumbnail mode ThumbnailImage picks its own file name, so the filename argument is
        // only used for full-size files.
        if (thumbnail) {
            ThumbnailImage thumbnailFile = new ThumbnailImage(im, BookFactory.rootDir+File.separator+path);
            tag = "" + thumbnailFile.getFilename();
        } else {
            try {
                ModuleFile mf = new ModuleFile(im, BookFactory.rootDir+File.separator+path, filename);
                mf.save();
                tag = "" + mf.getFilename();
            } catch (CommandException ex) {
                Log.error("", ex);
            }
        }
        return tag;
    }

    private void createSeparatePicFile(String filename, String path, String picFn, String title) {
        String content = "<html>\n<head>\n<title></title>\n";
        if(pictureGroup) {
            int first = 0;
            int last = 0;
            int pre = 0;
            int next = 0;
            int curr = 0;
            //Key im Vektor suchen
            for(int i = 0; i < groupData.size(); i++) {
                LinkData ld = (LinkData)groupData.elementAt(i);
                if(ld.key.getShortKeyString().equals(key.getShortKeyString())) {
                    curr = i;
                }
            }
            //Indexe berechnen
            first = 0;
            last = groupData.size() - 1;
            pre = curr - 1;
            next = curr + 1;
            //Indexe anpassen
            if(pre < 0) {
                pre = 0;
            }
            if(next >= groupData.size()) {
                next = groupData.size() - 1;
            }
            //Seiten-Indextbersetzung
            LinkData ld = (LinkData)groupData.elementAt(first);
            String firstFilename = ld.key.getShortKeyString();
            ld = (LinkData)groupData.elementAt(last);
            String lastFilename = ld.key.getShortKeyString();
            ld = (LinkData)groupData.elementAt(pre);
            String preFilename = ld.key.getShortKeyString();
            ld = (LinkData)groupData.elementAt(next);
            String nextFilename = ld.key.getShortKeyString();
            //Sprungziele
            content = content + "<meta name=\"firstPage\" content=\"" + firstFilename + ".jsp\">\n"
            + "<meta name=\"prevPage\" content=\"" + preFilename + ".jsp\">\n"
            + "<meta name=\"currPage\" content=\"" + filename + "\">\n"
            + "<meta name=\"nextPage\" content=\"" + nextFilename + ".jsp\">\n"
            + "<meta name=\"lastPage\" content=\"" + lastFilename + ".jsp\">\n";
        }
        content = content + "</head><body>\n"
            + "<center><img src =\"" + picFn + "\">" + "</center>"
            + "<div class=\"n13\">" + title + "</div>"
            + "\n</body></html>";

        String file = path + File.separator + filename;
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // The page is encoded as ISO-8859-1, so the title must use characters that fit that
            // charset.
            fos.write(content.getBytes("ISO-8859-1"));
            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.error("", e);
        }
    }

    public void setTitleWidth(int width) {
        titleWidth = width;
    }

    public String getTitleCell() {
        String titleCell = "";

        // abhaengig von Lage Table-Row oder Table-Col
        //Titelposition
        if (displayTitle) {
            String classStr = "";
            // Positions of 10 and above give names like "title_11", positions 1 to 9 are
            // zero-padded to "title_05", and 0 or negative positions give an empty class.
            if (titlePos > 9) {
                classStr = "title_" + titlePos;
            //Wenn kleiner dann x xx
            } else if (titlePos > 0 & titlePos < 10) {
                classStr = "title_0" + titlePos;
            }
            String align = "LEFT";
            String hAlign = "LEFT";
            //TOP or BOTTOM
            String vAlign = "TOP";

            //unten
            if(titlePos == 4 | titlePos == 8) {
                vAlign = "BOTTOM";
            }
            //left (Zeile)
            if(titlePos == 1 | titlePos == 5) {
                hAlign = "RIGHT";
            }
            //rechts (Spalte)
            if (getHoralign() == 1) {
                align = "RIGHT";
            }
            //Wenn manuelle Breite fehlt, gespeicherte Breite der Picturetags verwenden
            if(titleWidth == 0 & titlePos != 4) {
                titleWidth = picWidth; // same width all for left an right
            }
            if(titleWidth == 0 & titlePos != 4) {
                titleWidth = picWidth; // same width all for left an right
            }
            titleCell = "\t\t<td class=\"" + classStr + "\" align=\"" + hAlign + "\" valign=\"" + vAlign + "\" width=\"" + titleWidth + "\">" + titleStr + "</td>\n";
        } else {
            // An empty cell still keeps the column count of the layouts chosen in
            // getTableConstruct.
            titleCell = "\t\t<td></td>\n";
        }
        return titleCell;
    }

    public void getUsedLiteratureLinks(Vector usedLiterature) {
        // Appends the keys collected during the last key-based render, in order; entries already
        // in the target vector are not checked for duplicates.
        for(int i = 0; i < usedLiteratureKeys.size(); i++) {
            usedLiterature.add(usedLiteratureKeys.elementAt(i));
        }
    }

    public void setGroupData(Vector groupData) {
        // Keeps a reference to the caller's vector, so later changes to it show up in the viewer
        // pages written afterwards.
        this.groupData = groupData;
    }    
}
