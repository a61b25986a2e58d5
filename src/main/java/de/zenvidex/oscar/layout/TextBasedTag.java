/*
 * Abstract layout tag base that adds a display length, set either as an int or from a string
 * through LayoutTag.convert.
 */
package de.zenvidex.oscar.layout;

public abstract class TextBasedTag extends LayoutTag 
{
    protected int displaylength=0;
    
    public abstract String getTag(boolean complete);
    
    public void setDisplayLen(int len) 
    {
        displaylength = len;
    }

    public void setDisplayLen(String len) 
    {
        displaylength = LayoutTag.convert(len,0);
    }
}
