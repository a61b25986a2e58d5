package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.SaveRequestListener;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * This TextField works much like a normal JTextField but it gives a callback to
 * a ModuleEditor in every text-event
 */
public class ChangeSensitiveField extends JTextField implements DocumentListener
{
    /**
     * Must not be null; every user edit calls saveRequest on it.
     */
    SaveRequestListener component;

    /**
     * Constructs a new JTextfield with an initial value and a given num of
     * columns.
     *
     * If you use setText() to alter the content, there is no call
     * to the component.
     */
    public ChangeSensitiveField(String text, int columns, SaveRequestListener component)
    {
        super(text, columns);
        this.component = component;
        // The super constructor calls the overridden setText, which already attaches this
        // listener; removing first keeps it registered once, so each edit gives one saveRequest,
        // not two.
        getDocument().removeDocumentListener(this);
        getDocument().addDocumentListener(this);
    }

    /**
     * This gives a callback to the calling ModuleEditor
     */
    public void changedUpdate(DocumentEvent e)
    {
        component.saveRequest();
    }

    /**
     * This gives a callback to the calling ModuleEditor
     */
    public void insertUpdate(DocumentEvent e)
    {
        component.saveRequest();
    }

    /**
     * This gives a callback to the calling ModuleEditor
     */
    public void removeUpdate(DocumentEvent e)
    {
        component.saveRequest();
    }

    /**
     * Ugly hack to dodge the listener, while setting the Text.
     * TODO: Cancel this hacked method
     */
    public void setText(String text)
    {
        // REMOVE THE DocumentEventListener
        getDocument().removeDocumentListener(this);

        // With the listener detached, replacing the text here triggers no saveRequest.
        super.setText(text);

        // ADD THE DocumentEventListener
        getDocument().addDocumentListener(this);
    }

}
