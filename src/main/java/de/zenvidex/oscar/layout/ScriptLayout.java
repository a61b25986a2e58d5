package de.zenvidex.oscar.layout;

import de.zenvidex.oscar.InfoModule;
import de.zenvidex.oscar.Script;
import de.zenvidex.oscar.database.ModuleKey;

/**
 * In this class the ScriptFromLayout is generated and published.
 */
public class ScriptLayout {

    private Layout layout;
    private String picBrowser;
    private String docBrowser;
	
	/**
	 * Constructor. Creates a Script and builds its layout.
	 * @param mk ModuleKey of the Script
	 */
	public ScriptLayout( ModuleKey mk)
	{
		InfoModule im = new InfoModule( mk);
		im.getExposeFromDB();
		im.getOnlyContentFromDB();
		im.getExposeAtrFromDB();
		im.getDescriptionFromDB();
		Script s = new Script( im);
		layout = s.createLayout();
	}

	/**
	 * returns the html of the ScriptFromLayout
	 */
    public String getHTML()
    {
        String html = layout.getHTML(true,picBrowser,docBrowser,false);
        return html;
    }

    /**
     * sets the page where the pictures can be changed dynamically
     */
    public void setBrowserFile( String path)
    {
        this.picBrowser = path;
    }
}
