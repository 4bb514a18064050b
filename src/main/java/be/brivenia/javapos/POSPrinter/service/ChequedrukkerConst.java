/*
 * Holds shared int and byte constants: four command identifiers, characters per line and line
 * heights for two fonts and their doubled sizes, one status code, and eleven national character
 * set codes numbered 0 to 10.
 */
package be.brivenia.javapos.POSPrinter.service;

public class ChequedrukkerConst {
	public final static int FEED_COMMAND_ID           = 1;
	public final static int TAB_SET_COMMAND_ID       = 2;	
	public final static int INT_CHARSET_COMMAND_ID    = 3;
	
	public final static int GET_STATUS_COMMAND_ID    = 4;
	
	public final static int FONT_7X7_LINE_CHARS = 35;
	public final static int FONT_5X7_LINE_CHARS = 42;
	/**
	 * Double-wide counts are the normal counts halved and rounded down: 35/2 gives 17 and 42/2
	 * gives 21.
	 */
	public final static int FONT_7X7_DWIDE_LINE_CHARS = 17;
	public final static int FONT_5X7_DWIDE_LINE_CHARS = 21;
	public final static int FONT_LINE_HEIGHT = 7;
	/**
	 * Double height is twice FONT_LINE_HEIGHT, so 7 times 2 gives 14.
	 */
	public final static int FONT_DHIGH_LINE_HEIGHT = 14;

	public final static int PTR_SUE_SLP_NEAR_TOP = 11111;

	// Charsets
	public final static byte USA_CHARSET = 0;
	public final static byte FRANCE_CHARSET = 1;
	public final static byte GERMANY_CHARSET = 2;
	public final static byte UK_CHARSET = 3;
	public final static byte DENMARK1_CHARSET = 4;
	public final static byte SWEDEN_CHARSET = 5;
	public final static byte ITALY_CHARSET = 6;
	public final static byte SPAIN_CHARSET = 7;
	public final static byte JAPAN_CHARSET = 8;
	public final static byte NORWAY_CHARSET = 9;
	public final static byte DENMARK2_CHARSET = 10;

}
