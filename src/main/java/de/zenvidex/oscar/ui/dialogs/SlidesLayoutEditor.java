/*
 * Provides a dialog for editing the layout XML of each slide of a presentation script, with an
 * HTML preview of the slide being edited. On opening, createXML loads the combined layout stored
 * for the whole script from InfoModuleDB, or generates one layout per slide, and the spinner then
 * chooses which entry of partLayouts the text area shows. Each slide switch, save, mask
 * application and preview first writes the text area back into partLayouts at currentPartLayout,
 * so that index, partLayouts and slidesFromScript must stay in step. The text is read-only until
 * insert mode is switched on; leaving insert mode validates the XML, restores the old text on
 * error and offers masks that fit the number of top-level tags. Reset buttons reload layouts from
 * generated defaults, per-slide standards or the last saved template, and the save buttons store
 * either one combined template or one standard per slide.
 */
package de.zenvidex.oscar.ui.dialogs;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.layout.GroupTag;
import de.zenvidex.oscar.layout.HeadingTag;
import de.zenvidex.oscar.layout.Layout;
import de.zenvidex.oscar.layout.LayoutParser;
import de.zenvidex.oscar.layout.LayoutTag;
import de.zenvidex.oscar.layout.Mask;
import de.zenvidex.oscar.layout.NoValidTagException;
import de.zenvidex.oscar.layout.ObjectBasedTag;
import de.zenvidex.oscar.layout.SlideLayout;
import de.zenvidex.oscar.layout.TextBasedTag;
import de.zenvidex.oscar.layout.TitleTag;
import de.zenvidex.oscar.publishing.Slide;
import de.zenvidex.oscar.ui.TagAttributeEditor;
import de.zenvidex.xml.XMLAPI;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JSplitPane;
import javax.swing.JTextArea;
import javax.swing.JToggleButton;
import javax.swing.ListCellRenderer;
import javax.swing.SpinnerListModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.xpath.objects.XObject;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXParseException;

/**
 *  Dieser Dialog dient der Erstellung des Layout fuer die
 *  Folien einer Praesentation.
 *
 */
public class SlidesLayoutEditor extends LayoutEditor
	implements ActionListener, ItemListener, ChangeListener {


    /**
     * Wraps the selected text in a group tag; enabled only while insert mode is on.
     */
    private JButton groupButton;
    /**
     * Presentation whose module key finds the combined template in the database and whose slides
     * supply the per-slide layouts.
     */
    private Script script;
    /**
     * Holds the masks that fit the current tag count; built from a Vector, so its model is a
     * DefaultComboBoxModel, which setMaskModel relies on when casting.
     */
    private JComboBox maskCB;

    private JButton titleButton;
    /**
     * Labelled Save Standards; disabled during insert mode, so per-slide standards are saved only
     * from text that has left insert mode.
     */
    private JButton saveExitbutton;
    private JButton previewButton;
    /**
     * Shows the image of the selected mask, starting with empty.gif from Main.maskDir.
     */
    private JLabel maskPreview;

    /**
     * Selects the slide to edit; createXML sets its values to the strings 0, 1, 2 and so on, and
     * stateChanged parses them back into an index.
     */
    private JSpinner slide;
    /**
     * Snapshot of the text taken when insert mode starts, restored if the edited XML fails
     * validation when insert mode ends.
     */
    private String oldText;

    private JButton applyButton;
    private JButton defaultLayoutButton;
    private JButton standardLayoutButton;
    private JButton lastSavedLayoutButton;

    private JEditorPane slidePreview;
    /**
     * Shows the first caption of the selected slide's script after each spinner change.
     */
    private JLabel slideTitleLabel;

    /**
     * Slide scripts from script.getSlides(); element i belongs with element i of partLayouts.
     */
    private Vector slidesFromScript;

    /**
     * True when a combined template for the script exists in the database, so Save updates it by
     * idTemplate instead of inserting a new one.
     */
    private boolean loadedTemplate;

    /**
     * Database id of the loaded or inserted combined template; createXML sets it to 0 when none is
     * stored.
     */
    private int idTemplate;
    /**
     * Index of the slide shown in the editor; updatePreview and the save actions write the editor
     * text into partLayouts at this index.
     */
    private int currentPartLayout;
    /**
     * Module key of the shown slide's script, attached to the SlideLayout built from the editor
     * text on save or slide switch.
     */
    private ModuleKey currentSlideKey;
    /**
     * Number of top-level non-text nodes counted by the last checkXML call, passed to
     * Mask.getMasks to pick fitting masks.
     */
    private int countTags;
    /**
     * One SlideLayout per slide, in the same order as slidesFromScript; the reset buttons replace
     * the whole vector.
     */
    private Vector partLayouts;


    /**
     * Builds the window and then loads the layouts; getButtonPanel must run before createXML,
     * because createXML sets the model of the spinner created there and updatePreview writes into
     * slidePreview.
     */
    public SlidesLayoutEditor(Script script) {

        super("Layout-Editor for Slides"+script.getName());

        this.script = script;

        JPanel gesamtPanel = (JPanel)getContentPane();
        gesamtPanel.setLayout(new BorderLayout());

        // The inherited editor holds one slide's layout XML without its enclosing LAYOUT element;
        // checkXML, applyMask and the save paths add that wrapper.
        editor = new JTextArea(100,100);
        editor.addCaretListener(this);

        // Stays read-only until the insert-mode listener makes it editable.
        editor.setEditable(false);

        slidePreview = new JEditorPane();
        slidePreview.setContentType("text/html");
        slidePreview.setEditable(false);

        JScrollPane sp_me = new JScrollPane(editor);
        sp_me.setPreferredSize(new Dimension(100,100));
        JScrollPane sp_d  = new JScrollPane(slidePreview);

        JSplitPane splitVer = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
        splitVer.setTopComponent(sp_me);
        // In a vertical split the right component is the bottom one, so the preview sits below the
        // text.
        splitVer.setRightComponent(sp_d);

        gesamtPanel.add(splitVer, BorderLayout.CENTER);

        tagAttributeEditor = new TagAttributeEditor(this);
        gesamtPanel.add(tagAttributeEditor, BorderLayout.EAST);

        gesamtPanel.add(getButtonPanel(), BorderLayout.SOUTH);


        // Loads the layouts and shows slide 0; it needs the spinner from getButtonPanel and the
        // preview pane created above.
        createXML();

        setSize(900, 700);
        setVisible(true);
    }


    /**
     * Creates the controls and arranges them in four titled panels of equal height. Buttons
     * without setActionCommand use their label as the action command, which is the JButton
     * default, so renaming such a label changes which branch of actionPerformed runs.
     */
    private JPanel getButtonPanel() {

        insertModeButton = new JToggleButton("Insert-Mode");
        // Insert mode goes to MyActionListener rather than actionPerformed, because the toggle
        // must switch editability and run validation.
        insertModeButton.addActionListener(new MyActionListener());
        insertModeButton.setMultiClickThreshhold(10);
        insertModeButton.setPreferredSize(
            new Dimension(100,insertModeButton.getPreferredSize().height));

        groupButton = new JButton("group");
        groupButton.setEnabled(false);
        groupButton.addActionListener(this);
        groupButton.setPreferredSize(
            new Dimension(100,groupButton.getPreferredSize().height));
        
        // Explicit action commands decouple these labels from the dispatch in actionPerformed.
        defaultLayoutButton = new JButton("default Layout");        
        defaultLayoutButton.setActionCommand("default");
        defaultLayoutButton.addActionListener(this);
        defaultLayoutButton.setPreferredSize(
            new Dimension(150, defaultLayoutButton.getPreferredSize().height));

        lastSavedLayoutButton = new JButton("last saved Layout");        
        lastSavedLayoutButton.setActionCommand("lastsaved");
        lastSavedLayoutButton.addActionListener(this);
        lastSavedLayoutButton.setPreferredSize(
            new Dimension(150, lastSavedLayoutButton.getPreferredSize()
            .height));
        standardLayoutButton = new JButton("standard Layouts");
        standardLayoutButton.setActionCommand("standards");
        standardLayoutButton.addActionListener(this);
        standardLayoutButton.setPreferredSize(
            new Dimension(150, standardLayoutButton.getPreferredSize()
            .height));

        titleButton = new JButton("title");
        titleButton.setEnabled(false);
        titleButton.addActionListener(this);
        titleButton.setPreferredSize(
            new Dimension(100,titleButton.getPreferredSize().height));

        saveExitbutton = new JButton("Save Standards");
        saveExitbutton.addActionListener(this);
        saveExitbutton.setPreferredSize(
            new Dimension(150,saveExitbutton.getPreferredSize().height));

        JButton generateButton = new JButton("Generieren");
        generateButton.addActionListener(this);

        applyButton = new JButton("apply");
        applyButton.addActionListener(this);
        applyButton.setPreferredSize(
            new Dimension(80,applyButton.getPreferredSize().height));

        JButton deleteButton = new JButton("delete");
        deleteButton.addActionListener(this);
        deleteButton.setPreferredSize(
            new Dimension(80,deleteButton.getPreferredSize().height));

        previewButton = new JButton("Preview");
        previewButton.addActionListener(this);
        previewButton.setPreferredSize(
            new Dimension(150, previewButton.getPreferredSize().height));

        JButton saveSlideButton = new JButton("Save");
        saveSlideButton.addActionListener(this);
        saveSlideButton.setPreferredSize(
            new Dimension(150,saveSlideButton.getPreferredSize().height));

        Vector masks = new Vector();        
        // Starts empty; setMaskModel fills it once a tag count is known.
        maskCB = new JComboBox(masks);
        maskCB.setRenderer(new MaskRenderer(this));
        maskCB.addItemListener(this);
        maskCB.setPreferredSize(
            new Dimension(80,maskCB.getPreferredSize().height));
            
        // Placeholder values only; createXML replaces the model with slide indices.
        String[]folien = {"Folie 1", "Folie 2", "Folie 3"};

        slide = new JSpinner(new SpinnerListModel(folien));
        slide.addChangeListener(this);
        slide.setPreferredSize(new Dimension(50, 
                    slide.getPreferredSize().height));

        JPanel slideSpinnerPanel = new JPanel();
        slideSpinnerPanel.add(slide);

        // Placeholder text until stateChanged shows the caption of the selected slide.
        slideTitleLabel = new JLabel("Vortragstitel");
        slideTitleLabel.setPreferredSize(
            new Dimension(150, slideTitleLabel.getPreferredSize().height));

        slideSpinnerPanel.add(slideTitleLabel);

        maskPreview = new JLabel(new ImageIcon(Main.maskDir+File.separator+
                    "empty.gif"));

        JPanel maskPanel = new JPanel();
        maskPanel.setLayout(new GridBagLayout());
        maskPanel.setBorder(BorderFactory.createTitledBorder("Mask"));

        GridBagConstraints gbc = new GridBagConstraints();
        Insets insets = new Insets(5,5,5,5);
        gbc.insets = insets;
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        // The preview image spans three rows so that the combo box and the apply and delete
        // buttons stack beside it.
        gbc.gridheight = 3;
        gbc.gridx = 0;
        gbc.gridy = 0;
        maskPanel.add(maskPreview, gbc);

        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        maskPanel.add(maskCB, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridx = 1;
        gbc.gridy = 1;
        maskPanel.add(applyButton, gbc);
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridx = 1;
        gbc.gridy = 2;
        maskPanel.add(deleteButton, gbc);

        // Shared by all four panels so their heights line up.
        int height = 190;
        maskPanel.setPreferredSize(
            new Dimension(maskPanel.getPreferredSize().width,height));

        JPanel resetPanel = new JPanel();
        resetPanel.setLayout(new GridBagLayout());
        resetPanel.setBorder(BorderFactory.createTitledBorder("reset"));

        // Fresh constraints reset gridx to column 0 after the mask panel used column 1.
        gbc = new GridBagConstraints();
        gbc.insets = insets;
        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;
        gbc.gridy = 0;
        resetPanel.add(defaultLayoutButton, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = 1;
        gbc.gridheight = 1;
        resetPanel.add(standardLayoutButton, gbc);
        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridy = 2;
        gbc.gridheight = 1;
        resetPanel.add(lastSavedLayoutButton, gbc);

        resetPanel.setPreferredSize(
            new Dimension(resetPanel.getPreferredSize().width,height));
        JPanel modePanel = new JPanel();
        modePanel.setLayout(new GridBagLayout());
        modePanel.setBorder(BorderFactory.createTitledBorder("insert"));

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;

        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        modePanel.add(insertModeButton, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = 1;
        modePanel.add(groupButton, gbc);

        gbc.anchor = GridBagConstraints.SOUTH;
        modePanel.setPreferredSize(
            new Dimension(modePanel.getPreferredSize().width, height));


         // Slide navigation, preview and both save buttons, stacked in rows 0 to 3.
         JPanel thirdPanel = new JPanel();
        thirdPanel.setLayout(new GridBagLayout());

        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.gridx = 0;

        gbc.anchor = GridBagConstraints.NORTH;
        gbc.gridy = 0;
        gbc.gridheight = 1;
        thirdPanel.add(slideSpinnerPanel, gbc);
        gbc.anchor = GridBagConstraints.CENTER;
        gbc.gridy = 1;
        thirdPanel.add(previewButton, gbc);

        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridy = 2;
        thirdPanel.add(saveSlideButton, gbc);

        gbc.anchor = GridBagConstraints.SOUTH;
        gbc.gridy = 3;
        thirdPanel.add(saveExitbutton, gbc);

        thirdPanel.setPreferredSize(
            new Dimension(thirdPanel.getPreferredSize().width, height));

        // The panels appear left to right as reset, mask, insert and slide navigation.
        JPanel buttonPanel = new JPanel();
        buttonPanel.add(resetPanel);

        buttonPanel.add(maskPanel);
        buttonPanel.add(modePanel);
        buttonPanel.add(thirdPanel);
        return buttonPanel;
    }


    /**
     * Dispatches on the action command string; each branch works on the current slide's editor
     * text or on partLayouts, and most end with updatePreview so the preview follows the text.
     */
    public void actionPerformed(ActionEvent e) {

        if(e.getActionCommand().equals("group")){

            GroupTag gt = new GroupTag();

            String selectedText = editor.getSelectedText();

            // Without a selection nothing is inserted.
            if(selectedText != null){

                String newText = gt.getBeginTag(false)+"\n"+
                    selectedText+"\n"+gt.getEndTag();

                editor.replaceSelection(newText);
            }
        }else if (e.getActionCommand().equals("delete")) {

            String editorText = editor.getText();

            // StringTokenizer skips empty tokens, so blank lines vanish as well; for example the
            // lines A, empty, MASK x and B become A and B, each ending in a newline.
            StringTokenizer st = new StringTokenizer(editorText, "\n");

            String newText = "";

            while (st.hasMoreTokens()) {

                String line = st.nextToken();
                
                Log.message(line);

                // Any line that contains MASK anywhere is dropped, whatever else it holds.
                if (line.indexOf("MASK") < 0) {
                    newText = newText + line + "\n";
                }
            }
            
            Log.message(newText);

            editor.setText(newText);
            updatePreview();
           
            // Masks are reloaded and checkXML recounts the tags before asking for masks that fit
            // the new count.
            Mask.loadAllMasks();
            checkXML();

            Vector masks = Mask.getMasks(countTags);
           
            setMaskModel(masks);
        }else if(e.getActionCommand().equals("title")){

            TitleTag tt = new TitleTag();

            String newText = tt.getTag();

            // Inserted at the caret without replacing any selection.
            editor.insert(newText, editor.getCaretPosition());

        }else if(e.getActionCommand().equals("default")){
           
            // Rebuilds every slide layout from its script and discards edits; the editor keeps
            // showing the slide at currentPartLayout.
            slidesFromScript = script.getSlides();
            
            partLayouts = new Vector();

            for(int i = 0; i < slidesFromScript.size(); i++){
                Script partScript = (Script)slidesFromScript.elementAt(i);
                
                SlideLayout partLayout = partScript.createSlideLayout();
                partLayout.setScriptID(partScript.getModuleKey());
                partLayouts.add(partLayout);
            }

            editor.setText(((SlideLayout)partLayouts.
                        elementAt(currentPartLayout)).toLayoutXML(false, false,
                        false));

            updatePreview();
            
        }else if(e.getActionCommand().equals("standards")){
            
            InfoModuleDB db = InfoModuleDB.getConnection();
            
            slidesFromScript = script.getSlides();
            
            partLayouts = new Vector();

            for(int i = 0; i < slidesFromScript.size(); i++){
                Script partScript = (Script)slidesFromScript.elementAt(i);

                
                // Each slide's own standard layout is looked up by that slide's module key; a
                // slide without one gets a generated layout.
                Layout layout = db.getLayout(partScript.getModuleKey());
                SlideLayout pLayout;
                if (layout == null) {
                    pLayout = partScript.createSlideLayout();
                } else {
                    Log.message(layout.toLayoutXML(true, false, true));
                    // The stored layout is serialised to XML and parsed again as a SlideLayout.
                    pLayout = new SlideLayout(layout.
                        toLayoutXML(true, false, true));
                }
                pLayout.setScriptID(partScript.getModuleKey());
                
                partLayouts.add(pLayout);
            }

            editor.setText(((SlideLayout)partLayouts.
                        elementAt(currentPartLayout)).toLayoutXML(false, false,
                        false));
            updatePreview();   
            
        }else if(e.getActionCommand().equals("lastsaved")){
            
            InfoModuleDB db = InfoModuleDB.getConnection();            
            
            // Unlike the standards branch, this looks up one combined layout keyed by the whole
            // script; with none stored the branch returns and the current layouts stay.
            Layout layout = db.getLayout(script.getModuleKey());
            if (layout == null) {
                return;
            }
            partLayouts = new Vector();
            idTemplate = layout.getTemplateId();

            slidesFromScript = script.getSlides();
            
            int countSlidesFromScript = slidesFromScript.size();
            Log.message(layout.toLayoutXML());
            Vector slideLayouts = layout.getSlides();

            int countSlidesFromLayout = slideLayouts.size();

            int x;

            // The comparison only warns: on a mismatch a message is shown, but the stored layouts
            // are still used below. Total item counts are compared first, then the first five
            // entries of getItemCountByType, with one message for each entry that differs.
            if (countSlidesFromScript == countSlidesFromLayout) {
                for (int i = 0; i < slideLayouts.size(); i++) {
                    SlideLayout partLayout = (SlideLayout)
                        slideLayouts.elementAt(i);
                    Script partLayoutFromScript = (Script)
                        slidesFromScript.elementAt(i);
                    SlideLayout sl = partLayoutFromScript.createSlideLayout();

                    int count1 = partLayout.getItemCount();
                    int count2 = sl.getItemCount();

                    if (count1 == count2) {
                        int[] el1 = partLayout.getItemCountByType();
                        int[] el2 = sl.getItemCountByType();

                        for (x = 0; x < 5; x++) {
                            if (el1[x] != el2[x]) {
                                JOptionPane.showMessageDialog(this, 
                                        "Die Anzahl der Elemente auf einer Folie stimmt nicht mit der des Layouts überein");
                            }
                        }

                    } else {
                        JOptionPane.showMessageDialog(this, 
                                "Die Anzahl der Elemente auf einer Folie stimmt nicht mit der des Layouts überein");
                    }
                }
            } else {
                JOptionPane.showMessageDialog(this, 
                        "Die Anzahl der Folien stimmt nicht mit der des Layouts überein");
            }

            // Copies only as many stored layouts as both sides have, so four slides with three
            // stored layouts give three entries, each bound to the script key at the same index.
            for (int i = 0; i < slideLayouts.size() && i < countSlidesFromScript; i++) {
                SlideLayout partLayout = (SlideLayout)
                    slideLayouts.elementAt(i);
                partLayout.setScriptID(((Script) slidesFromScript.elementAt(i)).getModuleKey());
                partLayouts.add(partLayout);
            }
            
            editor.setText(((SlideLayout)partLayouts.
                        elementAt(currentPartLayout)).toLayoutXML(false, false,
                        false));

            updatePreview();

        }else if(e.getActionCommand().equals("Save")){

            InfoModuleDB db = InfoModuleDB.getConnection();

            // Wrapped in LAYOUT, as in checkXML, so the stored layout is parsed from a complete
            // document.
            SlideLayout pLayout = new SlideLayout("<LAYOUT>\n" +
                    editor.getText() +
                    "</LAYOUT>");
            pLayout.setScriptID(currentSlideKey);
            
            // The current slide is stored first so the combined template includes edits not yet
            // written back.
            partLayouts.setElementAt(pLayout, currentPartLayout);

            String completeLayout = "<LAYOUT>\n";

            for(int i = 0; i < partLayouts.size(); i++){
                SlideLayout l = (SlideLayout)partLayouts.elementAt(i);
                
                HeadingTag ht = new HeadingTag();
                // Each slide's XML is preceded by a fresh heading tag, and all slides go inside
                // one LAYOUT element.
                completeLayout += ht.getTag()+l.toLayoutXML(false, true,
                        true);                         
            }

            completeLayout += "</LAYOUT>";
            
            // An existing template is updated in place by its id; otherwise a new one is inserted.
            if (loadedTemplate) {
                db.updateTemplate(completeLayout, "", idTemplate);
            }else{
                
                // After inserting, the layout is read back by the script's module key to learn the
                // new template id; setting loadedTemplate makes later saves update instead of
                // inserting again.
                db.insertTemplate(completeLayout, "", 
                        script.getIM().getKey());
                Layout layout = db.getLayout(script.getModuleKey());
                idTemplate = layout.getTemplateId();
                loadedTemplate = true;
                
            }                 

        }else if(e.getActionCommand().equals("Save Standards")){

            // Stores the edited slide first, then saves every slide as its own template keyed by
            // that slide's script ID, which is where the standards branch looks them up.
            SlideLayout pLayout = new SlideLayout("<LAYOUT>\n" +
                    editor.getText() +
                    "</LAYOUT>");
            pLayout.setScriptID(currentSlideKey);
            
            partLayouts.setElementAt(pLayout, currentPartLayout);
            
            InfoModuleDB db = InfoModuleDB.getConnection();

            for(int i = 0; i < partLayouts.size(); i++){
                SlideLayout l = (SlideLayout)partLayouts.elementAt(i);
                Log.message(l.getScriptID().getShortKeyString());
                db.saveTemplate("<LAYOUT>\n" +
                        l.toLayoutXML() +
                        "</LAYOUT>", "sl", l.getScriptID());
            }

        }else if(e.getActionCommand().equals("Generieren")){          
            // Renders the editor text as a complete layout rather than as a single slide.
            Layout layout = new Layout(editor.getText());

            layout.setsNewPageInfo();

            String html = layout.getHTML();

            // Fixed file name, so each run overwrites the previous output; getBytes uses the
            // platform default charset.
            String file = Main.tempDir+File.separator+"testLayout.html";
            try {
                FileOutputStream fos = new FileOutputStream(file);

                fos.write(html.getBytes());            
                fos.flush();
                fos.close();

            } catch (IOException ex) {
                Log.error("", ex);
            }

            // The preview is set even if writing the file failed, since that error is only logged.
            slidePreview.setText(html);

        }else if(e.getActionCommand().equals("apply")){
            
            applyMask();       
       
        }else if(e.getActionCommand().equals("Preview")){

            preview();

        }
    }


    /**
     * Fills partLayouts and the spinner on start-up, from the combined template stored for the
     * script if there is one, otherwise by generating one layout per slide. At least one layout is
     * needed, because slide 0 is shown at the end.
     */
    private void createXML(){

        // Assumed true and cleared below when no template exists.
        loadedTemplate = true;
        partLayouts = new Vector();

        Vector names = new Vector();

        InfoModuleDB db = InfoModuleDB.getConnection();
        
        Layout layout = db.getLayout(script.getModuleKey());
        idTemplate = 0;

        if(layout == null){
            loadedTemplate = false;
                        
            slidesFromScript = script.getSlides();

            for(int i = 0; i < slidesFromScript.size(); i++){
                Script partScript = (Script)slidesFromScript.elementAt(i);

                SlideLayout partLayout = partScript.createSlideLayout();
                partLayout.setScriptID(partScript.getModuleKey());

                partLayouts.add(partLayout);
                // Spinner values are slide indices as strings, parsed back by stateChanged.
                names.add(""+i);
            }
        }else{

            idTemplate = layout.getTemplateId();

            slidesFromScript = script.getSlides();

            int countSlidesFromScript = slidesFromScript.size();
            Log.message(layout.toLayoutXML());
            Vector slideLayouts = layout.getSlides();

            int countSlidesFromLayout = slideLayouts.size();

            int x;

            // As in the last-saved reset, mismatched counts only produce warnings.
            if(countSlidesFromScript == countSlidesFromLayout){
                for (int i = 0; i < slideLayouts.size(); i++) {
                    SlideLayout partLayout = (SlideLayout)
                        slideLayouts.elementAt(i);
                    Script partLayoutFromScript = (Script)
                        slidesFromScript.elementAt(i);
                    SlideLayout sl = partLayoutFromScript.createSlideLayout();

                    int count1 = partLayout.getItemCount();

                    // Bound here already; the copy loop below sets the same key again.
                    partLayout.setScriptID(partLayoutFromScript.getModuleKey());
                    int count2 = sl.getItemCount();

                    if(count1 == count2){
                        int[] el1 = partLayout.getItemCountByType();
                        int[] el2 = sl.getItemCountByType();

                        for(x = 0; x < 5; x++){
                            if(el1[x] != el2[x]){
                                JOptionPane.showMessageDialog(this,
                                "Die Anzahl der Elemente auf einer Folie stimmt nicht mit der des Layouts überein");
                            }
                        }

                    }else{
                        JOptionPane.showMessageDialog(this,
                        "Die Anzahl der Elemente auf einer Folie stimmt nicht mit der des Layouts überein");
                    }
                }
            }else{

                    JOptionPane.showMessageDialog(this,
                    "Die Anzahl der Folien stimmt nicht mit der des Layouts überein");
            }

            //das was aus der int gefüllt wurde muss jetzt in die Liste aus Partlayouts kommen!
            for(int i = 0; i < slideLayouts.size() && i < countSlidesFromScript; i++){
                SlideLayout partLayout = (SlideLayout)slideLayouts.elementAt(i);
                partLayout.setScriptID(((Script)slidesFromScript.elementAt(i)).getModuleKey());
                partLayouts.add(partLayout);
                names.add(""+i);
            }
        }

        // Always starts on slide 0, which updatePreview renders as the cover page.
        editor.setText(((SlideLayout)partLayouts.elementAt(0)).
                toLayoutXML(false, false, false));
        currentPartLayout = 0;
        currentSlideKey = ((SlideLayout)partLayouts.elementAt(0)).
            getScriptID();
        updatePreview();

        // Set last so the spinner offers one index per loaded layout.
        slide.setModel(new SpinnerListModel(names));
    }


    /**
     *
     *
     * @param xml
     *
     * @return Anzahl der Tags
     */
    private int getTagCount(String xml){

        // Counts the child nodes of the last node matched by the XPath, text nodes included; stays
        // 0 when nothing matches or evaluation throws. Only the log output in itemStateChanged
        // uses the result.
        int tagCount = 0;

        DocumentBuilder parser = null;
        StringReader sr;

        sr = new StringReader(xml);
        InputSource inputSource = new InputSource(sr);

        try {
            DocumentBuilderFactory parserFactory =
            XMLAPI.newParserFactory();
            parser = XMLAPI.newParser(parserFactory);
        } catch (Exception e) {
            Log.error("", e);
            }

        Document data = null;

        try{
            data = parser.parse(inputSource);
        }catch(Exception e){
            Log.error("", e);
            }

        String xPath = "//LAYOUT/";

        try{

            XObject resultO = XMLAPI.xPath(data, xPath);

            NodeList nodeList = resultO.nodelist();

            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                NodeList allNodes = node.getChildNodes();
                tagCount = allNodes.getLength();
                }

            return tagCount;

        }catch(Exception ex){
            ex.printStackTrace();
        }
        return tagCount;
    }

    /**
     * Handles the insert-mode toggle: entering removes caret tracking and makes the text editable,
     * while leaving validates the text, refreshes the preview and offers fitting masks.
     */
    class MyActionListener implements ActionListener{

        public void actionPerformed(ActionEvent e){

            if(insertModeButton.isSelected()){

                groupButton.setEnabled(true);
                titleButton.setEnabled(true);
                // Save Standards stays disabled while the text may be invalid.
                saveExitbutton.setEnabled(false);

                // Caret tracking is suspended while typing and added back when insert mode ends.
                removeCaretListener();
                oldText = editor.getText();
                editor.setEditable(true);

            }else{

                groupButton.setEnabled(false);
                titleButton.setEnabled(false);
                saveExitbutton.setEnabled(true);
                editor.setEditable(false);

                // checkXML also sets validTags and countTags as side effects.
                boolean valid = checkXML();

                // The non-short-circuit operator evaluates both flags, and either one being false
                // rejects the edit.
                if(!valid | !validTags){

                    errorHandling();
                    editor.setText(oldText);
                }

                updatePreview();

                addCaretListener();

                Mask.loadAllMasks();
                Vector masks = Mask.getMasks(countTags);

                setMaskModel(masks);
            }
        }
     } //end of inner-class   
     
     /**
      * Replaces the combo contents with the given masks; the selection of the first entry drives
      * itemStateChanged, which loads that mask's image. An empty list disables the combo box and
      * the apply button and clears the selection.
      */
     private void setMaskModel(Vector masks){
        
        ((DefaultComboBoxModel)maskCB.getModel()).
                    removeAllElements();
        for (int i = 0; i < masks.size(); i++) {
            ((DefaultComboBoxModel)maskCB.getModel()).
                    addElement(masks.elementAt(i));
        }
        
        if(maskCB.getModel().getSize() > 0){
            maskCB.setSelectedIndex(0);
            maskCB.setEnabled(true);
            applyButton.setEnabled(true);
        }else{
            maskCB.setEnabled(false);
            maskCB.setSelectedIndex(-1);
            applyButton.setEnabled(false);
        }
     }

    /**
     * Parses the editor text inside a LAYOUT wrapper and returns true only if it is well-formed
     * and every top-level node not named #text passes LayoutParser.nodeExamine. Sets countTags to
     * the number of such nodes and validTags to whether all of them passed.
     */
    protected boolean checkXML(){

        countTags = 0;
        
        boolean result = true;
        this.validTags = true;

        DocumentBuilder parser = null;
        StringReader sr;

        sr = new StringReader("<LAYOUT>\n"+editor.getText()+"</LAYOUT>");

        InputSource inputSource = new InputSource(sr);

        try {
            DocumentBuilderFactory parserFactory =
            XMLAPI.newParserFactory();
            parser = XMLAPI.newParser(parserFactory);
        } catch (Exception e) {
            Log.error("", e);
            }


        Document data = null;

        try{
            data = parser.parse(inputSource);
        }catch(SAXParseException e){
            // Only a parse error in the XML fails the check; other parser failures are logged and
            // result stays true.
            result = false;
        }catch(Exception e){
            Log.error("", e);
        }

        if(result){

            String xPath = "//LAYOUT";

            try{

                XObject resultO = XMLAPI.xPath(data, xPath);

                NodeList nodeList = resultO.nodelist();

                for (int i = 0; i < nodeList.getLength(); i++) {

                    Node node = nodeList.item(i);
                    NodeList allNodes = node.getChildNodes();

                    for(int ii = 0; ii < allNodes.getLength(); ii++){
                        
                        Log.message("now nodeExamine");
                        
                        try{
                            Node n = allNodes.item(ii);
                            
                            // Every node other than text counts, so comment nodes, named #comment,
                            // are counted and examined too.
                            if(!n.getNodeName().equals("#text")){
                                // Counted before examination, so invalid tags still add to
                                // countTags; with two tags A and B on separate lines, LAYOUT's
                                // children are text, A, text and B, which gives a countTags of 2.
                                countTags++;
                                LayoutParser.nodeExamine(n, "");
                            }
                        }catch(NoValidTagException nvte){
                            // An invalid tag does not stop the loop, so the remaining nodes are
                            // still counted.
                            validTags = false;
                        }

                    }
                }

            }catch(Exception ex){
                ex.printStackTrace();
            }

            result &= validTags;
        }
        return result;
    }


    public void itemStateChanged(ItemEvent e){
         // Only selection events matter; the deselection event of the previous item is ignored.
         if (e.getStateChange() == ItemEvent.SELECTED){  // Item selected
                maskCB.getSelectedIndex();
                
                Log.message("slideleayouteditor"+getTagCount(editor.
                        getText()));

                // The mask's image path is resolved relative to Main.maskDir.
                maskPreview.setIcon(new ImageIcon(Main.maskDir+File.separator+
                            ((Mask) maskCB.getSelectedItem()).getImagePath()));
            }
         }

    /**
     * Runs when the spinner moves: saves the editor text into partLayouts at the old index, loads
     * the layout at the new index and refreshes masks, preview and title label.
     */
    public void stateChanged(ChangeEvent ev){

        SlideLayout pLayout = new SlideLayout("<LAYOUT>\n" +
                editor.getText() +
                "</LAYOUT>");
        pLayout.setScriptID(currentSlideKey);
        
        partLayouts.setElementAt(pLayout, currentPartLayout);

        String value = (String)slide.getValue();
        int v = 0;
        try{
            // Values are index strings from createXML; a value that does not parse leaves v at 0
            // and shows slide 0.
            v = Integer.parseInt(value);
        }catch(Exception ex){
        }

        currentSlideKey = ((SlideLayout)partLayouts.elementAt(v)).
            getScriptID();
        editor.setText(((SlideLayout)partLayouts.elementAt(v)).
                     toLayoutXML(false, false, false));

        Mask.loadAllMasks();
        checkXML();

        Vector masks = Mask.getMasks(countTags);

        // Must change before updatePreview, which writes the editor text into partLayouts at
        // currentPartLayout and would otherwise overwrite the previous slide.
        currentPartLayout = v;
        setMaskModel(masks);   
        updatePreview();
        
        // slidesFromScript and partLayouts share indices, so the same index selects the script
        // whose caption is shown.
        Script s = (Script)slidesFromScript.elementAt(currentPartLayout);
                
        String caption = s.getFirstCaption();
                
        Log.message(caption);
        
        slideTitleLabel.setText(caption);
    }


    /**
     * Diese statische Klasse implementiert einen Renderer fuer die Comboboxes
     */
    static class MaskRenderer extends JLabel implements ListCellRenderer {
        
        private final SlidesLayoutEditor slidesLayoutEditor;

        MaskRenderer(final SlidesLayoutEditor slidesLayoutEditor) {
            this.slidesLayoutEditor = slidesLayoutEditor;
        }


        /**
         * Reuses this one label for every cell, and it must be opaque for the background colour to
         * paint. A null value keeps the text of the cell rendered before.
         */
        public Component getListCellRendererComponent(JList list, Object value, int index,
                                                      boolean isSelected, boolean cellHasFocus) {

            setFont(new Font("Courier", Font.PLAIN, 12));
            setOpaque(true);

            // Selected cells get a blue background, all cells black text.
            if(isSelected){
                setForeground(Color.black);
                setBackground(Color.blue);
            }else{
                setForeground(Color.black);
                setBackground(Color.white);
            }

            if (value != null){
                setText(((Mask)value).getName());
            }

            return this;
        }
    }
    
    /**
     * Fills the numbered positions of the selected mask with the top-level tags of the editor text
     * in document order, then replaces the editor text with the mask's XML and refreshes the
     * preview and the mask list.
     */
    private void applyMask() {

        String editorText = "<LAYOUT>"+
        editor.getText()+"</LAYOUT>";

        Mask selectedMask = (Mask) maskCB.getSelectedItem();
        // With no selection, for example when no mask fits the tag count, there is nothing to
        // apply.
        if (selectedMask == null) {
            return;
        }

        int counter = 0;

        DocumentBuilder parser = null;
        StringReader sr;

        sr = new StringReader(editorText);

        InputSource inputSource = new InputSource(sr);

        try {
            DocumentBuilderFactory parserFactory =
            XMLAPI.newParserFactory();
            parser = XMLAPI.newParser(parserFactory);
        } catch (Exception e) {
            Log.error("", e);
        }


        Document data = null;

        try{
            data = parser.parse(inputSource);
        }catch(SAXParseException e){
            Log.error("", e);
        }catch(Exception e){
            Log.error("", e);
        }
        
            String xPath = "//LAYOUT";

        try{
            
            XObject resultO = XMLAPI.xPath(data, xPath);

            NodeList nodeList = resultO.nodelist();

            for (int i = 0; i < nodeList.getLength(); i++) {

                Node node = nodeList.item(i);
                NodeList allNodes = node.getChildNodes();

                for (int ii = 0; ii < allNodes.getLength(); ii++) {

                    LayoutTag layoutTag = null;

                    try{
                        Node n = allNodes.item(ii);
                        if(!n.getNodeName().equals("#text")){
                            layoutTag = LayoutParser.nodeExamine(n, "");
                        }
                    }catch(NoValidTagException nvte){
                    }
                    
                    // Positions are 1-based and count only non-text nodes, so tags A and B on
                    // separate lines fill positions 1 and 2.
                    if(!allNodes.item(ii).getNodeName().equals("#text")){
                        counter++;

                        String tag = "";

                        // A tag that is neither object-based, text-based nor a group tag is passed
                        // on as an empty string.
                        if(layoutTag.isObjectBased()){
                            tag = ((ObjectBasedTag)layoutTag).getTag();
                        }else if(layoutTag.isTextBased()){
                            tag = ((TextBasedTag)layoutTag).getTag();
                        }else if(layoutTag.isGroupTag()){
                            tag = ((GroupTag)layoutTag).getTag();
                        }

                        selectedMask.setPositionTag(counter, tag);
                    }
                }
            }

        }catch(Exception ex){
            ex.printStackTrace();
        }

        // From here on the editor holds the mask's XML instead of the original tags.
        editor.setText(selectedMask.getXML());
        updatePreview();

        Mask.loadAllMasks();
        checkXML();

        Vector masks = Mask.getMasks(countTags);
        setMaskModel(masks);    
    }
    
    
    /**
     * Writes the editor text into partLayouts at currentPartLayout and renders it, slide 0 as a
     * cover page with its script's first caption and any other slide through Slide in temporary
     * mode. Callers must set currentPartLayout first.
     */
    protected void updatePreview(){
        
        SlideLayout pLayout = new SlideLayout("<LAYOUT>\n" +
                editor.getText() +
                "</LAYOUT>");
        
        partLayouts.setElementAt(pLayout, currentPartLayout);
        
        String html = "";
        
        // Index 0 is treated as the title slide, so its layout XML plays no part in the preview.
        if(currentPartLayout == 0){            
            Script s = (Script)slidesFromScript.elementAt(currentPartLayout);
            
            String prasentationCaption = s.getFirstCaption();
            
            html = getCover(prasentationCaption);
        }else{
            Script s = (Script)slidesFromScript.elementAt(currentPartLayout);
            SlideLayout sl = (SlideLayout)partLayouts.elementAt(currentPartLayout);
            Slide slide = new Slide(s, sl);
            
            slide.setTemp();
            
            // The output of getHTML is wrapped into a full HTML document for the editor pane.
            html = "<html><body>"+slide.getHTML(false, "")+"</body></html>";            
        }
        
        Log.message(html);
        slidePreview.setText(html);
    }
    
    private String getCover(String preCaption){
        
        // The caption is placed unchanged into an h1 centred in a table 400 pixels high.
        String html = 
        "<html>\n<body>"+
        "<table width=\"100%\" border=\"0\"><tr><td height=\"400\" valign"+
        "=\"center\"><center><h1>"+preCaption+"</h1></center>"+
        "</td></tr></table></body></html>";
        
        return html;
    }
    
    /**
     * Saves the preview pane's HTML as index.html in Main.tempDir and opens it with the program in
     * Main.previewApp. JEditorPane.getText returns the pane's own serialisation of its document,
     * which can differ from the HTML passed to setText.
     */
    private void preview() {
        // Fixed file name, so each preview overwrites the last one.
        String file = Main.tempDir + File.separator + "index.html";

        try {
            FileOutputStream fos = new FileOutputStream(file);
            String s = slidePreview.getText();
            fos.write(s.getBytes());

            fos.flush();
            fos.close();
        } catch (IOException e) {
            Log.error("", e);
        }

        try {
            // The array form passes the program and the file path as separate arguments without
            // going through a shell.
            Runtime.getRuntime()
                          .exec(new String[] {Main.previewApp,
                    file});
        } catch (Exception ex) {
            new Error(this, "application-start fails");
        }
    }
}
