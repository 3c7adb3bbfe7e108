/*
 * Modal dialog listing user names in a read-only two-column table, with the second column showing
 * a disabled check box that is ticked only on the row at masterIndex. The table model reads the
 * users and masterIndex fields directly, so updateUsers swaps them and fires a data change to
 * refresh the view. The Close button and Escape both dispose the dialog.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.SwingConstants;
import javax.swing.border.Border;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;

class UserListDialog extends JDialog {

	/**
	 * Row values read by the model; updateUsers swaps in a copy.
	 */
	private List users;
	/**
	 * Row whose write-access box is ticked; a value matching no row ticks none.
	 */
	private int masterIndex;
	SCPropertyResourceBundle bundle;
	/**
	 * Column index of the write-access check box; column 0 holds the user name.
	 */
	private static final int WRITEACCESS = 1;

	private AbstractTableModel usersTableModel = new AbstractTableModel() {	
        public boolean isCellEditable (int rowIndex, int columnIndex)
        {
            return false;
        }

        public int getColumnCount ()
        {
            return 2;
        }

        public int getRowCount ()
        {
            return users.size ();
        }

        // Every column reports Object, so the one renderer registered for Object handles both
        // columns.
        public Class getColumnClass (int columnIndex)
        {
            return (objectClass == null) ? (objectClass = classForName("java.lang.Object")) : objectClass;
        }

        // Column 1 yields a Boolean from masterIndex; column 0 yields the list element itself.
        public Object getValueAt (int rowIndex, int columnIndex)
        {
            if (columnIndex == WRITEACCESS) {
               return masterIndex == rowIndex
               ? Boolean.TRUE
               : Boolean.FALSE;          	
            }

            return users.get (rowIndex);
        }

        public String getColumnName (int column)
        {
            return (column == WRITEACCESS)
                ? bundle.getString ("connUsers.column.writeaccess.text")
                : bundle.getString ("connUsers.column.username.text");
        }
    };
	
    UserListDialog(Frame f, String title, List users, int masterIndex, SCPropertyResourceBundle bundle) throws HeadlessException 
    {
        // Modal, owned by f.
        super (f, title, true);

        setDefaultCloseOperation (DISPOSE_ON_CLOSE);
        
        this.bundle = bundle;

        // Kept as passed, not copied, until updateUsers replaces it.
        this.users = users;
        
        this.masterIndex = masterIndex;

        JButton closeButton = new JButton ();
        
        closeButton.setText (bundle.getString ("connUsers.button.close.text"));
        

        closeButton.setFont (new Font (ApplicationSettings.getFontGUI (), closeButton
                .getFont ().getStyle (), closeButton.getFont ().getSize ()));
        

        ActionListener closeListener = new ActionListener(){
            public void actionPerformed (ActionEvent e)
            {
                dispose ();
            }
        };

        closeButton.addActionListener (closeListener);

        KeyStroke ks = KeyStroke.getKeyStroke (KeyEvent.VK_ESCAPE, 0);

        getRootPane ().registerKeyboardAction (closeListener, "EXIT", ks,
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        JPanel cp = new JPanel (new BorderLayout ());

        // Preferred size set before pack, so the dialog opens at 300 by 300.
        cp.setPreferredSize (new Dimension (300, 300));

        setContentPane (cp);

        JPanel buttonPanel = new JPanel (new FlowLayout (FlowLayout.RIGHT));
        buttonPanel.add (closeButton);
        getContentPane ().add (buttonPanel, BorderLayout.SOUTH);

        JTable list = new JTable  (usersTableModel);

        // MyRenderer becomes the renderer for every cell, since all columns report Object.
        list.setDefaultRenderer (objectClass == null ? (objectClass = classForName("java.lang.Object")) : objectClass, new MyRenderer ());

        list.setFocusable (false);

        list.getTableHeader ().setReorderingAllowed (false);
        
        getContentPane ().add (new JScrollPane (list), BorderLayout.CENTER);

        setLocationRelativeTo (f);

        list.registerKeyboardAction (closeListener, "EXIT", ks,
                JComponent.WHEN_IN_FOCUSED_WINDOW);

        pack ();

        // Centers on the screen after pack, replacing the earlier placement relative to f made
        // before the size was known.
        setLocationRelativeTo (null);

        setFont (new Font (ApplicationSettings.getFontGUI (), this.getFont ()
                .getStyle (), this.getFont ().getSize ()));

        final Font myFont = new Font (ApplicationSettings.getFontGUI (),
                list.getFont ().getStyle (), list.getFont ().getSize ());

        list.setFont (myFont);

        JTableHeader tableHeader = list.getTableHeader ();

        // Wraps the existing header renderer so each header cell gets myFont while keeping its
        // look.
        final TableCellRenderer headerRenderer = tableHeader
                .getDefaultRenderer ();

        tableHeader
                .setDefaultRenderer (new TableCellRenderer(){
                    public Component getTableCellRendererComponent (
                            JTable table, Object value, boolean isSelected,
                            boolean hasFocus, int row, int column)
                    {
                        Component c = headerRenderer
                                .getTableCellRendererComponent (table, value,
                                        isSelected, hasFocus, row, column);

                        c.setFont (myFont);

                        return c;
                    }
                });
    }

    
	/**
	 * Copies the list, so later changes to the caller's list show only after the next call.
	 */
	void updateUsers (List users, int masterIndex)
	{
		this.users = new ArrayList (users);
        
		this.masterIndex = masterIndex;
        
		usersTableModel.fireTableDataChanged ();
	}
    
    /**
     * Centers cell text; the write-access column is drawn with one shared disabled check box, and
     * other cells are drawn as unselected, with isSelected forced to false.
     */
    private class MyRenderer extends DefaultTableCellRenderer
    {

        JCheckBox chkBox = new JCheckBox ();

        MyRenderer ()
        {
            super ();

            setHorizontalAlignment (SwingConstants.CENTER);

            chkBox.setHorizontalAlignment (SwingConstants.CENTER);

           chkBox.setEnabled(false);

            chkBox.setOpaque (false);

            chkBox.setMargin (new Insets (0, 0, 0, 0));

            chkBox.setBorderPaintedFlat (true);
        }

        /**
         * Ignored, so the focus border that DefaultTableCellRenderer sets while rendering is never
         * applied.
         */
        public void setBorder (Border border)
        {
        }

        public Component getTableCellRendererComponent (JTable table,
                Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {

        	if (column == WRITEACCESS) {
        		// Relies on the model returning a Boolean for this column.
        		chkBox
        		.setSelected (((Boolean) value).booleanValue ());
        		return chkBox;
        	}


        	return super.getTableCellRendererComponent (table, value, false,
                        hasFocus, row, column);

        }
    }
    
    /**
     * Loads a class by name; a missing class surfaces as NoClassDefFoundError with the
     * ClassNotFoundException as its cause.
     */
    static Class classForName(String x) {
    	  try {
    	      return Class.forName(x);
    	  } catch (ClassNotFoundException e) {
    	      throw (NoClassDefFoundError) new NoClassDefFoundError().initCause(e);
    	  }
    }
    private static <T extends Throwable> RuntimeException rethrow(Throwable exception) throws T {
    	  throw (T)exception;
    }
    
    /**
     * Object's Class, loaded on first use and shared by the model and the renderer registration.
     */
    static Class objectClass;


}
