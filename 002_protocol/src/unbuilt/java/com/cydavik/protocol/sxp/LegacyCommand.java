/*
 * Writes a command as a frame: a four-byte big-endian length, then a body, then a zero terminator
 * byte. The body is the opcode as an int followed by whatever a subclass writes in
 * writeParameters.
 */
package com.cydavik.protocol.sxp;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class LegacyCommand implements CommandConstants {

    private int opCode;
    private final byte terminator = 0;

    public LegacyCommand(int code) {
        super();
        this.opCode = code;
    }

    public int getOpCode() {
        return opCode;
    }

    public void writeToStream(OutputStream os) throws IOException {
        DataOutputStream dataOut = new DataOutputStream(os);
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(buffer);
        dos.writeInt(opCode);
        writeParameters(dos);
        // The length covers the opcode and parameters but not itself or the terminator; a command
        // with no parameters gives length 4, making a nine-byte frame.
        dataOut.writeInt(buffer.size());
        buffer.writeTo(os);
        dataOut.writeByte(terminator);
        try {
            dos.close();
            buffer.close();
        } catch (IOException e) {
        }
    }

    protected void writeParameters(DataOutputStream dos) throws IOException {
    }
}
