/*
 * Implements the cocos2d-x in-app purchase plugin on top of the UC game and pay SDKs. The
 * constructor schedules SDK setup and handler creation on the main thread. payForProduct then
 * moves to the main thread, maps the numeric payCode to a price and product name, and calls
 * SDKCore.pay. SDK callbacks either report through payResult directly or post messages to the
 * shared static handler, which reports failures back to IAPWrapper. Context, instance and handler
 * are static, so results always go out under the most recently constructed plugin.
 */
package org.cocos2dx.plugin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.uc.gamesdk.sa.UCGameSdk;
import cn.uc.gamesdk.sa.iface.open.UCCallbackListener;
import cn.uc.paysdk.SDKCore;
import cn.uc.paysdk.face.commons.Response;
import cn.uc.paysdk.face.commons.SDKCallbackListener;
import cn.uc.paysdk.face.commons.SDKError;

import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPLetuPay implements InterfaceIAP {

	private static final String LOG_TAG = "IAPLetuPay";
	
	//======================== pay result index ========================//
	public static final int PAY_INDEX_DIAMOND1 = 1;
	/**
	 * payCode values accepted by addPayment; each one selects a fixed price string and product
	 * name, and PAY_INDEX_DIAMOND1 and PAY_INDEX_DENGLU_LIBAO share the price 28.
	 */
	public static final int PAY_INDEX_DIAMOND2 = 2;
	public static final int PAY_INDEX_DIAMOND3 = 3;
	public static final int PAY_INDEX_DIAMOND4 = 4;
	public static final int PAY_INDEX_DIAMOND5 = 5;
	public static final int PAY_INDEX_DENGLU_LIBAO = 6;//登录礼包
	//======================== pay result index ========================//
	//======================== pay handler values ========================//
	private static final int HANDLER_SHOW_ERRORDIALOG		= 2;
	private static final int HANDLER_FINISH_GAME			= 12;
	/**
	 * In the handler, HANDLER_SDK_CALLBACK falls through to the same failure branch as
	 * HANDLER_SHOW_ERRORDIALOG.
	 */
	private static final int HANDLER_SDK_CALLBACK			= 14;
	//======================== pay handler values ========================//
	//======================== logo handler values ========================//
	public static final int HANDLER_UPDATE_LOGO_MSG = 20000;
	public static final int HANDLER_END_LOGO_MSG = 20001;
	/**
	 * HANDLER_END_LOGO_MSG1 is the code queued with a 3000 ms delay after a successful init or
	 * after the first error.
	 */
	public static final int HANDLER_END_LOGO_MSG1 = 20002;
	public static final int HANDLER_LOADING_STEP = 18;
	public static final int HANDLER_HIDE_LOADING = 19;
	
	//======================== logo handler values ========================//
	
	private static IAPLetuPay mLetuPay = null;
	/**
	 * Static so that static helpers such as payResult, LogD and exitGame can reach them; every
	 * constructor call overwrites them, and handler stays null until initHandler has run.
	 */
	private static Context mContext = null;
	private static Handler handler;
	/**
	 * Gates LogD and LogE; it starts true and changes only through setDebugMode.
	 */
	private static boolean mbDebug = true;
    private static Hashtable<String, String> curProductInfo = null;
    /**
     * Holds the last result of getCarrietType, one of the CARRIET_TYPE_* values; it stays 0 until
     * that method runs.
     */
    public static int mCarrietType = 0;
    public static int CARRIET_TYPE_UNKNOWN = 0;
    public static int CARRIET_TYPE_CM = 1;
    public static int CARRIET_TYPE_CU = 2;
    public static int CARRIET_TYPE_CT = 3;
	private String orderInfo = null;
	/**
	 * Makes sure the delayed HANDLER_END_LOGO_MSG1 that follows an error is queued only once; a
	 * successful init also clears it.
	 */
	private boolean firstTime = true;
	String appName = "消灭星星duang";
	/**
	 * Set by addPayment from the payCode; an unknown code keeps the values from the previous call,
	 * or null on the first call.
	 */
	String product_name = null;
	String price = null;
	
    
    /**
     * Both setup steps run together on the main thread, because init casts mContext to Activity
     * and the no-argument Handler binds to the Looper of the thread that creates it.
     */
    IAPLetuPay(Context context) {
    	mContext = context;
    	mLetuPay = this;
    	
    	PluginWrapper.runOnMainThread(new Runnable() {
    		@Override
    		public void run() {
    	    	IAPLetuPay.this.init();
    	    	IAPLetuPay.this.initHandler();
    		}
    	});
    }
    
	@Override
	public void configDeveloperInfo(Hashtable<String, String> cpInfo) {
	}
	
	@Override
	public void payForProduct(Hashtable<String, String> cpInfo) {
		// Stored statically before posting, and the task reads it when it runs; a second call made
		// before the first task runs makes both tasks pay for the newer product.
		IAPLetuPay.curProductInfo = cpInfo;
    	PluginWrapper.runOnMainThread(new Runnable() {
    		@Override
    		public void run() {
    	    	IAPLetuPay.this.addPayment(curProductInfo);
    		}
    	});
	}

	private void init() {
        // Callback slot 1 receives pay SDK events: type 100 marks pay initialisation, and type 101
        // carries a JSON payment result. Errors become a HANDLER_SHOW_ERRORDIALOG message, with a
        // default text when the SDK gives none.
        UCGameSdk.defaultSdk().setCallback(1, new SDKCallbackListener() {
            //用于支付初始化
            @Override
            public void onSuccessful(int statuscode, Response response) {
                if (response.getType() == 100) {
                    LogD("支付初始化成功!");
                    System.out.println("....................................0");
                }else if(response.getType() == 101){//支付结果
                    response.setMessage("00");
                    try {
                        // getString throws JSONException when a required key is missing, and that
                        // exception is caught below; EXT_INFO and ATTACH_INFO use optString and
                        // give an empty string instead.
                        JSONObject payResultJSON = new JSONObject(response.getData());
                        String CP_ORDER_ID = payResultJSON.getString("CP_ORDER_ID");
                        String TRADE_ID = payResultJSON.getString("TRADE_ID");
                        String PAY_MONEY = payResultJSON.getString("PAY_MONEY");
                        String PAY_TYPE = payResultJSON.getString("PAY_TYPE");
                        String ORDER_STATUS = payResultJSON.getString("ORDER_STATUS");
                        String ORDER_FINISH_TIME = payResultJSON.getString("ORDER_FINISH_TIME");
                        String PRO_NAME = payResultJSON.getString("PRO_NAME");
                        String EXT_INFO = payResultJSON.optString("EXT_INFO");
                        String ATTACH_INFO = payResultJSON.optString("ATTACH_INFO");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public void onErrorResponse(SDKError sdkError) {
                String errorMsg = sdkError.getMessage();
                if (TextUtils.isEmpty(errorMsg)) {
                    errorMsg = "SDK occur error!";
                }
                Message message = new Message();
                message.what = HANDLER_SHOW_ERRORDIALOG;
                message.obj = errorMsg;
                handler.sendMessage(message);
            }
        });
        // Callback slot 0 receives the game SDK init status: 0 means success, and any other code
        // is sent to the handler as an error text.
        UCGameSdk.defaultSdk().setCallback(0,new UCCallbackListener<String>() {
            @Override
            public void callback(int statuscode, String data) {
                switch (statuscode) {
                    case 0:
                        firstTime = false;
						Message message = new Message();
						message.what = HANDLER_END_LOGO_MSG1;
						handler.sendMessageDelayed(message, 3000);
                        break;
                    default:
                        String errorMsg = data;
                        if (TextUtils.isEmpty(errorMsg)) {
                            errorMsg = "SDK occur error!";
                        }
                        Message message2 = new Message();
                        message2.what = HANDLER_SHOW_ERRORDIALOG;
                        message2.obj = errorMsg;
                        handler.sendMessage(message2);
                        // Only the first failure queues the delayed HANDLER_END_LOGO_MSG1; later
                        // failures just report the error.
                        if(firstTime){
                            firstTime = false;
    						Message message1 = new Message();
    						message1.what = HANDLER_END_LOGO_MSG1;
    						handler.sendMessageDelayed(message1, 3000);
                        }
                        break;
                }
            }
        });
        
		try {
			// An empty Bundle is passed as the game parameters. The cast requires the plugin to be
			// built with an Activity context. Any exception from init is swallowed, so only the
			// registered callbacks can report problems.
			Bundle gameParamInfo = new Bundle();
			UCGameSdk.defaultSdk().init((Activity) mContext, gameParamInfo);
		} catch (Exception e) {
		}
	}
		    
	private void initHandler() {
		// Created on the main thread, so handleMessage runs there; both handled codes end in
		// payResult(1, ...) with msg.obj as the detail, and any other code is ignored.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch(msg.what) {
					case HANDLER_SDK_CALLBACK:
					case HANDLER_SHOW_ERRORDIALOG:{
						String errorMsg = (String)msg.obj;
						// Covers a null obj, for example a HANDLER_SDK_CALLBACK message whose
						// response data was null.
						if (TextUtils.isEmpty(errorMsg)) {
							errorMsg = "unknown";
						}

						IAPLetuPay.payResult(1, "付费失败：" + errorMsg);
						System.out.println("message.................." + errorMsg);
						break;
					}
				}
			}
		};
	}

	protected void addPayment(Hashtable<String, String> cpInfo) {
		LogD("IAPLetuPay addPayment " + cpInfo.toString());
		curProductInfo = cpInfo;
		String id = curProductInfo.get("payCode");
		
		// A null or empty payCode skips the SDK entirely and reports result 1 with "product id
		// error".
		if(id != null && id.length() != 0){
			
			System.out.println("id================"+id);
			// Integer.valueOf throws NumberFormatException for non-numeric text such as "abc";
			// this line sits outside the try block below, so the exception leaves the main-thread
			// task.
			int payIndex = Integer.valueOf(id);
			// For example, payCode "3" selects price "6" and the 90-diamond name; values outside 1
			// to 6 keep the previous price and product_name.
			switch (payIndex) {
			case PAY_INDEX_DIAMOND1:
				price = "28";
				product_name = "450颗钻石";
				break;
			case PAY_INDEX_DIAMOND2:
				price = "4";
				product_name = "60颗钻石";
				break;
			case PAY_INDEX_DIAMOND3:
				price = "6";
				product_name = "90颗钻石";
				break;
			case PAY_INDEX_DIAMOND4:
				price = "8";
				product_name = "120颗钻石";
				break;
			case PAY_INDEX_DIAMOND5:
				price = "10";
				product_name = "150颗钻石";
				break;
			case PAY_INDEX_DENGLU_LIBAO:
				price = "28";
				product_name = "登录礼包";
				break;
			default:
				break;
			}
			
			final Intent intent = new Intent();
			// The order ID is the current time in milliseconds as a decimal string, so two
			// purchases started in the same millisecond get the same ID.
			intent.putExtra("cp_order_id",""+System.currentTimeMillis());
			intent.putExtra("app_name", appName);
			intent.putExtra("product_name", product_name);
			intent.putExtra("order_amount", price);
			intent.putExtra("debug_mode" ,true);
			// pay_code carries the raw payCode string, not the parsed index.
			intent.putExtra("pay_code", id);

			try {
				// An exception thrown synchronously by pay is only printed, and no payResult is
				// sent for it.
				SDKCore.pay((Activity) mContext, intent, new SDKCallbackListener() {
				    @Override
				    public void onSuccessful(int statuscode, Response response) {
				        // On type 100, the same delayed HANDLER_END_LOGO_MSG1 as after init is
				        // queued; type 101 forwards the response data and status to the handler as
				        // HANDLER_SDK_CALLBACK.
				        if (response.getType() == 100) {
    						firstTime = false;
    						Message message = new Message();
    						message.what = HANDLER_END_LOGO_MSG1;
    						handler.sendMessageDelayed(message, 3000);
				        }else if(response.getType() == 101){//支付结果
				            response.setMessage("00");
				            Message message = new Message();
		                    message.what = HANDLER_SDK_CALLBACK;
		                    String result = response.getData();
		                    if(result != null){
			                    message.obj = response.getData();
		                    }
		                    message.arg1 = response.getStatus();
		                    handler.sendMessage(message);
				        }
				        // Posted on every onSuccessful call, whatever the response type, so
				        // payResult(0, ...) and the toast always follow, after any message already
				        // queued above.
				        handler.post(new Runnable() {

							@Override
							public void run() {
								IAPLetuPay.payResult(0, "付费成功：");
								Toast.makeText(mContext, "支付成功!", Toast.LENGTH_LONG).show();
							}
						});
				        System.out.println("................................1");
				    }

				    @Override
				    public void onErrorResponse(SDKError sdkError) {
				        String errorMsg = sdkError.getMessage();
				        if (TextUtils.isEmpty(errorMsg)) {
				            errorMsg = "SDK occur error!";
				        }
				        Message message = new Message();
                        message.what = HANDLER_SHOW_ERRORDIALOG;
                        message.obj = errorMsg;
                        handler.sendMessage(message);
				        
						// Shares the firstTime flag with the init callback, so at most one delayed
						// HANDLER_END_LOGO_MSG1 comes from error paths overall.
						if(firstTime){
                            firstTime = false;
    						Message message1 = new Message();
    						message1.what = HANDLER_END_LOGO_MSG1;
    						handler.sendMessageDelayed(message1, 3000);
                        }
                        IAPLetuPay.payResult(1, "付费失败：" + errorMsg);
				        System.out.println("errorCode===" +sdkError.getCode() + "..."
                                +
                                "errorMsg.............." +errorMsg);
				    }
				});
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			payResult(1, "product id error");
		}
	}

    /**
     * Forwards to IAPWrapper with the last constructed instance; callers pass 0 on success paths
     * and 1 on failure paths.
     */
    private static void payResult(int ret, String msg) {
    	IAPWrapper.onPayResult(mLetuPay, ret, msg);
    	LogD("IAPLetuPay payResult : " + ret + " msg : " + msg);
    }
    
	@Override
	public void setDebugMode(boolean debug) {
		// Affects only LogD and LogE; the debug_mode extra sent to SDKCore.pay is fixed at true.
		mbDebug = debug;
	}
	
	@Override
	public String getSDKVersion() {
		return null;
	}

	@Override
	public String getPluginVersion() {
		return "0.1";
	}

	/**
	 * Static so that the static payResult can log; it writes nothing when mbDebug is false.
	 */
	protected static void LogD(String msg) {
		if (mbDebug) {
			Log.d(LOG_TAG, msg);
		}
	}
	
	protected void LogE(String msg) {
		if (mbDebug) {
			Log.e(LOG_TAG, msg);
		}
	}

	/**
	 * The Toast is shown from the main thread through PluginWrapper; the catch covers only
	 * failures while scheduling, not failures inside the task.
	 */
	public void showHint(String hint) {
		LogD("showHint invoked! event : ");
		try {
			PluginWrapper.runOnMainThread(new Runnable() {
				@Override
				public void run() {
	      			Toast.makeText(mContext, hint,Toast.LENGTH_SHORT).show();
				}
			});
		} catch (Exception e) {
			LogE("Exception in initializeAppUsGameNameSpCp e = " + e.getLocalizedMessage());
		}
	}
	public String mSubscriberId = null;
	/**
	 * Reads the subscriber ID and turns null or any exception (for example a SecurityException
	 * when the phone permission is missing) into an empty string, then refreshes mCarrietType.
	 */
	public void getSubscriberId() {
    	try {
    		TelephonyManager tm = (TelephonyManager) mContext.getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
        	mSubscriberId = tm.getSubscriberId();
        	Log.i("IAPMMPay", "getSubscriberId mSubscriberId = " + mSubscriberId);
        	if (mSubscriberId == null) {
        		mSubscriberId = "";
        	}
        	// getCarrietType does not call back into this method, because mSubscriberId is
        	// non-null by this point.
        	this.getCarrietType();
    	} catch (Exception e) {
			mSubscriberId = "";
			Log.e("IAPMMPay", "getSubscriberId Exception e = " + e.getLocalizedMessage());
			mCarrietType = CARRIET_TYPE_UNKNOWN;
    	}
    }
	
    /**
     * Derives the carrier from the subscriber ID: the first three digits must equal "460", and the
     * next two are parsed as a number. For example, an ID starting "46001" gives mnc "01", which
     * parses to 1 and yields CARRIET_TYPE_CU.
     */
    public int getCarrietType() {
    	if (mSubscriberId == null) {
    		getSubscriberId();
    	}
    	// An empty ID, including the one set after a failed lookup, yields CARRIET_TYPE_UNKNOWN.
    	if (mSubscriberId.length()==0) {
    		mCarrietType = CARRIET_TYPE_UNKNOWN;
    	} else {
    		// IDs shorter than 10 characters count as unknown, which also keeps substring(3,5) in
    		// range.
    		if (mSubscriberId != null && mSubscriberId.length() >= 10) {
    			String mcc = mSubscriberId.substring(0,3);
	    		String mnc = mSubscriberId.substring(3,5);
	    		if (mcc.equals("460")) {
	    			try {
	    				int nMNC = Integer.parseInt(mnc);
	    				// An mnc that matches none of the listed values leaves mCarrietType at
	    				// whatever it held before this call.
	    				if (nMNC == 0 || nMNC == 2 || nMNC == 7) {
	    					mCarrietType = CARRIET_TYPE_CM;
	    				} else if (nMNC == 1 || nMNC == 6) {
	    					mCarrietType = CARRIET_TYPE_CU;
	    				} else if (nMNC == 3 || nMNC == 5 ||nMNC == 11) {
	    					mCarrietType = CARRIET_TYPE_CT;
	    				}
	    			} catch (Exception e) {
	    				mCarrietType = CARRIET_TYPE_UNKNOWN;
	    			}
	    		} else {
	    			mCarrietType = CARRIET_TYPE_UNKNOWN;
	    		}
    		} else {
    			mCarrietType = CARRIET_TYPE_UNKNOWN;
    		}
    	}
    	return mCarrietType;
    }
    
    
    /*退出sdk*/
    public static void exitGame(){
    			// Both SDKs are shut down before System.exit(0) ends the process.
    			SDKCore.exitSDK((Activity)mContext);
    			UCGameSdk.defaultSdk().exit(null);
                System.exit(0);
    }
}
