package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import javax.microedition.lcdui.Canvas;
import javax.microedition.rms.RecordStoreNotOpenException;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.MIDletBridge;
import org.microemu.RecordStoreManager;
import org.microemu.app.Common;
import org.microemu.util.MemoryRecordStoreManager;
import org.microemu.util.RecordStoreImpl;

import app.Phone;
import items.MarqueeText;
import items.ScrollingImage;

/**
 * RecordStorage on the emulator's record stores, and the stores at the app's start and close.
 */
public class StorageTest {
    static final String TEXT = "Zürich – 東京";

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(true);
    }

    @Before
    public void emptyStores() {
        MIDletBridge.getRecordStoreManager().deleteStores();
        AppData.contentItems = new String[] {TEXT, "second"};
        AppData.contentItemFlags = new byte[] {3, -4};
        AppData.contentHeader = 7;
    }

    static void forget() {
        AppData.contentHeader = 0;
        AppData.contentItems = new String[0];
        AppData.metaText = "";
        AppData.subscriptionHeader = "";
        AppData.subscriptionFirstValues = new String[0];
        AppData.adFirst = "";
        AppData.adSeventh = "";
        AppData.adData = new byte[0];
        Settings.values[0] = 0;
    }

    @Test
    public void everyStoreReadsBackWhatWasSaved() {
        Settings.values[0] = -7;
        AppData.metaNumber = 300;
        AppData.metaText = TEXT + "\n";
        AppData.subscriptionHeader = TEXT;
        AppData.subscriptionFirstValues = new String[] {"a", "b"};
        AppData.subscriptionSecondValues = new String[] {"c", "d"};
        AppData.subscriptionThirdValues = new String[] {"e", ""};
        AppData.subscriptionFourthValues = new String[] {TEXT, "f"};
        AppData.adFirst = TEXT;
        AppData.adSeventh = "7";
        AppData.adData = new byte[] {0, -1, 127, -128};
        RecordStorage.saveContent();
        RecordStorage.saveSettings();
        RecordStorage.saveMeta();
        RecordStorage.saveSubscriptions();
        RecordStorage.saveAdvertising();
        forget();
        AppData.metaNumber = 0;
        RecordStorage.loadContent();
        RecordStorage.loadSettings();
        RecordStorage.loadMeta();
        RecordStorage.loadSubscriptions();
        RecordStorage.loadAdvertising();
        assertEquals(7, AppData.contentHeader);
        assertArrayEquals(new String[] {TEXT, "second"}, AppData.contentItems);
        assertArrayEquals(new byte[] {3, -4}, AppData.contentItemFlags);
        assertEquals(-7, Settings.values[0]);
        assertEquals(300, AppData.metaNumber);
        assertEquals(TEXT + "\n", AppData.metaText);
        assertEquals(TEXT, AppData.subscriptionHeader);
        assertArrayEquals(new String[] {"a", "b"}, AppData.subscriptionFirstValues);
        assertArrayEquals(new String[] {"c", "d"}, AppData.subscriptionSecondValues);
        assertArrayEquals(new String[] {"e", ""}, AppData.subscriptionThirdValues);
        assertArrayEquals(new String[] {TEXT, "f"}, AppData.subscriptionFourthValues);
        assertEquals(TEXT, AppData.adFirst);
        assertEquals("7", AppData.adSeventh);
        assertArrayEquals(new byte[] {0, -1, 127, -128}, AppData.adData);
    }

    @Test
    public void contentThatSpillsIntoOverflowStoresReadsBack() throws Exception {
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = emulator.getRecordStoreManager();
        // Each store takes three records, then reports itself full
        emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                try {
                    return store.getNumRecords() < 3 ? 1000 : 0;
                } catch (RecordStoreNotOpenException e) {
                    return 0;
                }
            }
        });
        try {
            AppData.contentItems = new String[] {"0", "1", TEXT, "3", "4", "5", "6"};
            AppData.contentItemFlags = new byte[] {10, 11, 12, 13, 14, 15, 16};
            RecordStorage.saveContent();
            assertTrue(RecordStorage.storeExists("content0"));
            assertTrue(RecordStorage.storeExists("content1"));
            assertFalse(RecordStorage.storeExists("content2"));
            // As at a new start
            Field version = RecordStorage.class.getDeclaredField("storeVersion");
            version.setAccessible(true);
            version.setInt(null, -1);
            forget();
            RecordStorage.loadContent();
            assertArrayEquals(new String[] {"0", "1", TEXT, "3", "4", "5", "6"}, AppData.contentItems);
            assertArrayEquals(new byte[] {10, 11, 12, 13, 14, 15, 16}, AppData.contentItemFlags);
        } finally {
            emulator.setRecordStoreManager(stores);
        }
    }

    @Test
    public void storesExistUntilDeletedAndAMissingOneLoadsNothing() {
        assertFalse(RecordStorage.storeExists("meta"));
        AppData.metaText = "kept";
        RecordStorage.loadMeta();
        RecordStorage.loadContent();
        assertEquals("kept", AppData.metaText);
        assertArrayEquals(new String[] {TEXT, "second"}, AppData.contentItems);
        RecordStorage.saveMeta();
        assertTrue(RecordStorage.storeExists("meta"));
        RecordStorage.deleteStore("meta");
        assertFalse(RecordStorage.storeExists("meta"));
    }

    @Test
    public void startLoadsTheStoresAndCloseKeepsTheTimeZone() throws Exception {
        AppData.metaText = "meta";
        AppData.adData = new byte[0];
        RecordStorage.saveContent();
        RecordStorage.saveMeta();
        forget();
        MainScreen screen = Phone.start(false);
        assertEquals(TEXT, ((MarqueeText) screen.widgets.elementAt(3)).text);
        assertEquals("meta", AppData.metaText);
        assertFalse(screen.widgets.elementAt(5) instanceof ScrollingImage);

        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        for (int i = 0; i < 3; i++) {
            screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        }
        Settings.values[0] = 0;
        String before = MainScreenTest.now(3);
        screen = Phone.start(false);
        assertEquals(3, Settings.values[0]);
        assertEquals(3, screen.timeZone.offset);
        Phone.colour(screen.clock.font);
        String clock = MainScreenTest.shown(screen)[0];
        assertTrue(clock, clock.equals(before) || clock.equals(MainScreenTest.now(3)));
    }
}
