// Stands in for the PB510-2000 fingerprint scanner (USB vendor 11576, product 2000; the older one,
// vendor 8457, product 30264): its firmware as seen through the driver com.dorlania.fpstdlib.OTG_KEY,
// whose class comment defines the protocol. A command is one bulk OUT packet
// EF 01 | addr (4) | cmd | n (2) | params (n) | crc (2); its reply EF 01 | addr (4) | status | n (4) |
// data (n) | crc (2) is read back on bulk IN as a byte stream, no more than asked each time. Numbers
// are big-endian and the CRCs are FileTool.CRC16 over the bytes before them. The serial number, the
// user serial number and flash page 0 (four ASCII digits, "1.20" and up giving the PCBA + chip id
// layout) are settings. The finger is a greyscale image placed on the scanner; GET_IMAGE takes it.
package stubs;

import com.dorlania.fpstdlib.FileTool;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

public class SimulatedScanner2000 implements SimulatedDevice {
	public static final int VENDOR_ID = 11576;
	public static final int PRODUCT_ID = 2000;
	public static final int OLD_VENDOR_ID = 8457;
	public static final int OLD_PRODUCT_ID = 30264;
	public static final int WIDTH = 256;
	public static final int HEIGHT = 360;
	private static final int OK = 0, NO_FINGER = 2, ERROR = 1;

	/** Serial number, 20 characters: GET_SN page 1 answers all, PCBA_GET_SN the first 8, GET_SN page 0 the other 12. */
	public String serialNumber;
	/** User serial number (READ_USER_SN), padded with '0' to the length asked. */
	public String userSerialNumber;
	/** Flash page 0 (READ_FLASH_PAGE), four ASCII bytes. */
	public String flashPage0;

	private byte[] finger;
	private byte[] image;
	private byte[] reply;
	private int replyAt;

	public SimulatedScanner2000(String serialNumber, String userSerialNumber, String flashPage0) {
		this.serialNumber = serialNumber;
		this.userSerialNumber = userSerialNumber;
		this.flashPage0 = flashPage0;
	}

	/** Places a finger: WIDTH x HEIGHT grey levels, row by row, as the app should see them. */
	public synchronized void placeFinger(byte[] grey) {
		finger = grey.clone();
	}

	@Override
	public int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
		return -1;
	}

	@Override
	public synchronized int bulk(int endpointAddress, byte[] buffer, int offset, int length) {
		if ((endpointAddress & 0x80) == 0) {
			return command(Arrays.copyOfRange(buffer, offset, offset + length));
		}
		if (reply == null) {
			return -1;
		}
		int n = Math.min(length, reply.length - replyAt);
		System.arraycopy(reply, replyAt, buffer, offset, n);
		replyAt += n;
		if (replyAt == reply.length) {
			reply = null;
		}
		return n;
	}

	private int command(byte[] packet) {
		int n = packet.length < 11 ? -1 : (packet[7] & 0xff) << 8 | (packet[8] & 0xff);
		if (n < 0 || packet.length != 11 + n || (packet[0] & 0xff) != 0xEF || packet[1] != 0x01
				|| FileTool.CRC16(packet, 9 + n, 0) != ((packet[9 + n] & 0xff) << 8 | (packet[10 + n] & 0xff))) {
			return -1;
		}
		byte[] params = Arrays.copyOfRange(packet, 9, 9 + n);
		int status = OK;
		byte[] data = new byte[0];
		switch (packet[6]) {
			case 0x01: // GET_IMAGE
				if (finger == null) {
					status = NO_FINGER;
				} else {
					image = finger;
				}
				break;
			case 0x0A: // UP_IMAGE: the last image taken, white before any
				if (image == null) {
					image = new byte[WIDTH * HEIGHT];
					Arrays.fill(image, (byte) 0xff);
				}
				data = image;
				break;
			case 0x13: // HANDSHAKE
				break;
			case 0x20: // READ_USER_SN sel, len
				data = padded(userSerialNumber, params[1] & 0xff, (byte) '0');
				break;
			case 0x21: // READ_FLASH_PAGE page, len: only page 0 is written
				data = padded(params[0] == 0 ? flashPage0 : "", params[1] & 0xff, (byte) 0xff);
				break;
			case 0x22: // GET_SN page, len
				data = padded(params[0] == 1 ? serialNumber : serialNumber.substring(8), params[1] & 0xff, (byte) 0);
				break;
			case 0x23: // PCBA_GET_SN len
				data = padded(serialNumber.substring(0, 8), params[0] & 0xff, (byte) 0);
				break;
			default:
				status = ERROR;
		}
		reply = new byte[11 + data.length + 2];
		reply[0] = (byte) 0xEF;
		reply[1] = 0x01;
		System.arraycopy(packet, 2, reply, 2, 4);
		reply[6] = (byte) status;
		for (int i = 0; i < 4; i++) {
			reply[7 + i] = (byte) (data.length >> (24 - 8 * i));
		}
		System.arraycopy(data, 0, reply, 11, data.length);
		int crc = FileTool.CRC16(reply, 11 + data.length, 0);
		reply[11 + data.length] = (byte) (crc >> 8);
		reply[12 + data.length] = (byte) crc;
		replyAt = 0;
		return packet.length;
	}

	private static byte[] padded(String text, int length, byte pad) {
		byte[] bytes = new byte[length];
		Arrays.fill(bytes, pad);
		byte[] ascii = text.getBytes(StandardCharsets.US_ASCII);
		System.arraycopy(ascii, 0, bytes, 0, Math.min(ascii.length, length));
		return bytes;
	}
}
