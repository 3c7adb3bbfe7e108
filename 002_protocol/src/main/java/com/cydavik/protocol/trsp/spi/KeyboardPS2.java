package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.Key;
import com.cydavik.protocol.util.spi.ByteBuffer;

/**
 * PS/2 keyboard, scan code set 2. A key's make code is one byte, or E0 and a byte for the extended
 * keys; its break code puts F0 before the last byte. Print Screen and Pause send their own sequences.
 * When a key is pressed with other Ctrl/Alt/Shift/Meta modifiers than those held, the missing ones
 * are pressed (or the held ones released) around the key's make code and set back after it.
 */
public class KeyboardPS2 extends Keyboard {

	/** Flag in CODES: the code has the E0 prefix. */
	private static final int EXT = 0x100;

	/** Set 2 code of each Key code, 0 where the key has none. */
	private static final int[] CODES = new int[Key.K_MAX + 1];

	/** Codes of a run of Key codes starting at first. */
	private static void map(int first, int[] codes) {
		// The run must follow the Key codes one by one; a run going past K_MAX throws
		// ArrayIndexOutOfBoundsException.
		System.arraycopy(codes, 0, CODES, first, codes.length);
	}

	static {
		// Entries left 0 mark keys with no set 2 code; isKeyValid refuses them.
		int[] letters = { 0x1C, 0x32, 0x21, 0x23, 0x24, 0x2B, 0x34, 0x33, 0x43, 0x3B, 0x42, 0x4B, 0x3A,
				0x31, 0x44, 0x4D, 0x15, 0x2D, 0x1B, 0x2C, 0x3C, 0x2A, 0x1D, 0x22, 0x35, 0x1A };
		map(Key.K_A, letters);
		int[] digits = { 0x16, 0x1E, 0x26, 0x25, 0x2E, 0x36, 0x3D, 0x3E, 0x46, 0x45 };
		map(Key.K_1, digits);
		// Return .. CapsLock run without gaps
		int[] marks = { 0x5A, 0x76, 0x66, 0x0D, 0x29, 0x4E, 0x55, 0x54, 0x5B, 0x5D, 0x5D, 0x4C, 0x52, 0x0E,
				0x41, 0x49, 0x4A, 0x58 };
		map(Key.K_Return, marks);
		int[] fkeys = { 0x05, 0x06, 0x04, 0x0C, 0x03, 0x0B, 0x83, 0x0A, 0x01, 0x09, 0x78, 0x07 };
		map(Key.K_F1, fkeys);
		int[] fkeys13 = { 0x08, 0x10, 0x18, 0x20, 0x28, 0x30, 0x38, 0x40, 0x48, 0x50, 0x57, 0x5F };
		map(Key.K_F13, fkeys13);
		// PrintScreen, ScrollLock, Break, Pause, Insert .. UpArrow (Print Screen and Pause send own sequences)
		int[] edit = { EXT | 0x7C, 0x7E, EXT | 0x7E, 0x77, EXT | 0x70, EXT | 0x6C, EXT | 0x7D, EXT | 0x71,
				EXT | 0x69, EXT | 0x7A, EXT | 0x74, EXT | 0x6B, EXT | 0x72, EXT | 0x75 };
		map(Key.K_PrintScreen, edit);
		// NumLock .. Keypad_Equal
		int[] keypad = { 0x77, EXT | 0x4A, 0x7C, 0x7B, 0x79, EXT | 0x5A, 0x69, 0x72, 0x7A, 0x6B, 0x73, 0x74,
				0x6C, 0x75, 0x7D, 0x70, 0x71, 0x61, EXT | 0x2F, EXT | 0x37, 0x0F };
		map(Key.K_NumLock, keypad);
		// single keys
		int[] keys = { Key.K_Keyboard_Mute, Key.K_Keyboard_VolumeUp, Key.K_Keyboard_VolumeDn, Key.K_Keypad_Comma, Key.K_Keyboard_Intl1_Ro, Key.K_Keyboard_Intl2_Katakana_Hiragana, Key.K_Keyboard_Intl2_Yen, Key.K_Keyboard_Intl4_Henkan, Key.K_Keyboard_Intl5_Muhenkan, Key.K_Keyboard_Lang1_Hanguel_English, Key.K_Keyboard_Lang2_Hanja, Key.K_Keyboard_Lang3_Katakana, Key.K_Keyboard_Lang4_Hiragana, Key.K_Keyboard_Lang5_Zenkaku_Hankaku, Key.K_Keyboard_SysReq_Attention, Key.K_SystemPower, Key.K_SystemSleep, Key.K_SystemWake };
		int[] codes = { EXT | 0x23, EXT | 0x32, EXT | 0x21, 0x6D, 0x51, 0x13, 0x6A, 0x64, 0x67, 0xF2, 0xF1, 0x63, 0x62, 0x5F, 0x84, EXT | 0x37, EXT | 0x3F, EXT | 0x5E };
		// keys and codes pair up by index, so both lists must keep the same length and order.
		for (int i = 0; i < keys.length; i++) CODES[keys[i]] = codes[i];
		// LeftControl .. RightGUI
		int[] mods = { 0x14, 0x12, 0x11, EXT | 0x1F, EXT | 0x14, 0x59, EXT | 0x11, EXT | 0x27 };
		map(Key.K_LeftControl, mods);
		// ScanNextTrack .. WWWFavorites; BassBoost .. TrebleDown have no set 2 code
		int[] media = { EXT | 0x4D, EXT | 0x15, EXT | 0x3B, EXT | 0x34, EXT | 0x23, 0, 0, EXT | 0x32, EXT | 0x21,
				0, 0, 0, 0, EXT | 0x50, EXT | 0x48, EXT | 0x2B, EXT | 0x40, EXT | 0x10, EXT | 0x3A, EXT | 0x38,
				EXT | 0x30, EXT | 0x28, EXT | 0x20, EXT | 0x18 };
		map(Key.K_ScanNextTrack, media);
	}

	/** Modifier bit with the left and right keys that give it. */
	private static final int[][] MODIFIERS = {
		{ Key.M_CTRL, Key.K_LeftControl, Key.K_RightControl },
		{ Key.M_ALT | Key.M_ALTGR, Key.K_LeftAlt, Key.K_RightAlt },
		{ Key.M_SHIFT, Key.K_LeftShift, Key.K_RightShift },
		{ Key.M_META, Key.K_LeftGUI, Key.K_RightGUI },
	};

	protected int scanSet;

	public KeyboardPS2(VideoProcessor processor, int scanSet) {
		super(processor);
		this.scanSet = scanSet;
	}

	@Override
	protected boolean isKeyValid(Key key) {
		// Only scan set 2 is generated; under any other set no key is valid.
		return scanSet == 2 && CODES[key.key] != 0;
	}

	/** Appends the make (or break) code of one Key code. */
	public static void scanCode(int key, boolean make, ByteBuffer dst) {
		// EXT sits above the byte, so it never clashes with a code and is masked off: EXT|0x70
		// makes E0 70 and breaks E0 F0 70.
		int code = CODES[key];
		if ((code & EXT) != 0) dst.add(0xE0);
		if (!make) dst.add(0xF0);
		dst.add(code & 0xFF);
	}

	@Override
	protected boolean generate(Key toSend, ByteBuffer dst) {
		// A false return sends nothing for the event.
		boolean press = toSend.action == Key.KEY_PRESSED;
		switch (toSend.key) {
		case Key.K_PrintScreen:
			add(dst, press ? new int[] { 0xE0, 0x12, 0xE0, 0x7C } : new int[] { 0xE0, 0xF0, 0x7C, 0xE0, 0xF0, 0x12 });
			return true;
		case Key.K_Pause:
			// nothing on release
			if (!press) return false;
			add(dst, new int[] { 0xE1, 0x14, 0x77, 0xE1, 0xF0, 0x14, 0xF0, 0x77 });
			return true;
		case Key.K_Break:
			// Ctrl+Pause: E0 7E E0 F0 7E on press, nothing on release
			if (!press) return false;
			scanCode(Key.K_Break, true, dst);
			scanCode(Key.K_Break, false, dst);
			return true;
		default:
		}
		// Releases and modifier keys go out as they are, with no modifier fix-up.
		if (!press || toSend.isModKey()) {
			scanCode(toSend.key, press, dst);
			return true;
		}
		// press or release modifiers so that the held ones match the key's, then set them back
		int[] changed = new int[8];
		int n = 0;
		for (int i = 0; i < MODIFIERS.length; i++) {
			boolean wanted = (toSend.modifiers & MODIFIERS[i][0]) != 0;
			boolean left = isHeld(MODIFIERS[i][1]), right = isHeld(MODIFIERS[i][2]);
			// When either side is already held, nothing is sent for that group. Alt and AltGr
			// share one group.
			if (wanted && !left && !right) {
				scanCode(MODIFIERS[i][1], true, dst);
				changed[n++] = MODIFIERS[i][1];
			} else if (!wanted) {
				if (left) { scanCode(MODIFIERS[i][1], false, dst); changed[n++] = -MODIFIERS[i][1]; }
				if (right) { scanCode(MODIFIERS[i][2], false, dst); changed[n++] = -MODIFIERS[i][2]; }
			}
		}
		scanCode(toSend.key, true, dst);
		// Set back in reverse order: with Shift wanted and only left Ctrl held, this sends Ctrl
		// break, Shift make, key make, Shift break, Ctrl make.
		while (n-- > 0) {
			scanCode(Math.abs(changed[n]), changed[n] < 0, dst);
		}
		return true;
	}

	private boolean isHeld(int key) {
		return isKeyPressed(new Key(Key.KEY_PRESSED, 0, key));
	}

	private static void add(ByteBuffer dst, int[] bytes) {
		for (int i = 0; i < bytes.length; i++) dst.add(bytes[i]);
	}
}
