/*
 * Renders Swing list cells, taking orientation, colors, font, enabled state and focus border from
 * the list, and showing either an Icon or a label read from one of several record types. When a
 * RecordCatchWord with a keyword is painted, its list position is also written back into it as its
 * catch order. One component instance is configured and returned for every cell.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.content.infobit.db.record.RecordCatchWord;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;

import java.awt.Component;

import javax.swing.DefaultListCellRenderer;
import javax.swing.Icon;
import javax.swing.JList;
import javax.swing.UIManager;

/**
 * This Renderer overrides DefaultListCellRenderere of Swing.
 * You can use it for Compositions of BaseList, SortedList or for single instances
 * of them.<p>
 *
 * He switches background and forground colors of the cells,
 * if the corresponding list entry is clicked
 */
public class BaseListRenderer extends DefaultListCellRenderer
{
    /**
    * Returns a reference to itself with the predefined properties
    * set
    */
    public Component
    getListCellRendererComponent(
            JList list,
            Object value,
            int index,
            boolean isSelected,
            boolean cellHasFocus)
    {
        // The same component is returned for every cell, so each visual property is set again on
        // each call rather than relying on earlier state.
        setComponentOrientation(list.getComponentOrientation());
        if (isSelected)
        {
            setBackground(list.getSelectionBackground());
            setForeground(list.getSelectionForeground());
        }
        else
        {
            setBackground(list.getBackground());
            setForeground(list.getForeground());
        }

        // An Icon value shows the image with empty text, so text left from an earlier cell does
        // not remain beside it.
        if (value instanceof Icon)
        {
            setIcon((Icon) value);
            setText("");
        }
        else
        {
            // Clearing the icon keeps an image from a previously rendered Icon cell off a text
            // cell.
            setIcon(null);
            // Types are tested in order; a value matching none of them, or whose label field is
            // null, gets no setText call and keeps the text from the cell rendered before it.
            if (
                value instanceof RecordCatchWord &&
                ((RecordCatchWord)value).getKeyword() != null
                )
            {
                // Besides setting the label, the row index is stored into the record as a string,
                // so painting changes data: a keyword drawn at index 3 gets catch order "3".
                setText(((RecordCatchWord) value).getKeyword());
                ((RecordCatchWord)value).setCatchOrder("" + index);
            }
            else if(value instanceof RecordAttribute &&
            ((RecordAttribute)value).getName() != null)
            {
                setText(((RecordAttribute) value).getName());
            }
            else if(value instanceof RecordLanguage &&
            ((RecordLanguage)value).getName() != null)
            {
                setText(((RecordLanguage) value).getName());
            }
            else if(value instanceof RecordInfobitType &&
            ((RecordInfobitType) value).getName() != null)
            {
                setText(((RecordInfobitType) value).getName());
            }
            else if(value instanceof RecordBehave &&
            ((RecordBehave) value).getName() != null)
            {
                // Name and description are joined, so a name Foo with description Bar is shown as
                // Foo(Bar).
                setText(((RecordBehave) value).getName() + "(" + (
                ((RecordBehave) value).getDescription()) +")");
            }
            else if(value instanceof RecordStringKeyInfobit &&
            ((RecordStringKeyInfobit) value).getShortKeyString() != null)
            {
                setText(((RecordStringKeyInfobit) value).getShortKeyString());
            }

        }

        setEnabled(list.isEnabled());
        setFont(list.getFont());
        // A focused cell gets the look-and-feel border registered under this UIManager key; other
        // cells get the noFocusBorder inherited from DefaultListCellRenderer.
        setBorder((cellHasFocus) ? UIManager.getBorder("List.focusCellHighlightBorder") : noFocusBorder);
        return this;
    }
}
