package unnamed;

/**
 * Something animated by the UpdateThread: it advances to the given time and adds the area it
 * changed to the clip.
 */
public interface Renderable {

    /**
     * The area is added to the clip, not set, so several renderables can share one repaint region.
     */
    void updateAnimations(long time, ClipContext clip);
}
