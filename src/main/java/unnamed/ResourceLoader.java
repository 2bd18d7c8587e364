package unnamed;

import java.io.IOException;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;

/**
 * Loads named images from the class path, under a name prefix, keeping those asked for in a
 * shared table of loaded resources.
 */
public class ResourceLoader {

    private final String prefix;

    private final Hashtable resources;

    public ResourceLoader(String prefix, Hashtable resources) {
        this.prefix = prefix;
        this.resources = resources;
    }

    /**
     * Returns the image of that name, from the table when it was kept there; a newly loaded image
     * is kept when keep is set.
     */
    public Image loadImage(String name, boolean keep) throws IOException {
        // The table key is the prefixed path, so loaders with different prefixes can share one
        // table without clashing.
        String path = prefix + name;
        Image image = (Image) resources.get(path);
        if (image == null) {
            // If the resource is missing, createImage throws IOException and nothing is put in the
            // table.
            image = Image.createImage(path);
            // An image loaded with keep unset is loaded again on every call, unless some call kept
            // it.
            if (keep) {
                resources.put(path, image);
            }
        }
        return image;
    }
}
