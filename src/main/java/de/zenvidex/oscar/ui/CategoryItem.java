/*
 * Holds a shortcut and a description taken from a two-element array; toString returns the
 * description, which lists display.
 */
package de.zenvidex.oscar.ui;

public class CategoryItem
{
    private String shortcut;
    private String description;

    /**
     * Element 0 must be the shortcut String and element 1 the description String, otherwise a cast
     * fails.
     */
    public CategoryItem(Object[]contents)
    {
        // TODO: Check the array types
        shortcut = (String) contents[0];
        description = (String) contents[1];
    }

    public String getShortcut()
    {
        return shortcut;
    }

    public String toString()
    {
        return description;
    }
}
