/*
 * Imports literature and glossary entries from semicolon-separated CSV files in the config folder
 * under the working directory, storing each as a module in the database. main runs the older
 * literature file first, then the current one, and the current literature import ends by starting
 * the glossary import. Two tables map a literature shortcut to a module's short key string, one
 * for English modules and one for all other languages, and the glossary import uses them to add
 * source links. German and English modules are paired in lingo packs and classified under the
 * "Used for" category. Failures are logged rather than thrown.
 */
package de.zenvidex.oscar.ui;

import de.zenvidex.content.infobit.db.record.RecordAttribute;
import de.zenvidex.content.infobit.db.record.RecordInfobitType;
import de.zenvidex.content.infobit.db.record.RecordLanguage;
import de.zenvidex.oscar.CSVTokenizer;
import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Literature;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.Main;
import de.zenvidex.oscar.User;
import de.zenvidex.oscar.database.InfoModuleDB;
import de.zenvidex.oscar.database.LingoPack;
import de.zenvidex.oscar.database.ModuleKey;
import de.zenvidex.oscar.database.SearchExpression;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

public class GlossaryImport {
	private static boolean searchMode = false;

	public GlossaryImport() {
	}

	/**
	 * Runs the imports in a fixed order and then ends the JVM with System.exit, so nothing started
	 * afterwards keeps running.
	 */
	public static void main(String[] args) {
		new Main(true);
		final Vector users = InfoModuleDB.getConnection().getUsers();
		// Takes the user at index 1, the second in the list, so at least two users must exist or
		// elementAt throws.
		final User user = (User) users.elementAt(1);
		Main.user = user;

		litLinksLoadOld();

		litLinksLoad();

		System.exit(0);
	}

	/**
	 * Builds the shortcut tables from literature modules already in the database, then adds a
	 * German and an English module plus a lingo pack for every line of literature.csv, and finally
	 * passes both tables to importGlossar.
	 */
	public static void litLinksLoad() {
		final InfoModuleDB infoModuleDB = InfoModuleDB.getConnection();

		Vector tokens = null;
		final String FS = File.separator;
		final String homeDir = System.getProperty("user.dir");
		final String separate = ";";
		String fn = homeDir + FS + "config" + FS + "literature.csv";
		Hashtable germanLits = new Hashtable();
		Hashtable englishLits = new Hashtable();
		Vector searchExpressions = new Vector();
		SearchExpression expr = new SearchExpression();
		expr.attribute = 1;
		expr.value = infoModuleDB.getInfTypeByName("LI");
		searchExpressions.add(expr);
		// The single search expression matches modules of the info type named LI; each match has
		// its expose and content loaded before it is read as Literature.
		Vector allLiteraturesIMs = infoModuleDB.searchModules(searchExpressions, true, false);
		for (int en = 0; en < allLiteraturesIMs.size(); en++) {
			InfoModule im = (InfoModule) allLiteraturesIMs.elementAt(en);
			im.getExposeFromDB();
			im.getOnlyContentFromDB();
			Literature lit = new Literature(im);
			String kurzel = lit.getShortcut();
			(im.getLanguage().getName().equals("EN") ? englishLits : germanLits).put(kurzel, im.getKey().getShortKeyString());
			Log.message("loaded: " + kurzel);
		}

		try {
			// If the file is missing, the outer catch only logs it and the glossary import at the
			// end still runs, using just the modules found in the database.
			final BufferedReader file = new BufferedReader(new FileReader(fn));
			String line = null;
			Vector lines = new Vector();
			int z = 0;
			try {
				while ((line = file.readLine()) != null) {
					Log.message(line);
					try {
						tokens = CSVTokenizer.tokenize(new StringBuffer(line), separate, "\"");
					}
					catch (Exception e) {
						Log.error("", e);
					}
					String kurzel = "";
					String quelleDeutsch = "";
					String jahr = "";
					String titelDeutsch = "";
					String titelEng = "";
					// Only the first five columns are read; missing columns stay empty, so
					// "AB;Verlag;2001;Titel" gives an empty English title.
					for (int i = 0; i < 6 && i < tokens.size(); i++) {
						if (i == 0)
							kurzel = ((String) tokens.elementAt(i)).trim();
						if (i == 1)
							quelleDeutsch = ((String) tokens.elementAt(i)).trim();
						if (i == 2)
							jahr = ((String) tokens.elementAt(i)).trim();
						if (i == 3)
							titelDeutsch = ((String) tokens.elementAt(i)).trim();
						if (i == 4)
							titelEng = ((String) tokens.elementAt(i)).trim();

					}
					Log.message("" + z + ".: " + kurzel + jahr + quelleDeutsch + titelDeutsch + titelEng);
					// For source "Verlag", German title "Titel" and year "2001" the content
					// becomes "Verlag: Titel (2001)"; the shortcut serves as both name and
					// shortcut of the literature.
					String inhaltGer = quelleDeutsch + ": " + titelDeutsch + " (" + jahr + ")";
					Literature litGer = new Literature(kurzel, kurzel, inhaltGer);
					InfoModule imGer = litGer.convert("DE");
					imGer.putContentIntoDB(false);
					// Putting the new key replaces any key loaded from the database for the same
					// shortcut, so glossary links point to the newest module.
					germanLits.put(kurzel, imGer.getKey().getShortKeyString());

					String empty = "";
					String inhaltEng = quelleDeutsch + ": " + titelEng + " (" + jahr + ")";
					Literature litEng = new Literature(kurzel, kurzel, inhaltEng);
					InfoModule imEng = litEng.convert("EN");
					imEng.putContentIntoDB(false);
					englishLits.put(kurzel, imEng.getKey().getShortKeyString());
					// Passing false makes the lingo pack carry the literature attribute and the
					// shortcut as its name.
					createLingoPack(imGer.getKey(), imEng.getKey(), false, kurzel);

					z++;
				}

				file.close();
			}
			catch (IOException e) {
				Log.error("", e);
			}
		}
		catch (FileNotFoundException e) {
			Log.error("", e);
		}
		importGlossar(englishLits, germanLits);

	}

	/**
	 * Columns per line are German term, German synonym, German definition, English term, English
	 * synonym, English definition, source text, year, literature shortcut and remark; only the
	 * first is read without a size check.
	 */
	private static void importGlossar(Hashtable englishHt, Hashtable germanHt) {
		final InfoModuleDB infoModuleDB = InfoModuleDB.getConnection();

		Vector tokens = null;
		final String FS = File.separator;
		final String homeDir = System.getProperty("user.dir");
		final String separate = ";";
		String fn = homeDir + FS + "config" + FS + "glossary.csv";

		try {
			final BufferedReader file = new BufferedReader(new FileReader(fn));
			String line = null;
			Vector lines = new Vector();
			int z = 0;
			while ((line = file.readLine()) != null) {
				z++;
				Log.message("" + z + " " + line);
				try {
					tokens = CSVTokenizer.tokenize(new StringBuffer(line), separate, "\"");
				}
				catch (Exception e) {
					Log.error("", e);
				}

				for (int za = 0; za < tokens.size(); za++) {
					String s = (String) tokens.elementAt(za);
				}
				String deutsch = ((String) tokens.elementAt(0)).trim();
				String deutschSynonym = "";
				String deutschDef = "";
				String english = "";
				String englishSynonym = "";
				String englishDef = "";
				String quelle = "";
				String jahr = "";
				String kurzel = "";
				String bemerkung = "";
				if (tokens.size() > 1)
					deutschSynonym = ((String) tokens.elementAt(1)).trim();
				if (tokens.size() > 2)
					deutschDef = ((String) tokens.elementAt(2)).trim();
				if (tokens.size() > 3)
					english = ((String) tokens.elementAt(3)).trim();
				if (tokens.size() > 4)
					englishSynonym = ((String) tokens.elementAt(4)).trim();
				if (tokens.size() > 5)
					englishDef = ((String) tokens.elementAt(5)).trim();
				if (tokens.size() > 6)
					quelle = ((String) tokens.elementAt(6)).trim();
				if (tokens.size() > 7)
					jahr = ((String) tokens.elementAt(7)).trim();
				if (tokens.size() > 8)
					kurzel = ((String) tokens.elementAt(8)).trim();
				if (tokens.size() > 9)
					bemerkung = ((String) tokens.elementAt(9)).trim();

				// The description is "Definition " plus the term when a German definition exists,
				// otherwise "Glossar " plus the term.
				String descriptionDeutsch = "Definition " + deutsch;
				if (deutschDef.trim().length() == 0)
					descriptionDeutsch = "Glossar " + deutsch;
				// For term "Haus" and definition "Gebäude" the content starts "<TERM
				// id=\"Haus\">Haus</TERM>: Gebäude<br>\n"; without a definition the colon is left
				// out.
				String termTag = "<TERM id=\"" + deutsch + "\">" + deutsch + "</TERM>";
				String content = termTag;
				if (deutschDef.trim().length() > 0)
					content += ": ";
				content += deutschDef + "<br>\n";
				if (bemerkung.trim().length() > 0)
					content += "Bemerkung: " + bemerkung + "<br>";
				if (deutschSynonym.trim().length() > 0)
					content += "(Synonym: " + deutschSynonym + ")";

				// Link to the literature module
				String source = "";
				// The shortcut column selects the German literature module; when none is known,
				// the German entry gets no source link.
				String litId = (String) germanHt.get(kurzel);
				if (litId != null) {
					source = "<SOURCE><a id=\"" + litId + "\">" + quelle + "</a></SOURCE>";
					content += source;
				}
				ModuleKey keyGer = createInfoModule(descriptionDeutsch, content, "DE", deutsch);

				boolean engIsEmpty = false;
				if (english.trim().length() == 0) {
					engIsEmpty = true;
				}

				// The checks apply in order, so a missing English definition overrides the
				// empty-term text and the description becomes "Glossar " plus the term.
				String descriptionEnglish = "Definition " + english;
				if (engIsEmpty)
					descriptionEnglish = "Definition (empty)";
				if (englishDef.trim().length() == 0)
					descriptionEnglish = "Glossar " + english;
				termTag = "<TERM id=\"" + english + "\">" + english + "</TERM>";
				content = termTag;
				if (englishDef.trim().length() > 0)
					content += ": ";
				content += englishDef + "<br>\n";
				if (englishSynonym.trim().length() > 0)
					content += "(Synonym: " + englishSynonym + ")";
				source = "";
				// When the English table has no module for the shortcut, createLit makes one and
				// stores it in the table, so later lines with the same shortcut reuse that key.
				litId = (String) englishHt.get(kurzel);
				if (litId != null) {
					source = "<SOURCE><a id=\"" + litId + "\">" + quelle + "</a></SOURCE>";
					content += source;
				}
				else {
					litId = createLit(kurzel);
					englishHt.put(kurzel, litId);
					Log.message("litId: " + litId);
					source = "<SOURCE><a id=\"" + litId + "\">" + quelle + "</a></SOURCE>";
					content += source;
				}

				Log.message(" Content: '" + content + "'");

				// The German module is already stored at this point; the English module and the
				// lingo pack joining the pair are created only for a non-empty English term.
				if (!engIsEmpty) {
					ModuleKey keyEng = createInfoModule(descriptionEnglish, content, "EN", english);

					createLingoPack(keyGer, keyEng, true, "");
				}

			}

			file.close();

		}
		catch (Exception exception) {
			Log.error("", exception);
		}

	}

	/**
	 * Creates an English literature module whose name and shortcut are the argument and whose
	 * content is "(empty)", and returns its short key string.
	 */
	private static String createLit(String quelle) {
		Literature litEng = new Literature(quelle, quelle, "(empty)");
		InfoModule imEng = litEng.convert("EN");
		imEng.putContentIntoDB(false);
		return imEng.getKey().getShortKeyString();
	}

	/**
	 * Stores a module of info type TH in the given language with name, description and content,
	 * then classifies it with the glossary attribute, and returns its key.
	 */
	private static ModuleKey createInfoModule(String description, String content, String lang, String name) {
		InfoModuleDB db = InfoModuleDB.getConnection();

		// Type
		final RecordInfobitType rtype = db.getInfTypeByName("TH");

		// Language
		final RecordLanguage language = db.getLanguageByName(lang);

		final ModuleKey key = new ModuleKey(language, rtype);
		final InfoModule im = new InfoModule(key);

		im.setContent(content);
		im.getKey().getRecordStringKey().setDescription(description);

		im.getKey().getRecordStringKey().setName(name);

		im.putContentIntoDB(false);

		// classification
		Vector clsTypes = db.getCategories();
		// If no category is named "Used for", clsType stays 0; if several match, the last one
		// found is used.
		int clsType = 0;
		for (int i = 0; i < clsTypes.size(); i++) {
			RecordAttribute att = (RecordAttribute) clsTypes.elementAt(i);
			if (att.getName().equals("Used for")) {
				clsType = att.getId();
			}
		}
		Vector attributes = new Vector();
		attributes.add(db.getGlossaryAttr());
		db.updateClassification(im, clsType, attributes);

		return key;
	}

	/**
	 * Creates the lingo pack as a German module named after the shortcut, stores it and its
	 * expose, then adds both keys and saves the pack before classifying it.
	 */
	private static void createLingoPack(ModuleKey germanKey, ModuleKey englishKey, boolean glos_lit, String kurzel) {
		InfoModuleDB db = InfoModuleDB.getConnection();

		LingoPack lp = new LingoPack();
		InfoModule imLP = lp.toInfoModule("DE");
		imLP.getKey().setInfobitName(kurzel);
		imLP.getKey().getRecordStringKey().setDescription(kurzel);
		imLP.setModuleName(kurzel);
		imLP.putContentIntoDB(false);
		imLP.updateExposeIntoDB();
		Log.message("" + imLP.getKey().getShortKeyString());

		lp.addInfoModule(germanKey);
		lp.addInfoModule(englishKey);
		db.updateLingoPack(lp);

		// classification
		Vector clsTypes = db.getCategories();
		int clsType = 0;
		for (int i = 0; i < clsTypes.size(); i++) {
			RecordAttribute att = (RecordAttribute) clsTypes.elementAt(i);
			if (att.getName().equals("Used for")) {
				clsType = att.getId();
			}
		}
		Vector attributes = new Vector();
		// The flag picks the attribute: true for a glossary pair, false for a literature pair.
		if (glos_lit) {
			attributes.add(db.getGlossaryAttr());
		}
		else {
			attributes.add(db.getLiteratureAttr());
		}
		db.updateClassification(imLP, clsType, attributes);
	}

	/**
	 * Reads literatureold.csv with columns shortcut, source and content and stores each line as a
	 * German literature module only, with no English twin, lingo pack or table entry.
	 */
	public static void litLinksLoadOld() {
		final InfoModuleDB infoModuleDB = InfoModuleDB.getConnection();

		Vector tokens = null;
		final String FS = File.separator;
		final String homeDir = System.getProperty("user.dir");
		final String separate = ";";
		String fn = homeDir + FS + "config" + FS + "literatureold.csv";
		try {
			final BufferedReader file = new BufferedReader(new FileReader(fn));
			String line = null;
			Vector lines = new Vector();
			int z = 0;
			try {
				while ((line = file.readLine()) != null) {
					Log.message(line);
					try {
						tokens = CSVTokenizer.tokenize(new StringBuffer(line), separate, "\"");
					}
					catch (Exception e) {
						Log.error("", e);
					}
					String kurzel = "";
					String quelle = "";
					String content = "";

					// Columns past the third are ignored, and missing ones leave the field empty.
					for (int i = 0; i < 3 && i < tokens.size(); i++) {
						if (i == 0)
							kurzel = ((String) tokens.elementAt(i)).trim();
						if (i == 1)
							quelle = ((String) tokens.elementAt(i)).trim();
						if (i == 2)
							content = ((String) tokens.elementAt(i)).trim();

					}
					Log.message("" + z + ".: " + kurzel + quelle + content);

					Literature litGer = new Literature(kurzel, quelle, content);
					InfoModule imGer = litGer.convert("DE");
					imGer.putContentIntoDB(false);
					Log.message("" + imGer.getKey().getShortKeyString());
					z++;
				}

				file.close();
			}
			catch (IOException e) {
				Log.error("", e);
			}
		}
		catch (FileNotFoundException e) {
			Log.error("", e);
		}
	}

}
