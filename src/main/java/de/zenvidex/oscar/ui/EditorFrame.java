/*
 * Opens a separate window around the shared ModuleEditor singleton, with the EditToolBar singleton
 * above it and the bottom toolbar below. Closing the window disposes it and calls
 * EditorPane.setEditorBack.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.Main;

import java.awt.BorderLayout;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The Frame the ModuleEditor is shown in
 */
public class EditorFrame extends JFrame {

   /**
   * The constructor
   */
   public EditorFrame() {

      super("Oscar-Editor");

      addWindowListener(new WindowAdapter() {

            public void windowClosing(WindowEvent e) {

               dispose();

               EditorPane.getInstance().setEditorBack();
            }

         });

      Image img = getToolkit().getImage(Main.prgLogoIcon);

      MediaTracker mt = new MediaTracker(this);
      mt.addImage(img, 0);

      try {
         // Waits for the logo to load before it is set as the window icon; an interruption is
         // ignored and the code goes on.
         mt.waitForAll();
      } catch (InterruptedException e) {
      }

      this.setIconImage(img);

      JPanel gesamtPanel = (JPanel) this.getContentPane();
      gesamtPanel.setLayout(new BorderLayout());

      // These are shared singletons, and a Swing component has only one parent, so adding them
      // here takes them out of their previous container.
      JScrollPane sp_me = new JScrollPane(ModuleEditor.getInstance());

      gesamtPanel.add(EditToolBar.getInstance(), BorderLayout.NORTH);
      gesamtPanel.add(sp_me, BorderLayout.CENTER);
      gesamtPanel.add(EditToolBarBottom2.getInstance(), BorderLayout.SOUTH);

      this.setSize(400, 300);

      this.setVisible(true);
   }
}
