package be.brivenia.javapos;

import be.brivenia.javapos.comm.InfocoCommDriver;

import gnu.io.CommPortIdentifier;
import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;
import gnu.io.UnsupportedCommOperationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;

/**
 * Basis-klasse die de basis functionaliteit-dingen voorziet voor pos-devices,
 * die op seriele poort worden aangesloten.
 */
public abstract class SerialIO
		implements SerialPortEventListener {
	/**
	 * Subclasses read incoming bytes from these fields; with the JposEntry constructor they stay
	 * null when no port is returned for the configured name.
	 */
	protected CommPortIdentifier portId			= null;
	
	protected InputStream inputStream			= null;
	protected OutputStream outputStream			= null;
	protected SerialPort serialPort				= null;
	
	/**
	 * One slot only: addEventListener rejects a second listener. The array itself is the lock for
	 * add and fire, so the field must not be reassigned.
	 */
	protected SerialIOListener[] serialIOListeners = new SerialIOListener[] {null};
	
	/**
	 * Port settings come from the JposEntry. Missing properties default to 9600 baud, 8 data bits,
	 * 1 stop bit, even parity and no flow control.
	 */
	public SerialIO(JposEntry jposEntry)
	throws JposException {
		String	port		=	null;
		int		baud		=	9600;
		int		dataBits	=	8;
		int		stopBits	=	1;
		int		parity		=	SerialPort.PARITY_EVEN;
		int		flowControl	=	SerialPort.FLOWCONTROL_NONE;

		if (jposEntry.hasPropertyWithName("Port")) {
			port	= jposEntry.getProp("Port").getValueAsString();
		}

		// Values must be decimal integers; a non-numeric property makes Integer.parseInt throw
		// NumberFormatException out of the constructor.
		if (jposEntry.hasPropertyWithName("Baud")) {
			baud = Integer.parseInt(jposEntry.getProp("Baud").getValueAsString());
		}
		
		if (jposEntry.hasPropertyWithName("DataBits")) {
			dataBits	= Integer.parseInt(jposEntry.getProp("DataBits").getValueAsString());
		}

		if (jposEntry.hasPropertyWithName("StopBits")) {
			stopBits= Integer.parseInt(jposEntry.getProp("StopBits").getValueAsString());
		}
		
		// Parity and FlowControl are taken as raw ints, so the configured numbers must equal the
		// SerialPort PARITY_ and FLOWCONTROL_ constants.
		if (jposEntry.hasPropertyWithName("Parity")) {
			parity	= Integer.parseInt(jposEntry.getProp("Parity").getValueAsString());
		}
		
		if (jposEntry.hasPropertyWithName("FlowControl")) {
			flowControl	= Integer.parseInt(jposEntry.getProp("FlowControl").getValueAsString());
		}
		
		serialPort	=	InfocoCommDriver.getSerialPort(port);
		
		if (serialPort != null) {
			try {
				inputStream = serialPort.getInputStream();
				Syslog.debug("getInputStream gelukt");
			} catch (IOException e) {
				// Waarschuwing opdat tegelijkertijd in de syslog wordt geschreven
				Syslog.warning(e.toString());
				serialPort.close();
				// Gooi de exception door naar de laag hierboven
				throw new JposException(112,
												" error: cannot open physically port, '" + port + "': input stream not available" + e.getMessage());
			}
			// The listener is registered before notifyOnDataAvailable is switched on, so the first
			// data event already has a receiver.
			try {
				serialPort.addEventListener(this);
				Syslog.debug("addEventListener gelukt");
			} catch (TooManyListenersException e) {
				// Waarschuwing opdat tegelijkertijd in de syslog wordt geschreven
				Syslog.warning(e.toString());
				serialPort.close();
				// Gooi de exception door naar de laag hierboven
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
												" error: cannot open port logically, '" + port + "': too many listeners in use " + e.getMessage());
			}
			try {
				outputStream = serialPort.getOutputStream();
				Syslog.debug("getOutputStream gelukt");
			} catch (IOException e) {
				// Waarschuwing opdat tegelijkertijd in de syslog wordt geschreven
				Syslog.warning(e.toString());
				serialPort.close();
				// Gooi de exception door naar de laag hierboven
				throw new JposException(112,
												" error: cannot open physically port, '" + port + "': output stream not available" + e.getMessage());
			}
			try {
				serialPort.setSerialPortParams(baud,
						   dataBits,
						   stopBits,
						   parity);
				serialPort.setFlowControlMode(flowControl);
				// Enabled last, after the line parameters are set, so serialEvent is only raised
				// for a fully configured port.
				serialPort.notifyOnDataAvailable(true);
			} catch (UnsupportedCommOperationException e) {
				// Waarschuwing opdat tegelijkertijd in de syslog wordt geschreven
				Syslog.warning("UnsupportedCommOperationException " + e.toString());
				serialPort.close();
				// Gooi de exception door naar de laag hierboven
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
												" error: cannot open port logically, '" + port + "': cannot set port parameter " + e.getMessage());
			}
		}
	}

	/**
	 * Sets up the SerialIO, init the streams,
	 * register with an existing portObject
	 */
	protected SerialIO(SerialPort serialPort)
	throws IOException {
		Syslog.debug("constructor met serialPort");
		this.serialPort	=	serialPort;
		inputStream		=	serialPort.getInputStream();
		outputStream	=	serialPort.getOutputStream();
	}
	
	public SerialPort serialPort() {
		return serialPort;
	}

	/**
	 * Notification and the event listener are removed before the streams and the port are closed.
	 * If a close throws IOException, the later steps are skipped and the remaining fields keep
	 * their values.
	 */
	public void close() {
		try {
			serialPort.notifyOnDataAvailable(false);
			serialPort.removeEventListener();
			inputStream.close();
			inputStream	= null;
			outputStream.close();
			outputStream= null;
			serialPort.close();
			serialPort	= null;
		} catch (IOException e) {
			Syslog.warning("Error SerialIO.close() " + e.toString());
		}
	}
	
	private void fireInputAvailable(byte[] buffer,int aantal) {
		synchronized (serialIOListeners) {
			for (int index = 0; index < serialIOListeners.length; index++) {
				if (serialIOListeners[index] != null) {
					serialIOListeners[index].inputAvailable(buffer);
				}					
			}
		}
	}
	
	public void addEventListener(SerialIOListener serialIOListener)
	throws JposException {
		synchronized (serialIOListeners) {
			if (serialIOListeners[0] != null) {
				throw new JposException(JposConst.JPOS_E_ILLEGAL,
												"SerialIO: more than one listener for port " + serialPort.getName() + " added.");
			}
			serialIOListeners[0] = serialIOListener;
		}
	}
	
	/**
	 * Synchronized so concurrent senders never interleave bytes on the line; a write failure is
	 * logged as a warning.
	 */
	public synchronized void send(byte[] bytes) {
		try	{
			outputStream.write(bytes);
		} catch (IOException e) {
			Syslog.warning("IOException send outputStream.write (bytes) " + e.toString());
		}
	}
	
	public void send(int[] data) {
		// convert int[] to byte[]
		byte[] bytes = new byte[data.length];
		// The cast keeps only the low 8 bits: 255 becomes byte -1, 0x1B3 becomes 0xB3.
		for (int i = 0; i < data.length; i++) {
			bytes[i] = (byte)data[i];
		}
		send(bytes);
	}
	
	public synchronized void send(byte b) {
		try	{
			outputStream.write(b);
		} catch (IOException e) {
			Syslog.warning("IOException send outputStream.write (byte) " + e.toString());
		}
	}

	/**
	 * Subclasses handle the port events, including the data-available events switched on in the
	 * constructor.
	 */
	abstract public void serialEvent(SerialPortEvent event);
}
