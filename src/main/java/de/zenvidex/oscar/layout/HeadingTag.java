/*
 * Heading layout element that serializes itself as a self-closing HEADING element carrying
 * horalign, layout position and id; it provides no DataContainer content.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.db.DataContainer;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;

public class HeadingTag extends TextBasedTag{

  public String getHTML(){

	 String html = "";

         // With a key set, the text comes from the info module loaded from the database; otherwise
         // the stored content string is used.
         if(key!=null){ 
              InfoModule im = new InfoModule(key);
              im.getExposeFromDB();
	      im.getOnlyContentFromDB();
	      im.getExposeAtrFromDB();
	      html = im.getContentAsString();
         
	      Log.message("heading by key: "+content);
	 }
	 else {
	      html = content;
	      Log.message("heading by content: "+content);
 	 }
         
        String s = "";

	html = "<font face=\"arial\">" +
                "<h3 align=\""+ getHoralignStr() +"\">"+
               s + html +
	                "</h3>"+
              "</font>";
        html = "";
	return html;
  }

  public String getTag(){
        return getTag(true);
  }

  public DataContainer getContent(){
        return null;
  }

  public String getTag(boolean complete){
        String resultString = "";
	String keyString = "";
	if(key!=null) keyString = key.getShortKeyString();
	resultString = "<HEADING horalign=\"" + getHoralignStr() + "\" " +
                                  "element=\"" + getLayoutPosition()+"\" " +
                                  "id=\"" + getId() + "\"" +
                             " />";
        return resultString;
  }

  public void deleteContent(){
    // Clearing the key too means a later getHTML uses the empty content instead of reloading from
    // the database.
    content = "";
    key   = null;
  }
}
