/*
 * Converts bytes to standard Base64 text with '=' padding, and back, using two lookup tables that
 * the static block fills once. encode handles whole 3-byte groups first, then writes a final
 * padded group for 1 or 2 leftover bytes. decode removes spaces, CR, LF and tab in place, then
 * decodes every group but the last strictly. The padding in the last group decides whether that
 * group gives 1, 2 or 3 bytes. Null input gives null, and decode also gives null for malformed
 * text.
 */
package unnamed;

public final class Base64 {
    private static char PAD_CHAR = '=';
    /**
     * The table is indexed by character code below 128. Characters outside the alphabet stay -1,
     * so isBase64 rejects '=' and whitespace.
     */
    private static byte[] DECODE_TABLE = new byte[128];
    private static char[] ENCODE_TABLE = new char[64];

    static {
        int i;
        for (i = 0; i < 128; i++) {
            DECODE_TABLE[i] = (byte) -1;
        }
        // Fills the standard alphabet: 'A'-'Z' map to 0-25, 'a'-'z' to 26-51, '0'-'9' to 52-61,
        // '+' to 62 and '/' to 63. The encode table below is the exact inverse.
        for (i = 90; i >= 65; i--) {
            DECODE_TABLE[i] = (byte) (i - 65);
        }
        for (i = 122; i >= 97; i--) {
            DECODE_TABLE[i] = (byte) ((i - 97) + 26);
        }
        for (i = 57; i >= 48; i--) {
            DECODE_TABLE[i] = (byte) ((i - 48) + 52);
        }
        DECODE_TABLE[43] = (byte) 62;
        DECODE_TABLE[47] = (byte) 63;
        for (i = 0; i <= 25; i++) {
            ENCODE_TABLE[i] = (char) (i + 65);
        }
        int i2 = 0;
        for (i = 26; i <= 51; i++) {
            ENCODE_TABLE[i] = (char) (i2 + 97);
            i2++;
        }
        i2 = 0;
        for (i = 52; i <= 61; i++) {
            ENCODE_TABLE[i] = (char) (i2 + 48);
            i2++;
        }
        ENCODE_TABLE[62] = '+';
        ENCODE_TABLE[63] = '/';
    }

    /**
     * Moves the non-whitespace characters to the front of the array in place and returns how many
     * there are. Characters past that count are stale, so callers must ignore them; for example, 5
     * characters with one newline give a count of 4.
     */
    private static int removeWhitespace(char[] data) {
        if (data == null) {
            return 0;
        }
        int current = 0;
        for (int i = 0; i < data.length; i++) {
            if (!isWhitespace(data[i])) {
                data[current] = data[i];
                current++;
            }
        }
        return current;
    }

    public static String encode(byte[] raw) {
        int encodedLength;
        if (raw == null) {
            return null;
        }
        int dataLength = raw.length * 8;
        if (dataLength == 0) {
            return "";
        }
        // The output length rounds up to whole 4-character groups. For 4 input bytes, dataLength
        // is 32, giving one full triplet, 8 leftover bits and 8 output characters that end in
        // "==".
        int fewerThan24bits = dataLength % 24;
        int numberTriplets = dataLength / 24;
        if (fewerThan24bits != 0) {
            encodedLength = (numberTriplets + 1) * 4;
        } else {
            encodedLength = numberTriplets * 4;
        }
        char[] encodedData = new char[encodedLength];
        int rawDataLength = 0;
        int encodedIndex = 0;
        int encodeIndex = 0;
        while (encodeIndex < numberTriplets) {
            // rawDataLength and i swap roles below. i carries the next input index, rawDataLength
            // briefly serves as an output index, and it is reset from i at the end of each round.
            int i = rawDataLength + 1;
            byte b1 = raw[rawDataLength];
            rawDataLength = i + 1;
            byte b2 = raw[i];
            i = rawDataLength + 1;
            byte b3 = raw[rawDataLength];
            byte val3 = (byte) (b2 & 15);
            byte val2 = (byte) (b1 & 3);
            // A right shift of a negative byte copies the sign bit into the high bits, and the XOR
            // clears them. For b1 = -1, b1 >> 2 is -1, and XOR 192 gives 63.
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            byte val4 = (b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 240);
            byte val5 = (b3 & -128) == 0 ? (byte) (b3 >> 6) : (byte) ((b3 >> 6) ^ 252);
            rawDataLength = encodedIndex + 1;
            encodedData[encodedIndex] = ENCODE_TABLE[val1];
            encodedIndex = rawDataLength + 1;
            // The second character joins the low 2 bits of b1 with the high 4 bits of b2. The
            // third joins the low 4 bits of b2 with the high 2 bits of b3, and the fourth takes
            // the low 6 bits of b3.
            encodedData[rawDataLength] = ENCODE_TABLE[val4 | (val2 << 4)];
            rawDataLength = encodedIndex + 1;
            encodedData[encodedIndex] = ENCODE_TABLE[(val3 << 2) | val5];
            encodedIndex = rawDataLength + 1;
            encodedData[rawDataLength] = ENCODE_TABLE[b3 & 63];
            encodeIndex++;
            rawDataLength = i;
        }
        // One leftover byte gives two characters and two pads. Two leftover bytes give three
        // characters and one pad, and the unused low bits are written as zero.
        if (fewerThan24bits == 8) {
            byte b1 = raw[rawDataLength];
            byte val2 = (byte) (b1 & 3);
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            rawDataLength = encodedIndex + 1;
            encodedData[encodedIndex] = ENCODE_TABLE[val1];
            encodedIndex = rawDataLength + 1;
            encodedData[rawDataLength] = ENCODE_TABLE[val2 << 4];
            rawDataLength = encodedIndex + 1;
            encodedData[encodedIndex] = PAD_CHAR;
            encodedData[rawDataLength] = PAD_CHAR;
        } else if (fewerThan24bits == 16) {
            byte b1 = raw[rawDataLength];
            byte b2 = raw[rawDataLength + 1];
            byte val3 = (byte) (b2 & 15);
            byte val2 = (byte) (b1 & 3);
            byte val1 = (b1 & -128) == 0 ? (byte) (b1 >> 2) : (byte) ((b1 >> 2) ^ 192);
            byte val4 = (b2 & -128) == 0 ? (byte) (b2 >> 4) : (byte) ((b2 >> 4) ^ 240);
            rawDataLength = encodedIndex + 1;
            encodedData[encodedIndex] = ENCODE_TABLE[val1];
            encodedIndex = rawDataLength + 1;
            encodedData[rawDataLength] = ENCODE_TABLE[val4 | (val2 << 4)];
            rawDataLength = encodedIndex + 1;
            encodedData[encodedIndex] = ENCODE_TABLE[val3 << 2];
            encodedData[rawDataLength] = PAD_CHAR;
        }
        return new String(encodedData);
    }

    private static boolean isWhitespace(char ch) {
        return ch == ' ' || ch == '\r' || ch == '\n' || ch == '\t';
    }

    public static byte[] decode(String encoded) {
        if (encoded == null) {
            return null;
        }
        char[] base64Data = encoded.toCharArray();
        // Whitespace anywhere is dropped before the length check, so line-wrapped input still
        // decodes.
        int len = removeWhitespace(base64Data);
        if (len % 4 != 0) {
            return null;
        }
        int numberQuadruple = len / 4;
        // Empty or whitespace-only text decodes to an empty array, not null.
        if (numberQuadruple == 0) {
            return new byte[0];
        }
        // The array is sized as if the last group were full; the padded cases below copy into a
        // shorter array.
        byte[] decodedData = new byte[(numberQuadruple * 3)];
        int i = 0;
        int encodedIndex = 0;
        int dataIndex = 0;
        // all quadruples but the last one cannot contain padding
        while (i < numberQuadruple - 1) {
            char d1 = base64Data[encodedIndex++];
            if (!isBase64(d1)) {
                return null;
            }
            char d2 = base64Data[encodedIndex++];
            if (!isBase64(d2)) {
                return null;
            }
            char d3 = base64Data[encodedIndex++];
            if (!isBase64(d3)) {
                return null;
            }
            char d4 = base64Data[encodedIndex++];
            if (!isBase64(d4)) {
                return null;
            }
            byte b1 = DECODE_TABLE[d1];
            byte b2 = DECODE_TABLE[d2];
            byte b3 = DECODE_TABLE[d3];
            byte b4 = DECODE_TABLE[d4];
            decodedData[dataIndex++] = (byte) ((b1 << 2) | (b2 >> 4));
            decodedData[dataIndex++] = (byte) ((((b2 & 15) << 4) | ((b3 >> 2) & 15)) & 255);
            decodedData[dataIndex++] = (byte) ((b3 << 6) | b4);
            i++;
        }
        char d1 = base64Data[encodedIndex++];
        if (!isBase64(d1)) {
            return null;
        }
        char d2 = base64Data[encodedIndex++];
        if (!isBase64(d2)) {
            return null;
        }
        byte b1 = DECODE_TABLE[d1];
        byte b2 = DECODE_TABLE[d2];
        // d3 and d4 skip the isBase64 check so that '=' can be tested as padding. Any other mix,
        // such as a pad followed by a letter, reaches the final return null.
        char d3 = base64Data[encodedIndex];
        char d4 = base64Data[encodedIndex + 1];
        if (isBase64(d3) && isBase64(d4)) {
            byte b3 = DECODE_TABLE[d3];
            byte b4 = DECODE_TABLE[d4];
            decodedData[dataIndex] = (byte) ((b1 << 2) | (b2 >> 4));
            decodedData[dataIndex + 1] = (byte) ((((b2 & 15) << 4) | ((b3 >> 2) & 15)) & 255);
            decodedData[dataIndex + 2] = (byte) (b4 | (b3 << 6));
            return decodedData;
        } else if (isPadding(d3) && isPadding(d4)) {
            // With two pads, only the high 2 bits of b2 reach the output, so its low 4 bits must
            // be zero or the text is rejected.
            if ((b2 & 15) != 0) {
                return null;
            }
            // Here i equals numberQuadruple - 1, so i * 3 equals dataIndex, and tmp keeps every
            // full group plus one byte.
            byte[] tmp = new byte[((i * 3) + 1)];
            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
            tmp[dataIndex] = (byte) ((b1 << 2) | (b2 >> 4));
            return tmp;
        } else if (!isPadding(d3) && isPadding(d4)) {
            byte b3 = DECODE_TABLE[d3];
            // With one pad, the low 2 bits of b3 are unused and must be zero; the result keeps two
            // extra bytes.
            if ((b3 & 3) != 0) {
                return null;
            }
            byte[] tmp = new byte[((i * 3) + 2)];
            System.arraycopy(decodedData, 0, tmp, 0, i * 3);
            tmp[dataIndex] = (byte) ((b1 << 2) | (b2 >> 4));
            tmp[dataIndex + 1] = (byte) ((((b2 & 15) << 4) | ((b3 >> 2) & 15)) & 255);
            return tmp;
        }
        return null;
    }

    private static boolean isPadding(char octect) {
        return octect == PAD_CHAR;
    }

    private static boolean isBase64(char octect) {
        // The range is checked first, so a character of 128 or above never indexes past the end of
        // the 128-entry table.
        if (octect >= '\u0080' || DECODE_TABLE[octect] == (byte) -1) {
            return false;
        }
        return true;
    }
}
