// Stand-in for the UC pay SDK's callback type (the SDK, a billing service, can't be had here).
package cn.uc.paysdk.face.commons;

public interface SDKCallbackListener {
	public void onSuccessful(int statuscode, Response response);
	public void onErrorResponse(SDKError error);
}
