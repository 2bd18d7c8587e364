/*
 * Drives the main form with key presses. DOWN and UP must move the list selection and cause a
 * repaint, and the right soft key must end the MIDlet and record endSession in Analytics.
 * Name-ascending order makes the exit test run last, since after it the MIDlet is no longer
 * current.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/** Keys on the main form's list, and Exit (last: it ends the MIDlet). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MainFormTest {

    @Test
    public void a_upAndDownMoveTheFocusAndTheScreenRepaints() throws Exception {
        Emu.start(true);
        FeedList list = (FeedList) Emu.home().getFocusedItem();
        list.setSelectedIndex(0);
        int[] keys = {Emu.DOWN, Emu.UP, Emu.UP};
        int[] focus = {1, 0, 0}; // UP on the first entry leaves it
        for (int i = 0; i < keys.length; i++) {
            // The flag is cleared before each key, so waitFor only sees a repaint caused by that
            // key.
            Emu.display().painted = false;
            Emu.key(keys[i]);
            assertEquals(focus[i], list.getSelectedIndex());
            // When i is 2, the short-circuit skips the repaint wait, because UP on entry 0 leaves
            // the selection where it is.
            assertTrue(i == 2 || Emu.waitFor(() -> Emu.display().painted));
        }
    }

    @Test
    public void z_exitEndsTheMidlet() throws Exception {
        Emu.start(true);
        Emu.home();
        // The right soft key is Exit on the main form.
        Emu.key(Emu.RIGHT_SOFT);
        assertTrue(Emu.waitFor(() -> Analytics.calls.contains("endSession")));
        assertNotSame(Emu.midlet, MIDletBridge.getCurrentMIDlet());
    }
}
