/*
 * Builds the modal settings dialog for the serial console. It has a General tab and a Fonts and
 * Colors tab; loadSettings fills the controls from an ApplicationSettings object, and setSettings
 * writes them back when OK accepts the chosen code set. The constructor's order matters: the
 * bundle, apset and encodings must be set before the tabs are built, and TabGeneral must come
 * before TabFontsets because it fills the languages array used by the font chooser's language
 * combo. setComponentText must run before loadSettings, because it rebuilds combo models and would
 * drop the loaded selections. Most controls are fields of the outer dialog that the inner tab,
 * chooser and renderer classes share. Each color combo keeps six preset Color items followed by
 * one custom entry, and tempDisableSelectionFlag stops the color chooser from opening while code,
 * not the user, moves that selection.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.protocol.csc.DeviceInfo;
import com.cydavik.serialconsole.sx.ui.help.HelpHandler;
import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.Util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListModel;
import javax.swing.ListSelectionModel;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;
import javax.swing.border.EtchedBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.MutableAttributeSet;

/**
 * This class is responsible for rendering the settings dialog.
 */
public class SettingsDialog extends JDialog {

    /**
     * Settings object that loadSettings reads and setSettings writes; it also supplies the GUI
     * font family that every setComponentFont and renderer applies, keeping each component's style
     * and size.
     */
    private ApplicationSettings apset;
    /**
     * Language codes from the bundle entry "settings.language.codes", stored by
     * TabGeneral.setComponentText. FontChooser's language combo is first built from this array, so
     * TabGeneral has to exist before TabFontsets is built.
     */
    private String[] languages;

    /**
     * The constant ID of system fonts.
     */
    public final static String SYSTEM_FONTS_PATH_ID = "SystemFonts";
    /**
     * Charset names offered by the code set combo; setEncodings fills it before the tabs are built
     * because FontChooser's constructor uses it as the combo model. OK checks the chosen name
     * against the running JVM before saving it.
     */
    private String[]           encodings;
    /**
     * Default shortcut labels that TabGeneral.setComponentText overwrites in place with localized
     * text. The position of each label is the accelerator index that setSettings saves (0 none, 1
     * F10, 2 Alt), so the order must stay the same.
     */
    private String[] mainMenuAcceleratorLabels = {"None", "F10", "Alt"};
    /**
     * Choices of the backspace binding combo; loadSettings and the reset button select among them
     * by equality with the ApplicationSettings constants.
     */
    private String[] bsSpecialBindings = {ApplicationSettings.BINDING_ASCII_DEL, ApplicationSettings.BINDING_CONTROL_H};

    // I18n components
    private SCPropertyResourceBundle bundle;
    
    /**
     * The General tab sits at index 0 and the Fonts and Colors tab at index 1; setComponentText
     * relabels them by those fixed indices.
     */
    private JTabbedPane tabPane = new JTabbedPane();
    /**
     * The terminal font list is at tab 0 and the GUI font list at tab 1; updatePreview chooses
     * which list to preview from this pane's selected index.
     */
    private JTabbedPane fontTabbedPane = new JTabbedPane();
    
    // Fonts Tab
    private TabGeneral           tabGeneral;
    private TabFontsets          tabFontsets;
    private JLabel codeSetLabel = new JLabel();
    /**
     * Model is the encodings array; on OK its selected item is tested with String's charset
     * constructor and then saved by name.
     */
    private JComboBox codeSet = new JComboBox();
    
    private JLabel foregroundColorLabel = new JLabel();
    /**
     * Holds six preset Color objects and, last, a localized custom string; any selection that is
     * not a Color means the color held in fontCustomColor.
     */
    private JComboBox foregroundColor = new JComboBox();
    
    private JLabel backgroundColorLabel = new JLabel();
    /**
     * Same layout as foregroundColor; a selection that is not a Color means backgroundCustomColor.
     */
    private JComboBox backgroundColor = new JComboBox();
    
    private JLabel fontSizeLabel = new JLabel();
    /**
     * Created in TabFontsets.initComponents before FontChooser, which places it and attaches a
     * preview listener, so it must not be read before that tab exists.
     */
    private JSpinner fontSize;
    private JCheckBox lockFontAndSize = new JCheckBox();
    
    /**
     * Created by TabFontsets; loadSettings and the reset button call it directly and so assume
     * that tab has already been built.
     */
    private FontChooser fontChooser;
    /**
     * Foreground used while the custom entry is selected; set from the stored color in
     * loadSettings or reset, or by the color chooser's OK, and drawn as the custom entry's swatch.
     */
    private Color fontCustomColor = Color.WHITE;
    /**
     * Background counterpart of fontCustomColor, used while the background combo's custom entry is
     * selected.
     */
    private Color backgroundCustomColor = Color.WHITE;

    // General Tab
    // GUI interface panel
    private JPanel guiInterfacePanel = new JPanel();
    private JLabel interfaceLanguageLabel = new JLabel();
    /**
     * Once TabGeneral.setComponentText has run, its items are Integer indices, each pointing both
     * into "settings.language.codes" and into the "settings.languages" display names.
     */
    private JComboBox interfaceLanguageCombo = new JComboBox();
    // Terminal Settings panel
    private JLabel historyBufferSizeLabel = new JLabel();
    /**
     * Starts at and cannot go below 24, steps by 1, and has no practical upper limit.
     */
    private JSpinner historyBufferSizeSpinner = new NumberSpinner( new SpinnerNumberModel(24, 24, Integer.MAX_VALUE, 1));
    private JCheckBox antialiasGUICheckbox = new JCheckBox();
    private JCheckBox showConfirmationDialogCheckbox = new JCheckBox();
    private JButton guiFontSelectButton = new JButton();
    private JLabel mainMenuShortcutLabel = new JLabel();
    /**
     * Its selected index is saved unchanged as the menu bar accelerator index.
     */
    private JComboBox mainMenuShortcutCombo = new JComboBox();
    // Terminal Settings panel
    private JPanel terminalSettingsPanel = new JPanel();
    private JLabel terminalSizeLabel = new JLabel();
    /**
     * Its model of Dimension items is installed by loadSettings, not when the tab is built, so
     * setSettings relies on loadSettings having run first.
     */
    private JComboBox terminalSizeCombo = new JComboBox();
    private JLabel bsBindingLabel = new JLabel();
    private JComboBox bsBindingCombo = new JComboBox();
    private JLabel delBindingLabel = new JLabel();
    /**
     * Offers the escape-sequence and ASCII DEL bindings; the selected string is saved as is.
     */
    private JComboBox delBindingCombo = new JComboBox(new String[] {ApplicationSettings.BINDING_ESCAPE_SEQ, ApplicationSettings.BINDING_ASCII_DEL});
    // Cursor Settings panel
    private JPanel cursorTypePanel = new JPanel();
    private JRadioButton blockCursorTypeRadio = new JRadioButton();
    private JRadioButton lineCursorTypeRadio = new JRadioButton();
    /**
     * Makes the two cursor radios mutually exclusive, so setSettings only needs to test the line
     * radio.
     */
    private ButtonGroup cursorTypeGroup = new ButtonGroup();
    // Buffer size panel
    private JPanel historyBufferSizePanel = new JPanel();    
    
    JPanel buttonsPanel = new JPanel();
    private JButton okButton = new JButton();
    private JButton cancelButton = new JButton();
    private JButton setDefaultButton = new JButton();
    /**
     * While true, selecting the last, custom color entry does not open the color chooser; every
     * programmatic change of the color combos raises it and clears it right after.
     */
    private boolean tempDisableSelectionFlag = false;
    
    // Handles online help links
    private HelpHandler hh;

    /**
     * Maps font names to files; created from the parent frame, given system fonts and the saved
     * directories, then used to list families, build preview fonts and resolve the font files
     * saved on OK.
     */
    private FontMap fontMap = null;
    private Frame parent;
    private DeviceInfo devInfo;
    
    /**
     * Creates instance of <code>SettingsDialog</code>.
     *
     * @param parent the parent frame of the dialog.
     * @param title the dialog title.
     * @param apset application settings.
     * @param hh Help Handler
     */
    public SettingsDialog(final Frame parent, String title,
			  ApplicationSettings apset, HelpHandler hh, DeviceInfo devInfo)
	throws HeadlessException 
    {
        // Modal, so while the dialog is shown input to the parent frame is blocked until it is
        // disposed.
        super(parent, title, true);

        this.fontMap = new FontMap(parent);
        this.parent = parent;
        this.devInfo = devInfo;

        // Must run before the Fonts tab is built, because its code set combo takes this array as
        // its model.
        setEncodings();
        // Closing the window only disposes it, so edits are discarded exactly as with Cancel.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent e) {
                SettingsDialog.this.dispose();
            }
        });

        // System fonts are registered first; loadSettings later adds the saved directories and
        // fills the font lists from the result.
        fontMap.addSystemFonts();

        // Loaded before the tabs because their constructors read labels from it; setComponentText
        // loads it again for the language apset reports.
        bundle = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());

        // Assigned before the tabs are built, since both tab constructors read the GUI font and
        // TabFontsets reads the font directories from it.
        this.apset = apset;
        this.hh = hh;
        setResizable(false);

        // general tab
        tabGeneral = new TabGeneral();
        tabPane.insertTab(bundle.getString("settings.tabPane.general.name"), null, tabGeneral, bundle.getString("settings.tabPane.general.tip"), 0);

        // fonts and colors tab
        tabFontsets = new TabFontsets();
        tabPane.insertTab(bundle.getString("settings.tabPane.fontsets.name"), null, tabFontsets, bundle.getString("settings.tabPane.fontsets.tip"), 1);

        // Wires OK, Cancel, reset and the Escape key; the handlers run only after the dialog is
        // shown, when every field they use is set.
        initButtonsPanel();
        // Two-row grid: the tab pane fills row 0 and takes the extra space, the button row sits in
        // row 1.
        getContentPane().setLayout(new GridBagLayout());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.fill = GridBagConstraints.BOTH;
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.weightx = 1.0;
        gridBagConstraints.weighty = 1.0;
        getContentPane().add(tabPane, gridBagConstraints);
        // The same constraints object is reused with only gridy changed, so the button row also
        // fills its cell.
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 1;
        getContentPane().add(buttonsPanel, gridBagConstraints);
        setTitle(title);
        // Relabels everything and rebuilds the shortcut, language and color combo models; new
        // models reset selections, so this must come before loadSettings, which then selects the
        // stored values.
        setComponentText();
        setLocationRelativeTo(parent);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);
        // Fills every control from apset and installs the terminal size model; the color chooser
        // listeners are added only afterwards, so loading cannot open a chooser.
        loadSettings();
        addComboBoxListeners();
        // Sizes the non-resizable dialog to its content after all texts and fonts are final.
        pack();
    }

    /**
     * Fixes the code set choices in display order; the reset button selects "US-ASCII" or "UTF-8"
     * from them by name.
     */
    private void setEncodings() {
	encodings = new String[] {
	    "US-ASCII",
	    "ISO-8859-1",
	    "ISO-8859-15", 
	    "UTF-8",
	    "Shift-JIS",
	    "EUC-JP",
	    "EUC-CN",
	    "EUC-KR"
	};
    }
    
    /**
     * Builds the button row and binds Escape to the same handler as Cancel.
     */
    private void initButtonsPanel() {
        buttonsPanel.setLayout(new GridLayout(1, 4));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
        	  // OK accepts the selected code set only if the running JVM supports it.
        	  boolean unsupportedEncoding = false;
        	  try {
        	    // Decoding an empty byte array with the selected name throws
        	    // UnsupportedEncodingException when no charset of that name is available; the
        	    // resulting string is discarded and serves only as the test.
        	    new String( "".getBytes(), String.valueOf(codeSet.getSelectedItem()) );
        	  } catch( UnsupportedEncodingException exc ) {
        	    unsupportedEncoding = true;
        	  }
        	  
        	  if( unsupportedEncoding ) {
        	      // The error is shown later on the event thread and the handler returns at once,
        	      // leaving the dialog open and apset untouched so another code set can be picked.
        	      SwingUtilities.invokeLater(new Runnable() {
                      public void run() {
                          JOptionPane.showMessageDialog(SettingsDialog.this, 
                                  bundle.getString("settings.encodings.unsupported.error") +
                                  String.valueOf(codeSet.getSelectedItem()),
                                  bundle.getString("settings.encodings.unsupported.title"), 
                                  JOptionPane.ERROR_MESSAGE);
                      }
                  });
        	      return;
        	  }
        	
                // Settings are written only after the code set check passes, and only then is the
                // dialog closed.
                setSettings();
                dispose();                    
            }
        });
        // Reset only fills the controls with defaults and writes nothing to apset; the values are
        // saved only if OK is pressed afterwards.
        setDefaultButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // reset application state to default values
                int i;

                // general tab
                blockCursorTypeRadio.setSelected(true);                
                // The combo index is the accelerator index, so the default index selects the
                // matching label.
                mainMenuShortcutCombo.setSelectedIndex(ApplicationSettings.DEFAULT_MENU_BAR_ACCELERATOR_INDEX);
                showConfirmationDialogCheckbox.setSelected(true);                
                             
                // fonts and colors tab
                codeSet.setSelectedItem("US-ASCII");
                fontSize.setEnabled(true);

                // interface panel
                bsBindingCombo.setSelectedItem(ApplicationSettings.BINDING_ASCII_DEL);
                delBindingCombo.setSelectedItem(ApplicationSettings.DEFAULT_DELETE_BINDING);
                terminalSizeCombo.setSelectedItem(ApplicationSettings.DEFAULT_SCREEN_SIZE);

                // Defaults go in as Integer objects because setSettings casts the spinner values
                // back to Integer.
                historyBufferSizeSpinner.setValue(new Integer(ApplicationSettings.DEFAULT_BUFFER_SIZE));
                fontSize.setValue(new Integer(ApplicationSettings.DEFAULT_FONT_SIZE));
                
                // set language according to user-environment
                String userLanguage = Locale.getDefault().getLanguage();
                // see if application supports this language
                String toSelect = "";
                // The default language comes from the JVM locale; only these four codes are looked
                // up, and every other locale, English included, ends as "en".
                String[] knownLanguages = "bg&&ja&&ko&&zh".split("&&");
                if (!userLanguage.equals("en")) {
                    for (i = 0; i < knownLanguages.length; ++i) {
                        if (knownLanguages[i].equals(userLanguage)) {
                            toSelect = knownLanguages[i];
                            // The bundle's code for Japanese is "jp", not the locale's "ja": a
                            // ja_JP locale gives "jp", while de_DE matches nothing and falls back
                            // to "en".
                            if ("ja".equals(toSelect)) {
                                toSelect = "jp";
                            }
                            break;
                        }
                    }
                }
                
                if ("".equals(toSelect)) {
                    toSelect = "en";
                }

                // Finds the combo position of the chosen code; if the bundle lists no such code,
                // the language combo keeps its current selection.
                String[] langCodes = bundle.getMultyValue("settings.language.codes");
                for (i = 0; i < langCodes.length; ++i) {
                    if (langCodes[i].equals(toSelect)) {
                        interfaceLanguageCombo.setSelectedIndex(i);
                        break;
                    }
                }
                
                // codeSet depends on language
                if ("en".equals(toSelect)) {
                    codeSet.setSelectedItem("US-ASCII");
                } else {
                    codeSet.setSelectedItem("UTF-8");
                }
                
                // Reads back the code of the language the combo actually shows, converting its
                // Integer index, so a failed lookup above still yields a consistent font choice.
                if ("en".equals(
                        bundle.getMultyValue("settings.language.codes")[((Integer) interfaceLanguageCombo.getSelectedItem()).intValue()])) {
                    // use lucida console for English language and
                    // monospaced for other
                    fontChooser.setSelectedFont("Lucida Console");
                    fontChooser.setSelectedFontGUI("Lucida Console");
                    // Lucida Console is kept for both terminal and GUI fonts only if apset reports
                    // it as a system font; otherwise both fall back to Monospaced.
                    if (!apset.fontExists("Lucida Console", "SystemFont")){
                        fontChooser.setSelectedFont("Monospaced");
                        fontChooser.setSelectedFontGUI("Monospaced");
                    }
                } else {
                    fontChooser.setSelectedFont("Monospaced");
                    fontChooser.setSelectedFontGUI("Monospaced");
                }

                // Raised so that selecting the custom entry below does not open the color chooser.
                tempDisableSelectionFlag = true;
                
                foregroundColor.setSelectedItem(ApplicationSettings.DEFAULT_COLOR_FONT);
                backgroundColor.setSelectedItem(ApplicationSettings.DEFAULT_COLOR_BACKGROUND);                
                
                // A non-editable combo keeps its old selection when asked for an item it lacks, so
                // a default outside the six presets becomes the custom color and the last entry is
                // selected.
                if(!ApplicationSettings.DEFAULT_COLOR_FONT.equals(foregroundColor.getSelectedItem())) {
                    setFontCustomColor(ApplicationSettings.DEFAULT_COLOR_FONT);
                    foregroundColor.setSelectedIndex(foregroundColor.getItemCount() - 1);
                }
                if(!ApplicationSettings.DEFAULT_COLOR_BACKGROUND.equals(backgroundColor.getSelectedItem())) {
                    setBackgroundCustomColor(ApplicationSettings.DEFAULT_COLOR_BACKGROUND);
                    backgroundColor.setSelectedIndex(backgroundColor.getItemCount() - 1);
                }                
                
                // Cleared so that the user's own choice of the custom entry opens the chooser
                // again.
                tempDisableSelectionFlag = false;
              
            }
        });

        // Shared by Cancel and Escape: the dialog closes and apset stays unchanged.
        ActionListener action_cancel = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dispose();
            }
        };

        cancelButton.addActionListener(action_cancel);
        KeyStroke escape = KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0);
        // WHEN_IN_FOCUSED_WINDOW fires the cancel action whichever component inside the dialog
        // holds focus.
        getRootPane().registerKeyboardAction(action_cancel, "EXIT", escape, JComponent.WHEN_IN_FOCUSED_WINDOW);

        buttonsPanel.add(okButton);
        buttonsPanel.add(cancelButton);
        buttonsPanel.add(setDefaultButton);
    }

    /**
     * Loads current settings.
     */
    public void loadSettings() {
        // Copies each stored value into its control; it depends on fontChooser and both tabs
        // existing, and on running after setComponentText, whose rebuilt models would reset these
        // selections.
        mainMenuShortcutCombo.setSelectedIndex(apset.getMenuBarAcceleratorIndex());
        showConfirmationDialogCheckbox.setSelected(apset.isShowConfirmationOnExit());
        
        // cursor type 1 is the line cursor
        if (apset.getCursorType() == ApplicationSettings.CURSOR_LINE) {
            lineCursorTypeRadio.setSelected(true);
        } else {
            blockCursorTypeRadio.setSelected(true);
        }
                
        // A stored binding that is not in the combo's list leaves the current selection, since a
        // non-editable combo ignores unknown items.
        bsBindingCombo.setSelectedItem(apset.getBackspaceBinding());
        delBindingCombo.setSelectedItem(apset.getDeleteBinding());
        // The saved directories must reach fontMap before the name lists are rebuilt from it.
        fontMap.addPaths(apset.getFontDirectories());
        // Rebuilds both font name lists from fontMap; this comes before selecting the stored
        // fonts, which are looked up in those lists.
        fontChooser.updateFontNameInputList();
        fontChooser.setSelectedFont(apset.getFont());
        fontChooser.setSelectedFontGUI(apset.getFontGUI());
        fontSize.setValue(new Integer(apset.getFontSize()));
        historyBufferSizeSpinner.setValue(new Integer(apset.getBufferSize()));
        // Selected by name; a name not in the encodings array leaves the combo's previous
        // selection.
        codeSet.setSelectedItem(apset.getCharSet());
        
        // set language (interface)
        String[] langCodes = bundle.getMultyValue("settings.language.codes");
        for (int i = 0; i < langCodes.length; ++i) {
            String langCode = langCodes[i];
            if (langCode.equals(apset.getLanguage())) {
                interfaceLanguageCombo.setSelectedIndex(i);
                break;
            }
        }
        
        lineCursorTypeRadio.setFocusPainted(false);
        blockCursorTypeRadio.setFocusPainted(false);
        showConfirmationDialogCheckbox.setFocusPainted(false);
       
        // Raised because selecting the custom entry would otherwise open the color chooser if this
        // method runs after the listeners are attached.
        tempDisableSelectionFlag = true;
        
        foregroundColor.setSelectedItem(apset.getFontColor());
        backgroundColor.setSelectedItem(apset.getBackgroundColor());

        // Color equality compares RGB and alpha, so a stored pure red selects the Color.red
        // preset; any color outside the presets becomes the custom color and the last entry is
        // selected.
        if(!apset.getFontColor().equals(foregroundColor.getSelectedItem())) {
            setFontCustomColor(apset.getFontColor());
            foregroundColor.setSelectedIndex(foregroundColor.getItemCount() - 1);
        }
        if(!apset.getBackgroundColor().equals(backgroundColor.getSelectedItem())) {
            setBackgroundCustomColor(apset.getBackgroundColor());
            backgroundColor.setSelectedIndex(backgroundColor.getItemCount() - 1);
        }                

        tempDisableSelectionFlag = false;
        
        // The terminal size model is installed here, each time settings are loaded, rather than
        // when the tab is built.
        terminalSizeCombo.setModel(new DefaultComboBoxModel(ApplicationSettings.SCREEN_SIZES));
        // Shows each Dimension as "width x height", for example Dimension(80, 24) as "80 x 24"; a
        // value that is not a Dimension shows as empty text.
        terminalSizeCombo.setRenderer(new DefaultListCellRenderer() {
            public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
                String text = "";
                if (value instanceof Dimension) {
                    Dimension d = (Dimension)value;
                    text = d.width + " x " + d.height;
                }
                
                return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
            }
        });
        
        // Dimension equality compares width and height, so a stored size selects its matching
        // preset.
        terminalSizeCombo.setSelectedItem(apset.getScreenSize());
    }

    void setComponentText() {
        // Reloads the bundle for apset's current language before relabeling. The tab classes
        // rebuild combo models here, so a later call keeps the color and language selections by
        // index but returns the shortcut combo to its first entry.
        bundle = SCResourceBundle.getResourceBundle(apset.getLanguage());
        
        // tabPane
        tabPane.setTitleAt(0, bundle.getString("settings.tabPane.general.name"));
        tabPane.setToolTipTextAt(0, bundle.getString("settings.tabPane.general.tip"));
        tabPane.setTitleAt(1, bundle.getString("settings.tabPane.fontsets.name"));
        tabPane.setToolTipTextAt(1, bundle.getString("settings.tabPane.fontsets.tip"));
        
        tabGeneral.setComponentText();
        tabFontsets.setComponentText();
        
        // buttons      
        okButton.setText(bundle.getString("settings.okButton.text"));
        cancelButton.setText(bundle.getString("settings.cancelButton.text"));
        setDefaultButton.setText(bundle.getString("settings.setDefaultButton.text"));
        
        // update components font
        setComponentFont(apset.getFontGUI());
    }
    
    /**
     * Swaps only the font family and keeps each component's style and size: a bold 12-point button
     * stays bold and 12-point in the given family.
     */
    void setComponentFont(String font) {
        tabPane.setFont(new Font(font, tabPane.getFont().getStyle(), tabPane.getFont().getSize()));
        
        cancelButton.setFont(new Font(font, cancelButton.getFont().getStyle(), cancelButton.getFont().getSize()));
        okButton.setFont(new Font(font, okButton.getFont().getStyle(), okButton.getFont().getSize()));
        setDefaultButton.setFont(new Font(font, setDefaultButton.getFont().getStyle(), setDefaultButton.getFont().getSize()));                    
    }
    
    /**
     * Walks the tree depth first and gives the component and every descendant the GUI font family,
     * keeping each one's style and size; components without a font are skipped, but their children
     * are still visited.
     */
    private void recursivelySetFonts(Component component) {
        if (component.getFont() != null) {
            component.setFont(
                new Font(apset.getFontGUI(), 
                         component.getFont().getStyle(),
                         component.getFont().getSize()));
        }
        
        if (component instanceof Container) {
            Container container = (Container)component;
            int componentAmount = container.getComponentCount();
            
            for (int i = 0; i < componentAmount; ++i) {
                recursivelySetFonts(container.getComponent(i));
            }
        }
    }
    
    /**
     * Adds a color chooser listener to the foreground and background
     * color combo boxes.
     */
    void addComboBoxListeners() {
        // Each combo gets its own listener instance, so the fields inside one listener only ever
        // refer to that listener's combo.
        foregroundColor.addActionListener(new ColorChooserActionListener());
        backgroundColor.addActionListener(new ColorChooserActionListener());
    }
    
    /**
     * Class used as <code>ActionListener</code> for all <code>JComboBox</code>es
     * used for color selection.
     */
    private class ColorChooserActionListener implements ActionListener
    {
        /**
         * Source combo of the latest event; the chooser's OK handler reads it to decide which
         * custom color to set.
         */
        JComboBox srcComponent = null;            
        JColorChooser myColorChooser = null;
            
        public void actionPerformed(ActionEvent e) {
            srcComponent = (JComboBox)e.getSource();

            // The chooser opens only when the last, custom entry is selected and code does not
            // hold tempDisableSelectionFlag; picking a preset does nothing here.
            if((srcComponent.getSelectedIndex() == srcComponent.getItemCount() - 1) && !tempDisableSelectionFlag) {
                // Closes the dropdown before the modal chooser appears on top.
                srcComponent.hidePopup();

                // The chooser always starts at black, not at the current custom color.
                myColorChooser = new JColorChooser(Color.BLACK);
                                        
                ActionListener action_ok = new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {                                                            
                        // OK stores the chosen color in the field that matches the source combo;
                        // the combo selection stays on the custom entry, so the new color is what
                        // setSettings and the preview read.
                        if(srcComponent == foregroundColor) {
                            fontCustomColor = myColorChooser.getColor();
                        } else {
                            backgroundCustomColor = myColorChooser.getColor();
                        }
                    }
                };
                                     
                // Cancel leaves the custom color as it was.
                ActionListener action_cancel = new ActionListener() {
                    public void actionPerformed(ActionEvent evt) {}
                };
                
                // Modal chooser owned by the settings dialog, titled from the bundle.
                JDialog dialog = JColorChooser.createDialog(SettingsDialog.this, bundle.getString("settings.chooseColor.title"), true, myColorChooser, action_ok, action_cancel);
                // Recreates the preview section's titled border with the same title in the GUI
                // font family; the cast requires that the preview panel's parent carries a
                // TitledBorder.
                TitledBorder currentBorder = (TitledBorder)((JComponent)myColorChooser.getPreviewPanel().getParent()).getBorder();
                ((JComponent)myColorChooser.getPreviewPanel().getParent()).setBorder(
                    BorderFactory.createTitledBorder(null, currentBorder.getTitle(), TitledBorder.LEFT, TitledBorder.TOP, new Font(apset.getFontGUI(), currentBorder.getTitleFont().getStyle(), currentBorder.getTitleFont().getSize())));
                // Applies the GUI font family to the chooser's whole component tree, keeping sizes
                // and styles.
                recursivelySetFonts(myColorChooser);
                // A null argument centers the chooser on the screen.
                dialog.setLocationRelativeTo(null);
                // Blocks until the chooser is closed because it is modal.
                dialog.setVisible(true);
            }   
        }
    };
    
    /**
     * Copies every control back into apset; it is called only from OK after the code set check,
     * and it relies on loadSettings having installed the terminal size model.
     */
    private void setSettings() {
        apset.setMenuBarAcceleratorIndex(mainMenuShortcutCombo.getSelectedIndex());
        apset.setShowConfirmationOnExit(showConfirmationDialogCheckbox.isSelected());
                
        // 1 is the line cursor, 2 the block cursor
        apset.setCursorType( (lineCursorTypeRadio.isSelected() ? ApplicationSettings.CURSOR_LINE : ApplicationSettings.CURSOR_BLOCK) );
                         
        // buffer settings
        apset.setBufferSize(((Integer) historyBufferSizeSpinner.getValue()).intValue());
        apset.setBackspaceBinding((String)bsBindingCombo.getSelectedItem());
        apset.setDeleteBinding((String)delBindingCombo.getSelectedItem());
        // font and colors settings
        apset.setFontDirectories(fontChooser.getFontDirectories());
        // The terminal font's file is resolved through fontMap before the font name and size are
        // stored.
        apset.setFontFilename(fontMap.getFontFile(fontChooser.getSelectedFont()));
        apset.setFontProperties(fontChooser.getSelectedFont(), ((Integer)fontSize.getValue()).intValue());
        apset.setCharSet(String.valueOf(codeSet.getSelectedItem()));
        // The combo holds an Integer index, which is turned back into a code: index 2 gives the
        // third entry of "settings.language.codes".
        String language = bundle.getMultyValue("settings.language.codes")[((Integer) interfaceLanguageCombo.getSelectedItem()).intValue()];

        // A selection that is not a Color means the custom entry, so the stored custom color is
        // saved instead.
        apset.setColors(foregroundColor.getSelectedItem() instanceof Color ? (Color)foregroundColor.getSelectedItem() : getFontCustomColor(),
                        backgroundColor.getSelectedItem() instanceof Color ? (Color)backgroundColor.getSelectedItem() : getBackgroundCustomColor());
        
        // The cast relies on loadSettings having installed the Dimension model.
        apset.setScreenSize((Dimension) terminalSizeCombo.getSelectedItem());

        // The language is written only when it differs from the stored one.
        if (!language.equals(apset.getLanguage())) {
            apset.setLanguage(language);
        }
        
        // The GUI font is written only if it changed; its file is resolved through fontMap before
        // the name is set.
        if (!fontChooser.getSelectedFontGUI().equals(apset.getFontGUI())) {
            apset.setFontGUIFilename(fontMap.getFontFile(fontChooser.getSelectedFontGUI()));
            apset.setFontGUI(fontChooser.getSelectedFontGUI());
        }
    }

    private Color getBackgroundCustomColor() {
        return backgroundCustomColor;
    }

    private Color getFontCustomColor() {
        return fontCustomColor;
    }    

    private void setBackgroundCustomColor(Color backgroundCustomColor) {
        this.backgroundCustomColor = backgroundCustomColor;
    }

    private void setFontCustomColor(Color fontCustomColor) {
        this.fontCustomColor = fontCustomColor;
    }
    
    /**
     * Gets list of available fonts.
     *
     * @return a <code>FontMap</code> containing information about available
     * fonts.
     */
    FontMap getFontMap() {
        // Returns the same map that the chooser edits and the preview reads.
        return fontMap;
    }

    /**
     * Sets enable on/off the exit confirmation checkbox
     * @param isEnable whether the checkbox is enabled
     */
    public void setConfirmationExitEnable(boolean isEnable) {
        // Lets the caller grey out the exit confirmation checkbox; its checked state is still
        // saved on OK.
        if(showConfirmationDialogCheckbox != null)
            showConfirmationDialogCheckbox.setEnabled(isEnable);
    }

    /**
     * Preview field drawn in black on a white background with a black line border, with preferred
     * and minimum size 120 by 40; updatePreview later replaces its font and colors.
     */
    class FontLabel extends JTextField {
        private boolean antialiased = true;

        public FontLabel(String text) {
            // Zero columns, so the width comes from the preferred size set below rather than from
            // a column count.
            super(text, 0);

            setBackground(Color.white);
            setForeground(Color.black);
            setOpaque(true);
            setBorder(new LineBorder(Color.black));
            setPreferredSize(new Dimension(120, 40));
            setMinimumSize(new Dimension(120, 40));
        }

        public void paintComponent(Graphics g) {
            Graphics2D g2 = (Graphics2D) g;

            // The antialiasing hint is set before the normal painting, so while the flag is true,
            // which is its default, the text is drawn smoothed.
            if (isAntialiased())
                g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

            super.paintComponent(g);
        }

        boolean isAntialiased() {
            return antialiased;
        }

        void setAntialiased(boolean b) {
            antialiased = b;
        }
    }

    /**
     * This class implements list control with textfield above it.
     * By <code>setTextFieldToolTipText()</code> method, you can
     * set default tooltip for textfield.
     */
    class InputList extends JPanel implements ListSelectionListener, ActionListener {
        protected JTextField    textfield;
        protected JList         list;
        protected JScrollPane   scroll;
		/**
		 * When false, the text field is still created but never added, and layout gives it zero
		 * height, so the list fills the panel.
		 */
		protected boolean hasTextField = true;

        public boolean isHasTextField() {
            return hasTextField;
        }

        public void setHasTextField(boolean hasTextField) {
            this.hasTextField = hasTextField;
        }

        /**
         * Copies the list items into a new String array in model order; every item has to be a
         * String or toArray throws ArrayStoreException.
         */
        public String[] getData()
        {
            ArrayList res = new ArrayList();
            ListModel data = list.getModel();
            for(int i = 0; i < data.getSize(); i++) {
                res.add(data.getElementAt(i));
            }
            return (String[])(res.toArray(new String[res.size()]));
        }

        public InputList(String[] data, boolean hasTextField) {
            // Null layout: doLayout below places both children by hand.
            this.setLayout(null);
            setHasTextField(hasTextField);
            textfield = new JTextField();
            // The listener is attached even when the field is not shown; pressing Enter in it runs
            // the prefix search in actionPerformed.
            textfield.addActionListener(this);
            if(hasTextField){
                this.add(textfield);
            }

            // Items are kept in a SortedListModel; a null data array leaves the list empty.
            list      = new JList(new SortedListModel());
            if(data != null)
                ((SortedListModel)list.getModel()).addAll(data);

            // One item at a time, with four rows visible before scrolling.
            list.setSelectionMode( ListSelectionModel.SINGLE_SELECTION );
            list.setVisibleRowCount(4);
            list.addListSelectionListener(this);

            scroll  = new JScrollPane(list);
            this.add(scroll);
        }

        /**
         * Sets default tooltip for textfield.
         * @param text the tooltip text.
         */
        public void setTextFieldToolTipText(String text) {
            if(hasTextField){
                textfield.setToolTipText(text);
            }
        }

        /**
         * Selects the matching item and scrolls to it; the text field shows the given text whether
         * or not a match was found.
         */
        public void setSelected(String item) {
            list.setSelectedValue(item, true);
            textfield.setText(item);
        }

        public String getSelected() {
            Object o = list.getSelectedValue();
            // Returns null when nothing is selected, which callers use as the sign that there is
            // no selection.
            return o == null ? null : String.valueOf(o);
        }

        public void setSelectedInt(int i) {
            String s = Integer.toString(i);
            setSelected(s);
        }

        public int getSelectedIndex() {
            return list.getSelectedIndex();
        }

        /**
         * Parses the selected item: "12" gives 12, while a non-numeric item or no selection gives
         * -1, since Integer.parseInt throws NumberFormatException for null as well.
         */
        public int getSelectedInt() {
            String s = getSelected();
            int res;
            try {
                res = Integer.parseInt(s);
            }
            catch(NumberFormatException e) {
                res = -1;
            }
            return res;
        }

        /**
         * Copies a new selection into the text field; a cleared selection leaves the old text in
         * place.
         */
        public void valueChanged(ListSelectionEvent e) {
            Object o = list.getSelectedValue();
            if (o != null)
                textfield.setText(o.toString());
        }

        /**
         * Case-insensitive prefix search: the first item in model order whose lowercase form
         * starts with the typed text is selected, so "mono" selects an item beginning "Mono"; an
         * empty field selects the first item, and no match changes nothing.
         */
        public void actionPerformed(ActionEvent e) {
            ListModel m = list.getModel();
            String itemStartLC = textfield.getText().toLowerCase();
            for (int i = 0; i < m.getSize(); i++) {
            // The cast assumes every item is a String.
            String item = (String) m.getElementAt(i);
            if (item.toLowerCase().startsWith(itemStartLC)) {
                    list.setSelectedValue(item, true);
                    return;
                }
            }
        }

        /**
         * Forwards the listener to the inner JList, so events arrive with the list, not this
         * panel, as their source.
         */
        public void addListSelectionListener(ListSelectionListener l) {
            list.addListSelectionListener(l);
        }

        /**
         * Width is the wider of field and list, height their sum, each plus insets: a 100 by 20
         * field over a 90 by 80 list gives 100 by 100 before insets.
         */
        public Dimension getPreferredSize() {
            Insets insets = this.getInsets();
            Dimension listPS = scroll.getPreferredSize();
            Dimension textPS;
            if(hasTextField) {
                textPS = textfield.getPreferredSize();
            } else {
                textPS = new Dimension(0, 0);
            }

            return new Dimension( Math.max(textPS.width, listPS.width ) + insets.left + insets.right,
                                (textPS.height + listPS.height) + insets.top + insets.bottom);
        }

        /**
         * Minimum and maximum also report the preferred size, so layout managers that honor them
         * neither stretch nor shrink the panel.
         */
        public Dimension getMaximumSize() {
            return getPreferredSize();
        }

        public Dimension getMinimumSize() {
            return getPreferredSize();
        }


        /**
         * Places the text field at the top at its preferred height and the scroll pane below it
         * over the full inner width; without a field, the list starts at the top inset.
         */
        public void doLayout() {
            Insets insets = this.getInsets();
            Dimension dim = this.getSize();

            int left   = insets.left;
            int top    = insets.top;
            int width  = dim.width - insets.left - insets.right;
            int height = dim.height - insets.top - insets.bottom;
            Dimension textDim;
            if(hasTextField){
                textDim = textfield.getPreferredSize();
            } else {
                textDim = new Dimension(0, 0); // if we do not have a textfield, we have no height.
            }

            textfield.setBounds(left, top, width, textDim.height);
            top += textDim.height;
            scroll.setBounds(left, top, width, height - top);
        }
    }

    /**
     * Groups font directory editing, the terminal and GUI font lists with the size spinner, the
     * color and locale combos, and a live preview. Adding or removing a directory updates fontMap
     * at once and rebuilds both name lists.
     */
    private class FontChooser extends JComponent {
        protected InputList fontDirsInputList;
        protected InputList fontNameInputList;
        protected InputList fontGUINameInputList;
        protected MutableAttributeSet attributes;
        
        private JButton addDirButton = new JButton(Util.getIcon("plus.gif", this));
        private JButton removeDirButton = new JButton(Util.getIcon("minus.gif", this));
        
        protected FontLabel previewLabel;
        /**
         * Still null when the constructor runs, so the directory list starts empty.
         */
        public String[]      fontDirectories;
        /**
         * Null at construction, so both name lists start empty; updateFontNameInputList fills it
         * later from fontMap.
         */
        public String[]      fontNames;
        private GridBagConstraints gbc;
        /**
         * Owner used as the parent of the directory file chooser, where it is cast to Component.
         */
        public Object parent;
        
        private JPanel colorsPanel = new JPanel();
        private JPanel previewPanel = new JPanel();
        private JPanel localePanel = new JPanel();
        private JPanel fontDirsPanel = new JPanel();
        private JPanel fontPanel = new JPanel();

        public FontChooser(Object parent) {
            this.parent = parent;
            // Stacks from top to bottom: directories, the font tabs, the color and locale panels
            // side by side, and the preview.
            setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
            // The directory list has no text field; the name lists have one for prefix search.
            fontDirsInputList  = new InputList(fontDirectories, false);
            fontNameInputList  = new InputList(fontNames, true);
            fontGUINameInputList = new InputList(fontNames, true);
            fontDirsPanel.setLayout( new GridBagLayout());
            fontDirsPanel.setBorder(new TitledBorder(new EtchedBorder()));
            EtchedBorder border = new EtchedBorder(EtchedBorder.LOWERED);
            addDirButton.setFocusable(false);
            addDirButton.setBorder(border);
            removeDirButton.setFocusable(false);
            removeDirButton.setBorder(border);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.weightx = 0.0;
            gbc.weighty = 0.0;
            fontDirsPanel.add(addDirButton, gbc);
            gbc.gridx = 1; gbc.gridy = 0;
            fontDirsPanel.add(removeDirButton, gbc);
            
            // Removes the selected directory from the list and from fontMap, then rebuilds the
            // font lists; it does nothing when no valid index is selected.
            removeDirButton.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    SortedListModel model = (SortedListModel)fontDirsInputList.list.getModel();
                    
                    if ((fontDirsInputList.getSelectedIndex() < 0) || 
                        (fontDirsInputList.getSelectedIndex() >= model.getSize())) {
                        return;
                    }
                    
                    String str = (String)model.getElementAt(fontDirsInputList.getSelectedIndex());
                    model.removeElement(str);
                    fontMap.remove(str);
                    updateFontNameInputList();
                }
            });
            
            addDirButton.addActionListener(new ActionListener () {
                public void actionPerformed(ActionEvent evt) {
                    // Opens in the selected directory; with none selected, getSelected returns
                    // null and the file chooser uses its default directory.
                    JFileChooser dlg = new JFileChooser(fontDirsInputList.getSelected());
                    dlg.setMultiSelectionEnabled(true);
                    dlg.setApproveButtonText(bundle.getString("settings.fontSelectionDialog.approveButton.text"));
                    dlg.setApproveButtonToolTipText(bundle.getString("settings.fontSelectionDialog.approveButton.tooltip"));
                    dlg.setDialogTitle(bundle.getString("settings.fontSelectionDialog.title"));
                    dlg.setFileHidingEnabled(false);
                    // Only directories can be picked, several at once, and hidden ones are listed
                    // too.
                    dlg.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
                   
                    if (dlg.showOpenDialog((Component)parent) == JFileChooser.APPROVE_OPTION) {
                        File[] files = dlg.getSelectedFiles();

                        SortedListModel model = (SortedListModel)fontDirsInputList.list.getModel();
                                                
                        for (int i = 0; i < files.length; i++) {
                            // Each chosen directory goes into the list and into fontMap under its
                            // absolute path; what happens to a path already listed is left to the
                            // list model and fontMap.
                            String path = files[i].getAbsolutePath();
                            model.add(path);
                            fontMap.addPath(path);
                        } 

                        // The font lists are rebuilt only if at least one directory was chosen.
                        if (files.length != 0) {
                            updateFontNameInputList();
                        }
                    }
                }
            });
            
            gbc.gridx = 0; gbc.gridy = 1;
            gbc.gridheight = 1;
            gbc.gridwidth = 2;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.fill = GridBagConstraints.BOTH;
            fontDirsPanel.add(fontDirsInputList, gbc);
            
            add(fontDirsPanel);
            fontPanel.setBorder(new TitledBorder(new EtchedBorder()));
            JPanel namePanel = new JPanel();
            namePanel.setLayout(new GridBagLayout());
            gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0;
            gbc.anchor = GridBagConstraints.SOUTHWEST;
            gbc.fill = GridBagConstraints.BOTH;
            gbc.gridwidth = 1;
            // The name list spans three rows; the size panel is placed beside it in row 2, the
            // bottom one.
            gbc.gridheight = 3;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            namePanel.add(fontNameInputList, gbc);
            
            JPanel fontSizePanel = new JPanel(new GridLayout(2, 1, 5, 5));
            fontSizePanel.add(fontSizeLabel);
            fontSizePanel.add(fontSize);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 1; gbc.gridy = 2;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = new Insets(2, 12, 2, 2);
            
            namePanel.add(fontSizePanel, gbc);
            
            JPanel fontGUIPanel = new JPanel(new BorderLayout());
            fontGUIPanel.add(fontGUINameInputList, BorderLayout.CENTER);
            
            fontTabbedPane.addTab(bundle.getString("settings.font.tab.terminal.text"), namePanel);
            fontTabbedPane.addTab(bundle.getString("settings.font.tab.gui.text"), fontGUIPanel);
            
            // Switching between the terminal and GUI font tabs previews the font of the list now
            // shown.
            ChangeListener updatePreviewLabelListener = new ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent changeEvent) {
                                        updatePreview();                                        
                                   }
                                 };
                                    
                fontTabbedPane.addChangeListener(updatePreviewLabelListener);
            
            add(fontTabbedPane);
            colorsPanel.setLayout(new GridBagLayout());
            colorsPanel.setBorder(new TitledBorder(new EtchedBorder()));
            
            JPanel foregroundColorPanel = new JPanel();
            foregroundColorPanel.setLayout(new GridLayout(2, 1));
            foregroundColorPanel.add(foregroundColorLabel);
            foregroundColorPanel.add(foregroundColor);
            Insets labelInsets = new Insets(0, 2, 2, 2);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = labelInsets;
            colorsPanel.add(foregroundColorPanel, gbc);
            
            JPanel backgroundColorPanel = new JPanel();
            backgroundColorPanel.setLayout(new GridLayout(2, 1));
            backgroundColorPanel.add(backgroundColorLabel);
            backgroundColorPanel.add(backgroundColor);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 1; gbc.gridy = 0;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = labelInsets;
            colorsPanel.add(backgroundColorPanel, gbc);
            
            // locale panel
            JPanel pnl = new JPanel(new GridBagLayout());
            
            localePanel.setLayout(new GridBagLayout());
            localePanel.setBorder(new TitledBorder(new EtchedBorder()));
            
            JPanel localeLabelsPanel = new JPanel(new GridLayout(4, 1));
            
            // Needs encodings, which the outer constructor set before building the tabs.
            codeSet.setModel(new DefaultComboBoxModel(encodings));
            localeLabelsPanel.add(codeSetLabel);
            localeLabelsPanel.add(codeSet);
            // Replaces the field's label with a new one; later text and font updates act on this
            // new label.
            interfaceLanguageLabel = new JLabel(bundle.getString("settings.languageLabel.text"));
            // Starts with the String codes; TabGeneral.setComponentText later replaces this model
            // with Integer indices, which ComboBoxRenderer and setSettings cast to.
            interfaceLanguageCombo.setModel(new DefaultComboBoxModel(languages));
            interfaceLanguageCombo.setRenderer(new ComboBoxRenderer());
            localeLabelsPanel.add(interfaceLanguageLabel);
            localeLabelsPanel.add(interfaceLanguageCombo);
            
            GridBagConstraints gbc2 = new GridBagConstraints();
            gbc2.gridx = 0; gbc2.gridy = 0;
            gbc2.gridwidth = 1;
            gbc2.gridheight = 1;
            gbc2.weightx = 1.0;
            gbc2.weighty = 1.0;
            gbc2.anchor = GridBagConstraints.WEST;
            gbc2.fill = GridBagConstraints.BOTH;
            gbc2.insets = labelInsets;            
            localePanel.add(localeLabelsPanel, gbc2);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 0; gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.BOTH;
            pnl.add(colorsPanel, gbc);
            
            gbc = new GridBagConstraints();
            gbc.gridx = 1; gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.gridheight = 1;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.BOTH;
            pnl.add(localePanel, gbc);
            
            add(pnl);
            
            gbc = new GridBagConstraints();
            previewPanel.setLayout(new BorderLayout());
            previewPanel.setBorder(new TitledBorder(new EtchedBorder()));
            
            previewLabel = new FontLabel(bundle.getString("settings.previewLabel.text"));
            
            previewPanel.add(previewLabel, BorderLayout.CENTER);
            add(previewPanel);
            
            
            // Ignores events while a selection is still changing, so only the settled choice is
            // previewed.
            ListSelectionListener updatePreviewListener = new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if (!e.getValueIsAdjusting()) {
                        updatePreview();
                    }
                }
            };
            
            fontNameInputList.addListSelectionListener(updatePreviewListener);
            fontGUINameInputList.addListSelectionListener(updatePreviewListener);
            
            ActionListener updatePreviewListenerA = new ActionListener() {
                
                public void actionPerformed(ActionEvent evt) {
                    updatePreview();                    
                }                
            };
            
            // Picking any color, preset or custom, refreshes the preview.
            foregroundColor.addActionListener(updatePreviewListenerA);
            backgroundColor.addActionListener(updatePreviewListenerA);
            
            fontSize.addChangeListener(new ChangeListener() {
                public void stateChanged(javax.swing.event.ChangeEvent evt) {
                    updatePreview();
                }
            });
        }

        /**
         * Relabels the bordered panels and font tabs. The title font keeps the style and size of
         * colorsPanel's current border title in the GUI family, so colorsPanel must already carry
         * a TitledBorder, as the constructor gives it.
         */
        public void setComponentText() {
            fontNameInputList.setTextFieldToolTipText(bundle.getString("settings.fontNameInputList.textField.tooltip"));
            Font borderTitleFont = new Font(apset.getFontGUI(), 
                                        ((TitledBorder)colorsPanel.getBorder()).getTitleFont().getStyle(),
                                        ((TitledBorder)colorsPanel.getBorder()).getTitleFont().getSize());
            // set titled boder labels
            fontDirsPanel.setBorder(new TitledBorder(new EtchedBorder(), bundle.getString("settings.fontDirsPanel.label.text"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, borderTitleFont));
            colorsPanel.setBorder(new TitledBorder(new EtchedBorder(), bundle.getString("settings.colorsPanel.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, borderTitleFont));
            previewPanel.setBorder(new TitledBorder(new EtchedBorder(), bundle.getString("settings.previewPanel.label.text"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, borderTitleFont));
            localePanel.setBorder(new TitledBorder(new EtchedBorder(), bundle.getString("settings.localePanel.border.title"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, borderTitleFont));
            fontPanel.setBorder(new TitledBorder(new EtchedBorder(), bundle.getString("settings.fontPanel.label.text"), TitledBorder.DEFAULT_JUSTIFICATION, TitledBorder.DEFAULT_POSITION, borderTitleFont));            
            
            previewLabel.setText(bundle.getString("settings.previewLabel.text"));
            
            fontTabbedPane.setTitleAt(0, bundle.getString("settings.font.tab.terminal.text"));
            fontTabbedPane.setTitleAt(1, bundle.getString("settings.font.tab.gui.text"));
            
            // set font
            setComponentFont(apset.getFontGUI());
        }
        
        /**
         * Swaps only the font family and keeps each component's own style and size.
         */
        void setComponentFont(String font) {
            fontTabbedPane.setFont(new Font(font, fontTabbedPane.getFont().getStyle(), fontTabbedPane.getFont().getSize()));
            fontNameInputList.setFont(new Font(font, fontNameInputList.getFont().getStyle(), fontNameInputList.getFont().getSize()));

            colorsPanel.setFont(new Font(font, colorsPanel.getFont().getStyle(), colorsPanel.getFont().getSize()));
            fontDirsPanel.setFont(new Font(font, fontDirsPanel.getFont().getStyle(), fontDirsPanel.getFont().getSize()));
            colorsPanel.setFont(new Font(font, colorsPanel.getFont().getStyle(), colorsPanel.getFont().getSize()));
            previewPanel.setFont(new Font(font, previewPanel.getFont().getStyle(), previewPanel.getFont().getSize()));
            localePanel.setFont(new Font(font, localePanel.getFont().getStyle(), localePanel.getFont().getSize()));
            fontPanel.setFont(new Font(font, fontPanel.getFont().getStyle(), fontPanel.getFont().getSize()));
            
            previewLabel.setFont(new Font(font, previewLabel.getFont().getStyle(), previewLabel.getFont().getSize()));
        }

        public String getSelectedFont() {
            return fontNameInputList.getSelected();
        }

        public String getSelectedFontGUI() {
            return fontGUINameInputList.getSelected();
        }
        
        /**
         * Adds the given directories to the list only; loadSettings passes them to fontMap
         * separately. An empty array, or a single empty string, counts as no directories.
         */
        public void setFontDirectories(String[] list) {
            SortedListModel model = (SortedListModel)fontDirsInputList.list.getModel();    
        
            if ((list.length == 0) || ((list.length == 1) && list[0].equals(""))) {
                return;
            } else {
                model.addAll(list);
            }
        }

        public String[] getFontDirectories() {
            return fontDirsInputList.getData();
        }

        public void setSelectedFont(String font) {
            fontNameInputList.setSelected(font);
        }
        
        public void setSelectedFontGUI(String font) {
            fontGUINameInputList.setSelected(font);
        }

        /**
         * Replaces the contents of both name lists with fontMap's family names. A list left
         * without a selection falls back to Lucida Console if apset reports it as a system font,
         * else Monospaced. It uses the outer fontChooser field, so it needs TabFontsets to have
         * stored that field.
         */
        public void updateFontNameInputList() {
            SortedListModel model = (SortedListModel)fontNameInputList.list.getModel();
            SortedListModel gui_model = (SortedListModel)fontGUINameInputList.list.getModel();
            fontNames = fontMap.getFamilyNames();
            model.clear();
            model.addAll(fontNames);
            gui_model.clear();
            gui_model.addAll(fontNames);
            if(fontNameInputList.getSelected() == null){
                if (!apset.fontExists("Lucida Console", "SystemFont")){
                    fontNameInputList.setSelected("Monospaced");
                    fontChooser.setSelectedFont("Monospaced");
                } else {
                    fontNameInputList.setSelected("Lucida Console");
                    fontChooser.setSelectedFont("Lucida Console");
                }
            }
            if(fontGUINameInputList.getSelected() == null) {
                if (!apset.fontExists("Lucida Console", "SystemFont")){
                    fontChooser.setSelectedFontGUI("Monospaced");
                } else {
                    fontChooser.setSelectedFontGUI("Lucida Console");                    
                }
            }
            
        }

        /**
         * Previews the font of the tab shown (0 terminal, any other GUI) at the spinner size,
         * using the selected preset or custom colors, so it reflects exactly what OK would save.
         */
        protected void updatePreview() {
            String fontName = "";
            
            if (fontTabbedPane.getSelectedIndex() == 0) {
                fontNameInputList.list.ensureIndexIsVisible(fontNameInputList.getSelectedIndex());
                fontName = fontNameInputList.getSelected();
            } else {
                fontGUINameInputList.list.ensureIndexIsVisible(fontGUINameInputList.getSelectedIndex());
                fontName = fontGUINameInputList.getSelected();
            }
           
            int fSize = ((Integer)fontSize.getValue()).intValue();
            
            // A size of zero or less skips the update and leaves the preview as it was.
            if (fSize <= 0) {                                
                return;
            }
            
            Font f = fontMap.getFont(fontName, Font.PLAIN, fSize);
            previewLabel.setFont(f);
            // Same rule as setSettings: a selection that is not a Color means the custom color.
            Color fontOriginalColor = foregroundColor.getSelectedItem() instanceof Color ? (Color)foregroundColor.getSelectedItem() : fontCustomColor;
            Color backgroundOriginalColor = backgroundColor.getSelectedItem() instanceof Color ? (Color)backgroundColor.getSelectedItem() : backgroundCustomColor;
            previewLabel.setForeground(fontOriginalColor);
            previewLabel.setBackground(backgroundOriginalColor);
            previewLabel.repaint();
        }

    }

    /**
     * This is a panel of Fonts and Colors GUI
     */
    private class TabFontsets extends javax.swing.JPanel {
        
        /** Creates new panel TabFontsets */
        TabFontsets() {
            initComponents();
        }
       
        private void initComponents()
        {            
            setLayout(new GridBagLayout());
            
            // Starts at 11 and is limited to 8 through 24 in steps of 1; created here, before
            // FontChooser, which places it and listens to it.
            fontSize = new NumberSpinner(new SpinnerNumberModel(11, 8, 24, 1), 2);
            
            // true marks the foreground renderer, which draws the custom entry in fontCustomColor;
            // false makes it use backgroundCustomColor.
            foregroundColor.setRenderer(new MyCellRenderer(true));
            backgroundColor.setRenderer(new MyCellRenderer(false));
            
            GridBagConstraints gbc = new GridBagConstraints();

            gbc.gridx = 1;
            gbc.gridy = 2;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.weightx = 1.0;
            gbc.weighty = 1.0;
            gbc.insets = new Insets(2, 22, 2, 12);            
                       
            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.gridx = 0;
            gbc1.gridy = 4;
            gbc1.gridwidth = 2;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.weightx = 1.0;
            gbc1.weighty = 1.0;
            gbc1.insets = new Insets(2, 12, 2, 2);
                       
            // This tab is passed as the owner component of the directory file chooser.
            fontChooser = new FontChooser(this);
            // Shows the saved directories in the list; fontMap receives them later in
            // loadSettings.
            fontChooser.setFontDirectories(apset.getFontDirectories());
            
            gbc1.insets = new Insets(2, 12, 2, 2);
            add(fontChooser, gbc1);
                        
            // Calls fontChooser.setComponentText, so fontChooser must be assigned before this
            // line.
            setComponentText();
           
        }

        void setComponentText() {
            codeSetLabel.setText(bundle.getString("settings.codeset.label.text"));
            
            foregroundColorLabel.setText(bundle.getString("settings.foregroundColor.label.text"));
            backgroundColorLabel.setText(bundle.getString("settings.backgroundColor.label.text"));
            fontSizeLabel.setText(bundle.getString("settings.fontSize.label.text"));
            
            // rebuild the color models, keeping the current selections
            int selectedIndex = foregroundColor.getSelectedIndex();
            // Raised so that restoring the custom index below does not open the chooser.
            tempDisableSelectionFlag = true;
            // The model is rebuilt so the custom entry shows localized text, and the selected
            // index is kept: index 6 stays on the custom entry, and -1 on the first build leaves
            // nothing selected. The custom entry must stay last, because every custom test
            // compares with getItemCount() - 1.
            foregroundColor.setModel(new DefaultComboBoxModel(
                new Object[] { Color.black, Color.blue, Color.green, Color.red, Color.yellow, Color.white, bundle.getString("settings.color.custom.text") }));
            foregroundColor.setSelectedIndex(selectedIndex);

            selectedIndex = backgroundColor.getSelectedIndex();
            backgroundColor.setModel(new DefaultComboBoxModel(
                new Object[] { Color.black, Color.blue, Color.green, Color.red, Color.yellow, Color.white, bundle.getString("settings.color.custom.text") }));
            backgroundColor.setSelectedIndex(selectedIndex);
            tempDisableSelectionFlag = false;
            
            fontChooser.setComponentText();
            
            // set font
            setComponentFont(apset.getFontGUI());
        }
        
        void setComponentFont(String font) {            
            // set font
            codeSetLabel.setFont(new Font(font, codeSetLabel.getFont().getStyle(), codeSetLabel.getFont().getSize()));  
            foregroundColorLabel.setFont(new Font(font, foregroundColorLabel.getFont().getStyle(), foregroundColorLabel.getFont().getSize()));
            backgroundColorLabel.setFont(new Font(font, backgroundColorLabel.getFont().getStyle(), backgroundColorLabel.getFont().getSize()));
            fontSizeLabel.setFont(new Font(font, fontSizeLabel.getFont().getStyle(), fontSizeLabel.getFont().getSize()));
            foregroundColor.setFont(new Font(font, foregroundColor.getFont().getStyle(), foregroundColor.getFont().getSize()));
            backgroundColor.setFont(new Font(font, backgroundColor.getFont().getStyle(), backgroundColor.getFont().getSize()));
        }

        /**
         * Renders color combo entries: a Color entry as a swatch with blank text, and the custom
         * entry as its localized label over the current custom color of this combo.
         */
        class MyCellRenderer extends JPanel implements ListCellRenderer {
            JLabel renderLabel = new JLabel();
            boolean isFontColorRendered = false;

            public MyCellRenderer(boolean isFontColorRendered)
            {
                super();
                setOpaque(true);
                this.isFontColorRendered = isFontColorRendered;
                this.setLayout(new BorderLayout());
                renderLabel.setOpaque(true);
                renderLabel.setBorder(BorderFactory.createMatteBorder(1, 2, 1, 2, Color.LIGHT_GRAY));
                add(renderLabel, BorderLayout.CENTER);
            }
            public Component getListCellRendererComponent(
                JList list,
                Object value,
                int index,
                boolean isSelected,
                boolean cellHasFocus)
            {
                if(value instanceof Color) {
                    renderLabel.setBackground((Color)value);
                    renderLabel.setText(" ");
                } else {
                   renderLabel.setBackground(null);
                   renderLabel.setText(bundle.getString("settings.color.custom.text"));
                   renderLabel.setBackground(isFontColorRendered ? fontCustomColor : backgroundCustomColor);
                   // The custom label uses the GUI font family at the label's own style and size.
                   renderLabel.setFont(new Font(apset.getFontGUI(), renderLabel.getFont().getStyle(), renderLabel.getFont().getSize()));
                }
                
                // The cell looks pressed when selected and raised otherwise.
                setBorder(BorderFactory.createEtchedBorder((isSelected ? EtchedBorder.LOWERED : EtchedBorder.RAISED)));
                
                return this;
            }
        }

}

    /**
     * Shows each language combo item, an Integer index, as the display name at that index in
     * "settings.languages": 0 shows the first name. For a value below 0 the text is not set, so
     * the previous text remains.
     */
    class ComboBoxRenderer extends JLabel implements ListCellRenderer {
    
        public ComboBoxRenderer() {
            setOpaque(true);
        }

        public Component getListCellRendererComponent(
                                           JList list,
                                           Object value,
                                           int index,
                                           boolean isSelected,
                                           boolean cellHasFocus) 
        {
            Integer langId = (Integer)value;

            // Selection colors follow the list, so the highlighted row looks like a normal combo
            // row.
            if (isSelected) {
                setBackground(list.getSelectionBackground());
                setForeground(list.getSelectionForeground());
            } else {
                setBackground(list.getBackground());
                setForeground(list.getForeground());
            }

            if (langId.intValue() > -1) {
                setText((bundle.getMultyValue("settings.languages")[langId.intValue()]).toString());
            }
         return this;
      }
    }
    
    /**
     * This class implements panel on settings dialog. Panel conatins General
     * application settings.
     */
    private class TabGeneral extends JPanel {
    
        /**
         * Width 145 with the shortcut combo's natural height, given to every combo and to the
         * buffer spinner in this tab so they line up; it is computed as the field is initialized,
         * before the constructor body runs.
         */
        private Dimension comboboxSize = new Dimension(145, mainMenuShortcutCombo.getPreferredSize().height);
        
        TabGeneral() {
            super();
            initComponents();
        }

        private void initComponents() {
            Insets gbInsets = new Insets(2, 4, 4, 4);
            // Shortcut label above its combo in column 0; the exit confirmation checkbox sits in
            // column 1, row 0.
            guiInterfacePanel.setLayout(new GridBagLayout());
            GridBagConstraints gbc = new GridBagConstraints();
            gbc.gridx = 0;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.HORIZONTAL;
            gbc.insets = gbInsets;
            gbc.weightx = 1;
            gbc.weighty = 1;
            guiInterfacePanel.add(mainMenuShortcutLabel, gbc);
            gbc.gridy = 1;
            // NONE keeps the combo at its fixed 145-pixel width instead of stretching it across
            // the cell.
            gbc.fill = GridBagConstraints.NONE;
            mainMenuShortcutCombo.setMinimumSize(comboboxSize);
            mainMenuShortcutCombo.setPreferredSize(comboboxSize);
            guiInterfacePanel.add(mainMenuShortcutCombo, gbc);
            
            gbc.gridx = 1;
            gbc.gridy = 0;
            gbc.gridwidth = 1;
            gbc.anchor = GridBagConstraints.WEST;
            gbc.fill = GridBagConstraints.NONE;
            gbc.insets = gbInsets;
            gbc.weightx = 1;
            gbc.weighty = 1;
            guiInterfacePanel.add(showConfirmationDialogCheckbox, gbc);

            // Terminal size label and combo sit in column 0, rows 0 and 1; the buffer panel is
            // beside them, the bindings below, and the cursor panel spans row 4.
            terminalSettingsPanel.setLayout(new GridBagLayout());
            
            GridBagConstraints gbc1 = new GridBagConstraints();
            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.anchor = GridBagConstraints.NORTHWEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            gbc1.insets = gbInsets;
            gbc1.weightx = 0;
            gbc1.weighty = 0;
            terminalSettingsPanel.add(terminalSizeLabel, gbc1);
            gbc1.gridy = 1;
            gbc1.fill = GridBagConstraints.NONE;
            terminalSizeCombo.setMinimumSize(comboboxSize);
            terminalSizeCombo.setPreferredSize(comboboxSize);
            terminalSettingsPanel.add(terminalSizeCombo, gbc1);

            cursorTypeGroup.add(blockCursorTypeRadio);
            cursorTypeGroup.add(lineCursorTypeRadio);

            cursorTypePanel.setLayout(new GridBagLayout());            
            blockCursorTypeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
            blockCursorTypeRadio.setMargin(gbInsets);            
            lineCursorTypeRadio.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0)); 
            lineCursorTypeRadio.setMargin(gbInsets);
            
            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            gbc1.insets = gbInsets;
            gbc1.weightx = 1;
            gbc1.weighty = 1;
            cursorTypePanel.add(blockCursorTypeRadio, gbc1);
            gbc1.gridy = 1;
            cursorTypePanel.add(lineCursorTypeRadio, gbc1);
            
            // The cursor panel takes row 4 across both columns and does not grow vertically.
            gbc1.gridx = 0;
            gbc1.gridy = 4;
            gbc1.gridwidth = 2;
            gbc1.gridheight = 1;
            gbc1.weightx = 1;
            gbc1.weighty = 0;
            gbc1.anchor = GridBagConstraints.NORTH;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            gbc1.insets = gbInsets;
            terminalSettingsPanel.add(cursorTypePanel, gbc1);

            //buffer settings
            historyBufferSizePanel.setLayout(new GridBagLayout());
            
            gbc1.gridx = 0;
            gbc1.gridy = 0;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.weightx = 1;
            gbc1.weighty = 1;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            gbc1.insets = gbInsets;
            historyBufferSizePanel.add(historyBufferSizeLabel, gbc1);
            gbc1.gridy = 1;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.NONE;
            historyBufferSizeSpinner.setMinimumSize(comboboxSize);
            historyBufferSizeSpinner.setPreferredSize(comboboxSize);            
            historyBufferSizePanel.add(historyBufferSizeSpinner, gbc1);
            
            // The buffer size panel covers rows 0 and 1 of column 1, beside the terminal size
            // combo.
            gbc1.gridx = 1;
            gbc1.gridy = 0;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 2;
            gbc1.weightx = 1;
            gbc1.weighty = 1;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            gbc1.insets = new Insets(0, 0, 0, 0);
            terminalSettingsPanel.add(historyBufferSizePanel, gbc1);

            gbc1.gridx = 0;
            gbc1.gridy = 2;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.weightx = 1;
            gbc1.weighty = 0;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.NONE;
            gbc1.insets = gbInsets;
            terminalSettingsPanel.add(bsBindingLabel, gbc1);
            gbc1.gridy ++;
            bsBindingCombo.setMinimumSize(comboboxSize);
            bsBindingCombo.setPreferredSize(comboboxSize);            
            // The backspace model is installed here; delete's model was fixed when its field was
            // created.
            bsBindingCombo.setModel(new javax.swing.DefaultComboBoxModel(bsSpecialBindings));
            terminalSettingsPanel.add(bsBindingCombo, gbc1);
            gbc1.gridx = 1;
            gbc1.gridy = 2;
            gbc1.gridwidth = 1;
            gbc1.gridheight = 1;
            gbc1.weighty = 0;
            gbc1.anchor = GridBagConstraints.WEST;
            gbc1.fill = GridBagConstraints.HORIZONTAL;
            // The larger left inset separates the delete binding column from the backspace column.
            gbc1.insets = new Insets(2, 20, 4, 4);
            terminalSettingsPanel.add(delBindingLabel, gbc1);
            gbc1.gridy ++;
            delBindingCombo.setMinimumSize(comboboxSize);
            delBindingCombo.setPreferredSize(comboboxSize);
            terminalSettingsPanel.add(delBindingCombo, gbc1);

            setLayout(new GridBagLayout());
            
            GridBagConstraints gbcMain = new GridBagConstraints();
            Insets gbInsets1 = new Insets(5, 10, 4, 4);
            
            gbcMain.gridx = 0;
            gbcMain.gridy = 0;
            gbcMain.gridwidth = 2;
            gbcMain.weightx = 1;
            gbcMain.weighty = 0;
            gbcMain.anchor = GridBagConstraints.NORTHWEST;
            gbcMain.fill = GridBagConstraints.HORIZONTAL;
            gbcMain.insets = gbInsets1;
            add(guiInterfacePanel, gbcMain);
            gbcMain.gridx = 0;
            gbcMain.gridy = 1;
            gbcMain.gridwidth = 2;
            gbcMain.weighty = 0;
            gbcMain.anchor = GridBagConstraints.NORTHWEST;
            gbcMain.fill = GridBagConstraints.HORIZONTAL;
            gbcMain.insets = gbInsets1;
            add(terminalSettingsPanel, gbcMain);
            // An empty panel in the last row takes all extra height (weighty 1), holding the two
            // setting panels at the top of the tab.
            JPanel pnl = new JPanel(new GridBagLayout());
            gbcMain.gridx = 0;
            gbcMain.gridy = 2;
            gbcMain.gridwidth = 2;
            gbcMain.weighty = 1;
            gbcMain.anchor = GridBagConstraints.NORTHWEST;
            gbcMain.fill = GridBagConstraints.BOTH;
            gbcMain.insets = gbInsets1;
            add(pnl, gbcMain);

            setComponentText();            
        }
    
        /**
         * Relabels the tab and rebuilds its two combo models: the shortcut combo's new model
         * selects its first entry, while the language combo keeps its selected index.
         */
        void setComponentText() {
            mainMenuShortcutLabel.setText(bundle.getString("settings.mainMenuShortcut.label.text"));
            mainMenuAcceleratorLabels[0] = bundle.getString("settings.mainMenuShortcut.accelerator.none.text");
            mainMenuAcceleratorLabels[1] = bundle.getString("settings.mainMenuShortcut.accelerator.f10.text");
            mainMenuAcceleratorLabels[2] = bundle.getString("settings.mainMenuShortcut.accelerator.alt.text");
            // A new DefaultComboBoxModel built from an array selects its first item, so any
            // earlier shortcut selection is lost here.
            mainMenuShortcutCombo.setModel(new javax.swing.DefaultComboBoxModel(mainMenuAcceleratorLabels));
            
            // Border titles take the combo's style and size in the GUI font family.
            Font borderTitleFont = new Font(apset.getFontGUI(), mainMenuShortcutCombo.getFont().getStyle(), mainMenuShortcutCombo.getFont().getSize());
            // general panel
            guiInterfacePanel.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("settings.guiInterfacePanel.border.title"), TitledBorder.LEFT, TitledBorder.TOP, borderTitleFont));
            interfaceLanguageLabel.setText(bundle.getString("settings.language.label.text"));
            // Also sets the outer languages array, which FontChooser reads when TabFontsets is
            // built after this tab.
            languages = bundle.getMultyValue("settings.language.codes");
            // Items become the indices 0 to n-1, so three codes give 0, 1 and 2; ComboBoxRenderer
            // turns each index into a display name and setSettings turns it back into a code.
            Integer[] langIds = new Integer[languages.length];
            for (int i = 0; i < languages.length; ++i) {
                langIds[i] = new Integer(i);
            }
            // On the first call nothing is selected yet, so -1 is restored and the combo stays
            // empty until loadSettings selects the stored language.
            int langSelectedIndex = interfaceLanguageCombo.getSelectedIndex();
            interfaceLanguageCombo.setModel(new DefaultComboBoxModel(langIds));
            interfaceLanguageCombo.setSelectedIndex(langSelectedIndex);
            showConfirmationDialogCheckbox.setText(bundle.getString("settings.showConfirmationDialog.text"));            
            antialiasGUICheckbox.setText(bundle.getString("settings.antialiasGUI.text"));
            guiFontSelectButton.setText(bundle.getString("settings.guiFontSelectButton.text"));
            
            // terminal settings panel
            terminalSettingsPanel.setBorder(BorderFactory.createTitledBorder(null, bundle.getString("settings.terminalSettingsPanel.border.title"), TitledBorder.LEFT, TitledBorder.TOP, borderTitleFont));
            historyBufferSizeLabel.setText(bundle.getString("settings.historyBufferSize.label.text"));
            terminalSizeLabel.setText(bundle.getString("settings.displaySize.label.text"));
            bsBindingLabel.setText(bundle.getString("settings.bsBinding.label.text"));
            delBindingLabel.setText(bundle.getString("settings.delBinding.label.text"));        
        
            // cursor type panel
            cursorTypePanel.setBorder(javax.swing.BorderFactory.createTitledBorder(null, bundle.getString("settings.cursorPanel.border.title"), TitledBorder.LEFT, TitledBorder.TOP, borderTitleFont));
            blockCursorTypeRadio.setText(bundle.getString("settings.blockCursorTypeRadio.text"));
            lineCursorTypeRadio.setText(bundle.getString("settings.lineCursorTypeRadio.text"));
        
            // set components font according to selected language
            setComponentFont(apset.getFontGUI());
        }
        
        /**
         * Swaps only the font family on each labeled control of this tab, keeping its style and
         * size.
         */
        void setComponentFont(String font) {
            mainMenuShortcutLabel.setFont(new Font(font, mainMenuShortcutLabel.getFont().getStyle(), mainMenuShortcutLabel.getFont().getSize()));
            guiInterfacePanel.setFont(new Font(font, guiInterfacePanel.getFont().getStyle(), guiInterfacePanel.getFont().getSize()));
            interfaceLanguageLabel.setFont(new Font(font, interfaceLanguageLabel.getFont().getStyle(), interfaceLanguageLabel.getFont().getSize()));
            showConfirmationDialogCheckbox.setFont(new Font(font, showConfirmationDialogCheckbox.getFont().getStyle(), showConfirmationDialogCheckbox.getFont().getSize()));            
            antialiasGUICheckbox. setFont(new Font(font, antialiasGUICheckbox.getFont().getStyle(), antialiasGUICheckbox.getFont().getSize()));
            guiFontSelectButton.setFont(new Font(font, guiFontSelectButton.getFont().getStyle(), guiFontSelectButton.getFont().getSize()));
            
            terminalSettingsPanel.setFont(new Font(font, terminalSettingsPanel.getFont().getStyle(), terminalSettingsPanel.getFont().getSize()));
            historyBufferSizeLabel.setFont(new Font(font, historyBufferSizeLabel.getFont().getStyle(), historyBufferSizeLabel.getFont().getSize()));
            terminalSizeLabel.setFont(new Font(font, terminalSizeLabel.getFont().getStyle(), terminalSizeLabel.getFont().getSize()));
            bsBindingLabel.setFont(new Font(font, bsBindingLabel.getFont().getStyle(), bsBindingLabel.getFont().getSize()));
            delBindingLabel.setFont(new Font(font, delBindingLabel.getFont().getStyle(), delBindingLabel.getFont().getSize()));
       
            cursorTypePanel.setFont(new Font(font, cursorTypePanel.getFont().getStyle(), cursorTypePanel.getFont().getSize()));
            blockCursorTypeRadio.setFont(new Font(font, blockCursorTypeRadio.getFont().getStyle(), blockCursorTypeRadio.getFont().getSize()));
            lineCursorTypeRadio.setFont(new Font(font, lineCursorTypeRadio.getFont().getStyle(), lineCursorTypeRadio.getFont().getSize()));
            
            interfaceLanguageCombo.setFont(new Font(font, interfaceLanguageCombo.getFont().getStyle(), interfaceLanguageCombo.getFont().getSize()));
            mainMenuShortcutCombo.setFont(new Font(font, mainMenuShortcutCombo.getFont().getStyle(), mainMenuShortcutCombo.getFont().getSize()));            
        }
    }
}
