// Stand-in for the JDK's removed com.sun.image.codec.jpeg (gone since JDK 7), written for this project:
// only the members that de.zenvidex.oscar.puzzle.ThumbnailImage calls, handing on to javax.imageio.
package com.sun.image.codec.jpeg;

public class JPEGEncodeParam {
  float quality = 0.75f;

  /** forceBaseline is ignored: the javax.imageio writer always writes baseline JPEG. */
  public void setQuality(float quality, boolean forceBaseline) {
    this.quality = quality;
  }
}
