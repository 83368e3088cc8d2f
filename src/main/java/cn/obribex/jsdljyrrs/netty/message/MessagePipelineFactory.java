/*
 * Builds a Netty pipeline for each connection: received bytes go through MessageDecoder before
 * reaching MessageHandler, and written messages go out through MessageEncoder.
 */
package cn.obribex.jsdljyrrs.netty.message;

import android.content.Context;

import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.channel.ChannelPipelineFactory;
import org.jboss.netty.channel.Channels;

/**
 * 每个连接一条新的管道：解码器、编码器、业务处理
 */
public class MessagePipelineFactory implements ChannelPipelineFactory {

    private Context context;

    public MessagePipelineFactory(Context context) {
        this.context = context;
    }

    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();
        pipeline.addLast("decoder", new MessageDecoder());
        pipeline.addLast("encoder", new MessageEncoder());
        pipeline.addLast("handler", new MessageHandler(context));
        return pipeline;
    }

}
