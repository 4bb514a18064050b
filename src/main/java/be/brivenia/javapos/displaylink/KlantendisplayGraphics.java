/*
 * Renders a customer display screen into an off-screen BufferedImage. It then pushes that image to
 * the physical device, to a simulator window, or to both. A caller builds a platform subclass and
 * must call setConfiguration before anything flushes. showMap takes a map from entry names to
 * texts, looks up each name in the XML layout, draws text, lines, rectangles, borders or images
 * into the shared Graphics in the map's key order, and then flushes once. All drawing goes through
 * the single Graphics g, so a colour or font set by one step stays in effect for the next; the
 * static info methods only log when debug is on.
 */
package be.brivenia.javapos.displaylink;

import be.brivenia.javapos.Syslog;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.Image;
import java.awt.ImageCapabilities;
import java.awt.MediaTracker;
import java.awt.Toolkit;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.io.File;
import java.net.URL;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;

/**
 * Subclasses choose the image size and type through the constructor and supply the device name and
 * description.
 */
abstract class KlantendisplayGraphics
{
    /* define debugging on or off */
    static boolean debug = false;
    
    /* configuration */
    protected KlantendisplayConfiguration configuration;
    
    /* common bufferedImage across all subtypes */
	protected BufferedImage bufferedImage;
	/* graphics is also common accross all subtypes */
	protected Graphics g;
	/* simulator is used on all platforms too */
	protected KlantendisplaySimulator simulator;
	/* the thread that does the real work */
	ShowMapThreadOnDisplay showMapThread;
	
	/* to activate / deactivate debugging */
	public static void setDebug(boolean debug)
	{
		KlantendisplayGraphics.debug = debug;
	}

	/* constructor only instanciates the bufferedImage inside this graphics instance
	 * the rest will be done by setConfiguration, that needs to be called after construction
	 */
	protected KlantendisplayGraphics( int horizontalPixels, int verticalPixels, int bufferimangeType )
	{
		// The image size is fixed here; clear uses the image's own size, while fontExample assumes
		// 800 by 480.
		bufferedImage = new BufferedImage( horizontalPixels, verticalPixels, bufferimangeType );
		g = bufferedImage.getGraphics();
	}
	
	/* this is the second part of constructor and has to be called after construction */
	public void setConfiguration( KlantendisplayConfiguration configuration )
	{
		// Must run before any call that flushes, because flush reads configuration without a null
		// check.
		this.configuration = configuration;
		if ( configuration.getSimulatorEnabled() && configuration.getSimulator() != null )
		{
			// The simulator gets this same BufferedImage instance, so a repaint shows whatever has
			// been drawn through g.
			simulator = new KlantendisplaySimulator( configuration, bufferedImage );
			// Debug is passed on only after the simulator is built, so its constructor still sees
			// the earlier flag.
			KlantendisplaySimulator.setDebug( debug );
		}
	}
	
	abstract String getPhysicalDeviceDescription();
	abstract String getPhysicalDeviceName();
	
	/**
	 * Takes the font from the font map for the entry and the position and colours from its
	 * properties; positionText then handles alignment and decoration.
	 */
	private void addText( KlantendisplayEntry entry, String text )
	{
		if ( debug ) Syslog.debug( "KlantendisplayGraphics.addText(" + entry.getName() + "," + text + ")" );
		
		KlantendisplayFont font = KlantendisplayXml.searchFontMap( entry ); 
		if ( debug ) Syslog.debug( "KlantendisplayGraphics.addText(" + entry.getName() + "," + text + ") with font : " + font.getFontName() );

		int x = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_X );
		int y = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_Y );
		Color foreground = entry.getPropertyAsColor( KlantendisplayProperty.COLOR_FOREGROUND );
		// Background defaults to the foreground colour and is only used by positionText for the
		// underline and strike-through bars. Without a background property, those bars therefore
		// match the text colour.
		Color background = foreground; 
		if ( entry.hasProperty( KlantendisplayProperty.COLOR_BACKGROUND ) )
		{
			background = entry.getPropertyAsColor( KlantendisplayProperty.COLOR_BACKGROUND );
		}

		g.setFont( font );

		g.setColor( foreground );
		
		// May be null when the entry has no alignment; positionText treats that as left.
		String alignString = entry.getProperty( KlantendisplayProperty.POSITION_ALIGN );
		
		positionText( x, y, alignString, background, font.underline, font.strikeThrough, text );
	}
	
	/**
	 * Draws a frame by filling the whole rectangle with the foreground, then the inner part with
	 * the background. Example: x=10, width=100, border=3 gives an inner fill from x=13 with width
	 * 94, leaving a 3-pixel ring.
	 */
	private void addBorder( KlantendisplayEntry entry )
	{
		int x = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_X );
		int y = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_Y );
		int width = entry.getPropertyAsPosition( KlantendisplayProperty.SIZE_WIDTH );
		int heigth = entry.getPropertyAsPosition( KlantendisplayProperty.SIZE_HEIGTH );
		int border = entry.getPropertyAsWidth( KlantendisplayProperty.BORDER_WIDTH );
		Color foreground = entry.getPropertyAsColor( KlantendisplayProperty.COLOR_FOREGROUND );
		Color background = entry.getPropertyAsColor( KlantendisplayProperty.COLOR_BACKGROUND );

		g.setColor( foreground );
		g.fillRect( x, y, width, heigth );
		
		g.setColor( background );
		g.fillRect( x + border, y + border, width - ( border*2 ), heigth - ( border*2 ) );	
	}
	
	/**
	 * Solid fill in the foreground colour only; no background property is read.
	 */
	private void addRectangle( KlantendisplayEntry entry )
	{
		int x = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_X );
		int y = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_Y );
		int width = entry.getPropertyAsPosition( KlantendisplayProperty.SIZE_WIDTH );
		int heigth = entry.getPropertyAsPosition( KlantendisplayProperty.SIZE_HEIGTH );
		Color foreground = entry.getPropertyAsColor( KlantendisplayProperty.COLOR_FOREGROUND );

		g.setColor( foreground );
		g.fillRect( x, y, width, heigth );
	}
	
	private void addLine( KlantendisplayEntry entry )
	{
		int x1 = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION1_X );
		int y1 = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION1_Y );
		int x2 = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION2_X );
		int y2 = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION2_Y );
		Color foreground = entry.getPropertyAsColor( KlantendisplayProperty.COLOR_FOREGROUND );

		g.setColor( foreground );
		g.drawLine( x1, y1, x2, y2 );
	}
	
	/**
	 * Loads an image from a file path, or from the classpath when no such file exists, and draws
	 * it unscaled with its top-left corner at the entry's position.
	 */
	private void addImage( KlantendisplayEntry entry )
	{
		int x = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_X );
		int y = entry.getPropertyAsPosition( KlantendisplayProperty.POSITION_Y );
		String filename = entry.getProperty( KlantendisplayProperty.FILE_NAME );

		Toolkit toolkit = Toolkit.getDefaultToolkit();
		if ( debug ) Syslog.debug( "toolkit = " + toolkit );
		// Any exception from loading or drawing is caught below, so one bad image entry does not
		// stop the rest of the map.
		try
		{
			File file = new File( filename );
			Image image = null;
			if ( file.exists() )
			{
				if ( debug ) Syslog.debug( "image filename = " + filename );
				image = toolkit.createImage( filename );
			}
			else
			{
				/* not a file on disk: look it up on the classpath */
				URL url = this.getClass().getClassLoader().getResource( filename );
				if ( debug ) Syslog.debug( "image URL = " + url );
				image = toolkit.createImage( url );
			}
			// MediaTracker blocks until the asynchronously produced Toolkit image has loaded; the
			// Canvas only serves as the tracker's component.
			MediaTracker mediatracker = new MediaTracker( new Canvas() );
		    mediatracker.addImage( image, 0 );
		    try
			{
				// Waits at most 5000 ms, then continues to the error check either way.
				mediatracker.waitForAll( 5000 );
				if ( debug ) Syslog.debug( "image filename(" + filename + ") loaded" );
			}
			catch ( InterruptedException ie )
			{
				if ( debug ) Syslog.error( "image filename(" + filename + ") interrupted/n" + ie );
				ie.printStackTrace();
			}
			// Draws only when loading reported no error; otherwise the entry is left out.
			if ( !mediatracker.isErrorAny() ) 
			{
		    	g.drawImage( image, x, y, (ImageObserver) null );
			}
			else
			{
				if ( debug ) Syslog.error( "Error loading image file(" + filename + ") interrupted" );
			}
		}
		catch ( Exception ex )
		{
			if ( debug ) Syslog.debug( "image draw failed : " + filename + "\n" + ex );
			ex.printStackTrace();
		}
	}
	
	
	/* draws the map on the display in a separate thread and waits for it to finish.
	 * Note that the map can be of different kinds
	 * an entry in the xml technical file can be of different kinds as well.
	 */
	public void showMap( Map<String,String> screenMap )
	{
		try
		{
			// Drawing runs on a new thread, but join makes showMap block until that thread has
			// drawn and flushed.
			showMapThread = new ShowMapThreadOnDisplay( screenMap, this );
			showMapThread.start();
			showMapThread.join();
		}
		catch ( InterruptedException e )
		{
			// If the waiting thread is interrupted, showMap logs and returns while the drawing
			// thread may still be running.
			Syslog.error( "KlantendisplayGraphics.showMap(..): " + e.getMessage() );
		}
		
	}

	/* font example: draws the text with the given font in several sizes */
	public void fontExample( String fontName, String text )
	{
		// Draws a sample sheet on an 800 by 480 area: black fill, then a white 1-pixel outline
		// inset by one so its right and bottom edges land on 799 and 479.
		if ( debug ) Syslog.debug( "KlantendisplayGraphics.fontExample(" + fontName + "," + text + ")" );
		int x = 0;
		int y = 0;
		int width = 800;
		int heigth = 480;
		Color background = new Color( 0, 0, 0 );
		g.setColor( background );
		g.fillRect( x, y, width, heigth );
		Color foreground = new Color( 255, 255, 255 );
		g.setColor( foreground );
		g.drawRect( x, y, width-1, heigth-1);

		// Each line's baseline lies one font size below the previous one: 28, +20 = 48, +24 = 72,
		// and so on down to 412 and 472 for the two 60-point lines.
		Font font = new Font( fontName, Font.PLAIN, 16 );
		g.setFont( font );
		positionText( 10, 28, KlantendisplayProperty.LEFT, foreground, false, false, "16 : " + text );
		
		font = new Font( fontName, Font.PLAIN, 20 );
		g.setFont( font );
		positionText( 10, 48, KlantendisplayProperty.LEFT, foreground, false, false, "20 : " + text );

		font = new Font( fontName, Font.PLAIN, 24 );
		g.setFont( font );
		positionText( 10, 72, KlantendisplayProperty.LEFT, foreground, false, false, "24 : " + text );

		font = new Font( fontName, Font.PLAIN, 28 );
		g.setFont( font );
		positionText( 10, 100, KlantendisplayProperty.LEFT, foreground, false, false, "28 : " + text );

		font = new Font( fontName, Font.PLAIN, 32 );
		g.setFont( font );
		positionText( 10, 132, KlantendisplayProperty.LEFT, foreground, false, false, "32 : " + text );

		font = new Font( fontName, Font.PLAIN, 36 );
		g.setFont( font );
		positionText( 10, 168, KlantendisplayProperty.LEFT, foreground, false, false, "36 : " + text );
		
		font = new Font( fontName, Font.PLAIN, 40 );
		g.setFont( font );
		positionText( 10, 208, KlantendisplayProperty.LEFT, foreground, false, false, "40 : " + text );

		// The font name is drawn right-aligned, ending at x=789, in the 40-point font still set
		// from the line above.
		positionText( 789, 42, KlantendisplayProperty.RIGHT, foreground, false, false, fontName );
		
		font = new Font( fontName, Font.PLAIN, 44 );
		g.setFont( font );
		positionText( 10, 252, KlantendisplayProperty.LEFT, foreground, false, false, "44 : " + text );

		font = new Font( fontName, Font.PLAIN, 48 );
		g.setFont( font );
		positionText( 10, 300, KlantendisplayProperty.LEFT, foreground, false, false, "48 : " + text );

		font = new Font( fontName, Font.PLAIN, 52 );
		g.setFont( font );
		positionText( 10, 352, KlantendisplayProperty.LEFT, foreground, false, false, "52 : " + text );
		
		font = new Font( fontName, Font.PLAIN, 60 );
		g.setFont( font );
		if ( debug ) Syslog.debug( "KlantendisplayGraphics.fontExample() with font : " + font.getFontName( Locale.ENGLISH ) + "; bold : " + font.isBold() + "     " );
		positionText( 10, 412, KlantendisplayProperty.LEFT, foreground, false, false, "60 : " + text );

		// Same size as the previous line but bold, so plain and bold of one family can be
		// compared.
		font = new Font( fontName, Font.BOLD, 60 );
		g.setFont( font );
		if ( debug ) Syslog.debug( "KlantendisplayGraphics.fontExample() with font : " + font.getFontName( Locale.ENGLISH ) + "; bold : " + font.isBold() + "     " );
		positionText( 10, 472, KlantendisplayProperty.LEFT, foreground, false, false, "60 : " + text );
		
		// Unlike showMap, this flushes on the calling thread.
		flush();
	}
	

	
	/**
	 * Draws text at baseline y with optional bars under and through it; x is the left edge, the
	 * centre or the right edge depending on the alignment. The bar colour stays set on g
	 * afterwards.
	 */
	private void positionText( int x, int y, String alignString, Color lineColor, boolean underline, boolean strikeThrough, String text )
	{
		// Width of the text in the font currently set on g; it decides the shift for right and
		// center alignment.
		int textWidth = g.getFontMetrics().stringWidth( text ); 
		// Strike-through offset above the baseline is half the ascent minus the descent. Example:
		// ascent 20 and descent 5 give 5, so the bar starts 5 pixels above the baseline.
		int textHeight = g.getFontMetrics().getAscent() / 2 - g.getFontMetrics().getDescent();
		// Both the underline gap and the bar thickness grow with the font height. Example: height
		// 30 gives an offset of 2+1=3 and a thickness of 1+1=2.
		int underlineOffset = 2 + g.getFontMetrics().getHeight()/20;
		int lineWidth = 1 + g.getFontMetrics().getHeight()/20;
		// Null becomes empty so the equalsIgnoreCase calls below can run, and it then falls
		// through to left.
		if ( alignString == null ) alignString = "";
		if ( alignString.equalsIgnoreCase( KlantendisplayProperty.RIGHT ) )
		{
			// The text ends at x. Example: width 120 at x=789 starts at 669.
			g.drawString( text, x - textWidth, y );
			g.setColor( lineColor );
			if ( underline ) g.fillRect( x - textWidth, y + underlineOffset, textWidth, lineWidth );
			if ( strikeThrough ) g.fillRect( x - textWidth, y - textHeight, textWidth, lineWidth );
		}
		else if ( alignString.equalsIgnoreCase( KlantendisplayProperty.CENTER ) )
		{
			// Integer division, so for an odd width the extra pixel lies right of x.
			g.drawString( text, x - textWidth/2, y );
			g.setColor( lineColor );
			if ( underline ) g.fillRect( x - ( textWidth / 2 ), y + underlineOffset, textWidth, lineWidth );
			if ( strikeThrough ) g.fillRect( x - ( textWidth / 2 ), y - textHeight, textWidth, lineWidth );
		}
		else //left or anything else will give this
		{
			g.drawString( text, x, y );
			g.setColor( lineColor );
			if ( underline ) g.fillRect( x, y + underlineOffset, textWidth, lineWidth );
			if ( strikeThrough ) g.fillRect( x, y - textHeight, textWidth, lineWidth );
		}
	}

	/**
	 * Sends the image to the real device only when the configuration enables it, choosing the
	 * Linux or Windows variant by operating system. It then repaints the simulator when one
	 * exists, and both can happen in the same call.
	 */
	private void flush()
	{
		if ( configuration.getEnabled() )
		{
			if ( KlantendisplayXml.isLinuxOperatingSystem() ) flushLinux();
			else flushWindows();
		}
		if ( configuration.getSimulatorEnabled() && simulator != null ) simulator.flush();
	}
	
	/* these two methods are overriden in the descendant classes  in order to issue the correct flush command on each platform */
	protected abstract void flushLinux();
	protected abstract void flushWindows();
	/* clears the screen: the whole image black, flushed as showMap does */
	public void clear()
	{
		g.setColor( Color.BLACK );
		// Uses the buffer's own dimensions, so it covers the whole image whatever size the
		// subclass chose.
		g.fillRect( 0, 0, bufferedImage.getWidth(), bufferedImage.getHeight() );
		flush();
	}
	/* shows the standby screen: the entry StartupScreen of klantendisplay.xml */
	public void sleep()
	{
		// LinkedHashMap keeps insertion order; the value is null because only text entries read
		// the map value.
		Map<String,String> standby = new java.util.LinkedHashMap<String,String>();
		standby.put( "StartupScreen", null );
		// Goes through showMap, so the standby screen is drawn over the current contents without
		// clearing first.
		showMap( standby );
	}
	/*=== INFO methods, mainly for debugging ===================================================================*/
	
	static void showGraphicsInfo()
	{
		// A fresh 800 by 480 image with its own Graphics, independent of any instance, used only
		// to report their classes.
		BufferedImage image = new BufferedImage( 800, 480, BufferedImage.TYPE_INT_ARGB );
		Graphics g = image.getGraphics();
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		if ( debug ) Syslog.debug( "                                                   " );
		if ( debug ) Syslog.debug( "Graphics INFO :                                    " );
		if ( debug ) Syslog.debug( "===============                                    " );
		if ( debug ) Syslog.debug( "GraphicsEnvironment   = " + ge + "   " );
		if ( debug ) Syslog.debug( "headless              = " + ge.isHeadlessInstance() + "   " );
		if ( debug ) Syslog.debug( "image                 = " + image + "   " );
		if ( debug ) Syslog.debug( "graphics              = " + g + "   " );
		if ( debug ) Syslog.debug( "producer              = " + image.getSource() + "   " );
		if ( debug ) Syslog.debug( "                                            " );
	}

	static void showSystemFonts()
	{	
		if ( debug ) Syslog.debug( "                                                          " );
		if ( debug ) Syslog.debug( "SYSTEM FONTS :                                            " );
		if ( debug ) Syslog.debug( "===============                                           " );
		if ( debug ) Syslog.debug( "                                                          " );
		// AWT's logical font names, whereas showTrueTypeFonts lists the installed families and
		// fonts.
		String[] fontNames = Toolkit.getDefaultToolkit().getFontList(); 
		for ( int i = 0, j = fontNames.length; i < j; i++ )
		{
			if ( debug ) Syslog.debug( " " + fontNames[i] + "   " );
		}
	}

	static void showTrueTypeFonts()
	{
		if ( debug ) Syslog.debug( "                                                          " );
		if ( debug ) Syslog.debug( "TRUE TYPE FONTS :                                         " );
		if ( debug ) Syslog.debug( "=================                                         " );
		if ( debug ) Syslog.debug( "                                                          " );
		GraphicsEnvironment gfxEnv = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String[] fontNames = gfxEnv.getAvailableFontFamilyNames();
		for ( int i = 0, j = fontNames.length; i < j; i++ )
		{
			if ( debug ) Syslog.debug(" font Family : "  + fontNames[i] + "   " );
		}
		
		Font[] fonts = gfxEnv.getAllFonts();
		for ( Font f : fonts )
		{
			// Also reports whether each font can draw the euro sign, which the sample text in
			// KlantendisplayInfo contains.
			if ( debug ) Syslog.debug(" = " + f.getFontName( Locale.ENGLISH ) + "; family:" + f.getFamily() + "; contains € glyph:" + f.canDisplay( '\u20ac' ) + "; bold:" + f.isBold() + "; italic:" + f.isItalic() );
		}

		if ( debug ) Syslog.debug( "                                                          " );
		fontNames = GraphicsEnvironment.getLocalGraphicsEnvironment().getAvailableFontFamilyNames();
		for (int i = 0, j = fontNames.length;  i < j; i++)
		{
			if ( debug ) Syslog.debug(" $- " + fontNames[i] + "   " );
		}
	
	}

	public static void showDeviceInfo()
	{
		if ( debug ) Syslog.debug( "                                                          " );
		if ( debug ) Syslog.debug( "Graphical Devices :                                       " );
		if ( debug ) Syslog.debug( "===================                                       " );
		if ( debug ) Syslog.debug( "                                                          " );
		// Screen devices are only queried when the environment is not headless.
		if ( GraphicsEnvironment.isHeadless() )
		{
			if ( debug ) Syslog.debug( " no devices available because system is headless !!!      " );
			if ( debug ) Syslog.debug( "                                                          " );
		}
		else
		{
			GraphicsDevice[] gdarray = GraphicsEnvironment
					.getLocalGraphicsEnvironment().getScreenDevices();
			for ( int item = 0; item < gdarray.length; item++ )
			{
				if ( debug ) Syslog.debug( "graphics device : " + item + " = " + gdarray[item].toString() + "   " );
	
				GraphicsConfiguration[] gc = gdarray[item]
						.getConfigurations();
				for ( int itemC = 0; itemC < gc.length; itemC++ )
				{
					if ( debug ) Syslog.debug( "   graphics device Configuration :" + item + " = " + gc[itemC].toString() + "   " );
					if ( debug ) Syslog.debug( "      device            : " + gc[itemC].getDevice().toString() + "   " );
					if ( debug ) Syslog.debug( "      colormodel        : " + gc[itemC].getColorModel().toString() + "   " );
					if ( debug ) Syslog.debug( "      bounds : " + gc[itemC].getBounds().toString() + "   " );
					if ( debug ) Syslog.debug( "      imagecapabilities : " + gc[itemC].getImageCapabilities() + "   " );
					ImageCapabilities ic = gc[itemC].getImageCapabilities();
	
					if ( debug ) Syslog.debug( "         volatile       : " + ic.isTrueVolatile() + "   " );
					if ( debug ) Syslog.debug( "         acellerated    : " + ic.isAccelerated() + "   " );
				}
			}
		}
	}

	public static void main( String[] args )
	{
		// Debug is switched on first because every info method logs only while it is set.
		setDebug( true );
		showGraphicsInfo();
		showDeviceInfo();
		showSystemFonts();
		showTrueTypeFonts();
	}

	/*=== END INFO methods ===================================================================================*/

/* the thread that does the real work when showing the map */
class ShowMapThreadOnDisplay extends Thread
{
	/**
	 * Taken when the thread object is created, so the logged duration also covers thread start-up.
	 */
	long time = System.currentTimeMillis();
	/**
	 * Despite the name, this is the owning KlantendisplayGraphics; its private drawing methods are
	 * reachable because this class is nested inside it.
	 */
	KlantendisplayGraphics g;
	Map<String,String> map;
	
	ShowMapThreadOnDisplay( Map<String,String> screenMap, KlantendisplayGraphics g )
	{
		map = screenMap;
		this.g = g;
	}
	
    @Override
    public void run()
    {
		String text = null;
		String entryName = null;
		// Entries are drawn in the map's key order, so later entries paint over earlier ones where
		// they overlap.
		Iterator<String> i = map.keySet().iterator();
		while ( i.hasNext() )
		{
			entryName = i.next();
			KlantendisplayEntry entry = KlantendisplayXml.searchEntryMap( entryName );
			// Names missing from the layout are skipped, and the error is logged only in debug
			// mode.
			if ( entry == null )
			{
				if ( debug ) Syslog.error( "Entry : " + entryName + " is not found in the file : klantendisplay.xml" );
			}
			else
			{
				if ( debug ) Syslog.debug( "entryName = " + entryName );
				// Type codes outside 1 to 5 are ignored.
				switch ( entry.getTypeAsInt() )
				{
					case 1 : // text
						// Only text entries use the map value.
						text = map.get( entryName );
						g.addText( entry, text ); 
						break;						
					case 2 : // line
						g.addLine( entry ); 
						break;						
					case 3 : // rectangle
						g.addRectangle( entry ); 
						break;						
					case 4 : // border
						g.addBorder( entry ); 
						break;						
					case 5 : // image
						g.addImage( entry ); 
						break;						
					default : 
						break;
				}
			}
		}
		// One flush after all entries, so the device receives the finished screen rather than each
		// step.
		g.flush();
		// entryName is the last key iterated, whether or not it was found.
		if ( debug ) Syslog.debug ( "ShowMapThread.run() (Last entry: " + ( entryName == null ? "NULL" : entryName ) + ") took " + ( System.currentTimeMillis() - time ) + " milliseconds" ); 
    }
}
	
}
