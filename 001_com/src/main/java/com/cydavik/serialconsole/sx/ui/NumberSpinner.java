package com.cydavik.serialconsole.sx.ui;

import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.KeyStroke;
import javax.swing.SpinnerModel;

class NumberSpinner extends JSpinner {
  private int fieldLength = 0;
  private boolean limited = false;

  public NumberSpinner(SpinnerModel model) {
    super(model);
  }

  public NumberSpinner(SpinnerModel model, int length) {
    this(model);
    fieldLength = length;
    limited = true;
  }

  /**
   * Only the default editor's text field is filtered; any other editor keeps its normal input
   * handling.
   */
  protected JComponent createEditor(SpinnerModel model) {
    JComponent editor = super.createEditor(model);

    // if the editor is a default editor,
    // prevent it from entering non-numbers
    if (editor instanceof JSpinner.DefaultEditor) {
      final JFormattedTextField tf = ((JSpinner.DefaultEditor) editor).
          getTextField();

      tf.setColumns(5);
      tf.addKeyListener(
          new KeyAdapter() {
        public void keyTyped(KeyEvent ke) {
          String chars = "1234567890";

          // A key is rejected if it isn't a digit, or if the field is limited, the text is already
          // at fieldLength or longer, and at most one character is selected. With fieldLength 3
          // and "123" typed, a fourth digit is refused, but selecting two or more characters lets
          // a digit replace them.
          if (chars.indexOf(ke.getKeyChar()) < 0 ||
              (limited && // we are limited
               !checkLength(tf.getText(), fieldLength) && // at the limit
               checkLength(tf.getSelectedText(), 2) // at most one char selected
              )
              ) {
            // Backspace and delete always pass, so a full field can still be shortened.
            if (ke.getKeyChar() != KeyEvent.VK_BACK_SPACE &&
                ke.getKeyChar() != KeyEvent.VK_DELETE) {
              ke.consume(); // ignore event
              return;
            }
          }
        }
      });

      // override the copy and paste key actions
      KeyStroke copyKey = KeyStroke.getKeyStroke(KeyEvent.VK_C,
                                                 InputEvent.CTRL_MASK);
      KeyStroke pasteKey = KeyStroke.getKeyStroke(KeyEvent.VK_V,
                                                  InputEvent.CTRL_MASK);
      String doNothing = "none";

      // Binding Ctrl+C and Ctrl+V to an action name with no action turns them off, so pasting
      // can't get round the digit filter.
      InputMap im = tf.getInputMap();
      im.put(copyKey, doNothing);
      im.put(pasteKey, doNothing);
    }

    return editor;
  }

  // returns true, if the length of the string is less than the specified length
  private static boolean checkLength(String s, int len) {
    return (s == null || s.length() < len);
  }
}
