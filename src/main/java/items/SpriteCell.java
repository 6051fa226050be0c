/*
 * Draws one fixed frame of a tile sheet, sized to that frame. layout places it just off the left
 * edge, with x equal to minus its width. step is one eighth of the frame width, rounded down: a
 * width of 20 gives 2.
 */
package items;

import javax.microedition.lcdui.Graphics;

import platform.Host;
import platform.TileSheet;
import platform.Widget;

public final class SpriteCell extends Widget {
    private TileSheet sheet;
    private int column;
    private int row;
    public int step;

    public SpriteCell(Host host, TileSheet sheet, int column, int row) {
        super(host);
        this.sheet = sheet;
        this.column = column;
        this.row = row;
        height = sheet.frameHeight;
        width = sheet.frameWidth;
        step = width / 8;
    }

    public final void layout() {
        x = -width;
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }

    public final void paint(Graphics g) {
        sheet.drawFrame(g, column, row, x, y);
    }

    public final boolean advance() {
        return false;
    }
}
