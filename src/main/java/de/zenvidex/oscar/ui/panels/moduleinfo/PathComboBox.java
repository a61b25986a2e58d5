/*
 * Combo box of categories read from config/paths.xml under the working directory, flattened from
 * three nesting levels into one list whose shortcuts join the parent shortcuts. Typed keys pick
 * entries by prefix through the key selection manager, and every item state change asks the
 * optional listener to save. load() fills the static allCategories and hands the same vector to
 * the super constructor, so setCategory(String) searches that list by position.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.oscar.Category;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.XmlNode;
import de.zenvidex.oscar.ui.MainFrameFocusListener;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JComboBox;

import org.xml.sax.SAXException;

public class PathComboBox extends JComboBox implements ItemListener {

  private SaveRequestListener component;
  private final CategoryKeySelectionManager ksm;
  public static Vector allCategories;

  public PathComboBox() {

    this(null);
  }


  public PathComboBox(SaveRequestListener c) {
    // load() must run as the super constructor argument, before any field is assigned, so the
    // model exists before the key manager and listeners are attached.
    super(load());
    component = c;

    ksm = new CategoryKeySelectionManager(this);
    setKeySelectionManager(ksm);
    addFocusListener(MainFrameFocusListener.getInstance());
    addItemListener(this);

  }


  public static Vector load() {

      Vector vector = new Vector();
      // The blank category at index 0 lets the box show no path.
      Category emptyCategory = new Category("", "");
      vector.add(emptyCategory);

      String homeDir = System.getProperty("user.dir");

      XmlNode xmlDocNode = new XmlNode();

      try {
        xmlDocNode.loadLocal(homeDir + File.separator + "config" + File.separator + "paths.xml");
      } catch (FileNotFoundException e) {
        Log.error("", e);
      } catch (IOException e) {

      } catch (SAXException e) {
      }


      for (int i = 0; i < xmlDocNode.childCount(); i++) {

        XmlNode node = xmlDocNode.getChild(i);

        XmlNode catSCNode = node.getChild("SHORTCUT");
        String cat = catSCNode.getValue();

        XmlNode catTextNode = node.getChild("TEXT");
        String catText = catTextNode.getValue();

        Category category = new Category(cat, catText);
        vector.add(category);
        for (int ii = 0; ii < node.childCount(); ii++) {

          XmlNode grNode = node.getChild(ii);
          if (grNode.getName().equals("GR")) {

            XmlNode grSCNode = grNode.getChild("SHORTCUT");
            String gr = grSCNode.getValue();

            XmlNode grTextNode = grNode.getChild("TEXT");
            String grText = grTextNode.getValue();


            // Shortcuts build on their parents: top-level "A" with group "B" gives "AB", and a VHA
            // child "C" under it gives "ABC". Each entry is added straight after its parent, so
            // the list keeps the tree's depth-first order.
            category = new Category(cat + gr, grText);
            vector.add(category);
            for (int iii = 0; iii < grNode.childCount(); iii++) {

              XmlNode vhaNode = grNode.getChild(iii);
              if (vhaNode.getName().equals("VHA")) {

                XmlNode vhaSCNode = vhaNode.getChild("SHORTCUT");
                String vha = vhaSCNode.getValue();

                XmlNode vhaTextNode = vhaNode.getChild("TEXT");
                String vhaText = vhaTextNode.getValue();

                category = new Category(cat + gr + vha, vhaText);
                vector.add(category);
              }
            }

          }

        }
      }

      // Each call replaces the shared list, so setCategory indexes into the most recently loaded
      // vector.
      allCategories = vector;

      return vector;
    }


  public void setCategory(String pathShortCut) {
    int i = 0;
    Enumeration en = allCategories.elements();
    while (en.hasMoreElements()) {

      Category cat = (Category) en.nextElement();
      if (cat.getShortCut().equals(pathShortCut)) {

        break;
      }

      i++;

    }

    // With no match the loop ends with i equal to the size, e.g. 3 for three entries, which
    // becomes -1 and clears the selection.
    setSelectedIndex(i < allCategories.size() ? i : -1);

  }


  public void setCategory() {
    setSelectedIndex(-1);


  }


  public String getPath() {


    Category cat = (Category) getSelectedItem();
    if (cat == null)
      return "";
    else
      return cat.getShortCut();
  }


  /**
   * Swing fires this for both the deselected and the selected item, so one change can request a
   * save twice.
   */
  public void itemStateChanged(ItemEvent e) {


    if (component != null)
      component.saveRequest();

  }

}
