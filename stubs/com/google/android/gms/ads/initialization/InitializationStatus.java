// Stand-in for Google Mobile Ads: no ads, no network. The status carries nothing.
package com.google.android.gms.ads.initialization;

public interface InitializationStatus {
}
