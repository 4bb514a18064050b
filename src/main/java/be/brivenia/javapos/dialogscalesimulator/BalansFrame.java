package be.brivenia.javapos.dialogscalesimulator;

import be.brivenia.javapos.Syslog;

import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * Simulated scale with a customer display: LcdDisplay on top and Balans below. A sleep timer
 * thread always runs, and a weight polling thread runs once started.
 */
public class BalansFrame extends Frame  {

private static final long serialVersionUID = 1L;

/**
 * Static, so it switches debug logging for every frame at once.
 */
private static boolean debug = false;
public static void setDebug(boolean p_debug) {
	debug = p_debug;
}


	Panel	panelS, panelN;
	protected LcdDisplay lcdDisplay;
	private BalansSimulator balansSimulator;
	private int xCoord;
	private int yCoord;

	protected int cursorPosition;
	protected int displayStatus;

	/**
	 * 51 * 100 = 5100. The sleep timer adds one per second, so it takes about 5100 seconds to
	 * reach this.
	 */
	protected int sleepTime = 51 * 0x64;
	int sleepTimer;
	SleepTimerThread sleepTimerThread = null;
	boolean sleeping;

// SleepTimerThread
/**
 * interne thread, controleerd de sleep timer
 * de sleep timer wordt periodiek verhoogt.
 */
		protected class SleepTimerThread extends Thread {
		// declaration

		private boolean killThread;

			//constructor
		SleepTimerThread() {
			super("KlantenDisplay.SleepTimerThread");
			killThread = false;
			// The thread starts from its own constructor, so creating one is enough to run it.
			start();
		}

		//run de timer methode
		@Override
		public void run() {

			do {
				try {
					// Interrupts are swallowed. Only the kill flag checked below ends the loop; an
					// interrupt just cuts the wait short.
					sleep (1000);
				} catch (InterruptedException e) {} // lege slaap opdracht, if interrupted -> nothing

				if (killThread) 				// als je gekilled moet worden
					return;					// dan ga je gewoon naar einde van run() methode

				if (debug)
					Syslog.debug(toString());

				// Counting stops once sleepTimer equals sleepTime.
				if (sleepTimer != sleepTime)	// De sleepTimer wordt slechts 1 x verhoogt per ronde
					sleepTimer++;

			}	while	(!killThread);

		}

		/**			-->  FLAG <--
		 * maakt de killflag true, de thread zich zal kunnen afsluiten
		 * @param p_killThread
		 */
		public void setKillThread(boolean p_killThread) {
			synchronized (this) {
				this.killThread=p_killThread;
			}
		}


		/**
		 * wordt gebruikt in debug lines, overdraaft standaard toString van parent
		 */
		@Override
		public String toString() {
			return(Thread.currentThread().getName() + " every second");
		}
	}

// fullscreen mode
	boolean sleepMode=true;
	private boolean fullscreen;
	// bepaalt of de LCD schreef of gewoon zijn Background image toont.

// Status Code
	Balans balans;
	int balansStatus;
	int lastBalansStatus;

// display gewicht
	boolean errorGewicht;

// debug java.text.DecimalFormat
	DecimalFormat weightFormat;

	/**
	 * methode pssimistisch lock op LCDDisplay object.
	 * dit wordt gebruikt om LCDDisplay te lock tijdens SetFullscreen
	 * om zeker te zijn dat de KlantenDisplay-thread de lcdDisplay
	 * update wanneer deze bezig is met deze methode.
	 */
	protected void setFullscreen(boolean p_fullscreen) {
		// Uses the same lock as displayGewicht, so the flag cannot change halfway through a
		// redraw.
		synchronized (lcdDisplay) {
			fullscreen = p_fullscreen;
		}
	}

// display getWeight
	Weight weight = new Weight();

// debug scalePolling
	static int scalePollingTime = 50; // default scale polling 50 msec
	ScalePollingThread scalePollingThread = null;

	/**
	 * Thread polled the weightscale
	 * starts a polling thread to read weight.
	 * Data is cached by an object. This is done in order to display the weight as fast
	 * as possible on the lcd display.
	 */
	class ScalePollingThread extends Thread{
		// declaration
		private boolean killThread;

		//constructor
		public ScalePollingThread() {
			super("KlantenDisplay.ScalePollingThread");
			killThread=false;
			if (debug)
				Syslog.debug("constructor of " + Thread.currentThread().toString());
			start();
		}

		public void killThread() {
			killThread=true;
			// The interrupt wakes the thread from its sleep, so it sees the flag at once instead
			// of after the next poll interval.
			interrupt();
		}

		//run de timer methode
		@Override
		public void run() {
			if (debug)
					Syslog.debug("run() of " + Thread.currentThread().toString());

			// Runs once, before polling begins.
			lcdDisplay.startupsequence(lcdDisplay.getGraphics());

			while	(!killThread)												// als je wordt gekilt dan kan je while niet succesvol worden..
			{
				if (debug)
					Syslog.debug("looping of " + Thread.currentThread().toString());

				try {
					sleep (scalePollingTime);
				} catch (InterruptedException e) {} 						// lege slaap opdracht, if interrupted -> nothing
				if (killThread) 				// als je gekilled moet worden
					break;					// dan ga je gewoon naar einde van run() methode
				if (debug)
					Syslog.debug(toString());

				// The weight is read under the scale's lock and drawn afterwards under the
				// display's lock. Here the two locks are never held together.
				synchronized (balans){							// danger sticker period !!
					weight.setWeight(balans.getWeight());
				}																// end of danger sticker period !!
				displayGewicht();
			}
		}

		/**
		 * wordt gebruikt in debug lines, overdraaft standaard toString van parent
		 */
		@Override
		public String toString() {
			return (Thread.currentThread().getName() + " every " + scalePollingTime + " milliseconds");
		}
	}

	void startScalePollingThread(){
		// Only one polling thread is created; repeated calls do nothing while the field is set.
		if (scalePollingThread == null) {
			scalePollingThread = new ScalePollingThread();
		}
	}

	void stopScalePollingThread(){
		// No null check here, so callers test scalePollingThread first. Cleared, so a later start
		// makes a new thread.
		scalePollingThread.killThread();
		scalePollingThread = null;
	}

// Carbolmatic
	static final char[] TEXT_STABIEL 		= new char[] {' ', 'k', 'g'};	// TEXT_STABIEL moet in de ledline geplaatst worden na TEKEN '0'
	static final char[] TEXT_MOTION 		= new char[] {' ', ' ', ' '};	// TEXT_MOTION moet in de ledline geplaatst worden na TEKEN '0'
	static final char[] TEXT_SPACE 			= new char[] {' '};	// TEXT_SPACE moet in de ledline geplaatst worden na TEKEN '0'
	static final String TEXT_OVERLOAD		= "SCALE - OVERLOAD               --.---   ";	// TEXT_OVERLOAD moet in de ledline geplaatst worden na TEKEN '0'
	static final String TEXT_UNDERFLOW		= "SCALE - UNDERFLOW              --.---   ";

	void weightFormatSetup() {
		weightFormat = new DecimalFormat();
		DecimalFormatSymbols dfs = weightFormat.getDecimalFormatSymbols();
		// Forces '.' as the decimal separator whatever the default locale.
		dfs.setDecimalSeparator('.');
		weightFormat.setDecimalFormatSymbols(dfs);
		weightFormat.setMinimumIntegerDigits(2);
		// The weight is in thousandths and is printed with three decimals after a leading space:
		// 12345 becomes " 12.345".
		weightFormat.applyPattern(" #0.000");
	}

	/**
	 *  Periode dat je de displaycache mag aanpassen
	 * 	alsook de LedDisplay
	 *  ===============================================================
	 */
	protected void displayGewicht() {

		synchronized (lcdDisplay){					// danger sticker period !!
			errorGewicht = false;
			fullscreen = true;
			// Redraws only when the weight flags a change. Otherwise the lock is taken and
			// released without drawing.
			if (weight.getDisplayMustUpdate()) {
				balans.getWeight().setDisplayMustUpdate(false);
				// Status 7 shows "uuuuuu" and status 6 shows "nnnnnn", and both set errorGewicht.
				if (weight.getStatus() == 7) {
					lcdDisplay.gewichtString = "uuuuuu";
					lcdDisplay.gewichtX = 40;
					errorGewicht = true;
					fullscreen = false;
				} else if (weight.getStatus() == 6) {
					lcdDisplay.gewichtString = "nnnnnn";
					lcdDisplay.gewichtX = 40;
					errorGewicht = true;
					fullscreen = false;
				} else {
					fullscreen = false;
					// Values of 10000 and up have an extra digit, so the text starts further left
					// (x 38 instead of 60).
					if (weight.getBruttoWeight()>=10000)
						lcdDisplay.gewichtX = 38;
					else
						lcdDisplay.gewichtX = 60;
					lcdDisplay.gewichtString = weightFormat.format(weight.getBruttoWeight()/1000.0);
				}
				// Every redraw switches the backlight on and restarts its timer.
				lcdDisplay.backLightOn = true;
				lcdDisplay.update(lcdDisplay.getGraphics()); // important
				lcdDisplay.backLightTimer.restart();
			}
		}
		// END MUTEX ========================================================
	}

// Koppelstring
	static final char[] SIGNATURE = "KLANT DISPLAY DRIVER".toCharArray();
	static final char[] VERSION = "990719_".toCharArray();
	static final char[] TEKST  = "0,000".toCharArray();
	static final char[] CALIBAD= "NO CALIBRATION _".toCharArray();

	static final char[] S_ADJUST = "SERIAL ZERO ADJUSTMENT -  OUT OF RANGE  _".toCharArray();
	static final char[] ADJUST = "ZERO ADJUSTMENT ...                     _".toCharArray();
	static final char[] NO_CONNECTION = "SCALE - NO CONNECTION                   _".toCharArray();
	static final char[] NO_POWER = "SCALE - NO POWER                        _".toCharArray();

// Statics
	static final int checksum = 1234; // De Rom definitie == 04d2

	static final char CHAR_ACK      =(char)0x06;
	static final char CHAR_LF       =(char)0x0A;
	static final char CHAR_CR       =(char)0x0D;
	static final char CHAR_STX      =(char)0x02;
	static final char CHAR_NAK      =(char)0x15;
	static final char CHAR_ESC		=(char)0x1b;
	static final char CHAR_SPACE	=(char)0x20;
	static final char CHAR_POINT	=(char)0x2e;
	static final char CHAR_UNDERSCORE   = '_';
    static final char CHAR_ETX      =(char)0x03;
    static final char CHAR_EOT      =(char)0x04;

	static final int FLASH_ON      = 1;
	static final int FLASH_OFF     = 0;

	protected void processSimulatorEntry(){
		if (balansSimulator != null &&
			balansSimulator.getSimulatorEntry() != null &&
		    balansSimulator.getSimulatorEntry().hasProperty("XCoord"))
		{
			xCoord = balansSimulator.getSimulatorEntry().getIntProperty("XCoord");
			// The window moves only when both XCoord and YCoord are present. XCoord alone is
			// stored but not applied.
			if (balansSimulator.getSimulatorEntry().hasProperty("YCoord")){
				yCoord = balansSimulator.getSimulatorEntry().getIntProperty("YCoord");
				setLocation(xCoord,yCoord);
			}
		}
	}


	public void close() {
	    startupThread = null;
		// Threads are stopped before lcdDisplay is closed and cleared, since they draw on it.
		// sleepTimerThread is cleared below, so close can run only once.
		if (scalePollingThread != null) {
			stopScalePollingThread();
		}
		sleepTimerThread.setKillThread(true);
		sleepTimerThread.interrupt();
		sleepTimerThread = null;

		// Scherm laten verdwijnen
		setVisible(false);							// scherm back from visible
		// Opkuisen
		lcdDisplay.close();
		try { this.finalize(); } catch (Throwable e1) {}
		lcdDisplay = null;
		balans = null;
	}

	public void restart() {
		if (startupThread != null) {
			startupThread = null;
		}
		if (scalePollingThread != null) {
			stopScalePollingThread();
		}
		// A fresh timer thread replaces the old one. sleepTimer belongs to the frame, so the count
		// carries on from where it was.
		sleepTimerThread.setKillThread(true);
		sleepTimerThread.interrupt();
		sleepTimerThread = null;

		// cursorposition moet herzet worden
		cursorPosition = 0;
		weightFormatSetup();

		pack();
		paint(getGraphics());
		sleepTimerThread = new SleepTimerThread();
		try {
			if (startupThread != null) {
				startupThread.join();
			}
		} catch (InterruptedException e) { }
	}

	private void initialize() {
		this.setEnabled(true);
		this.setVisible(true);
		this.setName("BalansSimulator");
		this.setTitle("BalansSimulator");
		// Closing the window only hides it; the threads keep running until close() is called.
		this.addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt){
				setVisible(false);
	            evt.getComponent().setVisible(false);
			}
		});
		setResizable(false);
		setSize(896, 239);
		lcdDisplay = new LcdDisplay(this);
		add("North", lcdDisplay);
		balans = new Balans();
		add("South", balans);
        cursorPosition = 0;
        weightFormatSetup(); // Debug java.text.DecimalFormat
		pack();
		paint(getGraphics());
	}

	// Threads -----------------------
	static Thread startupThread = null;
	Thread waitStartupDoneThread = null;

	/**
	 * thread die de display eenmalig tekent bij het opstarten
	 * en daarna de wachtende thread wekt.
	 */
	class StartupThread extends Thread {
		BalansFrame balansFrame;

		StartupThread(BalansFrame p_balansFrame) {
			balansFrame = null;
			this.setName("Klantendisplay.StartupThread");
			balansFrame = p_balansFrame;
			balansFrame.getGraphics();
			// Set before start so a waiter already sees startup as busy. run then replaces it with
			// the startup thread itself.
			startupThread = Thread.currentThread();
			start();
		}

		@Override
		public void run() {
			startupThread = Thread.currentThread();	// net voor run, net na de thread startup
			if (debug) Syslog.debug("startupThread = " + Thread.currentThread());

			int count = 0;
			fullscreen = true;
			balansFrame.paint(balansFrame.getGraphics());
			sleepTimer = 0;
			fullscreen = false;
			if (debug) Syslog.debug("startupThread = finishing");
			// Cleared before notifying, so the woken waiter's loop test fails and it returns.
			startupThread=null;
			waitNotify();
		}
	};

	/**
	 * killThread afsluiten, wanneer proces is voltooid binnen de thread
	 */
	public void killStartupThread() {
	Thread waitThread;

		if (startupThread == null)
			return;

		waitThread = startupThread;
		startupThread = null;
		waitThread.interrupt();
		// Busy-waits until the thread has ended. Returns at once if no startup is running.
		while (waitThread.isAlive()) {}
	}

	public BalansFrame(BalansSimulator p_balansSimulator) {
		balansSimulator = p_balansSimulator;
		initialize();
		sleepTimerThread = new SleepTimerThread();
	}

public void waitStartupDone() {
	if (debug) Syslog.error("in  WaitStartUp()");
	waitStartupDoneThread = Thread.currentThread();
	if (debug) Syslog.debug("waitStartupDoneThread = " + Thread.currentThread());
	// Waiter and notifier both lock the waiting thread's own Thread object, so waitNotify must use
	// this same object.
	synchronized (waitStartupDoneThread) {
		// The loop re-checks after every wake-up, including ignored interrupts.
		while (startupThread != null) {	// als<zolang> we nog niet klaar zijn, dan slaapt hij hieronder
			try {
				waitStartupDoneThread.wait();
			} catch (InterruptedException e) {
			}
		}
	}
	// zet terug op null => controle zinnig bij herstart van de klantendisplay
	waitStartupDoneThread = null;
	if (debug) Syslog.error("out  WaitStartUp()");
}

public void waitNotify() {
	if (debug) Syslog.error("in waitNotify()");
	// With no waiter registered there is nothing to wake.
	if (waitStartupDoneThread != null) {
		synchronized (waitStartupDoneThread) {
			waitStartupDoneThread.notifyAll();
		}
	}
	if (debug) Syslog.error("out waitNotify()");
}

	/**
	* @param args the command line arguments
	*/
	public static void main(String[] args) {
		// With a null simulator, processSimulatorEntry skips positioning.
		BalansFrame balansFrame = new BalansFrame(null);

		balansFrame.waitStartupDone();

		// cursorposition moet herzet worden
		balansFrame.cursorPosition = 0;
		// Order matters: wait for startup first, then leave fullscreen, then start polling, which
		// draws on lcdDisplay.
		balansFrame.setFullscreen(false);
		balansFrame.startScalePollingThread();
	}
}
