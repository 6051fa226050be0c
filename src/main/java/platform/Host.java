/*
 * Base for the screen. It owns the default font that every Widget picks up when made, and the
 * fields through which widgets and the subclass share focus and scroll position.
 */
package platform;

import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

/**
 * A canvas that widgets draw on. viewTop and viewHeight give the part of the widget list in view,
 * in list coordinates.
 */
public abstract class Host extends Canvas {
    public int viewTop;
    public int viewHeight;
    public Widget focus;
    public ImageFont font;

    /**
     * The metrics are read in ImageFont's constructor, and the strip image is set on the font
     * afterwards.
     */
    public Host() {
        font = new ImageFont("/Font.ffp");
        try {
            font.image = Image.createImage("/Font.png");
        } catch (IOException ex) {
        }
    }
}
