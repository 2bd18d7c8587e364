/*
 * Runnable that opens a browser entry: a path ending in "/" or equal to ".." changes directory,
 * anything else is shown as an image.
 */
package unnamed;

final class DirectoryOpener
        implements Runnable
{

    private final String path;
    private final FileBrowser browser;

    DirectoryOpener(FileBrowser fileBrowser, String path)
    {
        browser = fileBrowser;
        this.path = path;
    }

    public void run()
    {
        if (!path.endsWith("/") && !path.equals(".."))
            browser.showImage(path);
        else
            browser.changeDirectory(path);
        return;
    }
}
