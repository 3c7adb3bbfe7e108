/*
 * Part of the device stand-in (see DeviceStandIn): the device's RFP protocol (file transfer), with
 * the files kept in a folder (setting "files"). A packet is a 12-byte header (short length incl.
 * header, byte command, byte packet id, int phase, int data) and length-12 payload bytes.
 *
 * From the client (command 53): an XML request in phases 0 (size), 1 (chunks), 2 (end), naming
 * files to download (<RFP_File><MetaFileName>) or upload options (<RP rpid="..">); a file upload in
 * phases 1 (size), 2 (chunks, data = bytes so far), 3 (execute).
 * To the client (command 35): a download as phase 1 (size), 2 (chunks), 3 (done), or 4 (cancel)
 * for a missing file; an upload's result as phase 5 (data 0) or phase 4 with the error code.
 * An uploaded file is kept under the MetaFileName of its RFP header, else as "upload.bin"; a header
 * Model other than the device's is refused (model mismatch). Options go to <name>.options.
 */
package standin.device;

import com.cydavik.protocol.rfp.RfpHeader;
import com.cydavik.protocol.rfp.spi.RFPFileHandler;
import com.cydavik.protocol.util.TreeNode;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.net.Socket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class RfpSide extends Side {

	static final int CMD_CLIENT = 53;
	static final int CMD_DEVICE = 35;
	static final int CHUNK = 4084;

	public RfpSide(DeviceStandIn device) {
		super(device);
	}

	public String getProtocolId() {
		return "RFP";
	}

	static void send(DataOutputStream out, int phase, int data, byte[] payload, int off, int len) throws IOException {
		out.writeShort(12 + len);
		out.writeByte(CMD_DEVICE);
		out.writeByte(0);
		out.writeInt(phase);
		out.writeInt(data);
		if (len > 0)
			out.write(payload, off, len);
		out.flush();
	}

	public void serve(DeviceStandIn.Login login, Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		DataOutputStream out = new DataOutputStream(socket.getOutputStream());
		ByteArrayOutputStream request = null;
		ByteArrayOutputStream file = null;
		List<String> options = new ArrayList<String>();
		int announced = 0;
		int error = 0;
		while (true) {
			int length, cmd, phase, data;
			byte[] payload;
			try {
				length = in.readUnsignedShort();
				cmd = in.readUnsignedByte();
				in.readByte();
				phase = in.readInt();
				data = in.readInt();
				payload = new byte[Math.max(0, length - 12)];
				in.readFully(payload);
			} catch (EOFException e) {
				return;
			}
			if (cmd != CMD_CLIENT) {
				send(out, RfpHeader.TR_RFP_CANCEL, RfpHeader.RFP_ERROR_REQUEST_FORMAT, null, 0, 0);
			} else if (request != null || phase == RfpHeader.TR_RFP_REQUEST_START) {
				// XML request: start, data, done
				if (phase == RfpHeader.TR_RFP_REQUEST_START) {
					request = new ByteArrayOutputStream();
				} else if (phase == RfpHeader.TR_RFP_REQUEST_DATA) {
					request.write(payload);
				} else if (phase == RfpHeader.TR_RFP_REQUEST_DONE) {
					TreeNode xml = XmlPackets.parse(new String(request.toByteArray(), "ISO-8859-1").replaceFirst("^<\\?xml[^>]*\\?>", ""));
					request = null;
					List<String> names = new ArrayList<String>();
					for (TreeNode n : RdmTree.children(xml)) {
						if ("RFP_File".equals(n.getName()))
							names.add(RdmSide.childText(n, "MetaFileName"));
						else if ("RP".equals(n.getName()))
							options.add(n.getAttribute("rpid"));
					}
					if (!names.isEmpty())
						download(out, names);
				}
			} else if (phase == RfpHeader.TR_RFP_START) {
				file = new ByteArrayOutputStream();
				announced = data;
				error = 0;
			} else if (phase == RfpHeader.TR_RFP_DATA && file != null) {
				file.write(payload);
				if (data != file.size())
					error = RfpHeader.RFP_ERROR_PARTIAL_WRITE;
			} else if (phase == RfpHeader.TR_RFP_DONE && file != null) {
				if (error == 0 && file.size() != announced)
					error = RfpHeader.RFP_ERROR_PARTIAL_WRITE;
				if (error == 0)
					error = store(file.toByteArray(), options);
				send(out, error == 0 ? RfpHeader.TR_RFP_RESULT : RfpHeader.TR_RFP_CANCEL, error, null, 0, 0);
				file = null;
				options.clear();
			} else {
				send(out, RfpHeader.TR_RFP_CANCEL, RfpHeader.RFP_ERROR_REQUEST_FORMAT, null, 0, 0);
			}
		}
	}

	/** Keeps an uploaded file; returns 0 or an RFP error code. */
	protected int store(byte[] content, List<String> options) throws IOException {
		Map header = new RFPFileHandler(null).getRFPHeaderContents(new ByteArrayInputStream(content));
		String model = (String) header.get("Model");
		if (model != null && !model.trim().equals(m_Device.getSetting("model", "StandIn")))
			return RfpHeader.RFP_ERROR_MODEL_MISMATCH;
		String name = (String) header.get("MetaFileName");
		name = name == null || name.trim().length() == 0 ? "upload.bin" : new File(name.trim()).getName();
		File folder = m_Device.getFilesFolder();
		Files.write(new File(folder, name).toPath(), content);
		if (!options.isEmpty())
			Files.write(new File(folder, name + ".options").toPath(), options);
		return RfpHeader.RFP_RESULT_SUCCESS;
	}

	/** Sends the named files (one after the other), or a cancel if one is missing. */
	protected void download(DataOutputStream out, List<String> names) throws IOException {
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		for (String name : names) {
			File f = name == null ? null : new File(m_Device.getFilesFolder(), new File(name).getName());
			if (f == null || !f.isFile()) {
				send(out, RfpHeader.TR_RFP_CANCEL, RfpHeader.RFP_ERROR_FILE_NOT_FOUND, null, 0, 0);
				return;
			}
			all.write(Files.readAllBytes(f.toPath()));
		}
		byte[] bytes = all.toByteArray();
		send(out, RfpHeader.TR_RFP_START, bytes.length, null, 0, 0);
		for (int off = 0; off < bytes.length; off += CHUNK)
			send(out, RfpHeader.TR_RFP_DATA, off + Math.min(CHUNK, bytes.length - off), bytes, off, Math.min(CHUNK, bytes.length - off));
		send(out, RfpHeader.TR_RFP_DONE, 0, null, 0, 0);
	}
}
