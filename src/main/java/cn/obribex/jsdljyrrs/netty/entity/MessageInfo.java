/*
 * Holds one frame decoded by MessageDecoder: the start and end markers, a numeric message flag,
 * the business-type and reply-type codes and the body text. Every field starts as an empty string
 * or zero, so a frame without a body still reads its content as an empty string. MessageHandler
 * chooses its action from the two type strings.
 */
package cn.obribex.jsdljyrrs.netty.entity;

public class MessageInfo {
    private String header = "";
    /**
     * MessageDecoder sets this to the number of bytes that were readable when decoding began, not
     * to the length field read from the frame.
     */
    private int messageLen = 0; //消息总长度  起始标识+消息长度+消息标识+业务类型+应答标识+消息体+终止标识
    private int messageFlag   = 0 ; //消息标识
    private String bisType    = "" ; //业务类型
    private String sendType  = "" ; //应答标识
    private String messageContent = ""; //消息体
    private String footer = "";

    public String getHeader() {
        return header;
    }

    public void setHeader(String header) {
        this.header = header;
    }

    public int getMessageLen() {
        return messageLen;
    }

    public void setMessageLen(int messageLen) {
        this.messageLen = messageLen;
    }

    public int getMessageFlag() {
        return messageFlag;
    }

    public void setMessageFlag(int messageFlag) {
        this.messageFlag = messageFlag;
    }

    public String getBisType() {
        return bisType;
    }

    public void setBisType(String bisType) {
        this.bisType = bisType;
    }

    public String getSendType() {
        return sendType;
    }

    public void setSendType(String sendType) {
        this.sendType = sendType;
    }

    public String getMessageContent() {
        return messageContent;
    }

    public void setMessageContent(String messageContent) {
        this.messageContent = messageContent;
    }

    public String getFooter() {
        return footer;
    }

    public void setFooter(String footer) {
        this.footer = footer;
    }

    @Override
    public String toString() {
        return "Message [header=" + header + ", messageLen=" + messageLen
                + ", messageFlag=" + messageFlag + ", bisType=" + bisType
                + ", sendType=" + sendType + ", messageContent="
                + messageContent + ", footer=" + footer + "]";
    }
}
