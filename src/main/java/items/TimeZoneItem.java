/*
 * Picks a whole-hour GMT offset between -13 and +13. Key presses change the offset and pass it
 * straight to the host's ClockItem, so the host must be a MainScreen. paint draws a label such as
 * "GMT + 3:00" centred in a box between two icon frames. advance picks the icon rows by focus and
 * returns true once after each change.
 */
package items;

import javax.microedition.lcdui.Graphics;

import app.storage.MainScreen;
import platform.Host;
import platform.TileSheet;
import platform.Widget;

public final class TimeZoneItem extends Widget {
    private TileSheet icon;
    public int offset = 0;
    private int color;
    private boolean changed = false;
    private int iconRow = 0;

    public TimeZoneItem(Host host, TileSheet icon, int color) {
        super(host);
        this.icon = icon;
        this.color = color;
    }

    public final void layout() {
        height = Math.max(font.height, icon.frameHeight);
    }

    public final boolean handleKey(int keyIndex) {
        // Either bit 0x40 or bit 0x4000 lowers the offset. This check comes first, so a key index
        // with bits of both kinds set counts only as a decrease.
        if ((keyIndex & 0x40) != 0 || (keyIndex & 0x4000) != 0) {
            offset--;
            // The offset is clamped at -13; pressing again at the limit still refreshes the clock
            // and marks a change.
            if (offset < -13) {
                offset = -13;
            }
            ClockItem clock = ((MainScreen) host).clock;
            clock.hourOffset = offset;
            // Calling updateTime here shows the new hour at once instead of waiting up to a minute
            // for the timer.
            clock.updateTime();
            changed = true;
            return true;
        }
        if ((keyIndex & 0x80) != 0 || (keyIndex & 0x10000) != 0) {
            offset++;
            if (offset > 13) {
                offset = 13;
            }
            ClockItem clock = ((MainScreen) host).clock;
            clock.hourOffset = offset;
            clock.updateTime();
            changed = true;
            return true;
        }
        return false;
    }

    public final void paint(Graphics g) {
        // An offset of 0 reads "GMT + 0:00", and -5 reads "GMT - 5:00", since the absolute value
        // follows the sign.
        String sign = offset < 0 ? " - " : " + ";
        String label = new StringBuffer().append("GMT").append(sign).append(Math.abs(offset)).append(":00").toString();
        int iconY = y + (height - icon.frameHeight >> 1);
        // Row iconRow is drawn on the left and iconRow + 1 on the right. advance() sets iconRow to
        // 2 when focused and 0 otherwise.
        icon.drawFrame(g, 0, iconRow, x, iconY);
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // + binds tighter than <<, so this is width - 2 * (frameWidth + 2) - 1. For example, a
        // width of 100 and a frame of 8 give 79.
        int boxWidth = width - (icon.frameWidth + 2 << 1) - 1;
        g.setColor(color);
        g.drawRect(x + icon.frameWidth + 2, y + 1, boxWidth, height - 2);
        int labelX = x + ((width - font.stringWidth(label)) >> 1);
        int labelY = y + ((height - font.height) >> 1);
        g.setClip(labelX, labelY, font.stringWidth(label), font.height);
        font.drawString(g, labelX, labelY, label);
        g.setClip(cx, cy, cw, ch);
        icon.drawFrame(g, 0, iconRow + 1, x + width - icon.frameWidth, iconY);
    }

    public final boolean advance() {
        if (isFocused()) {
            iconRow = 2;
        } else {
            iconRow = 0;
        }
        if (changed) {
            changed = false;
            return true;
        }
        return false;
    }
}
