package com.dorvovik;

/**
 * Location service of the engine; the controller has none unless a section asks for location.
 */
public class ReactorLocationManager {

	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		Console.println("location permission result " + requestCode);
	}
}
