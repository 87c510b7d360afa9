// Stand-in for the UC pay SDK's reply (the SDK, a billing service, can't be had here).
package cn.uc.paysdk.face.commons;

public class Response {
	/** the pay SDK's init reply */
	public static final int TYPE_INIT = 100;
	/** a pay result */
	public static final int TYPE_PAY = 101;

	private final int type;
	private final int status;
	private final String data;
	private String message;

	public Response(int type, int status, String data) {
		this.type = type;
		this.status = status;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public int getStatus() {
		return status;
	}

	public String getData() {
		return data;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
