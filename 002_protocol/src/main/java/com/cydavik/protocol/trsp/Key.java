/*
 * Models one keyboard event as an action, a bit set of modifiers and a key code, and turns each
 * part into readable text. The key codes are consecutive int constants from K_MIN to K_MAX, and
 * the private KeyNames table is indexed by the same numbers, so getKeyText is a plain array lookup
 * guarded by that range. getModifiersText joins the set modifier bits with '+', and toString
 * combines the action name, the modifier text and the key name. isModKey tells whether the key
 * code itself is one of the eight left or right modifier keys.
 */
package com.cydavik.protocol.trsp;

/**
 * Instances are plain mutable holders: the three fields are public and the constructor stores its
 * arguments without range checks, so bad values only show up in the text methods.
 */
public class Key {
	/**
	 * Holds one of KEY_PRESSED, KEY_RELEASED or KEY_KLICKED. toString uses it directly as an index
	 * into ActionNames, so it must stay in 0 to 3, where 0 prints as Unknown.
	 */
	public int action;
	/**
	 * An OR-combination of the M_ flags. When it is 0, toString leaves out both the modifier text
	 * and the dash.
	 */
	public int modifiers;
	/**
	 * Holds one of the K_ codes. Values outside K_MIN..K_MAX are still accepted here and only
	 * print as OUT_OF_RANGE.
	 */
	public int key;

	/**
	 * Action codes start at 1, so index 0 of ActionNames stays free for an unknown action.
	 * KEY_KLICKED prints as Clicked.
	 */
	public static final int KEY_PRESSED = 1; 
	public static final int KEY_RELEASED = 2; 
	public static final int KEY_KLICKED = 3; 

	/**
	 * Each modifier is a separate bit (1, 2, 4, 8, 16), so several fit in one int. For example,
	 * M_CTRL | M_SHIFT is 9.
	 */
	public static final int M_CTRL   = 1;
	public static final int M_ALT    = 2;
	public static final int M_ALTGR  = 4;
	public static final int M_SHIFT  = 8;
	public static final int M_META   = 16;
	
	/**
	 * Key codes run without gaps from 0x00 to 0xC7, and every value doubles as the index of its
	 * name in KeyNames. A new code must therefore go at the end, with a matching name and a raised
	 * K_MAX.
	 */
	public static final int K_NoEvent = 0x00;
	public static final int K_SystemPower = 0x01;
	public static final int K_SystemSleep = 0x02;
	public static final int K_SystemWake = 0x03;
	public static final int K_OverrunError = 0x04;
	public static final int K_POSTFail = 0x05;
	public static final int K_A = 0x06;
	public static final int K_B = 0x07;
	public static final int K_C = 0x08;
	public static final int K_D = 0x09;
	public static final int K_E = 0x0A;
	public static final int K_F = 0x0B;
	public static final int K_G = 0x0C;
	public static final int K_H = 0x0D;
	public static final int K_I = 0x0E;
	public static final int K_J = 0x0F;
	public static final int K_K = 0x10;
	public static final int K_L = 0x11;
	public static final int K_M = 0x12;
	public static final int K_N = 0x13;
	public static final int K_O = 0x14;
	public static final int K_P = 0x15;
	public static final int K_Q = 0x16;
	public static final int K_R = 0x17;
	public static final int K_S = 0x18;
	public static final int K_T = 0x19;
	public static final int K_U = 0x1A;
	public static final int K_V = 0x1B;
	public static final int K_W = 0x1C;
	public static final int K_X = 0x1D;
	public static final int K_Y = 0x1E;
	public static final int K_Z = 0x1F;
	public static final int K_1 = 0x20;
	public static final int K_2 = 0x21;
	public static final int K_3 = 0x22;
	public static final int K_4 = 0x23;
	public static final int K_5 = 0x24;
	public static final int K_6 = 0x25;
	public static final int K_7 = 0x26;
	public static final int K_8 = 0x27;
	public static final int K_9 = 0x28;
	public static final int K_0 = 0x29;
	public static final int K_Return = 0x2A;
	public static final int K_Escape = 0x2B;
	public static final int K_Backspace = 0x2C;
	public static final int K_Tab = 0x2D;
	public static final int K_Space = 0x2E;
	public static final int K_Minus_Underscore = 0x2F;
	public static final int K_Equals_Plus = 0x30;
	public static final int K_OpenBracket = 0x31;
	public static final int K_CloseBracket = 0x32;
	public static final int K_BackSlash = 0x33;
	public static final int K_Europe_1 = 0x34;
	public static final int K_Semicolon_Colon = 0x35;
	public static final int K_Quote_QuoteDbl = 0x36;
	public static final int K_BackQuote_Tilde = 0x37;
	public static final int K_Comma_Less = 0x38;
	public static final int K_Period_Greater = 0x39;
	public static final int K_Slash_Question = 0x3A;
	public static final int K_CapsLock = 0x3B;

	public static final int K_F1 = 0x3C;
	public static final int K_F2 = 0x3D;
	public static final int K_F3 = 0x3E;
	public static final int K_F4 = 0x3F;
	public static final int K_F5 = 0x40;
	public static final int K_F6 = 0x41;
	public static final int K_F7 = 0x42;
	public static final int K_F8 = 0x43;
	public static final int K_F9 = 0x44;
	public static final int K_F10 = 0x45;
	public static final int K_F11 = 0x46;
	public static final int K_F12 = 0x47;

	public static final int K_PrintScreen = 0x48;
	public static final int K_ScrollLock = 0x49;
	public static final int K_Break = 0x4A;
	public static final int K_Pause = 0x4B;
	public static final int K_Insert = 0x4C;
	public static final int K_Home = 0x4D;
	public static final int K_PageUp = 0x4E;
	public static final int K_Delete = 0x4F;
	public static final int K_End = 0x50;
	public static final int K_PageDown = 0x51;
	public static final int K_RightArrow = 0x52;
	public static final int K_LeftArrow  = 0x53;
	public static final int K_DownArrow  = 0x54;
	public static final int K_UpArrow    = 0x55;

	public static final int K_NumLock  = 0x56;
	public static final int K_Keypad_Div        = 0x57;
	public static final int K_Keypad_Mul        = 0x58;
	public static final int K_Keypad_Minus      = 0x59;
	public static final int K_Keypad_Plus       = 0x5A;
	public static final int K_Keypad_Enter      = 0x5B;
	public static final int K_Keypad_1_End      = 0x5C;
	public static final int K_Keypad_2_Down     = 0x5D;
	public static final int K_Keypad_3_PageDn   = 0x5E;
	public static final int K_Keypad_4_Left     = 0x5F;

	public static final int K_Keypad_5          = 0x60;
	public static final int K_Keypad_6_Right    = 0x61;
	public static final int K_Keypad_7_Home     = 0x62;
	public static final int K_Keypad_8_Up       = 0x63;
	public static final int K_Keypad_9_PageUp   = 0x64;
	public static final int K_Keypad_0_Insert   = 0x65;
	public static final int K_Keypad_Decimal_Delete = 0x66;

	public static final int K_Europe_2 = 0x67;
	public static final int K_App = 0x68;
	public static final int K_Keyboard_Power = 0x69;
	public static final int K_Keypad_Equal = 0x6A;

	public static final int K_F13 = 0x6B;
	public static final int K_F14 = 0x6C;
	public static final int K_F15 = 0x6D;
	public static final int K_F16 = 0x6E;
	public static final int K_F17 = 0x6F;

	public static final int K_F18 = 0x70;
	public static final int K_F19 = 0x71;
	public static final int K_F20 = 0x72;
	public static final int K_F21 = 0x73;
	public static final int K_F22 = 0x74;

	public static final int K_F23 = 0x75;
	public static final int K_F24 = 0x76;

	public static final int K_Keyboard_Execute = 0x77;
	public static final int K_Keyboard_Help = 0x78;
	public static final int K_Keyboard_Menu = 0x79;
	public static final int K_Keyboard_Select = 0x7A;
	public static final int K_Keyboard_Stop = 0x7B;
	public static final int K_Keyboard_Again = 0x7C;
	public static final int K_Keyboard_Undo = 0x7D;
	public static final int K_Keyboard_Cut = 0x7E;
	public static final int K_Keyboard_Copy = 0x7F;

	public static final int K_Keyboard_Paste = 0x80;
	public static final int K_Keyboard_Find = 0x81;
	public static final int K_Keyboard_Mute = 0x82;
	public static final int K_Keyboard_VolumeUp = 0x83;
	public static final int K_Keyboard_VolumeDn = 0x84;
	public static final int K_Keyboard_LockingCapsLock = 0x85;
	public static final int K_Keyboard_LockingNumLock = 0x86;
	public static final int K_Keyboard_LockingScrollLock = 0x87;
	public static final int K_Keypad_Comma = 0x88;

	public static final int K_Keyboard_EqualSign = 0x89;
	
	public static final int K_Keyboard_Intl1_Ro = 0x8A; 

	public static final int K_Keyboard_Intl2_Katakana_Hiragana = 0x8B;
	public static final int K_Keyboard_Intl2_Yen = 0x8C;

	public static final int K_Keyboard_Intl4_Henkan = 0x8D;
	public static final int K_Keyboard_Intl5_Muhenkan = 0x8E;

	public static final int K_Keyboard_Intl6 = 0x8F;
	public static final int K_Keyboard_Intl7 = 0x90;
	public static final int K_Keyboard_Intl8 = 0x91;
	public static final int K_Keyboard_Intl9 = 0x92;

	public static final int K_Keyboard_Lang1_Hanguel_English = 0x93;
	public static final int K_Keyboard_Lang2_Hanja = 0x94;
	public static final int K_Keyboard_Lang3_Katakana = 0x95;
	public static final int K_Keyboard_Lang4_Hiragana = 0x96;
	public static final int K_Keyboard_Lang5_Zenkaku_Hankaku = 0x97;

	public static final int K_Keyboard_Lang6 = 0x98;
	public static final int K_Keyboard_Lang7 = 0x99;
	public static final int K_Keyboard_Lang8 = 0x9A;
	public static final int K_Keyboard_Lang9 = 0x9B;

	public static final int K_Keyboard_AlternateErase = 0x9C;
	
	public static final int K_Keyboard_SysReq_Attention = 0x9D;

	public static final int K_Keyboard_Cancel = 0x9E;

	public static final int K_Keyboard_Clear = 0x9F; 

	public static final int K_Keyboard_Prior = 0xA0;

	public static final int K_Keyboard_Return = 0xA1;

	public static final int K_Keyboard_Separator = 0xA2;

	public static final int K_Keyboard_Out = 0xA3;

	public static final int K_Keyboard_Oper = 0xA4;

	public static final int K_Keyboard_Clear_Again = 0xA5; 

	public static final int K_Keyboard_CrSel_Props = 0xA6;

	public static final int K_Keyboard_ExSel = 0xA7;

	/**
	 * isModKey reports the eight codes from 0xA8 to 0xAF as modifier keys.
	 */
	public static final int K_LeftControl = 0xA8;
	public static final int K_LeftShift = 0xA9;
	public static final int K_LeftAlt = 0xAA;
	public static final int K_LeftGUI = 0xAB;
	public static final int K_RightControl = 0xAC;
	public static final int K_RightShift = 0xAD;
	public static final int K_RightAlt = 0xAE;
	public static final int K_RightGUI = 0xAF;

	public static final int K_ScanNextTrack = 0xB0;
	public static final int K_ScanPreviousTrack = 0xB1;
	public static final int K_Stop = 0xB2;
	public static final int K_Play_Pause = 0xB3;
	public static final int K_Mute = 0xB4;
	public static final int K_BassBoost = 0xB5;
	public static final int K_Loudness = 0xB6;
	public static final int K_VolumeUp = 0xB7;

	public static final int K_VolumeDown = 0xB8;
	public static final int K_BassUp = 0xB9;
	public static final int K_BassDown = 0xBA;
	public static final int K_TrebleUp = 0xBB;
	public static final int K_TrebleDown = 0xBC;
	public static final int K_MediaSelect = 0xBD;
	public static final int K_Mail = 0xBE;
	public static final int K_Calculator = 0xBF;

	public static final int K_MyComputer = 0xC0;
	public static final int K_WWWSearch = 0xC1;
	public static final int K_WWWHome = 0xC2;
	public static final int K_WWWBack = 0xC3;
	public static final int K_WWWForward = 0xC4;
	public static final int K_WWWStop = 0xC5;
	public static final int K_WWWRefresh = 0xC6;
	public static final int K_WWWFavorites = 0xC7;


	/**
	 * These are the inclusive bounds getKeyText checks before indexing KeyNames, so K_MAX must
	 * equal the last array index.
	 */
	public static final int K_MIN = K_NoEvent;
	public static final int K_MAX = K_WWWFavorites;

	public Key(int action, int modifiers, int key) {
		this.action = action;
		this.modifiers = modifiers;
		this.key = key;
	}

	/**
	 * Checks the key code, not the modifiers field. A key pressed while Ctrl is held still returns
	 * false unless the key is itself a Control, Shift, Alt or GUI key.
	 */
	public boolean isModKey() {
		switch (key) {
			case K_LeftControl :
			case K_LeftShift :
			case K_LeftAlt :
			case K_LeftGUI :
			case K_RightControl :
			case K_RightShift :
			case K_RightAlt :
			case K_RightGUI :
				return true;
			default:
				return false;
		}
	}

	/**
	 * Indexed by action: position 0 is the fallback text, and positions 1 to 3 follow the KEY_
	 * constants.
	 */
	private static final String[] ActionNames = new String[] {
		"Unknown",
		"Pressed",
		"Released",
		"Clicked",
	};


	/**
	 * Entry n is the name of the constant whose value is n, without its K_ prefix; for example,
	 * K_A is 0x06 and KeyNames[6] is "A". Reordering or dropping an entry shifts every later name
	 * onto the wrong code.
	 */
	private static final String[] KeyNames = {
		"NoEvent",
		"SystemPower",
		"SystemSleep",
		"SystemWake",
		"OverrunError",
		"POSTFail",
		"A",
		"B",
		"C",
		"D",
		"E",
		"F",
		"G",
		"H",
		"I",
		"J",
		"K",
		"L",
		"M",
		"N",
		"O",
		"P",
		"Q",
		"R",
		"S",
		"T",
		"U",
		"V",
		"W",
		"X",
		"Y",
		"Z",
		"1",
		"2",
		"3",
		"4",
		"5",
		"6",
		"7",
		"8",
		"9",
		"0",
		"Return",
		"Escape",
		"Backspace",
		"Tab",
		"Space",
		"Minus_Underscore",
		"Equals_Plus",
		"OpenBracket",
		"CloseBracket",
		"BackSlash",
		"Europe_1",
		"Semicolon_Colon",
		"Quote_QuoteDbl",
		"BackQuote_Tilde",
		"Comma_Less",
		"Period_Greater",
		"Slash_Question",
		"CapsLock",
		"F1",
		"F2",
		"F3",
		"F4",
		"F5",
		"F6",
		"F7",
		"F8",
		"F9",
		"F10",
		"F11",
		"F12",
		"PrintScreen",
		"ScrollLock",
		"Break",
		"Pause",
		"Insert",
		"Home",
		"PageUp",
		"Delete",
		"End",
		"PageDown",
		"RightArrow",
		"LeftArrow",
		"DownArrow",
		"UpArrow",
		"NumLock",
		"Keypad_Div",
		"Keypad_Mul",
		"Keypad_Minus",
		"Keypad_Plus",
		"Keypad_Enter",
		"Keypad_1_End",
		"Keypad_2_Down",
		"Keypad_3_PageDn",
		"Keypad_4_Left",
		"Keypad_5",
		"Keypad_6_Right",
		"Keypad_7_Home",
		"Keypad_8_Up",
		"Keypad_9_PageUp",
		"Keypad_0_Insert",
		"Keypad_Decimal_Delete",
		"Europe_2",
		"App",
		"Keyboard_Power",
		"Keypad_Equal",
		"F13",
		"F14",
		"F15",
		"F16",
		"F17",
		"F18",
		"F19",
		"F20",
		"F21",
		"F22",
		"F23",
		"F24",
		"Keyboard_Execute",
		"Keyboard_Help",
		"Keyboard_Menu",
		"Keyboard_Select",
		"Keyboard_Stop",
		"Keyboard_Again",
		"Keyboard_Undo",
		"Keyboard_Cut",
		"Keyboard_Copy",
		"Keyboard_Paste",
		"Keyboard_Find",
		"Keyboard_Mute",
		"Keyboard_VolumeUp",
		"Keyboard_VolumeDn",
		"Keyboard_LockingCapsLock",
		"Keyboard_LockingNumLock",
		"Keyboard_LockingScrollLock",
		"Keypad_Comma",
		"Keyboard_EqualSign",
		"Keyboard_Intl1_Ro",
		"Keyboard_Intl2_Katakana_Hiragana",
		"Keyboard_Intl2_Yen",
		"Keyboard_Intl4_Henkan",
		"Keyboard_Intl5_Muhenkan",
		"Keyboard_Intl6",
		"Keyboard_Intl7",
		"Keyboard_Intl8",
		"Keyboard_Intl9",
		"Keyboard_Lang1_Hanguel_English",
		"Keyboard_Lang2_Hanja",
		"Keyboard_Lang3_Katakana",
		"Keyboard_Lang4_Hiragana",
		"Keyboard_Lang5_Zenkaku_Hankaku",
		"Keyboard_Lang6",
		"Keyboard_Lang7",
		"Keyboard_Lang8",
		"Keyboard_Lang9",
		"Keyboard_AlternateErase",
		"Keyboard_SysReq_Attention",
		"Keyboard_Cancel",
		"Keyboard_Clear",
		"Keyboard_Prior",
		"Keyboard_Return",
		"Keyboard_Separator",
		"Keyboard_Out",
		"Keyboard_Oper",
		"Keyboard_Clear_Again",
		"Keyboard_CrSel_Props",
		"Keyboard_ExSel",
		"LeftControl",
		"LeftShift",
		"LeftAlt",
		"LeftGUI",
		"RightControl",
		"RightShift",
		"RightAlt",
		"RightGUI",
		"ScanNextTrack",
		"ScanPreviousTrack",
		"Stop",
		"Play_Pause",
		"Mute",
		"BassBoost",
		"Loudness",
		"VolumeUp",
		"VolumeDown",
		"BassUp",
		"BassDown",
		"TrebleUp",
		"TrebleDown",
		"MediaSelect",
		"Mail",
		"Calculator",
		"MyComputer",
		"WWWSearch",
		"WWWHome",
		"WWWBack",
		"WWWForward",
		"WWWStop",
		"WWWRefresh",
		"WWWFavorites",
	};

	/**
	 * Returns the table name for a valid code, otherwise a marker that keeps the number visible.
	 */
	public static String getKeyText(int key) {
		// Both bounds are needed, since a negative code or one above 0xC7 would otherwise throw
		// from the array access.
		if ((key >= K_MIN) && (key <= K_MAX)) {
			return KeyNames[key];
		}
		// For example, 0xC8 gives "OUT_OF_RANGE[200]" and -1 gives "OUT_OF_RANGE[-1]".
		return "OUT_OF_RANGE[" + key + "]";
	}

	/**
	 * Lists the set modifier bits in the fixed order Ctrl, Alt, AltGr, Shift, Meta, joined by '+'.
	 * Bits other than the five M_ flags are ignored, and 0 yields an empty string.
	 */
	public static String getModifiersText(int modifiers) {
		StringBuffer res  = new StringBuffer();

		// Stays true until a name has been written; each later name checks it to decide whether a
		// '+' separator goes in front.
		boolean first = true;

		if ((modifiers & Key.M_CTRL) != 0) {
			res.append("Ctrl");
			first = false;
		}
		if ((modifiers & Key.M_ALT) != 0) {
			if (!first) {
				res.append('+');
			}
			res.append("Alt");
			first = false;
		}
		if ((modifiers & Key.M_ALTGR) != 0) {
			if (!first) {
				res.append('+');
			}
			res.append("AltGr");
			first = false;
		}
		if ((modifiers & Key.M_SHIFT) != 0) {
			if (!first) {
				res.append('+');
			}
			res.append("Shift");
			first = false;
		}
		// Meta comes last, so nothing reads first afterwards, which is why it is not cleared here.
		if ((modifiers & Key.M_META) != 0) {
			if (!first) {
				res.append('+');
			}
			res.append("Meta");
		}

		// Example: modifiers 25 (the Ctrl, Shift and Meta bits) gives "Ctrl+Shift+Meta".
		return res.toString();
	}
	
	/**
	 * Produces text such as "Key[ Pressed, Ctrl+Shift-A ]" for new Key(1, 9, 0x06), or "Key[
	 * Pressed, A ]" when modifiers is 0.
	 */
	public String toString() {
		// Checks the raw int, so any nonzero value takes this branch and prints a dash before the
		// key name.
		if (modifiers != 0) {
			return "Key[ " + ActionNames[action] + ", " + getModifiersText(modifiers) + "-" + getKeyText(key) + " ]"; 
		} else {
			return "Key[ " + ActionNames[action] + ", " + getKeyText(key) + " ]";
		}
	}

}
