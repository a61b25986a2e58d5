package de.zenvidex.oscar;

import de.zenvidex.oscar.ui.CommandActionListener;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

/**
 * Test helper: runs the program as its user starts it (Main's chain: login dialog,
 * OK, main window) once a test run, under Xvfb, against the test database, and
 * drives its windows: commands, modal dialogs, buttons.
 */
public class TestGui {

    private static MainFrame frame;

    public static synchronized MainFrame mainFrame() throws Exception {
        if (frame == null) {
            TestDatabase.open();
            // Main shows the login dialog and waits there, so it runs on a thread of its own. The
            // thread is a daemon so it cannot keep the JVM alive.
            Thread t = new Thread(() -> new Main());
            t.setDaemon(true);
            t.start();
            Window login = waitForWindow(w -> w instanceof de.zenvidex.oscar.ui.dialogs.LoginDialog);
            // The click is only queued, because OK may block the event thread until the main
            // window is up.
            click(button(login, "OK"));
            long end = System.currentTimeMillis() + 30000;
            // This waits up to 30 s for the frame to be created and showing.
            while ((MainFrame.getInstance() == null || !MainFrame.getInstance().isShowing())
                    && System.currentTimeMillis() < end) Thread.sleep(100);
            frame = MainFrame.getInstance();
            // Only a missing frame fails. A frame still hidden after 30 s is returned as it is.
            if (frame == null) throw new AssertionError("no main window");
            // Lets the events queued during start-up run before the tests touch the window.
            sync();
        }
        return frame;
    }

    /** Sends a command as the program's menus and buttons do, without waiting for it. */
    public static void command(String cmd) {
        // invokeLater, not invokeAndWait, because a command that opens a modal dialog would
        // otherwise block the test thread.
        SwingUtilities.invokeLater(() -> CommandActionListener.getInstance()
                .actionPerformed(new ActionEvent(frame, ActionEvent.ACTION_PERFORMED, cmd)));
    }

    /** Runs r on the event thread without waiting (for code that opens a modal dialog). */
    public static void later(Runnable r) {
        SwingUtilities.invokeLater(r);
    }

    /** Runs c on the event thread and returns its result. */
    public static <T> T onEdt(Callable<T> c) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        AtomicReference<Exception> error = new AtomicReference<>();
        SwingUtilities.invokeAndWait(() -> {
            try { result.set(c.call()); } catch (Exception e) { error.set(e); }
        });
        // An Exception from c is thrown again on the caller's thread. An Error reaches the caller
        // wrapped by invokeAndWait.
        if (error.get() != null) throw error.get();
        return result.get();
    }

    /** Waits until the events queued so far have run. */
    public static void sync() throws Exception {
        // The event queue runs in order, so this returns once everything queued earlier has run.
        // Events that those events queue may still be waiting.
        SwingUtilities.invokeAndWait(() -> { });
    }

    public interface WindowTest { boolean test(Window w); }

    public static Window waitForWindow(WindowTest which) throws Exception {
        // Polls every 100 ms for up to 20 s.
        long end = System.currentTimeMillis() + 20000;
        while (System.currentTimeMillis() < end) {
            for (Window w : Window.getWindows()) {
                // getWindows also lists hidden and disposed windows, hence the isShowing check.
                if (w.isShowing() && which.test(w)) return w;
            }
            Thread.sleep(100);
        }
        throw new AssertionError("window did not appear");
    }

    /** The showing dialog whose title or text contains text. */
    public static JDialog waitForDialog(String text) throws Exception {
        return (JDialog) waitForWindow(w -> w instanceof JDialog
                && (String.valueOf(((JDialog) w).getTitle()).contains(text) || contains(w, text)));
    }

    private static boolean contains(Component c, String text) {
        if (c instanceof javax.swing.JLabel && String.valueOf(((javax.swing.JLabel) c).getText()).contains(text)) return true;
        if (c instanceof javax.swing.text.JTextComponent && String.valueOf(((javax.swing.text.JTextComponent) c).getText()).contains(text)) return true;
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) if (contains(k, text)) return true;
        }
        return false;
    }

    /** The first component of type under c (depth first), or null. */
    public static <T> T find(Component c, Class<T> type) {
        return find(c, type, 0);
    }

    /** The n-th component of type under c (depth first), or null. */
    @SuppressWarnings("unchecked")
    public static <T> T find(Component c, Class<T> type, int n) {
        java.util.List<Component> all = new java.util.ArrayList<>();
        collect(c, type, all);
        // Components are counted depth first, a container before its children. An n past the end
        // gives null.
        return n < all.size() ? (T) all.get(n) : null;
    }

    private static void collect(Component c, Class<?> type, java.util.List<Component> all) {
        if (type.isInstance(c)) all.add(c);
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) collect(k, type, all);
        }
    }

    /** The button under c whose text, tooltip or action command is name. */
    public static AbstractButton button(Component c, String name) {
        java.util.List<Component> all = new java.util.ArrayList<>();
        collect(c, AbstractButton.class, all);
        for (Component k : all) {
            AbstractButton b = (AbstractButton) k;
            // Names are compared exactly, and the first match in depth-first order wins.
            if (name.equals(b.getText()) || name.equals(b.getToolTipText()) || name.equals(b.getActionCommand())) return b;
        }
        throw new AssertionError("no button " + name);
    }

    /** Clicks b on the event thread without waiting (a click may open a modal dialog). */
    public static void click(AbstractButton b) {
        SwingUtilities.invokeLater(b::doClick);
    }
}
