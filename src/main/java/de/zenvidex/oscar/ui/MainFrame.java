/*
 * Builds the main application window and keeps its title in step with the module held in the
 * module clipboard. The constructor stores itself for getInstance and registers as a module change
 * listener. It then loads the window icon, attaches the shared menu bar, and lays out the toolbar,
 * preview, editor, module info, result tabs and preselection tabs. It shows the window and only
 * then fetches the clipboard, which moduleChanged uses to rebuild the title. Closing the window
 * saves the preselection, releases the database connection and exits the JVM. Two static helpers
 * remove plain files from the temporary directory, one silently and one asking for each file.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.panels.moduleinfo.ModuleInfoPanel;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;
import de.zenvidex.oscar.ui.panels.preselect.PreSelectTabbedPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

public class MainFrame extends JFrame implements ModuleChangeListener{

   private JPanel centerPanel;


    /**
     * Set by the constructor, so getInstance returns null until a MainFrame is built and the
     * latest one after that.
     */
    private static MainFrame instance;
    private ModuleClipboard cb;
    /**
     * 0 for the input mode named Informationseingabemodus, 1 for any other mode string;
     * setTitleText maps it back to a mode name.
     */
    public int modus = 0;

	private JPanel jp_main;

    private String user;


	public MainFrame(String user, String modusStr) {
        super("Oscar - User: " + user + " - ");
        this.instance = this;
        this.user=user;

        addFocusListener(MainFrameFocusListener.getInstance());
        ModuleChangeDelegate.add(this);

		// Any string other than exactly this one selects mode 1; a null modusStr throws here.
		if (modusStr.equals("Informationseingabemodus")) modus = 0;
        else modus = 1;

        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                PreSelModuleList preSelList = PreSelModuleList.getInstance();
                // The preselection is saved before the database is finalized and the JVM exits.
                preSelList.savePreselection();

                //finalize the DB connection
                int answer = 0;
                try {
                    // finalize is called directly to release the connection; any exception or
                    // error it throws is swallowed, so the exit below always runs.
                    InfoModuleDB.getConnection().finalize();
                } catch (Exception ex) {
                } catch (Throwable ex) {
                }
                System.exit(0);
            }
        });

        Image img = this.getToolkit().getImage(Main.prgLogoIcon);

        // Blocks until the icon image is fully loaded so setIconImage gets a complete image; an
        // interruption only ends the wait.
        MediaTracker mt = new MediaTracker(this);
        mt.addImage(img, 0);
        try {
            mt.waitForAll();
        } catch (InterruptedException e) {
        }

        setIconImage(img);

        // Menue einhaengen
        MainFrameMenuBar menuBar = MainFrameMenuBar.getInstance();
        setJMenuBar(menuBar);

        this.initGUI();

        setVisible(true);
        // cb is assigned only after the window is shown; setTitleText reads it on every module
        // change.
        cb = ModuleClipboard.getInstance();

        this.requestFocus();
    }


	private void initGUI() {

		setSize(1024, 700);


		getContentPane().setLayout(new BorderLayout());
		JPanel contentPane=new JPanel();
		contentPane.setSize(1280,1000);
		contentPane.addFocusListener(MainFrameFocusListener.getInstance());
		contentPane.setLayout(new BorderLayout());



		JTabbedPane tabbedPane3=new JTabbedPane();
		tabbedPane3.addFocusListener(MainFrameFocusListener.getInstance());
		JPanel centerPanel=new JPanel();
		centerPanel.addFocusListener(MainFrameFocusListener.getInstance());

		centerPanel.setLayout(new BorderLayout());
		centerPanel.setPreferredSize(new Dimension(1200,670));


		PreviewPanel previewPanel = PreviewPanel.getInstance();
		tabbedPane3.addTab("Preview", previewPanel);

		centerPanel.add(tabbedPane3,BorderLayout.WEST);


		centerPanel.add(EditorPane.getInstance(),BorderLayout.CENTER);

		centerPanel.add(new ModuleInfoPanel(), BorderLayout.EAST);


		contentPane.add(centerPanel,BorderLayout.CENTER);


			JPanel southPanel=new JPanel();
		southPanel.addFocusListener(MainFrameFocusListener.getInstance());
		southPanel.setLayout(new FlowLayout());

		ResultListTabbedPane tabbedPane1 = ResultListTabbedPane.getInstance();
		southPanel.add(tabbedPane1);

		PreSelectTabbedPane tabbedPane2 = PreSelectTabbedPane.getInstance();
		southPanel.add(tabbedPane2);


		contentPane.add(southPanel,BorderLayout.SOUTH);


        // The scroll pane lets the 1200x670 center panel and the south tabs scroll when the
        // 1024x700 window is smaller.
        JScrollPane main_scroll = new JScrollPane(contentPane);
		// Toolbar hinzufuegen
		MainToolBar toolbar = MainToolBar.getInstance();
		getContentPane().add(toolbar, BorderLayout.NORTH);
		// Inhalt hinzufuegen
		getContentPane().add(main_scroll, BorderLayout.CENTER);
		// Rahmengroesse kann geaendert werden

		setResizable(true);
	}


    public static MainFrame getInstance() {
        return instance;
    }


    public static void deleteAllFiles() {
        File dir = new File(Main.tempDir);
        // Only files directly inside the directory are removed; subdirectories are skipped and
        // failed deletes are ignored.
        File[] files = dir.listFiles();
        // listFiles() returns null if the directory does not exist
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                files[i].delete();
            }
        }
    }

    public static void deleteFiles() {
        File dir = new File(Main.tempDir);
        File[] files = dir.listFiles();
        // listFiles() returns null if the directory does not exist
        if (files == null) return;
        for (int i = 0; i < files.length; i++) {
            if (!files[i].isDirectory()) {
                // Answer 0 (Yes) deletes the file, 1 (No) moves on, 2 (Cancel) stops the whole
                // loop, and closing the dialog gives -1, which also moves on.
                int answer = JOptionPane.showConfirmDialog(MainFrame.getInstance(), "delete '" + files[i].getName() + "'");
                if (answer == 0)
                    files[i].delete();
                if (answer == 2) return;
            }
        }
    }


    public void moduleChanged() {
        setTitleText();
    }

    public void setTitleText() {
        String modusStr = "";
        if (modus == 0) modusStr = "Informationseingabemodus";
        else modusStr = "Redaktionsmodus";

        InfoModule im = cb.getModule();
        String keyString = "";
        // With a module, the title gets "  -  name / description (key)" appended; without one it
        // ends after "User: name - ".
        if (im != null)
            keyString = "  -  " + im.getNameOfModule() + " / " + im.getDescription() + " (" + im.getKey().getKeyString() + ")";
        setTitle("Oscar - User: " + user + " - " + keyString);
    }

}
