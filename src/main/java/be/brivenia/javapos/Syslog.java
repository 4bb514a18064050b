/*
 * Static logging facade whose settings are all fixed once, in the static initializer. The
 * initializer reads the host name, tries to load a native library on anything but Windows, and
 * reads logconfig.xml for the logentry matching this host, the syslogframe window settings and an
 * optional stdout/stderr redirect. Each level method filters by maxLogLevel and hands a prefixed
 * message to syslog(). syslog() opens the destination lazily on first use, adds the thread and
 * calling frame, and writes to either the native library or the window. It then writes to the
 * console and to the log file independently of that choice.
 */
package be.brivenia.javapos;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.util.Date;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class Syslog {
	
	/**
	 * A relative path, so it is first looked for in the process working directory and only then on
	 * the system class path.
	 */
	private static final String LOGCONFIG_XML_FILE = "logconfig.xml";
	
	/**
	 * Lower number means more severe; a message passes when its level is numerically at most
	 * maxLogLevel, and the constant doubles as the index into LEVEL.
	 */
	public static final int DEBUG	= 7;
	public static final int INFO	= 6;
	public static final int NOTICE	= 5;
	public static final int WARNING	= 4;
	public static final int ERROR	= 3;
	public static final int CRIT	= 2;
	public static final int ALERT	= 1;
	public static final int EMERG	= 0;
	
	// print van level wordt terug gebruikt in syslog o informatie op de log uniek te maken
	public static final String[] LEVEL = {"< EMERG > ","< ALERT > ","< CRIT  > ","< ERROR > ","<WARNING> ","<NOTICE > ","< INFO  > ","< DEBUG > "};

	/**
	 * Set by openlog and cleared by closelog, so the destination is opened once rather than per
	 * message.
	 */
	private static boolean isOpen				= false;
	private static boolean isNative				= false;
	/**
	 * Only created when the native library is not in use and the frame is enabled.
	 */
	private static SyslogFrame logging			= null;
	/**
	 * With the default INFO, debug() drops its messages unless the config raises the level to 7.
	 */
	private static int maxLogLevel				= INFO;
	private static boolean naarSystemOut		= false;
	/**
	 * Null means no file output at all.
	 */
	private static PrintStream logFile			= null;
	
	/**
	 * Filled from an enabled syslogframe element; each value keeps its default here when its
	 * attribute is not a decimal integer.
	 */
	private static boolean syslogFrameEnabled	= false;
	private static int frameMaxLines			= 1000000;
	private static int framePosX				= 0;
	private static int framePosY				= 0;
	private static int frameWidth				= 500;
	private static int frameHeight				= 500;
	private static boolean frameMinimized		= false;

	// *** Initialization ***
	static {
		// Achterhaal de naam van de client computer
		String hostName		= null;
		
		// If the lookup fails, hostName stays null, so no logentry can match and the console and
		// file settings keep their defaults.
		try {
			hostName		= InetAddress.getLocalHost().getHostName();
			System.out.println("hostname: " + hostName);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		String osName= System.getProperty("os.name", "unknown");
		// On Windows the native path is never tried, leaving the window, if enabled, as the main
		// destination.
		if (osName.startsWith("Windows")) {
			isNative= false;
		} else {
			isNative = true;
			try {
				System.loadLibrary("Syslog");
				System.out.println("open libSyslog.so gelukt!");
			} catch (SecurityException e) {
				System.err.println("Security Exception syslog: " + e);
			} catch (UnsatisfiedLinkError e) {
				System.err.println("Error loading syslog: " + e);
				// Probeer ook libSyslog0.so, libSyslog1.so ... libSyslog9.so
				int teller = 0;
				boolean ladenGelukt = false;
				// Tries Syslog0 up to Syslog9 in turn. If all fail, isNative is cleared, so the
				// console and the log file still get every line.
				while (!ladenGelukt && teller < 10) {
					try {
						System.loadLibrary("Syslog" + teller);
						System.out.println("open libSyslog" + teller + ".so gelukt!");
						ladenGelukt = true;
					} catch (SecurityException e2) {
						System.err.println("Security Exception syslog" + teller + ": " + e2);
					} catch (UnsatisfiedLinkError e2) {
						System.err.println("Error loading syslog" + teller + ": " + e2);
						teller++;
					}
				}
				// Reached only after the plain name failed.
				isNative = ladenGelukt;
			}
		}
		
		try {
			InputStream is				= null;
			File logconfigFile			= new File(LOGCONFIG_XML_FILE);
		
			System.out.println("locatie logconfig: " + logconfigFile.getAbsolutePath());
		
			if  (logconfigFile.exists()) {
				System.out.println("xml file gevonden: " + LOGCONFIG_XML_FILE);
				is = new FileInputStream(logconfigFile);
			} else {
				is = ClassLoader.getSystemResourceAsStream(LOGCONFIG_XML_FILE);
				System.out.println("is: " + is);
			}
		
			// When the file is found neither on disk nor on the class path, every setting keeps
			// its default.
			if (is != null) {
				DOMParser domParser = new DOMParser();
				domParser.setEntityResolver(null);
				// Geen externe entiteiten of DTD's laden
				domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
				// The stream is closed even when parsing throws; that exception then reaches the
				// outer catch and nothing from the file is applied.
				try {
					domParser.parse( new InputSource(is) );
				} finally {
					is.close();
				}
				Document document = domParser.getDocument();
				
				// Only the first logentry whose werkpost equals the host name is applied, and the
				// break ends the search.
				NodeList nodeList = document.getElementsByTagName("logentry");
				int i = 0;
				while (i < nodeList.getLength()) {
					System.out.println("node: " + ((Element)nodeList.item(i)).toString());
					
					// getAttribute returns an empty string for an absent attribute, so the
					// comparisons below never see null.
					String werkpost = ((Element)nodeList.item(i)).getAttribute("werkpost");
					System.out.println("logentry werkpost: " + werkpost);
					// Controleer wel of het wel de juiste werkpost is
					if (werkpost.equals(hostName)) {
						// Dit is de juiste werkpost
						String logLevel		= ((Element)nodeList.item(i)).getAttribute("loglevel");
						String console		= ((Element)nodeList.item(i)).getAttribute("console");
						String logFileName	= ((Element)nodeList.item(i)).getAttribute("logfile");
						System.out.println(" -> loglevel: " + logLevel);
						System.out.println(" -> console: " + console);
						System.out.println(" -> logfile: " + logFileName);
						
						// Only an exact, case-sensitive "T" turns console output on.
						naarSystemOut= console.equals("T");
						try {
							// The configured level can only raise the threshold: loglevel 7 gives
							// max(6, 7) = 7 and enables debug, while loglevel 3 gives max(6, 3) =
							// 6 and leaves it at INFO.
							maxLogLevel= Math.max(maxLogLevel,Integer.parseInt(logLevel));
						} catch (NumberFormatException e) {
							System.err.println("loglevel: " + e);
						}
						try {
							// FileOutputStream without the append flag truncates an existing file
							// at each start; a missing or unopenable name leaves file logging off.
							logFile= new PrintStream(new FileOutputStream(logFileName));
						} catch (FileNotFoundException e) {
							logFile= null;
							// nothing
						}
						break;
					}
					i++;
				}

				// Every enabled syslogframe element is applied in document order, so a later one
				// overwrites earlier values, and a disabled one changes nothing.
				nodeList = document.getElementsByTagName("syslogframe");
				for (int j = 0; j < nodeList.getLength(); j++) {
					System.out.println("node: " + ((Element)nodeList.item(j)).toString());
					
					String enabled = ((Element)nodeList.item(j)).getAttribute("enabled");
					if (enabled.equals("T")) {
						syslogFrameEnabled = true;
						
						String maxLines	= ((Element)nodeList.item(j)).getAttribute("maxLines");
						String posX		= ((Element)nodeList.item(j)).getAttribute("posX");
						String posY		= ((Element)nodeList.item(j)).getAttribute("posY");
						String width	= ((Element)nodeList.item(j)).getAttribute("width");
						String height	= ((Element)nodeList.item(j)).getAttribute("height");
						String minimised= ((Element)nodeList.item(j)).getAttribute("minimised");
						
						if (minimised.equals("T")) {
							frameMinimized = true;
						}
						
						// Each number is parsed on its own, so one bad attribute keeps only its
						// own default.
						try {
							frameMaxLines = Integer.parseInt(maxLines);
						} catch (NumberFormatException e) {
							System.err.println("maxLines: " + e);
						}
						
						try {
							frameHeight	=	Integer.parseInt(height);
						} catch (NumberFormatException e) {
							System.err.println("Height: " + e);
						}
						
						try {
							frameWidth	= Integer.parseInt(width);
						} catch (NumberFormatException e) {
							System.err.println("Width: " + e);
						}
						
						try {
							framePosY	= Integer.parseInt(posY);
						} catch (NumberFormatException e) {
							System.err.println("posY: " + e);
						}
						
						try {
							framePosX	= Integer.parseInt(posX);
						} catch (NumberFormatException e) {
							System.err.println("PosX: " + e);
						}
					}					
				}
				
				nodeList = document.getElementsByTagName("sysoutredirect");
				for (int j = 0; j < nodeList.getLength(); j++) {
					System.out.println("node: " + ((Element)nodeList.item(j)).toString());
					
					String enabled = ((Element)nodeList.item(j)).getAttribute("enabled");
					if (enabled.equals("T")) {
						String redirectFile = ((Element)nodeList.item(j)).getAttribute("file");
						try {
						    // stdout and stderr share one appended, buffered file, flushed at every
						    // line.
						    FileOutputStream fileOutputStream = new FileOutputStream(redirectFile, true);
						    BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
						    PrintStream printStream = new PrintStream(bufferedOutputStream, true);
						    // From here on, System.out and System.err print to the file, including
						    // console output from syslog(), since it reads System.out at call
						    // time.
						    System.setOut(printStream);
						    System.setErr(printStream);
						} catch (IOException e) {
						    System.err.println("Java process: Couldn't reassign stdout/stderr: " + e);
						}
					}					
				}
			}
		} catch (Exception exception) {
			// Settings applied before the failure stay in effect.
			exception.printStackTrace();
		}
	}	

	/**
	 * Called lazily from syslog() on the first message.
	 */
	private static void openlog() {
		try	{
			if (!isOpen) {
				if (isNative) {
					nopenlog();
				} else if (syslogFrameEnabled) {
					logging = new SyslogFrame(framePosX,framePosY,frameWidth,frameHeight);
					logging.setMaxLines(frameMaxLines);
					if (frameMinimized) {
						logging.setMinimized();
					}
				}
				// Not reached when nopenlog throws, so opening is retried at every message; when
				// neither native nor window applies, it is still marked open.
				isOpen=true;
			}
		} catch (UnsatisfiedLinkError e) {
			e.printStackTrace();
			System.err.println("Error calling nopenlog: " + e);
		}
	}

	public static void debug(String msg) {
		if (maxLogLevel >= DEBUG) {
			syslog(DEBUG,LEVEL[DEBUG] + msg);
		}
	}

	public static void info(String msg) {
		if (maxLogLevel >= INFO) {
			syslog(INFO,LEVEL[INFO] + msg);
		}
	}

	public static void notice(String msg) {
		if (maxLogLevel >= NOTICE) {
			syslog(NOTICE,LEVEL[NOTICE] + msg);
		}
	}

	public static void warning(String msg) {
		if (maxLogLevel >= WARNING) {
			syslog(WARNING,LEVEL[WARNING] + msg);
		}
	}

	// Errors are always logged, regardless of the log level
	public static void error(String msg) {
		syslog(ERROR,LEVEL[ERROR] + msg);
	}

	public static void crit(String msg) {
		syslog(CRIT,LEVEL[CRIT] + msg);
	}

	public static void alert(String msg) {
		syslog(ALERT,LEVEL[ALERT] + msg);
	}

	public static void emerg(String msg) {
		syslog(EMERG,LEVEL[EMERG] + msg);
	}

	/**
	 * The level prefix comes from the caller, so warning("x") yields "<WARNING> x at ", then the
	 * thread's toString() and the calling frame, e.g. a method and its source line.
	 */
	private static void syslog(int level, String msg) {
		try	{
			if (!isOpen) {
				openlog();
			}
			
			StackTraceElement callingMethod= getCallingElement();

			String logMsg= msg + " at " + Thread.currentThread().toString() + " " + callingMethod.toString();
			// Log to the Syslog
			if (isNative) {
				nsyslog(level,logMsg);
			} else if (syslogFrameEnabled) {
				logging.println(logMsg);
			}
			if (naarSystemOut) {
				System.out.println(logMsg);
			}
			if (logFile != null) {
				// The file gets its own timestamp from Date.toString().
				logFile.println(new Date().toString() + " -> " + logMsg);
			}
			
		} catch (UnsatisfiedLinkError e) {
			// A link error from the native call skips the console and file output for this
			// message.
			System.out.println(e.toString());
			//ignore (no libSyslog present)
		}
	}

	/**
	 * Reverses openlog, disposing of the window when that was the destination.
	 */
	private static void closelog() {
		if (isOpen) {
			if (isNative) {
				ncloselog();
			} else if (syslogFrameEnabled) {
				logging.dispose();
				logging = null;
			}
			isOpen=false;
		}
	}

	/**
	 * Frame 0 is this method, 1 is syslog, and 2 is the level method such as warning, so frame 3
	 * is the code that asked to log.
	 */
	private static StackTraceElement getCallingElement() {
		Throwable t = new Throwable();
		StackTraceElement elements[] = t.getStackTrace();
		return elements[3];
	}

	/**
	 * Bodies come from the library loaded in the static initializer; calling them without it
	 * throws UnsatisfiedLinkError.
	 */
	private static native void nopenlog();		// initialize & open connection
	private static native void nsyslog(int level, String msg);
	private static native void ncloselog();
}
