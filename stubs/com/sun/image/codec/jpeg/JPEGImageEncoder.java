// Stand-in for the JDK's removed com.sun.image.codec.jpeg (gone since JDK 7), written for this project:
// only the members that de.zenvidex.oscar.puzzle.ThumbnailImage calls, handing on to javax.imageio.
package com.sun.image.codec.jpeg;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public class JPEGImageEncoder {
  private OutputStream out;
  private JPEGEncodeParam param = new JPEGEncodeParam();

  JPEGImageEncoder(OutputStream out) {
    this.out = out;
  }

  public void setJPEGEncodeParam(JPEGEncodeParam param) {
    this.param = param;
  }

  public void encode(BufferedImage image) throws IOException {
    ImageWriter writer = (ImageWriter) ImageIO.getImageWritersByFormatName("jpeg").next();
    ImageWriteParam wp = writer.getDefaultWriteParam();
    wp.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
    wp.setCompressionQuality(param.quality);
    ImageOutputStream ios = ImageIO.createImageOutputStream(out);
    try {
      writer.setOutput(ios);
      writer.write(null, new IIOImage(image, null, null), wp);
    } finally {
      ios.close(); // writes the cached bytes; leaves out open, as the old encoder did
      writer.dispose();
    }
  }
}
