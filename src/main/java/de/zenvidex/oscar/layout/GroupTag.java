/*
 * Composes child layout tags into one block: getHTML renders them as a vertical or horizontal HTML
 * table inside a border table with spacer images, and getTag writes them as a nested GROUP or MASK
 * element. Nested GroupTags are handled recursively for rendering, XML output, position-based
 * content and key assignment, counting and getSubContent. getRelPath must reset the static
 * resultFound flag before each getLevel walk.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.publishing.FileUtils;

import java.util.Hashtable;
import java.util.Vector;

public class GroupTag extends LayoutTag{

  /**
   * Shared by every GroupTag instance; set once any tag yields a cross-link level, so the
   * recursive getLevel calls stop searching after the first hit.
   */
  private static boolean resultFound = false;

  /**
   * true means vertical layout with one table row per child, false horizontal with all children as
   * cells of one row.
   */
  private boolean direction = true;

  /**
   * Chooses MASK instead of GROUP as the XML element name; setMaskFlag can set it to true but
   * never back to false.
   */
  private boolean maskFlag = false;

  private String  path;

  private Vector elements = new Vector();

  private boolean thumbnails;

  public GroupTag()
  {
  }

  public String  getHTML(){
       return getHTML(false,"","",false);
  }

  /**
   * Only a string that parses to 1 sets the flag; other numbers leave it unchanged and unparsable
   * input is silently ignored.
   */
  public void setMaskFlag( String f ){
	try{
		int l = Integer.parseInt(f);
		if ( l == 1 )
			maskFlag = true;
	}catch( Exception ex ){ /* ignore */ }
  }
  
  
  public DataContainer getContent(){
        return null;
  }

  /**
   * Flattens the tree: leaf children contribute their getContent() result, nested groups
   * contribute their own flattened list rather than themselves, so the order follows a depth-first
   * walk.
   */
  public Vector getSubContent(){
        Vector subContent = new Vector();
	for( int i =0;i<elements.size(); i++ )
	{	LayoutTag tt = (LayoutTag) elements.elementAt(i);
		if ( tt.isGroupTag() )
		{
			Vector sc = ((GroupTag)tt).getSubContent();
			for( int ii=0; ii < sc.size(); ii++ )
				subContent.add( (sc.elementAt(ii)) );
		}
		else 
			subContent.add(tt.getContent());	
	}
        return subContent;
  }

  public String getHTML(boolean dyn, String picBrowser, String filePath, boolean thumb){

             usedLiteratureKeys = new Vector();

	     String dummy    = getRelPath() + "dummy2.gif";
             path            = filePath;
             thumbnails      = thumb;
             String dummyImage2 ="<img width=\"1\" height=\""+ getTopBorder() +"\"" +
                                 " src=\""+ dummy +"\">"; 
	     String html       = "";
             String borderTableB = "<table cellpadding=\"0\" vspace=\"0\" hspace=\"0\" border=\"" + debugborder + "\" align=\"" + getHoralignStr() + "\">\n" +
                                   "<tr>\n"+
                                     "<td>\n";
	     String borderTableM =  "</td>\n"+
                                     "<td>\n";
	     String borderTableE =  "</td>\n"+
                                   "</tr>\n"+
                                   "<tr>\n"+
                                     "<td>"+dummyImage2+"</td>\n"+
                                   "</tr>\n"+
	                            "</table>\n";

             String begin        = "<table vspace=\"0\" cellpadding=\"0\" hspace=\"0\" border=\"" + debugborder + "\" align=\"" + getHoralignStr() + "\">\n";
             String end          ="</table>\n";
             String loopBegin    = "";
             String loopEnd      = "";

                  // For children A and B, vertical output is
                  // <tr><td>A</td></tr><tr><td>B</td></tr> inside the table, horizontal output is
                  // <tr><td>A</td><td>B</td></tr>; the horizontal table has no align attribute.
                  if(direction){
						     loopBegin = "<tr>\n<td>\n";
                                                     loopEnd   = "</td>\n</tr>\n";
				      Log.message("vertijkal"+direction);
		  }else
                  if(!direction){
                                                     begin     = "<table cellpadding=\"0\" hspace=\"0\" vspace=\"0\" border=\"" + debugborder + "\">\n<tr>\n";
						     end       = "</tr>\n</table>\n"; 
						     loopBegin = "<td>\n";
                                                     loopEnd   = "</td>\n";
				      Log.message("horrizontl"+direction);


				  
		  }


                  html            = begin;


		  for(int i =0;i<elements.size(); i++)
	          {
                       html = html + loopBegin;
		       LayoutTag tt = (LayoutTag) elements.elementAt(i);
                       // Pictures need extra arguments: picBrowser when dynamic, else the file
                       // path and thumbnail flag. Other tags, nested groups included, use the
                       // no-argument getHTML, which renders a group non-dynamic with empty paths.
                       if(tt instanceof PictureTag) 
		       {
			  if(dyn)
                               html = html + ((PictureTag)tt).getHTML(dyn,picBrowser);
                          else 
                               html = html + ((PictureTag)tt).getHTML(path, thumbnails);
			  ((PictureTag)tt).getUsedLiteratureKeys(usedLiteratureKeys);
		       }
                       else                
		       {
			  html = html + tt.getHTML();
			  tt.getUsedLiteratureKeys(usedLiteratureKeys);
		       }

                       html = html + loopEnd; 
                       Log.message(":"+html+": ");
		  
		  }

                  html = html +end;

                  String dummyImage ="<img height=\"1\" width=\""+ getLeftBorder() +"\"" +
                                 " src=\""+ dummy +"\">";

		// Horalign 0 puts the content left and a spacer as wide as the left border right of it; 1
		// puts the spacer first; any other value skips the border wrapper.
		if(this.getHoralign()==0){ 
		  html = borderTableB+""+html+""+
			  borderTableM+""+dummyImage+borderTableE;
		  
                }
		else
		if(this.getHoralign()==1){ 
		  html = borderTableB+""+dummyImage+""+
			  borderTableM+""+html+""+
			 borderTableE;
		  
                }
                
 		if(this.getNewsection()){ 
		 html = html +"<br clear=\"all\" />"; }

                html = "<!-- Group Begin -->\n" + html + "\n<!-- Group End -->\n";

                return html;
  }

  public void setDirection(boolean d){
         direction = d;
  }

  /**
   * Only the exact string VERTICAL selects vertical layout; any other value, lowercase included,
   * selects horizontal, and null throws NullPointerException.
   */
  public void setDirection(String d){
         if(d.equals("VERTICAL"))
                 setDirection(true);
         else
                 setDirection(false);
  }

  public boolean getDirection(){
	 return direction;
  }

  public String getDirectionStr(){
         String d = "";
         if(direction)    d =   "VERTICAL";
         else             d =   "HORIZONTAL";
         return d;
  }

  public void addElement(LayoutTag element){
	elements.add(element);
  }

  public String getTag(){
        return getTag(true,"");
  }

   
  
  /**
   * withMaskAttr only controls whether a mask attribute of 1 or 0 is written; the element name
   * always follows maskFlag, and both variants carry the same other attributes.
   */
  public String getBeginTag(boolean withMaskAttr){
	String tag = "",
	       maskAttr = "";
	if ( withMaskAttr ){
		if ( maskFlag )
			maskAttr = "mask=\"1\" ";
		else
			maskAttr = "mask=\"0\" ";
	}
	
	if ( maskFlag ){
		tag =   "<MASK newsection=\""    + getNewsectionStr() + "\" " +
		             "horalign=\"" + getHoralignStr() + "\" " + 
			     "topborder=\""  + getTopBorderStr() + "\" " +
			     "leftborder=\"" + getLeftBorderStr() + "\" " +
			     "rightborder=\"" + getRightBorderStr() + "\" " +
			     "bottomborder=\"" + getBottomBorderStr() + "\" " +
			     maskAttr +
			     "direction=\""  + getDirectionStr() + "\" " +
			     "id=\"" + getId() + "\" " +
			     ">";
	}
	else{
		tag =   "<GROUP newsection=\""    + getNewsectionStr() + "\" " +
		             "horalign=\"" + getHoralignStr() + "\" " + 
			     "topborder=\""  + getTopBorderStr() + "\" " +
			     "leftborder=\"" + getLeftBorderStr() + "\" " +
			     "rightborder=\"" + getRightBorderStr() + "\" " +
			     "bottomborder=\"" + getBottomBorderStr() + "\" " +
			     maskAttr +
			     "direction=\""  + getDirectionStr() + "\" " +
			     "id=\"" + getId() + "\" " +
			     ">";
	}
        return tag;
  }

  public String getEndTag(){
	if ( maskFlag )
           return "</MASK>";
	else
	   return "</GROUP>";
  }

  /**
   * tab is this element's indentation; children are indented one tab further, nested groups
   * recursing with the same withMaskAttr while leaves use their own getTag().
   */
  public String getTag( boolean withMaskAttr , String tab){
	String newTab = tab + "\t";
        String xml =  tab + getBeginTag(withMaskAttr) + "\n";
        for(int i =0;i<elements.size(); i++){
                LayoutTag tt = (LayoutTag) elements.elementAt(i);
                if(tt.isGroupTag())
                        xml =xml + ((GroupTag) tt).getTag(withMaskAttr,newTab)+"\n";
                else
                        xml =xml +newTab+(tt.getTag())+"\n";
        }
        xml = xml + tab + getEndTag();
        return xml;
  }

  /**
   * Every child whose position and tag kind both match receives c, nested groups included; a match
   * does not stop the search, so duplicate positions all get the content.
   */
  public void setContentAtPosition(int pos, String c, int kindOfTag){
         for(int i =0;i<elements.size(); i++){
                 LayoutTag tag = (LayoutTag) elements.elementAt(i);
                 if(tag.getLayoutPosition() == pos & tag.kindOfTag() == kindOfTag)
                           tag.setContent(c);
                 else
                 if(tag.isGroupTag()){
                          ((GroupTag) tag).setContentAtPosition(pos,c, kindOfTag);
                 }
         }
  }

  /**
   * Attribute tags at pos receive the key and the attribute tables, other leaves at pos only the
   * key, and groups pass everything down recursively.
   */
  public void setKeyAtPosition(int pos, ModuleKey k, Vector attributeValues, Hashtable attributeNames, Hashtable attrInfob){
         for(int i =0;i<elements.size(); i++){
                 LayoutTag tag = (LayoutTag) elements.elementAt(i);
                 if( tag.getLayoutPosition() == pos && tag.isAttributeTag()){
                         tag.setInfobitId(k);
                         Log.message("attributesHashtable: " + attributeNames);
                         ((AttributeTag) tag).setAttributes(attributeValues,attributeNames,attrInfob); 
                 }else
                 if(tag.getLayoutPosition() == pos && !tag.isGroupTag()){
                         tag.setInfobitId(k);
			 ModuleKey jk = tag.getKey();
			 String jkS = "null ???";
			 if ( jk != null ) jkS = jk.getKeyString();
		 }
		 else
                 if(tag.isGroupTag()){
                          ((GroupTag) tag).setKeyAtPosition(pos,k, attributeValues, attributeNames, attrInfob);
                 }
         }
  }

  public int  size(){
              return elements.size();
  }
  
  /**
   * Counts only leaves of the six listed classes, recursing into groups; unlike size(), groups
   * themselves and other classes add nothing.
   */
  public int  getElementCount(){
  		int count = 0;
         	for (int i =0;i<elements.size(); i++)
                {
                 LayoutTag tag = (LayoutTag) elements.elementAt(i);
                 if ( tag instanceof TextTag )
			count++;
		 else if ( tag instanceof PictureTag )
			count++;
		 else if ( tag instanceof TitleTag )
			count++;
		 else if ( tag instanceof AttributeTag )
			count++;
		 else if ( tag instanceof TableTag )
			count++;
		 else if ( tag instanceof AnimationTag )
			count++;
                 else if(tag instanceof GroupTag)
			count += ((GroupTag) tag).getElementCount();	   
		}
              return count;
  }
  
  /**
  *	types
  *	array values inicialized to 0! 
  **/
  public int[]  getElementCountByType(int[] types){
  		
                for(int i =0;i<elements.size(); i++)
                {
                 LayoutTag tag = (LayoutTag) elements.elementAt(i);
                 if ( tag instanceof TextTag )
			types[0]++;
		 else if ( tag instanceof PictureTag )
			types[1]++;
		 else if ( tag instanceof TitleTag )
			types[2]++;
		 else if ( tag instanceof TableTag )
			types[3]++;
		 else if ( tag instanceof AnimationTag )
			types[4]++;
		 else if ( tag instanceof AttributeTag )
			types[5]++;
		 else if(tag instanceof GroupTag)
			((GroupTag)tag).getElementCountByType(types);
		} 
              return types;
  }	
  
  /**
   * Returns the live Vector, so changes made through it change this group.
   */
  public Vector getElements(){
    return elements;
  }

  public void deleteContent()
  {
    for (int i =0;i<elements.size(); i++)
    {
      LayoutTag tag = (LayoutTag) elements.elementAt(i);
      tag.deleteContent();
    }
     
   
  }  
  /**
   * Resets the shared flag, then prefixes one ../ per level above the first: level 3 gives ../../,
   * level 0 or 1 an empty prefix.
   */
  private String getRelPath(){

	resultFound = false;
	int level = getLevel();
	String path = "";
	for ( int i=0; i < (level-1); i++)
		path = "../" + path;
        path = FileUtils.webPath(path);
	return path;
  }
  
  private int getLevel(){
	
	int level = 0;
	for(int i =0;i<elements.size(); i++)
	{
		LayoutTag tag = (LayoutTag) elements.elementAt(i);
		
		// Direct leaf children are tried first, in order; the first whose short key has cross-link
		// data sets the level, and the shared flag makes later leaves skip the lookup.
		if ( !resultFound && !(tag instanceof GroupTag)){
			ModuleKey key = tag.getKey();
			if ( key != null){
				LinkData ld = HScript.getCrossLinksData( key.getShortKeyString() );
				if ( ld != null ){
					level = ld.level;
					resultFound = true;
				}
			}
		}
	}

	// Only if no direct leaf matched are child groups searched in order, each overwriting level
	// until one sets the flag; with no match anywhere the result is 0.
	if (!resultFound)
	{
		for(int i =0;i<elements.size(); i++)
		{	LayoutTag tag = (LayoutTag) elements.elementAt(i);
			if ( !resultFound && (tag instanceof GroupTag))
				level = ((GroupTag)tag).getLevel();
		}
		return level;
	}
	return level;
  
  }
}
