/*
 * Holds an ordered list of layout tags, parsed from layout XML or added one by one, and renders
 * them back to XML or to HTML. addItem numbers each tag and the members of group tags from one
 * running counter, so ids stay unique within a layout. Content and keys are filled in later by
 * layout position: setContentAtPosition and setKeyAtPosition walk the top-level tags and pass the
 * work down into group tags. setKeyAtPosition needs setAttributes to have run first, or attribute
 * tags get null tables. getContent and getLiteratureKeys return what the last getHTML call built,
 * and null before the first call.
 */
package de.zenvidex.oscar.layout;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;

import java.io.StringReader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.xml.sax.InputSource;

public class Layout extends Script {

	/**
	 * Stays 0 when the layout is built with the no-argument or the single-argument constructor.
	 */
	private int id_template;
	/**
	 * Rebuilt on every getHTML call and shared with each tag, which adds the literature keys it
	 * uses.
	 */
	private Vector usedLiteratureKeys;
	private Vector contentParts;
	private Vector attributes;
	/**
	 * These three tables are stored by setAttributes and handed unchanged to attribute, group and
	 * picture group tags in setKeyAtPosition.
	 */
	private Hashtable attributeNames;
	private Hashtable infobitAttributes;
	/**
	 * Never reset, so ids keep growing when addLayout appends another layout's tags.
	 */
	private int elementCounter = 0;

	/** Constructor for the Layout object */
	public Layout() {
		content = new Vector();
	}

	public Layout(String xmlText){
		this(xmlText, 0);
	}
	
	/**
	 * Constructor for the Layout object
	 * 
	 * @param xmlText
	 *            of the layout
	 */
	public Layout(String xmlText, int idTemplate) {

		// The returned connection is not kept here.
		InfoModuleDB.getConnection();

		content = new Vector();
		id_template = idTemplate;

		StringReader sr = new StringReader(xmlText);
		InputSource is = new InputSource(sr);

		LayoutParser lp = new LayoutParser(is);

		// The tags come back in document order, and addItem keeps that order and numbers them one
		// after another.
		Vector tags = lp.getTags();

		String html = "";
		for (int c = 0; c < tags.size(); c++) {
			LayoutTag tag = (LayoutTag) tags.elementAt(c);
			Log.message(tag.getTag());
			addItem(tag, false);
		}
	}

	/**
	 * Gets the layout as xml String
	 * 
	 * @return the xml String
	 */
	public String toLayoutXML() {
		return toLayoutXML(true, true, true);
	}
	
	/**
	 * Each known tag type writes its XML on its own line, and a tag of any other type writes
	 * nothing. withHeadings set to false leaves out headings, and withMaskAttr only affects group
	 * tags.
	 */
	public String toLayoutXML(boolean withLayoutTag, boolean withHeadings, boolean withMaskAttr){
		String xml = "";
		String tab = "\t";

		if (withLayoutTag)
			xml = "<LAYOUT>\n";

		for (Enumeration en = content.elements(); en.hasMoreElements();) {
			LayoutTag tag = (LayoutTag) en.nextElement();
			if (tag instanceof TextTag)
				xml = xml + ((TextTag) tag).getTag() + "\n";
			else if (tag instanceof HeadingTag){
				if (withHeadings)
					xml = xml + ((HeadingTag) tag).getTag() + "\n";
			}else if (tag instanceof PictureTag)
				xml = xml + ((PictureTag) tag).getTag() + "\n";
			else if (tag instanceof TitleTag)
				xml = xml + ((TitleTag) tag).getTag() + "\n";
			else if (tag instanceof AttributeTag)
				xml = xml + ((AttributeTag) tag).getTag() + "\n";
			else if (tag instanceof TableTag)
				xml = xml + ((TableTag) tag).getTag() + "\n";
			else if (tag instanceof AnimationTag)
				xml = xml + ((AnimationTag) tag).getTag() + "\n";
			else if (tag instanceof ScriptTag)
				xml = xml + ((ScriptTag) tag).getTag() + "\n";
			else if (tag instanceof GroupTag)
				xml = xml + ((GroupTag) tag).getTag(withMaskAttr, "") + "\n";
			else if (tag instanceof CDataTag)
				xml = xml + ((CDataTag) tag).getTag() + "\n";
			else if (tag instanceof VideoTag)
				xml = xml + ((VideoTag) tag).getTag() + "\n";
			else if (tag instanceof PictureGroupTag)
				xml = xml + ((PictureGroupTag) tag).getTag() + "\n";
		}
		if (withLayoutTag)
			xml = xml + "</LAYOUT>";
		return xml;
	}

	public String getHTML() {
		return getHTML(false, "", "", false);
	}

	/**
	 * pre wraps only text tags in pre elements. Group and picture group HTML gets no trailing
	 * newline, and group tags receive an empty document browser.
	 */
	public String getHTML(boolean dyn, String picBrowser, String docBrowser, boolean pre) {

		// Both vectors are replaced on each call, so getContent and getLiteratureKeys reflect only
		// the latest rendering.
		contentParts = new Vector();
		usedLiteratureKeys = new Vector();
		String preTagB = "";
		String preTagE = "";
		if (pre) {
			preTagB = "<pre>";
			preTagE = "</pre>";
		}

		String html = "";
		for (Enumeration en = content.elements(); en.hasMoreElements();) {
			LayoutTag tag = (LayoutTag) en.nextElement();
			if (tag instanceof TextTag) {
				html = html + preTagB + ((TextTag) tag).getHTML() + preTagE
						+ "\n";
				Log.message("Layout.getHTML()1");
				((TextTag) tag).getUsedLiteratureKeys(usedLiteratureKeys);
				Log.message("Layout.getHTML()2");
			}

			else if (tag instanceof HeadingTag)
				html = html + ((HeadingTag) tag).getHTML() + "\n";
			else if (tag instanceof PictureTag) {
				html = html
						+ ((PictureTag) tag).getHTML(dyn, picBrowser,
								docBrowser) + "\n";
				((PictureTag) tag).getUsedLiteratureKeys(usedLiteratureKeys);
			} else if (tag instanceof TitleTag) {
				html = html + ((TitleTag) tag).getHTML() + "\n";
				((TitleTag) tag).getUsedLiteratureKeys(usedLiteratureKeys);
				Log
						.message("ptittag : "
								+ ((TitleTag) tag).getHTML());
			} else if (tag instanceof AttributeTag)
				html = html + ((AttributeTag) tag).getHTML(docBrowser) + "\n";
			else if (tag instanceof TableTag) {
				html = html + ((TableTag) tag).getHTML() + "\n";
				((TableTag) tag).getUsedLiteratureKeys(usedLiteratureKeys);
			} else if (tag instanceof AnimationTag) {
				html = html + ((AnimationTag) tag).getHTML() + "\n";
				((AnimationTag) tag).getUsedLiteratureKeys(usedLiteratureKeys);
			} else if (tag instanceof CDataTag)
				html = html + ((CDataTag) tag).getHTML() + "\n";
			else if (tag instanceof GroupTag) {
				html = html
						+ ((GroupTag) tag).getHTML(dyn, picBrowser, "", false);
				((GroupTag) tag).getUsedLiteratureKeys(usedLiteratureKeys);
			} else if (tag instanceof PictureGroupTag) {
				html = html
						+ ((PictureGroupTag) tag).getHTML(dyn, picBrowser, "",
								false);
				((PictureGroupTag) tag).getUsedLiteratureKeys(usedLiteratureKeys);
			}

			// A group adds each entry of its sub-content, so contentParts is flat. For example, a
			// text tag followed by a group with two sub-parts gives three entries.
			if (tag instanceof GroupTag) {
				Vector sc = ((GroupTag) tag).getSubContent();
				for (int ii = 0; ii < sc.size(); ii++) {
					contentParts.add(sc.elementAt(ii));
				}
			} else {
				contentParts.add(tag.getContent());
			}

		}
		return html;
	}

	public Vector getContent() {
		return contentParts;
	}

	/**
	 * Adds an item to the layout and assigns ids to it and its sub elements
	 * 
	 * @param item
	 *            zu adden, welches Item
	 */
	public boolean addItem(LayoutTag item, boolean test) {
		elementCounter++;
		item.setId(elementCounter);
		content.add(item);
		if (item instanceof GroupTag) {
			GroupTag gt = (GroupTag) item;
			setIdInGroup(gt);
		}
		if (item instanceof PictureGroupTag) {
			PictureGroupTag gt = (PictureGroupTag) item;
			Vector el = gt.getElements();
			for (int i = 0; i < el.size(); i++) {
				LayoutTag lt = (LayoutTag) el.elementAt(i);
				elementCounter++;
				lt.setId(elementCounter);
			}
			return true;
		}
		return true;
	}

	/**
	 * Numbers depth first: each member gets its id before its own members are numbered.
	 */
	private void setIdInGroup(GroupTag t) {
		Vector el = t.getElements();
		for (int i = 0; i < el.size(); i++) {
			LayoutTag lt = (LayoutTag) el.elementAt(i);
			elementCounter++;
			lt.setId(elementCounter);
			if (lt instanceof GroupTag) {
				GroupTag gt = (GroupTag) lt;
				setIdInGroup(gt);
			}
		}
	}

	public void addLayout(Layout layout) {
		Enumeration en = layout.elements();
		while (en.hasMoreElements()) {
			LayoutTag item = (LayoutTag) en.nextElement();
			addItem(item, false);
		}
	}

	/**
	 * Script index i maps to layout position i + 1, so the first script item's key goes to
	 * position 1.
	 */
	private void setContentKeys(Script script) {
		for (int i = 0; i < script.size(); i++) {
			ScriptItem item = (ScriptItem) script.elementAt(i);
			ModuleKey k = item.getKey();
			InfoModuleDB.getConnection().getLevel(k);
			Log.message("setContentKeys key: " + k
					+ k.getRecordStringKey().getLevel());
			setKeyAtPosition(i + 1, k);
		}
	}

	/**
	 * Only logs each item's key and type. Every item must be a ScriptItem and a LayoutTag, or the
	 * casts throw ClassCastException.
	 */
	public static void investigate(Script script) {
		for (int i = 0; i < script.size(); i++) {
			Object tag = script.getItem(i);
			ModuleKey jk = ((ScriptItem) tag).getKey();
			String jkS = "null ???";
			if (jk != null)
				jkS = jk.getKeyString();
			Log.message("item " + i + ":" + jkS);

			if (tag instanceof HeadingTag)
				Log.message("ist heading "
						+ ((ScriptItem) tag).getLevel());
			if (tag instanceof ScriptTag)
				Log.message("ist scripttag");
			if (tag instanceof ScriptItem)
				Log.message("ist scriptitem");
			if (tag instanceof LayoutTag)
				Log.message("ist layout");
			if (tag instanceof GroupTag)
				Log.message("ist group");
			if (tag instanceof PictureTag | ((LayoutTag) tag)
					.isPictureTag())
				Log.message("ist picture");
			if (tag instanceof TextTag)
				Log.message("ist text");
			if (tag instanceof AnimationTag)
				Log.message("ist text");
			if (tag instanceof TableTag)
				Log.message("ist text");
			if (tag instanceof TextTag)
				Log.message("ist text");

		}
	}

	public void setContentAtPosition(int pos, ModuleKey key, String c,
			int kindOfTag) {
		Log.message("try to set content : " + c);
		for (int i = 0; i < content.size(); i++) {
			LayoutTag tag = (LayoutTag) content.elementAt(i);
			Log.message("Layout.setContentAtPosition() "
					+ tag.getLayoutPosition() + "=" + pos + " " + kindOfTag
					+ "=" + tag.kindOfTag());
			// The non-short-circuit & evaluates both tests. There is no early exit, so every
			// matching top-level tag is filled, and a matching group is not searched further.
			if (tag.getLayoutPosition() == pos & tag.kindOfTag() == kindOfTag) {
				tag.setInfobitId(key);
				tag.setContent(c);
				Log.message("Layout.setContentAtPosition() set content : "
						+ c);
			} else
				if(tag.isGroupTag())
					((GroupTag) tag).setContentAtPosition(pos, c, kindOfTag);
		}
	}

	/**
	 * Same matching as the keyed overload, but it sets only the content and leaves the infobit key
	 * as it is.
	 */
	public void setContentAtPosition(int pos, String c, int kindOfTag) {
		for (int i = 0; i < content.size(); i++) {
			LayoutTag tag = (LayoutTag) content.elementAt(i);
			Log.message("Layout.setContentAtPosition() "
					+ tag.getLayoutPosition() + "=" + pos + " " + kindOfTag
					+ "=" + tag.kindOfTag());
			if (tag.getLayoutPosition() == pos & tag.kindOfTag() == kindOfTag) {
				tag.setContent(c);
				Log.message("Layout.setContentAtPosition() set content : "
						+ c);
			} else
				if(tag.isGroupTag())
					((GroupTag) tag).setContentAtPosition(pos, c, kindOfTag);
		}
	}

	/**
	 * The order of the branches decides the outcome. An attribute tag at pos gets the key and the
	 * attribute tables. Any other non-group tag at pos gets only the key. A picture tag gets a
	 * document id when pos is 0. Groups and picture groups receive the call with the same tables.
	 */
	public void setKeyAtPosition(int pos, ModuleKey k) {
		for (int i = 0; i < content.size(); i++) {
			LayoutTag tag = (LayoutTag) content.elementAt(i);
			if (tag.getLayoutPosition() == pos && tag.isAttributeTag()) {
				Log.message("tag.getLayoutPosition() == pos && tag.isAttributeTag()");
				tag.setInfobitId(k);
				((AttributeTag) tag).setAttributes(attributes,
						attributeNames, infobitAttributes);
			} else if (tag.getLayoutPosition() == pos && !tag.isGroupTag()) {
				Log.message("tag.getLayoutPosition() == pos && !tag.isGroupTag()");
				tag.setInfobitId(k);
				ModuleKey jk = tag.getKey();
				String jkS = "null ???";
				if (jk != null)
					jkS = jk.getKeyString();
				
			}
			else if (tag.isPictureTag() && pos == 0) {
				Log.message("tag.isPictureTag() && pos == 0");
				tag.setDocId(k);
			}
			else if (tag.isGroupTag()) {
				Log.message("tag.isGroupTag()");
				((GroupTag) tag).setKeyAtPosition(pos, k, attributes,
						attributeNames, infobitAttributes);
			}
			else if (tag.isPictureGroupTag()) {
				Log.message("tag.isPictureGroupTag()");
				((PictureGroupTag) tag).setKeyAtPosition(pos, k, attributes,
						attributeNames, infobitAttributes);
			}
		}
	}

	/**
	 * Each heading starts a new slide and is not copied into it. For example, H1, T1, T2, H2, T3
	 * gives [T1, T2] and [T3]. With no heading at all, every tag lands in one slide.
	 */
	public Vector getSlides() {
		Vector allLayouts = new Vector();
		SlideLayout partLayout = new SlideLayout();
		boolean firstPart = true;

		for (Enumeration en = elements(); en.hasMoreElements();) {
			LayoutTag item = (LayoutTag) en.nextElement();
			if ((item).isHeadingTag()){
				if(!firstPart)
					allLayouts.add(partLayout);
				else
					firstPart = false;
				partLayout = new SlideLayout();
			}else{
				partLayout.addItem(item, false);
			}
		}
		// The last part is always added, so the result is never empty, even for an empty layout.
		allLayouts.add(partLayout);
		return allLayouts;
	}

	public int getTemplateId() {
		return id_template;
	}

	public void setAttributes(Vector attr, Hashtable attrNames,
			Hashtable infAttr) {
		attributes = attr;
		attributeNames = attrNames;
		infobitAttributes = infAttr;
	}

	public Vector getLiteratureKeys() {
		return usedLiteratureKeys;
	}

	/**
	 * Only the top-level tags are asked to drop their content; the tags stay in the layout.
	 */
	public void deleteAllContent() {
		for (Enumeration en = content.elements(); en.hasMoreElements();) {
			LayoutTag tag = (LayoutTag) en.nextElement();
			tag.deleteContent();
		}
	}

	/**
	 * wird verwendet um herauszufinden ob das Tag schon mal in einer
	 * PictureGroup benutzt worden ist
	 */
	public boolean hasPictureGroupParent(int id) {
		// Only top-level picture groups are checked. The results are ORed without stopping early,
		// so one match is enough for true.
		boolean result = false;
		for (int i = 0; i < content.size(); i++) {
			LayoutTag lt = (LayoutTag) content.elementAt(i);
			if (lt.isPictureGroupTag()) {
				result |= ((PictureGroupTag) lt).contains(id);
			}
		}
		return result;
	}
}
