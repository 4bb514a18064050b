package be.brivenia.javapos.dialogscalesimulator;

/**
 * Serial IO Command character definition
 */

public interface SerialIOCommand {	
		
	/**
	 * Interface fields are implicitly public static final. The values are single ASCII control or
	 * printable bytes.
	 */
	byte ACK = (byte) 0x06;
		
	byte LF = (byte) '\n';
	
	byte CR = (byte) '\r';
	
	byte STX = (byte) 0x02;
	
	byte NAK = (byte) 0x15;
	
	byte ESC = (byte) 0x1B;
	
	byte SPACE = (byte) ' ';
	
	byte POINT = (byte) '.';
	
	byte UNDERSCORE = (byte) '_' ;
	
}// SerialIOCommand
