package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

import standin.StandInServer;

/** With the ad stand-ins down, the news ad and the image-tag ad place nothing and break nothing. */
public class AdDownTest {

    /**
     * Each loader thread is joined, so the form is checked only after the fetches have ended.
     */
    static void runAdLoaders(boolean imageTag) throws Exception {
        Emu.midlet.startNewsFeed();
        ((Thread) Emu.field(Emu.midlet, "newsThread")).join();
        if (imageTag) {
            Emu.midlet.startAdLoader();
            ((Thread) Emu.field(Emu.midlet, "adThread")).join();
        }
    }

    @Test
    public void failedFetchesPlaceNothing() throws Exception {
        // Starts without StandInServer, so every fetch fails.
        Emu.start(false);
        PhotoMenuItem form = new PhotoMenuItem("N", AppContext.newsStyle);
        form.setMidlet(Emu.midlet);
        Emu.display().setCurrent(form);
        runAdLoaders(true);
        assertEquals(0, form.size());
        // once up, the creative is placed; down again, the last creative is not placed again
        StandInServer.start(Emu.port);
        try {
            runAdLoaders(false);
            assertEquals(1, form.size());
            assertTrue(form.getItem(0) instanceof MenuItem);
        } finally {
            // Stopped in finally, so the later checks run with the server down even if an assert
            // fails.
            StandInServer.stop();
        }
        runAdLoaders(true);
        // The failed fetch neither adds a second creative nor removes the one already placed.
        assertEquals(1, form.size());
        assertSame(form, Emu.current());
        assertSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
