/*
 * Runs a glossary text through LinkFilter and keeps the filtered display text together with the
 * source id, display text and name that LinkFilter reports afterwards. Each call to
 * setOriginalContent or to the one-argument constructor reruns the filter and overwrites all four
 * derived fields.
 */
package de.zenvidex.oscar.publishing;

import de.zenvidex.oscar.Log;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;

public class Glossary {
    private String originalContent;
    private int litId;
    private String litDisplayText;
    private String displayContent;
    private String nameOfIb;

    public Glossary(String oc) {
        this.originalContent = oc;
        filter();
    }

    public Glossary() {
    }

    public void setOriginalContent(String oc) {
        this.originalContent = oc;
        filter();
    }

    public int getSourceId() {
        return litId;
    }

    public String getLitDisplayText() {
        return litDisplayText;
    }

    public String getName() {
        // A null name, as left by the no-argument constructor, is replaced by an empty string and
        // stored.
        if (nameOfIb == null)
            nameOfIb = "";
        return nameOfIb;
    }

    public String getDisplayContent() {
        return displayContent;
    }
    
    private void filter() {
        ByteArrayInputStream stream = null;
        try {
            // originalContent must be non-null; its characters are encoded as ISO-8859-1 bytes,
            // and the platform default encoding is used if that charset is reported unsupported.
            stream = new ByteArrayInputStream(originalContent.getBytes("ISO-8859-1"));
        } catch (UnsupportedEncodingException ex) {
            Log.warning("UnsupportedEncodingException");
            stream = new ByteArrayInputStream(originalContent.getBytes());
        }
        displayContent = LinkFilter.filterG(stream);
        // These static getters are called directly after filterG on the same class, with nothing
        // run in between.
        litId = LinkFilter.getLitId();
        litDisplayText = LinkFilter.getLitDisplayText();
        nameOfIb = LinkFilter.getNameOfIb();
    }
}
