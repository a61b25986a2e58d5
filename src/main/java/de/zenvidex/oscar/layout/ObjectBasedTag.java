/*
 * Adds title alignment and title width to layout tags and requires subclasses to render their tag
 * either as XHTML or plainly. String setters parse with convert and default to 0.
 */
package de.zenvidex.oscar.layout;

public abstract class ObjectBasedTag extends LayoutTag
{

  public abstract String getTag(boolean asXHTML);

  private int titleAlign;
  private int titleWidth;

  public int getTitleWidth ()
  {
    return titleWidth;
  }

  public int getTitleAlign ()
  {
    return titleAlign;
  }

  public void setTitleWidth (int w)
  {
    titleWidth = w;
  }

  /**
   * Values above 23 become LEFT (0), values 12..23 drop by 12, and others are kept, e.g. 15 gives
   * 3, 30 gives 0, 11 stays 11.
   */
  public void setTitleAlign (int a)
  {
    // values above 23 fall back to 0, values 12..23 map to 0..11
    if(a>23)
    {
      a = LEFT;
    }
    else
    {
      if(a>11) a -= 12;
    }

    titleAlign = a;
  }

  public void setTitleWidth (String ws)
  {
    int w = convert(ws, 0);
    setTitleWidth(w);
  }

  public void setTitleAlign (String as)
  {
    int a = convert(as, 0);
    setTitleAlign(a);
  }

}
