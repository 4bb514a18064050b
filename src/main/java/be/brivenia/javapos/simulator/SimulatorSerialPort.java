/*
 * A serial port with no hardware behind it, bound one-to-one to a Simulator. Bytes written to the
 * output stream are appended to the simulator's command buffer, and processCommand runs at once on
 * the writer's thread. Any answer goes through sendData, which calls queue to append it to the
 * pending input and wake blocked readers; the simulator's thread then calls fireDataAvailable to
 * tell the single listener. The port's own monitor guards the input array, its read position, the
 * listener and the flags. close tears the simulator down once and drops it from the factory; line
 * settings are only stored and returned.
 */
package be.brivenia.javapos.simulator;

import gnu.io.SerialPort;
import gnu.io.SerialPortEvent;
import gnu.io.SerialPortEventListener;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

/**
 * Een "seriele" poort zonder hardware: wat erin geschreven wordt gaat naar de simulator,
 * wat de simulator zendt komt uit de input stream.
 */
public class SimulatorSerialPort extends SerialPort {
	/**
	 * The constructor sets simulator.serialPort back to this port, so the simulator's sendData has
	 * a port to queue into.
	 */
	private final Simulator simulator;
	/**
	 * Scratch buffer that queue reuses to join the unread rest of input with new data; it is only
	 * touched under the port's monitor.
	 */
	private final ByteArrayOutputStream ontvangen = new ByteArrayOutputStream();
	/**
	 * Bytes received from the simulator; those before inputPositie are already read, so available
	 * is input.length - inputPositie, and queue rebuilds the array and resets the position to 0.
	 */
	private byte[] input = new byte[0];
	private int inputPositie = 0;
	/**
	 * Holds at most one listener: addEventListener throws TooManyListenersException while one is
	 * set.
	 */
	private SerialPortEventListener listener = null;
	private boolean notifyOnDataAvailable = false;
	/**
	 * Set by the first close, so any later close returns at once.
	 */
	private boolean gesloten = false;
	private int baudRate = 9600;
	private int dataBits = DATABITS_8;
	private int stopBits = STOPBITS_1;
	private int parity = PARITY_NONE;
	private int flowControl = FLOWCONTROL_NONE;
	private boolean dtr = false;
	private boolean rts = false;

	private final InputStream inputStream = new InputStream() {
		public int available() {
			synchronized (SimulatorSerialPort.this) {
				return input.length - inputPositie;
			}
		}

		public int read() {
			synchronized (SimulatorSerialPort.this) {
				// Blocks until queue adds bytes; wait releases the port's monitor so queue can get
				// in. An interrupt makes read return -1, which a caller takes as end of stream.
				while (available() == 0) {
					try {
						SimulatorSerialPort.this.wait();
					} catch (InterruptedException e) {
						return -1;
					}
				}
				// The mask maps the byte to 0..255, so a 0xFF byte is not mistaken for the -1
				// end-of-stream value.
				return input[inputPositie++] & 0xff;
			}
		}

		/**
		 * Waits for the first byte only, then returns what is there.
		 */
		public int read(byte[] buffer, int offset, int length) {
			if (length == 0)
				return 0;
			synchronized (SimulatorSerialPort.this) {
				// Only the first byte waits; the rest is whatever is already there. Example: 5
				// bytes pending, length 3: read takes one, aantal = min(2, 4) = 2, the call
				// returns 3 and leaves 2 bytes.
				buffer[offset] = (byte) read();
				int aantal = Math.min(length - 1, available());
				System.arraycopy(input, inputPositie, buffer, offset + 1, aantal);
				inputPositie += aantal;
				return aantal + 1;
			}
		}
	};

	private final OutputStream outputStream = new OutputStream() {
		public void write(int b) {
			write(new byte[] {(byte) b}, 0, 1);
		}

		public void write(byte[] data, int offset, int length) {
			byte[] antwoord;
			// Add and processCommand share the command buffer's lock, so another writer's bytes
			// cannot land between them; the answer is sent after the lock is let go.
			synchronized (simulator.commandBuffer) {
				simulator.commandBuffer.add(data, offset, length);
				antwoord = simulator.processCommand();
			}
			// A null or empty answer means the simulator has nothing to send yet.
			if (antwoord != null && antwoord.length > 0)
				simulator.sendData(antwoord);
		}
	};

	public SimulatorSerialPort(Simulator simulator) {
		this.simulator = simulator;
		this.name = simulator.getClass().getName();
		simulator.serialPort = this;
	}

	public Simulator simulator() {
		return simulator;
	}

	/**
	 * Keeps the unread bytes, then appends the new ones. Example: input {1,2,3} with position 2
	 * and data {9} gives input {3,9} at position 0; notifyAll wakes any reader blocked in read.
	 */
	synchronized void queue(byte[] data) {
		ontvangen.reset();
		ontvangen.write(input, inputPositie, input.length - inputPositie);
		ontvangen.write(data, 0, data.length);
		input = ontvangen.toByteArray();
		inputPositie = 0;
		notifyAll();
	}

	/**
	 * Called on the simulator's own thread, never on the writer's.
	 */
	void fireDataAvailable() {
		SerialPortEventListener ontvanger;
		synchronized (this) {
			// The event fires only when notifications are on and unread bytes remain; a reader
			// that already took everything gets no event.
			ontvanger = notifyOnDataAvailable && inputPositie < input.length ? listener : null;
		}
		// The listener is called outside the port's lock, so the readers and queue on other
		// threads are not held up while it runs.
		if (ontvanger != null)
			ontvanger.serialEvent(new SerialPortEvent(this, SerialPortEvent.DATA_AVAILABLE, false, true));
	}

	public InputStream getInputStream() {
		return inputStream;
	}

	public OutputStream getOutputStream() {
		return outputStream;
	}

	public synchronized void addEventListener(SerialPortEventListener lsnr) throws TooManyListenersException {
		if (listener != null)
			throw new TooManyListenersException();
		listener = lsnr;
	}

	public synchronized void removeEventListener() {
		listener = null;
	}

	public synchronized void notifyOnDataAvailable(boolean enable) {
		notifyOnDataAvailable = enable;
	}

	/**
	 * Acts once: the simulator is closed and finalized, and the next claim builds a new one.
	 */
	public void close() {
		synchronized (this) {
			if (gesloten)
				return;
			// The flag is tested and set under the lock, so only one caller runs the teardown
			// below; clearing the listener stops any further events.
			gesloten = true;
			listener = null;
		}
		simulator.close();
		simulator.dofinalize();
		simulator.stopSimulator();
		// Removing the simulator from the factory lets the next createInstance for its entry build
		// and start a new one.
		SimulatorInstanceFactory.vergeet(simulator);
	}

	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public int getBaudRate() { return baudRate; }
	public int getDataBits() { return dataBits; }
	public int getStopBits() { return stopBits; }
	public int getParity() { return parity; }
	public void setFlowControlMode(int flowControl) { this.flowControl = flowControl; }
	public int getFlowControlMode() { return flowControl; }
	public boolean isDTR() { return dtr; }
	public void setDTR(boolean dtr) { this.dtr = dtr; }
	public void setRTS(boolean rts) { this.rts = rts; }
	public boolean isRTS() { return rts; }
	/**
	 * CTS, DSR and CD always report true and RI false; DTR and RTS are only stored.
	 */
	public boolean isCTS() { return true; }
	public boolean isDSR() { return true; }
	public boolean isCD() { return true; }
	public boolean isRI() { return false; }

	// wat geen enkele gebruiker nodig heeft, doet niets
	public void sendBreak(int duration) { }
	public void notifyOnOutputEmpty(boolean enable) { }
	public void notifyOnCTS(boolean enable) { }
	public void notifyOnDSR(boolean enable) { }
	public void notifyOnRingIndicator(boolean enable) { }
	public void notifyOnCarrierDetect(boolean enable) { }
	public void notifyOnOverrunError(boolean enable) { }
	public void notifyOnParityError(boolean enable) { }
	public void notifyOnFramingError(boolean enable) { }
	public void notifyOnBreakInterrupt(boolean enable) { }
	public byte getParityErrorChar() { return 0; }
	public boolean setParityErrorChar(byte b) { return false; }
	public byte getEndOfInputChar() { return 0; }
	public boolean setEndOfInputChar(byte b) { return false; }
	public boolean setUARTType(String type, boolean test) { return false; }
	public String getUARTType() { return "simulator"; }
	public boolean setBaudBase(int baudBase) { return false; }
	public int getBaudBase() { return 0; }
	public boolean setDivisor(int divisor) { return false; }
	public int getDivisor() { return 0; }
	public boolean setLowLatency() { return false; }
	public boolean getLowLatency() { return false; }
	public boolean setCallOutHangup(boolean noHup) { return false; }
	public boolean getCallOutHangup() { return false; }
	public void enableReceiveFraming(int f) { }
	public void disableReceiveFraming() { }
	public boolean isReceiveFramingEnabled() { return false; }
	public int getReceiveFramingByte() { return 0; }
	public void disableReceiveTimeout() { }
	public void enableReceiveTimeout(int time) { }
	public boolean isReceiveTimeoutEnabled() { return false; }
	public int getReceiveTimeout() { return 0; }
	public void enableReceiveThreshold(int thresh) { }
	public void disableReceiveThreshold() { }
	public int getReceiveThreshold() { return 0; }
	public boolean isReceiveThresholdEnabled() { return false; }
	public void setInputBufferSize(int size) { }
	public int getInputBufferSize() { return 0; }
	public void setOutputBufferSize(int size) { }
	public int getOutputBufferSize() { return 0; }
}
