package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A screen with one list of choices, each a text and an icon; FIRE on a choice runs the select
 * command.
 */
public class ListScreen extends AbstractScreen {

    private final FeedList list;

    private MenuCommand selectCommand;

    public ListScreen(String title, int type, AttributeSet attributes) {
        super(title, attributes, true);
        // The list takes the shared list style. The attributes given style the screen.
        list = new FeedList(null, type, AppContext.listStyle);
        itemList.add(list);
    }

    public void appendItem(String text, Image image, AttributeSet attributes) {
        list.append(text, image, attributes);
    }

    public String getItemLabel(int index) {
        return list.getString(index);
    }

    public int getSelectedIndex() {
        return list.getSelectedIndex();
    }

    /**
     * Adds the command, which FIRE on a choice also runs.
     */
    public void setSelectCommand(MenuCommand command) {
        selectCommand = command;
        // The command is also added to the screen's own commands.
        addCommand(command);
    }

    protected boolean handleListKey(int keyCode, int action) {
        // FIRE is taken only once a select command is set. Otherwise it goes to the default list
        // handling.
        if (action == Canvas.FIRE && selectCommand != null) {
            dispatchCommand(selectCommand);
            return true;
        }
        return super.handleListKey(keyCode, action);
    }

    protected String getScreenName() {
        return "list";
    }
}
