package de.zenvidex.oscar.database;

import de.zenvidex.content.infobit.db.pk.PkInfobit;
import de.zenvidex.content.infobit.db.record.RecordStringKeyInfobit;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;

import java.util.Vector;

/**
 * Kapselt ein Video zusammen mit seinem still picture.
 */
public class VideoBundle
{
	// Konstanten fuer die Elemente des Bundles.
	public static final int STILL = 0; // video still picture
	public static final int VIDEO = 1; // vedio selbst

	// dieses bild soll als video still picture benutzt werden
	private ModuleKey still;
	// das dazugehoerende video
	private ModuleKey video;
	// ModuleKey fuer das referenzierte
	private ModuleKey mk;
	// das Infomodul das diesem Bundle entspricht
	private InfoModule im;

	public VideoBundle()
	{
	}

	/**
	 * Liest die benoetigten Elemente zum Bundle aus der Datenbank.
	 * 
	 * @param im
	 */
	public VideoBundle(InfoModule im)
	{
		this.im = im;
		this.mk = im.getKey();
		// lese die bundelemente aus
		getCompRel(im.getKey().getInfobitPk());
	}

	// liest alle elemente die zu diesem bundle gehoeren aus der db
	private void getCompRel(PkInfobit pkBundle)
	{
		// Hole alle Elemente, die diesem Bundle zugeordent sind
		InfoModuleDB db = InfoModuleDB.getConnection();
		Vector v = db.getVideoBundleElements(mk);
		for (int i = 0; i < v.size(); i++)
		{
			RecordStringKeyInfobit rec = (RecordStringKeyInfobit) v.elementAt(i);
			int order = rec.getOrder();
			Log.message("VideoBundle.getCompRel() order: " + order);
			ModuleKey mk = new ModuleKey(rec);
			// zuweisen des elements in das richtige entsprechende Bundleelement
			if (order == STILL)
			{
				still = mk;
			}
			else
				if (order == VIDEO)
				{
					video = mk;
				}
		}
	}

	/**
	 * Prueft, ob ein still picture vorliegt.
	 * 
	 * @return TRUE, falls still picture existiert.
	 */
	public boolean isStillPictureIn()
	{
		boolean result = false;

		if (still != null)
		{
			result = true;
		}
		return result;
	}

	public boolean isVideoIn()
	{
		boolean result = false;
		if (video != null)
		{
			result = true;
		}
		return result;
	}

	// ein still picture ins bundle einfuegen
	public void addStill(ModuleKey stillPicture)
	{
			still = stillPicture;
	}

	// ein video dem bundle hinzufuegen, ersetzt ein evtl vorhandenes video
	public void addVideo(ModuleKey vid)
	{
		video = vid;
	}

	// liefert die referenz aufs still picture
	public ModuleKey getStillPicture()
	{
		return still;
	}

	// liefert die referenz zum video
	public ModuleKey getVideo()
	{
		return video;
	}

	public void save(String size, String filename)
	{
	}

	public InfoModule getIM()
	{
		return im;
	}

	public static VideoBundle convertFromBytes(InfoModule im)
	{
		VideoBundle bundle = new VideoBundle(im);
		return bundle;
	}

	/**
	 * Uebertraegt die Attribute des Bundles in ein InfoModule. Verwendet dabei das
	 * still picture und das video.
	 * 
	 * @return infomodule mit metainfos des bundles. content muss spaeter noch
	 *         aktuallisiert werden
	 */
	public InfoModule toInfoModule()
	{
		InfoModule newIM = null;
		// erzeuge infomodule wenn nicht schon vorhanden
		if (im == null)
		{
			newIM = new InfoModule(mk);
		}
		else
		{
			newIM = im;
		}

		// Metadaten kommen vom still picture
		if (still != null)
		{
			InfoModule stillIm = new InfoModule(still);
			stillIm.getExposeFromDB();
			stillIm.getOnlyContentFromDB();
			stillIm.getExposeAtrFromDB();
			newIM.copyMetaData(stillIm);
		}
		Log.message("VideoBundle.toInfoModule() kopieren der metadaten");

		if (video != null)
		{
			InfoModule videoIm = new InfoModule(video);
			videoIm.getExposeFromDB();
			videoIm.getOnlyContentFromDB();
			videoIm.getExposeAtrFromDB();
			newIM.copyMetaData(videoIm);
		}

		return newIM;
	}

	public InfoModule toInfoModule(String lang)
	{
		// erzeuge infomodule wenn nicht schon vorhanden
		if (im == null)
		{
			mk = new ModuleKey(lang, "VB");
			im = new InfoModule(mk);
		}

		// Metadaten kommen vom still picture
		if (still != null)
		{
			InfoModule stillIm = new InfoModule(still);
			stillIm.getExposeFromDB();
			stillIm.getOnlyContentFromDB();
			stillIm.getExposeAtrFromDB();
			im.copyMetaData(stillIm);
		}
		Log.message("VideoBundle.toInfoModule() kopieren der metadaten");

		if (video != null)
		{
			InfoModule videoIm = new InfoModule(video);
			videoIm.getExposeFromDB();
			videoIm.getOnlyContentFromDB();
			videoIm.getExposeAtrFromDB();
			im.copyMetaData(videoIm);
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
	 * Entfernt still picture des Bundles.
	 * 
	 */
	public void removeStill()
	{
			still = null;
	}

	/**
	 * Entfernt Video des Bundles.
	 */
	public void removeVideo()
	{
		video = null;
	}
}
