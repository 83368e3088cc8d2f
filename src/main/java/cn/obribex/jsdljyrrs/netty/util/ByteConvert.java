/*
 * Converts between an int and four little-endian bytes, and the two methods undo each other.
 */
package cn.obribex.jsdljyrrs.netty.util;

/**
 * int与byte[]互转，小端序（低位在前）
 */
public class ByteConvert {

    /**
     * int转4字节数组，下标0为最低位字节
     */
    public static byte[] intToByteArray(int value) {
        byte[] result = new byte[4];
        // Example: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
        result[0] = (byte) (value & 0xFF);
        result[1] = (byte) ((value >> 8) & 0xFF);
        result[2] = (byte) ((value >> 16) & 0xFF);
        result[3] = (byte) ((value >> 24) & 0xFF);
        return result;
    }

    /**
     * 4字节数组转int，下标0为最低位字节
     */
    public static int byteArrayToint(byte[] bytes) {
        int value = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops a negative byte from sign-extending into the higher bits.
            // Only indexes 0..3 are read, so a shorter array throws.
            value |= (bytes[i] & 0xFF) << (8 * i);
        }
        return value;
    }

}
