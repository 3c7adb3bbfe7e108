package com.cydavik.protocol.browser.spi;

import com.cydavik.protocol.browser.BrowserEvent;
import com.cydavik.protocol.browser.BrowserEventHandler;
import com.cydavik.protocol.browser.HintAddress;
import com.cydavik.protocol.csc.DeviceInfo;

/**
 * <p>This is a simple test program to show how to use the discovery
 * framework</p>
 */
public class Test implements Runnable, BrowserEventHandler
{
    com.cydavik.protocol.browser.Browser browser = null;
    
    public void notify(
        com.cydavik.protocol.browser.Browser browser,
        BrowserEvent event)
    {
        // DEVICE_UPDATED events are skipped so the console only shows the other event kinds.
        if (event.getType() != BrowserEvent.DEVICE_UPDATED) {
            System.out.println("Event Arrived: " + event.toString());
        }
    }
    
    public void printHelp()
    {
        System.out.println("Type 'p' for ping; 'r' for refresh; 'x' or 'q' to exit!");
    }
    
    public void run()
    {
        System.out.println("Start test!");
        browser = new Browser();
        browser.addHandler(this);
        
        try {
            // The hint is device.host:device.port, by default the limited broadcast address on the
            // default CSC port. A failure here is only printed, and the browser still starts.
            browser.addHintAddress(new HintAddress(System.getProperty("device.host", "255.255.255.255"), Integer.getInteger("device.port", 5000).intValue()));
            // A run pointed at one device (device.host) stays on that address.
            if (System.getProperty("device.host") != null) {
                browser.browseLocalNetwork(false);
            }
        }
        catch (Throwable rte) {
            rte.printStackTrace(System.err);
        }
        
        // The handler and hint are registered before start so that no early event or reply is
        // missed.
        browser.start();
        
        printHelp();
        boolean quit = false;

        while (!quit) {
    
            try {
    
                // This reads one byte at a time, so the newline after each typed key also arrives
                // as a command and reaches the default branch, which prints the help again.
                int cmd = System.in.read();
    
                switch (cmd) {
    
                    case 'r':
                    case 'R':
                        // Refresh may be called repeatedly while the browser is running.
                        browser.refresh();
                        break;
                        
                    case 'x':
                    case 'X':
                    case 'q':
                    case 'Q':
                        quit = true;
                        break;
    
                    case 'P':
                    case 'p':                
                        System.out.println("Ping Start at " + System.currentTimeMillis());
                        // This pings device.host:device.port (default 10.0.0.207:5000) and waits up to
                        // 5000 ms; a null result means no reply came within that time.
                        final DeviceInfo device = browser.pingHintAddress(
                            new HintAddress(System.getProperty("device.host", "10.0.0.207"), Integer.getInteger("device.port", 5000).intValue()), 
                            5000L);
                        if (device != null) {
                            System.out.println("Ping Reply at " + System.currentTimeMillis() + " from " + device.toString());
                        }
                        else {
                            System.out.println("Ping Timeout at " + System.currentTimeMillis());
                        }
                        break;
                        
                    default:
                        printHelp();
                        break;
                }
            }
            catch (Throwable rte) {
                rte.printStackTrace(System.err);
            }
        }
            
        // The browser is stopped before the handler is removed, so events that arrive during
        // shutdown still reach a registered handler.
        browser.stop();
        browser.removeHandler(this);
        System.out.println("End test!");
    }
    
    public static void main(final String[] args)
    {
        final Test test = new Test();
        test.run();
    }
}
