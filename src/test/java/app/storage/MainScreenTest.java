/*
 * Each test fills AppData, starts the app on emptied stores and checks the screen through Phone.
 * Text is read back from what the coloured fonts paint, so lines[i] is the i-th distinct line of
 * text from the top. That makes 0 the clock, 1 the picker, 2 the header, 3 and 4 the content lines
 * and 5 to 7 the meta text, since the logo has no text. Checks that depend on the timer poll with
 * waitFor instead of sleeping a fixed time.
 */
package app.storage;

import static app.storage.Phone.pixel;
import static app.storage.Phone.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import items.ImageItem;
import items.MarqueeText;
import items.ScrollingImage;
import items.SpriteCell;
import items.SpriteItem;
import items.WrappedText;
import platform.Widget;

/**
 * Jobs 2 to 10 on the screen that app.MainMidlet shows, AppData filled before it starts. The list
 * holds the logo, the picker, the header, two content lines, the meta text, the banner, the
 * sprite and the cell.
 */
public class MainScreenTest {
    MainScreen screen;
    String before;

    /**
     * The logo's own bytes become adData, so the banner has a PNG to decode, 64 pixels wide.
     * before is taken ahead of the start so that a clock read just after a minute change still
     * matches one of two times.
     */
    @Before
    public void start() throws Exception {
        AppData.contentItems = new String[] {"Short line", "A content line far too wide for the row"};
        AppData.contentItemFlags = new byte[2];
        AppData.metaText = "Meta text wraps at spaces and at newlines\nthe end";
        AppData.subscriptionHeader = "Header";
        InputStream in = getClass().getResourceAsStream("/Logo.png");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        for (int b; (b = in.read()) != -1;) {
            png.write(b);
        }
        AppData.adData = png.toByteArray();
        before = Phone.now(0);
        screen = Phone.start(true);
    }

    /**
     * getKeyCode turns the game action back into a key code, so each press goes through the same
     * getGameAction path as a real key.
     */
    void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            screen.keyPressed(screen.getKeyCode(gameAction));
        }
    }

    @Test
    public void clockShowsTheTime() throws Exception {
        String clock = Phone.shown(screen)[0];
        assertTrue(clock, clock.equals(before) || clock.equals(Phone.now(0)));
    }

    @Test
    public void pickerShiftsTheClockAtOnce() throws Exception {
        press(Canvas.DOWN, 1);
        assertSame(screen.timeZone, screen.focus);
        String earlier = Phone.now(1);
        screen.keyPressed(Canvas.KEY_NUM6);
        screen.keyPressed(Canvas.KEY_NUM6);
        press(Canvas.LEFT, 1);
        String[] lines = Phone.shown(screen);
        assertTrue(lines[0], lines[0].equals(earlier) || lines[0].equals(Phone.now(1)));
        assertEquals("GMT + 1:00", lines[1]);
    }

    @Test
    public void focusMovesThroughTheListAndTheViewFollows() {
        int last = screen.widgets.size() - 1;
        for (int i = 1; i <= last + 1; i++) {
            press(Canvas.DOWN, 1);
            Widget focus = screen.focus;
            assertSame(screen.widgets.elementAt(Math.min(i, last)), focus);
            assertTrue(focus.y >= screen.viewTop && focus.y + focus.height <= screen.viewTop + screen.viewHeight);
        }
        // The logo, partly above the view, shows below the clock's strip and not on it
        assertTrue(screen.viewTop > 0 && screen.viewTop < 32);
        Image image = Phone.painted(screen);
        // Pixel (2, 2) has the clock strip's colour, and row clock.height is the first screen row
        // below the strip.
        assertEquals(0xC0C0C0, pixel(image, 2, 2));
        assertEquals(0x339933, pixel(image, 2, screen.clock.height));
        // Going back up to the logo scrolls viewTop to the logo's y, which is 0.
        press(Canvas.UP, last);
        assertSame(screen.widgets.elementAt(0), screen.focus);
        assertEquals(0, screen.viewTop);
    }

    @Test
    public void contentLinesAreCutAtRestAndScrollWhileFocused() throws Exception {
        // Index 4 is the second content line. At rest the long line is cut to fit and ends in
        // "..". Four DOWN presses focus it, and then its text starts moving.
        assertTrue(screen.widgets.elementAt(4) instanceof MarqueeText);
        String[] lines = Phone.shown(screen);
        assertEquals("Short line", lines[3]);
        assertEquals("A content line far too wi..", lines[4]);
        press(Canvas.DOWN, 4);
        waitFor("scrolled", () -> Phone.shown(screen)[4].startsWith("content line far too wide"));
    }

    @Test
    public void headerLineIsShown() throws Exception {
        assertEquals("Header", Phone.shown(screen)[2]);
    }

    @Test
    public void metaTextIsWrappedToTheScreen() throws Exception {
        // WrappedText gets the screen width because it leaves its width at 0. Its text breaks at
        // spaces and at the newline.
        assertEquals(screen.getWidth(), ((WrappedText) screen.widgets.elementAt(5)).width);
        String[] lines = Phone.shown(screen);
        assertEquals("Meta text wraps at spaces and ", lines[5]);
        assertEquals("at newlines", lines[6]);
        assertEquals("the end", lines[7]);
    }

    @Test
    public void bannerScrollsTheAdvertisingImageWhenThereIsOne() throws Exception {
        final ScrollingImage banner = (ScrollingImage) screen.widgets.elementAt(6);
        assertEquals(64, banner.image.getWidth());
        waitFor("banner moved", () -> banner.offset > 0);

        // A second start with empty adData leaves out the banner, so the sprite moves up to index
        // 6.
        AppData.adData = new byte[0];
        screen = Phone.start(true);
        assertTrue(screen.widgets.elementAt(6) instanceof SpriteItem);
    }

    @Test
    public void spritesPlayAndTheCellCrossesTheScreen() throws Exception {
        final SpriteItem sprite = (SpriteItem) screen.widgets.elementAt(7);
        // row changes once the playing sprite shows another frame.
        waitFor("next frame", () -> sprite.row != 0);
        final SpriteCell cell = (SpriteCell) screen.widgets.elementAt(8);
        final int x = cell.x;
        waitFor("cell moved", () -> cell.x > x);
        // The cell moves only in whole steps from where it was.
        assertEquals(0, (cell.x - x) % cell.step);
        // One pixel short of the right edge, the next step passes it, and layout sends the cell
        // back below 0.
        cell.x = screen.getWidth() - 1;
        waitFor("cell starts again", () -> cell.x < 0);
    }

    @Test
    public void logoAndLayersAreDrawn() {
        ImageItem logo = (ImageItem) screen.widgets.elementAt(0);
        assertEquals(32, logo.height);
        Image image = Phone.painted(screen);
        assertEquals(0xC0C0C0, pixel(image, 2, 2));
        assertEquals(0x339933, pixel(image, 2, screen.clock.height + 2));
        // Logo.png is 64 by 32, as the banner test also shows, so x 100 is past its right edge and
        // shows the white base layer.
        assertEquals(0xFFFFFF, pixel(image, 100, screen.clock.height + 2));
    }
}
