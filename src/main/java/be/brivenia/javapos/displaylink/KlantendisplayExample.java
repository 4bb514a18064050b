/*
 * Demonstrates the display from the command line. It logs graphics, device and font information,
 * opens the configuration named "KlantendisplayElo" and claims it. It then cycles forever through
 * a fixed series of screens. Each screen is a LinkedHashMap whose keys are entry names and whose
 * values are either null or the text for that entry. The map is cleared and refilled before every
 * showMap call, and kdWait sets the pause between screens.
 */
package be.brivenia.javapos.displaylink;

import java.util.LinkedHashMap;

import jpos.JposException;

public class KlantendisplayExample
{
    /**
     * wait must be called while holding the monitor of the object it waits on, otherwise it throws
     * IllegalMonitorStateException. An interrupt is printed and ends the pause early.
     */
    static void kdWait(int milliSeconds)
    {
        synchronized (Thread.currentThread())
        {
            try {
                Thread.currentThread().wait(milliSeconds);
            } catch (InterruptedException ex) { ex.printStackTrace(); }
        }
    }

    public static void main(String args[])
    {
        LinkedHashMap screenMap = new LinkedHashMap();

        KlantendisplayGraphics.setDebug(true);
        KlantendisplayGraphics.showGraphicsInfo();
        KlantendisplayGraphics.showDeviceInfo();
        KlantendisplayGraphics.showSystemFonts();
        KlantendisplayGraphics.showTrueTypeFonts();
        // Construction reads the configuration that open then searches by name.
        Klantendisplay klantendisplay = new Klantendisplay();
        Klantendisplay.setDebug(true);
        try {
            klantendisplay.open("KlantendisplayElo");
            klantendisplay.claim(0);
            // The loop has no exit. It ends only when showMap throws a JposException, which then
            // runs the finally block.
            while (true)
            {
                screenMap.put("StartupScreen",null);
                klantendisplay.showMap(screenMap);
                kdWait(1000);
                // Without this clear, entries from the previous screen would stay in the map and
                // be shown again.
                screenMap.clear();
                screenMap.put("ClearScreenBlack",null);
                klantendisplay.showMap(screenMap);
                kdWait(1000);
                screenMap.clear();
                screenMap.put("ClearScreenWhite",null);
                klantendisplay.showMap(screenMap);
                kdWait(1000);
                screenMap.clear();
                // A LinkedHashMap iterates in insertion order, so showMap receives these two
                // entries in the order they are put.
                screenMap.put("IMAGE_EMPTIES",null);
                screenMap.put("IMAGE_BUTCHER",null);
                klantendisplay.showMap(screenMap);
                kdWait(3000);
                screenMap.clear();
                screenMap.put("ClearScreenWhite",null);
                screenMap.put("TestImage1",null);
                klantendisplay.showMap(screenMap);
                kdWait(3000);
                screenMap.clear();
                screenMap.put("TestBorder1",null);
                screenMap.put("TestImage1",null);
                klantendisplay.showMap(screenMap);
                kdWait(3000);

                screenMap.clear();
                screenMap.put("TestText1","CUSTOMER DISPLAY");
                klantendisplay.showMap(screenMap);
                kdWait(3000);

                screenMap.clear();
                screenMap.put("ClearScreenBlack",null);
                screenMap.put("TestLine1",null);
                screenMap.put("TestLine2",null);
                klantendisplay.showMap(screenMap);
                kdWait(3000);


                screenMap.clear();
                screenMap.put("TestRectangle1",null);
                // The string value supplies the text for that entry. Here it steps through four
                // clock readings while the same rectangle entry is redrawn each time.
                screenMap.put("TestText2","12:00");
                klantendisplay.showMap(screenMap);
                kdWait(1000);
                screenMap.clear();
                screenMap.put("TestRectangle1",null);
                screenMap.put("TestText2","12:01");
                klantendisplay.showMap(screenMap);
                kdWait(1000);
                screenMap.clear();
                screenMap.put("TestRectangle1",null);
                screenMap.put("TestText2","12:02");
                klantendisplay.showMap(screenMap);
                kdWait(1000);
                screenMap.clear();
                screenMap.put("TestRectangle1",null);
                screenMap.put("TestText2","12:03");
                klantendisplay.showMap(screenMap);
                kdWait(1000);



                screenMap.clear();
                screenMap.put("TestBorder2",null);
                screenMap.put("TestText3","Thats's all, Folks");
                klantendisplay.showMap(screenMap);
                kdWait(3000);

                screenMap.clear();
                screenMap.put("TestBorder2",null);
                screenMap.put("TestText4","Thats's all, Folks");
                klantendisplay.showMap(screenMap);
                kdWait(3000);

                screenMap.clear();
                screenMap.put("TestBorder2",null);
                screenMap.put("TestText5","Thats's all, Folks");
                klantendisplay.showMap(screenMap);
                kdWait(3000);

                screenMap.clear();
                screenMap.put("TestBorder2",null);
                screenMap.put("TestText6","Thats's all, Folks");
                klantendisplay.showMap(screenMap);
                kdWait(3000);
            }

        } catch (JposException ex) { ex.printStackTrace(); }
        finally {
            // release must come before close, because close refuses a claimed control. Both calls
            // share one try, so if release throws, close is not attempted.
            try {
                klantendisplay.release();
                klantendisplay.close();
            } catch (JposException ex) {ex.printStackTrace();}
        }


    }


}
