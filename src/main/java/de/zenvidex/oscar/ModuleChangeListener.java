/*
 * Callback that ModuleChangeDelegate.fireModuleHasChanged calls on each registered object.
 */
package de.zenvidex.oscar;

public interface ModuleChangeListener 
{
    void moduleChanged();
}
