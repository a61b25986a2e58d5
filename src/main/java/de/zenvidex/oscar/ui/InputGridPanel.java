package de.zenvidex.oscar.ui;

import java.awt.Component;
import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * <p>
 * Title: InputGridPanel.java
 * </p>
 * 
 * <p>
 * Description: A simple helper class that will be used for input fields in
 * JDialog's
 * </p>
 */

public class InputGridPanel extends JPanel {
	private int rows;

	public InputGridPanel(int rows) {
		super();
		this.rows = rows;
		this.setLayout(new GridLayout(rows, 2));
	}

	public void addRow(String label, Component comp) {

	}

}
