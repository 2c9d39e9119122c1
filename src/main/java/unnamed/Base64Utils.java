package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Standard Base64 alphabet with '=' padding and no line breaks in the output.
 */
public class Base64Utils {
    private final static char ALPHABET[] =
            "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    /** 
     * Translates the specified character, which is assumed to be in the 
     * "Base 64 Alphabet" into its equivalent 6-bit positive integer. 
     * 
     * @throw RuntimeException if c is not in the Base64 Alphabet.
     */
    static int decodeChar( char c ) {
        // Returns 0 to 63. '=' maps to 0, so a padded group still decodes, and its padding bits
        // are then dropped.
        if( c >= 'A' && c <= 'Z' ){
            return c - 65;
        } else if( c >= 'a' && c <= 'z' ){
            return c - 97 + 26;
        } else if( c >= '0' && c <= '9' ){
            return c - 48 + 26 + 26;
        } else {
            switch( c ) {
                case '+': return 62;
                case '/': return 63;
                case '=': return 0;
                default: throw new RuntimeException( "unexpected code: " + c );
            }
        }
    }

    public static String encode(byte[] bytes) {
        return encodeTo(bytes, 0, bytes.length, null).toString();
    }

    /** 
     * Encodes a byte array into Base64 notation.
     * 
     * @param bytes The data to encode
     * @param off The offset of where to begin encoding
     * @param len The length of the data to encode
     * @param sb the StringBuffer to encode into, created if null
     * @return The Base 64 equivallent of the input
     */
    public static StringBuffer encodeTo(byte[] bytes, int off, int len, StringBuffer sb) {
        if(sb == null) {
            sb = new StringBuffer(bytes.length*3/2);
        }

        // A full triple can start at any index up to here, e.g. off 0 and len 7 give 4, so triples
        // start at 0 and 3 and one byte is left.
        int lenDiv3 = (off + len - 3);    // Position beyond which input is not evenly div by 3

        int index = 0;
        int i = off;
        searchAllBytes:
        for (; i <= lenDiv3 ; i+=3) {
            int save = (((int)bytes[i] & 0xff) << 16) | (((int)bytes[i+1] & 0xff) << 8) | ((int)bytes[i+2] & 0xff);
            sb.append(ALPHABET[(save >> 18) & 0x3f]);
            sb.append(ALPHABET[(save >> 12) & 0x3f]);
            sb.append(ALPHABET[(save >>  6) & 0x3f]);
            sb.append(ALPHABET[save & 0x3f]);
            if((index++) >= 14) {
                index = 0;
                continue searchAllBytes;
            }
        }
        // Two leftover bytes give three characters plus "=". One leftover byte gives two
        // characters plus "==".
        if( i == off + len - 2 ) {
            int save = (((int)bytes[i] & 0xff) << 16) | (((int)bytes[i+1] & 0xff) << 8);
            sb.append(ALPHABET[(save >> 18) & 0x3f]);
            sb.append(ALPHABET[(save >> 12) & 0x3f]);
            sb.append(ALPHABET[(save >>  6) & 0x3f]);
            sb.append("=");
        } else if( i == off + len - 1 ) {
            int save = (((int)bytes[i] & 0xff) << 16);
            sb.append(ALPHABET[(save >> 18) & 0x3f]);
            sb.append(ALPHABET[(save >> 12) & 0x3f]);
            sb.append("==");
        }
        return sb;
    }

    /** 
     * Decodes the given Base64 data and writes to out stream
     * 
     * @param s The Base64 data to decode
     * @param out The stream the decoded bytes are written to
     * @throws IOException if writing to the stream fails
     */
    public static void decodeTo( String s, OutputStream out ) throws IOException {
        int len = s.length();

        int i = 0;
        while(i < len && s.charAt(i) <= ' ') i++;   
        if(i == len) {
            return ;
        }

        while( true ) {
            while(i < len && s.charAt(i) <= ' ') i++;   
            if(i == len) {
                break;
            }
            int tri =
                    (decodeChar( s.charAt( i++ ) ) << 18 ) |
                    (decodeChar( s.charAt( i++ ) ) << 12 ) |
                    (decodeChar( s.charAt( i++ ) ) << 6)  |
                    (decodeChar( s.charAt( i++ ) ) );
            out.write((tri >> 16 ) & 255 );
            // '=' as the third character means the group held one byte; '=' as the fourth means
            // two bytes.
            if( s.charAt(i-2) == '=' ) {
                break;
            }
            out.write((tri >> 8 ) & 255 );
            if(s.charAt(i-1) == '=') {
                break;
            }
            out.write((tri) & 255);
        }
    }


    /** 
     * Decodes the given Base64 data
     * 
     * @param s The Base64 data to decode
     * @return The decoded data
     */
    public static byte[] decode( String s ) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            decodeTo(s, out);
        } catch (IOException e) {
            // A ByteArrayOutputStream is not expected to throw here; the checked exception is
            // turned into an unchecked one.
            throw new RuntimeException();
        }
        return out.toByteArray();
    }

}
