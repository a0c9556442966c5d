// Stands in for the native library FPComponentv1.7.4 behind com.pelderex.fpcomponent.ImageProcessing
// (finger detection on scanner frames): a Robolectric shadow that decides from the grey levels of
// the frame whether a finger is on it. Its licence check always refuses.
package stubs;

import com.pelderex.fpcomponent.ImageProcessing;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(ImageProcessing.class)
public class ShadowImageProcessing {
	// The score the callers take as "the frame just examined is the image".
	private static final int CURRENT_IMAGE = 5;
	// Standard deviation of the grey levels above which a frame holds ridges.
	private static final double MIN_STD = 20;

	private byte[] lastFrame;
	private int lastQuality;

	@Implementation
	protected static void __staticInitializer__() {
	}

	@Implementation
	protected int CreateFPComponentContext() {
		return 0;
	}

	@Implementation
	protected int DeleteFPComponentContext() {
		return 0;
	}

	@Implementation
	protected int IsFPImage(byte[] rawImg, int width, int height, double sMean, double sStd, double sMin, double sMax, int varify) {
		int pixels = width * height;
		double sum = 0, sumSq = 0;
		for (int i = 0; i < pixels; i++) {
			int v = rawImg[i] & 0xFF;
			sum += v;
			sumSq += v * v;
		}
		double mean = sum / pixels;
		double std = Math.sqrt(sumSq / pixels - mean * mean);
		if (std < MIN_STD) {
			return ImageProcessing.LS_RESULT_FAILED;
		}
		lastFrame = rawImg.clone();
		lastQuality = (int) Math.min(100, std);
		return CURRENT_IMAGE;
	}

	@Implementation
	protected int GetImageQuality(int index) {
		return lastQuality;
	}

	@Implementation
	protected byte[] GetRawImage(int index) {
		return lastFrame;
	}

	// A licence check: the stand-in never grants it.
	@Implementation
	protected int PBCheckLicense(String serialNumber, String licenseKey) {
		return ImageProcessing.LS_LICENSE_FAILED;
	}
}
