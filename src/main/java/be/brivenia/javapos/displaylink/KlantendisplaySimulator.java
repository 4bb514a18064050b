/*
 * Window that mirrors the customer display on screen, placed at the position given by the
 * configuration. It wraps the shared BufferedImage in a canvas nested inside two panels. It draws
 * nothing itself: KlantendisplayGraphics draws into the image and then calls flush, which only
 * repaints the canvas.
 */
package be.brivenia.javapos.displaylink;

import be.brivenia.javapos.Syslog;

import java.awt.BorderLayout;
import java.awt.Panel;
import java.awt.image.BufferedImage;

/* twee paneeltjes : panel frame voor mooi titeltje, en het panel front waarop de pixels verwezenlijkt zullen worden.
 */

public class KlantendisplaySimulator extends java.awt.Frame
{
    private static final long serialVersionUID = 1L;
    private int xCoord = 0;
	private int yCoord = 0;

    private Panel panelFrame = null;
    private Panel panelFront = null;
    private java.awt.Canvas canvas = null;

    KlantendisplayConfiguration configuration;

    /**
     * KlantendisplayGraphics sets this after the constructor returns, so initialize sees the value
     * from earlier calls.
     */
    private static boolean debug = false;

    public static void setDebug( boolean debug )
    {
    	KlantendisplaySimulator.debug = debug;
    }

    public KlantendisplaySimulator( KlantendisplayConfiguration configuration, BufferedImage image )
    {
        super();
        this.configuration = configuration;
        xCoord = configuration.getPositionX();
        yCoord = configuration.getPositionY();
        initialize( image );
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initialize( BufferedImage image )
    {
    	addWindowListener( new java.awt.event.WindowAdapter()
    	{
    	    @Override
			public void windowClosing( java.awt.event.WindowEvent e )
    	    {
    	    	// In debug mode, closing the window ends the whole JVM; otherwise only this window
    	    	// is released.
    	    	if ( debug )
    	    	{
    	    		Syslog.debug( "windowClosing()" );
    	    		System.exit( 0 );
    	    	}
    	    	else
    	    	{
    	    		dispose();
    	    	}
    	    }
    	});
    	setLayout( new BorderLayout() );
    	setLocation( xCoord, yCoord );
    	setName( "KlantendisplaySimulator" );
    	setTitle( "Klantendisplay Simulator" );
    	setResizable(false);
      
    	panelFrame = new Panel( new java.awt.FlowLayout( java.awt.FlowLayout.CENTER, 0, 0 ) );

    	panelFrame.setVisible( true );

    	// No layout manager, so the canvas keeps its 0,0 location and the panel is given the
    	// canvas size explicitly.
    	panelFront = new Panel( null );
    	panelFront.setVisible( true );
    	
    	canvas = new KlantendisplaySimulatorCanvas( image );
    	KlantendisplaySimulatorCanvas.setDebug( debug );
    	canvas.setLocation( 0, 0 );
    	
    	panelFront.add( canvas );
    	panelFront.setSize( canvas.getSize() );

    	panelFrame.add( panelFront );
    	
    	add( panelFrame, "Center" );
      
    	if ( debug ) Syslog.debug( "panelFront  = " + panelFrame );
    	if ( debug ) Syslog.debug( "frame = " + this );
    	
    	// pack sizes the frame around the panels so the window fits the image.
    	pack();
    	
        this.setResizable( false );
    	setVisible( true );
    	if ( debug ) list();
    	canvas.addMouseListener( new java.awt.event.MouseListener()
    	{
			public void mouseClicked( java.awt.event.MouseEvent e )
    		{
    			if ( debug )Syslog.debug( "Mouse clicked on Simulator : X=" +e.getX() + ", Y="+e.getY() );
    		}
   	
			public void mouseEntered( java.awt.event.MouseEvent e ) {}
   	
			public void mouseExited( java.awt.event.MouseEvent e ) {}
   	
			public void mousePressed( java.awt.event.MouseEvent e ) {}
   	
			public void mouseReleased( java.awt.event.MouseEvent e ) {}
      });
    	// Forces an immediate paint so the initial image shows without waiting for a flush.
    	update( getGraphics() );
    }
    
    protected void flush()
    {
    	if ( debug ) Syslog.debug( "KlantendisplaySimulator.flush()" );
    	// repaint is asynchronous; the canvas redraws on the AWT event thread some time after
    	// flush returns.
    	canvas.repaint();
    }
}
