package de.zenvidex.oscar.puzzle;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.ui.CommandException;
import de.zenvidex.oscar.ui.dialogs.LanguageDialog;

import java.io.File;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

public class Cutter{
    public static final String cutMarkBegin = "<cut ";
    public static final String cutMarkEnd = " >";
	public static final String cutMarkEmpty="<cut>";

	private Script keys; 
	private Vector modulesByteCode;
	private Vector modules;
	private String lang;

	/**
	* constructor
	*/
    public Cutter(ModuleFile file){
		Vector lines=new Vector();
		
		//get the source text
		try {
			lines=file.getLinesVector();
		}catch (IOException ioe){
			System.err.println(ioe.getMessage());
		}
		
		//create empty script- and file-rep
		this.modulesByteCode=new Vector();
		this.keys=new Script();
		
		String s;
		Vector m=new Vector();
		
		boolean firstKey=true;
		
		//set default language
		this.lang="";

		//iterate lines
		for(int i=0;i<lines.size();i++){
			s=(String)lines.elementAt(i);
			
			if (s.indexOf(cutMarkBegin)>-1){
				
				if (firstKey==true){
					firstKey=false;
				} else {
					// make byte-code
					modulesByteCode.add(createByteCode(m));
				}
	
				//start a new module
				m=new Vector();
	
                String keyStr=parseKey(s);

                ModuleKey mk=new ModuleKey(keyStr);

                if (!mk.isValid()){
                    //the cut mark names a file in the temp directory; take its key
                    String tempBase = Main.tempDir + File.separator;
                    try{
                        ModuleFile foreignFile = new ModuleFile(tempBase + keyStr);
                        if (isInsideDir(new File(tempBase), foreignFile)){
                            InfoModule im = foreignFile.load();
                            if (im != null) mk = im.getKey();
                        } else {
                            System.err.println("module file outside the temp directory: " + keyStr);
                        }
                    } catch (CommandException e){
                        System.err.println(e.getMessage());
                    } catch (IOException e){
                        System.err.println(e.getMessage());
                    }
                }

				//add the new module-key
				keys.addItem(0,mk,false);
		
			} else {
				//fill module with byte-code
				m.add(s);
			}
		}
		
		//creating byte-code
		modulesByteCode.add(createByteCode(m));
		
		//create infomodules
		createInfoModules();
		
	}

	/**
	* tells whether the file lies below the given directory
	*/
	private static boolean isInsideDir(File dir, File f) throws IOException{
		String dirPath=dir.getCanonicalPath();
		if (!dirPath.endsWith(File.separator)){
			dirPath=dirPath+File.separator;
		}
		return f.getCanonicalPath().startsWith(dirPath);
	}

	/**
	* getKeys
	*/
	public Script getKeys(){
		return this.keys;
	}

	/**
	* getModules
	*/
	public Vector getModules(){
		return this.modules;
	}


	/**
	* parseKey
	*/	
	private String parseKey( String s){
		String code="";
		StringTokenizer tokens=new StringTokenizer(s,"=");
		
		if (tokens.countTokens()>1){
			//read the key value right of '='
			tokens.nextToken();
			String right = tokens.nextToken().trim();
			StringTokenizer valueTokens = new StringTokenizer(right);
	
			code = valueTokens.nextToken();
			
			//delete ' on both ends
			code=code.substring(1,code.length()-1);
	
		} else {
			//make a text key based on script language
			if (this.lang.equals("")){
					//load my default language that is used for puzzle-module without language declaration
					String lang=Main.user.getDefaultLanguage();
					
					//if not default load language-dialog
					if (Main.user.getAskLanguage()){
						LanguageDialog dialog=new LanguageDialog();
						lang=dialog.getLanguage().getName();
					}

					this.lang=lang;
				
			}
	
			ModuleKey mk=new ModuleKey(this.lang,"TH"); //create key for text in this language key
		
			code=mk.getKeyString();
		}
			
		//return the value or a default value if no value was found
		return (code);
	}


	/**
	* parse the source-file with to infomodules that contain the module
	* It is only neccesary to set the content. Key and Path is allready set.
	*/
	private void createInfoModules(){
		modules=new Vector();
        String test;
		//iterate all found keys

		for(int i=0;i<keys.size();i++){
			ModuleKey mk=keys.getKey(i);

            test=new String((byte[])modulesByteCode.elementAt(i));
            test=test.trim();

			if (mk.isValid() && test.length()>0){
				//only text
				if (mk.isText()){
					//create infomodule and set its content with tempContent, add to modules
					InfoModule im=new InfoModule(mk);
					im.setContent((byte[])modulesByteCode.elementAt(i));
					modules.add(im);
				}
			}
			else {
				//delete the illegal modulekey
				modulesByteCode.remove(i);
				keys.remove(i);
				i--;
			}
		}
	}
	
	/**
	* createByteCode
	*/
	private byte[] createByteCode(Vector m){
		String ts;
		String s="";
		
		for(int i=0;i<m.size();i++){
			ts=(String)m.elementAt(i);
			s=s + ts;
		}
		return s.getBytes(); // well encoded ?
	}

}
