/*
 * String helpers: an emptiness check that counts null and "" but not whitespace, and a hash
 * computed the same way as String.hashCode.
 */
package unnamed;

public final class StringUtils {
    /**
     * 判断字符串是否为空
     * @return true:空, false:非空
     */
    public static boolean isEmpty(final String str) {
        return ((str == null) || (str.length() <= 0));
    }

    /**
     * 模拟Java里面的String.hashCode()函数
     */
    public static int javaHash(String str) {
        int h = 0;
        int off = 0;
        int len = str.length();

        if (len > 0) {
            char val[] = str.toCharArray();

            for (int i = 0; i < val.length; i++) {
                // Wraps on overflow like String.hashCode; "ab" gives 31*97+98 = 3105.
                h = 31*h + val[off++];
            }
        }
        return h;
    }
}
