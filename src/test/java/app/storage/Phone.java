/*
 * Test harness for the app. The first start launches the headless emulator with in-memory record
 * stores and the app loaded from the class path. Later starts reuse that emulator by destroying
 * the running MIDlet and starting a new one. Text is read by giving each font a strip whose glyph
 * colours encode their ASCII index, then scanning painted rows for the colour of each glyph's
 * first column. Every wait polls up to 300 times at 10 ms, about three seconds.
 */
package app.storage;

import static org.junit.Assert.assertTrue;

import java.util.Calendar;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import platform.ImageFont;

/**
 * Runs app.MainMidlet in MicroEmulator's headless emulator, and reads back what the screen draws.
 */
public final class Phone {
    private static final String ASCII;

    static {
        StringBuffer chars = new StringBuffer();
        for (char c = ' '; c <= '~'; c++) {
            chars.append(c);
        }
        ASCII = chars.toString();
    }

    public interface Condition {
        boolean holds() throws Exception;
    }

    /**
     * Starts the MIDlet, or closes the running one and starts it again, as on a new phone when
     * fresh, and returns the screen it shows.
     */
    public static MainScreen start(boolean fresh) throws Exception {
        Displayable old = null;
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--rms", "memory", "--appclassloader", "system", "app.MainMidlet"});
        } else {
            old = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            MIDletBridge.getMIDletAccess().destroyApp(true);
            if (fresh) {
                // With the stores gone, the new start loads nothing and builds its screen from
                // AppData exactly as the test left it.
                MIDletBridge.getRecordStoreManager().deleteStores();
                // destroyApp took the closed screen's offset
                Settings.values[0] = 0;
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        final Displayable closed = old;
        // Waits for a screen other than the one just closed, because the old one stays current
        // until the new start sets its own.
        waitFor("screen shown", () -> current() != null && current() != closed);
        return (MainScreen) current();
    }

    static Displayable current() {
        return Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
    }

    public static void waitFor(String what, Condition condition) throws Exception {
        for (int i = 0; i < 300 && !condition.holds(); i++) {
            Thread.sleep(10);
        }
        // The condition is checked once more after the loop, so the assertion reports its final
        // state.
        assertTrue(what, condition.holds());
    }

    /**
     * The clock's text for now, shifted by offset hours.
     */
    public static String now(int offset) {
        Calendar c = Calendar.getInstance();
        int minute = c.get(Calendar.MINUTE);
        // Adding 24 after the first % keeps negative offsets in 0 to 23: hour 2 with offset -7
        // gives (-5 % 24 + 24) % 24 = 19. Minutes below 10 get a leading zero, as in "9:05", and
        // hours never do.
        return ((c.get(Calendar.HOUR_OF_DAY) + offset) % 24 + 24) % 24 + (minute < 10 ? ":0" : ":") + minute;
    }

    public static Image painted(MainScreen screen) {
        Image image = Image.createImage(screen.getWidth(), screen.getHeight());
        // Paints into an image on the calling thread, separately from the emulator's own repaints.
        screen.paint(image.getGraphics());
        return image;
    }

    /**
     * The lines of text on the screen, once the clock shows a time and the queue is repainted.
     */
    public static String[] shown(final MainScreen screen) throws Exception {
        // Both fonts are coloured, since the clock's font may differ from the screen's.
        colour(screen.font);
        colour(screen.clock.font);
        waitFor("clock repainted",
                () -> screen.repaintQueue.isEmpty() && text(painted(screen)).matches("(?s)\\d+:\\d\\d.*"));
        return text(painted(screen)).split("\n");
    }

    public static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        return rgb[0] & 0xFFFFFF;
    }

    /**
     * Gives the font a strip in which each glyph has a colour of its own, its first column marked,
     * so that text() can read what it draws.
     */
    public static void colour(ImageFont font) {
        // The strip width the metrics give the printable characters. Offsets line up with
        // ImageFont's own only when its metrics list these glyphs first and in ASCII order.
        int w = font.stringWidth(ASCII);
        int[] rgb = new int[w * font.height];
        for (int i = 0, x = 0; i < ASCII.length(); i++) {
            for (int c = 0; c < font.charWidth(ASCII.charAt(i)); c++, x++) {
                for (int y = 0; y < font.height; y++) {
                    // Red 0x0B marks a glyph's first column and 0x0A the rest, with the ASCII
                    // index in the blue byte. 'A', index 33, starts with 0x0B0021.
                    rgb[y * w + x] = (c == 0 ? 0x0B0000 : 0x0A0000) + i;
                }
            }
        }
        // The image is opaque, so colours read back exactly as written.
        font.image = Image.createRGBImage(rgb, w, font.height, false);
    }

    /**
     * The text that coloured fonts drew in the image, a line for each run of pixel rows that
     * holds the same text.
     */
    public static String text(Image image) {
        int w = image.getWidth();
        int[] row = new int[w];
        StringBuffer text = new StringBuffer();
        String last = "";
        for (int y = 0; y < image.getHeight(); y++) {
            image.getRGB(row, 0, w, 0, y, w, 1);
            StringBuffer line = new StringBuffer();
            for (int x = 0; x < w; x++) {
                // Only first columns count, so each drawn glyph adds its character once, however
                // wide it is.
                if ((row[x] & 0xFFFF00) == 0x0B0000) {
                    line.append(ASCII.charAt(row[x] & 0xFF));
                }
            }
            // All the pixel rows of one text line give the same string, so they collapse into a
            // single line. A blank row resets last, so the same text further down appears again.
            if (line.length() > 0 && !line.toString().equals(last)) {
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
            last = line.toString();
        }
        return text.toString();
    }
}
