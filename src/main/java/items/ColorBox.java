/*
 * A rectangle filled with one colour. Its position and size are all fixed by the constructor,
 * since layout leaves them alone; it ignores keys and never animates.
 */
package items;

import javax.microedition.lcdui.Graphics;

import platform.Host;
import platform.Widget;

public final class ColorBox extends Widget {
    public int color;

    public ColorBox(Host host, int x, int y, int w, int h, int color) {
        super(host);
        this.x = x;
        this.y = y;
        this.width = w;
        this.height = h;
        this.color = color;
    }

    public final void layout() {
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }

    public final void paint(Graphics g) {
        // A colour of -1 means nothing is painted, so whatever lies underneath stays visible.
        if (color == -1) {
            return;
        }
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public final boolean advance() {
        return false;
    }
}
