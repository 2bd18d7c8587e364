// Stand-in for the analytics SDK the MIDlet reports to: it keeps each call as a line of text
// instead of sending it anywhere.
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Records session starts, pauses, ends and events, in call order, in {@link #calls}, and prints
 * each one.
 */
public final class Analytics
{
    /** One string per call, e.g. "startSession YOUR_API_KEY", "logEvent Mobi24 {Mobi24=Clicked}". */
    public static final Vector calls = new Vector();

    private Analytics()
    {
    }

    public static void startSession(MIDlet midlet, String apiKey)
    {
        record("startSession " + apiKey);
    }

    public static void pauseSession()
    {
        record("pauseSession");
    }

    public static void endSession()
    {
        record("endSession");
    }

    public static void logEvent(String name, Hashtable properties)
    {
        record("logEvent " + name + " " + properties);
    }

    private static void record(String call)
    {
        calls.addElement(call);
        System.out.println("Analytics: " + call);
    }
}
