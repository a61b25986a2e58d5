/*
 * A disabled, read-only combo box listing a blank placeholder followed by the formats from
 * ModuleKey.getFormats. Each entry is drawn by its description in Courier. Because it is disabled,
 * the user cannot change it, and it only displays a value set from code.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrameFocusListener;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

public class TypeComboBox extends JComboBox {

  public TypeComboBox() {

    Vector formats = ModuleKey.getFormats();
    // The placeholder goes in first, so index 0 is blank and starts selected. Each format must be
    // a RecordInfobitType, or the renderer's cast fails.
    super.addItem(new RecordInfobitType(0, 0, 0, " ", " "));
    for (int i = 0; i < formats.size(); i++) {

      super.addItem(formats.elementAt(i));

    }

    setEditable(false);
    setEnabled(false);
    setRenderer(new TypeListCellRenderer(this));

    setPreferredSize(new Dimension(118, 20));
    addFocusListener(MainFrameFocusListener.getInstance());
  }

  static class TypeListCellRenderer extends JLabel implements ListCellRenderer {

    private final TypeComboBox owner;

    public TypeListCellRenderer(TypeComboBox owner) {
      this.owner = owner;
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      setFont(new Font("Courier", Font.PLAIN, 12));

      RecordInfobitType type = (RecordInfobitType) value;

      if (type != null)
        setText(type.getDescription());


      return this;
    }
  }
}
