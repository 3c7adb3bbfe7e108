package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

/**
 * Simple JComponent that displays messages
 * with error message coloring.
 */
public class MessageComponent extends JPanel {
    
    private static final Color COLOR_ERROR = new Color(242, 0, 0);
    
    private JTextArea       messagePane;
    private JLabel          labelIcon;
    private JLabel          labelErrorIcon;
    private boolean         errorMessage;
    
    // Font used in normal mode
    private Font            messageFont;
    
    // Font used in errorMode
    // it is based on normal mode font but bold
    private Font            errorMessageFont;
    
    /** Creates a new instance of MessageComponent */
    public MessageComponent() {
        // The message pane sits in row 1 and takes all horizontal slack (weightx 1.0), while the
        // icon label spans rows 0 and 1 in column 1 and only stretches vertically.
        super( new GridBagLayout() );
        Insets noInsets = new Insets( 0, 0, 0, 0 );
        add( 
            createMessagePane(),
            new GridBagConstraints(
                0, 1, 1, 1, 1.0, 0.0, GridBagConstraints.WEST, 
                GridBagConstraints.BOTH, noInsets, 0, 0)
            );
        labelIcon = createIconLabel();
        add( 
            labelIcon, 
            new GridBagConstraints(
                1, 0, 1, 2, 0.0, 1.0, GridBagConstraints.EAST, 
                GridBagConstraints.VERTICAL, noInsets, 0, 0)
            );
        
        setBorder( 
            BorderFactory.createCompoundBorder(
                BorderFactory.createEmptyBorder(5, 5, 5, 5),
                BorderFactory.createLineBorder(Color.black)
                )
            );
        // The fonts are captured after the pane exists, so the normal font is the text area's
        // default and the error font is its bold copy.
        messageFont = messagePane.getFont();
        errorMessageFont = messageFont.deriveFont( Font.BOLD );
    }
    
    private JComponent createMessagePane()
    {
        // Two rows by fifteen columns sets the preferred size; longer text wraps at word
        // boundaries and scrolls vertically, never horizontally.
        messagePane = new JTextArea(2, 15 );
        // Not focusable, so the text can't be edited from the keyboard even though it is marked
        // editable.
        messagePane.setFocusable(false);
        messagePane.setLineWrap(true);
        messagePane.setWrapStyleWord(true);
        messagePane.setEditable(true);
        messagePane.setBorder(null);
        messagePane.setOpaque(false);
        JScrollPane scrollpane = new JScrollPane(messagePane,
              ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED,
              ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);

        scrollpane.setAutoscrolls( true );
        JPanel returnpanel = new JPanel( new BorderLayout(5, 0) );
        returnpanel.setOpaque( true );
        returnpanel.setBorder(
            BorderFactory.createCompoundBorder(
                BorderFactory.createLineBorder( Color.GRAY ),
                BorderFactory.createEmptyBorder(5, 5, 5, 5)
        ));
        returnpanel.add(scrollpane);
        
        labelErrorIcon = new JLabel();
        
        labelErrorIcon.setIcon(Util.getIcon( "validation_error.png", this ));
        labelErrorIcon.setPreferredSize( new Dimension( 18, 18 ) );
        labelErrorIcon.setVerticalAlignment( JLabel.TOP );
        returnpanel.add(labelErrorIcon, BorderLayout.WEST);
        // Hidden until an error message is shown; setMessage toggles it with the error flag.
        labelErrorIcon.setVisible( false );
        return returnpanel;
    }
    
    /**
     * Must run after createMessagePane, because it touches labelErrorIcon, which that method
     * creates; calling it first would throw a NullPointerException.
     */
    private JLabel createIconLabel() {
        JLabel label = new JLabel();
        label.setVerticalAlignment(SwingConstants.TOP);
        labelErrorIcon.setPreferredSize(new Dimension(18, 18));
        return label;
    }

    /**
     * Set the text message and switch the error mode
     * 
     * @param msg Message
     */
    public void setErrorMessage( String msg ) {
        setMessage( msg, errorMessageFont, COLOR_ERROR, true );
    } 
    
    /**
     * Both branches use the bold font; only the color and the error icon depend on isError.
     */
    public void setErrorMessage( String msg, boolean isError ) {
        if (isError) {
	        setMessage( msg, errorMessageFont, COLOR_ERROR, isError );
        } else {
	        setMessage( msg, errorMessageFont, Color.black, isError );
        }
    } 
        
    /**
     * The error flag and the icon visibility always change together, so isErrorMessage matches
     * what is shown.
     */
    private void setMessage( String msg, Font font, Color color, boolean isError ) {
        errorMessage = isError;
        
        messagePane.setText( msg );
        messagePane.setFont( font );
        messagePane.setForeground( color );
        labelErrorIcon.setVisible( isError );
        // Moves the view back to the start so a long message is shown from its first line.
        messagePane.setCaretPosition(0);
    }
    

    
    /**
     * Set the text message and switch to the normal mode
     * 
     * @param msg Message
     */
    public void setMessage( String msg ) {
        setMessage( msg, messageFont, Color.BLACK,false );
    }
    
    /**
     * The component's own tooltip is never set; it is forwarded to the text area, and calls made
     * before the pane exists are ignored.
     */
    public void setToolTipText( String s )
    {
        if ( messagePane != null ) {
            messagePane.setToolTipText( s );
        }
    }
    
    /**
     * Set the label icon
     * 
     * @param icon icon, null to disable it
     */
    public void setIcon( Icon icon ) {
        labelIcon.setIcon( icon );
    }
    
    public boolean isErrorMessage() {
        return errorMessage;
    }
    
    /**
     * Return the current message. The message is valid
     * only if {@link #isErrorMessage()} is true.
     * 
     * @return message
     */
    public String getErrorMessage() {
        return messagePane.getText();
    }
    

    /**
     * Set the new font
     * 
     * @param newFont font
     */
    public void setFont( Font newFont ) {
        // on reconstruction of component this method can be called multiple times from
        // super constructor before messagePane is created and initialized
        if( newFont!=null && messagePane!=null ) {
            messagePane.setFont( newFont );
             // default font changed -> update fonts
            messageFont = messagePane.getFont();
            // The bold error font is derived again so both modes follow the new base font.
            errorMessageFont = messageFont.deriveFont( Font.BOLD );
        }
    }
}
