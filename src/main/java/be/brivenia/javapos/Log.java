/*
 * Static file logger shared by the package. initLog opens the file for appending and sets the
 * level, and a lower level means more output. A message is written when its level is at or above
 * the current one, and fatal is always written. Nothing is written before initLog succeeds.
 */
package be.brivenia.javapos;

import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;

public class Log {
	
	public static final int LOG_DEBUG  = 0;
	public static final int LOG_INFO  = 1;
	public static final int LOG_WARNING  = 2;
	public static final int LOG_FATAL  = 3;
	
	private static FileWriter fileWriter  = null;
	private static PrintWriter  logprintwriter = null;
	private static int logLevel = LOG_INFO;
	
	private static boolean isOpen = false;
	
	public static int getLogLevel() {
		return logLevel;
	}
	
	public static void setLogLevel(int level) {
		logLevel = level;
	}
	
	public static void initLog(String fname, int level) {
		try {
			fileWriter = new FileWriter(fname,true);
			logprintwriter = new PrintWriter(fileWriter);
			isOpen = true;
		} catch (IOException e) {
			System.err.println("Failed to create log file, "+e.toString());
		}
		logLevel = level;
	}
	
	public static void debug(String logstring) {
		// LOG_DEBUG is the lowest level, so debug text appears only when the level is exactly
		// debug.
		if (logLevel == LOG_DEBUG)
		    sendLog("<DEBUG>   <" + logstring.trim() + ">");
	}
	
	public static void info(String logstring) {
        if (logLevel <= LOG_INFO)		    
		    sendLog("<INFO>    <" + logstring.trim() + ">");
	}
	
	public static void warning(String logstring) {
        if (logLevel <= LOG_WARNING)		    
		    sendLog("<WARNING> <" + logstring.trim() + ">");
	}
	
	public static void fatal(String logstring) {
		sendLog("<FATAL>   <" + logstring.trim() + ">");
	}
		
	static void sendLog(String message) {
		// Each line gets a locale date-time prefix and is flushed at once; at debug level it is
		// also echoed to standard output.
		if (isOpen) {
			Date date = new Date();
			synchronized(logprintwriter) {
			    logprintwriter.println("<" + DateFormat.getDateTimeInstance().format(date) + ">" + message.trim());
				logprintwriter.flush();
				// ook in console om debuggen al iets draaglijker te maken!
				if (logLevel <= LOG_DEBUG) 
				    System.out.println("<" + DateFormat.getDateTimeInstance().format(date) + ">" + message.trim());
			}
		}
	}
}
