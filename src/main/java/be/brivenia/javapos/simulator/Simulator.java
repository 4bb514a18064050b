package be.brivenia.javapos.simulator;

import gnu.io.CommPort;

/**
 * Basis-klasse van een simulator: het toestel achter een SimulatorSerialPort.
 * Wat naar de poort geschreven wordt, komt in commandBuffer en gaat naar processCommand;
 * sendData zet bytes klaar voor de andere kant, en deze thread meldt ze daar aan.
 */
public abstract class Simulator extends Thread {
	protected SimulatorEntry simulatorEntry = null;
	protected CommandBuffer commandBuffer = new CommandBuffer();

	/**
	 * Set by the SimulatorSerialPort that this simulator builds.
	 */
	SimulatorSerialPort serialPort = null;
	private boolean dataKlaar = false;
	private boolean gestopt = false;

	public Simulator() {
		setDaemon(true);
	}

	public SimulatorEntry getSimulatorEntry() {
		return simulatorEntry;
	}

	/**
	 * Verwerkt de bytes in commandBuffer.
	 * @return het antwoord voor de andere kant, leeg als er geen is
	 */
	protected abstract byte[] processCommand();

	protected abstract void verwerkSimulatorEntry();

	public abstract CommPort getCommPort();

	public abstract void dofinalize();

	public void close() {
	}

	/**
	 * Zet de bytes klaar in de input stream van de poort; deze thread meldt ze aan de listener.
	 */
	public void sendData(byte[] data) {
		serialPort.queue(data);
		synchronized (this) {
			dataKlaar = true;
			notifyAll();
		}
	}

	synchronized void stopSimulator() {
		gestopt = true;
		notifyAll();
	}

	public void run() {
		while (true) {
			synchronized (this) {
				while (!dataKlaar && !gestopt) {
					try {
						wait();
					} catch (InterruptedException e) {
					}
				}
				if (gestopt)
					return;
				dataKlaar = false;
			}
			serialPort.fireDataAvailable();
		}
	}
}
