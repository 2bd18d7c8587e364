/*
 * Drives TimedAlert through the running MIDlet, by key presses and by direct construction,
 * checking when it dismisses itself, which soft-key labels it shows and which screen it returns
 * to. Each test calls Emu.start, which boots the MIDlet only once per JVM, so screens and feed
 * vectors carry over between tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Alerts: timeout, two commands, title only, OK. */
public class AlertTest {

    @Test
    public void noMoreNewsAlertIsDismissedAfterItsTimeoutBackToTheSection() throws Exception {
        Emu.start(true);
        Emu.openMenu(0);
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof PointerCanvas));
        final Displayable news = Emu.current();
        // More News, the third entry of the menu: pages 2 and 3 (3 + 1 entries), then none
        for (final int size : new int[] {6, 7, 7}) {
            // Left soft opens the section's menu, two Downs reach More News, and the second Left
            // soft chooses it.
            Emu.key(Emu.LEFT_SOFT);
            Emu.key(Emu.DOWN);
            Emu.key(Emu.DOWN);
            Emu.key(Emu.LEFT_SOFT);
            assertTrue(Emu.waitFor(() -> Emu.vectors("newsVectors")[0].size() == size));
        }
        // A press that adds no entries brings up the alert instead.
        assertTrue(Emu.waitFor(() -> Emu.current() instanceof TimedAlert));
        long shown = System.currentTimeMillis();
        assertEquals("No More news for this section! ", ((TextItem) Emu.field(Emu.current(), "textItem")).text);
        assertTrue(Emu.waitFor(() -> Emu.current() == news));
        // More than 2.5 s between the alert appearing and the section returning shows that the
        // timeout dismissed it, not a key press.
        assertTrue(System.currentTimeMillis() - shown > 2500);
    }

    @Test
    public void alertWithTwoCommandsStaysUntilOneIsChosen() throws Exception {
        Emu.start(true);
        PhotoMenuItem main = Emu.home();
        // The flag is set only across the Right soft press, so the exit alert opens, and is
        // cleared straight after so the later steps run with no upload in progress.
        Emu.midlet.uploadInProgress = true;
        Emu.key(Emu.RIGHT_SOFT); // Exit while an upload runs
        Emu.midlet.uploadInProgress = false;
        TimedAlert exit = (TimedAlert) Emu.current();
        assertEquals("Exit Later / Exit Now", Emu.labels(exit));
        // a timeout set before two commands are added no longer applies
        final TimedAlert ask = new TimedAlert("", "Sure?", null, AlertType.INFO, AppContext.alertStyle);
        ask.setTimeout(1);
        ask.addCommand(new MenuCommand("Yes", 7, 0));
        ask.addCommand(new MenuCommand("No", 7, 1));
        Emu.display().setCurrent(ask);
        Thread.sleep(600); // ticks that would end a timeout
        assertSame(ask, Emu.current());
        Emu.display().setCurrent(exit);
        // Left soft picks Exit Later, which leaves the MIDlet running on the main form.
        Emu.key(Emu.LEFT_SOFT);
        assertSame(main, Emu.current());
    }

    @Test
    public void alertWithOneCommandKeepsItsTimeoutAndRemovingItBringsOkBack() throws Exception {
        Emu.start(true);
        PhotoMenuItem main = Emu.home();
        TimedAlert alert = new TimedAlert("", "Saved", null, AlertType.INFO, AppContext.alertStyle);
        alert.setTimeout(300);
        MenuCommand undo = new MenuCommand("Undo", 1, 0);
        alert.addCommand(undo);
        // The one command takes the left soft key, and no right label appears.
        assertEquals("Undo / null", Emu.labels(alert));
        Emu.display().setCurrent(alert);
        assertTrue(Emu.waitFor(() -> Emu.current() == main));
        alert.removeCommand(undo);
        // With no commands left, the left soft key falls back to OK.
        assertEquals("OK / null", Emu.labels(alert));
    }

    @Test
    public void titleOnlyAlertShowsItsTextAndOkDismissesIt() throws Exception {
        Emu.start(true);
        PhotoMenuItem main = Emu.home();
        TimedAlert alert = new TimedAlert("page 1 dis1 vec3"); // as the page counter command makes it
        Emu.display().setCurrent(alert);
        TextItem body = (TextItem) Emu.field(alert, "textItem");
        assertNull(alert.getPrimaryText()); // moved into the body, not shown twice
        assertEquals("page 1 dis1 vec3 ffffff", body.text + " " + Integer.toHexString(body.color)); // on grey
        assertEquals("OK / null", Emu.labels(alert));
        // OK dismisses the alert straight back to the main form.
        Emu.key(Emu.LEFT_SOFT);
        assertSame(main, Emu.current());
    }
}
