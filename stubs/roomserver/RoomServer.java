// Stand-in for the live room server that RNNativeModuleManager.startNetty connects to: a Netty server
// on this machine that splits the incoming JSON objects, keeps each room's users from their LOGIN
// messages and drops a user whose connection closes.
package roomserver;

import com.alibaba.fastjson.JSONObject;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.json.JsonObjectDecoder;
import io.netty.handler.codec.string.StringDecoder;
import io.netty.util.CharsetUtil;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Each connection gets its own MemberHandler, which parses every framed UTF-8 JSON text and, on
 * LOGIN, records that room and user in the shared concurrent map; on close it removes that user
 * from the room last logged into. getUsers returns the live set, or an empty one.
 */
public class RoomServer {

    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private final Map<String, Set<String>> rooms = new ConcurrentHashMap<>();
    private final Channel channel;

    /** Listens on the given host and port, 0 for any free one. */
    public RoomServer(String host, int port) throws InterruptedException {
        channel = new ServerBootstrap()
                .group(group)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel channel) {
                        channel.pipeline().addLast(new JsonObjectDecoder(), new StringDecoder(CharsetUtil.UTF_8),
                                new MemberHandler());
                    }
                })
                .bind(host, port).sync().channel();
    }

    public int getPort() {
        return ((InetSocketAddress) channel.localAddress()).getPort();
    }

    /** The users logged into a room now. */
    public Set<String> getUsers(String roomId) {
        return rooms.getOrDefault(roomId, Set.of());
    }

    public void close() {
        channel.close().syncUninterruptibly();
        group.shutdownGracefully();
    }

    private class MemberHandler extends SimpleChannelInboundHandler<String> {

        private String roomId;
        private String userId;

        @Override
        protected void channelRead0(ChannelHandlerContext context, String message) {
            JSONObject json = JSONObject.parseObject(message);
            if ("LOGIN".equals(json.getString("type"))) {
                roomId = json.getString("roomId");
                userId = json.getString("userId");
                rooms.computeIfAbsent(roomId, room -> ConcurrentHashMap.newKeySet()).add(userId);
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext context) {
            if (roomId != null) {
                rooms.get(roomId).remove(userId);
            }
        }
    }
}
