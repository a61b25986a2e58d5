package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.SaveRequestListener;

import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
* This textfield works much like a normal JTextArea but it gives a callback to
* a ModuleEditor in every text-event
*/
public class ChangeSensitiveArea extends JTextArea implements DocumentListener
{
    SaveRequestListener component;

    /**
     * This creates a new ChangeSensitiveArea with the dimensions rows and columns.
     * The component must be given to get the apropriate callback
     *
     */
    public ChangeSensitiveArea(int rows, int columns, SaveRequestListener component)
    {
        super(rows, columns);

        this.component = component;
        getDocument().addDocumentListener(this);
   }

   /**
    * This creates a new ChangeSensitiveArea with the component. The default
    * dimensions from JTextArea are used.
    */
   public ChangeSensitiveArea(SaveRequestListener component)
   {
       this.component = component;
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

        super.setText(text);

        //ADD THE DocumentEventListener
        getDocument().addDocumentListener(this);
    }
}
