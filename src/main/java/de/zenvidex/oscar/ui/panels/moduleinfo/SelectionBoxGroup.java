/*
 * A titled pair of lists for assigning classes of one type. The left list shows available classes
 * loaded from the database, and the right list shows the assigned ones. Clicking an entry moves it
 * to the other list and asks the save-request listener to save. Each list keeps a Vector in step
 * with its model. setTargetList splits the database classes between the two lists, and
 * getTargetListContent reads the assigned ones back from the model.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.MainFrameFocusListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class SelectionBoxGroup extends JPanel {

  private JList targetList;
  private JList sourceList;
  private Vector targetValues;
  private Vector sourceValues;
  /**
   * Every class of this type as loaded from the database. setTargetList partitions it, and only
   * reloadClasses refreshes it.
   */
  private Vector dbValues;
  private SaveRequestListener component;
  private int type;

  public SelectionBoxGroup(RecordAttribute title, SaveRequestListener c) {

    super();
    addFocusListener(MainFrameFocusListener.getInstance());
    component = c;


    type = title.getId();
    Log.message("type" + type);


    setLayout(new BorderLayout());


    sourceList = new JList();
    sourceList.setCellRenderer(new BaseListRenderer());
    sourceList.setModel(new DefaultListModel());
    sourceList.addFocusListener(MainFrameFocusListener.getInstance());
    sourceList.addListSelectionListener(new SourceListListener());


    targetValues = new Vector();

    targetList = new JList();
    targetList.setCellRenderer(new BaseListRenderer());
    targetList.setModel(new DefaultListModel());
    targetList.addFocusListener(MainFrameFocusListener.getInstance());
    targetList.addListSelectionListener(new TargetListListener());


    JScrollPane mlsp = new JScrollPane(sourceList);
    mlsp.addFocusListener(MainFrameFocusListener.getInstance());

    JScrollPane smlsp = new JScrollPane(targetList);
    smlsp.addFocusListener(MainFrameFocusListener.getInstance());

    mlsp.setPreferredSize(new Dimension(100, 100));
    smlsp.setPreferredSize(new Dimension(100, 100));
    mlsp.setMinimumSize(new Dimension(100, 100));
    smlsp.setMinimumSize(new Dimension(100, 100));
    mlsp.setMaximumSize(new Dimension(100, 100));
    smlsp.setMaximumSize(new Dimension(100, 100));

    JPanel listPanel = new JPanel();

    listPanel.addFocusListener(MainFrameFocusListener.getInstance());

    listPanel.setLayout(new GridLayout(1, 2));

    listPanel.add(mlsp);
    listPanel.add(smlsp);


    add(listPanel, BorderLayout.CENTER);

    add(new JLabel(title.getName()), BorderLayout.NORTH);


    InfoModuleDB db = InfoModuleDB.getConnection();

    dbValues = db.getClasses(title.getId());
    setSourceList(dbValues);
    // setSourceList stored dbValues itself as sourceValues, so this fresh Vector separates them.
    // Without it, setTargetList's sourceValues.clear() would empty dbValues before iterating it.
    sourceValues = new Vector();


    db.close();

  }


  public int getClsType() {

    return type;
  }


  /**
   * Stores the given Vector itself, not a copy, and refills the model from it. Every element must
   * be a RecordAttribute, or the cast fails.
   */
  public void setSourceList(Vector content) {

    sourceValues = content;
    Log.message("setSourceList() " + getClsType());

    ((DefaultListModel) sourceList.getModel()).removeAllElements();
    for (int i = 0; i < content.size(); i++) {

      ((DefaultListModel) sourceList.getModel()).addElement((RecordAttribute) content.elementAt(i));

    }

  }


  /**
   * Shows the given values as assigned without touching the source list, so a value can then
   * appear in both lists.
   */
  public void setTardgetDbList(Vector content) {


    targetValues = content;
    ((DefaultListModel) targetList.getModel()).removeAllElements();
    for (int i = 0; i < content.size(); i++) {

      ((DefaultListModel) targetList.getModel()).addElement((RecordAttribute) content.elementAt(i));

    }


  }


  /**
   * Rebuilds both lists from dbValues, keeping database order: a class equal to some entry of
   * content goes to the target side, every other class to the source side. For example, with
   * classes A, B, C and content [C, A], the target shows A, C and the source shows B. Entries of
   * content missing from dbValues are dropped.
   */
  public void setTargetList(Vector content) {


    targetValues.clear();
    sourceValues.clear();
    Enumeration en1 = dbValues.elements();
    while (en1.hasMoreElements()) {

      RecordAttribute dbValue = (RecordAttribute) en1.nextElement();
      boolean drin = false;

      Enumeration en2 = content.elements();
      while (en2.hasMoreElements()) {

        RecordAttribute contentValue = (RecordAttribute) en2.nextElement();
        if (contentValue.equals(dbValue))
          drin = true;


      }


      if (drin)
        targetValues.add(dbValue);
      else
        sourceValues.add(dbValue);

    }


    ((DefaultListModel) targetList.getModel()).removeAllElements();
    ((DefaultListModel) sourceList.getModel()).removeAllElements();


    for (int i = 0; i < targetValues.size(); i++) {
      ((DefaultListModel) targetList.getModel()).addElement((RecordAttribute) targetValues.elementAt(i));

    }
    for (int i = 0; i < sourceValues.size(); i++) {
      ((DefaultListModel) sourceList.getModel()).addElement((RecordAttribute) sourceValues.elementAt(i));

    }


  }


  /**
   * Copies the model, not targetValues, into a new Vector, so callers can change the result
   * without affecting the list.
   */
  public Vector getTargetListContent() {


    Vector content = new Vector();


    DefaultListModel model = (DefaultListModel) targetList.getModel();
    int size = model.getSize();

    for (int i = 0; i < size; i++) {

      content.add(model.getElementAt(i));

    }

    return content;
  }


  /**
   * Moves a clicked available entry to the assigned side. Clearing the selection afterwards fires
   * this listener again with no selected value, which the null check skips.
   */
  class SourceListListener implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {

      RecordAttribute value = (RecordAttribute) sourceList.getSelectedValue();

      if (value != null) {
        targetValues.add(value);
        ((DefaultListModel) targetList.getModel()).addElement(value);
        sourceValues.remove(value);
        ((DefaultListModel) sourceList.getModel()).removeElement(value);

        if (component != null)
          component.saveRequest();
      }

      sourceList.clearSelection();

    }


  }

  /**
   * Moves a clicked assigned entry back to the available side and requests a save.
   */
  class TargetListListener implements ListSelectionListener {

    public void valueChanged(ListSelectionEvent e) {


      RecordAttribute value = (RecordAttribute) targetList.getSelectedValue();

      if (value != null) {
        targetValues.remove(value);
        sourceValues.add(value);
        ((DefaultListModel) targetList.getModel()).removeElement(value);
        ((DefaultListModel) sourceList.getModel()).addElement(value);
        if (component != null)
          component.saveRequest();
      }


    }


  }


  /**
   * Refreshes only dbValues; the lists show the new classes after the next setTargetList.
   */
  public void reloadClasses() {

    InfoModuleDB db = InfoModuleDB.getConnection();

    dbValues = db.getClasses(type);

    db.close();
  }


  public void setEnabled(boolean enabled) {

    targetList.setEnabled(enabled);
    sourceList.setEnabled(enabled);

  }


  /**
   * Moves each value to the assigned side and requests one save for the whole batch, even when
   * values is empty. A value not in the source list is still added to the target, so an already
   * assigned value appears twice.
   */
  public void addValues(Vector values) {


    Enumeration en = values.elements();
    while (en.hasMoreElements()) {

      RecordAttribute value = (RecordAttribute) en.nextElement();
      targetValues.add(value);
      ((DefaultListModel) targetList.getModel()).addElement(value);
      sourceValues.remove(value);
      ((DefaultListModel) sourceList.getModel()).removeElement(value);


    }

    if (component != null)
      component.saveRequest();

  }


}
