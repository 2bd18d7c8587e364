/*
 * Endless loop driving animations: it asks the current screen and the registered Renderables to
 * update into one shared ClipContext, then repaints the dirty region and flushes. Sleep time
 * adapts so frames start about every 50 ms. Without an active screen it polls every 300 ms and
 * performs a pending display reset.
 */
package unnamed;

public class UpdateThread extends Thread
{

    protected static boolean needsReset = false;
    private static CommandList listeners;

    public UpdateThread()
    {
    }

    public void run()
    {
        long sleepTime = 50L;
        ClipContext clip = new ClipContext();
        
		while (true) {
			try {
				Thread.sleep(sleepTime);
				AbstractScreen screen = AppContext.currentScreen;
				if (screen == null || !screen.isActive()) {
					if (needsReset) {
						AppContext.resetDisplay();
						needsReset = false;
					}
					sleepTime = 300L;

				} else {
					long frameTime = System.currentTimeMillis();

					// animations pause after three minutes without user events
					if (frameTime - screen.lastEventTime < 180000L) {
						screen.updateAnimations(frameTime, clip);
						if (listeners != null) {
							// Iterates a snapshot so listeners added or removed meanwhile do not
							// disturb this frame; a null entry ends the pass.
							Object[] snapshot = listeners.toArray();

							for (int i = 0; i < snapshot.length; i++) {
								Renderable renderable = (Renderable) snapshot[i];
								if (renderable != null) {

									renderable.updateAnimations(frameTime, clip);
								} else
									break;
							}
						}
						if (clip.isDirty()) {
							screen.repaintRegion(clip.getX(), clip.getY(), clip.getWidth() + 1, clip.getHeight()
									+ 1);

							clip.reset();
							screen.flush();
						}

					}
					// With a reset pending and the screen no longer displayed, currentScreen is
					// cleared so the next pass performs the reset.
					if (needsReset && AppContext.display.getCurrent() != screen)
						AppContext.currentScreen = null;
					frameTime = System.currentTimeMillis() - frameTime;
					// Example: a 15 ms frame sleeps 35 ms; frames of 40 ms or more sleep only 10
					// ms.
					if (frameTime >= 40L)
						sleepTime = 10L;
					else
						sleepTime = 50L - frameTime;

				}
			} catch (InterruptedException e) {
				continue;
			} catch (Throwable throwable) {
				// Any error skips only this frame; the loop never exits.
				continue;
			}
		}

    }

    public static void addListener(Renderable renderable)
    {
        // Created on first registration; a Renderable already registered is not added twice.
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
