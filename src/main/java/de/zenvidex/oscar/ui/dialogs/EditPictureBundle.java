/*
 * Implements a modal dialog for editing a picture bundle's five picture slots (small, medium,
 * large and two extra "sonder" slots). The constructor copies the slot keys out of the bundle,
 * builds the form, and blocks in show() until the dialog closes. Button commands are routed
 * through actionPerformed, which edits only these local key copies and queues keys for deletion.
 * Pictures loaded from files are written to the database at once, but the bundle update and the
 * queued deletions run only when OK is pressed. The paths of loaded medium and large files are
 * remembered so they can be handed to the picture-archive dialog.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.ImageFileFilter;
import de.zenvidex.oscar.ui.MainFrame;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.BorderLayout;
import java.awt.Graphics2D;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The dialog is its own listener, so every button's action command must match one branch of
 * actionPerformed.
 */
public class EditPictureBundle extends JDialog implements ActionListener {

	private JTextField smallField, mediumField, largeField, sonder1Field, sonder2Field;
	private JButton OK_Button, CancelButton;
	/**
	 * Working copies of the bundle's key and its slots 0 to 4; a null slot means the slot is empty
	 * and is written back as null on OK.
	 */
	private ModuleKey bundle, small, medium, large, sonder1, sonder2;
	/**
	 * Holds the medium picture's thumbnail; it stays empty when medium is null or its key is not
	 * in the database.
	 */
	private JPanel tnPanel;
	/**
	 * Keys the user chose to remove from the database; they are deleted in one call on OK and
	 * dropped on Cancel or close.
	 */
	private Vector deleteVector = new Vector();
	/**
	 * normalFile and largeFile are the paths last loaded for the medium and large slots, and stay
	 * null until a load runs; loadedFile is set by getLoadedPic and read by its caller right after
	 * the call.
	 */
	private String normalFile, largeFile, loadedFile;
	private InfoModule imBundle;
	private PictureBundle picBundle;
	
	/**
	 * Slot indices follow getPicture: 0 small, 1 medium, 2 large, 3 and 4 the two sonder slots.
	 */
	public EditPictureBundle(PictureBundle pictureBundle, InfoModule infoModule) {		
		super(MainFrame.getInstance(),"Edit Picture-Bundle "+pictureBundle.getModuleKey().getShortKeyString());
		picBundle = pictureBundle;
		imBundle = infoModule;
		
		bundle = pictureBundle.getModuleKey();
		small = pictureBundle.getPicture(0);	
		medium = pictureBundle.getPicture(1);
		large = pictureBundle.getPicture(2);
		sonder1 = pictureBundle.getPicture(3);
		sonder2 = pictureBundle.getPicture(4);
			
		// Closing the window disposes it without writing anything, the same as Cancel.
		addWindowListener(new WindowAdapter() {
	        public void windowClosing(WindowEvent e) {dispose();}
	    }); 
		getContentPane().add(createPanel());
		// Because the dialog is modal, show() blocks until dispose(), so the constructor returns
		// only after the user has finished.
		setModal(true);
		setSize(450, 300);
		setResizable(false);
		setLocationRelativeTo(MainFrame.getInstance());
		show();
	}
	private JPanel createPanel() {
		JPanel mainPanel = new JPanel();
		mainPanel.setLayout(new BorderLayout());
		
		JPanel inputPanel = new JPanel();
		// Four rows, matching the four labels and the four button rows; the second sonder slot
		// gets no field.
		inputPanel.setLayout(new GridLayout(4,1));
				
		smallField = new JTextField(20);
		smallField.setEditable(false);
		if(small != null) {
			smallField.setText(small.getShortKeyString());
		}
		smallField.setText("automatic");
		inputPanel.add(smallField);
				
		mediumField = new JTextField(20);
		mediumField.setEditable(false);
		if(medium != null) {
			mediumField.setText(medium.getShortKeyString());
		}
		inputPanel.add(mediumField);

		largeField = new JTextField(20);
		largeField.setEditable(false);
		if(large != null) {
			largeField.setText(large.getShortKeyString());
		}
		inputPanel.add(largeField);
				
		sonder1Field = new JTextField(20);
		sonder1Field.setEditable(false);
		if(sonder1 != null) {
			sonder1Field.setText(sonder1.getShortKeyString());
		}
		inputPanel.add(sonder1Field);
		JPanel labelPanel = new JPanel();
		labelPanel.setLayout(new GridLayout(4,1));
		labelPanel.add(new JLabel("Small-Version"));
		labelPanel.add(new JLabel("Medium-Version"));
		labelPanel.add(new JLabel("Large-Version"));
		labelPanel.add(new JLabel("Sonder-Version"));		
		JPanel dirButtonPanel = new JPanel();
		// Each row holds the load, replace-content, delete and copy buttons for one slot, in the
		// order small, medium, large, sonder1; the "set an existing Picture" buttons are created
		// and wired but never added to a panel.
		dirButtonPanel.setLayout(new GridLayout(4,4));
		JButton smallButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"database.gif"));
		smallButton.setActionCommand("smallPic");
		smallButton.setToolTipText("set an existing Picture");
		smallButton.addActionListener(this);
		// All small-slot buttons are disabled, and their commands reach branches that do nothing.
		smallButton.setEnabled(false);
		JButton smallLoadButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"new_small.GIF"));
		smallLoadButton.setActionCommand("loadSmallPic");
		smallLoadButton.setToolTipText("creates a new Picture-IB");
		smallLoadButton.addActionListener(this);
		smallLoadButton.setEnabled(false);
		dirButtonPanel.add(smallLoadButton);
		JButton smallLoadContentButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"openSmall.gif"));
		smallLoadContentButton.setActionCommand("loadContentSmallPic");
		smallLoadContentButton.setToolTipText("replaces only the content of the IB");
		smallLoadContentButton.addActionListener(this);
		smallLoadContentButton.setEnabled(false);
		dirButtonPanel.add(smallLoadContentButton);
		JButton smallDelButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"deleteSmall.gif"));
		smallDelButton.setActionCommand("delSmallPic");
		smallDelButton.setToolTipText("delete the picture from the bundle");
		smallDelButton.addActionListener(this);
		smallDelButton.setEnabled(false);
		dirButtonPanel.add(smallDelButton);
		JButton smallCopyToPre = new JButton("P");
		smallCopyToPre.setActionCommand("copysmall");
		smallCopyToPre.setToolTipText("copy to preselection");
		smallCopyToPre.addActionListener(this);
		smallCopyToPre.setEnabled(false);
		dirButtonPanel.add(smallCopyToPre);
		JButton mediumButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"database.gif"));
		mediumButton.setActionCommand("mediumPic");
		mediumButton.setToolTipText("set an existing Picture");
		mediumButton.addActionListener(this);
		JButton mediumLoadButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"new_small.GIF"));
		mediumLoadButton.setActionCommand("loadMediumPic");
		mediumLoadButton.setToolTipText("creates a new Picture-IB");
		mediumLoadButton.addActionListener(this);
		dirButtonPanel.add(mediumLoadButton);
		JButton mediumLoadContentButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"openSmall.gif"));
		mediumLoadContentButton.setActionCommand("loadContentMediumPic");
		mediumLoadContentButton.setToolTipText("replaces only the content of the IB");
		mediumLoadContentButton.addActionListener(this);
		dirButtonPanel.add(mediumLoadContentButton);
		JButton mediumDelButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"deleteSmall.gif"));
		mediumDelButton.setActionCommand("delMediumPic");
		mediumDelButton.setToolTipText("delete the picture from the bundle");
		mediumDelButton.addActionListener(this);
		dirButtonPanel.add(mediumDelButton);
		JButton mediumCopyToPre = new JButton("P");
		mediumCopyToPre.setActionCommand("copymedium");
		mediumCopyToPre.setToolTipText("copy to preselection");
		mediumCopyToPre.addActionListener(this);
		dirButtonPanel.add(mediumCopyToPre);
		
		JButton largeButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"database.gif"));
		largeButton.setActionCommand("largePic");
		largeButton.setToolTipText("set an existing Picture");
		largeButton.addActionListener(this);
		JButton largeLoadButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"new_small.GIF"));
		largeLoadButton.setActionCommand("loadLargePic");
		largeLoadButton.setToolTipText("creates a new Picture-IB");
		largeLoadButton.addActionListener(this);
		dirButtonPanel.add(largeLoadButton);
		JButton largeLoadContentButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"openSmall.gif"));
		largeLoadContentButton.setActionCommand("loadContentLargePic");
		largeLoadContentButton.setToolTipText("replaces only the content of the IB");
		largeLoadContentButton.addActionListener(this);
		dirButtonPanel.add(largeLoadContentButton);
		JButton largeDelButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"deleteSmall.gif"));
		largeDelButton.setActionCommand("delLargePic");
		largeDelButton.setToolTipText("delete the picture from the bundle");
		largeDelButton.addActionListener(this);
		dirButtonPanel.add(largeDelButton);
		JButton largeCopyToPre = new JButton("P");
		largeCopyToPre.setActionCommand("copylarge");
		largeCopyToPre.setToolTipText("copy to preselection");
		largeCopyToPre.addActionListener(this);
		dirButtonPanel.add(largeCopyToPre);

		JButton sonder1Button = new JButton(new ImageIcon(Main.imageDir+File.separator+"database.gif"));
		sonder1Button.setActionCommand("sonder1Pic");
		sonder1Button.setToolTipText("set an existing Picture");
		sonder1Button.addActionListener(this);
		JButton sonder1LoadButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"new_small.GIF"));
		sonder1LoadButton.setActionCommand("loadSonder1Pic");
		sonder1LoadButton.setToolTipText("creates a new Picture-IB");
		sonder1LoadButton.addActionListener(this);
		dirButtonPanel.add(sonder1LoadButton);
		JButton sonder1LoadContentButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"openSmall.gif"));
		sonder1LoadContentButton.setActionCommand("loadContentSonder1Pic");
		sonder1LoadContentButton.setToolTipText("replaces only the content of the IB");
		sonder1LoadContentButton.addActionListener(this);
		dirButtonPanel.add(sonder1LoadContentButton);
		JButton sonder1DelButton = new JButton(new ImageIcon(Main.imageDir+File.separator+"deleteSmall.gif"));
		sonder1DelButton.setActionCommand("delSonder1Pic");
		sonder1DelButton.setToolTipText("delete the picture from the bundle");
		sonder1DelButton.addActionListener(this);
		dirButtonPanel.add(sonder1DelButton);
		JButton sonder1CopyToPre = new JButton("P");
		sonder1CopyToPre.setActionCommand("copysonder1");
		sonder1CopyToPre.setToolTipText("copy to preselection");
		sonder1CopyToPre.addActionListener(this);
		dirButtonPanel.add(sonder1CopyToPre);

				
		
		tnPanel = new JPanel();

		mainPanel.add(labelPanel,BorderLayout.WEST);
		mainPanel.add(tnPanel, BorderLayout.NORTH);
		mainPanel.add(inputPanel,BorderLayout.CENTER);
		mainPanel.add(dirButtonPanel,BorderLayout.EAST);
		
		// The thumbnail is built once from the medium slot as it was when the dialog opened and is
		// not refreshed when that slot changes.
		setThumbnail(medium);
		
		JPanel buttonPanel = new JPanel();
		OK_Button = new JButton("OK");
		OK_Button.setActionCommand("OK");
		OK_Button.addActionListener(this);
		
		// No action command is set, so Swing uses the button text "Cancel", which is what the
		// Cancel branch compares against.
		JButton CancelButton = new JButton("Cancel");
		CancelButton.addActionListener(this);
		
		JButton archButton = new JButton("Picture-Arch");
		archButton.setActionCommand("arch");
		archButton.addActionListener(this);

		buttonPanel.add(OK_Button);
		buttonPanel.add(CancelButton);
		buttonPanel.add(archButton);
		
		mainPanel.add(buttonPanel,BorderLayout.SOUTH);
		
		return mainPanel;
	}
	public void actionPerformed(ActionEvent ev) {
		// The bundle is written back before the queued keys are deleted, so the update runs first
		// whether or not any slot still points at a deleted key.
		if(ev.getActionCommand().equals("OK")) {
			picBundle.addPicture(small,0);
			picBundle.addPicture(medium,1);
			picBundle.addPicture(large,2);
			picBundle.addPicture(sonder1,3);
			picBundle.addPicture(sonder2,4);
			InfoModuleDB db = InfoModuleDB.getConnection();
			db.updatePictureBundle(picBundle);
			db.delete(deleteVector);
			dispose();
			
		} else if(ev.getActionCommand().equals("Cancel")) {
			dispose();
		} else if(ev.getActionCommand().equals("smallPic")) {
			SelectPicture sp = new SelectPicture();
			small = sp.getPicture();
			smallField.setText(small.getShortKeyString());
		} else if(ev.getActionCommand().equals("mediumPic")) {
			SelectPicture sp = new SelectPicture();
			ModuleKey key = sp.getPicture();
			// A null result from the picker keeps the current slot, and the field then just shows
			// the existing key or stays empty.
			if(key != null) {
				medium = key;
			}
			if(medium != null) {
				mediumField.setText(medium.getShortKeyString());	
			} else {
				mediumField.setText("");
			}
		} else if(ev.getActionCommand().equals("sonder1Pic")) {
			SelectPicture sp = new SelectPicture();
			ModuleKey key = sp.getPicture();
			if(key != null) {
				sonder1 = key;	
			}
			if(sonder1 != null) {
				sonder1Field.setText(sonder1.getShortKeyString());	
			} else {
				sonder1Field.setText("");
			}
		} else if(ev.getActionCommand().equals("largePic")) {
			SelectPicture sp = new SelectPicture();
			ModuleKey key = sp.getPicture();
			if(key != null) {
				large = key;
			}
			if(large != null) {
				largeField.setText(large.getShortKeyString());	
			} else {
				largeField.setText("");
			}
			
		} else if(ev.getActionCommand().equals("loadSmallPic")) {
		} else if(ev.getActionCommand().equals("loadMediumPic")) {
			// getLoadedPic may move the old medium key into sonder1 or sonder2 as a side effect;
			// loadedFile is read immediately, and it is "" when the file chooser or the
			// confirmation was cancelled.
			ModuleKey key = getLoadedPic(medium);
			normalFile = loadedFile;
			if(key != null) {
				medium = key;
			}
			if(medium != null) {
				mediumField.setText(medium.getShortKeyString());	
			} else {
				mediumField.setText("");
			}
		} else if(ev.getActionCommand().equals("loadSonder1Pic")) {
			// If sonder1 is occupied and the user answers No, getLoadedPic moves the old sonder1
			// key into sonder2, then the new key replaces it here.
			ModuleKey key = getLoadedPic(sonder1);
			if(key != null) {
				sonder1 = key;
			}
			if(sonder1 != null) {
				sonder1Field.setText(sonder1.getShortKeyString());	
			} else {
				sonder1Field.setText("");
			}
		} else if(ev.getActionCommand().equals("loadLargePic")) {
			ModuleKey key = getLoadedPic(large);
			largeFile = loadedFile;
			if(key != null) {
				large = key;
			}
			if(large != null) {
				largeField.setText(large.getShortKeyString());	
			} else {
				largeField.setText("");
			}
		} else if(ev.getActionCommand().equals("delSmallPic")) {
		} else if(ev.getActionCommand().equals("delMediumPic")) {
			// Yes queues the key for database deletion and clears the slot; No only clears the
			// slot; Cancel or closing the question leaves the slot unchanged.
			if(medium != null) {
				int answer = JOptionPane.showConfirmDialog(this,"Soll IB auch aus der DB gelöscht werden ?");
				if(answer == JOptionPane.YES_OPTION) {
					deleteVector.add(medium);
				}
				if(answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION) {
					medium = null;
					mediumField.setText("");
				}
			}
		} else if(ev.getActionCommand().equals("delLargePic")) {
			if(large != null) {
				int answer = JOptionPane.showConfirmDialog(this,"Soll IB auch aus der DB gelöscht werden ?");
				if(answer == JOptionPane.YES_OPTION) {
					deleteVector.add(large);
				}
				if(answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION) {
					large = null;
					largeField.setText("");
				}
			}			
		} else if(ev.getActionCommand().equals("delSonder1Pic")) {
			if(sonder1 != null) {
				int answer = JOptionPane.showConfirmDialog(this,"Soll IB auch aus der DB gelöscht werden ?");
				if(answer == JOptionPane.YES_OPTION) {
					deleteVector.add(sonder1);
				}
				if(answer == JOptionPane.YES_OPTION || answer == JOptionPane.NO_OPTION) {
					sonder1 = null;
					sonder1Field.setText("");
				}
			}			
		} else if(ev.getActionCommand().equals("loadContentSmallPic")) {
		} else if(ev.getActionCommand().equals("loadContentMediumPic")) {
			// contentLoad returns the chosen path only when the content was replaced, otherwise
			// "", so normalFile ends up "" after a cancelled replace.
			normalFile = contentLoad(medium);
		} else if(ev.getActionCommand().equals("loadContentLargePic")) {
			largeFile = contentLoad(large);
		} else if(ev.getActionCommand().equals("loadContentSonder1Pic")) {
			contentLoad(sonder1);
		} else if(ev.getActionCommand().equals("copysmall")) {
		} else if(ev.getActionCommand().equals("copylarge")) {
			// Only the expose and its attributes are loaded into the new module before it is added
			// to the shared preselection list; nothing is added when the slot is empty.
			PreSelModuleList preList = PreSelModuleList.getInstance();
			if(large != null) {
				InfoModule im = new InfoModule(large);
				im.getExposeFromDB();
				im.getExposeAtrFromDB();
				preList.addItem(im);
			}
		} else if(ev.getActionCommand().equals("copymedium")) {
			PreSelModuleList preList = PreSelModuleList.getInstance();
			if(medium != null) {
				InfoModule im = new InfoModule(medium);
				im.getExposeFromDB();
				im.getExposeAtrFromDB();
				preList.addItem(im);
			}
		} else if(ev.getActionCommand().equals("copysonder1")) {
		} else if(ev.getActionCommand().equals("arch")) {
			// The file paths are null unless a load or content replace ran for that slot while
			// this dialog was open.
			PicArchDialog pa = new PicArchDialog(largeFile,normalFile,bundle, imBundle);
		}
	}
	/**
	 * Lets the user pick an image file, stores it as a new info module, and returns the new key,
	 * or null if the file chooser or the confirmation was cancelled. The existing key may be
	 * queued for deletion or moved into a free sonder slot.
	 */
	private ModuleKey getLoadedPic(ModuleKey existing) {
		InfoModuleDB db = InfoModuleDB.getConnection();
		boolean saveIM = false;
		ModuleKey key = null;
		InfoModule im = null;
		// Reset first so the caller reads "" whenever no file is taken.
		loadedFile = "";
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(new File(Main.workingDir));
		chooser.setMultiSelectionEnabled(false);
		// Replaces the chooser's default filter with the image filter.
		chooser.removeChoosableFileFilter(chooser.getFileFilter());
		chooser.addChoosableFileFilter(new ImageFileFilter());
		int returnVal = chooser.showOpenDialog(this);
		if(returnVal == JFileChooser.APPROVE_OPTION) {
			// When there is no existing key, answer stays 0, which is JOptionPane.YES_OPTION, so
			// the cancel check passes and the empty flag keeps the later Yes branch from queuing a
			// null key.
			int answer = 0;
			boolean empty = true;
			if(existing != null) {
				answer = JOptionPane.showConfirmDialog(this,"Soll IB aus der DB gelöscht werden (Ansonsten wird er als Sondergroesse gefuehrt) ?");
				empty = false;
			}
			if(answer != JOptionPane.CANCEL_OPTION) {
				File file = chooser.getSelectedFile();
				String filename = file.getPath();
				ModuleFile fileIn = new ModuleFile(filename);
				loadedFile = filename;			
				// The infobit type is looked up by the picture type that ModuleFile reports for
				// the file, and the new key always uses language "DE".
				RecordInfobitType type = db.getInfTypeByName(fileIn.getTypeOfPicture());
				Log.message("EditPictureBundle.getLoadedPic type:"+fileIn.getTypeOfPicture());
				key = new ModuleKey(db.getLanguageByName("DE"),type);
				im = new InfoModule(key);
				fileIn.loadContent(im);
				// The new content is written to the database here, before OK is pressed, so it
				// remains stored even if the dialog is cancelled.
				im.putContentIntoDB(false);
				// The non-short-circuit & evaluates both sides; it gives the same result here
				// because both operands are plain booleans.
				if(answer == JOptionPane.YES_OPTION & !empty) {
					Log.message("deleting ");
					deleteVector.add(existing);
				} else if(answer == JOptionPane.NO_OPTION & !empty) {
					// No moves the replaced key into the first free sonder slot; if both sonder
					// slots are occupied, the old key simply leaves the bundle without being
					// deleted.
					if(sonder1 == null) {
						sonder1 = existing;
					} else if(sonder2 == null) {
						sonder2 = existing;						
					}				
				}
			}
		}
		return key;
	}
	
	/**
	 * Loads the module's content bytes and scales the image to a height of 100 pixels, keeping its
	 * aspect ratio. For example, a 400x200 image gives factor 0.5 and a 200x100 thumbnail.
	 */
	private void setThumbnail(ModuleKey mk) {
		InfoModuleDB db = InfoModuleDB.getConnection();
		if(mk != null && db.existsKey(mk)) {
			InfoModule im = new InfoModule(mk);
			im.getExposeFromDB();
			im.getOnlyContentFromDB();
			im.getExposeAtrFromDB();
			byte[] buff = im.getContentAsBytes();
			ImageIcon icon = new ImageIcon(buff);
			Image image = icon.getImage();
			// ImageIcon loads the bytes fully before returning, so the dimensions are known at
			// this point.
			int height = image.getHeight(MainFrame.getInstance());
			int width = image.getWidth(MainFrame.getInstance());
			
			double faktor = 100.0 / height;
			// The width is truncated to an int, and because the image is TYPE_INT_RGB any
			// transparent areas render black.
			BufferedImage bufferedImage = new BufferedImage((int)(width*faktor),100,BufferedImage.TYPE_INT_RGB);
			Graphics2D graphics = bufferedImage.createGraphics();
			AffineTransform at = AffineTransform.getScaleInstance(faktor,faktor);
			// The same factor on both axes fills exactly the 100-pixel-high buffer.
			graphics.drawImage(image, at, null);
			JLabel thumbLabel = new JLabel(new ImageIcon(bufferedImage));
			tnPanel.add(thumbLabel);
		}		
	}	
	/**
	 * Replaces the stored content of an existing picture with a file of the same type and returns
	 * that file's path, or "" if there is no key, the chooser is cancelled, or the user declines.
	 */
	private String contentLoad(ModuleKey key) {
		if(key != null) {
			InfoModule currentIM = new InfoModule(key);
			String fileStr = "";
			if(currentIM != null) {
				InfoModuleDB db = InfoModuleDB.getConnection();
				int contlength = 0;
				// The module's current content is read from the database before the file choice.
				db.getBlob(currentIM);
				String keyString = key.getKeyString();
				JFileChooser chooser = new JFileChooser();
				chooser.setDialogTitle("New Content for "+keyString);
				chooser.setCurrentDirectory(new File(Main.workingDir));
				chooser.setMultiSelectionEnabled(false);
				chooser.removeChoosableFileFilter(chooser.getFileFilter());
				// The filter is built from the key's type name, so only files matching the current
				// picture type are offered.
				chooser.addChoosableFileFilter(new ImageFileFilter(key.getType().getName()));
				int returnVal = chooser.showOpenDialog(MainFrame.getInstance());
				if(returnVal == JFileChooser.APPROVE_OPTION) {
					// Only an explicit Yes replaces the content; No, Cancel and closing the
					// question all leave the database unchanged.
					int answer = JOptionPane.showConfirmDialog(MainFrame.getInstance(),
														"replace the the old content of "+ keyString +" ?");
					if(answer == JOptionPane.YES_OPTION) {								
						File file = chooser.getSelectedFile();
						fileStr = file.getPath();
						replaceContent(currentIM,file);	
					}
				}
			}
			return fileStr;
		} else {
			return "";
		}
	}
	/**
	 * Reads the file's bytes into the module and writes them back under the same key, so no new
	 * key is created and the slots do not change.
	 */
	private void replaceContent(InfoModule module, File contentFile) {
		ModuleFile fileIn = new ModuleFile(contentFile.getAbsolutePath());
		byte[] newContent = fileIn.getBytes();
		// If the file's bytes cannot be read, the method returns without changing the module or
		// the database.
		if (newContent == null) return;
		module.setContent(newContent);
		Log.message("replaceContent(): module.putContentIntoDB(true);");
		// Writes with the true flag, while newly created modules in getLoadedPic are written with
		// false.
		module.putContentIntoDB(true);
	}
}
