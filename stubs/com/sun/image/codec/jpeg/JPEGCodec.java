// Stand-in for the JDK's removed com.sun.image.codec.jpeg (gone since JDK 7), written for this project:
// only the members that de.zenvidex.oscar.puzzle.ThumbnailImage calls, handing on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.OutputStream;

public class JPEGCodec {

  public static JPEGImageEncoder createJPEGEncoder(OutputStream out) {
    return new JPEGImageEncoder(out);
  }

  public static JPEGEncodeParam getDefaultJPEGEncodeParam(BufferedImage image) {
    return new JPEGEncodeParam();
  }
}
