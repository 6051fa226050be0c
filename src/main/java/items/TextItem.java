/*
 * A single line of text drawn with the widget's font at its top-left corner, as tall as the font.
 * MarqueeText builds on it and replaces layout, paint and advance; handleKey is final and ignores
 * every key.
 */
package items;

import javax.microedition.lcdui.Graphics;

import platform.Host;
import platform.Widget;

public class TextItem extends Widget {
    public String text;

    public TextItem(Host host, String text) {
        super(host);
        needsLayout = true;
        this.text = text;
    }

    public void layout() {
        height = font.height;
    }

    public void paint(Graphics g) {
        font.drawString(g, x, y, text);
    }

    public boolean advance() {
        return false;
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }
}
