/*
 * A modal banner dialog that shows a text and asks the user to accept it. init sets the text,
 * applies the GUI font from ApplicationSettings, builds the buttons and shows the dialog, which
 * blocks until it is disposed; the caller then reads isAccepted. In audited mode the accept button
 * stays disabled until the agree box is ticked, decline closes the console, and the window's close
 * control does nothing. In unaudited mode there is only the accept button, and closing the window
 * disposes the dialog without accepting.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

class BannerDialog extends JDialog {
	/**
	 * Must stay above the agree field, whose initializer uses it. The bundle follows whatever
	 * language ApplicationSettings holds when the dialog is built.
	 */
	private SCPropertyResourceBundle bundle = SCResourceBundle.getResourceBundle( ApplicationSettings.getLanguage() );
	
	private JCheckBox agree = new JCheckBox( bundle.getString("banner.checkagree") );
	private JPanel buttonsPanel = new JPanel();
	JTextArea bannerText = new JTextArea(25, 50);

	AbstractSerialConsole console;
	private boolean accepted = false;

	BannerDialog(Frame frame, AbstractSerialConsole terminal) throws HeadlessException {
		super(frame, true);
		console = terminal;
		// Stops the window's close control from dismissing the dialog. init relaxes this to
		// dispose-on-close for unaudited banners.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		
		doLayout1();
		bannerText.setEditable(false);
		bannerText.setWrapStyleWord(false);
		bannerText.setLineWrap(true);
		
		setTitle( bundle.getString("banner.title") );
		setResizable(false);
	}

    private void doLayout1() {
        // The scroll pane goes to the content pane's centre. Together with line wrapping, the lack
        // of a horizontal scrollbar makes long lines wrap.
        getContentPane().add(new JScrollPane(bannerText, 
        		      javax.swing.ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, 
        		      javax.swing.ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER ));

        JPanel container = new JPanel( new BorderLayout() );
        container.add( agree, BorderLayout.NORTH);
        container.add( buttonsPanel, BorderLayout.SOUTH);
        getContentPane().add( container, BorderLayout.SOUTH);
    }
    
    void init( boolean audited, String banner ) {
        agree.setVisible( audited );
        bannerText.setText( banner );
        bannerText.setCaretPosition( 0 );
        
		// Each font keeps the component's own style and size and only swaps the family for the GUI
		// font.
		bannerText.setFont(
				new Font( ApplicationSettings.getFontGUI(),
						bannerText.getFont().getStyle(),
						bannerText.getFont().getSize())
		);
		agree.setFont(
				new Font( ApplicationSettings.getFontGUI(),
						agree.getFont().getStyle(),
						agree.getFont().getSize())
		);
        ActionListener acceptListener = new ActionListener() {
        	public void actionPerformed(ActionEvent evt) {
        		// Set before dispose so the value is already true when the blocking setVisible
        		// call in init returns.
        		accepted = true;
        		BannerDialog.this.dispose();
        	}
        };

		final JButton confirmButton = new JButton();
		confirmButton.addActionListener( acceptListener );
		confirmButton.setText( bundle.getString( audited ? "banner.button.accept.audited" : "banner.button.accept.unaudited" ) );
		confirmButton.setFont(
				new Font( ApplicationSettings.getFontGUI(),
						confirmButton.getFont().getStyle(),
						confirmButton.getFont().getSize())
		);

		if ( audited ) {
			JButton declineButton = new JButton( bundle.getString("banner.button.decline") );
			declineButton.setFont(
					new Font( ApplicationSettings.getFontGUI(),
							declineButton.getFont().getStyle(),
							declineButton.getFont().getSize())
			);
			declineButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					BannerDialog.this.dispose();
					// Disposes the dialog first, then exits the console. accepted stays false.
					console.exit();
				}
			});
			buttonsPanel.add(declineButton);
			agree.addItemListener(new ItemListener() {
				public void itemStateChanged(ItemEvent evt) {
					// Follows the checkbox both ways, so unticking it disables accepting again.
					confirmButton.setEnabled(evt.getStateChange() == ItemEvent.SELECTED);
				}
			});
			confirmButton.setEnabled(false);
		}
		else
			setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		
		buttonsPanel.add(confirmButton);
		
        // Sizes the dialog and centres it on screen. Because the dialog is modal, setVisible does
        // not return until a button or close action disposes it.
        pack();
        setLocationRelativeTo(null);
        setVisible(true);
    }

    public boolean isAccepted() {
		return accepted;
	}
}
