/*
 * Shows a non-modal dialog where the user ticks Ctrl, Alt and Shift, picks a key from a fixed
 * table, and sends that keystroke to a terminal emulation. The outer dialog holds the emulation
 * and the resource bundle. The inner panel builds the controls, reads their texts from that
 * bundle, and uses item and action listeners to keep a read-only field in step with the chosen
 * combination. On Send it turns the choice into a modifier mask and a character, then passes a
 * key-pressed event to the emulation, plus a key-typed event for keys that are not action keys.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.help.HelpHandler;
import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.sshtools.terminal.ITerminalEmulation;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.TitledBorder;

public class SendKeyStrokeDialog extends JDialog {
	/**
	 * Loaded for the language in the application settings when the dialog is built; the inner
	 * panel reads this field each time it sets its texts, so replacing it changes what the next
	 * refresh shows.
	 */
	private SCPropertyResourceBundle bundle = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());
	private SendKeyStrokePanel sendkeystrokePanel;
	private ITerminalEmulation emulation;

	public SendKeyStrokeDialog(Frame parent, String title, HelpHandler helpHandler,
			ITerminalEmulation emulation) throws HeadlessException {
		// The false flag makes the dialog non-modal, so the terminal window stays usable while
		// keystrokes are sent from here.
		super(parent, title, false);
		this.emulation = emulation;
		sendkeystrokePanel = new SendKeyStrokePanel();
		Container dialogPaneContentPane = getContentPane();
		dialogPaneContentPane.add(sendkeystrokePanel);
		// Packing first gives the dialog its preferred size, which setLocationRelativeTo needs;
		// with a null argument the packed dialog is centred on the screen.
		pack();
		setLocationRelativeTo(null);
		//dispose the dialog on close
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		//disable resizing of the dialog
		this.setResizable(false);
	}

	/**
	 * Swaps in the given bundle before asking the panel to refresh, because the panel's lookups
	 * read the outer bundle field; refreshing first would re-apply the old texts.
	 */
	void setComponentText(SCPropertyResourceBundle bundle) {//use fresh bundle
		this.bundle = bundle;
		sendkeystrokePanel.setComponentText();
	}

	/**
	 * One entry of the key table: the AWT virtual key code used as the event key code, the name
	 * shown in the combo box and text field, and the character the key produces.
	 */
	private static class CharWrapper {
		int keyCode;
		char character;
		String name;

		CharWrapper(int keyCode, String name, char character) {
			this.character = character;
			this.keyCode = keyCode;
			this.name = name;
		}

		/**
		 * For keys that produce no character, such as function or lock keys, the character is 0.
		 */
		CharWrapper(int keyCode, String name) {
			this(keyCode, name, (char)0);
		}
	}

	/**
	 * Panel to contain the Send Key Stroke controls
	 * 
	 */
	private class SendKeyStrokePanel extends JPanel implements ActionListener {
		JTextField keyCombination;
		JCheckBox CtrlBox;
		JCheckBox AltBox;
		JCheckBox ShiftBox;
		JComboBox keyCodes;
		JButton sendButton;
		JButton clearButton;
		JButton cancelButton;
		JLabel keyCombLabel;
		JLabel keyCodeLabel;
		TitledBorder titledBorder;
		/**
		 * Entries are added to the combo box in this order, so a combo index is also an index into
		 * this array; generateText and actionPerformed rely on that. Entry 0, None, means no key
		 * is chosen and keeps Send disabled.
		 */
		CharWrapper[] characters = { new CharWrapper(KeyEvent.VK_UNDEFINED  , "None", (char)0), new CharWrapper(KeyEvent.VK_0  , "0", '0'), new CharWrapper(KeyEvent.VK_1  , "1", '1'), new CharWrapper(KeyEvent.VK_2  , "2", '2'), new CharWrapper(KeyEvent.VK_3  , "3", '3'), new CharWrapper(KeyEvent.VK_4  , "4", '4'), new CharWrapper(KeyEvent.VK_5  , "5", '5'), new CharWrapper(KeyEvent.VK_6  , "6", '6'), new CharWrapper(KeyEvent.VK_7  , "7", '7'), new CharWrapper(KeyEvent.VK_8  , "8", '8'), new CharWrapper(KeyEvent.VK_9  , "9", '9'), new CharWrapper(KeyEvent.VK_A  , "A", 'A'), new CharWrapper(KeyEvent.VK_ACCEPT  , "Accept"), new CharWrapper(KeyEvent.VK_ADD  , "NumPad +", '+'), new CharWrapper(KeyEvent.VK_AGAIN  , "Again"), new CharWrapper(KeyEvent.VK_ALL_CANDIDATES  , "All Candidates"), new CharWrapper(KeyEvent.VK_ALPHANUMERIC  , "Alphanumeric"), new CharWrapper(KeyEvent.VK_ALT  , "Alt"), new CharWrapper(KeyEvent.VK_ALT_GRAPH  , "Alt Graph"), new CharWrapper(KeyEvent.VK_AMPERSAND  , "Ampersand &", '&'), new CharWrapper(KeyEvent.VK_ASTERISK  , "Asterisk *", '*'), new CharWrapper(KeyEvent.VK_AT  , "At @", '@'), new CharWrapper(KeyEvent.VK_B  , "B", 'B'), new CharWrapper(KeyEvent.VK_BACK_QUOTE  , "Back Quote `", '`'), new CharWrapper(KeyEvent.VK_BACK_SLASH  , "Back Slash \\", '\\'), new CharWrapper(KeyEvent.VK_BACK_SPACE  , "Backspace", '\b'), new CharWrapper(KeyEvent.VK_BRACELEFT  , "Brace Left {", '{'), new CharWrapper(KeyEvent.VK_BRACERIGHT  , "Brace Right }", '}'), new CharWrapper(KeyEvent.VK_C  , "C", 'C'), new CharWrapper(KeyEvent.VK_CANCEL  , "Cancel", '\u0018'), new CharWrapper(KeyEvent.VK_CAPS_LOCK  , "Caps Lock"), new CharWrapper(KeyEvent.VK_CIRCUMFLEX  , "Circumflex ^", '^'), new CharWrapper(KeyEvent.VK_CLOSE_BRACKET  , "Close Bracket ]", ']'), new CharWrapper(KeyEvent.VK_CODE_INPUT  , "Code Input"), new CharWrapper(KeyEvent.VK_COLON  , "Colon :", ':'), new CharWrapper(KeyEvent.VK_COMMA  , "Comma ,", ','), new CharWrapper(KeyEvent.VK_CONTROL  , "Ctrl"), new CharWrapper(KeyEvent.VK_CONVERT  , "Convert"), new CharWrapper(KeyEvent.VK_COPY  , "Copy"), new CharWrapper(KeyEvent.VK_CUT  , "Cut"), new CharWrapper(KeyEvent.VK_D  , "D", 'D'), new CharWrapper(KeyEvent.VK_DECIMAL  , "Decimal .", '.'), new CharWrapper(KeyEvent.VK_DELETE  , "Delete", '\u007F'), new CharWrapper(KeyEvent.VK_DIVIDE  , "Divide /", '/'), new CharWrapper(KeyEvent.VK_DOLLAR  , "Dollar $", '$'), new CharWrapper(KeyEvent.VK_DOWN  , "Numpad Down"), new CharWrapper(KeyEvent.VK_E  , "E", 'E'), new CharWrapper(KeyEvent.VK_END  , "End"), new CharWrapper(KeyEvent.VK_ENTER   , "Enter", '\n'), new CharWrapper(KeyEvent.VK_EQUALS  , "Equals =", '='), new CharWrapper(KeyEvent.VK_ESCAPE  , "Escape", '\u001b'), new CharWrapper(KeyEvent.VK_EURO_SIGN  , "Euro Sign €", '€'), new CharWrapper(KeyEvent.VK_EXCLAMATION_MARK  , "Exclamation Mark !", '!'), new CharWrapper(KeyEvent.VK_F  , "F", 'F'), new CharWrapper(KeyEvent.VK_F1  , "F1"), new CharWrapper(KeyEvent.VK_F10  , "F10"), new CharWrapper(KeyEvent.VK_F11  , "F11"), new CharWrapper(KeyEvent.VK_F12  , "F12"), new CharWrapper(KeyEvent.VK_F13  , "F13"), new CharWrapper(KeyEvent.VK_F14  , "F14"), new CharWrapper(KeyEvent.VK_F15  , "F15"), new CharWrapper(KeyEvent.VK_F16  , "F16"), new CharWrapper(KeyEvent.VK_F17  , "F17"), new CharWrapper(KeyEvent.VK_F18  , "F18"), new CharWrapper(KeyEvent.VK_F19  , "F19"), new CharWrapper(KeyEvent.VK_F2  , "F2"), new CharWrapper(KeyEvent.VK_F20  , "F20"), new CharWrapper(KeyEvent.VK_F21  , "F21"), new CharWrapper(KeyEvent.VK_F22  , "F22"), new CharWrapper(KeyEvent.VK_F23  , "F23"), new CharWrapper(KeyEvent.VK_F24  , "F24"), new CharWrapper(KeyEvent.VK_F3  , "F3"), new CharWrapper(KeyEvent.VK_F4  , "F4"), new CharWrapper(KeyEvent.VK_F5  , "F5"), new CharWrapper(KeyEvent.VK_F6  , "F6"), new CharWrapper(KeyEvent.VK_F7  , "F7"), new CharWrapper(KeyEvent.VK_F8  , "F8"), new CharWrapper(KeyEvent.VK_F9  , "F9"), new CharWrapper(KeyEvent.VK_FINAL  , "Final"), new CharWrapper(KeyEvent.VK_FIND  , "Find"), new CharWrapper(KeyEvent.VK_FULL_WIDTH  , "Full-Width"), new CharWrapper(KeyEvent.VK_G  , "G", 'G'), new CharWrapper(KeyEvent.VK_GREATER  , "Greater >", '>'), new CharWrapper(KeyEvent.VK_H  , "H", 'H'), new CharWrapper(KeyEvent.VK_HALF_WIDTH  , "Half-Width"), new CharWrapper(KeyEvent.VK_HELP  , "Help"), new CharWrapper(KeyEvent.VK_HIRAGANA  , "Hiragana"), new CharWrapper(KeyEvent.VK_HOME  , "Home"), new CharWrapper(KeyEvent.VK_I  , "I", 'I'), new CharWrapper(KeyEvent.VK_INPUT_METHOD_ON_OFF  , "Input Method On/Off"), new CharWrapper(KeyEvent.VK_INSERT  , "Insert"), new CharWrapper(KeyEvent.VK_INVERTED_EXCLAMATION_MARK  , "Inverted Exclamation Mark ¡", '¡'), new CharWrapper(KeyEvent.VK_J  , "J", 'J'), new CharWrapper(KeyEvent.VK_JAPANESE_HIRAGANA  , "Japanese Hiragana"), new CharWrapper(KeyEvent.VK_JAPANESE_KATAKANA  , "Japanese Katakana"), new CharWrapper(KeyEvent.VK_JAPANESE_ROMAN  , "Japanese Roman"), new CharWrapper(KeyEvent.VK_K  , "K", 'K'), new CharWrapper(KeyEvent.VK_KANA  , "Kana"), new CharWrapper(KeyEvent.VK_KANA_LOCK  , "Kana Lock"), new CharWrapper(KeyEvent.VK_KANJI  , "Kanji"), new CharWrapper(KeyEvent.VK_KATAKANA  , "Katakana"), new CharWrapper(KeyEvent.VK_KP_DOWN  , "KeyPad Down"), new CharWrapper(KeyEvent.VK_KP_LEFT  , "KeyPad Left"), new CharWrapper(KeyEvent.VK_KP_RIGHT  , "KeyPad Right"), new CharWrapper(KeyEvent.VK_KP_UP  , "KeyPad Up"), new CharWrapper(KeyEvent.VK_L  , "L", 'L'), new CharWrapper(KeyEvent.VK_LEFT  , "Numpad Left"), new CharWrapper(KeyEvent.VK_LEFT_PARENTHESIS  , "Left Parenthesis (", '('), new CharWrapper(KeyEvent.VK_LESS  , "Less <", '<'), new CharWrapper(KeyEvent.VK_M  , "M", 'M'), new CharWrapper(KeyEvent.VK_META  , "Meta"), new CharWrapper(KeyEvent.VK_MINUS  , "Minus -", '-'), new CharWrapper(KeyEvent.VK_MODECHANGE  , "Mode Change"), new CharWrapper(KeyEvent.VK_MULTIPLY  , "Multiply *", '*'), new CharWrapper(KeyEvent.VK_N  , "N", 'N'), new CharWrapper(KeyEvent.VK_NONCONVERT  , "No Convert"), new CharWrapper(KeyEvent.VK_NUM_LOCK  , "Num Lock"), new CharWrapper(KeyEvent.VK_NUMBER_SIGN  , "Number Sign #", '#'), new CharWrapper(KeyEvent.VK_NUMPAD0  , "NumPad 0", '0'), new CharWrapper(KeyEvent.VK_NUMPAD1  , "NumPad 1", '1'), new CharWrapper(KeyEvent.VK_NUMPAD2  , "NumPad 2", '2'), new CharWrapper(KeyEvent.VK_NUMPAD3  , "NumPad 3", '3'), new CharWrapper(KeyEvent.VK_NUMPAD4  , "NumPad 4", '4'), new CharWrapper(KeyEvent.VK_NUMPAD5  , "NumPad 5", '5'), new CharWrapper(KeyEvent.VK_NUMPAD6  , "NumPad 6", '6'), new CharWrapper(KeyEvent.VK_NUMPAD7  , "NumPad 7", '7'), new CharWrapper(KeyEvent.VK_NUMPAD8  , "NumPad 8", '8'), new CharWrapper(KeyEvent.VK_NUMPAD9  , "NumPad 9", '9'), new CharWrapper(KeyEvent.VK_O  , "O", 'O'), new CharWrapper(KeyEvent.VK_OPEN_BRACKET  , "Open Bracket [", '['), new CharWrapper(KeyEvent.VK_P  , "P", 'P'), new CharWrapper(KeyEvent.VK_PAGE_DOWN  , "Page Down"), new CharWrapper(KeyEvent.VK_PAGE_UP  , "Page Up"), new CharWrapper(KeyEvent.VK_PASTE  , "Paste"), new CharWrapper(KeyEvent.VK_PAUSE  , "Pause"), new CharWrapper(KeyEvent.VK_PERIOD  , "Period .", '.'), new CharWrapper(KeyEvent.VK_PLUS  , "Plus +", '+'), new CharWrapper(KeyEvent.VK_PREVIOUS_CANDIDATE  , "Previous Candidate"), new CharWrapper(KeyEvent.VK_PRINTSCREEN  , "Print Screen"), new CharWrapper(KeyEvent.VK_PROPS  , "Props"), new CharWrapper(KeyEvent.VK_Q  , "Q", 'Q'), new CharWrapper(KeyEvent.VK_QUOTE  , "Quote '", '\''), new CharWrapper(KeyEvent.VK_QUOTEDBL  , "Double Quote \"", '"'), new CharWrapper(KeyEvent.VK_R  , "R", 'R'), new CharWrapper(KeyEvent.VK_RIGHT  , "Right"), new CharWrapper(KeyEvent.VK_RIGHT_PARENTHESIS  , "Right Paranthesis )", ')'), new CharWrapper(KeyEvent.VK_ROMAN_CHARACTERS  , "Roman Characters"), new CharWrapper(KeyEvent.VK_S  , "S", 'S'), new CharWrapper(KeyEvent.VK_SCROLL_LOCK  , "Scroll Lock"), new CharWrapper(KeyEvent.VK_SEMICOLON  , "Semicolon ;", ';'), new CharWrapper(KeyEvent.VK_SHIFT  , "Shift"), new CharWrapper(KeyEvent.VK_SLASH  , "Slash /", '/'), new CharWrapper(KeyEvent.VK_SPACE  , "Space ", ' '), new CharWrapper(KeyEvent.VK_STOP  , "Stop"), new CharWrapper(KeyEvent.VK_SUBTRACT  , "Subtract -", '-'), new CharWrapper(KeyEvent.VK_T  , "T", 'T'), new CharWrapper(KeyEvent.VK_TAB  , "Tab", '\t'), new CharWrapper(KeyEvent.VK_U  , "U", 'U'), new CharWrapper(KeyEvent.VK_UNDERSCORE  , "Underscore _", '_'), new CharWrapper(KeyEvent.VK_UNDO  , "Undo"), new CharWrapper(KeyEvent.VK_UP  , "Numpad Up"), new CharWrapper(KeyEvent.VK_V  , "V", 'V'), new CharWrapper(KeyEvent.VK_W  , "W", 'W'), new CharWrapper(KeyEvent.VK_X  , "X", 'X'), new CharWrapper(KeyEvent.VK_Y  , "Y", 'Y'), new CharWrapper(KeyEvent.VK_Z  , "Z", 'Z') };

		SendKeyStrokePanel() {
			super();
			keyCombination = new JTextField();
			CtrlBox = new JCheckBox();
			AltBox = new JCheckBox();
			ShiftBox = new JCheckBox();
			keyCodes = new JComboBox();
			sendButton = new JButton();
			clearButton = new JButton();
			cancelButton = new JButton();
			keyCombLabel = new JLabel();
			keyCodeLabel = new JLabel();
			initComponents();
		}

		/**
		 * Lays the panel out in four rows of one column: the keystroke label, the read-only
		 * combination field, a bordered box with the modifier check boxes above the key list, and
		 * the button row.
		 */
		private void initComponents() {
			GridBagConstraints gridBagConstraints = new GridBagConstraints();
			setLayout(new GridBagLayout());
			gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
			gridBagConstraints.insets = new Insets(10, 6, 2, 6);
			add(keyCombLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.BOTH;
			gridBagConstraints.insets = new Insets(0, 6, 0, 6);
			// The field only displays what generateText builds; the user cannot type a combination
			// into it.
			keyCombination.setEditable(false);
			keyCombination.setBackground(Color.white);
			add(keyCombination, gridBagConstraints);

			JPanel panel = new JPanel(new GridBagLayout());

			panel.setBorder(BorderFactory.createTitledBorder(BorderFactory.createLineBorder(Color.gray), ""));
			JPanel keysPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 20, 0));
			JPanel codesPanel = new JPanel(new GridBagLayout());
			keysPanel.add(CtrlBox);
			keysPanel.add(AltBox);
			keysPanel.add(ShiftBox);
			// The combo box is filled before any listener is attached below, so adding the items
			// does not run generateText.
			populateComboBox();

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 0;
			gridBagConstraints.anchor = GridBagConstraints.SOUTHWEST;
			gridBagConstraints.insets = new Insets(2, 0, 2, 0);
			codesPanel.add(keyCodeLabel, gridBagConstraints);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 1;
			gridBagConstraints.fill = GridBagConstraints.HORIZONTAL;
			gridBagConstraints.insets = new Insets(0, 0, 0, 0);
			codesPanel.add(keyCodes, gridBagConstraints);

			// The box is switched to BorderLayout before anything is added to it, so the modifier
			// row sits in the centre and the key list below it.
			panel.setLayout(new BorderLayout());
			panel.add(keysPanel, BorderLayout.CENTER);
			panel.add(codesPanel, BorderLayout.SOUTH);

			gridBagConstraints = new GridBagConstraints();
			gridBagConstraints.gridx = 0;
			gridBagConstraints.gridy = 2;
			gridBagConstraints.gridwidth = 1;
			gridBagConstraints.weightx = 1.0;
			gridBagConstraints.weighty = 0.0;
			gridBagConstraints.insets = new Insets(5, 6, 5, 6);
			add(panel, gridBagConstraints);

			JPanel buttonPanel = new JPanel();
			buttonPanel.add(sendButton);
			buttonPanel.add(clearButton);
			buttonPanel.add(cancelButton);
			// The constraints object from the previous row is reused, so this row keeps gridx 0
			// and the same insets and only changes row, weights and anchor.
			gridBagConstraints.gridy = 3;
			gridBagConstraints.weightx = 0.0;
			gridBagConstraints.weighty = 0.0;
			gridBagConstraints.anchor = GridBagConstraints.EAST;
			add(buttonPanel, gridBagConstraints);

			// Ticking a modifier and picking a key both rebuild the combination text, so the field
			// and the Send button follow the current choice.
			ItemListener iListener = new ItemListener() {
				public void itemStateChanged(ItemEvent ie) {
					generateText();
				}
			};
			ActionListener aListener = new ActionListener() {
				public void actionPerformed(ActionEvent ae) {
					generateText();
				}
			};
			keyCodes.addActionListener(aListener);
			CtrlBox.addItemListener(iListener);
			AltBox.addItemListener(iListener);
			ShiftBox.addItemListener(iListener);
			// The panel itself handles the three buttons and tells them apart by event source in
			// actionPerformed.
			sendButton.addActionListener(this);
			clearButton.addActionListener(this);
			cancelButton.addActionListener(this);
			sendButton.setEnabled(false);
			
			// Texts and fonts are set here, inside the panel constructor, so the dialog is packed
			// with its real texts; resetPanel then starts with no modifiers, None selected and
			// Send disabled.
			setComponentText();
			resetPanel();
		}

		/**
		 * Re-reads every label and button text from the current outer bundle and then re-applies
		 * the GUI font, so it serves both first setup and a language change.
		 */
		void setComponentText() {
			keyCombLabel.setText(bundle.getString("sendkeystroke.label.keystroke.text"));
			keyCodeLabel.setText(bundle.getString("sendkeystroke.label.keycode.text"));

			CtrlBox.setText(bundle.getString("sendkeystroke.box.ctrl"));
			AltBox.setText(bundle.getString("sendkeystroke.box.alt"));
			ShiftBox.setText(bundle.getString("sendkeystroke.box.shift"));
			sendButton.setText(bundle.getString("sendkeystroke.button.send"));
			clearButton.setText(bundle.getString("sendkeystroke.button.clear"));
			cancelButton.setText(bundle.getString("sendkeystroke.button.cancel"));
			if(titledBorder!= null)
				titledBorder.setTitle(bundle.getString("sendkeystroke.border.title"));
			setComponentFont(ApplicationSettings.getFontGUI());
		}
		
		/**
		 * Changes only the font family of each control; style and size are taken from the
		 * control's current font, so any style or size already set is kept.
		 */
		void setComponentFont(String fontName) {
			keyCombLabel.setFont(new Font(fontName, keyCombLabel.getFont().getStyle(), keyCombLabel.getFont().getSize()));
			keyCodeLabel.setFont(new Font(fontName, keyCodeLabel.getFont().getStyle(), keyCodeLabel.getFont().getSize()));
			CtrlBox.setFont(new Font(fontName, CtrlBox.getFont().getStyle(), CtrlBox.getFont().getSize()));
			AltBox.setFont(new Font(fontName, AltBox.getFont().getStyle(), AltBox.getFont().getSize()));
			ShiftBox.setFont(new Font(fontName, ShiftBox.getFont().getStyle(), ShiftBox.getFont().getSize()));
			sendButton.setFont(new Font(fontName, sendButton.getFont().getStyle(), sendButton.getFont().getSize()));
			clearButton.setFont(new Font(fontName, clearButton.getFont().getStyle(), clearButton.getFont().getSize()));
			cancelButton.setFont(new Font(fontName, cancelButton.getFont().getStyle(), cancelButton.getFont().getSize()));
			if(titledBorder!= null)
				titledBorder.setTitleFont(new Font(fontName, titledBorder.getTitleFont().getStyle(), titledBorder.getTitleFont().getSize()));
		}

		void populateComboBox() {
			for (int i = 0; i < characters.length; i++) {
				keyCodes.addItem(characters[i].name);
			}
		}

		/**
		 * Builds the display text from the modifiers in the fixed order Control, Alt, Shift,
		 * followed by the key name. Example: Ctrl and Shift with key A gives Control + Shift + A
		 * and enables Send.
		 */
		void generateText() {
			String text = "";
			text += (CtrlBox.isSelected()) ? "Control + " : "";
			text += (AltBox.isSelected()) ? "Alt + " : "";
			text += (ShiftBox.isSelected()) ? "Shift + " : "";
			text += characters[keyCodes.getSelectedIndex()].name;
			// With None chosen, the name is cut off together with the last separator: Control +
			// Shift + None becomes Control + Shift, and with no modifier the text stays None.
			if(keyCodes.getSelectedIndex() == 0)//none, but with + at end
				if(text.lastIndexOf(" + ")>-1)//some + at the end
					text = text.substring(0, text.lastIndexOf(" + "));
			keyCombination.setText(text);
			// Send is enabled for any real key and disabled for None, whatever the modifiers.
			if (keyCodes.getSelectedIndex() == 0) {
				sendButton.setEnabled(false);
			} else {
				sendButton.setEnabled(true);
			}
		}

		/**
		 * Dispatches on the event source: Send builds and sends the keystroke, Clear resets the
		 * controls, Cancel closes the dialog.
		 */
		public void actionPerformed(ActionEvent e) {
			Object source = e.getSource();
			if (source == sendButton) {
				// The index check repeats the Send-button rule, so None never produces an event.
				if (keyCodes.getSelectedIndex() > 0) {
					// modifier bits as expected by the terminal emulation: ctrl 1, shift 2, alt 4
					int modifiers = 0;
					modifiers |= (CtrlBox.isSelected()) ? 1 : 0;
					modifiers |= (AltBox.isSelected()) ? 4 : 0;
					modifiers |= (ShiftBox.isSelected()) ? 2 : 0;
					// With Ctrl ticked and a key code from 65 to 95, 64 is subtracted from the
					// character to give its ASCII control code; in this table those codes are the
					// letters, Open Bracket, Back Slash and Close Bracket. Example: Ctrl with A
					// turns 'A' (65) into 1, and Ctrl with Open Bracket turns '[' (91) into 27.
					int offset = 0;
					int keyCode = characters[keyCodes.getSelectedIndex()].keyCode;
					if (CtrlBox.isSelected() && keyCode < 96 && keyCode > 64) {
						offset = 64;
					}
					char character = (char) (characters[keyCodes.getSelectedIndex()].character - offset);
					// Letters are lowered unless Shift is ticked, so the table's capitals stand
					// for unshifted keys; control codes from the Ctrl step are no longer letters
					// and are left as they are.
					if (Character.isLetter(character) && !ShiftBox.isSelected()) {
						character = Character.toLowerCase(character);
					}
					// private-use characters are sent as shifted characters
					switch (character) {
					case '\uf000':
						character = 'p';
						modifiers = 2;
						break;
					case '\uf001':
						character = 'q';
						modifiers = 2;
						break;
					case '\uf002':
						character = 'r';
						modifiers = 2;
						break;
					case '\uf003':
						character = 's';
						modifiers = 2;
						break;
					case '\uf004':
						character = 't';
						modifiers = 2;
						break;
					case '\uf005':
						character = 'u';
						modifiers = 2;
						break;
					case '\uf006':
						character = 'v';
						modifiers = 2;
						break;
					case '\uf007':
						character = 'w';
						modifiers = 2;
						break;
					case '\uf008':
						character = 'x';
						modifiers = 2;
						break;
					case '\uf009':
						character = 'y';
						modifiers = 2;
						break;
					case '\uf00a':
						character = 'z';
						modifiers = 2;
						break;
					case '\uf00b':
						character = '{';
						modifiers = 2;
						break;
					default:
						break;
					}
					// The press event carries the panel as source, the modifier mask built above
					// and the table's key code.
					KeyEvent press = new KeyEvent(this, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), modifiers,
							keyCode, character);
					emulation.sendKeyStrokePressed(press);
					// Action keys such as the function, arrow and Home keys get only the press.
					// Other keys also get a typed event, whose key code must be VK_UNDEFINED (0)
					// for AWT to accept a KEY_TYPED event.
					if (!press.isActionKey()) {
						KeyEvent type = new KeyEvent(this, KeyEvent.KEY_TYPED, System.currentTimeMillis(), modifiers, 0,
								character);
						emulation.sendKeyStrokeTyped(type);
					}
				}
			} else if (source == clearButton) {
				resetPanel();
			} else if (source == cancelButton) {
				// JPanel has no dispose method, so this call disposes the enclosing dialog, just
				// as its DISPOSE_ON_CLOSE setting does when the window is closed.
				dispose();
			}
		}

		/**
		 * Clears all three modifiers and selects None; Send is disabled here as well, so the panel
		 * is in its start state even if no listener fires.
		 */
		private void resetPanel() {
			CtrlBox.setSelected(false);
			AltBox.setSelected(false);
			ShiftBox.setSelected(false);
			keyCodes.setSelectedIndex(0);
			sendButton.setEnabled(false);
		}
	}

}
