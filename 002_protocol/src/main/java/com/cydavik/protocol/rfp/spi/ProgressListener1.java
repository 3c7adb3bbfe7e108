/*
 * Shows a Swing window with a labelled progress bar driven by progress events. The constructor
 * builds the window hidden; progressChanged acts only on download-type events. A start event sets
 * the bar's range to the announced total and shows the window. Data events add their amount to the
 * bar. A done event shows a modal "Finished" message and then hides the window. The window and bar
 * live in fields, so the constructor and later events work on the same components.
 */
package com.cydavik.protocol.rfp.spi;

import com.cydavik.protocol.rfp.event.ProgressEvent;
import com.cydavik.protocol.rfp.event.ProgressListener;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Label;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;

/*
 *  Class defines the progress bar
 */
class ProgressListener1 implements ProgressListener
{
    JFrame dialog = null;
    JProgressBar progressBar = null;

    /**
     * constructor
     */
    public ProgressListener1()
    {
        dialog = new JFrame( "Progress Dialog" );
        dialog.setDefaultCloseOperation( JFrame.DISPOSE_ON_CLOSE );
        dialog.setSize( 300, 100 );
        dialog.setResizable( false );

        // The 0..0 range is only a placeholder until createFrame sets the real maximum when a
        // start event arrives.
        progressBar = new JProgressBar( 0, 0 );
        progressBar.setValue( 0 );
        progressBar.setStringPainted( true );

        Label label = new Label( "Downloading File " );

        GridBagLayout gridbag = new GridBagLayout();
        GridBagConstraints c = new GridBagConstraints();
        // REMAINDER ends the row after each component, so the label sits above the bar; HORIZONTAL
        // fill with weightx 1.0 stretches both across the window inside 10-pixel side insets.
        c.gridwidth = GridBagConstraints.REMAINDER;
        c.fill = GridBagConstraints.HORIZONTAL;
        c.insets = new Insets( 2, 10, 2, 10 );
        c.weightx = 1.0;

        dialog.getContentPane().setLayout( gridbag );
        gridbag.setConstraints( label, c );
        dialog.getContentPane().add( label );

        gridbag.setConstraints( progressBar, c );
        dialog.getContentPane().add( progressBar );

        dialog.setVisible( false );
    }

    /**
     * creates the frame of the dialog progress bar
     * @param aFileSize - the size of the file
     */
    private void createFrame( int aFileSize )
    {
        // The value is reset before the maximum changes, so a later download starts from an empty
        // bar instead of the previous total.
        progressBar.setValue( 0 );
        progressBar.setMinimum( 0 );
        progressBar.setMaximum( aFileSize );
        dialog.setVisible( true );
    }

    /**
     * destroyes the frame
     */
    private void destroyFrame()
    {
        dialog.dispose();
    }

    /**
     * method called whenever progress changes, sets up the progress bar position and hides it
     * if the download has finished
     * @param e - the event of the download
     *
     * @see com.cydavik.protocol.rfp.event.ProgressEvent#getEventPhase
     */
    public void progressChanged( ProgressEvent e )
    {
System.out.println( e );
        // event type 2: download; phases 1 start, 2 data, 3 end
        if ( e.getEventType() == ProgressEvent.RFP_EVENT_TYPE_DOWNLOAD )
        {
            switch ( e.getEventPhase() )
            {
                case ProgressEvent.RFP_EVENT_PHASE_START:
                    createFrame( e.getEventData() );
System.out.println( "Starting: " + e.getEventData() );
                            break;
                case ProgressEvent.RFP_EVENT_PHASE_DATA:
System.out.println( "Data:" + e.getEventData() );
                            // Event data is added to the current value, so the bar holds a running
                            // total: with a start total of 1000, data events of 400 and 600 bring
                            // it to 1000, a full bar.
                            progressBar.setValue( progressBar.getValue()
                                    + e.getEventData() );
                            break;
                case ProgressEvent.RFP_EVENT_PHASE_DONE:
System.out.println( "Done" );
                            // The modal message blocks this call until the user dismisses it, and
                            // only then is the window hidden.
                            JOptionPane.showMessageDialog( dialog, "Finished", "info", JOptionPane.INFORMATION_MESSAGE );
                            dialog.setVisible( false );
                            break;
            }
        }
    }

    /**
     * @see com.cydavik.protocol.rfp.event.EventListener#setListenerType
     */
    public void setListenerType( int listen_for )
    {}

    /**
     * @see com.cydavik.protocol.rfp.event.ProgressListener#progressEnded
     */
    public void progressEnded( int progressType )
    {}

    /**
     * @see com.cydavik.protocol.rfp.event.ProgressListener#progressStarted
     */
    public void progressStarted( int progressType )
    {}

}
