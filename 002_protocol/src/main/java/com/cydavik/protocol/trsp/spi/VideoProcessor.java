/*
 * Runs one client video stream over a packet connection: onStart sends a connect command, and
 * replies move the processor from connecting to connected, then to closing and closed. While
 * connected, unsolicited packets for its device id bring mode changes, cell updates, keyboard
 * status, notifications and sync markers. Cell data is decompressed and converted into per-cell
 * images, and the paint thread copies changed cells into an accelerated off-screen buffer and then
 * to the screen. A hint counter stamped on each updated cell lets a draw repaint only cells
 * changed since the last draw. Blocking request methods send a command and wait on it until the
 * receive path attaches the reply and notifies it, and events go to handlers kept in a
 * copy-on-write map.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.Key;
import com.cydavik.protocol.trsp.TrspException;
import com.cydavik.protocol.trsp.VideoComm;
import com.cydavik.protocol.trsp.VideoEventHandler;
import com.cydavik.protocol.trsp.spi.payload.Packet;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdConnectVideoStream;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdGetCompParams;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdGetVideoParams;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdRefresh;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSetCompParams;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdSetVideoParams;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdStopVideoStream;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdVideoSync;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspCompParams;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspNack;
import com.cydavik.protocol.trsp.spi.payload.s2c.TrRspVideoParams;
import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CellData;
import com.cydavik.protocol.trsp.spi.payload.struct.CellDataFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.CompFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.CompMode;
import com.cydavik.protocol.trsp.spi.payload.struct.CompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.ConnectVideoStream;
import com.cydavik.protocol.trsp.spi.payload.struct.GetCompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.GetVideoParams;
import com.cydavik.protocol.trsp.spi.payload.struct.KbStatus;
import com.cydavik.protocol.trsp.spi.payload.struct.Nack;
import com.cydavik.protocol.trsp.spi.payload.struct.NewVideoMode;
import com.cydavik.protocol.trsp.spi.payload.struct.Notify;
import com.cydavik.protocol.trsp.spi.payload.struct.Refresh;
import com.cydavik.protocol.trsp.spi.payload.struct.RefreshFlags;
import com.cydavik.protocol.trsp.spi.payload.struct.RspCompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.RspVideoParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SetCompParams;
import com.cydavik.protocol.trsp.spi.payload.struct.SetVideoParams;
import com.cydavik.protocol.trsp.spi.payload.struct.StopVideoStream;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoConnected;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoMarker;
import com.cydavik.protocol.trsp.spi.payload.struct.VideoParams;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.IntReference;
import com.cydavik.protocol.util.spi.Lzo1xDecompressor;
import com.cydavik.protocol.util.spi.RleDecompressor;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.DataBufferByte;
import java.awt.image.DataBufferShort;
import java.awt.image.DataBufferUShort;
import java.awt.image.DirectColorModel;
import java.awt.image.IndexColorModel;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.SinglePixelPackedSampleModel;
import java.awt.image.VolatileImage;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Two kinds of thread share this state: the receive path and the application/paint threads.
 * Synchronized methods and blocks on this object guard state changes, and blocks on the cells
 * array keep pixel writes and drawing apart.
 */
public class VideoProcessor extends PacketProcessor implements VideoComm {
	
	protected static final Logger log = Logger.getLogger(VideoProcessor.class.getName());
	
	/**
	 * Stays -1 until the VideoConnected reply supplies the stream id. Every unsolicited packet is
	 * matched against it, and every outgoing command is tagged with it.
	 */
	protected int deviceId = -1;
	protected String portalId;
	protected String targetId;
	protected CctMode.Mode cctMode = null;
	protected int smoothing = 0;
	protected boolean internetFlowControl = true;
	protected int lanSpeed = -1;
	protected int framesPerSecond = 20;
	/**
	 * Minimum gap in ms between onVideoUpdate notifications. The constructor stores
	 * framesPerSecond without recomputing this value, so it stays 100 until setFramesPerSecond is
	 * called.
	 */
	protected long millisPerFrame = 100;
	
	protected static final int S_UNKNOWN = 0;
	protected static final int S_CONNECTING = 1;
	protected static final int S_CONNECTED = 2;
	protected static final int S_CLOSING = 3;
	protected static final int S_CLOSED = 4;
	/**
	 * Transitions: UNKNOWN to CONNECTING in onStart, to CONNECTED on reply 37, to CLOSING in close
	 * or onStop, and to CLOSED on reply 2 while closing. Only CONNECTED enables commands and the
	 * handling of unsolicited packets.
	 */
	protected int state = S_UNKNOWN;
	
	protected Keyboard keyboard = null;
	protected Mouse mouse = null;

	protected static final int DECOMP_BUFFER_SIZE = 128*1024;
	/**
	 * Scratch output for every compressed CellData packet, reused from packet to packet. One
	 * packet's decompressed records must fit in 131072 bytes. With 520-byte records (8-byte header
	 * plus 512 bytes of pixels), 252 records fit and 256 would need 133120 bytes.
	 */
	protected byte [] decomp_buffer = new byte[DECOMP_BUFFER_SIZE];
	
	/**
	 * One screen tile. Its image shares storage with imageBytes or imageWords, so procCellData
	 * writes pixels straight into the raster without building a new image.
	 */
	private class Cell {
		/**
		 * Is -1 until the cell first receives data. After that it holds the nextHint value of the
		 * CellData packet that last wrote it, which fastDraw compares with the previous draw's
		 * hint.
		 */
		int hint;
		Rectangle region = null;
		BufferedImage image = null;
		byte [] imageBytes = null;
		short [] imageWords = null;
		
		/**
		 * Byte sample models give imageBytes, used by the indexed modes. Short and ushort sample
		 * models give imageWords, used by the 565 modes. The arrays are the data buffer's own
		 * backing storage.
		 */
		protected Cell(int x, int y, int dx, int dy, SampleModel sampleModel, ColorModel colorModel) {
			hint = -1;
			region = new Rectangle(x, y, dx, dy);
			DataBuffer dataBuffer = sampleModel.createDataBuffer();
			switch (dataBuffer.getDataType()) {
			case DataBuffer.TYPE_BYTE:
				imageBytes = ( (DataBufferByte)dataBuffer ).getData();
				break;
			case DataBuffer.TYPE_SHORT:
				imageWords = ( (DataBufferShort)dataBuffer ).getData();
				break;
			case DataBuffer.TYPE_USHORT:
				imageWords = ( (DataBufferUShort)dataBuffer ).getData();
				break;
			default:
				// procNewVideoMode only builds TYPE_BYTE and TYPE_USHORT sample models. Any other
				// type is logged here and aborts construction with a NullPointerException.
				log.fatal("Incompatible DataBuffer: "+dataBuffer.toString());
				throw new NullPointerException();
			}
			// The raster wraps the same dataBuffer, so the arrays captured above stay live views
			// of this image.
			image = new BufferedImage(colorModel, Raster.createWritableRaster(sampleModel, dataBuffer, null), true, null);
		}
	}
	protected NewVideoMode videoMode = null;
	protected SampleModel sampleModel = null;
	protected ColorModel colorModel = null;
	protected int bitsPerPixel = 0;
	protected int bytesPerPixel = 0;
	protected int bytesPerCell = 0;
	/**
	 * Derived by procNewVideoMode from the cct mode and the cell size. bytesPerCell is the pixel
	 * payload length of one cell record in CellData.
	 */
	protected int pixelsPerCell = 0;
	protected static final boolean ALLWAYS_USE_LUT = false;
	protected short [] lut = null;
	/**
	 * Conversion chosen per cct mode. COPY moves indexed bytes unchanged. The 555 and 444
	 * operations shift two wire bytes into one 565 word. The LUT operations turn two bytes into an
	 * index into lut, 0..4095 or 0..32767.
	 */
	protected static final int BCO_COPY = 0;
	protected static final int BCO_555_565 = 1;
	protected static final int BCO_444_565 = 2;
	protected static final int BCO_LUT12 = 3;
	protected static final int BCO_LUT15 = 4;
	protected int bitsCopyOper = BCO_COPY;
	/**
	 * Stamp for the next CellData packet's cells. It rises by one per packet and restarts at 1
	 * when it would overflow.
	 */
	protected int nextHint = 0;
	/**
	 * Indexed by cell number and replaced whole on each new mode, then nulled on close. The
	 * array's own monitor serializes procCellData and fastDraw.
	 */
	protected Cell [] cells = null;
	
	/**
	 * Reused bounding box of the cells touched by the latest CellData packet.
	 */
	protected Rectangle updateRegion = new Rectangle();
	
	/**
	 * Outcome handed to end(): 0 on a normal close, negative values for the connect rejections
	 * mapped in onReceive. The processor argument to the constructor is not stored.
	 */
	public class Result {
		public static final int NO_ERROR = 0;
		public static final int BAD_CONNECT_PARAMS = -1;
		public static final int DEVICE_BUSY = -2;
		public static final int PUBLIC_VIEW_DENIED = -3;
		public static final int UNKNOWN_ERROR = -4;
		
		 int error;

		 protected Result(VideoProcessor p, int error) {
			this.error = error;
		}
	}

	/**
	 * Only stores the connect settings, which onStart uses. The mouse exists from here on, while
	 * the keyboard is created only when the first keyboard status packet arrives.
	 */
	public VideoProcessor(Connection connection, String portalId, String targetId, CctMode.Mode cctMode, int smoothing, boolean internetFlowControl, int lanSpeed, int framesPerSecond) {
		super(connection);
		this.portalId = portalId;
		this.targetId = targetId;
		this.cctMode = cctMode;
		this.smoothing = smoothing;
		this.internetFlowControl = internetFlowControl;
		this.lanSpeed = lanSpeed;
		this.framesPerSecond = framesPerSecond;
		
		mouse = new Mouse(this);
	}
	
	@Override
	public void onStart() throws IOException {
		TrCmdConnectVideoStream cmdConnect = new TrCmdConnectVideoStream();
		ConnectVideoStream cvs = (ConnectVideoStream)cmdConnect.getPayload();
		// Selects the portal and the target by their id attribute, with the ids inserted as given.
		cvs.xml = "<Connect><Portal>//*[@id=\""+portalId+"\"]</Portal><Target>//*[@id=\""+targetId+"\"]</Target></Connect>";

		// A positive lanSpeed requests the fixed speed value 1000000. Otherwise AUTO_SPEED is set.
		if (lanSpeed > 0) {
			cvs.params.speed = 1000*1000;
		} else {
			cvs.params.flags.set(CompFlags.AUTO_SPEED);
		}
		if (internetFlowControl) {
			cvs.params.flags.set(CompFlags.FLOW_CONTROL);
		}
		if (CctMode.DEFAULT.equals(cctMode)) {
			cvs.params.flags.set(CompFlags.AUTO_COLOR);
		}
		// Only the progressive cct modes ask for progressive updates. Compression is always
		// requested as LZO.
		if (CctMode.PRGB12.equals(cctMode)||CctMode.PRGB15.equals(cctMode)) {
			cvs.params.flags.set(CompFlags.PROGRESSIVE_UPDATE);
		}
		cvs.params.compressMode.set(CompMode.LZO);
		cvs.params.cct.set(cctMode);
		cvs.params.smoothing = smoothing;
		
		// Set before sending, so a reply that the receive path processes lands in the CONNECTING
		// branch.
		state = S_CONNECTING;
		send(cmdConnect);
		if (log.isFullDebugEnabled())  log.full("send:"+cmdConnect.toString());
	}
	
	@Override
	public void onStop() throws IOException {
		// Only a connected stream is stopped. Mode, cells and the end() call wait for reply 2,
		// which onReceive handles in the CLOSING branch.
		if (state != S_CONNECTED) return;
		
		TrCmdStopVideoStream cmd = new TrCmdStopVideoStream();
		((StopVideoStream)cmd.getPayload()).deviceId = deviceId;
		state = S_CLOSING;
		send(cmd);

		// Releases the accelerated buffer now. A later draw would rebuild it.
		destroyVramBuffer();
	}
	
	@Override
	public void onProcess() throws IOException {
		// Gives the input devices a periodic turn. The keyboard is null until the first KbStatus
		// packet.
		if (mouse != null) mouse.onProcess();
		if (keyboard != null) keyboard.onProcess();
	}	
	
	@Override
	public void onReceive(Packet cmd, Packet rsp) throws IOException {
		TrRspNack nack = null;
		
		switch (state) {
		case S_CONNECTING:
			switch (rsp.getPacketCommand()) {
			// The code handles reply 3 as a nack. Error values 1, 10 and 6 map to their Result
			// codes, and any other value ends with UNKNOWN_ERROR. Each path calls end exactly
			// once.
			case 3:
				nack = (TrRspNack)rsp;
				
				if (log.isFullDebugEnabled())  log.full("Video Rejected: "+rsp.toString());
				if (nack.getError() == 1)  {
					end(new Result(this, Result.BAD_CONNECT_PARAMS), null);
					break;
				}
				if (nack.getError() == 10) {
					end(new Result(this, Result.DEVICE_BUSY), null);
					break;
				}
				if (nack.getError() == 6) {
					end(new Result(this, Result.PUBLIC_VIEW_DENIED), null);
					break;
				} 
				
				log.debug("Unknown Nack error for VideoStream, please inplement this case! (Nack.error="+Nack.getErrorName(nack.getError()) );
				end(new Result(this, Result.UNKNOWN_ERROR), null);
				break;
				
			case 37:
				// Set before state becomes CONNECTED, so onReceive(Packet) matches on the right id
				// as soon as it accepts packets. The notify inside the lock wakes any thread
				// waiting on this object's monitor.
				deviceId = ((VideoConnected)rsp.getPayload()).deviceId;
				
				if (log.isFullDebugEnabled())  log.full("Video Connected: "+rsp.toString());
				synchronized(this) {
					state = S_CONNECTED;
					notify();
				}
				
				// Called after the state change, so isConnected() already returns true inside the
				// handlers' onConnect.
				eventOnConnect();
				
				break;
			default:
				log.error("Unknown Packet Received in CONNECTING state: "+rsp.toString());
			}
			break;
		case S_CONNECTED:
			switch (rsp.getPacketCommand()) {
			// Replies 11 and 29, or any reply to commands 11, 13, 45 or 46, are attached to the
			// command as its user context, and the waiter is woken. The blocking get/set methods
			// hold cmd's monitor from before send until wait releases it. So a reply arriving on
			// another thread can take this lock only once the requester is waiting, and the notify
			// is not lost.
			case 11:
			case 29:
				synchronized (cmd) {
					cmd.setUserContext(rsp);
					cmd.notify();
				}
				break;
			default:
				if(cmd.getPacketCommand() == 11) {
					synchronized (cmd) {
						cmd.setUserContext(rsp);
						cmd.notify();
					}
				}
				else if(cmd.getPacketCommand() == 13) {
					synchronized (cmd) {
						cmd.setUserContext(rsp);
						cmd.notify();
					}
				}
				else if(cmd.getPacketCommand() == 45) {
					synchronized (cmd) {
						cmd.setUserContext(rsp);
						cmd.notify();
					}
				}
				else if(cmd.getPacketCommand() == 46) {
					synchronized (cmd) {
						cmd.setUserContext(rsp);
						cmd.notify();
					}
				}
				else {
					log.error("Unknown Packet Received in CONNECTED state: "+rsp.toString());
				}
				break;
			}
			break;
		case S_CLOSING:
			switch (rsp.getPacketCommand()) {
			// Reply 2 completes a close. Mode, sample and color model and cells are dropped under
			// this object's lock, then end reports NO_ERROR and the handlers get onDisconnect.
			// With cells null, fastDraw returns -1.
			case 2:
				synchronized(this) {
					state = S_CLOSED;
					videoMode = null;
					sampleModel = null;
					colorModel = null;
					cells = null;
				}
				
				end(new Result(this, Result.NO_ERROR), null);
				
				eventOnDisconnect();
				
				break;
			default:
				log.error("Unknown Packet Received in CLOSING state: "+rsp.toString());
			}
			break;
		case S_CLOSED:
			// After close, packets are only logged.
			switch (rsp.getPacketCommand()) {
			default:
				log.error("Unknown Packet Received in CLOSED state: "+rsp.toString());
			}
			break;
		default:
			log.fatal("BUG! Invalid processor state="+state);
		}
	}

	@Override
	public boolean onReceive(Packet rsp) throws IOException {
		if (state != S_CONNECTED) {
			return false;
		}
		
		Packet cmd = null;
		VideoMarker vm;
		
		switch (rsp.getPacketCommand()) {
		case 31:
			vm = (VideoMarker)rsp.getPayload();
			if (vm.deviceId != deviceId) {
				return false;
			}
			// echo the marker back as a sync
			cmd = new TrCmdVideoSync();
			((VideoMarker)cmd.getPayload()).count = vm.count;
			((VideoMarker)cmd.getPayload()).deviceId = vm.deviceId;
			send(cmd);
			if (log.isFullDebugEnabled())  log.full("Send Back VideoMarker/Sync: "+cmd.toString());
			
			return true;
		case 32:
			KbStatus kbs = (KbStatus)rsp.getPayload();
			if (kbs.deviceId != deviceId) {
				return false;
			}
			procKbStatus(kbs);
			return true;
		case 39:
			NewVideoMode nvm = (NewVideoMode)rsp.getPayload();
			if (nvm.deviceId != deviceId) {
				return false;
			}
			procNewVideoMode(nvm);
			return true;
		case 43:
			Notify ntf = (Notify)rsp.getPayload();
			if (ntf.deviceId != deviceId) {
				return false;
			}
			procNotify(ntf);
			return true;
		case 45:
			CellData cdt = (CellData)rsp.getPayload();
			if (cdt.deviceId != deviceId) {
				return false;
			}
			procCellData(cdt);
			return true;
		default:
			return false;
		}
	}
	
	/**
	 * Rebuilds everything that depends on the mode: pixel format, conversion operation, cell grid,
	 * VRAM size and mouse mapping. An invalid or unknown mode leaves videoMode null, so
	 * procCellData ignores cell data until a valid mode arrives.
	 */
	private void procNewVideoMode(NewVideoMode nvm) {
		if (log.isFullDebugEnabled())  log.full("procNewVideoMode( "+nvm.toString()+" )");
		
		if (!isValidVideoMode(nvm)) {
			log.error("Invalid video mode: "+nvm.toString());
			videoMode = null;
			return;
		}
		
		videoMode = nvm;
		int bitsPerPixel = 0;
		// cct values 2 to 8 are palette modes stored one byte per pixel with mask (1<<bits)-1. For
		// example, 4 bits gives mask 0x0F and 16 palette entries from CctColors. Values 9 to 12
		// use 16-bit words with red 0xF800, green 0x07E0 and blue 0x001F.
		switch (nvm.cct.getValue()) {
		case 2:
			bitsPerPixel = 1;
			bitsCopyOper = BCO_COPY;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, nvm.cellHSize, nvm.cellVSize, new int[]{(1<<bitsPerPixel)-1});
			colorModel = new IndexColorModel(bitsPerPixel, 1<<bitsPerPixel, CctColors.getColorComponent(nvm.cct, 1),  CctColors.getColorComponent(nvm.cct, 2),  CctColors.getColorComponent(nvm.cct, 3));
			break;
		case 3:
			bitsPerPixel = 2;
			bitsCopyOper = BCO_COPY;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, nvm.cellHSize, nvm.cellVSize, new int[]{(1<<bitsPerPixel)-1});
			colorModel = new IndexColorModel(bitsPerPixel, 1<<bitsPerPixel, CctColors.getColorComponent(nvm.cct, 1),  CctColors.getColorComponent(nvm.cct, 2),  CctColors.getColorComponent(nvm.cct, 3));
			break;
		case 4:
			bitsPerPixel = 3;
			bitsCopyOper = BCO_COPY;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, nvm.cellHSize, nvm.cellVSize, new int[]{(1<<bitsPerPixel)-1});
			colorModel = new IndexColorModel(bitsPerPixel, 1<<bitsPerPixel, CctColors.getColorComponent(nvm.cct, 1),  CctColors.getColorComponent(nvm.cct, 2),  CctColors.getColorComponent(nvm.cct, 3));
			break;
		case 5:
			bitsPerPixel = 4;
			bitsCopyOper = BCO_COPY;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, nvm.cellHSize, nvm.cellVSize, new int[]{(1<<bitsPerPixel)-1});
			colorModel = new IndexColorModel(bitsPerPixel, 1<<bitsPerPixel, CctColors.getColorComponent(nvm.cct, 1),  CctColors.getColorComponent(nvm.cct, 2),  CctColors.getColorComponent(nvm.cct, 3));
			break;
		case 6:
			bitsPerPixel = 4;
			bitsCopyOper = BCO_COPY;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, nvm.cellHSize, nvm.cellVSize, new int[]{(1<<bitsPerPixel)-1});
			colorModel = new IndexColorModel(bitsPerPixel, 1<<bitsPerPixel, CctColors.getColorComponent(nvm.cct, 1),  CctColors.getColorComponent(nvm.cct, 2),  CctColors.getColorComponent(nvm.cct, 3));
			break;
		case 7:
			bitsPerPixel = 5;
			bitsCopyOper = BCO_COPY;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, nvm.cellHSize, nvm.cellVSize, new int[]{(1<<bitsPerPixel)-1});
			colorModel = new IndexColorModel(bitsPerPixel, 1<<bitsPerPixel, CctColors.getColorComponent(nvm.cct, 1),  CctColors.getColorComponent(nvm.cct, 2),  CctColors.getColorComponent(nvm.cct, 3));
			break;
		case 8:
			bitsPerPixel = 8;
			bitsCopyOper = BCO_COPY;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_BYTE, nvm.cellHSize, nvm.cellVSize, new int[]{(1<<bitsPerPixel)-1});
			colorModel = new IndexColorModel(bitsPerPixel, 1<<bitsPerPixel, CctColors.getColorComponent(nvm.cct, 1),  CctColors.getColorComponent(nvm.cct, 2),  CctColors.getColorComponent(nvm.cct, 3));
			break;
		case 9:
			bitsPerPixel = 12;
			bitsCopyOper = BCO_LUT12;
			bitsCopyOper = BCO_444_565;
			lut = CctColors.generateProgressive444to565LUT();
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_USHORT, nvm.cellHSize, nvm.cellVSize, new int[]{0xF800, 0x07E0, 0x001F});
			colorModel = new DirectColorModel(16, 0xF800, 0x07E0, 0x001F);
			break;
		// Plain 444 input, converted to 565 by bit shifts with no table.
		case 10:
			bitsPerPixel = 12;
			bitsCopyOper = BCO_444_565;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_USHORT, nvm.cellHSize, nvm.cellVSize, new int[]{0xF800, 0x07E0, 0x001F});
			colorModel = new DirectColorModel(16, 0xF800, 0x07E0, 0x001F);
			break;
		// Progressive 555 input: each two-byte value is an index into the generated 32768-range
		// table.
		case 11:
			bitsPerPixel = 15;
			bitsCopyOper = BCO_LUT15;
			lut = CctColors.generateProgressive555to565LUT();
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_USHORT, nvm.cellHSize, nvm.cellVSize, new int[]{0xF800, 0x07E0, 0x001F});
			colorModel = new DirectColorModel(16, 0xF800, 0x07E0, 0x001F);
			break;
		// Plain 555 input, shifted into 565 with no table.
		case 12:
			bitsPerPixel = 15;
			bitsCopyOper = BCO_555_565;
			lut = null;
			sampleModel = new SinglePixelPackedSampleModel(DataBuffer.TYPE_USHORT, nvm.cellHSize, nvm.cellVSize, new int[]{0xF800, 0x07E0, 0x001F});
			colorModel = new DirectColorModel(16, 0xF800, 0x07E0, 0x001F);
			break;
		case 13:
			log.error("NotImplemented! Ask Cydavik for CCT mode=USER!");
		default:
			log.error("Unknown CCT mode: "+nvm.cct.getValue());
			videoMode = null;
			return;
		}

		// Example: 15 bits and 16x16 cells give bytesPerPixel 2, pixelsPerCell 256 and
		// bytesPerCell 512. Any mode of 8 bits or fewer uses 1 byte per pixel.
		bytesPerPixel = (bitsPerPixel+7)/8;
		pixelsPerCell = nvm.cellHSize * nvm.cellVSize;
		bytesPerCell = pixelsPerCell * bytesPerPixel;
		// The grid rounds up. A logical width of 1000 with 16-pixel cells gives (1000+15)/16 = 63
		// columns.
		int cellHCount = (videoMode.logicalHSize + videoMode.cellHSize - 1)/videoMode.cellHSize;
		int cellVCount = (videoMode.logicalVSize + videoMode.cellVSize - 1)/videoMode.cellVSize;

		// Cells are laid out row-major. With 64 columns, cell 130 is column 2, row 2, with origin
		// (32,32). isValidVideoMode keeps cellCount within the grid, and a zero logical size
		// forces cellCount 0, so the modulo by cellHCount never runs.
		cells = new Cell[nvm.cellCount];
		synchronized (cells) {
			for (int cellNo = 0; cellNo < cells.length; cellNo++) {
				int cellXIndex = cellNo % cellHCount; 
				int cellYIndex = cellNo / cellHCount; 
				int cellXOrigin = cellXIndex * videoMode.cellHSize; 
				int cellYOrigin = cellYIndex * videoMode.cellVSize;
				cells[cellNo] = new Cell(cellXOrigin, cellYOrigin, videoMode.cellHSize, videoMode.cellVSize, sampleModel, colorModel);
			}
		}
		
		// The VRAM is sized from the actual size, not the logical one. Destroying it makes the
		// next draw create a buffer of the new size, and that resets prevDrawHint so every cell is
		// repainted.
		vramDX = videoMode.actualHSize;
		vramDY = videoMode.actualVSize;
		destroyVramBuffer();
		
		if (mouse != null) {
			mouse.setMouseArea(vramDX, vramDY, drawVideoX, drawVideoY, drawVideoDX, drawVideoDY);
		}
		
		eventOnNewVideoMode(videoMode);
	}

	/**
	 * Rejects non-positive cell sizes, which would divide by zero, and negative sizes or counts.
	 * It caps the cell area at Integer.MAX_VALUE/2 so that pixelsPerCell times 2 bytes still fits
	 * in an int. Long arithmetic keeps these checks from overflowing.
	 */
	private static boolean isValidVideoMode(NewVideoMode nvm) {
		if (nvm.cellHSize <= 0 || nvm.cellVSize <= 0 || nvm.logicalHSize < 0 || nvm.logicalVSize < 0 || nvm.cellCount < 0) {
			return false;
		}
		if ((long)nvm.cellHSize * (long)nvm.cellVSize > Integer.MAX_VALUE / 2) {
			return false;
		}
		long cellHCount = ((long)nvm.logicalHSize + nvm.cellHSize - 1) / nvm.cellHSize;
		long cellVCount = ((long)nvm.logicalVSize + nvm.cellVSize - 1) / nvm.cellVSize;
		return (long)nvm.cellCount <= cellHCount * cellVCount;
	}

	/**
	 * Event values 0 to 8 each go to one handler callback with the notify's param, or its data for
	 * value 8. Other values are ignored. Each handler's exception is logged so that the remaining
	 * handlers still run.
	 */
	private void procNotify(Notify ntf) {
		Iterator iter = eventHandlers.entrySet().iterator();
		switch (ntf.event.getValue()) {
		case 0:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onAutoSense(this, entry.getValue(), ntf.param);
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 1:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onPublicView(this, entry.getValue(), ntf.param);
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 2:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onVideoPause(this, entry.getValue());
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 3:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onNoVideo(this, entry.getValue());
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 4:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onVideoOutOfRange(this, entry.getValue());
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 5:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onColorCalibrate(this, entry.getValue(), ntf.param);
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 6:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onFgReset(this, entry.getValue(), ntf.param);
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 7:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onKvmPort(this, entry.getValue(), ntf.param);
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		case 8:
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				VideoEventHandler handler = (VideoEventHandler) entry.getKey();
				try {
					handler.onNewTarget(this, entry.getValue(), ntf.data);
				} catch (Throwable e) {
					log.error("Exception in AppLevel!", e);
				}
			}
			break;
		default:
		}
	}

	/**
	 * The status contents are only logged. With the fixed settings here, the first status creates
	 * a PS/2 keyboard using scan set 2, and later statuses keep that keyboard.
	 */
	private void procKbStatus(KbStatus kbs) {
		if (log.isFullDebugEnabled())  log.full("procKbStatus( "+kbs.toString()+" )");
		
		boolean  isPS2Keyboard = true;
		boolean  isHidKeyboard = false;
		int  ps2ScanSet = 2;
		
		if (keyboard == null) {
			if (isPS2Keyboard) {
				keyboard = new KeyboardPS2(this, ps2ScanSet);
			} else if (isHidKeyboard) {
				log.fatal("HID Keyboard is not implemented yet!");
			} 
		}
	}

	private void procCellData(CellData cdt) {
		if (log.isFullDebugEnabled())  log.full("procCellData( "+cdt.toString()+" )");
		
		// Without a mode the cell size is unknown, so the data is dropped.
		if (videoMode == null) return;

		byte [] cells_data = null;
		int cells_bytes = 0;
		
		// LZO and RLE data are decompressed into the shared decomp_buffer. The IntReference
		// carries the capacity in and the output length out. A non-zero error drops the whole
		// packet. Uncompressed data is read in place from the packet.
		if (cdt.flags.isSet(CellDataFlags.LZO)) {
			IntReference decomp_bytes = new IntReference(DECOMP_BUFFER_SIZE);
			int err = Lzo1xDecompressor.decompress(cdt.data.getBytes(), 0, cdt.data.getSize(), decomp_buffer, 0, decomp_bytes);
			if (err != 0) {
				log.error("LZO Decomp error="+err);
				return;
			}
			cells_data = decomp_buffer;
			cells_bytes = decomp_bytes.getValue();

		} else if (cdt.flags.isSet(CellDataFlags.RLE)) {
			IntReference decomp_bytes = new IntReference(DECOMP_BUFFER_SIZE);
			int err = RleDecompressor.decompress(cdt.data.getBytes(), 0, cdt.data.getSize(), decomp_buffer, 0, decomp_bytes);
			if (err != 0) {
				log.error("RLE Decomp error="+err);
				return;
			}
			cells_data = decomp_buffer;
			cells_bytes = decomp_bytes.getValue();

		} else {
			cells_data = cdt.data.getBytes();
			cells_bytes = cdt.data.getSize(); 
		}
		
		boolean first = true;
		// Held for the whole packet, so fastDraw never interleaves with a partly written batch.
		synchronized (cells) {
			int cellOffset = 0;
			for (int i = 0; i < cdt.cellCount; i++ ) {
				// each cell: 8 byte header (cell index in bytes 2..3), then pixel data
				if (cells_bytes < (cellOffset+bytesPerCell+8)) {
					log.error("cells data is incomplete for cell #"+i+"! Skip cells....");
					break;
				}
				// A big-endian 16-bit index, 0 to 65535.
				int cellNo = ((cells_data[cellOffset+2]&0xFF)<<8)+(cells_data[cellOffset+3]&0xFF);
				// An out-of-range record is skipped by its full length, so the records after it
				// stay aligned.
				if (cellNo >= cells.length) {
					log.error("received cell with invalid index! Skip bogus cell!");
					cellOffset += bytesPerCell + 8;
					continue;
				}
				cellOffset += 8;
				Cell cell = cells[cellNo];
				short [] dst = null;
				
				switch (bitsCopyOper) {
				case BCO_COPY:
					System.arraycopy(cells_data, cellOffset, cell.imageBytes, 0, bytesPerCell);
					cellOffset += bytesPerCell;
					break;
				case BCO_555_565:
					dst = cell.imageWords;
					for (int j = 0; j < pixelsPerCell; j++) {
						// The first byte 0RRRRRGG shifted by 9 puts red in bits 15..11 and green's
						// top bits in 10..9. The second byte GGGBBBBB puts green's rest in bits
						// 8..6 and blue in 4..0, leaving green bit 5 at 0. Each pixel advances
						// cellOffset by 2.
						dst[j] = (short)(((cells_data[cellOffset++]&0xFF)<<9) + ((cells_data[cellOffset]&0xE0)<<1) + (cells_data[cellOffset++]&0x1F));
					}
					break;
				case BCO_444_565:
					dst = cell.imageWords;
					for (int j = 0; j < pixelsPerCell; j++) {
						// The first byte's low nibble becomes red in bits 15..12, the second
						// byte's high nibble green in 10..7, and its low nibble blue in 4..1. For
						// example, 0x0F,0xFF gives 0xF000+0x0780+0x001E = 0xF79E.
						dst[j] = (short)(((cells_data[cellOffset++]&0x0F)<<12) + ((cells_data[cellOffset]&0xF0)<<3) + ((cells_data[cellOffset++]&0x0F)<<1));
					}
					break;
				case BCO_LUT12:
					dst = cell.imageWords;
					for (int j = 0; j < pixelsPerCell; j++) {
						// The index comes from the first byte's low nibble and the whole second
						// byte, 0 to 4095.
						dst[j] = lut[((cells_data[cellOffset++]&0x0F)<<8) + (cells_data[cellOffset++]&0xFF)];
					}
					break;
				case BCO_LUT15:
					dst = cell.imageWords;
					for (int j = 0; j < pixelsPerCell; j++) {
						// The index comes from the first byte's low 7 bits and the second byte, 0
						// to 32767.
						dst[j] = lut[((cells_data[cellOffset++]&0x7F)<<8) + (cells_data[cellOffset++]&0xFF)];
					}
					break;
				default:
				}
				
				// Every cell in this packet gets the same stamp, and updateRegion grows to cover
				// them all.
				cell.hint = nextHint;
				if (first) {
					updateRegion.setBounds(cell.region);
					first = false;
				} else {
					updateRegion.union(cell.region);
				}
			}
			
			// At Integer.MAX_VALUE the sum wraps negative. All hints then drop to 0 and nextHint
			// restarts at 1, and fastDraw sees prevDrawHint above nextHint and redraws everything.
			int checkOverflow = nextHint+1;
			if (checkOverflow < nextHint) {
				nextHint = 1;
				for (int i = 0; i < cells.length; i++) {
					cells[i].hint = 0;
				}
			} else {
				nextHint = checkOverflow;
			}
		}
		
		// Called outside the cells lock, so handlers may call fastDraw or draw without contending
		// with this thread.
		eventOnVideoUpdate(updateRegion);
	}

	/**
	 * Throws unless connected. It guards the parameter and frame-rate methods.
	 */
	private final synchronized void checkConnection() throws IOException  {
		if (state != S_CONNECTED) {
			throw new IOException("VideoComm is not connected!");
		}
	}
	
	@Override
	public synchronized void close() throws IOException {
		if (state != S_CONNECTED) return;
		
		TrCmdStopVideoStream cmd = new TrCmdStopVideoStream();
		((StopVideoStream)cmd.getPayload()).deviceId = deviceId;
		state = S_CLOSING;
		send(cmd);
		
		destroyVramBuffer();
	}

	@Override
	public synchronized boolean doAutoSense() throws IOException {
		if (state != S_CONNECTED) {
			return false;
		}
		
		TrCmdRefresh cmd = new TrCmdRefresh();
		Refresh refresh = ((Refresh)cmd.getPayload());
		refresh.deviceId = deviceId;
		refresh.flags.clear();
		refresh.autoSense = 1;
		
		send(cmd);
		return true;
	}

	@Override
	public synchronized boolean doColorCalibrate() throws IOException {
		if (state != S_CONNECTED) {
			return false;
		}
		
		TrCmdRefresh cmd = new TrCmdRefresh();
		Refresh refresh = ((Refresh)cmd.getPayload());
		refresh.deviceId = deviceId;
		refresh.flags.clear();
		refresh.flags.set(RefreshFlags.COLOR_CALIBRATE);
		refresh.autoSense = 0;
		
		send(cmd);
		return true;
	}

	@Override
	public synchronized boolean doRefresh() throws IOException {
		if (state != S_CONNECTED) {
			return false;
		}
		
		TrCmdRefresh cmd = new TrCmdRefresh();
		Refresh refresh = ((Refresh)cmd.getPayload());
		refresh.deviceId = deviceId;
		refresh.flags.clear();
		refresh.autoSense = 0;
		
		send(cmd);
		return true;
	}

	@Override
	public String getPortal() {
		return portalId;
	}

	@Override
	public String getTarget() {
		return targetId;
	}

	@Override
	public synchronized boolean isClosed() {
		return (state != S_CONNECTED);
	}

	@Override
	public synchronized boolean isConnected() {
		return (state == S_CONNECTED);
	}

	/**
	 * Keys are handlers and values are their contexts, so adding the same handler again replaces
	 * its context. The field is volatile so dispatching threads read the latest map.
	 */
	private volatile HashMap eventHandlers = new HashMap();
	
	@Override
	public void addEventHandler(VideoEventHandler handler, Object context) {
		log.debug("Register event handler: "+handler.toString());
		// A new map each time, so a dispatch loop keeps iterating the map it started with.
		HashMap handlers = new HashMap(eventHandlers);
		handlers.put(handler, context);
		eventHandlers = handlers;
	}

	@Override
	public void removeEventHandler(VideoEventHandler handler) {
		log.debug("UNRegister event handler: "+handler.toString());
		HashMap handlers = new HashMap(eventHandlers);
		handlers.remove(handler);
		eventHandlers = handlers;
	}

	/**
	 * Each handler runs in its own try, so one failing handler does not block the rest.
	 */
	private void eventOnConnect() {
		Iterator iter = eventHandlers.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry entry = (Map.Entry) iter.next(); 
			VideoEventHandler handler = (VideoEventHandler) entry.getKey();
			try {
				handler.onConnect(this, entry.getValue());
			} catch (Throwable e) {
				log.error("Exception in AppLevel!", e);
			}
		}		
	}
	
	private void eventOnDisconnect() {
		Iterator iter = eventHandlers.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry entry = (Map.Entry) iter.next(); 
			VideoEventHandler handler = (VideoEventHandler) entry.getKey();
			try {
				handler.onDisconnect(this, entry.getValue());
			} catch (Throwable e) {
				log.error("Exception in AppLevel!", e);
			}
		}		
	}

	private void eventOnNewVideoMode(NewVideoMode videoMode) {
		Iterator iter = eventHandlers.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry entry = (Map.Entry) iter.next(); 
			VideoEventHandler handler = (VideoEventHandler) entry.getKey();
			try {
				handler.onNewVideoMode(this, entry.getValue(), videoMode);
			} catch (Throwable e) {
				log.error("Exception in AppLevel!", e);
			}
		}
		
	}
	/**
	 * Starting at 0 means the first update is delivered at once.
	 */
	long lastUpdateVideoTime = 0;
	Rectangle delayedUpdateRegion = null;
	/**
	 * Accumulates regions and notifies at most once per millisPerFrame. With 100 ms, updates at t,
	 * t+40, t+80 and t+120 give two notifications: one at t, and one at t+120 with the union of
	 * the last three regions. A pending region waits for a later update that arrives after the
	 * window.
	 */
	private void eventOnVideoUpdate(Rectangle updateRegion) {
		if (delayedUpdateRegion == null) {
			delayedUpdateRegion = new Rectangle(updateRegion);
		} else {
			delayedUpdateRegion.union(updateRegion);
		}
		
		// throttle notifications to millisPerFrame
		long now = System.currentTimeMillis();
		long delta = now - lastUpdateVideoTime;
		if (delta < millisPerFrame) return;
		
		lastUpdateVideoTime = now;
		updateRegion = delayedUpdateRegion;
		delayedUpdateRegion = null;
		
		Iterator iter = eventHandlers.entrySet().iterator(); 
		while (iter.hasNext()) { 
			Map.Entry entry = (Map.Entry) iter.next(); 
			VideoEventHandler handler = (VideoEventHandler) entry.getKey();
			try {
				handler.onVideoUpdate(this, entry.getValue(), updateRegion);
			} catch (Throwable e) {
				log.error("Exception in AppLevel!", e);
			}
		}		
	}
	
	@Override
	public int fastDraw(Graphics g, int prevDrawHint) {
		
		// prevDrawHint can exceed nextHint only after the counter restarts, and -1 then forces a
		// full redraw.
		if (prevDrawHint > nextHint) prevDrawHint = -1;
		int result = -1;
		
		if (videoMode == null || cells == null) {
			return result;
		}
		
		synchronized (cells) {
			for (int i = 0; i < cells.length; i++) {
				Cell cell = cells[i];
				if (cell != null && cell.hint > prevDrawHint) {
					g.drawImage( cell.image, cell.region.x, cell.region.y, null);
					if (cell.hint > result)  result = cell.hint; 
				}
			}
		}
		return result;
	}
	
	protected VolatileImage vramBuffer = null;
	protected int vramDX = 640;
	protected int vramDY = 480;
	protected int prevDrawHint = -1;
	
	protected int drawVideoX = 0;
	protected int drawVideoY = 0;
	/**
	 * Initialized from the 640x480 defaults declared above, until setDrawPlace changes them.
	 */
	protected int drawVideoDX = vramDX;
	protected int drawVideoDY = vramDY;
	
	@Override
	public synchronized void setDrawPlace(int x, int y, int dx, int dy) {
		if (dx <= 0 || dy <= 0) {
			log.error("App Level is set invalid DrawPlace! setDrawPlace( x="+x+", y="+y+", dx="+dx+", dy="+dy+" )!");
			throw new NullPointerException("dx or dy error!");
		}
		
		drawVideoX = x;
		drawVideoY = y;
		drawVideoDX = dx;
		drawVideoDY = dy;
		
		mouse.setMouseArea(vramDX, vramDY, drawVideoX, drawVideoY, drawVideoDX, drawVideoDY);
	}
	
	@Override
	public synchronized void setDrawPlace(Rectangle place) {
		setDrawPlace(place.x, place.y, place.width, place.height);
	}
	
	@Override
	public Rectangle getDrawPlace() {
		// Returns a new Rectangle, so callers cannot change the fields through it.
		return new Rectangle( drawVideoX, drawVideoY, drawVideoDX, drawVideoDY );
	}
	
	public Dimension getVideoDimension() {
		return new Dimension( vramDX, vramDY );
	}
	
	@Override
	public int getFramesPerSecond() throws IOException, TrspException  {
		checkConnection();

		return framesPerSecond;
	}

	@Override
	public void setFramesPerSecond( int fps ) throws IOException, TrspException  {
		checkConnection();

		if( fps > 0 ) {
			framesPerSecond  = fps;
			// 20 fps gives 100 ms and 25 fps gives 80 ms. Integer division gives 0 above 2000 fps,
			// and every update is then delivered. A value of 0 or below is ignored.
			millisPerFrame  = 2*1000L / framesPerSecond; 
		}
	}
	
	private final synchronized void destroyVramBuffer() {
		if (vramBuffer != null) {
			// flush releases the buffer's resources, and the next draw creates a new one.
			vramBuffer.flush();
			vramBuffer = null;
		}
	}
	
	private final synchronized void createVramBuffer(GraphicsConfiguration gc) {
		destroyVramBuffer();
		
		vramBuffer = gc.createCompatibleVolatileImage( vramDX, vramDY );
		// A new buffer is empty, so the next fastDraw must paint every cell.
		prevDrawHint = -1;
	}

	@Override
	public synchronized void draw(Component c, Graphics g) {

		if (vramBuffer == null) {
			createVramBuffer(c.getGraphicsConfiguration());
		}
		
		int dltX = drawVideoDX - vramDX;
		int dltY = drawVideoDY - vramDY;
		// Within 2 pixels the buffer is copied unscaled. For example, a 1026x770 place for
		// 1024x768 video is copied 1:1.
		boolean zoom1to1 = (dltX <= 2 && dltX >= -2 && dltY <= 2 && dltY >= -2);
		
		int valCode = 0;
		int newHint = -1;
		do {
			valCode = vramBuffer.validate( c.getGraphicsConfiguration() );
			
			if ( valCode == VolatileImage.IMAGE_INCOMPATIBLE ) {
				createVramBuffer(c.getGraphicsConfiguration());
			} else if ( valCode == VolatileImage.IMAGE_RESTORED ) {
				// Restored contents were lost, so every cell must be repainted.
				prevDrawHint = -1;
			}
			
			Graphics fastG = vramBuffer.getGraphics();
			
			newHint = fastDraw( fastG, prevDrawHint );
			
			if (!zoom1to1) {
				g.drawImage( vramBuffer, drawVideoX, drawVideoY, drawVideoX+drawVideoDX, drawVideoY+drawVideoDY, 0, 0, vramDX, vramDY, c );
			} else {
				g.drawImage( vramBuffer, drawVideoX, drawVideoY, c );
			}
			fastG.dispose();

		} while (vramBuffer.contentsLost());
		// Stored only after a pass that kept its contents, so lost work is redrawn next time.
		prevDrawHint = newHint;
	}

	@Override
	public void sendKey(KeyEvent javaKey) {
		if (isConnected() && keyboard != null) {
			keyboard.send(javaKey);
		}
	}

	@Override
	public void sendKey(Key key) {
		if (isConnected() && keyboard != null) {
			keyboard.send(key, true);
		}
	}

	@Override
	public void sendKeys(Key[] keys) {
		if (isConnected() && keyboard != null) {
			keyboard.sendKeys(keys);
		}
	}

	@Override
	public void sendKeys(Key[] keys, int offset, int len) {
		if (isConnected() && keyboard != null) {
			// The second argument is true only for the final key, matching sendKey(Key). For
			// example, len 3 sends false, false, true.
			while(len-->0) {
				keyboard.send(keys[offset++], len == 0);
			}
		}
	}

	public void disableKeyboard(boolean disable) {
		if (isConnected() && keyboard != null) {
			keyboard.disableKeyboard(disable);
		}
	}

	public void disableMouse(boolean disable) {
		if (isConnected() && mouse != null) {
			mouse.disableMouse(disable);
		}
	}

	@Override
	public void sendMouse(MouseEvent evt) {
		if (isConnected() && mouse != null) {
			mouse.send(evt);
		}
	}

	@Override
	public void syncMouse() {
		if (isConnected() && mouse != null) {
			mouse.syncMouse();
		}
	}
	
	@Override
	public VideoParams getVideoParams() throws InterruptedException, IOException, TrspException {
		checkConnection();

		TrCmdGetVideoParams cmd = new TrCmdGetVideoParams();
		((GetVideoParams)cmd.getPayload()).deviceId = deviceId;
		
		// Locked before send, so the reply cannot be notified before wait starts.
		synchronized (cmd) {
			send(cmd);
			cmd.wait(5000);
			if (cmd.getUserContext() == null) {
				log.debug("getVideoParams timeout!");
				throw new TrspException("S0022");
			}
			if (!(cmd.getUserContext() instanceof TrRspVideoParams)) {
				if (cmd.getUserContext() instanceof TrRspNack)  {
					Nack nack = ((Nack)((TrRspNack)cmd.getUserContext()).getPayload());
					log.error("getVideoParams: Nack received! error="+nack.getErrorName());
					throw new TrspException("S0021");
				}
				log.error("getVideoParams: Unknown response received! rsp="+cmd.getUserContext().toString());
				throw new TrspException("S0020");
			}

			RspVideoParams rspVideoParams = ((RspVideoParams)((TrRspVideoParams)cmd.getUserContext()).getPayload());
			return rspVideoParams.params;
		}
	}

	@Override
	public CompParams getCompParams( boolean getPublicViewParams ) throws InterruptedException, IOException, TrspException  {
		checkConnection();

		TrCmdGetCompParams cmd = new TrCmdGetCompParams();
		((GetCompParams)cmd.getPayload()).deviceId = deviceId;
		((GetCompParams)cmd.getPayload()).getPVSettings = getPublicViewParams ? 1 : 0;  
		
		synchronized (cmd) {
			send(cmd);
			cmd.wait(5000);
			if (cmd.getUserContext() == null) {
				log.debug("getCompParams timeout!");
				throw new TrspException("S0022");
			}
			if (!(cmd.getUserContext() instanceof TrRspCompParams)) {
				if (cmd.getUserContext() instanceof TrRspNack)  {
					Nack nack = ((Nack)((TrRspNack)cmd.getUserContext()).getPayload());
					log.error("getCompParams: Nack received! error="+nack.getErrorName());
					throw new TrspException("S0023");
				}
				log.error("getCompParams: Unknown response received! rsp="+cmd.getUserContext().toString());
				throw new TrspException("S0020");
			}

			RspCompParams rspCompParams = ((RspCompParams)((TrRspCompParams)cmd.getUserContext()).getPayload());
			return rspCompParams.params;
		}
	}
	
	@Override
	public void setVideoParams(VideoParams params) throws InterruptedException, IOException {
		checkConnection();

		if (params == null) {
			log.error("BUG! params = null!");
			throw new IllegalArgumentException("params");
		}
		
		TrCmdSetVideoParams cmd = new TrCmdSetVideoParams();
		((SetVideoParams)cmd.getPayload()).deviceId = deviceId;
		((SetVideoParams)cmd.getPayload()).params = params;
		
		synchronized (cmd) {
			send(cmd);
			cmd.wait(5000);
			if (cmd.getUserContext() == null) {
				log.debug("setVideoParams timeout!");
				throw new TrspException("S0022");
			}
			Packet rsp = (Packet)cmd.getUserContext();
			switch (rsp.getPacketCommand()) {
			case 2:
				break;
			case 3:
				log.error("Unable to set Video parameters: "+rsp.toString());
				throw new TrspException("S0028");
			default:
				log.error("Unknown response for SetVideoParams?!: "+rsp.toString());
				throw new TrspException("S0020");
			}
		}
	}

	@Override
	public void setCompParams(CompParams params) throws InterruptedException, IOException {
		checkConnection();

		if (params == null) {
			log.error("BUG! params = null!");
			throw new IllegalArgumentException("params");
		}
		
		TrCmdSetCompParams cmd = new TrCmdSetCompParams();
		((SetCompParams)cmd.getPayload()).deviceId = deviceId;
		((SetCompParams)cmd.getPayload()).params = params;
		
		synchronized (cmd) {
			send(cmd);
			cmd.wait(5000);
			if (cmd.getUserContext() == null) {
				log.debug("setCompParams timeout!");
				throw new TrspException("S0022");
			}
			Packet rsp = (Packet)cmd.getUserContext();
			switch (rsp.getPacketCommand()) {
			case 2:
				break;
			case 3:
				log.error("Unable to set Video Comp parameters: "+rsp.toString());
				throw new TrspException("S0028");
			default:
				log.error("Unknown response for SetCompParams?!: "+rsp.toString());
				throw new TrspException("S0020");
			}
		}
	}

	@Override
	public NewVideoMode getVideoMode() {
		return videoMode;
	}
}
