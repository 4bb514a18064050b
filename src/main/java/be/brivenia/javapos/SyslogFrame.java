/*
 * Swing window that shows timestamped log lines in a scrolling text area. It keeps only the newest
 * maxLines lines and scrolls to the end after each append. main is a demo run with a 75-line
 * limit.
 */
package be.brivenia.javapos;

import java.awt.Container;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class SyslogFrame extends JFrame
{
	private JTextArea logging		= null;
	private JScrollPane scrollogging= null;
	/**
	 * Serializes append, trim and caret moves across logging threads.
	 */
	private Object lockObject		= new Object();
	
	private int maxLines			= 1000000;

	public SyslogFrame(int x, int y, int width, int height) {
	    init(x,y,width,height);
	}

	private void init(int x, int y, int width, int height) {
		// Grab the ContentPane
		Container cp = getContentPane();

		// frame settings
		setEnabled(true);
		setVisible(true);
		setTitle("Windows Syslog");
		setName("Windows Syslog");
		// Closing the window does nothing, so log output stays visible.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		setBounds(x, y, width, height);
		setResizable(true);

		// add a scroll pane with a text area for the logging
		logging = new JTextArea();
		scrollogging = new JScrollPane(logging);
		cp.add(scrollogging);
		logging.setVisible(true);
		show();
	}
	
	public void println(String lijn) {
		boolean gelukt				= false;
		int teller					= 0;
		// Repeats until the append, trim and scroll succeed, printing each failure to stderr.
		while (!gelukt) {
		    try {
		    	synchronized (lockObject) {
					logging.append(new Date().toString() + " -> " + lijn + "\n");
					if (logging.getLineCount() > maxLines) {
						logging.getDocument().remove(
							logging.getLineStartOffset(0), 
							logging.getLineStartOffset(logging.getLineCount() - maxLines));
					}
					// Caret at the very end keeps the newest line in view.
					logging.setCaretPosition(logging.getLineEndOffset(logging.getLineCount() - 1));
					gelukt = true;
		    	}
		    } catch (Exception e) {
		    	System.err.println(e);
		    } catch (Throwable t) {
		    	System.err.println("loggen mislukt (poging " + teller + "): " + new Date().toString() + " -> " + lijn + "\n");
		    	
		    }
		}
	}

	public void setMaxLines(int i) {
		maxLines = i;
	}
	
	public void setMinimized() {
		setState(JFrame.ICONIFIED);
	}
	
	public static void main(String[] args)
	{
		SyslogFrame syslog = new SyslogFrame(100,200,500,400);
		syslog.setMaxLines(75);
		syslog.println("Test");
		
		for (int i = 0; i < 100; i++) {
			syslog.println("Test " + i);
    		try {
    			Thread.sleep(250);
    		} catch (InterruptedException e) {}
		}
		
		try {
			Thread.sleep(10000);
		} catch (InterruptedException e) {}
		
		for (int i = 0; i < 50; i++) {
			syslog.println("Test2 " + i);
    		try {
    			Thread.sleep(250);
    		} catch (InterruptedException e) {}
		}
		
	}
}
