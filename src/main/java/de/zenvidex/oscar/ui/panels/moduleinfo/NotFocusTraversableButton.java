/*
 * A button that always reports itself as not focusable, so focus traversal skips it.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import javax.swing.JButton;

public class NotFocusTraversableButton extends JButton {

  public NotFocusTraversableButton(String name) {

    super(name);
  }

  public boolean isFocusable() {
    return false;
  }
}
