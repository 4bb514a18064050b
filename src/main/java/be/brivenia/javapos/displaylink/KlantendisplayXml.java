/*
 * Loads display settings from two XML files into static maps and answers lookups against them.
 * readConfiguration turns each Configuration element into a KlantendisplayConfiguration keyed by
 * its name attribute, taking port and screen values only from a Port child whose system attribute
 * matches the host class returned by getOperatingSystem. readEntries turns each
 * KlantendisplayEntry element into an entry keyed by name, and retrieveFonts then builds a font
 * for each text entry, so it must run after readEntries. All state lives in static fields shared
 * by every caller, and main runs the three loaders in order before logging their results.
 */
package be.brivenia.javapos.displaylink;

import be.brivenia.javapos.Syslog;

import java.awt.Font;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.w3c.dom.DOMException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class KlantendisplayXml {
	


	
	/**
	 * Starts out true, so debug logging is on until setDebug(false) is called.
	 */
	static boolean debug = true;
	
	// entries file
	protected static final String XML_FILE = "klantendisplay.xml";
	
	// configuration file
	protected static final String CONFIG_FILE = "klantendisplayconfig.xml";
	
	// tag/keywords
	private static final String TAG_CONFIGURATION = "Configuration";
	/**
	 * Only elements with this tag are read from the entries file; getElementsByTagName also finds
	 * them when nested deeper.
	 */
	private static final String TAG_KLANTENDISPLAYENTRY = "KlantendisplayEntry";
	private static final String TAG_IMPLEMENTATION = "Implementationclass";
	/**
	 * Used both on Configuration elements as the map key and on Implementationclass and Simulator
	 * children as a value.
	 */
	private static final String ATTRIBUTE_NAME = "name";
	
	// Simulator and Port tag/keywords voor config_file
	private static final String TAG_SIMULATOR = "Simulator";
	/**
	 * If the Simulator element lacks positionX or positionY, the earlier attributes are still
	 * applied and the missing coordinate keeps its default of "0".
	 */
	private static final String ATTRIBUTE_POSITION_X = "positionX";
	private static final String ATTRIBUTE_POSITION_Y = "positionY";
	
	private static final String TAG_PORT = "Port";
	/**
	 * Compared ignoring case with the result of getOperatingSystem, so a Port element applies only
	 * on a matching host class.
	 */
	private static final String ATTRIBUTE_SYSTEM = "system";
	private static final String ATTRIBUTE_PORT = "port";
	private static final String ATTRIBUTE_SCREENX = "screenX";
	private static final String ATTRIBUTE_SCREENY = "screenY";
	private static final String ATTRIBUTE_ENABLED = "enabled";
	
	/**
	 * getOperatingSystem reduces os.name to one of these constants or to "unknown";
	 * isLinuxOperatingSystem counts both SYSTEM_LINUX and SYSTEM_TAC as Linux.
	 */
	private static final String SYSTEM_WINDOWS = "Windows";
	private static final String SYSTEM_LINUX = "Linux";
	private static final String SYSTEM_TAC = "NLD9";


	
	/**
	 * Keyed by entry name; addToEntryMap creates it on first use, and a later entry with the same
	 * name replaces the earlier one.
	 */
	private static Map klantendisplayEntryMap = null;
	private static Map configurationMap = null;
	/**
	 * Stays null until retrieveFonts runs, and each call to retrieveFonts replaces it with a new
	 * map.
	 */
	private static Map fontMap = null;
	
	/**
	 * Computed once on the first call to getOperatingSystem and cached for every later call.
	 */
	static String osName = null;


	/**
	 * sets the debug flag to print debug messages.
	 *
	 * @param debug the new debug
	 */

	public static void setDebug( boolean debug) {
	    KlantendisplayXml.debug = debug;
	}
	

	/**
	 * construct the font Map
	 */
	protected static void retrieveFonts() {
		// Requires readEntries first, or the entry map is null. Only text entries become
		// fonts, and the map is rebuilt on each call.
		String fontType = "";
	    int size = 0;
	    boolean underline = false;
	    boolean linethrough = false;
		fontMap = new HashMap();
		for (Iterator<String> i = klantendisplayEntryMap.keySet().iterator(); i.hasNext();) {
			KlantendisplayEntry entry = (KlantendisplayEntry)klantendisplayEntryMap.get(i.next());
			if (entry.getTypeAsInt() == KlantendisplayEntry.ENTRY_TYPE_TEXT) {
				fontType = entry.getProperty (KlantendisplayProperty.FONT_NAME);	      
				// FONT_SIZE must hold an integer; otherwise parseInt throws and the build stops
				// partway through the map.
				size = Integer.parseInt(entry.getProperty (KlantendisplayProperty.FONT_SIZE));
				int fontStyle = 0;
				// Bold and italic add up to one AWT style value, for example BOLD 1 plus ITALIC 2
				// gives 3.
				if ( (entry.getProperty (KlantendisplayProperty.FONT_BOLD)).equalsIgnoreCase (KlantendisplayProperty.TRUE)) fontStyle = fontStyle + Font.BOLD;
				if ( (entry.getProperty (KlantendisplayProperty.FONT_ITALIC)).equalsIgnoreCase (KlantendisplayProperty.TRUE)) fontStyle = fontStyle + Font.ITALIC;
				underline = (entry.getProperty (KlantendisplayProperty.FONT_UNDERLINE)).equalsIgnoreCase(KlantendisplayProperty.TRUE);
				linethrough = (entry.getProperty (KlantendisplayProperty.FONT_STRIKETHROUGH)).equalsIgnoreCase(KlantendisplayProperty.TRUE);
				KlantendisplayFont font = new KlantendisplayFont(fontType, fontStyle, size, underline, linethrough); 
				fontMap.put(entry.getName(), font);
			}
		}
	}

	/**
	 * searchFontMap
	 * @param entry KlantendisplayEntry
	 */
	static KlantendisplayFont searchFontMap (KlantendisplayEntry entry) {
		// Requires retrieveFonts to have run first, because fontMap is null until then; returns
		// null for entries that are not text.
		return (KlantendisplayFont) fontMap.get(entry.getName());
	}


	/**
	 * addToEntryMap
	 * @param entry KlantendisplayEntry
	 */
	static void addToEntryMap(KlantendisplayEntry entry) {
		if(klantendisplayEntryMap == null) klantendisplayEntryMap = new HashMap();
		klantendisplayEntryMap.put(entry.getName(), entry);
	}


	/**
	 * searchEntryMap
	 * @param entryName String naam
	 */
	static KlantendisplayEntry searchEntryMap(String entryName) {
		return klantendisplayEntryMap == null ? null : (KlantendisplayEntry)klantendisplayEntryMap.get(entryName);
	}


	/**
	 * searchConfigurationMap
	 * @param configurationName
	 * @return KlantendisplayConfiguration
	 */
	static KlantendisplayConfiguration searchConfigurationMap (String configurationName) {
		return configurationMap == null ? null : (KlantendisplayConfiguration)configurationMap.get(configurationName);
	}


	/**
	 * read a local config file
	 *
	 */
	static void readConfiguration() {
		Syslog.debug("readconfigurationStarted : " + CONFIG_FILE);
		// The map is replaced on every call, so configurations read earlier are dropped even when
		// the file cannot be opened.
		configurationMap = new HashMap();
		try {
			InputStream is = null;
			File xmlFile = new File(CONFIG_FILE);
			// A file in the working directory takes precedence over a resource of the same name on
			// the classpath.
			if (xmlFile.exists()) {
				is = new FileInputStream(xmlFile);
			} else {
				is = KlantendisplayXml.class.getClassLoader().getResourceAsStream(CONFIG_FILE);
			}
			if (is == null) {
				Syslog.error("unable to open xml  file : " + CONFIG_FILE);
			} else {
				org.apache.xerces.parsers.DOMParser  domParser =  new org.apache.xerces.parsers.DOMParser();
				// These settings stop the parser from loading external general and parameter
				// entities while it reads the file.
				domParser.setEntityResolver(null);
				domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
				domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
				try {
					domParser.parse(new org.xml.sax.InputSource(is));
				} finally {
					// The stream is closed even if parsing throws; that exception is then logged
					// by the outer catch.
					is.close();
				}
				Document document = domParser.getDocument();
				NodeList nodeList = document.getElementsByTagName(TAG_CONFIGURATION);

				for(int i=0;i<nodeList.getLength();i++ ) {
					if(nodeList.item(i).getNodeType() == Node.ELEMENT_NODE) {
						// getAttribute gives an empty string when the attribute is absent, so
						// configurations with no name share one key and the last one read wins.
						String configurationName = ((Element)nodeList.item(i)).getAttribute(ATTRIBUTE_NAME);

						String implementationclass = null;
						// These defaults remain in place for any child element that is missing or
						// that fails to parse.
						Boolean enabled = Boolean.FALSE; 
						String port = null;
						
						String simulator = null; 
						Boolean simulatorEnabled = Boolean.FALSE;
						String positionX = "0";
						String positionY = "0";
						String screenX = "0";
						String screenY = "0";
						// The result is cached, so calling it once for each configuration costs
						// only the first lookup.
						String osType = getOperatingSystem();

						NodeList configurationList = nodeList.item(i).getChildNodes();

						for(int j=0;j<configurationList.getLength();j++ ) {
							Node configuration = configurationList.item(j);
							// The attribute map is null for text nodes, but it is read only inside
							// the element check below.
							NamedNodeMap  attributes = configuration.getAttributes();							

							if(configuration.getNodeType() == Node.ELEMENT_NODE) {
								try {
									// Without a name attribute, getNamedItem returns null and the
									// resulting exception is logged as a missing implementation
									// class.
									if (configuration.getNodeName().equals(TAG_IMPLEMENTATION)) implementationclass = attributes.getNamedItem(ATTRIBUTE_NAME).getNodeValue();
								} catch (Exception e) {
									if(debug) {
										Syslog.debug("KlantendisplayXml : configuration " + TAG_IMPLEMENTATION + " missing");
									}
								}
								
								try {
									// The name test runs first, so for non-Port elements the
									// system attribute is never looked up; when several Port
									// children match, the last one overwrites the earlier values.
									if (configuration.getNodeName().equals(TAG_PORT) && attributes.getNamedItem(ATTRIBUTE_SYSTEM).getNodeValue().equalsIgnoreCase(osType)) {
										// Boolean.valueOf is true only for "true" in any case;
										// anything else is false.
										enabled = Boolean.valueOf(attributes.getNamedItem(ATTRIBUTE_ENABLED).getNodeValue());								
										port = attributes.getNamedItem(ATTRIBUTE_PORT).getNodeValue();							
										try {
											// A missing screenX or screenY makes getNamedItem
											// return null, which raises a NullPointerException
											// rather than a DOMException; the outer catch then
											// handles it, leaving enabled and port as already set.
											screenX =  attributes.getNamedItem(ATTRIBUTE_SCREENX).getNodeValue();												
											screenY =  attributes.getNamedItem(ATTRIBUTE_SCREENY).getNodeValue();									
										} catch(DOMException e) {}
									}
								} catch (Exception e) {
									if(debug) {
										Syslog.debug("KlantendisplayXml : configuration " + TAG_PORT + " missing");
									}
								}
								
								try {
									if (configuration.getNodeName().equals(TAG_SIMULATOR)) {
										// enabled and name are stored before the position
										// attributes are read, so they still apply when a later
										// attribute is missing.
										simulatorEnabled = Boolean.valueOf(attributes.getNamedItem(ATTRIBUTE_ENABLED).getNodeValue());								
										simulator = attributes.getNamedItem(ATTRIBUTE_NAME).getNodeValue();	
										positionX = attributes.getNamedItem(ATTRIBUTE_POSITION_X).getNodeValue();	
										positionY = attributes.getNamedItem(ATTRIBUTE_POSITION_Y).getNodeValue();	
									}
								} catch (Exception e) {
									if(debug) {
										Syslog.debug("KlantendisplayXml : configuration " + TAG_SIMULATOR + "class missing");
									}
								}
							}
						}

						// A configuration object is built for each named element even if no child
						// matched, in which case it holds only the defaults set above.
						KlantendisplayConfiguration configuration1 = new KlantendisplayConfiguration(implementationclass, enabled, 
								port, simulator, simulatorEnabled, positionX, positionY, screenX, screenY);
						configurationMap.put(configurationName, configuration1);
					}
				}
			}
		} catch(Exception e) {
			if(debug) Syslog.debug("KlantendisplayXml : problems reading config : " + e);
			e.printStackTrace();
		}
	}


	/**
	 * read a local xml file
	 *
	 */
	static void readEntries() { //xml parsing
			// Parsing happens only when the map is still null; if addToEntryMap created the map
			// first, the file is never read.
			if(klantendisplayEntryMap == null) {
			klantendisplayEntryMap = new HashMap();
			try {
				InputStream is = null;
				File entriesFile = new File(XML_FILE);
				if (entriesFile.exists()) {
					is = new FileInputStream(entriesFile);
				} else {
					// Logged only when no file exists in the working directory, right before the
					// classpath resource is tried.
					if(debug) Syslog.debug("readEntriesStarted5 : " + XML_FILE);
					is = KlantendisplayXml.class.getClassLoader().getResourceAsStream(XML_FILE);
				}
				if (is == null) {
					Syslog.error("unable to open xml  file : " + XML_FILE);
				} else {
					org.apache.xerces.parsers.DOMParser  domParser =  new org.apache.xerces.parsers.DOMParser();
					domParser.setEntityResolver(null);
					domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
					domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					try {
						domParser.parse(new org.xml.sax.InputSource(is));
					} finally {
						is.close();
					}
					Document document = domParser.getDocument();
					NodeList nodeList = document.getElementsByTagName(TAG_KLANTENDISPLAYENTRY);
					for(int i=0;i<nodeList.getLength();i++ ) {
						Element xmlEntry = (Element)(nodeList.item(i));
						String entryName = xmlEntry.getAttribute(ATTRIBUTE_NAME);
						// The raw type string is passed on; KlantendisplayEntry converts it, and
						// retrieveFonts compares the result with ENTRY_TYPE_TEXT.
						String entryType = xmlEntry.getAttribute("type");
						KlantendisplayEntry klantendisplayEntry = new KlantendisplayEntry(entryName, entryType);
						NodeList childList = xmlEntry.getChildNodes();							

						for(int j=0;j<childList.getLength();j++ ) {
							Node child = childList.item(j);
							NamedNodeMap attributes = child.getAttributes();								

							if(child.getNodeType() == Node.ELEMENT_NODE) {
								// A prop child adds one property from its name and value
								// attributes; a prop without either attribute throws and ends the
								// loop for every remaining entry.
								if (child.getNodeName().equals("prop")) {
									klantendisplayEntry.addProperty(attributes.getNamedItem("name").getNodeValue(), attributes.getNamedItem("value").getNodeValue());
								} else {
									NamedNodeMap childAttributesMap = child.getAttributes();
									for(int k=0; k < childAttributesMap.getLength(); k++ ) {
										Node childAttributeNode = childAttributesMap.item(k);
										if(childAttributeNode.getNodeType() == Node.ATTRIBUTE_NODE) {
											// Any other child element adds one property for each
											// of its attributes, named tag, underscore, attribute,
											// so an element font with size="12" becomes property
											// font_size with value "12".
											klantendisplayEntry.addProperty(child.getNodeName() + '_' + childAttributeNode.getNodeName(), childAttributeNode.getNodeValue());
										}
									}
								}
							}							
						}
						KlantendisplayXml.addToEntryMap(klantendisplayEntry);
					}
				}
			} catch(Exception e) {
				Syslog.debug("KlantendisplayXml : problems reading Entries in xml file : " + e);
				e.printStackTrace();
			} catch(Throwable e) {
				Syslog.debug("KlantendisplayXml : problems reading Entries in xml file : " + e);
				e.printStackTrace();
			} 
		} else {
			// A second call parses nothing and keeps the existing entries.
			Syslog.warning("klantendisplayEntryMap  already existing");
		}
	}

	/**
	 * check the os type
	 *
	 * @return the operating system
	 */
	static String getOperatingSystem() { 
		if (osName == null) {
			osName = System.getProperty("os.name","unknown");
			if(debug) {
				if(debug) Syslog.debug("                                                          ");
				if(debug) Syslog.debug("System Properties :                                       ");
				if(debug) Syslog.debug("===================                                       ");
				if(debug) Syslog.debug("                                                          ");
				// This dumps every system property, and only happens on the first call while debug
				// is on.
				System.getProperties().forEach((key, value) -> Syslog.debug((String) key + " : " + (String) value + "   "));
			}
			if(debug) Syslog.debug("KlantendisplayXml detects this is an os : " + osName);
			// A prefix test that handles names shorter than the prefix; for example "Windows 10"
			// starts with "Windows" and becomes SYSTEM_WINDOWS, while any name matching no branch,
			// such as "Mac OS X", becomes SYSTEM_LINUX.
			if (osName.substring(0, Math.min(7, osName.length())).equals(SYSTEM_WINDOWS)) {
				osName = SYSTEM_WINDOWS;
			} else if(osName.substring(0, Math.min(4, osName.length())).equals(SYSTEM_TAC)) {
				osName = SYSTEM_TAC;
			} else if(osName.substring(0, Math.min(4, osName.length())).equals("unknown")) {
				osName = "unknown";
			} else {
				osName = SYSTEM_LINUX;
			}
		}
		return osName;
	}


	/**
	 * is running on Linux OS
	 *
	 */
	static boolean isLinuxOperatingSystem() {
		// True for both Linux and SYSTEM_TAC hosts, which also covers every unrecognized name that
		// getOperatingSystem maps to Linux.
		return(getOperatingSystem().equals(SYSTEM_LINUX) || getOperatingSystem().equals(SYSTEM_TAC));
	}

	/**
	 * test if headless display on TAC
	 *
	 * @return boolean if headless mode set on TAC
	 */
	static boolean testHeadless() {
		if (getOperatingSystem().equals(SYSTEM_TAC)) {
			// Setting this property has effect only if it happens before the AWT toolkit is first
			// initialized.
			System.setProperty("java.awt.headless", "true");
			Syslog.info("System set Headless !!!");
			return true;
		}
		return false;
	}

	
	/**
	 * Show the configs
	 *
	 */
	static void showConfigurations() {
		SortedSet sortedSet = null;
		Iterator i = null;
		String configName = null;
		// readConfiguration always assigns a new map before it can fail, so the null branch below
		// is not reached after this call.
		if(configurationMap == null) readConfiguration();
		if(configurationMap == null) {
			if(debug) Syslog.debug("KlantendisplayXml.configurationMap reading failed ");
		} else {
			Set<String> s = configurationMap.keySet();
			// Copying the keys into a TreeSet logs configurations in name order rather than hash
			// order.
			sortedSet = new TreeSet<String>(s);
			for(i=sortedSet.iterator(); i.hasNext();) {
				configName = (String)i.next();
				if(debug) Syslog.debug("Configuration : " + configName + " = {" + ((KlantendisplayConfiguration)configurationMap.get(configName)).toString() + "}");
			}
		}
	}
	
	/**
	 * showEntries
	 */
	static void showEntries() {
		SortedSet sortedSet = null;
		Iterator i = null;
		String entryName = null;
		// Entries are loaded on demand; readEntries itself does nothing when the map already
		// exists.
		if(klantendisplayEntryMap == null ) readEntries();
		if(debug) Syslog.debug("                                                          ");
		if(debug) Syslog.debug("Entries found in the xml file : " + XML_FILE + "         ");
		if(debug) Syslog.debug("===============================                           ");
		if(debug) Syslog.debug("                                                          ");
		if(klantendisplayEntryMap == null ) {
			if(debug) Syslog.debug("KlantendisplayXml.klantendisplayMap is empty !!!");
		} else {
			Set<String> s = klantendisplayEntryMap.keySet();
			sortedSet = new TreeSet<String>(s);
			for(i=sortedSet.iterator(); i.hasNext(); ) {
				entryName = (String)i.next();
				if(debug) Syslog.debug(" " + entryName + " = {" + ((KlantendisplayEntry)klantendisplayEntryMap.get(entryName)).toString() + "}");
			}
		}
	}
	

	/**
	 * showFonts
	 */
	static void showFonts() {
		SortedSet sortedSet = null;
		Iterator i = null;
		String fontName = null;
		// This loads entries but does not build fonts, so fonts are listed only if retrieveFonts
		// has already run, as main ensures.
		if(fontMap  == null) readEntries();
		if(debug) Syslog.debug("                                                          ");
		if(debug) Syslog.debug("Fonts found in the xml file : " + XML_FILE + "         ");
		if(debug) Syslog.debug("=============================                             ");
		if(debug) Syslog.debug("                                                          ");
		if(fontMap  == null)  {
			if(debug) Syslog.debug("KlantendisplayXml.fontmap is empty !!!");
		} else {
			Set<String> s = fontMap.keySet();
			sortedSet = new TreeSet<String>(s);
			for(i=sortedSet.iterator();i.hasNext();) {
				fontName = (String)i.next();
				if(debug) Syslog.debug(" " + fontName + " = {" + fontMap.get(fontName).toString() + "}");
			}
		}
	}

	/**
	 * main
	 */
	public static void main(String[] args) {
		setDebug(true);
		readConfiguration();
		readEntries();
		// Must follow readEntries, since retrieveFonts iterates the entry map and fails on null.
		retrieveFonts();
		showConfigurations();
		showEntries();
		showFonts();
	}

}
