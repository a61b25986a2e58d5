/*
 * Modal dialog, opened over the main frame with the currently selected text, that collects either
 * a Term tag string or a literature source choice. Two tabs are built: the Term tab prefills its
 * term field with that text, and the Source tab lists Literature entries and narrows them as the
 * user types a shortcut prefix or a full-text fragment. Construction blocks until a button or the
 * close box disposes the dialog; the caller then reads getInsertText, getSelectedKey and
 * getInputType. The literature list is held in a static field, so every instance shares it and
 * each panel build refills it.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListCellRenderer;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class GlossaryDialog extends JDialog implements ActionListener {

	private JList sourceSelectionList;
	private JList crossSelectionList;

	/**
	 * Key of the InfoModule behind the chosen Literature; null after Cancel, after the close box,
	 * or after an OK with nothing selected in the source list.
	 */
	ModuleKey selectedKey;
	ModuleKey selectedScript;

	private JButton Source_OK_Button;
	private JButton Cross_OK_Button;

	/**
	 * Unfiltered base list that both filter methods search; being static, the last panel build to
	 * load it replaces it for all dialogs.
	 */
	private static Vector allLiteratures;

	/**
	 * Shortcut filter field; its document listener reads this field's text on every edit.
	 */
	private JTextField nameField;
	private JLabel nameLabel;

	private JTextField fullTextField;

	private String selectedText;
	/**
	 * Built only by the Term/Source OK branch; stays null if the dialog ends any other way.
	 */
	private String insertText;

	private JTextField idField;
	private JTextField begriffField;


	/**
	 * Set to 1 by the Term/Source OK branch and to 3 by CrossOK; stays 0 after Cancel or the close
	 * box.
	 */
	private int inputType;

	public GlossaryDialog(String text) {
		super(MainFrame.getInstance(), "Glossary Insertion");

		selectedText = text;

		// Closing through the window box clears both keys, the same as Cancel.
		addWindowListener(new WindowAdapter(){
			public void windowClosing(WindowEvent e){
				selectedKey = null;
				selectedScript = null;
				dispose();
			}
		});

		JTabbedPane tabbedPane = new JTabbedPane();

		// The indices passed to setToolTipTextAt follow this add order, Term first and Source
		// second.
		tabbedPane.addTab("Term-Tag", createTermPanel());
		tabbedPane.setToolTipTextAt(0,"insert a 'term'-tag");

		tabbedPane.addTab("Source-Tag", createSourcePanel());
		tabbedPane.setToolTipTextAt(1,"insert a 'source'-tag");


		getContentPane().add(tabbedPane);
		// Modality has to be set before show() so the constructor blocks until dispose.
		setModal(true);
		setSize(500, 360);
		setLocationRelativeTo(MainFrame.getInstance());
		show();
	}

	private JPanel createCrossLinkPanel() {
		JPanel mainPanel = new JPanel();

		InfoModuleDB db = InfoModuleDB.getConnection();

		Vector searchExpressions = new Vector();
		SearchExpression ex = new SearchExpression();
		ex.attribute = 1;
		ex.value = db.getInfTypeByName("LI");
		searchExpressions.add(ex);
		allLiteratures = db.searchModules(searchExpressions, true, false);

		JPanel inputPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel searchPanel = new JPanel();

		nameField = new JTextField(15);

		fullTextField = new JTextField(15);

		nameLabel = new JLabel("Shortcut:");

		searchPanel.add(nameLabel);
		searchPanel.add(nameField);
		searchPanel.add(new JLabel("Fulltext:"));
		searchPanel.add(fullTextField);

		mainPanel.setLayout(new BorderLayout());

		crossSelectionList = new JList();
		crossSelectionList.setListData(allLiteratures);
		crossSelectionList.setCellRenderer(new ModuleListCellRenderer(this));
		crossSelectionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				if (e.getValueIsAdjusting( ) == true)
					return;

				if(sourceSelectionList.isSelectionEmpty() == true)
					Cross_OK_Button.setEnabled(false);
				else
					Cross_OK_Button.setEnabled(true);
			}
		});

		JScrollPane ssp = new JScrollPane(crossSelectionList);
		ssp.setPreferredSize(new Dimension(430, 230));


		Cross_OK_Button = new JButton("OK");
		Cross_OK_Button.setActionCommand("CrossOK");
		Cross_OK_Button.setEnabled(false);

		JButton cancel_Button = new JButton("Cancel");
		cancel_Button.addActionListener(this);

		inputPanel.add(ssp);
		buttonPanel.add(Cross_OK_Button);
		buttonPanel.add(cancel_Button);

		mainPanel.add(searchPanel, BorderLayout.NORTH);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	private JPanel createTermPanel(){
		JPanel mainPanel = new JPanel();

		JPanel buttonPanel = new JPanel();
		JPanel searchPanel = new JPanel();

		idField = new JTextField(10);
		// Prefills the term with the text passed to the constructor; the id field starts empty.
		begriffField = new JTextField(selectedText, 20);
		// Together, the labels around the two fields spell out the tag as it will be built: <Term
		// id="id">term</Term>.
		nameLabel = new JLabel("<Term id=\"");

		searchPanel.add(nameLabel);
		searchPanel.add(idField);
		searchPanel.add(new JLabel("\">"));
		searchPanel.add(begriffField);
		searchPanel.add(new JLabel("</Term>"));

		mainPanel.setLayout(new BorderLayout());

		JButton Term_OK_Button = new JButton("OK");
		// An explicit command lets actionPerformed tell this OK apart from the Source OK. The
		// Cancel buttons keep their label as their command.
		Term_OK_Button.setActionCommand("TermOK");
		Term_OK_Button.addActionListener(this);

		JButton cancel_Button = new JButton("Cancel");
		cancel_Button.addActionListener(this);

		buttonPanel.add(Term_OK_Button);
		buttonPanel.add(cancel_Button);


		mainPanel.add(searchPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	private JPanel createSourcePanel(){
		JPanel mainPanel = new JPanel();

		// Reloads the shared list. The filters below always start from this unfiltered list, not
		// from what the JList currently shows.
		allLiteratures = Literature.getAllLiteratures();

		JPanel inputPanel = new JPanel();
		JPanel buttonPanel = new JPanel();
		JPanel searchPanel = new JPanel();

		nameField = new JTextField(15);
		// Every insert into or removal from the shortcut field refilters the source list by
		// prefix.
		nameField.getDocument().addDocumentListener(new NameDocumentListener());

		fullTextField = new JTextField(15);
		// Every edit of the full-text field refilters the source list by substring of the content.
		fullTextField.getDocument().addDocumentListener(new FulltextDocumentListener());

		nameLabel = new JLabel("Shortcut:");

		searchPanel.add(nameLabel);
		searchPanel.add(nameField);
		searchPanel.add(new JLabel("Fulltext:"));
		searchPanel.add(fullTextField);

		mainPanel.setLayout(new BorderLayout());

		sourceSelectionList = new JList();
		sourceSelectionList.setListData(allLiteratures);
		sourceSelectionList.setCellRenderer(new ModuleListCellRenderer(this));
		sourceSelectionList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				// Events fired while the selection is still being adjusted are ignored, so only
				// the final state toggles OK.
				if (e.getValueIsAdjusting( ) == true)
					return;

				if(sourceSelectionList.isSelectionEmpty() == true)
					Source_OK_Button.setEnabled(false);
				else
					Source_OK_Button.setEnabled(true);
			}
		});
		JScrollPane ssp = new JScrollPane(sourceSelectionList);
		ssp.setPreferredSize(new Dimension(430, 230));


		Source_OK_Button = new JButton("OK");
		Source_OK_Button.setActionCommand("SourceOK");
		Source_OK_Button.addActionListener(this);
		// OK starts disabled and is enabled only while a literature entry is selected.
		Source_OK_Button.setEnabled(false);

		JButton cancel_Button = new JButton("Cancel");
		cancel_Button.addActionListener(this);

		inputPanel.add(ssp);
		buttonPanel.add(Source_OK_Button);
		buttonPanel.add(cancel_Button);

		mainPanel.add(searchPanel, BorderLayout.NORTH);
		mainPanel.add(inputPanel, BorderLayout.CENTER);
		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		return mainPanel;
	}

	public ModuleKey getSelectedKey(){
		return selectedKey;
	}


	public int getInputType(){
		return inputType;
	}


	public ModuleKey getSelectedScript(){
		return selectedScript;
	}

	public String getInsertText()
	{
		return insertText;
	}


	public void actionPerformed(ActionEvent ev) {

		// Both Term OK and Source OK take this branch. Either one builds insertText from the Term
		// fields and reads the source list selection, whichever tab was in use.
		if(ev.getActionCommand() == "TermOK" | ev.getActionCommand() == "SourceOK")
		{
			// Example: id "42" with term "Ohm" gives <Term id="42">Ohm</Term>.
			insertText = "<Term id=\"" + idField.getText() + "\">"  + begriffField.getText() + "</Term>";
			// If either field is blank after trimming, the untagged term text replaces the tag.
			// Example: id "  " with term "Ohm" yields just "Ohm".
			if(idField.getText().trim().length() < 1 |
				begriffField.getText().trim().length() < 1)
			insertText = begriffField.getText();

			// The source list only ever holds entries from allLiteratures, so this cast holds. No
			// selection yields null, and the key is then cleared.
			Literature lit = (Literature)sourceSelectionList.getSelectedValue();
			if(lit != null)
			{
				InfoModule im = lit.getIM();
				selectedKey = im.getKey();
			}
			else
			{
				selectedKey = null;
			}

			inputType = 1;

			dispose();
		}
		else if (ev.getActionCommand() == "Cancel") {
			selectedKey = null;
			selectedScript = null;
			dispose();
		}
		else if (ev.getActionCommand() == "CrossOK" ) {
			inputType = 3;
			dispose();
		}

	}

	/**
	 * A single JLabel is reused for every cell. Each call resets the colours, text and icon, so
	 * nothing carries over from the row painted before.
	 */
	static class ModuleListCellRenderer
		extends JLabel
		implements ListCellRenderer {

		private final GlossaryDialog dialog;

		public ModuleListCellRenderer(GlossaryDialog dialog) {
			this.dialog = dialog;
			setOpaque(true);
		}

		public Component getListCellRendererComponent(
			JList list,
			Object value,
			int index,
			boolean isSelected,
			boolean cellHasFocus) {

			setFont(new Font("Courier", Font.PLAIN, 12));

			if (isSelected) {
				setForeground(list.getSelectionForeground());
				setBackground(list.getSelectionBackground());
			}
			else {
				setForeground(list.getForeground());
				setBackground(list.getBackground());
			}

			Literature lit = (Literature)value;

			// Example: shortcut "Ab", content "Title" and description "x" render as "[Ab]
			// Title(x)".
			setText(
				new StringBuffer()
					.append("[")
					.append(lit.getShortcut())
					.append("] ")
					.append(lit.getContent())
					.append("(")
					.append(lit.getDescription())
					.append(")")
					.toString());

			setIcon(new ImageIcon(Main.literatureIcon));



			return this;
		}
	}

	/**
	 * Rebuilds the source list from the full list, keeping entries whose non-blank shortcut starts
	 * with begin, ignoring case. An empty begin keeps every entry that has a non-blank shortcut
	 * and drops the rest.
	 */
	public void updateLiteratureList(String begin){
		Vector subList = new Vector();

		Enumeration en = allLiteratures.elements();
		while(en.hasMoreElements()){
			Literature lit = (Literature)en.nextElement();
			String sc = lit.getShortcut();
			if(sc != null)
				if(sc.trim().length() > 0)
					if(sc.regionMatches(true, 0, begin, 0, begin.length())){
						subList.add(lit);
						Log.message(sc);
					}
		}

		sourceSelectionList.setListData(subList);
	}

	/**
	 * Keeps entries whose content contains begin anywhere, comparing both in upper case. Entries
	 * with null content are always dropped; an empty begin keeps all the others.
	 */
	public void updateFTLiteratureList(String begin){
		Vector subList = new Vector();

		Enumeration en = allLiteratures.elements();
		while(en.hasMoreElements()){
			Literature lit = (Literature)en.nextElement();
			String content = lit.getContent();
			if(content != null)
			{
				String sc = content.toUpperCase();
				Log.message(sc);
				if(sc.indexOf(begin.toUpperCase()) > -1){
					subList.add(lit);
				}
			}
		}

		sourceSelectionList.setListData(subList);
	}


	class NameDocumentListener implements DocumentListener{

		public void insertUpdate(DocumentEvent e){
			updateLiteratureList(nameField.getText());
		}

		public void removeUpdate(DocumentEvent e){
			updateLiteratureList(nameField.getText());
		}

		/**
		 * Attribute changes leave the text as it is, so they trigger no refilter.
		 */
		public void changedUpdate(DocumentEvent e){}

	}

	class FulltextDocumentListener implements DocumentListener{
		public void insertUpdate(DocumentEvent e){
			updateFTLiteratureList(fullTextField.getText());
		}

		public void removeUpdate(DocumentEvent e){
			updateFTLiteratureList(fullTextField.getText());
		}

		public void changedUpdate(DocumentEvent e){}
	}

}
