/*
 * Rewrites stored content markup for several outputs by parsing it with JTidy into a DOM and
 * walking the tree recursively, rebuilding a string node by node. Each output has its own walker
 * and link handler: published pages (linkFilter/analyseTarget), conversion of id="a#b" anchors
 * into numbered link records (linkFilterConvert/analyseTargetConvert), tag stripping
 * (linkFilterDAT), glossary (linkFilterG), search index (linkFilterS) and Bonder output
 * (linkFilterB). Two further walkers return the link targets instead of text. Anchors carrying
 * linkid are resolved through getKeys, which needs scriptPk to be set first by setScriptPk or
 * filterConvert. All state lives in static fields shared by every call: entry points set fields
 * such as sourceKey, title and usedLiterature before the walk, and getters read what the last walk
 * left behind.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.HScript;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.LinkData;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.layout.LayoutTag;
import de.zenvidex.oscar.puzzle.Bonder;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.w3c.tidy.Tidy;

/**
 * Holds only static members. The public entry points that take text or a stream parse it with the
 * shared Tidy instance and return the result of one of the private walkers.
 */
public class LinkFilter {

	/**
	 * Module being published, set by filter(String, ...). analyseTarget reads it for the folder
	 * depth of the page being written and for the table check in title mode, so it must be set
	 * before the walk.
	 */
	private static ModuleKey sourceKey;

	/**
	 * List supplied by the caller of filter(String, ...). analyseTarget appends one Literature
	 * object for each literature crosslink it resolves, so the caller sees the used sources after
	 * the call. A source linked twice is added twice.
	 */
	private static Vector usedLiterature;

	/**
	 * When true, analyseTarget replaces the CSS class of association links with "n13", or with
	 * "tab" if sourceKey is a table.
	 */
	private static boolean title;

	/**
	 * Public switch read by analyseTarget. When set, literature targets are also added to
	 * SlideSet.literatureLinks; the href is built the same way in both modes.
	 */
	public static boolean slideVersion = false;

	//Gehört zum Glossar
	private static String litDisplayText;

	//Gehört zum Glossar
	private static int litId;

	/**
	 * Rendering of the last child of the last term element seen by linkFilterG, read through
	 * getNameOfIb.
	 */
	private static String nameOfIb;

	/**
	 * Number found by analyseTargetB for the last resolved link, or "" after an unresolvable one;
	 * public so callers can read it after filterB.
	 */
	public static String bNumber;

	/**
	 * Single JTidy instance, created by getTidy on first use and reused by every parsing entry
	 * point.
	 */
	private static Tidy tidy;

	/**
	 * Database access obtained when the class is initialised. It is used for key lookup, existence
	 * checks, loading literature and supplying link records.
	 */
	private static InfoModuleDB db = InfoModuleDB.getConnection();

	/**
	 * Primary key of the script whose links are being resolved. getKeys passes it to db.getLink
	 * and analyseTargetConvert passes it to db.getNewRecordInfobitLink. It is set by setScriptPk
	 * or filterConvert and keeps its value between calls.
	 */
	private static PkInfobit scriptPk;

	/**
	 * Result table of the current filterConvert run; analyseTargetConvert appends to its "links"
	 * and "recs" vectors. Each filterConvert call replaces it.
	 */
	private static Hashtable ht;

	/**
	 * Publishing entry point: stores sk, t and ul in the static fields that analyseTarget reads,
	 * then parses and rewrites text. scriptPk is not set here, so setScriptPk must already have
	 * been called for the same script before any crosslink is resolved.
	 */
	public static String filter(String text, ModuleKey sk, Vector ul, boolean t) {
		ByteArrayInputStream stream = null;
		try {
			// Encodes the text as ISO-8859-1 bytes for the parser. String.getBytes replaces
			// characters outside Latin-1 with '?'.
			stream = new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
		} catch (UnsupportedEncodingException ex) {
			Log.warning("UnsupportedEncodingException");
			// Fallback to the platform default charset. ISO-8859-1 is one of the charsets every
			// Java platform must support, so this branch is only defensive.
			stream = new ByteArrayInputStream(text.getBytes());
		}
		// The fields are set before the walk starts because analyseTarget reads them while the
		// tree is being traversed.
		sourceKey = sk;
		title = t;
		usedLiterature = ul;
		return filter(stream);
	}


	/**
	 * Der String des ByteArrayInputStream entspricht wirklich dem Charset (ISO-
	 * 8859-1), nur Das Charset stimmt dann muss alles wieder glatt laufen.
	 */
	private static String filter(ByteArrayInputStream stream) {

		// Uses the shared, lazily configured Tidy instance.
		Tidy t = getTidy();

		// parseDOM with a null output stream only builds the DOM. linkFilter then returns the
		// rewritten markup.
		String content = linkFilter(t.parseDOM(stream, null));

		return content;

	}

	//  #######################################################################
	//  ###                  Normaler LinkFilter                   ###
	//  ###              für Learnspace u.ä.               ###  
	//  #######################################################################

	private static String linkFilter(Node node) {

		// Each call returns the markup for its own subtree, and the parent appends it. The whole
		// output is therefore built by string concatenation from the leaves upward.
		String content = "";

		// A null node contributes nothing, for example when the parsed document has no document
		// element.
		if (node == null) {return "";}

		int type = node.getNodeType();

		// Node types other than document, element and text, such as comments, fall through the
		// switch and add nothing. The closing-tag check below also skips them because it requires
		// ELEMENT_NODE.
		switch (type) {
			case Node.DOCUMENT_NODE:

				content += linkFilter(((Document) node).getDocumentElement());
				break;

			case Node.ELEMENT_NODE:

				// html and body are unwrapped: only their children's output is kept, so the result
				// is a fragment. For example, html containing head>title and body>p "Hi" becomes
				// "<p>Hi</p>\n".
				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilter(children.item(i));
						}
					}
					break;
				}
				// head and title are dropped together with their content.
				if (node.getNodeName().equals("title") || node.getNodeName().equals("head")) {
					break;
				}
				// An anchor without linkid is copied with all its attributes. An anchor with
				// linkid is replaced by the link that analyseTarget generates.
				if (node.getNodeName().equals("a")) {
					NamedNodeMap attrs = node.getAttributes();
					boolean isCrossLink = false;
					// Only the presence of a linkid attribute decides the branch; its value is
					// checked later, in getKeys.
					for (int i = 0; i < attrs.getLength(); i++) {
						if (attrs.item(i).getNodeName().equals("linkid")) {
							isCrossLink = true;
						}
					}
					//Link direkt übernehmen
					//wenn es kein crosslink ist
					if (!isCrossLink) {
						// Attributes are written back by name and value, each value between double
						// quotes, in the order of the DOM attribute map.
						content += "<a ";

						for (int i = 0; i < attrs.getLength(); i++) {
							content += attrs.item(i).getNodeName();
							content += "=\"" + attrs.item(i).getNodeValue() + "\" ";
						}
						//Das Display Text wird wieder hineingelegt
						content += ">" + getDisplayText(node) + "</a>";
					}
					else { //Es ist ein crosslink der CrossLinkHashtable muss analysiert werden
						//Das Ziel muss ersetzt werden.

						content += analyseTarget(node);
					}
					// The log shows everything this call has accumulated so far, which for an
					// anchor is just the anchor output.
					Log.message("a:'" + content + "'");

					break;
				}

				// num elements are dropped with their content.
				if (node.getNodeName().equals("num")) {
					break;
				}

				// The sm and so tags are removed and their content kept. A single space is put
				// before the content, separating it from the preceding text.
				if (node.getNodeName().equals("sm") | node.getNodeName().equals("so")) {
					//Tag "s" wird ausgelassen

					content += " ";

					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilter(children.item(i));
						}
					}
					Log.message("smo:'" + content + "'");

					break;
				}
				// sl is handled exactly like sm and so in this walker.
				if (node.getNodeName().equals("sl")) {
					//Tag "s" wird ausgelassen

					content += " ";

					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilter(children.item(i));
						}
					}
					Log.message("sl:'" + content + "'");

					break;
				}

				// source elements are dropped with their content.
				if (node.getNodeName().equals("source")) {
					break;
				}

				// Any other element is re-emitted by name only and loses its attributes, so <p
				// class="x"> becomes <p>.
				content += "<" + node.getNodeName() + ">";

				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						content += linkFilter(children.item(i));
					}
				}
				break;

			// Text is appended as the DOM returns it, without re-escaping characters such as '<'
			// or '&'.
			case Node.TEXT_NODE:
				content += node.getNodeValue();
				break;
		}

		// Closing tags are written only for elements that reached the generic branch. br gets only
		// its opening tag, and the unwrapped or dropped names get none. The non-short-circuit &
		// gives the same result as && here.
		if (!node.getNodeName().equals("br") &
			!node.getNodeName().equals("head") &
			!node.getNodeName().equals("title") &
			!node.getNodeName().equals("html") &
			!node.getNodeName().equals("a") &
			!node.getNodeName().equals("num") &
			!node.getNodeName().equals("sm") &
			!node.getNodeName().equals("so") &
			!node.getNodeName().equals("sl") &
			!node.getNodeName().equals("source") &
			!node.getNodeName().equals("body") &
			type == Node.ELEMENT_NODE) {
			// Inside this block only b closes without a newline, so bold text stays inline; the
			// other elements are followed by one, e.g. "<p>x</p>\n".
			if (node.getNodeName().equals("a") | node.getNodeName().equals("b")) {
				content += "</" + node.getNodeName() + ">";
			}
			else {

				content += "</" + node.getNodeName() + ">\n";
			}

		}
		return content;

	}

	/**
	 * Collects a Link for each anchor that is a direct child of sl, sm or so, in document order.
	 * Anchors elsewhere, or nested deeper inside those elements, are not collected. All other
	 * elements are searched recursively.
	 */
	public static Vector allLinkFilter(Node node) {
		Vector links = new Vector();

		if (node == null) {return links;}

		int type = node.getNodeType();

		switch (type) {
			case Node.DOCUMENT_NODE:
				// Each level copies its children's results into its own vector, so document order
				// is preserved up to the root.
				Vector nodeLinks = allLinkFilter(((Document) node).getDocumentElement());
				Log.message("Anzahl: " + nodeLinks.size());
				Enumeration en = nodeLinks.elements();
				while (en.hasMoreElements()) {
					Link key = (Link) en.nextElement();
					links.add(key);
				}
				break;

			case Node.ELEMENT_NODE:

				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							Vector l = allLinkFilter(children.item(i));
							Log.message("Anzahl: " + l.size());
							Enumeration en2 = l.elements();
							while (en2.hasMoreElements()) {
								Link key = (Link) en2.nextElement();
								links.add(key);
							}
						}
					}
					break;
				}
				// Only direct children are inspected, and they are not recursed into. An a child
				// without linkid yields "", and Integer.parseInt then throws
				// NumberFormatException, as it does for any non-numeric value.
				if (node.getNodeName().equals("sl") | node.getNodeName().equals("sm") | node.getNodeName().equals("so")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							Node child = children.item(i);
							String nodeName = child.getNodeName();
							String value;
							int linkId;
							Link l;
							if (nodeName.equals("a")) {
								value = getValue(child);
								linkId = Integer.parseInt(value);
								l = new Link(linkId);
								if (l != null) {
									links.add(l);
								}
							}
						}
					}
					break;
				}
				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						Vector l = allLinkFilter(children.item(i));
						Log.message("Anzahl: " + l.size());
						Enumeration en2 = l.elements();
						while (en2.hasMoreElements()) {
							Link key = (Link) en2.nextElement();
							links.add(key);
						}

					}


				}
				break;

		}

		return links;
	}

	/**
	 * Returns the value of the last direct text child, or "" if there is none. Text inside child
	 * elements is ignored: <a>see <b>x</b> here</a> gives " here", and <a><b>x</b></a> gives "".
	 */
	private static String getDisplayText(Node node) {
		String text = "";

		/*
		 innerText:
			nur für die IE erkannt (Hier nicht umsetzbar)
		 */

		NodeList children = node.getChildNodes();
		if (children != null) {
			int len = children.getLength();
			for (int i = 0; i < len; i++) {
				if (children.item(i).getNodeType() == Node.TEXT_NODE) {
					text = children.item(i).getNodeValue();
				}
			}
			return text;

		}
		else {
			return text;
		}
	}

	/**
	 * Returns the linkid attribute's value, or "" when the anchor has none. getKeys passes this
	 * value to Integer.parseInt.
	 */
	private static String getValue(Node node) {

		String value = "";

		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.item(i).getNodeName().equals("linkid")) {
				value = attrs.item(i).getNodeValue();
			}
		}


		return value;
	}

	/**
	 * Same lookup for the id attribute, which marks crosslinks in the convert walker. Returns ""
	 * when the attribute is absent.
	 */
	private static String getValueConvert(Node node) {

		String value = "";

		NamedNodeMap attrs = node.getAttributes();
		for (int i = 0; i < attrs.getLength(); i++) {
			if (attrs.item(i).getNodeName().equals("id")) {
				value = attrs.item(i).getNodeValue();
			}
		}

		return value;

	}

	/**
	 * Builds the published anchor for a crosslink. The linkid is resolved to two module keys, and
	 * the pair decides the case. With only a second key, or two keys with the same number, the
	 * link points to the target module's page. With two differing keys it is an association,
	 * either a literature popup or a section anchor on another page. Without a second key the
	 * anchor is dropped.
	 */
	private static String analyseTarget(Node node) {
		LinkData linkData = null;
		String styleclass = "";

		//Der Text der im Content steht
		String tagDisplayText = getDisplayText(node);
		String displayText = "";

		//Wert des Attributs linkid
		String value = getValue(node);

		Log.notice("LinkFilter.analyseTarget() value:" + value);

		//Das Ziel Fenster, z.B. Literaturfenster
		String targetString = "";

		boolean valid = true;

		//das zusammengeführte href Ziel
		String href = "";

		// getKeys needs scriptPk and a numeric value. It returns null in place of any key that is
		// missing, invalid or not in the database.
		ModuleKey[] keys = getKeys(value);

		//Die beiden ModuleKeys, die durch den einen Linkstring entstehen
		ModuleKey k1 = keys[0];
		ModuleKey k2 = keys[1];

		Log.notice("LinkFilter.analyseTarget() k1:" + k1 + " k2:" + k2);


		//Bei diesem Links wird nur der zweite Baustein angesprungen
		//Bei Liederlinks und Verzeichnislinks
		if ((k1 == null & k2 != null) || (k1 != null && k2 != null && k1.getNumber() == k2.getNumber())) {
			linkData = HScript.getCrossLinksData(k2.getShortKeyString());

			String path = linkData.filePath;
			String file = "";

			file = linkData.motherScriptName + "." + Main.htmlFileExtension;

			href = path + file + value;
			Log.notice("LinkFilter.analyseTarget() href='" + href + "'");
		}
		else if (k1 != null & k2 != null) { //Assoziationen

			Log.notice("LinkFilter.analyseTarget() Link:" + k1.getShortKeyString() + "-" + k2.getShortKeyString());

			// Literature target: the href is "literature.<ext>", then &#035;, the numeric
			// character reference for '#', then the key. The link opens in the window named
			// literaturewindow.
			if (k2.isLiterature()) {//für Callouts
				if (slideVersion) {
					SlideSet.literatureLinks.add(k2);
					href = "literature." + Main.htmlFileExtension + "&#035;" + k2.getShortKeyString();
				}
				else {

					String motherscript = sourceKey.getRecordStringKey().getName();
					motherscript = FileUtils.purifyFileName(motherscript);
					href = "literature." + Main.htmlFileExtension + "&#035;" + k2.getShortKeyString();
				}

				//Atribute des Aufrufes
				targetString = " target=\"literaturewindow\" ";
				//Nummer holen
				InfoModule im = new InfoModule(k2);
				// The literature module is loaded from the database before Literature is built,
				// because its shortcut becomes the link text.
				db.setExposeName(k2);
				im.getExposeFromDB();
				im.getOnlyContentFromDB();

				//Attribute des Aufrufes
				styleclass = " class=\"lit\" ";

				Literature lit = new Literature(im);

				// Appended for each literature link, so repeated citations appear repeatedly in
				// the caller's list.
				usedLiterature.add(lit);

				//Nur für Literaturtext
				displayText = new StringBuffer().append("").append(lit.getShortcut()).append("").toString();

			} //das Ziel ist eine Information, das Verzeichnis oder ein Bild
			else {

				//Link ermitteln:
				linkData = HScript.getCrossLinksData(k1.getShortKeyString(), k2.getShortKeyString());
				String picBundleKeyStr = "";

				// When no link data exists for a picture, the scripts that use k2 are fetched, the
				// last one in the returned vector replaces k2, and the lookup is retried with (k1,
				// that key). If the vector is empty, the key string stays "".
				if (linkData == null && k2.isPicture()) { //Wenn das Bild einen PicBundle hat, dann wird linkdata null sein und so muss das Bild aus dem
					//Bundle verwendet werden.
					db.getDateCreation(k2);
					Log.notice("LinkFilter.analyseTarget() nicht gefunden: " + k2.getShortKeyString());
					Vector scr = db.getScriptsUses(k2.getInfobitPk());

					for (int i = 0; i < scr.size(); i++) {
						RecordStringKeyInfobit reckey = (RecordStringKeyInfobit) scr.elementAt(i);
						picBundleKeyStr = reckey.getShortKeyString();
					}

					Log.notice("LinkFilter.analyseTarget() neues k2 soll werden " + picBundleKeyStr);

					k2 = new ModuleKey(picBundleKeyStr);

					linkData = HScript.getCrossLinksData(k1.getShortKeyString(), picBundleKeyStr);
					Log.notice("LinkFilter.analyseTarget() linkData:" + linkData);
				}
				if (linkData != null) {

					String path = linkData.filePath;
					int lastpos;
					// The link data for (k1, sourceKey) supplies the level of the page being
					// written. That level decides how many parent steps the target path needs.
					LinkData ldSource = HScript.getCrossLinksData(k1.getShortKeyString(), sourceKey.getShortKeyString());
					ldSource = HScript.getCrossLinksData(k1.getShortKeyString(), sourceKey.getShortKeyString());

					int level = ldSource.level;

					// Adds level-1 parent steps, e.g. level 3 with filePath "a/b/" gives
					// "../../a/b/" (with '/' as separator). A level of 1 or less adds none.
					for (int i = 0; i < level - 1; i++) {
						path = ".." + File.separator + path;
					}


					String file = "";

					if (path.length() > 0) {

						lastpos = path.lastIndexOf(File.separator);
						file = path.substring(0, lastpos);
						lastpos = file.lastIndexOf(File.separator);
						if (lastpos > -1) {
							file = file.substring(lastpos, file.length());
						}
						if (file.length() > 0) {
							file = file + "." + Main.htmlFileExtension;
						}
					}

					//Das Ziel muss eine Information sein.
					file = linkData.motherScriptName + "." + Main.htmlFileExtension;

					// The href is the adjusted path, the target's page name from motherScriptName,
					// then &#035; and k2's short key as the fragment.
					href = path + file + "&#035;" + k2.getShortKeyString();

					//Selten, zum Testen
					Log.notice(new StringBuffer().append("LinkFilter.analyseTarget() 314 href='").append(href).append("'").toString());

				}

				// The link text prefix and CSS class follow k2's type. An animation gets a prefix
				// but no class, and a type matching none of the checks leaves both empty.
				// Exceptions from the type checks are caught, so the anchor is still written.
				try {
					if (k2.isPicture() || k2.isPicBundle()) {
						displayText = "Bild ";
						styleclass = " class=\"img\" ";
					}
					else if (k2.isTable()) {
						displayText = "Tabelle ";
						styleclass = " class=\"tab\" ";
					}
					else if (k2.isAnimation()) {
						displayText = "Animation ";
					}
					else if (k2.isText()) {
						styleclass = " class=\"info\" ";
						displayText = "Kapitel ";
					}
				}
				catch (Exception ex) {
					new Error("Der Baustein " + picBundleKeyStr + " verursachte einen Fehler");
				}
			}

			// In title mode the class is replaced whatever the target type. This applies to
			// association links only, not to the first case.
			if (title && sourceKey.isTable()) {
				styleclass = " class=\"tab\" ";

			}
			else if (title) { //Überschrift
				styleclass = " class=\"n13\" ";
			}
		}
		else {
			// Neither case applies, so the anchor and its text are dropped from the output.
			valid = false;
		}

		String number = "";

		if (valid) {

			// In the literature branch linkData is null, so number stays "" and the link text is
			// just the shortcut.
			if (linkData != null) {
				number = linkData.number;
				Log.message(number);
				if (number.length() > 0) {
					String fc = number.substring(0, 1);

					// A leading "0" is removed together with the next character, e.g. "0.4.2"
					// becomes "4.2". Other numbers are kept unchanged.
					if (fc.equals("0")) {
						int len = number.length();
						number = number.substring(2, len);
					}
				}
				else {
					number = "";
				}
			}

			href = FileUtils.deleteDoupleSep(href);

			href = FileUtils.webPath(href);

			if (number != null) {
				// Output form: <a class="img" href="..." >Bild 3</a>. styleclass and targetString
				// carry their own surrounding spaces, so empty ones only leave extra spaces inside
				// the tag.
				return "<a " + styleclass + " href=\"" + href + "\" " + targetString + ">" + displayText + number + "</a>";
			}
			else {
				return "<a " + styleclass + " href=\"" + href + "\" " + targetString + ">" + tagDisplayText + "</a>";
			}
		}
		else {
			number = "";
			return "";
		}

	}

	/**
	 * Creates the parser on first call and returns the same instance afterwards. It is configured
	 * from HTMLProperties to report errors only, with warnings turned off.
	 */
	private static Tidy getTidy() {
		if (tidy == null) {
			tidy = new Tidy();

			HTMLProperties htmlProperties = new HTMLProperties();

			tidy.setConfigurationFromProps(htmlProperties);

			tidy.setOnlyErrors(true);

			tidy.setShowWarnings(false);
		}

		return tidy;

	}

	/**
	 * Resolves a numeric linkid to the two keys of the link stored for scriptPk. An empty or
	 * non-numeric value throws NumberFormatException. Each key is replaced by null unless it is
	 * non-null, valid and present in the database, so callers only receive keys that exist.
	 */
	private static ModuleKey[] getKeys(String value) {
		//Den jetzt gesetzten Wert in ein Linkrecord referenzieren

		//Hier muss eigentlich ein Interger-Wert rauskommen
		int linkId = Integer.parseInt(value);

		Log.notice("getKeys:" + scriptPk);
		Log.notice("getKeys:" + linkId);

		if (scriptPk == null) {}

		// Relies on scriptPk set earlier by setScriptPk or filterConvert. The array returned by
		// db.getLink is read at indexes 0 and 1.
		ModuleKey[] link = db.getLink(scriptPk, linkId);
		ModuleKey key1 = link[0];
		ModuleKey key2 = link[1];

		//Die Keys überprüfen, ob sie wirklich vorkommen:

		if (key1 == null || !key1.isValid() || !db.existsKey(key1)) {
			key1 = null;
		}

		if (key2 == null || !key2.isValid() || !db.existsKey(key2)) {
			key2 = null;
		}

		// The order from db.getLink is kept; callers treat index 1 as the link target.
		ModuleKey[] result = {key1, key2};

		//Nur für Log:
		String key1S = "";
		if (key1 != null) {
			key1S = key1.getShortKeyString();
		}
		String key2S = "";
		if (key2 != null) {
			key2S = key2.getShortKeyString();
		}
		Log.notice("Link lautet:" + key1S + ":" + key2S);

		return result;
	}

	/**
	 * Splits an id value at its first '#'. Examples: "36#38" gives "36" and "38"; "#38" gives ""
	 * and "38"; "38" gives "" and "38"; "1#2#3" gives "1" and "2#3".
	 */
	private static ModuleKey[] getKeysConvert(String value) {
		//input: id = "1#324"
		//Man erhält den Wert für id
		String[] resultStr = {"", ""};
		int l = value.length();

		int pos = value.indexOf('#');
		//Nur einen halben Schlüssel:
		if (pos == 0) {
			resultStr[1] = value.substring(1, l);
		}
		//Assoziation
		else if (pos > 0) {
			resultStr[0] = value.substring(0, pos);
			resultStr[1] = value.substring(pos + 1, l);
		}
		//Keine Assoziation
		else if (pos < 0) {
			resultStr[1] = value.substring(0, l);
		}

		ModuleKey key1 = null;
		ModuleKey key2 = null;

		Log.notice("keystr1" + resultStr[0]);
		Log.notice("keystr2" + resultStr[1]);

		// A construction failure is logged and leaves that key null. The second key is parsed
		// independently of the first.
		try {
			key1 = new ModuleKey(resultStr[0]);
		}
		catch (Exception ex) {
			Log.error("Can't create key from string '" + resultStr[0] + "'");
		}
		try {
			key2 = new ModuleKey(resultStr[1]);
		}
		catch (Exception ex) {
			Log.error("Can't create key from string '" + resultStr[1] + "'");
		}

		Log.notice("key1" + key1);
		Log.notice("key2" + key2);

		//Die Keys überprüfen, ob sie wirklich vorkommen:
		if (key1 == null || !key1.isValid() || !db.existsKey(key1)) {
			key1 = null;
		}

		if (key2 == null || !key2.isValid() || !db.existsKey(key2)) {
			key2 = null;
		}

		ModuleKey[] result = {key1, key2};

		//Nur für Log:
		String key1S = "";
		if (key1 != null) {
			key1S = key1.getShortKeyString();
		}
		String key2S = "";
		if (key2 != null) {
			key2S = key2.getShortKeyString();
		}
		Log.notice("Link lautet:" + key1S + ":" + key2S);

		return result;

	}

	//  #######################################################################
	//  ###                  Convert LinkFilter                   ###
	//  ###                 zum Austausch DB->Datei              ###
	//  #######################################################################

	public static Hashtable filterConvert(PkInfobit script, String text) {
		Log.notice("text" + text);
		//Die Hashtabelle mit folgenden String-Elementen:
		//links: Vector mit ModuleKeys für alle Links auf diesem Script
		//recs: Vector mit "Crosslinkrecords" für diese Seite!
		//content: Content für das Publishing
		ht = new Hashtable();
		scriptPk = script;

		// The vectors must exist before the walk, because analyseTargetConvert casts and appends
		// to them.
		ht.put("links", new Vector());
		ht.put("recs", new Vector());

		ByteArrayInputStream stream = null;

		try {
			stream = new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
		}
		catch (UnsupportedEncodingException ex) {
			Log.warning("UnsupportedEncodingException");
			stream = new ByteArrayInputStream(text.getBytes());
		}
		Tidy t = getTidy();

		String content = linkFilterConvert(t.parseDOM(stream, null));

		Log.notice("contentconv:" + content);

		ht.put("content", content);

		return ht;
	}

	/**
	 * Differs from linkFilter: the crosslink marker is the id attribute, sm/so/sl keep their tags,
	 * other elements keep their attributes, and num and source are not handled specially.
	 */
	private static String linkFilterConvert(Node node) {

		String content = "";

		if (node == null) {return "";}

		int type = node.getNodeType();

		switch (type) {
			case Node.DOCUMENT_NODE:

				content += linkFilterConvert(((Document) node).getDocumentElement());
				break;

			case Node.ELEMENT_NODE:

				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilterConvert(children.item(i));
						}
					}
					break;
				}
				if (node.getNodeName().equals("title") || node.getNodeName().equals("head")) {
					break;
				}
				if (node.getNodeName().equals("a")) {
					NamedNodeMap attrs = node.getAttributes();
					boolean isCrossLink = false;
					for (int i = 0; i < attrs.getLength(); i++) {
						// Any anchor with an id attribute is treated as a crosslink and rewritten,
						// whatever the value looks like.
						if (attrs.item(i).getNodeName().equals("id")) {
							isCrossLink = true;
						}
					}
					//Link direkt übernehmen
					//wenn es kein crosslink ist
					if (!isCrossLink) {
						content += "<a ";

						for (int i = 0; i < attrs.getLength(); i++) {
							content += attrs.item(i).getNodeName();
							content += "=\"" + attrs.item(i).getNodeValue() + "\" ";
						}
						//Das Display Text wird wieder hineingelegt
						content += ">" + getDisplayText(node) + "</a>";
					}
					else { //Es ist ein crosslink der CrossLinkHashtable muss analysiert werden
						//Das Ziel muss ersetzt werden.

						content += analyseTargetConvert(node);
					}

					Log.message("a:'" + content + "'");

					break;
				}

				// The tag is kept, with a space after the opening tag, e.g. "<sl> text</sl>". The
				// closing tag gets no newline.
				if (node.getNodeName().equals("sm") | node.getNodeName().equals("so") | node.getNodeName().equals("sl")) {
					content += "<" + node.getNodeName() + "> ";

					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilterConvert(children.item(i));
						}
					}
					content += "</" + node.getNodeName() + ">";

					Log.message("smo:'" + content + "'");

					break;
				}

				// Unlike linkFilter, attributes are kept, e.g. <p class="x">.
				content += "<" + node.getNodeName();

				//Attribute hinzufügen

				NamedNodeMap attrs = node.getAttributes();
				for (int i = 0; i < attrs.getLength(); i++) {
					content += " " + attrs.item(i).getNodeName() + "=\"" + attrs.item(i).getNodeValue() + "\"";
				}
				content += ">";

				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						content += linkFilterConvert(children.item(i));
					}
				}

				break;

			case Node.TEXT_NODE:
				content += node.getNodeValue();
				break;
		}

		if (!node.getNodeName().equals("br") &
			!node.getNodeName().equals("head") &
			!node.getNodeName().equals("a") &
			!node.getNodeName().equals("title") &
			!node.getNodeName().equals("html") &
			!node.getNodeName().equals("num") &
			!node.getNodeName().equals("sm") &
			!node.getNodeName().equals("so") &
			!node.getNodeName().equals("sl") &
			!node.getNodeName().equals("source") &
			!node.getNodeName().equals("body") &
			type == Node.ELEMENT_NODE) {
			if (node.getNodeName().equals("a") | node.getNodeName().equals("b")) {
				content += "</" + node.getNodeName() + ">";
			}
			else {

				content += "</" + node.getNodeName() + ">\n";
			}

		}
		return content;

	}

	/**
	 * Turns an id="a#b" anchor into <a linkid="N">text</a>, where N is the id of the link record
	 * for scriptPk and the key pair. Without a record the anchor is dropped.
	 */
	private static String analyseTargetConvert(Node node) {

		String result = "";
		String tagDisplayText = getDisplayText(node);

		//id="xxx"
		String value = getValueConvert(node);

		//  Bsp.: value="36#38"
		ModuleKey[] keys = getKeysConvert(value);

		//Die beiden ModuleKeys, die durch den einen Linkstring entstehen
		ModuleKey k1 = keys[0];
		ModuleKey k2 = keys[1];

		// The record comes from the database for this script and key pair; its getIdLink value
		// becomes the new linkid.
		RecordInfobitLink rec = db.getNewRecordInfobitLink(scriptPk, k1, k2);

		if (rec != null) {
			result = "<a linkid=\"" + rec.getIdLink() + "\">" + tagDisplayText + "</a>";
		}
		else {
			result = "";
		}

		Log.notice("result: '" + result + "'");

		//Zur Classic Hashtabelle in CrosslinkTagRecord hinzufügen
		Vector links = (Vector) ht.get("links");
		// The key pair and the record are appended even when a key or the record is null. This
		// keeps the two vectors index-aligned: entry i of "links" and entry i of "recs" belong to
		// the i-th converted anchor.
		links.add(keys);

		//Zu CrosslinkVector Tag-Records hinzufügen
		Vector recs = (Vector) ht.get("recs");
		recs.add(rec);

		return result;

	}

	/**
	 * Sets the script used by getKeys in later publishing, collecting and filtering calls; call it
	 * before those walks.
	 */
	public static void setScriptPk(ModuleKey scriptKey) {
		scriptPk = scriptKey.getInfobitPk();
	}

	//  #######################################################################
	//  ###                  Literatur LinkFilter                   ###
	//  #######################################################################

	private static String linkFilterDAT(Node node) {
		String content = "";

		if (node == null) {return "";}

		int type = node.getNodeType();

		switch (type) {
			case Node.DOCUMENT_NODE:

				content += linkFilterDAT(((Document) node).getDocumentElement());
				break;

			case Node.ELEMENT_NODE:

				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilterDAT(children.item(i));
						}
					}
					break;

				}
				if (node.getNodeName().equals("title") || node.getNodeName().equals("head")) {
					break;

				}

				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						content += linkFilterDAT(children.item(i));
					}
				}
				break;

			case Node.TEXT_NODE:
				content += node.getNodeValue();
				break;

		}

		return content;

	}

	public static String deleteAllTags(String text) {

		// A null text gives "", so callers need no null check.
		if (text == null) {return "";}

		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
		}
		catch (UnsupportedEncodingException ex) {
			Log.warning("UnsupportedEncodingException");
			stream = new ByteArrayInputStream(text.getBytes());
		}
		Tidy t = getTidy();

		String result = linkFilterDAT(t.parseDOM(stream, null));

		return result;

	}

	/**
	 * Returns the target key of a linkid anchor, or null when getKeys rejected it. Needs scriptPk.
	 */
	private static ModuleKey analyseHrefTarget(Node node) {

		//Wert des Attributs linkid
		String value = getValue(node);

		ModuleKey[] keys = getKeys(value);

		ModuleKey k2 = keys[1];

		return k2;
	}

	//Nimmt Literaturverweise nur aus dem Callout Tag:
	public static Vector litLinkFilterC(Node node) {
		Vector links = new Vector();

		if (node == null) {return links;}

		int type = node.getNodeType();

		switch (type) {
			case Node.DOCUMENT_NODE:
				Vector nodeLinks = litLinkFilterC(((Document) node).getDocumentElement());
				Log.message("Anzahl: " + nodeLinks.size());
				Enumeration en = nodeLinks.elements();
				while (en.hasMoreElements()) {
					ModuleKey key = (ModuleKey) en.nextElement();
					links.add(key);
				}
				break;

			case Node.ELEMENT_NODE:

				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							Vector l = litLinkFilterC(children.item(i));
							Log.message("Anzahl: " + l.size());
							Enumeration en2 = l.elements();
							while (en2.hasMoreElements()) {
								ModuleKey key = (ModuleKey) en2.nextElement();
								links.add(key);
							}
						}
					}
					break;
				}
				if (node.getNodeName().equals("sl")) {

					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							Node child = children.item(i);
							String nodeName = child.getNodeName();
							ModuleKey key;
							if (nodeName.equals("a")) {
								key = analyseHrefTarget(child);
								// The key is null when getKeys rejected it. Non-literature targets
								// are skipped, and duplicates are kept.
								if ((key != null)) {
									if (key.isLiterature()) {
										links.add(key);
									}

								}
							}
						}
					}
					break;
				}
				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						Vector l = litLinkFilterC(children.item(i));
						Log.message("Anzahl: " + l.size());
						Enumeration en2 = l.elements();
						while (en2.hasMoreElements()) {
							ModuleKey key = (ModuleKey) en2.nextElement();
							links.add(key);
						}

					}


				}
				break;

		}

		return links;
	}

	/**
	 * The stream goes straight to Tidy, so the caller controls its encoding. Needs scriptPk,
	 * because literature anchors are resolved through getKeys.
	 */
	public static Vector getLiteratureLinks(ByteArrayInputStream stream) {

		Tidy t = getTidy();

		Vector links = litLinkFilterC(t.parseDOM(stream, null));

		Log.message("Anzahl: " + links.size());

		return links;
	}

	//Nimmt alle Links aus dem Text:
	public static Vector getAllLinks(String text) {
		// Encodes the text as ISO-8859-1 with the same fallback as filter, then collects Links
		// with allLinkFilter.
		ByteArrayInputStream stream = null;
		try {
			stream = new ByteArrayInputStream(text.getBytes("ISO-8859-1"));
		}
		catch (UnsupportedEncodingException ex) {
			Log.warning("UnsupportedEncodingException");
			stream = new ByteArrayInputStream(text.getBytes());
		}

		Tidy t = getTidy();

		Vector links = allLinkFilter(t.parseDOM(stream, null));

		Log.message("Anzahl: " + links.size());

		return links;
	}


	//  #######################################################################
	//  ###                  Glossar LinkFilter                   ###
	//  #######################################################################

	private static void analyseTargetGlossary(Node node) {
		//Der Text der im Content steht
		litDisplayText = getDisplayText(node);

		//Wert des Attributs linkid
		String value = getValue(node);

		litId = LayoutTag.convert(value, 0);
	}

	/**
	 * Glossary variant. Crosslinks produce no output and only set litDisplayText and litId. term
	 * children are bolded and also recorded in nameOfIb, and the content of source is walked but
	 * discarded.
	 */
	private static String linkFilterG(Node node) {

		String content = "";

		if (node == null) {return "";}

		int type = node.getNodeType();

		switch (type) {
			case Node.DOCUMENT_NODE:

				content += linkFilterG(((Document) node).getDocumentElement());
				break;

			case Node.ELEMENT_NODE:

				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilterG(children.item(i));
						}
					}
					break;
				}
				if (node.getNodeName().equals("title") || node.getNodeName().equals("head")) {
					break;
				}
				if (node.getNodeName().equals("a")) {
					NamedNodeMap attrs = node.getAttributes();
					boolean isCrossLink = false;
					for (int i = 0; i < attrs.getLength(); i++) {
						if (attrs.item(i).getNodeName().equals("linkid")) {
							isCrossLink = true;
						}
					}
					//Link direkt übernehmen
					//wenn es kein crosslink ist
					if (!isCrossLink) {
						content += "<a ";

						for (int i = 0; i < attrs.getLength(); i++) {
							content += attrs.item(i).getNodeName();
							content += "=\"" + attrs.item(i).getNodeValue() + "\" ";
						}
						//Das Display Text wird wieder hineingelegt
						content += ">" + getDisplayText(node) + "</a>";
					}
					else { //Es ist ein crosslink der CrossLinkHashtable muss analysiert werden
						//Das Ziel muss ersetzt werden.

						analyseTargetGlossary(node);
					}

					break;
				}

				// The output of the source subtree is discarded, but walking it still sets litId
				// and litDisplayText for crosslinks inside it and nameOfIb for terms inside it.
				if (node.getNodeName().equals("source")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							linkFilterG(children.item(i));
						}
					}
					break;
				}

				if (node.getNodeName().equals("term")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							// Each child is wrapped in <b> separately and walked twice. For
							// example, a term "A<i>b</i>" gives "<b>A</b><b><i>b</i>\n</b>", and
							// nameOfIb ends as "<i>b</i>\n" from the last child, without <b>.
							content += "<b>" + linkFilterG(children.item(i)) + "</b>";
							nameOfIb = linkFilterG(children.item(i));
						}
					}
					break;
				}

				content += "<" + node.getNodeName() + ">";

				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						content += linkFilterG(children.item(i));
					}
				}
				break;

			case Node.TEXT_NODE:
				content += node.getNodeValue();
				break;
		}

		// term and source are excluded from closing, like the other names handled above. The
		// elements that are closed get a trailing newline.
		if (!node.getNodeName().equals("br") &
			!node.getNodeName().equals("head") &
			!node.getNodeName().equals("title") &
			!node.getNodeName().equals("html") &
			!node.getNodeName().equals("num") &
			!node.getNodeName().equals("sm") &
			!node.getNodeName().equals("so") &
			!node.getNodeName().equals("sl") &
			!node.getNodeName().equals("a") &
			!node.getNodeName().equals("term") &
			!node.getNodeName().equals("source") &
			!node.getNodeName().equals("body") &
			type == Node.ELEMENT_NODE) {
			if (node.getNodeName().equals("a")) {
				content += "</" + node.getNodeName() + ">";
			}
			else {

				content += "</" + node.getNodeName() + ">\n";
			}

		}
		return content;

	}

	/**
	 * The stream goes straight to Tidy. The glossary fields are not reset first, so if the text
	 * has no crosslink or term, the getters still return values from an earlier call.
	 */
	public static String filterG(ByteArrayInputStream stream) {

		Tidy t = getTidy();
		return linkFilterG(t.parseDOM(stream, null));

	}

	public static int getLitId() {
		return litId;
	}

	public static String getLitDisplayText() {
		return litDisplayText;
	}

	public static String getNameOfIb() {
		return nameOfIb;
	}

	//  #######################################################################
	//  ###                  LinkFilter fuer den Suchindex        ###
	//  #######################################################################

	private static String analyseTargetS(Node node) {

		//Der Text der im Content steht
		String tagDisplayText = getDisplayText(node);

		//Wert des Attributs linkid
		String value = getValue(node);

		String displayText = "";

		boolean valid = true;

		ModuleKey[] keys = getKeys(value);
		//Die beiden ModuleKeys, die durch den einen Linkstring entstehen
		ModuleKey k1 = keys[0];
		ModuleKey k2 = keys[1];
		String number = "";

		if (k1 != null & k2 != null) { //Assoziationen

			int i = value.indexOf('#');
			if (k2.isLiterature()) {//für Callouts
				//Nummer holen
				InfoModule im = new InfoModule(k2);
				db.setExposeName(k2);
				im.getExposeFromDB();
				im.getOnlyContentFromDB();

				Literature lit = new Literature(im);
				displayText = "[M" + lit.getShortcut() + "M]";
			}
			else if (k2.isPicture()) {
				displayText = "";
			}
			else if (k2.isText()) {
				displayText = "";
			}
		}
		else if (k2 == null) {
			valid = false;
		}

		if (valid) {
			if (number != null) {
				return displayText + number;
			}
			else {
				return tagDisplayText;
			}
		}
		else {
			number = "";
			return "";
		}
	}

	/**
	 * Search-index walker. sm and sl are unwrapped without an added space, source is treated as an
	 * ordinary element, and each closing tag is followed by a newline.
	 */
	private static String linkFilterS(Node node) {

		String content = "";

		if (node == null) {return "";}

		int type = node.getNodeType();

		switch (type) {
			case Node.DOCUMENT_NODE:

				content += linkFilterS(((Document) node).getDocumentElement());
				break;

			case Node.ELEMENT_NODE:

				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilterS(children.item(i));
						}
					}
					break;
				}
				if (node.getNodeName().equals("title") || node.getNodeName().equals("head")) {
					break;
				}
				if (node.getNodeName().equals("a")) {
					NamedNodeMap attrs = node.getAttributes();
					boolean isCrossLink = false;
					for (int i = 0; i < attrs.getLength(); i++) {
						if (attrs.item(i).getNodeName().equals("linkid")) {
							isCrossLink = true;
						}
					}
					//Link direkt übernehmen
					//wenn es kein crosslink ist
					if (!isCrossLink) {
						content += "<a ";

						for (int i = 0; i < attrs.getLength(); i++) {
							content += attrs.item(i).getNodeName();
							content += "=\"" + attrs.item(i).getNodeValue() + "\" ";
						}
						//Das Display Text wird wieder hineingelegt
						content += ">" + getDisplayText(node) + "</a>";
					}
					else { //Es ist ein crosslink der CrossLinkHashtable muss analysiert werden
						//Das Ziel muss ersetzt werden.
						Log.message("a-tag mit id: " + node.getNodeValue());
						content += analyseTargetS(node);
					}

					break;
				}

				if (node.getNodeName().equals("num")) {
					break;
				}

				// No space is inserted here, so the content joins the preceding text directly,
				// unlike in linkFilter.
				if (node.getNodeName().equals("sm") | node.getNodeName().equals("sl")) {
					Log.message("sonderlink erkannt ");

					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						Log.message("sonderlink hat kinder " + len);
						for (int i = 0; i < len; i++) {
							Log.message(children.item(i).getNodeName() + " sonderlink erkannt ");

							content += linkFilterS(children.item(i));
						}
					}

					break;
				}

				content += "<" + node.getNodeName() + ">";

				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						content += linkFilterS(children.item(i));
					}
				}
				break;

			case Node.TEXT_NODE:
				content += node.getNodeValue();
				break;
		}

		if (!node.getNodeName().equals("br") &
			!node.getNodeName().equals("head") &
			!node.getNodeName().equals("title") &
			!node.getNodeName().equals("html") &
			!node.getNodeName().equals("num") &
			!node.getNodeName().equals("sm") &
			!node.getNodeName().equals("a") &
			!node.getNodeName().equals("so") &
			!node.getNodeName().equals("sl") &
			!node.getNodeName().equals("body") &
			type == Node.ELEMENT_NODE) {

			content += "</" + node.getNodeName() + ">\n";
		}

		return content;
	}

	/**
	 * The stream goes straight to Tidy; the encoding is the caller's choice.
	 */
	public static String filterS(ByteArrayInputStream stream) {

		String contentStr = "";

		Tidy t = getTidy();

		contentStr = linkFilterS(t.parseDOM(stream, null));

		return contentStr;
	}

	//  #######################################################################
	//  ###                  LinkFilter für Bonder                ###
	//  #######################################################################

	private static String analyseTargetB(Node node) {

		//Der Text der im Content steht
		String tagDisplayText = getDisplayText(node);

		//Wert des Attributs linkid
		String value = getValue(node);

		String displayText = "";

		//Das Ziel Fenster, z.B. Literaturfenster
		String targetString = "";

		boolean valid = true;

		//Das href
		String href = "";

		ModuleKey[] keys = getKeys(value);
		//Die beiden ModuleKeys, die durch den einen Linkstring entstehen
		ModuleKey k1 = keys[0];
		ModuleKey k2 = keys[1];

		if (k1 == null & k2 != null) { //im Glossar steht jeweils nur ein Linktag, kein Source-Tag, deshalb kann nur das zweite benutzt werden
			// Dots in the chapter number become underscores, e.g. "2.3" gives "2_3.html#" followed
			// by k2's short key.
			String chapterNumber = Bonder.globalScript.getChapterNumberFromInfoModule(k2.getShortKeyString());

			href = chapterNumber.replace('.', '_').trim() + ".html#" + k2.getShortKeyString();
			Log.notice("!" + chapterNumber + "! href:'" + href + "'");

		}
		else if (k1 != null & k2 != null) { //Assoziationen
			if (k2.isLiterature()) {//für Callouts
				// The literature page name is prefixed with k1's short key, e.g.
				// "<k1>literature.html#<k2>".
				href = k1.getShortKeyString() + "literature.html#" + k2.getShortKeyString();
				targetString = " target=\"literaturewindow\" ";

				//Nummer holen
				Log.notice(" Aus " + value + " wird => " + href);

				InfoModule im = new InfoModule(k2);
				db.setExposeName(k2);
				im.getExposeFromDB();
				im.getOnlyContentFromDB();

				Literature lit = new Literature(im);
				displayText = "" + lit.getShortcut() + "";
			}
			else {
				// The chapter file is looked up for the pair (k1, k2), and k2's short key becomes
				// the fragment.
				href = Bonder.globalScript.getChapterFileFromScript(k1.getShortKeyString(), k2.getShortKeyString())
						+ "#" + k2.getShortKeyString();
				Log.notice(" Aus " + value + " wird => " + href);
				if (k2.isPicture()) {
					displayText = "Bild ";

				}
				else if (k2.isText()) {
					displayText = "Kapitel ";
				}
			}
		}
		else {
			valid = false;
		}

		// The number is stored in the public field bNumber. When it is null, the anchor's original
		// text is used instead. An invalid link sets bNumber to "" and is dropped.
		if (valid) {
			bNumber = Bonder.globalScript.getSpecialNumberFromInfoModule(k2.getShortKeyString());
			if (bNumber != null) {
				Log.notice("'" + displayText + "'" + bNumber + "'");
				return "<a href=\"" + href + "\" " + targetString + ">" + displayText + bNumber + "</a>";
			}
			else {
				Log.notice("'" + tagDisplayText + "'");
				return "<a href=\"" + href + "\" " + targetString + ">" + tagDisplayText + "</a>";
			}
		}
		else {
			bNumber = "";
			return "";
		}

	}

	//für die Bonder

	private static String linkFilterB(Node node) {

		String content = "";

		if (node == null) {return "";}

		int type = node.getNodeType();

		switch (type) {
			case Node.DOCUMENT_NODE:

				content += linkFilterB(((Document) node).getDocumentElement());
				break;

			case Node.ELEMENT_NODE:

				if (node.getNodeName().equals("html") | node.getNodeName().equals("body")) {
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						for (int i = 0; i < len; i++) {
							content += linkFilterB(children.item(i));
						}
					}
					break;
				}
				if (node.getNodeName().equals("title") || node.getNodeName().equals("head")) {
					break;
				}
				if (node.getNodeName().equals("a")) {
					NamedNodeMap attrs = node.getAttributes();
					boolean isCrossLink = false;
					for (int i = 0; i < attrs.getLength(); i++) {
						if (attrs.item(i).getNodeName().equals("linkid")) {
							isCrossLink = true;
						}
					}
					//Link direkt übernehmen
					//wenn es kein crosslink ist
					if (!isCrossLink) {
						content += "<a ";

						for (int i = 0; i < attrs.getLength(); i++) {
							content += attrs.item(i).getNodeName();
							content += "=\"" + attrs.item(i).getNodeValue() + "\" ";
						}
						//Das Display Text wird wieder hineingelegt
						content += ">" + getDisplayText(node) + "</a>";
					}
					else { //Es ist ein crosslink der CrossLinkHashtable muss analysiert werden
						//Das Ziel muss ersetzt werden.
						Log.message("a-tag mit id: " + node.getNodeValue());
						content += analyseTargetB(node);
					}

					break;
				}

				if (node.getNodeName().equals("num")) {
					break;
				}

				if (node.getNodeName().equals("sm") | node.getNodeName().equals("so")) {
					Log.message("sm, so oder sl - sonderlink erkannt ");

					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						Log.message("sonderlink hat kinder " + len);
						for (int i = 0; i < len; i++) {
							Log.message(children.item(i).getNodeName() + "-sonderlink erkannt ");

							content += linkFilterB(children.item(i));
						}
					}
					break;
				}

				if (node.getNodeName().equals("sl")) {
					Log.message("sm, so oder sl - sonderlink erkannt ");

					//Tag wird komplett ausgelassen!!!!!!!!
					NodeList children = node.getChildNodes();
					if (children != null) {
						int len = children.getLength();
						Log.message("sonderlink hat kinder " + len);
						for (int i = 0; i < len; i++) {
							Log.message(children.item(i).getNodeName() + "-sonderlink erkannt ");

							content += linkFilterB(children.item(i));

						}
					}
					break;
				}

				if (node.getNodeName().equals("source")) {
					Log.message("sourcetag ");
					break;

				}

				content += "<" + node.getNodeName() + ">";

				Log.message("Öffnendes Tag: " + node.getNodeName());

				// Child names are logged in a first pass and rendered in a second; the log pass
				// has no effect on the output.
				NodeList children = node.getChildNodes();
				if (children != null) {
					int len = children.getLength();
					for (int i = 0; i < len; i++) {
						Log.message("Kind Tag: " + children.item(i).getNodeName());
					}
					for (int i = 0; i < len; i++) {
						content += linkFilterB(children.item(i));
					}
				}
				break;

			case Node.TEXT_NODE:
				content += node.getNodeValue();
				break;
		}

		if (!node.getNodeName().equals("br") &
			!node.getNodeName().equals("head") &
			!node.getNodeName().equals("title") &
			!node.getNodeName().equals("html") &
			!node.getNodeName().equals("num") &
			!node.getNodeName().equals("sm") &
			!node.getNodeName().equals("a") &
			!node.getNodeName().equals("so") &
			!node.getNodeName().equals("sl") &
			!node.getNodeName().equals("source") &
			!node.getNodeName().equals("body") &
			type == Node.ELEMENT_NODE) {

			if (node.getNodeName().equals("a")) {
				content += "</" + node.getNodeName() + ">";
			}
			else {

				content += "</" + node.getNodeName() + ">\n";
			}

			Log.message("nodeName to close: " + node.getNodeName() + ":" + content);
		}
		return content;
	}

	/**
	 * The stream goes straight to Tidy. After the call, bNumber holds the number from the last
	 * crosslink resolved by analyseTargetB.
	 */
	public static String filterB(ByteArrayInputStream stream) {
		Tidy t = getTidy();
		String content = linkFilterB(t.parseDOM(stream, null));
		return content;
	}

}
