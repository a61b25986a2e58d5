package de.zenvidex.oscar.database;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Kapselt ein Kompositum von Bildern unterschiedlicher Aufloesung. Es koennen
 * maximal fuenf Bilder vorkommen (klein, mittel, gross und zwei Sondergroessen).
 */
public class PictureBundle
{
	// Konstanten fuer die Groessen der Bilder im Bundle.
	public static final int SMALL = 0;
	/**
	 * These values are both the database order numbers and the vector positions. Every method
	 * ignores a size outside 0 to 4, and isPictureIn returns false for it.
	 */
	public static final int MEDIUM = 1;
	public static final int LARGE = 2;
	public static final int SONDERGROESSE1 = 3;
	public static final int SONDERGROESSE2 = 4;

	// Bild der kleinsten Groesse:
	private ModuleKey small;
	// Bild der mittleren Groesse:
	private ModuleKey medium;
	// Bild der grossen Groesse:
	private ModuleKey large;
	// Bild sonstiger Groesse 1:
	private ModuleKey sonder1;
	// Bild sonstiger Groesse 2:
	private ModuleKey sonder2;
	// ModuleKey fuer das referenzierte Bild
	private ModuleKey mk;
	// das Infomodul das diesem Bundle entspricht
	private InfoModule im;

	/**
	 * Konstruktor mit dem Infomodul des Bundles. Die Bilder des Bundles werden
	 * aus der Datenbank gelesen.
	 * 
	 * @param im
	 *          Infomodul des Bundles.
	 */
	public PictureBundle(InfoModule im)
	{
		// The bundle key must be set before getCompRel runs, because the elements are looked up
		// through this field. The argument must not be null.
		this.im = im;
		this.mk = im.getKey();
		getCompRel(im.getKey().getInfobitPk());
	}

	/**
	 * Liest die benoetigten Bilder zum Bundle aus der Datenbank.
	 * 
	 * @param pkBundle
	 */
	public void getCompRel(PkInfobit pkBundle)
	{
		InfoModuleDB db = InfoModuleDB.getConnection();
		// Hole alle Bilder, die diesem Bundle zugeordent sind
		Vector v = db.getPicBundleElements(mk);
		for (int i = 0; i < v.size(); i++)
		{
			RecordStringKeyInfobit rec = (RecordStringKeyInfobit) v.elementAt(i);
			int order = rec.getOrder();
			Log.message("PictureBundle.getCompRel() order: " + order);
			// This local shadows the field, so the bundle key itself stays unchanged.
			ModuleKey mk = new ModuleKey(rec);
			// zuweisen des bildes in das richtige entsprechende Bundleelement
			if (order == SMALL)
			{
				this.small = mk;
			}
			else if (order == MEDIUM)
			{
				this.medium = mk;
			}
			else if (order == LARGE)
			{
				this.large = mk;
			}
			else if (order == SONDERGROESSE1)
			{
				this.sonder1 = mk;
			}
			else if (order == SONDERGROESSE2)
			{
				this.sonder2 = mk;
			}
		}
	}

	/**
	 * The position in the vector decides the size: the first key is SMALL, the fifth is
	 * SONDERGROESSE2. Keys beyond the fifth are ignored, and an empty vector leaves every slot
	 * null. Key and module stay null, and every element must be a ModuleKey.
	 */
	public PictureBundle(Vector keys)
	{
		Enumeration e = keys.elements();

		for (int i = 0; e.hasMoreElements() & i < 5; i++)
		{
			ModuleKey key = (ModuleKey) e.nextElement();
			if (i == SMALL)
			{
				small = key;
			}
			else if (i == MEDIUM)
			{
				medium = key;
			}
			else if (i == LARGE)
			{
				large = key;
			}
			else if (i == SONDERGROESSE1)
			{
				sonder1 = key;
			}
			else if (i == SONDERGROESSE2)
			{
				sonder2 = key;
			}
		}

	}

	/**
	 * All slots, the key and the module start as null. toInfoModule(String) can supply a key and
	 * module later.
	 */
	public PictureBundle()
	{
	}

	/**
	 * Prueft, ob ueberhaupt Bild vorliegt.
	 * 
	 * @param size
	 *          Die Groesse des Bildes, das geprueft wird (SMALL, MEDIUM, LARGE)
	 * @return TRUE, falls Bild existiert.
	 */
	public boolean isPictureIn(int size)
	{
		boolean result = false;

		if ((size == SMALL & small != null) | (size == MEDIUM & medium != null)
				| (size == SONDERGROESSE1 & sonder1 != null) | (size == SONDERGROESSE2 & sonder2 != null)
				| (size == LARGE & large != null)) result = true;

		return result;
	}

	// ein neues Bild unter einer Groesse einsetzen
	public void addPicture(ModuleKey newPicture, int size)
	{
		// Passing null as the picture clears the slot, just as remove does.
		Log.message("PictureBundle.addPicture() " + (getModuleKey() == null ? null : getModuleKey().getShortKeyString()) + ": "
				+ (newPicture == null ? null : newPicture.getShortKeyString()));
		if (size == LARGE)
			large = newPicture;
		else if (size == MEDIUM)
			medium = newPicture;
		else if (size == SMALL)
			small = newPicture;
		else if (size == SONDERGROESSE1)
			sonder1 = newPicture;
		else if (size == SONDERGROESSE2)
			sonder2 = newPicture;
	}

	/**
	 * Liefert das Bild in der verlangten Groesse zurueck. Bild wird zurueck
	 * geliefert, und nicht entfernt.
	 * 
	 * @param size
	 *          Groesse des gesuchten Bilds.
	 * @return null, falls das Bild in der verlangten Groesse nicht existiert,
	 *         anderfalls das Bild.
	 */
	public ModuleKey getPicture(int size)
	{
		ModuleKey result = null;

		if (size == SMALL)
		{
			result = small;
		}
		else if (size == MEDIUM)
		{
			result = medium;
		}
		else if (size == LARGE)
		{
			result = large;
		}
		else if (size == SONDERGROESSE1)
		{
			result = sonder1;
		}
		else if (size == SONDERGROESSE2)
		{
			result = sonder2;
		}

		return result;
	}

	// speichert nichts, holt nur das Bild der angegebenen Groesse
	public void save(int size, String filename)
	{
		getPicture(size);
	}

	public InfoModule getIM()
	{
		return im;
	}

	/**
	 * The bundle is built through the constructor that reads from the database, so im must not be
	 * null.
	 */
	public static PictureBundle convertFromBytes(InfoModule im)
	{
		PictureBundle script = new PictureBundle(im);
		return script;
	}

	/**
	 * Uebertraegt die Attribute des Bundles in ein InfoModule. Verwendet dabei das
	 * mittlere und das grosse Bild.
	 * 
	 * @return infomodule mit metainfos des bundles. content muss spaeter noch
	 *         aktuallisiert werden
	 */
	public InfoModule toInfoModule()
	{
		InfoModule newIM = null;

		// An existing module is changed in place. A newly created one is not stored in this
		// bundle.
		if (im == null)
		{
			newIM = new InfoModule(mk);
		}
		else
		{
			newIM = im;
		}

		// Metadaten kommen vom Mittleren Bild
		if (medium != null)
		{
			InfoModule mediumIm = new InfoModule(medium);
			mediumIm.getExposeFromDB();
			mediumIm.getOnlyContentFromDB();
			mediumIm.getExposeAtrFromDB();
			newIM.copyMetaData(mediumIm);
		}
		Log.message("PictureBundle.toInfoModule() kopieren der metadaten");

		// This runs after the medium image, so when both exist the large image's metadata is
		// copied last.
		if (large != null)
		{
			InfoModule largeIm = new InfoModule(large);
			largeIm.getExposeFromDB();
			largeIm.getOnlyContentFromDB();
			largeIm.getExposeAtrFromDB();
			newIM.copyMetaData(largeIm);
		}

		return newIM;
	}

	public InfoModule toInfoModule(String lang)
	{
		// Unlike toInfoModule(), the new key and module are kept in the fields, so later calls
		// reuse them.
		if (im == null)
		{
			mk = new ModuleKey(lang, "IM");
			im = new InfoModule(mk);
		}

		// Metadaten kommen vom Mittleren Bild
		if (medium != null)
		{
			InfoModule mediumIm = new InfoModule(medium);
			mediumIm.getExposeFromDB();
			mediumIm.getOnlyContentFromDB();
			mediumIm.getExposeAtrFromDB();
			im.copyMetaData(mediumIm);
		}
		Log.message("PictureBundle.toInfoModule() kopieren der metadaten");

		if (large != null)
		{
			InfoModule largeIm = new InfoModule(large);
			largeIm.getExposeFromDB();
			largeIm.getOnlyContentFromDB();
			largeIm.getExposeAtrFromDB();
			im.copyMetaData(largeIm);
		}

		return im;
	}

	public ModuleKey getModuleKey()
	{
		return mk;
	}

	public void setModuleKey(ModuleKey mk)
	{
		this.mk = mk;
	}

	/**
	 * Entfernt ein Bild des Bundles.
	 * 
	 * @param size
	 *          groesse des zu entfernenden bildes.
	 */
	public void remove(int size)
	{
		if (size == SMALL)
			small = null;
		else
			if (size == MEDIUM)
				medium = null;
			else
				if (size == LARGE)
					large = null;
				else
					if (size == SONDERGROESSE1)
						sonder1 = null;
					else
						if (size == SONDERGROESSE2) sonder2 = null;
	}
}
