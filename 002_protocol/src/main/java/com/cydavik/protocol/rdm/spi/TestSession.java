/*
 * Exercises nested sessions. Each TestSession thread connects to the device through a Session
 * object rather than host and credentials, and opens a number of child sessions through its
 * "session" service. It hands each child session to a new TestSession one level shallower, waits
 * for them, and then closes the child sessions and its own connection. main opens the root
 * connection and a first session, runs one TestSession on it and closes that session after the
 * thread ends. A node starts its thread only when its depth is above zero, so depth bounds the
 * tree.
 */
package com.cydavik.protocol.rdm.spi;

public class TestSession extends Thread {

    protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
    protected static int DEVICE_PORT    = Integer.getInteger("device.port", 5000).intValue();
    protected static String USER        = "admin";
    protected static String PASS        = "<password>";

    protected com.cydavik.protocol.rdm.Session m_Session = null;
    /**
     * m_NewSessions is how many child sessions each running node opens. m_Depth is the number of
     * levels still allowed, counting this one.
     */
    protected int     m_NewSessions = 0;
    protected int     m_Depth = 0;

    public TestSession(com.cydavik.protocol.rdm.Session session, int newsessions, int depth)
    {
        // keep the session even when not started, so the parent can close it
        m_Session = session;
        // A depth of zero or less leaves the thread unstarted, and join on it then returns at
        // once.
        if (depth <= 0) return;

        m_Depth = depth;
        m_NewSessions = newsessions;
        // The fields are assigned before start, so run sees them.
        this.start();
    }

    @Override
    public void run()
    {
        Connection connection = null;

        try {
            Driver driver = new Driver();
            System.out.print("Try to Start Session '" + m_Session.getId() + "'... ");

            connection = (Connection) driver.connect(m_Session,
                                                     120000,
                                                     120000);
            System.out.println("Session '" + m_Session.getId() + "' Started!");

            com.cydavik.protocol.rdm.SessionService sessionService =
                (com.cydavik.protocol.rdm.SessionService)connection.createService("session");
            com.cydavik.protocol.rdm.Permission permission = sessionService.checkPermission("Security");
            System.out.println(permission.getName());

            TestSession[] tests = new TestSession[m_NewSessions];

            // Children get the same count and one less depth. For example, main's (3, 1) gives one
            // running thread that opens three sessions whose TestSessions never start. (3, 2)
            // would give four running threads and twelve sessions opened by them.
            for (int i = 0; i < m_NewSessions; i++) {
                com.cydavik.protocol.rdm.Session session = sessionService.openSession();
                tests[i] = new TestSession(session, m_NewSessions, m_Depth-1);
            }
            // All children are joined before any of their sessions is closed, so no session is
            // closed while a child still uses it.
            for (int i = 0; i < m_NewSessions; i++) {
                tests[i].join();
            }

            for (int i = 0; i < m_NewSessions; i++) {
                System.out.print("Try to Close Session '" + tests[i].m_Session.getId() + "'... ");
                sessionService.closeSession(tests[i].m_Session.getId());
            }

            sessionService.close();

            System.out.print("Try to Close Connection '" + m_Session.getId() + "'... ");
            connection.close();
            System.out.println("Connection '" + m_Session.getId() + "' Closed!");

        } catch (Exception e) {
            e.printStackTrace(System.err);
            try {
                if (connection != null &&
                    !connection.isClosed())
                    connection.close();
            } catch (Exception dummye) {}
        }
    }

    public static void main(String[] args)
    {
        Connection connection = null;

        try {
            Driver driver = new Driver();

            connection = (Connection) driver.connect(DEVICE_HOST, DEVICE_PORT,
                    USER, PASS,
                    120000,
                    120000);

            System.out.println("Make Master Connection");
            com.cydavik.protocol.rdm.SessionService sessionService =
                (com.cydavik.protocol.rdm.SessionService)connection.createService("session");
            com.cydavik.protocol.rdm.Session session = sessionService.openSession();
                sessionService.checkPermissions(new String[]{"Security",
                                                "UserManagement",
                                                "DeviceAccess"});
            System.out.println("Start Test!");
            TestSession test = new TestSession(session, 3, 1);
            System.out.println("Wait For Test to End");
            test.join();
            System.out.println("Test Ended!");
            System.out.println("Close Master Connection");
            sessionService.closeSession(session);
            sessionService.close();
            connection.close();
        } catch (Exception e) {
            e.printStackTrace(System.err);
            try {
                if (connection != null &&
                    !connection.isClosed())
                    connection.close();
            } catch (Exception dummye) {}
        }
    }
}
