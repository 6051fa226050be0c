/*
 * Bridges the platform's life-cycle calls to the static stores and the single screen. Loading has
 * to finish before MainScreen is built, because its constructor reads Settings and AppData. A
 * store that does not exist is skipped, so its fields keep their starting values.
 */
package app;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import app.storage.MainScreen;
import app.storage.RecordStorage;
import app.storage.Settings;

/**
 * Loads the saved stores, shows the main screen, and saves the settings at close.
 */
public final class MainMidlet extends MIDlet
{
	private MainScreen screen;

	protected void startApp()
	{
		// A later startApp, such as one after a pause, shows the screen already built and loads
		// nothing again.
		if ( screen == null ) {
			if ( RecordStorage.storeExists( "settings" ) ) {
				RecordStorage.loadSettings();
			}
			if ( RecordStorage.storeExists( "content" ) ) {
				RecordStorage.loadContent();
			}
			if ( RecordStorage.storeExists( "meta" ) ) {
				RecordStorage.loadMeta();
			}
			if ( RecordStorage.storeExists( "subscribe" ) ) {
				RecordStorage.loadSubscriptions();
			}
			if ( RecordStorage.storeExists( "advertising" ) ) {
				RecordStorage.loadAdvertising();
			}
			screen = new MainScreen();
		}
		Display.getDisplay( this ).setCurrent( screen );
	}

	protected void pauseApp()
	{
	}

	protected void destroyApp( boolean unconditional )
	{
		screen.clock.stop();
		screen.timer.cancel();
		// The picker's current offset is saved, not the one the clock started with, so the next
		// start opens on the last choice.
		Settings.values[0] = screen.timeZone.offset;
		// saveSettings appends and loadSettings reads record 1, so the old store goes first
		RecordStorage.deleteStore( "settings" );
		RecordStorage.saveSettings();
	}
}
