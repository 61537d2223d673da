package com.dorvovik;

import java.util.HashSet;
import java.util.Set;

/**
 * Remembers server certificates the user refused during this visit of the app.
 */
public class SecurityHandler {

	private final Set<String> deniedCertificates = new HashSet<String>();

	public void denyCertificate(String fingerprint) {
		deniedCertificates.add(fingerprint);
	}

	public boolean isDenied(String fingerprint) {
		return deniedCertificates.contains(fingerprint);
	}

	public void resetDeniedCertificates() {
		deniedCertificates.clear();
	}
}
