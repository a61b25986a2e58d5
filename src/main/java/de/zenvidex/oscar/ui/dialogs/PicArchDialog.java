/*
 * Builds a modal dialog that copies up to five picture files of one module into an archive
 * directory, each renamed after the module's short key. The constructor lays out one row per file
 * plus the archive directory, and does not return until the dialog is closed. The "..." buttons
 * fill the text fields through file choosers. "Submit" runs archivieren, which copies each
 * filled-in, existing file through copy. The path combo box and saveRequest keep the directory
 * field in line with the module's category path, and "Save Shortcut" writes that path back to the
 * module record.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Category;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.publishing.FileUtils;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.DirectoryFilter;
import de.zenvidex.oscar.ui.ImageFileFilter;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.panels.moduleinfo.InnerPanel;
import de.zenvidex.oscar.ui.panels.moduleinfo.PathComboBox;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;

/**
 * Dialog for copying the picture files of a module into the archive
 * directory. <p> Implements the ActionListener Interface.
 *
 * @see ActionListener
 */
public class PicArchDialog extends JDialog
    implements ActionListener, SaveRequestListener {

  /**
   * Rows of the form in display order; archivieren reads these fields, so their text is the only
   * input to the copy.
   */
  private JTextField original;
  private JTextField prepared;
  private JTextField large;
  private JTextField normal;
  private JTextField max;
  private JTextField dir;
  private PathComboBox pcb;
  private JTabbedPane tabbedPane;
  /**
   * Initial texts of the large and normal fields, taken from the constructor arguments.
   */
  private String largeFile;
  private String normalFile;
  private ModuleKey bundle;
  private InfoModule imBundle;
  /**
   * Category shortcut of the module, read once in the constructor and used to preselect the
   * archive directory.
   */
  private String structPath;

  /**
   * Constructor.
   *
   * @param lf  String - for the large Filename
   * @param nf  String - for the normal Filename
   * @param b   ModuleKey - the module
   * @param imB InfoModule - the module info
   */
  public PicArchDialog(String lf, String nf, ModuleKey b, InfoModule imB) {
    // The dialog is owned by and centred on the main frame.
    super(MainFrame.getInstance(), "Archiv-Dialog");
    largeFile = lf;
    normalFile = nf;
    bundle = b;
    imBundle = imB;
    structPath = imBundle.getStructurePath();

    getContentPane().setLayout(new BorderLayout());

    InfoModuleDB.getConnection();

    tabbedPane = new JTabbedPane();

    // setPathTab also creates every text field and the combo box, so it must run before the dialog
    // is shown.
    tabbedPane.addTab("Files", setPathTab());

    getContentPane().add(tabbedPane, BorderLayout.CENTER);

    JPanel buttonPanel = new JPanel();
    JButton OK_Button = new JButton("Submit");
    OK_Button.addActionListener(this);
    JButton cancelButton = new JButton("Close");
    cancelButton.addActionListener(this);
    JButton saveButton = new JButton("Save Shortcut");
    saveButton.addActionListener(this);

    buttonPanel.add(OK_Button);
    buttonPanel.add(cancelButton);
    buttonPanel.add(saveButton);

    getContentPane().add(buttonPanel, BorderLayout.SOUTH);
    // Because the dialog is modal, show() blocks, and the constructor returns only after
    // dispose().
    setModal(true);
    setSize(600, 250);
    setLocationRelativeTo(MainFrame.getInstance());
    show();
  }

  /**
   * Returns the tab with the filenames.
   */
  private JPanel setPathTab() {
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());

    JPanel inputPanel = new JPanel();
    // Labels, fields and buttons sit in three parallel six-row grids; rows line up only because
    // each panel adds its components in the same order.
    inputPanel.setLayout(new GridLayout(6, 1));

    original = new JTextField(20);
    prepared = new JTextField(20);
    large = new JTextField(largeFile, 20);
    normal = new JTextField(normalFile, 20);
    max = new JTextField(20);
    // Looks for the category whose shortcut equals the module's structure path. When several
    // match, the last one wins. When none matches, path stays empty and the directory field ends
    // with a bare separator.
    Vector allCategories = PathComboBox.allCategories;
    String path = "";
    Enumeration en = allCategories.elements();
    while (en.hasMoreElements()) {
      Category cat = (Category) en.nextElement();
      if (cat.getShortCut().equals(structPath)) {
        path = cat.getShortCut() + " " + cat.getDescription();
      }
    }
    // Example: shortcut "AB" with description "Maps" gives archivPath + separator + "AB Maps".
    dir = new JTextField(Main.archivPath + File.separator + path, 20);

    inputPanel.add(original);
    inputPanel.add(prepared);
    inputPanel.add(large);
    inputPanel.add(normal);
    inputPanel.add(max);
    inputPanel.add(dir);

    JPanel labelPanel = new JPanel();
    labelPanel.setLayout(new GridLayout(6, 1));

    labelPanel.add(new JLabel("Original"));
    labelPanel.add(new JLabel("Prepared"));
    labelPanel.add(new JLabel("Large"));
    labelPanel.add(new JLabel("Normal"));
    labelPanel.add(new JLabel("Max"));
    labelPanel.add(new JLabel("Arch-Dir"));

    JPanel dirButtonPanel = new JPanel();
    dirButtonPanel.setLayout(new GridLayout(6, 1));
    JButton textPrgButton = new JButton("...");
    textPrgButton.setToolTipText("select the original File");
    textPrgButton.setActionCommand("original");
    textPrgButton.addActionListener(this);
    dirButtonPanel.add(textPrgButton);

    JButton htmlPrgButton = new JButton("...");
    htmlPrgButton.setToolTipText("select the prepared File");
    htmlPrgButton.setActionCommand("prepared");
    htmlPrgButton.addActionListener(this);
    dirButtonPanel.add(htmlPrgButton);

    JButton graphicPrgButton = new JButton("...");
    graphicPrgButton.setToolTipText("select the large File");
    graphicPrgButton.setActionCommand("large");
    graphicPrgButton.addActionListener(this);
    dirButtonPanel.add(graphicPrgButton);

    JButton previewPrgButton = new JButton("...");
    previewPrgButton.setToolTipText("select the normal File");
    previewPrgButton.setActionCommand("normal");
    previewPrgButton.addActionListener(this);
    dirButtonPanel.add(previewPrgButton);

    JButton maxButton = new JButton("...");
    maxButton.setToolTipText("select the max File");
    maxButton.setActionCommand("max");
    maxButton.addActionListener(this);
    dirButtonPanel.add(maxButton);

    // The sixth row of the button column is the category combo box, not a "..." button. This
    // dialog is handed to it as its listener.
    pcb = new PathComboBox(this);
    pcb.setPreferredSize(new Dimension(200, pcb.getPreferredSize().height));
    dirButtonPanel.add(pcb);

    panel.add(labelPanel, BorderLayout.WEST);
    panel.add(inputPanel, BorderLayout.CENTER);
    panel.add(dirButtonPanel, BorderLayout.EAST);

    return panel;
  }

  /**
   * Handles ActionEvents of the Buttons.
   *
   * @param ev ActionEvent
   */
  public void actionPerformed(ActionEvent ev) {

    // Submit and Close carry no explicit action command, so Swing reports their button labels
    // here.
    if (ev.getActionCommand() == "Submit") {
      archivieren();

    } else if (ev.getActionCommand() == "Close") {
      dispose();

    } else if (ev.getActionCommand().equals("original")) {
      // A cancelled chooser returns "", which clears the field.
      original.setText(selectFile());

    } else if (ev.getActionCommand().equals("prepared")) {
      prepared.setText(selectFile());

    } else if (ev.getActionCommand().equals("large")) {
      large.setText(selectFile());

    } else if (ev.getActionCommand().equals("normal")) {
      normal.setText(selectFile());

    } else if (ev.getActionCommand().equals("max")) {
      max.setText(selectFile());

    } else if (ev.getActionCommand().equals("dir")) {
      dir.setText(selectDir());
    } else if (ev.getActionCommand().equals("Save Shortcut")) {
      // Stores the combo box's path as the module's structure path, writes it to the database and
      // refreshes the info panel.
      imBundle.setStructurePath(pcb.getPath());
      imBundle.updateExposeIntoDB();
      InnerPanel.getInstance().updateInfo();
    }
  }

  /**
   * Copies the entered files into the archive directory, named after the
   * module key.
   */
  private void archivieren() {
    String of = original.getText();
    String pf = prepared.getText();
    String lf = large.getText();
    String nf = normal.getText();
    String mf = max.getText();
    String d = dir.getText();
    // Blank and non-existent directories both skip all copying.
    File directory = new File(d);
    if (d.trim().length() < 1 || !directory.exists()) {
      new Error("Verzeichnis " + d + " existiert nicht !");
    } else {
      File ofF = new File(of);
      File pfF = new File(pf);
      File lfF = new File(lf);
      File nfF = new File(nf);
      File mfF = new File(mf);

      // Each file is handled on its own. A blank or missing path is skipped silently, and the
      // others are still copied.
      if (of.trim().length() > 0 && ofF.exists()) {
        // The target name is the module's short key, a suffix letter (o original, p prepared, l
        // large, n normal, none for max), a dot and the source's extension. Example: key K with a
        // large file of extension E gives d/Kl.E.
        String ofNewFilename = d + File.separator +
            bundle.getShortKeyString() + "o." +
            ModuleFile.getExtension(ofF);
        copy(of, ofNewFilename);
      }
      if (pf.trim().length() > 0 && pfF.exists()) {
        String pfNewFilename = d + File.separator +
            bundle.getShortKeyString() + "p." +
            ModuleFile.getExtension(pfF);
        copy(pf, pfNewFilename);
      }
      if (lf.trim().length() > 0 && lfF.exists()) {
        String lfNewFilename = d + File.separator +
            bundle.getShortKeyString() + "l." +
            ModuleFile.getExtension(lfF);
        copy(lf, lfNewFilename);
      }

      if (nf.trim().length() > 0 && nfF.exists()) {
        String nfNewFilename = d + File.separator +
            bundle.getShortKeyString() + "n." +
            ModuleFile.getExtension(nfF);
        copy(nf, nfNewFilename);
      }

      // The max file gets no suffix letter, so its name is the bare key plus the extension.
      if (mf.trim().length() > 0 && mfF.exists()) {
        String mfNewFilename = d + File.separator +
            bundle.getShortKeyString() + "." +
            ModuleFile.getExtension(mfF);
        copy(mf, mfNewFilename);
      }
    }
  }

  /**
   * Copies the file from to the new location to. <p> If there is already a
   * file existing with the name to, you can choose to delete it first.
   *
   * @param from String
   * @param to   String
   */
  private void copy(String from, String to) {
    // Logs source and target separated by a colon.
    Log.message("PicArchDialog.copy() " + from + ":" + to);

    File toFile = new File(to);
    // If the target exists, the user is asked whether to delete it first. Only a Yes deletes it.
    // Any other answer still goes on to copyFile over the existing file.
    if (toFile.exists()) {
      int answer = JOptionPane.showConfirmDialog(MainFrame.getInstance(),
          "Do you want to delete the old file ?");
      if (answer == JOptionPane.YES_OPTION) {
        // The result of delete is not checked before copying.
        toFile.delete();
      }
    }
    FileUtils.copyFile(from, to);
  }

  /**
   * Opens a FileDialog to select a file.
   */
  private String selectFile() {
    String filename = "";
    JFileChooser chooser = new JFileChooser();
    // Removing the default filter leaves only the image filter selectable.
    chooser.removeChoosableFileFilter(chooser.getFileFilter());
    ImageFileFilter iff = new ImageFileFilter();
    // Adds bmp, psd, tiff and max to the types accepted by the image filter.
    iff.setOtherType("bmp");
    iff.setOtherType("psd");
    iff.setOtherType("tiff");
    iff.setOtherType("max");
    chooser.addChoosableFileFilter(iff);
    int returnVal = chooser.showOpenDialog(this);
    // Returns the chosen path, or "" when the chooser is cancelled or closed.
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      filename = file.getPath();
    }
    return filename;
  }

  /**
   * Opens a FileDialog to select the directory.
   */
  private String selectDir() {
    String filename = "";
    JFileChooser chooser = new JFileChooser();
    // Starts in the directory currently in the field, falling back to the archive root when the
    // field is blank.
    String defaultDir = dir.getText(); // Verzeichnisvorgabe ?
    if (defaultDir.trim().length() < 1) {
      defaultDir = Main.archivPath;
    }
    chooser.setCurrentDirectory(new File(defaultDir));
    chooser.removeChoosableFileFilter(chooser.getFileFilter());
    chooser.addChoosableFileFilter(new DirectoryFilter());
    // Only directories can be chosen; a cancel returns "".
    chooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
    int returnVal = chooser.showOpenDialog(this);
    if (returnVal == JFileChooser.APPROVE_OPTION) {
      File file = chooser.getSelectedFile();
      filename = file.getPath();
    }
    return filename;
  }

  /**
   * Rebuilds the archive directory field from the combo box path. The path is read as up to three
   * two-character levels, each looked up by its cumulative shortcut. Example: "AB12CD" looks up
   * "AB", "AB12" and "AB12CD" and yields "AB descA/12 desc12/CD descCD". A shorter path such as
   * "AB12C" uses only the first two levels, and one under two characters leaves path empty.
   */
  public void saveRequest() {
    // This local shadows the field, so the field keeps the value read in the constructor.
    String structPath = pcb.getPath();
    Vector allCategories = PathComboBox.allCategories;
    String path = "";
    String firstCh = null;
    String middleCh = null;
    String lastCh = null;
    if (structPath.length() >= 2) {
      firstCh = structPath.substring(0, 2);
    }
    if (structPath.length() >= 4) {
      middleCh = structPath.substring(2, 4);
    }
    if (structPath.length() >= 6) {
      lastCh = structPath.substring(4, 6);
    }
    if (firstCh != null) {
      Enumeration en = allCategories.elements();
      while (en.hasMoreElements()) {
        Category cat = (Category) en.nextElement();
        Log.message(cat.getShortCut() + ":" + structPath);
        if (cat.getShortCut().equals(firstCh)) {
          // The top level uses the full shortcut; the lower levels below append only their own two
          // characters.
          path = cat.getShortCut() + " " + cat.getDescription();
        }
      }
    }
    if (middleCh != null) {
      Enumeration en = allCategories.elements();
      while (en.hasMoreElements()) {
        Category cat = (Category) en.nextElement();
        Log.message(cat.getShortCut() + ":" + structPath);
        // If a level has no matching category, its segment is left out, but deeper levels may
        // still be appended.
        if (cat.getShortCut().equals(firstCh + middleCh)) {
          path = path + File.separator + middleCh + " " +
              cat.getDescription();
        }
      }
    }
    if (lastCh != null) {
      Enumeration en = allCategories.elements();
      while (en.hasMoreElements()) {
        Category cat = (Category) en.nextElement();
        Log.message(cat.getShortCut() + ":" + structPath);
        if (cat.getShortCut().equals(firstCh + middleCh + lastCh)) {
          path = path + File.separator + lastCh + " " +
              cat.getDescription();
        }
      }
    }
    Log.message("path: " + path);

    // Replaces whatever the directory field held, including a path chosen by hand.
    String d = Main.archivPath + File.separator + path;
    dir.setText(d);
  }
}
