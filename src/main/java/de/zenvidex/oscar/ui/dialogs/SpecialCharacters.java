/*
 * Offers a modal grid of buttons for umlauts, Greek letters and other symbols, and returns the
 * chosen one as an HTML entity string. The constructor fills a six by six grid with 36 buttons and
 * then blocks in setVisible(true) until a button or closing the window ends the dialog. Each
 * button holds its entity text and, when pressed, writes it into the dialog's result field and
 * disposes the dialog. So getResult() called after the constructor returns the entity, or the
 * empty string when the window was closed without a choice.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;

public class SpecialCharacters extends JDialog {
	
	/**
	 * Package-visible so the nested buttons can set it directly; it starts empty and changes only
	 * when a button is pressed.
	 */
	String result = "";

	public SpecialCharacters()
	{
		// The true flag makes the dialog modal, which is why the caller can read getResult() as
		// soon as construction finishes.
		super(MainFrame.getInstance(), "Special Characters", true);
		final JPanel gesamtPanel = (JPanel)this.getContentPane();
		// GridLayout with a nonzero row count derives the columns from the number of components,
		// so the 36 buttons below fill six by six in adding order, and a 37th button would widen
		// the grid to seven columns.
		gesamtPanel.setLayout( new GridLayout(6,6) );
		// The first six buttons show an image loaded from Main.imageDir instead of a caption;
		// ImageIcon does not throw for a missing file, so such a button just appears without a
		// picture.
		gesamtPanel.add( new SpecialButton( this, new ImageIcon(Main.imageDir
                                                                + File.separator + "ae.gif"), "&auml;" ));
		gesamtPanel.add( new SpecialButton( this, new ImageIcon(Main.imageDir
                                                                + File.separator + "oe.gif"), "&ouml;" ));
		gesamtPanel.add( new SpecialButton( this, new ImageIcon(Main.imageDir
                                                                + File.separator + "ue.gif"), "&uuml;" ));
		gesamtPanel.add( new SpecialButton( this, new ImageIcon(Main.imageDir
                                                                + File.separator + "plusminus.gif"), "&plusmn;" ));
		gesamtPanel.add( new SpecialButton( this, new ImageIcon(Main.imageDir
                                                                + File.separator + "micro.gif"), "&micro;" ));
		gesamtPanel.add( new SpecialButton( this, new ImageIcon(Main.imageDir
                                                                + File.separator + "alpha.gif"), "&alpha;" ));
		// Text buttons show their caption and also use it as tooltip; the string inserted is
		// always the second argument, not the caption.
		gesamtPanel.add( new SpecialButton( this, "beta", "&beta;" ));
		gesamtPanel.add( new SpecialButton( this, "gamma", "&gamma;" ));
		gesamtPanel.add( new SpecialButton( this, "delta", "&delta;" ));
		gesamtPanel.add( new SpecialButton( this, "epsilon", "&epsilon;" ));
		gesamtPanel.add( new SpecialButton( this, "zeta", "&zeta;" ));
		gesamtPanel.add( new SpecialButton( this, "eta", "&eta;" ));
		gesamtPanel.add( new SpecialButton( this, "theta", "&theta;" ));
		gesamtPanel.add( new SpecialButton( this, "iota", "&iota;" ));
		gesamtPanel.add( new SpecialButton( this, "kappa", "&kappa;" ));
		gesamtPanel.add( new SpecialButton( this, "lambda", "&lambda;" ));
		gesamtPanel.add( new SpecialButton( this, "\u00b5", "&mu;" ));
		gesamtPanel.add( new SpecialButton( this, "n\u00fc", "&nu;" ));
		gesamtPanel.add( new SpecialButton( this, "xi", "&xi;" ));
		gesamtPanel.add( new SpecialButton( this, "omicron", "&omicron;" ));
		gesamtPanel.add( new SpecialButton( this, "pi", "&pi;" ));
		gesamtPanel.add( new SpecialButton( this, "rho", "&rho;" ));
		gesamtPanel.add( new SpecialButton( this, "sigma", "&sigma;" ));
		gesamtPanel.add( new SpecialButton( this, "tau", "&tau;" ));
		gesamtPanel.add( new SpecialButton( this, "phi", "&phi;" ));
		gesamtPanel.add( new SpecialButton( this, "chi", "&chi;" ));
		gesamtPanel.add( new SpecialButton( this, "psi", "&psi;" ));
		gesamtPanel.add( new SpecialButton( this, "omega", "&omega;" ));
		gesamtPanel.add( new SpecialButton( this, "grad", "&deg;" ));
		gesamtPanel.add( new SpecialButton( this, "Registriermarke", "&reg;" ));
		gesamtPanel.add( new SpecialButton( this, "1/4", "&frac14;" ));
		gesamtPanel.add( new SpecialButton( this, "1/2", "&frac12;" ));
		gesamtPanel.add( new SpecialButton( this, "3/4", "&frac34;" ));
		gesamtPanel.add( new SpecialButton( this, "Trademark", "&trade;" ));
		gesamtPanel.add( new SpecialButton( this, "<=", "&le;" ));
		gesamtPanel.add( new SpecialButton( this, ">=", "&ge;" ));
		setSize(500,250);
		setLocationRelativeTo(MainFrame.getInstance());
		setVisible(true);
	}

	public String getResult()
	{
		return result;
	}

	/**
	 * Each button is its own listener, so a press needs no lookup: the entity it stores goes
	 * straight to the owning dialog.
	 */
	static class SpecialButton extends JButton implements ActionListener
	{
		private String text;
		private final SpecialCharacters owner;
		
		private SpecialButton( final SpecialCharacters owner, String displayText, String text )
		{
			super(displayText);
			this.owner=owner;
			setToolTipText(displayText);
			this.text=text;
			addActionListener(this);
		}

		/**
		 * Icon buttons get no tooltip, unlike the text constructor.
		 */
		private SpecialButton( final SpecialCharacters owner, ImageIcon icon, String text )
		{
			super(icon);
			this.owner=owner;
			this.text=text;
			addActionListener(this);
		}

		private String getInsertText()
		{
			return text;
		}

		public void actionPerformed(ActionEvent e) {
			// The result is set before dispose so it is already in place when disposing releases
			// the blocked constructor.
			owner.result = getInsertText();
			owner.dispose();
		}
	}
}
