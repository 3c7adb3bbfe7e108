/*
 * Shows a fixed-layout login form whose widgets are seeded from the public fields, and on Login
 * copies each widget's value back into those fields and sets isOk. Cancel and closing the window
 * clear isOk and hide the dialog without touching the other fields. A caller constructs it, shows
 * it (modal when built through the three-argument constructor), then reads isOk and the fields
 * once show returns. The fields feed the widgets only during construction, so assigning them later
 * does not change what the form displays.
 */
package com.cydavik.protocol.tinyrrc;

import com.cydavik.protocol.trsp.spi.payload.struct.CctMode;

import java.awt.Insets;

import javax.swing.JDialog;

/**
 * This class represents the login dialog.
 *
 */
public class ConnectDlg extends JDialog {

	private static final long serialVersionUID = 3616443514418967351L;

    /**
     * Falls back to the built-in host only when the device.host system property is unset; the
     * property is read once, when the dialog is constructed.
     */
    public String		host		= System.getProperty("device.host", "10.0.0.207");
    /**
     * Kept as text and copied from the port field verbatim, so nothing here checks that it is
     * numeric or in range.
     */
    public String		port		= Integer.toString(5000);
    public String		user		= "admin";
    public String		pass		= "<password>";
    public String		portal		= "FG0";
    public String		target		= "S0T0";
    /**
     * Starts at 3 to match the slider's initial value; after Login it lies between 0 and 15.
     */
    public int			smoothing	= 3;
    /**
     * Set on Login from the color-mode combo's selected index; DEFAULT corresponds to index 0, the
     * preselected Default Color entry.
     */
    public CctMode.Mode	cctMode		= CctMode.DEFAULT;
    /**
     * True only after Login was pressed; Cancel and closing the window reset it to false, so a
     * caller tells confirmation from dismissal by this flag alone.
     */
    public boolean		isOk		= false;

    /** Creates new form ConnectDlg */
    public ConnectDlg() {
        super();
        // Field initializers have already run at this point, so initComponents copies the default
        // values into the widgets.
        initComponents();
        // pack() inside initComponents made the dialog displayable, so the insets reflect the real
        // border; with insets of left 4, right 4, top 23 and bottom 4 the window becomes 358 by
        // 277 at 50,50, leaving a 350 by 250 content area.
        Insets insets = getInsets();
        setBounds(50, 50, 350+insets.left+insets.right, 250+insets.top+insets.bottom);
    }

    /** Creates new form ConnectDlg */
    public ConnectDlg(java.awt.Frame parent, String title, boolean modal) {
        // Same as the no-argument constructor but attached to the parent frame; passing modal true
        // makes show() block until the dialog is hidden, so the caller can read the fields right
        // after.
        super(parent, title, modal);
        initComponents();
        Insets insets = getInsets();
        setBounds(50, 50, 350+insets.left+insets.right, 250+insets.top+insets.bottom);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        jLabel1 = new javax.swing.JLabel();
        hostField = new javax.swing.JTextField();
        jLabel2 = new javax.swing.JLabel();
        portField = new javax.swing.JTextField();
        jLabel3 = new javax.swing.JLabel();
        userField = new javax.swing.JTextField();
        passField = new javax.swing.JPasswordField();
        jLabel4 = new javax.swing.JLabel();
        portalCombo = new javax.swing.JComboBox();
        jLabel5 = new javax.swing.JLabel();
        jLabel6 = new javax.swing.JLabel();
        targetCombo = new javax.swing.JComboBox();
        jLabel7 = new javax.swing.JLabel();
        cctCombo = new javax.swing.JComboBox();
        jLabel8 = new javax.swing.JLabel();
        smoothingSlider = new javax.swing.JSlider();
        loginButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // With a null layout every widget is placed by the absolute setBounds calls below, all
        // within the 350 by 250 content area.
        getContentPane().setLayout(null);

        setTitle("Login");
        setResizable(false);
        // Closing through the title bar goes through exitForm, which behaves like Cancel.
        addWindowListener(new java.awt.event.WindowAdapter() {
            public void windowClosing(java.awt.event.WindowEvent evt) {
                exitForm(evt);
            }
        });

        jLabel1.setText("Host:");
        getContentPane().add(jLabel1);
        jLabel1.setBounds(20, 10, 240, 15);

        hostField.setText(host);
        getContentPane().add(hostField);
        hostField.setBounds(20, 30, 240, 21);

        jLabel2.setText("Port:");
        getContentPane().add(jLabel2);
        jLabel2.setBounds(270, 10, 60, 15);

        portField.setText(port);
        getContentPane().add(portField);
        portField.setBounds(270, 30, 60, 21);

        jLabel3.setText("User Name:");
        getContentPane().add(jLabel3);
        jLabel3.setBounds(20, 60, 150, 15);

        userField.setText(user);
        getContentPane().add(userField);
        userField.setBounds(20, 80, 150, 21);

        passField.setText(pass);
        passField.setMinimumSize(new java.awt.Dimension(6, 21));
        passField.setPreferredSize(new java.awt.Dimension(6, 21));
        getContentPane().add(passField);
        passField.setBounds(180, 80, 150, 21);

        jLabel4.setText("Password:");
        getContentPane().add(jLabel4);
        jLabel4.setBounds(180, 60, 150, 15);

        // The first entry is selected initially and equals the portal default; the chosen entry is
        // passed to portal unchanged.
        portalCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "FG0", "FG1", "FG2", "FG3", "FG0_000D5D004124" }));
        getContentPane().add(portalCombo);
        portalCombo.setBounds(20, 130, 150, 21);

        jLabel5.setText("Portal:");
        getContentPane().add(jLabel5);
        jLabel5.setBounds(20, 110, 150, 15);

        jLabel6.setText("Target:");
        getContentPane().add(jLabel6);
        jLabel6.setBounds(180, 110, 150, 15);

        targetCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "S0T0", "S0T1", "S0T2", "S0T3", "S0T4", "S0T5", "S0T6", "S0T7", "S0T8", "P_HK2e9001_0" }));
        getContentPane().add(targetCombo);
        targetCombo.setBounds(180, 130, 150, 21);

        jLabel7.setText("Color Mode:");
        getContentPane().add(jLabel7);
        jLabel7.setBounds(20, 160, 150, 15);

        // The order of these labels must match the index switch in loginButtonActionPerformed,
        // which maps position to a CctMode constant; reordering or inserting an entry here shifts
        // every mode after it.
        cctCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "Default Color", "Black & White", "2-bit Gray", "3-bit Gray", "4-bit Gray", "4-bit Color", "5-bit Color", "8-bit RGB Color", "12-bit p-RGB Color", "12-bit RGB Color", "15-bit p-RGB Color", "15-bit RGB Color" }));
        getContentPane().add(cctCombo);
        cctCombo.setBounds(20, 180, 150, 21);

        jLabel8.setText("Smoothing:");
        getContentPane().add(jLabel8);
        jLabel8.setBounds(180, 160, 150, 15);

        smoothingSlider.setMajorTickSpacing(5);
        // With the default minimum of 0, minor ticks every 1 and snapping, the slider yields
        // integers 0 to 15, with major ticks at 0, 5, 10 and 15.
        smoothingSlider.setMaximum(15);
        smoothingSlider.setMinorTickSpacing(1);
        smoothingSlider.setPaintTicks(true);
        smoothingSlider.setSnapToTicks(true);
        // Hard-coded rather than read from the smoothing field, so it matches that field only
        // while its default stays 3.
        smoothingSlider.setValue(3);
        getContentPane().add(smoothingSlider);
        smoothingSlider.setBounds(180, 180, 150, 30);

        loginButton.setText("Login");
        loginButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                loginButtonActionPerformed(evt);
            }
        });
        getContentPane().add(loginButton);
        loginButton.setBounds(90, 220, 80, 25);

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancelButtonActionPerformed(evt);
            }
        });
        getContentPane().add(cancelButton);
        cancelButton.setBounds(180, 220, 80, 25);

        // pack() must run before the constructor's getInsets call so the window has native
        // borders; the later setBounds replaces the size it computes.
        pack();
    }

    /** Handle cancel button events */
    private void cancelButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Only the flag changes; the fields keep whatever values they had, defaults or those from
        // an earlier Login.
        isOk = false;
        hide();
    }

    /** Handle login button events. */
    private void loginButtonActionPerformed(java.awt.event.ActionEvent evt) {
        // Every field is refreshed from its widget on each Login, so a dialog shown again reports
        // the latest values.
        isOk 		= true;
        host 		= hostField.getText();
        port 		= portField.getText();
        user 		= userField.getText();
        // getPassword returns a char array, turned into a String here to fit the pass field.
        pass 		= new String(passField.getPassword());
        portal 		= (String)portalCombo.getSelectedItem();
        target 		= (String)targetCombo.getSelectedItem();
		smoothing	= smoothingSlider.getValue();
		// The mapping follows the label order of cctCombo; any index outside 0 to 11, such as -1
		// for no selection, matches no case and leaves cctMode unchanged.
		switch (cctCombo.getSelectedIndex()) {
		case 0:
			cctMode	= CctMode.DEFAULT;
			break;
		case 1:
			cctMode	= CctMode.BW;
			break;
		case 2:
			cctMode	= CctMode.PGRAY2;
			break;
		case 3:
			cctMode	= CctMode.PGRAY3;
			break;
		case 4:
			cctMode	= CctMode.PGRAY4;
			break;
		case 5:
			cctMode	= CctMode.PCOLOR4;
			break;
		case 6:
			cctMode	= CctMode.PCOLOR5;
			break;
		case 7:
			cctMode	= CctMode.PRGB8;
			break;
		case 8:
			cctMode	= CctMode.PRGB12;
			break;
		case 9:
			cctMode	= CctMode.RGB12;
			break;
		case 10:
			cctMode	= CctMode.PRGB15;
			break;
		case 11:
			cctMode	= CctMode.RGB15;
			break;
		}
        hide();
    }
    
    /** Handle the window being closed. */
    private void exitForm(java.awt.event.WindowEvent evt) {
        // Treated as a cancellation: isOk becomes false and the fields are left as they were.
        isOk = false;
        hide();
    }

    public static void main(String[] args) {
        // Uses the parentless, non-modal constructor, so show() returns at once and the results
        // are not read; it only displays the form.
        new ConnectDlg().show();
    }
    
    private javax.swing.JButton     cancelButton;
    private javax.swing.JComboBox   cctCombo;
    private javax.swing.JTextField  hostField;
    private javax.swing.JLabel      jLabel1;
    private javax.swing.JLabel      jLabel2;
    private javax.swing.JLabel      jLabel3;
    private javax.swing.JLabel      jLabel4;
    private javax.swing.JLabel      jLabel5;
    private javax.swing.JLabel      jLabel6;
    private javax.swing.JLabel      jLabel7;
    private javax.swing.JLabel      jLabel8;
    private javax.swing.JButton     loginButton;
    private javax.swing.JPasswordField          passField;
    private javax.swing.JTextField  portField;
    private javax.swing.JComboBox   portalCombo;
    private javax.swing.JSlider     smoothingSlider;
    private javax.swing.JComboBox   targetCombo;
    private javax.swing.JTextField  userField;

}
