/*
 * Drives one start-up of the MIDlet through Emu and checks what it shows: the main form is
 * current, its focused item is an eight-entry menu, the first news vector holds three entries
 * whose first carries an image, and a DOWN key moves the selection.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Test;

/** The MIDlet starts in its host against the stand-in and reaches its main form. */
public class StartTest {

    @Test
    public void startReachesMainFormWithFirstNewsPage() throws Exception {
        Emu.start(true);
        assertSame(Emu.midlet.getMainForm(), Emu.current());
        FeedList menu = (FeedList) Emu.midlet.getMainForm().getFocusedItem();
        assertEquals(8, menu.size());
        assertEquals("Services", menu.getString(7));
        Vector news = Emu.vectors("newsVectors")[0];
        assertEquals(3, news.size());
        assertEquals("City council approves new bus routes", ((NewsEntry) news.elementAt(0)).getTitle());
        assertTrue(((NewsEntry) news.elementAt(0)).getImage() != null);
        Emu.key(Emu.DOWN);
        assertEquals(1, menu.getSelectedIndex());
    }
}
