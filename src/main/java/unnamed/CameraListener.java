package unnamed;

import WellaZo.RSSBaseMidlet;

/**
 * Passes the commands of the camera form on to the midlet, which captures or cancels.
 */
public class CameraListener implements CommandListener {

    /**
     * Gets every command of the camera form and keeps no state of its own.
     */
    private final RSSBaseMidlet midlet;

    public CameraListener(RSSBaseMidlet midlet) {
        this.midlet = midlet;
    }

    public void onCommand(MenuCommand command, Displayable displayable) {
        midlet.onCommand(command, displayable);
    }
}
