// Stands in for the firmware of a USB device plugged into the phone: what it answers on its
// control pipe and its bulk endpoints. ShadowScannerConnection hands it every transfer made
// through a UsbDeviceConnection opened on the UsbDevice it was attached with (see Host.attach).
package stubs;

public interface SimulatedDevice {
	/**
	 * A control transfer; bit 0x80 of requestType set means device to host. Returns the number of
	 * bytes moved, or a negative value as the real transfer does on failure or timeout.
	 */
	int control(int requestType, int request, int value, int index, byte[] buffer, int offset, int length);

	/**
	 * A bulk transfer on the endpoint with that address (bit 0x80 set: IN). Returns as control.
	 */
	int bulk(int endpointAddress, byte[] buffer, int offset, int length);
}
