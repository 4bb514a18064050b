/*
 * Pairs a JposEvent with an info object of the caller's choice; putEvent wraps events in it, and
 * the event thread passes the info to the pre and post hooks.
 */
package be.brivenia.javapos;

import jpos.events.JposEvent;

public class InternalEvent {

	private JposEvent jposEvent = null;
	private Object objInfo 		= null;
	
	public InternalEvent() {
	}

	public InternalEvent(JposEvent event, Object info) {
		jposEvent = event;
		objInfo = info;
	}
	
	public Object getInfo() {
		return objInfo;
	}
	
	public JposEvent getJposEvent() {
		return jposEvent;
	}
		
	public void setInfoObject(Object info) {
		objInfo = info;
	}
	
	public void setJposEvent(JposEvent event) {
		jposEvent = event;
	}
}
