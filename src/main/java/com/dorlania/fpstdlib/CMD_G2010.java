/*
 * Builds 64-byte device command frames in a single static buffer. Bytes 0–5 hold a chip id written
 * by setChipId, bytes 6–7 a command code, and bytes 8–63 the parameters. Every builder writes into
 * and returns the same array_cmd, so a frame must be sent or copied before the next builder runs.
 * Two threads building frames at the same time would overwrite each other's bytes.
 */
package com.dorlania.fpstdlib;

class CMD_G2010 {

    static String TAG = "CMD_G2010";
    public static int len_chipId = 6;
    public static int len_cmdId = 2;
    public static int len_sn1 = 8;
    public static int len_sn3 = 32;
    public static int len_total = 64;
    /**
     * 64 − 6 − 2 = 56 parameter bytes, starting at offset 8.
     */
    static int len_cmdParams = len_total - len_chipId - len_cmdId;
    /**
     * The one frame returned by every builder; it is not copied.
     */
    public static byte[] array_cmd = new byte[len_total];
    static byte[] array_chipId = new byte[len_chipId];
    static byte[] array_cmdId = new byte[len_cmdId];
    static byte[] array_cmdParams = new byte[len_cmdParams];

    public CMD_G2010() {

    }

    /**
     * Zeroes bytes 8–63 only, keeping the chip id and command code.
     */
    private static void clearCmdParams() {
        for (int i = len_chipId + len_cmdId; i < len_total; i++) {
            array_cmd[i] = 0x00;
        }
    }

    /**
     * Copies the first 6 bytes of chipid; an input shorter than 6 bytes throws
     * ArrayIndexOutOfBoundsException.
     */
    public static void setChipId(byte[] chipid) {
        for (int i = 0; i < len_chipId; i++) {
            array_cmd[i] = chipid[i];
        }
    }

    /**
     * Sets all 64 bytes to 0xff, overwriting the chip id set by setChipId.
     */
    public static byte[] getChipId() {
        for (int i = 0; i < len_total; i++) {
            array_cmd[i] = (byte) 0xff;
        }
        return array_cmd;
    }

    public static byte[] wakeupDevice() {
        array_cmd[6] = 0;
        array_cmd[7] = 0x08;
        return array_cmd;
    }

    public static byte[] sleepDevice() {
        array_cmd[6] = 0;
        array_cmd[7] = 0x10;
        return array_cmd;
    }

    public static byte[] checkStatus() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x1a;
        return array_cmd;
    }

    public static byte[] readSN3(){
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x21;
        return array_cmd;
    }

    /**
     * Copies up to 32 bytes into offsets 8–39 and pads the rest with 0x30; for example, a 5-byte
     * input fills offsets 8–12 and sets 13–39 to 0x30. Bytes past index 31 of the input are
     * ignored.
     */
    public static byte[] writeSN3(byte[] array_in) {
        array_cmd[6] = 0;
        array_cmd[7] = 0x20;
        for (int i = 0; i < len_sn3; i++) {
            if (i < array_in.length) {
                array_cmd[len_chipId + len_cmdId + i] = array_in[i];
            } else {
                array_cmd[len_chipId + len_cmdId + i] = 0x30;
            }
        }
        return array_cmd;
    }

    public static byte[] checkTouch() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x0a;
        return array_cmd;
    }

    public static byte[] captureImage() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x1e;
        // Parameter bytes 8–11 become 1, 0, 0, 0.
        array_cmd[8] = 0x01;
        array_cmd[9] = 0x00;
        array_cmd[10] = 0x00;
        array_cmd[11] = 0x00;
        StringBuilder sb = new StringBuilder();
        // Java bytes are signed, so the log shows values above 0x7f as negatives, for example 0xaa
        // as -86.
        for (byte b :array_cmd) {
            sb.append(b).append(" ");
        }
        LogUtils.log(TAG, "captureImage cmd: " + sb);
        return array_cmd;
    }

    public static byte[] readSN1() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x12;
        return array_cmd;
    }

    public static byte[] readSN2() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x14;
        return array_cmd;
    }

    public static byte[] readFirmwareVersion() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x04;
        return array_cmd;
    }

    /**
     * Copies exactly 4 bytes from each array, offset to bytes 8–11 and length to 12–15; either
     * array shorter than 4 throws.
     */
    public static byte[] updateFirmware(byte[] offset, byte[] length) {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x0b;
        System.arraycopy(offset, 0, array_cmd, len_chipId + len_cmdId, 4);
        System.arraycopy(length, 0, array_cmd, len_chipId + len_cmdId + 4, 4);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len_total; i++) {
            sb.append(array_cmd[i]).append(" ");
        }
        LogUtils.log(TAG, "update cmd: " + sb);
        return array_cmd;
    }

    public static byte[] unLock() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x0e;
        // unLock and lock share code 0x0e and differ only in this parameter byte: 0x55 here, 0xaa
        // in lock.
        array_cmd[8] = 0x55;
        return array_cmd;
    }

    public static byte[] lock() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x0e;
        array_cmd[8] = (byte) 0xaa;
        return array_cmd;
    }

    /**
     * id 1, 2 or 3 picks code 0x47, 0x49 or 0x4b. Four bytes of version go to offsets 8–11 and
     * four bytes of key to 12–15.
     */
    public static byte[] writeKey(int id, byte[] version, byte[] key) {
        clearCmdParams();
        array_cmd[6] = 0;
        switch (id) {
            case 1:
                array_cmd[7] = 0x47;
                break;
            case 2:
                array_cmd[7] = 0x49;
                break;
            case 3:
                array_cmd[7] = 0x4b;
                break;
            default:
                break;
        }
        System.arraycopy(version, 0, array_cmd, 8, 4);
        System.arraycopy(key, 0, array_cmd, 12, 4);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len_total; i++) {
            sb.append(array_cmd[i]).append(" ");
        }
        LogUtils.log(TAG, "writeKey1 cmd: " + sb);
        return array_cmd;
    }

    /**
     * Each read code is the matching writeKey code plus one: 0x48, 0x4a, 0x4c.
     */
    public static byte[] readKey(int id) {
        clearCmdParams();
        array_cmd[6] = 0;
        switch (id) {
            case 1:
                array_cmd[7] = 0x48;
                break;
            case 2:
                array_cmd[7] = 0x4a;
                break;
            case 3:
                array_cmd[7] = 0x4c;
                break;
            default:
                break;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len_total; i++) {
            sb.append(array_cmd[i]).append(" ");
        }
        LogUtils.log(TAG, "readKey1 cmd: " + sb);
        return array_cmd;
    }

    public static byte[] readGain() {
        clearCmdParams();
        array_cmd[6] = 0;
        array_cmd[7] = 0x05;
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len_total; i++) {
            sb.append(array_cmd[i]).append(" ");
        }
        LogUtils.log(TAG, "readGain cmd: " + sb);
        return array_cmd;
    }

}
