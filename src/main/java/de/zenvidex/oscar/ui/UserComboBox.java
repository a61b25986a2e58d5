/*
 * Fills a combo box with the given users in vector order and renders each entry as a label showing
 * the user's full name.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.User;

import java.awt.Component;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * ComboBox of the users (de.zenvidex.oscar.User), shown by their full name.
 */
public class UserComboBox extends JComboBox {

  public UserComboBox(Vector users) {
    for (int i = 0; i < users.size(); i++) {
      super.addItem(users.elementAt(i));
    }
    setRenderer(new UserListCellRenderer());
  }

  static class UserListCellRenderer extends JLabel implements ListCellRenderer {

    public UserListCellRenderer() {
      // A JLabel is transparent by default; making it opaque lets the per-cell background colors
      // paint.
      setOpaque(true);
    }

    public Component getListCellRendererComponent(JList list, Object value,
                                                  int index, boolean isSelected, boolean cellHasFocus) {
      if (isSelected) {
        setForeground(list.getSelectionForeground());
        setBackground(list.getSelectionBackground());
      } else {
        setForeground(list.getForeground());
        setBackground(list.getBackground());
      }

      // Unchecked cast: an item that is not a User throws ClassCastException when drawn; null, as
      // when nothing is selected, shows a single space.
      User user = (User) value;

      if (user != null)
        setText(user.getFullname());
      else
        setText(" ");

      return this;
    }
  }
}
