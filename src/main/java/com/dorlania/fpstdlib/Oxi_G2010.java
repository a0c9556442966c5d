/*
 * Drives one USB device through a BaseDevice wrapper, with commands framed by CMD_G2010.
 * findDevice selects a matching device, then checkPermission and createConnection must succeed
 * before any command method is used, and disConnect clears the selection again. Most commands send
 * a fixed len_total-byte command and read a reply of the same length over control transfers, with
 * getChipId and readFmVersion falling back to bulk transfers. Replies are judged by the status
 * byte at offset 8: 0xff for simple commands and 0x55 after block writes. Larger payloads move as
 * 4096-byte pages or 64-byte packets.
 */
package com.dorlania.fpstdlib;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

class Oxi_G2010 {


    /**
     * Empty tag shared by every log call in this class.
     */
    String TAG = "";
    BaseDevice myDevice;
    /**
     * Page size for image reads and the unit that updateFirmware and writeKey pad their payloads
     * to before sending them as 64-byte packets.
     */
    int TRANS_UNIT_LENGTH = 4096;
    int image_width = 256;
    int image_height = 360;
    /**
     * 256 * 360 = 92160 bytes, one byte per pixel, which is the minimum size of the buffer passed
     * to captureImage.
     */
    int imagePixels = image_width * image_height;

    public Oxi_G2010(Context context) {
        myDevice = new BaseDevice(context);
    }

    public BaseDevice getDevice() {
        return myDevice;
    }

    public void setDevice(BaseDevice device) {
        this.myDevice = device;
    }

    //枚举设备
    public UsbDevice findDevice() {
        // Cleared first so the method returns null when nothing matches; if several devices match,
        // the last one iterated stays selected.
        myDevice.setUsbDevice(null);
        HashMap<String, UsbDevice> deviceList = myDevice.getDeviceList();

        Set<String> myKeys = deviceList.keySet();
        Iterator<String> myIterator = myKeys.iterator();
        while (myIterator.hasNext()) {
            String key = myIterator.next();
            UsbDevice usbDevice = deviceList.get(key);
            int vid = usbDevice.getVendorId();
            int pid = usbDevice.getProductId();
            Log.d(TAG, "" + vid + " productId: " + pid);
            // Any one of these three vendor and product id pairs is accepted.
            if ((vid == 10015 && pid == 3075) ||
                    (vid == 1921 && pid == 21904) ||
                    (vid == 11576 && pid == 2010)) {
                myDevice.setUsbDevice(usbDevice);
            }
        }
        return myDevice.getUsbDevice();
    }

    //获取权限，若无权限则申请权限
    public void checkPermission() {
        // A permission request is only made when none is held, and its outcome is not checked
        // here; testPermission or createConnection report it later.
        if (!myDevice.checkPermission()) {
            myDevice.applyPermission();
        }
    }

    /**
     * True only when a device is selected and permission for it is held.
     */
    public boolean testPermission() {
        if (myDevice.getUsbDevice() == null || !myDevice.checkPermission())
            return false;
        return true;
    }

    //建立连接
    public int createConnection() {
        // Returns -1 with no selected device and -2 without permission, otherwise whatever
        // BaseDevice.createConnection returns.
        if (myDevice.getUsbDevice() == null) {
            return -1;
        }
        if (!myDevice.checkPermission()) {
            return -2;
        } else {
            return myDevice.createConnection();
        }
    }

    //断开连接
    public int disConnect() {
        myDevice.disConnect();
        // Clearing the device means findDevice must run again before the next createConnection.
        myDevice.setUsbDevice(null);
        return 1;
    }

    // 获取芯片ID，控制传输失败时改用批量传输
    public byte[] getChipId() {
        byte[] rcv = new byte[CMD_G2010.len_total];        //返回数据
        // The 0x2500 switch precedes the control read; when that read returns -1, the chip id
        // command is sent and read again over bulk, and the bulk results are not checked.
        myDevice.switchControl(0x2500);
        int result = myDevice.rcvFromUsbByControl2(rcv, CMD_G2010.len_total);
        if (result == -1) {
            myDevice.sendToUsbByBulk(CMD_G2010.getChipId(), CMD_G2010.len_total);
            myDevice.rcvFromUsbByBulk(rcv, CMD_G2010.len_total);
        }
        // The leading len_chipId bytes of the reply overwrite the start of the static
        // CMD_G2010.array_cmd buffer, while the whole reply is returned.
        System.arraycopy(rcv, 0, CMD_G2010.array_cmd, 0, CMD_G2010.len_chipId);
        return rcv;
    }

    // 唤醒
    public int wakeupDevice() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        int len = myDevice.sendToUsbByControl(CMD_G2010.wakeupDevice(), CMD_G2010.len_total);
        StringBuilder cmdDump = new StringBuilder();
        for (int i = 0; i < CMD_G2010.len_total; i++) {
            // Dumps the static CMD_G2010.array_cmd buffer as the outgoing command rather than the
            // array that was sent.
            cmdDump.append(CMD_G2010.array_cmd[i]).append(" ");
        }
        LogUtils.log(TAG, "wakeup cmd: " + cmdDump);
        if (len == CMD_G2010.len_total) {
            myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);

            StringBuilder responseDump = new StringBuilder();
            for (int i = 0; i < CMD_G2010.len_total; i++) {
                responseDump.append(rcv[i]).append(" ");
            }

            LogUtils.log(TAG, "wakeup response: " + responseDump);
            // Returns 1 for status 0xff and -9 when bytes 8 and 9 are 0x00 and 0x5a; any other
            // reply, or a short send, returns the send length, so a full send with an unknown
            // reply yields len_total.
            if (rcv[8] == (byte) 0xff) {
                return 1;
            } else if (rcv[8] == (byte) 0x00 && rcv[9] == (byte) 0x5a) {
                return -9;
            }
        }

        return len;
    }

    // 休眠
    public int sleepDevice() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        int len = myDevice.sendToUsbByControl(CMD_G2010.sleepDevice(), CMD_G2010.len_total);
        // Returns -7 on a short send, -8 on a short reply and 1 otherwise, without looking at the
        // reply contents.
        if (len == CMD_G2010.len_total) {
            int readed = myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);

            StringBuilder responseDump = new StringBuilder();
            for (int i = 0; i < CMD_G2010.len_total; i++) {
                responseDump.append(rcv[i]).append(" ");
            }

            LogUtils.log(TAG, "sleepDevice response: " + responseDump);
            if (readed == CMD_G2010.len_total) {
                return 1;
            } else {
                return -8;
            }
        } else {
            return -7;
        }
    }

    //读SN3
    public byte[] readSN3() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        int len = myDevice.sendToUsbByControl(CMD_G2010.readSN3(), CMD_G2010.len_total);
        // On a short send the returned array stays all zero; the reply is returned raw for the
        // caller to parse.
        if (len == CMD_G2010.len_total) {
            myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        }

        StringBuilder responseDump = new StringBuilder();
        for (int i = 0; i < CMD_G2010.len_total; i++) {
            responseDump.append(rcv[i]).append(" ");
        }
        LogUtils.log(TAG, "readSN3 response: " + responseDump);
        return rcv;
    }

    //写SN3
    public int writeSN3(byte[] SN3) {
        byte[] rcv = new byte[CMD_G2010.len_total];
        int len = myDevice.sendToUsbByControl(CMD_G2010.writeSN3(SN3), CMD_G2010.len_total);
        // Returns 1 only after a full send, a full reply and status 0xff; otherwise the last
        // length seen, so a full exchange with another status returns len_total.
        if (len == CMD_G2010.len_total) {
            len = myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
            if (len == CMD_G2010.len_total) {
                if (rcv[8] == (byte) 0xff) {
                    len = 1;
                }
            }
        }

        StringBuilder responseDump = new StringBuilder();
        for (int i = 0; i < CMD_G2010.len_total; i++) {
            responseDump.append(rcv[i]).append(" ");
        }
        LogUtils.log(TAG, "writeSN3 response: " + responseDump);
        return len;
    }

    //查询是否有手指
    public int checkTouch() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        // Transfer lengths are ignored here; a failed read leaves byte 8 zero, which gives -10.
        myDevice.sendToUsbByControl(CMD_G2010.checkTouch(), CMD_G2010.len_total);
        myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        if (rcv[8] == (byte) 0xff) {
            return 1;
        } else {
            return -10;
        }
    }

    //采集图像
    public int captureImage(byte[] imageData) {

        // Needs an open connection from createConnection, since the pages are read with raw
        // control transfers on it.
        UsbDeviceConnection connection = myDevice.getConnection();
        myDevice.sendToUsbByControl(CMD_G2010.captureImage(), CMD_G2010.len_total);

        byte[] rcv = new byte[TRANS_UNIT_LENGTH];
        int pageNum;
        byte[] imagePart1 = new byte[imagePixels/2];
        byte[] imagePart2 = new byte[imagePixels/2];
        // The 24 pages form two halves of 12 pages each; pages 11 and 23 carry 1024 bytes and the
        // rest 4096, so each half holds 11 * 4096 + 1024 = 46080 = imagePixels / 2.
        for (pageNum = 0; pageNum < 24; pageNum++) {
            int got = connection.controlTransfer(
                    0x81,
                    6,                      //B_REQUEST
                    0x2300,                 //W_VALUE
                    0,                      //W_INDEX
                    rcv,                    //DATA
                    TRANS_UNIT_LENGTH,      //W_LENGTH
                    myDevice.USB_TIMEOUT    //TIMEOUT
            );
            // A page shorter than expected aborts with -1, and imageData is left untouched because
            // assembly only happens after the loop.
            if (got < (pageNum % 12 == 11 ? 1024 : TRANS_UNIT_LENGTH)) {
                return -1;
            }

            if (pageNum < 11) {        // 读前11页图片局部
                System.arraycopy(rcv, 0, imagePart1, pageNum * TRANS_UNIT_LENGTH, TRANS_UNIT_LENGTH);
            } else if (pageNum == 11) { //前11次每次读入4096字节，第12次只读入1024字节
                System.arraycopy(rcv, 0, imagePart1, pageNum * TRANS_UNIT_LENGTH, 1024);
            } else if (pageNum < 23) { //读后11页图片局部
                System.arraycopy(rcv, 0, imagePart2, (pageNum - 12) * TRANS_UNIT_LENGTH, TRANS_UNIT_LENGTH);
            } else {              //前11次每次读入4096字节，第12次只读入1024字节
                System.arraycopy(rcv, 0, imagePart2, (pageNum - 12) * TRANS_UNIT_LENGTH, 1024);
            }
        }

        // Each 256-byte row takes its left 128 bytes from the second half and its right 128 bytes
        // from the first; row 1 copies imagePart2[128..255] to imageData[256..383] and
        // imagePart1[128..255] to imageData[384..511].
        for (int i = 0; i < image_height; i++) {

            System.arraycopy(imagePart2, i * image_width / 2, imageData, i * image_width, image_width / 2);
            System.arraycopy(imagePart1, i * image_width / 2, imageData, i * image_width + image_width / 2, image_width / 2);
        }
        return 1;
    }

    // 读SN1
    private byte[] readSN1() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        myDevice.sendToUsbByControl(CMD_G2010.readSN1(), CMD_G2010.len_total);
        myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        return rcv;
    }

    // 读SN2
    private byte[] readSN2() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        myDevice.sendToUsbByControl(CMD_G2010.readSN2(), CMD_G2010.len_total);
        myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        return rcv;
    }

    // 读取SN1+SN2
    public byte[] readProdctSN() {
        // Result holds 8 bytes of the SN1 payload followed by 12 bytes of the SN2 payload, both
        // taken from reply offset 8; the remaining bytes stay zero and transfer results are not
        // checked.
        byte[] sn = new byte[CMD_G2010.len_total];
        byte[] sn1 = readSN1();
        byte[] sn2 = readSN2();
        System.arraycopy(sn1, 8, sn, 0, 8);
        System.arraycopy(sn2, 8, sn, 8, 12);
        return sn;
    }

    // 检测是否支持指令
    public int checkStatus() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        myDevice.sendToUsbByControl(CMD_G2010.checkStatus(), CMD_G2010.len_total);
        myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);

        // Returns 1 for status 0xff and -11 for anything else, including a failed read that leaves
        // zeros.
        if (rcv[8] == (byte) 0xff) {
            return 1;
        } else {
            return -11;
        }
    }

    public byte[] readFmVersion() {
        byte[] rcv = new byte[CMD_G2010.len_total];
        LogUtils.log(TAG, "readFmVersion by control");
        // Tries the second control path first and repeats the whole exchange over bulk only when
        // its read returns -1; the raw reply is returned.
        myDevice.sendToUsbByControl2(CMD_G2010.readFirmwareVersion(), CMD_G2010.len_total);
        int rlen = myDevice.rcvFromUsbByControl2(rcv, CMD_G2010.len_total);
        if (rlen == -1) {
            LogUtils.log(TAG, "readFmVersion by bulk");
            myDevice.sendToUsbByBulk(CMD_G2010.readFirmwareVersion(), CMD_G2010.len_total);
            myDevice.rcvFromUsbByBulk(rcv, CMD_G2010.len_total);
        }
        return rcv;
    }

    public int updateFirmware(byte[] imgData) {
        byte[] version = readFmVersion();

        StringBuilder b_version = new StringBuilder();
        for (int i = 0; i < 4; i++) {
            b_version.append(version[i]).append(" ");
        }
        LogUtils.log(TAG, "str_version: " + b_version);

        // version[3] is a signed byte, so a value above 127 becomes negative and also selects the
        // bulk mode below.
        int currentVersion = version[3];
        LogUtils.log(TAG, "currentVersion: " + currentVersion);
        int result = -1;
        int WRITE_MODE = 1;

        // 旧版本固件用批量传输，其余用控制传输
        if (currentVersion < 19) {
            WRITE_MODE = 1;
        } else {
            WRITE_MODE = 2;
        }

        byte[] fmData;
        long startTime = System.currentTimeMillis();
        byte[] codeSize = new byte[4];
        byte[] codeCrc = new byte[4];
        byte[] fmData_t = new byte[imgData.length];
        byte[] rcv = new byte[CMD_G2010.len_total];

        int bytecount = imgData.length;
        System.arraycopy(imgData, 0, fmData_t, 0, imgData.length);
        int codesize = bytecount;
        LogUtils.log(TAG, "CodeSize: " + codesize);
        // Rounds the length up to a multiple of 0x1000, so a 10000-byte image becomes 12288 bytes.
        if (codesize % 0x1000 != 0) {
            codesize = (codesize / 0x1000 + 1) * 0x1000;
        }
        LogUtils.log(TAG, "CodeSize: " + codesize);

        fmData = new byte[codesize];
        // The padding is filled with 0xff, and the CRC below covers the padded image, not just
        // imgData.
        for (int i = 0; i < fmData.length; i++) {
            fmData[i] = (byte) 0xff;
        }// 初始化默认为0xff
        System.arraycopy(fmData_t, 0, fmData, 0, fmData_t.length);

        int CRC = FileTool.CRC16(fmData, codesize, 0);
        LogUtils.log(TAG, "" + CRC);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // DataOutputStream writes the int big-endian and the loop reverses it to little-endian, so
        // 12288 (0x00003000) becomes codeSize {0x00, 0x30, 0x00, 0x00}; the CRC is handled the
        // same way.
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(codesize);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] dd = baos.toByteArray();
        for (int i = 0; i < 4; i++) {
            codeSize[i] = dd[3 - i];
        }
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeInt(CRC);
        } catch (IOException e) {
            e.printStackTrace();
        }
        dd = baos.toByteArray();
        for (int i = 0; i < 4; i++) {
            codeCrc[i] = dd[3 - i];
        }

        for (int i = 0; i < 4; i++) {
            Log.d(TAG, "update codesize byte: " + codeSize[i]);
        }
        for (int i = 0; i < 4; i++) {
            Log.d(TAG, "update codecrc byte: " + codeCrc[i]);
        }

        int len;
        // The header carries the padded size and CRC, and goes out over the transfer type chosen
        // from the version.
        if (WRITE_MODE == 1)
            len = myDevice.sendToUsbByBulk(CMD_G2010.updateFirmware(codeSize, codeCrc), CMD_G2010.len_total);
        else
            len = myDevice.sendToUsbByControl(CMD_G2010.updateFirmware(codeSize, codeCrc), CMD_G2010.len_total);
        byte[] dataOut = new byte[TRANS_UNIT_LENGTH];
        if (len == CMD_G2010.len_total) {
            // Data is sent only after a full header send, as codesize / 4096 pages of 64 packets
            // of 64 bytes each, so 12288 bytes is 192 packets; individual packet results are not
            // checked.
            for (int j = 0; j < codesize / TRANS_UNIT_LENGTH; j++) {
                for (int i = 0; i < TRANS_UNIT_LENGTH / 64; i++) {

                    System.arraycopy(fmData, j * TRANS_UNIT_LENGTH + i * 64, dataOut, 0, 64);
                    if (WRITE_MODE == 1)
                        myDevice.sendToUsbByBulk(dataOut, 64);
                    else
                        myDevice.sendToUsbByControl(dataOut, 64);
                }

            }
        }

        // The final reply is read even when the header send failed; only status 0x55 yields 1.
        if (WRITE_MODE == 1)
            myDevice.rcvFromUsbByBulk(rcv, CMD_G2010.len_total);
        else
            myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        StringBuilder responseDump = new StringBuilder();
        for (int i = 0; i < CMD_G2010.len_total; i++) {
            responseDump.append(rcv[i]).append(" ");
        }
        LogUtils.log(TAG, "update response: " + responseDump);

        if (rcv[8] == (byte) 0x55) {
            result = 1;
        } else {
            result = -1;
        }

        long endTime = System.currentTimeMillis();
        LogUtils.log(TAG, "update time: " + (endTime - startTime));
        return result;
    }

    //读取增益表
    public int readGain(byte[] gainData) {
        byte[] rcv = new byte[CMD_G2010.len_total];
        int gainResult = myDevice.sendToUsbByControl(CMD_G2010.readGain(), CMD_G2010.len_total);
        LogUtils.log(TAG, "gainResult: " + gainResult);
        int pagenum1;
        // Reads 45 * 64 = 2880 packets of 64 bytes, so gainData must hold at least 184320 bytes;
        // read results are not checked.
        for (pagenum1 = 0; pagenum1 < 45 * 64; pagenum1++) {
            byte[] rcv2 = new byte[64];
            myDevice.rcvFromUsbByControl(rcv2, 64);
            if (pagenum1 == 0) {
                for (int i = 0; i < 6; i++) {
                    LogUtils.log("gaintest", " " + i + ": " + rcv2[i]);
                }
            }
            System.arraycopy(rcv2, 0, gainData, pagenum1 * 64, 64);
            LogUtils.log(TAG, "num: " + pagenum1);
        }

        myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        StringBuilder responseDump = new StringBuilder();
        for (int i = 0; i < CMD_G2010.len_total; i++) {
            responseDump.append(rcv[i]).append(" ");
        }
        LogUtils.log(TAG, "readGain response: " + responseDump);
        // The CRC covers the whole gainData array, so any bytes beyond 184320 are included, and it
        // is compared with reply bytes 8 to 11; on a mismatch the result of the command send is
        // returned instead of 1.
        int CRC1 = FileTool.CRC16(gainData, gainData.length, 0);
        LogUtils.log(TAG, "" + CRC1);
        int CRC = 0;
        for (int i = 0; i < 4; i++) {

            // Rebuilds a little-endian int: i = 0 puts rcv[11] in the top byte and i = 3 puts
            // rcv[8] in the bottom byte.
            int shift = (4 - 1 - i) * 8;
            int cur_crc = (rcv[11 - i] & 0x000000FF) << shift;
            CRC += cur_crc;
        }
        LogUtils.log(TAG, "" + CRC);
        if (CRC1 == CRC)
            return 1;
        else
            return gainResult;
    }

    //写入密钥数据
    public int writeKey(int item, byte[] key) {
        byte[] keySize = new byte[4];
        byte[] keyCrc = new byte[4];
        byte[] rcv = new byte[CMD_G2010.len_total];
        byte[] fmData;
        int codesize = key.length;
        // Pads to whole 4096-byte pages, so a 100-byte key is sent as 4096 bytes with 0xff filling
        // the rest.
        if (codesize % TRANS_UNIT_LENGTH != 0) {
            codesize = (codesize / TRANS_UNIT_LENGTH + 1) * TRANS_UNIT_LENGTH;
        }


        fmData = new byte[codesize];
        for (int i = 0; i < fmData.length; i++) {
            fmData[i] = (byte) 0xff;
        }// 初始化默认为0xff
        System.arraycopy(key, 0, fmData, 0, key.length);

        // Unlike updateFirmware, the size field and CRC sent here describe only key.length bytes,
        // not the padded buffer.
        int key_crc = FileTool.CRC16(key, key.length, 0);

        LogUtils.log(TAG, "writekey codesize: " + codesize);
        LogUtils.log(TAG, "writekey crc: " + key_crc);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            dos.writeInt(key.length);
        } catch (IOException e) {
            e.printStackTrace();
        }
        byte[] dd = baos.toByteArray();
        for (int i = 0; i < 4; i++) {
            keySize[i] = dd[3 - i];
        }
        baos = new ByteArrayOutputStream();
        dos = new DataOutputStream(baos);
        try {
            dos.writeInt(key_crc);
        } catch (IOException e) {
            e.printStackTrace();
        }
        dd = baos.toByteArray();
        for (int i = 0; i < 4; i++)
            keyCrc[i] = dd[3 - i];


        for (int i = 0; i < 4; i++) {
            LogUtils.log(TAG, "writekey codesize: " + keySize[i]);
            LogUtils.log(TAG, "writekey crc: " + keyCrc[i]);
        }

        // item selects the key slot inside the command; the padded data follows as 64-byte packets
        // only after a full header send, 64 packets per 4096-byte page.
        int len = myDevice.sendToUsbByControl(CMD_G2010.writeKey(item, keySize, keyCrc), CMD_G2010.len_total);
        byte[] dataOut = new byte[64];
        if (len == CMD_G2010.len_total) {
            for (int i = 0; i < codesize / TRANS_UNIT_LENGTH; i++) {
                for (int j = 0; j < TRANS_UNIT_LENGTH / 64; j++) {
                    System.arraycopy(fmData, i * TRANS_UNIT_LENGTH + j * 64, dataOut, 0, 64);
                    myDevice.sendToUsbByControl(dataOut, 64);
                }

            }
        }

        myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        StringBuilder responseDump = new StringBuilder();
        for (int i = 0; i < CMD_G2010.len_total; i++) {
            responseDump.append(rcv[i]).append(" ");
        }
        LogUtils.log(TAG, "writeKey response: " + responseDump);

        // Status 0x55 at offset 8 means the write succeeded; any other value returns -1.
        if (rcv[8] == (byte) 0x55) {
            return 1;
        } else {
            return -1;
        }

    }

    //读取密钥数据
    public int readKey(int item, byte[] keyData) {
        byte[] fmData;
        byte[] rcv = new byte[CMD_G2010.len_total];
        fmData = new byte[TRANS_UNIT_LENGTH];

        int len = myDevice.sendToUsbByControl(CMD_G2010.readKey(item), CMD_G2010.len_total);
        LogUtils.log(TAG, "readResult: " + len);
        // Exactly one 4096-byte page is read as 64 packets, and only after a full send; otherwise
        // fmData stays all zero.
        if (len == CMD_G2010.len_total) {
            for (int i = 0; i < TRANS_UNIT_LENGTH / 64; i++) {
                byte[] rcv2 = new byte[64];
                myDevice.rcvFromUsbByControl(rcv2, 64);
                System.arraycopy(rcv2, 0, fmData, i * 64, 64);
            }
        }
        myDevice.rcvFromUsbByControl(rcv, CMD_G2010.len_total);
        StringBuilder responseDump = new StringBuilder();
        for (int i = 0; i < CMD_G2010.len_total; i++) {
            responseDump.append(rcv[i]).append(" ");
        }
        LogUtils.log(TAG, "readKey response: " +responseDump);

        // The key length comes little-endian from reply bytes 8 to 11 and its CRC from bytes 12 to
        // 15; a length above 4096, below zero or beyond keyData's size makes the arraycopy throw.
        int keySize = 0;
        for (int i = 0; i < 4; i++) {

            int shift = (4 - 1 - i) * 8;
            int cur_size = (rcv[11 - i] & 0x000000FF) << shift;
            keySize += cur_size;
        }
        LogUtils.log(TAG, "real size: " + keySize);
        System.arraycopy(fmData, 0, keyData, 0, keySize);

        int CRC = FileTool.CRC16(keyData, keySize, 0);
        LogUtils.log(TAG, "" + CRC);
        int CRC1 = 0;
        for (int i = 0; i < 4; i++) {

            int shift = (4 - 1 - i) * 8;
            int cur_crc = (rcv[15 - i] & 0x000000FF) << shift;
            CRC1 += cur_crc;
        }
        LogUtils.log(TAG, "" + CRC1);

        // Returns the key length when the CRC over the copied bytes matches the reply, otherwise
        // -1.
        if (CRC1 != CRC)
            return -1;
        else
            return keySize;
    }

}
