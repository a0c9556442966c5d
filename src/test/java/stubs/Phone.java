package stubs;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;

import com.pelderex.serverrequest.SendRequest;

import org.robolectric.shadows.ShadowDialog;

/** What the tests read off the phone's screen, the finger they place on a scanner, and the server the app talks to. */
public final class Phone {
	private Phone() {
	}

	/** The message of the newest alert dialog showing (progress dialogs aside), or null. */
	public static String alert() {
		String message = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog) && dialog.isShowing()) {
				message = String.valueOf(shadowOf((AlertDialog) dialog).getMessage());
			}
		}
		return message;
	}

	/** Points the app at the management server at url; null: back to pb510.server's default. */
	public static void pointAt(String url) {
		if (url == null) {
			System.clearProperty(SendRequest.SERVER_PROPERTY);
		} else {
			System.setProperty(SendRequest.SERVER_PROPERTY, url);
		}
		SendRequest.reload();
	}

	/** The intent a calling app sends to capture with the given PidOptions. */
	public static Intent capture(String pidOptions) {
		return new Intent("in.gov.uidai.rdservice.fp.CAPTURE").putExtra("PID_OPTIONS", pidOptions);
	}

	/** Ridges about 9 pixels apart (500 dpi) around a core, bent by three points where they end or split. */
	public static byte[] finger(int width, int height) {
		byte[] image = new byte[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				double phase = 2 * Math.PI * Math.hypot(x - 128, (y - 160) * 0.8) / 9.0
						+ Math.atan2(y - 100, x - 80) - Math.atan2(y - 250, x - 170) + Math.atan2(y - 200, x - 60);
				image[y * width + x] = (byte) (128 + 100 * Math.cos(phase));
			}
		}
		return image;
	}
}
