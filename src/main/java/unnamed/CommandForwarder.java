package unnamed;

/**
 * CommandForwarder routes UI command events to an AbstractScreen implementation.
 *
 */
class CommandForwarder implements CommandListener {
    /**
     * Screen that handles the forwarded commands.
     */
    private final AbstractScreen controller;

    /**
     * Creates a command listener instance to route commands to the given controller.
     *
     * @param controller the controller to handle commands
     */
    CommandForwarder(AbstractScreen controller) {
        // Every command received is passed on, whatever Displayable it came from.
        this.controller = controller;
    }

    /*
     * Inherit doc comment.
     */
    public void onCommand(MenuCommand c, Displayable d) {
        // Handle command on UI controller
        controller.handleCommand(c);
    }
}
