/*
 * Declares RSCExited, a callback the applet hands to console frames.
 */
package com.cydavik.serialconsole.sx.ui;

interface CCExitListener {
	public void RSCExited();
}
