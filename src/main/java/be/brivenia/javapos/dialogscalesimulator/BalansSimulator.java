/*
 * Simulates a serial scale with a 40-character display, answering the bytes pending in the
 * inherited commandBuffer with a reply byte array built by processCommand. A frame that starts
 * with ESC is a display command and goes to verwerkDisplayCommand. That method updates
 * displayTekst, the cursor and display flags on BalansFrame, and reads or sets weights on the
 * frame's Weight. Other frames are told apart by the byte at index 2: 2 is a control record and 5
 * is a measuring result. Every handler removes what it answered with commandBuffer.skip. The
 * constructor builds the frame and port and starts polling. main is a scripted client on that same
 * port, and it reads exactly as many reply bytes as each command answers with.
 */
package be.brivenia.javapos.dialogscalesimulator;

import be.brivenia.javapos.Syslog;
import be.brivenia.javapos.simulator.Simulator;
import be.brivenia.javapos.simulator.SimulatorSerialPort;

import com.mt.jpos.utils.Tracer;

import gnu.io.CommPort;
import gnu.io.SerialPort;

import java.io.IOException;

public final class BalansSimulator extends Simulator {

	/**
	 * When true, processCommand logs each command buffer and each reply through Syslog. setDebug
	 * sets it for all instances, because the flag is static.
	 */
	private static boolean debug = false;
	public static void setDebug( boolean e ){
		debug = e;
	}

	private Tracer tracer;

	/**
	 * Returned by getCommPort; main writes its commands to this port's output stream and reads the
	 * replies from its input stream.
	 */
	SerialPort serialPort;
	/**
	 * Holds the scale model (balans), the LCD panel and the display state (cursor, displayStatus,
	 * sleep settings) that the command handlers change.
	 */
	BalansFrame balansFrame;
	/**
	 * Gross weight that was sent in the last measuring result.
	 */
	int prevWeight;
	/**
	 * The 40 characters of the display, as the display commands left them.
	 */
	private char[] displayTekst = "                                        ".toCharArray();

    /**
     * Failures are printed and thrown on, so no half-built simulator is returned.
     */
    public BalansSimulator( ) {

        System.out.println("BalansSimulator Constructor started");

        try {
            balansFrame = new BalansFrame(this);
            balansFrame.setName(getClass().getName());

            serialPort = new SimulatorSerialPort(this);
            setName(getClass().getName());

            // Forces a first paint before waiting. The polling thread is started only once
            // waitStartupDone has returned.
            balansFrame.paint(balansFrame.getGraphics());

            balansFrame.waitStartupDone();

            balansFrame.startScalePollingThread();

            System.out.println("BalansSimulator Constructor succesful");
        } catch (Exception e) {
            e.printStackTrace();
            throw new IllegalStateException("BalansSimulator could not be built", e);
        }

        System.out.println("BalansSimulator Constructor ended");
    }

	/**
	 * Blocks until the frame reports that startup is done; the constructor already waits for this
	 * once.
	 */
	public void waitStartupDone()
	{
		 balansFrame.waitStartupDone();
	}

 	protected void verwerkSimulatorEntry( )
	{
		 balansFrame.processSimulatorEntry();
	}

	/**
	 * Sends each command in turn and logs the reply. Every send is followed by exactly as many
	 * receive calls as the reply has bytes, because a read too many or too few shifts every later
	 * reply.
	 */
	public static void main(String[] args) {

		Syslog.debug("BalansSimulator.main() ");

		BalansSimulator balanssimulator = new BalansSimulator();
		Syslog.debug("balansSimulator.name = " + balanssimulator.getName());
		Syslog.debug("balansSimulator.getClass() = " + balanssimulator.getClass());
		Syslog.debug("balansSimulator.getCommPort() = " + balanssimulator.getCommPort());

		try {
			Syslog.debug("inputStream = " + balanssimulator.getCommPort().getInputStream());
			Syslog.debug("outputStream = " + balanssimulator.getCommPort().getOutputStream());
		}
		catch ( IOException ioe ) {
			ioe.printStackTrace( );
		}

		// The cast relies on getCommPort returning the SimulatorSerialPort built in the
		// constructor.
		SerialPort kds = (SerialPort) (balanssimulator.getCommPort( ));  // 'connecttovirtual serial port'

		kds.notifyOnDataAvailable( true );

	    balanssimulator.send( BalansCommand.testRS232( ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

	    balanssimulator.send( BalansCommand.getChecksum( ) );
	    // The checksum reply is three bytes: the ACK, then the 16-bit checksum, high byte first.
	    Syslog.debug("getChecksum() = " + balanssimulator.receive( ) + "; " + balanssimulator.receive( ) + "; " + balanssimulator.receive( ));

	    balanssimulator.send( BalansCommand.getVersion( ) );
	    // Nine reads cover the ACK, the VERSION text and the CR, so this count has to follow the
	    // length of BalansFrame.VERSION.
	    Syslog.debug("getVersion() = " + balanssimulator.receive( ) + "; " + balanssimulator.receive( ) + "; " + balanssimulator.receive( ) +
	    		"; " + balanssimulator.receive( ) + "; " + balanssimulator.receive( )+ "; " + balanssimulator.receive( ) + "; " +
	    		balanssimulator.receive( ) + "; " + balanssimulator.receive( ) + "; " + balanssimulator.receive( ));

	    balanssimulator.send( BalansCommand.enableScalePolling( ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.clearDisplay( ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.setCursorPosition( 0 ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayString( "I like JAVA" ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		// Checks that an empty string still gets just one ACK back.
		balanssimulator.send( BalansCommand.displayString( "" ) );
	    Syslog.debug("hier voor zat hem  " + " recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayBlinkingOn( ) );
		Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { }

		balanssimulator.send( BalansCommand.displayBlinkingOff( ) );
		Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.flashingText( 2, 6 ) );
		Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { }

		balanssimulator.send( BalansCommand.clearDisplay( ) );
		Syslog.debug("clearDisplay() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.cursorOn( ) );
		Syslog.debug("cursorOn() = " + balanssimulator.receive( ));

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) { }

		// The handler pads the value to the given width, so 5678 in width 7 shows as 0005678 at
		// the cursor.
		balanssimulator.send( BalansCommand.binToDecimal( 5678, 7 ) );
		Syslog.debug("binToDecimal() = " + balanssimulator.receive( ));

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { }

		balanssimulator.send( BalansCommand.binToHex( 44253 - 272) );
		Syslog.debug("binToHex() = " + balanssimulator.receive( ));

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { }

		balanssimulator.send( BalansCommand.cursorOn( ) );
		Syslog.debug("cursorOn() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.cursorFlashingOn( ) );
		Syslog.debug("cursorFlashingOn() = " + balanssimulator.receive( ));

		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { }

		balanssimulator.send( BalansCommand.fullScreenOn( ) );
		Syslog.debug("fullScreenOn() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.cursorFlashingOff( ) );
		Syslog.debug("cursorFlashingOff() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.clearDisplay( ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.setCursorPosition( 15 ) );
		Syslog.debug("setCursorPosition() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayChar( 'I' ) );
		Syslog.debug("displayChar = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.charFlashingOn( ) );
		Syslog.debug("charFlashingOn() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayString( new String(" like "  ) ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.charFlashingOff( ) );
		Syslog.debug("charFlashingOff() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayString( "Java " ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

	    balanssimulator.send( BalansCommand.cursorOff( ) );
	    Syslog.debug("cursorOff() = " + balanssimulator.receive( ));

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) { }

		balanssimulator.send( BalansCommand.getDisplayString( ) );
		// The reply is 43 bytes: the 40 display characters, CR LF and the ACK. receiveString wraps
		// them in quotes, so substring(1, 41) keeps just the 40 characters.
		Syslog.debug("getDisplayString() = " + balanssimulator.receiveString( 43 ).substring(1 ,41));

		try {
			Thread.sleep(1000);
		} catch (InterruptedException e) { }

		for ( int count=0; count <= 7; count++ )
		{
			balanssimulator.send( BalansCommand.dimming( count ) );
			Syslog.debug("dimming(" + count +") = " + balanssimulator.receive( ));
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) { }
		}

		balanssimulator.send( BalansCommand.sleepingOff( ) );
		Syslog.debug("sleepingOff() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.sleepingOn( ) );
		Syslog.debug("sleepingOn() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.setSleepTime( 5000 ) );
		Syslog.debug("setSleepTime() = " + balanssimulator.receive( ));


		balanssimulator.send( BalansCommand.dotTest( ) );
		Syslog.debug("doTest() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.dotTestOff( ) );
		Syslog.debug("doTestOff() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.dotTestOn( ) );
		Syslog.debug("doTestOn() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.calibration( ) );
		// Calibration answers with the ACK and two zero bytes, which are read here as wiper low
		// and wiper high.
		Syslog.debug("calibration = " + balanssimulator.receive( ) + ", wiperLow = " + balanssimulator.receive( ) + ", wiperHigh = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.selfTest( ) );
		Syslog.debug("selfTest() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.getCursorPosition( ) );
		// The reply is the ACK, then the cursor position as one byte.
		Syslog.debug("getCursorPosition() = " + balanssimulator.receive( ) + ", Position = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.setCursorPosition( 13 ) );
		Syslog.debug("setCursorPosition() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.getCursorPosition( ) );
		Syslog.debug("getCursorPosition() = " + balanssimulator.receive( ) + ", Position = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.dimming( 0 ) );
		Syslog.debug("dimming() = " + balanssimulator.receive( ));

		byte[] dotsUdc = { 0x00, 0x0A, 0x15, 0x11, 0x0A, 0x04 };

		// The handler consumes the whole buffer for setUDC, because the pattern has no terminator;
		// only the ACK comes back.
		balanssimulator.send( BalansCommand.setUDC( 0, dotsUdc ) );
		Syslog.debug("setUDC() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.clearDisplay( ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.setCursorPosition( 11 ) );
		Syslog.debug("setCursorPosition() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayString( "I " ) );
		Syslog.debug("displayChar = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.charFlashingOn( ) );
		Syslog.debug("charFlashingOn() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayChar( ( char ) 0x80 ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

	    balanssimulator.send( BalansCommand.charFlashingOff( ) );
		Syslog.debug("charFlashingOff() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.displayString( " Java" ) );
	    Syslog.debug("kds.recieve() = " + balanssimulator.receive( ));

	    balanssimulator.send( BalansCommand.fullScreenOff( ) );
		Syslog.debug("fullScreenOff() = " + balanssimulator.receive( ));


		balanssimulator.send( BalansCommand.enableScalePolling( ) );
		Syslog.debug("enableScalePolling() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.setTareWeight( 1500 ) );
		Syslog.debug("setTareWeight() = " + balanssimulator.receive( ));

		balanssimulator.send( BalansCommand.getTareWeight( ) );
		// Java evaluates the three receive calls left to right: the ACK, the high byte, then the
		// low byte. Masking the low byte with 0x00FF keeps its sign from filling the high bits,
		// e.g. bytes 0x05, 0xDC give 0x0500 | 0xDC = 1500.
		Syslog.debug("getTareWeight() = " + balanssimulator.receive( ) + " tare = " + ( ( balanssimulator.receive( ) << 8 ) | ( balanssimulator.receive( ) & 0x00FF ) ));

		balanssimulator.send( BalansCommand.getBrutoWeight( ) );
		Syslog.debug("getBrutoWeight() = " + balanssimulator.receive( ) + " bruto = " + ( ( balanssimulator.receive( ) << 8 ) | ( balanssimulator.receive( ) & 0x00FF ) ));



		// Polls the net weight once a second until the process is stopped.
		while (true) {

			balanssimulator.send( BalansCommand.getNetWeight( ) );
			Syslog.debug("getNetWeight() = " + balanssimulator.receive( ) + " net = " + ( ( balanssimulator.receive( ) << 8 ) | ( balanssimulator.receive( ) & 0x00FF ) ));


			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) { }

		}

	}

	/**
	 * Writes the whole command; an IOException is dropped without notice.
	 */
	private void send( byte[] command )
	{

		try {
			getCommPort( ).getOutputStream( ).write( command );
		}
		catch ( IOException ioe ) { }
	}

	/**
	 * Reads one reply byte, blocking as the stream's read does. On an IOException it returns 0x37
	 * instead.
	 */
	private byte receive( )
	{
		try {
			return (byte) getCommPort( ).getInputStream( ).read( );
		}
		catch ( IOException ioe ) { }

		return ( byte ) 0x37;
	}

	/**
	 * Reads len single bytes as chars and wraps them in double quotes, so the result is len + 2
	 * long. A byte whose read throws is left out.
	 */
	private String receiveString( int len )
	{
		StringBuffer result = new StringBuffer( );
		int count;

		result.append('"');
		for( count=0; count < len; count++ )
		{
			try {
				result.append( (char) getCommPort( ).getInputStream( ).read( ));
			}
			catch ( IOException ioe ) { }
		}
		result.append('"');

		return result.toString( );
	}

    /**
     * Builds the reply to the bytes now in commandBuffer and removes what it handled. The reply is
     * gathered as chars in result and narrowed to bytes at the end.
     */
    public byte[] processCommand() {
    	String TRACE_PREFIX = "[BalansSimulator->processCommand]";
        int strLength, strLeadingZeroes;
        int count, status, record, grams, gram;
        boolean stabiel;

        StringBuffer result = new StringBuffer();
        StringBuffer test = new StringBuffer();

        // make a copy for display
        for (count = 0; count < commandBuffer.size(); count++) {
            if (count != 0) {
                test.append(',');
            }

            test.append(commandBuffer.get(count));
        }
		trace(TRACE_PREFIX, "CommandBuffer = {" + test.toString() + "})");

      	// Backlight
        balansFrame.lcdDisplay.backLightOn = true;
        balansFrame.lcdDisplay.update(balansFrame.lcdDisplay.getGraphics());
        balansFrame.lcdDisplay.backLightTimer.restart();

        if ( debug ) Syslog.debug("BalansSimulator.CommandBuffer.process() {" + test.toString() + "})");


        // With fewer than two bytes nothing is consumed. append(0) appends the digit, so the reply
        // is the single byte '0' (0x30).
        if ( commandBuffer.size( ) < 2 ) // we wachten op minimum 2 bytes
        {
        	result.append( 0 );
            return result.toString( ).getBytes( );
        }

		// A frame that starts with ESC is one display command, as BalansCommand builds it.
		if ( commandBuffer.get( 0 ) == BalansFrame.CHAR_ESC )
		{
			verwerkDisplayCommand( result );
		}
		else if ( commandBuffer.get( 2 ) == 2)        // Stuurcodes
		{
			// The record number comes from two ASCII digits at index 3 and 4; e.g. '0', '8' gives
			// 0 * 10 + 8 = 8.
			record = ( (commandBuffer.get( 3 )-48)  * 10 + commandBuffer.get( 4 )-48 );

			switch ( record )
			{
			case 1: // for the time being no price + tare !

					// Send Unit price, return ack later with getweight

					trace(TRACE_PREFIX, "transmitting of unit price -> answer with ACK");

					status = balansFrame.balans.getWeight( ).getStatus( );

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						// get weight and changed properties of Weight

						grams = balansFrame.balans.getWeight( ).getMTBruttoWeight( );
						stabiel = balansFrame.balans.getWeight( ).getStableWeight( );

						balansFrame.balans.getWeight( ).getChanged( );
						// ACK only for a stable, non-zero weight whose status is neither 6
						// nor 7. Otherwise NAK.
						if (( stabiel ) && ( status != 7 ) && ( status != 6 ) && ( grams != 0 ))
							result.append( BalansFrame.CHAR_ACK);
						else
							result.append( BalansFrame.CHAR_NAK);

						// Clears the whole buffer, so bytes that came in after this frame are
						// cleared too.
						commandBuffer.skip( commandBuffer.size( ) );
	        		}

					break;
			case 3: // for the time being no price + tare !
					trace(TRACE_PREFIX, "transmitting of unit price and tare value -> answer with ACK");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						result.append( BalansFrame.CHAR_ACK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;
			case 4: // for the time being no price + text !
					trace(TRACE_PREFIX, "transmitting of unit price and text(TLU) -> answer with ACK");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						result.append( BalansFrame.CHAR_ACK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;
			case 5: // for the time being no price + text + tare !
					trace(TRACE_PREFIX, "transmitting of unit price, tare value and text(TLU) -> answer with ACK");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						result.append( BalansFrame.CHAR_ACK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;

			case 8: // request for status after recieving a NAK
					trace(TRACE_PREFIX, "status request after receiving NAK");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						// get weight and changed properties of Weight

						gram = balansFrame.balans.getWeight( ).getMTBruttoWeight( );
						status = balansFrame.balans.getWeight( ).getStatus( );

						// Checked in this order: status 7, status 6, bit 0x8000 of the gross
						// weight, then a zero weight. When none of them holds, the reply is empty
						// but the buffer is still cleared.
						if ( status == 7 ) // greater than 
						{
							result.append(BalansFrame.CHAR_STX);
				            result.append('0');
		                    result.append('9');
		                    result.append(BalansFrame.CHAR_ESC);
		                    result.append('3');
		                    result.append('1');
		             		result.append(BalansFrame.CHAR_ETX);
						}
						else if ( status == 6 ) // smaller than
						{
							result.append(BalansFrame.CHAR_STX);
				            result.append('0');
		                    result.append('9');
		                    result.append(BalansFrame.CHAR_ESC);
		                    result.append('3');
		                    result.append('2');
		             		result.append(BalansFrame.CHAR_ETX);
						}
						else if (( gram & 0x8000 ) == 0x8000 ) // overflow
						{
							result.append(BalansFrame.CHAR_STX);
				            result.append('0');
		                    result.append('9');
		                    result.append(BalansFrame.CHAR_ESC);
		                    result.append('2');
		                    result.append('0');
		             		result.append(BalansFrame.CHAR_ETX);
						}
						else if ( gram == 0 ) // underflow
						{
							result.append(BalansFrame.CHAR_STX);
				            result.append('0');
		                    result.append('9');
		                    result.append(BalansFrame.CHAR_ESC);
		                    result.append('3');
		                    result.append('0');
		             		result.append(BalansFrame.CHAR_ETX);
						}

						commandBuffer.skip( commandBuffer.size( ) );
	        		}

					break;
			case 10: // transmitting of checksum

					trace(TRACE_PREFIX, "transmitting of checksums");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						result.append( BalansFrame.CHAR_ACK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;
			case 20: // transmitting of version number on/off

					trace(TRACE_PREFIX, "versionnumber on/off");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						result.append( BalansFrame.CHAR_ACK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;
			case 80: // display of stuks artikel

					trace(TRACE_PREFIX, "display of piece article");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						result.append( BalansFrame.CHAR_ACK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;
			case 81: // delete artikel from list

					trace(TRACE_PREFIX, "deletion of piece article");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						result.append( BalansFrame.CHAR_ACK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;
			default:
				{
					trace(TRACE_PREFIX, "transmitting of unit price -> answer with ACK");

					if ( commandBuffer.size( ) < 2 )
						break;
					else
					{
						// An unknown record number is refused with NAK.
						result.append( BalansFrame.CHAR_NAK);

						commandBuffer.skip( commandBuffer.size( ) );
	        		}
					break;
				}
			}

		}
		else if ( commandBuffer.get( 2 ) == 5 ) // Get Measuring result
		{
			trace(TRACE_PREFIX, "request for measuring result");

			// The gross weight is sent as at least five digits, zero-padded on the left: 1234
			// becomes 01234. With six or more digits strLeadingZeroes goes negative, and the
			// digits go out unpadded.
			gram = balansFrame.balans.getWeight( ).getMTBruttoWeight( );
			String strI = Integer.toString( gram );

			strLength = strI.length( );
			strLeadingZeroes = 5 - strLength;

			balansFrame.balans.getWeight( ).setChanged( false );

			trace(TRACE_PREFIX, "simulated getMTBruttoWeight() : " + gram);

			// Frame: STX '0' '2' ESC '3' ESC, then the gross digits, ESC, six '0' for net, ESC,
			// six '0' for display, and ETX.
			result.append(BalansFrame.CHAR_STX);
            result.append('0');
            result.append('2');
            result.append(BalansFrame.CHAR_ESC);
            result.append('3');
            result.append(BalansFrame.CHAR_ESC);

            for ( count = 0; count < strLeadingZeroes; count++ )
            	result.append( '0' );
            for ( count = 0; count < strLength; count++)
            	result.append( strI.charAt( count ) );

            result.append(BalansFrame.CHAR_ESC);

            result.append('0');     //NET
            result.append('0');     //NET
            result.append('0');     //NET
            result.append('0');     //NET
            result.append('0');     //NET
            result.append('0');     //NET

            result.append(BalansFrame.CHAR_ESC);

            result.append('0');     //Display
            result.append('0');     //Display
            result.append('0');     //Display
            result.append('0');     //Display
            result.append('0');     //Display
            result.append('0');     //Display

             result.append(BalansFrame.CHAR_ETX);

             // Only the three header bytes are skipped, unlike the record branch, which clears the
             // whole buffer. If byte 2 is neither 2 nor 5, nothing is consumed and the reply is
             // empty.
             commandBuffer.skip( 3 );
             prevWeight = gram;
             balansFrame.balans.getWeight( ).setChanged( false );
		}

		// Each char keeps only its low 8 bits, which fits the 0..255 values put in by append16 and
		// by the masked buffer reads.
		byte[] resultBytes = new byte[result.length( )];

        for (int index=0; index < resultBytes.length; index++) {
            resultBytes[index] = (byte) result.charAt( index);
        }

        if ( debug )
        {
			StringBuffer resultout = new StringBuffer( );

			for ( int i = 0; i < resultBytes.length; i++)
			{
				if ( i != 0 )
					 resultout.append( ',');

				resultout.append( resultBytes[ i ] );
			}

			Syslog.debug("BalansSimulator.commandReply {" + resultout + "}");
        }
        return resultBytes;
    }

    /**
     * Consumes one display command (ESC, the command byte, its arguments) and answers with as many
     * bytes as main reads for it: the ACK alone for most commands.
     */
    private void verwerkDisplayCommand( StringBuffer result )
    {
		// Number of bytes to consume. The 2 covers ESC and the command byte, and each case raises
		// it by the size of its arguments.
		int lengte = 2;
		int waarde;
		Weight weight = balansFrame.balans.getWeight( );

		// The ACK goes first for every display command; getDisplayString later inserts its text in
		// front of it.
		result.append( BalansFrame.CHAR_ACK );
		switch ( commandBuffer.get( 1 ) )
		{
		case 1: // getChecksum (1) of getVersion (2)
			lengte = 3;
			// Argument 1 asks for the checksum; any other value asks for the version text followed
			// by CR.
			if ( commandBuffer.get( 2 ) == 1 )
				append16( result, BalansFrame.checksum );
			else
				result.append( BalansFrame.VERSION ).append( BalansFrame.CHAR_CR );
			break;
		case 10: // display mode: the low bits pick the feature, bit 0x80 switches it on
			lengte = 3;
			// E.g. 0x88 has bit 0x80 set, so it means on: 0x08 is ORed into displayStatus and
			// blinking turns on. A plain 0x08 clears that bit and turns blinking off.
			waarde = commandBuffer.get( 2 ) & 0xFF;
			boolean aan = ( waarde & 0x80 ) != 0;
			waarde &= 0x7F;
			balansFrame.displayStatus = aan ? balansFrame.displayStatus | waarde : balansFrame.displayStatus & ~waarde;
			// The side effects run only for the exact values 0x08, 0x10 and 0x20; any other value
			// changes displayStatus alone.
			if ( waarde == 0x08 )
				balansFrame.lcdDisplay.setBlinking( aan );
			else if ( waarde == 0x10 )
				balansFrame.sleepMode = aan;
			else if ( waarde == 0x20 )
				balansFrame.setFullscreen( aan );
			break;
		case 12: // clearDisplay
			java.util.Arrays.fill( displayTekst, BalansFrame.CHAR_SPACE );
			balansFrame.cursorPosition = 0;
			break;
		case 14: // setCursorPosition
			lengte = 3;
			// Masked to 0..255. toon drops any character written at position 40 or beyond.
			balansFrame.cursorPosition = commandBuffer.get( 2 ) & 0xFF;
			break;
		case 15: // displayChar
			lengte = 3;
			toon( String.valueOf( (char) ( commandBuffer.get( 2 ) & 0xFF ) ) );
			break;
		case 16: // displayString, up to CR LF
			StringBuffer tekst = new StringBuffer( );
			// Collects bytes up to the CR, then skips two more for CR LF. E.g. for ESC 16 'H' 'i'
			// CR LF, lengte goes from 2 to 4, then to 6, the whole frame.
			while ( lengte < commandBuffer.size( ) && commandBuffer.get( lengte ) != BalansFrame.CHAR_CR )
				tekst.append( (char) ( commandBuffer.get( lengte++ ) & 0xFF ) );
			lengte += 2;
			toon( tekst.toString( ) );
			break;
		case 17: // getDisplayString: the 40 characters, CR LF, ACK
			// Inserting at 0 puts the 40 characters before the ACK, and CR LF then goes in at
			// index 40. That gives text, CR LF, ACK: 43 bytes.
			result.insert( 0, displayTekst ).insert( displayTekst.length, "\r\n" );
			break;
		case 19: // setSleepTime
			lengte = 3;
			// Only one argument byte is read, masked to 0..255.
			balansFrame.sleepTime = commandBuffer.get( 2 ) & 0xFF;
			break;
		case 22: // setUDC: the pattern bytes have no terminator, so the whole frame goes
			// Takes everything queued, so a command behind it in the buffer is consumed as well.
			lengte = commandBuffer.size( );
			break;
		case 23: // flashingText
			// Four bytes are skipped, and their arguments are not applied.
			lengte = 4;
			break;
		case 26: // calibration: ACK, wiper low, wiper high
			result.append( (char) 0 ).append( (char) 0 );
			break;
		case 28: // getCursorPosition
			// Sent as one char, which processCommand narrows to the low 8 bits of the position.
			result.append( (char) balansFrame.cursorPosition );
			break;
		case 45: // bruto (1), tare (2) or net (3) weight, high byte first
			lengte = 3;
			// Argument 1 picks the gross weight, 2 the tare, and any other value the net weight.
			waarde = commandBuffer.get( 2 ) == 1 ? weight.getBruttoWeight( )
					: commandBuffer.get( 2 ) == 2 ? weight.getTareWeight( ) : weight.getNetWeight( );
			append16( result, waarde );
			break;
		case 46: // enableScalePolling
			// Calls startScalePollingThread, which the constructor also calls.
			balansFrame.startScalePollingThread( );
			break;
		case 48: // setTareWeight, high byte first
			lengte = 4;
			// E.g. bytes 0x05, 0xDC at index 2 and 3 give 1500.
			weight.setTareWeight( woord( 2 ) );
			break;
		case 50: // binToHex
			lengte = 4;
			// Four uppercase hex digits at the cursor, e.g. 255 shows as 00FF.
			toon( String.format( "%04X", woord( 2 ) ) );
			break;
		case 51: // binToDecimal, in the given width
			lengte = 5;
			// The width comes from byte 4 and is at least 1, e.g. 5678 in width 7 gives 0005678. A
			// number longer than the width is shown in full.
			toon( String.format( "%0" + Math.max( 1, commandBuffer.get( 4 ) & 0xFF ) + "d", woord( 2 ) ) );
			break;
		case 11: // dimming
			lengte = 3;
			break;
		default: // testRS232, selfTest, dotTest: only acknowledged
			break;
		}
		// Consumes exactly this command, so a following frame stays in the buffer for the next
		// call.
		commandBuffer.skip( lengte );
    }

    /**
     * Writes the text at the cursor; what falls past the 40 positions is dropped.
     */
    private void toon( String tekst )
    {
		// The cursor advances for every character, even past the end. Later writes stay dropped
		// until the cursor is set again.
		for ( int i = 0; i < tekst.length( ); i++, balansFrame.cursorPosition++ )
			if ( balansFrame.cursorPosition >= 0 && balansFrame.cursorPosition < displayTekst.length )
				displayTekst[ balansFrame.cursorPosition ] = tekst.charAt( i );
    }

    /**
     * The 16-bit value at index and index + 1 of commandBuffer, high byte first.
     */
    private int woord( int index )
    {
		// Masking each byte to 0..255 before combining them keeps a sign from spreading into the
		// result.
		return ( ( commandBuffer.get( index ) & 0xFF ) << 8 ) | ( commandBuffer.get( index + 1 ) & 0xFF );
    }

    private static void append16( StringBuffer result, int waarde )
    {
		// Appends the low 16 bits as two chars, high byte first; e.g. 1500 gives 0x05 then 0xDC.
		result.append( (char) ( ( waarde >> 8 ) & 0xFF ) ).append( (char) ( waarde & 0xFF ) );
    }

    public CommPort getCommPort() {
        return serialPort;
    }

    /**
     * Releases the port and closes the frame. After this, getCommPort returns null and any handler
     * that uses balansFrame throws, so it has to be the last call.
     */
    public void dofinalize() {
        serialPort = null;
        balansFrame.close( );
        balansFrame = null;
    }

	private void trace( String prefix, String text )
	{
		// Writes only when a tracer has been set.
		if (tracer != null) {
            tracer.write( prefix, text);
        }
	}
}
