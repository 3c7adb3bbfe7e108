/*
 * A first-in, first-out queue of CscCommand objects shared between threads: put appends at the
 * tail, get removes from the head, and peek reads the head without removing it. Every method locks
 * the queue instance, and get and peek return null instead of throwing when the queue is empty.
 */
package com.cydavik.protocol.csc.spi;

import java.util.LinkedList;

public class CscCommandsQueue {
	protected LinkedList commandQueue = null;
	
	public CscCommandsQueue() {
		commandQueue = new LinkedList();
	}
	
	public synchronized void put(CscCommand command) {
		commandQueue.addLast(command);
	}
	
	public synchronized CscCommand get() {
		 if(!commandQueue.isEmpty())
			return (CscCommand) commandQueue.removeFirst();
		else
			return null;
	}
	
	public synchronized CscCommand peek() {
		 if(!commandQueue.isEmpty())
			return (CscCommand) commandQueue.getFirst();
		else
			return null;
	}

	public synchronized boolean isEmpty() {
	    return commandQueue.isEmpty();
	}

}
