/*
 * Wraps text to the widget width. layout records the offset where each line starts in lineStarts,
 * beginning with 0 and ending with the text length, and sets height from the line count. Each line
 * allows one font height plus extraSpacing half-heights. paint walks consecutive offsets, draws
 * only the lines whose bottom lies within the host's view, drops the trailing line-break
 * characters and can centre each line. layout must run before paint, because paint reads
 * lineStarts.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import platform.Host;
import platform.Widget;

public final class WrappedText extends Widget {
    public String text;
    public byte align;
    public byte extraSpacing;
    private Vector lineStarts;
    
    public WrappedText(Host host, String text) {
        super(host);
        align = 0;
        needsLayout = true;
        this.text = text;
    }

    public final void layout() {
        int pos = 0, x, c, wordEnd;
        int textLength = text.length();
        lineStarts = new Vector();
        lineStarts.addElement(new Integer(0));

        while (pos < textLength) {
            x = 0;
            c = 0;
            wordEnd = 0;
            int foundBreak = 0;
            // A character is added while the running width is still below the limit. The character
            // that pushes it past the limit is counted too.
            while (x < width) {
                if (pos + c >= textLength) {
                    lineStarts.addElement(new Integer(text.length()));
                    // The height counts every line at full spacing. For example, 3 lines with a
                    // font of 10 and extraSpacing 1 give 3 * 15 = 45.
                    height = (lineStarts.size() - 1) * (font.height + (font.height >> 1) * extraSpacing);
                    return;
                }
                char next = text.charAt(pos + c);
                if (next == '\n') {
                    foundBreak = 1;
                    // The line keeps its '\n' and a '\r' directly after it. paint strips them off
                    // again.
                    wordEnd = pos + c + 1;
                    if (wordEnd < textLength) {
                        next = text.charAt(wordEnd);
                    }
                    if (next == '\r') {
                        wordEnd++;
                    }
                    break;
                }
                // A space only records a break point and scanning goes on, so the line keeps every
                // word that fits.
                if (next == ' ') {
                    wordEnd = pos + c + 1;
                    foundBreak = 1;
                }
                x += font.charWidth(next);
                c++;
            }

            // No break point found: the line ends just before the overflowing characters, and
            // keeps at least one character so that the next line starts further on
            if (foundBreak == 0) {
                // For example, if scanning stopped at c = 10, the line takes 8 characters. With c
                // at 2 or less, it still takes 1.
                wordEnd = pos + Math.max(c - 2, 1);
            }
            lineStarts.addElement(new Integer(wordEnd));
            pos = wordEnd;
        }
        height = (lineStarts.size() - 1) * (font.height + (font.height >> 1) * extraSpacing);
    }

    public final void paint(Graphics g) {
        // The local y shadows the field and tracks the bottom of the current line.
        int y = this.y;
        int viewTop = host.viewTop;
        int viewBottom = host.viewTop + host.viewHeight;
        int lineCount = lineStarts.size();

        for (int i = 1; i < lineCount; i++) {
            y += font.height;
            if (i != 1) {
                y += extraSpacing * (font.height >> 1);
            }
            // Lines above the view are skipped. The first line below it ends painting, since every
            // later line lies lower still.
            if (y >= viewTop) {
                if (y <= viewBottom) {
                    int lineStart = ((Integer) lineStarts.elementAt(i - 1)).intValue();
                    int lineEnd = ((Integer) lineStarts.elementAt(i)).intValue();
                    String line = text.substring(lineStart, lineEnd);
                    // len starts at the last character index, and trailing '\n' or '\r' are
                    // removed. For example, "hi\n" becomes "hi".
                    int len = lineEnd - lineStart - 1;
                    while (len > 0 && (line.charAt(len) == '\n' || line.charAt(len) == '\r')) {
                        len--;
                    }
                    line = line.substring(0, len + 1);
                    int lx = this.x;
                    switch (align) {
                    case 1: // CENTER
                        // Trimming before measuring keeps a trailing break space from moving the
                        // centred line to the left.
                        line = line.trim();
                        lx += (width - font.stringWidth(line)) >> 1;
                        break;
                    case 0: // LEFT
                    default:
                        break;
                    }
                    // y marks the line's bottom, so the text is drawn one font height above it.
                    font.drawString(g, lx, y - font.height, line);
                } else {
                    return;
                }
            }
        }
    }

    public final boolean advance() {
        return false;
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }
}
