/*
 * Drives one VideoProcessor directly, without a connection, by feeding it server-to-client packets
 * wrapped in In. It then reads back the video mode, cell size, copy operation and drawn pixels.
 * mode() sends a 640x480 mode with 16x16 cells, so the grid is 40 x 30 = 1200 cells; cell() sends
 * a batch holding one cell. Because vp is an instance field, each test gets a fresh processor
 * forced into the connected state for device 1. The last test turns Key values into PS/2 bytes
 * through KeyboardPS2.
 */
package com.cydavik.protocol.trsp.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.trsp.Key;
import com.cydavik.protocol.trsp.VideoComm;
import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.PacketHeader;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspCellData;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNewVideoMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CellData;
import com.cydavik.protocol.trsp.spi.payload.struct.CellDataFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;
import com.cydavik.protocol.util.spi.ByteBuffer;

import io.airlift.compress.lzo.LzoCompressor;

import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.util.Arrays;

import org.junit.jupiter.api.Test;

/** Rules under the video jobs: cell count check, colour depths, RLE/LZO cell decoding, PS/2 scan codes. */
class VideoRulesTest {
	/** A server-to-client packet as the connection's reader hands it on. */
	static class In extends Packet {
		final PacketDef def;

		In(PacketDef def, Payload payload) {
			super(new PacketHeader(def.getCommand()), payload);
			this.def = def;
		}

		public PacketDef getDef() {
			return def;
		}
	}

	VideoProcessor vp = new VideoProcessor(null, "FG0", "S0T0", CctMode.DEFAULT, 0, true, -1, 20);
	{
		// Set by hand so onReceive accepts packets as if on a live connection; deviceId 1 matches
		// the deviceId that mode() and cell() put in every payload.
		vp.state = VideoProcessor.S_CONNECTED;
		vp.deviceId = 1;
	}

	NewVideoMode mode(int cct, int cellCount) throws Exception {
		NewVideoMode m = new NewVideoMode();
		m.deviceId = 1;
		m.cct.setValue(cct);
		m.logicalHSize = m.actualHSize = 640;
		m.logicalVSize = m.actualVSize = 480;
		m.cellHSize = m.cellVSize = 16;
		m.cellCount = cellCount;
		// onReceive returns true once it takes the packet. getVideoMode is then null if the mode
		// was refused, as cellCountMustFitTheGrid relies on.
		assertTrue(vp.onReceive(new In(TrRspNewVideoMode.def, m)));
		return vp.getVideoMode();
	}

	@Test
	void cellCountMustFitTheGrid() throws Exception {
		assertNull(mode(CctMode.BV_RGB15, 40 * 30 + 1));
		assertNotNull(mode(CctMode.BV_RGB15, 40 * 30));
	}

	@Test
	void colourDepths() throws Exception {
		// cct, bytes per pixel, copy operation
		int[][] cases = { { 2, 1, VideoProcessor.BCO_COPY }, { 8, 1, VideoProcessor.BCO_COPY }, { 9, 2, VideoProcessor.BCO_444_565 },
				{ 10, 2, VideoProcessor.BCO_444_565 }, { 11, 2, VideoProcessor.BCO_LUT15 }, { 12, 2, VideoProcessor.BCO_555_565 } };
		for (int i = 0; i < cases.length; i++) {
			assertNotNull(mode(cases[i][0], 1200));
			// bytesPerCell is bytes per pixel times the 256 pixels of a 16x16 cell; for example,
			// cct 9 gives 2 x 256 = 512.
			assertEquals(cases[i][1] * 256, vp.bytesPerCell);
			assertEquals(cases[i][2], vp.bitsCopyOper);
		}
		assertNull(mode(CctMode.BV_USER, 1200));
	}

	void cell(CellDataFlags.CellFlag flag, byte[] data, int len) throws Exception {
		CellData cd = new CellData();
		cd.deviceId = 1;
		cd.cellCount = 1;
		cd.flags.set(flag);
		cd.data.add(data, 0, len);
		assertTrue(vp.onReceive(new In(TrRspCellData.def, cd)));
	}

	/** Colour of the palette entry of PRGB8. */
	static int palette(int index) {
		CctMode m = new CctMode();
		m.set(CctMode.PRGB8);
		// Packs the three colour component tables of PRGB8 at that index into an opaque int in the
		// form BufferedImage.getRGB returns.
		return 0xFF000000 | (CctColors.getColorComponent(m, 1)[index] & 0xFF) << 16
				| (CctColors.getColorComponent(m, 2)[index] & 0xFF) << 8 | CctColors.getColorComponent(m, 3)[index] & 0xFF;
	}

	@Test
	void rleAndLzoCells() throws Exception {
		mode(CctMode.BV_PRGB8, 1200);
		// cell 5 all 0xE0: header 00 00 00 05 00 00 00 00 (the cell number in bytes 2..3) and 256 x E0
		byte[] rle = { 0, 0, 0, 0, 5, 0, 0, 0, 1, (byte) 0xE0, (byte) 0xE0, (byte) 0xE0, (byte) 0xFD };
		cell(CellDataFlags.RLE, rle, rle.length);
		// An unpacked batch: an 8-byte header with cell number 6 at byte 3, then 256 pixels of
		// 0x1C. LzoCompressor packs it into lzo, and its returned length tells cell() how many
		// bytes to send.
		byte[] raw = new byte[8 + 256];
		raw[3] = 6;
		Arrays.fill(raw, 8, raw.length, (byte) 0x1C);
		byte[] lzo = new byte[1024];
		cell(CellDataFlags.LZO, lzo, new LzoCompressor().compress(raw, 0, raw.length, lzo, 0, lzo.length));
		raw[3] = 7;
		cell(CellDataFlags.LZO, raw, raw.length); // not LZO: the batch is dropped
		BufferedImage img = new BufferedImage(640, 480, BufferedImage.TYPE_INT_RGB);
		Graphics g = img.getGraphics();
		vp.fastDraw(g, VideoComm.REDRAW_ALL_HINT);
		// In the first row, cell n spans x = n*16 to n*16+15, so (95, 15) is the bottom-right
		// pixel of cell 5 and (96, 0) the top-left pixel of cell 6.
		assertEquals(palette(0xE0), img.getRGB(5 * 16 + 15, 15));
		assertEquals(palette(0x1C), img.getRGB(6 * 16, 0));
		// Cell 7 still shows palette entry 0, so the bad LZO batch left the frame untouched.
		assertEquals(palette(0), img.getRGB(7 * 16, 0));
	}

	static byte[] generate(KeyboardPS2 kb, int action, int modifiers, int key) {
		ByteBuffer b = new ByteBuffer();
		assertTrue(kb.generate(new Key(action, modifiers, key), b));
		// getBytes can hold more than was written; copying only getSize bytes keeps just the
		// generated scan codes.
		return Arrays.copyOf(b.getBytes(), b.getSize());
	}

	@Test
	void ps2ScanCodes() {
		KeyboardPS2 kb = new KeyboardPS2(vp, 2);
		// Right Control is sent with the E0 prefix on make, and with E0 F0 on break.
		assertArrayEquals(new byte[] { (byte) 0xE0, 0x14 }, generate(kb, Key.KEY_PRESSED, 0, Key.K_RightControl));
		assertArrayEquals(new byte[] { (byte) 0xE0, (byte) 0xF0, 0x14 }, generate(kb, Key.KEY_RELEASED, 0, Key.K_RightControl));
		// '!' asked for with shift while shift is not held: shift goes down around the key's make code
		assertArrayEquals(new byte[] { 0x12, 0x16, (byte) 0xF0, 0x12 }, generate(kb, Key.KEY_PRESSED, Key.M_SHIFT, Key.K_1));
		// isKeyValid can refuse a key before generate is ever called.
		assertFalse(kb.isKeyValid(new Key(Key.KEY_PRESSED, 0, Key.K_Keyboard_Help)));
	}
}
