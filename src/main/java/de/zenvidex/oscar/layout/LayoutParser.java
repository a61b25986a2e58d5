/*
 * Builds a tree of layout tag objects from an XML layout document. The constructor stores the
 * input source and parses it at once: read() selects the LAYOUT root through XPath and passes each
 * non-text child to nodeExamine. nodeExamine maps each element name to a LayoutTag subclass and
 * recurses into the children of GROUP, MASK and PICTUREGROUP, so nesting in the XML becomes
 * nesting of tag objects. Attribute lookups go through getAttribute, which gives an empty string
 * for a missing attribute. The finished top-level tags are kept in a vector that getTags exposes.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.xml.XMLAPI;

import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class LayoutParser {
	protected ModuleKey infobitId;//infobit this layoutfile is for
	private InputSource inputSource;//the inputsource for reading the layout
	/**
	 * Created anew by each read(); it stays null if the factory or parser setup throws, because
	 * that exception is only logged.
	 */
	private DocumentBuilder parser = null;
	/**
	 * Filled by read() with one entry per accepted element child of the LAYOUT root, in document
	 * order; children rejected with NoValidTagException are left out.
	 */
	private Vector tags;// top level of tags

	/**
	 * Parsing happens inside the constructor, so getTags can be called right after construction;
	 * read() logs parse and XPath errors instead of throwing them.
	 */
	public LayoutParser(InputSource f)
	{
		inputSource = f;
		read();
	}

	private void read()  {
		try {
			DocumentBuilderFactory parserFactory = XMLAPI.newParserFactory();
			parser = XMLAPI.newParser(parserFactory);
		} catch (Exception e) {
			Log.error("", e);
		}

		Document data = null;
		// The vector is created before parsing, so even when parsing fails getTags returns an
		// empty vector rather than null.
		tags = new Vector();
		
		try {
			data = parser.parse(inputSource);
		} catch (Exception e) {
			Log.error("", e);
		}
		// An XML document has exactly one root element, so this absolute path yields at most one
		// node, and none when the root has another name.
		String xPath = "/LAYOUT";
		try {	
			XObject result = XMLAPI.xPath((Document) data, xPath);			
			NodeList nodeList = (NodeList) result.nodelist();
			for (int i = 0; i < nodeList.getLength(); i++) {
				Node node = nodeList.item(i);
				Log.message("LayoutParser.read() nodeName: " + node.getNodeName() + "-" + node.getNodeValue());
				NodeList children = node.getChildNodes();				
				for (int ii=0; ii<children.getLength(); ii++) {			    	
					try {
						Node n = children.item(ii);
						// "#text" is the DOM name of text nodes, so whitespace between elements is
						// skipped; comment and CDATA nodes still go to nodeExamine.
						if (!n.getNodeName().equals("#text"))
                        tags.add(nodeExamine(n, ""));                     
					}
					catch (NoValidTagException nvte){}
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}		
	}
	
	/**
	 * Reads the shared attributes first, then picks a tag class by node name and fills in the
	 * fields that class uses, then applies name, ref, visibility and id. The indent grows by two
	 * spaces per nesting level and is only passed on to recursive calls. Throws
	 * NoValidTagException when no branch creates a tag.
	 */
	public static LayoutTag nodeExamine ( Node node , String indent ) throws NoValidTagException {
		LayoutTag t = null;
		int layoutPosition = 0;
		String newsection = "";
		String name = "";
		String topBorder = "";
		String sideBorder = "";
		String leftBorder = "";
		String rightBorder = "";
		String bottomBorder = "";
		String styleClass = "";
		String horAlign = "";
		String ref = "";
		int id = 0;

		String picSize = "";
		// Defaults to visible; only a non-blank isvisible attribute replaces it, so isvisible=""
		// or a missing attribute keeps "true".
		String isvisible = "true";

		Log.message("LayoutParser.nodeExamine(): " + node.getNodeName());
		// CDATA sections carry no attributes, so attribute reading is skipped for them and every
		// local keeps its default.
		if (node.getNodeType() != node.CDATA_SECTION_NODE) {
            newsection = getAttribute(node, "newsection");
			ref = getAttribute(node, "ref");
            name= getAttribute(node, "name");
			styleClass = getAttribute(node, "class");
			picSize = getAttribute(node, "size");
			// The id and element attributes are converted with LayoutTag.convert, with 0 as the
			// fallback argument.
			id = LayoutTag.convert(getAttribute(node, "id"), 0);
            //insets
            topBorder = getAttribute (node, "topborder");
            sideBorder = getAttribute (node, "sideborder");
			leftBorder = getAttribute (node, "leftborder");
			rightBorder = getAttribute (node, "rightborder");
            bottomBorder = getAttribute (node, "bottomborder");
            
			String layoutPositionStr = getAttribute(node, "element");
			horAlign = getAttribute(node, "horalign");
			String ss = getAttribute(node, "isvisible");
			if ( (ss != null) && !ss.trim().equals("") )
				isvisible = ss;
			
			layoutPosition = LayoutTag.convert(layoutPositionStr, 0);
        }

		String nodeName = node.getNodeName();
		// A CDATA tag only holds the raw section text; the common block near the end is skipped
		// for it as well.
		if (node.getNodeType() == node.CDATA_SECTION_NODE) {
	 	    t = new CDataTag();
 		    ((CDataTag)t).setContentData(node.getNodeValue());
		}
		else
		if (nodeName.equals("GROUP") | nodeName.equals("MASK")) {
			//group | mask
			t = new GroupTag();
            		//direction
            		((GroupTag)t).setDirection(getAttribute(node, "direction"));
            //newsection
            t.setNewsection (newsection);            
            //topborder
            t.setTopBorder (topBorder);
            //down border
            t.setBottomBorder (bottomBorder);
            // a side border overrides left and right
            if (sideBorder.trim().length() > 0)
            {
              // A non-blank sideborder wins over leftborder and rightborder. For example,
              // sideborder="5" with leftborder="2" sets both sides to "5", while sideborder=" "
              // trims to empty and keeps "2". Every bordered tag below follows the same rule.
              t.setLeftBorder (sideBorder);
              t.setRightBorder (sideBorder);
            }
            else
            {
              t.setLeftBorder (leftBorder);
              t.setRightBorder (rightBorder);
            }
            //eval mask flag
            ( (GroupTag) t).setMaskFlag( getAttribute(node,"mask") );
            // This must run after the mask attribute has been applied, so that a MASK element
            // always ends with flag "1" whatever its mask attribute says.
            if (node.getNodeName().equals("MASK"))
            {
              ( (GroupTag) t).setMaskFlag("1");
            }
            
            // Children are examined recursively and added in document order. A child that throws
            // NoValidTagException is logged and skipped, and its siblings are still processed.
            NodeList allNodes = node.getChildNodes();
            
			for (int ii=0; ii<allNodes.getLength(); ii++) {			    
		    try {
		    	Node n = allNodes.item(ii);
		    	
				if (!n.getNodeName().equals("#text"))
				{
		    				LayoutTag tag = nodeExamine(n, indent + "  ");		    		
		    				( (GroupTag) t).addElement(tag);
				}
		    }
		    catch (NoValidTagException nvte)
		    {
		    	Log.error("", nvte);	
		    }
		}

		}
		else
		if (nodeName.equals("PICTUREGROUP"))
		{
			// picturegroup
			Log.message("LayoutParser.nodeExamine() PictureGrouptag erkannt ");
			// Picture groups take spacing, kind, column count and title position on top of the
			// usual borders.
			t = new PictureGroupTag();
			
			//newsection
			t.setNewsection ( newsection );
			
			//vspace and hspace
			int vspace = LayoutTag.convert(getAttribute(node, "vspace"), 0);
			// Missing vspace, hspace or cols attributes are converted with 0 as the fallback
			// argument.
			int hspace = LayoutTag.convert(getAttribute(node, "hspace"), 0);
			t.setHSpace ( hspace );
			t.setVSpace ( vspace );
		
			//kind
			String kindStr = getAttribute(node, "kind");
			( (PictureGroupTag) t).setKind(kindStr);

			//cols
			String co = getAttribute(node, "cols");
			( (PictureGroupTag) t).setCols( LayoutTag.convert(co, 0) );
		
			//titlepos
			String tp = getAttribute(node, "titlePos");			
			( (PictureGroupTag) t).setTitlePos( tp );
            //topborder
            t.setTopBorder (topBorder);
            //down border
            t.setBottomBorder (bottomBorder);
            // a side border overrides left and right
            Log.message("LayoutParser.nodeExamine() sideBorder'" + sideBorder + "'");
            // The log lines around this check trace which border rule was applied.
            if (sideBorder.trim().length() > 0)
            {
                Log.message("LayoutParser.nodeExamine() sideBorder'nehmen'");
                t.setLeftBorder (sideBorder);
                t.setRightBorder (sideBorder);
            }
            else
            {
                Log.message("LayoutParser.nodeExamine() sideBorder'leftright'");
                t.setLeftBorder (leftBorder);
                t.setRightBorder (rightBorder);
            }
			
			NodeList allNodes = node.getChildNodes();
		
			for (int ii=0; ii<allNodes.getLength(); ii++) {			    
			    try {
			    			// Nested picture groups recurse the same way, and a rejected child is
			    			// logged and skipped.
			    			Node n = allNodes.item(ii);			    	
							if (!n.getNodeName().equals("#text"))
							{
			    				LayoutTag tag = nodeExamine(n, indent + "  ");			    		
			    				( (PictureGroupTag) t).addElement(tag);
					}
			    }
			    catch (NoValidTagException nvte)
			    {
			    	Log.error("", nvte);
			    }
			}
		} else	
		 if (nodeName.equals("TEXT")) {
			//new text element	

				t = new TextTag();
				
				int ha = 0;
				// The display length is passed on as the raw attribute string; any conversion is
				// left to TextTag.
				String lenStr = getAttribute(node, "len");
				String horalignAttr = getAttribute(node, "horalign");
				if ( horalignAttr.equals("LEFT") )
					ha = 0;
				else
				if ( horalignAttr.equals("RIGHT"))
					ha = 1;
				else
				if ( horalignAttr.equals( "CENTER"))
					ha = 2;
				else
				if ( horalignAttr.equals( "JUSTIFY"))
					ha = 3;
				//extra
				( (TextTag) t).setDisplayLen(lenStr);
                //newsection
                t.setNewsection (newsection);
                
                //topBorder
                t.setTopBorder (topBorder);
                //leftright 
                if (sideBorder.trim().length() > 0)
                {
                  t.setLeftBorder (sideBorder);
                  t.setRightBorder (sideBorder);
                }
                else
                {
                  t.setLeftBorder (leftBorder);
                  t.setRightBorder (rightBorder);
                }
                //bottom
                t.setBottomBorder (bottomBorder);
				
				//common
				t.setStyleClass ( styleClass );
				// The layout position comes from the element attribute read before the branches.
				t.setLayoutPosition( layoutPosition);					
			} else
			 if (nodeName.equals("TABLE")) {
				//new table element	

					t = new TableTag();
					
					int ha = 0;
					String horalignAttr = getAttribute(node, "horalign");
					if ( horalignAttr.equals("LEFT") )
						ha = 0;
					else
					if ( horalignAttr.equals("RIGHT"))
						ha = 1;
					else
					if ( horalignAttr.equals( "CENTER"))
						ha = 2;
					else
					if ( horalignAttr.equals( "JUSTIFY"))
						ha = 3;					
                    //newsection
                    t.setNewsection (newsection);
                    //topBorder
                    t.setTopBorder (topBorder);
                    //leftright 
                    if (sideBorder.trim().length() > 0)
                    {
                      t.setLeftBorder (sideBorder);
                      t.setRightBorder (sideBorder);
                    }
                    else
                    {
                      t.setLeftBorder (leftBorder);
                      t.setRightBorder (rightBorder);
                    }
                    //bottom
                    t.setBottomBorder (bottomBorder);                    
					//common
					t.setStyleClass ( styleClass );
					// TABLE is configured like TEXT except that it takes no display length.
					t.setLayoutPosition(layoutPosition);					} else
			 if (nodeName.equals("HEADING")) {
				//new heading element	

					t = new HeadingTag();
					
					int ha = 0;
					String horalignAttr = getAttribute(node, "horalign");
					if ( horalignAttr.equals("LEFT") )
						ha = 0;
					else
					if ( horalignAttr.equals("RIGHT"))
						ha = 1;
					else
					if ( horalignAttr.equals( "CENTER"))
						ha = 2;
					else
					if ( horalignAttr.equals( "JUSTIFY"))
						ha = 3;
                    //newsection
                    t.setNewsection (newsection);
                    //topBorder
                    t.setTopBorder (topBorder);
                    //leftright 
                    if (sideBorder.trim().length() > 0)
                    {
                      t.setLeftBorder (sideBorder);
                      t.setRightBorder (sideBorder);
                    }
                    else
                    {
                      t.setLeftBorder (leftBorder);
                      t.setRightBorder (rightBorder);
                    }
                    //bottom
                    t.setBottomBorder (bottomBorder);                    
					//common
					t.setStyleClass ( styleClass );
					// HEADING takes the same set of attributes as TABLE.
					t.setLayoutPosition( layoutPosition);					} else
			if (nodeName.equals("PICTURE")) {				
				//new PICTURE element					
				t = new PictureTag();

				// The title attributes are read as strings and converted below, each with its own
				// fallback.
				String titlePos = getAttribute(node, "titlePos");
                        String titleWStr = getAttribute(node, "titleWidth");
				String displayTitleStr = getAttribute(node, "displayTitle");
				( (PictureTag) t).setDisplayTitle( LayoutTag.convert(displayTitleStr, true) );

				int titleWidth = 0;
				int title = 7;
				// titlePos is converted with 7 as the fallback argument and titleWidth with 0;
				// displayTitle is converted with true as its fallback.
				title = LayoutTag.convert(titlePos, 7);
				titleWidth = LayoutTag.convert(titleWStr, 0);
				
                // The title position is written straight into the inherited field instead of
                // through a setter.
                t.titlePos = title;
                //newsection
                t.setNewsection (newsection);
                //topborder
                t.setTopBorder (topBorder);
                //side borders share the same
                if (sideBorder.trim().length() > 0)
                {  
                  t.setLeftBorder (sideBorder);
                  t.setRightBorder (sideBorder);
                }
                else
                {
                  t.setLeftBorder (leftBorder);
                  t.setRightBorder (rightBorder);
                }
                                    
				//bottomborder
				t.setBottomBorder (bottomBorder);
									
				//extra
				((PictureTag)t).setPicSize(picSize);
				((PictureTag)t).setTitleWidth(titleWidth);
				
				//common
				t.setStyleClass ( styleClass );
				// Picture size is taken from the size attribute read before the branches.
				t.setLayoutPosition( layoutPosition );
			} else
			if (nodeName.equals("ANIMATION")) {				
				//new ANIMATION element					
				t = new AnimationTag();
                //newsection
                t.setNewsection (newsection);
                //topborder
                t.setTopBorder (topBorder);
                //side borders share the same
                if (sideBorder.trim().length() > 0)
                {  
                  t.setLeftBorder (sideBorder);
                  t.setRightBorder (sideBorder);
                }
                else
                {
                  t.setLeftBorder (leftBorder);
                  t.setRightBorder (rightBorder);
                }
                                    
				//bottomborder
				t.setBottomBorder (bottomBorder);				
								
				t.setStyleClass ( styleClass );	
				// ANIMATION takes only borders, style class and layout position, with no extra
				// attributes.
				t.setLayoutPosition( layoutPosition );
			} else
			if (nodeName.equals("ATTRIBUTE")) {				
				// The name attribute goes to the constructor and is set again through setName in
				// the common block. No borders are applied to attribute tags.
				t = new AttributeTag(name);	
				t.setStyleClass ( styleClass );
				t.setLayoutPosition( layoutPosition );			
			} else if (nodeName.equals("TITLE")) {				
				t = new TitleTag();
				
				String veralignAttr = getAttribute(node, "veralign");
				// Only TOP (true) and BOTTOM (false) call setVeralign; any other value leaves the
				// TitleTag default as it is.
				if (veralignAttr.equals("TOP"))
					( (TitleTag) t).setVeralign(true);
				else
				if (veralignAttr.equals("BOTTOM"))
					( (TitleTag) t).setVeralign(false);
				// The width is passed on as the raw attribute string.
				String width = getAttribute(node, "width");
				( (TitleTag) t).setWidth( width );
				int ha = 0;
				String horalignAttr = getAttribute(node, "horalign");
				if ( horalignAttr.equals("LEFT") )
					ha = 0;
				else
				if ( horalignAttr.equals("RIGHT"))
					ha = 1;
				else
				if ( horalignAttr.equals( "CENTER"))
					ha = 2;
				else
				if ( horalignAttr.equals( "JUSTIFY"))
					ha = 3;
                //newsection
                t.setNewsection (newsection);
                //topBorder
                t.setTopBorder (topBorder);
                //leftright 
                if (sideBorder.trim().length() > 0)
                {
                  t.setLeftBorder (sideBorder);
                  t.setRightBorder (sideBorder);
                }
                else
                {
                  t.setLeftBorder (leftBorder);
                  t.setRightBorder (rightBorder);
                }
                //bottom
                t.setBottomBorder (bottomBorder);
                                
				//common
				t.setStyleClass ( styleClass );
				t.setLayoutPosition( layoutPosition );				
			} 
			else if (nodeName.equals("SCRIPT")) {				
				// A script tag takes only its layout position from the shared attributes, plus the
				// common fields below.
				t = new ScriptTag();
				t.setLayoutPosition( layoutPosition );		
			
			}
		// Reached for unknown element names and for comments or processing instructions, because
		// none of their node names match a branch.
		if (t == null) throw new NoValidTagException();
		//common
		//if not cdata
		if (node.getNodeType() != node.CDATA_SECTION_NODE)
		{
			// Only horalign="RIGHT" changes the tag, setting alignment 1; LEFT, CENTER, JUSTIFY or
			// a missing value leave the tag's default.
			if ( horAlign.equals("RIGHT") )
				t.setHoralign(1);
			t.setName(name);
			t.setRef(ref);
			// isvisible is converted with true as the fallback argument.
			t.setVisible( LayoutTag.convert(isvisible, true) );
			t.setId(id);
		}
		return t;
	}
    
	/**
	 * Returns the field itself, not a copy, so callers share the vector with this parser.
	 */
	public Vector getTags() {
		return tags;
	}     
	
	//get an attribute from an element, "" if missing
	private static String getAttribute ( Node node, String attrName )
	{
		// DOM returns a null attribute map for non-element nodes such as comments, and
		// getNamedItem matches attribute names case-sensitively, so "Name" does not find "name".
		NamedNodeMap nnm = node.getAttributes();
			String value = "";
			// nodes such as comments have no attributes
			if (nnm == null) return value;
			Node attrNode = nnm.getNamedItem(attrName);
			if (attrNode != null) value = attrNode.getNodeValue();
		return value;
	}
}
