/*
 * Holds a fixed set of Tidy configuration options as string key-value pairs: auto-indented output
 * with two spaces, wrapped at 72 columns, upper-case tags and attributes, XHTML output, numeric
 * entities and Latin-1 character encoding.
 */
package de.zenvidex.oscar.publishing;

import java.util.Properties;

/**
 * Properties Klasse, um die globalen Einstellungen fuer JTidy zu setzen
 */
public class HTMLProperties extends Properties {
    public HTMLProperties() {
        put(new String("indent"),"auto");
        put(new String("indent-spaces"),"2");
        put(new String("wrap"),"72");
        put(new String("markup"),"yes");
        put(new String("clean"),"no");
        put(new String("output-xml"),"no");
        put(new String("input-xml"),"no");
        put(new String("show-warnings"),"yes");
        put(new String("numeric-entities"),"yes");
        put(new String("quote-marks"),"yes");
        put(new String("quote-nbsp"),"yes");
        put(new String("quote-ampersand"),"no");
        put(new String("break-before-br"),"no");
        put(new String("uppercase-tags"),"yes");
        put(new String("uppercase-attributes"),"yes");
        put(new String("smart-indent"),"no");
        put(new String("output-xhtml"),"yes");
        put(new String("char-encoding"),"latin1");
        // These three entries list extra tag names, separated by spaces, that Tidy accepts as
        // inline, empty and block-level elements respectively, so markup using them is not
        // rejected as unknown.
        put(new String("new-inline-tags"),"cut tabledummy videodummy animationdummy animation sl so sm ");
        put(new String("new-empty-tags"),"cut tabledummy videodummy animationdummy animation");
        put(new String("new-blocklevel-tags"),"sm so num source term imagebundle");
    }
}
