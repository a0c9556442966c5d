package com.dorlania.fpstdlib;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * The 2000 scanner over USB: one bulk IN and one bulk OUT endpoint on interface 0, found by
 * direction. A command is one OUT transfer of EF 01, the 4-byte address, the command byte, the
 * 2-byte length of its parameters, the parameters and a CRC. The reply is a byte stream of EF 01,
 * the echoed address, a status byte, the 4-byte length of its data, the data and a CRC; the host
 * reads its 11 header bytes first and then the rest, in IN transfers of at most 4096 bytes that may
 * return fewer bytes than asked. Numbers are big-endian, and each CRC is FileTool.CRC16(bytes, len, 0)
 * over all bytes before it. Status is what the PS* methods return (0 success, 2 no finger yet for
 * PSGetImage); -1 means a transfer failed or the reply was malformed. PSUpImage reads 256 x 360 grey
 * bytes row by row, and the handshake goes to address FFFFFFFF. The host copies at most the
 * caller's buffer length of reply data into it.
 */
public class OTG_KEY {
    private final String TAG = "OTG_KEY";
    private static final int USB_TIMEOUT = 5000;
    private static final int MAX_IN = 4096;
    private static final int HEADER_LEN = 11;

    static final byte CMD_GET_IMAGE = 0x01;
    static final byte CMD_UP_IMAGE = 0x0A;
    static final byte CMD_HANDSHAKE = 0x13;
    static final byte CMD_READ_USER_SN = 0x20;
    static final byte CMD_READ_FLASH_PAGE = 0x21;
    static final byte CMD_GET_SN = 0x22;
    static final byte CMD_PCBA_GET_SN = 0x23;

    private final UsbManager usbManager;
    private final UsbDevice usbDevice;
    private UsbDeviceConnection usbDeviceConnection;
    private UsbInterface usbInterface;
    private UsbEndpoint outEndpoint;
    private UsbEndpoint inEndpoint;

    public OTG_KEY(UsbManager usbManager, UsbDevice usbDevice) {
        this.usbManager = usbManager;
        this.usbDevice = usbDevice;
    }

    /**
     * Opens the device and claims interface 0. Returns 0 on success, -1 otherwise.
     */
    public int UsbOpen() {
        usbInterface = usbDevice.getInterface(0);
        for (int i = 0; i < usbInterface.getEndpointCount(); i++) {
            UsbEndpoint ep = usbInterface.getEndpoint(i);
            if (ep.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) continue;
            if (ep.getDirection() == UsbConstants.USB_DIR_IN) inEndpoint = ep;
            else outEndpoint = ep;
        }
        if (inEndpoint == null || outEndpoint == null) return -1;
        usbDeviceConnection = usbManager.openDevice(usbDevice);
        if (usbDeviceConnection == null) return -1;
        if (!usbDeviceConnection.claimInterface(usbInterface, true)) {
            usbDeviceConnection.close();
            usbDeviceConnection = null;
            return -1;
        }
        return 0;
    }

    public int PSword() {
        return transact(-1, CMD_HANDSHAKE, new byte[0], null);
    }

    public int PSGetImage(int addr) {
        return transact(addr, CMD_GET_IMAGE, new byte[0], null);
    }

    public int PSUpImage(int addr, byte[] img) {
        return transact(addr, CMD_UP_IMAGE, new byte[0], img);
    }

    public int PSReadUserSN(int addr, byte sel, byte[] sn) {
        return transact(addr, CMD_READ_USER_SN, new byte[]{sel, (byte) sn.length}, sn);
    }

    /**
     * page[0] gives the page number; the page's bytes then replace the buffer's contents.
     */
    public int PSReadFlashPage(int addr, byte[] page) {
        return transact(addr, CMD_READ_FLASH_PAGE, new byte[]{page[0], (byte) page.length}, page);
    }

    public int PSGetSN(int addr, int pageId, byte[] sn) {
        return transact(addr, CMD_GET_SN, new byte[]{(byte) pageId, (byte) sn.length}, sn);
    }

    public int PSPcbaGetSN(int addr, byte[] sn) {
        return transact(addr, CMD_PCBA_GET_SN, new byte[]{(byte) sn.length}, sn);
    }

    /**
     * Releases the interface and closes the connection; hKey is not used.
     */
    public int CloseCard(int hKey) {
        if (usbDeviceConnection != null) {
            usbDeviceConnection.releaseInterface(usbInterface);
            usbDeviceConnection.close();
            usbDeviceConnection = null;
        }
        return 0;
    }

    /**
     * Sends one command and reads its reply; reply data goes into out when out is not null.
     * Returns the reply status, or -1 when there is no connection, a transfer fails or the reply
     * header or CRC is wrong.
     */
    private int transact(int addr, byte cmd, byte[] params, byte[] out) {
        if (usbDeviceConnection == null) return -1;
        byte[] packet = new byte[9 + params.length + 2];
        packet[0] = (byte) 0xEF;
        packet[1] = 0x01;
        putInt(packet, 2, addr);
        packet[6] = cmd;
        packet[7] = (byte) (params.length >> 8);
        packet[8] = (byte) params.length;
        System.arraycopy(params, 0, packet, 9, params.length);
        int crc = FileTool.CRC16(packet, 9 + params.length, 0);
        packet[9 + params.length] = (byte) (crc >> 8);
        packet[10 + params.length] = (byte) crc;
        int ret = usbDeviceConnection.bulkTransfer(outEndpoint, packet, packet.length, USB_TIMEOUT);
        if (ret != packet.length) {
            LogUtils.log(TAG, "send error: " + ret);
            return -1;
        }

        byte[] header = new byte[HEADER_LEN];
        if (!receive(header, 0, HEADER_LEN)) return -1;
        if (header[0] != (byte) 0xEF || header[1] != 0x01) return -1;
        int n = getInt(header, 7);
        if (n < 0) return -1;
        byte[] reply = new byte[HEADER_LEN + n + 2];
        System.arraycopy(header, 0, reply, 0, HEADER_LEN);
        if (!receive(reply, HEADER_LEN, n + 2)) return -1;
        crc = FileTool.CRC16(reply, HEADER_LEN + n, 0);
        if (((reply[HEADER_LEN + n] & 0xFF) << 8 | (reply[HEADER_LEN + n + 1] & 0xFF)) != crc) {
            LogUtils.log(TAG, "reply crc error");
            return -1;
        }
        if (out != null)
            System.arraycopy(reply, HEADER_LEN, out, 0, Math.min(n, out.length));
        return reply[6] & 0xFF;
    }

    private boolean receive(byte[] buf, int offset, int length) {
        byte[] chunk = new byte[MAX_IN];
        while (length > 0) {
            int ret = usbDeviceConnection.bulkTransfer(inEndpoint, chunk, Math.min(length, MAX_IN), USB_TIMEOUT);
            if (ret <= 0) {
                LogUtils.log(TAG, "receive error: " + ret);
                return false;
            }
            System.arraycopy(chunk, 0, buf, offset, ret);
            offset += ret;
            length -= ret;
        }
        return true;
    }

    private static void putInt(byte[] buf, int offset, int value) {
        for (int i = 0; i < 4; i++)
            buf[offset + i] = (byte) (value >> (24 - 8 * i));
    }

    private static int getInt(byte[] buf, int offset) {
        int value = 0;
        for (int i = 0; i < 4; i++)
            value = (value << 8) | (buf[offset + i] & 0xFF);
        return value;
    }
}
