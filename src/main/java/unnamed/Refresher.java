/*
 * Runnable that calls the FileBrowser's listDirectory when run.
 */
package unnamed;

final class Refresher
        implements Runnable
{

    private final FileBrowser browser;

    Refresher(FileBrowser fileBrowser)
    {
        browser = fileBrowser;
    }

    public void run()
    {
        browser.listDirectory();
        return;
    }
}
