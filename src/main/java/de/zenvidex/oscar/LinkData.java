package de.zenvidex.oscar;

import de.zenvidex.oscar.database.ModuleKey;

/**
 * Tdieses Objekt speichert Daten über die Position eines Modules in der Struktur (z.B. für die Auflistung
 * der externen Links) und ist auch Anker für Ziel-Links(Aufzählungen der Links zur anderen Skripten).
 */


public class LinkData{
    public String filePath;
    public String number;
    public int level;
    public String motherScriptName;
    public String title;
    public String titlePath;
    public boolean used=false;
    public String motherScriptKeyStr;
    public ModuleKey key;
    public String filename;
    public String prevScript;
    public String nextScript;
    
    public LinkData(String p, String n, int l, String ms, String t, String tp, String msks) {
        filePath=p;
        titlePath=tp;
        title=t;
        number=n;
        level=l;
        motherScriptKeyStr=msks;
        motherScriptName=ms;
    }
    
    public LinkData(ModuleKey k, String path, String fn){
        filePath=path;
        filename=fn;
        key=k;
    }
    
    
    public String toString(){
      String keyS="null";
      if(key!=null){
        keyS=key.getShortKeyString();
      }
      return (" filePath:"+filePath+
      " number:"+number+
      " level:"+level+
      " motherScriptName:"+motherScriptName+
      " title:"+title+
      " titlePath:"+titlePath+
      " used:"+used+
      " motherScriptKeyStr:"+motherScriptKeyStr+
      " key:"+keyS+
      " filename:"+filename+
      " prevScript:"+prevScript+
      " nextScript:"+nextScript);
    }
} //end LinkData
