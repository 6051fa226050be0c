/*
 * JUnit tests that build each widget against one running MainScreen, started once in start() and
 * shared with a font and an icon sheet through static fields. draw() paints a widget onto an image
 * of its own size, and Phone.text and pixel read back what was drawn. Tests change the shared
 * host's clock offset, focus and view window, and closingTheAppStopsItsClock replaces host with a
 * fresh screen, so every test reads host when it runs instead of keeping a copy.
 */
package items;

import static app.storage.Phone.pixel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.Calendar;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import app.storage.MainScreen;
import app.storage.Phone;
import platform.ImageFont;
import platform.TileSheet;
import platform.Widget;

/**
 * The rules the widgets rest on, each widget made on the running app's screen.
 */
public class WidgetRulesTest {
    /**
     * Shared by every test and reassigned when a test starts a new screen.
     */
    static MainScreen host;
    static ImageFont font;
    static TileSheet icons;

    @BeforeClass
    public static void start() throws Exception {
        host = Phone.start(true);
        font = new ImageFont("/Font.ffp");
        Phone.colour(font);
        icons = new TileSheet(Image.createImage(16, 64), 1, 4);
    }

    /**
     * The image takes the widget's current width and height, so layout() must have set them before
     * this is called.
     */
    static Image draw(Widget w) {
        Image image = Image.createImage(w.width, w.height);
        w.paint(image.getGraphics());
        return image;
    }

    @Test
    public void imageFontMeasuresAndDrawsEachGlyph() {
        assertEquals(10, font.height);
        assertEquals(6, font.charWidth('A'));
        // A character the font lacks measures zero width.
        assertEquals(0, font.charWidth('\u00e9'));
        assertEquals(16, font.stringWidth("A B"));
        Image image = Image.createImage(40, 20);
        font.drawString(image.getGraphics(), 3, 5, "Hi 9");
        assertEquals("Hi 9", Phone.text(image));
        // The expected colour comes from the character's offset from space; the row above, y 4,
        // must stay white. The '9' check at y 14 is the bottom row of a 10-pixel glyph drawn from
        // y 5.
        assertEquals(0x0B0000 + 'H' - ' ', pixel(image, 3, 5));
        assertEquals(0xFFFFFF, pixel(image, 3, 4));
        assertEquals(0x0B0000 + '9' - ' ', pixel(image, 19, 14));
    }

    @Test
    public void closingTheAppStopsItsClock() throws Exception {
        MainScreen open = Phone.start(true);
        assertNotNull(open.clock.ticker);
        // Starting another screen must clear the earlier screen's ticker, and host is updated so
        // later tests use the live screen.
        host = Phone.start(true);
        assertNull(open.clock.ticker);
    }

    @Test
    public void clockShiftsTheHourAcrossMidnightAndQueuesItsLayers() {
        ClockItem clock = host.clock;
        // Holding the queue's lock keeps other threads from changing it between the clear and the
        // exact comparison below.
        synchronized (host.repaintQueue) {
            host.repaintQueue.removeAllElements();
            // An offset of minus one more than the current hour always lands on hour -1, which
            // must wrap to 23; at 05:xx, for example, 5 - 6 = -1 shows as 23:xx.
            clock.hourOffset = -Calendar.getInstance().get(Calendar.HOUR_OF_DAY) - 1;
            clock.updateTime();
            assertTrue(clock.timeText, clock.timeText.matches("23:[0-5][0-9]"));
            // The clock must queue the base layer, then the clock layer, then itself, in that
            // order.
            assertEquals(Arrays.asList(new Object[] {host.baseLayer, host.clockLayer, clock}), host.repaintQueue);
        }
    }

    @Test
    public void pickerClampsItsOffsetAndLabelsIt() {
        TimeZoneItem zone = new TimeZoneItem(host, icons, 0);
        zone.font = font;
        zone.width = 120;
        zone.layout();
        // Fifteen presses try to go past the limit, yet the offset stops at -13 and every press
        // still reports it was handled.
        for (int i = 0; i < 15; i++) {
            assertTrue(zone.handleKey(0x4000));
        }
        assertEquals(-13, zone.offset);
        // The picker writes its offset straight into the host clock.
        assertEquals(-13, host.clock.hourOffset);
        assertEquals("GMT - 13:00", Phone.text(draw(zone)));
        // Twenty-six of these thirty presses reach +13; the rest are absorbed by the clamp.
        for (int i = 0; i < 30; i++) {
            zone.handleKey(0x80);
        }
        assertEquals(13, zone.offset);
        assertEquals("GMT + 13:00", Phone.text(draw(zone)));
        zone.handleKey(0x40);
        zone.handleKey(0x10000);
        assertEquals(13, zone.offset);
        // Key 0x20 is not handled by the picker.
        assertFalse(zone.handleKey(0x20));
        // A change asks for one repaint on the next tick, and the tick after that has nothing to
        // do.
        assertTrue(zone.advance());
        assertFalse(zone.advance());
    }

    @Test
    public void marqueeHoldsScrollsHoldsAndResets() {
        MarqueeText line = new MarqueeText(host, "ABCDEFGHIJKLMNOP", icons, 0, 0);
        line.font = font;
        line.width = 80;
        line.layout();
        // 8 of the 16 characters and ".." fit the 60 pixels beside the icon
        assertEquals("ABCDEFGH..", Phone.text(draw(line)));
        // Without focus the marquee stays still.
        assertFalse(line.advance());

        host.focus = line;
        for (int i = 0; i < 16; i++) {
            assertTrue(line.advance());
        }
        // After 16 hold ticks comes one quiet tick, then scrolling starts, shown by a
        // one-character shift.
        assertFalse(line.advance());
        assertTrue(line.advance());
        assertEquals("BCDEFGHIJK", Phone.text(draw(line)));
        // 39 more pixels reach the end, 40 = 96 - 80 + 16 + 4 + 4; the end hold lasts 16 ticks
        int repaints = 0;
        for (int i = 0; i < 78 + 15; i++) {
            repaints += line.advance() ? 1 : 0;
        }
        assertEquals(39, repaints);
        assertEquals("HIJKLMNOP", Phone.text(draw(line)));
        assertTrue(line.advance());
        assertEquals("ABCDEFGH..", Phone.text(draw(line)));

        for (int i = 0; i < 20; i++) {
            line.advance();
        }
        // Losing focus in the middle of a scroll resets the text and stops it.
        host.focus = null;
        assertFalse(line.advance());
        assertEquals("ABCDEFGH..", Phone.text(draw(line)));
    }

    @Test(timeout = 10000)
    public void wrappedTextBreaksAndDrawsOnlyTheLinesInView() {
        // The newline and carriage return together make a single break, and the long word is split
        // wherever the width runs out.
        WrappedText text = new WrappedText(host, "aaa bbb ccc\n\rddddddddeeee");
        text.font = font;
        text.width = 48;
        text.extraSpacing = 2;
        text.layout();
        // Lines of 10 pixels, each after the first 10 lower: 4 lines take 4 × (10 + 5 × 2)
        assertEquals(80, text.height);
        // The view window belongs to the shared host, so it is saved here and restored in finally.
        int top = host.viewTop;
        int height = host.viewHeight;
        try {
            host.viewTop = 0;
            host.viewHeight = 100;
            assertEquals("aaa bbb \nccc\ndddddd\nddeeee", Phone.text(draw(text)));
            // A word in a widget too narrow for two characters breaks after each one
            WrappedText narrow = new WrappedText(host, "abc");
            narrow.font = font;
            narrow.width = 8;
            narrow.layout();
            assertEquals("a\nb\nc", Phone.text(draw(narrow)));
            // Lines start at y 0, 20, 40 and 60; only those overlapping 25 to 60 are drawn, and
            // the line at 60 falls outside.
            host.viewTop = 25;
            host.viewHeight = 35;
            assertEquals("ccc\ndddddd", Phone.text(draw(text)));
        } finally {
            host.viewTop = top;
            host.viewHeight = height;
        }
    }

    @Test
    public void spriteStepsDownTheRowsThenAcrossTheColumns() {
        SpriteItem sprite = new SpriteItem(host, new TileSheet(Image.createImage(32, 32), 2, 2), 0, 0);
        assertFalse(sprite.advance());
        sprite.playing = true;
        // Each tenth tick moves down a row first and then across a column, wrapping back to (0,
        // 0).
        int[][] frames = {{0, 1}, {1, 0}, {1, 1}, {0, 0}};
        for (int f = 0; f < frames.length; f++) {
            for (int i = 0; i < 9; i++) {
                assertFalse(sprite.advance());
            }
            assertTrue(sprite.advance());
            assertEquals(frames[f][0], sprite.column);
            assertEquals(frames[f][1], sprite.row);
        }
    }

    @Test
    public void scrollingImageWrapsInsideItsBorder() {
        int[] red = new int[30 * 10];
        Arrays.fill(red, 0xFF0000);
        ScrollingImage banner = new ScrollingImage(host, Image.createRGBImage(red, 30, 10, false), 0x0000FF);
        banner.width = 40;
        banner.layout();
        // A 10-pixel image inside a border one pixel deep on each side gives a height of 12.
        assertEquals(12, banner.height);
        assertFalse(banner.advance());
        banner.scrolling = true;
        banner.speed = 15;
        banner.advance();
        Image image = draw(banner);
        // The corner belongs to the blue border.
        assertEquals(0x0000FF, pixel(image, 0, 0));
        assertEquals(0xFFFFFF, pixel(image, 8, 5));
        assertEquals(0xFF0000, pixel(image, 16, 5));
        // The copy one width to the left shows what slid off the right edge
        assertEquals(0xFF0000, pixel(image, 2, 5));
        banner.advance();
        banner.advance();
        draw(banner);
        // After three steps of 15 the offset has wrapped back to 0.
        assertEquals(0, banner.offset);
    }

    @Test
    public void colorBoxMinusOneDrawsNothing() {
        // A colour of -1 paints nothing, so the image's white fill shows through.
        ColorBox box = new ColorBox(host, 0, 0, 4, 4, -1);
        assertEquals(0xFFFFFF, pixel(draw(box), 1, 1));
        box.color = 0x00FF00;
        assertEquals(0x00FF00, pixel(draw(box), 1, 1));
    }
}
