// Stand-in for the UC game SDK's callback type (the SDK can't be had here).
package cn.uc.gamesdk.sa.iface.open;

public interface UCCallbackListener<T> {
	public void callback(int statuscode, T data);
}
