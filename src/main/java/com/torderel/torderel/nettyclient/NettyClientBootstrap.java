package com.torderel.torderel.nettyclient;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.string.StringEncoder;
import io.netty.util.CharsetUtil;

/**
 * The connection to the live room server. The constructor connects and makes this the current
 * instance; strings written to socketChannel go out as UTF-8.
 */
public class NettyClientBootstrap {

    /**
     * The last connection that connected; a failed connect leaves it unchanged.
     */
    private static NettyClientBootstrap instance;

    public SocketChannel socketChannel;

    /**
     * One thread serves this connection; it is shut down after a failed connect or on exitRoom.
     */
    private final EventLoopGroup group = new NioEventLoopGroup(1);

    /**
     * Blocks until connected. On failure the exception reaches the caller and no half-made
     * instance becomes current.
     */
    public NettyClientBootstrap(int port, String host, String roomId, String userId) throws InterruptedException {
        Bootstrap bootstrap = new Bootstrap()
                .group(group)
                .channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(new StringEncoder(CharsetUtil.UTF_8));
                    }
                });
        try {
            socketChannel = (SocketChannel) bootstrap.connect(host, port).sync().channel();
        } catch (Exception e) {
            group.shutdownGracefully();
            throw e;
        }
        // Set only after the connect succeeded.
        instance = this;
    }

    public static NettyClientBootstrap getInstance() {
        return instance;
    }

    /** Leaves the room: closes the connection and its event loop. */
    public void exitRoom() {
        socketChannel.close();
        group.shutdownGracefully();
        // Exiting an older connection leaves a newer current instance in place.
        if (instance == this) {
            instance = null;
        }
    }
}
