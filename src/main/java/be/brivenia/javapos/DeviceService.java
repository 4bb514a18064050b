/*
 * Base class for JavaPOS device services: it holds the common properties, the open/claim/close
 * life cycle and the service's event thread, a DeviceServiceEventQueue. Subclasses start the
 * thread and queue events through putEvent. putEvent, enabling data events and unfreezing events
 * each wake the thread through checkEvents. The thread then delivers events through the
 * EventCallbacks stored by open, calling the pre and post hooks around each fire. checkState turns
 * the state, claimed and enabled fields into JposExceptions, and each one is logged before it is
 * thrown.
 */
package be.brivenia.javapos;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.JposEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.loader.JposServiceInstance;
import jpos.services.BaseService;
import jpos.services.EventCallbacks;

// een algemene basis klasse voor de devices

public abstract class DeviceService implements BaseService, JposServiceInstance {
    
    // devicestate
	public final int STATE_OPEN 	= 0x0001;
	public final int STATE_ENABLE 	= 0x0002;
	public final int STATE_CLAIM 	= 0x0004;
	/**
	 * STATE_FAIL is only used as a checkState flag; it raises error code 4 when state equals
	 * STATE_CLAIM.
	 */
	public final int STATE_FAIL 	= 0x0008;
	
	/**
	 * Holds one STATE_ value, not a combination: the constructor and close set STATE_OPEN, while
	 * open and clearInput set STATE_ENABLE. STATE_OPEN therefore marks a service that is not
	 * opened, and that is what checkState tests.
	 */
	protected int 		state	= 0x0000;
	
	// hulpvelden voor methodes die op velden werken
	protected 	boolean autoDisable 		= false;
	protected 	int		capPowerReporting 	= 0; 	// =0: JPOS_PR_NONE ; =1: JPOS_PR_STANDARD ; =2: JPOS_PR_ADVANCED
	protected 	String 	checkHealthText 	= null;
	protected 	int		dataCount			= 0;
	protected 	boolean dataEventEnabled	= false;
	protected 	boolean deviceEnabled		= false;
	protected 	int		outputID			= 0;
	protected 	int 	powerNotify			= 0; 	// =0: JPOS_PN_DISABLED en =1: JPOS_PN_ENABLED
	protected 	int 	powerState			= 0; 	// =2000: JPOS_PS_ONLINE
	protected 	String 	deviceServiceDescription="";
	protected 	int 	deviceServiceVersion= 0;	
	protected 	boolean freezeEvents		= false;
	protected 	String 	physicalDeviceDescription="";	
	protected String 	physicalDeviceName="";
	protected 	boolean claimed 			= false;	
	/**
	 * Set by open and cleared by close; the event thread reads it once per event and drops the
	 * event while it is null.
	 */
	protected 	EventCallbacks eventCallbacks = null;
	/**
	 * Null until startEventThread and again after stopEventThread; while it is null, putEvent
	 * returns false and checkEvents does nothing.
	 */
	protected 	DeviceServiceEventQueue eventQueue = null;
	
	/**
	 * Handed in by InfocoJposServiceInstanceFactory on each createInstance call for this logical
	 * name.
	 */
	protected 	JposEntry jposEntry			= null;

	public DeviceService() {
	    autoDisable 		= false;
	    capPowerReporting 	= 0; 	// =0: JPOS_PR_NONE ; =1: JPOS_PR_STANDARD ; =2: JPOS_PR_ADVANCED
	    checkHealthText 	= "JPOS_SUCCESS";
	    dataCount			= 0;
	    dataEventEnabled	= false;
	    deviceEnabled		= false;
	    outputID			= 0;
	    powerNotify			= 0; 	// =0: JPOS_PN_DISABLED en =1: JPOS_PN_ENABLED
	    powerState			= JposConst.JPOS_PS_ONLINE;
	    deviceServiceDescription="";
	    deviceServiceVersion= 0;	
	    freezeEvents		= false;
	    physicalDeviceDescription="";	
	    physicalDeviceName="";

	    state				= STATE_OPEN;

	    eventCallbacks 		= null;
	    eventQueue 			= null;
	    jposEntry			= null;
	}
		
	// methode om events af te vuren
	public void checkEvents() {
		if (eventQueue == null)
			return;		// geen events afvuren
			
		// Setting gewekt under the queue's monitor before notify lets the thread skip its next
		// wait, even if it was still scanning the queue when this call came.
		synchronized(eventQueue) {
			eventQueue.gewekt = true;
			eventQueue.notify();
		}
	}
	
/************************************************************
 * interface BaseService implementaties
 ************************************************************/	
	public boolean getAutoDisable() throws JposException {		return autoDisable;		}
	public void setAutoDisable(boolean value) throws JposException {		autoDisable = value;		}
	public int getCapPowerReporting() throws JposException {		return capPowerReporting;		}	
	public String getCheckHealthText() throws JposException {		return checkHealthText;		}
	public boolean getClaimed() throws JposException {		return claimed;		}
	/**
	 * getDataCount, getDataEventEnabled and getFreezeEvents throw JPOS_E_CLOSED through checkState
	 * while the service is not opened.
	 */
	public int getDataCount() throws JposException {		checkState(STATE_OPEN);		return dataCount;		}
	public boolean getDataEventEnabled() throws JposException { 	checkState(STATE_OPEN);		return dataEventEnabled;		}
	public boolean getDeviceEnabled() throws JposException {		return deviceEnabled;		}
	public int getOutputID() throws JposException {		return outputID;		}
		
	public int getPowerNotify() throws JposException {		return powerNotify;		}
	public int getPowerState() throws JposException {		return powerState;		}
	public String getDeviceServiceDescription() throws JposException {		return deviceServiceDescription;		}
	public int getDeviceServiceVersion() throws JposException {		return deviceServiceVersion;		}
	public boolean getFreezeEvents() throws JposException {		checkState(STATE_OPEN);		return freezeEvents;		}
	public String getPhysicalDeviceDescription() throws JposException {		return physicalDeviceDescription;		}
	public String getPhysicalDeviceName() throws JposException {		return physicalDeviceName;		}
	public int getState() throws JposException {		return state;		}
	
	public void setDeviceEnabled(boolean value) throws JposException {		deviceEnabled = value;		}
	public void setDataEventEnabled(boolean value) throws JposException { 		
        // The field is assigned before getFreezeEvents runs its state check, so on a service that
        // is not opened the value still changes and the call then throws JPOS_E_CLOSED.
        dataEventEnabled = value;
        // Enabling data events can release DataEvents that were held back, so the thread is woken
        // unless events are frozen.
        if (dataEventEnabled && !getFreezeEvents())
            checkEvents();
    }
	public void setFreezeEvents(boolean value) throws JposException {
        freezeEvents = value;
        // Unfreezing wakes the thread only when data events are enabled; other events held by the
        // freeze wait for the next wake-up.
        if (!freezeEvents && getDataEventEnabled()) 
            checkEvents();
        
    }
	/**
	 * The value is ignored, so powerNotify stays 0.
	 */
	public void setPowerNotify(int value) throws JposException {		}
	
	/**
	 * Resets the shared properties and moves to STATE_ENABLE; it neither claims nor enables the
	 * device and does not start the event thread.
	 */
	public void open(String logicalName, EventCallbacks cb) throws JposException {
		eventCallbacks = cb;
		
		checkHealthText 	= "Device OK";
		claimed 			= false;
		deviceEnabled 		= false;
		dataCount 			= 0;
		dataEventEnabled 	= false;
		freezeEvents 		= false;
		capPowerReporting 	= 0;
		powerNotify 		= 0;
		powerState 			= JposConst.JPOS_PS_ONLINE;
		
		state = STATE_ENABLE;
	}

	public void close() throws JposException {
		checkHealthText 	= "";
		claimed 			= false;
		deviceEnabled 		= false;
		// Queued events are discarded, but the event thread keeps running, and with eventCallbacks
		// null any event it takes afterwards is dropped.
		if (eventQueue != null)
		    eventQueue.clearQueue();
		freezeEvents 		= false;
		
		state		= STATE_OPEN;
		eventCallbacks = null;
	}
	
	protected void finalize() throws java.lang.Throwable {

		if (eventQueue != null) 
		    eventQueue.clearQueue();

		super.finalize();
	}
		
	/**
	 * Polls the claimed flag every 100 ms: timeout 0 fails at once if the device is claimed, -1
	 * waits without limit, and a positive timeout counts the time slept. For example, timeout 250
	 * on a device that stays claimed sleeps three times, reaches countTime 300 and throws
	 * JPOS_E_CLAIMED.
	 */
	public synchronized void claim(int timeout) throws JposException {
	    checkState(STATE_OPEN);
	    
	    int sleepInterval = 100;
	    int countTime 	  = 0;

	    if (timeout == 0) {
	        if (claimed == false) {
	            claimed = true;
	            return;
	        }
	        else {
	            throwException(JposConst.JPOS_E_CLAIMED,"Could not claim device");
            }
        }
	    
	    // timeout -1: wachten tot het device vrijgegeven wordt
	    while (((timeout == -1) || (countTime < timeout)) && (claimed)) {
	        // An interrupt restores the thread's interrupt flag and ends the wait as a failed
	        // claim.
	        try { Thread.sleep(sleepInterval); } catch (InterruptedException ie) {
	            Thread.currentThread().interrupt();
	            throwException(JposConst.JPOS_E_CLAIMED,"Could not claim device");
	        }
	        
	        if (timeout != -1)
	            countTime += sleepInterval;
	    }

	    if ((timeout > 0) && (countTime >= timeout))
             throwException(JposConst.JPOS_E_CLAIMED,"Could not claim device");
        else
            claimed = true;
	}

	/**
	 * Only clears the flag; a claim waiting in another thread sees the change at its next 100 ms
	 * poll.
	 */
	public void release() throws JposException {
		if (claimed == true)
			claimed = false;
	}

	public void checkHealth(int level) throws JposException {
	}

	public void clearInput() throws JposException {
        // The queue is emptied before the state check, so input is discarded even when the call
        // then throws JPOS_E_CLOSED.
        if (eventQueue != null) {
    	    synchronized (eventQueue) {
    	        eventQueue.clearQueue();
    	        dataCount = eventQueue.getQueueSize();
    	    }
        }
    
	    checkState(STATE_OPEN);
	    
	    state = STATE_ENABLE;
	}
	
	public void clearOutput() throws JposException {
	}

	public void directIO(int command, int[] data, Object object) throws JposException {
		throw new JposException(JposConst.JPOS_E_ILLEGAL,"geen directIO geimplementeerd!");	
	}
	
	public void deleteInstance() throws JposException { 
	}

	protected void setJposEntry(JposEntry jposEntry) { this.jposEntry=jposEntry; }
		
	protected JposEntry getJposEntry() { return jposEntry; }
	
	/**
	 * Each bit in flags adds one test, run in the order fail, open, enable, claim, and the first
	 * failing test throws. For example, checkState(STATE_ENABLE | STATE_CLAIM) on an opened but
	 * disabled device throws JPOS_E_DISABLED before the claim is checked.
	 */
	public void checkState(int flags) throws JposException {
	    
        if (((flags & STATE_FAIL) > 0) && (state == STATE_CLAIM))
            throwException(4,"Device error");
        
        if (((flags & STATE_OPEN) > 0) && (state == STATE_OPEN)) 
            throwException(JposConst.JPOS_E_CLOSED,"Device not opened");
        
        if (((flags & STATE_ENABLE) > 0) && (!getDeviceEnabled()))
			throwException(JposConst.JPOS_E_DISABLED,"Device not enabled");
        
        if (((flags & STATE_CLAIM) > 0) && (!claimed))
			throwException(JposConst.JPOS_E_NOTCLAIMED,"Device not claimed");
    }

    /**
     * Every throwException overload logs the exception text as a warning before throwing it.
     */
    public void throwException(JposException jpe) throws JposException {
        Syslog.warning(jpe.toString());
        throw jpe;
    }
    
    public void throwException(int nummer) throws JposException {
        throwException(nummer,"");
    }
    
    public void throwException(int nummer, String bericht) throws JposException {
        JposException jpe = new JposException(nummer,bericht);
        Syslog.warning(jpe.toString());
        throw jpe;
    }
	
	/************************************************************
	 * event methodes
	 ************************************************************/	
	public boolean preDataEvent(Object info,DataEvent dataEvent) {  			return true; }
	/**
	 * The event thread calls a pre hook before firing, and a false return drops the event; the
	 * matching post hook runs only after a fired event. Subclasses override these hooks to filter
	 * deliveries or act on them.
	 */
	public void postDataEvent(Object info,DataEvent dataEvent) {		}
	public boolean preErrorEvent(Object info,ErrorEvent errorEvent) {			return true; }
	public void postErrorEvent(Object info,ErrorEvent errorEvent) {		}
	public boolean preStatusUpdateEvent(Object info,StatusUpdateEvent statusUpdateEvent) {		return true; }
	public void postStatusUpdateEvent(Object info,StatusUpdateEvent statusUpdateEvent) {		}
	public boolean preOutputCompleteEvent(Object info,OutputCompleteEvent outputCompleteEvent) { return true; }
	public void postOutputCompleteEvent(Object info,OutputCompleteEvent outputCompleteEvent){		}
	public boolean preDirectIOEvent(DirectIOEvent directIOEvent) { return true; }
	public void postDirectIOEvent(DirectIOEvent directIOEvent) {		}
	
	// voeg event toe aan een queue
	protected boolean putEvent(JposEvent event, Object info) {
	    // Returns false when no event thread was started or the FIFO refuses the event. The thread
	    // is woken either way, so events already queued are looked at again.
	    boolean gelukt = false;
	    
	    if (eventQueue == null) {
	        Syslog.debug("DeviceService.putEvent() : No queue available");
	        gelukt = false;
	    } else {
	        InternalEvent iEv = new InternalEvent(event, info);
    		gelukt = eventQueue.add(iEv);
	    }
		
		checkEvents();
		
		return gelukt;
	}

	// start de 'standaard' event-thread
	protected void startEventThread() {
	    startEventThread(null);
	}

	// start de 'standaard' event-thread
	protected void startEventThread(String naam) {
	    // The new queue replaces eventQueue; a thread started earlier is not stopped here.
	    eventQueue = new DeviceServiceEventQueue(this);
  		if (naam != null)
  		    eventQueue.setName(naam);
  		eventQueue.setThreadShouldFinish(false);
  		eventQueue.start();
	}

	// start een 'custom' event-thread
	protected void startEventThread(String naam, int fifoSize) {
	    eventQueue = new DeviceServiceEventQueue(this, fifoSize);
  		if (naam != null)
  		    eventQueue.setName(naam);
  		eventQueue.setThreadShouldFinish(false);
  		eventQueue.start();
	}
	
	// stop een event-thread
	protected void stopEventThread() {
	    if (eventQueue != null) {
	        // The finish flag is set before the wake-up so the thread leaves its loop instead of
	        // waiting again. join then blocks until run returns, and an interrupt during join is
	        // ignored.
	        eventQueue.setThreadShouldFinish(true);
	        synchronized(eventQueue) {
		        eventQueue.gewekt = true;
		        eventQueue.notify(); // maak zeker dat alle waits voorbij zijn =)
	        }
	        try { eventQueue.join(); } catch (InterruptedException ie) {}
	        eventQueue = null;
	    }
	}
}
