/*
 * Static, so MainMidlet, MainScreen and the storage code all share this one array.
 */
package app.storage;

/**
 * The settings kept in the "settings" store. values[0] is the clock's hour offset.
 */
public final class Settings
{
	public static int[] values = new int[ 1 ];
}
