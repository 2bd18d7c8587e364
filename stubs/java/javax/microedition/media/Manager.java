// Stand-in for the device camera: shadows MicroEmulator 2.0.4's javax.microedition.media.Manager (which has
// no video capture) with the one member the MIDlet calls, a "capture://video" player whose snapshots it draws.
package javax.microedition.media;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.media.control.VideoControl;

import org.microemu.MIDletBridge;

/**
 * Creates players (JSR-135): "capture://video" gives a camera player whose VideoControl snapshot is a
 * drawn PNG.
 */
public final class Manager {

    /** A camera player for "capture://video" (with or without parameters); null for others, as before. */
    public static Player createPlayer(String locator) throws IOException, MediaException {
        if (locator == null) {
            throw new IllegalArgumentException("null locator");
        }
        if (!locator.startsWith("capture://video")) {
            // Every other locator gives null in this stub, unlike MMAPI's Manager, which throws
            // MediaException when it cannot create a player for a locator.
            return null;
        }
        Player p = new CapturePlayer();
        MIDletBridge.addMediaPlayer(p);
        return p;
    }

    /**
     * The camera: a Player that is its own VideoControl. Snapshots are drawn at the display size
     * (160x120 until setDisplaySize), a sky whose sun moves with the clock, so each one differs.
     */
    static final class CapturePlayer implements Player, VideoControl {

        private int state = UNREALIZED;
        private final Vector listeners = new Vector();
        private boolean displayed;
        private int width = 160;
        private int height = 120;

        public synchronized void realize() {
            open();
            if (state == UNREALIZED) {
                state = REALIZED;
            }
        }

        public synchronized void prefetch() {
            realize();
            if (state == REALIZED) {
                state = PREFETCHED;
            }
        }

        public synchronized void start() {
            prefetch();
            if (state != STARTED) {
                state = STARTED;
                tell(PlayerListener.STARTED, new Long(TIME_UNKNOWN));
            }
        }

        public synchronized void stop() {
            open();
            if (state == STARTED) {
                state = PREFETCHED;
                tell(PlayerListener.STOPPED, new Long(TIME_UNKNOWN));
            }
        }

        public synchronized void deallocate() {
            open();
            if (state == STARTED) {
                stop();
            }
            if (state == PREFETCHED) {
                state = REALIZED;
            }
        }

        public synchronized void close() {
            if (state != CLOSED) {
                state = CLOSED;
                MIDletBridge.removeMediaPlayer(this);
                tell(PlayerListener.CLOSED, null);
            }
        }

        public long setMediaTime(long now) throws MediaException {
            open();
            throw new MediaException("live capture cannot be positioned");
        }

        public long getMediaTime() {
            open();
            return TIME_UNKNOWN;
        }

        public int getState() {
            return state;
        }

        public long getDuration() {
            open();
            return TIME_UNKNOWN;
        }

        public String getContentType() {
            realized();
            return "video/raw";
        }

        /**
         * The count is ignored here; MMAPI's setLoopCount throws IllegalArgumentException for a
         * count of 0 and IllegalStateException while the player is STARTED, whereas this stub
         * checks only for a closed player.
         */
        public void setLoopCount(int count) {
            open();
        }

        public void addPlayerListener(PlayerListener l) {
            open();
            if (l != null) {
                listeners.addElement(l);
            }
        }

        public void removePlayerListener(PlayerListener l) {
            open();
            listeners.removeElement(l);
        }

        public Control[] getControls() {
            realized();
            return new Control[] {this};
        }

        public Control getControl(String type) {
            realized();
            return "VideoControl".equals(type) || "javax.microedition.media.control.VideoControl".equals(type)
                    ? this : null;
        }

        /** Direct video on a Canvas only; the canvas paints the snapshots itself. */
        public synchronized Object initDisplayMode(int mode, Object arg) {
            open();
            if (displayed) {
                throw new IllegalStateException("display mode already set");
            }
            if (mode != USE_DIRECT_VIDEO || !(arg instanceof Canvas)) {
                throw new IllegalArgumentException("only USE_DIRECT_VIDEO on a Canvas");
            }
            displayed = true;
            return null;
        }

        /**
         * The location is ignored in this stub; in MMAPI's direct video mode it sets where the
         * video is drawn on the canvas.
         */
        public void setDisplayLocation(int x, int y) {
            shown();
        }

        public synchronized void setDisplaySize(int w, int h) {
            shown();
            if (w <= 0 || h <= 0) {
                throw new IllegalArgumentException("size " + w + "x" + h);
            }
            width = w;
            height = h;
        }

        /**
         * Visibility is ignored in this stub; in MMAPI the video stays hidden until
         * setVisible(true), and false hides it again.
         */
        public void setVisible(boolean visible) {
            shown();
        }

        /** PNG bytes of a new picture; imageType null or naming png. */
        public synchronized byte[] getSnapshot(String imageType) throws MediaException {
            shown();
            if (imageType != null && imageType.toLowerCase().indexOf("png") < 0) {
                throw new MediaException("unsupported snapshot type " + imageType);
            }
            BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setPaint(new GradientPaint(0, 0, new Color(0x3070c0), 0, height, new Color(0xb0d8f0)));
            g.fillRect(0, 0, width, height);
            int sun = height / 4;
            long step = System.currentTimeMillis() / 1000 % 10;
            g.setColor(new Color(0xffd030));
            g.fillOval((int) (step * (width - sun) / 9), height / 8, sun, sun);
            g.setColor(new Color(0x408030));
            g.fillRect(0, height * 2 / 3, width, height - height * 2 / 3);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new MediaException(e.toString());
            }
            return out.toByteArray();
        }

        private void open() {
            if (state == CLOSED) {
                throw new IllegalStateException("player closed");
            }
        }

        private void realized() {
            open();
            if (state == UNREALIZED) {
                throw new IllegalStateException("player not realized");
            }
        }

        private void shown() {
            open();
            if (!displayed) {
                throw new IllegalStateException("initDisplayMode not called");
            }
        }

        private void tell(String event, Object data) {
            for (int i = 0; i < listeners.size(); i++) {
                ((PlayerListener) listeners.elementAt(i)).playerUpdate(this, event, data);
            }
        }
    }
}
