/*
 * Wraps one Netty client socket to the server given by ServerConfig. The constructor sets up the
 * channel factory and bootstrap, connect() blocks until the socket is up or throws
 * ConnectException, and send() writes strings through the pipeline from PipelineFactory. close()
 * releases everything, so an instance serves a single connection, and TcpManager builds a new one
 * for each attempt.
 */
package unnamed;

import android.content.Context;

import java.net.ConnectException;
import java.net.InetSocketAddress;
import java.util.concurrent.Executors;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class TcpConnection {
    private static final String TAG = "alx";
    private ChannelFuture connectFuture;
    private ClientBootstrap bootstrap;
    private NioClientSocketChannelFactory channelFactory;
    private ServerConfig address;
    private boolean closed;

    static {
        System.setProperty("java.net.preferIPv4Stack", "true");
        System.setProperty("java.net.preferIPv6Addresses", "false");
    }

    public TcpConnection(Context context, ServerConfig address) {
        LogUtils.info(TAG, "TcpConnection");
        this.address = address;
        // Two cached thread pools: Netty uses the first for boss threads and the second for I/O
        // workers.
        channelFactory = new NioClientSocketChannelFactory(
                Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool());
        bootstrap = new ClientBootstrap(channelFactory);
    }

    public void connect() throws ConnectException {
        bootstrap.setPipelineFactory(new PipelineFactory());
        connectFuture = bootstrap.connect(new InetSocketAddress(address.getHost(), address.getPort()));
        // Blocks the calling thread until the attempt completes. TcpManager runs this call on its
        // executor.
        connectFuture.awaitUninterruptibly();

        if (connectFuture == null || !connectFuture.isSuccess()) {
            LogUtils.info(TAG, "connect error");
            // On failure the thread pools are released before throwing, which leaves this instance
            // closed.
            close();
            throw new ConnectException("socket connection error.");
        }
        LogUtils.info(TAG, "connect success");
    }

    public void send(String msg) {
        // Messages are dropped silently before connect and after close.
        if (connectFuture != null) {
            if (msg == null) {
                return;
            }
            // If the channel is not writable, the message is dropped rather than queued; the log
            // shows whether the socket is still connected.
            if (connectFuture.getChannel().isWritable()) {
                LogUtils.info(TAG, "sendMsg:" + msg);
                connectFuture.getChannel().write(msg);
            } else {
                LogUtils.info(TAG, "sendMsg false: channel closed " + connectFuture.getChannel().isConnected());
                return;
            }
        }
    }

    public boolean isConnected() {
        // Also false once close has run, through the closed flag.
        return connectFuture != null && connectFuture.isSuccess() && !closed;
    }

    public void close() {
        LogUtils.info(TAG, "close");
        closed = true;
        try {
            connectFuture.getChannel().close();
            channelFactory.releaseExternalResources();
            bootstrap.releaseExternalResources();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Cleared in finally, so a failure while releasing still leaves no references behind
            // to reuse.
            connectFuture = null;
            channelFactory = null;
            bootstrap = null;
        }
    }
}
