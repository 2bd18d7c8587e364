/*
 * Command subclass that keeps its own copies of labels, type and priority plus an optional
 * AttributeSet style, and defines equality by priority, type and short label.
 */
package unnamed;

import javax.microedition.lcdui.Command;

public class MenuCommand extends Command
{

    private String longLabel;
    private int commandType;
    private int priority;
    private int paddingX;
    private int paddingY;
    private AttributeSet style;
    private String label;

    public MenuCommand(String label, int commandType, int priority)
    {
        // The single label serves as both short and long label.
        this(label, label, commandType, priority, null);
    }

    public MenuCommand(String shortlabel, String longlabel, int commandType, int priority)
    {
        this(shortlabel, longlabel, commandType, priority, null);
    }

    public MenuCommand(String shortlabel, String longlabel, int commandType, int priority, AttributeSet attributeset)
    {
        super(shortlabel, longlabel, commandType, priority);
        // Both paddings start at 5.
        paddingX = 5;
        paddingY = 5;
        label = shortlabel;
        longLabel = longlabel;
        this.commandType = commandType;
        this.priority = priority;
        style = attributeset;
    }

    public String getLabel()
    {
        return label;
    }

    public String getLongLabel()
    {
        return longLabel;
    }

    public int getCommandType()
    {
        return commandType;
    }

    public int getPriority()
    {
        return priority;
    }

    public boolean equals(Object obj)
    {
        if(!(obj instanceof MenuCommand))
            return false;
        MenuCommand other = (MenuCommand)obj;
        // The long label and style are not compared, so commands differing only there are equal.
        return other.priority == priority && other.commandType == commandType && other.label.equals(label);
    }

    public int hashCode()
    {
        // Uses only fields that equals compares, so equal commands always share a hash: the label
        // hash OR'd with priority and with the type shifted left by 3.
        return label.hashCode() | priority | commandType << 3;
    }
}
