/*
 * Single-method callback for objects that handle a save request.
 */
package de.zenvidex.oscar;

public interface SaveRequestListener 
{
    void saveRequest();
}
