/*
 * Implemented by ad loaders: supplies request parameters and receives failure codes, server
 * responses, ads and mediated ads.
 */
package vn.norvavan.sdk.adx;

import java.util.LinkedList;

interface AdRequester {

	void execute();

	void cancel();

	void onReceiveServerResponse(ServerResponse response);

	void onReceiveAd(AdResponse adResponse);

	RequestParameters getRequestParams();

	void failed(ResultCode code);

	LinkedList<MediatedAd> getMediatedAds();
}
