package be.brivenia.javapos.scanner.simulator;

import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorSerialPort;

import gnu.io.CommPort;
import gnu.io.SerialPort;

/**
 * JavaPOS "seriële" barcode-simulator.
 * 
 * 
 */
public class BarcodeLezerSimulator extends Simulator {

	private SerialPort serialPort = null;

	private BarcodeSimulatorInput barcodeLezer = null;

	private static final String battCommand = "POLL_BATT";

	private static final String battExtCommand = "#+OWI0\r";

	/**
	 * Constructor.
	 */
	public BarcodeLezerSimulator() {
		serialPort = new SimulatorSerialPort(this);
		// de data-members juist zetten
		setName(getClass().getName());
	}

	protected byte[] processCommand() {
		Syslog.debug("begin processCommand");
		StringBuffer reply = new StringBuffer();

		// Every branch skips at least one byte, so the loop always empties the buffer. Bytes other
		// than ACK, NAK, a complete POLL_BATT and a complete #+OWI0<cr> are dropped.
		while (commandBuffer.size() > 0) {
			switch (commandBuffer.get(0)) {
			/*
			 * 
			 * HIER KOMEN DE ACK- EN NAK-CONDITIONS
			 * 
			 */
			case SerialCommand.ACK:
				// This relies on verwerkSimulatorEntry having already created the window.
				barcodeLezer.ackOntvangen();
				commandBuffer.skip(1);
				break;
			case SerialCommand.NAK:
				barcodeLezer.nakOntvangen();
				commandBuffer.skip(1);
				break;

			/*
			 * || || || || VANAF HIER COMMANDO's
			 */

			// commando POLL_BATT resulteert in een 'batterij-respons
			case 'P':
				// A command split across calls fails and only its 'P' is skipped.
				if (staatVooraan(battCommand)) {
					// de volledige string is ontvangen, venster verwittigen
					commandBuffer.skip(battCommand.length());
					reply.append(barcodeLezer.pollBatt());
				} else {
					// de string gaat niet over battCommandString :(
					commandBuffer.skip(1);
				}
				break;
			// commando #+OWI0<cr> resulteert in de uitgebreide batterij-respons
			case '#':
				if (staatVooraan(battExtCommand)) {
					commandBuffer.skip(battExtCommand.length());
					reply.append(barcodeLezer.pollBattExt());
				} else {
					commandBuffer.skip(1);
				}
				break;
			default:
				commandBuffer.skip(1);
			}
		}
		Syslog.debug("einde processCommand");
		// The reply is empty when no battery command was found.
		return JavaposUtil.string2ByteArray(reply.toString());
	}

	/**
	 * True only when all characters of the command stand at the front of commandBuffer. Matching
	 * starts at index 1, since the caller has already seen the first one; it stops at the end of
	 * the buffer.
	 */
	private boolean staatVooraan(String commando) {
		int i = 1;
		while (i < commando.length() && i < commandBuffer.size()
				&& commandBuffer.get(i) == commando.charAt(i)) {
			i++;
		}
		return i == commando.length();
	}

	public void dofinalize() {
		barcodeLezer.dispose();
		barcodeLezer = null;
	}

	public CommPort getCommPort() {
		return serialPort;
	}

	public void close() {
	}

	protected void verwerkSimulatorEntry() {
		// Coordinates that are absent default to 0,0.
		int xCoord = 0;
		int yCoord = 0;
		String inputWijze = null;
		if (simulatorEntry.hasProperty("XCoord")) {
			xCoord = simulatorEntry.getIntProperty("XCoord");
		}
		if (simulatorEntry.hasProperty("YCoord")) {
			yCoord = simulatorEntry.getIntProperty("YCoord");
		}
		if (simulatorEntry.hasProperty("InputWijze")) {
			inputWijze = simulatorEntry.getProperty("InputWijze");
		}
		/* zorg ervoor dat het juiste venster gecreëerd wordt */
		if (inputWijze != null && inputWijze.equals("File")) {
			barcodeLezer = new FileBarcodeLezer(this);
		} else {
			barcodeLezer = new BarcodeLezer(this);
		}
		// de venster laden op de juiste plaats
		barcodeLezer.setLocation(xCoord, yCoord);
		if (simulatorEntry.hasProperty("instanceName")) {
			barcodeLezer
					.setTitle(simulatorEntry.getProperty("instanceName"));
		}
	}

}
