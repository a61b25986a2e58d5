/*
 * Starts the application: main sets the system look and feel, sends standard output and error to
 * log/log.txt under the working directory and records the start time before constructing Main. The
 * default constructor loads the configuration file into public static fields, derives icon paths,
 * touches the database connection, runs the login dialog and opens the main window with the chosen
 * user and mode. These static fields serve as global configuration for the rest of the program. A
 * missing configuration file is replaced by one with defaults and the program exits. A few static
 * helpers report elapsed milliseconds.
 */
package de.zenvidex.oscar;

import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.dialogs.LoginDialog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import javax.swing.UIManager;

public class Main {

    private static String configFile;

    /**
     * timeAtStart is set once in main; memoryTime is the start of a stopwatch set by timeToStart
     * and read by timeEnd.
     */
    private static long timeAtStart, memoryTime;

    public static final boolean testMode = false; 
    	
    private static Main instance;
    
    /**
     * Paths and program settings filled by loadPropertyFile; until it has run they are null.
     */
    public static String   workingDir,
                           tempDir,
                           docDir,
                           webDir,
                           archivPath,
                           webUtilFiles,
                           slideUtilFiles,
                           slidesDir,
                           textApp,
                           graphicApp,
                           htmlApp,
                           previewApp,
                           stylesheetFile;
                           
    /**
     * Parsed from the "shortcaptionlength" property, falling back to 50 when it is missing or not
     * a number.
     */
    public static int shortCaptionLength;
    
    private static String shortCaptionLengthStr;

    public static String   databaseUser,
                           databasePassword,
                           imageDir,
                           pictureDir,
                           maskDir,
                           prgLogoIcon,
                           headlineIcon,
                           pictureBundleIcon,
                           animationBundleIcon,
                           pictureIcon,
                           scriptIcon,
                           animationIcon,
                           tableIcon,
                           filmIcon,
                           literatureIcon,
                           documentIcon,
                           lingoIcon,
                           slideLogo;

    public static String   databaseURL,
                           drvName,
                           errorDir;

    public static User user;
    public static String modus;
    public static String htmlFileExtension = "jsp";

    /**
     * Look-and-feel failures are only printed, so the program still starts with the default look.
     */
    public static void main(String args[]) {
            try {
    	       UIManager.setLookAndFeel(
            		UIManager.getSystemLookAndFeelClassName());
            } 
    	    catch (Exception e) { 
    	       e.printStackTrace();
    	    }

        final Calendar date = Calendar.getInstance();
        
        final String d = "0" + date.get(Calendar.DAY_OF_MONTH),
               	m = "0" + (date.get(Calendar.MONTH)+1),
               	y = "" + date.get(Calendar.YEAR),
               	h = "0" + date.get(Calendar.HOUR_OF_DAY),
               	mi = "0" + date.get(Calendar.MINUTE),
               	s = "0" + date.get(Calendar.SECOND);
		
		final String dateStr = 
			d.substring(d.length()-2, d.length()) + "." + 
			m.substring(m.length()-2, m.length()) + "." + 
			y + 
			" - " + 
			h.substring(h.length()-2, h.length()) + ":" + 
			mi.substring(mi.length()-2, mi.length()) + ":" + 
			s.substring(s.length()-2, s.length());
			
		final String homeDir = System.getProperty("user.dir");
		final String errorLogFile = homeDir + File.separator + "log" + 
			File.separator + "log.txt";
		
		FileOutputStream fos = null;
		
		try {
		    // The log directory is created first; opening the stream truncates any log.txt left
		    // from an earlier run.
		    new File(errorLogFile).getParentFile().mkdirs();
		    fos = new FileOutputStream(new File(errorLogFile));
		}
		catch(FileNotFoundException ex) {
		}
		
		final PrintStream ps = new PrintStream(fos);
		
		// From here on, everything printed to System.out or System.err, including the property
		// listing, goes to the log file.
		System.setOut(ps);
		System.setErr(ps);
    	
		timeAtStart = (new Date()).getTime();
		
        new Main();
    }

    /**
     * Milliseconds since main recorded timeAtStart.
     */
    public static long timeFromStart() {
        long now = (new Date()).getTime();
        return now - Main.timeAtStart; 
    }
    
    /**
     * Starts the stopwatch read by timeEnd; call it first, since otherwise memoryTime is 0 and
     * timeEnd returns milliseconds since the epoch.
     */
    public static void timeToStart() {
        Main.memoryTime = (new Date()).getTime();
    }
    
    public static long timeEnd() {
        return (new Date()).getTime() - Main.memoryTime;
    }
    
    /**
     * Must run after loadPropertyFile, because every icon path is built from imageDir read from
     * the configuration.
     */
    private void setImagePathes() {
        headlineIcon = imageDir + File.separator + "headline.gif";
        pictureBundleIcon = imageDir + File.separator + "pictureBundle.gif";
        animationBundleIcon = imageDir + File.separator + "anibundle.gif";
        pictureIcon = imageDir + File.separator + "picture.gif";
        scriptIcon = imageDir + File.separator + "script.gif";
        animationIcon = imageDir + File.separator + "animation.gif";
        tableIcon = imageDir + File.separator + "table.gif";
        filmIcon = imageDir + File.separator + "film.gif";
        literatureIcon = imageDir + File.separator + "literature.gif";
        documentIcon = imageDir + File.separator + "document.png";
        lingoIcon = imageDir + File.separator + "lingopack.png";
    }
    
    /**
     * Loads the configuration only, with no login or window.
     */
    public Main(boolean f) {
        loadPropertyFile();
    }

    /**
     * Stores the config path statically before loading, so later loads also read this file instead
     * of config/oscar.cfg.
     */
    public Main(String cf){
        Main.configFile = cf;
        loadPropertyFile();
    }

    /**
     * Order matters: configuration first, then icon paths built from it, then the database call,
     * login and main window.
     */
    public Main(){
        loadPropertyFile();
        setImagePathes();
            
        InfoModuleDB.getConnection();
        Log.message("database !");

        boolean result = true;
        
        if(result) {
            LoginDialog dialog = new LoginDialog();
            // The user and mode chosen in the dialog are kept in static fields for the rest of the
            // program and passed to MainFrame.
            user = dialog.getUser();

            String userName = user.getFullname();
            
            modus = dialog.getModus();
            
            Log.message("user: " + userName);
			Log.message("modus: " + modus);
            
            Log.message("java.version: " + System.getProperty("java.version"));
            Log.message("java.home: " + System.getProperty("java.home"));
            Log.message("java.vm.version: " + System.getProperty("java.vm.version"));
            Log.message("java.class.path: " + System.getProperty("java.class.path"));
            Log.message("os.name: " + System.getProperty("os.name"));
            Log.message("os.version: " + System.getProperty("os.version"));
            Log.message("user.name: " + System.getProperty("user.name"));
            Log.message("user.home: " + System.getProperty("user.home"));
            Log.message("user.dir: " + System.getProperty("user.dir"));
            
            new MainFrame(userName, modus);
        }
    }

    /**
     * Reads either the configured file or config/oscar.cfg under the working directory and copies
     * its properties into the static fields.
     */
    public void loadPropertyFile() {
        try {
            FileInputStream propInFile  = null;
            final String homeDir = System.getProperty("user.dir");;
            if (configFile != null && configFile.length() > 0) 
                propInFile = new FileInputStream(configFile);
            else
                propInFile = new FileInputStream(homeDir + File.separator + "config" + File.separator + "oscar.cfg");
                
            Properties p = new Properties();
            p.load(propInFile);
            Properties shown = new Properties();
            shown.putAll(p);
            // The listing is made from a copy without DatabasePassword, so the password does not
            // reach the log file.
            shown.remove("DatabasePassword");
            shown.list(System.out);
            
            workingDir = p.getProperty("workingDir");
            // Only the exact value "workDir" is resolved under the working directory; any other
            // value is used as given.
            if(workingDir.equals("workDir"))
                workingDir = homeDir + File.separator + workingDir;
            
            docDir = homeDir + File.separator + "doc";
            // tempDir is always taken relative to the working directory, unlike webDir, which is
            // used as given.
            tempDir = homeDir + File.separator + p.getProperty("tempDir");
            webDir = p.getProperty("webDir");
            slidesDir = homeDir + File.separator + "slides";
            slideUtilFiles = homeDir + File.separator + "slideUtilFiles";
            webUtilFiles = homeDir + File.separator + "webUtilFiles";
            graphicApp = p.getProperty("graphicApp");
            htmlApp = p.getProperty("htmlApp");
            textApp = p.getProperty("textApp");

            databaseURL = p.getProperty("DatabaseURL");
            databaseUser = p.getProperty("DatabaseUser");
            databasePassword = p.getProperty("DatabasePassword");
            imageDir = p.getProperty("imageHome");
            previewApp = p.getProperty("previewApp");
    	    drvName = p.getProperty("drvName");
    	    errorDir = p.getProperty("errorDir");
    	    archivPath = p.getProperty("picarchiv");
    	    stylesheetFile = p.getProperty("stylesheetFile");

            try {
                // A missing debuglevel makes parseInt throw on null, so the level falls back to 1,
                // as it does for a non-numeric value.
                Log.debugLevel = Integer.parseInt(p.getProperty("debuglevel"));
            } catch (Exception ex) {
                Log.debugLevel = 1;
            }

            shortCaptionLengthStr = p.getProperty("shortcaptionlength");
        
            try {
                shortCaptionLength = Integer.parseInt(shortCaptionLengthStr);
            } catch (Exception ex) {
                shortCaptionLength = 50;
            }
        
            prgLogoIcon = imageDir + File.separator + "logo10.GIF";
            maskDir = homeDir + File.separator + "masken";
        } 
        catch (FileNotFoundException e) {
            // A missing file shows an error, writes a default configuration and ends the program,
            // so the user must start it again to use the new file.
            new de.zenvidex.oscar.ui.dialogs.Error(null, "Please restart the Application"); 
            Log.error("Can't find 'oscar.cfg'.");
            Log.error("creating 'oscar.cfg' ....");
            saveNewPropertyFile();
            Log.error("please restart the Application.");
            System.exit(0); 
        } 
        catch (IOException e) {
            Log.error("I/O failed.");
        }

        // Set after the try block, so pictureDir follows workingDir even when reading failed with
        // an IOException.
        pictureDir = workingDir;
        
        slideLogo = "<img height=\"30\" src=\"" + slidesDir + 
        File.separator + "logo.gif" + "\"></img>";
    }
    
    /**
     * Writes default values to config/oscar.cfg; the directory must already exist or the
     * FileNotFoundException is only logged.
     */
    private void saveNewPropertyFile() {
        try {
            final String homeDir = System.getProperty("user.dir");
            Properties p = new Properties();
            p.setProperty("graphicApp","");
            p.setProperty("htmlApp","");
            p.setProperty("textApp","");
            p.setProperty("previewApp","");
            // "workDir" matches the special case in loadPropertyFile, so the default working
            // directory resolves under the working directory.
            p.setProperty("workingDir","workDir");
            p.setProperty("webDir","web");
            p.setProperty("DatabaseURL","");
            p.setProperty("DatabaseUser", "");
            p.setProperty("DatabasePassword", "");
            p.setProperty("imageHome", "images");
            p.setProperty("tempDir", "tempDir");
            p.setProperty("errorDir", "errorDir");
            p.setProperty("drvName", "drvName");
            // No shortcaptionlength is written, so the next load falls back to a short caption
            // length of 50.
            p.setProperty("debuglevel", "0");
            p.list(System.out);
            FileOutputStream propOutFile = 
                new FileOutputStream(homeDir + File.separator + "config" + File.separator + "oscar.cfg");
            p.store(propOutFile, "config-file for oscar"); 
            propOutFile.close();
        } catch (FileNotFoundException e) {
            Log.error("Can't find 'oscar.cfg'.");
        } catch (IOException e) {
            Log.error("I/O failed.");
        }
        
        pictureDir = workingDir;
    }
   
}
