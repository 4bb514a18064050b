package be.brivenia.javapos;

import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

/**
 * Thread die de events van een DeviceService afvuurt.
 */
public class DeviceServiceEventQueue extends Thread {
	/**
	 * Capacity used by the one-argument constructor.
	 */
	private static final int eventMAX		= 50;
	
	private FIFO queue;

	private boolean threadShouldFinish 		= false;
	/**
	 * Set with every notify (under this monitor), so a notify that comes while the thread is still
	 * looking in the queue is not lost.
	 */
	boolean gewekt					= false;
	private DeviceService ds;
	
	public DeviceServiceEventQueue(DeviceService ds) {
		queue = new FIFO(eventMAX);
		this.ds = ds;
	}
	
	public DeviceServiceEventQueue(DeviceService ds, int fifoSize) {
		this.ds = ds;
		queue = new FIFO(fifoSize);
	}
	
	public void clearQueue() {
		queue.removeAllElements();
	}
	
	public int getQueueSize() {		
		return queue.getSize();		
	}
	
	public boolean add(InternalEvent iEv) {
	    boolean gelukt=false;
	    	    
		synchronized(queue) {
			gelukt = queue.putElement(iEv);
		}
		
		return gelukt;
	}

	public boolean isThreadShouldFinish() {
		return threadShouldFinish;
	}
	/**
	 * @param threadShouldFinish The threadShouldFinish to set.
	 */
	
	public void setThreadShouldFinish(boolean threadShouldFinish) {
		this.threadShouldFinish = threadShouldFinish;
	}
	
	/**
	 * Events are taken only while deviceEnabled is true and freezeEvents is false; otherwise they
	 * stay queued until the next notify. setDeviceEnabled does not notify. The callbacks are read
	 * once per event, so a close in between drops the event instead of failing.
	 */
	public void run() {
		while (!threadShouldFinish) {
			
			if ((!ds.freezeEvents) && (ds.deviceEnabled)) {

		        InternalEvent intEvent = null;
		        
			    // Without dataEventEnabled, only StatusUpdate, OutputComplete and DirectIO events,
			    // and ErrorEvents with error locus 1, may be fired. DataEvents and other
			    // ErrorEvents stay queued.
			    if (!ds.dataEventEnabled) {
			        // enkel events zoeken die zonder dataEventEnabled afgevuurd mogen worden
			        
					synchronized (queue) {
					    boolean found = false;
				        int size = queue.getSize();
				        // Takes the first matching element by index and leaves the rest in place.
				        for (int i=0;i<size;i++) {
				            intEvent = (InternalEvent) queue.peekElement(i);
				            if ((intEvent.getJposEvent() instanceof StatusUpdateEvent) || 
				                    (intEvent.getJposEvent() instanceof OutputCompleteEvent) || 
				                    (intEvent.getJposEvent() instanceof DirectIOEvent) ||
				                    (
				                            (intEvent.getJposEvent() instanceof ErrorEvent) && 
				                            (((ErrorEvent) intEvent.getJposEvent()).getErrorLocus() == 1)
				                    )) {
				                found = true;
						        queue.removeElement(intEvent);
				                break;
				            }
				        }
				        if (!found)
				            // niks gevonden --> de thread valt opnieuw in een wait-call
				            intEvent = null;
				    }
	    		} else {
	    			// get Event uit de queue
					synchronized (queue) {
						intEvent = (InternalEvent) queue.getElement();
				    }	    				            	    
			    }
	    		
	    		// While events are found the loop continues without waiting; it waits only when
	    		// nothing qualifies.
	    		EventCallbacks callbacks = ds.eventCallbacks;
	    		if (intEvent != null && callbacks != null) {
	    		    if (intEvent.getJposEvent() instanceof DataEvent) {
	    				DataEvent dataEvent = (DataEvent) intEvent.getJposEvent();
	    				Object info = intEvent.getInfo();
	    				boolean accepted = ds.preDataEvent(info, dataEvent);
	    				// A rejected event is already removed from the queue and is never fired
	    				// again.
	    				if (accepted) {
							callbacks.fireDataEvent(dataEvent);
	    					ds.postDataEvent(info, dataEvent);
	    				}
	    	   			continue;
	    	   		} else if (intEvent.getJposEvent() instanceof ErrorEvent) {
	    				ErrorEvent errorEvent 	= (ErrorEvent) intEvent.getJposEvent();
	    				Object info = intEvent.getInfo();
	    				boolean accepted = ds.preErrorEvent(info,errorEvent);
	    				if (accepted) {
							callbacks.fireErrorEvent(errorEvent);
	    					ds.postErrorEvent(info,errorEvent);
	    				}
	    	   			continue;
	    	   		} else if (intEvent.getJposEvent() instanceof DirectIOEvent) {
	    				DirectIOEvent directIOEvent = (DirectIOEvent) intEvent.getJposEvent();
	    				boolean accepted = ds.preDirectIOEvent(directIOEvent);
	    				if (accepted) {												
							callbacks.fireDirectIOEvent(directIOEvent);
	    					ds.postDirectIOEvent(directIOEvent);
	    				}
    	   				continue;
	    	   		} else if (intEvent.getJposEvent() instanceof OutputCompleteEvent) {
	    				OutputCompleteEvent outputCompleteEvent = (OutputCompleteEvent) intEvent.getJposEvent();
	    				Object info = intEvent.getInfo();
	    				boolean accepted = ds.preOutputCompleteEvent(info, outputCompleteEvent); 
	    				if (accepted) {
							callbacks.fireOutputCompleteEvent(outputCompleteEvent);
	    					ds.postOutputCompleteEvent(info, outputCompleteEvent);
	    				}
	    	   			continue;
	    	   		} else if (intEvent.getJposEvent() instanceof StatusUpdateEvent) {
	    				StatusUpdateEvent statusUpdateEvent = (StatusUpdateEvent) intEvent.getJposEvent();
	    				Object info = intEvent.getInfo();
	    				boolean accepted = ds.preStatusUpdateEvent(info,statusUpdateEvent);
	    				if (accepted) {
							callbacks.fireStatusUpdateEvent(statusUpdateEvent);
	    					ds.postStatusUpdateEvent(info,statusUpdateEvent);
	    				}
	    	   		}
	    	   		continue;
	        	}
			}
			
			// Thread laten slapen
			synchronized (this) {
				try {
					if (!gewekt && !threadShouldFinish)
						wait();
					gewekt = false;
				} catch (InterruptedException ie) {
				}
			}
		}
	}
}
