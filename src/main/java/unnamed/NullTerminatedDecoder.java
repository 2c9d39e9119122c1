/*
 * Splits the inbound byte stream into UTF-8 strings at each zero byte, for the pipeline built by
 * PipelineFactory.
 */
package unnamed;

import java.nio.charset.Charset;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBufferIndexFinder;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

public class NullTerminatedDecoder extends FrameDecoder {
    public static final Charset utf8Charset = Charset.forName("UTF-8");
    static ChannelBufferIndexFinder nullByteFinder = new ChannelBufferIndexFinder() {
        public final boolean find(ChannelBuffer buffer, int guessedIndex) {
            return buffer.getByte(guessedIndex) == 0;
        }
    };

    @Override
    protected Object decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) {
        // A slice shares the buffer's content but has its own indexes, so searching it leaves the
        // buffer's reader index where it was.
        ChannelBuffer dest = buffer.slice();
        int length = dest.bytesBefore(nullByteFinder);
        // No terminator has arrived yet. Returning null without consuming anything makes
        // FrameDecoder wait for more bytes.
        if (-1 == length) {
            return null;
        } else if (length == 0) {
            buffer.skipBytes(1);
            return null;
        } else {
            // Only the text is consumed here. The zero byte is left behind and removed by the next
            // call through the length-0 branch, so "ab\0" takes two calls.
            String frame = buffer.readBytes(length).toString(utf8Charset);
            return frame;
        }
    }
}
