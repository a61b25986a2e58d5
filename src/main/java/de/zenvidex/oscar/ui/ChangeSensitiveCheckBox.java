/*
 * Check box that logs the event and asks its SaveRequestListener to save when an action event
 * reaches it.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.SaveRequestListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

public class ChangeSensitiveCheckBox extends JCheckBox implements ActionListener
{
    /**
     * Receives a saveRequest call on each action event.
     */
    SaveRequestListener component;

    public ChangeSensitiveCheckBox(String text, SaveRequestListener component)
    {
        super(text);
        this.component = component;
        addActionListener(this);
    }

    public void actionPerformed(ActionEvent e)
    {
        component.saveRequest();
        Log.message(e.toString());
    }

    /**
     * The listener is detached during super.setSelected so the change made by this call cannot
     * reach actionPerformed, then re-attached.
     */
    public void setSelected(boolean b)
    {
        // REMOVE THE ActionListener
        removeActionListener(this);

        super.setSelected(b);

        //ADD THE ActionListener
        addActionListener(this);
    }
}
