// Stand-in for the JSR-135 (MMAPI) VideoControl interface, which MicroEmulator 2.0.4 does not
// have: the members the camera form uses, as the standard declares them.
package javax.microedition.media.control;

import javax.microedition.media.Control;
import javax.microedition.media.MediaException;

/**
 * Controls the display of video and takes snapshots of it (JSR-135).
 */
public interface VideoControl extends Control {

    /** Mode of initDisplayMode that returns a GUI primitive (an lcdui Item). */
    int USE_GUI_PRIMITIVE = 0;

    /** Mode of initDisplayMode that draws the video on a given Canvas. */
    int USE_DIRECT_VIDEO = 1;

    /**
     * JSR-135 declares more members, such as setDisplayFullScreen, than these five.
     */
    Object initDisplayMode(int mode, Object arg);

    void setDisplayLocation(int x, int y);

    void setDisplaySize(int width, int height) throws MediaException;

    void setVisible(boolean visible);

    byte[] getSnapshot(String imageType) throws MediaException;
}
