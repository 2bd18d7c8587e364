package unnamed;

/**
 * Receives the commands chosen on a screen.
 */
public interface CommandListener {

    /**
     * Called with the chosen command and the screen it was chosen on.
     */
    void onCommand(MenuCommand command, Displayable displayable);
}
