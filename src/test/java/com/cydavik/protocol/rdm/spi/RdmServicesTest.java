package com.cydavik.protocol.rdm.spi;

import static org.junit.jupiter.api.Assertions.*;

import com.cydavik.protocol.ProtocolDriverFactory;
import com.cydavik.protocol.rdm.NotifyTypes;
import com.cydavik.protocol.rdm.RdmException;
import com.cydavik.protocol.util.TreeNode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import standin.device.DeviceStandIn;
import standin.device.RdmSide;

/** The RDM services through the driver against the device stand-in. */
@Timeout(120)
class RdmServicesTest {
	static final String USERS = "/System/Users/User";
	DeviceStandIn device;
	int port;
	/**
	 * Each connection made by connect(user, pass) is added here, so stop() closes it before the
	 * device goes down.
	 */
	List<com.cydavik.protocol.rdm.Connection> open = new ArrayList<com.cydavik.protocol.rdm.Connection>();

	@BeforeEach
	void start() throws Exception {
		device = new DeviceStandIn(new String[] { "--port=0", "admin:secret:administrator", "eve:pw:observer" });
		port = device.start();
	}

	@AfterEach
	void stop() throws Exception {
		for (com.cydavik.protocol.rdm.Connection c : open)
			c.close();
		device.stop();
	}

	com.cydavik.protocol.rdm.Connection connect(String user, String pass) throws Exception {
		com.cydavik.protocol.rdm.Driver driver = (com.cydavik.protocol.rdm.Driver) ProtocolDriverFactory.getRdmDriver();
		com.cydavik.protocol.rdm.Connection c = driver.connect("127.0.0.1", port, user, pass, 5000, 5000);
		open.add(c);
		return c;
	}

	/**
	 * Unlike the other overload, this one does not record the connection; callers add it to open
	 * themselves when the login is expected to succeed.
	 */
	com.cydavik.protocol.rdm.Connection connect(com.cydavik.protocol.rdm.Session s) throws Exception {
		return ((com.cydavik.protocol.rdm.Driver) ProtocolDriverFactory.getRdmDriver()).connect(s, 5000, 5000);
	}

	static TreeNode user(String id) {
		// Builds a User node with the given id and a Type child whose text is "operator", the
		// shape the database tests append and update.
		TreeNode u = new TreeNode("User", id);
		u.appendChild(new TreeNode("Type", (String) null, "operator"));
		return u;
	}

	static String errorOf(Executable e) {
		return assertThrows(RdmException.class, e::run).getErrorCode();
	}

	/**
	 * Lets errorOf take lambdas that throw checked exceptions; the method reference e::run adapts
	 * it to JUnit's own executable type.
	 */
	interface Executable {
		void run() throws Exception;
	}

	@Test
	void databaseAndTransactions() throws Exception {
		DatabaseService db = (DatabaseService) connect("admin", "secret").createService("database");
		assertEquals("System", db.get("/", "*", null, 0).getFirstChild().getName());
		assertEquals(2, db.count(USERS));
		// append and update return the number of nodes affected. Renaming bob to robert makes
		// getUpdatedPortId map the old id to the new one and give null for an id that was not
		// renamed.
		assertEquals(1, db.append("/System/Users", user("bob")));
		assertEquals(1, db.update(USERS + "[@id='bob']", user("robert")));
		assertEquals("robert", db.getUpdatedPortId("bob"));
		assertNull(db.getUpdatedPortId("robert"));
		// The first child of the result is the User node, and its first child is the Type node
		// carrying "operator".
		assertEquals("operator", db.get(USERS + "[@id='robert']", "*", null, 0).getFirstChild().getFirstChild().getText());
		assertEquals(1, db.delete(USERS + "[@id='robert']"));
		assertEquals(String.valueOf(RdmSide.ERROR_UNKNOWN_NODE), errorOf(() -> db.get(USERS + "[@id='robert']", "*", null, 0)));

		// Appending carl and then cancelling drops carl, so only dora's append and the count reach
		// the commit.
		db.transAppend("/System/Users", user("carl"));
		db.transCancel();
		db.transAppend("/System/Users", user("dora"));
		db.transCount(USERS);
		Enumeration results = db.transCommit();
		// Results come back in call order: 1 for the append, then 3 users (admin, eve, dora).
		assertEquals(Integer.valueOf(1), results.nextElement());
		assertEquals(Integer.valueOf(3), results.nextElement());
		assertEquals(3, db.count(USERS), "direct calls again after a commit");
		// A cancel with nothing queued must not fail, and carl must never have been stored.
		db.transCancel();
		assertEquals(0, db.count(USERS + "[@id='carl']"));
		db.transAppend("/System/Users", user("fred"));
		// Deleting a node that does not exist makes the whole commit throw.
		db.transDelete("/System/Nothing");
		assertThrows(RdmException.class, db::transCommit);
		DatabaseService observer = (DatabaseService) connect("eve", "pw").createService("database");
		// The observer account may not delete, so the device answers with its permission error.
		assertEquals(String.valueOf(RdmSide.ERROR_PERMISSION), errorOf(() -> observer.delete(USERS + "[@id='dora']")));
	}

	@Test
	void sessionsAndPermissions() throws Exception {
		SessionService sessions = (SessionService) connect("admin", "secret").createService("session");
		// The returned Session lets a second connection log in. After closeSession succeeds,
		// connecting with that session must fail.
		com.cydavik.protocol.rdm.Session s = sessions.openSession();
		com.cydavik.protocol.rdm.Connection second = connect(s);
		open.add(second);
		assertEquals("readwrite", sessions.checkPermission("Security").getAccessType());
		SessionService eve = (SessionService) connect("eve", "pw").createService("session");
		// Only the first entry is checked: the observer gets "none" for Security.
		assertEquals("none", eve.checkPermissions(new String[] { "Security", "ViewStatus" })[0].getAccessType());
		assertTrue(sessions.closeSession(s));
		assertThrows(Exception.class, () -> connect(s));
	}

	@Test
	void notifyDeliversOnlySubscribedEvents() throws Exception {
		com.cydavik.protocol.rdm.Connection c = connect("admin", "secret");
		NotifyService notify = (NotifyService) c.createService("notify");
		BlockingQueue<com.cydavik.protocol.rdm.NotifyEvent> got = new LinkedBlockingQueue<com.cydavik.protocol.rdm.NotifyEvent>();
		// got listens only for USER_ADDED events on any node. all uses a null type list with the
		// last flag true, and empty uses an empty type list.
		com.cydavik.protocol.rdm.NotifySubscription sub = notify.subscribe((x, e) -> got.add(e), NotifyTypes.USER_ADDED, "*", false);
		BlockingQueue<com.cydavik.protocol.rdm.NotifyEvent> all = new LinkedBlockingQueue<com.cydavik.protocol.rdm.NotifyEvent>();
		notify.subscribe((x, e) -> all.add(e), (NotifyTypes) null, "System", true);
		BlockingQueue<com.cydavik.protocol.rdm.NotifyEvent> empty = new LinkedBlockingQueue<com.cydavik.protocol.rdm.NotifyEvent>();
		notify.subscribe((x, e) -> empty.add(e), new NotifyTypes[0], "System", false);
		// A SYSTEM_GENERAL event on System must reach all, carrying data, and empty, but not got.
		notify.simulate("System", NotifyTypes.SYSTEM_GENERAL, "1");
		assertTrue(all.poll(5, TimeUnit.SECONDS).hasData(), "no types: all events, with data");
		assertNotNull(empty.poll(5, TimeUnit.SECONDS), "an empty types list: all events too");
		((DatabaseService) c.createService("database")).append("/System/Users", user("gil"));
		// Appending gil raises USER_ADDED, with the node id of the new user.
		com.cydavik.protocol.rdm.NotifyEvent e = got.poll(5, TimeUnit.SECONDS);
		assertEquals(NotifyTypes.USER_ADDED.getEventId(), e.getNotifyType());
		assertEquals("/System/Users/User[@id='gil']", e.getNodeId());
		assertEquals(2, notify.getXmlEvents(-1, 10, 1).length);
		// After cancel, a further simulated USER_ADDED must not arrive within 300 ms.
		notify.cancel(sub);
		notify.simulate("User", NotifyTypes.USER_ADDED, "2");
		assertNull(got.poll(300, TimeUnit.MILLISECONDS));
	}

	@Test
	void powerSystemAndParagonCore() throws Exception {
		com.cydavik.protocol.rdm.Connection c = connect("admin", "secret");
		PowerService power = (PowerService) c.createService("power");
		// Associating P_1 with PS1_2 makes powering off P_1 switch PS1_2 off, so the status shows
		// outlets 1 and 2 off and outlet 3, which was cycled, on.
		assertTrue(power.powerOff("PS1_1"));
		power.associate("P_1", new String[] { "PS1_2" });
		assertTrue(power.powerOff("P_1"));
		assertTrue(power.powerCycle("PS1_3"));
		assertTrue(power.powerStripStatus("PS1").toString().startsWith("<PowerStripStatus id=\"PS1\"><Outlet id=\"PS1_1\" "
				+ "State=\"off\"/><Outlet id=\"PS1_2\" State=\"off\"/><Outlet id=\"PS1_3\" State=\"on\"/>"));
		// An unknown strip gives false rather than an exception.
		assertFalse(power.powerOn("PS9_1"));
		assertThrows(RdmException.class, () -> power.setPowerPort("PDU", "P_9", "PCR8"));

		SystemService system = (SystemService) c.createService("system");
		// 86400000 ms is one day. The time read back must lie within 5 seconds of the time that
		// was set.
		Date then = new Date(System.currentTimeMillis() - 86400000L);
		system.setSystemTime(then);
		assertTrue(Math.abs(system.getSystemTime().getTime() - then.getTime()) < 5000);
		assertTrue(system.restart());
		system.startManagement("C1", "cc", "pw", "127.0.0.1", null, "60", "k", null, Collections.singletonList("all"));
		system.stopManagement();

		ParagonCoreService core = (ParagonCoreService) c.createService("ParagonCore");
		core.startTCP("127.0.0.1", "3000", "", "0");
		assertEquals("1", core.startDownload("1").getFirstChild().getText());
		// addUMT is expected to report one entry added for the node that createUMTTreeNode built.
		assertEquals(1, core.addUMT(core.createUMTTreeNode("127.0.0.1", "3001", "k")));
	}
}
