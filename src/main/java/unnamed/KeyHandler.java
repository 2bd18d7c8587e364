package unnamed;

public interface KeyHandler
{

    /**
     * Returns whether the key event was consumed.
     */
    boolean onKeyEvent(int i, int j);

    /**
     * Receives pointer movement coordinates.
     */
    void onPointerMoved(int i, int j);
}
