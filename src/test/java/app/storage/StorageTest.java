/*
 * Uses the emulator started once for the class, and before each test empties its record stores and
 * puts back the content fields, so every save starts from nothing. Round trips save, clear the
 * fields with forget, load and compare. onStores swaps in a record store manager that reports no
 * space past a record count, which makes content spill into stores named "content" followed by a
 * number. The last test restarts the app on kept stores to check start and close.
 */
package app.storage;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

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

import items.MarqueeText;

/**
 * RecordStorage on the emulator's record stores, and the stores at the app's start and close.
 */
public class StorageTest {
    /**
     * Mixes two-byte and three-byte UTF-8 characters, so counting characters in place of bytes
     * gives a mismatch.
     */
    static final String TEXT = "Zürich – 東京";
    static final String[] ITEMS = {"0", "1", TEXT, "3", "4", "5", "6"};
    /**
     * Holds a negative value, so flags must read back as signed bytes.
     */
    static final byte[] FLAGS = {10, -11, 12, 13, 14, 15, 16};

    @BeforeClass
    public static void startPhone() throws Exception {
        Phone.start(true);
    }

    @Before
    public void emptyStores() {
        MIDletBridge.getRecordStoreManager().deleteStores();
        AppData.contentItems = ITEMS;
        AppData.contentItemFlags = FLAGS;
        AppData.contentHeader = 9;
    }

    /**
     * Clears the header, items, texts, some subscription values, advertising bytes and offset, so
     * that a later load has to restore them for the checks to pass.
     */
    static void forget() {
        AppData.contentHeader = 0;
        AppData.contentItems = new String[0];
        AppData.metaText = "";
        AppData.subscriptionHeader = "";
        AppData.subscriptionFirstValues = new String[0];
        AppData.subscriptionFourthValues = new String[0];
        AppData.adSeventh = "";
        AppData.adData = new byte[0];
        Settings.values[0] = 0;
    }

    @Test
    public void everyStoreReadsBackWhatWasSaved() {
        // Counts past 127 and lengths past 32767 read back as written
        String[] items = new String[200];
        byte[] flags = new byte[200];
        for (int i = 0; i < items.length; i++) {
            items[i] = ITEMS[i % ITEMS.length];
            flags[i] = (byte) i;
        }
        // 40000 'x' followed by TEXT is far past 32767 bytes. The ad's last byte is -1, so it must
        // come back as the same signed value.
        String longText = new String(new char[40000]).replace('\0', 'x') + TEXT;
        byte[] ad = new byte[40000];
        ad[39999] = -1;
        AppData.contentItems = items;
        AppData.contentItemFlags = flags;
        // A negative offset checks the sign on the way back.
        Settings.values[0] = -7;
        AppData.metaText = TEXT + "\n";
        AppData.subscriptionHeader = TEXT;
        AppData.subscriptionFirstValues = new String[] {"a", "b"};
        AppData.subscriptionSecondValues = AppData.subscriptionFirstValues;
        AppData.subscriptionThirdValues = AppData.subscriptionFirstValues;
        AppData.subscriptionFourthValues = new String[] {TEXT, ""};
        AppData.adSeventh = longText;
        AppData.adData = ad;
        RecordStorage.saveContent();
        RecordStorage.saveSettings();
        RecordStorage.saveMeta();
        RecordStorage.saveSubscriptions();
        RecordStorage.saveAdvertising();
        forget();
        RecordStorage.loadContent();
        RecordStorage.loadSettings();
        RecordStorage.loadMeta();
        RecordStorage.loadSubscriptions();
        RecordStorage.loadAdvertising();
        assertEquals(9, AppData.contentHeader);
        assertArrayEquals(items, AppData.contentItems);
        assertArrayEquals(flags, AppData.contentItemFlags);
        assertEquals(-7, Settings.values[0]);
        assertEquals(TEXT + "\n", AppData.metaText);
        assertEquals(TEXT, AppData.subscriptionHeader);
        assertArrayEquals(new String[] {TEXT, ""}, AppData.subscriptionFourthValues);
        assertTrue("long text", longText.equals(AppData.adSeventh));
        assertArrayEquals(ad, AppData.adData);
    }

    /**
     * Runs the saves and loads on stores that report themselves full once "content" holds main
     * records and each overflow store overflow records.
     */
    static void onStores(final int main, final int overflow, Runnable run) {
        Common emulator = (Common) MIDletBridge.getMicroEmulator();
        RecordStoreManager stores = emulator.getRecordStoreManager();
        emulator.setRecordStoreManager(new MemoryRecordStoreManager() {
            public int getSizeAvailable(RecordStoreImpl store) {
                try {
                    // Each store gets 1000 bytes while it holds fewer records than its limit and 0
                    // once it reaches it. A closed store reports 0.
                    return store.getNumRecords() < (store.getName().equals("content") ? main : overflow) ? 1000 : 0;
                } catch (RecordStoreNotOpenException e) {
                    return 0;
                }
            }
        });
        // The finally restores the original manager even when an assertion inside run fails, so
        // later tests see normal stores.
        try {
            run.run();
        } finally {
            emulator.setRecordStoreManager(stores);
        }
    }

    @Test
    public void contentThatSpillsIntoOverflowStoresReadsBack() {
        // With three records a store, the seven items use content and content1 but not content2.
        // The second save, on emptied stores, must give the same split.
        onStores(3, 3, () -> {
            RecordStorage.saveContent();
            // A second save, on emptied stores, fills the same ones
            MIDletBridge.getRecordStoreManager().deleteStores();
            RecordStorage.saveContent();
            assertTrue(RecordStorage.storeExists("content1"));
            assertFalse(RecordStorage.storeExists("content2"));
            forget();
            RecordStorage.loadContent();
            assertArrayEquals(ITEMS, AppData.contentItems);
            assertArrayEquals(FLAGS, AppData.contentItemFlags);
        });
    }

    @Test
    public void contentOnFullStoresKeepsWhatFits() {
        // No room for the header: nothing is saved
        onStores(0, 0, () -> {
            RecordStorage.saveContent();
            assertFalse(RecordStorage.storeExists("content0"));
        });
        // The overflow store takes no item: the save stops there
        onStores(3, 0, () -> {
            RecordStorage.saveContent();
            assertFalse(RecordStorage.storeExists("content1"));
            forget();
            RecordStorage.loadContent();
            assertEquals(ITEMS.length, AppData.contentItems.length);
            assertEquals("1", AppData.contentItems[1]);
        });
    }

    @Test
    public void storesExistUntilDeletedAndAMissingOneLoadsNothing() {
        assertFalse(RecordStorage.storeExists("meta"));
        AppData.metaText = "kept";
        RecordStorage.loadMeta();
        RecordStorage.loadContent();
        assertEquals("kept", AppData.metaText);
        assertArrayEquals(ITEMS, AppData.contentItems);
        RecordStorage.saveMeta();
        assertTrue(RecordStorage.storeExists("meta"));
        RecordStorage.deleteStore("meta");
        assertFalse(RecordStorage.storeExists("meta"));
    }

    @Test
    public void startLoadsTheStoresAndCloseKeepsTheTimeZone() throws Exception {
        AppData.subscriptionHeader = "Header";
        RecordStorage.saveContent();
        RecordStorage.saveSubscriptions();
        forget();
        MainScreen screen = Phone.start(false);
        assertEquals(TEXT, ((MarqueeText) screen.widgets.elementAt(5)).text);
        assertEquals("Header", Phone.shown(screen)[2]);

        // DOWN focuses the picker, and three RIGHT presses are expected to leave its offset at 3.
        screen.keyPressed(screen.getKeyCode(Canvas.DOWN));
        for (int i = 0; i < 3; i++) {
            screen.keyPressed(screen.getKeyCode(Canvas.RIGHT));
        }
        // Zeroed so that a 3 after the restart can only come from destroyApp saving the picker's
        // offset and the start loading it.
        Settings.values[0] = 0;
        String before = Phone.now(3);
        screen = Phone.start(false);
        assertEquals(3, screen.timeZone.offset);
        String clock = Phone.shown(screen)[0];
        // Either minute is accepted in case the restart crossed a minute boundary.
        assertTrue(clock, clock.equals(before) || clock.equals(Phone.now(3)));
    }
}
