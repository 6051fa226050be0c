package app.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import app.Phone;
import items.ImageItem;
import items.MarqueeText;
import items.ScrollingImage;
import items.SpriteCell;
import items.SpriteItem;
import items.TextItem;
import items.TimeZoneItem;
import items.WrappedText;
import platform.Widget;

/**
 * Jobs 2 to 10 on the screen that app.MainMidlet shows, AppData filled before it starts.
 */
public class MainScreenTest {
    MainScreen screen;
    String before;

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
        before = now(0);
        screen = Phone.start(true);
        Phone.colour(screen.font);
        Phone.colour(screen.clock.font);
    }

    static String now(int offset) {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        return ((c.get(Calendar.HOUR_OF_DAY) + offset) % 24 + 24) % 24 + (minute < 10 ? ":0" : ":") + minute;
    }

    static Image painted(MainScreen screen) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        screen.paint(image.getGraphics());
        return image;
    }

    /**
     * The text on the screen, once the clock's first update is queued and repainted.
     */
    static String[] shown(final MainScreen screen) throws Exception {
        waitFor("clock repainted", () -> screen.repaintQueue.isEmpty());
        return Phone.text(painted(screen)).split("\n");
    }

    String[] shown() throws Exception {
        return shown(screen);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    Widget widget(Class type) {
        for (int i = 0; i < screen.widgets.size(); i++) {
            if (type.isInstance(screen.widgets.elementAt(i))) {
                return (Widget) screen.widgets.elementAt(i);
            }
        }
        return null;
    }

    void press(int gameAction, int times) {
        for (int i = 0; i < times; i++) {
            screen.keyPressed(screen.getKeyCode(gameAction));
        }
    }

    static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Thread.sleep(10);
        }
        assertTrue(what, condition.holds());
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    @Test
    public void clockShowsTheTime() throws Exception {
        String clock = shown()[0];
        assertTrue(clock, clock.equals(before) || clock.equals(now(0)));
    }

    @Test
    public void pickerShiftsTheClockAtOnce() throws Exception {
        press(Canvas.DOWN, 1);
        assertSame(screen.timeZone, screen.focus);
        String earlier = now(1);
        screen.keyPressed(Canvas.KEY_NUM6);
        screen.keyPressed(Canvas.KEY_NUM6);
        press(Canvas.LEFT, 1);
        assertEquals(1, screen.timeZone.offset);
        String[] lines = shown();
        assertTrue(lines[0], lines[0].equals(earlier) || lines[0].equals(now(1)));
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
        Image image = painted(screen);
        assertEquals(0xC0C0C0, pixel(image, 2, 2));
        assertEquals(0x339933, pixel(image, 2, screen.clock.height));
        press(Canvas.UP, last);
        assertSame(screen.widgets.elementAt(0), screen.focus);
        assertEquals(0, screen.viewTop);
    }

    @Test
    public void contentItemsScrollWhileFocused() throws Exception {
        assertTrue(screen.widgets.elementAt(3) instanceof MarqueeText);
        assertEquals("Short line", shown()[3]);
        assertEquals("A content line far too wi..", shown()[4]);
        press(Canvas.DOWN, 4);
        waitFor("scrolled", () -> shown()[4].startsWith("content line far too wide"));
    }

    @Test
    public void metaTextIsWrappedToTheScreen() throws Exception {
        WrappedText meta = (WrappedText) widget(WrappedText.class);
        assertEquals(screen.getWidth(), meta.width);
        String[] lines = shown();
        assertEquals("Meta text wraps at spaces and ", lines[5]);
        assertEquals("at newlines", lines[6]);
        assertEquals("the end", lines[7]);
    }

    @Test
    public void headerLineShowsTheSubscriptionHeader() throws Exception {
        assertEquals("Header", ((TextItem) screen.widgets.elementAt(2)).text);
        assertEquals("Header", shown()[2]);
    }

    @Test
    public void bannerScrollsTheAdvertisingImage() throws Exception {
        final ScrollingImage banner = (ScrollingImage) widget(ScrollingImage.class);
        assertEquals(64, banner.image.getWidth());
        waitFor("banner moved", () -> banner.offset > 0);

        AppData.adData = new byte[0];
        screen = Phone.start(true);
        assertEquals(null, widget(ScrollingImage.class));
    }

    @Test
    public void spritesPlayAndTheCellCrossesTheScreen() throws Exception {
        final SpriteItem sprite = (SpriteItem) widget(SpriteItem.class);
        waitFor("next frame", () -> sprite.row != 0);
        final SpriteCell cell = (SpriteCell) widget(SpriteCell.class);
        final int x = cell.x;
        waitFor("cell moved", () -> cell.x > x);
        assertEquals(0, (cell.x - x) % cell.step);
        cell.x = screen.getWidth() - 1;
        waitFor("cell starts again", () -> cell.x < 0);
    }

    @Test
    public void logoAndLayersAreDrawn() {
        ImageItem logo = (ImageItem) screen.widgets.elementAt(0);
        assertEquals(64, logo.width);
        assertEquals(32, logo.height);
        assertTrue(screen.widgets.elementAt(1) instanceof TimeZoneItem);
        Image image = painted(screen);
        assertEquals(0xC0C0C0, pixel(image, 2, 2));
        assertEquals(0x339933, pixel(image, 2, screen.clock.height + 2));
        assertEquals(0xFFFFFF, pixel(image, 100, screen.clock.height + 2));
    }
}
