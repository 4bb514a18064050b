package be.brivenia.javapos.displaylink;

import java.awt.GraphicsEnvironment;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * List of all available fonts for the system
 * only name of the font family
 */
class KlantendisplayFontList
{

    /**
     * Filled once when the class is first used. It stays null only if the environment returns no
     * name array, and getIterator then returns null.
     */
    static ArrayList fontlist = null;

    static
    {
        GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
        String[] fontNames = ge.getAvailableFontFamilyNames();
        if (fontNames != null) {
            fontlist = new ArrayList();
            for(int i = 0 ; i < fontNames.length; i++)  // run loop to add Font names in list
                fontlist.add(fontNames[i]);
        }

    }

    static Iterator getIterator()
    {
        return (fontlist == null)?null:fontlist.iterator();
    }
}
