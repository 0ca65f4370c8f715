/*
 * Encodes and decodes big-endian 32-bit and 64-bit integers at a given offset in a byte array.
 * Each method first throws ParamException when the buffer is null, the offset is negative, or the
 * field would run past the end of the array.
 */
package com.syderex.browser.download_refactor;

public class ByteCodec {

    static void writeInt(byte[] aBuffer, int aArrayPos, int aValue) throws ParamException {
        if (aBuffer == null || aArrayPos < 0 || aArrayPos + 4 > aBuffer.length) {
            throw new ParamException("arrayPos = " + aArrayPos);
        }
        for (int i = 0; i < 4; i++) {
            // The lowest byte goes to the last slot of the field, so 0x01020304 written at offset
            // 0 gives bytes 01 02 03 04.
            aBuffer[aArrayPos + 3 - i] = (byte) (aValue >> (i * 8));
        }
    }

    static void writeLong(byte[] aBuffer, int aArrayPos, long aValue) throws ParamException {
        if (aBuffer == null || aArrayPos < 0 || aArrayPos + 8 > aBuffer.length) {
            throw new ParamException("arrayPos = " + aArrayPos);
        }
        for (int i = 0; i < 8; i++) {
            aBuffer[aArrayPos + 7 - i] = (byte) (aValue >> (i * 8));
        }
    }

    static int readInt(byte[] aBuffer, int aArrayPos) throws ParamException {
        if (aBuffer == null || aArrayPos < 0 || aArrayPos + 4 > aBuffer.length) {
            throw new ParamException("arrayPos = " + aArrayPos);
        }
        int ret = 0;
        for (int i = 0; i < 4; i++) {
            // Masking with 0xFF stops sign extension, so a byte 0x80 adds 0x80 to the result
            // rather than 0xFFFFFF80.
            ret |= (0xFF & aBuffer[aArrayPos + 3 - i]) << (i * 8);
        }
        return ret;
    }

    static long readLong(byte[] aBuffer, int aArrayPos) throws ParamException {
        if (aBuffer == null || aArrayPos < 0 || aArrayPos + 8 > aBuffer.length) {
            throw new ParamException("arrayPos = " + aArrayPos);
        }
        long ret = 0;
        for (int i = 0; i < 8; i++) {
            // Widening to long before the shift is required, because an int shift count of 32 or
            // more is reduced modulo 32 and would fold the upper bytes onto the lower ones.
            ret |= ((long) (0xFF & aBuffer[aArrayPos + 7 - i]) << (i * 8));
        }
        return ret;
    }
}
