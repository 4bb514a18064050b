package be.brivenia.javapos.displaylink;

import be.brivenia.javapos.Syslog;

import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.image.BufferedImage;

/**
 * Draws one image at its top-left corner, with the canvas sized to that image so that it always
 * fills it.
 */
public class KlantendisplaySimulatorCanvas extends Canvas {

	private static final long serialVersionUID = 1449055367823718445L;
	private Image image;
	/**
	 * On by default. KlantendisplayWindow sets it only after constructing the canvas, so the
	 * constructor's log uses the earlier value.
	 */
	static boolean debug = true;
	
	/**
	 * sets the debug flag to print debug messages
	 * @param debug boolean indicates if debug mode is on or off
	 */
	public static void setDebug(boolean debug) {
		KlantendisplaySimulatorCanvas.debug = debug;
	}
	
	/**
	 * A Klantendisplay canvas is a graphical interface which shows an image
	 * @param image BufferedImage the image to be shown
	 */
	public KlantendisplaySimulatorCanvas(BufferedImage image) {
		this.image = image;
		if(debug) Syslog.debug("KlantendisplaySimulatorCanvas  = " + this.image);
		// The size follows the image, so a null image fails here after the debug line.
		this.setSize(image.getWidth(), image.getHeight());
		this.setVisible(true);
	}	
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.Canvas#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		if(debug) Syslog.debug("KlantendisplaySimulatorCanvas.paint()");
		//draw image at the top left corner
		g.drawImage(image,0,0, this);
	}
	
	/*
	 * (non-Javadoc)
	 * @see java.awt.Canvas#update(java.awt.Graphics)
	 */
	public void update(Graphics g) {
		if(debug) Syslog.debug("KlantendisplaySimulatorCanvas.update()");
		// Calls paint directly and skips Canvas.update's background clear, so a repaint does not
		// flash between frames.
		paint(g);
	}
	
	/**
	 * Returns information concerning this KlantendisplaySimulatorCanvas
	 * @return String Info about this class
	 */
	public String about() {
		return "KlantendisplaySimulatorCanvas by developer@vendor.example 2012";
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	public String toString() {
		return about() + " " + super.toString(); 
	}
	
}
