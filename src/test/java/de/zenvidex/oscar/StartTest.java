/*
 * Starts the program through TestGui.mainFrame and checks the window that the login produces: the
 * logged-in user, the title, the menu names in order, the main panels, and data read from the
 * home/ working folder. The window is shared by every test in the run, so this test only reads it
 * and changes nothing.
 */
package de.zenvidex.oscar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import de.zenvidex.oscar.ui.EditorPane;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.MainToolBar;
import de.zenvidex.oscar.ui.ResultListTabbedPane;
import de.zenvidex.oscar.ui.UserComboBox;
import de.zenvidex.oscar.ui.panels.moduleinfo.ModuleInfoPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.PathComboBox;
import de.zenvidex.oscar.ui.panels.preselect.PreSelectTabbedPane;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JMenuBar;

import org.junit.Test;

/** Main's chain, as the user starts it in home/: login with the shipped user, OK, main window. */
public class StartTest {

    @Test
    public void loginOpensTheMainWindow() throws Exception {
        // The first call in a run opens the test database, confirms the login dialog with OK and
        // waits for the frame. Later calls return the same frame.
        MainFrame frame = TestGui.mainFrame();

        // Main.user is static, so this reads whichever user the startup chain left in place.
        assertEquals("oscar", Main.user.getShortcut());
        assertTrue(frame.getTitle().contains("OSCAR Editor"));

        // The menu bar is read on the event thread, as Swing requires, and onEdt hands the list
        // back to this thread.
        List<String> menus = TestGui.onEdt(() -> {
            JMenuBar bar = frame.getJMenuBar();
            List<String> names = new ArrayList<>();
            for (int i = 0; i < bar.getMenuCount(); i++) names.add(bar.getMenu(i).getText());
            return names;
        });
        // List equality compares order as well, so moving a menu fails the test even if all seven
        // names remain.
        assertEquals(Arrays.asList("InfoModule", "Edit", "Search", "Layout", "Output", "Options", "Help"), menus);
        // find searches the frame depth first and returns null when no component of that type
        // exists, so each check only proves that the panel is present.
        assertNotNull(TestGui.find(frame, MainToolBar.class));
        assertNotNull(TestGui.find(frame, EditorPane.class));
        assertNotNull(TestGui.find(frame, ModuleInfoPanel.class));
        assertNotNull(TestGui.find(frame, ResultListTabbedPane.class));
        assertNotNull(TestGui.find(frame, PreSelectTabbedPane.class));

        // the working folder: icons and the category tree are read from home/
        assertEquals(16, ((ImageIcon) TestGui.button(frame, "newInfoModule").getIcon()).getIconWidth());
        // More than one entry shows that the category tree was read from home/, not merely that
        // the box holds something.
        assertTrue(TestGui.find(frame, PathComboBox.class).getItemCount() > 1);

        // the user box of the info panel lists the users by name
        UserComboBox users = TestGui.find(frame, UserComboBox.class);
        // The box's own renderer draws entry 1 into a throwaway JList, and its label shows what
        // the user sees, which is the user's name rather than the shortcut.
        String shown = TestGui.onEdt(() -> ((JLabel) users.getRenderer().getListCellRendererComponent(
                new JList(), users.getItemAt(1), 1, false, false)).getText());
        assertEquals("OSCAR Editor", shown);
    }
}
