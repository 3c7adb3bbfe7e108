package com.cydavik.protocol.rfp.event;

/**
 * @class ProgressEvent
 * 
 */
public class ProgressEvent  {
	
	/**
	 * Phase numbers match RfpHeader's TR_RFP_START..TR_RFP_RESULT, with 5 used here for upload
	 * completion.
	 */
	public static final int RFP_EVENT_PHASE_START = 1;
	public static final int RFP_EVENT_PHASE_DATA = 2;
	public static final int RFP_EVENT_PHASE_DONE = 3;
	public static final int RFP_EVENT_PHASE_CANCEL = 4;
	public static final int RFP_EVENT_PHASE_UPLOAD_DONE = 5;

	public static final int RFP_EVENT_TYPE_NONE = 0;
	public static final int RFP_EVENT_TYPE_UPLOAD = 1;
	public static final int RFP_EVENT_TYPE_DOWNLOAD = 2;

	/**
	 * Stays RFP_EVENT_TYPE_NONE only until the constructor overwrites it.
	 */
	int m_EventType = RFP_EVENT_TYPE_NONE;
	int m_EventPhase = 0;
	int m_EventData = 0;
	

	/**
	 * The values are stored as given with no range check, so any int is accepted for the type,
	 * phase and data.
	 */
	public ProgressEvent( int a_Event_Type, int a_EventPhase, int a_EventData) {
		
		super();
		
		m_EventType = a_Event_Type;
		m_EventPhase = a_EventPhase;
		m_EventData = a_EventData;
	}
	
	@Override
	public String toString() {
		// Starts from Object.toString, so the output begins with the class name and hash code.
		StringBuffer bf = new StringBuffer(super.toString());
		
		bf.append(", ");
		bf.append(" EventType=");
		bf.append(m_EventType);
		
		bf.append(", ");
		bf.append(" EventPhase=");
		bf.append(m_EventPhase);
		
		bf.append(", ");
		bf.append(" EventData=");
		bf.append(m_EventData);
		
		return bf.toString();
	}
	
	/**
	 * Get the event's associated data.
	 * The meaning of this data depends on the type of event.
	 * 
	 * @return the event's associated data
	 */
	public int getEventData() {
		return m_EventData;
	}

	/**
	 * Get the phase this event refers to.
	 * @return the phase.
	 */
	public int getEventPhase() {
		return m_EventPhase;
	}

	/**
	 * Get the event type for this event.
	 * 
	 * @return the event type.
	 */
	public int getEventType() {
		return m_EventType;
	}	
	
}
