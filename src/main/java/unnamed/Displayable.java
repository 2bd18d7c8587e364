package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A screen that the Display hosts: it paints itself and takes the key, pointer and size events.
 */
public interface Displayable {

    void paintScreen(Graphics g);

    void onShow();

    void onHide();

    /**
     * Display calls it whenever a screen is shown as well as on canvas size changes, with the
     * canvas size.
     */
    void sizeChanged(int width, int height);

    int getWidth();

    int getHeight();

    void handleKeyPress(int keyCode);

    void handleKeyRelease(int keyCode);

    void handleKeyRepeat(int keyCode);

    void handlePointerPress(int x, int y);

    void handlePointerRelease(int x, int y);

    void handlePointerDrag(int x, int y);

    boolean isShowing();
}
