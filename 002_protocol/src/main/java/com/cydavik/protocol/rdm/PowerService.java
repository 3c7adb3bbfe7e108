package com.cydavik.protocol.rdm;

import com.cydavik.protocol.util.TreeNode;

import java.io.IOException;

/**
 * Power Port Service.
 *
 */
public interface PowerService {

	/**
	 * Power on.
	 */
	public boolean powerOn(String powerPort) throws IOException, RdmException;
	
	/**
	 * Power off.
	 */
	public boolean powerOff(String powerPort) throws IOException, RdmException;

	/**
	 * Power cycle.
	 */
	public boolean powerCycle(String powerPort) throws IOException, RdmException;

	/**
	 * Power status.
	 */
	public TreeNode powerStripStatus(String powerPort) throws IOException, RdmException;

	/**
	 * Associate an interface with power outlets.
	 */
    public void associate(String interfaceId, String[] outletIds) throws IOException, RdmException;

	/**
	 * Set power port.
	 */
    public void setPowerPort(String powerPortId, String portId, String pduProductCode) throws IOException, RdmException;

}
