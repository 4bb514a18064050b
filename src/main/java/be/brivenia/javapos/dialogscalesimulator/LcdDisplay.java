package be.brivenia.javapos.dialogscalesimulator;

import be.brivenia.javapos.Syslog;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontFormatException;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

import javax.swing.Timer;

/**
 * Canvas that simulates a 6 digit LCD display of a display Scale on a dialog
 * scale. The LCD display is very low on power consumption, so it can run on a
 * small buffery battery.
 * 
 * You can adapt this class to your needs.
 */

public class LcdDisplay extends Canvas {

    /**
     * Shared by every instance, like the debug flag below.
     */
    private static final long serialVersionUID = 1L;

    static boolean debug = false;

	/**
	 * Affects all displays at once. Call this before constructing a display to see the
	 * constructor's log lines.
	 */
	public static void setDebug(boolean enable) {
		debug = enable;
	}


	/**
     * Status of display is to document the different action that where done
     * with the HR-83 display
     */

    int status;

    final int STATUS_POWER_ON = 0;

    final int STATUS_SELFTEST_1 = 1;

    final int STATUS_SELFTEST_2 = 2;

    final int STATUS_SELFTEST_3 = 3;

    final int STATUS_RESET = 4;

    final int STATUS_NORMAL = 10;

    // Basic parameter of the led display

    /**
     * The segment size in the best/sharpest image
     */
    int ledSize = 2;

    /**
     * spacing between segments
     */
    int ledSpacing = 1;

    /**
     * Space between the cambers of the display
     */
    int charSpacing = 4;

    /**
     * free space around the display so the true display
     * does not fill the whole image
     */
    int borderSpacing = 5;

    /**
     * Baseline position for drawString. Glyphs rise above y = 80, inside the backlight area that
     * starts at y = 33.
     */
    int gewichtX = 40;
    int gewichtY = 80;

    /**
     * Text drawn on every update. Six characters match the six-digit display.
     */
    String gewichtString = "888888";

    final int LEDTYPE_ROUND = 0;

    final int LEDTYPE_SQUARE = 1;

    /**
     * Type of led
     */
    int ledType = LEDTYPE_SQUARE;

    // frontplate

    /**
     * graphical File contains picture off frontplate of LCD Displa
     */
    String frontplateFile = "pic/diva.gif";

    /**
     * Looked up first as a file relative to the working directory, then as a classpath resource.
     */
    String fontFile = "pic/LcdE.ttf";

    /**
     * offset of the blinking led in the led display
     */
    Point frontplateOffset = new Point(88, 61);

    /**
     * image of frontplate
     */
    Image frontplate;

    /**
     * Mediatracker loads image of frontplate
     */
    MediaTracker mediatracker;

    /**
     * color to make background in which we paint
     */
    Color backGroundColor = Color.lightGray;

    /**
     * color of the segments led when the led is on
     */
    Color ledOnColour = new Color(90, 255, 90);

    /**
     * color of the segments led when the led is off.
     */
    Color ledOffColour = Color.darkGray.darker();


    /**
     * color of a segment when the led=on, but power is low 
     */
    Color ledDimColour = ledOnColour;

    /**
     * color of the backlight led => ON
     */
    Color backLightOnColour = new Color(255,128,0);
    
    /**
     * color of the backlight led => OFF
     */
    Color backLightOffColour = new Color(120,120,120);
    
    /**
     * Only the backlight timer clears this flag. update() picks both the backlight and text
     * colours from it.
     */
    boolean backLightOn = true;
    
    /**
     * Boolean Toggling every 500 millisecond
     */
    boolean halfSecondTogle = false;

    /**
     * Blinking enabled
     */
    boolean blink = false;

    /**
     * Reference to Thread controlling the LcDdisplay
     */
    Thread ledDisplayThread = null;

    /**
     * 500 milliseconds
     */
    long blinkTime = 500L;

    long resetTime = 1L;

    long selftestTime = 4600L;

    /**
     * Reference to parent
     */
    Container pappy;

    /**
     * Size of the off screen image
     */
    Dimension offScreenSize = new Dimension(ledSize * 5 * 40 + ledSpacing * 4 * 40 + charSpacing * 39, ledSize * 7 + ledSpacing * 6);

    /**
     * Off screen image
     */
    Image offScreenImage;

    /**
     * Off screen blink image
     */
    Image offScreenImageBlink;
    
    
    /**
     * Off screen flash image
     */
    Image offScreenImageFlash;

    /**
     * reference to parents graphics
     */
    Graphics ledDisplayGraphics;

    Graphics offScreenGraphics;

    Graphics offScreenGraphicsBlink;
    Graphics offScreenGraphicsFlash;

    Point offscreenOffset = new Point();

    /**
     * the default Font on a diva M20
     */
    Font f ;
    
	/**
	 * Read once, when backLightTimer below is built. Changing it afterwards does not change the
	 * timer's delay: 60000 ms is one minute.
	 */
	int backGroundDelay = 60000 ;
	// switches the backlight off once the delay has passed
	Timer backLightTimer = new Timer(backGroundDelay, new ActionListener() {
						// Runs on the event dispatch thread. A Swing Timer repeats by default, so
						// this fires every delay and clears the flag again.
						@Override
						public void actionPerformed(ActionEvent e) {
							backLightOn = false;
							update(getGraphics());
						}
					});

    static final char CHAR_SPACE = ' ';

    /**
     * Constructor using AWTevent
     *
     * @param parent the container containing this canvas
     */
    public LcdDisplay(Container parent) {
        super();
        pappy = parent;

        if (debug) {
            Syslog.debug("LedDisplay.parent = " + parent);
        }

        if (debug) {
            Syslog.debug("LedDisplay.parent.getHeight() = " + parent.getHeight());
        }

        if (debug) {
            Syslog.debug("LedDisplay.parent.getWidth()  = " + parent.getWidth());
        }

        if (debug) {
            Syslog.debug("LedDisplay  = " + this);
        }

        if (debug) {
            Syslog.debug("LedDisplay.getWidth()  = " + getWidth());
        }

        if (debug) {
            Syslog.debug("LedDisplay.getHeight() = " + getHeight());
        }

        // Needs a parent that is already displayable. init creates the off-screen images from it,
        // and createImage gives null otherwise.
        init(parent);

    } // LedDisplay



    /**
     * Drops the thread reference and stops the backlight timer.
     */
    public void close() {
        backLightTimer.stop();
        if (ledDisplayThread != null) {
            if (debug) {
                Syslog.debug("LedDisplayThread.stop()");
            }
            ledDisplayThread = null;
        }
    }

    @Override
	public void paint(Graphics g) {
        if (debug) {
            Syslog.debug("LedDisplay.paint()");
        }

        // The frontplate is drawn only if loading reported no error. update() then paints the LCD
        // window over it.
        if (!mediatracker.isErrorAny()) {
            g.drawImage(frontplate, 0, 0, this);
        }

        // Calls update to remove unneccesary flickering.
        update(g);

    } // paint


    /**
     * An overload, not Component.repaint(). It paints straight into g without clearing first.
     */
    public void repaint(Graphics g) {

        update(g);

    } // repaint

    
    /**
     * Shows four screens for 2 s each and blocks the calling thread for about 8 s. Interrupts are
     * swallowed, so the sequence always runs to the end.
     */
    public  void startupsequence(Graphics g){
    	
    	g.setColor(backLightOnColour);
		// Same window as in update(): 163 x 63 pixels from (31,33).
		g.drawRect(31, 33, 163, 63);
		g.fillRect(31, 33, 163, 63);
		g.setFont(f);
		g.setColor(Color.darkGray);
		g.drawString("888888",40,80);
		
    	try {
			Thread.sleep(2000);
		} catch (InterruptedException ignore) {
		}

    	g.setColor(backLightOnColour);
		g.fillRect(31, 33, 163, 63);
		g.setColor(Color.darkGray);
		g.drawString(" bE 21",40,80);
		
    	try {
			Thread.sleep(2000);
		} catch (InterruptedException ignore) {
		}

    	g.setColor(backLightOnColour);
		g.fillRect(31, 33, 163, 63);
		g.setColor(Color.darkGray);
		g.drawString("179567",40,80);
		
    	try {
			Thread.sleep(2000);
		} catch (InterruptedException ignore) {
		}

    	g.setColor(backLightOnColour);
		g.fillRect(31, 33, 163, 63);
		g.setColor(Color.darkGray);
		g.drawString("P-3190",40,80);
		
    	try {
			Thread.sleep(2000);
		} catch (InterruptedException ignore) {
		}

    	
    }
    
    /**
     * Overrides the default, which clears the component and calls paint(). Only the LCD window is
     * redrawn, so the frontplate around it stays untouched and does not flicker.
     */
    @Override
	public void update(Graphics g) {
        if (debug) {
            Syslog.debug("LedDisplay.update()");
        }
        if(backLightOn){
        	g.setColor(backLightOnColour);
        } else {
        	g.setColor(backLightOffColour);
        }
		// drawRect covers one pixel more than fillRect on the right and bottom. Together they
		// cover x 31..194 and y 33..96.
		g.drawRect(31, 33, 163, 63);
		g.fillRect(31, 33, 163, 63);
        // Text is dark gray on the lit backlight and black once it is off.
        if(backLightOn){
			g.setColor(Color.darkGray);
        } else {
        	g.setColor(Color.black);
        }
		g.setFont(f);
		g.drawString(gewichtString,gewichtX,gewichtY);
    } // update

    /**
     * Initialize and create all objects to be use in a LedDisplay
     */
    public void init(Container container) {

    	
    	// The backlight goes off one minute after construction.
    	backLightTimer.start();
    	

        Toolkit toolkit = getToolkit();

        if (debug) {
            Syslog.debug("toolkit = " + toolkit);
        }

        // load Diva font
        try {
		    File fontFileOnDisk = new File(fontFile);
		    if(fontFileOnDisk.exists()){
		    	try (InputStream fontIn = new FileInputStream(fontFile)) {
		    		f = Font.createFont(Font.TRUETYPE_FONT, fontIn);
		    	}
		    } else {
		    	Class<? extends LcdDisplay> displayClass = getClass();
		    	ClassLoader classLoader = displayClass.getClassLoader();
		    	try (InputStream fontStream = classLoader.getResourceAsStream(fontFile)) {
		    		f = Font.createFont(Font.TRUETYPE_FONT, fontStream);
		    	}
		    }
		    // createFont yields a 1-point font, so a real size must be derived before use.
		    f = f.deriveFont(45.0f);
		    setFont(f);
        } catch (FileNotFoundException fe) {
		    fe.printStackTrace();
		    System.out.println("FileNotFoundException.  Using serif font.");
		    setFont(new Font("Serif", Font.PLAIN, 100));
        } catch (FontFormatException fe) {
		    fe.printStackTrace();
		    System.out.println("FontFormatException.  Using serif font.");
		    setFont(new Font("Serif", Font.PLAIN, 100));
        } catch (IOException ioe) {
		    ioe.printStackTrace();
		    System.out.println("IOException.  Using serif font.");
		    setFont(new Font("Serif", Font.PLAIN, 100));
		} catch (Exception e) {
	        e.printStackTrace();
			System.out.println("Exception.  Using serif font.");
			setFont(new Font("Serif", Font.PLAIN, 100));
		}

		// Load frontplate picture from file
        // First look by default as a fileName out of current directory
        // if not found try to load the file as resource out of the classpath
	
	    File file = new File(frontplateFile);
	    // Same lookup order as the font: working directory first, then the classpath.
	    if(file.exists()){
	        if (debug) {
	            Syslog.debug("frontplateFile = " + frontplateFile);
	        }
		    frontplate = toolkit.createImage(frontplateFile);
	    } else {
	        Class<? extends LcdDisplay> displayClass = getClass();
	        ClassLoader classLoader = displayClass.getClassLoader();
	        System.out.println("frontplateFile ClassLoader = " + classLoader);
	        URL url = getClass().getClassLoader().getResource(frontplateFile);
	        System.out.println("frontplateFile URL = " + url);
	        if (debug) {
	            Syslog.debug("frontplateFile URL = " + url);
	        }
	        frontplate = toolkit.createImage(url);
	    }


        // So we have received an image object. But we need to wait until the
        // system actually loads the image. We instantiate a MediaTracker
        // object and tell it to track our image.

        mediatracker = new MediaTracker(this);
        mediatracker.addImage(frontplate, 0);

        // Wait for the image to load completely. 3 seconds max.

        try {
            // Waits at most 3 s and returns early once the image has loaded or failed.
            mediatracker.waitForAll(3000L);
            if (debug) {
                Syslog.debug("frontplate file(" + frontplateFile + ") loaded");
            }
        } catch (InterruptedException e) {
            if (debug) {
                Syslog.error("frontplate file(" + frontplateFile + ") interrupted");
            }
            e.printStackTrace();
        }

        // With a frontplate, the canvas takes the picture's size. Without one it falls back to the
        // off-screen size plus a border: (2*5*40 + 1*4*40 + 4*39) + 10 = 726 wide and (2*7 + 1*6)
        // + 10 = 30 high.
        if (!mediatracker.isErrorAny()) {
            setSize(frontplate.getWidth(this), frontplate.getHeight(this));
        } else {
            if (debug) {
                Syslog.error("Error loading frontplate file(" + frontplateFile + ") interrupted");
            }
            if (debug) {
                Syslog.error("Errors :" + mediatracker.getErrorsAny().getClass().getName());
            }

            // No frontplate: size the canvas after the off screen image

            setSize(offScreenSize.width + 2 * borderSpacing, offScreenSize.height + 2 * borderSpacing);
        }

        setBackground(backGroundColor);

        if (debug) {
            Syslog.debug("offScreenSize.width  : " + offScreenSize.width);
        }

        if (debug) {
            Syslog.debug("offScreenSize.height : " + offScreenSize.height);
        }

        if (debug) {
            Syslog.debug("init container = " + container);
        }

        // All three buffers share one size and start filled with the background colour.
        offScreenImage = container.createImage(offScreenSize.width, offScreenSize.height);

        if (debug) {
            Syslog.debug("offScreenImage :" + offScreenImage);
        }

        offScreenGraphics = offScreenImage.getGraphics();
        offScreenGraphics.setColor(backGroundColor);
        offScreenGraphics.fillRect(0, 0, offScreenSize.width, offScreenSize.height);

        offScreenImageFlash = container.createImage(offScreenSize.width, offScreenSize.height);
        offScreenGraphicsFlash = offScreenImageFlash.getGraphics();
        offScreenGraphicsFlash.setColor(backGroundColor);
        offScreenGraphicsFlash.fillRect(0, 0, offScreenSize.width, offScreenSize.height);

        offScreenImageBlink = container.createImage(offScreenSize.width, offScreenSize.height);
        offScreenGraphicsBlink = offScreenImageBlink.getGraphics();
        offScreenGraphicsBlink.setColor(backGroundColor);
        offScreenGraphicsBlink.fillRect(0, 0, offScreenSize.width, offScreenSize.height);
        // Leaves the blink buffer's pen set to the off colour for later drawing.
        offScreenGraphicsBlink.setColor(ledOffColour);

        // Asks for a repaint within 10 ms.
        repaint(10L);

    } // init


    public String about() {
        return "LedDisplay canvas by Alex Jansen 2004";
    }

    @Override
    public String toString() {
        return about();
    }


    /**
     * Only stores the flag.
     */
    public void setBlinking(boolean blinkingOn) {
        blink = blinkingOn;
    }

} // LedDisplay
