package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.oscar.Category;

import javax.swing.ComboBoxModel;
import javax.swing.JComboBox;

class CategoryKeySelectionManager implements JComboBox.KeySelectionManager {
  // Keys typed so far, matched against the start of each entry
  private String searchString = new String();
  private long lastTime;
  private JComboBox comboBox;

  public CategoryKeySelectionManager(JComboBox box) {
    comboBox = box;
  }

  public int selectionForKey(char key, ComboBoxModel model) {
    updateSearchString(model, key);
    int selection = search(model, 0);

    return selection;
  }

  public String getSearchString() {
    return searchString;
  }

  private int search(ComboBoxModel model, int start) {
    for (int i = start; i < model.getSize(); i++) {
      String s = getString(model, i);  // Get item, display string

      int searchLength = searchString.length();
      if (s.regionMatches(true, 0, searchString, 0, searchLength))
        return i;
    }

    return -1;
  }

  private String getString(ComboBoxModel model, int index) {
    Category item = (Category) model.getElementAt(index);
    return item.toString();
  }

  private String getSelectedString(ComboBoxModel model) {
    Category item = (Category) model.getSelectedItem();
    return item.toString();
  }

  // Keys typed within 1.5 seconds of each other are appended;
  // otherwise the search starts over with the new key
  private void updateSearchString(ComboBoxModel model, char key) {
    long time = System.currentTimeMillis();

    if (time - lastTime < 1500)
      searchString = searchString + key;
    else
      searchString = "" + key;

    lastTime = time;
  }
}
