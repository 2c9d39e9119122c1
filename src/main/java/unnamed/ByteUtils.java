/*
 * Converts an int into four big-endian bytes, most significant first.
 */
package unnamed;

public final class ByteUtils {


    /**
     * 将int类型整数转为字节码 （网络字节顺序）
     *
     * @param n int整数
     * @return byte[] 字节数组
     */
    public static byte[] toBytes(int n) {
        // Example: 258 gives b[3] = 2, then n = 1 gives b[2] = 1, so {0, 0, 1, 2}; -1 gives four
        // 0xFF bytes.
        byte[] b = new byte[4];
        b[3]  = (byte) (n % 256);
        n = n >> 8;
        b[2] = (byte) (n % 256);
        n = n >> 8;
        b[1]  = (byte) (n % 256);
        n = n >> 8;
        b[0]  = (byte) (n % 256);
        return b;
    }

}
