/*
 * Subscribes to notification events from the device and echoes each one to standard output until
 * the user asks to stop. main connects, obtains the "notify" service and registers two
 * subscriptions, each with a fresh TestNotify as its handler. It then reads single characters from
 * standard input to trigger simulated events or to shut down. Events reach notify(), which only
 * prints them, so an event delivered while main waits on input appears on the console. Shutdown
 * cancels the subscriptions, then closes the service, then closes the connection.
 */
package com.cydavik.protocol.rdm.spi;

import com.cydavik.protocol.rdm.NotifyEventHandler;
import com.cydavik.protocol.rdm.NotifyTypes;

public class TestNotify implements NotifyEventHandler {

    protected static String DEVICE_HOST = System.getProperty("device.host", "10.0.0.207");
    protected static int DEVICE_PORT = Integer.getInteger("device.port", 5000).intValue();
    protected static String USER = "admin";
    protected static String PASS = "<password>";

    /**
     * Callback for both subscriptions. It holds no state, so the two handler instances behave
     * identically.
     */
    @Override
    public void notify(com.cydavik.protocol.rdm.NotifySubscription subscription,
                       com.cydavik.protocol.rdm.NotifyEvent event)
    {
        System.out.println("Event Arrived: " + event.toString());
    }

    public static void main(String[] args)
    {

        Connection connection = null;

        try {
            Driver driver = new Driver();

            System.out.println("Create Connection.... ");
            connection =
                (Connection)driver.connect(DEVICE_HOST,
                                           DEVICE_PORT,
                                           USER,
                                           PASS,
                                           120000,
                                           120000);
            System.out.println("Done!\nCreate NotifyService.... ");

            NotifyService notifyService =
                (NotifyService)connection.createService("notify");

            System.out.println("Done!\nCreate NotifySubscription.... ");

            NotifySubscription userSubscription = null;
            NotifySubscription systemSubscription = null;

            // Each subscribe result is cast to this package's NotifySubscription so that
            // m_SubscriptionId can be read for the printout below.
            userSubscription = (NotifySubscription)notifyService.subscribe(new TestNotify(),
                                                       new NotifyTypes[] {
                                                           NotifyTypes.USER_ADDED,
                                                           NotifyTypes.USER_CHANGED,
                                                           NotifyTypes.USER_DELETED
                                                       },
                                                       "*", false);
            systemSubscription = (NotifySubscription)notifyService.subscribe(new TestNotify(),
                                                         (NotifyTypes)null,
                                                         "Group", true);
            StringBuffer message =
                new StringBuffer("Waiting for events! ... pres any <x-Enter> to Exit");
            // The extra prompts are added only for subscriptions that came back non-null, though
            // the 's' and 'u' keys are handled either way.
            if (userSubscription != null) {
                System.out.println("Done! id=" + userSubscription.m_SubscriptionId);
                message.append(", <u+Enter> for event simulate");
            }
            if (systemSubscription != null) {
                System.out.println("Done! id=" +
                                   systemSubscription.m_SubscriptionId);
                message.append(", <s+Enter> for event simulate");
            }
            message.append("!");
            System.out.println(message.toString());

            for (;;) {
                // read returns one byte at a time, so the Enter key's line-end characters arrive
                // as separate values that match no command and are ignored. For example, typing s
                // then Enter triggers one simulation.
                int cmd = System.in.read();

                if (cmd == (int)'s')  {
                    System.out.println("Simulate SYSTEM_GENERAL event...");
                    notifyService.simulate("System", NotifyTypes.SYSTEM_GENERAL,
                                           "1234");
                }
                else if (cmd == (int)'u') {
                    System.out.println("Simulate USER_ADDED event...");
                    notifyService.simulate("User", NotifyTypes.USER_ADDED,
                                           "1234");
                } else if (cmd == (int)'x') {
                    // Each subscription is cancelled before the service is closed, and the service
                    // is closed before the connection. break then ends main.
                    if (userSubscription != null) {
                        notifyService.cancel(userSubscription);
                        System.out.println("User subscription cancelled!");
                    }
                    if (systemSubscription != null) {
                        notifyService.cancel(systemSubscription);
                        System.out.println("System subscription cancelled!");
                    }
                    notifyService.close();
                    System.out.println("Notify Service closed!");
                    connection.close();
                    System.out.println("Connection closed!");
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace(System.err);
            // After an error only the connection is closed, and only if it was opened and is still
            // open. Exceptions from that close are ignored.
            try {
                if (connection != null &&
                    !connection.isClosed())
                    connection.close();
            } catch (Exception dummye) {
            }
        }
    }

}
