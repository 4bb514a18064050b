/*
 * String keys read from the entries of klantendisplay.xml, plus the literal values used for
 * booleans and text alignment.
 */
package be.brivenia.javapos.displaylink;

public class KlantendisplayProperty
{

	  /**
	   * Positions are read with getPropertyAsPosition and colours with getPropertyAsColor, both
	   * using these keys.
	   */
	  static final String POSITION_X = "position_x"; 
	  static final String POSITION_Y = "position_y";
	  static final String POSITION_ALIGN = "position_align";
	  static final String FONT_NAME = "font_name";
	  static final String FONT_SIZE = "font_size";
	  static final String FONT_BOLD = "font_bold";
	  static final String FONT_ITALIC = "font_italic";
	  static final String FONT_UNDERLINE = "font_underline";
	  static final String FONT_STRIKETHROUGH = "font_strikethrough";
	  static final String COLOR_FOREGROUND = "color_foreground";
	  static final String COLOR_BACKGROUND = "color_background";
	  static final String POSITION1_X = "position1_x";
	  static final String POSITION1_Y = "position1_y";
	  static final String POSITION2_X = "position2_x";
	  static final String POSITION2_Y = "position2_y";
	  static final String SIZE_WIDTH = "size_width";
	  static final String SIZE_HEIGTH = "size_heigth";
	  static final String BORDER_WIDTH = "border_width";
	  static final String TRUE = "true";
	  static final String FALSE = "false";
	  /**
	   * Alignment values are compared ignoring case; any other value, or none, draws left-aligned.
	   */
	  static final String LEFT = "left";
	  static final String RIGHT = "right";
	  static final String CENTER = "center";
	  static final String FILE_NAME = "file_name";
	  
	  public static void main( String[] args )
	  {
	    
	  }

}
