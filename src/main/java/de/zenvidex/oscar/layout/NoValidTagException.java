/*
 * Checked exception without a message or extra state.
 */
package de.zenvidex.oscar.layout;

public class NoValidTagException extends Exception
{
  public NoValidTagException ()
  {
  }

}
