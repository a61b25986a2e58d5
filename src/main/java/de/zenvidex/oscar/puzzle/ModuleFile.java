/*
 * Wraps a file on disk so it can be read as bytes, as a string or as a list of lines, written back
 * from held content, classified by extension, and turned into an InfoModule. The content, language
 * and caption fields are shared state: the load overloads set language and caption first, then
 * load() reads the bytes and builds the key from the file name, falling back to language plus
 * extension. Cutter reads a source through getLinesVector and loads files named by cut marks
 * through load(). isFileMultiple scans for cut marks or image tags to tell whether a file needs
 * cutting.
 */
package de.zenvidex.oscar.puzzle;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.CommandException;
import de.zenvidex.oscar.ui.MainFrame;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Vector;

/**
* this class represents a file and allows to access it
*/
public class ModuleFile extends File{

    //definition of file-types
	public static final String jpeg="jpeg";
	public static final String jpg="jpg";
	public static final String gif="gif";
	public static final String txt="txt";
	public static final String htm="htm";
	public static final String html="html";
	public static final String xml="xml";  	
	public static final String dcr="dcr";

	private byte[] content;
	private InfoModule infoModule;
	private String language;
	private String caption;

	/**
	* construtor
	*/ 
	public ModuleFile(String name){
		super(name);
	}


	/**
	* constructor
	*/
	public ModuleFile(InfoModule im, String path) throws CommandException {
		// The path is built from the short key and its extension before the type check, because
		// super must come first; a picture bundle still throws afterward.
		super(path +File.separator+im.getKey().getShortKeyString()+"."+im.getKey().getFileExtension());	
		if (im.isPicBundle())
		{	
			throw new CommandException("wrong infobit-type to create a file");
		}
		
		this.infoModule=im;
		this.content=im.getContentAsBytes( );
	}

	/**
	 * Unlike the other InfoModule constructor, this one does no picture-bundle check and takes the
	 * base name from the caller.
	 */
	public ModuleFile(InfoModule im, String path, String filename) throws CommandException {
		super(path + File.separator + filename + "." + im.getKey().getFileExtension());

		this.infoModule = im;
		this.content    = im.getContentAsBytes();
	}

    
	/**
	* getExtension
	*/	
	public String getExtension(){
		String filename = this.getName();
		String ext = null;
		
		int len = filename.length();		
		int i = filename.lastIndexOf('.');

		// Takes the text after the last dot, lowercased: "A.TXT" gives "txt"; ".profile" (dot at
		// 0) and "a." (dot at the end) both give null.
		if (i>0 &&  i < len-1) {
			ext = filename.substring(i+1, len).toLowerCase();
		}
		return ext;
	}

	/**
	* getFilenameWithoutExt
	*/
	public String getNameWithoutExt(){
		Log.message("getNameWithoutExtB");		
		
		String filename=this.getName();

		String name=filename;

		// Cuts at the first dot, not the last as getExtension does, so "a.b.txt" gives "a".
		if (filename.indexOf(".")>-1){ 
			name=filename.substring(0,filename.indexOf("."));			
		}

		Log.message("getNameWithoutExtE");		
		return name;
	}
 /**
  * getLineReader
  */
 public BufferedReader getLineReader() throws FileNotFoundException{
	 
	 return (new BufferedReader(new FileReader(this)));
 }

	/**
	* setContent(byte[])
	*/
	public void setContent(byte[] buff){
		this.content=buff;
	}
	
	/**
	* setContent(String)
	*/
	public void setContent(String string){
            try{
                // ISO-8859-1 turns each char below 256 into one byte; if the charset is
                // unavailable, the platform default encoding is used instead.
                content=string.getBytes("ISO-8859-1");
            }catch (UnsupportedEncodingException ex){
                Log.warning("UnsupportedEncodingException");
                content=string.getBytes();
            }
	}
	
	/**
	* SaveFileContentAs
	*/ 
	
	public boolean save(){
		
		// Null content writes nothing and reports failure; an empty array still creates or empties
		// the file.
		if (this.content==null){
			return false;
		}
		
		int len = content.length;
		Log.message("save ");

		try {
			// FileOutputStream replaces any existing file contents.
			FileOutputStream fos = new FileOutputStream(this);
			fos.write(content, 0, len);
			fos.flush();
			fos.close();
		} catch (IOException e) {
			Log.error("ModuleFile.save()", e);
			return false;
		} 
		return true;
	}
	

	/**
	* isFileMultiple()
	*/
	public boolean isFileMultiple(){
		String s;
		boolean m=false;
		
		try {
			//open filereader
			BufferedReader in=new BufferedReader(new FileReader(this));
			
			//read the line
			s=null;
			// Stops at the first line holding a cut mark or "<img"; on an IOException the result
			// found so far is returned.
			while ((s=in.readLine())!=null){
				if (s.indexOf(Cutter.cutMarkBegin)>-1) {
					m=true;
					break;
				}
				if (s.indexOf("<img")>-1) {
					m=true;
					break;
				}
			};
			//close the stream
			in.close();
			
		} catch (IOException ioe) {Log.error("",ioe);};
			
		//return the information if the file is one of the multiple type
		return m;
	}

	/**
	* getInputStream
	*/
	public BufferedInputStream getInputStream() throws
			FileNotFoundException{
			
		return new BufferedInputStream(new FileInputStream(this));

	}	

	/**
	* getBytes
	*/
	public byte[] getBytes(){	
		byte[] buff = new byte[0];	
		
		try {	
			// The buffer is sized from the file length cast to int; on an IOException null is
			// returned, which load and loadContent check for.
			int len = (int)this.length();

			buff = new byte[len];
			BufferedInputStream in = this.getInputStream(); 
			in.read(buff);
			in.close();

		} catch (IOException ioe){Log.error("",ioe); buff = null;}
			

		return buff;
	}

	/**
	* getLines
	*/
	public String getLines() throws FileNotFoundException, IOException{
		String all="";
		String s;
		
		BufferedReader in = this.getLineReader();

		s = null;
		while ((s=in.readLine())!=null){
			// Every line gets "\n" whatever its original terminator was, so the last line gains
			// one too.
			all = all + s + "\n";
		}

		in.close();
	
		return all;
	}

	/**
	* getLinesVector
	*/
	public Vector getLinesVector() throws FileNotFoundException, IOException{
		Vector all=new Vector();
		String s;

		BufferedReader in = this.getLineReader();

		s = null;
		while ((s=in.readLine())!=null){
			// Line endings are kept on each element so that Cutter can concatenate the elements
			// back into the text.
			all.add(s + "\n");
		}

		in.close();

		return all;
	}
	

	/**
	* This method is also called with a module as param.
	* Don't change this call.
	*/ 
    public InfoModule load(String lang, String caption) throws CommandException{
		// Both values stay in the fields and are used by later load() calls too.
		this.caption=caption;
		this.language=lang;
		return load();
	}

    public InfoModule load(String language) throws CommandException{
            this.language=language;
            return load();
     }
    
/**
 * load method !
 */
public InfoModule load() throws CommandException{
    int laenge = 0;

    // Replaces any content set earlier with the bytes now on disk.
    content=getBytes();
    if (content==null) return null;
    Log.message("CONTENT LENGTH=");

    // first try to create the key out of filename
    ModuleKey mk = null;
    
	// Any exception while building the key from the file name counts as no key, so the extension
	// fallback runs.
	try {
    	mk = new ModuleKey(this);
    } catch (Exception e){
    	Log.error("note: first try to create a valid key from filename failed");
    }
    
    if (mk==null || !mk.isValid()){
      Log.message("CONTENT LENGTH=");

      int idx = this.getName().indexOf(".");
      String ext = this.getExtension();

      Log.message("extension: "+ext);

      // The fallback uses the language field, which stays null unless one of the load overloads
      // set it.
      mk = new ModuleKey(this.language, ext);
 
      // An error dialog is shown and null is returned, so callers get no module.
      if (!mk.isValid()){
              new de.zenvidex.oscar.ui.dialogs.Error(MainFrame.getInstance(),"unable to create valid key from filename");
              Log.error("error: unable to create a valid key from filename !");
              return null;
      }
    }
    
    InfoModule im=new InfoModule(mk);
    
    //set the content
    im.setContent(this.content);
    
    // Stores the full path, not only the name.
    im.setFilename(this.getPath());
    
	//set the caption
    im.setCaption(this.caption);

    return im;
}


/**
 * loadContent
 */
public void loadContent(InfoModule im){


	int laenge = 0;

	// Same read as load, but the module keeps its own key and caption.
	content=getBytes();
	if (content==null) return;

	im.setContent(this.content);
	im.setFilename(this.getPath());

}


	/**
	* getFilename
	*/
	public String getFilename(){		
		return this.getName();
	}

    
	/**
	* isText()
	* 
	*/
	public boolean isTextFile(){
		boolean result=false;
		
		String ext=this.getExtension();
		
		// The constant comes first, so a null extension yields false.
		if (txt.equals(ext) || xml.equals(ext) || htm.equals(ext) || html.equals(ext)) result=true;
		
		return result;
	}

	/**
	* isPicture
	*/
	public boolean isPictureFile(){
		boolean result=false;
		
		String ext=this.getExtension();
		
		if (jpg.equals(ext) || jpeg.equals(ext) || gif.equals(ext) ) result=true;
		
		return result;
	}

	/**
	* getTypeOfPicture()
	*/
	public String getTypeOfPicture(){
		String ext=this.getExtension();
		Log.message("1extention is :'"+ext+"'");
		String type="";
				
		// Example: "photo.JPG" gives "jpg" and so "IJ"; an extension not listed, or none, gives
		// the empty string.
		if (jpg.equals(ext)|jpeg.equals(ext)){ 
			type="IJ";
		}		
		else if (gif.equals(ext)) { 
			type="IG";
		}
		
		return type;
	}
	

		/*
		* Returns the file extension or null.
		*
		*/
		public  static String getExtension(File f)
		{
	        String ext = null;
		    String s = f.getName();
			Log.message("2filename is :'"+s+"'");		
	        int i = s.lastIndexOf('.');
			Log.message("2index is :'"+i+"'");		
	
		    // Same rule as the instance getExtension, but for any File.
		    if (i > 0 && i < s.length() - 1)
			{
				ext = s.substring(i+1).toLowerCase();
				Log.message("2substring is :'"+s.substring(i+1)+"'");		
				Log.message("2extention is :'"+ext+"'");		
		    }
			Log.message("2extention is :'"+ext+"'");		
       	    return ext;
		}	

}
//==========================================//End of Class ModuleFile
