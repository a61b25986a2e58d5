/*
 * Abstract base that lets one object act as both focus listener and action listener on a text
 * field, with validation and both event handlers left to subclasses.
 */
package de.zenvidex.oscar.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

public abstract class ExitValidator extends FocusAdapter implements ActionListener {
    public ExitValidator() {
        super();
    }

    public abstract void validate(JTextField o) ;

    public abstract void focusLost(FocusEvent e) ;

    public abstract void actionPerformed(ActionEvent e) ;

}
