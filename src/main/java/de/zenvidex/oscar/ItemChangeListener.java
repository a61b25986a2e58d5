package de.zenvidex.oscar;

/**
 * Diese Schnittstelle meldet Änderungsmeldungen an den View weiters
 * die normalerweise auf versichiedene Komponenten verteilt sind.
 */


public interface ItemChangeListener{
    
    public void itemHasChanged();
    
    
} //end ItemChangeListener
