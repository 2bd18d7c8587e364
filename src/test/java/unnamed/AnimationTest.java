package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Animation: the UpdateThread and the loading gauge. */
public class AnimationTest {

    @Test
    public void updateThreadRunsOnceAndTheLoadingGaugeRepaintsItsRegion() throws Exception {
        Emu.start(true);
        Display.getDisplay(Emu.midlet); // called again, as the file browser does
        // A second getDisplay call must not start a second UpdateThread.
        assertEquals(1, Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof UpdateThread).count());
        // a gauge as the midlet makes for the tabs
        final Animator gauge = new Animator(null, false, -1, 2, AppContext.loadingStyle);
        gauge.setText("Loading...");
        gauge.start(-1, null);
        final Emu.Recorder form = new Emu.Recorder();
        form.append(gauge);
        Emu.display().setCurrent(form);
        // paintX, paintY and height are valid only after layout.
        assertTrue(Emu.waitFor(() -> gauge.laidOut && gauge.height > 0));
        final int first = (Integer) Emu.field(gauge, "frame");
        // the dot moves; only the gauge's area, one pixel more each way, is painted again
        assertTrue(Emu.waitFor(() -> !Emu.field(gauge, "frame").equals(first)
                && form.painted(gauge.paintX, gauge.paintY, gauge.width + 1, gauge.height + 1, 0)
                && form.paints.lastElement()[3] == gauge.height + 1));
    }
}
