/*
 * Holds one search criterion, an attribute code plus one or two values, with public unchecked
 * fields, so any int can be stored as attribute, not just these constants.
 */
package de.zenvidex.oscar.database;

public class SearchExpression
{
	// suchkriterium
	public int attribute;

	// zu suchender wert
	public Object value;
	public Object value2;

	// suchkriterien fuer infobit
	public final static int KEY = 0;
	public final static int TYP = 1;
	public final static int PATH = 2;
	public final static int ID = 3;
	public final static int LANG = 4;
	public final static int NAME = 5;
	public final static int USER = 6;
	public final static int DESCR = 7;
	public final static int TITLE = 8;
	public final static int DATE = 9;
	/**
	 * Code 10 is unassigned; the codes run 0 to 9, then 11 to 15.
	 */
	public final static int USEDIN = 11;
  public final static int CONTENT = 12;
  public final static int SUBTYPE = 13;
  public final static int CLASS = 14;
  public final static int KEYWORD = 15;

}
