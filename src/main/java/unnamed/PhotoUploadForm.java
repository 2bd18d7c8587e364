package unnamed;

import WellaZo.RSSBaseMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;

/**
 * Upload form: name, e-mail and description fields, each edited in a TextBox when selected, and a
 * Send command that starts the PhotoUploadThread.
 */
public class PhotoUploadForm extends ListEntry
        implements CommandListener, javax.microedition.lcdui.CommandListener {

    private final MenuCommand sendCommand = new MenuCommand("Send", Command.SCREEN, 1);

    private final MenuCommand cancelCommand = new MenuCommand("Cancel", Command.CANCEL, 2);

    private RSSBaseMidlet midlet;

    private TextItem nameField;

    private TextItem emailField;

    private TextItem descriptionField;

    private TextItem editedField;

    public PhotoUploadForm(String title, AttributeSet attributes) {
        super(title, attributes);
    }

    public void setMidlet(RSSBaseMidlet midlet) {
        this.midlet = midlet;
    }

    /**
     * Adds the fields and the commands.
     */
    public void initialize() {
        // The order of the calls sets the order of the fields in the form.
        nameField = addField("Name:");
        emailField = addField("E-mail:");
        descriptionField = addField("Description:");
        addCommand(sendCommand);
        addCommand(cancelCommand);
        setCommandListener(this);
    }

    private TextItem addField(String label) {
        TextItem field = new TextItem(label, "", AppContext.bodyStyle);
        // A rank above 0 makes the field focusable, so FIRE and taps can reach edit.
        field.focusRank = 1;
        append(field);
        return field;
    }

    protected boolean handleListKey(int keyCode, int action) {
        // FIRE on a field opens the editor and is consumed. Other keys, and FIRE elsewhere, get
        // the default handling.
        return action == Canvas.FIRE && edit() || super.handleListKey(keyCode, action);
    }

    protected boolean handleListPointerRelease(int x, int y) {
        // Edits only when the base handled the release, using the focus it left.
        boolean handled = super.handleListPointerRelease(x, y);
        if (handled) {
            edit();
        }
        return handled;
    }

    /**
     * Opens the focused field, if any, in a TextBox.
     */
    private boolean edit() {
        Item item = getFocusedItem();
        if (item != nameField && item != emailField && item != descriptionField) {
            return false;
        }
        // Kept so that commandAction knows which field receives the text.
        editedField = (TextItem) item;
        // The TextBox holds at most 500 characters; a longer current text makes MIDP throw
        // IllegalArgumentException. The e-mail field gets the e-mail constraint.
        TextBox box = new TextBox(item.getLabel(), editedField.getText(), 500,
                item == emailField ? TextField.EMAILADDR : TextField.ANY);
        box.addCommand(AppContext.okCommand);
        box.setCommandListener(this);
        javax.microedition.lcdui.Display.getDisplay(midlet).setCurrent(box);
        return true;
    }

    /**
     * OK in the TextBox: keeps the text and shows the form again.
     */
    public void commandAction(Command command, javax.microedition.lcdui.Displayable box) {
        // Any command on the box stores its text; OK is the only command added to it.
        editedField.setText(((TextBox) box).getString());
        Display.getDisplay(midlet);
    }

    /**
     * Send starts the upload; Send and Cancel both return to the main form.
     */
    public void onCommand(MenuCommand command, Displayable displayable) {
        // The main form is shown first: the thread's result alert returns to it.
        Display.getInstance().setCurrent(midlet.getMainForm());
        if (command == sendCommand) {
            // The flag is set before the thread starts.
            midlet.uploadInProgress = true;
            new PhotoUploadThread(this).start();
        }
    }

    /**
     * Static accessors that give the form's state to code outside the class.
     */
    static RSSBaseMidlet getMidlet(PhotoUploadForm form) {
        return form.midlet;
    }

    /**
     * The form is not used; this is the shared display instance.
     */
    static Display getDisplay(PhotoUploadForm form) {
        return Display.getInstance();
    }

    static TextItem getNameField(PhotoUploadForm form) {
        return form.nameField;
    }

    static TextItem getEmailField(PhotoUploadForm form) {
        return form.emailField;
    }

    static TextItem getDescriptionField(PhotoUploadForm form) {
        return form.descriptionField;
    }
}
