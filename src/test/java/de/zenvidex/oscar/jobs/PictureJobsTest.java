/*
 * Drives the picture editors through the running GUI and checks what they leave in the database
 * and on disk. Each test opens the main frame and stores fresh, empty containers with bundle() or
 * a pack's toInfoModule. It then puts one container on the module clipboard and fires a menu
 * command. The helpers answer the program's file choosers, selection dialogs and confirmations in
 * the order the program opens them. Results are read back through new PictureBundle or InfoModule
 * instances, or through parts(), which lists a container's compound_relation rows as "order id"
 * strings; waitClosed is also used by the property tests.
 */
package de.zenvidex.oscar.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.TestDatabase;
import de.zenvidex.oscar.TestGui;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.LingoPack;
import de.zenvidex.oscar.database.PicPack;
import de.zenvidex.oscar.database.PictureBundle;
import de.zenvidex.oscar.ui.dialogs.SelectPicBundle;
import de.zenvidex.oscar.ui.dialogs.SelectText;
import de.zenvidex.oscar.ui.panels.moduleinfo.PathComboBox;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.Color;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JTextField;

import org.junit.Test;

/** Picture bundles, the picture archive, picture and lingo packs, as the InfoModule menu opens them. */
public class PictureJobsTest {

    /**
     * Fills the medium and large slots with new JPEG files and replaces the large picture's
     * content in place. It adds a special picture and removes it again, deleting it from the
     * database. Finally it copies the medium picture to the preselection and confirms the dialog.
     */
    @Test
    public void editPictureBundle() throws Exception {
        TestGui.mainFrame();
        InfoModule bundle = bundle();
        String pictures = "select count(*) from infobit i join infobit_type t using (id_infobit_type) where t.name = 'IJ'";
        // The count is taken before the dialog opens, so the last assert measures only the
        // pictures this test created.
        int before = TestDatabase.count(pictures);
        JDialog d = openBundle(bundle);

        // (the "set an existing Picture" buttons are never added to the dialog)
        // the medium and large slots: new files, then only the large one's content replaced
        TestGui.click(TestGui.button(d, "loadMediumPic"));
        choose(jpeg("medium", Color.RED));
        TestGui.click(TestGui.button(d, "loadLargePic"));
        choose(jpeg("large", Color.GREEN));
        // Text fields 1 and 2 show the short keys of the medium and large pictures; they are
        // captured now, and the asserts below show that replacing the large content keeps the same
        // key.
        String medium = TestGui.onEdt(() -> TestGui.find(d, JTextField.class, 1).getText());
        String large = TestGui.onEdt(() -> TestGui.find(d, JTextField.class, 2).getText());
        File blue = jpeg("blue", Color.BLUE);
        TestGui.click(TestGui.button(d, "loadContentLargePic"));
        choose(blue);
        // The content replacement goes ahead only after this confirmation is answered with Yes.
        TestGui.click(TestGui.button(TestGui.waitForDialog("replace the the old content"), "Yes"));
        // the special slot: a new file, removed again and deleted from the database
        TestGui.click(TestGui.button(d, "loadSonder1Pic"));
        choose(jpeg("special", Color.BLACK));
        TestGui.click(TestGui.button(d, "delSonder1Pic"));
        TestGui.click(TestGui.button(TestGui.waitForDialog("Soll IB auch aus der DB"), "Yes"));
        // the medium picture to the preselection, then OK
        TestGui.click(TestGui.button(d, "copymedium"));
        TestGui.click(TestGui.button(d, "OK"));
        waitClosed(d);

        PictureBundle stored = new PictureBundle(bundle);
        assertEquals(medium, stored.getPicture(PictureBundle.MEDIUM).getShortKeyString());
        assertEquals(large, stored.getPicture(PictureBundle.LARGE).getShortKeyString());
        // Only the medium and large pictures remain as parts, because the special picture was
        // removed from the bundle.
        assertEquals(2, parts(bundle).size());
        InfoModule mediumIm = new InfoModule(stored.getPicture(PictureBundle.MEDIUM));
        assertTrue(preselected(mediumIm));
        InfoModule largeIm = new InfoModule(stored.getPicture(PictureBundle.LARGE));
        // The content has to be fetched explicitly before getContentAsBytes; matching the blue
        // file's bytes shows the replacement reached the database.
        largeIm.getOnlyContentFromDB();
        assertArrayEquals(Files.readAllBytes(blue.toPath()), largeIm.getContentAsBytes());
        // Three pictures were created and one was deleted, so the IJ count rises by exactly two.
        assertEquals(before + 2, TestDatabase.count(pictures));
    }

    /** A picture deleted from the bundle leaves the database only with OK; "No" takes it out of the bundle alone. */
    @Test
    public void bundlePictureIsDeletedOnlyWithOK() throws Exception {
        TestGui.mainFrame();
        InfoModule bundle = bundle();
        JDialog d = openBundle(bundle);
        TestGui.click(TestGui.button(d, "loadMediumPic"));
        choose(jpeg("kept", Color.RED));
        TestGui.click(TestGui.button(d, "OK"));
        waitClosed(d);
        // The picture's infobit id is captured so later counts can check that row directly,
        // whatever the bundle holds.
        String stored = "select count(*) from infobit where id_infobit="
            + new PictureBundle(bundle).getPicture(PictureBundle.MEDIUM).getInfobitPk().getIdInfobit();

        d = openBundle(bundle);
        TestGui.click(TestGui.button(d, "delMediumPic"));
        TestGui.click(TestGui.button(TestGui.waitForDialog("Soll IB auch aus der DB"), "Yes"));
        // Cancel after answering Yes must leave the row in place, because the deletion is carried
        // out only on OK.
        TestGui.click(TestGui.button(d, "Cancel"));
        waitClosed(d);
        assertEquals(1, TestDatabase.count(stored));

        d = openBundle(bundle);
        TestGui.click(TestGui.button(d, "delMediumPic"));
        // Answering No and then OK detaches the picture from the bundle but keeps its infobit row.
        TestGui.click(TestGui.button(TestGui.waitForDialog("Soll IB auch aus der DB"), "No"));
        TestGui.click(TestGui.button(d, "OK"));
        waitClosed(d);
        assertEquals(null, new PictureBundle(bundle).getPicture(PictureBundle.MEDIUM));
        assertEquals(1, TestDatabase.count(stored));
    }

    /**
     * Loads a normal picture, copies it into the archive folder and submits a second time to reach
     * the overwrite confirmation. It then saves a category chosen in the path box onto the bundle.
     */
    @Test
    public void archiveBundlePictures() throws Exception {
        TestGui.mainFrame();
        InfoModule bundle = bundle();
        JDialog d = openBundle(bundle);
        TestGui.click(TestGui.button(d, "loadMediumPic"));
        File red = jpeg("normal", Color.RED);
        choose(red);
        TestGui.click(TestGui.button(d, "Picture-Arch"));
        JDialog arch = TestGui.waitForDialog("Archiv-Dialog");
        // the normal file loaded above, the archive folder of the settings
        File copy = new File(Main.archivPath, bundle.getKey().getShortKeyString() + "n.jpg");
        copy.delete();
        try {
            // Field 3 of the archive dialog is prefilled with the path of the file just loaded
            // into the bundle.
            assertEquals(red.getPath(), TestGui.onEdt(() -> TestGui.find(arch, JTextField.class, 3).getText()));
            TestGui.click(TestGui.button(arch, "Submit"));
            TestGui.sync();
            assertArrayEquals(Files.readAllBytes(red.toPath()), Files.readAllBytes(copy.toPath()));
            // a second submit asks before it overwrites
            TestGui.click(TestGui.button(arch, "Submit"));
            TestGui.click(TestGui.button(TestGui.waitForDialog("delete the old file"), "Yes"));
            TestGui.sync();
            assertTrue(copy.exists());
        } finally {
            // The copy is removed even when an assert fails, so later runs do not start with it.
            copy.delete();
        }
        // the category chosen in the box is saved on the bundle
        TestGui.onEdt(() -> { TestGui.find(arch, PathComboBox.class).setCategory("TE01"); return null; });
        TestGui.click(TestGui.button(arch, "Save Shortcut"));
        TestGui.click(TestGui.button(arch, "Close"));
        waitClosed(arch);
        // Cancel on the bundle dialog does not undo the category saved from the archive dialog, as
        // the assert below shows.
        TestGui.click(TestGui.button(d, "Cancel"));
        waitClosed(d);
        InfoModule stored = new InfoModule(bundle.getKey());
        // The structure path is read only after getExposeAtrFromDB has loaded the stored
        // attributes.
        stored.getExposeAtrFromDB();
        assertEquals("TE01", stored.getStructurePath());
    }

    /**
     * Builds a pack with a photo and a tech picture directly through the database. In the dialog
     * it swaps the tech picture for another bundle and deletes the photo. Afterwards exactly one
     * relation remains: order number 1, pointing at the other bundle.
     */
    @Test
    public void editPicturePack() throws Exception {
        TestGui.mainFrame();
        InfoModule photo = bundle(), tech = bundle(), other = bundle();
        PicPack pack = new PicPack();
        InfoModule im = pack.toInfoModule("DE");
        // The pack's own infobit is written before any picture is added; updatePicPack then stores
        // the two relations checked just below.
        im.putContentIntoDB(false);
        im.updateExposeIntoDB();
        pack.addPicture(photo.getKey(), PicPack.PHOTO);
        pack.addPicture(tech.getKey(), PicPack.TECH);
        TestDatabase.open().updatePicPack(pack);
        assertEquals(2, parts(im).size());

        TestGui.onEdt(() -> { ModuleClipboard.getInstance().setModule(im); return null; });
        TestGui.command("editPicPack");
        JDialog d = TestGui.waitForDialog("Edit Picture-Bundle " + im.getKey().getShortKeyString());
        TestGui.click(TestGui.button(d, "techPic"));
        select(SelectPicBundle.class, other);
        TestGui.click(TestGui.button(d, "delPhotoPic"));
        TestGui.click(TestGui.button(d, "OK"));
        waitClosed(d);

        // The tech slot keeps order number 1 after its picture is swapped, and the photo's row is
        // gone.
        assertEquals(Arrays.asList("1 " + other.getInfobitPk().getIdInfobit()), parts(im));
    }

    /**
     * Starts a lingo pack holding one German text and adds an English text through the selection
     * dialog. It copies the first list entry to the preselection, deletes that entry and confirms.
     * Only the English text remains, at order number 0.
     */
    @Test
    public void editLingoPack() throws Exception {
        TestGui.mainFrame();
        InfoModule german = EditJobsTest.stored("TH", "<p>Hallo</p>"), english = EditJobsTest.stored("TH", "<p>Hello</p>");
        LingoPack pack = new LingoPack();
        InfoModule im = pack.toInfoModule("DE");
        im.setModuleName("");
        im.putContentIntoDB(false);
        im.updateExposeIntoDB();
        pack.addInfoModule(german.getKey());
        TestDatabase.open().updateLingoPack(pack);

        TestGui.onEdt(() -> { ModuleClipboard.getInstance().setModule(im); return null; });
        TestGui.command("editlingo");
        JDialog d = TestGui.waitForDialog("Edit Lingo-Pack");
        TestGui.click(TestGui.button(d, "textModules"));
        select(SelectText.class, english);
        JList list = TestGui.find(d, JList.class);
        // Both texts are listed before anything is removed.
        assertEquals(2, (int) TestGui.onEdt(() -> list.getModel().getSize()));
        // Index 0 is the German text; the preselection assert below depends on that order.
        TestGui.onEdt(() -> { list.setSelectedIndex(0); return null; });
        TestGui.click(TestGui.button(d, "copyPre"));
        TestGui.sync();
        assertTrue(preselected(german));
        TestGui.click(TestGui.button(d, "delete"));
        TestGui.click(TestGui.button(d, "OK"));
        waitClosed(d);

        assertEquals(Arrays.asList("0 " + english.getInfobitPk().getIdInfobit()), parts(im));
    }

    /**
     * Field 5 of the archive dialog is set to a folder that does not exist. Submitting must only
     * report this, and the folder must not be created.
     */
    @Test
    public void archiveNeedsAnExistingFolder() throws Exception {
        TestGui.mainFrame();
        JDialog d = openBundle(bundle());
        TestGui.click(TestGui.button(d, "Picture-Arch"));
        JDialog arch = TestGui.waitForDialog("Archiv-Dialog");
        File missing = new File(Main.archivPath, "missing");
        TestGui.onEdt(() -> { TestGui.find(arch, JTextField.class, 5).setText(missing.getPath()); return null; });
        TestGui.click(TestGui.button(arch, "Submit"));
        TestGui.click(TestGui.button(TestGui.waitForDialog("Verzeichnis " + missing.getPath() + " existiert nicht"), "OK"));
        TestGui.click(TestGui.button(arch, "Close"));
        waitClosed(arch);
        TestGui.click(TestGui.button(d, "Cancel"));
        waitClosed(d);
        assertFalse(missing.exists());
    }

    // ---------------------------------------------------------------------

    private static File dir;

    /** A small JPEG file of one colour. */
    static File jpeg(String name, Color c) throws Exception {
        // The temporary folder is created on the first call and reused by every later call in the
        // same JVM.
        if (dir == null) dir = Files.createTempDirectory("oscarpics").toFile();
        // A 40 by 30 RGB image is filled edge to edge with c, so the files differ only in colour.
        BufferedImage img = new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB);
        java.awt.Graphics g = img.getGraphics();
        g.setColor(c);
        g.fillRect(0, 0, 40, 30);
        File f = new File(dir, name + ".jpg");
        ImageIO.write(img, "jpg", f);
        f.deleteOnExit();
        return f;
    }

    /** An empty picture bundle, stored as CreateInfoModuleDialog stores one. */
    static InfoModule bundle() {
        InfoModule im = new PictureBundle().toInfoModule("DE");
        im.putContentIntoDB(false);
        im.updateExposeIntoDB();
        return im;
    }

    /** Picks im in the selection dialog of type that the program opened, then OK. */
    static void select(Class<?> type, InfoModule im) throws Exception {
        // Selection dialogs are found by their class rather than by title.
        Window w = TestGui.waitForWindow(x -> type.isInstance(x));
        TestGui.onEdt(() -> {
            JList list = TestGui.find(w, JList.class);
            for (int i = 0; i < list.getModel().getSize(); i++) {
                // Entries are matched by infobit key, not by object; if several match, the last
                // one stays selected.
                if (((InfoModule) list.getModel().getElementAt(i)).getInfobitPk().equals(im.getInfobitPk())) list.setSelectedIndex(i);
            }
            return null;
        });
        TestGui.click(TestGui.button(w, "OK"));
        waitClosed(w);
    }

    /**
     * Puts im on the module clipboard on the event thread, fires pictureBundleEdit so that it
     * edits im, and returns the bundle dialog.
     */
    static JDialog openBundle(InfoModule im) throws Exception {
        TestGui.onEdt(() -> { ModuleClipboard.getInstance().setModule(im); return null; });
        TestGui.command("pictureBundleEdit");
        return TestGui.waitForDialog("Edit Picture-Bundle");
    }

    /** Picks f in the file chooser that the program opened. */
    static void choose(File f) throws Exception {
        // The chooser window is recognised by the JFileChooser it contains.
        Window w = TestGui.waitForWindow(x -> TestGui.find(x, JFileChooser.class) != null);
        // The file is set and approved asynchronously on the event thread, then the method waits
        // for the chooser window to close.
        TestGui.later(() -> {
            JFileChooser c = TestGui.find(w, JFileChooser.class);
            c.setSelectedFile(f);
            c.approveSelection();
        });
        waitClosed(w);
    }

    static void waitClosed(Window w) throws Exception {
        // Polls every 50 ms for up to 20 seconds. The final assert fails the test if the window is
        // still showing, so the test does not hang.
        long end = System.currentTimeMillis() + 20000;
        while (w.isShowing() && System.currentTimeMillis() < end) Thread.sleep(50);
        TestGui.sync();
        assertFalse(w.isShowing());
    }

    static boolean preselected(InfoModule im) throws Exception {
        return TestGui.onEdt(() -> {
            // Reads the preselection list on the event thread and matches entries by infobit key.
            for (Object o : PreSelModuleList.getInstance().getModules()) {
                if (((InfoModule) o).getInfobitPk().equals(im.getInfobitPk())) return true;
            }
            return false;
        });
    }


    /** "order id" of each part of a bundle or pack, by order. */
    static List<String> parts(InfoModule container) throws Exception {
        // Each row becomes "order_number id_infobit_to", sorted by order number. For example, a
        // pack whose tech slot holds infobit 57 at order 1 yields "1 57".
        List<String> parts = new ArrayList<>();
        try (Connection c = TestDatabase.jdbc(); ResultSet rs = c.createStatement().executeQuery(
                "select order_number, id_infobit_to from compound_relation where id_infobit_from = "
                + container.getInfobitPk().getIdInfobit() + " order by order_number")) {
            while (rs.next()) parts.add(rs.getInt(1) + " " + rs.getInt(2));
        }
        return parts;
    }
}
