/*
 * Shows a modal, tabbed dialog for creating new info modules: single-file modules (animation,
 * literature, picture, table, text, video), scripts, and composite picture bundles, picture packs,
 * lingo packs, animation bundles and video bundles. Each tab's Create handler checks its inputs,
 * calls a creation helper, and disposes the dialog; errors leave it open. The single-module helper
 * and the five bundle helpers follow the same sequence: build an InfoModule, store its content and
 * expose in the database, reread it, add it to the preselection list, put it on the module
 * clipboard, and fire a module-change notification. Members chosen for bundles and packs are held
 * in shared ModuleKey fields that actionPerformed fills from database pickers or freshly loaded
 * picture files. The creation helpers read those fields when Create is pressed.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordBehave;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.AnimationBundle;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.LingoPack;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PicPack;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.database.VideoBundle;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.AnimationFileFilter;
import de.zenvidex.oscar.ui.BaseListRenderer;
import de.zenvidex.oscar.ui.ImageFileFilter;
import de.zenvidex.oscar.ui.LastScripts;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.TextFileFilter;
import de.zenvidex.oscar.ui.panels.moduleinfo.SubTypeComboBox;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Acts as the ActionListener for every bundle, pack and lingo button that sets an action command,
 * and is passed to the SubTypeComboBox as its SaveRequestListener.
 */
public class CreateInfoModuleDialog extends JDialog implements ItemListener,
		ActionListener, SaveRequestListener {

	/**
	 * Created at field initialisation, so it exists before createAniPanel lays it out; the
	 * animation Create handler parses its text as an int.
	 */
	private final JTextField widthField = new JTextField(15);

	/**
	 * Parsed together with widthField; if either value fails to parse, the animation Create is
	 * rejected.
	 */
	private final JTextField heightField = new JTextField(15);

	/**
	 * Holds the path picked through fileChoosing("AN"). It is not editable, so the chooser is the
	 * only way to fill it.
	 */
	private JTextField aniFileField;

	/**
	 * Read by the script Create handler as the module name; saveRequest overwrites its whole text
	 * with a subtype prefix.
	 */
	private JTextField scriptNameField;

	private JTextField scriptFileField;

	/**
	 * Enabled, and given a white background, only while literatureFileLoading is ticked;
	 * fileChoosing("LI") writes the chosen path here.
	 */
	private JTextField literatureFileField;

	/**
	 * When unticked, the literature module is created with no file and therefore with empty
	 * content.
	 */
	private JCheckBox literatureFileLoading;

	private JTextField textFileField;

	private JCheckBox textFileLoading;

	private JTextField tableFileField;

	private JCheckBox tableFileLoading;

	/**
	 * Filled by fileChoosing("IJ"). Besides being the Create source, archiv reads it as the file
	 * to copy into the archive.
	 */
	private JTextField pictureFileField;

	private JTextField videoFileField;

	/**
	 * The small, medium and large fields show the short key strings of the keys in small, medium
	 * and large, or an empty string after a picker returns nothing and no key was held.
	 */
	private JTextField smallField;

	private JTextField mediumField;

	private JTextField largeField;

	private JTextField stillField;

	private JTextField animationField;

	private JTextField firstField;

	private JTextField secondField;

	private JTextField stillVField;

	private JTextField videoField;

	/**
	 * The ModuleKey fields start as null and keep a key once a picker or file load supplies one; a
	 * cancelled picker leaves the previous key in place. The bundle and pack creators read them as
	 * they stand when Create is pressed, null included.
	 */
	private ModuleKey video;

	private ModuleKey stillVideo;

	private ModuleKey animation;

	private ModuleKey stillAni;

	private ModuleKey small;

	private ModuleKey medium;

	private ModuleKey large;

	private ModuleKey first;

	private ModuleKey second;

	/**
	 * The displayed list and the two vectors stay parallel: the "textModules" branch appends a
	 * record to lingoRecList and its key to lingoKeyList together, so index i in one matches index
	 * i in the other.
	 */
	private JList list;

	private Vector lingoRecList;

	private Vector lingoKeyList;

	private SubTypeComboBox moduleSubType;

	/**
	 * Static and overwritten by every constructor call; fileChoosing uses it as the parent of its
	 * file chooser.
	 */
	private static CreateInfoModuleDialog exemplar;

	/**
	 * Delegates to the one-argument constructor with an empty string.
	 */
	public CreateInfoModuleDialog() {
		this("");
	}

	/**
	 * Builds all twelve tabs, with each create…Panel method assigning the fields its tab uses,
	 * then sizes and shows the dialog. Because setModal(true) runs before show, constructing the
	 * dialog blocks the caller until a handler disposes it.
	 */
	public CreateInfoModuleDialog(String info) {
		super(MainFrame.getInstance(), "Create InfoModule");

		// Set before the panels are built, so the instance is in place before any chooser button
		// can be pressed.
		exemplar = this;

		JTabbedPane tabbedPane = new JTabbedPane();
		String[] types = { "TB", "AN", "IJ", "IG", "TH", "TX", "TP", "SC",
				"VI", "LI" };

		// Tab positions follow the order of these addTab calls; the tooltip is the last argument
		// to each call.
		tabbedPane.addTab("Animation", new ImageIcon(Main.animationIcon),
				createAniPanel(), "create an new animation-module");
		tabbedPane.addTab("Literature", new ImageIcon(Main.literatureIcon),
				createLitPanel(), "create an new literature-module");
		tabbedPane.addTab("Picture", new ImageIcon(Main.pictureIcon),
				createPicPanel(), "create an new picture-module");
		tabbedPane.addTab("Script", new ImageIcon(Main.scriptIcon),
				createScriptPanel(), "create an new script");
		tabbedPane.addTab("Table", new ImageIcon(Main.tableIcon),
				createTablePanel(), "create an new table-module");
		tabbedPane.addTab("Textmodule", new ImageIcon(Main.documentIcon),
				createTextPanel(), "create an new text-module");
		tabbedPane.addTab("Video", new ImageIcon(Main.filmIcon),
				createVideoPanel(), "create an new video-module");
		tabbedPane.addTab("Imagebundle", new ImageIcon(Main.pictureBundleIcon),
				createPicBundlePanel(), "create an new image-bundle");
		tabbedPane.addTab("Lingopack", new ImageIcon(Main.lingoIcon),
				createLingopackPanel(), "create an new lingo-pack");
		tabbedPane.addTab("Animationbundle", new ImageIcon(
				Main.animationBundleIcon), createAniBundlePanel(),
				"create an new animation-bundle");
		tabbedPane.addTab("Picturepack",
				new ImageIcon(Main.pictureBundleIcon), createPicPackPanel(),
				"create an new image-pack");
		tabbedPane.addTab("Videobundle", new ImageIcon(Main.filmIcon),
				createVideoBundlePanel(), "create an new video-bundle");

		getContentPane().add(tabbedPane);

		// Must come before show(); otherwise the dialog would open modeless and the constructor
		// would return at once.
		setModal(true);

		// Fixed 450 by 250 size that cannot be resized, centred on the main frame.
		setSize(450, 250);
		setResizable(false);
		setLocationRelativeTo(MainFrame.getInstance());
		show();
	}

	/**
	 * the Animation-Panel
	 * 
	 * @return JPanel
	 */
	private JPanel createAniPanel() {
		// Not editable but enabled with a white background, so it looks active from the start,
		// unlike the literature, table and text fields, which stay grey until their checkboxes are
		// ticked.
		aniFileField = new JTextField(20);
		aniFileField.setEditable(false);
		aniFileField.setEnabled(true);
		aniFileField.setBackground(Color.white);

		// The preferred, maximum and minimum sizes are all 30 by 22, pinning the button to that
		// size in any layout.
		final JButton fileSelectButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		fileSelectButton.setToolTipText("Select a Animation-File");
		fileSelectButton.setPreferredSize(new Dimension(30, 22));
		fileSelectButton.setMaximumSize(new Dimension(30, 22));
		fileSelectButton.setMinimumSize(new Dimension(30, 22));
		fileSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChoosing("AN");
			}
		});

		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		JPanel inputPanel = new JPanel();
		JPanel filePanel = new JPanel();
		filePanel.add(aniFileField);
		filePanel.add(fileSelectButton);

		JButton createButton = new JButton("Create");
		// Validation order: both dimensions first, then the file. Any parse exception, including
		// empty text, shows "no valid dimension-values" and returns, so a width of "320" with a
		// blank height creates nothing. A missing file stops creation the same way; only a fully
		// valid form reaches createInfoModule and dispose.
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int height = 0;
				int width = 0;
				try {
					width = Integer.parseInt(widthField.getText());
					height = Integer.parseInt(heightField.getText());
				} catch (Exception ex) {
					new Error(MainFrame.getInstance(), "no valid dimension-values");
					return;
				}
				String filename = aniFileField.getText();
				ModuleFile fileIn = new ModuleFile(filename);
				if (!fileIn.exists()) {
					new Error(MainFrame.getInstance(), "no valid file");
					return;
				}
				// Passes an empty name; of the types this dialog creates, only "AN" has its width
				// and height applied in createInfoModule.
				createInfoModule("AN", width, height, fileIn, "");
				dispose();
			}
		});

		// Each row is a label added with gridwidth 1 followed by a component added with REMAINDER,
		// which ends the row; this gives the rows Width, Height and File.
		inputPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("Width:"), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(widthField, gbc);
		widthField.setToolTipText("Width of the Animation");
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("Height:"), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(heightField, gbc);
		heightField.setToolTipText("Height of the Animation");
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("File:"), gbc);
		// The file row gets zero insets while the rows above keep 3-pixel insets.
		insets = new Insets(0, 0, 0, 0);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(filePanel, gbc);

		newPanel.add(inputPanel, BorderLayout.CENTER);
		newPanel.add(createButton, BorderLayout.SOUTH);
		return newPanel;
	}

	/**
	 * The file button starts disabled and is switched together with literatureFileField by the
	 * Fileloading checkbox.
	 */
	private JPanel createLitPanel() {
		final JButton fileSelectButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		fileSelectButton.setToolTipText("Select a File with Literature-Information");
		fileSelectButton.setPreferredSize(new Dimension(30, 22));
		fileSelectButton.setMaximumSize(new Dimension(30, 22));
		fileSelectButton.setMinimumSize(new Dimension(30, 22));
		fileSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChoosing("LI");
			}
		});
		fileSelectButton.setEnabled(false);

		literatureFileField = new JTextField(20);
		literatureFileField.setEditable(false);
		literatureFileField.setEnabled(false);
		literatureFileField.setBackground(Color.lightGray);

		literatureFileLoading = new JCheckBox("Fileloading");
		// Keeps the button, the field's enabled state and its background (white when active, light
		// grey when not) in step with the checkbox.
		literatureFileLoading.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (literatureFileLoading.isSelected()) {
					fileSelectButton.setEnabled(true);
					literatureFileField.setEnabled(true);
					literatureFileField.setBackground(Color.white);
				}// if
				else {
					fileSelectButton.setEnabled(false);
					literatureFileField.setEnabled(false);
					literatureFileField.setBackground(Color.lightGray);
				}// else
			}// actionPerformed
		});

		JPanel filePanel = new JPanel();
		filePanel.add(literatureFileField);
		filePanel.add(fileSelectButton);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(literatureFileLoading, gbc);
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("File:"), gbc);
		insets = new Insets(0, 0, 0, 0);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(filePanel, gbc);

		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		JButton createButton = new JButton("Create");
		// The file is checked only when file loading is ticked. When it isn't, fileIn is set to
		// null even though a ModuleFile was built from the field's text, so createInfoModule
		// stores empty content.
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String filename = literatureFileField.getText();
				ModuleFile fileIn = new ModuleFile(filename);
				if (literatureFileLoading.isSelected() && !fileIn.exists()) {
					new Error(MainFrame.getInstance(), "no valid file");
					return;
				}
				if (!literatureFileLoading.isSelected())
					fileIn = null; // no fileloading
				// Zero width and height, because createInfoModule uses them only for "AN".
				createInfoModule("LI", 0, 0, fileIn, "");
				dispose();
			}
		});

		newPanel.add(inputPanel, BorderLayout.CENTER);
		newPanel.add(createButton, BorderLayout.SOUTH);
		return newPanel;
	}

	/**
	 * Unlike the literature, table and text tabs, a file is always required here; there is no
	 * loading checkbox.
	 */
	private JPanel createPicPanel() {
		final JButton fileSelectButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		fileSelectButton.setToolTipText("Select a Picture-File");
		fileSelectButton.setPreferredSize(new Dimension(30, 22));
		fileSelectButton.setMaximumSize(new Dimension(30, 22));
		fileSelectButton.setMinimumSize(new Dimension(30, 22));
		fileSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChoosing("IJ");
			}
		});

		pictureFileField = new JTextField(20);
		pictureFileField.setEditable(false);
		pictureFileField.setEnabled(true);
		pictureFileField.setBackground(Color.white);

		JPanel filePanel = new JPanel();
		filePanel.add(pictureFileField);
		filePanel.add(fileSelectButton);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("File:"), gbc);
		insets = new Insets(0, 0, 0, 0);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(filePanel, gbc);

		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {

				String filename = pictureFileField.getText();
				ModuleFile fileIn = new ModuleFile(filename);
				if (!fileIn.exists()) {
					new Error(MainFrame.getInstance(), "no valid file");
					return;
				}
				// The picture type comes from the file rather than from the tab. createInfoModule
				// adds a ".jpeg" archive name for "IJ" and ".gif" for "IG" before archiving.
				String type = fileIn.getTypeOfPicture();// IJ oder IG
				createInfoModule(type, 0, 0, fileIn, "");
				dispose();
			}
		});

		newPanel.add(inputPanel, BorderLayout.CENTER);
		newPanel.add(createButton, BorderLayout.SOUTH);
		return newPanel;
	}

	/**
	 * Three-row layout: labels on the west, key fields in the centre, and a database/load button
	 * pair per row on the east.
	 */
	private JPanel createPicBundlePanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// textfields
		JPanel inputPanel = new JPanel();
		// Uses the same row count and 5/15 gaps as labelPanel and dirButtonPanel, so the three
		// columns line up row by row.
		inputPanel.setLayout(new GridLayout(3, 1, 5, 15));
		smallField = new JTextField(20);
		smallField.setEditable(false);
		if (small != null) {
			smallField.setText(small.getShortKeyString());
		}
		// After this line the small field displays "automatic", whatever key string the lines
		// above may have set.
		smallField.setText("automatic");
		mediumField = new JTextField(20);
		mediumField.setEditable(false);
		if (medium != null) {
			mediumField.setText(medium.getShortKeyString());
		}
		largeField = new JTextField(20);
		largeField.setEditable(false);
		if (large != null) {
			largeField.setText(large.getShortKeyString());
		}
		inputPanel.add(smallField);
		inputPanel.add(mediumField);
		inputPanel.add(largeField);
		JPanel labelPanel = new JPanel();

		labelPanel.setLayout(new GridLayout(3, 1, 5, 15));
		labelPanel.add(new JLabel("Small-Version"));
		labelPanel.add(new JLabel("Medium-Version"));
		labelPanel.add(new JLabel("Large-Version"));

		JPanel dirButtonPanel = new JPanel();
		// Three rows by two columns, so each row holds a database button followed by a load
		// button, in the order small, medium, large.
		dirButtonPanel.setLayout(new GridLayout(3, 2, 5, 15));

		JButton smallButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		smallButton.setToolTipText("Select a existing Picture from the Database");
		// The action command routes clicks to this class's actionPerformed, which picks a picture
		// from the database and stores it in small.
		smallButton.setActionCommand("smallPic");
		smallButton.addActionListener(this);
		// Both small-row buttons start disabled; the medium and large rows are enabled.
		smallButton.setEnabled(false);
		dirButtonPanel.add(smallButton);

		JButton smallLoadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		smallLoadButton.setToolTipText("Select a Picture-File");
		smallLoadButton.setActionCommand("loadSmallPic");
		smallLoadButton.addActionListener(this);
		smallLoadButton.setEnabled(false);
		dirButtonPanel.add(smallLoadButton);

		JButton mediumButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		mediumButton.setToolTipText("Select a existing Picture from the Database");
		mediumButton.setActionCommand("mediumPic");
		mediumButton.addActionListener(this);
		dirButtonPanel.add(mediumButton);
		
		JButton mediumLoadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		mediumLoadButton.setToolTipText("Select a Picture-File");
		mediumLoadButton.setActionCommand("loadMediumPic");
		mediumLoadButton.addActionListener(this);
		dirButtonPanel.add(mediumLoadButton);
		
		JButton largeButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		largeButton.setToolTipText("Select a existing Picture from the Database");
		largeButton.setActionCommand("largePic");
		largeButton.addActionListener(this);
		dirButtonPanel.add(largeButton);
		
		JButton largeLoadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		largeLoadButton.setToolTipText("Select a Picture-File");
		largeLoadButton.setActionCommand("loadLargePic");
		largeLoadButton.addActionListener(this);
		dirButtonPanel.add(largeLoadButton);
		
		JButton createButton = new JButton("Create");
		// Creates the bundle from the keys in small, medium and large as they are now and closes
		// the dialog without checking whether any was chosen.
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createPicBundle();
				dispose();
			}
		});

		mainPanel.add(labelPanel, BorderLayout.WEST);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(dirButtonPanel, BorderLayout.EAST);
		mainPanel.add(createButton, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * Two slots, photo and technical, each filled only from an existing picture bundle picked with
	 * SelectPicBundle; first becomes slot 0 and second slot 1 in createPicPack.
	 */
	private JPanel createPicPackPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// textfields
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridLayout(2, 1, 5, 15));
		firstField = new JTextField(20);
		firstField.setEditable(false);
		if (first != null) {
			firstField.setText(first.getShortKeyString());
		}
		secondField = new JTextField(20);
		secondField.setEditable(false);
		if (second != null) {
			secondField.setText(second.getShortKeyString());
		}
		inputPanel.add(firstField);
		inputPanel.add(secondField);
		JPanel labelPanel = new JPanel();

		labelPanel.setLayout(new GridLayout(2, 1, 5, 15));
		labelPanel.add(new JLabel("Photo-Version"));
		labelPanel.add(new JLabel("Techn.-Version"));

		JPanel dirButtonPanel = new JPanel();
		// A single column, because each slot has only a database button and no file-load button.
		dirButtonPanel.setLayout(new GridLayout(2, 1, 5, 15));

		JButton firstButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		firstButton.setToolTipText("Select a existing PictureBundle from the Database");
		firstButton.setActionCommand("firstBundle");
		firstButton.addActionListener(this);
		dirButtonPanel.add(firstButton);

		JButton secondButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		secondButton.setToolTipText("Select a existing PictureBundle from the Database");
		secondButton.setActionCommand("secondBundle");
		secondButton.addActionListener(this);
		dirButtonPanel.add(secondButton);

		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createPicPack();
				dispose();
			}
		});

		mainPanel.add(labelPanel, BorderLayout.WEST);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(dirButtonPanel, BorderLayout.EAST);
		mainPanel.add(createButton, BorderLayout.SOUTH);
		return mainPanel;
	}

	private JPanel createLingopackPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// The list and both vectors are created fresh here, so each dialog starts with an empty
		// lingo selection.
		list = new JList();
		lingoRecList = new Vector();
		lingoKeyList = new Vector();
		list.setCellRenderer(new BaseListRenderer());

		JPanel buttonPanel = new JPanel();
		buttonPanel.setLayout(new GridLayout(2, 1));

		JButton dbButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		dbButton.setToolTipText("Select a existing Picture from the Database");
		// "textModules" makes actionPerformed open SelectText and append the chosen text module to
		// the list.
		dbButton.setActionCommand("textModules");
		dbButton.addActionListener(this);
		buttonPanel.add(dbButton);

		JButton loadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		loadButton.setToolTipText("Select a Picture-File");
		loadButton.setActionCommand("loadSmallPic");
		loadButton.addActionListener(this);

		mainPanel.add(buttonPanel, BorderLayout.EAST);
		mainPanel.add(list, BorderLayout.CENTER);
		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// createLingo adds every key from lingoKeyList in the order they were picked; with
				// none picked, the pack is created with no members.
				createLingo();
				dispose();
			}
		});
		mainPanel.add(createButton, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * the Script-Panel
	 * 
	 * @return JPanel
	 */
	private JPanel createScriptPanel() {
		// Created before the SubTypeComboBox that receives this dialog, so scriptNameField is
		// already set whenever saveRequest runs after this point.
		scriptNameField = new JTextField(20);
		moduleSubType = new SubTypeComboBox(this);
		// Gives the combo box the name field's preferred width so both controls in the form line
		// up.
		moduleSubType.setPreferredSize(new Dimension(scriptNameField
				.getPreferredSize().width, moduleSubType.getPreferredSize().height));

		InfoModuleDB db = InfoModuleDB.getConnection();
		// The subtypes offered are those stored in the database for info type "SC".
		RecordInfobitType type = db.getInfTypeByName("SC");
		Vector subTypes = db.getInfobitSubtypes(type);
		// Clears the box, inserts a blank RecordBehave entry first, then adds the database
		// subtypes in the order the database returns them.
		moduleSubType.removeAllItems();
		moduleSubType.addItem(new RecordBehave(0, " ", 0, " "));
		for (int i = 0; i < subTypes.size(); i++)
			moduleSubType.addItem(subTypes.elementAt(i));

		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		new JLabel("Name:");
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;

		// Two form rows: Subtype with the combo box, then Name with the text field.
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("Subtype:"), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(moduleSubType, gbc);
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("Name:"), gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(scriptNameField, gbc);
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		gbc.gridwidth = 1;

		insets = new Insets(0, 0, 0, 0);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;

		newPanel.add(inputPanel, BorderLayout.CENTER);
		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			// Rejects a name that is blank after trimming (e.g. "   "). Scripts never load a file,
			// so createInfoModule gets null, stores empty content, and uses the typed name as the
			// module name.
			public void actionPerformed(ActionEvent e) {
				String name = scriptNameField.getText();
				if (name.trim().length() < 1) {
					new Error(MainFrame.getInstance(), "no valid name");
					return;
				}
				ModuleFile fileIn = null;// actually no filename is used
				fileIn = null;// no fileloading
				createInfoModule("SC", 0, 0, fileIn, name);
				dispose();
			}
		});
		// add create-Button in panel
		newPanel.add(createButton, BorderLayout.SOUTH);
		return newPanel;
	}

	/**
	 * Same checkbox-gated file pattern as the literature tab, creating module type "TB".
	 */
	private JPanel createTablePanel() {
		final JButton fileSelectButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		fileSelectButton.setToolTipText("Select a Text-File with a Table");
		fileSelectButton.setPreferredSize(new Dimension(30, 22));
		fileSelectButton.setMaximumSize(new Dimension(30, 22));
		fileSelectButton.setMinimumSize(new Dimension(30, 22));
		fileSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChoosing("TB");
			}
		});
		fileSelectButton.setEnabled(false);

		tableFileField = new JTextField(20);
		tableFileField.setEditable(false);
		tableFileField.setEnabled(false);
		tableFileField.setBackground(Color.lightGray);

		tableFileLoading = new JCheckBox("Fileloading");
		tableFileLoading.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (tableFileLoading.isSelected()) {
					fileSelectButton.setEnabled(true);
					tableFileField.setEnabled(true);
					tableFileField.setBackground(Color.white);
				}// if
				else {
					fileSelectButton.setEnabled(false);
					tableFileField.setEnabled(false);
					tableFileField.setBackground(Color.lightGray);
				}// else
			}// actionPerformed
		});

		JPanel filePanel = new JPanel();
		filePanel.add(tableFileField);
		filePanel.add(fileSelectButton);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(tableFileLoading, gbc);
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("File:"), gbc);
		insets = new Insets(0, 0, 0, 0);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(filePanel, gbc);

		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String filename = tableFileField.getText();
				ModuleFile fileIn = new ModuleFile(filename);
				// A missing file matters only while Fileloading is ticked; unticked, the table is
				// created empty.
				if (tableFileLoading.isSelected() && !fileIn.exists()) {
					new Error(MainFrame.getInstance(), "no valid file");
					return;
				}
				if (!tableFileLoading.isSelected())
					fileIn = null; // no fileloading
				createInfoModule("TB", 0, 0, fileIn, "");

				dispose();
			}
		});

		newPanel.add(inputPanel, BorderLayout.CENTER);
		newPanel.add(createButton, BorderLayout.SOUTH);
		return newPanel;
	}

	/**
	 * The file button opens fileChoosing("TP") for the text filter and textFileField, but the
	 * module is created with type "TH".
	 */
	private JPanel createTextPanel() {
		final JButton fileSelectButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		fileSelectButton.setToolTipText("Select a Text-File");
		fileSelectButton.setPreferredSize(new Dimension(30, 22));
		fileSelectButton.setMaximumSize(new Dimension(30, 22));
		fileSelectButton.setMinimumSize(new Dimension(30, 22));
		fileSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChoosing("TP");
			}
		});
		fileSelectButton.setEnabled(false);

		textFileField = new JTextField(20);
		textFileField.setEditable(false);
		textFileField.setEnabled(false);
		textFileField.setBackground(Color.lightGray);

		textFileLoading = new JCheckBox("Fileloading");
		textFileLoading.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				if (textFileLoading.isSelected()) {
					fileSelectButton.setEnabled(true);
					textFileField.setEnabled(true);
					textFileField.setBackground(Color.white);
				}// if
				else {
					fileSelectButton.setEnabled(false);
					textFileField.setEnabled(false);
					textFileField.setBackground(Color.lightGray);
				}// else
			}// actionPerformed
		});

		JPanel filePanel = new JPanel();
		filePanel.add(textFileField);
		filePanel.add(fileSelectButton);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(textFileLoading, gbc);
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("File:"), gbc);
		insets = new Insets(0, 0, 0, 0);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(filePanel, gbc);

		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String filename = textFileField.getText();
				ModuleFile fileIn = new ModuleFile(filename);
				// A missing file blocks creation only while Fileloading is ticked; otherwise
				// fileIn becomes null and the content is empty.
				if (textFileLoading.isSelected() && !fileIn.exists()) {
					new Error(MainFrame.getInstance(), "no valid file");
					return;
				}
				if (!textFileLoading.isSelected())
					fileIn = null; // no fileloading
				createInfoModule("TH", 0, 0, fileIn, "");
				dispose();
			}
		});

		newPanel.add(inputPanel, BorderLayout.CENTER);
		newPanel.add(createButton, BorderLayout.SOUTH);
		return newPanel;
	}

	/**
	 * Two-row bundle form pairing a still picture with an animation; createAniBundle reads the
	 * stillAni and animation fields.
	 */
	private JPanel createAniBundlePanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// textfields
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridLayout(2, 1, 5, 15));
		stillField = new JTextField(20);
		stillField.setEditable(false);
		if (stillAni != null) {
			stillField.setText(stillAni.getShortKeyString());
		}
		// After this line the still field displays "automatic", whatever key string was set just
		// above.
		stillField.setText("automatic");
		animationField = new JTextField(20);
		animationField.setEditable(false);
		if (animation != null) {
			animationField.setText(animation.getShortKeyString());
		}
		inputPanel.add(stillField);
		inputPanel.add(animationField);
		JPanel labelPanel = new JPanel();

		labelPanel.setLayout(new GridLayout(2, 1, 5, 15));
		labelPanel.add(new JLabel("Still-Picture"));
		labelPanel.add(new JLabel("Animation"));

		JPanel dirButtonPanel = new JPanel();
		// Two rows of database/load pairs: still picture first, then animation.
		dirButtonPanel.setLayout(new GridLayout(2, 2, 5, 15));

		JButton stillButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		stillButton.setToolTipText("Select a existing Picture from the Database");
		stillButton.setActionCommand("stillPic");
		stillButton.addActionListener(this);
		dirButtonPanel.add(stillButton);

		JButton stillLoadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		stillLoadButton.setToolTipText("Select a Picture-File");
		// "loadStillPic" makes getLoadedPic store a new picture module from a file and puts its
		// key into stillAni.
		stillLoadButton.setActionCommand("loadStillPic");
		stillLoadButton.addActionListener(this);
		dirButtonPanel.add(stillLoadButton);

		JButton animationButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		animationButton.setToolTipText("Select a existing Animation from the Database");
		animationButton.setActionCommand("animation");
		animationButton.addActionListener(this);
		dirButtonPanel.add(animationButton);

		JButton animationLoadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		animationLoadButton.setToolTipText("Select a Animation-File");
		animationLoadButton.setActionCommand("loadAnimation");
		animationLoadButton.addActionListener(this);
		// The animation row can be filled only from the database; its file-load button starts
		// disabled.
		animationLoadButton.setEnabled(false);
		dirButtonPanel.add(animationLoadButton);

		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createAniBundle();
				dispose();
			}
		});

		mainPanel.add(labelPanel, BorderLayout.WEST);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(dirButtonPanel, BorderLayout.EAST);
		mainPanel.add(createButton, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * Same layout as the animation bundle, using stillVideo and video; createVideoBundle reads
	 * those fields.
	 */
	private JPanel createVideoBundlePanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		// textfields
		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridLayout(2, 1, 5, 15));
		stillVField = new JTextField(20);
		stillVField.setEditable(false);
		if (stillVideo != null) {
			stillVField.setText(stillVideo.getShortKeyString());
		}
		videoField = new JTextField(20);
		videoField.setEditable(false);
		if (video != null) {
			videoField.setText(video.getShortKeyString());
		}
		inputPanel.add(stillVField);
		inputPanel.add(videoField);
		JPanel labelPanel = new JPanel();

		labelPanel.setLayout(new GridLayout(2, 1, 5, 15));
		labelPanel.add(new JLabel("Still-Picture"));
		labelPanel.add(new JLabel("Video"));

		JPanel dirButtonPanel = new JPanel();
		dirButtonPanel.setLayout(new GridLayout(2, 2, 5, 15));

		JButton stillButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		stillButton.setToolTipText("Select a existing Picture from the Database");
		stillButton.setActionCommand("stillVPic");
		stillButton.addActionListener(this);
		dirButtonPanel.add(stillButton);

		JButton stillLoadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		stillLoadButton.setToolTipText("Select a Picture-File");
		// "loadStillVPic" loads a picture file into a new module and stores its key in stillVideo.
		stillLoadButton.setActionCommand("loadStillVPic");
		stillLoadButton.addActionListener(this);
		dirButtonPanel.add(stillLoadButton);

		JButton videoButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "database.gif"));
		videoButton.setToolTipText("Select a existing Video from the Database");
		videoButton.setActionCommand("video");
		videoButton.addActionListener(this);
		dirButtonPanel.add(videoButton);

		JButton videoLoadButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		videoLoadButton.setToolTipText("Select a Video-File");
		videoLoadButton.setActionCommand("loadVideo");
		videoLoadButton.addActionListener(this);
		// The video row can be filled only from the database; its file-load button starts
		// disabled.
		videoLoadButton.setEnabled(false);
		dirButtonPanel.add(videoLoadButton);

		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				createVideoBundle();
				dispose();
			}
		});

		mainPanel.add(labelPanel, BorderLayout.WEST);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(dirButtonPanel, BorderLayout.EAST);
		mainPanel.add(createButton, BorderLayout.SOUTH);
		return mainPanel;
	}

	/**
	 * A file is always required. fileChoosing("VI") adds no file filter before opening the
	 * chooser.
	 */
	private JPanel createVideoPanel() {
		final JButton fileSelectButton = new JButton(new ImageIcon(Main.imageDir
				+ File.separator + "openSmall.gif"));
		fileSelectButton.setToolTipText("Select a Video-File");
		fileSelectButton.setPreferredSize(new Dimension(30, 22));
		fileSelectButton.setMaximumSize(new Dimension(30, 22));
		fileSelectButton.setMinimumSize(new Dimension(30, 22));
		fileSelectButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fileChoosing("VI");
			}
		});

		videoFileField = new JTextField(20);
		videoFileField.setEditable(false);
		videoFileField.setEnabled(true);
		videoFileField.setBackground(Color.white);

		JPanel filePanel = new JPanel();
		filePanel.add(videoFileField);
		filePanel.add(fileSelectButton);

		JPanel inputPanel = new JPanel();
		inputPanel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.anchor = GridBagConstraints.NORTHWEST;
		Insets insets = new Insets(3, 3, 3, 3);
		gbc.insets = insets;
		gbc.gridwidth = 1;
		inputPanel.add(new JLabel("File:"), gbc);
		insets = new Insets(0, 0, 0, 0);
		gbc.insets = insets;
		gbc.gridwidth = GridBagConstraints.REMAINDER;
		inputPanel.add(filePanel, gbc);

		JPanel newPanel = new JPanel();
		newPanel.setLayout(new BorderLayout());
		JButton createButton = new JButton("Create");
		createButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				String filename = videoFileField.getText();
				ModuleFile fileIn = new ModuleFile(filename);
				if (!fileIn.exists()) {
					new Error(MainFrame.getInstance(), "no valid file");
					return;
				}
				createInfoModule("VI", 0, 0, fileIn, "");
				dispose();	
			}
		});
		newPanel.add(inputPanel, BorderLayout.CENTER);
		newPanel.add(createButton, BorderLayout.SOUTH);
		return newPanel;
	}

	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Maps a type code to a file filter and the text field that receives the path. If the user
	 * approves, it writes the chosen path into that field and returns it. If the user cancels, the
	 * field is left as it was and "" is returned. The Create handlers read the field rather than
	 * this return value.
	 */
	private String fileChoosing(String type) {
		JTextField fileField = null;
		JFileChooser chooser = new JFileChooser();
		// Every chooser starts in Main.workingDir, not in the folder of the previous choice.
		chooser.setCurrentDirectory(new java.io.File(Main.workingDir));
		chooser.setMultiSelectionEnabled(false); // currently only one file
		// On a fresh chooser the current filter is the accept-all filter, so removing it leaves
		// only the filter added below as the offered choice.
		chooser.removeChoosableFileFilter(chooser.getFileFilter()); // clear
		if (type.equals("AN")) {
			chooser.addChoosableFileFilter(new AnimationFileFilter());
			fileField = aniFileField;
		}
		else if (type.equals("TP")) {
			chooser.addChoosableFileFilter(new TextFileFilter());
			fileField = textFileField;
		}
		else if (type.equals("VI")) {
			// no file filter for videos
			fileField = videoFileField;
		}
		else if (type.equals("TB")) {
			chooser.addChoosableFileFilter(new TextFileFilter());
			fileField = tableFileField;
		}
		else if (type.equals("IJ")) {
			chooser.addChoosableFileFilter(new ImageFileFilter());
			fileField = pictureFileField;
		}
		else if (type.equals("SC")) {
			chooser.addChoosableFileFilter(new TextFileFilter());
			fileField = scriptFileField;
		}
		else if (type.equals("LI")) {
			chooser.addChoosableFileFilter(new TextFileFilter());
			fileField = literatureFileField;
		}		
		// Parented to the dialog instance stored in exemplar, which is the dialog this method runs
		// in as long as only one instance has been built.
		int returnVal = chooser.showOpenDialog(exemplar);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String filename = file.getPath();
			fileField.setText(filename);
			return filename;
		} else
			return "";
	}

	/**
	 * Builds, stores and publishes one module. The key combines the "DE" language record with the
	 * record for the given type code. Content comes from the file if it exists, otherwise it is
	 * set to "". Per-type extras follow: dimensions for "AN", archiving for pictures, the behave
	 * id for "SC". The module is then written to the database, reread, added to the preselection
	 * list and placed on the clipboard.
	 */
	private void createInfoModule(String type, int width, int height,
			ModuleFile fileIn, String name) {
		String description = "";
		InfoModuleDB db = InfoModuleDB.getConnection();
		RecordInfobitType rtype = db.getInfTypeByName(type);
		RecordLanguage language = db.getLanguageByName("DE");// hardcoded
		ModuleKey key = new ModuleKey(language, rtype);
		InfoModule im = new InfoModule(key);
		// A null or missing file gives empty content instead of failing, which is how the unticked
		// file-loading tabs and scripts are handled.
		if (fileIn != null && fileIn.exists())
			fileIn.loadContent(im);// loaded
		else
			im.setContent(""); // null-content
		if (type.equals("AN"))
			im.setDimension(width, height);
		// For pictures the description becomes the source file name, and the archive copy is named
		// after the key: a short key K gives "K.jpeg" for "IJ" or "K.gif" for "IG".
		if (type.equals("IJ") | type.equals("IG")) {
			description = fileIn.getFilename();
			String archFilename = key.getShortKeyString();
			if (type.equals("IJ"))
				archFilename = archFilename + ".jpeg";
			else if (type.equals("IG"))
				archFilename = archFilename + ".gif";
			archiv(archFilename);
		}
		// Takes the id of the selected subtype record as the key's behave id; when no item is
		// selected, the key is left unchanged.
		if (type.equals("SC")) {
			RecordBehave rec = (RecordBehave) moduleSubType.getSelectedItem();
			if (rec != null) {// maybe no specific script-type
				int idBehave = rec.getId();
				im.getKey().setBehaveId(idBehave);
			}
		}
		// Description stays "" except for pictures; the name is "" except for scripts.
		im.getKey().getRecordStringKey().setDescription(description);
		im.setModuleName(name);
		// Content is stored first and the expose updated next. The expose and its attributes are
		// then read back, so the preselection list receives the module in its stored state.
		im.putContentIntoDB(false);
		db.updateExpose(im);
		PreSelModuleList preList = PreSelModuleList.getInstance();
		im.getExposeFromDB();
		im.getExposeAtrFromDB();
		preList.addItem(im);
		// fill clipboard
		ModuleClipboard cb = ModuleClipboard.getInstance();
		// Rereads the expose and the content before the clipboard is filled. For a script key, the
		// content is parsed into a Script, placed on the clipboard and recorded in LastScripts;
		// any other module clears the clipboard first. Either way the module itself is then set on
		// the clipboard.
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		if (key.isScript()) {
			Script script = Script.convertFromBytes(im);
			cb.setScript(script);
			LastScripts.getInstance().addScript(key);
		} else
			cb.clear();
		cb.setModule(im);
		// fire change to notify the ui
		ModuleChangeDelegate.fireModuleHasChanged();
	}

	/**
	 * Dispatches on the action command. Most picker branches share one rule: a null result from
	 * the picker or loader keeps the previously held key, and the field then shows that key or ""
	 * if none was ever set. For example, with medium holding K1, a cancelled SelectPicture leaves
	 * medium as K1 and the field showing K1.
	 */
	public void actionPerformed(ActionEvent ev) {
		// "OK" obtains the database connection and closes the dialog; "Cancel" only closes it.
		if (ev.getActionCommand().equals("OK")) {
			InfoModuleDB.getConnection();
			dispose();
		} else if (ev.getActionCommand().equals("Cancel"))
			dispose();
		else if (ev.getActionCommand().equals("firstBundle")) {
			// Picks an existing picture bundle for the photo slot of the pack.
			SelectPicBundle sp = new SelectPicBundle();
			ModuleKey key = sp.getBundle();
			if (key != null)
				first = key;
			if (first != null) {
				firstField.setText(first.getShortKeyString());
			} else {
				firstField.setText("");
			}
		} else if (ev.getActionCommand().equals("secondBundle")) {
			SelectPicBundle sp = new SelectPicBundle();
			ModuleKey key = sp.getBundle();
			if (key != null)
				second = key;
			if (second != null) {
				secondField.setText(second.getShortKeyString());
			} else {
				secondField.setText("");
			}
		} else if (ev.getActionCommand().equals("smallPic")) {
			SelectPicture sp = new SelectPicture();
			// Unlike the other picture branches, this assigns the picker's result to small without
			// a null check.
			small = sp.getPicture();
			smallField.setText(small.getShortKeyString());
		} else if (ev.getActionCommand().equals("mediumPic")) {
			SelectPicture sp = new SelectPicture();
			ModuleKey key = sp.getPicture();
			if (key != null)
				medium = key;
			if (medium != null) {
				mediumField.setText(medium.getShortKeyString());
			} else {
				mediumField.setText("");
			}
		} else if (ev.getActionCommand().equals("stillPic")) {
			SelectPicture sp = new SelectPicture();
			ModuleKey key = sp.getPicture();
			if (key != null)
				stillAni = key;
			if (stillAni != null) {
				stillField.setText(stillAni.getShortKeyString());
			} else {
				stillField.setText("");
			}
		} else if (ev.getActionCommand().equals("textModules")) {
			// Appends the chosen text module's record and key together to keep the two vectors
			// aligned, then shows the whole record vector. Picking the same module twice appends
			// it twice.
			SelectText sp = new SelectText();
			ModuleKey key = sp.getText();
			if (key != null) {
				RecordStringKeyInfobit rec = key.getRecordStringKey();
				lingoRecList.add(rec);
				lingoKeyList.add(key);
			}
			list.setListData(lingoRecList);

		} else if (ev.getActionCommand().equals("largePic")) {
			SelectPicture sp = new SelectPicture();
			ModuleKey key = sp.getPicture();
			if (key != null)
				large = key;
			if (large != null) {
				largeField.setText(large.getShortKeyString());
			} else {
				largeField.setText("");
			}
		} else if (ev.getActionCommand().equals("animation")) {
			SelectAnimation sp = new SelectAnimation();
			ModuleKey key = sp.getAnimation();
			if (key != null)
				animation = key;
			if (animation != null) {
				animationField.setText(animation.getShortKeyString());
			} else {
				animationField.setText("");
			}
		} else if (ev.getActionCommand().equals("loadSmallPic")) {
		} else if (ev.getActionCommand().equals("loadMediumPic")) {
			// getLoadedPic has already stored the new picture module in the database when it
			// returns the key; a cancelled chooser returns null and keeps the old medium.
			ModuleKey key = getLoadedPic();
			if (key != null)
				medium = key;
			if (medium != null) {
				mediumField.setText(medium.getShortKeyString());
			} else {
				mediumField.setText("");
			}
		} else if (ev.getActionCommand().equals("loadStillPic")) {
			ModuleKey key = getLoadedPic();
			if (key != null)
				stillAni = key;
			if (stillAni != null) {
				stillField.setText(stillAni.getShortKeyString());
			} else {
				stillField.setText("");
			}
		} else if (ev.getActionCommand().equals("loadLargePic")) {
			ModuleKey key = getLoadedPic();
			if (key != null)
				large = key;
			if (large != null) {
				largeField.setText(large.getShortKeyString());
			} else {
				largeField.setText("");
			}
		} else if (ev.getActionCommand().equals("delSmallPic")) {
		} else if (ev.getActionCommand().equals("delMediumPic")) {
			// Clearing a slot leaves null, which createPicBundle then passes as is for that
			// position.
			medium = null;
			mediumField.setText("");
		} else if (ev.getActionCommand().equals("delLargePic")) {
			large = null;
			largeField.setText("");
		} else if (ev.getActionCommand().equals("video")) {
			// Picks an existing video for the video bundle; a cancelled pick keeps the previous
			// key.
			SelectVideo sp = new SelectVideo();
			ModuleKey key = sp.getVideo();
			if (key != null)
				video = key;
			if (video != null) {
				videoField.setText(video.getShortKeyString());
			} else {
				videoField.setText("");
			}
		} else if (ev.getActionCommand().equals("stillVPic")) {
			SelectPicture sp = new SelectPicture();
			ModuleKey key = sp.getPicture();
			if (key != null)
				stillVideo = key;
			if (stillVideo != null) {
				stillVField.setText(stillVideo.getShortKeyString());
			} else {
				stillVField.setText("");
			}
		} else if (ev.getActionCommand().equals("loadStillVPic")) {
			ModuleKey key = getLoadedPic();
			if (key != null)
				stillVideo = key;
			if (stillVideo != null) {
				stillVField.setText(stillVideo.getShortKeyString());
			} else {
				stillVField.setText("");
			}
		} else if (ev.getActionCommand().equals("loadVideo")) {
		}
	}

	/**
	 * loads a picture file chosen by the user into a new PictureModule
	 * 
	 * @return the key of the new module, or null if nothing was chosen
	 */
	private ModuleKey getLoadedPic() {
		// The picture type ("IJ"/"IG" per the picture tab) comes from the chosen file, and the
		// language is fixed to "DE". Content is loaded and stored with putContentIntoDB(false)
		// only. Unlike createInfoModule, there is no expose update, preselection entry, clipboard
		// change or archive copy here.
		InfoModuleDB db = InfoModuleDB.getConnection();
		boolean saveIM = false;
		ModuleKey key = null;
		InfoModule im = null;
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new java.io.File(Main.workingDir));
		chooser.setMultiSelectionEnabled(false); // currently only one file
		chooser.removeChoosableFileFilter(chooser.getFileFilter()); // clear
		chooser.addChoosableFileFilter(new ImageFileFilter());
		int returnVal = chooser.showOpenDialog(this);
		if (returnVal == JFileChooser.APPROVE_OPTION) {
			File file = chooser.getSelectedFile();
			String filename = file.getPath();
			ModuleFile fileIn = new ModuleFile(filename);
			RecordInfobitType type = db.getInfTypeByName(fileIn
					.getTypeOfPicture());// new infotype for IM
			key = new ModuleKey(db.getLanguageByName("DE"), type);
			im = new InfoModule(key);
			fileIn.loadContent(im);
			im.putContentIntoDB(false);
		}
		return key;
	}

	/**
	 * Turns a new AnimationBundle into a module in the user's default language and stores its
	 * content and expose. It then adds stillAni and animation, nulls included, and writes the
	 * bundle with updateAnimationBundle. The tail matches createInfoModule, except that the
	 * clipboard is always cleared before the module is set.
	 */
	private void createAniBundle() {
		AnimationBundle aniBundle = new AnimationBundle();
		InfoModule im = aniBundle.toInfoModule(Main.user.getDefaultLanguage());
		im.putContentIntoDB(false);
		im.updateExposeIntoDB();
		aniBundle.addStill(stillAni);
		aniBundle.addAnimation(animation);
		InfoModuleDB db = InfoModuleDB.getConnection();
		db.updateAnimationBundle(aniBundle);
		PreSelModuleList preList = PreSelModuleList.getInstance();
		im.getExposeFromDB();
		im.getExposeAtrFromDB();
		preList.addItem(im);
		// fill clipboard
		ModuleClipboard cb = ModuleClipboard.getInstance();
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		cb.clear();
		cb.setModule(im);
		// fire change to notify the ui
		ModuleChangeDelegate.fireModuleHasChanged();
	}

	/**
	 * Same sequence as createAniBundle, adding stillVideo and video and writing the bundle with
	 * updateVideoBundle.
	 */
	private void createVideoBundle() {
		VideoBundle videoBundle = new VideoBundle();
		InfoModule im = videoBundle.toInfoModule(Main.user.getDefaultLanguage());
		im.putContentIntoDB(false);
		im.updateExposeIntoDB();
		videoBundle.addStill(stillVideo);
		videoBundle.addVideo(video);
		InfoModuleDB db = InfoModuleDB.getConnection();
		db.updateVideoBundle(videoBundle);
		PreSelModuleList preList = PreSelModuleList.getInstance();
		im.getExposeFromDB();
		im.getExposeAtrFromDB();
		preList.addItem(im);
		// fill clipboard
		ModuleClipboard cb = ModuleClipboard.getInstance();
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		cb.clear();
		cb.setModule(im);
		// fire change to notify the ui
		ModuleChangeDelegate.fireModuleHasChanged();
	}

	private void createPicPack() {
		PicPack pack = new PicPack();
		InfoModule im = pack.toInfoModule(Main.user.getDefaultLanguage());
		// Clears the module name before the first store, so the pack is saved with an empty name.
		im.setModuleName("");
		im.putContentIntoDB(false);
		im.updateExposeIntoDB();
		// Slot indexes are fixed: first goes to position 0 and second to position 1, whether or
		// not a key was picked.
		pack.addPicture(first, 0);
		pack.addPicture(second, 1);

		InfoModuleDB db = InfoModuleDB.getConnection();
		db.updatePicPack(pack);
		PreSelModuleList preList = PreSelModuleList.getInstance();
		im.getExposeFromDB();
		im.getExposeAtrFromDB();
		preList.addItem(im);
		// fill clipboard
		ModuleClipboard cb = ModuleClipboard.getInstance();
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		cb.clear();
		cb.setModule(im);
		// fire change to notify the ui
		ModuleChangeDelegate.fireModuleHasChanged();
	}

	private void createPicBundle() {
		PictureBundle picBundle = new PictureBundle();
		InfoModule im = picBundle.toInfoModule(Main.user.getDefaultLanguage());
		im.putContentIntoDB(false);
		im.updateExposeIntoDB();
		// Positions 0, 1 and 2 take small, medium and large, in that order, before
		// updatePictureBundle writes the bundle.
		picBundle.addPicture(small, 0);
		picBundle.addPicture(medium, 1);
		picBundle.addPicture(large, 2);

		InfoModuleDB db = InfoModuleDB.getConnection();
		db.updatePictureBundle(picBundle);
		PreSelModuleList preList = PreSelModuleList.getInstance();
		im.getExposeFromDB();
		im.getExposeAtrFromDB();
		preList.addItem(im);
		// fill clipboard
		ModuleClipboard cb = ModuleClipboard.getInstance();
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		cb.clear();
		cb.setModule(im);
		// fire change to notify the ui
		ModuleChangeDelegate.fireModuleHasChanged();
	}

	private void createLingo() {
		LingoPack pack = new LingoPack();
		InfoModule im = pack.toInfoModule(Main.user.getDefaultLanguage());
		im.setModuleName("");
		im.putContentIntoDB(false);
		im.updateExposeIntoDB();
		ModuleKey k;
		// Member order in the pack follows the order in which text modules were picked in the
		// list.
		for (int i = 0; i < lingoKeyList.size(); i++) {
			k = (ModuleKey) lingoKeyList.elementAt(i);
			pack.addInfoModule(k);
		}
		InfoModuleDB db = InfoModuleDB.getConnection();
		db.updateLingoPack(pack);
		PreSelModuleList preList = PreSelModuleList.getInstance();
		im.getExposeFromDB();
		im.getExposeAtrFromDB();
		preList.addItem(im);
		// fill clipboard
		ModuleClipboard cb = ModuleClipboard.getInstance();
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		cb.clear();
		cb.setModule(im);
		// fire change to notify the ui
		ModuleChangeDelegate.fireModuleHasChanged();
	}

	/**
	 * copies the selected picture file into the archive
	 * 
	 * @param archName name of the file in the archive
	 */
	private void archiv(String archName) {
		// The source path comes from pictureFileField, not from a parameter; this matches the
		// module only when called from the picture tab, where that field was just validated. The
		// copy lands in Main.archivPath under archName.
		String org = pictureFileField.getText();
		FileUtils.copyFile(org, Main.archivPath + File.separator + archName);
	}

	/**
	 * Replaces the script name field's entire text with a prefix chosen from the selected
	 * subtype's description. For example, a description of "DC" sets the field to "DO_". A
	 * description not in the list, such as the blank first entry's, clears the field to "".
	 * Nothing happens if no item is selected or the field does not exist yet.
	 */
	public void saveRequest() {
		RecordBehave rec = (RecordBehave) moduleSubType.getSelectedItem();
		if ((rec != null) & (scriptNameField != null)) {
			String shortCut = rec.getDescription();
			String prefix = "";
			if (shortCut.equals("HA"))
				prefix = "HA_";
			else if (shortCut.equals("DC"))
				prefix = "DO_";
			else if (shortCut.equals("FI"))
				prefix = "IvK_";
			else if (shortCut.equals("FG"))
				prefix = "GL_";
			else if (shortCut.equals("NE"))
				prefix = "NE_";
			else if (shortCut.equals("AT"))
				prefix = "AR_";
			else if (shortCut.equals("FV"))
				prefix = "FO_";
			else if (shortCut.equals("UT"))
				prefix = "UE_";
			scriptNameField.setText(prefix);
		}
	}
}
