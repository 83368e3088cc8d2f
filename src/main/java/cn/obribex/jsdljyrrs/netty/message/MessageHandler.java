/*
 * Reacts to frames decoded from the GPS server and closes the connection afterwards; it can also
 * report a frame to an HTTP logging endpoint. Only business type C with reply type 1 or 3 has an
 * effect, clearing the local GPS table through GpsInfoDBHelper. Types D and B close the connection
 * without further work, an unknown type leaves it open, and any pipeline exception also closes it.
 */
package cn.obribex.jsdljyrrs.netty.message;

import android.content.Context;

import cn.obribex.jsdljyrrs.db.GpsInfoDBHelper;
import cn.obribex.jsdljyrrs.netty.entity.MessageInfo;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.channel.ExceptionEvent;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.SimpleChannelUpstreamHandler;

public class MessageHandler extends SimpleChannelUpstreamHandler {

    private GpsInfoDBHelper helper = null;
    private MessageClient client = null;

    /**
     * These are instance fields reused by every gpsTest call rather than locals.
     */
    HttpURLConnection connection=null;
    URL url=null;
    StringBuffer sbf =null;

    public MessageHandler(Context context) {
        this.helper = new GpsInfoDBHelper(context);
    }

    @Override
    public void messageReceived(ChannelHandlerContext ctx, MessageEvent e) {
        MessageInfo response = (MessageInfo)(e.getMessage());

        // A null message skips the type checks and falls through to closing the channel.
        if(null != response){
            if("D".equals(response.getBisType())){
                if("4".equals(response.getSendType())){

                }
            }else if("C".equals(response.getBisType())){
                if("1".equals(response.getSendType())||"3".equals(response.getSendType())) {
                    helper.deleteGpsTable();
                }
            }else if("B".equals(response.getBisType())){
                if("1".equals(response.getSendType())){

                }else if("3".equals(response.getSendType())){

                }
            }else{
                //未知业务类型不关闭连接
                return;
            }
        }
        // This point is reached for null messages and for types D, C and B, so each of these
        // replies ends the exchange started by MessageClient.connect.
        e.getChannel().disconnect();
        e.getChannel().close();
    }

    @Override
    public void exceptionCaught(ChannelHandlerContext ctx, ExceptionEvent e) {
        e.getChannel().disconnect();
        e.getChannel().close();
    }

    /**
     * Builds a text summary of the frame, URL-encodes it as UTF-8 into the query parameter of a
     * request, and connects with two-second connect and read timeouts. The finally block closes
     * the response stream and disconnects, and I/O errors are only printed.
     */
    public void gpsTest(MessageInfo messageInfo){
        try {
            sbf =new StringBuffer();
            sbf.append("--BisType:" + messageInfo.getBisType());
            sbf.append("--MessageFlag:" + messageInfo.getMessageFlag());
            sbf.append("--MessageLen:"+messageInfo.getMessageLen());
            sbf.append("--SendType:" + messageInfo.getSendType());
            sbf.append("--MessageFlag:" + messageInfo.getMessageFlag());
            sbf.append("--MessageContent:" + messageInfo.getMessageContent());
            url = new URL("https://log-server.example/myspringdemo/logGpsInfoReturn?param="+URLEncoder.encode(sbf.toString(), "UTF-8"));
            connection= (HttpURLConnection) url.openConnection();
            connection.setRequestProperty("Accept-Charset", "UTF-8");
            connection.setRequestProperty("contentType", "UTF-8");
            connection.setConnectTimeout(2000);
            connection.setReadTimeout(2000);
            connection.connect();

        } catch (IOException e) {
            e.printStackTrace();
        } finally{
            if (connection != null) {
                try {
                    if(connection.getInputStream()!=null)
                        connection.getInputStream().close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                connection.disconnect();
            }

        }
    }

}
