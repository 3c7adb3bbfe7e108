/*
 * Shows a fixed-size modal About box for the program. Its text comes from the resource bundle of
 * the configured language, together with the company header image and the package version. An OK
 * button closes the box.
 */
package com.cydavik.serialconsole.sx.ui;

import com.cydavik.serialconsole.sx.ui.resources.SCPropertyResourceBundle;
import com.cydavik.serialconsole.sx.ui.resources.SCResourceBundle;
import com.cydavik.serialconsole.sx.util.Util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Modal dialog naming the program and its version.
 */
class AboutDialog extends JDialog {

    AboutDialog(Frame owner) {
        // true makes the dialog modal, so showing it blocks input to the owner until OK disposes
        // of it.
        super(owner, true);
        SCPropertyResourceBundle bundle = SCResourceBundle.getResourceBundle(ApplicationSettings.getLanguage());
        setTitle(bundle.getString("about.dialog.title"));

        // The version comes from the jar manifest; it is unknown when run from classes.
        String version = AboutDialog.class.getPackage().getImplementationVersion();
        // The HTML label puts the product name in bold and the version on a second line; with no
        // manifest version it reads, for example, "Version -".
        JLabel text = new JLabel("<html><b>" + bundle.getString("about.product.text") + "</b><br>"
            + bundle.getString("about.version.text") + " " + (version != null ? version : "-") + "</html>",
            Util.getIcon("company_header.gif", this), JLabel.LEFT);
        text.setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));

        JButton ok = new JButton(bundle.getString("msg.button.OK"));
        ok.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.CENTER));
        buttons.add(ok);

        getContentPane().add(text, BorderLayout.CENTER);
        getContentPane().add(buttons, BorderLayout.SOUTH);
        // Enter presses OK.
        getRootPane().setDefaultButton(ok);
        // pack runs after all components are added, and the dialog is centred last so the packed
        // size is used.
        pack();
        setResizable(false);
        setLocationRelativeTo(owner);
    }
}
