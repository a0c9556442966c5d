/*
 * Drives an Oxi_G2010 fingerprint scanner through a single shared instance whose LIVESCAN_ methods
 * return int status codes, which LIVESCAN_GetErrorInfo maps to text. A caller finds the USB device
 * and requests permission, opens the connection with LIVESCAN_Init, wakes the sensor, captures raw
 * or BMP images, puts the sensor to sleep and finally closes. The isInit flag is set by Init and
 * cleared by Close, and most other calls return -5 while it is false. Capture, serial number and
 * version calls lock on the instance so they run one at a time.
 */
package com.dorlania.fpstdlib;

import android.content.Context;
import android.hardware.usb.UsbDevice;

public class JG_FprDev {

    static String TAG = "JG_FprDev";
    /**
     * Created on the first getInstance call and returned by every later call.
     */
    private static JG_FprDev mInstance = null;

    /**
     * Overwritten on every getInstance call but read only by the constructor, so the device helper
     * keeps the context from the first call.
     */
    static Context mContext;
    Oxi_G2010 oxi_g2010;
    /**
     * True only between a successful LIVESCAN_Init and LIVESCAN_Close.
     */
    boolean isInit = false;

    private JG_FprDev() {
        oxi_g2010 = new Oxi_G2010(mContext);
    }

    /**
     * A context passed on a later call replaces mContext but does not rebuild oxi_g2010.
     */
    public static JG_FprDev getInstance(Context context) {
        JG_FprDev.mContext = context;
        if (mInstance == null) {
            mInstance = new JG_FprDev();
        }
        LogUtils.log(TAG, "instance: " + mInstance);
        return mInstance;
    }


    /**
     * Returns 1 and starts a permission check when the scanner is present, else -4, which
     * GetErrorInfo reports as "Device does not exist".
     */
    public int LIVESCAN_Find() {
        LogUtils.log(TAG, "------------------LIVESCAN_Find   begin");
        UsbDevice device = oxi_g2010.findDevice();
        LogUtils.log(TAG, "------------------LIVESCAN_Find   end");
        if (device != null) {
            oxi_g2010.checkPermission();
            return 1;
        }
        LogUtils.log(TAG, "device not find");
        return -4;
    }

    /**
     * Needs a prior LIVESCAN_Find, because getDevice stays null until a device has been found.
     */
    public boolean LIVESCAN_TestPermission() {
        LogUtils.log(TAG, "------------------LIVESCAN_TestPermission   begin");
        if (oxi_g2010.getDevice() == null) {
            return false;   // 未插入指纹仪
        }
        LogUtils.log(TAG, "------------------LIVESCAN_TestPermission   end");
        return oxi_g2010.testPermission();
    }

    /**
     * createConnection's -1 becomes -4 (no device) and -2 becomes -12 (no permission); any other
     * value counts as connected.
     */
    public int LIVESCAN_Init() {
        LogUtils.log(TAG, "------------------LIVESCAN_Init   begin");
        int ret = oxi_g2010.createConnection();
        if (ret == -1) {
            return -4;
        }
        if (ret == -2) {
            return -12;
        }
        // The chip ID is only logged here; reading it is not checked for success.
        byte[] chipId = oxi_g2010.getChipId();
        StringBuilder sb = new StringBuilder();
        for (byte b : chipId) {
            sb.append(b).append(" ");
        }
        LogUtils.log(TAG, "chipId: " + sb);
        isInit = true;
        LogUtils.log(TAG, "------------------LIVESCAN_Init   end");
        return 1; // 连接成功
    }


    /*
     *功能：通道关闭
     * */
    public int LIVESCAN_Close() {
        if (!isInit) {
            return -5;
        }
        // isInit is cleared even if disconnecting fails, so the caller gets the raw disConnect
        // result but must Init again.
        int disConnect = oxi_g2010.disConnect();
        isInit = false;
        return disConnect;
    }

    public int LIVESCAN_GetChannelCount() {
        if (!isInit) {
            return -5;
        }
        return 1;
    }

    public int LIVESCAN_PrepareCapture() {
        synchronized (this) {
            LogUtils.log(TAG, "------------------LIVESCAN_PrepareCapture   begin");
            if (!isInit) {
                return -5;
            }
            // 1 means awake; -9 is passed through as "Flash Error"; every other value becomes -1.
            int ret = oxi_g2010.wakeupDevice();
            if (ret == 1) {
                return 1;
            }
            if (ret == -9) {
                return ret;
            }
            LogUtils.log(TAG, "------------------LIVESCAN_PrepareCapture   end");
            return -1;
        }
    }


    /* 功能：获取原始指纹数据 */
    public int LIVESCAN_GetFPRawData(int ChannelID, byte[] byImage) {
        synchronized (this) {
            if (!isInit) {
                return -5;
            }
            // A capture needs a touch first (-10 if there is none) and then a good status (-11 if
            // not) before the image is read; a failed image read gives -1.
            int i = oxi_g2010.checkTouch();
            if (i != 1) {
                return -10;     //poll false
            }
            int ret = oxi_g2010.checkStatus();
            if (ret != 1) {
                return -11;
            }
            if (oxi_g2010.captureImage(byImage) != 1) {
                return -1;
            }
            return 1;       //capture image success
        }
    }


    /* 功能：获取原始指纹数据,此原始图像数据转换为BMP图像数据 */
    public int LIVESCAN_GetFPBmpData(int ChannelID, byte[] byBmpImage) {
        synchronized (this) {
            if (!isInit) {
                return -5;
            }
            // The touch is checked here and again inside LIVESCAN_GetFPRawData; the nested
            // synchronized call does not block because Java monitors are reentrant.
            int i = oxi_g2010.checkTouch();
            if (i != 1) {
                return -10;     //poll false
            }
            byte[] buffer = new byte[256 * 360];
            // Reads into a local 256 * 360 buffer, one byte per pixel, which is the size handed to
            // RawToBmp below. A failed read is returned as is.
            int ret = LIVESCAN_GetFPRawData(1, buffer);
            if (ret != 1) {
                return ret;
            }
            byte[] bmp = ImageUtils.RawToBmp(buffer, 256, 360);
            // BMP 文件头 + 调色板 + 256*360 像素
            System.arraycopy(bmp, 0, byBmpImage, 0, 93238);
            return 1;
        }
    }

    /*
     *功能：捕获结束，让设备进入睡眠模式
     * 成功 1 ,失败 -1
     * */
    public int LIVESCAN_EndCapture() {
        synchronized (this) {
            if (!isInit) {
                return -5;
            }
            // Any result other than 1 is reported as -1, so the device's own code is lost.
            int ret = oxi_g2010.sleepDevice();
            if (ret == 1) {
                return ret;

            }
            return -1;
        }
    }

    /* 功能：获取版本号 */
    public int LIVESCAN_GetVersion() {
        synchronized (this) {
            if (!isInit) {
                return -5;
            }
            // A fixed value, not read from the device.
            return 206;
        }
    }

    /* 功能：获取描述信息（不填充参数，始终返回 1） */
    public int LIVESCAN_GetDesc(byte[] abyDesc_MAX_STRING_LEN) {
        synchronized (this) {
            byte[] cpArray = new byte[1024];
            for (int i = 1; i < 1024; i++) {
                cpArray[i] = 0;
            }
        }
        return 1;
    }


    /* 名称：LIVESCAN_READ_SN3
       参数：
               byte[] 返回的sn号信息, 长度需不小于32
       返回值：
               读取指纹模块中的SN号
     */
    public int LIVESCAN_READ_SN3(byte[] data) {
        synchronized (this) {
            if (!isInit) {
                return -5;
            }
            // data is checked against 32 bytes, but reply must hold at least 40, since the serial
            // number starts at reply offset 8.
            if (data.length < 32) {
                return -1;
            }
            byte[] reply = oxi_g2010.readSN3();
            StringBuilder sb = new StringBuilder();
            for (byte b : reply) {
                sb.append(b).append("-");
            }
            LogUtils.log(TAG, "read sn3: " + sb);
            System.arraycopy(reply, 8, data, 0, 32);
            return 1;   //read success
        }
    }

    /* 名称：LIVESCAN_Write_SN3
     * 参数：
     *       sn, 长度 1~32, 只允许数字和字母
     * 返回值：
     *       -1 参数无效; -5 未初始化; 其它为写入结果
     */
    public int LIVESCAN_Write_SN3(byte[] data) {
        synchronized (this) {
            // Arguments are validated before isInit, so bad input returns -1 even when the device
            // is not initialized.
            if (data.length > 32 || data.length == 0) {
                return -1;
            }
            for (int j = 0; j < data.length; j++) {
                // Allows only ASCII '0'-'9' (48-57), 'A'-'Z' (65-90) and 'a'-'z' (97-122); e.g.
                // '-' (45) or '_' (95) gives -1.
                if (data[j] < 48 || (data[j] > 57 && data[j] < 65) || (data[j] > 90 && data[j] < 97) || data[j] > 122) {
                    return -1;
                }
            }
            if (!isInit) {
                return -5;
            }
            return oxi_g2010.writeSN3(data);
        }
    }

    /*
     *功能：读取ProductSN码
     * */

    public int LIVESCAN_READ_ProductSN(byte[] data) {
        synchronized (this) {
            if (!isInit) {
                return -5;
            }
            if (data.length < 20) {
                return -1;
            }
            byte[] reply = oxi_g2010.readProdctSN();
            // Unlike SN3, the product serial number is copied from reply offset 0, so reply needs
            // at least 20 bytes.
            System.arraycopy(reply, 0, data, 0, 20);
            return 1;
        }

    }

    /* 名称：LIVESCAN_READ_FirmwareVersion
       参数：
               byte[] 返回的固件版本号, 长度需不小于4
       返回值：
               1成功
     */
    public int LIVESCAN_READ_FirmwareVersion(byte[] data) {
        synchronized (this) {
            LogUtils.log(TAG, "------------------read readFmVersion begin");
            if (!isInit) {
                return -5;
            }
            if (data.length < 4) {
                return -1;
            }
            byte[] reply = oxi_g2010.readFmVersion();
            StringBuilder sb = new StringBuilder();
            for (byte b : reply) {
                sb.append(b).append(" ");
            }
            LogUtils.log(TAG, "read fmVersion: " + sb);

            // The four version bytes are reply offsets 8 to 11.
            System.arraycopy(reply, 8, data, 0, 4);
            LogUtils.log(TAG, "------------------read readFmVersion end");
            return 1;
        }
    }

    /* 名称：LIVESCAN_UPDATE_Firmware
       参数：
               byte[] firmware 新的固件信息, 长度需小于100KB
       返回值：
               固件更新的结果
     */
    public int LIVESCAN_UPDATE_Firmware(byte[] firmware) {

        LogUtils.log(TAG, "------------------  updateFmVersion begin");
        if (!isInit) {
            return -5;
        }
        // Accepts at most 102399 bytes; exactly 100 * 1024 is already rejected.
        if (firmware.length >= 100 * 1024) {
            return -1;
        }
        int ret = oxi_g2010.updateFirmware(firmware);
        try {
            // Waits 5 seconds whatever updateFirmware returned; if interrupted, the trace is
            // printed and ret is still returned.
            Thread.sleep(5000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        LogUtils.log(TAG, "------------------updateFmVersion end");
        return ret;
    }

    /* 名称：LIVESCAN_WriteKey
       参数：
               keyIndex 1~3
               byte[] 密钥, 长度需小于4096bytes且不为空
       返回值：
               写入结果; -1 参数无效
     */
    public int LIVESCAN_WriteKey(int keyIndex, byte[] key) {
        if (!isInit) {
            return -5;
        }
        // Here isInit is checked before the arguments; a key of 1 to 4095 bytes and index 1, 2 or
        // 3 are accepted.
        if (key.length >= 4 * 1024 || key.length == 0 || keyIndex <= 0 || keyIndex > 3) {
            return -1;
        }

        return oxi_g2010.writeKey(keyIndex, key);
    }

    /* 名称：LIVESCAN_ReadKey
       参数：
               keyIndex 1~3
               byte[] 密钥, 长度需不小于4096bytes
       返回值：
               读取结果; -1 参数无效
     */
    public int LIVESCAN_ReadKey(int keyIndex, byte[] key) {
        if (!isInit) {
            return -5;
        }
        // The buffer must hold at least 4096 bytes whatever the key length is.
        if (keyIndex <= 0 || keyIndex > 3 || key.length < 4 * 1024) {
            return -1;
        }

        return oxi_g2010.readKey(keyIndex, key);
    }

    public String LIVESCAN_GetErrorInfo(int errorCode) {
        // Codes not listed, such as -2 or 206, return null.
        String str = null;
        switch (errorCode) {
            case 1:
                str = "Correct";
                break;
            case -1:
                str = "Invalid params";
                break;
            case -4:
                str = "Device does not exist";
                break;
            case -5:
                str = "Device not inited";
                break;
            case -9:
                str = "Flash Error";
                break;
            case -10:
                str = "No touch";
                break;
            case -11:
                str = "Check status error";
                break;
            case -12:
                str = "No permission";
                break;
        }
        return str;
    }


}
