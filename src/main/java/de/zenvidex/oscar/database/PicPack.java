/*
 * Groups up to two picture module keys for one info module, a photo slot (PHOTO, 0) and a
 * technical slot (TECH, 1). The slots are filled either from the database bundle elements of a
 * module's key or from a vector of keys, then read and changed through a size code. Any size code
 * other than 0 or 1 is ignored, and getPicture returns null for it.
 */
package de.zenvidex.oscar.database;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;

import java.util.Enumeration;
import java.util.Vector;

public class PicPack {
	public static final int PHOTO=0;
	public static final int TECH=1;
	
	private ModuleKey photo;
	private ModuleKey tech;	
	private ModuleKey mk;
	private InfoModule im;
	
	public PicPack(InfoModule im) {
		this.im = im;
		this.mk = im.getKey();
		this.getCompRel(im.getKey().getInfobitPk());				
	}
	/**
	 * The query uses this.mk, so mk must be set before this runs, as the first constructor does.
	 * Records whose order is neither 0 nor 1 are skipped, and a later record with the same order
	 * replaces an earlier one.
	 */
	public void getCompRel(PkInfobit pkBundle){
		ModuleKey mk = null;
		RecordStringKeyInfobit rec ;
		int order;
		InfoModuleDB db = InfoModuleDB.getConnection();	
		Vector v = db.getPicBundleElements(this.mk);
		for (int i=0; i < v.size(); i++){
			rec=(RecordStringKeyInfobit)v.elementAt(i);
			order= rec.getOrder();
			Log.message("PicPack.getCompRel() order: "+order);
			mk= new ModuleKey(rec);
			if (order == 0){
				this.photo=mk;
			}
			else if (order == 1){
				this.tech=mk;
			}
		}
	}
	public PicPack(Vector keys) {
		Enumeration e = keys.elements();
		ModuleKey key = null;
		// Only the first two keys are used, the first as photo and the second as tech.
		for (int i=0; e.hasMoreElements() & i<2; i++ ) {
			key = (ModuleKey)e.nextElement();
			if (i==0) {
				photo = key;
			}
			else if (i==1) {
				tech = key;
			}			
		}	
	}
	public PicPack() {
		
	}
	public boolean isPictureIn (int size) {
		boolean result = false;
		// Since & binds tighter than |, this reads (PHOTO and photo set) or (TECH and tech set).
		if (size==PHOTO & photo!=null | size==TECH & tech!=null) {
			result = true;
		}
		return result;
	}
	public void addPicture (ModuleKey newPicture, int size) {
		if (size==PHOTO) {
			photo = newPicture;
		}
		else if (size==TECH) {
			tech = newPicture;
		}
	}
	public ModuleKey getPicture (int size) {
		ModuleKey result = null;
		if (size==PHOTO) {
			result = photo;
		}
		else if (size==TECH) {
			result = tech;
		}
		return result;
	}
	public InfoModule getIM() {
		return im;
	}	
	public static PicPack convertFromBytes (InfoModule im) {
		PicPack script = new PicPack(im);
		return script;
	}
	public InfoModule toInfoModule (){
		InfoModule newIM = null;
		// With no module, this wraps mk in a new InfoModule without keeping it.
		if (im == null) {
			newIM = new InfoModule(mk);
		}
		else {
			newIM = im;
		}
		return newIM;
	}
	
	public InfoModule toInfoModule(String lang) {
		// Unlike toInfoModule(), this creates a new PICPACK key and stores both, so later calls
		// return the same module.
		if (im == null) {
			mk = new ModuleKey(lang, ModuleKey.PICPACK);
			im = new InfoModule(mk);
		}
		return im;
	}
	public ModuleKey getModuleKey(){
		return this.mk;
	}
	public void setModuleKey(ModuleKey mk){
		this.mk = mk;
	}
	public void remove (int size) {
		if (size==PHOTO) {
			photo = null;
		}
		else if (size==TECH) {
			tech = null;
		}	
	}
}
