/*
 * A tabbed pane holding the keyword, classification and inner panels that follows module and item
 * changes reported through ModuleChangeDelegate. When the clipboard's module changes,
 * moduleChanged locks all tabs read-only if the module is a caption and unlocks them otherwise.
 * When the selected script item changes, itemHasChanged builds an InfoModule from the item's key,
 * loads its data and hands it to each panel. getInstance returns the most recently built instance.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.ItemChangeListener;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrameFocusListener;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * ModuleInfoPanel
 */
public class ModuleInfoPanel extends JTabbedPane implements ChangeListener
    , ActionListener, ModuleChangeListener, ItemChangeListener {

  private InfoModule im;
  private int lastTab;
  /**
   * Set by every constructor, so it refers to the last panel built and is null until one exists.
   */
  public static ModuleInfoPanel exemplar;

  public ModuleInfoPanel() {

    this(null);
    exemplar = this;

  }

  public ModuleInfoPanel(InfoModule module) {

    im = module;

    ModuleChangeDelegate.addItemChangeListener(this);


    addFocusListener(MainFrameFocusListener.getInstance());


    initInfoPanel();

    exemplar = this;
    ModuleChangeDelegate.add(this);
  }


  public static ModuleInfoPanel getInstance() {

    return exemplar;

  }


  private void initInfoPanel() {


    addTab("Keywords", CatchwordsPanel.getInstance());
    addTab("Classification", UsingPanel.getInstance());
    addTab("Inner", InnerPanel.getInstance());

    setPreferredSize(new Dimension(430, 650));

    // Index 2 is the Inner tab, added third, so that tab is shown first.
    setSelectedIndex(2);


  }


  public void searchLock(boolean search) {

    lastTab = getSelectedIndex();


  }


  /**
   * Passing true disables all three tabs and puts each panel in read-only mode. Passing false
   * re-enables the tabs but otherwise only logs.
   */
  public void completeLock(boolean complete) {

    setEnabledAt(0, !complete);
    setEnabledAt(1, !complete);
    setEnabledAt(2, !complete);

    lastTab = getSelectedIndex();

    if (complete) {

      InnerPanel.getInstance().setReadOnly();
      UsingPanel.getInstance().setReadOnly();
      CatchwordsPanel.getInstance().setReadOnly();
    } else {

      Log.message("completeLock");

    }

  }



  public void actionPerformed(ActionEvent ev) {


  }


  public void stateChanged(ChangeEvent e) {


  }

  public void moduleChanged() {


    // The module comes from the clipboard, not from a parameter. A null module is treated like a
    // non-caption and unlocks the tabs.
    im = ModuleClipboard.getInstance().getModule();

    searchLock(false);
    if (im != null && im.isCaption())
      completeLock(true);
    else
      completeLock(false);


  }


  public void itemHasChanged() {

    ScriptItem si = ModuleClipboard.getInstance().getSelectedScriptItem();
    ModuleKey key = si.getKey();
    // Without a key nothing is reloaded, and the panels keep the previous module.
    if (key != null) {


      im = new InfoModule(key);

      Log.message("ModuleInfoPanel.itemHasChanged() " + key.getShortKeyString());
      Log.message("ModuleInfoPanel.itemHasChanged() description=" + im.getDescription() + "/" + im.getKey().getKeyString());
      // Both database loads run before the module is handed to the panels, so each panel sees the
      // loaded data.
      im.getExposeFromDB();
      im.getExposeAtrFromDB();
      Log.message("ModuleInfoPanel.itemHasChanged() description=" + im.getDescription() + "/" + im.getKey().getKeyString());
      InnerPanel.getInstance().itemHasChanged(im);
      CatchwordsPanel.getInstance().itemHasChanged(im);
      UsingPanel.getInstance().itemHasChanged(im);

    }

  }
}
