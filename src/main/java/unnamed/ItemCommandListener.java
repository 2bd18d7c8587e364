/*
 * Callback receiving a MenuCommand together with the Item it was invoked on.
 */
package unnamed;

public interface ItemCommandListener
{

    void onItemCommand(MenuCommand menucommand, Item item);
}
