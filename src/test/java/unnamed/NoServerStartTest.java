/*
 * Starts with Emu.start(false) and checks three things: the main form still becomes current, the
 * first news vector stays empty, and the news canvas's first item reports the fetch problem.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** With the stand-in server stopped the start still reaches the main form. */
public class NoServerStartTest {

    @Test
    public void startWithoutTheServerStillReachesTheMainForm() throws Exception {
        Emu.start(false);
        assertSame(Emu.midlet.getMainForm(), Emu.current());
        assertEquals(0, Emu.vectors("newsVectors")[0].size());
        PointerCanvas news = (PointerCanvas) Emu.field(Emu.midlet, "mainMenu");
        assertTrue(((TextItem) news.getItem(0, 0)).getText().startsWith("Problem Fetching News!"));
    }
}
