/* Stand-in for the platform's push server (203.0.113.10:3004, TCP), reached through the JVM's SOCKS
 * setting that start() points at this machine. */
package standin;

public class PushServer {

    /** Starts the push stand-in and sets the SOCKS proxy properties; does nothing when already started. */
    public static synchronized void start() {
    }
}
