/*
 * Builds the HTML page of a script by picking a layout, filling its numbered positions from the
 * script's items and letting the layout render itself. A caller first sets the subject with
 * setModuleKey, which also loads the script and its attributes, or with setScript or setInfobitId,
 * and then calls getHTML. The chosen layout stays in the layout field and is reused by later
 * getHTML calls and by getContent and getContentByName. Layouts looked up by name are cached in
 * layoutPool and emptied of their content before reuse.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordInfobitAttribute;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.content.services.LayoutIf;
import de.zenvidex.content.services.db.record.LayoutContent;
import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.DateTime;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.CommandException;

import java.io.File;
import java.sql.Date;
import java.sql.Timestamp;
import java.util.Hashtable;
import java.util.Vector;

/**
 * Erzeugt den HTML-Inhalt eines Skripts anhand eines Layouts
 */
public class HTMLFactory implements LayoutIf {

    private Layout layout;
    private InfoModuleDB db;
    private ModuleKey moduleKey;
    private String pubPath;
    private Script script;
    private Vector attributes;
    private Hashtable attributeNames;
    private Hashtable infobitAttributes;
    /**
     * Cache of layouts keyed by name; only layouts the database returned are stored, so a name
     * with no layout is queried again on each lookup.
     */
    private Hashtable layoutPool = new Hashtable();
    
    /** Creates a new instance of HTMLFactory */
    public HTMLFactory() {
        db = InfoModuleDB.getConnection();
    }

    // setzen des Layout von Aussen setzen
    public void setLayout(Layout l) {
        layout = l;
    }

    // Setzen der Pfades fuer das Speichern und das Bereitstellen von Bildern
    public void setPath(String p) {
        pubPath = p;
    }

    public void setLayout(String name) {
        layout = getFromLayoutPool(name);        
    }
    
    private Layout getFromLayoutPool(String name) {
        Layout l = (Layout)layoutPool.get(name);
        if (l == null) {
            l = db.getLayoutByName(name);
            if (l != null)
                layoutPool.put(name, l);
            Log.message("load layout "+name);
        } else {
            Log.message("reuse layout "+name);
            // A cached layout still holds the content of its last use, so it is emptied before
            // being handed out again.
            l.deleteAllContent();
        }
        return l;
    }
    
    // Setzen des SkriptSchluessel von Aussen
    public void setModuleKey(ModuleKey k) {
        RecordStringKeyInfobit rec = k.getRecordStringKey(); 
        String name = rec.getName(); 
        String description = rec.getDescription();
        String date = dateFormat(rec.getPreviosVersion());
        String author = "";
        moduleKey = k;
        InfoModule im = new InfoModule(k);
        // A module that is itself a script is decoded from its bytes; any other module is wrapped
        // as the single item of a new script, so getHTML renders it alone.
        if (im.isScript()) script = Script.convertFromBytes(im);
        else {
            script = new Script();
            ScriptItem it = new ScriptItem(k);
            script.addItem(it, false);
        }
        // Attribute zu diesem Skript laden
        attributes = db.getAttributesByModuleKey(k);
        attributeNames = db.getAttributeNames();
        infobitAttributes = new Hashtable();
        // Null record fields become empty strings before they go into infobitAttributes, which the
        // layout receives under the keys name, descr, date and author; author is always empty.
        if (name == null) name = "";
        infobitAttributes.put("name",name);
        if (description == null) description = "";
        infobitAttributes.put("descr",description);
        if (date == null) date = "";
        infobitAttributes.put("date", date);
        if (author == null) author = "";
        infobitAttributes.put("author", author);
    }
    
    // liefert das Attribut mit einem moeglichen Templatenamen
    public RecordInfobitAttribute getTemplateFromAttr() {
        RecordInfobitAttribute layoutRec = null;
        // Suchen des Layout zu diesem Module
        // Layout wird ueber das Attribut Templatename gewaehlt
        try {
            // If no attribute is named Templatename, or the attribute tables were never loaded,
            // the resulting NullPointerException is caught and null is returned.
            int templateAttrId = ((RecordAttribute)(attributeNames.get("Templatename"))).getId();
            for (int i = 0; i < attributes.size(); i++) {
                RecordInfobitAttribute rec = (RecordInfobitAttribute)attributes.elementAt(i);
                // The loop does not stop at a match, so when several records carry the template
                // attribute the last one in the vector wins.
                if (rec.getIdAttr() == templateAttrId) layoutRec = rec;
            }
            return layoutRec;
        } catch(NullPointerException ex) {
        }
        return layoutRec;
    }
    
    // HTML-Seite als String zurueckliefern
    public String getHTML(String picBrowser, String docBrowser) {
        return getHTML(true, picBrowser, docBrowser);
    }
    
    // HTML-Seite als String zurueckliefern
    public String getHTML(String picBrowser) {
        return getHTML(true, picBrowser, "");
    }
    
    public void setScript(Script s) {
        script = s;
        moduleKey = s.getModuleKey();
    }
    
    public String getHTML(boolean dynamic, String picBrowser, String docBrowser) {
        InfoModule module;
        // Layouts are tried in order: the one already set, then the one stored for the module key,
        // then a pooled layout named by the Templatename attribute, and finally a default built
        // from the script.
        if (layout == null) {
            // layout aus db holen
            layout = db.getLayout(moduleKey);
        }
        if (layout == null) {
            // Layout aus Attribut holen
            // suche nach dem Namen eines Layout
            RecordInfobitAttribute recInfAttr = getTemplateFromAttr();
            if (recInfAttr != null) {
                String tName = recInfAttr.getAttrValue();
                layout = getFromLayoutPool(tName);
            }
        }
        if (layout == null) {
            // Layout Default 
            layout = getDefaultLayout();
        }
        layout.setAttributes(attributes, attributeNames, infobitAttributes);
        for (int i = 0; i < script.size(); i++) {
            ScriptItem item = script.getItem(i);
            // Each item is placed at the layout position given by the order number of its own key
            // record.
            int orderNumber = item.getKey().getRecordStringKey().getOrder();
            if (item.isPicture()) {
              ModuleKey picture = item.getKey(); 
              if (picture != null) {
                  InfoModule im = new InfoModule(picture);
                  im.getExposeAtrFromDB();
                  if (dynamic) {
                     // In dynamic mode the picture is referenced by URL, for example picBrowser
                     // pic.jsp and id 42 give pic.jsp?idinfobit=42; otherwise it is written below
                     // pubPath and referenced as a file.
                     int id = picture.getNumber();  
                     String tag = picBrowser+"?idinfobit="+id;
                     layout.setContentAtPosition(orderNumber, tag, 2);
                  } else {
                      String tag = savePic(im);
                      layout.setContentAtPosition(orderNumber, tag, 2);
                  }
                  layout.setKeyAtPosition(orderNumber, picture);
                  // Slot 3 of the position gets the bold picture label with the item's special
                  // number, followed by the caption.
                  String title = "<b>Bild "+item.getSpecialNumber()+":</b> "+" "+im.getCaption();
                  if (title != null)
                      layout.setContentAtPosition(orderNumber, title, 3);
              }
            } else if (item.isPicBundle()) {
              ModuleKey picture = item.getKey(); 
              if (picture != null) {
                  InfoModule bundleModule = new InfoModule(picture);
                  bundleModule.getExposeAtrFromDB();
                  PictureBundle bundle = new PictureBundle(bundleModule);
                  // Only picture 1 of the bundle is shown, and only if its key exists in the
                  // database; the dynamic URL carries the bundle's number while the position's key
                  // is set to that picture.
                  ModuleKey medium = bundle.getPicture(1);
                  if ((medium != null) && (db.existsKey(medium))) {
                      InfoModule im = new InfoModule(medium);
                      im.getExposeFromDB();
                      im.getOnlyContentFromDB();
                      im.getExposeAtrFromDB();
                      if (dynamic) {
                          int id = picture.getNumber();
                          String tag = picBrowser + "?idinfobit=" + id;
                          layout.setContentAtPosition(orderNumber, tag, 2);
                      } else {
                          String tag = savePic(im);
                          layout.setContentAtPosition(orderNumber, tag, 2);
                      }
                      layout.setKeyAtPosition(orderNumber, medium);
                  }
                  // The bundle's title is set even when its picture was missing.
                  String title = "<b>Bild "+item.getSpecialNumber()+":</b> "+" "+bundleModule.getCaption();
                  if (title != null)
                      layout.setContentAtPosition(orderNumber, title, 3);
                  
              }
            } else if (item.isText()) {
                // ganzes Module aus db holen, nicht nur Skriptausschnitt 
                module = item.getModule();
                module.getExposeFromDB();
                module.getOnlyContentFromDB(); // Inhalt ohne Exposeattribute
                String text = module.getContentAsString();
                // For text only the key is placed, and only when the module has content; the text
                // itself is not copied into the layout here.
                if (text != null) {
                    layout.setKeyAtPosition(orderNumber, item.getKey());
                }
            } else if (item.isCaption()) {
                Log.message(item.getLevel()+":"+item.getCaption());
                // Captions are stored in slot 5 as level and caption joined by a colon, for
                // example level 2 and caption Intro give 2:Intro.
                String text = item.getLevel()+":"+item.getCaption();
                layout.setContentAtPosition(orderNumber, text, 5);
            }
        }
        // Position 0 carries the key of the whole module, set after all items.
        layout.setKeyAtPosition(0, moduleKey);
        String html = layout.getHTML(dynamic, picBrowser,docBrowser,false);
        return html;
    }
    
    public Vector getContent() {
        return layout.getContent();
    }
    
    public void applyLayout(String layoutname) {
        // Builds a fresh Layout from the stored template text instead of going through layoutPool.
        String templateStr = db.getTemplate(layoutname);
        layout = new Layout(templateStr);
    }
    
    public LayoutContent getContentByName(String name) {
        Vector c = getContent();
        LayoutContent result = null;
        // Every entry up to the match is logged; each entry's first element is taken as its
        // LayoutContent, and null is returned if no entry name equals the given name.
        for (int i = 0; i < c.size(); i++) {
            DataContainer data = (DataContainer)c.elementAt(i);
            String nameOfContent = data.getName();
            LayoutContent layoutContent = (LayoutContent)data.elementAt(0);
            String string = layoutContent.getLayoutContent();
            Log.message("Content of "+nameOfContent+": '"+string+"'");
            if (nameOfContent.equals(name)) {
                result = layoutContent;
                break;
            }
        }
        return result;
    }
    
    public LayoutContent getContentByPosition(int pos) {
        LayoutContent content = new LayoutContent();
        // pos is an index into the script items, not a layout position; the module's full content
        // is loaded from the database for it.
        ScriptItem item = script.getItem(pos);
        ModuleKey key = item.getKey();
        RecordInfobitType rec = key.getType();
        String type =  rec.getName(); 
        content.setInfobitType(type);
        InfoModule m = item.getModule();
        m.getExposeFromDB();
        m.getOnlyContentFromDB();
        content.setLayoutContent(m.getContentAsString());
        return content;
    }
    
    public void setInfobitId(int id) {
        // Only the infobit id is set on the new key, and the script and attributes are not
        // reloaded.
        PkInfobit pk = new PkInfobit();
        pk.setIdInfobit(id);
        moduleKey = new ModuleKey(pk);
    }
    
    private String savePic(InfoModule im) {
        String path = pubPath;
        String tag = ""; 
        try {
            ModuleFile mf = new ModuleFile(im, path);
            mf.save();
            // On success the tag is file: followed by pubPath, the platform separator and the
            // saved file name; on a CommandException the error is logged and an empty tag is
            // returned.
            tag = "file:"+path+File.separator+mf.getFilename();
        } catch(CommandException ex) {
            Log.error("",ex);
        }
        return tag;
    }

    private void getAllContent() {
        
    }
    
    
    private String dateFormat(Timestamp ts) {
        String result = "";
        // ts must be non-null; it is reduced to a date and formatted through DateTime's date
        // string.
        Date date = new Date(ts.getTime());
        DateTime dt = new DateTime(date);
        result = dt.getDateString();
        return result;
    }
    
    /**
     * liefert ein Default-Layout aus dem Skript
     */
    
    public Layout getDefaultLayout() {
        Layout resultLayout = null;
        String layoutStr = "<LAYOUT><ATTRIBUTE name=\"name\" /></LAYOUT>";
        // The layout comes from the script itself, so a script must be set before this is called.
        resultLayout = script.createLayout();
        return resultLayout;
    }    
}
