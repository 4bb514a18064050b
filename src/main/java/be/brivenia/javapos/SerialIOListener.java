/*
 * Callback through which bytes read from a serial port reach one registered listener.
 */
package be.brivenia.javapos;

import java.util.EventListener;

public interface SerialIOListener extends EventListener {
	public void inputAvailable(byte[] data);
}
