/*
 * Opens a non-resizable AWT window holding one LcdDisplay, centred at the top of the frame, so the
 * display can be viewed on its own; closing the window ends the whole JVM.
 */
package be.brivenia.javapos.dialogscalesimulator;

import be.brivenia.javapos.Syslog;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class LcdDisplayTester extends Frame {
	private static final long serialVersionUID = 1L;
	LcdDisplay lcdDisplay;
    Panel panel;

    public LcdDisplayTester() {
        super();
        initialize();
    }

    private void initialize() {
        setName("LcdDisplayTester");
        setTitle("LcdDisplayTester");
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent evt) {
                Syslog.debug("windowClosing()");
                System.exit(0);
            }
        });

        setResizable(false);
        // The frame is shown before the LcdDisplay is built because LcdDisplay's init calls
        // createImage on this frame, and AWT returns null there while the frame is not yet
        // displayable.
        setVisible(true);

        lcdDisplay = new LcdDisplay(this);
        lcdDisplay.list();

        panel = new Panel(new FlowLayout(FlowLayout.CENTER, 0, 0));
        panel.add(lcdDisplay);
        add(panel, BorderLayout.NORTH);

        // Shrinks the frame to fit the canvas size that LcdDisplay's init set from the frontplate
        // image.
        pack();
        list();

    }

    /**
     * @return the LCD display
     */
    public LcdDisplay getLcdDisplay() {
        return lcdDisplay;
    }

    public static void main(String args[]) {
        new LcdDisplayTester().show();
    }
}
