package com.sshtools.virtualsession.ui.swing;

import com.sshtools.virtualsession.VirtualSession;
import com.sshtools.virtualsession.VirtualSessionManager;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JPanel;
import javax.swing.JTabbedPane;

/**
 * Stand-in for the SSHTools terminal framework's Swing session manager: shows its sessions, one
 * tab each, or the only session alone when single tab headings are hidden.
 */
public class SwingVirtualSessionManager extends JPanel implements VirtualSessionManager {

	private boolean hideSingleTabHeading;
	private JTabbedPane tabs = new JTabbedPane();
	private Component single;

	public SwingVirtualSessionManager() {
		super(new BorderLayout());
	}

	public void setHideSingleTabHeading(boolean hide) {
		hideSingleTabHeading = hide;
	}

	public void addVirtualSession(VirtualSession session) {
		session.init(this);
		Component c = (Component) session;
		if (single == null && tabs.getTabCount() == 0 && hideSingleTabHeading) {
			single = c;
			add(c, BorderLayout.CENTER);
		} else {
			if (single != null) {
				remove(single);
				tabs.addTab(((VirtualSession) single).getTitle(), single);
				single = null;
			}
			if (tabs.getParent() != this)
				add(tabs, BorderLayout.CENTER);
			tabs.addTab(session.getTitle(), c);
		}
		revalidate();
	}
}
