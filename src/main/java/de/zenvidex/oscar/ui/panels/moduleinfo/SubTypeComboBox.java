/*
 * A read-only combo box of RecordBehave entries that starts with a blank placeholder. It draws
 * each entry's name in Courier and asks the save-request listener to save on every item event.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.ui.MainFrameFocusListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class SubTypeComboBox extends JComboBox implements ItemListener {

  private SaveRequestListener component;

  public SubTypeComboBox(SaveRequestListener c) {
    super();
    component = c;
    // The placeholder is added before the item listener is registered. Its becoming the first,
    // selected entry therefore triggers no save request.
    super.addItem(new RecordBehave(0, " ", 0, " "));
    setEditable(false);
    addItemListener(this);

    setRenderer(new TypeListCellRenderer(this));

    setPreferredSize(new Dimension(118, 20));
    addFocusListener(MainFrameFocusListener.getInstance());
  }

  static class TypeListCellRenderer extends JLabel implements ListCellRenderer {

    private final SubTypeComboBox owner;

    public TypeListCellRenderer(SubTypeComboBox owner) {
      this.owner = owner;
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      setFont(new Font("Courier", Font.PLAIN, 12));

      RecordBehave type = (RecordBehave) value;

      // A null value, as in an empty box, leaves the text from the previously rendered cell.
      if (type != null)
        setText(type.getName());


      return this;
    }
  }

  public void itemStateChanged(ItemEvent e) {


    if (component != null)
      component.saveRequest();

  }


}
