/*
 * Appends a zero byte to each outgoing string so the peer can split frames, matching
 * NullTerminatedDecoder.
 */
package unnamed;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class NullTerminatedEncoder extends OneToOneEncoder {
    private static final ChannelBuffer nullTerminator = ChannelBuffers.wrappedBuffer(new byte[] {0});

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg) {
        if (msg instanceof String) {
            ChannelBuffer buffer = ChannelBuffers.wrappedBuffer(((String) msg).getBytes());
            int length = buffer.readableBytes();
            // An empty string yields null rather than a lone terminator.
            if (1 > length) {
                return null;
            }
            // A string that already ends in a zero byte is sent as it is, so it never gets a
            // second terminator.
            if (buffer.getByte(length - 1) == 0) {
                return buffer;
            } else {
                return ChannelBuffers.wrappedBuffer(new ChannelBuffer[]{buffer, nullTerminator});
            }
        } else {
            // Non-string messages, such as buffers that are already encoded, pass through
            // unchanged.
            return msg;
        }
    }
}
