/*
 * Reads the metrics once into three tables, then measures and draws by looking each character up.
 * offsets[i] is the sum of the widths before glyph i, so a glyph's region is found without
 * scanning the strip. Drawing skips characters that have no glyph, and measuring counts them as 0,
 * so stringWidth always equals how far drawString moves x.
 */
package platform;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * A font whose glyphs stand side by side in one image strip, set by the caller. The metrics
 * resource is text: the first line holds the height, and each following line one glyph's
 * character and then its width in pixels, in the strip's order: "9" then "A6" then "B6" gives a
 * font 9 pixels high whose "A" is at x 0 and "B" at x 6. A character with no glyph has width 0.
 */
public final class ImageFont {
    public Image image;
    public int height;
    private String chars;
    private int[] widths;
    private int[] offsets;

    public ImageFont(String resource) {
        StringBuffer buffer = new StringBuffer();
        try {
            InputStream in = getClass().getResourceAsStream(resource);
            int b;
            // Each byte becomes one char, so the metrics are single-byte text and only characters
            // with codes 0 to 255 can be listed.
            while ((b = in.read()) != -1) {
                buffer.append((char) b);
            }
            in.close();
        } catch (IOException ex) {
        }
        String text = buffer.toString();
        Vector lines = new Vector();
        int start = 0;
        // end runs one past the last index so that a final line with no newline is kept. Empty
        // lines are dropped, so blank lines and a trailing newline add no glyph.
        for (int end = 0; end <= text.length(); end++) {
            if (end == text.length() || text.charAt(end) == '\n') {
                if (end > start) {
                    lines.addElement(text.substring(start, end));
                }
                start = end + 1;
            }
        }
        height = Integer.parseInt((String) lines.elementAt(0));
        StringBuffer glyphs = new StringBuffer();
        widths = new int[lines.size() - 1];
        offsets = new int[widths.length];
        for (int i = 0; i < widths.length; i++) {
            String line = (String) lines.elementAt(i + 1);
            glyphs.append(line.charAt(0));
            // The width is the rest of the line after its first character, and trim lets spaces or
            // a '\r' surround the number.
            widths[i] = Integer.parseInt(line.substring(1).trim());
            if (i > 0) {
                // Widths 6 and 6 put "A" at 0 and "B" at 6, and a third glyph would start at 12.
                offsets[i] = offsets[i - 1] + widths[i - 1];
            }
        }
        chars = glyphs.toString();
    }

    public int charWidth(char c) {
        // indexOf finds the first match, so a character listed twice always uses its first entry.
        int i = chars.indexOf(c);
        return i < 0 ? 0 : widths[i];
    }

    public int stringWidth(String s) {
        int w = 0;
        for (int i = 0; i < s.length(); i++) {
            w += charWidth(s.charAt(i));
        }
        return w;
    }

    /**
     * Draws each glyph's region of the image, with the text's top-left corner at x, y.
     */
    public void drawString(Graphics g, int x, int y, String s) {
        // Every glyph region is taken from the strip's top at full font height.
        for (int i = 0; i < s.length(); i++) {
            int glyph = chars.indexOf(s.charAt(i));
            if (glyph >= 0) {
                g.drawRegion(image, offsets[glyph], 0, widths[glyph], height, Sprite.TRANS_NONE, x, y, Graphics.TOP | Graphics.LEFT);
                x += widths[glyph];
            }
        }
    }
}
