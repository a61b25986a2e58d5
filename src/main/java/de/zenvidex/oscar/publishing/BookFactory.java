/*
 * Turns a Script of ordered items into one HTML page through a Layout, and writes a literature
 * page and a picture gallery page beside it. A caller first sets the content with setModuleKey or
 * setScript, may set a Layout and a picture collection, then calls getHTML. getHTML places each
 * item's key at its layout position, renders the layout, and then writes both extra pages under
 * rootDir. The script, module key, layout and picture list are shared state read by getHTML and
 * both file writers, so they must be set before it runs.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.ui.dialogs.Warning;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class BookFactory {
	private Layout layout;
	private InfoModuleDB db;
    private ModuleKey moduleKey;
	
	/**
	 * Root output folder; the literature and gallery files are written below it, in the subfolder
	 * that HScript's cross-link data gives for the script.
	 */
	public static String rootDir;

    private Script script;
	/**
	 * LinkData entries for the gallery; unless setPictureCollection is called before getHTML, this
	 * stays empty and the gallery page has no thumbnails.
	 */
	private Vector pictures = new Vector();
	private Vector attributes;
	/**
	 * Filled by setModuleKey with the keys "name", "descr" and "author", each null value replaced
	 * by an empty string.
	 */
	private Hashtable infobitAttributes;
	/**
	 * Layouts loaded by name, kept so that a second request for the same name reuses the object
	 * instead of querying the database again.
	 */
	private Hashtable layoutPool = new Hashtable();
	
	
	public BookFactory() {
		db = InfoModuleDB.getConnection();
	}

	public void setLayout(Layout l) {
		layout = l;
	}

    /**
     * A cached layout has its content cleared before it is returned, so nothing from an earlier
     * page carries over; a null result from the database is not cached and is queried again next
     * time.
     */
    private Layout getFromLayoutPool(String name) {
        long millis = System.currentTimeMillis();
		Layout l = (Layout)layoutPool.get(name);
		if (l == null) {
			l = db.getLayoutByName(name);
			if (l != null) layoutPool.put(name, l);
			Log.message("load layout " + name);
		} else {
			Log.message("reuse layout " + name);
			l.deleteAllContent();
		}
		millis = System.currentTimeMillis();
		return l;
    }
	
	/**
	 * Loads the module's expose, content and expose attributes into an InfoModule and builds the
	 * script from it, so the script matches the given key; author is always stored as an empty
	 * string.
	 */
	public void setModuleKey(ModuleKey k) {
		//creating default Script
		RecordStringKeyInfobit rec = k.getRecordStringKey();
		
		String name = rec.getName();
		String description = rec.getDescription();
		String author = "";
		
		this.moduleKey = k;
		InfoModule im = new InfoModule(k);
		
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		im.getExposeAtrFromDB();
		
		this.script = Script.convertFromBytes(im);
	
		attributes = InfoModuleDB.getConnection().getAttributesByModuleKey(k);
		
		infobitAttributes = new Hashtable();
		
		if(name == null) name = "";
		infobitAttributes.put("name", name);
		if(description == null) description = "";
		infobitAttributes.put("descr", description);
		if(author == null) author = "";
		infobitAttributes.put("author", author);
	}
	
	/**
	 * Takes the module key from the script itself, keeping the two in step.
	 */
	public void setScript(Script s) {
		this.script = s;
		this.moduleKey = s.getModuleKey();
	}
	
	/**
	 * The layout falls back in order: the one set by setLayout, then the one stored for the module
	 * key, then one created from the script. Besides returning the page, this call writes the
	 * literature and gallery files.
	 */
	public String getHTML() {
		//getting default Layout
		if(this.layout == null) {
            layout = db.getLayout(moduleKey);
		}
		
		//getting some default settings
		if(layout == null) 
			layout = getDefaultLayout();
			

        // Once an item with order 0 is met, that item and every later one move up one position,
        // e.g. orders 0, 1, 2 become positions 1, 2, 3; position 0 is set to the module key after
        // the loop.
        int minOrder = 9999;
        int plus = 0;
        for(int i = 0; i < script.size();i++) {
			ScriptItem item = script.getItem(i);

            int orderNumber = item.getKey().getRecordStringKey().getOrder();
            Log.message("BookFactory.getHTML() orderNumber " +orderNumber);
            if(minOrder > orderNumber) {
                minOrder = orderNumber;
                if(minOrder == 0) plus = 1;
            }
            orderNumber += plus;
            Log.message("BookFactory.getHTML() orderNumber += plus: " +orderNumber);
			if(item.isPicture()) {
				
				ModuleKey picture = item.getKey();
				
				if(picture != null) {
                    Log.message("BookFactory.getHTML() gesetzt wird an stelle " + orderNumber + " " + picture.getShortKeyString());
                    layout.setKeyAtPosition(orderNumber, picture);
				}
				
			} else if(item.isPicBundle() ) {
				ModuleKey picture = item.getKey();
				
				if(picture != null) {
						Log.message("BookFactory.getHTML() gesetzt wird an stelle " + orderNumber +" bild " + picture.getShortKeyString());
                    layout.setKeyAtPosition(orderNumber, picture);
				}
				
			} else if(item.isAnimation()|item.isAniBundle()) {
				ModuleKey k = item.getKey();
				
				if(k != null) {
                    Log.message("BookFactory.getHTML() gesetzt wird an stelle " + orderNumber + " " + k.getShortKeyString());
                    layout.setKeyAtPosition(orderNumber, k);
				}
			} else if(item.isVideo()) {
				ModuleKey k = item.getKey();
				
				if(k != null) {
                    Log.message("BookFactory.getHTML() gesetzt wird an stelle " + orderNumber + " " + k.getShortKeyString());
                    layout.setKeyAtPosition(orderNumber, k);
				}
			} else if(item.isText()) {
                    ModuleKey k = item.getKey();
                    Log.message("BookFactory.getHTML() gesetzt wird an stelle " + orderNumber + " text " + k.getShortKeyString());
                    layout.setKeyAtPosition(orderNumber, k);
                    Log.message("BookFactory.getHTML() gesetzt wurde an stelle " + orderNumber + " " + k.getShortKeyString());
			} else if(item.isCaption()) {
				item.getKey();
				String text = item.getNumberingString() + " " + item.getCaption();
				layout.setContentAtPosition(orderNumber, text, 5);
                layout.setKeyAtPosition(orderNumber, null);
			}
		}

		// Set after the loop, so this overrides anything an item put at position 0.
		layout.setKeyAtPosition(0, moduleKey);
        Log.message("BookFactory.getHTML()1");
		// The script key is handed to LinkFilter before the layout renders its HTML in the next
		// step.
		LinkFilter.setScriptPk(script.getModuleKey());
		String html = layout.getHTML(false, "","", false);
        Log.message("BookFactory.getHTML()2");
		// Literature keys are known only after the layout has rendered, so the literature file is
		// written after the layout's getHTML.
		Vector usedLiteratureKeys = layout.getLiteratureKeys();
        Log.message("BookFactory.getHTML() " + moduleKey.getShortKeyString());
		createdLitFile(usedLiteratureKeys);
		createdThumbFile();
		return html;
	}
	
    /**
     * Replaces the module key with one built from the id alone; the script is left unchanged.
     */
    public void setInfobitId(int id) {
        PkInfobit pk = new PkInfobit();
        pk.setIdInfobit(id);

        this.moduleKey = new ModuleKey(pk);
    }

    /**
     * Writes a simple HTML page showing a single picture with its title below.
     * 
     * @param fn file name without extension
     * @param path target folder
     * @param picFn image source
     * @param title text shown below the image
     */
    private void createSeparatePicFile(String fn, String path, String picFn, String title) {
		String content = "<html>\n<head>\n<title></title>\n</head><body>\n"+
		"<center><img src =\"" + picFn +"\">" +
		"<br>" + title + 
		"</center>\n" +
		"</body></html>";

        String file = path + File.separator + fn + "." + Main.htmlFileExtension;
		Log.message("file in the soparate....:"+file);
		try{
			FileOutputStream fos = new FileOutputStream(file);
			// Written as ISO-8859-1; a write failure is logged, not thrown.
			fos.write(content.getBytes("ISO-8859-1"));
			fos.flush();
			fos.close();
		}catch(IOException e) {
			Log.error("", e);
		}
	}    
	
    /**
     * Builds a layout from the script, so a script must be set first.
     */
    public Layout getDefaultLayout() {
    	Layout resultLayout = script.createLayout();
		return resultLayout;
	}
    
    /**
     * Removes repeats twice, first by info module key and then by Literature.compareTo, sorts the
     * rest, and writes each entry as HTML followed by two line breaks.
     */
    private void createdLitFile (Vector lit){
    	InfoModuleDB.getConnection();
    	script.getModuleKey().getKeyString();
    	File file = null;
		
    	lit = deleteDouples(lit);
    	
    	String litList = "";
		Vector literatures = lit;
		literatures = deleteDouples2(literatures);
		Collections.sort(literatures);
		for(int i = 0; i < literatures.size(); i++){
			Literature l = (Literature) literatures.elementAt(i);
			litList = litList + l.toHTML()+"<br><br>";
		}
		
		String filePath = BookFactory.rootDir;
		
		LinkData ld = HScript.getCrossLinksData(script.getModuleKey().getShortKeyString());
				
		String pp = ""; 
		if(ld != null)pp = ld.filePath;
		
		String sn = script.getModuleKey().getRecordStringKey().getName();
		sn = FileUtils.purifyFileName(sn);
		
		// The path is rootDir, a separator, then the cross-link folder prefix (empty when there is
		// no cross-link data), then "literature." plus the HTML extension.
		String filename = filePath + File.separator + pp + "literature." + Main.htmlFileExtension;
			
    	try{
			file  = new File(filename);
			FileOutputStream fos = new FileOutputStream(file);
	
			String header = "<HTML>\n" +
							"<HEAD>\n" +
							"<TITLE></TITLE>\n" +
							"</HEAD>\n" +
							"<BODY>\n";
			
			// The header and footer use the platform default charset; the list uses ISO-8859-1.
			fos.write(header.getBytes());

			fos.write(litList.getBytes("ISO-8859-1"));
		
			String feeder = "</BODY>\n</HTML>";
			fos.write(feeder.getBytes());
			fos.flush();
			fos.close();
		} catch(IOException e) {
			Log.error("",e);
		}
	}
    
    /**
     * Builds one linked thumbnail per entry of pictures and writes them to "gallery." plus the
     * HTML extension, in the same folder as the literature file.
     */
    private void createdThumbFile (){
    	InfoModuleDB.getConnection();
    	script.getModuleKey().getKeyString();
    	File file = null;
		
    	String picList = "";
    	
		
		String filePath = BookFactory.rootDir;
		
		LinkData ld = HScript.getCrossLinksData(script.getModuleKey().getShortKeyString());
				
		String pp = ""; 
		int level = 0;
		if(ld != null){
			pp = ld.filePath;
			level = ld.level;
		}
		
		// relative prefix back to the root folder
		String lp = "";
		for(int l = 0; l < level; l++){
			lp = lp+"../";
		}
		
		
		Log.message("pictures.size()"+pictures.size());
		for(int i = 0; i < pictures.size(); i++){
			LinkData pld = (LinkData)pictures.elementAt(i);
			ModuleKey k = pld.key;
			String scriptName = pld.filename;
			String fn = "";
			Log.message("scriptName:"+scriptName+"   "+k.getShortKeyString());
			
			// A picture from another script links into that script's folder, taken from its
			// filePath after the first slash, e.g. "book/ch2" gives "ch2/", so the link target
			// becomes "ch2/" plus the script name.
			if(!scriptName.equals(script.getModuleKey().getRecordStringKey().getName())) {
				fn = pld.filePath;
				fn = fn.substring(fn.indexOf("/")+1)+"/";
			}
			Log.message("fn:"+fn);
			
			fn = fn+scriptName;
			
			Log.message("fn2:"+fn);
			Log.message("pict: "+k.getShortKeyString());
			InfoModule imPb = new InfoModule(k);
			imPb.getExposeAtrFromDB();
			imPb.getExposeFromDB();
	  		String title = LinkFilter.deleteAllTags(imPb.getCaption());
			PictureBundle pb = new PictureBundle(imPb);
			// The thumbnail uses the file extension of the bundle's picture number 1, and its file
			// name is the bundle's short key with "S" appended, under thumbs/ after the "../"
			// prefix.
			ModuleKey medium = pb.getPicture(1);
			
			try{
				String target = k.getShortKeyString();
                String mediumFileExt = medium.getFileExtension();
				picList = picList +"<a href=\""+fn+ "." + Main.htmlFileExtension +"#"+target+"\">"+
				"<img class=\"thumb\" border=\"0\" title=\""+title+"\" alt=\""+title+"\" src=\""+lp+ "thumbs/"+target+"S."+mediumFileExt+"\"></a>\n";
			}catch(Exception ex){
				if(medium == null){
					new Warning("PictureBundle "+ k.getShortKeyString()+" hat keinen medium-Baustein"); 
				} else {
					Log.warning("BookFactory.createdThumbFile() Problem beim Erzeugen von "+filePath + File.separator + pp+"gallery."+Main.htmlFileExtension);
				}
			}
		}
		String filename = filePath + File.separator + pp+"gallery."+Main.htmlFileExtension;
		Log.message("filename:"+filename);
		Log.message("---------");
		try {
			file  = new File(filename);
			FileOutputStream fos = new FileOutputStream(file);
	
			String header = "<HTML>\n" +
							"<HEAD>\n" +
							"<TITLE></TITLE>\n" +
							"</HEAD>\n" +
							"<BODY>\n";
			
			fos.write(header.getBytes());

			fos.write(picList.getBytes("ISO-8859-1"));
		
			String feeder = "</BODY>\n</HTML>";
			fos.write(feeder.getBytes());
			fos.flush();
			fos.close();
		} catch(IOException e) {
			Log.error("",e);
		}
	}
    
    /**
     * Keeps the first Literature for each info module key by comparing every entry with all kept
     * ones, so order is preserved and the cost grows with the square of the list size.
     */
    private Vector deleteDouples(Vector list){
    	Enumeration en;
    	Enumeration en2;
    	Vector newList = new Vector();
    	en = list.elements();
    	while(en.hasMoreElements()){
    		Literature li = (Literature)en.nextElement();
    		ModuleKey mk = li.getIM().getKey();
    		boolean newKey = true;
    		en2 = newList.elements();
    		while(en2.hasMoreElements()){
    			Literature li2 = (Literature)en2.nextElement();
        		ModuleKey mk2 = li2.getIM().getKey();
        		if(mk.equals(mk2)) newKey = false;
    			
    		}
    		if(newKey) newList.add(li);
    	}
    	return newList;
    }
    
    /**
     * Same first-wins pass, but here two entries count as equal when compareTo returns 0.
     */
    private Vector deleteDouples2(Vector list){
    	Enumeration en;
    	Enumeration en2;
    	Vector newList = new Vector();
    	boolean newLit;
    	en = list.elements();
    	while(en.hasMoreElements()){
    		Literature l = (Literature)en.nextElement();
    		newLit = true;
    		en2 = newList.elements();
    		while (en2.hasMoreElements()){
    			Literature l2 = (Literature)en2.nextElement();
    			if(l.compareTo(l2) == 0) newLit = false; 
    		}	
    		if(newLit) newList.add(l);
    	}
		
		return newList;
    }

	/**
	 * Replaces the list used for the gallery; it must be called before getHTML to take effect.
	 */
	public void setPictureCollection(Vector pics) {
		pictures = pics;
	}
}
