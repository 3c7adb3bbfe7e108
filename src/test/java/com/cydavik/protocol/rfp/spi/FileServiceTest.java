package com.cydavik.protocol.rfp.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.rfp.RfpException;
import com.cydavik.protocol.rfp.event.ProgressEvent;
import com.cydavik.protocol.rfp.event.ProgressListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

import standin.device.DeviceStandIn;

/** RFP upload (with options) and download, progress events, the RFP file header. */
@Timeout(120)
class FileServiceTest {
	static DeviceStandIn device;
	static int port;
	@TempDir
	static Path dir;

	@BeforeAll
	static void start() throws Exception {
		device = new DeviceStandIn(new String[] { "--port=0", "--files=" + dir.resolve("device"), "admin:secret:administrator" });
		port = device.start();
	}

	@AfterAll
	static void stop() {
		device.stop();
	}

	static File file(String name, String header) throws Exception {
		StringBuilder body = new StringBuilder("<RFP_Header>" + header + "</RFP_Header>\n");
		for (int i = 0; i < 2000; i++)
			body.append("line ").append(i).append('\n');
		return Files.writeString(dir.resolve(name), body).toFile();
	}

	com.cydavik.protocol.rfp.FileService service() throws Exception {
		return new Driver().connect("127.0.0.1", port, "admin", "secret", 5000, 5000).createFileService();
	}

	@Test
	void uploadWithOptionsThenDownload() throws Exception {
		File f = file("cfg.bin", "<MetaFileName>cfg.bin</MetaFileName><Model>StandIn</Model>");
		// The handler reads the header straight from the bytes and returns its tags by name; here
		// Model gives "StandIn".
		assertEquals("StandIn", new RFPFileHandler(null).getRFPHeaderContents(new ByteArrayInputStream(Files.readAllBytes(f.toPath()))).get("Model"));
		List<Integer> phases = new ArrayList<Integer>();
		com.cydavik.protocol.rfp.FileService files = service();
		files.addProgressListener(new ProgressListener() {
			public void progressChanged(ProgressEvent e) { phases.add(e.getEventPhase()); }
			public void progressStarted(int t) {}
			public void progressEnded(int t) {}
			public void setListenerType(int t) {}
		});
		// The options map holds the single key "Users" with an empty value.
		assertTrue(files.upload(f, Collections.singletonMap("Users", "")));
		assertTrue(phases.contains(ProgressEvent.RFP_EVENT_PHASE_DONE));
		files.close();
		assertEquals("Users", Files.readString(dir.resolve("device/cfg.bin.options")).trim());
		com.cydavik.protocol.rfp.FileService again = service();
		// The download must return exactly the uploaded bytes, header line included.
		assertArrayEquals(Files.readAllBytes(f.toPath()), again.download("cfg.bin"));
		RfpException missing = assertThrows(RfpException.class, () -> again.download("none.bin"));
		assertEquals(RfpException.ERROR_RF006, missing.getErrorCode());
		again.close();
	}

	@Test
	void uploadForAnotherModelIsCancelled() throws Exception {
		com.cydavik.protocol.rfp.FileService files = service();
		RfpException e = assertThrows(RfpException.class, () -> files.upload(file("fw.bin", "<Model>Other</Model>"), null));
		// The refusal comes back as error code "7", with a message naming another device model.
		assertEquals("7", e.getErrorCode());
		assertTrue(e.getMessage().contains("another device model"), e.getMessage());
		files.close();
	}
}
