package be.brivenia.javapos.POSPrinter;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialIO;
import be.brivenia.javapos.Syslog;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.IOException;

import jpos.JposException;
import jpos.config.JposEntry;

/**
* Deze klasse bevat de SerialIO communicatie voor de
* POSPrinter controls.
*
*/
public class POSPrinterSerialIO extends SerialIO implements SerialPortEventListener {


	//Max read in een keer. We lezen dus maximaal MAXREAD karakters in een keer
	//als er meer karakters zijn dan zal een serialEvent() opgewekt worden met
	//een nieuwe hoeveelheid karakters. Hierdoor worden keer op keer maximaal
	//MAXREAD karakters in een keer gelezen.
	public final static int MAXREAD = 10;

	public POSPrinterSerialIO(JposEntry entry) throws JposException {
		super(entry);
		Syslog.debug("Constructor met JposEntry");
	}

	public POSPrinterSerialIO(SerialPort port) throws IOException {
		super(port);
		Syslog.debug("Constructor met SerialPort");
	}
	


	/**
	 * Deze methode zorgt ervoor ,dat alle registered listeners
	 * verwittigd worden dat er data gekomen is. 
	 * @param buffer -> De bytes die je wilt doorsturen 
	 * @param aantal -> Het aantal bytes uit de buffer dat doorgestuurd wordt
	 */
	private void fireInputAvailable(byte[] buffer, int aantal) {
		// All listeners receive the same copied array.
		byte[] input = new byte[aantal];
		System.arraycopy(buffer, 0, input, 0, aantal);
		Syslog.debug("aantal: " + aantal + " -> " + JavaposUtil.byteArray2HexString(input));

		synchronized (serialIOListeners) {
			for (int i = 0; i < serialIOListeners.length; i++) {
				// Empty listener slots are skipped.
				if (serialIOListeners[i] != null) {
					serialIOListeners[i].inputAvailable(input);
				}
			}
		}
	}
	
	
	/**
	 * This is what we launch when a serialEvent happens. This
	 * implements the SerialPortEventListener interface
	 */
	public synchronized void serialEvent(SerialPortEvent event) {

		Syslog.debug("type: " + event.getEventType());

		// Only DATA_AVAILABLE is handled; every other event type is logged and ignored.
		switch (event.getEventType()) {
			case SerialPortEvent.DATA_AVAILABLE:
				int lengte = 0;
				final byte[] tempBuffer = new byte[MAXREAD];
				try {
					// A read may return fewer bytes than requested, so each read continues at
					// offset lengte until MAXREAD bytes are in or nothing is available.
					while (lengte < MAXREAD && inputStream.available() > 0) {
						lengte = lengte + inputStream.read(tempBuffer, lengte, MAXREAD - lengte);
					}
					Syslog.debug("lengte: " + lengte);
					Syslog.debug("read: " + JavaposUtil.byteArray2HexString(tempBuffer, 0, lengte));

					// Listeners get only the bytes actually read, never unused buffer slots.
					fireInputAvailable(tempBuffer, lengte);

				} catch (IOException ioe) {
					// Errors are logged and not rethrown, so a failed read drops only this batch.
					Syslog.warning("IO error in SerialIO.serialEvent() " + ioe.toString());
				} catch (Exception e) {
					e.printStackTrace();
					Syslog.warning("Unknown error in SerialIO.serialEvent() " + e.toString());
				}

				break;
		}
	}




}
