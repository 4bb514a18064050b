/*
 * Holds the battery information reply as one string, stored and returned unchanged; unlike
 * ScannerBatteryExtInfo, it parses nothing.
 */
package be.brivenia.javapos.scanner.service;

public class ScannerBatteryInfo {

    public ScannerBatteryInfo() {
    }

    public static final int SCANNERBATTERYINFO_COMMAND = 1;
    private String batteryInfo = null;

    public String getBatteryInfo() {
        return batteryInfo;
    }

    public void setBatteryInfo (String string) {
        batteryInfo = string;
    }
}
