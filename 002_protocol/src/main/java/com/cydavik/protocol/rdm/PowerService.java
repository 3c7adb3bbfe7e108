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
	 * Associate tree targets to power port.
	 */
    public void associate(String powerPort, String[] targetIds) throws IOException, RdmException;

	/**
	 * Set power port.
	 */
    public void setPowerPort(String targetId, String powerPort, String sequence) throws IOException, RdmException;

}
