package de.zenvidex.content.services.db.record;

/** The content of one place of a layout and the type code of the module put there. */
public class LayoutContent {

    private String layoutContent;
    private String infobitType;

    public LayoutContent() {
    }

    public String getLayoutContent() {
        return layoutContent;
    }

    public void setLayoutContent(String layoutContent) {
        this.layoutContent = layoutContent;
    }

    public void setInfobitType(String infobitType) {
        this.infobitType = infobitType;
    }
}
