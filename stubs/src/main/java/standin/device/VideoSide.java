/*
 * Part of the device stand-in (see DeviceStandIn): stands in for the KVM device's video, keyboard and
 * mouse behind a TRSP session (the device itself cannot be had here). It takes no CSC sessions of
 * its own: at start it adds itself to the TRSP side's commands and keeps one stream per TRSP session.
 *
 * On Connect_Video_Stream it answers VideoConnected, tells the keyboard type (KbStatus, PS/2 set 2),
 * sends NewVideoMode and the cells of a 640x480 picture it draws: colour bars, a grey ramp, what the
 * stream is, the last key (decoded from the PS/2 scan codes received), the typed text and the mouse
 * position and buttons (with a pointer drawn there). Cells go out in the encoding the compression
 * params ask for: LZO / LZO extended -> LZO, legacy -> RLE, JBIG -> raw (no JBIG here); the colour
 * mode asked for is used (DEFAULT -> RGB15). After each frame a VideoMarker follows.
 * Refresh sends the whole frame again, auto sense the mode and the frame, colour calibrate the frame,
 * both with their Notify. Video and compression params are kept and answered; setting the
 * compression params sends the mode (if the colour mode changed) and the frame again. Keys and mouse
 * change the picture; only the changed cells are sent.
 */
package standin.device;

import com.cydavik.protocol.trsp.Key;
import com.cydavik.protocol.trsp.spi.CctColors;
import com.cydavik.protocol.trsp.spi.KeyboardPS2;
import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.PacketDef;
import com.cydavik.protocol.trsp.spi.payload.Payload;
import com.cydavik.protocol.trsp.spi.payload.c2s.C2sCommands;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspAck;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspCellData;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspCompParams;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspKbStatus;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNack;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNewVideoMode;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNotify;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspVideoConnected;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspVideoMarker;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspVideoParams;
import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CellData;
import com.cydavik.protocol.trsp.spi.payload.struct.CellDataFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.CompMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.ConnectVideoStream;
import com.cydavik.protocol.trsp.spi.payload.struct.Kb;
import com.cydavik.protocol.trsp.spi.payload.struct.KbStatus;
import com.cydavik.protocol.trsp.spi.payload.struct.KbStatusFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.Mouse;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;
import com.cydavik.protocol.trsp.spi.payload.struct.Notify;
import com.cydavik.protocol.trsp.spi.payload.struct.NotifyEvent;
import com.cydavik.protocol.trsp.spi.payload.struct.Refresh;
import com.cydavik.protocol.trsp.spi.payload.struct.RefreshFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.RspCompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.RspVideoParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SetCompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SetVideoParams;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoConnected;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoMarker;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoParams;
import com.cydavik.protocol.trsp.spi.payload.VideoParamsFlags;
import com.cydavik.protocol.util.spi.ByteBuffer;

import io.airlift.compress.lzo.LzoCompressor;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.WeakHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VideoSide extends Side implements TrspSide.Commands {

	public static final int WIDTH = 640, HEIGHT = 480, CELL = 16;
	static final int COLUMNS = WIDTH / CELL, CELLS = COLUMNS * (HEIGHT / CELL);
	/** Cells per CellData packet: any encoding of them stays under the 64 KiB packet size. */
	static final int BATCH = 64;
	static final String[] NAMES = { "DEFAULT", "", "BW", "PGRAY2", "PGRAY3", "PGRAY4", "PCOLOR4", "PCOLOR5", "PRGB8", "PRGB12", "RGB12", "PRGB15", "RGB15" };

	/** The video side of each device (read by tests and nothing else). */
	private static final Map<DeviceStandIn, VideoSide> SIDES = Collections.synchronizedMap(new WeakHashMap<DeviceStandIn, VideoSide>());

	/** PS/2 set 2 code (0x100 = E0 prefix) -> Key code, as the target's keyboard reads it. */
	private static final Map<Integer, Integer> KEYS = new HashMap<Integer, Integer>();
	static {
		for (int k = Key.K_MAX; k > Key.K_NoEvent; k--) {
			ByteBuffer b = new ByteBuffer();
			KeyboardPS2.scanCode(k, true, b);
			int code = (b.getBytes()[b.getSize() - 1] & 0xFF) | (b.getSize() > 1 ? 0x100 : 0);
			if (k != Key.K_Pause && (code & 0xFF) != 0)
				KEYS.put(code, k);
		}
	}

	private final Map<TrspSide.Session, Stream> m_Streams = new HashMap<TrspSide.Session, Stream>();
	private volatile Stream m_Last;
	private Timer m_Timer;

	public VideoSide(DeviceStandIn device) {
		super(device);
		SIDES.put(device, this);
	}

	public static VideoSide of(DeviceStandIn device) {
		return SIDES.get(device);
	}

	/** The stream connected last. */
	public Stream last() {
		return m_Last;
	}

	public String getProtocolId() {
		return null;
	}

	public void start() {
		((TrspSide) m_Device.getSide("IP-Reach")).addCommands(this);
		// the text cursor of the picture blinks, so the picture changes twice a second
		m_Timer = new Timer("VideoSide-cursor", true);
		m_Timer.schedule(new TimerTask() {
			public void run() {
				Stream[] streams;
				synchronized (m_Streams) {
					streams = m_Streams.values().toArray(new Stream[0]);
				}
				for (int i = 0; i < streams.length; i++)
					streams[i].blink();
			}
		}, 500, 500);
	}

	public void stop() {
		if (m_Timer != null)
			m_Timer.cancel();
	}

	public void serve(DeviceStandIn.Login login, Socket socket) {
	}

	public boolean onCommand(TrspSide.Session session, Packet cmd) throws IOException {
		Stream stream;
		synchronized (m_Streams) {
			stream = m_Streams.get(session);
			if (stream == null && cmd.getPacketCommand() == C2sCommands.TRCMD_CONNECT_VIDEO_STREAM) {
				stream = new Stream(session, session.nextDeviceId++);
				m_Streams.put(session, stream);
			}
		}
		return stream != null && stream.handle(cmd);
	}

	public void onEnd(TrspSide.Session session) {
		synchronized (m_Streams) {
			m_Streams.remove(session);
		}
	}

	/** The video stream of one TRSP session and what its target received. */
	public class Stream {
		private final TrspSide.Session m_Session;
		private final int m_DeviceId;
		private boolean m_Connected;
		private String m_Portal = "", m_Target = "";
		private CompParams m_Comp = new CompParams();
		private final VideoParams m_Video = new VideoParams();
		private int m_Cct;
		private byte[][] m_Sent = new byte[CELLS][];
		private int m_Markers, m_Echoed, m_Refreshes, m_AutoSenses, m_Calibrations;

		// what the target received
		private final ByteBuffer m_ScanCodes = new ByteBuffer();
		private String m_LastKey = "none";
		private final StringBuffer m_Typed = new StringBuffer();
		private boolean m_Shift, m_Ext, m_Break, m_Cursor = true;
		private int m_PauseSkip;
		private int m_MouseX, m_MouseY, m_Wheel;
		private final boolean[] m_Buttons = new boolean[3];

		Stream(TrspSide.Session session, int deviceId) {
			m_Session = session;
			m_DeviceId = deviceId;
			m_Video.flags.setValue(0x7F);
			// a 640x480 VGA signal: 800 x 525 total, picture from 144 / 35
			m_Video.brightness = m_Video.contrast = 128;
			m_Video.phase = 16;
			m_Video.hSize = 800;
			m_Video.vSize = 525;
			m_Video.hPosition = 144;
			m_Video.vPosition = 35;
		}

		/** Handles one command of the session; false if it is no video command. */
		public synchronized boolean handle(Packet cmd) throws IOException {
			Payload p = cmd.getPayload();
			int id = cmd.getHeader().getPacketId();
			switch (cmd.getPacketCommand()) {
			case C2sCommands.TRCMD_CONNECT_VIDEO_STREAM:
				if (m_Connected) {
					// the device is busy (one stream per session)
					nack(id, Nack.DEVICE_BUSY);
					return true;
				}
				ConnectVideoStream cvs = (ConnectVideoStream) p;
				m_Portal = find(cvs.xml, "Portal");
				m_Target = find(cvs.xml, "Target");
				m_Comp = cvs.params;
				m_Connected = true;
				m_Last = this;
				VideoConnected vc = new VideoConnected();
				vc.deviceId = m_DeviceId;
				send(TrRspVideoConnected.def, vc, id);
				KbStatus kbs = new KbStatus();
				kbs.deviceId = m_DeviceId;
				kbs.status.set(KbStatusFlags.SC_2);
				kbs.data = new byte[0];
				send(TrRspKbStatus.def, kbs, 0);
				sendMode();
				sendFrame(true);
				log("video stream to " + m_Target + " on " + m_Portal + ", " + m_Comp);
				return true;
			case C2sCommands.TRCMD_STOP_VIDEO_STREAM:
				m_Connected = false;
				send(TrRspAck.def, null, id);
				return true;
			case C2sCommands.TRCMD_GET_VIDEO_PARAMS:
				RspVideoParams rvp = new RspVideoParams();
				rvp.deviceId = m_DeviceId;
				rvp.params = m_Video;
				send(TrRspVideoParams.def, rvp, id);
				return true;
			case C2sCommands.TRCMD_SET_VIDEO_PARAMS:
				setVideoParams(((SetVideoParams) p).params);
				send(TrRspAck.def, null, id);
				sendFrame(false);
				return true;
			case C2sCommands.TRCMD_GET_COMP_PARAMS:
				RspCompParams rcp = new RspCompParams();
				rcp.deviceId = m_DeviceId;
				rcp.params = m_Comp;
				send(TrRspCompParams.def, rcp, id);
				return true;
			case C2sCommands.TRCMD_SET_COMP_PARAMS:
				m_Comp = ((SetCompParams) p).params;
				send(TrRspAck.def, null, id);
				if (cct() != m_Cct)
					sendMode();
				sendFrame(true);
				return true;
			case C2sCommands.TRCMD_REFRESH:
				Refresh r = (Refresh) p;
				if (r.autoSense != 0) {
					m_AutoSenses++;
					sendMode();
					notify(NotifyEvent.AUTO_SENSE);
				} else if (r.flags.isSet(RefreshFlags.COLOR_CALIBRATE)) {
					m_Calibrations++;
					notify(NotifyEvent.COLOR_CALIBRATE);
				} else {
					m_Refreshes++;
				}
				sendFrame(true);
				return true;
			case C2sCommands.TRCMD_VIDEO_SYNC:
				m_Echoed = ((VideoMarker) p).count;
				return true;
			case C2sCommands.TRCMD_KB:
				ByteBuffer data = ((Kb) p).data;
				for (int i = 0; i < data.getSize(); i++)
					scanCode(data.getBytes()[i] & 0xFF);
				m_ScanCodes.add(data.getBytes(), 0, data.getSize());
				log("keyboard " + m_LastKey + ", typed \"" + m_Typed + "\"");
				sendFrame(false);
				return true;
			case C2sCommands.TRCMD_MOUSE:
				mouse((Mouse) p);
				sendFrame(false);
				return true;
			case C2sCommands.TRCMD_SYNC_MOUSE:
				m_MouseX = 0;
				m_MouseY = 0;
				return true;
			default:
				return false;
			}
		}

		synchronized void blink() {
			m_Cursor = !m_Cursor;
			try {
				sendFrame(false);
			} catch (IOException e) {
				// the session is ending
			}
		}

		// ---------------------------------------------------------------- what tests read

		/** All scan code bytes received so far. */
		public synchronized byte[] getScanCodes() {
			return Arrays.copyOf(m_ScanCodes.getBytes(), m_ScanCodes.getSize());
		}

		public synchronized String getTyped() {
			return m_Typed.toString();
		}

		/** x, y, wheel, then 1/0 for the left, middle and right button. */
		public synchronized int[] getMouse() {
			return new int[] { m_MouseX, m_MouseY, m_Wheel, m_Buttons[0] ? 1 : 0, m_Buttons[1] ? 1 : 0, m_Buttons[2] ? 1 : 0 };
		}

		/** Refreshes, auto senses, colour calibrations, markers sent, marker count last echoed. */
		public synchronized int[] getCounts() {
			return new int[] { m_Refreshes, m_AutoSenses, m_Calibrations, m_Markers, m_Echoed };
		}

		// ---------------------------------------------------------------- input

		private void scanCode(int b) {
			if (m_PauseSkip > 0) {
				m_PauseSkip--;
				return;
			}
			switch (b) {
			case 0xE0:
				m_Ext = true;
				return;
			case 0xF0:
				m_Break = true;
				return;
			case 0xE1:
				m_PauseSkip = 7;
				m_LastKey = "Pause";
				return;
			default:
			}
			Integer key = KEYS.get(b | (m_Ext ? 0x100 : 0));
			boolean make = !m_Break;
			m_Ext = m_Break = false;
			if (key == null) {
				m_LastKey = "unknown " + Integer.toHexString(b) + (make ? " make" : " break");
				return;
			}
			String name = Key.getKeyText(key.intValue());
			m_LastKey = name + (make ? " make" : " break");
			if (key.intValue() == Key.K_LeftShift || key.intValue() == Key.K_RightShift) {
				m_Shift = make;
			} else if (make && name.length() == 1) {
				m_Typed.append(m_Shift ? name : name.toLowerCase());
			} else if (make && key.intValue() == Key.K_Space) {
				m_Typed.append(' ');
			} else if (make && key.intValue() == Key.K_Backspace && m_Typed.length() > 0) {
				m_Typed.setLength(m_Typed.length() - 1);
			}
			if (m_Typed.length() > 40)
				m_Typed.delete(0, m_Typed.length() - 40);
		}

		private void mouse(Mouse m) {
			int f = m.function.getValue();
			if (f == 8) {
				m_Wheel += m.x;
				return;
			}
			m_MouseX = f == 7 ? m_MouseX + m.x : m.x;
			m_MouseY = f == 7 ? m_MouseY + m.y : m.y;
			if (f < 6)
				// LEFT_DOWN, LEFT_UP, RIGHT_DOWN, RIGHT_UP, MIDDLE_DOWN, MIDDLE_UP
				m_Buttons[new int[] { 0, 2, 1 }[f / 2]] = f % 2 == 0;
		}

		private void setVideoParams(VideoParams v) {
			if (v.flags.isSet(VideoParamsFlags.BRIGHTNESS)) m_Video.brightness = v.brightness;
			if (v.flags.isSet(VideoParamsFlags.CONTRAST)) m_Video.contrast = v.contrast;
			if (v.flags.isSet(VideoParamsFlags.PHASE)) m_Video.phase = v.phase;
			if (v.flags.isSet(VideoParamsFlags.HPOSITION)) m_Video.hPosition = v.hPosition;
			if (v.flags.isSet(VideoParamsFlags.HSIZE)) m_Video.hSize = v.hSize;
			if (v.flags.isSet(VideoParamsFlags.VPOSITION)) m_Video.vPosition = v.vPosition;
			if (v.flags.isSet(VideoParamsFlags.VSIZE)) m_Video.vSize = v.vSize;
		}

		// ---------------------------------------------------------------- output

		/** Colour mode the picture is sent in: the one asked for, RGB15 for DEFAULT (or USER). */
		private int cct() {
			int cct = m_Comp.cct.getValue();
			return cct >= CctMode.BV_BW && cct < CctMode.BV_USER ? cct : CctMode.BV_RGB15;
		}

		private void sendMode() throws IOException {
			m_Cct = cct();
			NewVideoMode nvm = new NewVideoMode();
			nvm.deviceId = m_DeviceId;
			nvm.cct.setValue(m_Cct);
			nvm.logicalHSize = nvm.actualHSize = WIDTH;
			nvm.logicalVSize = nvm.actualVSize = HEIGHT;
			nvm.cellHSize = nvm.cellVSize = CELL;
			nvm.cellCount = CELLS;
			send(TrRspNewVideoMode.def, nvm, 0);
			m_Sent = new byte[CELLS][];
		}

		private void notify(NotifyEvent.Event event) throws IOException {
			Notify n = new Notify();
			n.deviceId = m_DeviceId;
			n.event.set(event);
			n.param = 1;
			n.data = "";
			send(TrRspNotify.def, n, 0);
		}

		/** Sends the cells that changed since last sent (all of them if all), then a marker. */
		private void sendFrame(boolean all) throws IOException {
			if (!m_Connected)
				return;
			BufferedImage img = draw();
			int bpp = m_Cct >= CctMode.BV_PRGB12 ? 2 : 1;
			int[] rgb = new int[CELL * CELL];
			int[] palette = new int[32768];
			Arrays.fill(palette, -1);
			ByteBuffer batch = new ByteBuffer();
			int count = 0;
			for (int c = 0; c < CELLS; c++) {
				img.getRGB(c % COLUMNS * CELL, c / COLUMNS * CELL, CELL, CELL, rgb, 0, CELL);
				byte[] cell = new byte[8 + rgb.length * bpp];
				cell[2] = (byte) (c >> 8);
				cell[3] = (byte) c;
				for (int i = 0; i < rgb.length; i++) {
					int v = pixel(rgb[i], palette);
					if (bpp == 2)
						cell[8 + 2 * i] = (byte) (v >> 8);
					cell[8 + bpp * i + bpp - 1] = (byte) v;
				}
				if (!all && Arrays.equals(cell, m_Sent[c]))
					continue;
				m_Sent[c] = cell;
				batch.add(cell, 0, cell.length);
				if (++count == BATCH) {
					sendCells(batch, count);
					count = 0;
				}
			}
			if (count > 0)
				sendCells(batch, count);
			VideoMarker vm = new VideoMarker();
			vm.deviceId = m_DeviceId;
			vm.count = ++m_Markers & 0xFFFF;
			send(TrRspVideoMarker.def, vm, 0);
		}

		private void sendCells(ByteBuffer batch, int count) throws IOException {
			CellData cd = new CellData();
			cd.deviceId = m_DeviceId;
			cd.cellCount = count;
			if (m_Comp.compressMode.isSet(CompMode.LZO) || m_Comp.compressMode.isSet(CompMode.LZO_EXTENDED)) {
				cd.flags.set(CellDataFlags.LZO);
				cd.data = lzo(batch.getBytes(), batch.getSize());
			} else if (m_Comp.compressMode.getValue() == 0) {
				cd.flags.set(CellDataFlags.RLE);
				cd.data = rle(batch.getBytes(), batch.getSize());
			} else {
				cd.data.add(batch.getBytes(), 0, batch.getSize());
			}
			send(TrRspCellData.def, cd, 0);
			batch.setSize(0);
		}

		public static ByteBuffer lzo(byte[] src, int len) {
			LzoCompressor lzo = new LzoCompressor();
			ByteBuffer out = new ByteBuffer(lzo.maxCompressedLength(len));
			out.setSize(lzo.compress(src, 0, len, out.getBytes(), 0, out.getBytes().length));
			return out;
		}

		/**
		 * RLE as the client's RleDecompressor reads it: after three equal bytes a count byte of further
		 * repeats follows, and each further copy of the byte adds 256 to it. One pad byte goes last, as
		 * the reader drops a last byte that directly follows a run.
		 */
		public static ByteBuffer rle(byte[] src, int len) {
			ByteBuffer out = new ByteBuffer();
			// the pad differs from the last byte, so it never extends a run
			int pad = len > 0 ? ~src[len - 1] & 0xFF : 0;
			int prev = -2, value = -1;
			for (int i = 0; i <= len;) {
				int b = i < len ? src[i] & 0xFF : pad;
				i++;
				out.add(b);
				if (prev == value && b == value) {
					int more = 0;
					while (i < len && (src[i] & 0xFF) == b) {
						more++;
						i++;
					}
					out.add(more & 0xFF);
					for (int k = 0; k < more >> 8; k++)
						out.add(b);
					// the byte after the run is written as it is
					b = i < len ? src[i] & 0xFF : pad;
					i++;
					out.add(b);
				}
				prev = value;
				value = b;
			}
			return out;
		}

		/** The value of one pixel in the colour mode: 555, 444, 555 bit-interleaved or a palette index. */
		private int pixel(int rgb, int[] palette) {
			int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
			switch (m_Cct) {
			case CctMode.BV_RGB15:
				return (r >> 3) << 10 | (g >> 3) << 5 | b >> 3;
			case CctMode.BV_PRGB15:
				return interleave(r >> 3, g >> 3, b >> 3, 5);
			case CctMode.BV_RGB12:
			case CctMode.BV_PRGB12: // the client reads PRGB12 cells as plain 444
				return (r >> 4) << 8 | (g >> 4) << 4 | b >> 4;
			default:
			}
			int key = (r >> 3) << 10 | (g >> 3) << 5 | b >> 3;
			if (palette[key] < 0) {
				CctMode mode = new CctMode();
				mode.setValue(m_Cct);
				byte[] pr = CctColors.getColorComponent(mode, CctColors.COMPONENT_RED), pg = CctColors.getColorComponent(mode, CctColors.COMPONENT_GREEN), pb = CctColors.getColorComponent(mode, CctColors.COMPONENT_BLUE);
				int best = 0, bestDist = Integer.MAX_VALUE;
				for (int i = 0; i < pr.length; i++) {
					int dr = (pr[i] & 0xFF) - r, dg = (pg[i] & 0xFF) - g, db = (pb[i] & 0xFF) - b;
					int dist = dr * dr + dg * dg + db * db;
					if (dist < bestDist) {
						best = i;
						bestDist = dist;
					}
				}
				palette[key] = best;
			}
			return palette[key];
		}

		/** r, g, b bits interleaved most significant first: r(n-1) g(n-1) b(n-1) ... r0 g0 b0. */
		private static int interleave(int r, int g, int b, int bits) {
			int v = 0;
			for (int i = bits - 1; i >= 0; i--)
				v = v << 3 | (r >> i & 1) << 2 | (g >> i & 1) << 1 | (b >> i & 1);
			return v;
		}

		private BufferedImage draw() {
			BufferedImage img = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(0x10, 0x20, 0x60));
			g.fillRect(0, 0, WIDTH, HEIGHT);
			Color[] bars = { Color.WHITE, Color.YELLOW, Color.CYAN, Color.GREEN, Color.MAGENTA, Color.RED, Color.BLUE, Color.BLACK };
			for (int i = 0; i < bars.length; i++) {
				g.setColor(bars[i]);
				g.fillRect(i * 80, 0, 80, 80);
			}
			for (int i = 0; i < 16; i++) {
				g.setColor(new Color(i * 17, i * 17, i * 17));
				g.fillRect(i * 40, 80, 40, 32);
			}
			for (int x = 0; x < WIDTH; x += 8)
				for (int y = 400; y < HEIGHT; y += 8)
					if ((x + y) / 8 % 2 == 0) {
						g.setColor(Color.LIGHT_GRAY);
						g.fillRect(x, y, 8, 8);
					}
			String[] lines = {
				"Device stand-in KVM: target " + m_Target + " on " + m_Portal,
				"mode " + WIDTH + "x" + HEIGHT + " " + NAMES[m_Cct] + ", cells " + CELL + "x" + CELL + ", "
						+ (m_Comp.compressMode.isSet(CompMode.LZO) || m_Comp.compressMode.isSet(CompMode.LZO_EXTENDED) ? "LZO" : m_Comp.compressMode.getValue() == 0 ? "RLE" : "raw"),
				"last key: " + m_LastKey,
				"typed: " + m_Typed + (m_Cursor ? "_" : ""),
				"mouse: x=" + m_MouseX + " y=" + m_MouseY + (m_Buttons[0] ? " left" : "") + (m_Buttons[1] ? " middle" : "")
						+ (m_Buttons[2] ? " right" : "") + " wheel " + m_Wheel,
				"refreshes " + m_Refreshes + ", auto senses " + m_AutoSenses + ", colour calibrations " + m_Calibrations,
				"brightness " + m_Video.brightness + ", contrast " + m_Video.contrast + ", phase " + m_Video.phase,
			};
			try {
				g.setFont(new Font(Font.MONOSPACED, Font.BOLD, 16));
				g.setColor(Color.WHITE);
				for (int i = 0; i < lines.length; i++)
					g.drawString(lines[i], 16, 140 + i * 36);
			} catch (Throwable e) {
				// no fonts on this machine: the picture goes without its text
			}
			g.setColor(Color.RED);
			g.setStroke(new BasicStroke(2));
			g.drawLine(m_MouseX - 10, m_MouseY, m_MouseX + 10, m_MouseY);
			g.drawLine(m_MouseX, m_MouseY - 10, m_MouseX, m_MouseY + 10);
			g.dispose();
			return img;
		}

		// ---------------------------------------------------------------- packets

		private void nack(int id, int error) throws IOException {
			Nack n = new Nack();
			n.error = error;
			send(TrRspNack.def, n, id);
		}

		private void send(PacketDef def, Payload payload, int id) throws IOException {
			m_Session.send(def.getCommand(), id, payload);
		}

		private String find(String xml, String element) {
			Matcher m = Pattern.compile("<" + element + ">.*?@id=\"([^\"]*)\"").matcher(xml == null ? "" : xml);
			return m.find() ? m.group(1) : "";
		}

		private void log(String s) {
			System.out.println("[video] " + s);
		}
	}
}
