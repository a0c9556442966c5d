// Stands in for the PB510-2010 fingerprint scanner (USB vendor 11576, product 2010): its firmware
// as seen through the driver com.dorlania.fpstdlib (BaseDevice, Oxi_G2010, CMD_G2010). Commands
// are 64 bytes (6 chip-id bytes, 2 command bytes, 56 parameter bytes) sent on the control pipe
// (value 0x2400) or bulk OUT; the 64-byte answer, which starts with the command's 8 header bytes,
// is read on the control pipe (value 0x2400) or bulk IN. The chip id is asked with value 0x2500,
// and after a capture the frame is read as 24 pages of 4096 bytes (value 0x2300). The serial
// numbers and the firmware version are settings. A firmware image written with 0x0B is taken when
// its CRC (FileTool.CRC16) matches, and its first four bytes become the firmware version. The
// finger is a greyscale image placed on the scanner; touch reports a finger only while one is placed.
package stubs;

import com.dorlania.fpstdlib.FileTool;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.imageio.ImageIO;

public class SimulatedScanner2010 implements SimulatedDevice {
	public static final int VENDOR_ID = 11576;
	public static final int PRODUCT_ID = 2010;
	public static final int WIDTH = 256;
	public static final int HEIGHT = 360;
	private static final int PAGE = 4096;
	private static final int HALF = WIDTH / 2 * HEIGHT;
	private static final byte[] CHIP_ID = {0x47, 0x32, 0x30, 0x31, 0x30, 0x01};

	/** Product serial number, 20 characters: the first 8 answer 0x12, the other 12 answer 0x14. */
	public String serialNumber;
	/** User serial number (0x21), up to 32 characters, kept padded with '0' as 0x20 writes it. */
	public String userSerialNumber;
	/** Firmware version (0x04), four bytes. */
	public byte[] firmwareVersion;

	private byte[] finger;
	private byte[] answer;
	private byte[] frame;
	private int page;
	private ByteArrayOutputStream firmware;
	private int firmwareSize;
	private int firmwareCrc;

	public SimulatedScanner2010(String serialNumber, String userSerialNumber, byte[] firmwareVersion) {
		this.serialNumber = serialNumber;
		this.userSerialNumber = userSerialNumber;
		this.firmwareVersion = firmwareVersion.clone();
	}

	/** Places a finger: WIDTH x HEIGHT grey levels, row by row, as the app should see them. */
	public synchronized void placeFinger(byte[] grey) {
		finger = grey.clone();
	}

	/** Places a finger from an image file, scaled to WIDTH x HEIGHT grey levels. */
	public void placeFinger(File imageFile) throws IOException {
		BufferedImage image = ImageIO.read(imageFile);
		BufferedImage grey = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_BYTE_GRAY);
		Graphics2D g = grey.createGraphics();
		g.drawImage(image, 0, 0, WIDTH, HEIGHT, null);
		g.dispose();
		byte[] pixels = new byte[WIDTH * HEIGHT];
		grey.getRaster().getDataElements(0, 0, WIDTH, HEIGHT, pixels);
		placeFinger(pixels);
	}

	public synchronized void liftFinger() {
		finger = null;
	}

	@Override
	public synchronized int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length) {
		if ((requestType & 0x80) == 0) {
			if (value == 0x2500) {
				answer = new byte[64];
				System.arraycopy(CHIP_ID, 0, answer, 0, CHIP_ID.length);
				return length;
			}
			return command(buffer, offset, length);
		}
		if (value == 0x2300) {
			return readPage(buffer, offset, length);
		}
		return readAnswer(buffer, offset, length);
	}

	@Override
	public synchronized int bulk(int endpointAddress, byte[] buffer, int offset, int length) {
		if ((endpointAddress & 0x80) == 0) {
			return command(buffer, offset, length);
		}
		return readAnswer(buffer, offset, length);
	}

	private int command(byte[] buffer, int offset, int length) {
		if (firmware != null) {
			firmware.write(buffer, offset, Math.min(length, firmwareSize - firmware.size()));
			if (firmware.size() == firmwareSize) {
				byte[] image = firmware.toByteArray();
				firmware = null;
				boolean good = FileTool.CRC16(image, firmwareSize, 0) == firmwareCrc;
				if (good) {
					firmwareVersion = Arrays.copyOf(image, 4);
				}
				answer[8] = good ? (byte) 0x55 : 0;
			}
			return length;
		}
		if (length < 64) {
			return -1;
		}
		answer = Arrays.copyOfRange(buffer, offset, offset + 64);
		Arrays.fill(answer, 8, 64, (byte) 0);
		int cmd = (buffer[offset + 6] & 0xff) << 8 | (buffer[offset + 7] & 0xff);
		switch (cmd) {
			case 0xffff: // chip id asked on bulk
				System.arraycopy(CHIP_ID, 0, answer, 0, CHIP_ID.length);
				break;
			case 0x04:
				System.arraycopy(firmwareVersion, 0, answer, 8, 4);
				break;
			case 0x12:
				System.arraycopy(serialBytes(), 0, answer, 8, 8);
				break;
			case 0x14:
				System.arraycopy(serialBytes(), 8, answer, 8, 12);
				break;
			case 0x21:
				byte[] user = userSerialNumber.getBytes(StandardCharsets.US_ASCII);
				Arrays.fill(answer, 8, 40, (byte) 0x30);
				System.arraycopy(user, 0, answer, 8, Math.min(user.length, 32));
				break;
			case 0x08: // wake
			case 0x1a: // status: commands supported
				answer[8] = (byte) 0xff;
				break;
			case 0x0a: // touch
				answer[8] = finger != null ? (byte) 0xff : 0;
				break;
			case 0x10: // sleep
				break;
			case 0x1e: // capture: the frame is read in pages, with no answer
				answer = null;
				frame = sensorFrame();
				page = 0;
				break;
			case 0x0b: // firmware write: size and CRC, little-endian; the answer comes after the data
				firmwareSize = le(buffer, offset + 8);
				firmwareCrc = le(buffer, offset + 12);
				firmware = firmwareSize > 0 ? new ByteArrayOutputStream() : null;
				break;
			default:
				answer = null;
				return -1;
		}
		return length;
	}

	private int readAnswer(byte[] buffer, int offset, int length) {
		if (answer == null || firmware != null) {
			return -1;
		}
		int n = Math.min(length, answer.length);
		System.arraycopy(answer, 0, buffer, offset, n);
		answer = null;
		return n;
	}

	// Page 0-11 hold the right half (columns 128-255), pages 12-23 the left half, each half row by
	// row, 128 bytes a row; pages 11 and 23 carry the last 1024 bytes of their half.
	private int readPage(byte[] buffer, int offset, int length) {
		if (frame == null) {
			return -1;
		}
		int start = (page % 12) * PAGE;
		int column0 = page < 12 ? WIDTH / 2 : 0;
		Arrays.fill(buffer, offset, offset + length, (byte) 0);
		for (int i = 0; i < length && start + i < HALF; i++) {
			int p = start + i;
			buffer[offset + i] = frame[(p / (WIDTH / 2)) * WIDTH + column0 + p % (WIDTH / 2)];
		}
		if (++page == 24) {
			frame = null;
		}
		return length;
	}

	// The sensor sees the finger upside down: the driver turns every frame over (translate180).
	private byte[] sensorFrame() {
		byte[] sensor = new byte[WIDTH * HEIGHT];
		if (finger == null) {
			Arrays.fill(sensor, (byte) 0xff);
			return sensor;
		}
		for (int y = 0; y < HEIGHT; y++) {
			System.arraycopy(finger, (HEIGHT - 1 - y) * WIDTH, sensor, y * WIDTH, WIDTH);
		}
		return sensor;
	}

	private byte[] serialBytes() {
		return Arrays.copyOf(serialNumber.getBytes(StandardCharsets.US_ASCII), 20);
	}

	private static int le(byte[] b, int at) {
		return (b[at] & 0xff) | (b[at + 1] & 0xff) << 8 | (b[at + 2] & 0xff) << 16 | (b[at + 3] & 0xff) << 24;
	}
}
