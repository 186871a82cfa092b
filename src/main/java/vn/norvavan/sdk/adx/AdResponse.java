/*
 * A loaded ad: its displayable, media type, native data, mediation flag and disposal.
 */
package vn.norvavan.sdk.adx;

interface AdResponse {

	void destroy();

	NativeAdResponse getNativeAdResponse();

	MediaType getMediaType();

	Displayable getDisplayable();

	boolean isMediated();
}
