/*
 * Both directions try UTF-8 first and use the platform's default encoding only when UTF-8 is
 * reported unsupported. With UTF-8, text such as "Zürich – 東京" comes back from its bytes
 * unchanged.
 */
package items;

import java.io.UnsupportedEncodingException;

/**
 * Turns the strings kept in record stores into bytes and back, in UTF-8.
 */
public final class TextCodec {
    public static byte[] encode(String s) {
        try {
            return s.getBytes("UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return s.getBytes();
        }
    }

    /**
     * offset and length count bytes, not characters.
     */
    public static String decode(byte[] data, int offset, int length) {
        try {
            return new String(data, offset, length, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            return new String(data, offset, length);
        }
    }
}
