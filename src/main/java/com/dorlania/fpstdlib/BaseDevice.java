/*
 * Wraps one Android USB device: it lists attached devices, checks or requests access, opens a
 * connection that claims interface 0, then moves byte buffers over that interface's bulk endpoints
 * or over control transfers on endpoint zero. The connection, endpoints and manager are instance
 * state shared by all methods, so calls run in order: setUsbDevice, checkPermission (which also
 * sets usbManager) and, if needed, applyPermission, then createConnection, then any transfer
 * method, then disConnect. Every transfer logs its elapsed time and returns the raw byte count
 * from Android, and callers must check that count themselves.
 */
package com.dorlania.fpstdlib;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

import java.util.HashMap;

// UsbManager提供可以用来对usb设备对象及usb设备进行操作的方法。
// UsbManager是用来访问USB硬件的管理类。
// UsbDevice表示的就是连接到Android设备上的USB设备对象。使用事先获取到的权限(permission)与这个硬件设备进行交互。
// 每一个USB设备(UsbDevice)都有一个或多个接口(UsbInterface),
// 每个接口(UsbInterface)上又定义了一个或多个端点(UsbEndpoint),端点是用来进行实际传输的通道。
// 每个端点(UsbEndpoint)都有一些可识别的属性，如传输方向、传输类型等，可以据此识别使用哪一个端点进行相应的传输。
class BaseDevice {
    private final String TAG = "BaseDevice";
    /**
     * Timeout in milliseconds (18 s) for the bulk transfers and for the control transfers without
     * the "2" suffix.
     */
    public final int USB_TIMEOUT = 18000;
    /**
     * Constant true, so createConnection always takes interface 0.
     */
    private final boolean NoDrivers = true;
    private final Context context;
    private UsbManager usbManager;
    private UsbDevice usbDevice;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;
    /**
     * Created once per instance; the permission result from applyPermission is broadcast with the
     * action "permission".
     */
    private final PendingIntent pendingIntent;
    /**
     * A 56-byte all-zero payload shared by every instance and sent only by switchControl; nothing
     * in this class writes to it.
     */
    private final static byte[] bufferCommond = new byte[56];

    public UsbDevice getUsbDevice() {
        return usbDevice;
    }

    public void setUsbDevice(UsbDevice usbDevice) {
        this.usbDevice = usbDevice;
    }

    public UsbDeviceConnection getConnection() {
        return usbDeviceConnection;
    }

    public BaseDevice(Context context) {
        this.context = context;
		// FLAG_IMMUTABLE is required for PendingIntents created by apps targeting Android 12 and
		// later.
		pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent("permission"), PendingIntent.FLAG_IMMUTABLE);
    }

    // 获取已连接的USB设备
    HashMap<String, UsbDevice> getDeviceList() {
        // The map is keyed by device name and uses a fresh UsbManager, so it works before
        // createConnection has run.
        return ((UsbManager) context.getSystemService(Context.USB_SERVICE)).getDeviceList();
    }

    /**
     * Returns 1 when interface 0 is claimed and -1 otherwise; usbDevice must already be set and
     * access granted, because openDevice is called directly.
     */
    public int createConnection() {
        usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);

        UsbInterface usbInterface = null;
        if (NoDrivers) {
            // 取设备的第0个接口
            usbInterface = usbDevice.getInterface(0);
        }
        // 在特定的接口上获取特定编号索引号的端点对象(UsbEndpoint)
        // 0（From Device to Host）：输入型，代表host接收来自设备发送的数据。
        // 1（From Host to Device）：输出型，代表host向设备发送数据。
        outEndpoint = usbInterface.getEndpoint(1);
        inEndpoint = usbInterface.getEndpoint(0);
        // Closes any earlier connection first, so calling this twice does not leave the old handle
        // open.
        if (usbDeviceConnection != null) {
            usbDeviceConnection.close();
        }

        usbDeviceConnection = usbManager.openDevice(usbDevice);
        // Passing true for force detaches any kernel driver bound to the interface before claiming
        // it.
        boolean claim = usbDeviceConnection.claimInterface(usbInterface, true);
        if (!claim) return -1;
        return 1;
    }

    /**
     * Only closes the handle; the device and endpoint fields stay set, so createConnection can
     * reopen it.
     */
    public void disConnect(){
        usbDeviceConnection.close();
    }

	public boolean checkPermission() {
		// 通过UsbManager类检查权限的有无
		usbManager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
		return usbManager.hasPermission(usbDevice);
	}

	/**
	 * Asynchronous: the answer arrives later as the "permission" broadcast. usbManager must
	 * already be set by checkPermission or createConnection.
	 */
	public void applyPermission() {
		// 通过UsbManager类申请权限
		usbManager.requestPermission(usbDevice, pendingIntent);
	}

    // 通过批量传输方式(BULK)向usb cmd传输命令
    public int sendToUsbByBulk(byte[] byteCommand, int byteCommandLength) {
        long startTime=System.currentTimeMillis();

        // bulkTransfer(UsbEndpoint endpoint，byte[] buffer, int length，int timeout)
        // 在一个特定端点(UsbEndpoint)上发送或接收一个批量传输,并在指定的超时时间内(timeout)返回实际传输的字节数
        // 参数:
        // endpoint: 要发送数据的端点取UsbEndpoint
        // buffer: 发送或接收的缓冲区
        // length: 发送或接收的长度
        // timeout:超时时间(以毫秒为单位)
        int ret = usbDeviceConnection.bulkTransfer(outEndpoint, byteCommand, byteCommandLength, USB_TIMEOUT);
        long elapsed=System.currentTimeMillis() - startTime;
        LogUtils.log(TAG, "bulk send time: " + elapsed);
        return ret;
    }

    /**
     * Reads up to receiveLength bytes from the IN endpoint into recvBuffer; the returned count can
     * be smaller than receiveLength.
     */
    public int rcvFromUsbByBulk(byte[] recvBuffer, int receiveLength) {
        long startTime=System.currentTimeMillis();
        int ret = usbDeviceConnection.bulkTransfer(inEndpoint, recvBuffer, receiveLength, USB_TIMEOUT);
        long elapsed=System.currentTimeMillis() - startTime;
        LogUtils.log(TAG, "bulk rcv time: " + elapsed);
        return ret;
    }

    public int sendToUsbByControl(byte[] byteCommand, int byteCommandLength) {
        long startTime=System.currentTimeMillis();
        // controlTransfer(int requestType，int request,int value，int index，byte[] buffer,int length,int timeout)
        // 通过端点零执行一个控制传输,并在指定的超时时间内返回实际传输的字节数
        // requestType 0x41: host到设备、vendor类型、接收者为接口
        // buffer:byteCommand数组
        // length:byteCommand数组长度
        // timeout:超时时间
        int ret = usbDeviceConnection.controlTransfer(0x41, 0x06, 0x2400, 0,
                byteCommand, byteCommandLength, USB_TIMEOUT);
        LogUtils.log(TAG, "control send time: " + (System.currentTimeMillis() - startTime));
        LogUtils.log(TAG, "control send ret = " + ret + " buf_len = " + byteCommandLength);
        // A short or failed transfer is only logged; the caller sees it only through the returned
        // value.
        if (ret != byteCommandLength) {
            LogUtils.log(TAG, "control send error! : " + ret);
        }
        return ret;
    }

    public int sendToUsbByControl2(byte[] byteCommand, int byteCommandLength) {
        long startTime=System.currentTimeMillis();
        // 与sendToUsbByControl相同，超时时间为100毫秒
        int ret = usbDeviceConnection.controlTransfer(0x41, 0x06, 0x2400, 0,
                byteCommand, byteCommandLength, 100);
        LogUtils.log(TAG, "control2 send time: " + (System.currentTimeMillis() - startTime));
        LogUtils.log(TAG, "control2 send ret = " + ret + " buf_len = " + byteCommandLength);
        if (ret != byteCommandLength) {
            LogUtils.log(TAG, "control2 send error! : " + ret);
        }
        return ret;
    }

    public int rcvFromUsbByControl(byte[] bufferCommand, int bufferCommandLength) {
        long startTime=System.currentTimeMillis();
        // requestType 0x81: 设备到host
        int ret = usbDeviceConnection.controlTransfer(0x81, 0x06, 0x2400, 0, bufferCommand, bufferCommandLength, USB_TIMEOUT);
        LogUtils.log(TAG, "control recv time: " + (System.currentTimeMillis() - startTime));
        LogUtils.log(TAG, "control recv ret = " + ret + " buf_len = " + bufferCommandLength);
        if (ret != bufferCommandLength) {
            LogUtils.log(TAG, " recv control error! : " + ret);
        }
        return ret;
    }

    /**
     * Same read request as rcvFromUsbByControl, but it gives up after 100 ms instead of 18 s.
     */
    public int rcvFromUsbByControl2(byte[] bufferCommand, int bufferCommandLength) {
        long startTime=System.currentTimeMillis();
        int ret = usbDeviceConnection.controlTransfer(0x81, 0x06, 0x2400, 0, bufferCommand, bufferCommandLength, 100);
        LogUtils.log(TAG, "control2 recv time: " + (System.currentTimeMillis() - startTime));
        LogUtils.log(TAG, "control2 recv ret = " + ret + " buf_len = " + bufferCommandLength);
        if (ret != bufferCommandLength) {
            LogUtils.log(TAG, "control recv error! : " + ret);
        }
        return ret;
    }

    /**
     * Sends funcnum as the request value in place of 0x2400, with the 56 zero bytes as payload;
     * the result is logged but not returned.
     */
    public void switchControl(int funcnum) {
        long startTime=System.currentTimeMillis();
        // funcnum作为控制传输的value发送
        int ret = usbDeviceConnection.controlTransfer(0x41, 0x06, funcnum, 0, bufferCommond, bufferCommond.length, 100);
        LogUtils.log(TAG, "switchControl send time: " + (System.currentTimeMillis() - startTime));
        LogUtils.log(TAG, "switchControl send ret = " + ret + " buf_len = " + bufferCommond.length);
        if (ret != bufferCommond.length) {
            LogUtils.log(TAG, "switchControl send error! : " + ret);
        }
    }

}
