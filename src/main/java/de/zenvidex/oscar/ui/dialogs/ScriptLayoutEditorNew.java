/*
 * Lets the user view, edit, store and preview the layout XML of a script's module in a text area
 * that is read-only by default. createXML loads the stored template, or a layout built from the
 * script, and sets loadedTemplate and idTemplate to match. The Insert-Mode toggle switches between
 * free editing with the tag buttons enabled and a checked, read-only state. When it is switched
 * off, the inherited checks decide whether the text reverts to oldText or is normalized through
 * Layout. Editor text is kept without the LAYOUT root; Save, Generieren and normalization add it.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.layout.AttributeTag;
import de.zenvidex.oscar.layout.GroupTag;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.PictureGroupTag;
import de.zenvidex.oscar.layout.TitleTag;
import de.zenvidex.oscar.publishing.BookFactory;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.TagAttributeEditor;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileOutputStream;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;

/**
 * Editor für das Layout-XML eines Skripts.
 */
public class ScriptLayoutEditorNew extends LayoutEditor implements ActionListener {
	private Script script;
	private JButton groupButton;
	private JButton picgroupButton;
	private JButton titleButton;
	private JButton sbutton;
	private JTextArea htmlSource;
	private JEditorPane htmlDisplay;
	/**
	 * Editor text captured on entering insert mode, used to undo edits that fail validation.
	 */
	private String oldText;
	/**
	 * Selects update over insert on Save; true once idTemplate names a stored template.
	 */
	private boolean loadedTemplate;
	/**
	 * Id of the stored template, or 0 when the module had none at load time.
	 */
	private int idTemplate;

	/**
	 * Assembles the dialog on the inherited editor and tagAttributeEditor fields, loads the XML
	 * and makes the window visible; s_m is read for the title immediately, so it must not be null.
	 */
	public ScriptLayoutEditorNew(Script s_m) {
		super("Layout-Editor " + s_m.getName());

		script = s_m;
		JPanel gesamtPanel = (JPanel) getContentPane();

		gesamtPanel.setLayout(new BorderLayout());

		editor = new JTextArea(100, 100);
		editor.addCaretListener(this);
		// Read-only until insert mode is switched on.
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

		gesamtPanel.add(sp_me, BorderLayout.CENTER);

		tagAttributeEditor = new TagAttributeEditor(this);
		gesamtPanel.add(tagAttributeEditor, BorderLayout.EAST);

/***********************************************************************
 * BUTTONS
 */
		insertModeButton = new JToggleButton("Insert-Mode");
		// Ignores a second click arriving within 10 ms, so one fast double click toggles insert
		// mode only once.
		insertModeButton.setMultiClickThreshhold(10);
		groupButton = new JButton("group");
		// group, picgroup and title are enabled only in insert mode.
		groupButton.setEnabled(false);
		groupButton.addActionListener(this);
		picgroupButton = new JButton("picgroup");
		picgroupButton.setEnabled(false);
		picgroupButton.addActionListener(this);
		titleButton = new JButton("title");
		titleButton.setEnabled(false);
		JButton defaultButton = new JButton("default");
		defaultButton.addActionListener(this);
		sbutton = new JButton("Save");
		JButton gbutton = new JButton("Generieren");


		// The toggle uses its own listener; every other button reaches actionPerformed with its
		// label as the action command.
		insertModeButton.addActionListener(new MyActionListener());
		sbutton.addActionListener(this);
		gbutton.addActionListener(this);

		JPanel buttonPanel = new JPanel();
		buttonPanel.add(defaultButton);
		buttonPanel.add(insertModeButton);
		buttonPanel.add(groupButton);
		buttonPanel.add(picgroupButton);
		buttonPanel.add(sbutton);
		buttonPanel.add(gbutton);

		gesamtPanel.add(buttonPanel, BorderLayout.SOUTH);
		// Runs after editor exists, because createXML sets its text.
		createXML();
		setSize(800, 650);
		setVisible(true);
	}

	/**
	 * Chooses the branch by action command string, so button labels and these comparisons must
	 * match.
	 */
	public void actionPerformed(ActionEvent e) {
		// Surrounds the selected text with a group begin and end tag, each on its own line; if
		// nothing is selected, nothing changes.
		if (e.getActionCommand().equals("group")) {
			GroupTag gt = new GroupTag();
			String newText = "";
			String selectedText = editor.getSelectedText();
			if (selectedText != null) {
				newText = gt.getBeginTag(false) + "\n" + selectedText + "\n" + gt.
						getEndTag();
				editor.replaceSelection(newText);
			}
		} else if (e.getActionCommand().equals("picgroup")) {
			PictureGroupTag gt = new PictureGroupTag();
			String newText = "";
			String selectedText = editor.getSelectedText();
			if (selectedText != null) {
				newText = gt.getBeginTag() + "\n" + selectedText + "\n" +
						gt.getEndTag();
				editor.replaceSelection(newText);
			}
		} else if (e.getActionCommand().equals("title")) {
			// The title tag is inserted at the caret position; any selection is kept.
			TitleTag tt = new TitleTag();
			String newText = tt.getTag();
			editor.insert(newText, editor.getCaretPosition());
		} else if (e.getActionCommand().equals("attribute")) {
			AttributeTag tt = new AttributeTag("name");
			String newText = tt.getTag();
			editor.insert(newText, editor.getCaretPosition());
		} else if (e.getActionCommand().equals("Save")) {
			// Templates are stored with the editor text inside a LAYOUT root element.
			InfoModuleDB db = InfoModuleDB.getConnection();
			if (loadedTemplate) {                    // Template existiert
				db.updateTemplate("<LAYOUT>" + editor.getText() + "</LAYOUT>", "",
						idTemplate);
			} else {                                                // Template existiert nicht und es wird eins angelegt
				// Without a stored template, a new one is inserted and the layout fetched again by
				// module key to obtain its id; with loadedTemplate then true, later saves update
				// that same template.
				db.insertTemplate("<LAYOUT>" + editor.getText() + "</LAYOUT>", "",
						script.getIM().getKey());
				//jetzt versuchen das wahrscheinlich gleiche Template zu holen
				Layout layout = db.getLayout(script.getModuleKey());
				idTemplate = layout.getTemplateId();
				loadedTemplate = true;
			}


		} else if (e.getActionCommand().equals("default")) {
			// Resets the text to the layout the script generates; nothing is stored until Save is
			// pressed.
			Layout l = script.createLayout();
			editor.setText(l.toLayoutXML(false, true, false));
		} else if (e.getActionCommand().equals("Generieren")) {
			// The preview is built from the current text, including edits not yet saved.
			Layout layout = new Layout("<LAYOUT>" + editor.getText() +
					"</LAYOUT>");
			script.getFirstCaption();
			if ((script != null) && ( !script.isEmpty())) {
				// The static rootDir is set before the factory is built and asked for HTML.
				BookFactory.rootDir = Main.tempDir;
				BookFactory fac = new BookFactory();
				fac.setScript(script);
				fac.setLayout(layout);
				String html = fac.getHTML();

				// Writes the HTML fragment between a minimal header and footer to test.html in the
				// temp directory, encoded with the platform default charset.
				String filename = Main.tempDir + File.separator + "test.html";
				String header =
						"<HTML>\n" +
								"<HEAD>\n" +
								"<TITLE></TITLE>\n" +
								"</HEAD>\n" +
								"<BODY>\n";
				String footer = "</body></HTML>";


				try {
					File file = new File(filename);
					FileOutputStream fos = new FileOutputStream(file);
					fos.write(header.getBytes());
					fos.write(html.getBytes());
					fos.write(footer.getBytes());

					fos.flush();
					fos.close();

				} catch (Exception ex) {
					// Errors while writing are logged and do not stop the preview launch.
					Log.error("", ex);
				}
			}

			try {
				// Starts the preview program on test.html in its own process; this happens even
				// when nothing was written in this call, in which case an older test.html is
				// opened.
				Runtime.getRuntime().exec(new String[] {Main.previewApp, Main.tempDir +
						File.separator + "test.html"});
			} catch (Exception ex) {
				Error fehler = new Error(MainFrame.getInstance(),
						"application-start fails");
			}

		}
	}


	/**
	 * Lädt das gespeicherte Layout des Moduls; gibt es keins,
	 * wird ein Standard-Layout aus dem Skript erzeugt.
	 */
	private void createXML() {
		// Starts from true and is cleared only when the database returns no layout; then
		// idTemplate stays 0 and the script's generated layout is shown instead.
		loadedTemplate = true;

		InfoModuleDB db = InfoModuleDB.getConnection();

		Layout layout = db.getLayout(script.getModuleKey());
		idTemplate = 0;
		if (layout == null) {
			loadedTemplate = false;
			layout = script.createLayout();
		} else {
			idTemplate = layout.getTemplateId();
		}
		Log.message(layout.toLayoutXML(false, true, false));
		editor.setText(layout.toLayoutXML(false, true, false));
	}


	/**
	 * Je nach Status des Insert-Mode-Buttons (isSelected()) wird alles bezüglich
	 * des Insert-Mode eingestellt.
	 */

	class MyActionListener implements ActionListener {
		/**
		 * Called on each toggle; the button's selected state says whether insert mode was just
		 * entered or left.
		 */
		public void actionPerformed(ActionEvent e) {
			if (insertModeButton.isSelected()) {
				groupButton.setEnabled(true);
				picgroupButton.setEnabled(true);
				titleButton.setEnabled(true);
				// Saving is blocked while editing, so only checked text can be stored.
				sbutton.setEnabled(false);
				// The caret listener is detached for free editing and reattached after the text is
				// checked.
				removeCaretListener();
				oldText = editor.getText();
				editor.setEditable(true);
			} else if ( !insertModeButton.isSelected()) {                // isSelected == false
				groupButton.setEnabled(false);
				picgroupButton.setEnabled(false);
				titleButton.setEnabled(false);
				sbutton.setEnabled(true);
				editor.setEditable(false);
				//Überprüfung XML
				boolean valid = checkXML();
				// Either a failed checkXML or validTags from LayoutEditor triggers errorHandling
				// and restores the entry snapshot.
				if (!valid | !validTags) {
					errorHandling();
					editor.setText(oldText);
				} else {
					// Passing text is wrapped in the LAYOUT root, parsed and rendered back, so the
					// area shows the normalized layout.
					Layout nl = new Layout("<LAYOUT>" + editor.getText() + "</LAYOUT>");
					editor.setText(nl.toLayoutXML(false, true, false));
				}
				addCaretListener();
			}
		}
	}

}
