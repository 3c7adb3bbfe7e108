/*
 * Builds length-prefixed packets in the form PacketXmlInputStream reads, and checks that a packet
 * whose last byte is not zero makes reading fail with IOException. readPacket reads byte by byte
 * until -1, so the exception has to come from read itself.
 */
package com.cydavik.protocol.util.spi;

import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.junit.jupiter.api.Test;

class PacketXmlInputStreamTest {

	private static byte[] packets(String... xml) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		for (String x : xml) {
			// The length counts its own 4 bytes, the text and the trailing zero byte: "<A/>" gives
			// 4 + 4 + 1 = 9.
			out.writeInt(x.length() + 5);
			out.writeBytes(x);
			out.writeByte(0);
		}
		return bytes.toByteArray();
	}

	private static String readPacket(PacketXmlInputStream in) throws IOException {
		StringBuilder s = new StringBuilder();
		for (int c; (c = in.read()) != -1;) {
			s.append((char) c);
		}
		return s.toString();
	}

	@Test
	void missingEndOfPacketByteIsAnError() throws IOException {
		byte[] data = packets("<A/>");
		data[data.length - 1] = 'x';
		PacketXmlInputStream in = new PacketXmlInputStream(new ByteArrayInputStream(data));
		assertThrows(IOException.class, () -> readPacket(in));
	}
}
