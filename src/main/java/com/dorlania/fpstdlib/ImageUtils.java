/*
 * Wraps raw 8-bit pixels in a grayscale BMP: a 54-byte header, a 256-entry palette, then the
 * pixels.
 */
package com.dorlania.fpstdlib;

public class ImageUtils {
	ImageUtils() {
	}

	public static byte[] RawToBmp(byte[] rawData, int width, int height)
	{
		int					offset = 0x36;
		// The header plus palette is 54 + 1024 = 1078 bytes, which is the 0x0436 pixel offset in
		// the template. For 256×360 pixels the result is 1078 + 92160 = 93238 bytes.
		int					bmpsize = 54 + 4 * 256 + width * height;
		byte[]				pFileHeader = new byte[bmpsize-width*height];
		byte[] 				bmpData = new byte[bmpsize];
		byte[] bmp =
				{ 0x42, 0x4D, // file type
				0, 0, 0, 0, // file size
				0, 0, 0, 0, // reserved
				0x36, 0x4, 0, 0, // pixel data offset
				0x28, 0, 0, 0, // info header size
				0, 0, 0, 0, // width
				0, 0, 0, 0, // height
				0x1, 0, // plane
				0x8, 0, // bit color = 8
				0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
				0, 0, 0, 0 };

		System.arraycopy(bmp, 0, pFileHeader, 0, offset);
		// Width and height are written little-endian at offsets 18–21 and 22–25.
		pFileHeader[18] = (byte) (width & 255L);
		pFileHeader[19] = (byte) (width >> 8 & 255L);
		pFileHeader[20] = (byte) (width >> 16 & 255L);
		pFileHeader[21] = (byte) (width >> 24 & 255L);
		pFileHeader[22] = (byte) (height & 255L);
		pFileHeader[23] = (byte) (height >> 8 & 255L);
		pFileHeader[24] = (byte) (height >> 16 & 255L);
		pFileHeader[25] = (byte) (height >> 24 & 255L);
		// 256级灰度调色板
		int grey = 0;
		// Runs from byte 54 to 1077 in 4-byte steps, which gives exactly 256 entries. Entry n is
		// blue, green and red all set to n, plus a zero byte.
		for (int i = offset; i < pFileHeader.length; i += 4)
		{
			pFileHeader[i + 2] = (byte) grey;
			pFileHeader[i + 1] = (byte) grey;
			pFileHeader[i + 0] = (byte) grey;
			pFileHeader[i + 3] = 0;
			grey++;
		}
		System.arraycopy(pFileHeader, 0, bmpData, 0, pFileHeader.length);
		// Copies exactly width × height bytes from rawData, so rawData must hold at least that
		// many.
		System.arraycopy(rawData, 0, bmpData, pFileHeader.length, width * height);
		return bmpData;
	}

}
