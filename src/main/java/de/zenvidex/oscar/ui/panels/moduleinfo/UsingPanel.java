/*
 * Shows one selection-box group per classification type from the infobit classes manager, so the
 * user can edit the current module's classifications and a "completed" flag and save them.
 * getInstance creates a single shared panel on first use. The current module arrives through
 * moduleChanged (from the module clipboard) or itemHasChanged, and updateInfo then reloads every
 * group for that module's infobit key. Saving also pulls data from the inner and catchwords
 * panels, writes the expose and each group's classifications, then refreshes the matching
 * preselection list entries and the current script. The save button starts disabled; saveRequest
 * enables it, and updateInfo and both mode setters disable it again.
 */
package de.zenvidex.oscar.ui.panels.moduleinfo;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.managers.InfobitClassesManager;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.SaveRequestListener;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.ScriptItem;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.SearchExpression;
import de.zenvidex.oscar.ui.ChangeSensitiveCheckBox;
import de.zenvidex.oscar.ui.MainFrameFocusListener;
import de.zenvidex.oscar.ui.ScriptList;
import de.zenvidex.oscar.ui.dialogs.ClassTakeover;
import de.zenvidex.oscar.ui.panels.preselect.PreSelModuleList;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

public class UsingPanel extends JPanel implements ActionListener,ModuleChangeListener,SaveRequestListener
{
    /**
     * Module whose classifications are shown; it is null until a module arrives, and while it is
     * null actionPerformed does nothing.
     */
    private InfoModule im;
    private JButton updateExposeButton;
    private ChangeSensitiveCheckBox completedCheckbox;
    /**
     * The one panel handed out by getInstance.
     */
    private static UsingPanel exemplar=null;
    InfobitClassesManager clsManager=null;
    /**
     * One SelectionBoxGroup per class type, in the order getClassTypes returned them; every loop
     * below walks it by index.
     */
    Vector selectionGroup = new Vector();

    

    /**
     * Registers this panel as a module change listener and binds the classes manager to the
     * module's infobit key when a module is given. getInstance always passes null, so the key is
     * first set in updateInfo.
     */
    private UsingPanel(InfoModule infoModule)
    {
        ModuleChangeDelegate.add(this);
        addFocusListener(MainFrameFocusListener.getInstance());
        im=infoModule;
        InfoModuleDB db=InfoModuleDB.getConnection();
        clsManager = new InfobitClassesManager(db.getFactory());
        if (im!=null) clsManager.setPkInfobit(im.getInfobitPk());
        initPanel();
    }

    public static UsingPanel getInstance()
    {
        // Created on the first call, so the class types, and with them the set of groups, are read
        // only once.
        if (exemplar==null) exemplar=new UsingPanel(null);
        return exemplar;
    }

    private void initPanel()
    {

        setLayout(new BorderLayout());

        JButton overtake= new JButton(new ImageIcon(new StringBuffer().append(Main.imageDir).append(File.separator).append("takeover.gif").toString()));
        overtake.addFocusListener(MainFrameFocusListener.getInstance());
        overtake.setPreferredSize(new Dimension(35,30));
        overtake.setActionCommand("takeover");
        overtake.addActionListener(this);
        overtake.setToolTipText("Takeover classifications");

        updateExposeButton = new JButton(new ImageIcon(new StringBuffer().append(Main.imageDir).append(File.separator).append("save.gif").toString()));
        updateExposeButton.addFocusListener(MainFrameFocusListener.getInstance());
        updateExposeButton.setPreferredSize(new Dimension(35,30));
        updateExposeButton.setActionCommand("updateexpose");
        updateExposeButton.addActionListener(this);
        updateExposeButton.setToolTipText("Save Expose");
        updateExposeButton.setEnabled(false);
        JPanel panel=new JPanel();
        JScrollPane sp = new JScrollPane(panel);
        panel.addFocusListener(MainFrameFocusListener.getInstance());
        
        // Emptied before it is refilled, so the grid gets exactly one row per class type.
        selectionGroup.removeAllElements();
        Vector types=clsManager.getClassTypes();
        for (int i=0; i<types.size();i++)
        {
            RecordAttribute rec=(RecordAttribute)types.elementAt(i);
            selectionGroup.addElement(new SelectionBoxGroup(rec,this));
        }
        // One column with a row per group. With no class types the row count is 0, which
        // GridLayout treats as "as many rows as needed".
        panel.setLayout(new GridLayout(selectionGroup.size(),1));
        for (int i=0; i<selectionGroup.size();i++)
        {
            panel.add((SelectionBoxGroup)selectionGroup.elementAt(i));
        }

        completedCheckbox=new ChangeSensitiveCheckBox("completed",this);
        completedCheckbox.addFocusListener(MainFrameFocusListener.getInstance());
        completedCheckbox.addActionListener(this);

        add(sp,BorderLayout.CENTER);
        JPanel bottomPanel=new JPanel();
        bottomPanel.addFocusListener(MainFrameFocusListener.getInstance());
        bottomPanel.add(completedCheckbox);
        bottomPanel.add(updateExposeButton);
        bottomPanel.add(overtake);
        add(bottomPanel,BorderLayout.SOUTH);

    }

    public boolean getCompleteFlag()
    {
        return completedCheckbox.isSelected();
    }

    /**
     * Dispatches on the action command. The completed checkbox also reports here, but its default
     * command is its label "completed", which matches neither branch.
     */
    public void actionPerformed(ActionEvent ev)
    {
        if (im!=null)
        {

            InfoModuleDB db=InfoModuleDB.getConnection();
            // The inner and catchwords panels push their edits first, then the last user, the
            // classifications and the three completion flags are set before updateExpose writes
            // the module. updateInfo then reloads the groups and disables the save button again.
            if (ev.getActionCommand()=="updateexpose")
            {
                InnerPanel.getInstance().putInfoIntoModule();
                CatchwordsPanel.getInstance().takeCatchwords();
                im.setLastUser(InfoModuleDB.getUser(Main.user.getShortcut()));
                takeClassifications();
                im.setMarkCompleteClass(getCompleteFlag());
                im.setMarkCompleteCatchwords(CatchwordsPanel.getInstance().getCompleteFlag());
                im.setMarkCompleteInner(InnerPanel.getInstance().getCompleteFlag());
                Log.message(new StringBuffer().append("UsingPanel.actionPerformed().im.getShortKeyString():").append(im.getKey().getShortKeyString()).toString());
                db.updateExpose(im);
                updateInfo();
                
                PreSelModuleList list=PreSelModuleList.getInstance();
                
                DefaultListModel lmodel=(DefaultListModel)list.getModel();
                // Every list entry whose full key string equals the saved module's key is replaced
                // by the updated module, so the list shows the new data.
                for (int i=0;i<lmodel.size();i++)
                {
                    if ( (((InfoModule)lmodel.elementAt(i)).getKey().getKeyString().equals(im.getKey().getKeyString()))  )
                    {
                        lmodel.setElementAt(im,i);
                        
                    }
                }
                
                
                ScriptList scriptList=ScriptList.getInstance();
                Script s=scriptList.getScript();
                if (s != null)
                {
                    s.update(im.getKey());
                    scriptList.repaint();
                }
                db.close();
            }
            else
                if (ev.getActionCommand()=="takeover")
            {
                ModuleClipboard cb=ModuleClipboard.getInstance();
                Script aScript=cb.getScript();
                ScriptItem item=cb.getSelectedScriptItem();


                // Takeover needs both a script on the clipboard and a selected item in it;
                // otherwise it returns without doing anything.
                if (aScript == null || item == null) return;
                // The module found through succIM for the selected item supplies the
                // classifications offered by the ClassTakeover dialog, which is given this panel.
                ScriptItem preItem=aScript.succIM(item);
                InfoModule preIM=preItem.getModule();
                new ClassTakeover(preIM,this);
            }
        }
    }

    /**
     * Writes each group's target list as the module's classifications for that group's type, one
     * update per group, over one connection that is closed at the end.
     */
    public void takeClassifications()
    {
        InfoModuleDB db=InfoModuleDB.getConnection();
        for (int i=0; i<selectionGroup.size();i++)
        {
            SelectionBoxGroup box=(SelectionBoxGroup)selectionGroup.elementAt(i);
            db.updateClassification(im,box.getClsType(),box.getTargetListContent());
            Log.message(new StringBuffer().append("UsingPanel.takeClassifications()").append(i).toString());
        }
        db.close();
    }
    
    /**
     * Adds values only to groups whose class type equals clstype. For example, with groups of
     * types 1, 3 and 5 and clstype 3, only the second group changes. The log line runs once per
     * group.
     */
    public void addValues(int clstype,Vector values)
    {
        for (int i=0;i<selectionGroup.size(); i++)
        {
            Log.message(new StringBuffer().append("Classification:").append(clstype).toString());
            if (clstype==((SelectionBoxGroup)selectionGroup.elementAt(i)).getClsType())
            {
                ((SelectionBoxGroup)selectionGroup.elementAt(i)).addValues(values);
            }
        }
    }
    
    /**
     * Takes the clipboard's current module and reloads every group for it.
     */
    public void moduleChanged()
    {
        im=ModuleClipboard.getInstance().getModule();
        updateInfo();
    }

    /**
     * Binds the manager to infobit id 1. Each group's source list is filled with that key's class
     * values for its type, and its target list is set to an empty vector.
     */
    public void clear()
    {
        PkInfobit pk = new PkInfobit();
        pk.setIdInfobit(1);
        clsManager.setPkInfobit(pk);
        for (int i=0; i<selectionGroup.size(); i++)
        {
            SelectionBoxGroup box=(SelectionBoxGroup)selectionGroup.elementAt(i);
            Vector data=clsManager.getClassValue(box.getClsType());
            box.setSourceList(data);
            data.removeAllElements();
            box.setTardgetDbList(data);
        }
    }
    
    /**
     * With no module, this only unchecks the completed box and re-enables editing.
     */
    public void updateInfo()
    {
        boolean complete=false;

        if (im!=null)
        {
            InfoModuleDB db = InfoModuleDB.getConnection();
            try
            {
                complete=im.isClassComplete();
                clsManager.setPkInfobit(im.getInfobitPk());
                for (int i=0; i<selectionGroup.size(); i++)
                {
                    SelectionBoxGroup box=(SelectionBoxGroup)selectionGroup.elementAt(i);
                    
                    // The source list comes from getInfClassification and the target list from
                    // getAddedInfClass, both for the group's type.
                    Vector data=clsManager.getInfClassification(box.getClsType());
                    box.setSourceList(data);
                    
                    data.removeAllElements();
                    data=clsManager.getAddedInfClass(box.getClsType());
                    for (int u=0;u<data.size();u++)
                    {
                        Log.message(new StringBuffer().append("UsingPanel.updateInfo() ").append(((RecordAttribute)data.elementAt(u)).getName()).toString());
                    }
                    box.setTardgetDbList(data);
                }
                db.close();
            }
            catch (Exception e)
            {
                // Failures are logged. The checkbox then shows whatever complete held when the
                // exception was thrown.
                Log.error("",e);
            }
        }
        // Runs even without a module, so the panel always ends up editable with saving disabled.
        completedCheckbox.setSelected(complete);
        setReadAndWrite();
        updateExposeButton.setEnabled(false);
    }
    public void reloadClasses()
    {
        for (int i=0; i<selectionGroup.size(); i++)
        {
            ((SelectionBoxGroup)selectionGroup.elementAt(i)).reloadClasses();
        }
    }

    /**
     * Locks all groups and the checkbox; the save button is disabled as well.
     */
    public void setReadOnly()
    {
        for (int i=0;i<selectionGroup.size();i++)
        {
            ((SelectionBoxGroup)selectionGroup.elementAt(i)).setEnabled(false);
        }
        completedCheckbox.setEnabled(false);
        updateExposeButton.setEnabled(false);
    }

    /**
     * Unlocks the groups and the checkbox, but keeps the save button disabled until saveRequest
     * enables it.
     */
    public void setReadAndWrite()
    {
        for (int i=0;i<selectionGroup.size();i++)
        {
            ((SelectionBoxGroup)selectionGroup.elementAt(i)).setEnabled(true);
        }
        completedCheckbox.setEnabled(true);
        updateExposeButton.setEnabled(false);
    }
    
    /**
     * Expose data and attributes are reloaded from the database before updateInfo. Script modules
     * are locked only afterwards, because updateInfo always ends by making the panel editable.
     */
    public void itemHasChanged(InfoModule aim)
    {
        im=aim;
        im.getExposeFromDB();
        im.getExposeAtrFromDB();
        updateInfo();
        if (im.isScript()) setReadOnly();
    }

    public void saveRequest()
    {
        updateExposeButton.setEnabled(true);
    }

    /**
     * Builds one search expression with attribute 14 whose value holds the target-list entries of
     * all groups. For example, groups holding 2 and 3 entries give a 5-element value. The
     * expression is appended to the given vector, which is also returned.
     */
    public Vector getSearchFields(Vector searchFields)
    {
        SearchExpression ex=new SearchExpression();
        ex.attribute=14;

        Vector allAttr=new Vector();
        for (int i=0;i<selectionGroup.size();i++)
        {
            SelectionBoxGroup box=(SelectionBoxGroup)selectionGroup.elementAt(i);
            Vector attr=box.getTargetListContent();
            for (int ii=0;ii<attr.size();ii++)
            {
                RecordAttribute rec=(RecordAttribute)attr.elementAt(ii);
                allAttr.add(rec);
                Log.message(rec.getName());
            }
            Log.message(new StringBuffer().append("UsingPanel.getSearchFields()").append(i).toString());
        }
        ex.value = allAttr;
        searchFields.add(ex);
        return searchFields;
    }


}
