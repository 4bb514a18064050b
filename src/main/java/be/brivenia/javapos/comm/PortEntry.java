package be.brivenia.javapos.comm;

import java.util.HashMap;
import java.util.Map;

/**
 * Class serves as data holder for a port in the portconfig.xml 
 */
public class PortEntry
{
    /**
     * One value per property name; adding an existing name overwrites it.
     */
    private Map properties = new HashMap();

    private String name = null;


    /**
     * Create a new PortEntry instance
     * @param name
     */
    public PortEntry(String name)
    {
        this.name = name;
    }


    /**
     * Add a specific property name and value to the port.
     * @param propertyName
     * @param propertyValue
     */
    public void addProperty(String propertyName, String propertyValue)
    {
        this.properties.put(propertyName, propertyValue);
    }


    /**
     * Check if a certain property name exists for this port
     * @param propertyName
     * @return True if the property name exists for this port.
     */
    public boolean hasProperty(String propertyName)
    {
        return this.properties.containsKey(propertyName);
    }


    /**
     * Get the property value for the given property name
     * @param propertyName
     * @return the property value if the property name exists, null otherwise.
     */
    public String getProperty(String propertyName)
    {
        // Returns null for unknown names; the driver relies on this for missing "Simulator" or OS
        // properties.
        return (String)this.properties.get(propertyName);
    }


    /**
     * {@inheritDoc}
     */
    @Override
    public String toString()
    {
        return "Name: " + this.name + " Properties:" + this.properties;
    }


    /**
     * Get the map with port properties
     * @return the property map
     */
    public Map getProperties()
    {
        // Returns the live map, so changes through it alter this entry.
        return properties;
    }
}
