/*
 * Converts an HTML file into a list of FileSnippet records in two JTidy passes that share an
 * intermediate file. The constructor parses the input and writes outFile, replacing media and
 * placeholder elements with <cut ...> marker pairs and keeping only whitelisted formatting tags;
 * each placeholder also gets a new empty InfoModule stored in the database. cut() must run after
 * construction: it re-parses outFile and walks it, gathering text and markup into contentOfSnippet
 * and saving it as a snippet at each marker, at each heading and at the end of the document. The
 * current level, keyStr and pending content live in fields shared by the recursive calls.
 */
package de.zenvidex.oscar;

import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.publishing.HTMLProperties;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.ImageFileFilter;
import de.zenvidex.oscar.ui.MainFrame;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JFileChooser;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.tidy.Tidy;

public class HTMLParser {
    /**
     * These match the marker shapes print() writes: an opening marker starting with "<cut ",
     * closed by " >", then an empty "<cut>".
     */
    public static final String cutMarkBegin = "<cut ";
    public static final String cutMarkEnd = " >";
    public static final String cutMarkEmpty = "<cut>";

    /**
     * Writer for outFile, used only by the constructor's print() pass; every print() call flushes
     * it.
     */
    private FileWriter out;
    private FileInputStream in;
    private Tidy tidy;
    /**
     * Written by the constructor and re-read by cut(), so the second pass sees exactly the marker
     * text the first pass produced.
     */
    private File outFile;
    private Vector snippetList;
    /**
     * Markup and text gathered since the last flush; each type-0 FileSnippet takes it as its
     * content, after which it is normally reset to empty.
     */
    private String contentOfSnippet;
    /**
     * Key attached to the next saved snippet; set only by a one-attribute <cut key=...> marker and
     * cleared after flushes.
     */
    private String keyStr;
    /**
     * Heading depth minus one, taken from the last h1–h8 seen; it applies to every later snippet
     * until the next heading.
     */
    private int level;
    /**
     * Language part of the ModuleKey built for each placeholder element.
     */
    private String language;

    /**
     * All conversion work happens here: inFile is parsed with the configured Tidy and the marker
     * form is written to outFile. An IOException is only logged, so the object is still built and
     * cut() later reads whatever was written.
     */
    public HTMLParser(ModuleFile inFile, File outFile, String lang){
        this.outFile    = outFile;
        language        = lang;
        tidy            = new Tidy();        
        HTMLProperties htmlProperties = new HTMLProperties();
        // Both passes use this one Tidy, so cut() parses outFile with the same settings as the
        // input.
        tidy.setConfigurationFromProps(htmlProperties);

        try{                        
            in  = new FileInputStream(inFile);
            tidy.setMakeClean(false);
            tidy.setXmlTags(false);		
            tidy.setFixComments(true);

            out = new FileWriter(outFile);                                  
            // print() produces outFile from the DOM returned here.
            print(tidy.parseDOM(in, null));
        }
        catch (IOException e){
            Log.error("",e);
        }
    }

    /**
     * Recursively writes one node to out: special elements become marker pairs, whitelisted tags
     * are echoed with all their attributes, other tags are dropped while their children are still
     * visited, and text is copied.
     */
    private void print(Node node){ 

        if (node == null) {
          return;
        }
        int type = node.getNodeType();
        try{ 
            switch (type){
            case Node.DOCUMENT_NODE : {
                // The document node has no output of its own; recursion starts at the root element
                // and the writer is flushed once the whole tree is done.
                print(((Document) node).getDocumentElement());                             
                out.flush();
                break; 
            }
            case Node.ELEMENT_NODE : {
                    // For example <img src="a.png"> becomes a newline, <cut  type="img"
                    // file="a.png" >, a newline and <cut>; img is not whitelisted, so no end tag
                    // follows.
                    if(node.getNodeName().equals("img")){
                        out.write("\n<cut  type=\"img\" file=\"");
                        NamedNodeMap attrs = node.getAttributes();                                          
                        for (int i = 0; i < attrs.getLength(); i++) {
                            if(attrs.item(i).getNodeName().equals("src")){                                                              
                                out.write(attrs.item(i).getNodeValue()+"\"");
                            }
                        }
                        out.write(" >\n<cut>\n");
                    }
                    else if(node.getNodeName().equals("animation")){
                        // Only file, width and height are carried over, so a complete animation
                        // yields four attributes including type, the count cut() requires for this
                        // marker.
                        out.write("\n<cut  type=\"animation\" ");
                        NamedNodeMap attrs = node.getAttributes();
                        for (int i = 0; i < attrs.getLength(); i++) {
                            if(attrs.item(i).getNodeName().equals("file")){                                                              
                                out.write(" file=\""+attrs.item(i).getNodeValue()+"\" ");
                            }
                            else if(attrs.item(i).getNodeName().equals("width")){                                                              
                                out.write(" width=\""+attrs.item(i).getNodeValue()+"\" ");
                            }
                            else if(attrs.item(i).getNodeName().equals("height")){                                                              
                                out.write(" height=\""+attrs.item(i).getNodeValue()+"\" ");
                            }
                        }
                        out.write(" >\n<cut>\n");
                    }
                    else if(node.getNodeName().equals("embed")){
                        // Writes no marker of its own: the file attribute goes straight into the
                        // output, which inside an object element lands in the object marker's
                        // still open tag.
                        NamedNodeMap attrs = node.getAttributes();                                          
                        for (int i = 0; i < attrs.getLength(); i++) {
                            if(attrs.item(i).getNodeName().equals("src")){                                                              
                                out.write("file=\""+attrs.item(i).getNodeValue()+"\" ");
                            }
                        }
                    }
                    else if(node.getNodeName().equals("object")){
                        NamedNodeMap attrs = node.getAttributes();                                          
                        // The marker tag stays open while the children are printed, so an embed
                        // child's src is added as file before " >" closes it; with type, width and
                        // height that gives the four attributes cut() expects.
                        out.write( "\n<cut  type=\"object\" ");                                         
                        for (int i = 0; i < attrs.getLength(); i++) {                                                
                            if(attrs.item(i).getNodeName().equals("width")){                                                              
                                out.write( "width=\""+attrs.item(i).getNodeValue()+"\" ");
                            }
                            else if(attrs.item(i).getNodeName().equals("height")){                                                              
                                out.write( "height=\""+attrs.item(i).getNodeValue()+"\" ");
                            }
                        }                                           
                        NodeList children = node.getChildNodes();                        
                        if (children != null) {
                          int len = children.getLength();
                          for (int i = 0; i < len; i++) {
                            print(children.item(i));
                          }
                        } 
                        out.write(" >\n<cut>\n");
                    }
                    else if(node.getNodeName().equals("tabledummy")){
                            out.write("\n<cut  type=\"tabledummy\" ");
                            // A new, empty InfoModule is stored under a key built from the
                            // language and a two-letter code before the key is written into the
                            // marker, so the marker names an entry that already exists in the
                            // database.
                            ModuleKey  mk   = new ModuleKey(language,"TB");
                            InfoModule im   = new InfoModule(mk);
                            im.setContent("");                              
                            Log.message("HTMLParser.print()" );
                            im.putContentIntoDB(false);                                                  
                            String keyAtt = " " + "key=\""+mk.getKeyString()+"\"";                          
                            out.write(keyAtt);                                                      
                            out.write(" >\n<cut>\n");                                               
                    }
                    else if(node.getNodeName().equals("imagebundle")){                                                                                                                      
                        String title = null;
                        String shortcut = null;
                        // Writes title and shortcut, then for each direct img child an attribute
                        // named after its class with its src as value; <img class="medium"
                        // src="m.png"> yields medium="m.png", which cut() reads back by name.
                        // Missing attributes are written as empty strings.
                        out.write("\n<cut  type=\"imagebundle\" ");                                                             
                        title = getAttribute(node,"title");
                        shortcut = getAttribute(node,"shortcut");                        
                        out.write(" "+"title"+"=\""+title+"\" "+"shortcut"+"=\""+shortcut+"\" ");                                                     
                        NodeList children = node.getChildNodes();                                            
                        if (children != null) {
                            int len = children.getLength();                            
                            for (int i = 0; i < len; i++) {                                                                                               
                                Node child = children.item(i);                                
                                if(child.getNodeName().equals("img")){
                                    String imgClass  = getAttribute(child,"class");
                                    String imgSrc    = getAttribute(child,"src");
                                    String width  = getAttribute(child,"width");
                                    String height    = getAttribute(child,"height");
                                    out.write(" "+imgClass+"=\""+imgSrc+"\" ");
                                }
                            }
                        }                                                            
                        out.write(" >\n<cut>\n");
                    }
                    else if(node.getNodeName().equals("animationdummy")){
                            out.write("\n<cut  type=\"animationdummy\" ");
                            // Same as the table placeholder, with AN as the code.
                            ModuleKey  mk   = new ModuleKey(language,"AN");
                            InfoModule im   = new InfoModule(mk);
                            im.setContent("");                              
                            Log.message("HTMLParser.print()" );
                            im.putContentIntoDB(false);                                                  
                            String keyAtt = " " + "key=\""+mk.getKeyString()+"\"";                          
                            out.write(keyAtt);                                                      
                            out.write(" >\n<cut>\n");                       
                    }
                    else if(node.getNodeName().equals("videodummy")){
                            out.write("\n<cut  type=\"videodummy\" ");
                            // Same as the table placeholder, with VI as the code.
                            ModuleKey  mk   = new ModuleKey(language,"VI");
                            InfoModule im   = new InfoModule(mk);
                            im.setContent("");                              
                            Log.message("HTMLParser.print()" );
                            im.putContentIntoDB(false);                                                  
                            String keyAtt = " " + "key=\""+mk.getKeyString()+"\"";                          
                            out.write(keyAtt);                                                      
                            out.write(" >\n<cut>\n");                                               
                    }
                    else{
                        // Unlisted tags such as html, body or span get no tag written, but their
                        // children are still printed below, so their text is kept.
                        if(tagInList(node.getNodeName())){
                            out.write('<');
                            out.write(node.getNodeName());
                            NamedNodeMap attrs = node.getAttributes();

                            for (int i = 0; i < attrs.getLength(); i++) {
                                out.write(' ');
                                out.write(attrs.item(i).getNodeName());
                                out.write("=\"");
                                out.write(attrs.item(i).getNodeValue());
                                out.write('"');
                            }
                            out.write('>');
                        }

                        NodeList children = node.getChildNodes();
                        if (children != null) {
                            int len = children.getLength();
                            for (int i = 0; i < len; i++) {
                                print(children.item(i));
                            }
                        }
                    }
                break;
              }
            // Entity references, CDATA sections and processing instructions write nothing;
            // comments and other node types match no case and also write nothing.
            case Node.ENTITY_REFERENCE_NODE : {
              break;
            }
            case Node.CDATA_SECTION_NODE : {                
                break;
              }
            case Node.TEXT_NODE : {                                   
                // Text is written unchanged, so character data from the DOM reaches outFile as is.
                out.write(node.getNodeValue());                 
                break;
              }
            case Node.PROCESSING_INSTRUCTION_NODE : {                
                break;
              }
            }

            // End tags are written after the children's output, only for whitelisted elements;
            // marker-producing elements and br are excluded, and unlisted ones such as img never
            // qualify.
            if(!node.getNodeName().equals("cut") && !node.getNodeName().equals("br") && !node.getNodeName().equals("tabledummy")
            && !node.getNodeName().equals("videodummy") && !node.getNodeName().equals("animationdummy")
            && !node.getNodeName().equals("object")
            && tagInList(node.getNodeName()) && type == Node.ELEMENT_NODE  ){
                out.write("</");
                out.write(node.getNodeName());
                // write(int) emits a single character; this one ends the closing tag.
                out.write(62);
                out.write("\n");
            }
            out.flush();
        }
        catch (IOException e){
            Log.error("",e);
        }
      }

    /**
     * Resets all snippet state before walking, so each call builds a fresh list from the current
     * contents of outFile. Returns a Vector of FileSnippet objects in document order.
     */
    public Vector cut(){
        snippetList     = new Vector();
        contentOfSnippet= "";

        level = 0;
        keyStr = "";
        try{
            in = new FileInputStream(outFile);
        }
        catch (IOException e){
            Log.error("",e);
        }
        cut(tidy.parseDOM(in, null));
        return snippetList;
    }

    /**
     * Turns the marker form into snippets: a flush saves contentOfSnippet with the current level
     * and keyStr as a type-0 FileSnippet, headings add a type-1 snippet, and media markers add a
     * snippet whose source value records how the file was resolved.
     */
    private void cut(Node node){
        // A connection is obtained on each call and closed after a non-null node is handled; it is
        // used only to test whether a media file name is a known module key.
        InfoModuleDB db = InfoModuleDB.getConnection();

        if (node == null) {
          return;
        } 

        int type = node.getNodeType();
        switch (type){
        case Node.DOCUMENT_NODE : {
            cut(((Document) node).getDocumentElement());
            break;
          }
        case Node.ELEMENT_NODE : {

            // Each marker begins by saving the pending content, so text before a marker becomes
            // its own snippet, even when empty.
            if(node.getNodeName().equals("cut")){                                
                String cutType = getAttribute(node,"type");
                                                
                NamedNodeMap attrs = node.getAttributes();
                int attrAmount = attrs.getLength();
                Log.message("HTMLParser.cut() <cut type="+cutType+">");

                FileSnippet snippet;
                // a <cut> with a single attribute
                if(attrAmount==1){
                    // A marker with one attribute saves the pending content; if that attribute is
                    // key, an extra empty snippet is added and the key is held in keyStr for the
                    // content that follows, to be attached when that content is saved.
                    snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
                    snippetList.add(snippet);
                    contentOfSnippet = "";
                    keyStr = "";

                    if(attrs.item(0).getNodeName().equals("key")){
                        snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
                        snippetList.add(snippet);
                        contentOfSnippet = "";
                        keyStr = attrs.item(0).getNodeValue();
                    }
                }
                else if(attrAmount==2 & cutType.equals("img") ){
                    // Image markers from print() carry type and file. The file name without
                    // extension is tried as a module key: if the database has it, source is 1 and
                    // the key string becomes the content; otherwise source is 2 and the content is
                    // a resolved local path.
                    Log.message("HTMLParser.cut() img erkannt !");
                    snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
                    snippetList.add(snippet);
                    contentOfSnippet = "";
                    keyStr = "";
                                        
                    // getAttribute yields "" when file is absent, and testFileExistance then
                    // returns "" as well.
                    String fileAtr = getAttribute(node,"file");
                    int source = 0;
                      Log.message("HTMLParser.cut() filename "+fileAtr);
                      // check whether this one of the loaded modules...
                      ModuleFile mf = new ModuleFile(fileAtr);
                      ModuleKey key = new ModuleKey(mf.getNameWithoutExt());                      
                      Log.message("HTMLParser.cut() ke "+key.getShortKeyString());
                      if(db.existsKey(key)){
                          source = 1;
                          fileAtr = key.getKeyString();
                      }
                      else{
                          source = 2;
                          fileAtr = testFileExistance(fileAtr);
                      }
                    Log.message("HTMLParser.cut() imagefile "+fileAtr);
                    snippet = new FileSnippet(0,level,fileAtr,source,keyStr);
                    snippetList.add(snippet);
                }
                else if(cutType.equals("imagebundle")){
                    // Builds a source-3 snippet whose Hashtable maps medium, large and original to
                    // resolved paths; blank values are left out, so a bundle with only
                    // medium="m.png" gives a one-entry table.
                    Log.message("HTMLParser.cut() imagebundle erkannt !");
                    snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
                    snippetList.add(snippet);
                    Hashtable images = new Hashtable();
                    keyStr = "";
                    int source;
                    String title = getAttribute(node,"title");
                    String shortcut = getAttribute(node,"shortcut");
                    String medium = getAttribute(node,"medium");
                    String large = getAttribute(node,"large");
                    String original = getAttribute(node,"original");
                    // For example title="Cat" and shortcut="c" give the content "Cat, c".
                    String bundleContent = title + ", " + shortcut;
                    Log.message("HTMLParser.cut() "+title+shortcut+medium+large+original);
                    
                    if(medium != null && medium.trim().length() > 0){
                        medium = testFileExistance(medium);
                        images.put("medium",medium);
                    }
                    if(large != null && large.trim().length() > 0){
                        large = testFileExistance(large);
                        images.put("large",large);
                    }
                    if(original != null && original.trim().length() > 0){
                        original = testFileExistance(original);
                        images.put("original",original);
                    }                    
                    source = 3;
                    snippet = new FileSnippet(bundleContent,images,source);
                    snippetList.add(snippet);
                }
                else if(attrAmount==4 & (cutType.equals("animation") | cutType.equals("object"))  ){
                    // Animation and object markers need exactly four attributes: type, file, width
                    // and height. The file is resolved as for images, and a width or height that
                    // does not parse as an integer stays 0, so width="50%" gives 0.
                    snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
                    snippetList.add(snippet);
                    contentOfSnippet = "";
                    keyStr = "";
                    String     imageFilename="";
                    int source = 0;
                    int width = 0;
                    int height = 0;
                    for (int i=0; i<attrs.getLength(); i++) {                                                               
                        if(attrs.item(i).getNodeName().equals("file")){
                          imageFilename = attrs.item(i).getNodeValue();
                          // check whether filename is to be found in the module cache
                          ModuleFile mf = new ModuleFile(imageFilename);
                          ModuleKey key = new ModuleKey(mf.getNameWithoutExt());
                          if(db.existsKey(key)){
                              source = 1;
                              imageFilename = key.getKeyString();
                          }
                          // if not we are searching for an external file
                          else{
                              source = 2;
                              imageFilename = testFileExistance(imageFilename);
                            }
                        }
                        else if(attrs.item(i).getNodeName().equals("width")){
                            try{
                                width = Integer.parseInt(attrs.item(i).getNodeValue());
                            }
                            catch(Exception ex){                                
                            }
                        }
                        else if(attrs.item(i).getNodeName().equals("height")){
                            try{
                                height = Integer.parseInt(attrs.item(i).getNodeValue());
                            }                                
                            catch(Exception ex){                                
                            }
                        }
                      }
                    snippet = new FileSnippet(0,level,imageFilename,source,keyStr, width, height);
                    snippetList.add(snippet);
                }
                else{
                    // Any other marker, including the empty <cut> that ends each pair, saves the
                    // pending content and resets both content and key.
                    snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
                    snippetList.add(snippet);
                    keyStr = "";
                    contentOfSnippet = "";
                }
            }
            else if(node.getNodeName().equals("html")
            | node.getNodeName().equals("body") ){
                        // html and body only contain: nothing is added to the content for them,
                        // and their children are walked. A head element matches a later branch
                        // that does nothing, so its children are skipped entirely.
                        NodeList children = node.getChildNodes();
                        if (children != null) {                            
                            int len = children.getLength();
                            for (int i = 0; i < len; i++) {
                               cut(children.item(i));
                            }
                        }
            }
            else if(node.getNodeName().equals("head")){                            
            }

            else if(isHTag(node.getNodeName())){
                // A heading saves the pending content, sets level from its number (h1 gives 0, h3
                // gives 2) and becomes a type-1 snippet with an empty key. Only direct text
                // children count and the last one wins, so text inside a nested <b> is not part of
                // the heading.
                FileSnippet snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
                snippetList.add(snippet);                
                contentOfSnippet = "";
                keyStr = "";                
                // isHTag admits only h1–h8, so substring(1) is always one digit; the bare h tag
                // never reaches this branch.
                level  = levelOfHTag(node.getNodeName())-1;
                NodeList children = node.getChildNodes();
                int len = children.getLength();
                for (int i = 0; i < len; i++) {
                    Node textNode = children.item(i);
                    if(textNode != null && textNode.getNodeType() == Node.TEXT_NODE){
                        contentOfSnippet = textNode.getNodeValue();
                    }
                }
                snippet = new FileSnippet(1,level,contentOfSnippet,0,keyStr);
                snippetList.add(snippet);
                contentOfSnippet = "";
            }
            else{                
                // Whitelisted tags are copied into the content with their attributes and a
                // newline; unlisted ones add nothing, but their children are still walked.
                if(tagInList(node.getNodeName())){
                    contentOfSnippet += "<"+node.getNodeName();
                    NamedNodeMap attrs = node.getAttributes();
                    for (int i = 0; i < attrs.getLength(); i++) {                        
                        contentOfSnippet += " "+attrs.item(i).getNodeName()+"=\""+attrs.item(i).getNodeValue()+'"';
                    }
                    contentOfSnippet += ">\n";
                }

                NodeList children = node.getChildNodes();
                if (children != null) {
                int len = children.getLength();
                    for (int i = 0; i < len; i++) {
                        cut(children.item(i));
                    }
                }
            }

          break;
        }
        case Node.ENTITY_REFERENCE_NODE: {
          // Entity references are only logged; nothing is added to the content.
          Log.message("HTMLParser.cut() Entity ref: name='"+node.getNodeName()+"' value='"+node.getNodeValue()+"'");                
          break;
        }
        case Node.CDATA_SECTION_NODE : {          
          break;
        }
        case Node.TEXT_NODE : {                                             
            // Each character is logged with its numeric code before the text is appended.
            String s = node.getNodeValue();
            Log.message("HTMLParser.cut() Text: ["+node+"]");
            Log.message("HTMLParser.cut() Text: ["+s+"]");
            for(int i=0;i<s.length();i++){
                Log.message("HTMLParser.cut() Byte value = "+s.charAt(i) + " " + (int)s.charAt(i));
            }
            contentOfSnippet += node.getNodeValue();
            break;
          }
        case Node.PROCESSING_INSTRUCTION_NODE : {        
          break;
        }
        }
        // html is the root element, so once its children are walked this saves whatever content
        // remains as the last snippet, with the current level and key.
        if(node.getNodeName().equals("html")){
            FileSnippet snippet = new FileSnippet(0,level,contentOfSnippet,0,keyStr);
            snippetList.add(snippet);            
        }

        // End tags for whitelisted elements are appended after their children; markers, headings
        // and br get none.
        if(!node.getNodeName().equals("cut") && !isHTag(node.getNodeName())
           && !node.getNodeName().equals("br")
           && tagInList(node.getNodeName()) && type == Node.ELEMENT_NODE  ){
            contentOfSnippet += "</"+node.getNodeName()+">\n";
        }
        db.close();
      }

      /**
       * Resolves an image reference by base name only: "C:\docs\a.png" becomes
       * Main.pictureDir/a.png if that exists, else Main.tempDir/a.png if that exists, else the
       * user picks a file. A null or blank name returns "" with no lookup.
       */
      private String testFileExistance(String imageFilename){                            
              
          if(imageFilename != null && imageFilename.trim().length()>=1){                                    
                                
            String path = "";
            
            File imageFile = new File(imageFilename);
            File image = new File(Main.pictureDir + File.separator + imageFile.getName());
            File imageTmp = new File(Main.tempDir + File.separator + imageFile.getName());                                                           

            // search in the picture directory
            if(image.exists()){
                path = image.getPath();
            }
            // search in the temp directory
            else if(imageTmp.exists()){
                path = imageTmp.getPath();
            }
            else{
                // The open dialog is modal: approve yields the chosen path, cancel yields
                // dummy.gif in Main.imageDir, and any other result leaves path as "".
                JFileChooser chooser = new JFileChooser();
                chooser.setDialogTitle("Select a Image-File '"+imageFilename+"'");
                chooser.setCurrentDirectory(new File(Main.pictureDir));                                        
                chooser.setMultiSelectionEnabled(false);
                // Removing the current default filter leaves ImageFileFilter as the only choice
                // offered.
                chooser.removeChoosableFileFilter(chooser.getFileFilter());
                chooser.addChoosableFileFilter(new ImageFileFilter());
    
                int returnVal = chooser.showOpenDialog(MainFrame.getInstance());
                if(returnVal == JFileChooser.APPROVE_OPTION) {
                   File file = chooser.getSelectedFile();
                   path = file.getPath();
                }
                else if(returnVal == JFileChooser.CANCEL_OPTION){
                   path = Main.imageDir + File.separator + "dummy.gif";
                }                                        
            }
            return path;
          }
          return "";
      }

      /**
       * Whitelist of tags kept by both passes, found by an exact, case-sensitive scan; it also
       * names markers and placeholders, which is why both closing-tag checks exclude some of them
       * separately.
       */
      private boolean tagInList(String tagName){
              String[] tagList = {    "b","font","u","i","ul", "ol",
                             "p","h1","h2","h3","animationdummy","h4","h5","h6","h7",
                              "table", "th", "tr", "td",
                              "object", "videodummy", "h8", "div", "multicol", "sub", "sup",
                              "h", "br", "cut", "li", "tabledummy"
                            };
              boolean result = false;
              for(int i=0;i<tagList.length;i++){
                if(tagName.equals(tagList[i])){
                        result = true;
                }
              }
              return result;
      }

      /**
       * Accepts h1–h8 only; cut() uses it to choose heading handling, and it keeps levelOfHTag
       * from seeing other names.
       */
      private boolean isHTag (String tagName){
            String [] tagList =  { "h1", "h2", "h3", "h6", "h4", "h5", "h7", "h8"};
            boolean result = false;
            for(int i=0;i<tagList.length;i++){
                if(tagName.equals(tagList[i])){
                    result = true;
                }
            }
            return result;
      }

      /**
       * Requires a name accepted by isHTag; any other name such as "h" or "div" makes parseInt
       * throw NumberFormatException.
       */
      private int levelOfHTag(String tagName){
            return Integer.parseInt(tagName.substring(1));
      }

      /**
       * Returns "" rather than null when the attribute is missing, so callers can call equals and
       * trim on the result; node must have an attribute map, as elements do.
       */
      private static String getAttribute(Node node, String attrName) {
          NamedNodeMap nnm = node.getAttributes();
          Node attrNode = nnm.getNamedItem(attrName);
          String value = "";
          if(attrNode != null){
              value = attrNode.getNodeValue();
          }
          return value;
      }
  }
