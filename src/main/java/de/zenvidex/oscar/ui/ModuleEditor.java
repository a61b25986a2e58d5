/*
 * A single text editor for module content. It wraps the current selection in markup tags and
 * inserts link markup whose ids come from the module database, based on choices made in dialog
 * objects. It keeps the text from the last save or load in oldContent, so contentChanged can
 * report unsaved edits. The constructor registers the editor for module change notifications, and
 * moduleChanged reloads the text and sets whether it can be edited. The fields lastSearchText and
 * lastFoundPosition carry state from searchInText to searchNextInText, so the first search must
 * run before a follow-up search does anything.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.puzzle.ModuleFile;
import de.zenvidex.oscar.ui.dialogs.GlossaryDialog;
import de.zenvidex.oscar.ui.dialogs.LinkChoiceGlossary;
import de.zenvidex.oscar.ui.dialogs.LinkChoiceInfoModule;
import de.zenvidex.oscar.ui.dialogs.LinkChoiceLiterature;

import javax.swing.JOptionPane;

/**
 * This is the TextEditor for InfoModules inside the program
 * 
 */
public class ModuleEditor extends ChangeSensitiveArea implements ModuleChangeListener{ 
    // This is the content when the module was last saved
    private String oldContent = "";

    /**
     * Set inside the private constructor, which only getInstance calls, so after the first call
     * every caller gets the same editor.
     */
    private static ModuleEditor exemplar;
    /**
     * Null until the first search that is not cancelled; searchNextInText does nothing while it is
     * null.
     */
    private String lastSearchText;
    /**
     * Start index of the last match, or 0 when the last search found nothing.
     */
    private int lastFoundPosition;
    private String filename;

    private ModuleEditor() {
        super(TextEditorPane.exemplar);
        // Stored before the listener registration below, so getInstance already returns this
        // object if a notification arrives during construction.
        exemplar = this;
        this.setLineWrap(true);
        this.setWrapStyleWord(true);
        // After this call, moduleChanged runs on each module change notification and replaces the
        // editor text.
        ModuleChangeDelegate.add(this);
        addFocusListener(MainFrameFocusListener.getInstance());
    }
    
    //Hier wird die Instanz der Klasse ModuleEditor erzeugt
    //hierbei wird geprüft ob bereits ein Objekt der Klasse erzeugt
    //wurde wenn ja dann wird dieses Objekt returniert und kein neues
    //erzeugt, ansonsten wird erst einmal ein Objekt erzeugt
    public static ModuleEditor getInstance() {
      // The first call creates the editor, and the constructor stores it in exemplar, so later
      // calls return that same object.
      if (exemplar!=null) {
          return exemplar;
        } else {
           return new ModuleEditor();
        }
    }

    /** 
     * Save content under given filename
     */
    public ModuleFile save( String filename ) {
        // The name is kept, so later calls to save() without an argument write to this same file.
        this.filename = filename;
        return save();
    }

    /** 
     * Save content under current (internal) filename
     */
    public ModuleFile save() {
        
        String content = getText();
        
        // get current filename
        ModuleFile file = new ModuleFile(filename);
        // String.getBytes() without an argument encodes with the platform default charset.
        file.setContent(content.getBytes());
        file.save();
        
        // This runs only after file.save() returns, so if saving throws, the baseline is unchanged
        // and contentChanged stays true.
        oldContent = content;
        
        return file;
    }
    
    //
    //Text wird tiefgestellt
    //
    public void setSub(){
    	// JTextComponent returns null when nothing is selected, so this and the other wrap methods
    	// then do nothing.
    	String selectedText = getSelectedText(); 
          
        //Test ob ein Text uebergeben wurde
    	if (selectedText != null) 
    	{    
    		// For example, a selected "x2" becomes "<sub>x2</sub>", and replaceSelection leaves
    		// the caret after the closing tag.
    		String newText = new StringBuffer().append("<sub>").append(selectedText).append("</sub>").toString();
    		  	
    		//Text wird eingefügt
    		this.replaceSelection(newText);
    	}
    }
    
    //
    //Text wird hochgestellt
    //
    public void setSuper(){
    	String selectedText = getSelectedText(); 
          
        //Test ob ein Text uebergeben wurde
    	if (selectedText != null) 
    	{    
    		String newText = new StringBuffer().append("<sup>").append(selectedText).append("</sup>").toString();
    		  	
    		//Text wird eingefügt
    		this.replaceSelection(newText);
    	}
    }
    
    
    //
    //Markierter Text wird Bold Formatiert.
    //
    public void setSelectedTextBold()
    {
        String selectedText = getSelectedText();          
        
        if (selectedText != null) 
        {     
            String newText = new StringBuffer().append("<b>").append(selectedText).append("</b>").toString();
              
            this.replaceSelection(newText);
        }        
    }
    
    //
    //Erzeugt einen geordneten Bereich
    //
    public void setOL()
    {
    	String selectedText = getSelectedText();          
        
        if (selectedText != null) 
        {     
            // The newlines put the list tags on their own lines, so "a" becomes a line break,
            // "<ol>a</ol>" and another line break.
            String newText = new StringBuffer().append("\n<ol>").append(selectedText).append("</ol>\n").toString();
              
            this.replaceSelection(newText);
        }        
    }
    //
    //Erzeugt einen ungeordneten Bereich
    //
    public void setUL()
    {
    	String selectedText = getSelectedText();          
        
        if (selectedText != null) 
        {     
            String newText = new StringBuffer().append("\n<ul>").append(selectedText).append("</ul>\n").toString();
              
            this.replaceSelection(newText);
        }        
    }
	
    //
    //Erzeugt einen Listeneintrag
    //
    public void setLI()
    {
    	String selectedText = getSelectedText();          
        
        if (selectedText != null) 
        {     
            String newText = new StringBuffer().append("\n<li>").append(selectedText).append("</li>\n").toString();
              
            this.replaceSelection(newText);
        }        
    }	
    
    
    // Absatz einfuegen
    public void insertParagraph()
    {
    	String selectedText = getSelectedText(); 
    	
    	//Wenn text markiert ist wird dieser in den Absatz <p></p> eingefuegt 
    	if (selectedText != null) 
    	{  
    		String newText = new StringBuffer().append("\n<p>").append(selectedText).append("</p>\n").toString();
    		          
            this.replaceSelection(newText);
        } 
    	else //Absatz an der position des Cursors einfuegen
    	{
    		// With no selection, an empty paragraph is inserted at the caret and the surrounding
    		// text stays unchanged.
    		int pos = this.getCaretPosition();
            this.insert("\n<p></p>\n", pos);
    	}
    }
    
    //Text an der position des Cursors einfuegen
    public void insertText(String text)
    {
    	int pos = this.getCaretPosition();
        this.insert(text, pos);
    }
    
    
    //Keymark an Cursor einfügen
    public void insertKeyMark()
    {
		int pos = this.getCaretPosition();
        // The key mark tag is inserted at the caret on its own line, and any selection is left in
        // place.
        this.insert("\n<cut  >\n", pos);
    }
    
    //Modulinternen Link an Cursor einfügen
    public void insertIMLink()
    {
    	// The caret position and the full text are captured before any dialog runs, so the markup
    	// goes to the original spot and the text can be restored.
    	int pos = this.getCaretPosition();
        String oldText = this.getText();
        
  		// Get Scriptkey from Clipboard
  		ModuleClipboard cb  = ModuleClipboard.getInstance();
  		Script script = cb.getScript();
  		// Without a script in the clipboard, no dialog opens and the text stays unchanged.
  		if (script==null)
  			return;
  		//LinkChoiceInfoModule aufrufen
  		LinkChoiceInfoModule linkChoice = new LinkChoiceInfoModule(script);
    	//RecordInfobitLink in der DB anlegen
    	InfoModuleDB db = InfoModuleDB.getConnection();
    	// The chosen script and key are read from the choice object right after it is constructed,
    	// and then passed to the database to create the link record.
    	ModuleKey selectedScript = linkChoice.getSelectedScript();
        
  		ModuleKey k = linkChoice.getSelectedKey();
  		
  		//Gewünschten Recordinfobitlink besorgen
  		RecordInfobitLink link = db.getNewRecordInfobitLink(script.getModuleKey().getInfobitPk(),selectedScript, k);
  		
    	String target = null; 
    	// The link id becomes the linkid attribute, and target stays null when the database
    	// returned no link.
    	if (link!=null) target = new StringBuffer().append("").append(link.getIdLink()).toString(); 
  		
    	int kindOfLink=linkChoice.getKind();
    	String kindString="";
    	// Kind 0 maps to "sm", kind 1 to "so", and any other value to "sl". For example, kind 1
    	// with link id 42 gives <so><a linkid="42"></a></so>.
    	if (kindOfLink==0)//Module
    		kindString="sm";
    	else if (kindOfLink==1) // Objekt
    		kindString="so";
    	else // Link
    		kindString="sl";
    	String insertString =new StringBuffer().append("<"+kindString+"><a linkid=\"")
           .append(target)
           .append("\"></a></"+kindString+">").toString();
    	// When no link record exists, the text captured before the dialog is put back and no
    	// markup is inserted.
    	if (target!=null)
    		this.insert(insertString, pos);
    	else
    		this.setText(oldText);

    }
    
    
  //Literaturauswahl oeffnen
    public void insertLitLink()
    {
    	this.getCaretPosition();
        this.getText();
        
  		// Get Scriptkey from Clipboard
  		ModuleClipboard cb  = ModuleClipboard.getInstance();
  		Script script = cb.getScript();
  		String scriptID="";
  		if (script!=null)
  		{
  			ModuleKey k = script.getModuleKey();
  			if (k!=null)
  				scriptID=k.getShortKeyString();
  		}
    	
  		// The literature choice opens only when the clipboard holds a script, and it receives that
  		// script's module key.
  		if (script!=null)
  			new LinkChoiceLiterature(script.getModuleKey(),true);
    }
    
    
  //Glossarauswahl oeffnen
    public void insertGlosLink(){
    	
    	this.getCaretPosition();
        this.getText();
        this.getSelectedText();
        
  		// Get Scriptkey from Clipboard
  		ModuleClipboard cb  = ModuleClipboard.getInstance();
  		Script script = cb.getScript();
  		
  		// The glossary choice opens only for a script in the clipboard.
  		if (script!=null)
  			new LinkChoiceGlossary(script.getModuleKey());
    }

    
    public void insertTerm(){
    	
    	this.getCaretPosition();
        this.getText();
        String selectedText = this.getSelectedText();
        
  		// Get Scriptkey from Clipboard
  		ModuleClipboard cb  = ModuleClipboard.getInstance();
  		Script script = cb.getScript();
  		  		
  		//Dialog erzeugen 
  		GlossaryDialog glossEdit = new GlossaryDialog(selectedText);
    
    	InfoModuleDB db = InfoModuleDB.getConnection();
 
    	// Any input type other than 1 leaves the text unchanged.
    	if(glossEdit.getInputType()==1) // Nur in diesem Fall wird Text mit Link eingefügt
    	{
    		String insertString1 = glossEdit.getInsertText(); 
    		ModuleKey scriptKey=null;
    		if (script!=null)
    			scriptKey = script.getModuleKey();
    		
  		ModuleKey selectedScript = glossEdit.getSelectedScript();
  		    
    		ModuleKey k = glossEdit.getSelectedKey();
  		//Gewünschten Recordinfobitlink besorgen
    		RecordInfobitLink link = null;
    		// With no script in the clipboard, link stays null, so only the dialog's text is
    		// inserted, without a source link.
    		if (scriptKey!=null)
    			link = db.getNewRecordInfobitLink(scriptKey.getInfobitPk(),selectedScript, k);
  		
    		String target = null; 
    		if (link!=null) target = new StringBuffer().append("").append(link.getIdLink()).toString(); 
  		
    		String insertString2 =new StringBuffer().append("<Source><a linkid=\"")
           .append(target)
           .append("\"></a></Source>").toString();
    	
    		// When no link exists, the source markup is dropped instead of writing linkid="null".
    		if (target==null)
    			insertString2 = "";
    		
    		// The glossary text is followed by the source link and replaces the selection, or is
    		// inserted at the caret when nothing is selected.
    		this.replaceSelection(new StringBuffer().append(insertString1).append(insertString2).toString());
	   	}
    }

    //Emphasized
    public void setSelectedTextItalic()
    {
        String selectedText = getSelectedText();          
        
        if (selectedText != null) 
        {     
            String newText = new StringBuffer().append("<i>").append(selectedText).append("</i>").toString();
              
            this.replaceSelection(newText);
        }        
    }
    
    //Underline
    public void setSelectedTextUnderline()
    {
        String selectedText = getSelectedText();          
        
        if (selectedText != null) 
        {     
            String newText = new StringBuffer().append("<u>").append(selectedText).append("</u>").toString();
              
            this.replaceSelection(newText);
        }        
    }
     
    /**
     * Loaded content counts as the saved baseline, so contentChanged is false right after and the
     * save button is switched off.
     */
    public void putContent( String content ) {
  	    setText(content);
  	    oldContent = content;
        EditToolBarBottom2.getInstance().setSaveButtonEnabled(false);
    	
    }
    
    public int getContentLen() {
      return this.getText().length();
    }
    
   
    /**
    *   Did Content change since the last save?
    *
    *   @return boolean
    */
   public boolean contentChanged() { 
      // The comparison is exact, so an edit that is typed and then undone back to the same text
      // counts as unchanged.
      if( oldContent.equals( this.getText() ) )
         return false;
      else
         return true;
   }
  
   
   /**
    * Shows the content of the selected infomodule;
    * only text, table and caption modules are editable
    */
   public void moduleChanged() {
      ModuleClipboard cb = ModuleClipboard.getInstance();
      InfoModule im = cb.getModule();
      if( im != null ) {
          // Script and picture modules show empty, read-only text, and text, table and caption
          // modules show their content and can be edited. Any other kind keeps the previous text
          // and editable state.
          if( im.isScript() ) {
             this.putContent("");
             this.setEditable(false);
         }
          else if( im.isText() | im.isTable() | im.isCaption() ) {
              this.putContent(im.getContentAsString());
            this.setEditable(true);
            } else if( im.isPicture() ) {
              this.putContent("");
            this.setEditable(false);
            }
         }
         else {
          // With no module in the clipboard, the editor is emptied and made read-only.
          this.setEditable(false);
          this.putContent("");
      }
    // The save button is switched off after every notification, even when the text was left
    // unchanged.
    EditToolBarBottom2.getInstance().setSaveButtonEnabled(false);
    } // moduleChanged

    public String getContent() {
      return this.getText();
    } // getContent

    /** 
     * Disable editor completely.
     */
    public void lock( boolean l ) {
        // lock(true) disables the component, and lock(false) enables it again.
        setEnabled( !l );
    }
    
    public void searchInText() {
      // Cancelling the dialog returns null, which keeps the previous search text and position.
      String searchText = JOptionPane.showInputDialog( this, "Search-Text:" );
      if( searchText == null )
        return;
        
      lastSearchText = searchText;
      
      int l = searchText.length();
      String content = getText();
      
      int pos = content.indexOf( searchText );
      // A miss selects the empty range 0..0, which puts the caret at the start. For example,
      // searching "ab" in "xxab" selects 2..4.
      if( pos < 0 ) {
        pos = 0;
        l = 0;
      }
       
      select( pos, pos+l );
      requestFocus();
      
      lastFoundPosition = pos;
    }  

    public void searchNextInText() {
      if( lastSearchText == null )
        return;

      String content = getText();
      
      int l = lastSearchText.length();
      
      // The search starts one past the last match, so overlapping matches are found: "aa" in
      // "aaaa" gives 0, then 1, then 2. The search runs on the current text, so edits made between
      // searches shift these positions.
      int pos = content.indexOf( lastSearchText, lastFoundPosition+1 );
      if( pos < 0 ) {
        pos = 0;
        l = 0;
      }
       
      select( pos, pos+l );
      requestFocus();
      
      lastFoundPosition = pos;
    }  
}
