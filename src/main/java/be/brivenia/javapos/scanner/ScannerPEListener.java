/*
 * Callback that ScannerSerialIO invokes, without arguments, on serial parity errors.
 */
package be.brivenia.javapos.scanner;

import java.util.EventListener;

public interface ScannerPEListener extends EventListener {
    void parityErrorReceived();
}
