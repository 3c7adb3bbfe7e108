package com.cydavik.protocol.rfp;

/**
 * @interface RfpCommand
 * 
 */
public interface RfpCommand {

	/**
	 * get Rfp package id.
	 * 
	 * @return package id
	 */
	public byte getPackageId();

	/**
	 * Total length of the command sequence. Together with the other header fields this is written
	 * as a big-endian short at the start of every package.
	 */
	public short getCmdLength();

	/**
	 * set Rfp Command Sequence length.
	 * 
	 * @param short cmd
	 *            length
	 */
	public void setCmdLength(short cmdLength);

	/**
	 * Command code byte; it follows the length on the wire.
	 */
	public byte getCmdCode();

	/**
	 * Fixed size of the header on the wire: 2-byte length + 1-byte code + 1-byte package id +
	 * 4-byte phase + 4-byte data = 12. The receiver subtracts this from the length field to get
	 * the payload size.
	 */
	public static final short CMD_LENGTH = 12;

}
