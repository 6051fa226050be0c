/*
 * Sets out what a host relies on. The host sets x, y and width, calls layout and then reads
 * height, calls advance on every timer tick and repaints when any widget returns true, and offers
 * keys to the focused widget first.
 */
package platform;

import javax.microedition.lcdui.Graphics;

/**
 * Something drawn on a Host. Its position and size are in the host's coordinates, and its font
 * starts as the host's default font.
 */
public abstract class Widget {
    public Host host;
    public int x;
    public int y;
    public int width;
    public int height;
    public ImageFont font;
    public boolean needsLayout;

    public Widget(Host host) {
        this.host = host;
        // The reference is shared, not copied, so replacing the image on the host's font, as the
        // tests do, changes how every widget using it draws.
        font = host.font;
    }

    /**
     * True while the host's focus is on this widget.
     */
    public boolean isFocused() {
        return host.focus == this;
    }

    public abstract void layout();

    /**
     * keyIndex holds one bit per key. Returns true when the key was used.
     */
    public abstract boolean handleKey(int keyIndex);

    public abstract void paint(Graphics g);

    /**
     * Called on every tick. Returns true when a repaint is needed.
     */
    public abstract boolean advance();
}
