/*
 * Checked exception whose message is the description passed to its constructor.
 */
package de.zenvidex.oscar.ui;

/**
 * Class CommandException
 */

public class CommandException extends Exception
{

  private String description;
  
  public CommandException (String description) {
	super(description);
  };

}
