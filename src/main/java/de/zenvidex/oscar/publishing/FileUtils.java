/*
 * Static helpers that list files by a wildcard pattern, copy or move single files, read a text
 * file into one buffer, and clean up file names and path strings. dir splits a pattern into a
 * folder and a name pattern handed to FileFilter, and copyAllFiles uses that listing to call
 * copyFile once per match. moveFile is copyFile followed by deleting the source. The copy and move
 * methods report failure as false instead of throwing, while readFile passes its IO exceptions on.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.oscar.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;

// This class allows java to get a DOS directory listing
public class FileUtils {
	/**
	 * Private, so the class is used only through its static methods.
	 */
	private FileUtils() {
	}

	/**
	 * Uses case-sensitive matching.
	 */
	public static String[] dir(String pathAndWildcards) {
		return dir(pathAndWildcards, true);
	}

	public static String[] dir(String pathAndWildcards, boolean caseSensitive) {
		File file = new File(pathAndWildcards);
        Log.message(pathAndWildcards);
        // A directory argument returns its full listing unfiltered, so caseSensitive plays no part
        // here.
        if (file.isDirectory()) {
            String[] fileList = file.list();
            Log.message("isDirectory()");
            return fileList;
		}

        Log.message("isNotDirectory()");
        String parent = file.getParent();
		file = new File(parent == null ? "." : parent);
		Log.message("file" + file.getPath());
		String[] fileList = file.list(new FileFilter(pathAndWildcards
                .substring(parent == null ? 0 : parent.length() + 1), caseSensitive));
		// File.list returns null when the folder cannot be listed, and callers get an empty array
		// instead.
		if (fileList == null) return new String[0];
		return fileList;
	}
	
	/**
	 * Kopiert eine Datei von der Quellen URL zur Ziel URL
	 * @param source quell url
	 * @param dest ziel url
	 * @return true wenn kopieren erfolgreich
	 */
	public static boolean copyFile(String source, String dest) {
		Log.message("filecopy");
		boolean success = true;

		// Absolute paths give a relative name such as "a.txt" a non-null parent folder.
		File sourceFile = new File((new File(source)).getAbsolutePath());
		File destFile = new File((new File(dest)).getAbsolutePath());
		File destFolder = new File(destFile.getParent());

		// Each check only clears the flag without returning, so every check runs before the flag
		// is tested.
		if (!sourceFile.exists())
			success = false;
		if (!sourceFile.isFile())
			success = false;

		if (!destFolder.exists())
			success = false;
		if (!destFolder.isDirectory())
			success = false;

		if (success) {
			try {
				// createNewFile returns false when the target already exists, so an existing
				// target makes the copy return false without writing to it.
				success &= destFile.createNewFile();
			} catch (IOException e) {
				Log.error("Datei konnte nicht erzeugt werden !");
				success = false;
			}
		}

		try {
			if (success) {
				FileInputStream fis = new FileInputStream(sourceFile);
				FileOutputStream fos = new FileOutputStream(destFile);
				BufferedInputStream bis = new BufferedInputStream(fis, 1000);
				BufferedOutputStream bos = new BufferedOutputStream(fos, 1000);
				int data;
				// Bytes are moved one at a time through the 1000-byte buffers.
				while ((data = bis.read()) != -1)
					bos.write(data);
				bos.flush();
				bis.close();
				bos.close();
				fis.close();
				fos.close();
				return success;
			}
		} catch (IOException e) {
			Log.error("",e);
			success = false;
			return success;
		}
		return success;
	}

	/**
	 * kopiert eine Datei von der Quellen URL zur Ziel URL
	 * 
	 * @param source Quelle
	 * @param dest Ziel
	 * @return true wenn kopieren erfolgreich und quelle geloescht
	 */
	public static boolean moveFile(String source, String dest) {
		// The source is deleted only after a successful copy, so true means the file was both
		// copied and deleted.
		boolean success = copyFile(source, dest);
		if (success) {
			File deleteFile = new File((new File(source)).getAbsolutePath());
			success = deleteFile.delete();
		}
		return success;
	}

	  /**
	   * Liest eine Datei textzeilenweise ein und wirft Sie in einen StringBuffer
	   * @param datei Filename als url
	   * @return Datei als String Buffer
	   * @throws FileNotFoundException
	   * @throws IOException
	   */
	  public static StringBuffer readFile(String datei) throws FileNotFoundException, IOException {
	    BufferedReader in = new BufferedReader(new FileReader(datei));
	    try {
	    StringBuffer data = new StringBuffer();
	    String s;
	    // readLine drops line terminators and nothing is put back, so lines "a" and "b" come out
	    // as "ab".
	    while ((s = in.readLine()) != null)
	      data.append(s);
	    return data;
	    } finally {
	      // The reader is closed even when reading throws.
	      in.close();
	    }
	  }

	  public static boolean copyAllFiles(String source, String dest){
		  boolean result = true;
		  String [] files = dir(source, false);
		  File sourceFile = new File(source);
		  String base = sourceFile.isDirectory() ? source : sourceFile.getParent();
		  if (base == null) base = ".";
		  for(int i = 0; i < files.length; i++){
			  // The &= keeps copying after a failure; the result is false if any copy failed and
			  // true for an empty listing.
			  result &= copyFile(base+File.separator+files[i], dest+File.separator+files[i]);
		  }
		  return result;
	  }
	  
	  /**
	   * Deletes the wrong characters for a filename
	   * @param filename
	   * @return 
	   */
	  public static String purifyFileName(String filename){
		  // Null comes back unchanged.
		  if(filename == null) return filename;
		  // Each listed character, including umlauts, sharp s and $, becomes an underscore; the
		  // indexOf test only skips needless replace calls.
		  if (filename.indexOf("\n")>-1) filename = filename.replace('\n', '_');
		  if (filename.indexOf(":")>-1) filename = filename.replace(':', '_');
		  if (filename.indexOf("?")>-1) filename = filename.replace('?', '_');
		  if (filename.indexOf("*")>-1) filename = filename.replace('*', '_');
		  if (filename.indexOf("/")>-1) filename = filename.replace('/', '_');
		  if (filename.indexOf("\\")>-1) filename = filename.replace('\\', '_');
		  if (filename.indexOf("\"")>-1) filename = filename.replace('"', '_');
		  if (filename.indexOf("<")>-1) filename = filename.replace('<', '_');
		  if (filename.indexOf(">")>-1) filename = filename.replace('>', '_');
		  if (filename.indexOf("|")>-1) filename = filename.replace('|', '_');
		  if (filename.indexOf("\u00e4")>-1) filename = filename.replace('\u00e4', '_');
		  if (filename.indexOf("\u00f6")>-1) filename = filename.replace('\u00f6', '_');
		  if (filename.indexOf("\u00fc")>-1) filename = filename.replace('\u00fc', '_');
		  if (filename.indexOf("\u00c4")>-1) filename = filename.replace('\u00c4', '_');
		  if (filename.indexOf("\u00d6")>-1) filename = filename.replace('\u00d6', '_');
		  if (filename.indexOf("\u00dc")>-1) filename = filename.replace('\u00dc', '_');
		  if (filename.indexOf("\u00df")>-1) filename = filename.replace('\u00df', '_');
		  if (filename.indexOf("$")>-1) filename = filename.replace('$', '_');
		  // This also catches the platform path-list separator and the platform name separator.
		  if (filename.indexOf(File.pathSeparatorChar)>-1) filename = filename.replace(File.pathSeparatorChar, '_');
		  if (filename.indexOf(File.separatorChar)>-1) filename = filename.replace(File.separatorChar, '_');
		  return filename;
	  }
	  
	  
	  public static String webPath(String path){
		  if(path == null) return path;
		  
		  // Backslashes and double quotes both become forward slashes.
		  if (path.indexOf("\\")>-1) path = path.replace('\\', '/');
		  if (path.indexOf("\"")>-1) path = path.replace('"', '/');
		  if (path.indexOf(File.separatorChar)>-1) path = path.replace(File.separatorChar, '/');

		  return path;
	  }
		  
	  public static String deleteDoupleSep2(String path){
		  Log.message(path);
		  String newPath = path;
		  String doupleSep = File.separator+File.separator;
		  if(path.indexOf(doupleSep)>-1){
			  // A single pass over non-overlapping pairs, so "a///b" becomes "a//b".
			  newPath = path.replace(doupleSep,File.separator); 
		  }
		  Log.message(newPath);
		  return newPath;
	  }

	  public static String deleteDoupleSep(String path){
		  Log.message(path);
		  String newPath = path;
		  String doupleSep = File.separator+File.separator;
		  // Each pass removes one separator at the first pair until no pair is left, so "a///b"
		  // becomes "a//b" and then "a/b".
		  while(newPath.indexOf(doupleSep)>-1){
			int pos = newPath.indexOf(doupleSep);
			newPath = newPath.substring(0, pos)+newPath.substring(pos+1, newPath.length());
		  }
		  Log.message(newPath);
		  return newPath;
	  }

}
