/*
 * Holds an ordered list of script items, which are module references and chapter captions, loaded
 * from the database's component relations for a script module. From that list it derives outlines,
 * numbering, file names, layouts and slide parts. Sub-scripts appear as items whose modules are
 * loaded on demand, and flattening, recursion checks, literature collection and path assignment
 * recurse into them. getHoleHierarchy instead nests whole Script objects in the list. Of the
 * methods that walk the list, only setPathInformation2, makeOneScript2 and getFirstCaption check
 * for such entries, so getSlides chains exactly those. pictureNumbering and reduceCaptionsWithHtml
 * read the numbering strings that numbering or setNumberString store on the items.
 */
package de.zenvidex.oscar;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.layout.AnimationTag;
import de.zenvidex.oscar.layout.GroupTag;
import de.zenvidex.oscar.layout.HeadingTag;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.PictureTag;
import de.zenvidex.oscar.layout.ScriptTag;
import de.zenvidex.oscar.layout.SlideLayout;
import de.zenvidex.oscar.layout.TableTag;
import de.zenvidex.oscar.layout.TextTag;
import de.zenvidex.oscar.layout.TitleTag;
import de.zenvidex.oscar.layout.VideoTag;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.Image;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;

import org.xml.sax.SAXException;

/** Example for one entry in the script:
 * <item id="0" kind="0" level="0">W01/Z026</item>
 * <item id="1" kind="0" level="0">W01/Z026</item>
 * <item id="2" kind="1" level="0" layout="1">Kapitel 1: Einf&uuml;hrung</item>
 *
 * and <item id="3" kind="0" level="0">S01/S314</item>
 * <item id="4" kind="1" level="1" layout="1">Kapitel 2: Ausweitungen</item>
 * <item id="5" kind="0" level="0">S01/S524</item>
 * <item id="6" kind="1" level="2" layout="1">Kapitel 3: Vertiefungen</item>
 * <item id="7" kind="0" level="0">S01/S533</item>
 * <item id="8" kind="0" level="0">W01/P548</item>
 * <item id="9" kind="0" level="0">S01/S444</item>
 * <item id="10" kind="1" level="1" layout="1">Kapitel 4: Zusammenfassung</item>
 * <item id="11" kind="0" level="0">S01/S545</item>
 * <item id="12" kind="1" level="2" layout="1">Nachhilfe</item>
 * <item id="13" kind="0" level="0">S01/S111</item>
 * <item id="14" kind="0" level="0">W01/P556</item>
 * <item id="15" kind="0" level="0">W01/P578</item>
 * <item id="16" kind="0" level="0">W01/P589</item>
 */
public class Script {

	/**
	 * Elements are ScriptItem objects in list order; a result of getHoleHierarchy also holds
	 * nested Script objects, which every method that casts elements to ScriptItem cannot handle.
	 */
	protected Vector content;

	/**
	 * Key of the script module itself. It stays null for scripts built with the no-argument or
	 * vector constructors until setModuleKey or toInfoModule(String) sets it. isRecursive,
	 * getXmlFromCompRel, makeOneScript and getSubScripts dereference it, so it must be set before
	 * any of them runs.
	 */
	private ModuleKey mk;
	/**
	 * Backing module, set by the InfoModule constructor or lazily by toInfoModule(String).
	 */
	private InfoModule im;
	/**
	 * Display name read from the module; getFileName falls back to the key when it is null or
	 * blank.
	 */
	private String moduleName;

    /**
     * Database connection fetched on first use by isRecursive or getXmlFromCompRel, then reused by
     * this instance.
     */
    InfoModuleDB db = null;

	public Script() {
		content = new Vector();
	}

	/**
	 * Each element of keys must be an InfoModule; only its key is wrapped in a new ScriptItem. mk
	 * stays null here, which is why addItem is called with test false: the recursion check
	 * dereferences mk.
	 */
	public Script(Vector keys) {
		content = new Vector();
		Enumeration e = keys.elements();
		while (e.hasMoreElements()) {
			InfoModule ib = (InfoModule) e.nextElement();
			ModuleKey key = ib.getKey();
            ScriptItem item = new ScriptItem(key);
            addItem(item, false);
		} // end of while (e.hasMoreElements())
	}

    public Enumeration elements() {
        return content.elements();
    }

    /**
     * Reloads expose data and attributes from the database for every item whose key equals key, so
     * duplicates all refresh. Items without a key are skipped.
     */
    public void update(ModuleKey key) {
        Enumeration e = elements();
        while (e.hasMoreElements()) {
            ScriptItem item = (ScriptItem) e.nextElement();
            ModuleKey k = item.getKey();
            if (k != null && k.equals(key)) {
                InfoModule im = item.getModule();
                // Clears the module's already-loaded flag before the two database reads.
                im.setExposeAlreadyIn(false);
                im.getExposeFromDB();
                im.getExposeAtrFromDB();
            }
        }
    }

    public InfoModule getIM() {
        return im;
    }

	/**
	 * Loads the item list at construction, because getXmlFromCompRel appends one ScriptItem per
	 * component record as a side effect. mk must be assigned before that call, since the method
	 * stamps every item with this script's short key string. The returned XML frame is kept only
	 * in a local variable.
	 */
	public Script(InfoModule im) {
        this.im = im;
		mk = im.getKey();

		content = new Vector();
        String xml = "";
        xml = getXmlFromCompRel(im.getKey().getInfobitPk());
        moduleName = im.getNameOfModule();
	}

    /**
     * Creates a script from the given info module.
     *
     * @param    im             the info module of the script
     *
     */
    public static Script convertFromBytes(InfoModule im) {
        // Same as new Script(im): the items come from the component relations, not from the
        // module's content bytes.
        Script script = new Script(im);
        return script;
    }

    /**
     * Returns a fresh module keyed ("DE", "SC"); neither this script's items nor its key affect
     * it.
     */
    public InfoModule convert() {
        ModuleKey mk = new ModuleKey("DE", "SC");
        InfoModule im = new InfoModule(mk);
        return im;
    }

    /**
     * Returns the backing module when present. Otherwise it builds a new module for mk, which may
     * be null, without storing it, so each such call yields a distinct object.
     */
    public InfoModule toInfoModule() {
        InfoModule newIM = null;
        if (im == null) {
            newIM = new InfoModule(mk);
        } else {
            newIM = im;
        }
        return newIM;
    }

	/**
	 * Unlike toInfoModule(), this stores the created key and module, so later calls return the
	 * same object and mk is set from then on.
	 */
	public InfoModule toInfoModule(String lang) {
        if (im == null) {
            Log.message(" INFOMODULE IS NULL");
            mk = new ModuleKey(lang, "SC");
            im = new InfoModule(mk);
        }
        return im;
	}

	public int size() {
        return content.size();
	}

	/**
	 * Only kind 0 adds anything. obj must be exactly a String, a ModuleKey or a ScriptItem; the
	 * check is class equality, so subclasses fall through. A String is parsed into a ModuleKey.
	 * Any other kind or class adds nothing yet still returns true; false comes only from a failed
	 * recursion test. With test true, mk must be set.
	 */
	public boolean addItem(int kind, Object obj, boolean test) {
		if (kind == 0) {
			// The static Class fields cache the lookups, so classForName runs only while a field
			// is still null.
			if (obj.getClass() == (classString != null ? classString : (classString = classForName("java.lang.String")))) {
				ModuleKey mk = new ModuleKey((String) obj);
				if (test) {
					if (mk.isScript()) { // contains a script
						if (isRecursive(mk.getInfobitPk())) {
							return false;
						}
					}
				}
				content.add(new ScriptItem(mk));
			} else if (obj.getClass() == (classModuleKey != null ? classModuleKey : (classModuleKey = classForName("de.zenvidex.oscar.database.ModuleKey")))) {
				if (test) {
					if (((ModuleKey) obj).isScript()) { // contains a script
						if (isRecursive(((ModuleKey) obj).getInfobitPk())) {
							return false;
						}
					}
				}
				content.add(new ScriptItem((ModuleKey) obj));
			} else if (obj.getClass() == (classScriptItem != null ? classScriptItem : (classScriptItem = classForName("de.zenvidex.oscar.ScriptItem")))) {

				// A ScriptItem may carry a null key, so that is checked before isScript is called
				// on it.
				ModuleKey itemKey = ((ScriptItem) obj).getKey();
				if (test) {
					if (itemKey != null && itemKey.isScript()) {
						if (isRecursive(itemKey.getInfobitPk())) {
							return false;
						}
					}
				}
				content.add(obj);
			}
		}

		return true;
	}

    /**
     * The argument is cast without a check, so anything but a ScriptItem throws
     * ClassCastException. With test true, a script item is rejected when isRecursive reports that
     * embedding it would form a cycle. Non-script items and items without a key are always added.
     */
    public boolean addItem(Object item, boolean test) {
        ScriptItem scriptItem = (ScriptItem) item;
        ModuleKey itemKey = scriptItem.getKey();
        if (test) {
            if (itemKey != null && itemKey.isScript()) {
                if (isRecursive(itemKey.getInfobitPk())) {
                    return false;
                }
            }
        }
        content.add(item);
        return true;
    }

	/**
	 * Checks whether the given script is this script or one of the scripts
	 * that (directly or indirectly) use this script.
	 *
	 * @param keyStr key of the script to check
	 * @return boolean
	 */
	private boolean isRecursive(PkInfobit keyStr) {
		// Direct self-inclusion: embedding this script's own key is a cycle.
		PkInfobit thisKey = mk.getInfobitPk();
		if (thisKey.equals(keyStr)) {
			return true;
		}

        if (db == null) {
            db = InfoModuleDB.getConnection();
        }

		boolean result = false;
		// For each script that uses this one, a Script is built from the database and asked the
		// same question with the same key, so the check climbs through all users. Example: B uses
		// A; adding B into A makes A build B, and B finds its own key equal to the argument,
		// giving true.
		Vector scripts = db.getScriptsUses(thisKey);
		Enumeration en = scripts.elements();
		while (en.hasMoreElements()) {
			RecordStringKeyInfobit key = (RecordStringKeyInfobit) en.nextElement();
			InfoModule scriptIM = new InfoModule(new ModuleKey(key));
			scriptIM.getExposeFromDB();
			scriptIM.getOnlyContentFromDB();
			scriptIM.getExposeAtrFromDB();
			Script script = new Script(scriptIM);
			// The |= keeps looping after a true result, so every user script is still loaded and
			// checked.
			result |= script.isRecursive(keyStr);
		} // end of while (en.hasMoreElements())

		return result;
	}

	public Object get(int i) {
		return content.get(i);
	}

    /**
     * Casts the element, so it needs a ScriptItem entry; callers in this class check the returned
     * key for null.
     */
    public ModuleKey getKey(int i) {
        ScriptItem scriptItem = (ScriptItem) get(i);
        return scriptItem.getKey();
    }

    public ScriptItem getItem(int i) {
        ScriptItem scriptItem = (ScriptItem) get(i);
        return scriptItem;
    }

    public ModuleKey getModuleKey() {
        return mk;
    }

    public void setModuleKey(ModuleKey mk) {
        this.mk = mk;
    }

    public int indexOf(Object obj) {
        return content.indexOf(obj);
    }

    public void remove(int i) {
        content.remove(i);
    }

    public Object elementAt(int i) {
        return content.elementAt(i);
    }

    /**
     * Returns the first caption after item, or null when there is none. An item not in the list
     * makes indexOf give -1, so the scan starts at element 0. The loop re-reads its starting
     * element once before stepping, and the check after the loop covers the last element. So with
     * item at 0 in a five-element list, elements 1 to 4 are all examined.
     */
    public ScriptItem nextChapter(ScriptItem item) {
        int index = indexOf(item) + 1;
        ScriptItem nextItem = null;
        if (index < size()) {
            nextItem = (ScriptItem) elementAt(index);
        }

        while (nextItem != null && index != size()) {
            if (nextItem.isCaption()) {
                break;
            }
            nextItem = (ScriptItem) elementAt(index);
            index++;
        }

        if (nextItem != null && nextItem.isCaption()) {
            return nextItem;
        } else {
            return null;
        }
    }


    /**
     * Index of the next caption after the element at index, or -1 when there is none, because
     * indexOf(null) finds nothing unless the list holds a null.
     */
    public int nextChapter(int index) {
        return indexOf(nextChapter((ScriptItem) elementAt(index)));
    }

    // information module before the given item
    public ScriptItem succIM(ScriptItem item) {
        // Scans backwards from the element before item and returns the nearest one whose
        // isInfoModule is true, or null. The check after the loop covers element 0. For the first
        // item the index starts at -1, and for an item not in the list at -2, so null is returned
        // without scanning.
        int index = indexOf(item) - 1;
        ScriptItem nextItem = null;
        if (index > -1) {
            nextItem = (ScriptItem) elementAt(index);
        }

        while (nextItem != null && index > -1) {
            if (nextItem.isInfoModule()) {
                break;
            }
            nextItem = (ScriptItem) elementAt(index);
            index--;
        }

        if (nextItem != null && nextItem.isInfoModule()) {
            return nextItem;
        } else {
            return null;
        }
    }


    // chapter/caption before the given item
    public ScriptItem succChapter(ScriptItem item) {
        // Same backward scan as succIM, stopping at the nearest preceding caption instead.
        int index = indexOf(item) - 1;
        ScriptItem nextItem = null;
        if (index > -1) {
            nextItem = (ScriptItem) elementAt(index);
        }

        while (nextItem != null && index > -1) {
            if (nextItem.isCaption()) {
                break;
            }
            nextItem = (ScriptItem) elementAt(index);
            index--;
        }

        if (nextItem != null && nextItem.isCaption()) {
            return nextItem;
        } else {
            return null;
        }
    }


    // adds the components of the script from the database; the returned xml holds only the script frame
    public String getXmlFromCompRel(PkInfobit pkscript) {
        if (db == null) {
            db = InfoModuleDB.getConnection();
        }
        // Each component record becomes a ScriptItem whose level comes from the record and whose
        // id is its position i, so ids run 0, 1, 2 whatever the stored order. Every item is
        // stamped with this script's short key and key, which getChapterNumberFromScript and
        // getChapterFileFromScript later match against. this.mk must be non-null.
        Vector componets = db.getScriptElemets(pkscript);
        String xml = "<script>\n";
        for(int i=0;i<componets.size();i++){
            RecordStringKeyInfobit rec = (RecordStringKeyInfobit) componets.elementAt(i);
            ModuleKey mk = new ModuleKey(rec);

            ScriptItem si = new ScriptItem(mk,rec.getLevel(),i);
            si.setSourceScript(this.mk.getShortKeyString());
            si.setSourceScriptKey(this.mk);
            // test is false, so components already stored in the database are not checked for
            // cycles.
            this.addItem(si,false);

        }

        // The returned string holds only the empty script element; the items themselves went
        // straight into content.
        xml = xml + "</script>\n";
        return xml;
    }

	/**
	 * Parses items in the form shown in the class comment. Each child element's id, kind and level
	 * attributes become ints, and each child node of an item yields one ScriptItem: a module key
	 * for kind 0, a caption for kind 1. Other kinds add nothing. A missing or non-numeric id, kind
	 * or level throws NumberFormatException. Parse errors are only logged, and the loop then walks
	 * the node as it stands.
	 */
	private void fromXML(String s) {
		XmlNode xmlDocNode = new XmlNode();
		try {
			xmlDocNode.parseString(s);
		}
		catch (IOException e) {
            Log.error("", e);
		}
		catch (SAXException e) {
			Log.error("", e);
		}

		XmlNode scriptKids = xmlDocNode;

		for (int i = 0; i < scriptKids.childCount(); i++) {
			// all script item
			XmlNode scriptItemNode = scriptKids.getChild(i);

			String itemIDStr = scriptItemNode.attributeValue("id");
			int itemID = new Integer(itemIDStr).intValue();
			String itemKind = scriptItemNode.attributeValue("kind");
			int kind = new Integer(itemKind).intValue();
			String itemLevel = scriptItemNode.attributeValue("level");
			int level = new Integer(itemLevel).intValue();
	      	for (int ii = 0; ii < scriptItemNode.childCount(); ii++) {
				XmlNode contentNode = scriptItemNode.getChild(ii);
				// modulkey
				if (kind == 0) {
					String key = contentNode.getValue();
					ModuleKey mk = new ModuleKey(key);
					ScriptItem si = new ScriptItem(mk,level, itemID);
                    si.setSourceScript(this.mk.getShortKeyString());

					addItem(si, false);
				} // end of if (kind == 0)
				else if (kind == 1) { // caption
					// A missing or non-numeric layout attribute is logged and leaves layout at 0.
					int layout = 0;
					String itemLayout = scriptItemNode.attributeValue("layout");
					try {
						layout = new Integer(itemLayout).intValue();
					} catch (Exception e) {
						Log.message("" + e);
					}
					String caption = contentNode.getValue();
					ScriptItem si = new ScriptItem(caption, level,itemID);
                    si.setSourceScript(this.mk.getShortKeyString());
					addItem(si, false);
				}
			}
		}
	}

    public String getName() {
        return moduleName;
    }

    /**
     * A blank or null name falls back to "Script_" plus the full key string, or to just "Script_"
     * when mk is also null. Otherwise the name is passed through FileUtils.purifyFileName after
     * the prefix.
     */
    public String getFileName() {
        if (moduleName == null || moduleName.trim().length() == 0) {
            String key = "";
            if (mk != null) {
                key = mk.getKeyString();
            }
            return "Script_" + key;
        }
        return "Script_" + FileUtils.purifyFileName(moduleName);
    }

    /**
     * Returns the live vector itself, so changes made by the caller alter this script.
     */
    public Vector getVector() {
        return content;
    }

    public void setElementAt(Object obj, int i) {
        content.setElementAt(obj, i);
    }

    public void deleteItem(int index) {
        removeElementAt(index);
    }

    public void insertElementAt(Object obj, int i) {
        content.insertElementAt(obj, i);
    }

    public void removeElementAt(int i) {
        content.removeElementAt(i);
    }

    public boolean isEmpty() {
        if (size() > 0) {
            return false;
        }
        return true;
    }



    /*
     *
     * Hilfsmethoden für die Berechnung der Gliederung
     */


    /**
     * getNHierarchy adds all items of this script that are not scripts
     * to the given HierScriptItem (a new one if null is given)
     *
     */
    public HierScriptItem getNHierarchy(HierScriptItem parent) {
      // Sub-script items are skipped rather than expanded, so their contents do not appear under
      // parent. The other items are added in list order.
      if (parent == null) {
        parent = new HierScriptItem();
      }
        for (int i = 0; i < size(); i++) {
            ScriptItem item = (ScriptItem) elementAt(i);
            if (!item.isScript()) {
                parent.addSubScript(item);
            }
        }
      return parent;
    }


    /**
     * getHierarchy converts a Script into HScriptItem where each object
     * of Type HScriptItem contains not atomar ScriptItem i.e. ChapterItem
     * /SectionItem
     *
     */
    public HScriptItem getHierarchy() {
        // Builds the outline in two passes. The first finds the smallest level in the list; for an
        // empty list this stays 20 and the second pass does nothing. The second keeps the latest
        // caption node per level in levelObjects. Example: captions A (level 0) and B (level 1),
        // then module m (level 1): A goes under root, B under A, m under B. Levels must stay below
        // 20.
        Script nScript = this;

        HScriptItem root = new HScriptItem();
        int level = -1;
        HScriptItem[] levelObjects = new HScriptItem[20];
        for (int i = 0; i < 20; i++) {
        }
        int minLevel = 20;
        Enumeration en = nScript.elements();
        while (en.hasMoreElements()) {
            ScriptItem item = (ScriptItem) en.nextElement();
            int itemLevel = item.getLevel();
            if (itemLevel < minLevel) {
                minLevel = itemLevel;
            }

        }
        boolean neuesTeil = false;
        Enumeration en1 = nScript.elements();
        while (en1.hasMoreElements()) {
            ScriptItem item = (ScriptItem) en1.nextElement();

            int itemLevel = item.getLevel();
            if (item.isCaption()) {
                // A caption always replaces its level's slot, so later items at this level attach
                // to it rather than to an earlier caption.
                levelObjects[itemLevel] = new HScriptItem(item);
                if (itemLevel == minLevel) {
                    neuesTeil = true;
                } else {
                    neuesTeil = false;
                }
            } else { // is a infoModule
                neuesTeil = false;
            }
            // At level 0, a non-caption joins the latest level-0 caption and is dropped if there
            // is none yet. A level-0 caption is attached only by the root step below, and only
            // when 0 is the smallest level.
            if (itemLevel - 1 < 0) {
                if (!item.isCaption()) {
                    if (levelObjects[itemLevel] != null) {
                        Log.message("Script.getHierarchy()4 " + item.getKey().getKeyString() + " wird unter " + levelObjects[itemLevel].getItem().getCaption() + " gehängt");
                        levelObjects[itemLevel].add(new HScriptItem(item));
                    }
                } else {
                    Log.message(item.getCaption() + " wird unter root gehängt");
                }
            } else if (levelObjects[itemLevel - 1] != null) {
                // Items whose parent slot one level up is empty or holds no item are left out of
                // the tree. So are non-captions that come before any caption of their own level. A
                // deeper caption hangs under the caption one level up.
                if (levelObjects[itemLevel - 1].getItem() != null) {
                    ModuleKey k = item.getKey();
                    if (!item.isCaption()) {
                        if (levelObjects[itemLevel] != null) {
                            ScriptItem si = levelObjects[itemLevel].getItem();
                            Log.message("Script.getHierarchy()5 " + k.getKeyString() + " wird unter " + si.getCaption() + " gehängt");
                            levelObjects[itemLevel].add(new HScriptItem(item));
                        }
                    } else {
                        Log.message("Script.getHierarchy()6 " + item.getCaption() + " wird unter " + levelObjects[itemLevel - 1].getItem().getCaption() + " gehängt");
                        if (levelObjects[itemLevel - 1] != null) {
                            levelObjects[itemLevel - 1].add(levelObjects[itemLevel]);
                        }
                    }
                }
            }
            // neuesTeil is true only for a caption at the smallest level, so each top-level
            // caption is added to root once, right after its node is created. Later items are
            // added to that same node object.
            if (neuesTeil) {
                if (levelObjects[minLevel] != null) {
                    Log.message("Script.getHierarchy()7 " + levelObjects[minLevel].getItem().getCaption() + " wird unter root gehängt");
                    root.add(levelObjects[minLevel]);
                }
            }
        } // end of while (en1.hasMoreElements())
        return root;
    }


    // add a script into another script at this place
    public void addScript(Script script) {
        // Appends the other script's items in order, with no recursion test. The item objects
        // themselves are added, not copies, and the other script must hold only ScriptItems.
        Enumeration en = script.elements();
        while (en.hasMoreElements()) {
            ScriptItem item = (ScriptItem) en.nextElement();
            addItem(item, false);
        } // end of while (en.hasMoreElements())
    }

    /**
     * Flattens recursively. Each sub-script item is replaced by the items of its module's script,
     * loaded from the database. Every other item is stamped with this script's short key as its
     * source and with level as its depth. Example: called with 0, items directly here get level 0
     * and those of a sub-script get level 1. The items are changed in place and mk must be
     * non-null.
     */
    public Script makeOneScript(int level) {
	    Script newScript = new Script();

        String scriptID = getModuleKey().getShortKeyString();

	    Enumeration en = elements();
	    while (en.hasMoreElements()) {
	        ScriptItem scriptItem = (ScriptItem) en.nextElement();
	        if (scriptItem.isScript()) {// script
	            InfoModule im = scriptItem.getModule();
	            im.getExposeFromDB();
	            im.getOnlyContentFromDB();
	            im.getExposeAtrFromDB();
	            Script scriptFromItem = Script.convertFromBytes(im);
	            // The increment and matching decrement keep level at this script's depth for the
	            // items that follow the sub-script.
	            level++;
	            Script partScript = scriptFromItem.makeOneScript(level);
	            level--;
	            newScript.addScript(partScript);
	        } else {
                scriptItem.setSourceScript(scriptID);
                scriptItem.setLevel(level);
	            newScript.addItem(scriptItem, false);
            }
	    } // end of while (en.hasMoreElements())
	    return newScript;
	}

    /**
     * Non-caption items take the level of the nearest caption before them; those before the first
     * caption get 0. Captions keep their own levels.
     */
    public void levelFixing() {
        int captionLevel = 0;

        Enumeration en = elements();
        while (en.hasMoreElements()) {
            ScriptItem scriptItem = (ScriptItem) en.nextElement();
            if (scriptItem.isCaption()) {
                captionLevel = scriptItem.getLevel();
            } else {
                Log.message("levelFixing()");
                scriptItem.setLevel(captionLevel);
            }
        }
    }

    /**
     * Numbers captions and gives other items file names in one pass. number holds the current
     * counter per level: all start at 1, level 0 at firstNumber. Same or shallower level than the
     * previous caption increments that level's counter; deeper resets it to 1, or to firstNumber
     * at level 0, which only the first caption can reach since preLevel starts at -1. Example,
     * firstNumber 1 with caption levels 0, 1, 1, 0: "1 ", "1.1 ", "1.2 ", "2 ". Levels must stay
     * below 20.
     */
    public void numbering(int firstNumber) {
        boolean lastItemWasACaption=false;
        boolean moreThenOneCaption = false;
        // merken is set when a caption directly follows another caption. It stays set for every
        // item up to the next caption, switching those items' file names to the parent-level form.
        boolean merken = false;
        Log.message("Script.numbering()");
        int preLevel = -1;
        String numberingString = "";

        int captionLevel = 0;
        int[] number = new int[20];
        for (int i = 0; i < 20; i++) {
            number[i] = 1;
        }

        number[0] = firstNumber;

        for (int i = 0; i < size(); i++) {
            Log.message("Script.numbering() i=" + i);
            ScriptItem scriptItem = (ScriptItem) getItem(i);
                // Both branches use the item's own level, not the level of the preceding caption.
                captionLevel = scriptItem.getLevel();
            Log.message("Script.numbering() captionLevel=" + captionLevel);
                if (scriptItem.isCaption()) {
                    Log.message("Script.numbering() isCaption()");
                    merken = false;
                    if(lastItemWasACaption){
                        moreThenOneCaption=true;
                        merken = true;
                    }
                    if (preLevel == captionLevel) {
                        number[captionLevel]++;
                    } else if (preLevel < captionLevel) {
                        if (captionLevel == 0) {
                            number[captionLevel] = firstNumber;
                        } else {
                            number[captionLevel] = 1;
                        }
                    } else if (preLevel > captionLevel) {
                        number[captionLevel]++;
                    }

                    // Builds the prefix from the counters of all shallower levels, then adds this
                    // level's counter and a trailing space.
                    numberingString = "";
                    for (int ii = 0; ii < captionLevel; ii++) {
                        numberingString = numberingString + number[ii] + ".";
                    }
                    numberingString = numberingString + number[captionLevel] + " ";
                    Log.message(numberingString + scriptItem.getCaption());
                    scriptItem.setNumbering(numberingString);
                    preLevel = captionLevel;
                    Log.message(numberingString + " " + scriptItem.getCaption());
                    lastItemWasACaption = true;
                } else {
                    Log.message("Script.numbering() !isCaption()");
                    // A non-caption item carries the numbering string of the most recent caption,
                    // or "" before any caption.
                    scriptItem.setNumbering(numberingString);

                    // The file name uses the counters up to the item's own level, with dots turned
                    // into underscores. Example: an item at level 1 after caption "1.2 " gives
                    // "1.2 ", then "1_2.html". With merken set, the trailing dot of "1." is
                    // dropped instead, giving "1.html". At level 0 with merken the prefix is empty
                    // and the name is ".html".
                    String nString = "";
                    for (int ii = 0; ii < captionLevel; ii++) {
                        nString = nString + number[ii] + ".";
                    }
                    if(merken){
                        if(nString.length()-1>0){
                          nString = nString.substring(0,nString.length()-1);
                        }
                    }else{
                      nString = nString + number[captionLevel] + " ";
                    }
                    nString = nString.replace('.','_').trim()+".html";
                    scriptItem.setFileNumbering(nString);
                    Log.message( moreThenOneCaption+" "+merken+numberingString+" "+nString+" "+scriptItem.getKey().getKeyString());

                    // Clears the caption-run flags; merken is left as it is until the next
                    // caption.
                    moreThenOneCaption = false;
                    lastItemWasACaption=false;
                }
        }

    }

    /**
     * Logs each item's numbering together with its caption or, for other items, its key string.
     */
    public void printNumbering() {
            for (int i = 0; i < size(); i++) {
                ScriptItem scriptItem = (ScriptItem) getItem(i);
                if (scriptItem.isCaption()) {
                    Log.message(scriptItem.getNumberingString() + " " + scriptItem.getCaption());
                } else {
                    Log.message(scriptItem.getNumberingString() + " " + scriptItem.getKey().getKeyString());
                }
            }
    }

    /**
     * Returns the index of the next text or caption item after index, or index itself when none
     * follows. The loop stops once it has loaded the last element, and the check after it covers
     * that element. If index is already the last position, nextItem stays null and index is
     * returned.
     */
    public int getNextTextItemIndex(int index) {
        int oldIndex = index;
        Log.message("index übergeben: " + index);
        index++;
        ScriptItem nextItem = null;
        if (index < size()) {
            nextItem = (ScriptItem) elementAt(index);
        }

        while (nextItem != null && index != (size() - 1)) {
            if (nextItem.isText() || nextItem.isCaption()) {
                break;
            }
            index++;
            nextItem = (ScriptItem) elementAt(index);
        }

        if (nextItem != null && (nextItem.isText() || nextItem.isCaption())) {
            Log.message("rückgabe: " + index);
            return index;
        } else {
            Log.message("rückgabe: " + oldIndex);
            return oldIndex;
        }
    }

    /**
     * Mirror of getNextTextItemIndex going backwards, with element 0 as the last one checked.
     */
    public int getPreTextItemIndex(int index) {
        int oldIndex = index;
        Log.message("index übergeben: " + index);
        index--;
        ScriptItem nextItem = null;
        if (index > -1) {
            nextItem = (ScriptItem) elementAt(index);
        }

        while (nextItem != null && index != 0) {
            if (nextItem.isText() || nextItem.isCaption()) {
                break;
            }
            index--;
            nextItem = (ScriptItem) elementAt(index);
        }

        if (nextItem != null && (nextItem.isText() || nextItem.isCaption())) {
            Log.message("rückgabe: " + index);
            return index;
        } else {
            Log.message("rückgabe: " + oldIndex);
            return oldIndex;
        }
    }

    /**
     * Returns the element after item, or null at the end. An item not in the list makes indexOf
     * give -1, so element 0 is returned.
     */
    public ScriptItem getNextItem(ScriptItem item) {
        int index = indexOf(item) + 1;
        ScriptItem nextItem = null;
        if (index < size()) {
            nextItem = (ScriptItem) elementAt(index);
        }
        return nextItem;
    }

    /**
     * Merges each run of consecutive captions into one new item whose text is HTML headings: h1
     * for level 0, h2 for level 1 and so on. The merged item is placed before the next non-caption
     * item. Example: a level-0 caption numbered "2 " titled "Intro" becomes "<h1>2  Intro</h1>",
     * with the numbering's own trailing space plus the separator. Captions after the last
     * non-caption item are dropped.
     */
    public Script reduceCaptionsWithHtml() {
        Script newScript = new Script();
        String htmlCaption = "";
        String numberingString = "";

        Enumeration en = elements();
        while (en.hasMoreElements()) {
            ScriptItem scriptItem = (ScriptItem) en.nextElement();

            if (scriptItem.isCaption()) {
                // The run counts as empty only while htmlCaption is blank, so only the run's first
                // caption sets numberingString.
                if (htmlCaption.trim().length() == 0) {
                    numberingString = scriptItem.getNumberingString();
                }
                htmlCaption = htmlCaption + "<h" + (scriptItem.getLevel() + 1) + ">" + scriptItem.getNumberingString() + " " + scriptItem.getCaption() + "</h" + (scriptItem.getLevel() + 1) + ">";
            } else {
                if (htmlCaption.trim().length() > 0) {
                    ScriptItem si = new ScriptItem(htmlCaption);
                    si.setNumbering(numberingString);
                    newScript.addItem(si, false);
                    htmlCaption = "";
                }
                newScript.addItem(scriptItem, false);
            }
        } // end of while (en.hasMoreElements())
        return newScript;
    }

    /**
     * Concatenates the texts of each run of captions, without a separator, into the caption field
     * of the following non-caption item, which is changed in place and added. The caption items
     * themselves are left out, as are captions after the last item. Example: captions "A" and "B"
     * before module m set m's caption to "AB".
     */
    public Script reduceCaptions() {
        Script newScript = new Script();
        String htmlCaption = "";

        Enumeration en = elements();
        while (en.hasMoreElements()) {
            ScriptItem scriptItem = (ScriptItem) en.nextElement();

            if (scriptItem.isCaption()) {
                htmlCaption = htmlCaption + scriptItem.getCaption();
            } else {
                scriptItem.setCaption(htmlCaption);
                newScript.addItem(scriptItem, false);
                htmlCaption = "";
            }
        } // end of while (en.hasMoreElements())
        return newScript;
    }

    /**
     * Marks a caption as starting a new page only when it is the first item or follows a
     * non-caption. The rest of a caption run, and every non-caption, gets false. Example: the
     * sequence m, c1, c2, m, c3 gives false, true, false, false, true.
     */
    public void setsNewPageInfo() {
        boolean forherigesWarEinIM = true;
        Log.message("setsNewPageInfo");
        Enumeration en = elements();
        while (en.hasMoreElements()) {
            ScriptItem scriptItem = (ScriptItem) en.nextElement();
          ModuleKey jk = scriptItem.getKey();
          String jkS = "null ???";
          if(jk!=null){
            jkS = jk.getKeyString();
          }
            Log.message("key: "+jkS);
            if (scriptItem.isCaption() &  forherigesWarEinIM) {
                scriptItem.setNewPage(true);
                forherigesWarEinIM = false;
            } else {
                scriptItem.setNewPage(false);
                forherigesWarEinIM = !scriptItem.isCaption();
            }
        }

        Log.message("setsNewPageInfo ende");
    }

    /**
     * Clears the caption text that reduceCaptions stores on non-caption items; caption items keep
     * theirs.
     */
    public void resetCaptions() {
      Enumeration en = elements();
      while (en.hasMoreElements()) {
        ScriptItem scriptItem = (ScriptItem) en.nextElement();
        if(!scriptItem.isCaption()){
          scriptItem.setCaption("");
        }
      }
    }

    /**
     * Uses instanceof, so it also works on lists holding nested Script objects as built by
     * getHoleHierarchy. Returns "" when there is no caption.
     */
    public String getFirstCaption() {
      String result = "";
      Enumeration en = elements();
      while (en.hasMoreElements()) {
        Object element = en.nextElement();
        if(element instanceof ScriptItem && ((ScriptItem) element).isCaption()){
          result = ((ScriptItem) element).getCaption();
          break;
        }
      }
      return result;
    }


    /**
     * Sets a picture number on each picture and picture-bundle item; any format other than "3-69"
     * or "69" changes nothing. With "3-69" the number is the chapter part of the numbering string,
     * the text before the first dot, plus a counter that restarts at 1 when that chapter changes.
     * Example: "2.1 ", "2.3 ", "3 " give "2-1", "2-2", "3-1". With "69" pictures are counted 1, 2,
     * 3 across the script.
     */
    public void pictureNumbering(String format) {
        int pictureNumber = 1;
        String numberingString;
        String chapterNumber;
        String oldChapterStr="0";
        String chapterStr;

        // 3-69
        if (format.equals("3-69")) {
            for (int i = 0; i < size(); i++) {
                ScriptItem scriptItem = (ScriptItem) getItem(i);

                chapterNumber = scriptItem.getNumberingString();
                chapterStr = "";
                int dotPos = chapterNumber.indexOf(".");
                if (dotPos > -1) {
                    chapterStr = chapterNumber.substring(0, dotPos).trim();
                } else {
                    chapterStr = chapterNumber.trim();
                }

                if (scriptItem.isPicture() | scriptItem.isPicBundle()) {
                    // new chapter ?
                    if (!chapterStr.equals(oldChapterStr)) {
                        pictureNumber = 1;
                    }
                            numberingString = chapterStr + "-" + pictureNumber;
                            scriptItem.setSpecialNumber(numberingString);
                            pictureNumber++;
                        // oldChapterStr changes only at picture items, so the chapter comparison
                        // is always against the previous picture's chapter.
                        oldChapterStr = chapterStr.trim();
                    }
                }
        } else if (format.equals("69")) {
            for (int i = 0; i < size(); i++) {
                ScriptItem scriptItem = (ScriptItem) getItem(i);

                if (scriptItem.isPicture() | scriptItem.isPicBundle()) {
                            numberingString = "" + pictureNumber;
                            scriptItem.setSpecialNumber(numberingString);
                            pictureNumber++;
                    }
                }
        }
        }



    /**
     * Returns the picture number of the last item whose short key string equals key, or "" when
     * none matches.
     */
    public String getSpecialNumberFromInfoModule(String key) {
        String numberString="";
        for (int i = 0; i < size(); i++) {
            ModuleKey k = getKey(i);
        if(k!=null &&key.equals(k.getShortKeyString())){
                ScriptItem item = getItem(i);
                numberString = item.getSpecialNumber();
            }
        }
        return numberString;
    }


    /**
     * Like getSpecialNumberFromInfoModule, but it compares the full key string and returns the
     * numbering string; the last match wins.
     */
    public String getChapterNumberFromInfoModule(String key) {
        String numberString="";
        for (int i = 0; i < size(); i++) {
            ModuleKey k = getKey(i);
            if(k!=null){
            Log.message("suche: "+k.getKeyString()+"-"+getItem(i).getNumberingString());
            }
            if(k!=null && key.equals(k.getKeyString())){
                ScriptItem item = getItem(i);
                numberString = item.getNumberingString();
            }
        }
        return numberString;
    }


    /**
     * Matches only items whose source script equals scriptKey and whose short key equals key. This
     * tells apart the same module used by two sub-scripts once their sources are stamped. The last
     * match wins, and "" is returned when none matches.
     */
    public String getChapterNumberFromScript(String scriptKey, String key) {
        String numberString="";
        for (int i = 0; i < size(); i++) {
        ScriptItem item = getItem(i);
        String motherScript = item.getSourceScript();
        ModuleKey itemKey = item.getKey();
        if(scriptKey.equals(motherScript) && itemKey!=null && itemKey.getShortKeyString().equals(key)){
            numberString = item.getNumberingString();

            Log.message("suche: -"+numberString);
        }
        }
        return numberString;
    }

    /**
     * Uses the same match as getChapterNumberFromScript but returns the item's file name.
     */
    public String getChapterFileFromScript(String scriptKey, String key) {
        String numberString="";
        for (int i = 0; i < size(); i++) {
        ScriptItem item = getItem(i);
        String motherScript = item.getSourceScript();
        ModuleKey itemKey = item.getKey();
            Log.message("suche: -"+motherScript);

            if(scriptKey.equals(motherScript) && itemKey!=null && itemKey.getShortKeyString().equals(key)){
                numberString = item.getFileName();

                Log.message("finde: -"+numberString);
            }
        }
        return numberString;
    }

    public void resolveFileNames() {
        String numberingString = "";

        // Walks the items, logging the source script of each non-caption item.
        for (int i = 0; i < size(); i++) {
            ScriptItem scriptItem = (ScriptItem) getItem(i);
            if (scriptItem.isCaption()) {
                numberingString = "";
                numberingString = scriptItem.getNumberingString();
                numberingString = numberingString.replace('.','_').trim()+".html";
            } else {
                Log.message(" und parent ist "+scriptItem.getSourceScript());
            }
        }
    }

    /**
     * Collects literature keys in item order, keeping duplicates. Text items contribute their
     * module's literature links, and picture, bundle and table items the links from their caption.
     * With recursive true, sub-script items are loaded as scripts and searched the same way. A
     * null link vector adds nothing.
     */
    public Vector getUsedLiterature(boolean recursive){

        Vector literature = new Vector();

        for (int i = 0; i < size(); i++) {
            ScriptItem scriptItem = (ScriptItem) getItem(i);
            if(scriptItem.isText()){
                InfoModule im = scriptItem.getModule();
                Log.message("LIT"+im.getKey().getKeyString());
                                        Vector imLiterature = im.getLiteratureLinks();
                                        Log.message("LIT Anzahl: "+(imLiterature != null ? imLiterature.size() : 0));
                    if(imLiterature!=null){
                                Enumeration en = imLiterature.elements();
                                while(en.hasMoreElements()){
                                    ModuleKey k = (ModuleKey) en.nextElement();
                                    literature.add(k);
                                }
                    }

            }else if(scriptItem.isPicture()|scriptItem.isPicBundle()|scriptItem.isTable()){
                InfoModule im = scriptItem.getModule();
                Vector imLiterature = im.getLiteratureLinksFromCaption();
                if(imLiterature!=null){
                            Enumeration en = imLiterature.elements();
                            while(en.hasMoreElements()){
                                ModuleKey k = (ModuleKey) en.nextElement();
                                literature.add(k);
                            }
                }
            }else if(recursive && scriptItem.isScript()){
                InfoModule im = scriptItem.getModule();
                Script s = new Script(im);
                Vector l = s.getUsedLiterature(recursive);
                Enumeration en = l.elements();
                while(en.hasMoreElements()){
                  literature.add(en.nextElement());
                }
            }
            }

      return literature;
    }

    /**
     * This method returns the subscripts of the current
     * script, including the subscripts of its subscripts.
     * The return values are of the type Script
     *
     * No test for recursive script calls
     * or sth similar.
     *
     * @return Vector
     */
    public Vector getSubScripts() {
        Vector subScripts = new Vector();
        Log.message("Script.getSubScripts() " + getModuleKey().getKeyString());

        Enumeration en = elements();
        while (en.hasMoreElements()) {
            ScriptItem scriptItem = (ScriptItem) en.nextElement();
            Log.message("Script.getSubScripts() " + scriptItem.getLinkName());
            if (scriptItem.isScript()) {
                ModuleKey key = scriptItem.getKey();
                Log.message("Script.getSubScripts() subscript: " + key.getKeyString());
                // Each sub-script is loaded fresh from the database and followed directly by its
                // own descendants, depth first. Example: A holding B, which holds C, gives [B, C].
                // This script's mk must be set for the first log line.
                InfoModule im = new InfoModule(key);
                im.getExposeFromDB();
                im.getOnlyContentFromDB();
                im.getExposeAtrFromDB();
                Script s = new Script(im);
                subScripts.add(s);

                // possible subscripts of the subscripts
                Vector ss = s.getSubScripts();
                subScripts.addAll(ss);
            }
        }

        return subScripts;
    }

    /**
     * Builds one layout tag per recognised item, with layout positions 1, 2, 3 in item order.
     * Items matching no branch get no tag and use no position. Captions get heading tags and
     * sub-script items get script tags.
     */
    public final Layout createLayout() {
        Layout layout = new Layout();

        int counter = 0;

        Enumeration en = elements();
        while (en.hasMoreElements()) {
            ScriptItem item = (ScriptItem) en.nextElement();
            if (item.isTable()) {
                counter++;
                TableTag t = new TableTag();
                t.setLayoutPosition(counter);
              // Tables always use title position 11.
              t.setTitlePos(11);
                layout.addItem(t, true);
            } else if (item.isText()) {
                TextTag t = new TextTag();
                counter++;
                t.setLayoutPosition(counter);
                t.setNewsection(false);
                layout.addItem(t, true);
            } else if (item.isCaption()) {
                HeadingTag t = new HeadingTag();
                counter++;
                t.setLayoutPosition(counter);
                layout.addItem(t, true);
            } else if (item.isPicture() | item.isPicBundle() ) {
                PictureTag t = new PictureTag();
                counter++;
                t.setLayoutPosition(counter);

                t.setNewsection(true);
                // Pictures default to title position 7, which is kept if getTitlePosBySize throws;
                // that method may instead give 4. Position 4 also sets the title width to 0.
                int titlePos = 7;
                try {
                    titlePos = getTitlePosBySize(item.getKey());
                } catch (Exception ex) {
                }
                t.setTitlePos(titlePos);
              if (titlePos == 4) {
                t.setTitleWidth(0);
              }
                layout.addItem(t, true);
            } else if (item.isAnimation() | item.isAniBundle()) {
                AnimationTag t = new AnimationTag();
                counter++;
                t.setLayoutPosition(counter);
                layout.addItem(t, true);
            } else if (item.isVideo()) {
                // A video becomes a group of its video tag and a title tag sharing one layout
                // position, so it uses a single counter step.
                GroupTag gt = new GroupTag();
                VideoTag t = new VideoTag();
                counter++;
                t.setLayoutPosition(counter);
                t.setInfobitId(item.getModule().getKey());
                gt.addElement(t);
                TitleTag tt = new TitleTag();
                tt.setLayoutPosition(counter);
                gt.addElement(tt);

                layout.addItem(gt, true);
            } else if (item.isScript()) {
                ScriptTag t = new ScriptTag();
                counter++;
                t.setLayoutPosition(counter);
                Log.message("Script.createLayout() new ScriptLayout()");
                layout.addItem(t, true);

            }
        }
        layout.setModuleName(getName());
        layout.setModuleKey(getModuleKey());
        return layout;
	}

    public void setModuleName(String n) {
        moduleName = n;
    }


    /**
     * get Slides
     *
     * @return Vector // with Scripts for a slide
     */

    public Vector getSlides() {
        // Splits the fully expanded and flattened script into one part per caption.
        // getHoleHierarchy nests the sub-scripts, setPathInformation2 gives every item a path
        // built from the chain of first captions, and makeOneScript2 flattens the result again.
        // Each caption starts a new part; items before the first caption are not in any returned
        // part.
        Vector allScripts = new Vector();
        Script hScript = getHoleHierarchy();
        hScript.setPathInformation2("");

        Script nScript = hScript.makeOneScript2();
        Script partScript = new Script();
        boolean firstPart = true;
        ScriptItem item = null;
        Enumeration en = nScript.elements();
        while (en.hasMoreElements()) {
            item = (ScriptItem) en.nextElement();
            if(item.isCaption()){
                if(!firstPart){
                    // A finished part takes the key of the caption that starts the next part, and
                    // the last part the key of the last item. An empty script yields one empty
                    // part with a null key.
                    partScript.setModuleKey(item.getKey());
                    allScripts.add(partScript);
                }else{
                    firstPart = false;
                }
                partScript = new Script();
                partScript.addItem(item,false);
            }else{
                partScript.addItem(item,false);
            }
        }
        partScript.setModuleKey(item != null ? item.getKey() : null);
        allScripts.add(partScript);

        return allScripts;
    }


    /**
     * Sets each non-script item's path to path, a file separator and this script's first caption.
     * Sub-scripts are loaded from the database and passed the extended path, so their items get
     * one more segment. Example: path "" with first caption "Intro" gives File.separator followed
     * by "Intro".
     */
    public void setPathInformation(String path) {
        String scriptPath = path+File.separator+getFirstCaption();

        Enumeration en = elements();
	    while (en.hasMoreElements()) {
	        ScriptItem scriptItem = (ScriptItem) en.nextElement();
	        if (scriptItem.isScript()) {// script
	            InfoModule im = scriptItem.getModule();
	            im.getExposeFromDB();
	            im.getOnlyContentFromDB();
	            im.getExposeAtrFromDB();
	            Script scriptFromItem = Script.convertFromBytes(im);
	            scriptFromItem.setPathInformation(scriptPath);
	        } else {
                scriptItem.setPath(scriptPath);
                Log.message("setPathInformation:"+scriptPath);
            }
	    } // end of while (en.hasMoreElements())

    }

    /**
     * Works like createLayout but for slides. Captions and sub-scripts get no tag and no position,
     * and texts get a plain text tag. Tables, pictures and animations get a group of a title tag
     * and the content tag sharing one position; the title comes first for tables and last for the
     * other two.
     */
    public SlideLayout createSlideLayout() {
        SlideLayout layout = new SlideLayout();

        int counter = 0;

        Enumeration en = elements();
        while (en.hasMoreElements()) {
            ScriptItem item = (ScriptItem) en.nextElement();

            if (item.isTable()) {
                GroupTag gt = new GroupTag();

                TitleTag tt = new TitleTag();
                counter++;
                tt.setLayoutPosition(counter);
                gt.addElement(tt);

                TableTag t = new TableTag();
                t.setLayoutPosition(counter);
                gt.addElement(t);
                layout.addItem(gt, true);
            } else if (item.isText()) {
                TextTag t = new TextTag();
                counter++;
                t.setLayoutPosition(counter);
                layout.addItem(t, true);
            } else if (item.isCaption()) {
                // captions get no tag on slides
            } else if (item.isPicture() | item.isPicBundle() ) {
                GroupTag gt = new GroupTag();

                PictureTag t = new PictureTag();
                counter++;
                t.setLayoutPosition(counter);
                gt.addElement(t);

                TitleTag tt = new TitleTag();
                tt.setLayoutPosition(counter);
                gt.addElement(tt);

                layout.addItem(gt, true);
            } else if (item.isAnimation() | item.isAniBundle()) {
                GroupTag gt = new GroupTag();

                AnimationTag t = new AnimationTag();
                counter++;
                t.setLayoutPosition(counter);
                gt.addElement(t);

                TitleTag tt = new TitleTag();
                tt.setLayoutPosition(counter);
                gt.addElement(tt);
                layout.addItem(gt, true);
            } else if (item.isScript()) {
            }
        }
        layout.setModuleName(getName());
        layout.setModuleKey(getModuleKey());
        return layout;
    }

    /**
     * gets the whole hierarchy of all Script and InfoModules
     *
     *
     * @return Script
     */
    public Script getHoleHierarchy() {
        // Rebuilds the list with each sub-script item replaced by a nested Script, loaded from the
        // database for that item's module and expanded the same way. The result mixes ScriptItem
        // and Script entries to any depth. Example: A holding m1 and sub-script B, where B holds
        // m2, gives [m1, Script[m2]].
        Script newScript = new Script();

	    for (int i=0; i <size(); i++) {
          ScriptItem item = (ScriptItem) elementAt(i);
	        if (item.isScript()) {// script
                InfoModule ib = item.getModule();
                Script subScript = new Script(ib);
                Script hierarchySubScript = subScript.getHoleHierarchy();
                newScript.addItem(hierarchySubScript);
            }else{
              newScript.addItem(item,false);
            }

        }
        return newScript;
    }

    /**
     * adds a script as one element to the content vector
     *
     *
     * @return boolean
     */
    public boolean addItem(Script script) {
        // Stores the whole script as one element, with no recursion test. Methods that cast
        // elements to ScriptItem then fail on it.
        content.add(script);
        return true;
    }


    /**
     * Uses the same path rule as setPathInformation but descends into the nested Script objects
     * already in the list, so no database access is needed. Example: path "" with first caption
     * "Intro" and a nested script whose first caption is "Basics" gives the nested items
     * File.separator, "Intro", File.separator, "Basics".
     */
    public void setPathInformation2(String path) {
        String scriptPath = path+File.separator+getFirstCaption();

        Enumeration en = elements();
	    while (en.hasMoreElements()) {
	        Object item = (Object) en.nextElement();
	        if (item instanceof Script) {
	            Script scriptFromItem = (Script) item;
	            scriptFromItem.setPathInformation2(scriptPath);
	        } else {
                ScriptItem scriptItem = (ScriptItem) item;
                scriptItem.setPath(scriptPath);
                Log.message("setPathInformation:"+scriptPath);
            }
	    } // end of while (en.hasMoreElements())

    }


    /**
     * Flattens a script containing nested scripts into a one dimensional script
     * @return Script
     */
    public Script makeOneScript2() {
	    // Unlike makeOneScript, this leaves each item's level and source script unchanged and
	    // reads nothing from the database. The item objects are added as they are.
	    Script newScript = new Script();
	    Enumeration en = elements();
	    while (en.hasMoreElements()) {
	    Object item = (Object) en.nextElement();
	        if (item instanceof Script) {// script
	            Script scriptFromItem = (Script) item;
	            Script partScript = scriptFromItem.makeOneScript2();
	            newScript.addScript(partScript);
	        } else {
              ScriptItem scriptItem = (ScriptItem) item;
              newScript.addItem(scriptItem,false);
            }
	    } // end of while (en.hasMoreElements())
	    return newScript;
	}


    /**
     * Gives every caption the same numbering string n; other items are untouched.
     */
    public void setNumberString(String n) {
        for (int i = 0; i < content.size(); i++) {
            ScriptItem item = (ScriptItem) content.elementAt(i);
            if(item.isCaption()){
                item.setNumbering(n);
            }
        }
    }



    // get the position of the title of a picture by its size
	private int getTitlePosBySize(ModuleKey k) {
		// Returns 4 for a picture narrower than 550 pixels and 7 otherwise. A picture bundle is
		// measured by the picture getPicture(1) returns, and only if that key exists in the
		// database. Keys that are neither a picture nor a bundle keep width 0 and so give 4.
		// Image.getWidth returns -1 when the width is not known, which also gives 4.
		int pos = 7;
		InfoModule im = new InfoModule(k);
		int picWidth = 0;
		if (k.isPicture()) {
			im.getExposeFromDB();
			im.getOnlyContentFromDB();
			im.getExposeAtrFromDB();
			byte[] buff = im.getContentAsBytes();
			ImageIcon ii = new ImageIcon(buff);
			Image image = ii.getImage();
			picWidth = image.getWidth(MainFrame.getInstance());
		} else if (k.isPicBundle()) {
			PictureBundle bundle = new PictureBundle(im);
			ModuleKey picKey = bundle.getPicture(1);
			InfoModuleDB db = InfoModuleDB.getConnection();
			if (picKey != null && db.existsKey(picKey)) {
				InfoModule picKeyIm = new InfoModule(picKey);
				picKeyIm.getExposeFromDB();
				picKeyIm.getOnlyContentFromDB();
				picKeyIm.getExposeAtrFromDB();
				byte[] buff = picKeyIm.getContentAsBytes();
				ImageIcon ii = new ImageIcon(buff);
				Image image = ii.getImage();
				picWidth = image.getWidth(MainFrame.getInstance());
			}
		}
		if (picWidth < 550) {
			pos = 4;
		}
		return pos;
	}

    /**
     * Caches for the Class objects compared in addItem(int, Object, boolean), each filled on first
     * use.
     */
    static Class classString;
    static Class classModuleKey;
    static Class classScriptItem;

    /**
     * Wraps ClassNotFoundException in the unchecked NoClassDefFoundError, so callers need no
     * throws clause.
     */
    static Class classForName(String className) 
                     {
        try {
            return Class.forName(className);
        }catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
