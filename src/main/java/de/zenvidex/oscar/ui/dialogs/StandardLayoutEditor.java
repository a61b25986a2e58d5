/*
 * Edits the stored standard layout templates: picking a name in the combo box loads that template
 * from the database, converts it through Layout into XML text and shows it read-only in the
 * editor. Toggling Insert-Mode makes the text editable, enables the tag buttons and locks saving
 * and template switching. Toggling back checks the XML and restores the text from before the edit
 * when the check fails. Save writes the editor text, wrapped in a LAYOUT element, back under the
 * selected name, and Generieren renders the text through Layout to HTML, writes it to a temp file
 * and shows it in two panes.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.layout.AttributeTag;
import de.zenvidex.oscar.layout.GroupTag;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.TitleTag;
import de.zenvidex.oscar.ui.TagAttributeEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

public class StandardLayoutEditor
    extends LayoutEditor
    implements ActionListener, ItemListener {
    private Script script;
    private JButton groupButton;
    private JButton titleButton;
    private JButton sbutton;
    private JTextArea htmlSource;
    private JEditorPane htmlDisplay;
    /**
     * Set only in itemStateChanged, so it stays null until a template has been picked, and Save
     * stores under whatever it holds.
     */
    private String selectedTemplateName;
    /**
     * Snapshot of the editor text taken when Insert-Mode is switched on; it is what a failed
     * validity check puts back.
     */
    private String oldText;
    private JComboBox templateCB;

    public StandardLayoutEditor() {
        super("Standard-Layout");

        final JPanel gesamtPanel = (JPanel) this.getContentPane();
        gesamtPanel.setLayout(new BorderLayout());
        editor = new JTextArea(100, 100);
        editor.addCaretListener(this);
        // Read-only until Insert-Mode is switched on, so template text can only be changed through
        // that mode.
        editor.setEditable(false);
        htmlDisplay = new JEditorPane();
        htmlSource = new JTextArea();
        htmlSource.setLineWrap(true);
        htmlSource.setWrapStyleWord(true);
        htmlDisplay.setContentType("text/html");
        JScrollPane sp_me = new JScrollPane(editor);
        sp_me.setPreferredSize(new Dimension(100, 100));
        JScrollPane sp_htmlDisplay = new JScrollPane(htmlDisplay);
        JScrollPane sp_htmlSource = new JScrollPane(htmlSource);
        gesamtPanel.add("Center", sp_me);
        tagAttributeEditor = new TagAttributeEditor(this);
        gesamtPanel.add("East", tagAttributeEditor);
        insertModeButton = new JToggleButton("Insert-Mode");
        insertModeButton.setMultiClickThreshhold(10);
        groupButton = new JButton("group");
        // The tag buttons start disabled and are enabled only while Insert-Mode is on.
        groupButton.setEnabled(false);
        groupButton.addActionListener(this);
        titleButton = new JButton("title");
        titleButton.setEnabled(false);
        titleButton.addActionListener(this);
        sbutton = new JButton("Save");
        JButton gbutton = new JButton("Generieren");
        InfoModuleDB db = InfoModuleDB.getConnection();
        templateCB = new JComboBox(db.getStandardTemplateNames());
        // The listener is added after the combo is filled, so its initial selection fires no
        // event: the editor stays empty and selectedTemplateName stays null until the user picks a
        // template.
        templateCB.addItemListener(this);
        insertModeButton.addActionListener(new MyActionListener());
        sbutton.addActionListener(this);
        gbutton.addActionListener(this);
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(new JLabel("Standard-Layouts:"));
        buttonPanel.add(templateCB);
        buttonPanel.add(insertModeButton);
        buttonPanel.add(groupButton);
        buttonPanel.add(sbutton);
        gesamtPanel.add("South", buttonPanel);
        String template = "";
        Log.message("standardLayoutEditor " + template.indexOf("\\012"));
        editor.setText(template);
        setSize(700, 500);
        setVisible(true);
    }

    public void actionPerformed(ActionEvent e) {
        // Commands are the button labels, so renaming a button changes which branch it reaches.
        if (e.getActionCommand().equals("group")) {
            GroupTag gt = new GroupTag();
            String selectedText = editor.getSelectedText();
            // With no selection nothing happens; otherwise the selection is replaced by begin tag,
            // selected text and end tag, each on its own line.
            if (selectedText != null) {
                String newText = gt.getBeginTag(false) + "\n" +
                    selectedText + "\n" +
                    gt.getEndTag();
                editor.replaceSelection(newText);
            }
        } else if (e.getActionCommand().equals("title")) {
            TitleTag tt = new TitleTag();
            String newText = tt.getTag();
            // Title and attribute tags are inserted at the caret without replacing any selection.
            editor.insert(newText, editor.getCaretPosition());
        } else if (e.getActionCommand().equals("attribute")) {
            AttributeTag tt = new AttributeTag("name");
            String newText = tt.getTag();
            editor.insert(newText, editor.getCaretPosition());
        } else if (e.getActionCommand().equals("Save")) {
            InfoModuleDB db = InfoModuleDB.getConnection();
            // The LAYOUT element is wrapped around the editor text here, just before storing under
            // selectedTemplateName.
            db.updateStandardTemplate("<LAYOUT>\n"+editor.getText()+"\n</LAYOUT>",
                                      selectedTemplateName);
        } else if (e.getActionCommand().equals("Generieren")) {
            Layout layout = new Layout(editor.getText());
            layout.setsNewPageInfo();
            String html = layout.getHTML();
            String file = Main.tempDir + File.separator + "testLayout.html";
            try {
                FileOutputStream fos = new FileOutputStream(file);
                // getBytes() uses the platform default charset, so the file's encoding depends on
                // the machine it runs on.
                fos.write(html.getBytes());
                fos.flush();
                fos.close();
            } catch (IOException ex) {
                Log.error("", ex);
            }
            htmlDisplay.setText(html);
            htmlSource.setText(html);
        }
    }

    class MyActionListener
        implements ActionListener {
        public void actionPerformed(ActionEvent e) {
            // Switching on: the caret listener is removed before editing starts, and the current
            // text is saved so it can be restored if the edit proves invalid.
            if (insertModeButton.isSelected()) {
                groupButton.setEnabled(true);
                titleButton.setEnabled(true);
                sbutton.setEnabled(false);

                removeCaretListener();
                oldText = editor.getText();
                editor.setEditable(true);
                templateCB.setEnabled(false);
            } else {
                groupButton.setEnabled(false);
                titleButton.setEnabled(false);
                sbutton.setEnabled(true);

                editor.setEditable(false);
                templateCB.setEnabled(true);
                // The edited text is kept only if checkXML passes and validTags is true; otherwise
                // errorHandling runs and the snapshot from before the edit is put back into the
                // editor.
                boolean valid = checkXML();
                if (!valid | !validTags) {
                    errorHandling();
                    editor.setText(oldText);
                }
                // Re-added in both cases, pairing with the removal done when Insert-Mode was
                // switched on.
                addCaretListener();
            }
        }
    }

    /**
     * JComboBox fires this both for the deselected and the newly selected item, so one change
     * loads and converts the template twice; both runs read the current selection, so the result
     * is the same.
     */
    public void itemStateChanged(ItemEvent ev) {
        selectedTemplateName = (String) templateCB.getSelectedItem();
        String template = InfoModuleDB.getConnection().getTemplate(
            selectedTemplateName);

        Layout l = new Layout(template);
        template = l.toLayoutXML(false, true, true);
        Log.message(template);
        editor.setText(template);
        // The window title names the template that Save will overwrite.
        setTitle("Standard-Layout for " + selectedTemplateName);
    }
}
