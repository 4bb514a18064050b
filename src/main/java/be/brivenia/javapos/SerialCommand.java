package be.brivenia.javapos;

/**
 * Control byte values shared by the package; interface fields are implicitly public static final.
 */
public interface SerialCommand {
	// gedefinieerd voor usage binnen de gehele package
	static final byte STX=0x02;				// Start of Text
	static final byte ETX=0x03;				// End of Text
	static final byte EOT=0x04;				// End of Transmission
	static final byte ENQ=0x05;				// Enquiry
	static final byte ACK=0x06;  			// Positive acknowledgment
	static final byte LF=0x0A;  			// Line feed
	static final byte CR=0x0D;  			// Carriage return.
	static final byte DLE=0x10;  			// Datalink escape.
	static final byte WACK=0x13;  			// Wait for acknowledgment, ASCII DC3/XOFF
	static final byte NAK=0x15;  			// Negative acknowledgment
	static final byte ESC=0x1b;  			// Escape
}
