/*
 * Runs a camera viewfinder while the screen is shown. onShow creates and starts the capture player
 * and places its video over the content area, and onHide closes it. In between, each animation
 * tick that comes at least a second after the last snapshot takes a new one, decodes it into
 * preview and marks the content area dirty; paintOverlay then draws that image centred. The video
 * field is set only after every setup step succeeds, so it doubles as the sign that the camera is
 * running.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VideoControl;

/**
 * Camera viewfinder: runs the capture player while shown, paints its picture (a new snapshot about
 * once a second) and takes the snapshots.
 */
public class CameraForm extends AbstractScreen {

    private Player player;

    private VideoControl video;

    private Image preview;

    private long previewTime;

    public CameraForm(String title, AttributeSet attributes) {
        super(title, attributes, false);
    }

    public void onShow() {
        super.onShow();
        try {
            player = Manager.createPlayer("capture://video");
            player.realize();
            VideoControl control = (VideoControl) player.getControl("VideoControl");
            control.initDisplayMode(VideoControl.USE_DIRECT_VIDEO, Display.getInstance());
            // Placed at the inner origin and sized to the content area, in the Display canvas's
            // coordinates.
            control.setDisplayLocation(innerLeft, innerTop);
            control.setDisplaySize(innerWidth, innerHeight);
            control.setVisible(true);
            player.start();
            video = control;
        } catch (Exception e) {
            // Without a camera the viewfinder stays empty and getSnapshot fails.
        }
    }

    public void onHide() {
        super.onHide();
        // Cleared before the player closes, so later ticks find null and take no snapshot.
        video = null;
        preview = null;
        if (player != null) {
            player.close();
            player = null;
        }
    }

    /**
     * PNG bytes of a new snapshot.
     */
    public byte[] getSnapshot() throws MediaException {
        // Call only while the camera runs; before onShow succeeds and after onHide, video is null.
        return video.getSnapshot(null);
    }

    public void updateAnimations(long time, ClipContext clip) {
        super.updateAnimations(time, clip);
        // Read once into a local, so the null check and the snapshot call both use the same
        // reference even if onHide clears the field.
        VideoControl control = video;
        // With previewTime at 0, a tick at 900 takes nothing; a tick at 1000 takes a snapshot and
        // sets previewTime to 1000.
        if (control != null && time - previewTime >= 1000) {
            previewTime = time;
            try {
                byte[] png = control.getSnapshot(null);
                preview = Image.createImage(png, 0, png.length);
                clip.clip(innerLeft, innerTop, innerWidth, innerHeight);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Paints the latest snapshot centred in the content area.
     */
    protected void paintOverlay(Graphics g) {
        Image image = preview;
        if (image != null) {
            int x = g.getClipX();
            int y = g.getClipY();
            int w = g.getClipWidth();
            int h = g.getClipHeight();
            // Narrowed to the content area and then restored to the caller's saved clip, so a
            // snapshot larger than the area cannot paint over the rest of the screen.
            g.clipRect(innerLeft, innerTop, innerWidth, innerHeight);
            g.drawImage(image, innerLeft + innerWidth / 2, innerTop + innerHeight / 2,
                    Graphics.HCENTER | Graphics.VCENTER);
            g.setClip(x, y, w, h);
        }
    }

    protected String getScreenName() {
        return "camera";
    }
}
