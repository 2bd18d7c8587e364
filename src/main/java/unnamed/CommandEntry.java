package unnamed;

import javax.microedition.lcdui.Canvas;

/**
 * A row of a screen's options menu: FIRE or a tap runs its command through the screen.
 */
public class CommandEntry extends TextItem {

    private final MenuCommand command;

    public CommandEntry(MenuCommand command, Container menu, AttributeSet attributes) {
        super(null, command.getLabel(), attributes);
        this.command = command;
        container = menu;
        // Rank 1 makes the entry focusable, so UP and DOWN in the menu stop on it.
        focusRank = 1;
    }

    protected boolean handleKey(int keyCode, int action) {
        return action == Canvas.FIRE && run();
    }

    protected boolean pointerReleased(int x, int y) {
        return run();
    }

    private boolean run() {
        AbstractScreen screen = getScreen();
        // An entry not on a screen returns false, so the key or tap is handed on.
        if (screen == null) {
            return false;
        }
        screen.dispatchCommand(command);
        return true;
    }
}
