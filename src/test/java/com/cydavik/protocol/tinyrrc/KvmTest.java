package com.cydavik.protocol.tinyrrc;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.trsp.Connection;
import com.cydavik.protocol.trsp.Driver;
import com.cydavik.protocol.trsp.VideoComm;
import com.cydavik.protocol.trsp.spi.VideoProcessor;
import com.cydavik.protocol.trsp.spi.payload.VideoParamsFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CompFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.CompMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoParams;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;
import standin.device.VideoSide;

/** The KVM viewer's jobs and the TRSP video stream: TinyRrc's panel on the trsp driver against the stand-in's video side. */
@Timeout(60)
class KvmTest {
	static DeviceStandIn device;
	/**
	 * Opened once in start() and shared by all tests; only the panel is new for each test.
	 */
	static Connection conn;
	KVMPanel panel = new KVMPanel();
	VideoSide.Stream stream;

	@BeforeAll
	static void start() throws Exception {
		device = new DeviceStandIn(new String[] { "--port=0", "admin:cydavik:administrator" });
		device.start();
		conn = ((Driver) ProtocolDriverFactory.getTrspDriver()).connect("127.0.0.1", device.getPort(), "admin", "cydavik", 12000, 12000);
	}

	@AfterAll
	static void stop() throws Exception {
		conn.close();
		device.stop();
	}

	@AfterEach
	void disconnect() {
		panel.disconnect();
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms and fails with "timed out" once 10 seconds have passed.
		for (long end = System.currentTimeMillis() + 10000; !done.getAsBoolean(); Thread.sleep(20))
			assertTrue(System.currentTimeMillis() < end, "timed out");
	}

	/** Waits until the client has echoed the marker that follows the last frame sent. */
	void synced() throws InterruptedException {
		// Also needs a nonzero count in slot 3, so a stream that has sent no marker yet is not
		// taken as synced.
		waitFor(() -> stream.getCounts()[3] > 0 && stream.getCounts()[3] == stream.getCounts()[4]);
	}

	void connect(CctMode.Mode mode) throws Exception {
		// The panel's connect must return true, and synced() then waits for the first frame to be
		// drawn.
		assertTrue(panel.connect(conn, "FG0", "S0T0", mode, 3));
		stream = VideoSide.of(device).last();
		synced();
	}

	int rgb(int x, int y) {
		// Draws the whole picture into a 640x480 RGB image and reads one pixel from it.
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		panel.videoComm.fastDraw(g, VideoComm.REDRAW_ALL_HINT);
		g.dispose();
		return img.getRGB(x, y);
	}

	/** The red and the blue bar of the picture. */
	void barsShown() {
		int red = rgb(440, 40), blue = rgb(520, 40);
		// A pixel passes as red when its red byte is above 0xC0 and its green and blue bytes, read
		// together, are below 0x4040; 0xF01010 passes because F0 > C0 and 0x1010 < 0x4040. Blue is
		// checked the same way with the channels swapped.
		assertTrue((red >> 16 & 0xFF) > 0xC0 && (red & 0xFFFF) < 0x4040, Integer.toHexString(red));
		assertTrue((blue & 0xFF) > 0xC0 && (blue >> 8 & 0xFFFF) < 0x4040, Integer.toHexString(blue));
	}

	@Test
	void modeAndFirstFrameInEachEncoding() throws Exception {
		connect(CctMode.DEFAULT);
		assertEquals(CctMode.BV_RGB15, panel.videoComm.getVideoMode().cct.getValue());
		assertEquals(1200, panel.videoComm.getVideoMode().cellCount);
		assertEquals(new Dimension(640, 480), panel.getPreferredSize());
		barsShown();
		// legacy -> RLE, JBIG -> raw, LZO; a new colour mode each time, so every cell is decoded anew
		int[][] cases = { { 0, CctMode.BV_PRGB12 }, { 1, CctMode.BV_PRGB8 }, { 2, CctMode.BV_PCOLOR4 } };
		for (int i = 0; i < cases.length; i++) {
			CompParams p = panel.videoComm.getCompParams(false);
			p.compressMode.setValue(cases[i][0]);
			p.cct.setValue(cases[i][1]);
			// Changing the compression mode and the colour mode together forces a new frame, and
			// synced() waits for it before the mode and the bars are checked.
			panel.videoComm.setCompParams(p);
			synced();
			assertEquals(cases[i][1], panel.videoComm.getVideoMode().cct.getValue());
			barsShown();
		}
		// The processor is kept before disconnect() clears videoComm, so the test can still wait
		// for it to end.
		VideoProcessor video = (VideoProcessor) panel.videoComm;
		panel.disconnect();
		assertNull(panel.videoComm);
		waitFor(video::isEnded);
	}

	@Test
	void zoomRefreshAutoSenseColourCalibrate() throws Exception {
		connect(CctMode.DEFAULT);
		// Zooming in from 640x480 gives 800x600. Two steps out give 480x360, and zoomOriginal
		// restores 640x480.
		panel.zoomIn();
		assertEquals(new Dimension(800, 600), panel.getPreferredSize());
		panel.zoomOut();
		panel.zoomOut();
		assertEquals(new Dimension(480, 360), panel.getPreferredSize());
		panel.zoomOriginal();
		assertEquals(new Dimension(640, 480), panel.getPreferredSize());
		// The counters are copied first. Each of the first three must then rise by exactly one,
		// once for each of the three requests.
		int[] before = stream.getCounts();
		panel.doRefresh();
		panel.doAutoSense();
		panel.doColorCalibrate();
		waitFor(() -> stream.getCounts()[0] == before[0] + 1 && stream.getCounts()[1] == before[1] + 1
				&& stream.getCounts()[2] == before[2] + 1);
	}

	@Test
	void videoAndCompressionParams() throws Exception {
		connect(CctMode.RGB15);
		VideoParams v = panel.videoComm.getVideoParams();
		assertEquals(128, v.contrast);
		// Only BRIGHTNESS is flagged, so the device applies brightness 90 and ignores the contrast
		// of 1, which stays at 128.
		v.flags.clear();
		v.flags.set(VideoParamsFlags.BRIGHTNESS);
		v.brightness = 90;
		v.contrast = 1;
		panel.videoComm.setVideoParams(v);
		v = panel.videoComm.getVideoParams();
		assertEquals(90, v.brightness);
		assertEquals(128, v.contrast);
		CompParams c = panel.videoComm.getCompParams(true);
		assertTrue(c.compressMode.isSet(CompMode.LZO) && c.flags.isSet(CompFlags.FLOW_CONTROL));
		assertEquals(CctMode.BV_RGB15, c.cct.getValue());
	}

	@Test
	void keysReachTheTarget() throws Exception {
		connect(CctMode.DEFAULT);
		// Scan codes sent before this test are skipped by starting from the current length.
		int before = stream.getScanCodes().length;
		KeyListener keys = panel.getKeyListeners()[0];
		int[] codes = { KeyEvent.VK_A, KeyEvent.VK_UP, KeyEvent.VK_DELETE };
		for (int i = 0; i < codes.length; i++) {
			keys.keyPressed(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, codes[i], KeyEvent.CHAR_UNDEFINED));
			keys.keyReleased(new KeyEvent(panel, KeyEvent.KEY_RELEASED, 0, 0, codes[i], KeyEvent.CHAR_UNDEFINED));
		}
		waitFor(() -> stream.getScanCodes().length >= before + 13);
		byte[] got = Arrays.copyOfRange(stream.getScanCodes(), before, before + 13);
		// These are PS/2 set-2 codes: A is sent as 1C on press and F0 1C on release, while Up and
		// Delete carry an E0 prefix on both, giving 3 + 5 + 5 = 13 bytes.
		assertArrayEquals(new byte[] { 0x1C, (byte) 0xF0, 0x1C, (byte) 0xE0, 0x75, (byte) 0xE0, (byte) 0xF0, 0x75,
				(byte) 0xE0, 0x71, (byte) 0xE0, (byte) 0xF0, 0x71 }, got);
		// Only A produces a character, so the typed text must end with "a".
		assertTrue(stream.getTyped().endsWith("a"));
	}

	@Test
	void mouseReachesTheTarget() throws Exception {
		connect(CctMode.DEFAULT);
		panel.getMouseMotionListeners()[0].mouseMoved(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, 100, 50, 0, false));
		panel.getMouseListeners()[0].mousePressed(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0,
				MouseEvent.BUTTON1_DOWN_MASK, 100, 50, 1, false, MouseEvent.BUTTON1));
		waitFor(() -> Arrays.equals(stream.getMouse(), new int[] { 100, 50, 0, 1, 0, 0 }));
	}
}
