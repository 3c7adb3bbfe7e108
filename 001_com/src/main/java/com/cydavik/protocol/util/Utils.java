/*
 * Holds static helpers. One finds a properties stream by trying a classpath resource, then a file
 * path, then a URL. Another retries Thread.interrupt while a security check refuses it. A third
 * reports, and caches, whether any network interface has an IPv6 address.
 */
package com.cydavik.protocol.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.security.AccessControlException;
import java.util.Enumeration;

public class Utils {

    /**
     * -1 means not yet checked, 1 supported and 0 unsupported; it is filled on the first
     * isIPV6Supported call.
     */
    private static int ipv6Supported = -1;

    /**
     * The resource lookup follows Class.getResourceAsStream, which resolves names relative to
     * clazz's package unless they start with '/'. Returns null if all three lookups fail, and the
     * caller closes the returned stream.
     */
    public static InputStream getPropertiesInputStream(Class clazz, String fileName) {
        InputStream is = clazz.getResourceAsStream(fileName);

        if(is == null) {
            File f = new File(fileName);
            if(f.exists()) {
                try {
                    is = new FileInputStream(f);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            } else {
                // A name that is not an existing file is tried as a URL; a malformed or
                // unreachable URL leaves the result null.
                try {
                    is = (new URL(fileName)).openStream();
                } catch (MalformedURLException e) {
                } catch (IOException e) {
                }
            }
        }

        return is;
    }

    /**
     * On AccessControlException it waits 200 ms and tries again. The tenth failure is rethrown
     * before any sleep, so at most nine pauses (1800 ms) come first. An interrupt during a pause
     * is ignored.
     */
    public static void interruptThread(Thread t) {
        int nTries = 0;
        int MAX_RETRY = 10;
        int MAX_WAIT = 200;

        while ( true ) {
            try {
                t.interrupt();
                break;
            }
            catch( AccessControlException ace ) {
                ++nTries;
                if ( nTries == MAX_RETRY ) {
                    throw ace;
                }

                try {
                    Thread.sleep( MAX_WAIT ); // Try again in 200ms
                }
                catch ( InterruptedException ie ) {
                    // Not much to do
                }
            }
        }
    }

    /**
     * Check if host supports ipv6
     */
    public static boolean isIPV6Supported()
    {
        // Computed once; later calls return the cached answer, even if the host's interfaces have
        // changed since.
        if ( ipv6Supported == -1 )
        {
            ipv6Supported = determineIPV6Support();
        }

        return ipv6Supported == 1;
    }

    /**
     * Determine if the host supports ipv6
     * @return 1 if any interface has an ipv6 address, 0 otherwise
     */
    @SuppressWarnings({"unchecked"})
    private static int determineIPV6Support()
    {
        Enumeration<NetworkInterface> ifs = null;

        try
        {
            ifs = NetworkInterface.getNetworkInterfaces();
        }
        catch ( SocketException e1 )
        {
            // An interface listing failure counts as no IPv6 support.
            e1.printStackTrace();
            return 0;
        }

        while ( ifs.hasMoreElements() )
        {
            NetworkInterface iface = ifs.nextElement();
            Enumeration<InetAddress> iaddresses = iface.getInetAddresses();
            while( iaddresses.hasMoreElements())
            {
                InetAddress iaddress = iaddresses.nextElement();
                // Any IPv6 address on any interface counts, including loopback or link-local ones.
                if ( iaddress instanceof Inet6Address )
                {
                    return 1;
                }
            }
        }

        return 0;
    }

}
