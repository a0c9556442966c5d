package com.dorlania.fpstdlib;

public class FileTool {

    /**
     * CRC-16/CCITT, MSB first: polynomial 0x1021, no reflection, no final xor, and seed as the
     * initial value. With seed 0 this is CRC-16/XMODEM ("123456789" gives 0x31C3). Covers the first
     * length bytes of data and returns the unsigned 16-bit result (0 to 0xFFFF).
     */
    public static int CRC16(byte[] data, int length, int seed) {
        int crc = seed & 0xFFFF;
        for (int i = 0; i < length; i++) {
            crc ^= (data[i] & 0xFF) << 8;
            for (int j = 0; j < 8; j++) {
                if ((crc & 0x8000) != 0)
                    crc = ((crc << 1) ^ 0x1021) & 0xFFFF;
                else
                    crc = (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }
}
