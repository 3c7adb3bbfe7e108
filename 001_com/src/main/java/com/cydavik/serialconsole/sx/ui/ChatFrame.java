/*
 * A Swing chat window that shows incoming messages in a read-only, timestamped history and sends
 * the text typed in a message box through the CommandProcessor. Every edit of the message box runs
 * checkSend through a document listener. checkSend enables or disables the shared send action and
 * updates the remaining-characters counter against a 300-character limit. The Send button and the
 * Enter key use the same action, and Escape closes the window. historyRaw holds a copy of the
 * history text so setCharsetName can rebuild the display. Once disableMessageSending runs,
 * checkSend never enables sending again.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.sxp.CommandProcessor;
import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.text.SimpleDateFormat;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.WindowConstants;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class ChatFrame extends JFrame 
{
	/**
	 * Limit on the trimmed message length; the counter starts at this value and counts down as
	 * text is typed.
	 */
	private static final int MAX_LENGTH = 300;
	private JTextArea history = new JTextArea("");
	private JTextArea message = new JTextArea("");
	/**
	 * Mirrors every line appended to history, so setCharsetName can re-render the whole history;
	 * the Clear button resets it together with the visible text.
	 */
	private StringBuffer historyRaw = new StringBuffer();
	private final CommandProcessor commandProc;
	private String charSetName;
	private JLabel jLabel1 = new JLabel();
	private JLabel jLabel2 = new JLabel();
	private JTextField remaining = new JTextField(String.valueOf(MAX_LENGTH), 
		3); 
	
	/**
	 * Shared by the Send button and the Enter key binding, so both paths obey the same enabled
	 * state that checkSend maintains.
	 */
	private Action sendMessage = new AbstractAction("Send")
	{
		public void actionPerformed(ActionEvent e)
		{
			// Whitespace-only text is never sent; clearing the box afterwards fires the document
			// listener, which disables the action again.
			if (message.getText().trim().length() == 0)
				return;
			
			commandProc.sendMessage(message.getText(), "UTF-8");
			message.setText("");
		}
	};
	
	/**
	 * Captured in the constructor from the counter field, so setRemaining can switch between the
	 * normal look and a bold red look for overlong text.
	 */
	private final Font normal;
	private final Font bold;
	private final Color normC;
	
	private JButton send = new JButton(sendMessage);
	private JButton clear = new JButton();
	private JButton close = new JButton();
	private final SimpleDateFormat formatter = new SimpleDateFormat("H:mm");
	private SCPropertyResourceBundle bundle = null;;
	
	/**
	 * Once false, checkSend can no longer enable the send action, whatever the message length.
	 */
	private boolean messageSending = true;

ChatFrame(Frame parentFrame, String title, CommandProcessor commandProc) 
	throws HeadlessException 
{
	super(title);

	setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
	JPanel myRootPanel = new JPanel(new BorderLayout());
	
	myRootPanel.setPreferredSize(new Dimension(500, 300));
	
	setContentPane(myRootPanel);
	
	this.commandProc = commandProc;
	message.getDocument().addDocumentListener(new DocumentListener() 
	{
		public void changedUpdate(DocumentEvent e) 
		{
			checkSend();
		}
		public void insertUpdate(DocumentEvent e) 
		{
			checkSend();
		}
		public void removeUpdate(DocumentEvent e) 
		{
			checkSend();
		}
	});
	getContentPane().add(getMain());
	getContentPane().add(getButtons(), BorderLayout.SOUTH);
	
	setLocationRelativeTo(parentFrame);
	checkSend();
	history.setEditable(false);
	history.setLineWrap(true);
	message.setLineWrap(true);
	remaining.setEditable(false);
	remaining.setBorder(null);
	remaining.setAlignmentX(2.0F);
	normal = remaining.getFont();
	bold = normal.deriveFont(Font.BOLD, normal.getSize() + 1);
	normC = remaining.getForeground();
	
	setComponentText();

	pack();
	// Runs after pack so the final size is known; passing null centres the window on screen,
	// overriding the earlier placement relative to the parent.
	setLocationRelativeTo(null);
	setIconImage(Util.getImageIcon("company_header.gif" , this).getImage());
}

/**
 * receiveMessage scrolls only while the window is visible, so showing it scrolls the history to
 * its newest line and puts focus in the message box.
 */
public void show() 
{
	super.show();
	scrollDown();
	message.grabFocus();
}

/**
 * Example: 305 trimmed characters gives enabled false and setRemaining(-5), which shows 0 in bold
 * red; empty text also disables sending and shows 300.
 */
private void checkSend() 
{
	int length = message.getText().trim().length();
	boolean enabled = messageSending && length > 0 && length <= MAX_LENGTH;
	
	sendMessage.setEnabled(enabled);
	// Focus returns to the message box whenever sending is not allowed.
	if (enabled == false)
		message.grabFocus();
		
	setRemaining(MAX_LENGTH - length);
}
/**
 * @param len int
 */
private void setRemaining(int len) 
{
	// The shown count never goes below zero, and the font and colour change only when switching
	// between the normal and bold fonts.
	remaining.setText(String.valueOf(Math.max(0, len)));
	Font curr = (len >= 0) ? normal : bold;
	if (remaining.getFont() != curr) 
	{
		remaining.setFont(curr);
		remaining.setForeground((len >= 0) ? normC : Color.RED);
	}
}

/**
 * Produces lines such as "[9:05] nick: hello" using the H:mm pattern, appending the same text to
 * the visible history and to historyRaw.
 */
public void receiveMessage(String nickName, String message) 
{
	final StringBuffer pack = new StringBuffer().append("[")
		.append(formatter.format(new java.util.Date())).append("] ")
		.append(nickName).append(": ").append(message).append('\n');
	
	history.append(pack.toString());
	historyRaw.append(pack);
	
	if (isVisible())
		scrollDown();
}

private void scrollDown() 
{
	// Moving the caret to the end of the document scrolls the history to its last line.
	history.setCaretPosition(history.getDocument().getLength());
}
/**
 * @return javax.swing.JPanel
 */
private JPanel getButtons() 
{
	// add action in button Send to textArea message
	KeyStroke enter = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
	// Binding Enter to the send action in the focused input map makes Enter send the message
	// instead of inserting a newline.
	message.getInputMap(JComponent.WHEN_FOCUSED).put(enter, sendMessage);
	message.getActionMap().put("Send", sendMessage);
	
	// add action in button Clear
	clear.addActionListener(new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			message.setText("");
			history.setText("");
			// A fresh buffer is needed so a later setCharsetName does not bring back the cleared
			// lines.
			historyRaw = new StringBuffer();
		}
	});
	
	// add action in button Close
	ActionListener exit = new ActionListener()
	{
		public void actionPerformed(ActionEvent e)
		{
			dispose();
		}
	};
	
	close.addActionListener(exit);
	
	// add action in textArea message
	KeyStroke esc = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
	// Registered for the whole focused window, so Escape closes the window whichever component has
	// focus.
	message.registerKeyboardAction(exit, "EXIT", esc,
		JComponent.WHEN_IN_FOCUSED_WINDOW);
	
	JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
	buttons.add(send);
	buttons.add(clear);
	buttons.add(close);
	
	return buttons;
}
/**
 * @return javax.swing.JPanel
 */
private JPanel getMain() 
{
	// Three rows: history with weighty 1, a label row with no vertical weight, and the message box
	// with weighty 0.5. The history therefore takes two thirds of any extra height and the label
	// row keeps its preferred height.
	JPanel main = new JPanel(new GridBagLayout());
	GridBagConstraints c = null;
	JLabel jLabel = null;
	JScrollPane jScrollPane = new JScrollPane();
	jScrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	jScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	jScrollPane.setViewportView(history);
	
	JScrollPane jScrollPane2 = new JScrollPane();
	jScrollPane2.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
	jScrollPane2.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
	jScrollPane2.setViewportView(message);
	
	
	c = new GridBagConstraints();
	c.gridx = 0; 
	c.gridy = 0;
	c.fill = GridBagConstraints.BOTH;
	c.anchor = GridBagConstraints.NORTH;
	c.weightx = 1.0d;
	c.weighty = 1.0d;
	c.insets = new Insets(5, 5, 0, 5);
	main.add(jScrollPane, c);
	
	// The message label is in column 0 and the counter label and value are in columns 3 and 4;
	// columns 1 and 2 hold nothing and take no width.
	JPanel labelPanel = new JPanel(new GridBagLayout());
	c = null;
	c = new GridBagConstraints();
	c.gridx = 0;
	c.gridy = 0;
	c.anchor = GridBagConstraints.WEST;
	c.weightx = .1;
	c.insets = new Insets(5, 5, 0, 0);
	labelPanel.add(jLabel1, c);
	
	c = null;
	c = new GridBagConstraints();
	c.gridx = 3;
	c.gridy = 0;
	c.anchor = GridBagConstraints.EAST;
	c.weightx = .2;
	c.insets = new Insets(5, 0, 0, 0);
	labelPanel.add(jLabel2, c);
	
	c = null;
	c = new GridBagConstraints();
	c.gridx = 4;
	c.gridy = 0;
	c.fill = GridBagConstraints.HORIZONTAL;
	c.anchor = GridBagConstraints.WEST;
	c.insets = new Insets(5, 4, 0, 5);
	labelPanel.add(remaining, c);
	
	c = null;
	c = new GridBagConstraints();
	c.gridx = 0; 
	c.gridy = 1;
	c.fill = GridBagConstraints.HORIZONTAL;
	main.add(labelPanel, c);
	
	c = null;
	c = new GridBagConstraints();
	c.gridx = 0; 
	c.gridy = 2;
	c.fill = GridBagConstraints.BOTH;
	c.weightx = 1d;
	c.weighty = .5d;
	c.insets = new Insets(0, 5, 2, 5);
	main.add(jScrollPane2, c);
	
	return main;
}


/**
 * Loads the bundle for the current language and relabels the two labels and three buttons; running
 * it again refreshes them and reapplies the GUI font.
 */
void setComponentText()
{
	bundle = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());
	
	jLabel1.setText(bundle.getString("chatFrame.msg.label.text"));
	jLabel2.setText(bundle.getString("chatFrame.remaining.label.text"));
	send.setText(bundle.getString("chatFrame.button.send.text"));
	clear.setText(bundle.getString("chatFrame.button.clear.text"));
	close.setText(bundle.getString("chatFrame.button.close.text"));
	
	this.setComponentFont(ApplicationSettings.getFontGUI());

}

/**
 * Only the font family changes; each component keeps its own style and size. The remaining counter
 * is left out because setRemaining manages its font.
 */
void setComponentFont(String fontStr)
{
	jLabel1.setFont(new Font(fontStr,jLabel1.getFont().getStyle(),
		  jLabel1.getFont().getSize()));
	  jLabel2.setFont(new Font(fontStr, jLabel2.getFont().getStyle(), jLabel2.getFont().getSize()));
	 
	  send.setFont(new Font(fontStr, send.getFont().getStyle(), send.getFont().getSize()));
	  clear.setFont(new Font(fontStr, clear.getFont().getStyle(), clear.getFont().getSize()));
	  close.setFont(new Font(fontStr, close.getFont().getStyle(), close.getFont().getSize()));   
	  message.setFont(new Font(fontStr, message.getFont().getStyle(), message.getFont().getSize()));
	  history.setFont(new Font(fontStr, history.getFont().getStyle(), history.getFont().getSize()));
}

/**
 * Encodes historyRaw to bytes in the given charset and decodes them back, so characters that
 * charset cannot represent are replaced in the displayed history. An unknown charset name is
 * rethrown as IllegalArgumentException, after the field has already been set.
 */
public void setCharsetName(String charSetName)
{
	this.charSetName = charSetName;
	
	try
	{
		String message = new String(historyRaw.toString().getBytes(charSetName),
			charSetName);
		history.setText(message);
	}
	catch (java.io.UnsupportedEncodingException e)
	{
		throw new IllegalArgumentException(e.toString());
	}
}

/**
 * Disables the action at once, and the flag stops checkSend from turning it back on.
 */
void disableMessageSending()
{
	sendMessage.setEnabled(false);
	messageSending = false;
}
}
