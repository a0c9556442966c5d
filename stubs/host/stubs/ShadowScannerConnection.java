// Stands in for the phone's USB host stack behind android.hardware.usb.UsbDeviceConnection: a
// Robolectric shadow that hands the transfers of a connection to the SimulatedDevice attached with
// the connection's UsbDevice (Host.attach). With none attached the transfers fail as on a phone.
package stubs;

import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

@Implements(UsbDeviceConnection.class)
public class ShadowScannerConnection {
	/** The simulated devices by the device name of the UsbDevice they are attached with. */
	static final Map<String, SimulatedDevice> devices = new ConcurrentHashMap<>();

	@RealObject
	private UsbDeviceConnection realConnection;

	private SimulatedDevice device() {
		UsbDevice usbDevice = ReflectionHelpers.getField(realConnection, "mDevice");
		return usbDevice == null ? null : devices.get(usbDevice.getDeviceName());
	}

	@Implementation
	protected boolean claimInterface(UsbInterface intf, boolean force) {
		return device() != null;
	}

	@Implementation
	protected boolean releaseInterface(UsbInterface intf) {
		return device() != null;
	}

	/**
	 * Empty here; on Android, transfers after close fail.
	 */
	@Implementation
	protected void close() {
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int length, int timeout) {
		return controlTransfer(requestType, request, value, index, buffer, 0, length, timeout);
	}

	@Implementation
	protected int controlTransfer(int requestType, int request, int value, int index, byte[] buffer, int offset, int length, int timeout) {
		SimulatedDevice device = device();
		return device == null ? -1 : device.control(requestType, request, value, index, buffer, offset, length);
	}

	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int length, int timeout) {
		return bulkTransfer(endpoint, buffer, 0, length, timeout);
	}

	/**
	 * Timeout ignored: returns at once, where Android may block until it.
	 */
	@Implementation
	protected int bulkTransfer(UsbEndpoint endpoint, byte[] buffer, int offset, int length, int timeout) {
		SimulatedDevice device = device();
		return device == null ? -1 : device.bulk(endpoint.getAddress(), buffer, offset, length);
	}
}
