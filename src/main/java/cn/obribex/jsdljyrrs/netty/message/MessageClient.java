/*
 * Opens an NIO client connection to the GPS message server and writes the ByteMessage stored here
 * once the link is up. The constructor builds the bootstrap, installs the MessagePipelineFactory
 * pipeline and fixes the address, so setMessage must be called before connect.
 */
package cn.obribex.jsdljyrrs.netty.message;

import android.content.Context;

import cn.obribex.jsdljyrrs.netty.util.ByteMessage;

import java.net.InetSocketAddress;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.jboss.netty.bootstrap.ClientBootstrap;
import org.jboss.netty.channel.ChannelFuture;
import org.jboss.netty.channel.socket.nio.NioClientSocketChannelFactory;

public class MessageClient {
    private ClientBootstrap bootstrap = null;
    private InetSocketAddress address = null;
    private String  host    = "203.0.113.80";
    private int     port    = 20000;

    private ByteMessage message   = null;

    public MessageClient(Context context)
    {
        bootstrap = new ClientBootstrap(new NioClientSocketChannelFactory(Executors.newCachedThreadPool(),
                Executors.newCachedThreadPool()));
        bootstrap.setPipelineFactory(new MessagePipelineFactory(context));
        bootstrap.setOption("encoding", "UTF-8");	//设置编码
        bootstrap.setOption("child.tcpNoDelay", true); //是否延迟
        bootstrap.setOption("child.keepAlive", true);	//是否保持连接
        // A system property of the form host:port overrides the defaults and is split at the last
        // colon, so "hostA:21000" gives host hostA and port 21000. A non-numeric port makes the
        // constructor throw NumberFormatException.
        String gps = System.getProperty("jsdljyrrs.gps");
        if (gps != null && gps.contains(":")) {
            host = gps.substring(0, gps.lastIndexOf(':'));
            port = Integer.parseInt(gps.substring(gps.lastIndexOf(':') + 1));
        }
        address = new InetSocketAddress(host, port);
    }


    public ByteMessage getMessage() {
        return message;
    }

    public void setMessage(ByteMessage message) {
        this.message = message;
    }

    public boolean connect(){
        ChannelFuture future = bootstrap.connect(address);
        //在指定时间内退出阻塞
        future.awaitUninterruptibly(2, TimeUnit.SECONDS);

        // A connection still pending after two seconds gives false here, so the method reports
        // failure and writes nothing.
        boolean result = future.isSuccess();
        if (!future.isCancelled()) {
            if (future.isSuccess()) {
                future.getChannel().write(message);
            }
        }
       return result;
    }

}
