/*
 * Plays a tile-sheet animation. While playing is true, every tenth advance moves to the next frame
 * and returns true so it is redrawn. Frames go down the rows of a column and then on to the next
 * column. After the last frame, they wrap back to column 0, row 0.
 */
package items;

import javax.microedition.lcdui.Graphics;

import platform.Host;
import platform.TileSheet;
import platform.Widget;

public final class SpriteItem extends Widget {
    public TileSheet sheet;
    public int column;
    public int row;
    public boolean playing;
    private int tick;

    public SpriteItem(Host host, TileSheet sheet, int column, int row) {
        super(host);
        this.sheet = sheet;
        this.column = column;
        this.row = row;
        width = sheet.frameWidth;
        height = sheet.frameHeight;
    }

    public final void layout() {
        height = sheet.frameHeight;
    }

    public final void paint(Graphics g) {
        sheet.drawFrame(g, column, row, x, y);
    }

    public final boolean advance() {
        if (playing) {
            // tick cycles through 0..9, so a frame change happens on every tenth call.
            tick = (tick + 1) % 10;
            if (tick == 0) {
                row++;
                // For example, with 3 rows and 2 columns, (column, row) goes (0,0) → (0,1) → (0,2)
                // → (1,0) → (1,1) → (1,2) → (0,0).
                if (row >= sheet.rows) {
                    row = 0;
                    column++;
                    if (column >= sheet.columns) {
                        column = 0;
                    }
                }
                return true;
            }
        }
        return false;
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }
}
