/*
 * Parses a multi-line battery report made of "label = value" lines into separate string fields.
 * setBatteryExtInfo keeps the raw text, then tests twelve fixed labels in a fixed order, each
 * against the start of the remaining text. On a match it takes the value up to the next newline,
 * trims it and drops that line. The getters return the raw text or single values, which stay null
 * until a matching line is parsed.
 */
package be.brivenia.javapos.scanner.service;

import be.brivenia.javapos.Syslog;

public class ScannerBatteryExtInfo {

    public ScannerBatteryExtInfo() {
    }

    /**
     * Value 2, distinct from the command constant 1 in ScannerBatteryInfo; this class does not
     * read it.
     */
    public static final int SCANNERBATTERYINFOEXT_COMMAND = 2;
    private String batteryExtInfo = null;
    /**
     * These parsed values are trimmed. A later setBatteryExtInfo call does not clear them, so a
     * label missing from the new text keeps its earlier value.
     */
    private String Temp=null;
    private String Volt=null;
    private String Current=null;
    private String Time=null;
    private String IOffset=null;
    private String Disconect=null;
    private String LastCharge=null;
    private String Pid=null;
    private String Capacity=null;
    private String IMax=null;
    private String Rsense=null;
    private String SN=null;

    /**
     * Each label includes the separator and the padding spaces, and must match the start of a line
     * character for character.
     */
    private static final String cstTemp      = "emp.   = ";
    private static final String cstVolt         = "Volt    = ";
    private static final String cstCurrent       = "Current = ";
    private static final String cstTime         = "Time    = ";
    private static final String cstIOffset        = "IOffSet = ";
    private static final String cstDisconect          = "Disconect   = ";
    private static final String cstLastCharge   = "Last Charge = ";
    private static final String cstPid             = "Pid      = ";
    private static final String cstCapacity     = "Capacity = ";
    private static final String cstIMax             = "I Max    = ";
    private static final String cstRsense           = "R Sens   = ";
    private static final String cstSN               = "S.N.     = ";


    /**
     * Returns the text exactly as passed to setBatteryExtInfo, including any lines that were not
     * parsed.
     */
    public String getbatteryExtInfo() {
        return batteryExtInfo;
    }
    
    public String getTemp(){
        return Temp;
    }
    
    public String getVolt(){
        return Volt;
    }
    
    public String getCurrent(){
        return Current;
    }
    
    public String getTime(){
        return Time;
    }
    
    public String getDisconect(){
        return Disconect;
    }
    
    public String getLastCharge(){
        return LastCharge;
    }
    
    public String getPid(){
        return Pid;
    }
    
    public String getCapacity(){
        return Capacity;
    }
    
    public String getIMax(){
        return IMax;
    }
    
    public String getSN(){
        return SN;
    }

    /**
     * The argument must be non-null and, at each check, at least as long as the label being
     * tested, or substring throws StringIndexOutOfBoundsException; so after the last line present,
     * the remaining text must still cover the length of every later label. Each value must end
     * with '\n' and be at most 25 characters long. An absent label is skipped, because the next
     * label is tested against the same start, but an unrecognized line at the front leaves every
     * later field unparsed.
     */
    public void setBatteryExtInfo (String string) {
        
        batteryExtInfo = string;

        Syslog.debug("batteryExtInfo" + string);

        String tempCstStr = cstTemp;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            // String.replace removes every occurrence of the label in the remaining text, not just
            // the leading one.
            string = string.replace(tempCstStr, "");
            // Characters up to the first newline are copied; a missing newline or a value over 25
            // characters makes an index run past the string or the array and throw.
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            // Unused slots hold '\0', and trim removes them along with the surrounding spaces,
            // since it strips every character up to U+0020.
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Temp = tmpString;
            // Removes the value line so the next label sits at the start.
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstVolt;
        // Example: for "Volt    = 4.1 \nCurrent = 12\n" the Temp test fails and this one matches;
        // replace leaves "4.1 \nCurrent = 12\n", Volt becomes "4.1" and the text moves on to the
        // Current line.
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Volt = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstCurrent;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Current = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstTime;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Time = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstIOffset;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            IOffset = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstDisconect;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Disconect = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstLastCharge;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            LastCharge = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstPid;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Pid = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstCapacity;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Capacity = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstIMax;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            IMax = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstRsense;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            Rsense = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }

        tempCstStr = cstSN;
        if (string.substring(0, tempCstStr.length()).equals(tempCstStr))
        {
            string = string.replace(tempCstStr, "");
            char[] tmpCharArray = new char[25];
            for(int i=0; string.toCharArray()[i] != '\n'; i++)
            tmpCharArray[i] = string.toCharArray()[i];
            String tmpString = new String(tmpCharArray);
            tmpString = tmpString.trim();
            // SN is the last label tested, so nothing past its line is read.
            SN = tmpString;
            string = string.substring(string.indexOf('\n') + 1);
        }
    }
}
