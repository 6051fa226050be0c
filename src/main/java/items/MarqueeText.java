/*
 * Shows a tile-sheet icon followed by text. When the text is wider than the space left, it scrolls
 * while the item is focused or held. layout must run first, since it sets the offsets and
 * scrollRange that paint and advance use. advance steps through three phases: a 16-tick hold, a
 * scroll of one pixel every second tick, and a 16-tick hold at the end. The scroll then jumps back
 * to 0. At scroll 0, paint shortens the text and ends it with "..". While scrolling, it draws the
 * full text moved left inside a clip.
 */
package items;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import platform.Host;
import platform.TileSheet;

public final class MarqueeText extends TextItem {
    public static Vector instances;
    public TileSheet icon;
    public int iconColumn;
    public int iconRow;
    public byte alignX, alignY;
    public boolean held = false;
    private byte phase;
    private byte holdTicks;
    private byte stepTicks;
    private int scrollX;
    private int scrollRange;
    private boolean overflows;
    private int iconOffsetY;
    private int textOffsetY;
    private int textOffsetX;

    public MarqueeText(Host host, String text, TileSheet icon, int iconColumn, int iconRow) {
        super(host, text);
        this.icon = icon;
        this.iconColumn = iconColumn;
        this.iconRow = iconRow;
        holdTicks = 0;
        stepTicks = 0;
        alignX = -1;
        alignY = -1;
    }

    public final void layout() {
        height = Math.max(font.height, icon.frameHeight);
        // scrollRange is how far the text overruns the room left after the icon and a 4-pixel gap.
        // For example, a text of 120, a width of 100 and an icon of 16 give 120 - 100 + 16 + 4 =
        // 40, so the text overflows.
        scrollRange = font.stringWidth(text) - width + icon.frameWidth + 4;
        overflows = scrollRange > 0;
        // Subtraction binds tighter than >>, so this is (height - frameHeight) / 2. For example, a
        // height of 14 and an icon of 10 give 2.
        iconOffsetY = height - icon.frameHeight >> 1;
        // Two extra pixels are taken off before halving. For example, a height of 14 and a font of
        // 10 give (14 - 10 - 2) >> 1 = 1.
        textOffsetY = height - font.height - 2 >> 1;
        textOffsetX = icon.frameWidth + 4;
    }

    public final void paint(Graphics g) {
        icon.drawFrame(g, iconColumn, iconRow, x, y + iconOffsetY);
        int textX = x + textOffsetX;
        int textY = y + textOffsetY;

        if (overflows) {
            int cx = g.getClipX();
            int cy = g.getClipY();
            int cw = g.getClipWidth();
            int ch = g.getClipHeight();
            // The clip covers only the text area, so text moved left by scrollX cannot draw over
            // the icon.
            g.setClip(textX, textY, width - textOffsetX, font.height);
            String displayText = text;
            // At rest, two characters at a time are removed until the text plus ".." fits or fewer
            // than two are left.
            if (scrollX == 0) {
                int maxWidth = width - icon.frameWidth - 4;
                int tw = font.stringWidth(new StringBuffer().append(displayText).append("..").toString());
                while (tw > maxWidth && displayText.length() > 1) {
                    displayText = displayText.substring(0, displayText.length() - 2);
                    tw = font.stringWidth(new StringBuffer().append(displayText).append("..").toString());
                }
                displayText = new StringBuffer().append(displayText).append("..").toString();
            }
            // scrollX is 0 at rest. Each scroll step moves the text one pixel further left.
            font.drawString(g, textX - scrollX, textY, displayText);
            g.setClip(cx, cy, cw, ch);
        } else {
            font.drawString(g, textX, textY, text);
        }
    }

    public final boolean advance() {
        if (overflows) {
            if (isFocused() || held) {
                switch (phase) {
                case 0: // HOLD_START
                    holdTicks++;
                    // holdTicks stays at 16 on leaving this phase, and the end hold counts it back
                    // down.
                    if (holdTicks == 16) {
                        phase = 1;
                    }
                    return true;
                case 1: // SCROLL
                    stepTicks++;
                    // Odd ticks return false because nothing moves on them, so the text advances
                    // one pixel every two ticks.
                    if (stepTicks != 2) {
                        return false;
                    }
                    scrollX++;
                    // The scroll runs 4 pixels past scrollRange. For example, a range of 40 stops
                    // at 44, after 88 ticks.
                    int maxScroll = scrollRange + 4;
                    if (scrollX >= maxScroll) {
                        scrollX = maxScroll;
                        phase = 2;
                    }
                    stepTicks = 0;
                    return true;
                case 2: // HOLD_END
                    // Counting from 16 down to 0 makes the end hold as long as the start hold.
                    // Returning true on the reset redraws the shortened text.
                    holdTicks--;
                    if (holdTicks == 0) {
                        phase = 0;
                        scrollX = 0;
                        return true;
                    }
                    return false;
                }
            } else {
                // Losing both focus and hold returns the item to its rest state. Scrolling starts
                // again from the beginning next time.
                stepTicks = 0;
                holdTicks = 0;
                phase = 0;
                scrollX = 0;
            }
        }
        return false;
    }
}
