/*
 * Alert-like screen showing a text and icon item that returns to a remembered screen when a
 * command fires or, with a timeout set, once it elapses during updateAnimations. The return screen
 * comes from show or is captured in onShow; onCommand switches to it once and clears it. The
 * default OK command remains while no other command has been added, and adding more than one
 * command turns the timeout back to FOREVER. Attribute 297 supplies the text item's style.
 */
package unnamed;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Image;

public class TimedAlert extends AbstractScreen
    implements CommandListener
{

    public static final MenuCommand defaultCommand;
    /**
     * Milliseconds; FOREVER disables automatic dismissal.
     */
    private int timeout = Alert.FOREVER;
    /**
     * Time of the last onShow, the baseline for the timeout.
     */
    private long shownAt;
    private IconItem textItem;
    private Animator animator;
    protected Displayable returnScreen;
    /**
     * Counts commands added through addCommand; the default command is restored when it returns to
     * zero.
     */
    private int commandCount;
    /**
     * Text style from attribute 297, kept for text items created later.
     */
    private AttributeSet theme;

    public TimedAlert(String title)
    {
        this(title, null, null, null, AppContext.defaultAttributes);
    }

    public TimedAlert(String title, AttributeSet attributes)
    {
        this(title, null, null, null, attributes);
    }

    public TimedAlert(String title, String text, Image iconImage, AlertType alerttype, AttributeSet attributeset)
    {
        super(title, attributeset, true);
        // Without text or image no item is built yet; onShow or updateText can build it later.
        if(text != null || iconImage != null)
            createAlertContent(text, iconImage, null);
        super.addCommand(defaultCommand);
        super.setCommandListener(this);
    }

    public void addCommand(MenuCommand command)
    {
        super.removeCommand(defaultCommand);
        super.addCommand(command);
        commandCount++;
        // With two or more commands the alert stays until one is chosen.
        if(commandCount > 1)
            timeout = Alert.FOREVER;
    }

    public void removeCommand(MenuCommand menucommand)
    {
        super.removeCommand(menucommand);
        commandCount--;
        if(commandCount == 0)
            super.addCommand(defaultCommand);
    }

    public void setCommandListener(CommandListener listener)
    {
        // A null listener restores this alert as listener so commands still dismiss it.
        if(listener == null)
            super.setCommandListener(this);
        else
            super.setCommandListener(listener);
    }

    private void createAlertContent(String s, Image image, AttributeSet attributeset)
    {
        if(attributeset == null)
            textItem = new IconItem(s, image);
        else
            textItem = new IconItem(s, image, attributeset);
        if(theme != null)
            textItem.applyAttributes(theme);
        textItem.expanded = 0;
        itemList.add(textItem);
    }

    public void setTimeout(int timeout)
    {
        this.timeout = timeout;
    }

    public void setText(String text)
    {
        updateText(text, null);
    }

    public void updateText(String s, AttributeSet attributeset)
    {
        // A null style falls back to the saved theme; the text item is created on first use.
        if(attributeset == null)
            attributeset = theme;
        if(textItem == null)
            createAlertContent(s, null, attributeset);
        else
        if(attributeset != null)
            textItem.applyAttributes(attributeset);
        textItem.setText(s);
    }

    protected String getScreenName()
    {
        return "alert";
    }

    public void updateAnimations(long l, ClipContext clipcontext)
    {
        super.updateAnimations(l, clipcontext);
        if(textItem != null)
            textItem.updateAnimations(l, clipcontext);
        if(animator != null)
            animator.updateAnimations(l, clipcontext);
        // Example: timeout 3000 and shownAt 1000 fire the default command on the first frame after
        // 4000.
        if(timeout != Alert.FOREVER && l - shownAt > timeout)
            onCommand(defaultCommand, this);
    }

    public void onCommand(MenuCommand menucommand, Displayable displayable)
    {
        // Clearing returnScreen before switching makes later timeouts or commands do nothing.
        if(returnScreen == null)
            return;
        Displayable next = returnScreen;
        returnScreen = null;
        AppContext.display.setCurrent(next);
    }

    public void onShow()
    {
        shownAt = System.currentTimeMillis();
        // Primary text set before showing is moved into the text item.
        if(textItem == null && getPrimaryText() != null)
        {
            setText(getPrimaryText());
            setPrimaryText(null);
        }
        // A screen already supplied by show is kept; otherwise the screen displayed now is
        // remembered, unless it is this alert.
        if(returnScreen == null)
        {
            Displayable displayable = AppContext.display.getCurrent();
            if(displayable != this && displayable != null)
                returnScreen = displayable;
        }
        super.onShow();
    }

    public static void show(Display display, TimedAlert timedalert, Displayable displayable)
    {
        // A null target means returning to whatever is displayed now.
        if(displayable == null)
            displayable = display.getCurrent();
        timedalert.returnScreen = displayable;
        display.setCurrent(timedalert);
    }

    public void applyAttributes(AttributeSet attributeset)
    {
        super.applyAttributes(attributeset);
        AttributeSet textStyle = (AttributeSet)attributeset.getAttribute(297);
        if(textStyle != null)
        {
            if(textItem != null)
                textItem.applyAttributes(textStyle);
            theme = textStyle;
        }
    }

    static 
    {
        defaultCommand = AppContext.okCommand;
    }
}
