/*
 * Mutable record pairing a timestamp with a count and an index.
 */
package unnamed;

public class TimestampedCount {
    public long timestamp;
    public int count;
    public int index;
}
