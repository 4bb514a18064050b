/*
 * Resolves a port name to an open RXTX SerialPort, which is either a simulator's port or a
 * physical serial port. Two XML files, portconfig.xml and simulator.xml, are read when the class
 * loads into static maps of PortEntry and SimulatorEntry objects keyed by port and simulator name,
 * and the OS category is fixed at the same time. getSerialPort first treats the requested name as
 * a logical port. It hands that port to a simulator when the port's Simulator property names a
 * known simulator, otherwise maps it to the OS-specific device name, and then scans the system's
 * serial ports for an exact name match. The getters return the shared maps themselves, so changes
 * made through them are seen by later lookups.
 */
package be.brivenia.javapos.comm;

import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorEntry;
import be.brivenia.javapos.simulator.SimulatorInstanceFactory;

import gnu.io.CommPortIdentifier;
import gnu.io.PortInUseException;
import gnu.io.SerialPort;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import jpos.JposException;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

/**
 * The Infoco comm driver provides methods to connect/disconnect a printer. The
 * driver provides extra features like connecting a simulator instead of a real 
 * physical serial port.
 * It supports Linux and Windows platforms. 
 * It uses the RxTx library. 
 */
public class InfocoCommDriver
{
    /**
     * File name of the simulator XML
     */
    private static final String SIMULATOR_XML_FILE = "simulator.xml";

    /**
     * File name of the port config xml
     */
    private static final String PORTCONFIG_XML_FILE = "portconfig.xml";

    /**
     * key: port name
     * value: port entry with specific properties
     */
    private static Map portMap = null;

    /**
     * key: simulator name
     * value: simulator entry with specific properties
     */
    private static Map simulators = null;

    /**
     * Os category (Windows or Linux)
     */
    private static String osType = null;
    static
    {
        // Both maps are created here before any static method can run, so getSerialPort never sees
        // them null; a missing or unreadable file just leaves its map empty.
        initPortMap();
        initSimulators();
        String osName = System.getProperty("os.name", "unknown");
        // The prefix test decides the category, e.g. an os.name of "Windows 10" gives "Windows",
        // while every other system, macOS included, is treated as "Linux".
        if (osName.startsWith("Windows")) {
            osType = "Windows";
        }
        else {
            osType = "Linux";
        }
    }


    /**
     * Accepts either a logical name defined in portconfig.xml or a raw device name; either way it
     * ends with an opened port or a JposException.
     */
    public static SerialPort getSerialPort(String portName) throws JposException
    {
        String port = null;
        Enumeration portList = null;
        CommPortIdentifier portId = null;
        // port has logical name : so search for port name
        if (portMap.containsKey(portName)) {
            PortEntry portEntry = (PortEntry)portMap.get(portName);
            // is a simulator available for this port
            String simulatorName = portEntry.getProperty("Simulator");
            // A simulator takes precedence over hardware: when the port's Simulator property names
            // an entry in the simulator map, a new simulator instance is created on every call and
            // its comm port is returned. A missing Simulator property gives null, which is not a
            // key, so the call falls through to the OS lookup.
            if (simulators.containsKey(simulatorName)) {
                SimulatorEntry simulatorEntry = (SimulatorEntry)simulators.get(simulatorName);
                try {
                    Simulator simulator = SimulatorInstanceFactory.createInstance(simulatorEntry);
                    return (SerialPort)simulator.getCommPort();
                }
                catch (JposException e) {
                    // The failure is printed and then rethrown unchanged to the caller.
                    e.printStackTrace();
                    throw e;
                }
            }
            // get physical port name according to os
            port = portEntry.getProperty(osType);
        }
        else {
            // A name that is not in the port map is used as the device name itself.
            port = portName;
        }
        // search for physical port name
        portList = CommPortIdentifier.getPortIdentifiers();
        while (portList.hasMoreElements()) {
            portId = (CommPortIdentifier)portList.nextElement();
            // Only serial ports are considered, and the name must match exactly, case included. A
            // port entry with no property for the current OS leaves the name null, nothing
            // matches, and the call ends with error 111 below.
            if (portId.getPortType() == CommPortIdentifier.PORT_SERIAL) {
                if (portId.getName().equals(port)) {
                    try {
                        // Opens with an empty owner name and waits up to 2000 milliseconds for the
                        // current owner to release the port before PortInUseException is thrown.
                        return (SerialPort)portId.open("", 2000);
                    }
                    catch (PortInUseException e) {
                        // Error code 112 reports a busy port, and the RXTX message is appended
                        // directly after the text.
                        throw new JposException(112, " error: cannot open physically port, '" + port
                            + "': port is in use" + e.getMessage());
                    }
                }
            }
        }
        // Reached when no enumerated serial port had that name; this is error code 111.
        throw new JposException(111, " error: physically port " + port + " does not exist!");
    }


    /**
     * Initialize the port map
     * Search port config file in current dir or classpath
     */
    private static void initPortMap()
    {
        // The map is created before parsing, so a parse failure leaves it non-null and possibly
        // partly filled rather than causing another load.
        if (portMap == null) {
            portMap = new HashMap();
            try {
                InputStream is = null;
                File portconfigFile = new File(InfocoCommDriver.PORTCONFIG_XML_FILE);
                // A portconfig.xml in the working directory takes precedence over the classpath
                // copy.
                if (portconfigFile.exists()) {
                    is = new FileInputStream(portconfigFile);
                }
                else {
                    is = PortEntry.class.getClassLoader().getResourceAsStream(PORTCONFIG_XML_FILE);
                }
                if (is != null) {
                    DOMParser domParser = new DOMParser();
                    domParser.setEntityResolver(null);
                    // no external entities
                    domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    try {
                        domParser.parse(new InputSource(is));
                    }
                    finally {
                        // Closing in finally releases the file or resource stream even when
                        // parsing throws.
                        is.close();
                    }
                    Document document = domParser.getDocument();
                    // read out all properties
                    NodeList nodeList = document.getElementsByTagName("Port");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        // DOM returns an empty string for a missing PortName attribute, so such a
                        // port gets an empty name.
                        String port = ((Element)nodeList.item(i)).getAttribute("PortName");
                        PortEntry portEntry = new PortEntry(port);
                        NodeList childList = ((Element)nodeList.item(i)).getChildNodes();
                        for (int j = 0; j < childList.getLength(); j++) {
                            Node node = childList.item(j);
                            // Only direct element children are inspected: whitespace text and
                            // comment nodes are skipped, and child elements not named prop are
                            // ignored.
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element child = (Element)node;
                                if (child.getNodeName().equals("prop")) {
                                    // A repeated property name overwrites the earlier value for
                                    // this port.
                                    portEntry.addProperty(child.getAttribute("name"), child.getAttribute("value"));
                                }
                            }
                        }
                        // A later Port with the same name replaces the earlier entry.
                        portMap.put(port, portEntry);
                    }
                }
            }
            catch (Exception e) {
                // Errors are only printed, so the driver still loads with whatever entries were
                // read before the failure.
                e.printStackTrace();
            }
        }
    }


    /**
     * Uses the same loading scheme as the port map, but reads Simulator elements keyed by
     * SimulatorName; a simulator.xml in the working directory again takes precedence over the
     * classpath copy.
     */
    private static void initSimulators()
    {
        if (simulators == null) {
            simulators = new HashMap();
            try {
                InputStream is = null;
                File simulatorFile = new File(InfocoCommDriver.SIMULATOR_XML_FILE);
                if (simulatorFile.exists()) {
                    is = new FileInputStream(simulatorFile);
                }
                else {
                    is = SimulatorEntry.class.getClassLoader().getResourceAsStream(SIMULATOR_XML_FILE);
                }
                if (is != null) {
                    DOMParser domParser = new DOMParser();
                    domParser.setEntityResolver(null);
                    // no external entities
                    domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
                    domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                    try {
                        domParser.parse(new InputSource(is));
                    }
                    finally {
                        is.close();
                    }
                    Document document = domParser.getDocument();

                    // read out all properties
                    NodeList nodeList = document.getElementsByTagName("Simulator");
                    for (int i = 0; i < nodeList.getLength(); i++) {
                        String simulator = ((Element)nodeList.item(i)).getAttribute("SimulatorName");
                        SimulatorEntry simulatorEntry = new SimulatorEntry(simulator);
                        NodeList childList = ((Element)nodeList.item(i)).getChildNodes();
                        for (int j = 0; j < childList.getLength(); j++) {
                            Node node = childList.item(j);
                            if (node.getNodeType() == Node.ELEMENT_NODE) {
                                Element child = (Element)node;
                                if (child.getNodeName().equals("prop")) {
                                    simulatorEntry.addProperty(child.getAttribute("name"), child.getAttribute("value"));
                                }
                            }
                        }
                        // When simulator names are duplicated, the last definition is kept.
                        simulators.put(simulator, simulatorEntry);
                    }
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * @return Returns the portMap.
     */
    public static Map getPortMap()
    {
        // This is normally false, since the static initializer has already created the map even
        // when loading failed.
        if (portMap == null) {
            initPortMap();
        }
        // The live map is returned, not a copy, so callers that add or remove entries change what
        // getSerialPort resolves.
        return portMap;
    }


    /**
     * @return Returns the simulators.
     */
    public static Map getSimulators()
    {
        if (simulators == null) {
            initSimulators();
        }
        // This map is also returned directly, so edits to it change which simulators getSerialPort
        // can create.
        return simulators;
    }

}
