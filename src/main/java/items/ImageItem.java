/*
 * Draws one image with its top-left corner at the widget's position. The widget's size is taken
 * from the image once, at construction; it has no layout, key handling or animation.
 */
package items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import platform.Host;
import platform.Widget;

public final class ImageItem extends Widget {
    public Image image;

    public ImageItem(Host host, Image image) {
        super(host);
        this.image = image;
        // The image must be non-null here, because its size is read straight away.
        width = image.getWidth();
        height = image.getHeight();
    }

    public final void layout() {
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }

    public final void paint(Graphics g) {
        g.drawImage(image, x, y, Graphics.TOP | Graphics.LEFT);
    }

    public final boolean advance() {
        return false;
    }
}
