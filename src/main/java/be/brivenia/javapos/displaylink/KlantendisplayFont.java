package be.brivenia.javapos.displaylink;

import java.awt.Font;

/**
 * we add underline, strikethrough feature
 */
public class KlantendisplayFont extends Font
{
    private static final long serialVersionUID = 1L;

	/**
	 * Underline and strike-through are only stored here and do not change the Font attributes, so
	 * the code drawing the text must read them.
	 */
	boolean underline = false;
    boolean strikeThrough = false;

    /**
     * Constructor easy use of select fonts given GUI settings
     * @param fontType = string font family name
     * @param fontStyle = Plain=0x00, Italic=0x01, Bold=0x02, BoldItalic = 0x03
     * @param size = size in point (pt)
     */
    KlantendisplayFont(String fontType, int fontStyle, int size, boolean underLine, boolean strikethrough)
    {
        super(fontType, fontStyle, size);
        this.underline = underLine;
        this.strikeThrough = strikethrough;
    }

    boolean isUnderline() { return underline; }

    boolean isStrikethrough() { return strikeThrough; }


    @Override
    public String toString()
    {
        return super.toString() + ", underline="+(isUnderline()?"true":"false")+", strikethrough="+(isStrikethrough()?"true":"false");
    }

    /**
     * check all fonts by listing them
     * @param args
     */
    public static void main(String[] args)
    {
        KlantendisplayGraphics.setDebug(true);

        KlantendisplayGraphics.showSystemFonts();
        KlantendisplayGraphics.showTrueTypeFonts();

    }

}
