/*
 * Converts AWT key events into protocol Key values and sends them to a remote device as keyboard
 * commands through a VideoProcessor. send(KeyEvent) calls convert, then send(Key, flush) checks
 * the code range and subclass validity, records pressed state per key code in keyStates and
 * toggles lock flags on lock-key presses. It then hands off to callGenerate, where the subclass's
 * generate appends scan codes to a shared buffer. When flush is true and the processor is
 * connected, the buffer is wrapped in a TrCmdKb and sent. keyStates, the lock flags and buffer are
 * instance state shared by every call, with no synchronization.
 */
package com.cydavik.protocol.trsp.spi;

import com.cydavik.protocol.trsp.Key;
import com.cydavik.protocol.trsp.spi.payload.c2s.TrCmdKb;
import com.cydavik.protocol.trsp.spi.payload.struct.Kb;
import com.cydavik.protocol.util.Logger;
import com.cydavik.protocol.util.spi.ByteBuffer;

import java.awt.event.KeyEvent;
import java.io.IOException;

/**
 * Subclasses supply isKeyValid and generate, and this class owns the state and transport around
 * them.
 */
public abstract class Keyboard {
    protected static final Logger log = Logger.getLogger(Keyboard.class.getName());
    /**
     * Must be non-null before any flushing send that has buffered data, because callGenerate then
     * calls isConnected, deviceId and send on it.
     */
    private VideoProcessor processor = null;
    /**
     * When true, callGenerate still builds the command and empties the buffer, so generated scan
     * codes are discarded instead of queued.
     */
    private boolean disableKeyboard = false;

    /**
     * Lock flags start false and change only when a press of the matching key is accepted by send,
     * so they follow this client's presses, not the device's reported state.
     */
    private boolean Num_Lock = false;

    private boolean Scroll_Lock = false;

    private boolean Caps_Lock = false;

    /**
     * Bit 0 of each keyStates entry marks a key as held; keyStates has 200 slots, so key codes 0
     * to 199 are valid indexes.
     */
    private static final int KS_PRESSED = 0x01;
    // current key states
    private int[] keyStates = new int[200];

    /**
     * Accumulates scan codes across calls with flush false, and is emptied only after a send
     * attempt that throws no IOException.
     */
    private ByteBuffer buffer = new ByteBuffer();

    public Keyboard(VideoProcessor processor) {
        this.processor = processor;
    }

    public void disableKeyboard(boolean disable) {
        this.disableKeyboard = disable;
    }

    /**
     * key.key must be 0 to 199 here, since it indexes keyStates directly without the range check
     * that send does.
     */
    public boolean isKeyPressed(Key key) {
        if (key != null)
            return (keyStates[key.key] & KS_PRESSED) != 0;
        else
            return false;
    }

    public boolean isNumLock() {
        return Num_Lock;
    }

    public boolean isScrollLock() {
        return Scroll_Lock;
    }

    public boolean isCapsLock() {
        return Caps_Lock;
    }

    // left or right shift
    public boolean isShiftDown() {
        // 169 and 173 are the left and right Shift codes produced by convert for VK_SHIFT.
        return (keyStates[169] & KS_PRESSED) != 0 || (keyStates[173] & KS_PRESSED) != 0;
    }

    // left or right ctrl
    public boolean isCtrlDown() {
        // 168 and 172 are the left and right Ctrl codes produced by convert for VK_CONTROL.
        return (keyStates[168] & KS_PRESSED) != 0 || (keyStates[172] & KS_PRESSED) != 0;
    }

    // left or right alt
    public boolean isAltDown() {
        // 170 and 174 are the left and right Alt codes produced by convert for VK_ALT.
        return (keyStates[170] & KS_PRESSED) != 0 || (keyStates[174] & KS_PRESSED) != 0;
    }

    /**
     * Always flushes, so each converted AWT event leads to its own command when generate produces
     * data. KEY_TYPED and unmapped keys make convert return null, which is logged and reported as
     * false.
     */
    public boolean send(KeyEvent javaKey) {
        final Key key = convert(javaKey);
        if (key != null) {
            if (log.isFullDebugEnabled()) {
                log.full("JavaKey[ " + javaKey.paramString() + " ]->" + key.toString());
            }
            return send(key, true);
        } else {
            log.error("Unable to Convert JavaVK: " + javaKey);
        }

        return false;
    }

    /**
     * Only the last key flushes, so the whole sequence goes out in one command. Every key is
     * attempted even after a failure, and the result is true only if all succeed. An empty array
     * sends nothing and returns true.
     */
    public boolean sendKeys(Key[] keys) {
        boolean res = true;
        for (int i = 0; i < keys.length; i++)
            res &= send(keys[i], i == keys.length - 1);
        return res;
    }

    /**
     * Action 1 presses, 2 releases and 3 types (press then release). Any other action returns
     * false without touching state.
     */
    public boolean send(Key key, boolean flush) {
        if (key == null) {
            log.error("Imposible to send NULL key! Check App Code Please!");
            return false;
        }
        // if out of bounds - we have challenges...
        if (key.key < 0 || key.key > 199) {
            log.fatal("BUG! Invalid Key passed! (key code is out of bounds!)");
            return false;
        }

        // A rejected key returns false before keyStates or the lock flags change.
        if (!isKeyValid(key)) {
            log.debug(key.toString() + " is invalid for this Keybord implementation!");
            return false;
        }

        boolean res = false;
        switch (key.action) {
        case 1: // press
            // A repeated press of a key already marked held, such as from auto-repeat, is dropped
            // and returns false.
            if (isKeyPressed(key)) {
                // already pressed - we should only release key
                return false;
            }

            // The bit is set before callGenerate, so generate already sees this key as held when
            // it checks isShiftDown and similar methods.
            keyStates[key.key] |= KS_PRESSED; // will race with other keys
                                              // pressed if executed
            // in asynch way
            // handle locks (so far we have hand-handling locks in client
            // software)
            switch (key.key) {
            // The lock flag flips before generate runs, and it flips even if generate then returns
            // false. Pressing Caps Lock twice brings Caps_Lock back to false.
            case 73: // scroll lock
                Scroll_Lock = !Scroll_Lock;
                break;
            case 86: // num lock
                Num_Lock = !Num_Lock;
                break;
            case 59: // caps lock
                Caps_Lock = !Caps_Lock;
                break;
            default:
                break;
            }
            res = callGenerate(key, flush);
            // The bit stays set even when generate returned false, so a later press of the same
            // key is rejected until a release is sent.
            keyStates[key.key] |= KS_PRESSED; // add to list of pressed keys
            return res;
        case 2: // release
            // Modifier keys may be released even when not recorded as held, so a modifier release
            // still reaches generate.
            if (!isKeyPressed(key) && !key.isModKey()) {
                log.debug(key.toString() + " is already released!");
                return false;
            }

            res = callGenerate(key, flush);
            // The bit is cleared only after generate, so generate still sees the key as held while
            // building the release codes.
            keyStates[key.key] &= ~KS_PRESSED; // remove from list of pressed keys
            return res;
        case 3: // type: press followed by release
            // This changes the caller's Key object, so after return its action is 2, not 3. The
            // press is buffered without flushing so that press and release can travel together.
            key.action = 1;
            if (!send(key, false)) // if press not succed - fail procedure;
                return false;
            key.action = 2;
            // The release result is ignored, so a type that got past the press step always returns
            // true. For example, typing code 6 with flush true buffers the press, appends the
            // release, and sends both in one command.
            send(key, flush);
            return true;
        default:
            return false;
        }
    }

    /**
     * Returns generate's result whether or not anything is sent. The send happens only on flush,
     * when the buffer is non-empty and the processor is connected.
     */
    private final boolean callGenerate(Key key, boolean flush) {
        boolean res = generate(key, buffer);
        if (flush) {
            if (res && log.isFullDebugEnabled()) {
                StringBuffer dump = new StringBuffer(key.toString());
                dump.append("->RAWKEY[");
                for (int i = 0; i < buffer.getSize(); i++) {
                    dump.append(" 0x");
                    // Pads single-digit values so each byte prints as two hex digits, for example
                    // byte 0x0A becomes " 0x0a", since toHexString gives lowercase without leading
                    // zeros.
                    if ((buffer.getBytes()[i] & 0xFF) < 0x10) {
                        dump.append('0');
                    }
                    dump.append(Integer.toHexString(buffer.getBytes()[i] & 0xFF));
                }
                dump.append(" ]");
                log.full(dump.toString());
            }
            // we have some data in buffer so let's send it
            if (buffer.getSize() > 0 && processor.isConnected()) {
                TrCmdKb cmd = new TrCmdKb();
                Kb kb = (Kb) cmd.getPayload();
                kb.deviceId = processor.deviceId;
                // The payload holds a reference to the shared buffer itself, and it is detached
                // again after the send attempt below.
                kb.data = buffer;
                try {
                    if (!disableKeyboard) {
                        processor.send(cmd);
                    }
                    // This is skipped when send throws, so after an IOException the same bytes
                    // stay queued and are resent, with new ones appended, on the next flush.
                    buffer.setSize(0);
                } catch (IOException ioe) {
                    log.error("Unbale to send KB data!", ioe);
                }
                kb.data = null;
            }
        } else {
            // Without flush the generated codes stay in buffer for a later flushing call, such as
            // the release step of a type action or the last key of sendKeys.
            if (res && log.isFullDebugEnabled()) {
                StringBuffer dump = new StringBuffer(key.toString());
                dump.append("->RAWKEY[");
                for (int i = 0; i < buffer.getSize(); i++) {
                    dump.append(" 0x");
                    if ((buffer.getBytes()[i] & 0xFF) < 0x10) {
                        dump.append('0');
                    }
                    dump.append(Integer.toHexString(buffer.getBytes()[i] & 0xFF));
                }
                dump.append(" ] delayed!");
                log.full(dump.toString());
            }
        }
        return res;
    }

    /**
     * Returning false makes send return false before any state change, for keys this
     * implementation cannot produce.
     */
    protected abstract boolean isKeyValid(Key key);

    /**
     * Generates scancodes for this key (with respect for linked key states and
     * modifiers)
     * 
     * @param toSend
     *            - key, that should be send
     * @param dst
     *            - buffer to be filled with resulting scan codes
     * @return whether scan codes were generated
     */

    protected abstract boolean generate(Key toSend, ByteBuffer dst);

    /**
     * An empty hook that subclasses may override, with no caller among the methods shown.
     */
    protected void onProcess() {

    }

    // ###### CONVERSION Section #######

    public static Key convert(KeyEvent src) {
        // Produces action 1 for KEY_PRESSED and 2 for KEY_RELEASED, matching the press and release
        // cases in send. No event maps to the type action 3.
        int action = 0;
        switch (src.getID()) {
        case KeyEvent.KEY_PRESSED:
            action = 1;
            break;
        case KeyEvent.KEY_RELEASED:
            action = 2;
            break;
        case KeyEvent.KEY_TYPED:
            return null;
        default:
            return null;
        }

        // modifier bits: ctrl=1, alt=2, altgr=4, shift=8, win=0x10
        int modifiers = 0;
        // For example, Ctrl and Shift held together give 1 | 8 = 9.
        if ((src.getModifiersEx() & KeyEvent.SHIFT_DOWN_MASK) != 0) {
            modifiers |= 8;
        }
        if ((src.getModifiersEx() & KeyEvent.ALT_DOWN_MASK) != 0) {
            modifiers |= 2;
        }
        if ((src.getModifiersEx() & KeyEvent.CTRL_DOWN_MASK) != 0) {
            modifiers |= 1;
        }
        if ((src.getModifiersEx() & KeyEvent.META_DOWN_MASK) != 0) {
            modifiers |= 0x10;
        }
        if ((src.getModifiersEx() & KeyEvent.ALT_GRAPH_DOWN_MASK) != 0) {
            modifiers |= 4;
        }

        int kc = src.getKeyCode();
        // Letters use consecutive codes starting at 6, so VK_C becomes 6 + 2 = 8.
        if (kc >= KeyEvent.VK_A && kc <= KeyEvent.VK_Z) {
            return new Key(action, modifiers, 6 + (kc - KeyEvent.VK_A));
        }

        switch (src.getKeyCode()) {
        case KeyEvent.VK_ENTER:
            return new Key(action, modifiers, 42);
        case KeyEvent.VK_BACK_SPACE:
            return new Key(action, modifiers, 44);
        case KeyEvent.VK_TAB:
            return new Key(action, modifiers, 45);
        case KeyEvent.VK_CANCEL:
            return new Key(action, modifiers, 158);
        case KeyEvent.VK_CLEAR:
            return new Key(action, modifiers, 159);
        case KeyEvent.VK_PAUSE:
            return new Key(action, modifiers, 75);
        case KeyEvent.VK_CAPS_LOCK:
            return new Key(action, modifiers, 59);
        case KeyEvent.VK_ESCAPE:
            return new Key(action, modifiers, 43);
        case KeyEvent.VK_SPACE:
            return new Key(action, modifiers, 46);
        case KeyEvent.VK_PAGE_UP:
            return new Key(action, modifiers, 78);
        case KeyEvent.VK_PAGE_DOWN:
            return new Key(action, modifiers, 81);
        case KeyEvent.VK_END:
            return new Key(action, modifiers, 80);
        case KeyEvent.VK_HOME:
            return new Key(action, modifiers, 77);
        case KeyEvent.VK_LEFT:
            return new Key(action, modifiers, 83);
        case KeyEvent.VK_UP:
            return new Key(action, modifiers, 85);
        case KeyEvent.VK_RIGHT:
            return new Key(action, modifiers, 82);
        case KeyEvent.VK_DOWN:
            return new Key(action, modifiers, 84);
        case KeyEvent.VK_COMMA:
            return new Key(action, modifiers, 56);
        case KeyEvent.VK_MINUS:
            // The shift bit is cleared here and for equals and the bracket and backslash keys, so
            // these Keys never carry Shift from the event.
            return new Key(action, modifiers & ~8, 47);
        case KeyEvent.VK_PERIOD:
            return new Key(action, modifiers, 57);
        case KeyEvent.VK_SLASH:
            return new Key(action, modifiers, 58);
        case KeyEvent.VK_SEMICOLON:
            return new Key(action, modifiers, 53);
        case KeyEvent.VK_0:
            return new Key(action, modifiers, 41);
        case KeyEvent.VK_1:
            return new Key(action, modifiers, 32);
        case KeyEvent.VK_2:
            return new Key(action, modifiers, 33);
        case KeyEvent.VK_3:
            return new Key(action, modifiers, 34);
        case KeyEvent.VK_4:
            return new Key(action, modifiers, 35);
        case KeyEvent.VK_5:
            return new Key(action, modifiers, 36);
        case KeyEvent.VK_6:
            return new Key(action, modifiers, 37);
        case KeyEvent.VK_7:
            return new Key(action, modifiers, 38);
        case KeyEvent.VK_8:
            return new Key(action, modifiers, 39);
        case KeyEvent.VK_9:
            return new Key(action, modifiers, 40);
        case KeyEvent.VK_NUMPAD0:
            return new Key(action, modifiers, 101);
        case KeyEvent.VK_NUMPAD1:
            return new Key(action, modifiers, 92);
        case KeyEvent.VK_NUMPAD2:
            return new Key(action, modifiers, 93);
        case KeyEvent.VK_NUMPAD3:
            return new Key(action, modifiers, 94);
        case KeyEvent.VK_NUMPAD4:
            return new Key(action, modifiers, 95);
        case KeyEvent.VK_NUMPAD5:
            return new Key(action, modifiers, 96);
        case KeyEvent.VK_NUMPAD6:
            return new Key(action, modifiers, 97);
        case KeyEvent.VK_NUMPAD7:
            return new Key(action, modifiers, 98);
        case KeyEvent.VK_NUMPAD8:
            return new Key(action, modifiers, 99);
        case KeyEvent.VK_NUMPAD9:
            return new Key(action, modifiers, 100);
        case KeyEvent.VK_MULTIPLY:
            return new Key(action, modifiers, 88);
        case KeyEvent.VK_ADD:
            return new Key(action, modifiers, 90);
        case KeyEvent.VK_SEPARATOR:
            if (log.isInfoEnabled())
                log.info("Not Tested Conversion! javaKey=" + src.toString());
            return new Key(action, modifiers, 162);
        case KeyEvent.VK_SUBTRACT:
            return new Key(action, modifiers, 89);
        case KeyEvent.VK_DECIMAL:
            return new Key(action, modifiers, 102);
        case KeyEvent.VK_DIVIDE:
            return new Key(action, modifiers, 87);
        case KeyEvent.VK_DELETE:
            if (log.isInfoEnabled())
                log.info("Not Tested Conversion! javaKey=" + src.toString());
            // VK_DELETE has its own code, between Page Up (78) and End (80).
            return new Key(action, modifiers, 79);
        case KeyEvent.VK_F1:
            return new Key(action, modifiers, 60);
        case KeyEvent.VK_F2:
            return new Key(action, modifiers, 61);
        case KeyEvent.VK_F3:
            return new Key(action, modifiers, 62);
        case KeyEvent.VK_F4:
            return new Key(action, modifiers, 63);
        case KeyEvent.VK_F5:
            return new Key(action, modifiers, 64);
        case KeyEvent.VK_F6:
            return new Key(action, modifiers, 65);
        case KeyEvent.VK_F7:
            return new Key(action, modifiers, 66);
        case KeyEvent.VK_F8:
            return new Key(action, modifiers, 67);
        case KeyEvent.VK_F9:
            return new Key(action, modifiers, 68);
        case KeyEvent.VK_F10:
            return new Key(action, modifiers, 69);
        case KeyEvent.VK_F11:
            return new Key(action, modifiers, 70);
        case KeyEvent.VK_F12:
            return new Key(action, modifiers, 71);
        case KeyEvent.VK_F13:
            return new Key(action, modifiers, 107);
        case KeyEvent.VK_F14:
            return new Key(action, modifiers, 108);
        case KeyEvent.VK_F15:
            return new Key(action, modifiers, 109);
        case KeyEvent.VK_F16:
            return new Key(action, modifiers, 110);
        case KeyEvent.VK_F17:
            return new Key(action, modifiers, 111);
        case KeyEvent.VK_F18:
            return new Key(action, modifiers, 112);
        case KeyEvent.VK_F19:
            return new Key(action, modifiers, 113);
        case KeyEvent.VK_F20:
            return new Key(action, modifiers, 114);
        case KeyEvent.VK_F21:
            return new Key(action, modifiers, 115);
        case KeyEvent.VK_F22:
            return new Key(action, modifiers, 116);
        case KeyEvent.VK_F23:
            return new Key(action, modifiers, 117);
        case KeyEvent.VK_F24:
            return new Key(action, modifiers, 118);
        case KeyEvent.VK_NUM_LOCK:
            return new Key(action, modifiers, 86);
        case KeyEvent.VK_SCROLL_LOCK:
            return new Key(action, modifiers, 73);
        case KeyEvent.VK_SHIFT:
            // Any location other than left, including standard or unknown, maps to the right-hand
            // code 173. The key's own modifier bit is removed from the event modifiers.
            if (src.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT) {
                return new Key(action, modifiers & ~8, 169);
            } else {
                return new Key(action, modifiers & ~8, 173);
            }
        case KeyEvent.VK_CONTROL:
            if (src.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT) {
                return new Key(action, modifiers & ~1, 168);
            } else {
                return new Key(action, modifiers & ~1, 172);
            }
        case KeyEvent.VK_ALT:
            if (src.getKeyLocation() == KeyEvent.KEY_LOCATION_LEFT) {
                return new Key(action, modifiers & ~2, 170);
            } else {
                return new Key(action, modifiers & ~2, 174);
            }
        case KeyEvent.VK_BACK_QUOTE:
            return new Key(action, modifiers, 55);
        case KeyEvent.VK_QUOTE:
            return new Key(action, modifiers, 54);
        case KeyEvent.VK_EQUALS:
            return new Key(action, modifiers & ~8, 48);
        case KeyEvent.VK_OPEN_BRACKET:
            return new Key(action, modifiers & ~8, 49);
        case KeyEvent.VK_CLOSE_BRACKET:
            return new Key(action, modifiers & ~8, 50);
        case KeyEvent.VK_BACK_SLASH:
            return new Key(action, modifiers & ~8, 51);
        case KeyEvent.VK_PRINTSCREEN:
            return new Key(action, modifiers, 72);
        case KeyEvent.VK_INSERT:
            return new Key(action, modifiers, 76);
        case KeyEvent.VK_HELP:
            return new Key(action, modifiers, 120);
        // The keypad arrows reuse the numpad digit codes: up is 99 like NUMPAD8, down 93 like
        // NUMPAD2, left 95 like NUMPAD4 and right 97 like NUMPAD6.
        case KeyEvent.VK_KP_UP:
            return new Key(action, modifiers, 99);
        case KeyEvent.VK_KP_DOWN:
            return new Key(action, modifiers, 93);
        case KeyEvent.VK_KP_LEFT:
            return new Key(action, modifiers, 95);
        case KeyEvent.VK_KP_RIGHT:
            return new Key(action, modifiers, 97);

        // characters produced with shift
        case KeyEvent.VK_AMPERSAND:
            // Shifted symbols force the shift bit and reuse the base key's code, so ampersand
            // becomes code 38, the same as VK_7, with modifier bit 8 set.
            return new Key(action, modifiers | 8, 38);
        case KeyEvent.VK_ASTERISK:
            return new Key(action, modifiers | 8, 39);
        case KeyEvent.VK_QUOTEDBL:
            return new Key(action, modifiers | 8, 54);
        case KeyEvent.VK_AT:
            return new Key(action, modifiers | 8, 33);
        case KeyEvent.VK_CIRCUMFLEX:
            return new Key(action, modifiers | 8, 37);
        case KeyEvent.VK_COLON:
            return new Key(action, modifiers | 8, 53);
        case KeyEvent.VK_DOLLAR:
            return new Key(action, modifiers | 8, 35);
        case KeyEvent.VK_EXCLAMATION_MARK:
            return new Key(action, modifiers | 8, 32);
        // Returning null here makes send(KeyEvent) log a conversion error and return false.
        case KeyEvent.VK_EURO_SIGN:
            if (log.isInfoEnabled())
                log.info("Not Implemented Conversion! javaKey=" + src.toString());
            return null;
        case KeyEvent.VK_GREATER:
            return new Key(action, modifiers | 8, 57);
        case KeyEvent.VK_BRACELEFT:
            return new Key(action, modifiers | 8, 49);
        case KeyEvent.VK_BRACERIGHT:
            return new Key(action, modifiers | 8, 50);
        case KeyEvent.VK_LEFT_PARENTHESIS:
            return new Key(action, modifiers | 8, 40);
        case KeyEvent.VK_LESS:
            return new Key(action, modifiers | 8, 56);
        case KeyEvent.VK_NUMBER_SIGN:
            return new Key(action, modifiers | 8, 34);
        case KeyEvent.VK_PLUS:
            return new Key(action, modifiers | 8, 48);
        case KeyEvent.VK_RIGHT_PARENTHESIS:
            return new Key(action, modifiers | 8, 41);
        case KeyEvent.VK_UNDERSCORE:
            return new Key(action, modifiers | 8, 47);

        // These editing and command keys keep the event modifiers unchanged and use codes in the
        // 123 to 129 range, except Props at 166.
        case KeyEvent.VK_STOP:
            return new Key(action, modifiers, 123);
        case KeyEvent.VK_AGAIN:
            return new Key(action, modifiers, 124);
        case KeyEvent.VK_PROPS:
            return new Key(action, modifiers, 166);
        case KeyEvent.VK_UNDO:
            return new Key(action, modifiers, 125);
        case KeyEvent.VK_COPY:
            return new Key(action, modifiers, 127);
        case KeyEvent.VK_PASTE:
            return new Key(action, modifiers, 128);
        case KeyEvent.VK_FIND:
            return new Key(action, modifiers, 129);
        case KeyEvent.VK_CUT:
            return new Key(action, modifiers, 126);

        default:
            // Unmapped key codes end at the null return below, which send(KeyEvent) reports as a
            // failed conversion.
            if (log.isInfoEnabled())
                log.info("Not Implemented Conversion! javaKey=" + src.toString());
            break;
        }

        return null;
    }
}
