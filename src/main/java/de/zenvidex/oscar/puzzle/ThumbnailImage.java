/*
 * Writes a JPEG thumbnail of an image module's content to disk; the object itself is the File
 * naming the written thumbnail. Both constructors decode the module bytes through ImageIcon and
 * scale them uniformly so the height becomes 100 pixels. The result is drawn into an RGB buffer
 * and encoded at quality 0.25 with the com.sun JPEG codec. The file is
 * "<path>/<name>S.<extension>", where name is either given by the caller or the key's short key
 * string. IOExceptions are logged, not thrown.
 */
package de.zenvidex.oscar.puzzle;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Log;
import de.zenvidex.oscar.ui.MainFrame;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.ImageIcon;

/**
 * A JPEG thumbnail, 100 pixels high, written from the content of an image module.
 */
public class ThumbnailImage extends File {
  public ThumbnailImage(InfoModule im, String path, String filename) {
    // The target name is fixed before anything is written; path "thumbs", name "pic" and key
    // extension "png" give "thumbs/picS.png", although the bytes written are always JPEG.
    super(path + File.separator + filename + "S." + im.getKey().getFileExtension());
    byte[] buff = im.getContentAsBytes();
    ImageIcon ii = new ImageIcon(buff);
    Image image = ii.getImage();//turn ImageIcon into Image
    Image scaledImage = image;
    File f = new File(path + File.separator + this.getFilename());
    try (FileOutputStream out = new FileOutputStream(this)) {
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      int h = scaledImage.getHeight(MainFrame.getInstance());
      int w = scaledImage.getWidth(MainFrame.getInstance());
      // faktor is 100 divided by the height; a 400x300 image gives faktor 0.333…, a width of
      // (int)(400*0.333…) = 133 and a 133x100 thumbnail.
      double faktor = ((double)100) / (double)h;
      BufferedImage bufferedImage = new BufferedImage((int) (w*faktor), 100, BufferedImage.TYPE_INT_RGB);

      Graphics2D g2 = bufferedImage.createGraphics();
      AffineTransform at = AffineTransform.getScaleInstance(faktor, faktor);
      g2.drawImage(scaledImage, at, null);
      JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(bufferedImage);
      float newQuality = 0.25f;
      // 0.25 is low quality for small files; false leaves baseline tables unforced.
      param.setQuality(newQuality, false);
      encoder.setJPEGEncodeParam(param);
      encoder.encode(bufferedImage);
    } catch (IOException ex) {
      Log.error("", ex);
    }
  }


  public ThumbnailImage(InfoModule im, String path) {
    // Same steps as the constructor above, but named after the key's short key string, e.g.
    // "<path>/<shortKey>S.<ext>".
    super(path + File.separator + im.getKey().getShortKeyString() + "S." + im.getKey().getFileExtension());
    byte[] buff = im.getContentAsBytes();
    ImageIcon ii = new ImageIcon(buff);
    Image image = ii.getImage();//turn ImageIcon into Image
    Image scaledImage = image;
    File f = new File(path + File.separator + this.getFilename());
    try (FileOutputStream out = new FileOutputStream(this)) {
      JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
      int h = scaledImage.getHeight(MainFrame.getInstance());
      int w = scaledImage.getWidth(MainFrame.getInstance());
      double faktor = ((double)100) / (double)h;
      BufferedImage bufferedImage = new BufferedImage((int) (w*faktor), 100, BufferedImage.TYPE_INT_RGB);

      Graphics2D g2 = bufferedImage.createGraphics();
      AffineTransform at = AffineTransform.getScaleInstance(faktor, faktor);
      g2.drawImage(scaledImage, at, null);
      JPEGEncodeParam param = JPEGCodec.getDefaultJPEGEncodeParam(bufferedImage);
      float newQuality = 0.25f;
      param.setQuality(newQuality, false);
      encoder.setJPEGEncodeParam(param);
      encoder.encode(bufferedImage);
    } catch (IOException ex) {
      Log.error("", ex);
    }
  }


  /**
   * @return The filename value
   */
  public String getFilename() {
    // Only the last path component, such as "picS.png", without the directory.
    return this.getName();
  }
}
