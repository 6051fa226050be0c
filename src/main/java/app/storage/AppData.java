/*
 * Static fields that the storage code fills and saves and that MainScreen reads only while it is
 * being built. A change made after the screen exists shows only on a screen built later.
 */
package app.storage;

/**
 * The app's data, kept by RecordStorage: the content list, the meta record, the subscriptions and
 * the advertising. Everything starts empty.
 */
public final class AppData
{
	public static byte contentHeader;
	/**
	 * The screen gives each entry one MarqueeText line, in this order, between the header and the
	 * meta text.
	 */
	public static String[] contentItems = new String[ 0 ];
	// One flag per entry of contentItems
	public static byte[] contentItemFlags = new byte[ 0 ];

	public static short metaNumber;
	public static String metaText = "";

	public static String subscriptionHeader = "";
	public static String[] subscriptionFirstValues = new String[ 0 ];
	public static String[] subscriptionSecondValues = new String[ 0 ];
	public static String[] subscriptionThirdValues = new String[ 0 ];
	public static String[] subscriptionFourthValues = new String[ 0 ];

	public static String adFirst = "";
	public static String adSecond = "";
	public static String adThird = "";
	public static String adFourth = "";
	public static String adFifth = "";
	public static String adSixth = "";
	public static String adSeventh = "";
	// The banner image, as PNG bytes
	public static byte[] adData = new byte[ 0 ];
}
