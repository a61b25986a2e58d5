package de.zenvidex.oscar.publishing;

import de.zenvidex.content.infobit.db.record.RecordInfobitLink;
import de.zenvidex.oscar.database.ModuleKey;

/**
 * Kapselt einen Verweis zwischen zwei Einheiten in dem Skript
 * Ein Verweis besteht aus dem Script Key und weiteren beiden SkriptKeys.
 */

public class Link {

    private int id;
    private ModuleKey scriptKey;
    private ModuleKey fromKey;
    private ModuleKey toKey;
    private RecordInfobitLink rec;
    
    /** Creates a new instance of Link */
    public Link(int i, ModuleKey sk, ModuleKey fk, ModuleKey tk) {
        id = i;
        scriptKey = sk;
        fromKey = fk;
        toKey = tk;
    }
    
    /**
     * Erzeugt einen Link mit Daten aus der Datenbank
     */
    public Link(RecordInfobitLink r) {
        this.rec = r;
        id = rec.getIdLink();
    }
    
    /**
     * Erzeugt einen Link mit der ID
     */
    public Link(int i) {
        id = i;
    }
    
    public int getId() {
        return id;
    }
    
    public RecordInfobitLink getRec() {
        return rec;
    }
    
}
