package com.dorvovik;

/**
 * Certificates the user refused. The app talks to its server over plain HTTP here, so no
 * certificate is ever asked about and there is nothing to forget.
 */
public class SecurityHandler {

	public void resetDeniedCertificates() {
	}
}
