/*
 * Frame sizes are whole-pixel quotients. A 16 by 66 image in 1 column and 4 rows gives 16 by 16
 * frames, and the last two pixel rows are never drawn.
 */
package platform;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An image cut into columns × rows frames of equal size.
 */
public final class TileSheet {
    private Image image;
    public int frameWidth;
    public int frameHeight;
    public int columns;
    public int rows;

    public TileSheet(Image image, int columns, int rows) {
        this.image = image;
        this.columns = columns;
        this.rows = rows;
        frameWidth = image.getWidth() / columns;
        frameHeight = image.getHeight() / rows;
    }

    /**
     * column and row count from 0, and the frame is drawn with its top-left corner at x, y.
     */
    public void drawFrame(Graphics g, int column, int row, int x, int y) {
        g.drawRegion(image, column * frameWidth, row * frameHeight, frameWidth, frameHeight, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
    }
}
