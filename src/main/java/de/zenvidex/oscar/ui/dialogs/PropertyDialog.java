/*
 * A modal Swing dialog that edits settings kept in static fields of Main and writes them back to
 * config/oscar.cfg under the JVM's user.dir. The constructor flag picks the mode. With true, only
 * a database-connection tab is built. Otherwise it first loads script subtypes and class values
 * through InfoModuleDB, then adds tabs for paths, classes, language and subtypes ahead of the
 * connection tab. actionPerformed routes every button by its action command: OK copies field text
 * into Main and saves, the "..." buttons fill fields from file choosers, and the two New buttons
 * write new rows straight to the database. Two item listeners reload lists when a combo box
 * selection changes.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.managers.InfobitClassesManager;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.DirectoryFilter;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.ProgramFilter;
import de.zenvidex.oscar.ui.panels.moduleinfo.TypeComboBox;
import de.zenvidex.oscar.ui.panels.moduleinfo.UsingPanel;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * The dialog is its own ActionListener for the buttons and the language checkbox. It is also the
 * ItemListener for the categories combo box, so both callbacks share the fields below.
 */
public class PropertyDialog extends JDialog implements ActionListener, ItemListener
{
	private JTextField text;
	private JTextField html;
	private JTextField graphic;
	private JTextField preview;
	private JTextField work;
	private JTextField archiv;
	private JTextField webDir;
	private JTextField stylesheet;

	/**
	 * The list's data is replaced both by the New subtype action and by TypeComboBoxListener, so
	 * it does not always show displaySubTypes.
	 */
	private JList subTypeList;
	private JTextField newSubType;
	private JTextField newSubTypeDescr;

	private JComboBox categories;
	private JList wordList;
	private JTextField word;

	private JTextField databaseURL;
	private JTextField databaseUser;
	private JTextField databasePassword;

	private TypeComboBox typeComboBox;

	private JCheckBox askLanguage;
	private JComboBox defaultLanguage;

	/**
	 * Set once in the constructor. When true, the path, class, language and subtype widgets are
	 * never created, and every branch that reads them must stay outside config mode.
	 */
	private boolean config;
	private JTabbedPane tabbedPane;
	private BaseListRenderer renderer1 = null;
	private BaseListRenderer renderer2 = null;

	/**
	 * Created only in full mode. Class-tab code and itemStateChanged dereference it without a null
	 * check.
	 */
	private InfobitClassesManager clsManager = null;

	/**
	 * Subtypes of the "SC" infobit type, loaded once in the constructor; the New subtype action
	 * appends to it.
	 */
	private Vector displaySubTypes;
	/**
	 * Every record created by the New subtype action while this dialog is open is appended here.
	 */
	private Vector newSubTypes;

	/**
	 * String shortcuts kept in the same order as displaySubTypes, one per record. onlyOne scans it
	 * to reject a shortcut that is already taken.
	 */
	private Vector descriptions;

	/**
	 * Opens the full settings dialog, not the connection-only variant.
	 */
	public PropertyDialog() {
	    this(false);
	}

	/**
	 * Builds and shows the dialog. Because it is modal, show() blocks until dispose() runs from OK
	 * or Cancel, so the constructor returns only after the dialog has closed.
	 */
	public PropertyDialog(boolean database){
		super(MainFrame.getInstance(),"Property-Dialog");

		config=database;
		renderer1=new BaseListRenderer();
		renderer2=new BaseListRenderer();

		Log.message(Main.workingDir);

		getContentPane().setLayout(new BorderLayout());

		tabbedPane = new JTabbedPane();
		// The lists, renderers and subtype data must exist before the tab builders below run,
		// because setClassesTab and setSubTypeTab fill or wrap wordList and subTypeList.
		if (!config) {
		InfoModuleDB db = InfoModuleDB.getConnection();
		clsManager = new InfobitClassesManager(db.getFactory());


		wordList = new JList();

		subTypeList = new JList();

		RecordInfobitType type = db.getInfTypeByName("SC");

		newSubTypes=new Vector();
		descriptions=new Vector();

		displaySubTypes = db.getInfobitSubtypes(type);

		subTypeList.setListData(displaySubTypes);

		// Copies each subtype's description so that later duplicate checks need no database
		// lookup.
		for(int i = 0; i < displaySubTypes.size(); i++) {
			RecordBehave b = (RecordBehave)displaySubTypes.elementAt(i);
			descriptions.add(b.getDescription());
		}

		wordList.setCellRenderer(renderer1);
		subTypeList.setCellRenderer(renderer2);
		}

		// The tab order sets the display order. setClassesTab also depends on clsManager from the
		// block above.
		if (!config) {
		    tabbedPane.addTab("Paths",setPathTab());
		    tabbedPane.addTab("Classes",setClassesTab());
		    tabbedPane.addTab("Language",setLanguageTab());
		    tabbedPane.addTab("Subtypes",setSubTypeTab());

		}
		// Added in both modes. In full mode, OK compares these fields against Main to detect a
		// requested connection change.
		tabbedPane.addTab("Database-Connection",setDBTab());

		getContentPane().add(tabbedPane,BorderLayout.CENTER);

		JPanel buttonPanel = new JPanel();
		JButton OK_Button = new JButton("OK");
		OK_Button.addActionListener(this);
		JButton cancelButton = new JButton("Cancel");
		cancelButton.addActionListener(this);
		buttonPanel.add(OK_Button);
		buttonPanel.add(cancelButton);

		getContentPane().add(buttonPanel,BorderLayout.SOUTH);

		// Modality must be set before show() so that the call blocks.
		setModal(true);
		setSize(500,250);
		setLocationRelativeTo(MainFrame.getInstance());
		show();
	}

	/**
	 * Builds the subtype tab. A type combo box reloads the list for the chosen infobit type, and
	 * two text fields hold a new subtype's name and its shortcut. The shortcut field is two
	 * columns wide to match the two-character rule in actionPerformed.
	 */
	private JPanel setSubTypeTab()
	{
	    JButton newWordButton = new JButton("New");
		newWordButton.setActionCommand("newsubtype");
		newWordButton.setToolTipText("Adding a new subtype");
		newWordButton.addActionListener(this);

		typeComboBox = new TypeComboBox();
		typeComboBox.setEnabled(true);
		typeComboBox.addItemListener(new TypeComboBoxListener());

		JScrollPane mksp  = new JScrollPane(subTypeList);
		mksp.setPreferredSize(new Dimension(170,150));

		JPanel ip = new JPanel();
		newSubType = new JTextField("",10);
		newSubTypeDescr = new JTextField("",2);
		ip.add(newSubType);
		ip.add(newSubTypeDescr);
		newSubType.setPreferredSize(new Dimension(50,21));

		JPanel inputPanel = new JPanel();
       	inputPanel.setLayout(new GridBagLayout());

	   	GridBagConstraints gbc = new GridBagConstraints();
 		// The NORTHWEST anchor is replaced before any component is added with it; only the insets
 		// carry over.
 		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3,3,3,3);
		gbc.insets = insets;


    	// The label field, input row and button all go into the same cell (0,0) and are stacked
    	// only by their NORTH, CENTER and SOUTH anchors. Moving one to another gridy changes the
    	// layout.
    	gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		JTextField tf = new JTextField("For Scripts");
		tf.setEnabled(false);
		inputPanel.add(tf, gbc);

    	gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		inputPanel.add(ip, gbc);


		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		inputPanel.add(newWordButton, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		// REMAINDER makes the scroll pane the last component of its row, to the right of the
		// stacked cell.
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(mksp, gbc);

		return inputPanel;
    }

    /**
     * The label column and field column both use a seven-row grid, so the three labels line up
     * with their fields. Each row takes one seventh of the height, which leaves the lower four
     * rows empty.
     */
    private JPanel setDBTab(){
        JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridLayout(7,1));

		databaseURL = new JTextField(Main.databaseURL,35);
		databaseUser = new JTextField(Main.databaseUser,35);
		databasePassword = new JTextField(Main.databasePassword,35);

		inputPanel.add(databaseURL);
		inputPanel.add(databaseUser);
		inputPanel.add(databasePassword);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(7,1));
		labelPanel.add(new JLabel("Database-URL"));
		labelPanel.add(new JLabel("Database-User"));
		labelPanel.add(new JLabel("Database-Password"));

		panel.add(labelPanel,BorderLayout.WEST);
		panel.add(inputPanel,BorderLayout.CENTER);

		return panel;
    }

    /**
     * The checkbox starts from the user's stored flag. The combo box lists every language from
     * ModuleKey.getLangs.
     */
    private JPanel setLanguageTab(){
        JPanel panel = new JPanel();
        panel.setLayout(new GridLayout(4,1));

        askLanguage = new JCheckBox("Ask if a language is needed");
        askLanguage.setActionCommand("setAsking");
        askLanguage.addActionListener(this);
        askLanguage.setSelected(Main.user.getAskLanguage());

        Vector langs = ModuleKey.getLangs();

        defaultLanguage = new JComboBox();
        defaultLanguage.setRenderer(new BaseListRenderer());
        RecordLanguage deflang=null;
        // Looks for the language whose name equals the user's default. If several match, the last
        // one wins. If none matches, deflang stays null, which is why OK checks the selected item
        // for null before using it.
        for (int i=0;i<langs.size();i++){
            RecordLanguage lng = (RecordLanguage)langs.elementAt(i);
            if (Main.user.getDefaultLanguage().equals(lng.getName())){
                deflang=(RecordLanguage)langs.elementAt(i);
            }
            defaultLanguage.addItem(langs.elementAt(i));
        }
        defaultLanguage.setSelectedItem(deflang);

        panel.add(new JLabel(""));
        panel.add(askLanguage);


        JPanel tabPanel= new JPanel();
        FlowLayout fl = new FlowLayout();
        fl.setAlignment(FlowLayout.LEFT);
        tabPanel.setLayout(fl);

        tabPanel.add(new JLabel(""));
        tabPanel.add(new JLabel("     Default-Language"));
        tabPanel.add(defaultLanguage);

        panel.add(tabPanel);

        return panel;
    }

    /**
     * Labels, fields and buttons sit in three nine-row grids, so row i of each column lines up.
     * The order of adds must match across the three panels.
     */
    private JPanel setPathTab(){
        JPanel panel = new JPanel();
		panel.setLayout(new BorderLayout());


		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridLayout(9,1));


		text = new JTextField(20);
		text.setText(Main.textApp);
		html = new JTextField(20);
		html.setText(Main.htmlApp);
		graphic = new JTextField(20);
		graphic.setText(Main.graphicApp);
		preview = new JTextField(20);
		preview.setText(Main.previewApp);
		webDir = new JTextField(20);
		webDir.setText(Main.webDir);
		work = new JTextField(20);
		work.setText(Main.workingDir);
		archiv = new JTextField(20);
		archiv.setText(Main.archivPath);

		// The stylesheet row has a label and a field but no browse button. The button column holds
		// seven buttons for the eight fields, so this row's button cell stays empty.
		stylesheet = new JTextField(20);
		stylesheet.setText(Main.stylesheetFile);

		inputPanel.add(text);
		inputPanel.add(html);
		inputPanel.add(graphic);
		inputPanel.add(preview);
		inputPanel.add(webDir);
		inputPanel.add(work);
		inputPanel.add(archiv);
		inputPanel.add(stylesheet);

		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(9,1));
		labelPanel.add(new JLabel("Text-Editor"));
		labelPanel.add(new JLabel("HTML-Editor"));
		labelPanel.add(new JLabel("Graphic-Editor"));
		labelPanel.add(new JLabel("Preview-Browser"));
		labelPanel.add(new JLabel("Web Directory"));
		labelPanel.add(new JLabel("Work Directory"));
		labelPanel.add(new JLabel("Archiv Directory"));
		labelPanel.add(new JLabel("Stylesheet File"));

		JPanel dirButtonPanel = new JPanel();
		dirButtonPanel.setLayout(new GridLayout(9,1));

		JButton textPrgButton = new JButton("...");
		textPrgButton.setToolTipText("change the text-editor");
		textPrgButton.setActionCommand("textPrgChange");
		textPrgButton.addActionListener(this);
		dirButtonPanel.add(textPrgButton);

		JButton htmlPrgButton = new JButton("...");
		htmlPrgButton.setToolTipText("change the  html-editor");
		htmlPrgButton.setActionCommand("htmlPrgChange");
		htmlPrgButton.addActionListener(this);
		dirButtonPanel.add(htmlPrgButton);

		JButton graphicPrgButton = new JButton("...");
		graphicPrgButton.setToolTipText("change the  graphic-program");
		graphicPrgButton.setActionCommand("graphicPrgChange");
		graphicPrgButton.addActionListener(this);
		dirButtonPanel.add(graphicPrgButton);

		JButton previewPrgButton = new JButton("...");
		previewPrgButton.setToolTipText("change the preview-program");
		previewPrgButton.setActionCommand("previewPrgChange");
		previewPrgButton.addActionListener(this);
		dirButtonPanel.add(previewPrgButton);

		JButton webDirButton = new JButton("...");
		webDirButton.setToolTipText("change the web directory");
		webDirButton.setActionCommand("webDirChange");
		webDirButton.addActionListener(this);
		dirButtonPanel.add(webDirButton);

		JButton workDirButton = new JButton("...");
		workDirButton.setToolTipText("change the working directory");
		workDirButton.setActionCommand("workDirChange");
		workDirButton.addActionListener(this);
		dirButtonPanel.add(workDirButton);

		JButton archDirButton = new JButton("...");
		archDirButton.setToolTipText("change the archiv root directory");
		archDirButton.setActionCommand("archivDirChange");
		archDirButton.addActionListener(this);
		dirButtonPanel.add(archDirButton);

		panel.add(labelPanel,BorderLayout.WEST);
		panel.add(inputPanel,BorderLayout.CENTER);
		panel.add(dirButtonPanel, BorderLayout.EAST);

		return panel;
    }


	/**
	 * Fills the category combo box with every class type and shows the values of the first type in
	 * wordList. cats.elementAt(0) needs at least one class type; an empty vector throws
	 * ArrayIndexOutOfBoundsException here.
	 */
	private JPanel setClassesTab(){
		JButton newWordButton = new JButton("New");
		newWordButton.setActionCommand("newword");
		newWordButton.setToolTipText("Adding a new class");
		newWordButton.addActionListener(this);

		InfoModuleDB db = InfoModuleDB.getConnection();
		Vector cats = clsManager.getClassTypes();

		categories = new JComboBox();
		categories.setRenderer(new BaseListRenderer());
		RecordAttribute recA=null;
		for (int i=0;i<cats.size();i++) {
			recA=(RecordAttribute)cats.elementAt(i);
			categories.addItem(recA);
		}
		recA = (RecordAttribute)cats.elementAt(0);

		Vector newdat=clsManager.getClassValue(recA.getId());
		wordList.setListData(newdat);

		db.close();

		// The listener is attached only after the items are added. That way, the selection event
		// fired when the first item is added does not trigger an extra reload through
		// itemStateChanged.
		categories.addItemListener(this);

		JScrollPane mksp  = new JScrollPane(wordList);
		mksp.setPreferredSize(new Dimension(170,150));

		word = new JTextField("",10);
		word.setPreferredSize(new Dimension(50,21));


		JPanel inputPanel = new JPanel();
       	inputPanel.setLayout(new GridBagLayout());

	   	GridBagConstraints gbc = new GridBagConstraints();
 		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3,3,3,3);
		gbc.insets = insets;


    	// Same stacked single-cell layout as the subtype tab: the combo box, text field and New
    	// button are separated only by their anchors.
    	gbc.anchor = GridBagConstraints.NORTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		inputPanel.add(categories, gbc);

    	gbc.anchor = GridBagConstraints.CENTER;
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.gridwidth = 1;
		inputPanel.add(word, gbc);


		gbc.anchor = GridBagConstraints.SOUTH;
		gbc.gridx = 0;
		gbc.gridy = 0;
		inputPanel.add(newWordButton, gbc);

		gbc.gridx = 1;
		gbc.gridy = 0;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(mksp, gbc);

		return inputPanel;
	}


	/**
	 * The OK and Cancel buttons have no explicit action command, so Swing reports their label text
	 * as the command.
	 */
	public void actionPerformed(ActionEvent ev)
	{
		if (ev.getActionCommand() == "OK")
		{
		    // In connection-only mode, only the three connection fields exist, so nothing else is
		    // read or saved.
		    if (config){
		        Main.databaseURL=databaseURL.getText().trim();
               	Main.databaseUser=databaseUser.getText().trim();
               	Main.databasePassword=databasePassword.getText().trim();
               	savePropertyFile();
		    } else {
	            // The path fields are copied untrimmed and saved before the connection check. Path
	            // changes therefore persist even if the user then accepts a connection change and
	            // the JVM exits.
	            Main.textApp = text.getText();
                Main.htmlApp = html.getText();
                Main.graphicApp = graphic.getText();
                Main.previewApp = preview.getText();
                Main.webDir = webDir.getText();
                Main.archivPath = archiv.getText();
                Main.workingDir = work.getText();
	            Main.stylesheetFile = stylesheet.getText();
                savePropertyFile();

                // The text is trimmed before comparing. A value that differs only by surrounding
                // spaces, such as " jdbc:x" versus "jdbc:x", counts as unchanged and raises no
                // prompt.
                if (!Main.databaseURL.equals(databaseURL.getText().trim())
      	        		|| !Main.databaseUser.equals(databaseUser.getText().trim())
      	        		|| !Main.databasePassword.equals(databasePassword.getText().trim())){
                    int answer= JOptionPane.showConfirmDialog(MainFrame.getInstance(),"Do you really want to change the database-connection ?");
                    // On Yes, the new connection is saved and the JVM exits, so it only takes
                    // effect at the next start. On No or Cancel, Main keeps the old values and the
                    // rest of OK continues.
                    if (answer==JOptionPane.YES_OPTION){
                        Main.databaseURL=databaseURL.getText().trim();
                	    Main.databaseUser=databaseUser.getText().trim();
                	    Main.databasePassword=databasePassword.getText().trim();
                        savePropertyFile();
                        JOptionPane.showMessageDialog(null,"You had to restart the application","Restart",JOptionPane.INFORMATION_MESSAGE);
                        System.exit(0);
                    }
                }
	            // Lets the using panel pick up class values added on the Classes tab.
	            UsingPanel.getInstance().reloadClasses();
    	        InfoModuleDB db = InfoModuleDB.getConnection();
           		db.close();
                // The language choice is stored on the user object and then written to the
                // database under the user's shortcut. When no language is selected, the previous
                // default name is kept.
                Main.user.setAskLanguage(askLanguage.isSelected());
                if (defaultLanguage.getSelectedItem() != null)
                    Main.user.setDefaultLanguage(((RecordLanguage)defaultLanguage.getSelectedItem()).getName());
                db.setLanguageSetting(Main.user.getShortcut(), Main.user.getAskLanguage(), Main.user.getDefaultLanguage());
		    }
            // Closing the modal dialog lets the constructor's show() return.
            dispose();

		} else if (ev.getActionCommand() == "Cancel") {
			dispose();
		} else if (ev.getActionCommand()=="setAsking") {
	        // When asking is on, the default language combo box is disabled.
	        if (askLanguage.isSelected()){
	            defaultLanguage.setEnabled(false);
	        } else {
	            defaultLanguage.setEnabled(true);
	        }
        } else if (ev.getActionCommand() == "webDirChange") {
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(Main.webDir));
            chooser.removeChoosableFileFilter(chooser.getFileFilter());
            chooser.addChoosableFileFilter(new DirectoryFilter());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file=chooser.getSelectedFile();
                String filename= file.getPath();
                webDir.setText(filename);
            }
        } else if (ev.getActionCommand().equals("archivDirChange")){
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(Main.archivPath));
            chooser.removeChoosableFileFilter(chooser.getFileFilter());
            chooser.addChoosableFileFilter(new DirectoryFilter());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file=chooser.getSelectedFile();
                String filename= file.getPath();
                archiv.setText(filename);
            }

        } else if (ev.getActionCommand().equals("textPrgChange")){
            // No selection mode is set, so the chooser keeps its default of files only. Starting
            // from a program path opens its parent folder, because JFileChooser uses the parent
            // when it is given a file.
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(Main.textApp));
            chooser.removeChoosableFileFilter(chooser.getFileFilter());
            chooser.addChoosableFileFilter(new ProgramFilter());

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file=chooser.getSelectedFile();
                String filename= file.getPath();
                text.setText(filename);
            }
        } else if (ev.getActionCommand() == "htmlPrgChange") {
            // Same pattern as the text editor, for the HTML editor field.
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(Main.htmlApp));
            chooser.removeChoosableFileFilter(chooser.getFileFilter());
            chooser.addChoosableFileFilter(new ProgramFilter());

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file=chooser.getSelectedFile();
                String filename= file.getPath();
                html.setText(filename);
            }

        } else if (ev.getActionCommand() == "graphicPrgChange") {
            // Same pattern, for the graphic program field.
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(Main.graphicApp));
            chooser.removeChoosableFileFilter(chooser.getFileFilter());
            chooser.addChoosableFileFilter(new ProgramFilter());

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file=chooser.getSelectedFile();
                String filename= file.getPath();
                graphic.setText(filename);
            }
        } else if (ev.getActionCommand() == "previewPrgChange") {
            // Same pattern, for the preview browser field.
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(Main.previewApp));
            chooser.removeChoosableFileFilter(chooser.getFileFilter());
            chooser.addChoosableFileFilter(new ProgramFilter());

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file=chooser.getSelectedFile();
                String filename= file.getPath();
                preview.setText(filename);
            }
        } else if (ev.getActionCommand() == "workDirChange") {
            // Same directory-only pattern as the web directory, for the working directory field.
            JFileChooser chooser = new JFileChooser();
            chooser.setCurrentDirectory(new File(Main.workingDir));
            chooser.removeChoosableFileFilter(chooser.getFileFilter());
            chooser.addChoosableFileFilter(new DirectoryFilter());
            chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);

            int returnVal = chooser.showOpenDialog(this);
            if(returnVal == JFileChooser.APPROVE_OPTION) {
                File file=chooser.getSelectedFile();
                String filename= file.getPath();
                work.setText(filename);
            }
        } else if (ev.getActionCommand().equals("newsubtype")) {
            InfoModuleDB db = InfoModuleDB.getConnection();

            String name = newSubType.getText();
            String des = newSubTypeDescr.getText();

            // The shortcut is upper-cased before checking, so "ab" is tested and stored as "AB". A
            // value such as "abc" fails the two-character test.
            des=des.toUpperCase();

            if(des.trim().length()==2) {
				if(onlyOne(des) ) {
					// The record is added to both vectors and the list is refreshed before
					// insertBehave writes it. The shortcut is appended to descriptions last, so a
					// later New with "AB" is rejected by onlyOne. The name is not checked.
					RecordBehave newRecordBehave = db.getNewRecordBehave(name, des);
					newSubTypes.add(newRecordBehave);
					displaySubTypes.add(newRecordBehave);
					subTypeList.setListData(displaySubTypes);

					db.insertBehave(newRecordBehave);
					descriptions.add(des);
				} else {
					JOptionPane.showMessageDialog(null,
                    "There is already a item with '"+des+"' !");
				}
			} else {
				JOptionPane.showMessageDialog(null,
                    "The Shurtcut is not 2 characters long !");
			}
        } else if (ev.getActionCommand().equals("newword")){
            String newWord = word.getText();

            // Uses the category currently selected in the combo box. That selection is never null
            // here, because setClassesTab adds at least one item.
            int cat = ((RecordAttribute)categories.getSelectedItem()).getId();

            boolean result = clsManager.addClassValue(newWord, null, cat);

            // On success the list is reloaded from the class manager for the same category. A
            // false result leaves the list unchanged and shows no message.
            if(result){
            	Vector classes = clsManager.getClassValue(cat);
            	wordList.setListData(classes);
            }


        }
    }

    /**
     * Returns false if any stored shortcut equals des exactly, case-sensitively; an empty vector
     * gives true. With descriptions ["AB","CD"], "CD" gives false and "EF" gives true. The loop
     * keeps scanning after a match, but the result is the same.
     */
    private boolean onlyOne(String des) {
		boolean res = true;
		for(int i = 0; i < descriptions.size(); i++) {
			String d = (String) descriptions.elementAt(i);
			if(des.equals(d)) {
				res = false;
			}
		}

		return res;
	}

    // Dumps the properties to stdout without the database password
    private static void listWithoutPassword(Properties p) {
        // The key is removed from a clone, so p still carries the password when it is stored.
        Properties shown = (Properties) p.clone();
        shown.remove("DatabasePassword");
        shown.list(System.out);
    }

    /**
     * Reads the existing config file, overwrites the listed keys and writes the file back, so keys
     * not set here survive. The file is found through the user.dir system property, not
     * Main.workingDir. If it is missing, the error is logged and nothing is created or written.
     */
    private void savePropertyFile(){
        try {
			String homeDir=System.getProperty("user.dir");
			FileInputStream propInFile = new FileInputStream(homeDir+File.separator+"config"+File.separator+"oscar.cfg");
			Properties p = new Properties();
			p.load(propInFile);
			propInFile.close();
			// Logs the properties before and after the update, minus the password, so the change
			// can be seen in the console.
			listWithoutPassword(p);

			p.setProperty("graphicApp",Main.graphicApp);
			p.setProperty("htmlApp",Main.htmlApp);
			p.setProperty("textApp",Main.textApp);
			p.setProperty("previewApp",Main.previewApp);
			p.setProperty("workingDir",Main.workingDir);
			p.setProperty("webDir",Main.webDir);
			p.setProperty("DatabaseURL",Main.databaseURL);
			p.setProperty("DatabaseUser",Main.databaseUser);
			p.setProperty("DatabasePassword",Main.databasePassword);
			p.setProperty("picarchiv",Main.archivPath);
			// The caption length and debug level are saved from their current values; this dialog
			// offers no way to edit them.
			p.setProperty("shortcaptionlength",""+Main.shortCaptionLength);
			p.setProperty("debuglevel",""+Log.debugLevel);
			p.setProperty("stylesheetFile", Main.stylesheetFile);


			listWithoutPassword(p);
			FileOutputStream propOutFile =new FileOutputStream(homeDir+File.separator+"config"+File.separator+"oscar.cfg");
			p.store(propOutFile,"config-file for oscar");

			propOutFile.close();

		} catch (FileNotFoundException e) {
			Log.error("Can't find 'oscar.cfg'.");
		} catch (IOException e) {
			Log.error("I/O failed.");
		}
		// Runs whether or not the save succeeded, so the picture directory always follows the
		// working directory after OK.
		Main.pictureDir=Main.workingDir;
    }

	/**
	 * Serves only the categories combo box. A selection change fires DESELECTED for the old item
	 * and SELECTED for the new one, so the check keeps the list from being reloaded twice.
	 */
	public void itemStateChanged(ItemEvent e) {
		if(e.getStateChange() == ItemEvent.SELECTED){
			int item = ((RecordAttribute)e.getItem()).getId();
			Log.message("Propterydialog: " + item);

			Vector classes = clsManager.getClassValue(item);

			wordList.setListData(classes);

		}
	}
	
	/**
	 * Reloads subTypeList with the subtypes of the chosen infobit type, or with an empty vector
	 * when the database returns null or none. It leaves displaySubTypes and descriptions
	 * unchanged, so the duplicate check still uses the shortcuts loaded for "SC".
	 */
	class TypeComboBoxListener implements ItemListener
	{
		public void itemStateChanged(ItemEvent e) 
		{
			if (e.getStateChange() == ItemEvent.SELECTED) 
			{
				RecordInfobitType item = (RecordInfobitType)e.getItem();			
				
				InfoModuleDB db = InfoModuleDB.getConnection();				
				Vector subTypes =db.getInfobitSubtypes(item);
				
				if (subTypes != null && subTypes.size() != 0)
				    subTypeList.setListData(subTypes);
				else
					subTypeList.setListData(new Vector());
			}
		}	
	}
	
}
