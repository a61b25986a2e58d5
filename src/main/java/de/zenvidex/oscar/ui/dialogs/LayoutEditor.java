/*
 * Provides a frame for editing layout XML as text. Moving the caret into a start tag parses that
 * tag, hands it to a TagAttributeEditor and records its text range, and setTag writes the edited
 * tag back over that same range. checkXML validates the whole text and sets validTags, which
 * errorHandling reads to choose its message. editor, insertModeButton and tagAttributeEditor are
 * never assigned in this class, so they must be set before caret events arrive.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.layout.AnimationTag;
import de.zenvidex.oscar.layout.AttributeTag;
import de.zenvidex.oscar.layout.GroupTag;
import de.zenvidex.oscar.layout.HeadingTag;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.LayoutParser;
import de.zenvidex.oscar.layout.LayoutTag;
import de.zenvidex.oscar.layout.NoValidTagException;
import de.zenvidex.oscar.layout.PictureGroupTag;
import de.zenvidex.oscar.layout.PictureTag;
import de.zenvidex.oscar.layout.TableTag;
import de.zenvidex.oscar.layout.TextTag;
import de.zenvidex.oscar.layout.TitleTag;
import de.zenvidex.oscar.ui.TagAttributeEditor;
import de.zenvidex.xml.XMLAPI;

import java.awt.Color;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class LayoutEditor extends JFrame implements CaretListener{

	/**
	 * While this is selected, caretUpdate returns at once and no tag tracking happens.
	 */
	protected JToggleButton insertModeButton;
	protected JTextArea editor;
	/**
	 * Start offset and end-exclusive offset in the editor text of the tag being edited, or -1 when
	 * the caret is not on a start tag.
	 */
	protected int currentPosBegin,currentPosEnd;
	protected TagAttributeEditor tagAttributeEditor;
	protected LayoutTag currentSelectedTag;
	/**
	 * Set to false when the last checkXML met an element that LayoutParser rejects; each check
	 * resets it to true.
	 */
	protected boolean validTags = true;

	public LayoutEditor(String title){
		super(title);
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				dispose();
			}
		});
		// MediaTracker blocks until the logo has loaded, so the frame icon is complete when set;
		// an interrupt just ends the wait.
		Image img = getToolkit().getImage(Main.prgLogoIcon);
		MediaTracker mt = new MediaTracker(this);
		mt.addImage(img, 0);
		try {
			mt.waitForAll();
		} catch (InterruptedException e){}
		setIconImage(img);
	} // constructor
	
	/**
	 * liefert einen Tag zurueck
	 * @param tag der Tag
	 * @return LayoutTag-Objekt
	 */
	protected LayoutTag getTag(String tag){
	  // Wraps the fragment in a LAYOUT root so it parses as one document, then passes every
	  // non-text child of each XPath result node to LayoutParser.nodeExamine. Each call overwrites
	  // layoutTag, so the last recognised tag is returned, or null if none was; children rejected
	  // with NoValidTagException are skipped.
	  LayoutTag layoutTag = null;
	  Log.message("getTag: "+tag);
	  org.w3c.dom.Document data = null;
      org.xml.sax.InputSource inputSource = null;
      org.w3c.dom.Node currentNode;
      org.w3c.dom.NodeList nodeList;
      org.w3c.dom.NodeList allNodes;
      javax.xml.parsers.DocumentBuilderFactory parserFactory;
      javax.xml.parsers.DocumentBuilder parser = null;
      java.io.StringReader sr = new java.io.StringReader(
          "<LAYOUT>"+tag+"</LAYOUT>");
      inputSource = new org.xml.sax.InputSource(sr);
      try {
        parserFactory = XMLAPI.newParserFactory();
        parser = XMLAPI.newParser(parserFactory);
      } catch (Exception e){
        Log.error("",e);
      }

      data = null;
      try {
        data = parser.parse(inputSource);
      } catch (Exception e){
        Log.error("",e);
      }
      
      String xPath = "//";
      org.apache.xpath.objects.XObject resultO;
      try {
        resultO = XMLAPI.xPath(data,xPath);
        nodeList = resultO.nodelist();
        for(int i = 0; i < nodeList.getLength(); i++){
          currentNode = nodeList.item(i);
          // Parent-Node
          allNodes = currentNode.getChildNodes();
          for(int ii = 0; ii < allNodes.getLength();ii++){
            String type = "";
            
            try {
              currentNode = allNodes.item(ii);
              type = currentNode.getNodeName();
              // Keine Nodes des Typs #text bearbeiten
              if (!type.equals("#text")) {
                  layoutTag = LayoutParser.nodeExamine(currentNode,"");
              }
            } catch (NoValidTagException nvte) {
            }
          } // for ii
        } // for i
      } catch (Exception ex){
        ex.printStackTrace();
      }
      return layoutTag;
	} // getTag

	/**
	 * setzt ein ausgewählten Tag anhand der Attributedaten neu
	 * @param tag
	 */
	public void setTag(LayoutTag tag){
		// Serialises the tag with its own type's method; group and picture-group tags give only
		// their begin tag, matching the start-tag range caretUpdate selected. A tag matching no
		// case leaves an empty string.
		String xmlTag = "";
		if (tag.isTextTag()){
			xmlTag = ((TextTag)tag).getTag(false);
		}else if (tag.isPictureTag()){
			xmlTag = ((PictureTag)tag).getTag(false);
		}else if (tag.isHeadingTag()){
			xmlTag = ((HeadingTag)tag).getTag(false);
		}else if (tag.isTableTag()){
			xmlTag = ((TableTag)tag).getTag(false);
		}else if (tag.isAnimationTag()){
			xmlTag = ((AnimationTag)tag).getTag(false);
		}else if (tag.isGroupTag()){
		    xmlTag = ((GroupTag)tag).getBeginTag(false);
	    }else if (tag.isPictureGroupTag()){
	        xmlTag = ((PictureGroupTag)tag).getBeginTag();
        }else if (tag.isTitleTag()){
  		    xmlTag = ((TitleTag)tag).getTag(false);
  	    }else if (tag.isAttributeTag()){
  		    xmlTag = ((AttributeTag)tag).getTag(false);
  	    }
		Log.message("neuer tag:"+xmlTag);
		// Both offsets are -1 when caretUpdate found no start tag, and then the text is left
		// unchanged.
		if (currentPosBegin != -1 & currentPosEnd != -1 ){
			editor.replaceRange(xmlTag, currentPosBegin,currentPosEnd);
		}
		if (this instanceof SlidesLayoutEditor){
			((SlidesLayoutEditor)this).updatePreview();
		}
	}

	protected boolean checkXML(){
		// Parses the whole editor text inside a LAYOUT root. A SAXParseException means malformed
		// XML and skips the tag check, leaving validTags true; otherwise each non-text child of
		// LAYOUT goes to LayoutParser.nodeExamine, and any NoValidTagException clears validTags,
		// which is ANDed into the result.
		boolean result = true;
		validTags = true;
		org.w3c.dom.Document data = null;
	    org.xml.sax.InputSource inputSource = null;
	    org.w3c.dom.Node currentNode;
	    org.w3c.dom.NodeList nodeList;
	    org.w3c.dom.NodeList allNodes;
	    javax.xml.parsers.DocumentBuilderFactory parserFactory;
	    javax.xml.parsers.DocumentBuilder parser = null;
	    java.io.StringReader sr = new java.io.StringReader("<LAYOUT>\n"+editor.getText()+"</LAYOUT>");
	    inputSource = new org.xml.sax.InputSource(sr);
	    try {
	      parserFactory = XMLAPI.newParserFactory();
	      parser = XMLAPI.newParser(parserFactory);
	    } catch (Exception e){
	      Log.error("",e);
	    }
	
	    data = null;
	    try {
	      data = parser.parse(inputSource);
	    } catch(org.xml.sax.SAXParseException spe){
	    	result = false;
	    } catch (Exception e){
	      Log.error("",e);
	    }
	    if (result){
	    	String xPath = "/LAYOUT";
		    org.apache.xpath.objects.XObject resultO;
		    try {
		      resultO = XMLAPI.xPath(data,xPath);
		      nodeList = resultO.nodelist();
		      for(int i = 0; i < nodeList.getLength(); i++){
		        currentNode = nodeList.item(i);
		        // Parent-Node
		        allNodes = currentNode.getChildNodes();
		        for(int ii = 0; ii < allNodes.getLength();ii++){
		          String type = "";
		
		          try {
		            currentNode = allNodes.item(ii);
		            type = currentNode.getNodeName();
		            // Keine Nodes des Typs #text bearbeiten
		            if (!type.equals("#text")) {
		                LayoutParser.nodeExamine(currentNode,"");
		            }
		          } catch (NoValidTagException nvte) {
		        	  validTags = false;
		          }
		        } // for ii
		      } // for i
		    } catch (Exception ex){
		      ex.printStackTrace();
		    }
		    result &= validTags;
	    }
		return result;
	}
	
	/**
	 * Erkennug Tag
	 */
	public void caretUpdate(CaretEvent e) {
		if (insertModeButton.isSelected()) return;
		// The listener is removed while this method moves the caret to select the tag, so those
		// moves do not call caretUpdate again; it is added back at the end.
		editor.removeCaretListener(this);
		Log.message("caretUpdate");
		int caretPos = editor.getCaretPosition();
		String text = editor.getText();
		String tag = "";
		// The caret is inside a tag when the last < on the left lies after the last >, and the
		// next > on the right comes before any next <.
		int posLeftOpen = text.lastIndexOf("<",caretPos);
		int posLeftClose = text.lastIndexOf(">",caretPos);
		int posRightOpen = text.indexOf("<",caretPos);
		int posRightClose = text.indexOf(">",caretPos);
		String leftNear = "";
		boolean left = false;
		if (posLeftOpen > posLeftClose){
			leftNear = "<";
			left = true;
		}else{
			leftNear = ">";
		}
		boolean right = false;
		String rightNear = "";
		if (posRightOpen < posRightClose & posRightOpen > -1){
			rightNear = "<";
		}else{
			rightNear = ">";
			right = true;
		}
		
		boolean found = false;
		boolean inlineTag = false;
		String tagName = "";
		// a tag is only complete if a closing ">" follows the caret
		if (left & right & posRightClose > -1){
			// Example: in <TEXT id="3"/> with the caret at 5, the < is at 0 with no > before it
			// and the > is at 13 with no < after it, so tag is TEXT id="3"/. Its / is not first,
			// so it is an inline tag. A tag beginning with / is a closing tag and is not taken.
			tag = text.substring(posLeftOpen+1,posRightClose);
			if (tag.indexOf("/") !=0){
				if (tag.indexOf("/") > -1){inlineTag = true;}
				found = true;
			}
		}
		Log.message(""+caretPos+":"+posLeftOpen+":"+posLeftClose+":"+posRightOpen+":"+posRightClose+"-"+tag);
		if (found){
		    // The first whitespace-separated token is the element name.
		    StringTokenizer st = new StringTokenizer(tag);
			st.hasMoreTokens();
			tagName = st.nextToken();
        	Log.message("found: "+tagName);
        	String closeTag = ">";
        	// A start tag that is not inline gets an empty end tag, so <GROUP a="1"> reaches
        	// getTag as <GROUP a="1"></GROUP>, a complete element.
        	if (!inlineTag){
        		closeTag = closeTag + "</"+tagName +">";
        	}
        	currentSelectedTag = getTag("<"+tag+closeTag);
        	if (currentSelectedTag != null){
				// Index passed to setSelIndex for each tag kind; a tag matching none, such as an
				// attribute tag, keeps 0.
				int selectionTab = 0;
				if (currentSelectedTag.isTextTag()){
					selectionTab = 0;
				}else if (currentSelectedTag.isPictureTag()){
					selectionTab = 1;
				}else if (currentSelectedTag.isHeadingTag()){
					selectionTab = 2;
				}else if (currentSelectedTag.isGroupTag()){
					selectionTab = 3;
				}else if (currentSelectedTag.isTableTag()){
					selectionTab = 4;
				}else if (currentSelectedTag.isAnimationTag()){
					selectionTab = 5;
				}else if (currentSelectedTag.isTitleTag()){
					selectionTab = 6;
				}else if (currentSelectedTag.isPictureGroupTag()){
				    selectionTab = 7;
				}
				// The selection is set from the < to one past the >, and selected text is drawn
				// red.
				editor.setSelectedTextColor(Color.black);
				editor.selectAll();
				editor.setSelectedTextColor(Color.red);
				editor.getCaret().setSelectionVisible(true);
				editor.setCaretPosition(posLeftOpen);
				editor.moveCaretPosition(posRightClose+1);
				editor.getCaret().setSelectionVisible(true);
				tagAttributeEditor.setSelIndex(selectionTab);
				tagAttributeEditor.setTag(currentSelectedTag);
				// Picture fields are disabled for a picture that sits inside a picture group.
				if (currentSelectedTag.isPictureTag()){
				    tagAttributeEditor.enablePictureFields(
				            !isParentPicGroupTag(currentSelectedTag));
				}else{
				    tagAttributeEditor.enablePictureFields(true);
				}
				// Kept for setTag; in the example above the range is 0 to 14.
				currentPosBegin = posLeftOpen;
				currentPosEnd = posRightClose +1;
        	}
		}else{
			// No start tag at the caret: the range is cleared, so setTag changes nothing.
			editor.setSelectedTextColor(Color.black);
			currentPosBegin = -1;
			currentPosEnd = -1;
		}
		editor.addCaretListener(this);
	} // caretUpdate
	
	/**
	 * These two switch tag tracking off and on; adding twice registers this listener twice,
	 * because Swing keeps duplicate listeners.
	 */
	protected void  removeCaretListener(){
		editor.removeCaretListener(this);
	}
	protected void addCaretListener(){
		editor.addCaretListener(this);
	}
	
	/**
	 * After checkXML returns false, validTags tells the two failures apart: true means the XML did
	 * not parse, false means LayoutParser rejected an element.
	 */
	protected void errorHandling(){
		if (validTags){
			JOptionPane.showMessageDialog(this,"kein korrektes XML");
		}else{
			JOptionPane.showMessageDialog(this,"falsches Tag gefunden");
		}
	}


    private boolean isParentPicGroupTag(LayoutTag lt){
        // Re-parses the whole editor text as a Layout and asks whether the element with this tag's
        // id has a picture group parent, so the answer depends on that id in the full text.
        int id = lt.getId();
        
        String holeLayoutText = this.editor.getText();
        Layout lay = new Layout("<LAYOUT>\n"+holeLayoutText+"</LAYOUT>");
        boolean result = lay.hasPictureGroupParent(id);
        Log.message("hat parent: "+result);
        return result;
    }


}
