/*
 * Shares one int constant, PARITY_ERROR, whose value is 1.
 */
package be.brivenia.javapos.scanner.service;

public interface ScannerExtendedErrorCode {
    public static final int PARITY_ERROR = 1;
}
