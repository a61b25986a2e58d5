package de.zenvidex.content.services;

/** A producer of layouted pages (HTMLFactory). */
public interface LayoutIf {
}
