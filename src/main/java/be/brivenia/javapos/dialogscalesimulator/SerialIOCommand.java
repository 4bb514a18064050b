/*
 * Holds ASCII control and punctuation bytes as interface constants, usable unqualified by any
 * class that implements SerialIOCommand.
 */
package be.brivenia.javapos.dialogscalesimulator;

/**
 * Serial IO Command character definition
 */

public interface SerialIOCommand {	
		
	byte ACK = 0x06;
		
	byte LF = '\n';
	
	byte CR = '\r';
	
	byte STX = 0x02;
	
	byte NAK = 0x15;
	
	byte ESC = 0x1B;
	
	byte SPACE = ' ';
	
	byte POINT = '.';
	
	byte UNDERSCORE = '_' ;
	
}// SerialIOCommand
