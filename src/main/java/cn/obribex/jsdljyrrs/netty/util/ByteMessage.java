/*
 * Builds an outgoing frame in the layout MessageDecoder reads, from a numeric flag, two
 * single-character type codes and an optional text body; MessageEncoder sends the array that
 * getBytes returns.
 */
package cn.obribex.jsdljyrrs.netty.util;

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
public class ByteMessage
{

    private int msgFlag;

    private char bisType;

    private char sendType;

    private String msgBody;

    public int getMsgFlag() {
        return msgFlag;
    }

    public void setMsgFlag(int msgFlag) {
        this.msgFlag = msgFlag;
    }

    public char getBisType() {
        return bisType;
    }

    public void setBisType(char bisType) {
        this.bisType = bisType;
    }

    public char getSendType() {
        return sendType;
    }

    public void setSendType(char sendType) {
        this.sendType = sendType;
    }

    public String getMsgBody() {
        return msgBody;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    public byte[] getBytes(){
        byte[] bt = null;
        int bytelen = 12;
        int len = 0;
        // A null or empty body leaves the frame at its fixed 12 bytes. Otherwise the body's
        // default-charset byte count is added, so a two-byte body gives a 14-byte array whose
        // length field also holds 14.
        if(msgBody != null && !"".equals(msgBody)){
            len = msgBody.getBytes().length;
            bt = msgBody.getBytes();
            bytelen = len +12;
        }

        byte start = (byte)42;
        byte[] msgLen = ByteConvert.intToByteArray(len+12);
        byte[] msgFl = ByteConvert.intToByteArray(msgFlag);
        // Each type code is sent as one byte, so only the low eight bits of the char survive.
        byte bt_type = (byte) bisType;
        byte to_type = (byte) sendType;
        byte end = (byte) 35;

        byte[] msg = new byte[bytelen];
        msg[0] = start;

        for(int i = 1; i<msgLen.length; i++) {
            msg[i] = msgLen[i-1];
        }
        for(int i = 1; i<msgFl.length; i++) {
            msg[i+4] = msgFl[i-1];
        }

        msg[9] = bt_type;
        msg[10] = to_type;

        if(bytelen > 12){
            // Body bytes start at index 11, right after the reply-type byte, and the end marker
            // takes the last slot.
            for(int i = 1; i<len+1; i++) {
                msg[i + 10] = bt[i-1];
            }
        }

        msg[bytelen-1] = end;
        return msg;
    }


}
