/*
 * Checks through the Analytics call log that the MIDlet reports session start, pause, a menu link
 * event and session end, in that order around the link.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** startApp, pauseApp, "Go to m.acme-daily.example" (openMobi24) and destroyApp reach Analytics. */
public class AnalyticsTest {

    @Test
    public void sessionPauseAndMobi24EventAreRecorded() throws Exception {
        Emu.start(true);
        // Called first so the message listener is in place before the link hands a URL to the
        // platform.
        Emu.requests();
        assertEquals("startSession YOUR_API_KEY", Analytics.calls.firstElement());
        MIDletBridge.getMIDletAccess(Emu.midlet).pauseApp();
        assertEquals("pauseSession", Analytics.calls.lastElement());
        int before = Analytics.calls.size();
        Emu.openMenu(7);
        ((FeedList) ((PhotoMenuItem) Emu.current()).getFocusedItem()).setSelectedIndex(8);
        Emu.key(Emu.FIRE);
        assertEquals("logEvent Mobi24 {Mobi24=Clicked}", Analytics.calls.elementAt(before));
        assertEquals("endSession", Analytics.calls.elementAt(before + 1));
        assertTrue(Emu.waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return Emu.requests().contains("http://acme-mobile.example")
                        && MIDletBridge.getCurrentMIDlet() != Emu.midlet;
            }
        }));
    }
}
