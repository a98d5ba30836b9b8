package com.valvalio.auer.penguin_zh.jam;

/**
 * Stand-in for JAM, the runtime that runs the MIDlets inside the Android app (a host program,
 * not part of this repository). Here it runs one MIDlet, whose index is 0.
 */
public class JAM {

	private static final JAM INSTANCE = new JAM();

	private int midletIndx = 0;

	public static JAM getInstance() {
		return INSTANCE;
	}

	/**
	 * Index of the MIDlet that the runtime runs.
	 */
	public int getMidletIndx() {
		return midletIndx;
	}
}
