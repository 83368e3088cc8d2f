/*
 * Splits the inbound byte stream into frames laid out as '*', a 4-byte total length, a 4-byte
 * flag, a business-type byte, a reply-type byte, the body and '#', and turns each frame into a
 * MessageInfo for MessageHandler. Returning null makes FrameDecoder wait for more bytes. When too
 * few bytes have arrived, the reader index is reset so the partial frame is read again later. A
 * wrong start or end byte closes the channel.
 */
package cn.obribex.jsdljyrrs.netty.message;

import cn.obribex.jsdljyrrs.netty.entity.MessageInfo;
import cn.obribex.jsdljyrrs.netty.util.ByteConvert;

import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.channel.Channel;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.handler.codec.frame.FrameDecoder;

/**
 * 消息通讯协议
 *
 * [1][4][4][1][1][n][1]
 * 起始字符：为“*”字符
 * 消息总长度：包括起始字符和终止字符
 * 消息标识
 * 业务类型
 * 应答标识
 * 消息体：字符串，具体内容根据不同的命令有所变化。
 * 终止字符：“#”
 */
public class MessageDecoder extends FrameDecoder
{
    /*
     * (non-Javadoc)
     * @see org.jboss.netty.handler.codec.frame.FrameDecoder#decode(org.jboss.netty.channel.ChannelHandlerContext,
     *      org.jboss.netty.channel.Channel,
     *      org.jboss.netty.buffer.ChannelBuffer)
     */
    @Override
    protected MessageInfo decode(ChannelHandlerContext ctx, Channel channel, ChannelBuffer buffer) throws Exception
    {
        MessageInfo message = new MessageInfo();

        int len = buffer.readableBytes();
        // Eleven bytes cover the start byte, the length, the flag and both type bytes; below that
        // nothing is consumed.
        if (len < 11) {
            message=null;
        }else{
            message.setMessageLen(len);
            //读出第1个字节
            byte header = (byte)buffer.readUnsignedByte();
            //起始标识不对
            if(header != 0x2a)
            {
                //重新定义读取位置
                buffer.resetReaderIndex();
                ctx.getChannel().close();
                message =null;
            }else
            {
                message.setHeader("*");
                // The length field counts the whole frame, so subtracting the five bytes already
                // read gives what must still be buffered. A 14-byte frame with a two-byte body
                // leaves 9.
                byte[] bytes = new byte[4];
                //读出第2-5个字节
                buffer.readBytes(bytes);
                //取出消息长度
                int messageLenth = ByteConvert.byteArrayToint(bytes)-5;

                //其余字节不足时等待
                if(buffer.readableBytes() <messageLenth){
                    buffer.resetReaderIndex();
                    message =null;

                }else {
                    //读出6-9字节
                    buffer.readBytes(bytes);
                    int messageFlag = ByteConvert.byteArrayToint(bytes);

                    message.setMessageFlag(messageFlag);

                    //读出第10字节
                    byte bisType = (byte)buffer.readUnsignedByte();
                    message.setBisType(new String(new byte[]{bisType}));

                    //读出第11字节
                    byte requestType = (byte)buffer.readUnsignedByte();
                    message.setSendType(new String(new byte[]{requestType}));

                    // Removing the flag, the two type bytes and the end byte leaves the body size,
                    // 9 - 7 = 2 in the same example. A result of zero or less leaves the content
                    // empty.
                    messageLenth = messageLenth - 7;
                    if (messageLenth > 0) {
                        //message body
                        byte[] messageBody = new byte[messageLenth];
                        buffer.readBytes(messageBody);
                        // The body text is decoded with the platform default charset.
                        message.setMessageContent(new String(messageBody));
                    }

                    //读出最后一个字节
                    byte footer = (byte) buffer.readUnsignedByte();
                    if(footer!=(byte)0x23){
                        //重新定义读取位置
                        buffer.resetReaderIndex();
                        ctx.getChannel().close();
                        message=null;
                    }else{
                        message.setFooter("#");
                        //设置可读起始位置
                        buffer.markReaderIndex();
                    }
                }
            }
        }
        return message;
    }

}
