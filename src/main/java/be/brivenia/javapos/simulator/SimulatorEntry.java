package be.brivenia.javapos.simulator;

import be.brivenia.javapos.comm.PortEntry;

/**
 * Class serves as data holder for a simulator in the simulator.xml
 */
public class SimulatorEntry extends PortEntry
{
    public SimulatorEntry(String name)
    {
        super(name);
    }


    /**
     * Get the property value for the given property name as an int
     * @param propertyName
     * @return the decimal value of the property
     */
    public int getIntProperty(String propertyName)
    {
        return Integer.parseInt(getProperty(propertyName).trim());
    }
}
