package de.zenvidex.oscar.ui;

import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;

import javax.swing.JTextField;

/**
 * Validator for plain text fields; it performs no checks.
 */
public class TextValidator extends ExitValidator{

    /**
     * This function will be called for validation.
     * @param tf TextField which content will be validated...
     */
    public void validate(JTextField tf) {

    }

    /**
     *  The user has left the field that will be verified.
     */
    public void focusLost(FocusEvent e) {
    }


    public void actionPerformed(ActionEvent e) {
    }
}
