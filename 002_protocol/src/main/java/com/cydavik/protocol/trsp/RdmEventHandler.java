/*
 * Callback for a connection's event text, passed together with the context registered alongside
 * it.
 */
package com.cydavik.protocol.trsp;

public interface RdmEventHandler {
	public void onEvent(Connection sender, Object context, String event);
}
