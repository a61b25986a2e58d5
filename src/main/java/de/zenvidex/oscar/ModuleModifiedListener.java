/*
 * Callback that ModuleChangeDelegate.fireModuleHasModified calls on each registered object.
 */
package de.zenvidex.oscar;

public interface ModuleModifiedListener 
{
    void moduleModified();
}
