package be.brivenia.javapos.simulator;

import java.util.Hashtable;

import jpos.JposConst;
import jpos.JposException;

/**
 * Maakt de simulator aan die een SimulatorEntry uit simulator.xml beschrijft.
 */
public final class SimulatorInstanceFactory {

	/**
	 * key: the simulator entry (one per simulator name), value: its instance, until its port is closed.
	 */
	private static Hashtable instances = new Hashtable();

	public static synchronized Simulator createInstance(SimulatorEntry simulatorEntry) throws JposException {
		Simulator simulator = (Simulator) instances.get(simulatorEntry);
		if (simulator != null)
			return simulator;
		if (!simulatorEntry.hasProperty("simulatorClass"))
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "The SimulatorEntry does not contain the 'simulatorClass' property");
		try {
			Class simulatorClass = Class.forName(simulatorEntry.getProperty("simulatorClass"));
			simulator = (Simulator) simulatorClass.getConstructor().newInstance();
			simulator.simulatorEntry = simulatorEntry;
			simulator.verwerkSimulatorEntry();
			simulator.start();
			instances.put(simulatorEntry, simulator);
			return simulator;
		} catch (Exception ex) {
			throw new JposException(JposConst.JPOS_E_NOSERVICE, "Could not create the simulator instance!", ex);
		}
	}

	static synchronized void vergeet(Simulator simulator) {
		instances.values().remove(simulator);
	}
}
