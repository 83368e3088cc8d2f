/*
 * Turns each outgoing ByteMessage into a channel buffer holding exactly the bytes from its
 * getBytes, for the connection opened by MessageClient.
 */
package cn.obribex.jsdljyrrs.netty.message;

import cn.obribex.jsdljyrrs.netty.util.ByteMessage;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.oneone.OneToOneEncoder;

public class MessageEncoder extends OneToOneEncoder
{

    @Override
    protected Object encode(ChannelHandlerContext ctx, Channel channel, Object msg)
            throws Exception
    {

        // Writing any other message type to the channel fails here with ClassCastException.
        ByteMessage request = (ByteMessage)msg;
        ChannelBuffer buff = ChannelBuffers.dynamicBuffer();
        buff.writeBytes(request.getBytes());
       return buff;
    }

}
