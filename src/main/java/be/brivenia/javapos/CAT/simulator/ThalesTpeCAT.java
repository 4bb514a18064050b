/*
 * Shows a small AWT window in which an operator plays the payment terminal. toon fills the amount
 * and sequence fields from a ThalesTpeVraag, enables the controls and lists the payment types. The
 * Stop, Timeout and Result buttons, or a timed auto answer, pass a ThalesTpeResponseSimulator or
 * null to the ThalesTpeCATSimulator through antwoord, then clear the window. leesBetaalTypes fills
 * two maps from an XML file and must run before toon for the list to have entries. The window is
 * built on its own thread, which toon joins before touching any field.
 */
package be.brivenia.javapos.CAT.simulator;

import be.brivenia.javapos.CAT.service.ThalesTpeResponse;
import be.brivenia.javapos.CAT.service.ThalesTpeVraag;
import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;

import java.awt.Button;
import java.awt.Choice;
import java.awt.Frame;
import java.awt.Label;
import java.awt.Point;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import org.apache.xerces.parsers.DOMParser;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ThalesTpeCAT extends Frame implements Runnable
{
	/**
	 * Milliseconds from toon to the auto answer, 1000 unless setAutoAntwoordDelay changes it.
	 */
	private int autoAntwoordDelay = 1000;
	private boolean autoAntwoord = false;
	private Label lblEftFout = null;
	private TextField eftFout = null;
	private Button eftFoutButton = null;
	private Label lblBedrag = null;
	private TextField bedrag = null;
	private Label lblSequenceNr = null;
	private TextField sequenceNr = null;
	private Choice betaalType = null;
	private Button stop = null;
	private Button timeout = null;
	private Button result = null;

	private Simulator simulator = null;
	private ThalesTpeEftFoutInputDialog dialog = null;
	private Timer timer = new Timer();
	/** The pending auto answer; an answer from a button cancels it. */
	private TimerTask autoAntwoordTask = null;
	private Thread initThread = null;
	/**
	 * Payment types keyed by their position in the XML file; as a TreeMap it yields them in file
	 * order when toon fills the list.
	 */
	private Map gekendTpeBetaalType = new TreeMap();
	/**
	 * Maps a type's Name to its position; with a duplicate Name only the last position is kept,
	 * though both types still appear in the list.
	 */
	private Map mapTpeBetaalTypes = new HashMap();
	
	
 public ThalesTpeCAT( Simulator simulator )
 {
   super();
	 Syslog.debug("begin constructor");

   this.simulator = simulator;
   // The window is built on its own thread in run(); toon waits until init has finished.
   initThread = new Thread( this, "ThalesTpeCAT" );
   initThread.start();

	 Syslog.debug("einde constructor");
 }
 /**
  * Runs on initThread; the window becomes visible before its components are added and shown again
  * at the end of initSimulator.
  */
 private void init()
 {
    Syslog.debug("begin");

    setEnabled( true );
    setVisible( true );
    setTitle("ThalesTpeCAT");
    setName("ThalesTpeCAT");
    setSize( 400, 120 );
    setResizable(false);
    // With no layout manager, every component relies on the absolute bounds below inside the fixed
    // 400 by 120 window.
    setLayout(null);

    initSimulator();
    dialog = new ThalesTpeEftFoutInputDialog( this );

    Syslog.debug("einde");
 }
 private void initSimulator()
 {
   Syslog.debug("begin");

    lblEftFout = new Label( "EftFout:" );
    add( lblEftFout );
    lblEftFout.setBounds( 10, 30, 50, 25 );

    eftFout = new TextField( "0000" );
    add( eftFout );
    eftFout.setBounds( 70, 30, 40, 25 );
    eftFout.setEnabled( false );

    eftFoutButton = new Button( "..." );
    add( eftFoutButton );
    eftFoutButton.setBounds( 110, 30, 25, 25 );
    eftFoutButton.setEnabled( false );

    lblBedrag = new Label( "Bedrag:" );
    add( lblBedrag );
    lblBedrag.setBounds( 10, 55, 50, 25 );

    bedrag = new TextField( "" );
    add( bedrag );
    bedrag.setBounds( 70, 55, 65, 25 );
    bedrag.setEnabled( false );

    lblSequenceNr = new Label( "SeqNr:" );
    add( lblSequenceNr );
    lblSequenceNr.setBounds( 10, 80, 50, 25 );

    sequenceNr = new TextField( "" );
    add( sequenceNr );
    sequenceNr.setBounds( 70, 80, 65, 25 );
    sequenceNr.setEnabled( false );

    betaalType = new Choice();
    add( betaalType );
    betaalType.setBounds( 150, 30, 240, 25 );

    stop = new Button( "Stop" );
    stop.setEnabled( false );
    add(stop);
    stop.setBounds( 150, 70, 70, 25);

    timeout = new Button( "Timeout" );
    timeout.setEnabled( false );
    add(timeout);
    timeout.setBounds( 220, 70, 70, 25 );

    result = new Button( "Result" );
    result.setEnabled( false );
    add(result);
    result.setBounds( 320, 70, 70, 25 );

    eftFoutButton.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent e)
      {
         // The dialog opens at the window's position, and eftFout takes whatever getFout returns
         // once show returns.
         Point point = getLocation();
         dialog.setLocation( point );
         dialog.show();
         eftFout.setText(dialog.getFout());
      }
    });

    stop.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent e)
      {
        verwerkStop();
      }
    });

    timeout.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent e)
      {
        verwerkTimeout();
      }
    });

    result.addActionListener(new ActionListener()
    {
      public void actionPerformed( ActionEvent e)
      {
         verwerkResult();
      }
    });

   show();

   Syslog.debug("einde");
 }
 private void verwerkTimeout()
 {
    Syslog.debug("begin");

    ((ThalesTpeCATSimulator)simulator).antwoord(null);

    clear();
    betaalType.removeAll();

    Syslog.debug("einde");
 }
 /**
  * Builds the same response as verwerkResult but with the error code fixed at 6 in place of the
  * EftFout field.
  */
 private void verwerkStop()
 {
    Syslog.debug("begin");

    // Bedrag must parse as an int and SeqNr as a long, e.g. "1250" and "42".
    int bedr = Integer.parseInt(bedrag.getText());
    long seqNr = Long.parseLong(sequenceNr.getText());
    String typeBetaling = betaalType.getSelectedItem();
    // The selected name gives a position through mapTpeBetaalTypes, and that position gives the
    // TpeBetaalType whose TlvValue goes into the response.
    TpeBetaalType selectedType = (TpeBetaalType)gekendTpeBetaalType.get(mapTpeBetaalTypes.get(typeBetaling));
    ThalesTpeResponse respons = new ThalesTpeResponseSimulator(
                                                 6,
                                                 bedr,
                                                 seqNr,
                                                 selectedType.getTlvValue()
                                                );
    ((ThalesTpeCATSimulator)simulator).antwoord( respons );

    clear();
    betaalType.removeAll();

    Syslog.debug("einde");
 }
 private void verwerkResult()
 {
    Syslog.debug("begin");

    int fout = Integer.parseInt(eftFout.getText());
    int bedr = Integer.parseInt(bedrag.getText());
    long seqNr = Long.parseLong(sequenceNr.getText());
    String typeBetaling = betaalType.getSelectedItem();
    TpeBetaalType selectedType = (TpeBetaalType)gekendTpeBetaalType.get(mapTpeBetaalTypes.get(typeBetaling));
    ThalesTpeResponse respons = new ThalesTpeResponseSimulator(
                                                 fout,
                                                 bedr,
                                                 seqNr,
                                                 selectedType.getTlvValue()
                                                );
    ((ThalesTpeCATSimulator)simulator).antwoord( respons );

    betaalType.removeAll();
    clear();

    Syslog.debug("einde");
 }

 /**
  * Waits for initThread so the fields exist before they are filled; an interrupt while waiting is
  * ignored.
  */
 public void toon( ThalesTpeVraag vraag )
 {
    Syslog.debug(vraag.toString());
    try { initThread.join(); } catch (InterruptedException e) {}

    eftFout.setText("0000");
    // The amount and sequence number come from getMnt and getPriv and stay editable before an
    // answer is sent.
    bedrag.setText(Long.toString(vraag.getMnt()));
    sequenceNr.setText(Long.toString(vraag.getPriv()));

    eftFout.setEnabled(true);
    eftFoutButton.setEnabled(true);
    bedrag.setEnabled(true);
    sequenceNr.setEnabled(true);

    stop.setEnabled(true);
    timeout.setEnabled(true);
    result.setEnabled(true);

    // The list is rebuilt on every request, and the first type in file order is preselected.
    betaalType.removeAll();
    Iterator iter = gekendTpeBetaalType.keySet().iterator();
    boolean selected = false;
    while (iter.hasNext())
    {
      Integer nr = (Integer) iter.next();
      TpeBetaalType curBetaalType = (TpeBetaalType) gekendTpeBetaalType.get(nr);
      betaalType.add(curBetaalType.getNaam());
      if (!selected)
      {
        betaalType.select(curBetaalType.getNaam());
        selected = true;
      }
    }

    // With autoAntwoord on, verwerkResult runs after the delay unless clear cancels the task
    // first.
    if (autoAntwoord)
    {
       autoAntwoordTask = new AutoAntwoordTask();
       timer.schedule( autoAntwoordTask, autoAntwoordDelay );
    }

    Syslog.debug("einde");
 }
 /**
  * Tries the string as a file path, then as a classpath resource, and loads nothing if both fail.
  * Each BetaalType element's Name and TlvValue attributes are stored under its position. A second
  * call overwrites entries at the same positions and keeps higher ones. Any exception is printed,
  * and the maps keep whatever was stored before it.
  */
 public void leesBetaalTypes(String betaaltypesbestand)
 {
   try
   {
      InputStream is = null;
      File betaaltypesFile = new File(betaaltypesbestand);
      if (betaaltypesFile.exists())
      {
        is = new FileInputStream(betaaltypesFile);
      }
      else
      {
        is = TpeBetaalType.class.getClassLoader().getResourceAsStream(betaaltypesbestand);
      }

      if (is != null)
      {
         DOMParser domParser = new DOMParser();
         domParser.setEntityResolver(null);
         // geen externe entiteiten of DTD's laden
         domParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
         domParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         domParser.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);

         try
         {
            domParser.parse(new InputSource(is));
         }
         finally
         {
            // Closed in finally so a parse error does not leave the stream open.
            is.close();
         }
         Document document = domParser.getDocument();
         NodeList nodeList = document.getElementsByTagName("BetaalType");

         for( int i=0; i<nodeList.getLength(); i++ )
         {
           String naam = ((Element)nodeList.item(i)).getAttribute("Name");
           String tlvValue = ((Element)nodeList.item(i)).getAttribute("TlvValue");
           TpeBetaalType betaalType = new TpeBetaalType();
           betaalType.setNaam(naam);
           betaalType.setTlvValue(tlvValue);
           mapTpeBetaalTypes.put(naam, Integer.valueOf(i));
           gekendTpeBetaalType.put(Integer.valueOf(i), betaalType);
         }
      }
   }
   catch (Exception e)
   {
     e.printStackTrace();
   }
 }
 /**
  * Empties and disables every field; an empty SeqNr is also what makes a pending auto answer skip
  * itself.
  */
 public void clear()
 {
    if (autoAntwoordTask != null)
       autoAntwoordTask.cancel();
    eftFout.setText("");
    bedrag.setText("");
    sequenceNr.setText("");

    eftFout.setEnabled(false);
    eftFoutButton.setEnabled(false);
    bedrag.setEnabled(false);
    sequenceNr.setEnabled(false);

    stop.setEnabled(false);
    timeout.setEnabled(false);
    result.setEnabled(false);
 }
 /**
  * Opens the window with no simulator attached.
  */
 public static void main(String[] args)
 {
   ThalesTpeCAT thalesTpeCAT = new ThalesTpeCAT(null);
   thalesTpeCAT.setLocation(200, 100);
 }
 public void run()
 {
    init();
 }
 public void setAutoAntwoord( boolean autoAntwoord )
 {
    this.autoAntwoord = autoAntwoord;
 }
 public void setAutoAntwoordDelay( int autoAntwoordDelay )
 {
    this.autoAntwoordDelay = autoAntwoordDelay;
 }

	private class AutoAntwoordTask extends TimerTask
	{
		public void run()
		{
			// Handed to the AWT event thread, where the buttons answer too.
			java.awt.EventQueue.invokeLater(new Runnable()
			{
				public void run()
				{
					// An empty SeqNr means clear already ran after another answer, so nothing more
					// is sent.
					if (sequenceNr.getText().length() > 0)
						verwerkResult();
				}
			});
		}
	}
}
