/*
 * Callbacks for a file send: progress by file name, or the cause of failure.
 */
package com.sshtools.terminal;

public interface ISendDataListener {
	void dataSendProgress(String filename);
	
	void dataSendFailed(Throwable t);
}
