package be.brivenia.javapos.displaylink;

import be.brivenia.javapos.Syslog;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.LayoutManager;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;

/**
 * Undecorated, fixed-size frame that shows one image at the screen position taken from the
 * configuration.
 */
public class KlantendisplayWindow extends Frame{

	/** This is the default serial version UID.  */
	private static final long serialVersionUID = 1L;
	/** Current horizontal location of the upper left corner.  */
	private int xCoord;
	/** Current vertical location of the upper left corner.  */
	private int yCoord;
	/** Panels holding the graphics.  */
	private Panel panelFrame = null;
	/** Front part of the display.  */
	private Panel panelFront = null;
	/** Window to show the image.  */
	private Canvas canvas = null;
	/** Configuration properties.  */
	KlantendisplayConfiguration configuration;
	/** Should debug messages be generated.  */
	private static boolean debug = false;
		
	/**
	 * Sets the debug flag
	 * @param debug boolean indicates if debug mode is on or off
	 */
	public static void setDebug(boolean debug) {
		KlantendisplayWindow.debug  = debug;
	}

	/**
	 * When started the window will only have one center panel on which is drawn the image from the parameter.
	 * @param configuration KlantendisplayConfiguration the configurations for this klantendisplay
	 * @param image BufferedImage
	 */
	public KlantendisplayWindow(KlantendisplayConfiguration configuration, BufferedImage image) {
		super();
		this.configuration = configuration;
		xCoord = configuration.getScreenX();
		yCoord = configuration.getScreenY();
		initialize(image);
	}
	
	/**
	 * This method initializes the panels and components
	 * @param image the image to show
	 */
	private void initialize(BufferedImage image) { 
		this.addWindowListener (new WindowAdapter () { 
		public void windowClosing(WindowEvent e) {
			if(debug) Syslog.debug("windowClosing()");
			// With debug on, closing the window ends the whole JVM. Otherwise only this frame is
			// disposed.
			if(debug) System.exit(0);
			KlantendisplayWindow.this.dispose();
		}}
		); 
		this.setLayout(new BorderLayout());
		this.setLocation(xCoord,yCoord);
		this.setName("KlantendisplayWindow");
		this.setTitle("Klantendisplay Window");
		// Kept hidden while the components are assembled, then shown once after pack.
		this.setVisible(false);		  
		this.setResizable(false);
		
		// Zero gaps leave no margin around the front panel.
		panelFrame = new Panel(new FlowLayout(FlowLayout.CENTER, 0,0));
		panelFrame.setVisible(true);

		// With no layout manager, the canvas is placed by its own location and size, and the panel
		// is sized by hand below.
		panelFront = new Panel((LayoutManager)null);
		panelFront.setVisible(true);
		
		canvas = new KlantendisplaySimulatorCanvas(image);
		// Runs after the canvas is built, so it affects later canvas logging but not the
		// constructor's debug line.
		KlantendisplaySimulatorCanvas.setDebug(debug);
		canvas.setLocation(0, 0);
		
		panelFront.add(canvas);
		panelFront.setSize(canvas.getSize());
		
		panelFrame.add(panelFront);
		this.add(panelFrame,BorderLayout.CENTER);
		if(debug) Syslog.debug("panelFront  = " + panelFrame);
		if(debug) Syslog.debug("frame = " + this);
		// Must come before pack(), which makes the frame displayable; AWT refuses decoration
		// changes after that.
		this.setUndecorated(true);       	
		this.pack();
		this.setResizable(false);
		this.setVisible(true);
		// Component.list prints the component tree to System.out.
		if(debug) list();
		canvas.addMouseListener(new java.awt.event.MouseListener() {
			public void mouseReleased(java.awt.event.MouseEvent e) {}
			public void mousePressed(java.awt.event.MouseEvent e) {}
			public void mouseExited(java.awt.event.MouseEvent e) {}
			public void mouseEntered(java.awt.event.MouseEvent e) {}
			public void mouseClicked(java.awt.event.MouseEvent e) {}
		});
		// Paints once right away. getGraphics only returns a context once the frame is
		// displayable, which setVisible above ensures.
		java.awt.Graphics graphics = this.getGraphics();
		update(graphics);
		graphics.dispose();
	}

	/**
	 * flushes the draw area
	 */
	protected void flush() {
		if(debug) Syslog.debug("KlantendisplayWindow.flush()");
		// The canvas keeps the BufferedImage it was given, so anything drawn into that image shows
		// after this asynchronous repaint.
		canvas.repaint();
	}
	
}
