/*
 * Drives a slip-only printer as a JavaPOS POSPrinter service over a serial link. Journal and
 * receipt members throw JPOS_E_ILLEGAL, and capability getters return fixed field values. claim
 * opens the serial port and registers this object as listener; enabling probes power at once and
 * starts a Watchdog thread that repeats the probe through checkPowerState. inputAvailable
 * interrupts a pending probe, assembles 4-byte status replies, updates powerState, the slip flags
 * and status, and queues StatusUpdateEvents. Font setters only set flags, and the next print call
 * turns them into an ESC ! prefix, so the usual order is open, claim, setDeviceEnabled(true),
 * beginInsertion, endInsertion, prints.
 */
package be.brivenia.javapos.POSPrinter.service;

import be.brivenia.javapos.DeviceService;
import be.brivenia.javapos.JavaposUtil;
import be.brivenia.javapos.SerialCommand;
import be.brivenia.javapos.POSPrinter.POSPrinterSerialIO;
import be.brivenia.javapos.SerialIOListener;
import be.brivenia.javapos.Syslog;

import java.util.Date;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService18;

public class POSPrinterServiceChequedrukker extends DeviceService implements POSPrinterService18, SerialIOListener
{
	/**
	 * Only stored and returned; printNormal and printImmediate send at once whatever its value.
	 */
	private boolean asyncMode = false;
	/**
	 * Created in claim and set to null in release, so it exists only while claimed;
	 * checkPowerState also uses it as the monitor it waits on.
	 */
	private POSPrinterSerialIO serialIO = null;
	private int errorLevel = POSPrinterConst.PTR_EL_NONE;
	private String errorString = "";
	/**
	 * Collects one 4-byte status reply; a reply can arrive split over several inputAvailable
	 * calls, so the fill count lives in statusResponsLen and is reset to 0 once four bytes are
	 * decoded or while power is off.
	 */
	private byte[] statusRespons = new byte[4];
	private int statusResponsLen = 0;
	/**
	 * Starts true, so endInsertion refuses until a status reply with paper bits 0x00 has cleared
	 * it.
	 */
	private boolean slpEmpty = true;
	private boolean slpNearEnd = false;
	/**
	 * slpSmallChars and slpDwide together pick one of four line-char values, and slpDhigh picks
	 * the line height; only setSlpLineChars and setSlpLineHeight change them.
	 */
	private boolean slpSmallChars = false;
	private boolean slpDhigh = false;
	private boolean slpDwide = false;
	/**
	 * Set by the font setters and cleared after the next print call, so the ESC ! prefix is sent
	 * once per change.
	 */
	private boolean fontChanged = false;
	/**
	 * Last decoded paper status, compared with each new reply to decide whether an event is due;
	 * directIO GET_STATUS hands it out.
	 */
	private int status = POSPrinterConst.PTR_SUE_SLP_EMPTY;
	/**
	 * True between beginInsertion or beginRemoval and the matching end call; it gates paper status
	 * events only, not power events.
	 */
	private boolean statusEventEnabled = false;
	private boolean capStatisticsReporting = false;
	private boolean capUpdateStatistics = false;
	private Watchdog watchDogThread = null;
	private int capCharacterSet = POSPrinterConst.PTR_CCS_ASCII;
	private boolean capConcurrentJrnRec = false;
	private boolean capConcurrentJrnSlp = false;
	private boolean capConcurrentRecSlp = false;
	private boolean capCoverSensor = false;
	private boolean capJrn2Color = false;
	private boolean capJrnBold = false;
	private int capJrnCartridgeSensor = 0;
	private int capJrnColor = 0;
	private boolean capJrnDhigh = false;
	private boolean capJrnDwide = false;
	private boolean capJrnDwideDhigh = false;
	private boolean capJrnEmptySensor = false;
	private boolean capJrnItalic = false;
	private boolean capJrnNearEndSensor = false;
	private boolean capJrnPresent = false;
	private boolean capJrnUnderline = false;
	private boolean capMapCharacterSet = false;
	private boolean capRec2Color = false;
	private boolean capRecBarcode = false;
	private boolean capRecBitmap = false;
	private boolean capRecBold = false;
	private int capRecCartridgeSensor = 0;
	private int capRecColor = 0;
	private boolean capRecDhigh = false;
	private boolean capRecDwide = false;
	private boolean capRecDwideDhigh = false;
	private boolean capRecEmptySensor = false;
	private boolean capRecItalic = false;
	private boolean capRecLeft90 = false;
	private int capRecMarkFeed = 0;
	private boolean capRecNearEndSensor = false;
	private boolean capRecPapercut = false;
	private boolean capRecPresent = false;
	private boolean capRecRight90 = false;
	private boolean capRecRotate180 = false;
	private boolean capRecStamp = false;
	private boolean capRecUnderline = false;
	private boolean capSlp2Color = false;
	private boolean capSlpBarcode = false;
	private boolean capSlpBitmap = false;
	private boolean capSlpBold = false;
	private boolean capSlpBothSidesPrint = false;
	private int capSlpCartridgeSensor = 0;
	/**
	 * Slip capabilities are the only ones set to true or a non-zero value, matching the slip-only
	 * station support in the getters and print methods.
	 */
	private int capSlpColor = 1;
	private boolean capSlpDhigh = true;
	private boolean capSlpDwide = true;
	private boolean capSlpDwideDhigh = true;
	private boolean capSlpEmptySensor = true;
	private boolean capSlpFullslip = true;
	private boolean capSlpItalic = false;
	private boolean capSlpLeft90 = false;
	private boolean capSlpNearEndSensor = true;
	private boolean capSlpPresent = true;
	private boolean capSlpRight90 = false;
	private boolean capSlpRotate180 = false;
	private boolean capSlpUnderline = true;
	private boolean capTransaction = false;
	
	/**
	 * The version value follows the JavaPOS major*1000000 + minor*1000 encoding, so 1008000 reads
	 * as 1.8.0, the level of the POSPrinterService18 interface implemented.
	 */
	public POSPrinterServiceChequedrukker()
	{
		super();
		Syslog.debug("Constructor");
		deviceServiceDescription = "Examplo NV. JavaPOS POSPrinter Device Service Chequedrukker";
		deviceServiceVersion = 1008000;
	}
	
	// inherited from interface POSPrinterService18
	// getCapXXX
	public boolean getCapStatisticsReporting() throws JposException { return capStatisticsReporting; }

	public boolean getCapUpdateStatistics() throws JposException { return capUpdateStatistics; }
	
	/**
	 * The three statistics methods throw because both statistics capabilities are false.
	 */
	public void resetStatistics(String statistics) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting is false"); }
	
	public void retrieveStatistics(String [] statistics) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapStatisticsReporting is false"); }

	public void updateStatistics(String statistics) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapUpdateStatistics is false"); }
	
	// end of POSPrinterService18 methods
	
	// inherited from interface POSPrinterService17
	// getCapXXX
	public boolean getCapMapCharacterSet() throws JposException { return capMapCharacterSet; }

	// getXXX
	public boolean getMapCharacterSet() throws JposException { return false; }
	
	// setXXX
	public void setMapCharacterSet(boolean mapCharacterSet) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "MapCharacterSet is false"); }
	
	public String getRecBitmapRotationList() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	/**
	 * Unlike the receipt variant, this slip getter does not throw; it returns null.
	 */
	public String getSlpBitmapRotationList() throws JposException { return null; }
	// end of POSPrinterService17 methods
	
	// inherited from interface POSPrinterService16
	// getCapXXX
	public int getCapJrnCartridgeSensor() throws JposException { return capJrnCartridgeSensor;}

	public int getCapJrnColor() throws JposException { return capJrnColor; }

	public int getCapRecCartridgeSensor() throws JposException { return capRecCartridgeSensor; }
	
	public int getCapRecColor() throws JposException { return capRecColor; }

	public int getCapRecMarkFeed() throws JposException { return capRecMarkFeed; }
	
	public boolean getCapSlpBothSidesPrint() throws JposException { return capSlpBothSidesPrint; }

	public int getCapSlpCartridgeSensor() throws JposException { return capSlpCartridgeSensor; }

	public int getCapSlpColor() throws JposException { return capSlpColor; }

	// getXXX
	public int getCartridgeNotify() throws JposException { return POSPrinterConst.PTR_CN_DISABLED; }

	// setXXX
	public void setCartridgeNotify(int cartridgeNotify) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapXXXCartridgeSensor is false"); }
	
	public int getJrnCartridgeState() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public int getJrnCurrentCartridge() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public void setJrnCurrentCartridge(int cartridge) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapXXXCartridgeSensor is false"); }
	
	public int getRecCartridgeState() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecCurrentCartridge() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public void setRecCurrentCartridge(int cartridge) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	/**
	 * Cartridge state is not sensed, so it reports unknown and the current cartridge is fixed at
	 * the primary colour.
	 */
	public int getSlpCartridgeState() throws JposException { return POSPrinterConst.PTR_CART_UNKNOWN; }
	
	public int getSlpCurrentCartridge() throws JposException { return POSPrinterConst.PTR_COLOR_PRIMARY; }
	
	/**
	 * Accepts only PTR_COLOR_PRIMARY, the one value getSlpCurrentCartridge returns; the call
	 * changes nothing.
	 */
	public void setSlpCurrentCartridge(int cartridge) throws JposException
	{
		if (cartridge != POSPrinterConst.PTR_COLOR_PRIMARY)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "only PTR_COLOR_PRIMARY is supported");
	}
	
	/**
	 * Returns 0 when no form is in the slip; because getSlpEmpty calls checkState, this getter is
	 * subject to the same state check.
	 */
	public int getSlpPrintSide() throws JposException
	{
		if (getSlpEmpty())
			return 0;	
		else
			return POSPrinterConst.PTR_PS_SIDE1;
	}
	
	public void changePrintSide(int printSide) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapSlpBothidesPrint is false"); }
	
	public void markFeed(int markFeedType) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "CapRecMarkFeed is false"); }
	// end of POSPrinterService16 methods
	

	// inherited from interface POSPrinterService
	// getXXX
	public int getCapCharacterSet() throws JposException { return capCharacterSet; }

	public boolean getCapConcurrentJrnRec() throws JposException { return capConcurrentJrnRec; }

	public boolean getCapConcurrentJrnSlp() throws JposException { return capConcurrentJrnSlp; }

	public boolean getCapConcurrentRecSlp() throws JposException { return capConcurrentRecSlp; }

	public boolean getCapCoverSensor() throws JposException { return capCoverSensor; }
	
	public boolean getCapJrn2Color() throws JposException { return capJrn2Color; }
	
	public boolean getCapJrnBold() throws JposException { return capJrnBold; }

	public boolean getCapJrnDhigh() throws JposException { return capJrnDhigh; }

	public boolean getCapJrnDwide() throws JposException { return capJrnDwide; }

	public boolean getCapJrnDwideDhigh() throws JposException { return capJrnDwideDhigh; }

	public boolean getCapJrnEmptySensor() throws JposException { return capJrnEmptySensor; }

	public boolean getCapJrnItalic() throws JposException { return capJrnItalic; }

	public boolean getCapJrnNearEndSensor() throws JposException { return capJrnNearEndSensor; }

	public boolean getCapJrnPresent() throws JposException { return capJrnPresent; }

	public boolean getCapJrnUnderline() throws JposException { return capJrnUnderline; }

	public boolean getCapRec2Color() throws JposException { return capRec2Color; }

	public boolean getCapRecBarCode() throws JposException { return capRecBarcode; }

	public boolean getCapRecBitmap() throws JposException { return capRecBitmap; }

	public boolean getCapRecBold() throws JposException { return capRecBold; }

	public boolean getCapRecDhigh() throws JposException { return capRecDhigh; }

	public boolean getCapRecDwide() throws JposException { return capRecDwide; }

	public boolean getCapRecDwideDhigh() throws JposException { return capRecDwideDhigh; }

	public boolean getCapRecEmptySensor() throws JposException { return capRecEmptySensor; }

	public boolean getCapRecItalic() throws JposException { return capRecItalic; }

	public boolean getCapRecLeft90() throws JposException { return capRecLeft90; }

	public boolean getCapRecNearEndSensor() throws JposException { return capRecNearEndSensor; }

	public boolean getCapRecPapercut() throws JposException { return capRecPapercut; }

	public boolean getCapRecPresent() throws JposException { return capRecPresent; }

	public boolean getCapRecRight90() throws JposException { return capRecRight90; }

	public boolean getCapRecRotate180() throws JposException { return capRecRotate180; }

	public boolean getCapRecStamp() throws JposException { return capRecStamp; }

	public boolean getCapRecUnderline() throws JposException { return capRecUnderline; }

	public boolean getCapSlp2Color() throws JposException { return capSlp2Color; }

	public boolean getCapSlpBarCode() throws JposException { return capSlpBarcode; }

	public boolean getCapSlpBitmap() throws JposException { return capSlpBitmap; }

	public boolean getCapSlpBold() throws JposException { return capSlpBold; }

	public boolean getCapSlpDhigh() throws JposException { return capSlpDhigh; }

	public boolean getCapSlpDwide() throws JposException { return capSlpDwide; }

	public boolean getCapSlpDwideDhigh() throws JposException { return capSlpDwideDhigh; }

	public boolean getCapSlpEmptySensor() throws JposException { return capSlpEmptySensor; }

	public boolean getCapSlpFullslip() throws JposException { return capSlpFullslip; }

	public boolean getCapSlpItalic() throws JposException { return capSlpItalic; }

	public boolean getCapSlpLeft90() throws JposException { return capSlpLeft90; }

	public boolean getCapSlpNearEndSensor() throws JposException { return capSlpNearEndSensor; }

	public boolean getCapSlpPresent() throws JposException { return capSlpPresent; }

	public boolean getCapSlpRight90() throws JposException { return capSlpRight90; }

	public boolean getCapSlpRotate180() throws JposException { return capSlpRotate180; }

	public boolean getCapSlpUnderline() throws JposException { return capSlpUnderline; }

	public boolean getCapTransaction() throws JposException { return capTransaction; }
	
	

	// getXXX
	public boolean getAsyncMode() throws JposException { return asyncMode; }
	
	public int getCharacterSet() throws JposException { return 0; /* DUMMY */ }

	/**
	 * The single list entry is the only value setCharacterSet accepts.
	 */
	public String getCharacterSetList() throws JposException { return "999"; }
	
	public boolean getCoverOpen() throws JposException { return false; /* DUMMY */ }
	
	public int getErrorLevel() throws JposException { return errorLevel; }
	
	/**
	 * Fixed to the slip, the only station that prints.
	 */
	public int getErrorStation() throws JposException { return POSPrinterConst.PTR_S_SLIP; }
	
	public String getErrorString() throws JposException { return errorString; }
	
	public boolean getFlagWhenIdle() throws JposException { return false; /* DUMMY */ }
	
	public String getFontTypefaceList() throws JposException { return ""; /* DUMMY */ }
	
	public boolean getJrnEmpty() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public boolean getJrnLetterQuality() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public int getJrnLineChars() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public String getJrnLineCharsList() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public int getJrnLineHeight() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public int getJrnLineSpacing() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public int getJrnLineWidth() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public boolean getJrnNearEnd() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	/**
	 * setMapMode rejects every value, so all sizes here are in dots.
	 */
	public int getMapMode() throws JposException { return POSPrinterConst.PTR_MM_DOTS; }
	
	public String getRecBarCodeRotationList() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public boolean getRecEmpty() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public boolean getRecLetterQuality() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecLineChars() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public String getRecLineCharsList() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecLineHeight() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecLineSpacing() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecLinesToPaperCut() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecLineWidth() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public boolean getRecNearEnd() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecSidewaysMaxChars() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRecSidewaysMaxLines() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public int getRotateSpecial() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Barcode printing is not supported"); }

	public String getSlpBarCodeRotationList() throws JposException { return ""; }
	
	/**
	 * Reflects the last 4-byte status reply decoded by inputAvailable, not a fresh query.
	 */
	public boolean getSlpEmpty() throws JposException { checkState(JposConst.JPOS_S_IDLE); return slpEmpty; }
	
	public boolean getSlpLetterQuality() throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Letterquality printing is not supported"); }
	
	/**
	 * Maps the two font flags to a constant, e.g. small chars with double width gives
	 * FONT_5X7_DWIDE_LINE_CHARS; setSlpLineChars uses this to skip a call that would change
	 * nothing.
	 */
	public int getSlpLineChars() throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		if (slpSmallChars)
			if (slpDwide)
				return ChequedrukkerConst.FONT_5X7_DWIDE_LINE_CHARS;
			else
				return ChequedrukkerConst.FONT_5X7_LINE_CHARS;
		else
			if (slpDwide)
				return ChequedrukkerConst.FONT_7X7_DWIDE_LINE_CHARS;
			else
				return ChequedrukkerConst.FONT_7X7_LINE_CHARS;
	}
		
	/**
	 * The list holds exactly the four values setSlpLineChars accepts.
	 */
	public String getSlpLineCharsList() throws JposException	{ return ChequedrukkerConst.FONT_5X7_LINE_CHARS + "," + ChequedrukkerConst.FONT_7X7_LINE_CHARS + "," + ChequedrukkerConst.FONT_5X7_DWIDE_LINE_CHARS + "," + ChequedrukkerConst.FONT_7X7_DWIDE_LINE_CHARS; }

	/**
	 * Double height picks the DHIGH constant; setSlpLineHeight accepts only these two values.
	 */
	public int getSlpLineHeight() throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		if (slpDhigh)
			return ChequedrukkerConst.FONT_DHIGH_LINE_HEIGHT;
		else
			return ChequedrukkerConst.FONT_LINE_HEIGHT;
	}
	
	/**
	 * Fixed value; unlike getSlpNearEnd this getter goes through checkState.
	 */
	public int getSlpLinesNearEndToEnd() throws JposException { checkState(JposConst.JPOS_S_IDLE); return 3; }

	/**
	 * Double height gives 10, otherwise 17; setSlpLineSpacing rejects every change.
	 */
	public int getSlpLineSpacing() throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		if (slpDhigh)
			return 10;
		else
			return 17;
	}
	
	/**
	 * Width in dots is chars per line times dots per char: 5 for the small font, 7 otherwise,
	 * doubled for double width. With small chars and double width multi is 5*2 = 10, so a 40-char
	 * line would give 400 dots.
	 */
	public int getSlpLineWidth() throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		int multi = 1;
		if (slpSmallChars)
			multi *= 5;
		else
			multi *= 7;
		if (slpDwide)
			multi *= 2;
		return getSlpLineChars() * multi;
	}
	
	public int getSlpMaxLines() throws JposException { return 0; /* DUMMY */ }
	
	/**
	 * No checkState here, unlike getSlpEmpty; the value comes from the last status reply.
	 */
	public boolean getSlpNearEnd() throws JposException { return slpNearEnd; }
	
	public int getSlpSidewaysMaxChars() throws JposException { return 0; /* DUMMY */ }
	
	public int getSlpSidewaysMaxLines() throws JposException { return 0; /* DUMMY */ }
	// end of POSPrinterService getXXX	

	// setXXX
	public void setAsyncMode(boolean mode) throws JposException { asyncMode = mode; }
	
	/**
	 * 999 is the one entry returned by getCharacterSetList; any other value throws and nothing is
	 * sent to the printer.
	 */
	public void setCharacterSet(int characterSet) throws JposException
	{
		if (characterSet != 999) // zie CharacterSetList
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "only ASCII is supported"); 
	}
	
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "FlagWhenIdle not supported"); }
	
	public void setJrnLetterQuality(boolean letterQuality) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public void setJrnLineChars(int lineChars) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public void setJrnLineHeight(int lineHeight) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public void setJrnLineSpacing(int lineSpacing) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Journal printing is not supported"); }
	
	public void setMapMode(int mapMode) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Setting MapMode is not supported"); }
	
	public void setRecLetterQuality(boolean letterQuality) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public void setRecLineChars(int lineChars) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public void setRecLineHeight(int lineHeight) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public void setRecLineSpacing(int lineSpacing) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Receipt printing is not supported"); }
	
	public void setRotateSpecial(int rotation) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "Barcode printing is not supported"); }

	public void setSlpLetterQuality(boolean letterQuality) throws JposException	{ throw new JposException(JposConst.JPOS_E_ILLEGAL, "Letterquality printing is not supported"); }
	
	/**
	 * A value equal to the current one returns without setting fontChanged. Each known constant
	 * sets both width flags, so the four combinations stay exclusive. An unknown value throws
	 * before any flag changes.
	 */
	public void setSlpLineChars(int lineChars) throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		if (lineChars != getSlpLineChars())
		{
			switch (lineChars)
			{
			// As case labels these constants must be compile-time constants with distinct values.
			case ChequedrukkerConst.FONT_5X7_LINE_CHARS: slpDwide = false; slpSmallChars = true;  break; 
			case ChequedrukkerConst.FONT_7X7_LINE_CHARS: slpDwide = false; slpSmallChars = false; break; 
			case ChequedrukkerConst.FONT_5X7_DWIDE_LINE_CHARS: slpDwide = true;  slpSmallChars = true;  break; 
			case ChequedrukkerConst.FONT_7X7_DWIDE_LINE_CHARS: slpDwide = true;  slpSmallChars = false; break; 
			default: throw new JposException(JposConst.JPOS_E_ILLEGAL, "wrong value supplied is not supported");
			}
			// The printer sees the change only when the next printNormal or printImmediate sends
			// the ESC ! prefix.
			fontChanged = true;
			Syslog.debug("Font changed to: " + (slpSmallChars ? "small" : "normal") + (slpDwide ? "Dwide" : "") + (slpDhigh ? "Dhigh" : ""));
		}
	}
	
	/**
	 * Same pattern as setSlpLineChars, but only slpDhigh changes; the width flags keep their
	 * values.
	 */
	public void setSlpLineHeight(int lineHeight) throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		if (lineHeight != getSlpLineHeight())
		{
			switch(lineHeight)
			{
			case ChequedrukkerConst.FONT_LINE_HEIGHT: slpDhigh = false; break;
			case ChequedrukkerConst.FONT_DHIGH_LINE_HEIGHT: slpDhigh = true;  break;
			default: throw new JposException(JposConst.JPOS_E_ILLEGAL, "wrong value supplied is not supported");
			}
			fontChanged = true;
			Syslog.debug("Font changed to: " + (slpSmallChars ? "small" : "normal") + (slpDwide ? "Dwide" : "") + (slpDhigh ? "Dhigh" : ""));
		}
	}
	
	public void setSlpLineSpacing(int lineSpacing) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "setting of linespacing is not supported"); }
	// end of POSPrinterService setXXX	


	
	

	// inherited from interface POSPrinterControl
	// beginXXX
	public void beginInsertion(int timeout)	throws JposException
	{
		// Only a timeout of 0 is accepted. Sets tijdBeginPrint, so the Watchdog holds off its
		// power probe until 10 s later. It then asks the printer for status with ESC q; the reply
		// is handled in inputAvailable. Last, it enables paper events and queues the current
		// status at once, so the application gets an event even if the reply shows no change.
		checkState(JposConst.JPOS_S_IDLE);
		if (timeout != 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "no timeout parameter allowed");
		tijdBeginPrint = new Date().getTime();
		byte[] buffer = new byte[2];
		buffer[0] = SerialCommand.ESC;
		buffer[1] = 'q';  // getstatus
		serialIO.send(buffer);
		// Enabled before the event is queued, so a reply decoded after this point and showing a
		// change also yields an event.
		statusEventEnabled = true;
		Syslog.debug("new StatusUpdateEvent: " + status);
		StatusUpdateEvent statusEvent = new StatusUpdateEvent(super.eventCallbacks.getEventSource(), status);
		putEvent(statusEvent, null);
	}

	/**
	 * Same as beginInsertion, except tijdBeginPrint is left alone, so the Watchdog is not delayed.
	 */
	public void beginRemoval(int timeout)	throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		if (timeout != 0)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "no timeout parameter allowed");
		byte[] buffer = new byte[2];
		buffer[0] = SerialCommand.ESC;
		buffer[1] = 'q';  // getstatus
		serialIO.send(buffer);
		statusEventEnabled = true;
		Syslog.debug("new StatusUpdateEvent: " + status);
		StatusUpdateEvent statusEvent = new StatusUpdateEvent(super.eventCallbacks.getEventSource(), status);
		putEvent(statusEvent, null);
			
	}
	// end of beginXXX
	
	// cutPaper
	public void cutPaper(int percentage) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "receipt printing is not supported"); }
	// end of cutPaper
	
	// endXXX
	public void endInsertion() throws JposException
	{
		// Needs a form present according to the last status reply, otherwise it throws
		// JPOS_EPTR_SLP_EMPTY. On success it feeds a line, resets the printer's double-size mode
		// with ESC ! 0, turns paper events off, and sends the paper-cut command.
		checkState(JposConst.JPOS_S_IDLE);
		if (!slpEmpty)
		{
			// Restarts the 10 s window in which the Watchdog sends no power probe.
			tijdBeginPrint = new Date().getTime();
			byte[] buffer = new byte[3];
			buffer[0] = SerialCommand.ESC;
			buffer[1] = '@';  // escape lijn uit feeden
			buffer[2] = SerialCommand.LF; // lijn uitvoeden
			serialIO.send(buffer);
			buffer[0] = SerialCommand.ESC;
			buffer[1] = '!';  // reset vorige dhigh dwide
			buffer[2] = 0x00; 
			serialIO.send(buffer);
			// Turned off before the cut command, so status changes caused by the cut produce no
			// StatusUpdateEvent; status itself is still updated.
			statusEventEnabled = false;
			buffer = new byte[3];
			buffer[0] = 0x1d; // paper cut command
			buffer[1] = 'a';
			buffer[2] = '"';  // " = 0010 0010: papier cut bit + off line response bit 
			serialIO.send(buffer);
		}
		else
			throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_SLP_EMPTY, "no slip form present");
	}

	/**
	 * Succeeds only once a status reply has marked the slip empty; otherwise it throws
	 * JPOS_EPTR_SLP_FORM and paper events stay enabled.
	 */
	public void endRemoval() throws JposException
	{
		checkState(JposConst.JPOS_S_IDLE);
		if (slpEmpty)
			statusEventEnabled = false;
		else
			throw new JposException(JposConst.JPOS_E_EXTENDED, POSPrinterConst.JPOS_EPTR_SLP_FORM, "slip form still present");
	}
	// end of endXXX
	
	
	// printBarCode
	public void printBarCode(int station, String data, int symbology, int height,	int width, int alignment, int textPosition) throws JposException	{ throw new JposException(JposConst.JPOS_E_ILLEGAL, "barcode printing is not supported"); }
	// end of printBarCode
	
	// printBitmap
	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap printing is not supported"); }
	// end of printBitmap
	
	// printNormal
	public void printImmediate(int station, String data) throws JposException
	{
		// The station is checked before the device state, so a wrong station throws JPOS_E_ILLEGAL
		// whatever the state.
		if (station != POSPrinterConst.PTR_S_SLIP)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "only slip printing is supported"); 
		checkState(JposConst.JPOS_S_IDLE);
		byte[] buffer = null;
		// String.getBytes without an argument uses the platform default charset; a null data
		// throws NullPointerException here.
		byte[] tekst = data.getBytes();
		// When a font flag changed, three bytes ESC ! n go first. Bit 0 of n selects small chars,
		// 0x10 double height and 0x20 double width, so small plus double width gives 0x21.
		if (fontChanged)
		{
			buffer = new byte[tekst.length + 3];
			buffer[0] = SerialCommand.ESC;
			buffer[1] = '!'; // vorige dhigh dwide reset
			buffer[2] = (byte)((slpSmallChars ? 1 : 0) + (slpDhigh ? 0x10 : 0) + (slpDwide ? 0x20 : 0));
		}
		else
			buffer = new byte[tekst.length];
		// Sized and copied by the encoded bytes, so a character of several bytes is sent whole.
		System.arraycopy(tekst, 0, buffer, (fontChanged ? 3 : 0), tekst.length);
		serialIO.send(buffer);
		// Cleared only after send returns, so if send throws the prefix goes out again with the
		// next print.
		fontChanged = false;
	}

	/**
	 * Same steps as printImmediate: text is sent straight to the port with no queueing, and any
	 * pending font change goes first as an ESC ! prefix.
	 */
	public void printNormal(int station, String data) throws JposException
	{
		if (station != POSPrinterConst.PTR_S_SLIP)
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "only slip printing is supported"); 
		checkState(JposConst.JPOS_S_IDLE);
		byte[] buffer = null;
		byte[] tekst = data.getBytes();
		if (fontChanged)
		{
			buffer = new byte[tekst.length + 3];
			buffer[0] = SerialCommand.ESC;
			buffer[1] = '!'; // vorige dhigh dwide reset
			buffer[2] = (byte)((slpSmallChars ? 1 : 0) + (slpDhigh ? 0x10 : 0) + (slpDwide ? 0x20 : 0));
		}
		else
			buffer = new byte[tekst.length];
		System.arraycopy(tekst, 0, buffer, (fontChanged ? 3 : 0), tekst.length);
		serialIO.send(buffer);
		fontChanged = false;
	}
	// end of printNormal
	
	// printTwoNormal
	public void printTwoNormal(int station, String data1, String data2) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "concurrent printing is not supported"); }
	// end of printTwoNormal

	// rotatePrint
	public void rotatePrint(int station, int rotation) throws JposException	{ throw new JposException(JposConst.JPOS_E_ILLEGAL, "rotated printing is not supported"); }
	// end of rotatePrint
	
	// setBitmap
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "bitmap printing is not supported"); }
	// end of setBitmap
	
	// setLogo
	public void setLogo(int location, String data) throws JposException	{ throw new JposException(JposConst.JPOS_E_ILLEGAL, "setting logo is not supported"); }
	// end of setLogo
	
	// transactionPrint
	public void transactionPrint(int station, int control) throws JposException	{ throw new JposException(JposConst.JPOS_E_ILLEGAL, "transaction printing is not supported"); }
	// end of transactionPrint

	//validateData
	public void validateData(int station, String data)	throws JposException { throw new JposException(JposConst.JPOS_E_ILLEGAL, "validating data is not supported"); }
	// end of validateData
	
	// end of POSPrinterControl methods


	// inherited for interface SerialIOListener
	public void inputAvailable(byte[] buffer)
	{
		// Called with raw bytes from the serial port. Every byte is dropped while the device is
		// disabled, and a partly filled status reply is kept until enabling. Each loop pass
		// consumes at least one byte, so the loop ends.
		Syslog.debug("buffer: " + JavaposUtil.byteArray2ByteString(buffer));
		if (!super.deviceEnabled) return;
		for(int i = 0; i < buffer.length;)
		{
			// Read into a local once, because checkPowerState may null the field at any time.
			Thread probe = powerCheckThread;
			// While a power probe waits and no reply is partly collected, a byte with bits 7 and 4
			// both clear (mask 0x90) is taken as the printer answering. The byte is consumed and
			// the waiting thread is woken through InterruptedException in serialIO.wait.
			if ((probe != null) && (statusResponsLen == 0) && ((buffer[i] & 0x90) == 0)) // byte van de vorm 0xx0 xxxx onderbreekt de powercheck
			{
				i++;
				probe.interrupt();
				Syslog.debug("powercheck interrupted");
			}
			else if (powerState == JposConst.JPOS_PS_OFF)
			{
				// While power is off, each pass skips one byte and drops any partial reply, and
				// the copy loop below does not run.
				i++;   //OVERSLAAN
				statusResponsLen = 0;
			}
			while((statusResponsLen < 4) && (i < buffer.length) && (powerState != JposConst.JPOS_PS_OFF))
				statusRespons[statusResponsLen++] = buffer[i++];
			// A complete reply is decoded. Bit 0x08 of byte 0 means offline, otherwise online. The
			// high nibble of byte 2 gives the paper state, e.g. byte 2 = 0x65 gives 0x60, slip
			// empty.
			if (statusResponsLen == 4)
			{
				int paperByte = statusRespons[2] & 0xf0;
				int powerByte = statusRespons[0] & 0x08;
				int newPowerStatus = (powerByte == 8 ? JposConst.JPOS_PS_OFFLINE : JposConst.JPOS_PS_ONLINE);
				// Power events go out only on a change and only with power notify enabled, but
				// powerState follows the reply either way.
				if ((powerState != newPowerStatus) && (powerNotify == JposConst.JPOS_PN_ENABLED))
				{
					Syslog.debug("new StatusUpdateEvent: " + newPowerStatus);
					putEvent(new StatusUpdateEvent(super.eventCallbacks.getEventSource(), newPowerStatus), null);
				}
				powerState = newPowerStatus;
				int newStatus = status;
				switch(paperByte)
				{
					case 0x00: 
						newStatus = POSPrinterConst.PTR_SUE_SLP_PAPEROK;
						slpEmpty = false;
						slpNearEnd = false;
						break;
					case 0x20: 
						newStatus = POSPrinterConst.PTR_SUE_SLP_NEAREMPTY; 
						slpNearEnd = true;
						break;
					// This case changes neither slpEmpty nor slpNearEnd.
					case 0x40: 
						newStatus = ChequedrukkerConst.PTR_SUE_SLP_NEAR_TOP; //ERREUR 
						break;
					case 0x60: 
						newStatus = POSPrinterConst.PTR_SUE_SLP_EMPTY;
						slpEmpty = true;
						slpNearEnd = true;
						break;
					// For an unknown nibble, newStatus keeps the old value, so no event is raised.
					default: 
						Syslog.error("invalid status received: " + paperByte);
				}
				// status is updated even when events are disabled, so a change seen outside
				// begin/end calls is never reported later.
				if ((newStatus != status) && statusEventEnabled)
				{
					Syslog.debug("new StatusUpdateEvent: " + newStatus);
					StatusUpdateEvent statusEvent = new StatusUpdateEvent(super.eventCallbacks.getEventSource(), newStatus);
					putEvent(statusEvent, null);
				}
				status = newStatus;
				statusResponsLen = 0;
			}
		}
	}
	
	// end of interface SerialIOListener
	
	// inherited from interface DeviceControl
	public synchronized void claim(int timeout) throws JposException
	{
		// Synchronized, so two claims cannot both open the port. Any failure, including a
		// JposException from super.claim, is rethrown as JPOS_E_FAILURE with the original as
		// cause.
		Syslog.debug("timeout: " + timeout);
		try
		{
			super.claim(timeout);
			serialIO = new POSPrinterSerialIO(jposEntry);
			// After this, serial input reaches inputAvailable, which ignores it until the device
			// is enabled.
			serialIO.addEventListener(this);
			startEventThread("POSPrinterServiceChequedrukker");
		}
		catch (Exception e)
		{
			Syslog.warning("Exception: " + e.toString());
			throw new JposException(JposConst.JPOS_E_FAILURE, "claim", e);
		}
	}
	
	/**
	 * Releases first if still claimed, so the port, the Watchdog and the event thread are stopped
	 * before the base close.
	 */
	public void close() throws JposException
	{
		if (super.claimed)
			release();
		super.close();
	}
	
	/**
	 * Handles four driver-specific commands, each needing a non-null data array. TAB_SET sends ESC
	 * D, then each int cut to one byte, then a 0 terminator, e.g. {8,16} gives ESC D 8 16 0.
	 * INT_CHARSET sends ESC R data[0]. FEED sends ESC J n for a positive data[0], otherwise ESC K
	 * with the absolute value. GET_STATUS writes the last paper status into data[0].
	 */
	public void directIO(int command, int [] data, Object object) throws JposException
	{
		Syslog.debug("Begin: command: " + command + "   data: " + (data != null ? Integer.toString(data[0]) : "null") + "   object: " + (object != null ? object.toString() : "null"));
		checkState(JposConst.JPOS_S_IDLE);

		switch(command)
		{
			case ChequedrukkerConst.TAB_SET_COMMAND_ID:
				if (data == null)
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "tab parameter not supplied"); 
				byte[] buffer = new byte[3 + data.length];
				buffer[0] = SerialCommand.ESC;
				buffer[1] = 'D';  // tab stops
				for (int i = 0; i < data.length; i++)
					buffer[2 + i] = (byte)data[i];
				buffer[2 + data.length] = 0x0; // nul moet den terug
				serialIO.send(buffer);
				break;
			case ChequedrukkerConst.INT_CHARSET_COMMAND_ID:
				if (data == null)
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "international charset parameter not supplied"); 
				buffer = new byte[3];
				buffer[0] = SerialCommand.ESC;
				buffer[1] = 'R';                // international charset
				buffer[2] = (byte)data[0];      // waarde = country id
				serialIO.send(buffer);
				break;
			case ChequedrukkerConst.FEED_COMMAND_ID:
				if (data == null)
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "feed parameter not supplied");
				buffer = new byte[3];
				buffer[0] = SerialCommand.ESC;
				// A value of 0 takes the 'K' branch with a count of 0; the cast to byte keeps only
				// the low 8 bits, so 300 dots becomes 44.
				buffer[1] = (byte)(data[0] > 0 ? 'J' : 'K');	// 'd' method - 'K' = feed backwards
				buffer[2] = (byte)(Math.abs(data[0]));			// waarde = aantal dots feed
				serialIO.send(buffer);
				break;
			case ChequedrukkerConst.GET_STATUS_COMMAND_ID:
				if (data == null)
					throw new JposException(JposConst.JPOS_E_ILLEGAL, "statusfield not supplied");
				data[0] = status;
				break;
			default:
				throw new JposException(JposConst.JPOS_E_ILLEGAL, "special command " + command + " not defined"); 
		}	
		Syslog.debug("Einde: command: " + command + "   data: " + (data != null ? Integer.toString(data[0]) : "null") + "   object: " + (object != null ? object.toString() : "null"));
	}

	/**
	 * Returns silently when the service is already open, so a second open neither fails nor resets
	 * the callbacks.
	 */
	public void open(String logicalName, EventCallbacks callbacks) throws JposException
	{
		Syslog.debug("logicalName: " + logicalName);
		if (getState() != JposConst.JPOS_S_CLOSED) return;
		super.open(logicalName, callbacks);
	}

	/**
	 * The device is disabled first, which stops and joins the Watchdog. Only then is serialIO
	 * closed and set to null, so checkPowerState, which locks serialIO, no longer runs at that
	 * point.
	 */
	public void release() throws JposException
	{
		if (super.deviceEnabled)
			setDeviceEnabled(false);
		super.release();
		serialIO.close();
		serialIO = null;
		super.dataEventEnabled = false;
		super.deviceEnabled = false;
		stopEventThread();
	}
	
	/**
	 * enabling/disabling deviceEnabled
	 *  -> bij enabling wordt de powerState gecontroleerd en de watchdog gestart
	 *  -> bij disabling wordt de watchdog gestopt
	 */ 
	public void setDeviceEnabled(boolean enabled) throws JposException
	{
		// Enabling probes the printer over serialIO, which exists only while claimed.
		if (enabled)
			checkState(STATE_CLAIM);
		// Everything inside is caught and only printed, so a failure of the base setDeviceEnabled
		// or of the power probe does not reach the caller; only the checkState above can throw.
		try
		{
			super.setDeviceEnabled(enabled);
			if (enabled)
			{
				// With UNKNOWN, a probe answered by the printer sends the paper-cut command with
				// the offline response bit, and the next 4-byte reply sets ONLINE or OFFLINE.
				powerState = JposConst.JPOS_PS_UNKNOWN;
				// Runs on the caller's thread, so enabling blocks for up to the probe's 250 ms
				// wait.
				checkPowerState();
				// An older Watchdog only gets its stop flag, without a join, before the new one
				// starts.
				if (watchDogThread != null)
					watchDogThread.stopWatchDog();
				watchDogThread = new Watchdog();
				watchDogThread.start();
			}
			else
			{
				watchDogThread.stopWatchDog();
				// Join waits until the Watchdog finishes its current sleep, up to 5 s, or longer
				// while a print delay is pending.
				try {watchDogThread.join();}
				catch (InterruptedException e) {}
				powerState = JposConst.JPOS_PS_UNKNOWN;
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}
	// end of DeviceControl Methods
	
	// inherited from interface PowerReporting
	// getCapXXX
	public int getCapPowerReporting() throws JposException { return JposConst.JPOS_PR_ADVANCED; }
	
	// setXXX
	public void setPowerNotify(int notify) throws JposException
	{
		// Changing powerNotify is allowed only while disabled, so inputAvailable and
		// checkPowerState never see it change mid-session.
		if (!deviceEnabled)
		{
			powerNotify = notify;
		}
		else
			throw new JposException(JposConst.JPOS_E_ILLEGAL, "not allowed when device is enabled!");
	}
	// end of interface PowerReporting

	
	
	/**
	 * thread to check the power state of the printer every 5 or every 2 seconds when off
	 */
	private class Watchdog extends Thread
	{
		/**
		 * Volatile so the flag set by stopWatchDog on another thread is seen by run.
		 */
		private volatile boolean hasToStop = false;

		public void run()
		{
			// The loop checks the stop flag only between rounds; stopWatchDog does not interrupt,
			// so the thread ends after its current sleep and probe.
			while(!hasToStop)
			{
				try 
				{
					// Probes every 2 s while power is off and every 5 s otherwise.
					if(powerState == JposConst.JPOS_PS_OFF)
						sleep(2000L);
					else 
						sleep(5000L);
					// wacht tot 10 seconden na het begin van een print
					if (tijdBeginPrint != 0)
					{
						long nu = 0;
						// Sleeps until tijdBeginPrint + 10000 ms, recomputing the rest each pass;
						// e.g. woken 4000 ms after a print began, it sleeps 6000 ms more.
						// Resetting the stamp to 0 afterwards means each print delays at most one
						// probe.
						do
						{
							nu = new Date().getTime();
							try
							{
								sleep(tijdBeginPrint - nu + 10000);
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
							}
						}
						while ((tijdBeginPrint - nu + 10000) > 0);
						tijdBeginPrint = 0;
					}
					Syslog.debug("Watchdog: checking power state");
					// Runs on this thread, so an answering byte interrupts the Watchdog, and the
					// interrupt is consumed inside checkPowerState.
					checkPowerState();
				}
				catch (InterruptedException e) {}
			}
		}
		
		/**
		 * thread moet netjes afgesloten kunnen worden...
		 */
		public void stopWatchDog()
		{
			// Sets only the flag; the caller must join if it needs the thread gone.
			hasToStop = true;
		}
	}
	
	/**
	 * Set only while a thread waits in checkPowerState. inputAvailable uses it both to interrupt
	 * that thread and to tell a probe answer from status reply bytes.
	 */
	private Thread powerCheckThread = null;
	/**
	 * Time in ms at which the last print began, 0 meaning none; beginInsertion and endInsertion
	 * set it and the Watchdog clears it.
	 */
	private long tijdBeginPrint = 0;
	
    /**
	 * checks the power state of the printer
	 */
	private void checkPowerState()
	{
		// Holding serialIO's monitor is required for serialIO.wait, and it also keeps two probes
		// from overlapping. The thread sends ESC v, then waits up to 250 ms. A normal return is
		// taken as no answer. An InterruptedException, raised by inputAvailable on a reply byte,
		// is taken as an answer.
		synchronized(serialIO)
		{
			powerCheckThread = Thread.currentThread();
			byte[] buffer = new byte[2];
			buffer[0] = SerialCommand.ESC;
			buffer[1] = 'v';  //printer type
			serialIO.send(buffer);
			try
			{
				serialIO.wait(250);
				// An OFF event is queued and powerState set to OFF only when power notify is
				// enabled and the state was not already OFF; otherwise powerState keeps its value.
				Syslog.debug("Nothing received! --> OFF");
				if ((powerNotify == JposConst.JPOS_PN_ENABLED) && (powerState != JposConst.JPOS_PS_OFF))
				{
					Syslog.debug("new StatusUpdateEvent: " + JposConst.JPOS_PS_OFF);
					putEvent(new StatusUpdateEvent(super.eventCallbacks.getEventSource(), JposConst.JPOS_PS_OFF), null);
					powerState = JposConst.JPOS_PS_OFF;
				}
			}
			catch (InterruptedException e)
			{
				Syslog.debug("powerState: " + powerState);
				// After an answer while the state was OFF or UNKNOWN, the paper-cut command with
				// the offline response bit is sent. The state is left UNKNOWN, so the next 4-byte
				// reply in inputAvailable fires an ONLINE or OFFLINE event.
				if (powerState == JposConst.JPOS_PS_OFF || powerState == JposConst.JPOS_PS_UNKNOWN)
				{
					//BEGIN OFF OFFLINE -> ONLINE EVENT OF SLIP CHECKEN APP
					buffer = new byte[3];
					buffer[0] = 0x1d; // paper cut command
					buffer[1] = 'a';
					buffer[2] = '"';  // " = 0010 0010: papier cut bit + off line response bit
					serialIO.send(buffer);
					powerState = JposConst.JPOS_PS_UNKNOWN;
		    	}
			}
			finally
			{
				// Cleared on every path, so later bytes go to status parsing instead of
				// interrupting a thread that has stopped waiting.
				powerCheckThread = null;
			}
		}
	}
	
	// end of methods
}
