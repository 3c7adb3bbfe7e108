/*
 * A one-row status bar implementing Footer. It holds a coloured write-access square, then code
 * set, logging state and user count, each group separated by small blank panels and each value
 * shown in blue. setComponentText stores the bundle that setLockObtained reads, so it must run
 * first. The last logging state is kept so that relabelling also redraws the logging value in the
 * new language.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;

class FooterPanel extends JPanel implements Footer {
	/**
	 * The last value given to setLogging, replayed by setComponentText.
	 */
	private boolean isLogging = false;
	private JLabel codeset = new JLabel("");
	private JLabel codesetLabel = new JLabel();
	private JLabel users = new JLabel("0");
	private JLabel usersLabel = new JLabel();
	/**
	 * A blank panel used as an indicator; setWriteAccess colours it.
	 */
	private JPanel writeAccess = createDelimiter();
	private JLabel writeAccessLabel = new JLabel();
	private JLabel logging = new JLabel("");
	private JLabel loggingLabel = new JLabel();
	private SCPropertyResourceBundle bundle;

	FooterPanel() {
		super(new FlowLayout(FlowLayout.LEFT));

		codeset.setForeground(Color.BLUE);
		users.setForeground(Color.BLUE);
		logging.setForeground(Color.BLUE);
		
		add(writeAccess);
		writeAccess.setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		// Write access starts red (false) until the caller reports otherwise.
		setWriteAccess(false);
		add(writeAccessLabel);

		add(createDelimiter());
		add(codesetLabel);
		add(codeset);

		add(createDelimiter());
		add(loggingLabel);
		add(logging);

		add(createDelimiter());
		add(usersLabel);
		add(users);
		
		setBorder(BorderFactory.createLineBorder(Color.BLACK, 1));
		// Sets the bar's preferred height to 25 pixels.
		super.setPreferredSize(new Dimension(10, 25));
	}
	/**
	 * sets component text.
	 */
	public void setComponentText(SCPropertyResourceBundle bundle) 
	{
		this.writeAccessLabel.setText(bundle.getString("footer.writeaccess.label.text"));
		this.codesetLabel.setText(bundle.getString("footer.codeset.label.text"));
		this.loggingLabel.setText(bundle.getString("footer.logging.label.text"));
		this.usersLabel.setText(bundle.getString("footer.users.label.text"));
        
		// Redraws the on/off text in the new bundle's language.
		setLogging(isLogging, bundle);
		
		// Until this first runs the bundle is null, and setLockObtained would throw
		// NullPointerException.
		this.bundle = bundle;
		
		this.setComponentFont(ApplicationSettings.getFontGUI());
	}

	/**
	 * Changes only the family, keeping style and size; the codeset and users values keep their
	 * fonts.
	 */
	void setComponentFont(String fontStr)
	{
	  writeAccessLabel.setFont(new Font(fontStr,
	  			writeAccessLabel.getFont().getStyle(), 
	  			writeAccessLabel.getFont().getSize()));
	  
	  codesetLabel.setFont(new Font(fontStr,
	  			codesetLabel.getFont().getStyle(), 
	  			codesetLabel.getFont().getSize()));
	  
	  loggingLabel.setFont(new Font(fontStr, 
	  			loggingLabel.getFont().getStyle(), 
	  			loggingLabel.getFont().getSize()));
	  
	  logging.setFont(new Font(fontStr, 
	  			logging.getFont().getStyle(), 
	  			logging.getFont().getSize()));
	  
	  usersLabel.setFont(new Font(fontStr, 
	  			usersLabel.getFont().getStyle(), 
	  			usersLabel.getFont().getSize())); 


	}
	/**
	 * @param is boolean
	 */
	public void setWriteAccess(boolean is) {
		writeAccess.setBackground(is ? Color.GREEN : Color.RED);
	}
	/**
	 * @param is boolean
	 */
	public void setLockObtained(boolean is) 
	{
		// true appends the lock suffix to the write-access label; false restores the plain label.
		if (is)
			writeAccessLabel.setText(new StringBuffer()
				.append(bundle.getString("footer.writeaccess.label.text"))
				.append(bundle.getString("footer.writeaccess.label.lock.text")).toString());
		else
			writeAccessLabel.setText(bundle.getString("footer.writeaccess.label.text"));
	}
	/**
	 * @param name java.lang.String
	 */
	public void setCodeSet(String name) {
		codeset.setText(name);
	}
	/**
	 * @return javax.swing.JPanel
	 */
	private JPanel createDelimiter() {
		// A fixed 10x10 spacer between status groups.
		return new JPanel() {
			public Dimension getPreferredSize() {
				return new Dimension(10, 10);
			}
		};
	}
	/**
	 * @param num int
	 */
	public void setUsers(int num) {
		users.setText(String.valueOf(num));
	}
	/**
	 * @param logging boolean
	 */
	public void setLogging(boolean logging, SCPropertyResourceBundle bundle) {
		// Chooses the on or off text from the given bundle and records the state for later
		// relabelling.
		this.logging.setText(
			logging 
			? bundle.getString("footer.logging.on")
			: bundle.getString("footer.logging.off"));
		this.isLogging = logging;
	}

}
