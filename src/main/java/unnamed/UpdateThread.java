package unnamed;

/**
 * Background loop that drives animations and repaints the current screen at roughly 20 frames per
 * second.
 */
public class UpdateThread extends Thread
{

    protected static boolean needsReset = false;
    private static CommandList listeners;

    public UpdateThread()
    {
    }

    public void run()
    {
        long l = 50L;
        ClipContext clipcontext = new ClipContext();
        
		while (true) {
			try {
				Thread.sleep(l);
				AbstractScreen abstractscreen = AppContext.currentScreen;
				// With no active screen, the loop polls every 300 ms and performs any pending
				// display reset.
				if (abstractscreen == null || !abstractscreen.isActive()) {
					if (needsReset) {
						AppContext.resetDisplay();
						needsReset = false;
					}
					l = 300L;

				} else {
					long l1 = System.currentTimeMillis();

					// animations pause after three minutes without user events
					if (l1 - abstractscreen.lastEventTime < 0x2bf20L) {
						abstractscreen.updateAnimations(l1, clipcontext);
						if (listeners != null) {
							// Iterates over a snapshot so listeners may be added or removed during
							// iteration; the first null entry ends the pass.
							Object aobj[] = listeners.toArray();

							for (int i = 0; i < aobj.length; i++) {
								Renderable renderable = (Renderable) aobj[i];
								if (renderable != null) {

									renderable.updateAnimations(l1, clipcontext);
								} else
									break;
							}
						}
						// Repaints one pixel beyond the dirty width and height.
						if (clipcontext.isDirty()) {
							abstractscreen.repaintRegion(clipcontext.getX(), clipcontext.getY(), clipcontext.getWidth() + 1, clipcontext.getHeight()
									+ 1);

							clipcontext.reset();
							abstractscreen.flush();
						}

					}
					if (needsReset && AppContext.display.getCurrent() != abstractscreen)
						AppContext.currentScreen = null;
					l1 = System.currentTimeMillis() - l1;
					// Frame pacing targets 50 ms per frame. For example, 15 ms of work gives a 35
					// ms sleep; 40 ms or more gives a 10 ms sleep so the loop keeps yielding.
					if (l1 >= 40L)
						l = 10L;
					else
						l = 50L - l1;

				}
			} catch (InterruptedException unnecessaryinterruptedexception) {
				// All errors are swallowed so that one failing frame cannot stop the loop.
				continue;
			} catch (Throwable throwable) {
				continue;
			}
		}

    }

    /**
     * Duplicate listeners are ignored.
     */
    public static void addListener(Renderable renderable)
    {
        if(listeners == null)
        {
            listeners = new CommandList();
        }
        if(!listeners.contains(renderable))
            listeners.add(renderable);

    }

    public static void removeListener(Renderable renderable)
    {
        if(listeners != null)
            listeners.remove(renderable);
    }

}
