package com.cydavik.protocol.sxp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base class for all commands which are formated in a "legacy" way
 * Legacy: 1. parameters are serialized using DataOutputStream
 * 
 */
public abstract class LegacyCommand implements CommandConstants {

	private int opCode;
	
	private final byte terminator = 0;
	
	public LegacyCommand(int opCode)
	{
		this.opCode = opCode;
	}
	
	public int getOpCode()
	{
		return opCode;
	}

	/**
	 * Frame layout is a 4-byte big-endian length, then the opcode and parameters, then one zero
	 * byte. The length covers opcode and parameters but not itself or the terminator, e.g. a bare
	 * opcode gives length 4 and 9 bytes on the wire.
	 */
	public void writeToStream(OutputStream out) throws IOException
	{
		DataOutputStream stream = new DataOutputStream(out);
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream params = new DataOutputStream(bytes);
		
		// The opcode goes into the buffered body, so the packet size written next already includes
		// its 4 bytes.
		params.writeInt(opCode);
		writeParameters(params);
		
		//write packet size
		stream.writeInt(bytes.size());
		
		bytes.writeTo(out);
		
		stream.writeByte(terminator);

		try
		{
			params.close();
			bytes.close();
		}
		catch(IOException ex)
		{
		}
	}

	/**
	 * No parameters by default; subclasses write their fields here after the opcode.
	 */
	protected void writeParameters(DataOutputStream out) throws IOException
	{
		
	}
	
}
