package unnamed;

public interface KeyHandler
{

    /**
     * Asked before the shown tab moves from oldPointer to newPointer; false keeps the tab.
     */
    boolean onKeyEvent(int oldPointer, int newPointer);

    /**
     * Told after the shown tab moved from oldPointer to newPointer.
     */
    void onPointerMoved(int oldPointer, int newPointer);
}
