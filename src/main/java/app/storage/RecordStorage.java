/*
 * Saves application data into MIDP record stores and reads it back, with one save/load pair for
 * each of the stores "content", "settings", "meta", "subscribe" and "advertising". Each pair
 * writes fields of AppData or Settings through DataOutputStream and reads them back in the same
 * order through DataInputStream, so the two halves of a pair must change together. Strings use the
 * writeString/readString layout: a 16-bit length followed by TextCodec bytes. Content items that
 * do not fit into "content" spill into numbered overflow stores, which both paths walk using the
 * shared overflowSuffix counter. Every method catches and prints its own exceptions and closes its
 * store in finally.
 */
package app.storage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

import items.TextCodec;

/**
 * All methods are static; the data they move lives in AppData and Settings, and the only state
 * held here is overflowSuffix.
 */
public final class RecordStorage
{
	// Suffix of the overflow "content" store last opened; saveContent and loadContent start again
	// from -1, the main store
	private static int overflowSuffix = -1;
	
	/**
	 * A missing store or any other record store failure is printed and otherwise ignored, so the
	 * caller gets no signal that the delete failed.
	 */
	public static void deleteStore( String storeName )
	{
		try {
			RecordStore.deleteRecordStore( storeName );
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		}
	}

	/**
	 * Tests for existence by opening with the create flag off, which succeeds only for an existing
	 * store; the finally block closes it again before true is returned, and any
	 * RecordStoreException, including not found, ends in false.
	 */
	public static boolean storeExists( String storeName )
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( storeName, false );
			return true;
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
		return false;
	}
	
	/**
	 * Adds a header record (header byte, then item count byte) and then one record per item
	 * holding its encoded string and its flag byte. In a store that starts empty, the header gets
	 * record ID 1 and item j gets ID j+2, which is the layout loadContent reads.
	 */
	public static void saveContent()
	{
		RecordStore store = null;
		// j stays -1 until the item loop starts, and while it is -1 nothing goes to the overflow
		// stores. After that it holds the index of the item whose record was being added, which is
		// the first item the overflow store must take.
		int j = -1;
		// Each save starts again from the first overflow store
		overflowSuffix = -1;
		try {
			store = RecordStore.openRecordStore( "content" , true );
			
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( bos );
			dos.writeByte( AppData.contentHeader );
			dos.writeByte( AppData.contentItems.length );
			store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
			
			for ( j = 0; j < AppData.contentItems.length; ++j ) {
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream( bos );
				writeString( dos, AppData.contentItems[j] );
				dos.writeByte( AppData.contentItemFlags[j] );
				store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
			}
		} catch ( RecordStoreFullException e ) {
			// continue the remaining items in the next overflow store
			if ( j >= 0 ) {
				// For example, with 10 items, if adding item 6 fails then j is 6, and items 6 to 9
				// go to "content0". If the header record itself fails, j is still -1 and nothing
				// is written elsewhere.
				saveContentFrom( j );
			}
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Writes items i through the last one into the next overflow store, in the same
	 * string-plus-flag record layout as the main store but with no header record. In an empty
	 * store, item i therefore gets record ID 1.
	 */
	private static void saveContentFrom( int i )
	{
		RecordStore store = null;
		int j = -1;
		try {
			// overflowSuffix is pre-incremented, so the first overflow store is "content0", then
			// "content1", and so on. loadContentFrom shares overflowSuffix, so its value on entry
			// decides which suffix is opened.
			store = RecordStore.openRecordStore( new StringBuffer().append( "content" ).append( ++overflowSuffix ).toString(), true );
			
			for ( j = i; j < AppData.contentItems.length; ++j ) {
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				DataOutputStream dos = new DataOutputStream( bos );
				writeString( dos, AppData.contentItems[j] );
				dos.writeByte( AppData.contentItemFlags[j] );
				store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
			}
		} catch ( RecordStoreFullException e ) {
			// Each full overflow store passes the item that did not fit to a new store with the
			// next suffix. The chain ends when the remaining items are written, when a new store
			// takes none of them, or when another exception occurs.
			if ( j > i ) {
				// For example, if "content0" takes items 6 and 7 and fails on 8, j is 8 and
				// writing goes on in "content1". If it fails on item 6 itself, j equals i and the
				// recursion stops.
				saveContentFrom( j );
			}
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
		} finally {
			try {
				if ( store != null ) {
					store.closeRecordStore();
				}
			} catch (RecordStoreException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Replaces AppData.contentItems and contentItemFlags with new arrays sized by the stored count
	 * and fills them in item order. If the "content" store has no records, both arrays keep their
	 * previous contents.
	 */
	public static void loadContent()
	{
		RecordStore store = null;
		int j = -1;
		int size = -1;
		int recordId = -1;
		// Each load starts again from the first overflow store
		overflowSuffix = -1;
		try {
			store = RecordStore.openRecordStore( "content", false );
			RecordEnumeration e = store.enumerateRecords( null, null, true );
			if ( e.hasNextElement() ) {
				recordId = 1;
				// The header is fetched by ID 1 directly rather than through the enumeration, so
				// it must be the first record ever added to this store.
				ByteArrayInputStream bis = new ByteArrayInputStream( store.getRecord( 1 ) );
				DataInputStream dis = new DataInputStream( bis );
				AppData.contentHeader = dis.readByte();
				// The count was written with writeByte, so it comes back as written for 0 to 255
				// items.
				AppData.contentItems = new String[ size = dis.readUnsignedByte() ];
				AppData.contentItemFlags = new byte[ size ];
				for ( j = 0; j < size; ++j ) {
					// getRecord throws InvalidRecordIDException once recordId passes the last
					// record in this store. j then names the item still unread, and reading goes
					// on in the overflow stores, each from its first record.
					bis = new ByteArrayInputStream( store.getRecord( ++recordId ) );
					dis = new DataInputStream( bis );
					AppData.contentItems[j] = readString( dis );
					AppData.contentItemFlags[j] = dis.readByte();
				}
			}
		} catch ( InvalidRecordIDException e ) {
			// the remaining items are in the next overflow store, filled from record ID 1
			loadContentFrom( size, j, 0 );
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}
	
	/**
	 * Reads items start to size-1 from the next overflow store, one record per item from record ID
	 * recordId+1 upward. When the IDs run past this store's end, it recurses into the following
	 * store with j as the new start, following the same chain saveContentFrom built.
	 */
	private static void loadContentFrom( int size, int start, int recordId )
	{
		RecordStore store = null;
		int j = -1;
		try {
			// If this overflow store does not exist, opening without create throws
			// RecordStoreNotFoundException, which ends the chain; unread entries then stay null in
			// contentItems and 0 in contentItemFlags, the array defaults.
			store = RecordStore.openRecordStore( new StringBuffer().append( "content" ).append( ++overflowSuffix ).toString(), false );
			for ( j = start; j < size; ++j ) {
				ByteArrayInputStream bis = new ByteArrayInputStream( store.getRecord( ++recordId ) );
				DataInputStream dis = new DataInputStream( bis );
				AppData.contentItems[j] = readString( dis );
				AppData.contentItemFlags[j] = dis.readByte();
			}
		} catch ( InvalidRecordIDException e ) {
			loadContentFrom( size, j, 0 );
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }		
	}

	/**
	 * Packs every Settings.values entry as a 4-byte int into a single record, so the record is
	 * four times the array length in bytes.
	 */
	public static void saveSettings()
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "settings" , true );
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( bos );
			for ( int i = 0; i < Settings.values.length; ++i ) {
				dos.writeInt( Settings.values[i] );
			}
			store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}

	/**
	 * Overwrites Settings.values in place from record 1, keeping the existing array and its
	 * length. If the record holds fewer ints than the array, readInt throws EOFException, an
	 * IOException, and the entries already read remain overwritten.
	 */
	public static void loadSettings()
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "settings", false );
			RecordEnumeration e = store.enumerateRecords( null, null, true );
			if ( e.hasNextElement() ) {
				ByteArrayInputStream bis = new ByteArrayInputStream( store.getRecord( 1 ) );
				DataInputStream dis = new DataInputStream( bis );
				for ( int i = 0; i < Settings.values.length; ++i ) {
					Settings.values[i] = dis.readInt();
				}
			}
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}

	/**
	 * Stores metaNumber as a 16-bit short followed by metaText in the writeString layout, all in
	 * one record.
	 */
	public static void saveMeta()
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "meta" , true );
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( bos );
			dos.writeShort( AppData.metaNumber );
			writeString( dos, AppData.metaText );
			store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
    		try {
    			if ( store != null ) {
    				store.closeRecordStore();
    			}
    		} catch (RecordStoreException e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	/**
	 * Unlike the settings and content loaders, this reads whichever record ID the enumeration
	 * yields first instead of fetching ID 1.
	 */
	public static void loadMeta()
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "meta" , false );
			RecordEnumeration e = store.enumerateRecords( null, null, true );
			if ( e.hasNextElement() ) {
				ByteArrayInputStream bis = new ByteArrayInputStream( store.getRecord( e.nextRecordId() ) );
				DataInputStream dis = new DataInputStream( bis );
				// readShort returns a signed value, so any value that writeShort accepted in the
				// short range comes back unchanged.
				AppData.metaNumber = dis.readShort();
				AppData.metaText = readString( dis );
			}
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}

	/**
	 * The header record holds subscriptionHeader and the item count as a 4-byte int. Each
	 * following record holds the four strings for one index, taken from four parallel arrays that
	 * must each be at least as long as subscriptionFirstValues. A full store ends the save here,
	 * with no overflow store.
	 */
	public static void saveSubscriptions()
	{
		RecordStore store = null;
		int j = 0;
		try {
			store = RecordStore.openRecordStore( "subscribe" , true );
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			DataOutputStream dos = new DataOutputStream( bos );
			writeString( dos, AppData.subscriptionHeader );
			// Unlike the content count, the count here is a full int, so it is not limited to one
			// byte.
			dos.writeInt( AppData.subscriptionFirstValues.length );
			store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
			
			for ( j = 0; j < AppData.subscriptionFirstValues.length; ++j ) {
				bos = new ByteArrayOutputStream();
				dos = new DataOutputStream( bos );
				writeString( dos, AppData.subscriptionFirstValues[j] );
				writeString( dos, AppData.subscriptionSecondValues[j] );
				writeString( dos, AppData.subscriptionThirdValues[j] );
				writeString( dos, AppData.subscriptionFourthValues[j] );
				store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
			}
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}

	/**
	 * Recreates all four parallel arrays with the stored count and fills index i from record ID
	 * i+2, matching what saveSubscriptions writes into a store that starts empty.
	 */
	public static void loadSubscriptions()
	{
		RecordStore store = null;
		try {
			store = RecordStore.openRecordStore( "subscribe", false );
			RecordEnumeration e = store.enumerateRecords( null, null, true );
			
			// Starts at the header's ID, so the pre-increment in the loop gives 2 for the first
			// item.
			int recordId = 1;
			if ( e.hasNextElement() ) {
				ByteArrayInputStream bis = new ByteArrayInputStream( store.getRecord( 1 ) );
				DataInputStream dis = new DataInputStream( bis );
				AppData.subscriptionHeader = readString( dis );
				
				AppData.subscriptionFirstValues = new String[ dis.readInt() ];
				AppData.subscriptionSecondValues = new String[ AppData.subscriptionFirstValues.length ];
				AppData.subscriptionThirdValues = new String[ AppData.subscriptionFirstValues.length ];
				AppData.subscriptionFourthValues = new String[ AppData.subscriptionFirstValues.length ];
				
				for ( int i = 0; i < AppData.subscriptionFirstValues.length; ++i ) {
					bis = new ByteArrayInputStream( store.getRecord( ++recordId ) );
					dis = new DataInputStream( bis );
					AppData.subscriptionFirstValues[i] = readString( dis );
					AppData.subscriptionSecondValues[i] = readString( dis );
					AppData.subscriptionThirdValues[i] = readString( dis );
					AppData.subscriptionFourthValues[i] = readString( dis );
				}
			}
		} catch ( RecordStoreFullException e ) {
			e.printStackTrace();
		} catch ( RecordStoreNotFoundException e ) {
			e.printStackTrace();
		} catch ( RecordStoreException e ) {
			e.printStackTrace();
		} catch ( IOException e ) {
			e.printStackTrace();
        } finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}

	/**
	 * Writes seven strings and then a length-prefixed byte block into one record; loadAdvertising
	 * reads the fields back in exactly this order.
	 */
	public static void saveAdvertising()
	{
    	RecordStore store = null;
    	try {
    		store = RecordStore.openRecordStore( "advertising" , true );
    		ByteArrayOutputStream bos = new ByteArrayOutputStream();
    		DataOutputStream dos = new DataOutputStream( bos );
    		writeString( dos, AppData.adFirst );
            writeString( dos, AppData.adSecond  );
            writeString( dos, AppData.adThird    );
            writeString( dos, AppData.adFourth );
            writeString( dos, AppData.adFifth   );
            writeString( dos, AppData.adSixth  );
            writeString( dos, AppData.adSeventh );
            // The length is stored as a 16-bit value, so it comes back as written up to 65535
            // bytes.
            dos.writeShort( AppData.adData.length );
            // Writes the whole array right after its length, so the block's size in the record is
            // 2 plus adData.length bytes.
            dos.write( AppData.adData );
    		store.addRecord( bos.toByteArray(), 0, bos.toByteArray().length );
    	} catch ( RecordStoreFullException e ) {
    		e.printStackTrace();
    	} catch ( RecordStoreNotFoundException e ) {
    		e.printStackTrace();
    	} catch ( RecordStoreException e ) {
    		e.printStackTrace();
    	} catch ( IOException e ) {
    		e.printStackTrace();
    	} finally {
        	try {
        		if ( store != null ) {
        			store.closeRecordStore();
        		}
        	} catch (RecordStoreException e) {
        		e.printStackTrace();
        	}
        }
	}

	public static void loadAdvertising()
	{
    	RecordStore store = null;
    	try {
    		store = RecordStore.openRecordStore( "advertising" , false );
    		RecordEnumeration e = store.enumerateRecords( null, null, true );
    		if ( e.hasNextElement() ) {
    			ByteArrayInputStream bis = new ByteArrayInputStream( store.getRecord( e.nextRecordId() ) );
    			DataInputStream dis = new DataInputStream( bis );
    			AppData.adFirst = readString( dis );
                AppData.adSecond      = readString( dis );
                AppData.adThird       = readString( dis );
                AppData.adFourth      = readString( dis );
                AppData.adFifth       = readString( dis );
                AppData.adSixth       = readString( dis );
                AppData.adSeventh     = readString( dis );
                // The array is sized from the stored length, read unsigned as 0 to 65535; for
                // example, a block saved with 300 bytes gets a 300-byte array.
                AppData.adData = new byte[ dis.readUnsignedShort() ];
                dis.read( AppData.adData );
    		}
    	} catch ( RecordStoreFullException e ) {
    		e.printStackTrace();
    	} catch ( RecordStoreNotFoundException e ) {
    		e.printStackTrace();
    	} catch ( RecordStoreException e ) {
    		e.printStackTrace();
    	} catch ( IOException e ) {
    		e.printStackTrace();
    	} finally {
    		try {
    			if ( store != null ) {
    				store.closeRecordStore();
    			}
    		} catch (RecordStoreException e) {
    			e.printStackTrace();
    		}
    	}
	}
	
	/**
	 * Writes a 2-byte length and then the TextCodec bytes; for example, a string that encodes to 5
	 * bytes takes 7 bytes in the record. readString is the matching reader.
	 */
	private static void writeString( DataOutputStream dos, String s ) throws IOException
	{
		byte[] val = TextCodec.encode( s );
		dos.writeShort(val.length);
		dos.write( val );
	}
	
	/**
	 * Reads one string in the writeString layout and decodes its bytes with TextCodec.
	 */
	private static String readString( DataInputStream dis ) throws IOException
	{
		// A length of zero yields "" without reading further. Lengths up to 65535 read back as
		// written.
		int valSize = dis.readUnsignedShort();
		if ( valSize <= 0 ) {
			return "";
		}
		byte[] val = new byte[valSize];
		dis.read(val);
		// Decodes the whole array, from offset 0 for val.length bytes, which is the number of
		// bytes written for this string.
		return TextCodec.decode( val, 0, val.length );
	}
}
