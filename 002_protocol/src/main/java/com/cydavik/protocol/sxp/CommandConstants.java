/*
 * Lets each command type report the numeric operation code it carries.
 */
package com.cydavik.protocol.sxp;

public interface CommandConstants {

	public int getOpCode();
}
