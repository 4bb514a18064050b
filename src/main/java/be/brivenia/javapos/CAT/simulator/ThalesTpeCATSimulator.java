package be.brivenia.javapos.CAT.simulator;

import be.brivenia.javapos.CAT.service.ThalesTpeResponse;
import be.brivenia.javapos.CAT.service.ThalesTpeVraag;
import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorSerialPort;

import gnu.io.CommPort;
import gnu.io.SerialPort;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;

/**
 * De simulator van de Thales Euro Caisse TPE.
 * Deze klasse tekent de dialoog van de simulator en start de simulatie door het
 * maken van een seriele poort en de communicatie lagen van de simulator. Ook
 * wordt in deze klasse de data ontvangen van de ThalesTpeCAT service geprocessed,
 * inclusief de EuroCaisse TPE protocol layer.
 * 
 */
public class ThalesTpeCATSimulator extends Simulator {
	private EuroCaisseTpeProtocolSimulator biLayer = null;
	private SerialPort serialPort = null;
	private ThalesTpeCAT thalesTpeCAT = null;
	private boolean stopReadThread = false;
	private boolean negeerOntvangenBuffer = false;

	/**
	 * Thread wacht op data voor de simulator.
	 * 
	 */
	private class ReadThread extends Thread {
		public void run() {
			do {
				try {
					byte[] respons;
					Syslog.debug("ThalesTpeSimulator: voor read in ReadThread");
					// Blocks for at most 10000 ms. A timeout comes back as JPOS_E_TIMEOUT, is only
					// logged, and the loop reads again.
					respons = biLayer.read(10000);
					Syslog.debug("respons: " + (respons == null ? "null": JavaposUtil.byteArray2HexString(respons)));
					// Swallows exactly one received question and clears itself, so the thread
					// keeps waiting for the next one.
					if (negeerOntvangenBuffer) {
						negeerOntvangenBuffer = false;
					} else {
						ThalesTpeVraag vraag = 
								new ThalesTpeVraagSimulator(respons);
						thalesTpeCAT.toon(vraag);
						// Only one question is handled per thread. This one ends and antwoord
						// starts a new thread.
						stopReadThread = true;
					}
				} catch (JposException e) {
					if (e.getErrorCode() != JposConst.JPOS_E_TIMEOUT) {
						e.printStackTrace();
					} else {
						Syslog.debug("ThalesTpeSimulator: read in ReadThread timed out!");
					}
				}
			} while (!stopReadThread);
		}
	}

	public ThalesTpeCATSimulator() {
		thalesTpeCAT = new ThalesTpeCAT(this);
		thalesTpeCAT.setName(this.getClass().getName());
		this.serialPort = new SimulatorSerialPort(this);
		
		try {
			// Wraps the serial port created just above, so that port must exist first.
			biLayer = new EuroCaisseTpeProtocolSimulator(
					(SimulatorSerialPort)this.serialPort);
			biLayer.setSimulator(this);
		} catch (JposException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		this.setName(this.getClass().getName());
		new ReadThread().start();
	}

	/**
	 * Lees de data die uit de emmulator Windows komt.
	 * @see be.brivenia.javapos.simulator.Simulator#processCommand()
	 */
	protected byte[] processCommand() {
		Syslog.debug("begin processCommand");
		byte[] response = new byte[commandBuffer.size()];

		for (int i = 0; i < response.length; i++) {
			response[i] = commandBuffer.get(i);
		}
		// Removes the bytes just copied so the next call does not pass them to biLayer again.
		commandBuffer.skip(response.length);
		biLayer.inputAvailable(response);
		Syslog.debug("einde processCommand");

		// Nothing is answered directly. Replies reach the service only through antwoord and
		// biLayer.
		return new byte[0];
	}

	public void dofinalize() {
		// The read thread only sees the flag after its current read returns, which can take up to
		// 10 seconds.
		stopReadThread = true;
		thalesTpeCAT.dispose();
		thalesTpeCAT = null;
	}

	public CommPort getCommPort() {
		return serialPort;
	}

	public void close() {
		stopReadThread = true;
		biLayer.close();
		biLayer = null;
	}

	
	/**
	 * Zend het antwoord naar de ThalesTpeCAT service via de TPE protocol layer.
	 * @param response het antwoord
	 */
	public void antwoord(ThalesTpeResponse response) {
		try {
			if (response != null) { // ja dit kan!
				biLayer.send(response);
			}
		} catch (JposException e1) {
			e1.printStackTrace();
		} finally {
			// Runs in finally, so reading resumes even when response is null or sending fails. The
			// new thread always reads once before it tests stopReadThread.
			new ReadThread().start();
			stopReadThread = false;
		}
	}

	/**
	 * Verwerk de instellingen uit de simulator entry.
	 */
	protected void verwerkSimulatorEntry() {
		// A missing XCoord or YCoord places the window at 0.
		int xCoord = 0;
		int yCoord = 0;

		if (simulatorEntry.hasProperty("XCoord")) {
			xCoord = simulatorEntry.getIntProperty("XCoord");
		}

		if (simulatorEntry.hasProperty("YCoord")) {
			yCoord = simulatorEntry.getIntProperty("YCoord");
		}

		thalesTpeCAT.setLocation(xCoord, yCoord);

		if (simulatorEntry.hasProperty("protocolretries")) {
			biLayer.setAantalRetries(
					simulatorEntry.getIntProperty("protocolretries"));
		}

		if (simulatorEntry.hasProperty("acktimeout")) {
			biLayer.setAckTimeOut(
					simulatorEntry.getIntProperty("acktimeout"));
		}

		// Only the presence of the key counts; its value is ignored.
		if (simulatorEntry.hasProperty("protocolsimulator")) {
			biLayer.creeerSimulatorFrame();
		}
		// Presence of the key turns automatic answering on. Its value is the delay.
		if (simulatorEntry.hasProperty("autoAntwoordDelay")) {
			thalesTpeCAT.setAutoAntwoord(true);
			thalesTpeCAT.setAutoAntwoordDelay(
					simulatorEntry.getIntProperty("autoAntwoordDelay"));
		}
		if (simulatorEntry.hasProperty("betaaltypesbestand")) {
			thalesTpeCAT.leesBetaalTypes(
					simulatorEntry.getProperty("betaaltypesbestand"));
		}
	}
	
	/**
	 * Door dit op true te zetten negeert de simulator de eerste
	 * vraag die ontvangen wordt.
	 * 
	 * @param negeer de waarde voor negeerOnvangenBuffer
	 */
	public void setNegeerOntvangenBuffer(boolean negeer) {
		this.negeerOntvangenBuffer = negeer;
	}
}
