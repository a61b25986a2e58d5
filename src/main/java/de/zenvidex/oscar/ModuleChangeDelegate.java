/*
 * Static registry that sends three kinds of events (module changed, module modified, item changed)
 * to objects held in three separate Vectors. Each fire method walks its own list in the order of
 * registration and logs the receiver's class and method at message level. It then casts each entry
 * to the matching listener interface, so an object of another type in a list makes firing throw
 * ClassCastException. Only the module-changed list has a remove method.
 */
package de.zenvidex.oscar;

import java.util.Enumeration;
import java.util.Vector;

public class ModuleChangeDelegate 
{
    private static Vector components = new Vector(),
                          componentsModList = new Vector(),
                          componentsItemList = new Vector();
    
    private ModuleChangeDelegate()
    {
    }
 
    public static void fireModuleHasChanged()
    {
        Enumeration en = components.elements();
		  Object obj;
		  
        while(en.hasMoreElements())
        {
            obj = en.nextElement();
			   Log.message(obj.getClass().getName() + 
			   		".moduleChanged()");
            ((ModuleChangeListener) obj).moduleChanged();
        }
    }
    
    public static void fireModuleHasModified() {
        Enumeration en = componentsModList.elements();
		  Object obj;
		  
        while(en.hasMoreElements()) {
            obj = en.nextElement();
			   Log.message(obj.getClass().getName() + 
			   		".moduleModified()");
            ((ModuleModifiedListener) obj).moduleModified();
        }
    }

    public static void fireItemHasChanged() {
        Enumeration en = componentsItemList.elements();
		  Object obj;
		  
        while(en.hasMoreElements()) {
            obj = en.nextElement();
			Log.message(obj.getClass().getName() + ".itemHasChanged()");
            ((ItemChangeListener) obj).itemHasChanged();
        }
    }
    
    public static void add(Object object)
    {
        // Duplicates are kept, so an object added twice is notified twice for each event.
        components.add(object);
    }

    public static void addModifiedListener(Object object) {
        componentsModList.add(object);
    }
    
    public static void addItemChangeListener(Object object) {
        componentsItemList.add(object);
    }

    public static void remove(Object object) {
        // Vector.remove drops only the first equal entry.
        components.remove(object);
    }

}
