package com.mt.jpos.utils;

/**
 * Stand-in for the scale maker's trace utility, which no registry serves.
 * Holds only the member that BalansSimulator calls: it prints the line.
 */
public class Tracer {
	public void write(String prefix, String text) {
		System.out.println(prefix + " " + text);
	}
}
