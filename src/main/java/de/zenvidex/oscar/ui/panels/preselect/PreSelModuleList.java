/*
 * Keeps a single Swing list of the current user's preselected modules. The constructor loads
 * preselection records through the infobit manager, hands that record vector to the module
 * clipboard, turns each record into an InfoModule with its expose loaded, and fills the list
 * model. Afterwards the list's own vector of InfoModules and the clipboard's vector of records are
 * changed together by addItem and the remove methods, which then rebuild the model. A nested
 * renderer draws each row as fixed-width text with a type icon and completeness flags, and
 * savePreselection writes the model's modules back through the database connection.
 */
package de.zenvidex.oscar.ui.panels.preselect;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.content.infobit.managers.InfobitManager;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.ModuleChangeDelegate;
import de.zenvidex.oscar.ModuleChangeListener;
import de.zenvidex.oscar.clipboard.ModuleClipboard;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.MainFrameFocusListener;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.ListCellRenderer;

/**
 * Klasse PreSelModuleList
 * Shows preselected items.
 *
 */
public class PreSelModuleList extends JList implements ModuleChangeListener
{
    private static PreSelModuleList exemplar=null;
    /**
     * Holds the raw preselection records only until the constructor calls setList; from then on it
     * is the InfoModule vector the model is rebuilt from.
     */
    private Vector moduleList;
    public ListListener listener;
    InfobitManager infManager=null;

    /**
     * Constructor.
     */
    private PreSelModuleList()
    {
        // Assigned before anything else, so a getInstance call made while the constructor is still
        // running returns this object instead of building a second one.
        exemplar=this;
        InfoModuleDB db=InfoModuleDB.getConnection();
        infManager = new InfobitManager(db.getFactory());
        listener = new ListListener();
        addListSelectionListener(listener);
        addFocusListener(MainFrameFocusListener.getInstance());
        // Must stay a DefaultListModel, because setList, setListData, getModules and
        // removeAllItems all cast getModel to it.
        setModel(new DefaultListModel());
        ModuleChangeDelegate.add(this);
        setCellRenderer(new PreSelModuleListCellRenderer(this));
        moduleList=infManager.getPreselections(Main.user.getIdUser());
        // The clipboard gets the record vector, not InfoModules; addItem and removePreselection
        // later search and edit the clipboard's vector by infobit id.
        ModuleClipboard.getInstance().setPreselections(moduleList);
        Vector preselmod = new Vector();
        for (int i=0;i<moduleList.size();i++){
            RecordStringKeyInfobit recstr=(RecordStringKeyInfobit)moduleList.elementAt(i);
            InfoModule mod=new InfoModule(new ModuleKey(recstr));
            mod.getExposeFromDB();
            preselmod.addElement(mod);
        }
        // Replaces moduleList with the InfoModule vector, so from here on the list and the
        // clipboard hold different kinds of objects.
        setList(preselmod);
    }

    /**
     * Static method for the project exemplar
     * @return Instance of PreSelModuleList.
     */
    public static PreSelModuleList getInstance()
    {
        if(exemplar!=null) return exemplar;
        else return new PreSelModuleList();
    }

    /**
     * setList sets the contents of shown list
     */
    public void setList(Vector moduleInfos)
    {
        // Keeps the caller's vector itself, so later removeItem and addItem edit that same vector.
        moduleList=moduleInfos;
        DefaultListModel model = (DefaultListModel) getModel();
        model.removeAllElements();
        for (int i=0;i<moduleInfos.size();i++)
        {
            model.addElement(moduleInfos.elementAt(i));
        }
        // Clearing the model drops the selection, so the item stored in ListListener.selectedItem
        // is reselected and scrolled into view when it is still in the model.
        setSelectedValue(ListListener.selectedItem,true);
    }

    /**
     * Unlike setList it does not clear the model first, so each call appends rows to those already
     * shown.
     */
    public void setListData(Vector moduleInfos)
    {
        moduleList=moduleInfos;
        DefaultListModel model=(DefaultListModel)getModel();
        for (int i=0;i<moduleInfos.size();i++)
        {
            model.addElement(moduleInfos.elementAt(i));
        }
        setSelectedValue(ListListener.selectedItem,true);
    }
    /**
     * getSelectedKeys()
     * @return Vector of the selected preselected items
     */
    public Vector getSelectedKeys()
    {
        Vector selectedKeys=new Vector();
        // The values come back in increasing index order and are the InfoModule objects held by
        // the model.
        Object[] objects=getSelectedValues();
        for (int i=0;i<objects.length;i++)
        {
            selectedKeys.add(objects[i]);
        }
        return selectedKeys;
    }

    public Vector getModules()
    {
        Vector keys=new Vector();
        DefaultListModel model=(DefaultListModel)getModel();
        int size=model.getSize();
        for (int i=0;i<size;i++)
        {
            // Reads from the model rather than moduleList, and needs every row to be an InfoModule
            // or the cast fails.
            InfoModule info=(InfoModule)model.getElementAt(i);
            keys.add(info);
        }
        return keys;
    }

    static class PreSelModuleListCellRenderer extends JLabel implements ListCellRenderer
    {
        private final PreSelModuleList owner;

        public PreSelModuleListCellRenderer(PreSelModuleList owner)
        {
            this.owner=owner;
            // A JLabel is transparent by default, so without this the background colours set below
            // would not be painted.
            setOpaque(true);
        }

        public Component getListCellRendererComponent(JList list, Object value,int index, boolean isSelected, boolean cellHasFocus)
        {
            InfoModule im=null;

            if (value instanceof InfoModule)
            {
                im=(InfoModule)value;
                // A monospaced font makes the padded name and the three-character flag slots line
                // up as columns.
                setFont(new Font("Courier",Font.PLAIN,12));

                if (isSelected) {
                    setForeground(list.getSelectionForeground());
                    setBackground(list.getSelectionBackground());
                }else {
                    setForeground(list.getForeground());
                    setBackground(list.getBackground());
                }

                // Completeness overrides the colour chosen above: an incomplete module is always
                // red, even when selected.
                if (im.isComplete())
                {
                    if (isSelected)
                        setForeground(Color.white);
                    else
                        setForeground(Color.black);
                }
                else setForeground(Color.red);
                
                String completeString="";
                // Each check adds a three-character slot, so the flags are always nine characters;
                // for example inner complete, keywords missing and class missing give "   " + " K
                // " + " C ".
                if (im.isInnerComplete()) completeString="   ";
                else completeString=" I ";
                if (im.isCatchwordsComplete()) completeString=new StringBuffer().append(completeString).append("   ").toString();
                else completeString=new StringBuffer().append(completeString).append(" K ").toString();
                if (im.isClassComplete()) completeString=new StringBuffer().append(completeString).append("   ").toString();
                else completeString=new StringBuffer().append(completeString).append(" C ").toString();

                // The first matching type wins, so a module answering true to several checks gets
                // the earliest icon in this chain; the document icon is used when none match.
                if (im.isPicture()) setIcon(new ImageIcon(Main.pictureIcon));
                else
                    if (im.isScript()) setIcon(new ImageIcon(Main.scriptIcon));
                else
                    if (im.isAniBundle()) setIcon(new ImageIcon(Main.animationBundleIcon));
                else
                    if (im.isPicBundle()) setIcon(new ImageIcon(Main.pictureBundleIcon));
                else
                    if (im.isAnimation()) setIcon(new ImageIcon(Main.animationIcon));
                else
                    if (im.isTable()) setIcon(new ImageIcon(Main.tableIcon));
                else
                    if (im.isVideo()) setIcon(new ImageIcon(Main.filmIcon));
                else
                    if (im.isLiterature()) setIcon(new ImageIcon(Main.literatureIcon));
                else
                if (im.isCaption()) setIcon(new ImageIcon(Main.headlineIcon));
                else
                if (im.isLingoPack()) { Log.message("lingo"); setIcon(new ImageIcon(Main.lingoIcon)); }
                else
                    setIcon(new ImageIcon(Main.documentIcon));

                String date=im.getModuleDate();
                // Pads with 25 spaces, then cuts to 25 characters: "Intro" becomes "Intro" plus 20
                // spaces, and a 30-character name loses its last 5.
                String name=new StringBuffer().append(im.getNameOfModule()).append("                         ").toString().substring(0,25);
                String description=im.getDescription();
                RecordLanguage language=im.getLanguage();
                setText(new StringBuffer().append(language.getName()).append(" ").append(name).append(" ").append(date).append(" ").append(completeString).append(" ").append(description).toString());

                return this;
            }
            // Any value that is not an InfoModule gets no renderer component.
            return null;
        }
    }

    /**
     * Removes the module from the local vector and its record from the clipboard, then rebuilds
     * the model.
     */
    public void removeItem(Object item)
    {
        moduleList.remove(item);
        removePreselection(item);
        setList(moduleList);
    }

    /**
     * Clears only the local vector and the model; the clipboard's preselection records are left as
     * they are.
     */
    public void removeAllItems()
    {
        moduleList.removeAllElements();
        DefaultListModel model = (DefaultListModel) getModel();
        model.removeAllElements();
    }

    public void removeItems(Vector items)
    {
        // Every item is removed from both vectors first, so the model is rebuilt only once.
        Enumeration en=items.elements();
        while (en.hasMoreElements())
        {
            Object item=en.nextElement();
            moduleList.remove(item);
            removePreselection(item);
        }
        setList(moduleList);
    }

    private void removePreselection(Object item)
    {
        PkInfobit pk=((InfoModule)item).getInfobitPk();
        Vector pre=ModuleClipboard.getInstance().getPreselections();
        // Walks backwards so removing an element does not shift the entries still to be checked;
        // every record with the same infobit id is removed, not just the first.
        for (int i=pre.size()-1;i>=0;i--)
        {
            PkInfobit key=(PkInfobit)((RecordStringKeyInfobit)pre.elementAt(i)).getPrimaryKey();
            if (key.getIdInfobit()==pk.getIdInfobit()) pre.removeElementAt(i);
        }
    }

    public void moduleChanged()
    {
        ModuleClipboard cb=ModuleClipboard.getInstance();
        InfoModule im=cb.getModule();
        // The selection is cleared only when the clipboard has no current module; otherwise it is
        // left alone.
        if (im==null) clearSelection();
    }

    public void addItem(InfoModule imod)
    {
        ModuleClipboard cb=ModuleClipboard.getInstance();
        PkInfobit keyString=imod.getInfobitPk();
        Vector pre = cb.getPreselections();
        Enumeration en = pre.elements();
        boolean alreadyIn = false;
        // Duplicates are judged against the clipboard's record vector by infobit id, not against
        // the modules shown in the list.
        while (en.hasMoreElements())
        {
            RecordStringKeyInfobit rsti = (RecordStringKeyInfobit)en.nextElement();
            PkInfobit key = (PkInfobit) rsti.getPrimaryKey();
            Log.message(new StringBuffer().append("PreselectedInfobit PK=").append(key.getPrimaryKey()).append(" : PK DateCreation=").append(key.getDateCreation().toString()).toString());
            if (key.getIdInfobit() == keyString.getIdInfobit()) alreadyIn = true;
        }
        // The listener is detached so that rebuilding the model in setList does not send selection
        // events to it, and it is attached again below whether or not the module was added.
        removeListSelectionListener(listener);
        if (!(alreadyIn))
        {
            pre.add(imod.getKey().getRecordStringKey());
            moduleList.add(imod);
            Log.message(new StringBuffer().append("addItem: ").append(imod.getKey().getShortKeyString()).toString());
            // The listener is given the new module before the rebuild, and only then does setList
            // restore the selection.
            listener.setSelectedValue(imod);
            setList(moduleList);
        }
        addListSelectionListener(listener);
    }

    public void savePreselection()
    {
        InfoModuleDB db=InfoModuleDB.getConnection();
        // Saves what the model currently shows, in display order, rather than the clipboard's
        // records.
        Vector presel=getModules();
        db.savePreselections(presel);
    }
}
