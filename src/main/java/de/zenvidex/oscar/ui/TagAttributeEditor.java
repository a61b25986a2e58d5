/*
 * Provides a tabbed pane with one tab of Swing controls for each kind of layout tag, and copies
 * values between those controls and a LayoutTag in both directions. setTag stores the tag and
 * fills the controls of the branch that matches its kind. The Change button on every tab calls
 * actionPerformed, which reads the same kind's controls back into the stored tag and hands the tag
 * to the LayoutEditor through its setTag. Only one tab is meant to be usable at a time:
 * setSelIndex records the wanted index, and stateChanged pins the selection to that index whenever
 * anything else tries to move it. In both directions the branch is chosen by the tag's own kind
 * checks, never by which tab is showing.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.layout.GroupTag;
import de.zenvidex.oscar.layout.LayoutTag;
import de.zenvidex.oscar.layout.PictureGroupTag;
import de.zenvidex.oscar.layout.PictureTag;
import de.zenvidex.oscar.layout.TextBasedTag;
import de.zenvidex.oscar.layout.TitleTag;
import de.zenvidex.oscar.ui.dialogs.LayoutEditor;

import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.border.Border;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A JTabbedPane with eight tabs in a fixed order: 0 text, 1 picture, 2 heading, 3 group, 4 table,
 * 5 animation, 6 title, 7 picture group. It acts as the ActionListener for its own Change buttons
 * and as the ChangeListener for its own selection. setSelIndex and stateChanged work with those
 * index numbers, so reordering the addTab calls changes which tab a given index opens.
 */
public class TagAttributeEditor extends JTabbedPane  implements ActionListener, ChangeListener{

  /**
   * Receives the edited tag after every press of Change, through editor.setTag at the end of
   * actionPerformed.
   */
  private LayoutEditor editor;
  
   // Fields of Text-Panel

  private JRadioButton textHoralignLeft;
  /**
   * Alignment pair for the text tab. Both buttons share one ButtonGroup, so at most one is
   * selected. actionPerformed maps LEFT to 0 and RIGHT to 1, and makes no call when neither button
   * is selected.
   */
  private JRadioButton textHoralignRight;
  /**
   * Mirrors the tag's newsection flag. actionPerformed writes its state back on every Change for
   * text tags, and setTag refreshes it from getNewsection.
   */
  private JCheckBox textNewsectionCB;

  // Fields of Table-Panel

  private JRadioButton tableHoralignLeft;
  /**
   * Alignment pair for the table tab, read and written with the same 0 and 1 mapping as the text
   * tab.
   */
  private JRadioButton tableHoralignRight;
  private JCheckBox tableNewsectionCB;
  
  // Fields of Head-Panel

  private JRadioButton headHoralignLeft;
  /**
   * Alignment pair for the heading tab, following the same 0 and 1 mapping as the text and table
   * tabs.
   */
  private JRadioButton headHoralignRight;
  private JCheckBox headNewsectionCB;
  
    // Fields of Pic-Panel

  private JRadioButton picPositionLeft;
  private JRadioButton picPositionRight;
  /**
   * Size choices for picture tags. actionPerformed sends the string LARGE, MEDIUM or SMALL to
   * setPicSize. setTag selects them from the numbers 0, 1 and 2 returned by getPicSize. When no
   * size is selected, Change writes SMALL.
   */
  private JRadioButton sizeLarge;
  private JRadioButton sizeMedium;
  private JRadioButton sizeSmall;
  /**
   * Picture border fields hold pixel counts as text. On Change they go through LayoutTag.convert
   * with 0 as the second argument, and setTag refills them with the tag's values.
   * enablePictureFields switches these four on and off together with the two picture alignment
   * buttons.
   */
  private JTextField picTopBorderValue;
  private JTextField picLeftBorderValue;
  private JTextField picRightBorderValue;
  private JTextField picBottomBorderValue;
  private JCheckBox picNewsectionCB;
  /**
   * Mirrors the PictureTag display-title flag in both directions.
   */
  private JCheckBox displTitle;
  
 
    // Fields of Ani-Panel

  private JRadioButton aniPositionLeft;
  private JRadioButton aniPositionRight;
  /**
   * Animation border fields are five columns wide and sit as label and field pairs in a
   * four-by-two grid. They are converted the same way as the picture border fields.
   */
  private JTextField aniTopBorderValue;
  private JTextField aniLeftBorderValue;
  private JTextField aniRightBorderValue;
  private JTextField aniBottomBorderValue;
  private JCheckBox aniNewsectionCB;
  
   // Fields of Group-Panel

  private JRadioButton groupDirectionVert;
  /**
   * Direction pair. A selected VERTICAL writes true to GroupTag.setDirection, and anything else
   * writes false. setTag selects VERTICAL for true and HORIZONTAL for false.
   */
  private JRadioButton groupDirectionHor;
  private JRadioButton groupPositionLeft;
  private JRadioButton groupPositionRight;
  private JTextField groupTopBorderValue;
  private JTextField groupLeftBorderValue;
  private JTextField groupRightBorderValue;
  private JTextField groupBottomBorderValue;
  private JCheckBox groupNewsectionCB;
  
   // Fields of PicGroup-Panel
   
  private JRadioButton picgroupGroup;
  /**
   * Kind pair for picture groups. A selected STRIP writes true to setKind, while GROUP or no
   * selection writes false. setTag maps true back to STRIP.
   */
  private JRadioButton picgroupSerie;
  private JRadioButton picgroupPositionLeft;
  private JRadioButton picgroupPositionRight;
  private JTextField picgroupTopBorderValue;
  private JTextField picgroupLeftBorderValue;
  private JTextField picgroupRightBorderValue;
  private JTextField picgroupBottomBorderValue;
  /**
   * Spacing fields. On Change they are written through setVSpace and setHSpace, and on setTag they
   * are filled from getVSpace and getHSpace.
   */
  private JTextField picgroupVspaceValue;
  private JTextField picgroupHspaceValue;
  private JCheckBox picgroupNewsectionCB;


  // Fields of Title-Panel

  private JRadioButton titleVeralignTop;
  /**
   * Vertical alignment for titles. A selected TOP gives true for setVeralign, and BOTTOM or no
   * selection gives false.
   */
  private JRadioButton titleVeralignBottom;
  private JRadioButton titleHoralignLeft;
  private JRadioButton titleHoralignRight;
  private JCheckBox titleNewsectionCB;
  /**
   * Title width as text. On Change it is parsed with LayoutTag.convert and 0 as the second
   * argument. On setTag it is filled with the decimal form of getWidth.
   */
  private JTextField titleWidthValue;
  
  //Fields of Pic-Panel
  private JComboBox titlePosCB;

  //Fields of PictureGroup
  private JComboBox titlePosPgCB;
  /**
   * Column count offered as the strings "0" to "15". setTag turns the tag's number into a string
   * so that setSelectedItem can match one of these String items, and actionPerformed converts the
   * selected string back through LayoutTag.convert.
   */
  private JComboBox columnCB;


 /**
  * The tag that both directions act on. Only setTag assigns it, and actionPerformed reads it and
  * returns at once while it is still null.
  */
 private LayoutTag currentTag;
 /**
  * Index of the single tab that should be enabled and selected. It starts at 0 and changes only
  * through setSelIndex.
  */
 private int currentSelectedTab;
         
    
    
   /**
    * Builds all eight tabs and keeps the editor that later receives updated tags.
    */
   public TagAttributeEditor(LayoutEditor le){
     editor = le;
     setPreferredSize(new Dimension(250,450));
     setBorder(BorderFactory.createTitledBorder("Tags"));
     // The order of these calls fixes the indexes used by setSelIndex and stateChanged. The group,
     // title and picture group tabs are added without an icon.
     addTab("TextTag",new ImageIcon(Main.documentIcon),getTextPanel());
     addTab("PictureTag",new ImageIcon(Main.pictureIcon),getPicPanel());
     addTab("HeadingTag",new ImageIcon(Main.headlineIcon),getHeadPanel());
     addTab("GroupTag",getGroupPanel());
     addTab("TableTag",new ImageIcon(Main.tableIcon),getTablePanel());
     addTab("AnimationTag",new ImageIcon(Main.animationIcon),getAniPanel());
     addTab("TitleTag",getTitlePanel());
     addTab("PicturegroupTag",getPicGroupPanel());
     
     setTabPlacement(JTabbedPane.TOP);
     
     // Disables indexes 0 to 6. Index 7 keeps its default enabled state until setSelIndex or
     // stateChanged runs.
     setEnabledAt(0, false);
     setEnabledAt(1, false);
     setEnabledAt(2, false);
     setEnabledAt(3, false);
     setEnabledAt(4, false);
     setEnabledAt(5, false);
     setEnabledAt(6, false);
  
     // Only the first tab gets a tooltip.
     setToolTipTextAt(0,"sets the parameter of the selected Text-Tag");
     // The listener is attached after all eight addTab calls. The selection change caused by
     // adding the first tab therefore happens before registration, and stateChanged, which touches
     // indexes up to 7, cannot run while fewer tabs exist.
     addChangeListener(this);
     
   }

   
   /**
    * Builds the picture group tab. It stacks, in one column, the kind and alignment pairs, the
    * column combo, six pixel fields, the newsection box, the title position combo and a Change
    * button.
    */
   private JPanel getPicGroupPanel(){
   
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     JPanel titlePosPanel = new JPanel();

     titlePosPanel.add(new JLabel("titlePos"));
     // Title position choices are offered as strings. actionPerformed casts the chosen item to
     // String and converts it to an int through LayoutTag.convert.
     String[] values = {"1","2","4","5","7","8","10","11"};
     
     titlePosPgCB = new JComboBox(values);
     titlePosPanel.add(titlePosPgCB);
     JPanel columnPanel = new JPanel();

     columnPanel.add(new JLabel("cols"));
     String[] cvalues = {"0","1","2","3","4","5","6","7","8","9","10","11","12","13","14","15"};
    
     columnCB = new JComboBox(cvalues);
     columnPanel.add(columnCB);

     Border etched = BorderFactory.createEtchedBorder();
     TitledBorder kindBorder = BorderFactory.createTitledBorder(etched,"kind");
     JPanel kindPanel = new JPanel();
     kindPanel.setBorder(kindBorder);
     picgroupGroup = new JRadioButton("GROUP");
     picgroupSerie = new JRadioButton("STRIP");
     // The ButtonGroup makes GROUP and STRIP exclusive. It is only held locally, because the
     // buttons themselves keep a reference to their group.
     ButtonGroup picgroupKind = new ButtonGroup();
     picgroupKind.add(picgroupGroup);
     picgroupKind.add(picgroupSerie);
     kindPanel.add(picgroupGroup);
     kindPanel.add(picgroupSerie);

     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"horalign");
     JPanel posPanel = new JPanel();
     posPanel.setBorder(posBorder);
     picgroupPositionLeft = new JRadioButton("LEFT");
     picgroupPositionRight = new JRadioButton("RIGHT");
     ButtonGroup picgroupPos = new ButtonGroup();
     picgroupPos.add(picgroupPositionLeft);
     picgroupPos.add(picgroupPositionRight);
     posPanel.add(picgroupPositionLeft);
     posPanel.add(picgroupPositionRight);

     JPanel borderPanel1 = new JPanel();
     borderPanel1.setLayout(new FlowLayout(FlowLayout.RIGHT));
     JPanel borderPanel2 = new JPanel();
     borderPanel2.setLayout(new FlowLayout(FlowLayout.RIGHT));
     JPanel borderPanel3 = new JPanel();
     borderPanel3.setLayout(new FlowLayout(FlowLayout.RIGHT));
     JPanel borderPanel4 = new JPanel();
     borderPanel4.setLayout(new FlowLayout(FlowLayout.RIGHT));
     JPanel borderPanel5 = new JPanel();
     borderPanel5.setLayout(new FlowLayout(FlowLayout.RIGHT));
     JPanel borderPanel6 = new JPanel();
     borderPanel6.setLayout(new FlowLayout(FlowLayout.RIGHT));
     // Six rows in a six-by-one grid. Each row is a right-aligned FlowLayout holding a label, a
     // three-column field and a px label, so every row ends flush right whatever the width of its
     // label.
     JPanel borderPanel = new JPanel();
     borderPanel.setLayout(new GridLayout(6,1));
     picgroupTopBorderValue = new JTextField(3);
     borderPanel1.add(new JLabel("topborder"));
     borderPanel1.add(picgroupTopBorderValue);
     borderPanel1.add(new JLabel("px"));
     picgroupLeftBorderValue = new JTextField(3);
     borderPanel2.add(new JLabel("leftborder"));
     borderPanel2.add(picgroupLeftBorderValue);
     borderPanel2.add(new JLabel("px"));
     picgroupRightBorderValue = new JTextField(3);
     borderPanel3.add(new JLabel("rightborder"));
     borderPanel3.add(picgroupRightBorderValue);
     borderPanel3.add(new JLabel("px"));
     picgroupBottomBorderValue = new JTextField(3);
     borderPanel4.add(new JLabel("bottomborder"));
     borderPanel4.add(picgroupBottomBorderValue);
     borderPanel4.add(new JLabel("px"));
     picgroupVspaceValue = new JTextField(3);
     borderPanel5.add(new JLabel("vspace"));
     borderPanel5.add(picgroupVspaceValue);
     borderPanel5.add(new JLabel("px"));
     picgroupHspaceValue = new JTextField(3);
     borderPanel6.add(new JLabel("hspace"));
     borderPanel6.add(picgroupHspaceValue);
     borderPanel6.add(new JLabel("px"));
     borderPanel.add(borderPanel1);
     borderPanel.add(borderPanel2);
     borderPanel.add(borderPanel3);
     borderPanel.add(borderPanel4);
     borderPanel.add(borderPanel5);
     borderPanel.add(borderPanel6);

     picgroupNewsectionCB = new JCheckBox("newsection");
     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     // The NORTHWEST anchor together with gridwidth REMAINDER puts each added component on its own
     // row at the left. The order of the add calls below is therefore the top-to-bottom order on
     // screen. Reusing one constraints object is fine because GridBagLayout stores its own copy
     // for each component.
     gbc.anchor = GridBagConstraints.NORTHWEST;

     gbc.gridwidth = GridBagConstraints.REMAINDER;

     panel.add(kindPanel,gbc);
     panel.add(posPanel,gbc);
     panel.add(columnPanel,gbc);
     panel.add(borderPanel,gbc);
     panel.add(picgroupNewsectionCB,gbc);
     panel.add(titlePosPanel,gbc);
     panel.add(changeButton,gbc);
     
     return panel;    
   }   


   /**
    * Builds the heading tab from a horalign pair, the newsection box and a Change button, stacked
    * in that order.
    */
   private JPanel getHeadPanel(){
  
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     Border etched = BorderFactory.createEtchedBorder();
     JPanel horPanel = new JPanel();
     TitledBorder horBorder = BorderFactory.createTitledBorder(etched,"horalign");
     horPanel.setBorder(horBorder);
     headHoralignLeft = new JRadioButton("LEFT");
     headHoralignRight = new JRadioButton("RIGHT");
     ButtonGroup groupHor = new ButtonGroup();
     groupHor.add(headHoralignLeft);
     groupHor.add(headHoralignRight);
     horPanel.add(headHoralignLeft);
     horPanel.add(headHoralignRight);

     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"position");
     JPanel posPanel = new JPanel();
     posPanel.setBorder(posBorder);
     ButtonGroup groupPos = new ButtonGroup();

     headNewsectionCB = new JCheckBox("newsection");
     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     gbc.anchor = GridBagConstraints.NORTHWEST;

     gbc.gridwidth = GridBagConstraints.REMAINDER;

     panel.add(horPanel,gbc);
     panel.add(headNewsectionCB,gbc);
     panel.add(changeButton,gbc);
     
     return panel;
   }

   /**
    * Builds the text tab with the same three controls as the heading tab, bound to the text
    * fields.
    */
   private JPanel getTextPanel(){
  
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     Border etched = BorderFactory.createEtchedBorder();
     JPanel horPanel = new JPanel();
     TitledBorder horBorder = BorderFactory.createTitledBorder(etched,"horalign");
     horPanel.setBorder(horBorder);
     textHoralignLeft = new JRadioButton("LEFT");
     textHoralignRight = new JRadioButton("RIGHT");
     ButtonGroup groupHor = new ButtonGroup();
     groupHor.add(textHoralignLeft);
     groupHor.add(textHoralignRight);
     horPanel.add(textHoralignLeft);
     horPanel.add(textHoralignRight);

     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"position");

     textNewsectionCB = new JCheckBox("newsection");
     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     gbc.anchor = GridBagConstraints.NORTHWEST;

     gbc.gridwidth = GridBagConstraints.REMAINDER;

     panel.add(horPanel,gbc);
     panel.add(textNewsectionCB,gbc);
     panel.add(changeButton,gbc);
     
     return panel;
   }
   
   
   /**
    * Builds the title tab, stacking a veralign pair, a horalign pair, a five-column width field,
    * the newsection box and a Change button.
    */
   private JPanel getTitlePanel(){
  
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     Border etched = BorderFactory.createEtchedBorder();
     JPanel verPanel = new JPanel();
     TitledBorder verBorder = BorderFactory.createTitledBorder(etched,"veralign");
     verPanel.setBorder(verBorder);
     titleVeralignTop = new JRadioButton("TOP");
     titleVeralignBottom = new JRadioButton("BOTTOM");
     ButtonGroup groupVer = new ButtonGroup();
     groupVer.add(titleVeralignTop);
     groupVer.add(titleVeralignBottom);
     verPanel.add(titleVeralignTop);
     verPanel.add(titleVeralignBottom);

     JPanel horPanel = new JPanel();
     TitledBorder horBorder = BorderFactory.createTitledBorder(etched,"horalign");
     horPanel.setBorder(horBorder);
     titleHoralignLeft = new JRadioButton("LEFT");
     titleHoralignRight = new JRadioButton("RIGHT");
     ButtonGroup groupHor = new ButtonGroup();
     groupHor.add(titleHoralignLeft);
     groupHor.add(titleHoralignRight);
     horPanel.add(titleHoralignLeft);
     horPanel.add(titleHoralignRight);

     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"position");
     JPanel posPanel = new JPanel();
     posPanel.setBorder(posBorder);

     JPanel widthPanel = new JPanel();
     

     titleWidthValue = new JTextField(5);
     JLabel widthLabel = new JLabel("width");
     widthPanel.add(widthLabel);
     widthPanel.add(titleWidthValue);
     
              
     titleNewsectionCB = new JCheckBox("newsection");
     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     gbc.anchor = GridBagConstraints.NORTHWEST;

     gbc.gridwidth = GridBagConstraints.REMAINDER;
     panel.add(verPanel,gbc);
     panel.add(horPanel,gbc);
     panel.add(widthPanel,gbc);
     panel.add(titleNewsectionCB,gbc);
     panel.add(changeButton,gbc);
     
     return panel;
   }

   
   
   /**
    * Builds a panel whose only component is a Change button wired to actionPerformed.
    */
   private JPanel getAttributePanel(){
  
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     Border etched = BorderFactory.createEtchedBorder();
     TitledBorder verBorder = BorderFactory.createTitledBorder(etched,"veralign");
     TitledBorder horBorder = BorderFactory.createTitledBorder(etched,"horalign");
     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"position");

     JLabel topBorderLabel = new JLabel("border");
     JLabel widthLabel = new JLabel("width");
     
 
     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     gbc.anchor = GridBagConstraints.NORTHWEST;

     gbc.gridwidth = GridBagConstraints.REMAINDER;
     panel.add(changeButton,gbc);

     return panel;
   }
  

   /**
    * Builds the picture tab. It holds the horalign pair, four pixel fields, the newsection and
    * displayTitle boxes, the title position combo, the size group and a Change button.
    */
   private JPanel getPicPanel(){

     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     JPanel titlePosPanel = new JPanel();
     titlePosPanel.add(new JLabel("titlePos"));
     String[] values = {"1","2","4","5","7","8","10","11"};
     titlePosCB = new JComboBox(values);
     titlePosPanel.add(titlePosCB);

     Border etched = BorderFactory.createEtchedBorder();
     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"horalign");
     JPanel horPanel = new JPanel();
     horPanel.setBorder(posBorder);
     picPositionLeft = new JRadioButton("LEFT");
     picPositionRight = new JRadioButton("RIGHT");
     ButtonGroup groupPos = new ButtonGroup();
     groupPos.add(picPositionLeft);
     groupPos.add(picPositionRight);
     horPanel.add(picPositionLeft);
     horPanel.add(picPositionRight);

     TitledBorder sizeBorder = BorderFactory.createTitledBorder(etched,"size");
     JPanel sizePanel = new JPanel();
     // The three sizes are stacked in a three-by-one grid inside the titled border.
     sizePanel.setLayout(new GridLayout(3,1));
     sizePanel.setBorder(sizeBorder);
     sizeLarge = new JRadioButton("LARGE");
     sizeMedium = new JRadioButton("MEDIUM");
     sizeSmall = new JRadioButton("SMALL");
     ButtonGroup groupSize = new ButtonGroup();
     groupSize.add(sizeLarge);
     groupSize.add(sizeMedium);
     groupSize.add(sizeSmall);
     sizePanel.add(sizeLarge);
     sizePanel.add(sizeMedium);
     sizePanel.add(sizeSmall);

    
     JPanel borderPanel1 = new JPanel();
     // Each border row uses a right-aligned FlowLayout with a vertical gap of 3 pixels instead of
     // the default 5, which keeps the four rows closer together.
     FlowLayout fl1 = new FlowLayout(FlowLayout.RIGHT);
     fl1.setVgap(3);
     borderPanel1.setLayout(fl1);
     JPanel borderPanel2 = new JPanel();
     FlowLayout fl2 = new FlowLayout(FlowLayout.RIGHT);
     fl2.setVgap(3);
     borderPanel2.setLayout(fl2);
     JPanel borderPanel3 = new JPanel();
     FlowLayout fl3 = new FlowLayout(FlowLayout.RIGHT);
     fl3.setVgap(3);
     borderPanel3.setLayout(fl3);
     JPanel borderPanel4 = new JPanel();
     FlowLayout fl4 = new FlowLayout(FlowLayout.RIGHT);
     fl4.setVgap(3);
     borderPanel4.setLayout(fl4);
     JPanel borderPanel = new JPanel();
     borderPanel.setLayout(new GridLayout(4,1));
     picTopBorderValue = new JTextField(3);
     borderPanel1.add(new JLabel("topborder"));
     borderPanel1.add(picTopBorderValue);
     borderPanel1.add(new JLabel("px"));
     picLeftBorderValue = new JTextField(3);
     borderPanel2.add(new JLabel("leftborder"));
     borderPanel2.add(picLeftBorderValue);
     borderPanel2.add(new JLabel("px"));
     picRightBorderValue = new JTextField(3);
     borderPanel3.add(new JLabel("rightborder"));
     borderPanel3.add(picRightBorderValue);
     borderPanel3.add(new JLabel("px"));
     picBottomBorderValue = new JTextField(3);
     borderPanel4.add(new JLabel("bottomborder"));
     borderPanel4.add(picBottomBorderValue);
     borderPanel4.add(new JLabel("px"));
     borderPanel.add(borderPanel1);
     borderPanel.add(borderPanel2);
     borderPanel.add(borderPanel3);
     borderPanel.add(borderPanel4);

     picNewsectionCB = new JCheckBox("newsection");
     displTitle = new JCheckBox("displayTitle");

     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     gbc.anchor = GridBagConstraints.NORTHWEST;
     gbc.gridwidth = GridBagConstraints.REMAINDER;

     panel.add(horPanel,gbc);
     panel.add(borderPanel,gbc);
     panel.add(picNewsectionCB,gbc);
     panel.add(displTitle,gbc);
     panel.add(titlePosPanel,gbc);
     panel.add(sizePanel,gbc);
     panel.add(changeButton,gbc);
     return panel;
   }
   
   
   
   /**
    * Builds the table tab with the same three controls as the text tab, bound to the table fields.
    */
   private JPanel getTablePanel(){
  
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     Border etched = BorderFactory.createEtchedBorder();
     JPanel horPanel = new JPanel();
     TitledBorder horBorder = BorderFactory.createTitledBorder(etched,"horalign");
     horPanel.setBorder(horBorder);
     tableHoralignLeft = new JRadioButton("LEFT");
     tableHoralignRight = new JRadioButton("RIGHT");
     ButtonGroup groupHor = new ButtonGroup();
     groupHor.add(tableHoralignLeft);
     groupHor.add(tableHoralignRight);
     horPanel.add(tableHoralignLeft);
     horPanel.add(tableHoralignRight);

     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"position");
     JPanel posPanel = new JPanel();
     posPanel.setBorder(posBorder);

     

     tableNewsectionCB = new JCheckBox("newsection");
     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     
     gbc.anchor = GridBagConstraints.NORTHWEST;
     gbc.gridwidth = GridBagConstraints.REMAINDER;
     panel.add(horPanel,gbc);
     panel.add(tableNewsectionCB,gbc);
     panel.add(changeButton,gbc);
     
     return panel;
   }

 /**
  * Builds the animation tab, stacking a horalign pair, a grid of border fields, the newsection box
  * and a Change button.
  */
 private JPanel getAniPanel(){
  
      
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     
     Border etched = BorderFactory.createEtchedBorder();
     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"horalign");
     JPanel posPanel = new JPanel();
     posPanel.setBorder(posBorder);
     aniPositionLeft = new JRadioButton("LEFT");
     aniPositionRight = new JRadioButton("RIGHT");
     ButtonGroup groupPos = new ButtonGroup();
     groupPos.add(aniPositionLeft);
     groupPos.add(aniPositionRight);
     posPanel.add(aniPositionLeft);
     posPanel.add(aniPositionRight);
     JPanel borderPanel = new JPanel();
     // GridLayout fills row by row. Adding a label and then a field four times puts the labels in
     // the left column and the fields in the right.
     borderPanel.setLayout(new GridLayout(4,2));
     aniTopBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("topborder"));
     borderPanel.add(aniTopBorderValue);
     aniLeftBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("leftborder"));
     borderPanel.add(aniLeftBorderValue);
     aniRightBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("rightborder"));
     borderPanel.add(aniRightBorderValue);
     aniBottomBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("bottomborder"));
     borderPanel.add(aniBottomBorderValue);

     aniNewsectionCB = new JCheckBox("newsection");


     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     gbc.anchor = GridBagConstraints.NORTHWEST;
     gbc.gridwidth = GridBagConstraints.REMAINDER;

     panel.add(posPanel,gbc);
     panel.add(borderPanel,gbc);
     panel.add(aniNewsectionCB,gbc);
     panel.add(changeButton,gbc);
     return panel;   
    }

 /**
  * Builds the group tab, stacking a direction pair, a horalign pair, a grid of border fields, the
  * newsection box and a Change button.
  */
 private JPanel getGroupPanel(){
     
     GridBagLayout gbl = new GridBagLayout();
     GridBagConstraints gbc = new GridBagConstraints();
    
     JPanel panel = new JPanel();
     panel.setLayout(gbl);
     Border etched = BorderFactory.createEtchedBorder();
     TitledBorder dirBorder = BorderFactory.createTitledBorder(etched,"direction");
     JPanel dirPanel = new JPanel();
     // Zero rows and one column lets the grid add one row for each button, so VERTICAL sits above
     // HORIZONTAL.
     dirPanel.setLayout(new GridLayout(0,1));
     
     dirPanel.setBorder(dirBorder);
     groupDirectionVert = new  JRadioButton("VERTICAL");
     groupDirectionHor = new  JRadioButton("HORIZONTAL");
     ButtonGroup groupDir = new ButtonGroup();
     groupDir.add(groupDirectionVert);
     groupDir.add(groupDirectionHor);
     dirPanel.add(groupDirectionVert);
     dirPanel.add(groupDirectionHor);

     TitledBorder posBorder = BorderFactory.createTitledBorder(etched,"horalign");
     JPanel posPanel = new JPanel();
     posPanel.setBorder(posBorder);
     groupPositionLeft = new JRadioButton("LEFT");
     groupPositionRight = new JRadioButton("RIGHT");
     ButtonGroup groupPos = new ButtonGroup();
     groupPos.add(groupPositionLeft);
     groupPos.add(groupPositionRight);
     posPanel.add(groupPositionLeft);
     posPanel.add(groupPositionRight);

     JPanel borderPanel = new JPanel();
     borderPanel.setLayout(new GridLayout(4,2));
     groupTopBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("topborder"));
     borderPanel.add(groupTopBorderValue);
     groupLeftBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("leftborder"));
     borderPanel.add(groupLeftBorderValue);
     groupRightBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("rightborder"));
     borderPanel.add(groupRightBorderValue);
     groupBottomBorderValue = new JTextField(5);
     borderPanel.add(new JLabel("bottomborder"));
     borderPanel.add(groupBottomBorderValue);

     groupNewsectionCB = new JCheckBox("newsection");
     JButton changeButton = new JButton("Change");
     changeButton.addActionListener(this);

     gbc.anchor = GridBagConstraints.NORTHWEST;

     gbc.gridwidth = GridBagConstraints.REMAINDER;
     panel.add(dirPanel,gbc);
     panel.add(posPanel,gbc);
     panel.add(borderPanel,gbc);
     panel.add(groupNewsectionCB,gbc);
     panel.add(changeButton,gbc);
   
     return panel;   
   }
    
   /**
    * Handles the Change button of every tab. It branches on the kind of currentTag, not on the
    * selected tab or on which button fired, so it reads the controls of the tab that matches the
    * tag. It then passes the tag to editor.setTag. An attribute tag, or a tag matching none of the
    * kinds, is still passed on with no field changed.
    */
   public void actionPerformed(ActionEvent e) {
   
     // There is nothing to write before setTag has supplied a tag, and in this case the editor is
     // not called.
     if (currentTag == null)
         return;
     
    
        
     // The text-based kinds (text, title, table and heading) have no border fields on their tabs.
     // Each Change therefore sets all four of their borders to 0.
     if (currentTag.isTextTag()){
       // LEFT gives 0 and RIGHT gives 1. When neither is selected no setHoralign call is made, and
       // the tag keeps its previous alignment.
       if (textHoralignLeft.isSelected())
         ((TextBasedTag)currentTag).setHoralign(0);
       else if (textHoralignRight.isSelected())
         ((TextBasedTag)currentTag).setHoralign(1);
    
       int b = 0;
       currentTag.setTopBorder(b);
       currentTag.setLeftBorder(b);
       currentTag.setRightBorder(b);
       currentTag.setBottomBorder(b);
       if (textNewsectionCB.isSelected())
         currentTag.setNewsection(true);
       else currentTag.setNewsection(false);
       }
     
    else if (currentTag.isAttributeTag()){
        // attribute tags have no editable fields here
     }
    
    else if (currentTag.isTitleTag()){
       // TOP selected gives true. BOTTOM or no selection gives false, so this flag is always
       // written.
       if (titleVeralignTop.isSelected())
          ((TitleTag)currentTag).setVeralign(true);
       else   ((TitleTag)currentTag).setVeralign(false);
      
      // The width text goes through LayoutTag.convert with 0 as the second argument before it
      // reaches setWidth.
      int w = LayoutTag.convert( titleWidthValue.getText(),0);
      ((TitleTag)currentTag).setWidth(w);
      
      if (titleHoralignLeft.isSelected())
         ((TextBasedTag)currentTag).setHoralign(0);
       else if (titleHoralignRight.isSelected())
         ((TextBasedTag)currentTag).setHoralign(1);
       
       int b = 0;
       currentTag.setTopBorder(b);
       currentTag.setLeftBorder(b);
       currentTag.setRightBorder(b);
       currentTag.setBottomBorder(b);
       if (titleNewsectionCB.isSelected())
         currentTag.setNewsection(true);
       else currentTag.setNewsection(false);
     }
     
     else if (currentTag.isTableTag()){
       if (tableHoralignLeft.isSelected())
         ((TextBasedTag)currentTag).setHoralign(0);
       else if (tableHoralignRight.isSelected())
         ((TextBasedTag)currentTag).setHoralign(1);
       
      
       int b = 0;
       currentTag.setTopBorder(b);
       currentTag.setLeftBorder(b);
       currentTag.setRightBorder(b);
       currentTag.setBottomBorder(b);
       if (tableNewsectionCB.isSelected())
         currentTag.setNewsection(true);
       else currentTag.setNewsection(false);
     }

     else if (currentTag.isHeadingTag()){
       if (headHoralignLeft.isSelected())
         ((TextBasedTag)currentTag).setHoralign(0);
       else if (headHoralignRight.isSelected())
         ((TextBasedTag)currentTag).setHoralign(1);
       
       
       int b = 0;
       currentTag.setTopBorder(b);
       currentTag.setLeftBorder(b);
       currentTag.setRightBorder(b);
       currentTag.setBottomBorder(b);
       if (headNewsectionCB.isSelected())
         currentTag.setNewsection(true);
       else currentTag.setNewsection(false);
     }

     
     else if (currentTag.isPictureTag()){
       // Here, unlike the text-based kinds, anything other than LEFT writes 1, including no
       // selection.
       if (picPositionLeft.isSelected())
         currentTag.setHoralign(0);         
       else currentTag.setHoralign(1);
      
       // The combo holds strings, so the selected item is cast to String before conversion.
       int titlePos = LayoutTag.convert((String)titlePosCB.getSelectedItem(),0);
       currentTag.setTitlePos(titlePos);
       
       // All four borders are converted before any setter is called. The group, picture group and
       // animation branches repeat this order.
       int tb = LayoutTag.convert(picTopBorderValue.getText(),0);
       int lb = LayoutTag.convert(picLeftBorderValue.getText(),0);
       int rb = LayoutTag.convert(picRightBorderValue.getText(),0);
       int bb = LayoutTag.convert(picBottomBorderValue.getText(),0);
       currentTag.setTopBorder(tb);
       currentTag.setLeftBorder(lb);
       currentTag.setRightBorder(rb);
       currentTag.setBottomBorder(bb);
       // The size falls through to SMALL whenever neither LARGE nor MEDIUM is selected.
       if (sizeLarge.isSelected())
         ((PictureTag) currentTag).setPicSize("LARGE");
       else if  (sizeMedium.isSelected())
         ((PictureTag) currentTag).setPicSize("MEDIUM");
       else ((PictureTag) currentTag).setPicSize("SMALL");


       if (picNewsectionCB.isSelected())
         currentTag.setNewsection(true);
       else currentTag.setNewsection(false);

       if (displTitle.isSelected())
         ((PictureTag) currentTag).setDisplayTitle(true);
       else ((PictureTag) currentTag).setDisplayTitle(false);
     }

     else if (currentTag.isGroupTag()){
       // VERTICAL selected writes true, and HORIZONTAL or no selection writes false.
       if (groupDirectionVert.isSelected())
         ((GroupTag) currentTag).setDirection(true);
       else ((GroupTag) currentTag).setDirection(false);
       
       if (groupPositionLeft.isSelected())
         currentTag.setHoralign(0);         
       else currentTag.setHoralign(1);
      
       int tb = LayoutTag.convert(groupTopBorderValue.getText(),0);
       int lb = LayoutTag.convert(groupLeftBorderValue.getText(),0);
       int rb = LayoutTag.convert(groupRightBorderValue.getText(),0);
       int bb = LayoutTag.convert(groupBottomBorderValue.getText(),0);
       currentTag.setTopBorder(tb);
       currentTag.setLeftBorder(lb);
       currentTag.setRightBorder(rb);
       currentTag.setBottomBorder(bb);
       
         if (groupNewsectionCB.isSelected())
           currentTag.setNewsection(true);
         else currentTag.setNewsection(false);
     }

      else if (currentTag.isPictureGroupTag()){
       // STRIP selected writes true, and GROUP or no selection writes false.
       if (picgroupSerie.isSelected())
         ((PictureGroupTag) currentTag).setKind(true);
       else ((PictureGroupTag) currentTag).setKind(false);
       
       if (picgroupPositionLeft.isSelected())
         currentTag.setHoralign(0);         
       else currentTag.setHoralign(1);
       int titlePos = LayoutTag.convert((String)titlePosPgCB.getSelectedItem(),0);
       currentTag.setTitlePos(titlePos);

       // The column string "0" to "15" is converted like the other combo values before setCols.
       int cols = LayoutTag.convert((String)columnCB.getSelectedItem(),0);
       ((PictureGroupTag)currentTag).setCols(cols);

       int tb = LayoutTag.convert(picgroupTopBorderValue.getText(),0);
       int lb = LayoutTag.convert(picgroupLeftBorderValue.getText(),0);
       int rb = LayoutTag.convert(picgroupRightBorderValue.getText(),0);
       int bb = LayoutTag.convert(picgroupBottomBorderValue.getText(),0);
       // The two spacing values are converted together with the borders, then written through
       // setHSpace and setVSpace.
       int vs = LayoutTag.convert(picgroupVspaceValue.getText(),0);
       int hs = LayoutTag.convert(picgroupHspaceValue.getText(),0);
       currentTag.setTopBorder(tb);
       currentTag.setLeftBorder(lb);
       currentTag.setRightBorder(rb);
       currentTag.setBottomBorder(bb);
       currentTag.setHSpace(hs);
       currentTag.setVSpace(vs);
       
         if (picgroupNewsectionCB.isSelected())
           currentTag.setNewsection(true);
         else
           currentTag.setNewsection(false);
       }

     else if (currentTag.isAnimationTag()){
       if (aniPositionLeft.isSelected())
         currentTag.setHoralign(0);         
       else currentTag.setHoralign(1);
       
       int tb = LayoutTag.convert(aniTopBorderValue.getText(),0);
       int lb = LayoutTag.convert(aniLeftBorderValue.getText(),0);
       int rb = LayoutTag.convert(aniRightBorderValue.getText(),0);
       int bb = LayoutTag.convert(aniBottomBorderValue.getText(),0);
       currentTag.setTopBorder(tb);
       currentTag.setLeftBorder(lb);
       currentTag.setRightBorder(rb);
       currentTag.setBottomBorder(bb);
       
      
         if (aniNewsectionCB.isSelected())
           currentTag.setNewsection(true);
         else currentTag.setNewsection(false);

     }
     // Runs for every non-null tag, including attribute tags and kinds with no branch, so the
     // editor is told about each press.
     editor.setTag(currentTag);
                 
   }   
   
   /**
    * Loads a tag into the controls of its kind without changing the tab selection. currentTag is
    * assigned first, and the picture and picture group branches rely on this because they cast
    * currentTag rather than tag. tag must not be null: it is stored and then dereferenced, so a
    * null clears currentTag and throws NullPointerException.
    */
   public void setTag(LayoutTag tag){
    this.currentTag = tag;
    
    int topBord,lb,rb,bb;
    
    boolean ns;
    
    if (tag.isTextTag()){
      int hor = ((TextBasedTag)tag).getHoralign();
      // An alignment other than 0 or 1 leaves both buttons as they were.
      if (hor == 0){
        // Inside the ButtonGroup, selecting LEFT already deselects RIGHT, so the following false
        // call changes nothing further.
        textHoralignLeft.setSelected(true);
        textHoralignRight.setSelected(false); 
      }
      else if (hor == 1){
        textHoralignLeft.setSelected(false);
        textHoralignRight.setSelected(true);  
      }
      
      topBord = tag.getTopBorder();
      lb = tag.getLeftBorder();
      rb = tag.getRightBorder();
      bb = tag.getBottomBorder();
      
      ns = tag.getNewsection();
      textNewsectionCB.setSelected(ns);
    }

    else if (tag.isAttributeTag()){
      // attribute tags have no editable fields here
     }
    
    else if (tag.isTitleTag()){

      int width = ((TitleTag)tag).getWidth();
      // The width is shown as decimal text, which actionPerformed converts back on Change.
      titleWidthValue.setText(""+width);
      
      boolean ver = ((TitleTag)tag).getVeralign();
      // true selects TOP and false selects BOTTOM, so one of the pair is always chosen.
      if (ver){
        titleVeralignTop.setSelected(true);
        titleVeralignBottom.setSelected(false); 
      }
      else if (ver ==false){
        titleVeralignTop.setSelected(false);
        titleVeralignBottom.setSelected(true);  
      }

     
     int hor = ((TextBasedTag)tag).getHoralign();
      if (hor == 0){
        titleHoralignLeft.setSelected(true);
        titleHoralignRight.setSelected(false); 
      }
      else if (hor == 1){
        titleHoralignLeft.setSelected(false);
        titleHoralignRight.setSelected(true);  
      }

      
      topBord = tag.getTopBorder();
      lb = tag.getLeftBorder();
      rb = tag.getRightBorder();
      bb = tag.getBottomBorder();
      
      ns = tag.getNewsection();
      titleNewsectionCB.setSelected(ns);
      
     }
    
    else if (tag.isTableTag()){
      int hor = ((TextBasedTag)tag).getHoralign();
      if (hor == 0){
        tableHoralignLeft.setSelected(true);
        tableHoralignRight.setSelected(false); 
      }
      else if (hor == 1){
        tableHoralignLeft.setSelected(false);
        tableHoralignRight.setSelected(true);  
      }
      
      topBord = tag.getTopBorder();
      lb = tag.getLeftBorder();
      rb = tag.getRightBorder();
      bb = tag.getBottomBorder();
      
      ns = tag.getNewsection();
      tableNewsectionCB.setSelected(ns);
    }

    else if (tag.isHeadingTag()){
      int hor = ((TextBasedTag)tag).getHoralign();
      if (hor == 0){
        headHoralignLeft.setSelected(true);
        headHoralignRight.setSelected(false); 
      }
      else if (hor == 1){
        headHoralignLeft.setSelected(false);
        headHoralignRight.setSelected(true);  
      }
      
      topBord = tag.getTopBorder();
      lb = tag.getLeftBorder();
      rb = tag.getRightBorder();
      bb = tag.getBottomBorder();
      
      
      ns = tag.getNewsection();
      headNewsectionCB.setSelected(ns);
    }

    
 
    
    else if (tag.isPictureTag()){
     // Any nonzero alignment selects RIGHT here, unlike the text-based branches, which act only on
     // 0 and 1.
     int pos = tag.getHoralign();
     if (pos == 0){
       picPositionLeft.setSelected(true);
       picPositionRight.setSelected(false); 
      }
     else {
       picPositionLeft.setSelected(false);
       picPositionRight.setSelected(true); 
      }

     // 0 selects LARGE, 1 selects MEDIUM and 2 selects SMALL. Any other value leaves the size
     // buttons unchanged.
     int picVersion = ((PictureTag)tag).getPicSize();
     if (picVersion ==0){
       sizeLarge.setSelected(true);
       sizeMedium.setSelected(false);
       sizeSmall.setSelected(false);
     }
     else if (picVersion ==1){
       sizeLarge.setSelected(false);
       sizeMedium.setSelected(true);
       sizeSmall.setSelected(false);  
     }
     else if (picVersion ==2){
       sizeLarge.setSelected(false);
       sizeMedium.setSelected(false);
       sizeSmall.setSelected(true);  
       
     }

     // The getter's result goes straight to setSelectedItem. A non-editable JComboBox changes its
     // selection only when the object equals one of its String items.
     titlePosCB.setSelectedItem(((PictureTag)currentTag).getTitlePos());

      topBord = tag.getTopBorder();
      lb = tag.getLeftBorder();
      rb = tag.getRightBorder();
      bb = tag.getBottomBorder();

      // Borders are shown as decimal text, which actionPerformed converts back through
      // LayoutTag.convert.
      picTopBorderValue.setText(""+topBord);
      picLeftBorderValue.setText(""+lb);
      picRightBorderValue.setText(""+rb);
      picBottomBorderValue.setText(""+bb);

       ns = tag.getNewsection();
       picNewsectionCB.setSelected(ns);
        
        boolean dt = ((PictureTag)tag).getDisplayTitle();
        displTitle.setSelected(dt);
    }
    
    else if (tag.isGroupTag()){
      
      boolean direction = ((GroupTag)tag).getDirection();
      // true selects VERTICAL and false selects HORIZONTAL, the reverse of the mapping
      // actionPerformed writes.
      if (direction){
       groupDirectionVert.setSelected(true);
       groupDirectionHor.setSelected(false);
      }
      else {
       groupDirectionVert.setSelected(false);
       groupDirectionHor.setSelected(true);
      }

        int pos = tag.getHoralign();
     if (pos == 0){
       groupPositionLeft.setSelected(true);
       groupPositionRight.setSelected(false); 
      }
     else {
       groupPositionLeft.setSelected(false);
       groupPositionRight.setSelected(true); 
      }
     
      topBord = tag.getTopBorder();
      lb = tag.getLeftBorder();
      rb = tag.getRightBorder();
      bb = tag.getBottomBorder();

      groupTopBorderValue.setText(""+topBord);
      groupLeftBorderValue.setText(""+lb);
      groupRightBorderValue.setText(""+rb);
      groupBottomBorderValue.setText(""+bb);

       ns = tag.getNewsection();
       groupNewsectionCB.setSelected(ns);
        
    }

    else if (tag.isPictureGroupTag()){
        // true selects STRIP and false selects GROUP, the reverse of the mapping actionPerformed
        // writes.
        boolean kind = ((PictureGroupTag)currentTag).getKind();
        if (kind){
         picgroupSerie.setSelected(true);
         picgroupGroup.setSelected(false);
        }
        else {
         picgroupSerie.setSelected(false);
         picgroupGroup.setSelected(true);
        }

        int pos = tag.getHoralign();
        if (pos == 0){
          picgroupPositionLeft.setSelected(true);
          picgroupPositionRight.setSelected(false);
         }
        else {
          picgroupPositionLeft.setSelected(false);
          picgroupPositionRight.setSelected(true);
         }

        // Follows the same setSelectedItem matching rule as the picture tab's title position
        // combo.
        titlePosPgCB.setSelectedItem(((PictureGroupTag)currentTag).getTitlePos());
        // Prefixing an empty string turns the column count into a String so that it can equal one
        // of the items "0" to "15". For example, 3 becomes "3".
        columnCB.setSelectedItem(""+((PictureGroupTag)currentTag).getCols());

        topBord = tag.getTopBorder();
        lb = tag.getLeftBorder();
        rb = tag.getRightBorder();
        bb = tag.getBottomBorder();

        picgroupTopBorderValue.setText(""+topBord);
        picgroupLeftBorderValue.setText(""+lb);
        picgroupRightBorderValue.setText(""+rb);
        picgroupBottomBorderValue.setText(""+bb);

        // The spacing values are shown as decimal text and read back into setVSpace and setHSpace
        // on Change.
        int vspace = tag.getVSpace();
        int hspace = tag.getHSpace();

        picgroupVspaceValue.setText(""+vspace);
        picgroupHspaceValue.setText(""+hspace);

         ns = tag.getNewsection();
         picgroupNewsectionCB.setSelected(ns);
      }

    else if (tag.isAnimationTag()){
    
      int pos = tag.getHoralign();
     if (pos == 0){
       aniPositionLeft.setSelected(true);
       aniPositionRight.setSelected(false); 
      }
     else {
       aniPositionLeft.setSelected(false);
       aniPositionRight.setSelected(true); 
      }

      topBord = tag.getTopBorder();
      lb = tag.getLeftBorder();
      rb = tag.getRightBorder();
      bb = tag.getBottomBorder();

      
      aniTopBorderValue.setText(""+topBord);
      aniLeftBorderValue.setText(""+lb);
      aniRightBorderValue.setText(""+rb);
      aniBottomBorderValue.setText(""+bb);
      
       ns = tag.getNewsection();
       aniNewsectionCB.setSelected(ns);
        
    }
  }

  /**
   * Runs on every selection change, including the ones it causes itself. It disables all eight
   * tabs, re-enables currentSelectedTab and selects it, so any move elsewhere is pulled back. The
   * nested event from setSelectedIndex finds the index unchanged, the default selection model
   * fires nothing more, and the call settles after one extra pass.
   */
  public void stateChanged(ChangeEvent e){
    // Logs each selection change event.
    Log.message("tasbstatechanged");

    setEnabledAt(0, false);
    setEnabledAt(1, false);
    setEnabledAt(2, false);
    setEnabledAt(3, false);
    setEnabledAt(4, false);
    setEnabledAt(5, false);
    setEnabledAt(6, false);
    setEnabledAt(7, false);

    // currentSelectedTab must lie between 0 and 7. Otherwise setEnabledAt throws
    // IndexOutOfBoundsException.
    setEnabledAt(currentSelectedTab, true);
    setSelectedIndex(currentSelectedTab);
    
  }
  /**
   * Makes tab the only enabled and selected tab, without loading any tag. currentSelectedTab must
   * be stored before setSelectedIndex, because that call fires stateChanged, which would otherwise
   * pull the selection back to the old index. tab must be 0 to 7; an out-of-range value makes
   * setEnabledAt throw after the field has already been stored.
   */
  public void setSelIndex(int tab){
    currentSelectedTab = tab;
    setEnabledAt(0, false);
    setEnabledAt(1, false);
    setEnabledAt(2, false);
    setEnabledAt(3, false);
    setEnabledAt(4, false);
    setEnabledAt(5, false);
    setEnabledAt(6, false);
    setEnabledAt(7, false);
    
    setEnabledAt(tab, true);
    setSelectedIndex(tab);
  } 

  /**
   * Switches the four picture border fields and the two picture alignment buttons on or off
   * together. The size, title and newsection controls on that tab are not affected. Disabled
   * fields keep their text, and actionPerformed still reads them on Change.
   */
  public void enablePictureFields(boolean s){
    picBottomBorderValue.setEnabled(s);
    picTopBorderValue.setEnabled(s);
    picLeftBorderValue.setEnabled(s);
    picRightBorderValue.setEnabled(s);
    picPositionLeft.setEnabled(s);
    picPositionRight.setEnabled(s);
   
  }
}
