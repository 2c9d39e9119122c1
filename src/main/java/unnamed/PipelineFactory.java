/*
 * Builds a fresh pipeline for each channel. Inbound bytes go through the decoder to
 * TcpClientHandler, and outbound strings go through the encoder. New instances are needed each
 * time because the decoder buffers partial frames.
 */
package unnamed;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

public class PipelineFactory implements ChannelPipelineFactory {
    public PipelineFactory() {
    }

    public ChannelPipeline getPipeline() {
        ChannelPipeline p = Channels.pipeline();
        p.addLast("decoder", new NullTerminatedDecoder());
        p.addLast("encoder", new NullTerminatedEncoder());
        p.addLast("handler", new TcpClientHandler());
        return p;
    }
}
