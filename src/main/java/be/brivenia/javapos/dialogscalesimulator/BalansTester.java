/*
 * Opens a fixed-size AWT window holding only a Balans panel, so the panel can be tried without the
 * serial simulator.
 */
package be.brivenia.javapos.dialogscalesimulator;

import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

/**
 * Test frame that shows the scale panel on its own.
 */
public class BalansTester extends Frame {
	private static final long serialVersionUID = 1L;
	Frame frame;
	

    public BalansTester() {
        super();
        initialize();
        
        frame = this;
    }

    private void initialize() {
        setName("BalansTester");
        setTitle("BalansTester");
        setEnabled(true);
        setResizable(false);

        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) { 
            	// frame is read when the window closes; the constructor has set it to this before
            	// main shows the window.
            	frame.dispose();
            }
        });

        Balans balans = new Balans( );
        add(balans);
        pack();
    }
    
    public static void main(String args[]) {
        // show is the older AWT call that makes the window visible.
        new BalansTester().show();
    }
}
