/*
 * Manual test program that logs graphics and font information, then opens and claims the display.
 * It shows a font sample for each listed font, three seconds each, repeating the list until the
 * iterator is null.
 */
package be.brivenia.javapos.displaylink;

import java.util.Iterator;

import jpos.JposException;

public class KlantendisplayInfo
{
	static void kdWait( int milliseconds )
	{
		// wait requires owning the monitor it waits on, hence the lock on the current thread; an
		// interrupt only prints the trace.
		synchronized ( Thread.currentThread() )
		{
			try
			{
				Thread.currentThread().wait( milliseconds );
			}
			catch ( InterruptedException e )
			{
				e.printStackTrace();
			}
		}
	}
	
	public static void main( String[] args )
	{
		KlantendisplayGraphics.setDebug( true );
		KlantendisplayGraphics.showGraphicsInfo();
		KlantendisplayGraphics.showDeviceInfo();
		KlantendisplayGraphics.showSystemFonts();
		KlantendisplayGraphics.showTrueTypeFonts();
		Klantendisplay klantendisplay = new Klantendisplay();
		try
		{
			klantendisplay.open( "KlantendisplayElo" );
			klantendisplay.claim( 0 );
			while ( true )
			{
				Iterator i = KlantendisplayFontList.getIterator();
				if ( i == null ) break;
				while ( i.hasNext() )
				{
					klantendisplay.fontExample( (String)i.next(), "ABCDE€fghijklm0123" );
					kdWait( 3000 );
				}
			}
			klantendisplay.release();
			klantendisplay.close();
		}
		catch ( JposException e )
		{
			e.printStackTrace();
		}
	}

}
