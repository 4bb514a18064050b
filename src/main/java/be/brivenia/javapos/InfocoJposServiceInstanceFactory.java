package be.brivenia.javapos;

import java.util.Hashtable;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

/** 
 * De JposServiceInstanceFactory maakt instanties aan van de juiste
 * Jpos Services voor een device.
 */

public final class InfocoJposServiceInstanceFactory implements JposServiceInstanceFactory {
    
    /**
     * One instance per logical name, reused across calls for as long as this class is loaded.
     */
    private static Hashtable services = new Hashtable();
    
	/**
	 * create an instance of a service instance object.
	 * The instance should be created just once when this method is called with the same
	 * logicalName!
	 *
	 * @param logicalName the key used to retrieve an instance for;
	 * if no instance object exists intended for this key, the create can create a new object
	 * @param entry the jpos configuration entry for the specific key
	 * @return a JposServiceInstance object for the logicalname/key
	 *
	 * @throws JposException If anything goes wrong creating the service instance a JposException should be thrown
	 */
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {

	    // JPOS_E_NOSERVICE is used both for a missing property and for any creation failure below.
	    if (!entry.hasPropertyWithName("serviceClass"))
	        throw new JposException (JposConst.JPOS_E_NOSERVICE, "The JposEntry does not contain the 'serviceClass' property");

	    String serviceClassName = (String) entry.getPropertyValue("serviceClass");

	    JposServiceInstance serviceInstance = (JposServiceInstance) services.get(logicalName);
	    
        try {
            // A cached instance is reused only while it is still of the configured class; a
            // changed serviceClass replaces it.
            if ( ( serviceInstance == null) || 
                !Class.forName(serviceClassName).isInstance(serviceInstance)) {
                Class serviceClass = Class.forName(serviceClassName);
                // The service class needs a public no-argument constructor. Any failure, including
                // the cast to DeviceService, is rethrown as JPOS_E_NOSERVICE.
                serviceInstance = (JposServiceInstance) serviceClass.getConstructor().newInstance();

                services.put(logicalName,serviceInstance);
		        
                DeviceService ds = (DeviceService) serviceInstance;
		        // Set on every call, so the instance always holds the entry from the latest
		        // createInstance.
		        ds.setJposEntry(entry);

		    } else {
		        DeviceService ds = (DeviceService) serviceInstance;
		        ds.setJposEntry(entry);
		    }
		    
		    return serviceInstance;
		    
		} catch (Exception ex) {
		    throw new JposException (JposConst.JPOS_E_NOSERVICE, "Could not create the service instance!", ex);
		}		
	}
}
