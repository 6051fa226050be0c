/*
 * Shows the current hour and minute, moved by a whole number of hours, centred in the widget in a
 * bitmap font loaded from resources. A timer task calls updateTime once at once and then every
 * 60000 ms, on the timer's own thread. updateTime rebuilds the text and queues this item and
 * several host layers for repaint, so the host must be a MainScreen. TimeZoneItem also calls
 * updateTime directly after changing hourOffset.
 */
package items;

import java.io.IOException;
import java.util.Calendar;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import app.storage.MainScreen;
import platform.Host;
import platform.ImageFont;
import platform.Widget;

public final class ClockItem extends Widget {
    String timeText = "";
    int hourOffset = 0;
    TimerTask ticker = null;
    Timer timer = new Timer();

    public ClockItem(Host host, int hourOffset) {
        super(host);
        this.hourOffset = hourOffset;
        font = new ImageFont("/Clock.ffp");
        try {
            font.image = Image.createImage("/Clock.png");
        } catch (IOException ex) {
        }
        ticker = new TimerTask() {
            public final void run() {
                updateTime();
            }
        };
        // A delay of 0 sets the text right away, so paint has a value from the start. The period
        // is 60000 ms, one minute.
        timer.schedule(ticker, 0L, 60000);
    }

    /**
     * Cancels the minute task and ends its timer's thread. A second call does nothing.
     */
    public final void stop() {
        if (ticker != null) {
            ticker.cancel();
            timer.cancel();
            ticker = null;
        }
    }

    public final void layout() {
        // Only the height comes from the font. The width is left to whoever places the widget, and
        // paint centres the text within it.
        height = font.height;
    }

    public final boolean handleKey(int keyIndex) {
        return false;
    }

    public final void paint(Graphics g) {
        int cx = g.getClipX();
        int cy = g.getClipY();
        int cw = g.getClipWidth();
        int ch = g.getClipHeight();
        // The text is centred by halving the spare width. For example, a width of 100 and a text
        // width of 30 give x + 35. The clip is then narrowed to the text box and restored
        // afterwards, so drawing cannot spill past it.
        int centeredX = x + ((width - font.stringWidth(timeText)) >> 1);
        g.setClip(centeredX, y, font.stringWidth(timeText), font.height);
        font.drawString(g, centeredX, y, timeText);
        g.setClip(cx, cy, cw, ch);
    }

    public final boolean advance() {
        return false;
    }

    final void updateTime() {
        Calendar c = Calendar.getInstance();
        // Minutes are padded to two digits; the hour is not, as in "9:05".
        String minute = Integer.toString(c.get(Calendar.MINUTE));
        if (minute.length() == 1) {
            minute = new StringBuffer().append("0").append(minute).toString();
        }
        // The double modulo keeps the hour in 0..23 even when the sum is negative. For example,
        // hour 2 with offset -5 gives -3 % 24 = -3, then +24 = 21, and 21 % 24 = 21.
        int hour = ((c.get(Calendar.HOUR_OF_DAY) + hourOffset) % 24 + 24) % 24;
        timeText = new StringBuffer().append(hour).append(":").append(minute).toString();
        // Queue the clock and the items drawn with it for repaint
        MainScreen scr = (MainScreen) host;
        // The modeLayer is queued only while the host's mode is 14. The base layer, the clock
        // layer and this item are queued every time.
        if (scr.mode == 14) {
            scr.repaintQueue.addElement(scr.modeLayer);
        }
        scr.repaintQueue.addElement(scr.baseLayer);
        scr.repaintQueue.addElement(scr.clockLayer);
        scr.repaintQueue.addElement(this);
    }
}
