/*
 * Draws an image inside an optional one-pixel border and scrolls it sideways by speed pixels on
 * each advance while scrolling is true. A second copy of the image, one widget-width to the left,
 * fills the gap that the first copy leaves. The offset wraps back to 0 in paint, not in advance,
 * once it passes the width.
 */
package items;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import platform.Host;
import platform.Widget;

public final class ScrollingImage extends Widget {
    public int offset;
    public int speed;
    public int color;
    public Image image;
    public boolean scrolling;

    public ScrollingImage(Host host, Image image, int color) {
        super(host);
        this.image = image;
        this.color = color;
    }

    public final void layout() {
        // The extra 2 pixels leave room for the top and bottom border lines.
        height = image.getHeight() + 2;
    }

    public final void paint(Graphics g) {
        // A negative colour skips the border. The image is still clipped to the inner area.
        if (color >= 0) {
            g.setColor(color);
            g.drawRect(x, y, width - 1, height - 1);
        }
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // The clip is kept inside the border, so the scrolled copies never cover it.
        g.setClip(x + 1, y + 1, width - 2, height - 2);
        g.drawImage(image, x + offset, y + 1, Graphics.TOP | Graphics.LEFT);
        if (offset + image.getWidth() > width) {
            // For example, a width of 100, an offset of 30 and an image 120 wide give 150 > 100.
            // The second copy is then drawn at x - 70, covering the left side.
            g.drawImage(image, x + offset - width, y + 1, Graphics.TOP | Graphics.LEFT);
        }
        if (offset > width) {
            offset = 0;
        }
        g.setClip(cx, cy, cw, ch);
    }

    public final boolean advance() {
        if (scrolling) {
            offset += speed;
            return true;
        }
        return false;
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }
}
