/*
 * A fixed-size combo box that calls saveRequest on the listener given at construction for every
 * item event. A selection change fires both a deselect and a select event, so one change requests
 * two saves.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.ui.MainFrameFocusListener;

import java.awt.Dimension;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

public class LinkageComboBox extends JComboBox implements ItemListener {

  private SaveRequestListener component;

  public LinkageComboBox(SaveRequestListener component) {
    super();
    this.component = component;
    addFocusListener(MainFrameFocusListener.getInstance());
    addItemListener(this);
    setPreferredSize(new Dimension(118, 20));
  }

  public void itemStateChanged(ItemEvent e) {

    if (component != null)
      component.saveRequest();


  }
}
