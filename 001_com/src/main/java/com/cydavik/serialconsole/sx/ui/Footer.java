/*
 * Status footer contract: code set name, write-access state, user count, logging state, lock flag,
 * and relabelling from a resource bundle.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;

interface Footer {

	public abstract void setCodeSet(String codeSet);

	public abstract void setWriteAccess(boolean is);

	public abstract void setUsers(int number);

	public abstract void setLogging(boolean isLogging, SCPropertyResourceBundle bundle);

	public abstract void setComponentText(SCPropertyResourceBundle bundle);

	public abstract void setLockObtained(boolean is);
	
}
