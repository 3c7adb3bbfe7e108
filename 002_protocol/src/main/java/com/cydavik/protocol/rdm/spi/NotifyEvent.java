/*
 * Holds one device notification: type, time, serial number, node id, optional tree data and
 * subscription id, all set once in the constructor with no setters. The public getters expose
 * these values, while getSubscriptionId stays protected for use within the package.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.util.TreeNode;

import java.util.Date;
import java.util.Enumeration;

/**
 * Device Event Implementation.
 */

public class NotifyEvent implements com.cydavik.protocol.rdm.NotifyEvent{

	protected String m_NodeId = null;
	protected int m_NotifyType = 0;
	protected int m_SerialNo = -1;
	protected Date m_Time = null;
	protected TreeNode m_Data = null;
	protected String m_SubscriptionId = null;

	public NotifyEvent(int notifyType, Date time, int serialNo, String nodeId, TreeNode data, String subscriptionId){
		m_NotifyType = notifyType;
		m_Time = time;
		m_SerialNo = serialNo;
		m_NodeId = nodeId;
		m_Data   = data;
		m_SubscriptionId = subscriptionId;
	}

	public Enumeration getData(){
		return null;
	}

	public String getNodeId(){
		return m_NodeId;
	}

	public int getNotifyType(){
		return m_NotifyType;
	}

	public int getSerialNo(){
		return m_SerialNo;
	}

	public Date getTime(){
		return m_Time;
	}

	/**
	 * True only when tree data was given; toString relies on this to print "null" instead of
	 * calling toString on a null tree.
	 */
	public boolean hasData(){
		return (m_Data != null);
	}

	public String toString(){
		return "NotifyEvent("+
			" NodeId="+m_NodeId+
			", Type="  +m_NotifyType+
			", SerialNo="+ m_SerialNo+
			", Time="+ m_Time+
			", Data=" + ( hasData() ? m_Data.toString():"null") +
			")";
	}

	/**
	 * Protected, so only this package and subclasses can read which subscription produced the
	 * event.
	 */
	protected String getSubscriptionId(){
		return m_SubscriptionId;
	}
}
