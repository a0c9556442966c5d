// Stands in for the native library FPEComponent behind com.minerex.FPComponent (template and image
// extraction): a Robolectric shadow that computes the ISO/IEC 19794-2:2005 minutiae record with
// SourceAFIS and writes an uncompressed ISO/IEC 19794-4:2005 image record.
package stubs;

import com.machinezoo.fingerprintio.TemplateFormat;
import com.machinezoo.sourceafis.FingerprintCompatibility;
import com.machinezoo.sourceafis.FingerprintImage;
import com.machinezoo.sourceafis.FingerprintImageOptions;
import com.machinezoo.sourceafis.FingerprintTemplate;

import java.nio.ByteBuffer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(com.minerex.FPComponent.class)
public class ShadowFPComponent {
	private static final int DPI = 500;
	// NFIQ of the last extraction, 1 (best) .. 5
	private static volatile int nfiq = 5;

	@Implementation
	protected static void __staticInitializer__() {
	}

	// The callers pass (image, width, height, finger position), not the declared (image, dpi, width, height).
	@Implementation
	protected byte[] ExtractFMR(byte[] image, int width, int height, int fingerPosition) {
		FingerprintTemplate template = new FingerprintTemplate(
				new FingerprintImage(width, height, image, new FingerprintImageOptions().dpi(DPI)));
		byte[] fmr = FingerprintCompatibility.exportTemplates(TemplateFormat.ISO_19794_2_2005, template);
		fmr[24] = (byte) fingerPosition;
		int minutiae = fmr[27] & 0xFF;
		nfiq = minutiae >= 40 ? 1 : minutiae >= 30 ? 2 : minutiae >= 20 ? 3 : minutiae >= 10 ? 4 : 5;
		return fmr;
	}

	@Implementation
	protected byte[] ExtractFIR(byte[] image, int width, int height, int fingerPosition) {
		int pixels = width * height;
		ByteBuffer fir = ByteBuffer.allocate(32 + 14 + pixels);
		// general record header
		fir.put(new byte[] { 'F', 'I', 'R', 0, ' ', '1', '0', 0 });
		long length = 32 + 14 + pixels;
		fir.putShort((short) (length >> 32)).putInt((int) length); // 6-byte record length
		fir.putShort((short) 0); // capture device id
		fir.putShort((short) 31); // image acquisition level
		fir.put((byte) 1); // number of fingers
		fir.put((byte) 1); // scale units: pixels per inch
		fir.putShort((short) DPI).putShort((short) DPI); // scan resolution
		fir.putShort((short) DPI).putShort((short) DPI); // image resolution
		fir.put((byte) 8); // pixel depth
		fir.put((byte) 0); // compression: uncompressed, no bit packing
		fir.putShort((short) 0); // reserved
		// finger image header
		fir.putInt(14 + pixels);
		fir.put((byte) fingerPosition);
		fir.put((byte) 1); // count of views
		fir.put((byte) 1); // view number
		fir.put((byte) 254); // quality not computed
		fir.put((byte) 0); // impression: live-scan plain
		fir.putShort((short) width).putShort((short) height);
		fir.put((byte) 0); // reserved
		fir.put(image, 0, pixels);
		return fir.array();
	}

	@Implementation
	protected int NFIQQuality() {
		return nfiq;
	}
}
