package com.sshtools.util;

/**
 * Stand-in for the SSHTools utility class: only the thread helper the terminal code calls.
 */
public class Util {

	public static void interruptThread(Thread thread) {
		if (thread != null)
			thread.interrupt();
	}
}
