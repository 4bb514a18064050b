/*
 * Drives a customer display as a JavaPOS control. The constructor loads the XML configuration,
 * screen entries and fonts once and logs graphics information. open looks up a named
 * configuration, loads its implementation class by reflection and keeps the resulting
 * KlantendisplayGraphics instance. The calls must follow the order open, claim, drawing calls
 * (showMap, clear, sleep, fontExample), release, close. Each drawing call checks that the control
 * is opened and claimed and then hands the work to the graphics object while holding this object's
 * monitor.
 */
package be.brivenia.javapos.displaylink;

import be.brivenia.javapos.Syslog;

import java.util.LinkedHashMap;

import jpos.BaseJposControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

public class Klantendisplay extends BaseJposControl implements JposConst
{
    /**
     * Static, so it is shared by every instance. It can be set through setDebug or through the
     * system property read in the constructor.
     */
    static boolean debug = false;
    KlantendisplayConfiguration config = null;
    KlantendisplayGraphics kg = null;
    boolean claimed = false;
    boolean opened = false;
    boolean enabled = false;
    JposException jpe;

    /**
     * Used as both the control and the service description, and as the prefix of most exception
     * messages.
     */
    protected  String deviceDescription = "Klantendisplay";
    /** Device version */
    protected  int deviceVersion = 1001001;

    /** The control is open or closed. */
    protected  boolean bOpen;

    /**
     * Holds UNKNOWN, SUCCESSFULL or FAILED. It starts at UNKNOWN (0), checkHealth sets it and
     * getCheckHealthText reads it.
     */
    protected  int health = 0;

    static final int UNKNOWN    =  0;
    static final int SUCCESSFULL =  1;
    static final int FAILED        =  -1;


    public static void setDebug(boolean debug)
    {
        Klantendisplay.debug = debug;
    }

    /**
     * Reads the configuration, entries and fonts and shows the graphics info
     */
    public Klantendisplay()
    {
        super();
        try {
            String debugString = null;

            // Only the value "true", in any case, turns debug on, and any other value turns it
            // off. If the property is absent, the static flag keeps whatever setDebug gave it
            // earlier. A failure while reading the property is logged and not thrown.
            try { debugString = System.getProperty("be.brivenia.javapos.displaylink.debug"); if (debugString != null) { debug = debugString.equalsIgnoreCase("true"); } } catch (Exception ex) { Syslog.error("error reading system parameter \"be.brivenia.javapos.displaylink.debug\" : +" + ex); }
            // The XML helper runs with debug on while the configuration, entries and fonts are
            // read and listed. Afterwards it is set back to this control's own flag, and the
            // graphics class gets the same treatment below.
            KlantendisplayXml.setDebug(true);
            if (KlantendisplayXml.testHeadless()) Syslog.info("System set Headless !!!");
            // The configurations must be loaded here, because open only searches what was read at
            // this point.
            KlantendisplayXml.readConfiguration();
            KlantendisplayXml.showConfigurations();
            KlantendisplayXml.readEntries();
            KlantendisplayXml.showEntries();
            KlantendisplayXml.retrieveFonts();
            KlantendisplayXml.showFonts();
            KlantendisplayXml.setDebug(debug);

            KlantendisplayGraphics.setDebug(true);
            KlantendisplayGraphics.showGraphicsInfo();
            KlantendisplayGraphics.showDeviceInfo();
            KlantendisplayGraphics.setDebug(debug);
        } catch (Exception ex) {
            ex.printStackTrace();
            Syslog.error("Klantendisplay constructor problems !!! : "+ex);
        }
    }

    /**
     * Opens the device by creating the implementation class of the named configuration
     */
    public void open(String deviceName) throws JposException {
        synchronized (this)
        {
            // A second open without a close in between is rejected.
            if (this.opened)
            {
                if (debug) Syslog.debug("Device already open");
                throw new JposException(JPOS_E_ILLEGAL,"Device already open");
            }
            try {

                //init jpos objects
                config = KlantendisplayXml.searchConfigurationMap(deviceName);
                // The implementation class name comes from the configuration. If the lookup
                // returned null, this call throws a NullPointerException, and the catch below
                // reports it as a missing device.
                if (debug) Syslog.debug("opening class implementation : "+Class.forName(config.getImplementationClass()));
                Class c = Class.forName(config.getImplementationClass());
                c = this.getClass().getClassLoader().loadClass(config.getImplementationClass());
                // The configured class must be a KlantendisplayGraphics subclass with an
                // accessible no-arg constructor. Otherwise the cast or newInstance throws, and the
                // catch reports JPOS_E_NOSERVICE.
                kg = (KlantendisplayGraphics)c.newInstance();
                kg.setDebug(debug);
                kg.setConfiguration(config);

            } catch (Exception e) {
                if (debug) Syslog.error("Error opening device : "+this.getClass().getName()+"; Exception = "+e);
                e.printStackTrace();
                // A null config means the name lookup failed, which gives JPOS_E_NOEXIST. A
                // non-null config means only the class creation failed.
                if (config == null) {
                    throw new JposException(JPOS_E_NOEXIST,"Device configuration : "+deviceName+" not found in the xml file", e);
                } else {
                    throw new JposException(JPOS_E_NOSERVICE,"Klantendisplay can not create class : "+(config == null? " ": config.getImplementationClass()) ,e);
                }
            }
            // opened is set only after kg is built and configured. Every method guarded by opened
            // can therefore call kg.
            this.opened = true;
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void claim(int i) throws JposException
    {
        synchronized (this)
        {
            if (!opened) throw new JposException(JPOS_E_CLOSED,deviceDescription+" is not opened");
            // Claims are not counted, so a second claim throws. The int argument is not used.
            if (claimed) throw new JposException(JPOS_E_CLAIMED,"Klantendisplay already claimed !!!");
            claimed = true;
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void close() throws JposException
    {
        synchronized (this)
        {
            // The control must be released before it can be closed. Dropping kg and config means
            // the next open builds a fresh graphics object.
            if (claimed) throw new JposException(JPOS_E_CLAIMED,deviceDescription+" is still claimed");
            if (!opened) throw new JposException(JPOS_E_CLOSED,deviceDescription+" is not opened");
            kg = null;
            config = null;
            opened = false;
        } 
    }

    /**
     * 
     * {@inheritDoc}
     */
    public void release() throws JposException
    {
        synchronized (this)
        {
            // release does not check opened. It only requires an earlier claim.
            if (!claimed) throw new JposException(JPOS_E_CLAIMED,deviceDescription+" is not claimed");
            claimed = false;
        }
    }

    /**
     * main method : shows the requested screen
     * 
     * @param screenMap entries to show, with their optional text
     */
    public void showMap(LinkedHashMap<String,String> screenMap) throws JposException
    {
        synchronized (this)
        {
            if (!opened) throw new JposException(JPOS_E_CLOSED,"Klantendisplay not opened");
            if (!claimed) throw new JposException(JPOS_E_NOTCLAIMED,"Klantendisplay is not claimed");

            // The call runs inside the monitor, so showMap, clear, sleep and fontExample from
            // different threads never run on kg at the same time.
            kg.showMap(screenMap);
        }
    }

    /**
     * clears the screen
     * 
     */
    public void clear() throws JposException
    {
        synchronized (this)
        {
            if (!opened) throw new JposException(JPOS_E_CLOSED,"Klantendisplay not opened");
            if (!claimed) throw new JposException(JPOS_E_NOTCLAIMED,"Klantendisplay is not claimed");

            kg.clear();
        }
    }

   /**
    * sleep shows the standby screen
    * 
    */
   public void sleep() throws JposException
   {
       synchronized (this)
       {
           if (!opened) throw new JposException(JPOS_E_CLOSED,"Klantendisplay not opened");
           if (!claimed) throw new JposException(JPOS_E_NOTCLAIMED,"Klantendisplay is not claimed");
           kg.sleep();
       }
   }

   /**
    * Creates an example screen for a font
    * 
    * @param   exampleString font name
    * @param   text string to display in the font
    */
   public void fontExample(String exampleString, String text) throws JposException
   {
       synchronized (this)
       {
           if (!opened) throw new JposException(JPOS_E_CLOSED,"Klantendisplay not opened");
           if (!claimed) throw new JposException(JPOS_E_NOTCLAIMED,"Klantendisplay is not claimed");
           kg.fontExample(exampleString, text);
       }
   }


    /**
     * <p>Creates the EventCallbacks object to be used for the events generated
     * by device controls. This control produces no events.</p> 
     * 
     */
    protected EventCallbacks createEventCallbacks()
    {
        // Returns null because the control produces no events.
        return null;
    }
    
    /**
     * Sets the device-specific implementation object of the corresponding
     * device to the control. Not used by this control.
     * 
     */
    protected void setDeviceService(BaseService baseservice, int i) throws JposException
    {
    } 
    
    
    /**
     * Returns an empty string until checkHealth has run, because health starts as UNKNOWN.
     */
    public String getCheckHealthText() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        switch (health)
        {
        case UNKNOWN:
            return "";
        case SUCCESSFULL:
            return "Succesfull";
        case FAILED:
            return "Unsuccesfull";
        default:
            return "";
        }
    }

    public boolean getClaimed() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        return claimed;
    }

    public String getDeviceControlDescription() {
        return deviceDescription;
    }

    public int getDeviceControlVersion() {
        return deviceVersion;
    }

    public boolean getDeviceEnabled() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        if (!claimed)
        {
            throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
        }
        return enabled;
    }

    /**
     * The flag is only stored. showMap, clear, sleep and fontExample check opened and claimed but
     * do not read it.
     */
    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        if (!claimed)
        {
            throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
        }
        enabled = deviceEnabled;
            
    }

    public String getDeviceServiceDescription() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        if (!claimed)
        {
            throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
        }
        return deviceDescription;
    }

    public int getDeviceServiceVersion() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        if (!claimed)
        {
            throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
        }
        return deviceVersion;
    }

    /**
     * Reports false after the state checks. setFreezeEvents below performs the same checks but
     * stores nothing.
     */
    public boolean getFreezeEvents() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        if (!claimed)
        {
            throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
        }
        return false;
    }

    public void setFreezeEvents(boolean freezeEvents) throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        if (!claimed)
        {
            throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
        }
    }

    public String getPhysicalDeviceDescription() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        // kg is not null while opened is true, so the physical description and name come from the
        // implementation chosen in open.
        return kg.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName() throws JposException {
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        return kg.getPhysicalDeviceName();        
    }

    /**
     * The state depends only on opened. A claimed control still reports JPOS_S_IDLE.
     */
    public int getState() {
        return (opened)?JPOS_S_IDLE:JPOS_S_CLOSED;
    }

    /** <p>The UPOS method checkHealth.</p>
     * Requires an opened and claimed device; the health is always set to successful.
     * 
     */
    public void checkHealth(int level) throws JposException {
        // checkHealth sets health to SUCCESSFULL without touching the device, once the control is
        // opened and claimed.
        if (!opened)
        {
            throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
        }
        if (!claimed)
        {
            throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
        }
        // TODO evaluate level parameter
        health = SUCCESSFULL;
    }

    /** <p>The UPOS method DirectIO.</p>
     * The method <code>directIO</code> enables the application (JavaPOS application)
     * to directly exchange data with the device (JavaPOS device driver) at a low level.
     * <BR>
     * @param command
     * @param data
     * @param object
     * @throws jpos.JposException
     */
    public void directIO(int command, int[] data, Object object) throws JposException {
        
            // After the state checks, directIO does nothing with command, data or object.
            if (!opened)
            {
                throw new JposException(JPOS_E_CLOSED,deviceDescription + " not opened");
            }
            if (!claimed)
            {
                throw new JposException(JPOS_E_NOTCLAIMED,deviceDescription + " not claimed");
            }
            // not implemented yet
    }


}
