package app;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

import app.storage.MainScreen;
import app.storage.Settings;
import platform.ImageFont;

/**
 * Runs app.MainMidlet in MicroEmulator's headless emulator, and reads back the text that widgets
 * draw.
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
                MIDletBridge.getRecordStoreManager().deleteStores();
                // destroyApp took the closed screen's offset
                Settings.values[0] = 0;
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        for (int i = 0; i < 500; i++) {
            Displayable shown = Display.getDisplay(MIDletBridge.getCurrentMIDlet()).getCurrent();
            if (shown != null && shown != old) {
                return (MainScreen) shown;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("no screen shown");
    }

    /**
     * Gives the font a strip in which each glyph has a colour of its own, its first column marked,
     * so that text() can read what it draws.
     */
    public static void colour(ImageFont font) {
        int w = font.stringWidth(ASCII);
        int[] rgb = new int[w * font.height];
        for (int i = 0, x = 0; i < ASCII.length(); i++) {
            for (int c = 0; c < font.charWidth(ASCII.charAt(i)); c++, x++) {
                for (int y = 0; y < font.height; y++) {
                    rgb[y * w + x] = (c == 0 ? 0x0B0000 : 0x0A0000) + i;
                }
            }
        }
        font.image = Image.createRGBImage(rgb, w, font.height, false);
    }

    /**
     * The text drawn in the image by coloured fonts: for each pixel row that holds some, one line.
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
                if ((row[x] & 0xFFFF00) == 0x0B0000) {
                    line.append(ASCII.charAt(row[x] & 0xFF));
                }
            }
            // A glyph is more than one row high: its rows give one line.
            if (line.length() > 0 && !line.toString().equals(last)) {
                text.append(text.length() > 0 ? "\n" : "").append(line);
            }
            last = line.toString();
        }
        return text.toString();
    }
}
