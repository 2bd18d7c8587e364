package unnamed;

/**
 * Told when the focused item of a screen changes.
 */
public interface ItemFocusListener {

    /**
     * Receives the item that now has the focus.
     */
    void onFocusChanged(Item item);
}
