/*
 * Logs a player in through the platform's account server, using a login code from one of several
 * channels, and records the result. gaeaPlatformLogin builds a POST request from the channel code,
 * device identifiers, game constants and an MD5 sign, then sends it with DalleRio.asyncRequest. On
 * success, the anonymous listener sends tracking events, stores the user id, token and raw data in
 * static DalleRio fields, and writes the account to the local database. It then reports to the
 * caller's listener. The static loginType is shared between calls and is read back when the
 * response arrives.
 */
package com.dallerio.android;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.facebook.appevents.AppEventsLogger;
import com.dallerio.afreecatv.AfreeCatvUserInfo;
import com.dallerio.android.adstrack.DalleRioAdstrack;
import com.dallerio.android.utils.DalleRioLogUtil;
import com.tune.Tune;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class GaeaAuthorizationLoginManager {
		static String TAG = GaeaAuthorizationLoginManager.class.getSimpleName();
		/**
		 * Holds the channel of the most recent request and is passed to the listener as the login
		 * type; it is never reset, so a call whose map has none of the three codes reuses the
		 * previous call's value.
		 */
		static String loginType = "gs";

		public static void gaeaPlatformLogin(final Context context,
				HashMap<String, String> mUser_id, String access_token, final DalleRio.GaeaPlatformLoginListener gaeaPlatformLoginListener) {
			// Paired with message 4, which is sent first thing when a response arrives.
			DalleRio.DalleRioHandler.sendEmptyMessage(3);
			DalleRioLogUtil.i(TAG, "GaeaPlatformLogin start -------------------------------------");
			Bundle parameters = new Bundle();
			if (mUser_id != null) {
				if(mUser_id.containsKey("gs_code")){
					parameters.putString("gs_code", mUser_id.get("gs_code"));
					loginType = "gs";
					DalleRioLogUtil.i(TAG, "gs_code -------------------------------------" + mUser_id.get("gs_code"));
				}
				// The key checks run in order without else, so a later one wins: a map holding
				// both gs_code and amazon_code sends both codes but sets loginType to "amazon",
				// and afreecatv_code overrides both.
				if(mUser_id.containsKey("amazon_code")){
					parameters.putString("amazon_code", mUser_id.get("amazon_code"));
					parameters.putString("expand_mark", "amazon");
					loginType = "amazon";
					DalleRioLogUtil.i(TAG, "amazon_code -------------------------------------" + mUser_id.get("amazon_code"));
				}
				if(mUser_id.containsKey("afreecatv_code")){
					parameters.putString("afreecatv_code", mUser_id.get("afreecatv_code"));
					parameters.putString("expand_mark", "afreecaTV");
					loginType = "afreecatv";
					DalleRioLogUtil.i(TAG, "afreecatv_code -------------------------------------" + mUser_id.get("afreecatv_code"));
				}
			}
			String mob_id;
			// 设备号不可用时改用 MAC 地址
			if (DalleRioUtil.getLocalDeviceId(context) != null) {
				mob_id = DalleRioUtil.getLocalDeviceId(context);
				DalleRioLogUtil.i(TAG, "deviceID ====================== " + mob_id);
				// These two specific device ids are treated as unusable and replaced by the MAC
				// address.
				if (mob_id.equals("352005048247251") || mob_id.equals("000000000000000")) {
					mob_id = DalleRioUtil.getLocalMacAddress(context);
					DalleRioLogUtil.i(TAG, "MACADD ====================== " + mob_id);
				}
				parameters.putString("mob_id",
						DalleRioUtil.getLocalDeviceId(context));
			} else {
				mob_id = DalleRioUtil.getLocalMacAddress(context);
				parameters.putString("mob_id",
						DalleRioUtil.getLocalMacAddress(context));
			}
			// Overwrites the "mob_id" entries put in either branch above, so the value sent is the
			// one after the MAC fallback; it is also the value hashed into "sign".
			parameters.putString("mob_id", mob_id);
			parameters.putString("ip",
					DalleRioUtil.getLocalIpAddress(context));
			// Unlike mob_id, udid takes the raw device id whenever one exists, even one of the two
			// values replaced above.
			if (DalleRioUtil.getLocalDeviceId(context) != null) {
				parameters.putString("udid",
						DalleRioUtil.getLocalDeviceId(context));
			} else {
				parameters.putString("udid",
						DalleRioUtil.getLocalMacAddress(context));
			}
			parameters.putString("product_id", DalleRio.GAME_ID);
			parameters.putString("union_id", DalleRio.UNION_ID);
			parameters.putString("child_union_id", DalleRio.UNION_SUB_ID);
			parameters.putString("game_code", DalleRio.GAMECODE);
			parameters.putString("clientVersion", "Android5.2.3");
			// The sign is the MD5 of the plain concatenation mob_id + GAMECODE + KEY, so it must
			// use the same mob_id that is sent.
			parameters.putString("sign", DalleRioUtil.md5(mob_id + DalleRio.GAMECODE + DalleRio.KEY));
			parameters.putString("googleAdid",DalleRio.googleAdid);

			DalleRio.asyncRequest(DalleRio.API_FREGIST_URL, parameters,
					"POST", new DalleRio.IRequestListener() {

						@Override
						public void onComplete(String response) {
							DalleRio.DalleRioHandler.sendEmptyMessage(4);
							DalleRioResponse gaeaResponse = new DalleRioResponse(response);
							String message = gaeaResponse.getMessage();
							String data = gaeaResponse.getData();
							Integer code = gaeaResponse.getCode();


							// Any non-zero server code puts the context and server message in a
							// map and sends it as message 5; the listener below is still called
							// with the same code.
							if(code != null && code != 0){
								//登录失败时出提示
								Message msg = new Message();
								msg.what = 5;
								HashMap<String, Object> ToastMap = new HashMap<String, Object>();
								ToastMap.put("context", context);
								ToastMap.put("msg", message);
								msg.obj = ToastMap;
								DalleRio.DalleRioHandler.sendMessage(msg);
							}


							if (code == 0) {
								 // Defaults apply when a field is null or absent: is_gs falls back
								 // to "1", so message 5 is sent here only when the server
								 // explicitly returns "0".
								 String userid = "";
								 String is_newuser = "";
								 String is_gs = "1";
								try {
									JSONObject jsonObjectLogin = DalleRioUtil.parseJson(data);
									//判断 user_id 是否为空
									if(jsonObjectLogin.isNull("user_id") == false) {
										userid = jsonObjectLogin.getString("user_id");
									}
									//判断 is_newuser 是否为空
									if(jsonObjectLogin.isNull("is_newuser") == false) {
										is_newuser = jsonObjectLogin.getString("is_newuser");
									}
									//判断 is_gs 是否为空
									if(jsonObjectLogin.isNull("is_gs") == false) {
										is_gs = jsonObjectLogin.getString("is_gs");
									}
								}catch(JSONException e){
									e.printStackTrace();
								}
								if("0".equals(is_gs)){
									//is_gs 为 0 时出提示
									Message msg = new Message();
									msg.what = 5;
									HashMap<String, Object> ToastMap = new HashMap<String, Object>();
									ToastMap.put("context", context);
									ToastMap.put("msg", message);
									msg.obj = ToastMap;
									DalleRio.DalleRioHandler.sendMessage(msg);
								}

								// Runs for every successful login; the callback broadcasts the
								// returned People object under the extra key "people" for any
								// registered receiver.
								DalleRioAdstrack.initGet_adsTrack(context,DalleRio.GAME_ID,DalleRio.UNION_ID,DalleRio.ActionNameAutoRegist,new DalleRioAdstrack.AdsActionTrackListener(){
									@Override
									public void adstrackActionCallback(People people) {
										try {
											Intent intent = new Intent("com.dallerio.android.adstracklistener");
											Bundle bundle = new Bundle();
											bundle.putSerializable("people", people);
											intent.putExtras(bundle);
											context.sendBroadcast(intent);
										}catch (Exception e){
											DalleRioLogUtil.i(TAG,"sent the AdsActionTrackListener register fail");
											e.printStackTrace();
										}

									}
								});

								//如果是新注册用户
								if("1".equals(is_newuser)) {

									//MAT event统计
									//注册 MAT
									try {
										Tune mobileAppTracker = Tune.getInstance();
										if (mobileAppTracker != null) {
											//设置userid
											mobileAppTracker.setUserId(userid);
											//设置注册event
											mobileAppTracker.measureEvent("registration");
											DalleRioLogUtil.i(TAG,"mobileAppTracker statistics registration event");
										}
									}catch(Exception e){
										DalleRioLogUtil.i(TAG,"MAT submit regist error");
										e.printStackTrace();
									}

									//event统计 fb event
									//注册 facebook event
									try {
										AppEventsLogger logger = AppEventsLogger.newLogger(context);
										if (logger != null) {
											Bundle parameters = new Bundle();
											parameters.putString("fb_registration_method", "guest");
											logger.logEvent("fb_mobile_complete_registration", parameters);
										}
									}catch(Exception e){
										DalleRioLogUtil.i(TAG,"facebook event submit regist error");
										e.printStackTrace();
									}

									//event 统计 appflyer event
									//注册 af_complete_registration
									try {
										// The AppsFlyer event is sent only when a dev key has been
										// set on DalleRioAdstrack.
										if (DalleRioAdstrack.Appflyer_Dev_Key != null) {
											Map<String, Object> eventValue = new HashMap<String, Object>();
											eventValue.put("af_customer_user_id",userid);
											eventValue.put("af_content_type","guest");
											AppsFlyerLib.trackEvent(context.getApplicationContext(), "af_complete_registration",eventValue);
										}
									}catch(Exception e){
										DalleRioLogUtil.i(TAG,"appflyer submit regist error");
										e.printStackTrace();
									}

								} else { //已有注册用户

									try {
										// For returning users, Tune is only fetched, and no event
										// is recorded.
										Tune.getInstance();
									}catch(Exception e){
										DalleRioLogUtil.i(TAG,"MAT submit fastlogin error");
										e.printStackTrace();
									}

									//event 统计 appflyer event
									//登录 af_login
									try {
										if (DalleRioAdstrack.Appflyer_Dev_Key != null) {
											Map<String, Object> eventValue = new HashMap<String, Object>();
											eventValue.put("af_customer_user_id",userid);
											eventValue.put("af_content_type","gaeaLogin");
											AppsFlyerLib.trackEvent(context.getApplicationContext(), "af_login",eventValue);
										}
									}catch(Exception e){
										DalleRioLogUtil.i(TAG,"appflyer submit fastlogin error");
										e.printStackTrace();
									}

								}

								try {
									// The data is parsed again here; a missing "sign" throws
									// before the static login fields are set, so nothing is stored
									// and message 18 is not sent.
									JSONObject jsonObject = DalleRioUtil.parseJson(data);
									String token = jsonObject.getString("sign");
									// These static fields keep the session of the last successful
									// login for the rest of the SDK; they are set before message
									// 18 goes out.
									DalleRio.LOGIN_AUTH_USERID = userid;
									DalleRio.LOGIN_AUTH_TOKEN = token;
									DalleRio.LOGIN_AUTH_DATA = data;

									DalleRio.DalleRioHandler
											.sendEmptyMessage(18);
									// need_bind must be a numeric string; anything else throws
									// NumberFormatException, which the catch below swallows after
									// the login fields are already set.
									int need_bind = Integer.parseInt(jsonObject
											.getString("need_bind"));
									// When need_bind is 0, the account is stored with type "gaea"
									// and the server's user_name. Otherwise it is stored as
									// "guest" with a built name.
									if (need_bind == 0) {
										String user_name = jsonObject
												.getString("user_name");
										// isHaveGaeaColumn returning true leads to an insert and
										// false to an update; the second condition is just the
										// negation, so exactly one runs.
										if (DalleRio.db
												.isHaveGaeaColumn(userid)) {
											DalleRio.db
													.insert_gaeaaccount_pwd(
															"gaea",
															user_name,
															"guest",
															DalleRio.LOGIN_AUTH_TOKEN,
															userid);
										} else if (DalleRio.db
												.isHaveGaeaColumn(userid) == false) {
											DalleRio.db.updateGaeaData(
													"gaea",
													user_name,
													"guest",
													DalleRio.LOGIN_AUTH_TOKEN,
													userid);
										}
										// This second table is written as a single slot: an insert
										// when it has no rows, otherwise an update, so it tracks
										// the latest account.
										if (DalleRio.db.select_gaeaaccountTwice()
												.getCount() == 0) {
											DalleRio.db
													.insert_gaeaaccount_pwdTwice(
															"gaea",
															user_name,
															"guest",
															DalleRio.LOGIN_AUTH_TOKEN,
															userid);
										} else {
											DalleRio.db.updateGaeaDataTwice("gaea",
													user_name, "guest",
													DalleRio.LOGIN_AUTH_TOKEN,
													userid);
										}
									} else {
										// The guest name is a localized prefix plus the user id.
										// For example, LANG "zh-tw" with userid "123" gives
										// "遊客123", and any language other than the three Chinese
										// ones gives "Guest123".
										StringBuilder userName = new StringBuilder();
										if (DalleRio.LANG.equals("zh-cn") || DalleRio.LANG.equals("zh-sg")) {
											userName.append("游客").append(userid);
										} else if (DalleRio.LANG.equals("zh-tw")) {
											userName.append("遊客").append(userid);
										} else {
											userName.append("Guest").append(userid);
										}
										if (DalleRio.db
												.isHaveGaeaColumn(userid)) {
											DalleRio.db.insert_gaeaaccount_pwd(
													"guest",
													userName.toString(),
													"guest",
													DalleRio.LOGIN_AUTH_TOKEN,
													userid);
										} else if (DalleRio.db
												.isHaveGaeaColumn(userid) == false) {
											DalleRio.db.updateGaeaData(
													"guest",
													userName.toString(),
													"guest",
													DalleRio.LOGIN_AUTH_TOKEN,
													userid);
										}
										if (DalleRio.db.select_gaeaaccountTwice()
												.getCount() == 0) {
											DalleRio.db
													.insert_gaeaaccount_pwdTwice(
															"guest",
															userName.toString(),
															"guest",
															DalleRio.LOGIN_AUTH_TOKEN,
															userid);
										} else {
											DalleRio.db.updateGaeaDataTwice(
													"guest",
													userName.toString(),
													"guest",
													DalleRio.LOGIN_AUTH_TOKEN,
													userid);
										}
									}
								} catch (Exception ex) {
									DalleRioUtil.logd(TAG, ":Parse Json error:"+ ex.getMessage());
								}
							}

							// The listener receives every response, success or failure, with the
							// code and message as returned; a null listener only gets a log line.
							if (gaeaPlatformLoginListener == null) {
								DalleRioLogUtil.i(TAG, "gaealoginCenterListener is null");
							} else {
								String resultData = data;
								// 24: afreecaTV login channel
								if(24 == DalleRio.LOGIN_CHANNEL){
									try{
										String afreecaTV_userInfo = AfreeCatvUserInfo.getInstance().getAFREECATV_USERINFO();
										if (TextUtils.isEmpty(afreecaTV_userInfo)){
											afreecaTV_userInfo = new JSONObject()
													.put("message", "afreecaTV login failed").toString();
										}
										DalleRioLogUtil.i(TAG, "gaealoginCenterListener--> afreecaTV_userInfo = " + afreecaTV_userInfo);
										JSONObject resultObject = new JSONObject(data);
										resultObject.put("afreecaTV_userInfo", new JSONObject(afreecaTV_userInfo));

										resultData = resultObject.toString();
									}catch(Exception e){
										e.printStackTrace();
									}
								}
								DalleRioLogUtil.i(TAG, "gaeaPlatformLoginListener.onComplete--> resultData = " + resultData);
								gaeaPlatformLoginListener.onComplete(GaeaAuthorizationLoginManager.loginType, code, message, resultData);
							}
						}

						// The transport failures report fixed negative codes (-2 IO, -3 file not
						// found, -4 malformed URL) with an empty data string. The type is always
						// "guest" rather than loginType.
						public void onIOException(IOException ex) {
							if (gaeaPlatformLoginListener != null) {
								gaeaPlatformLoginListener.onComplete("guest", -2, ex.getMessage(), "");
							}
						}

						public void onFileNotFoundException(
								FileNotFoundException ex) {
							if (gaeaPlatformLoginListener != null) {
								gaeaPlatformLoginListener.onComplete("guest", -3, ex.getMessage(), "");
							}
						}

						public void onMalformedURLException(
								MalformedURLException ex) {
							if (gaeaPlatformLoginListener != null) {
								gaeaPlatformLoginListener.onComplete("guest", -4, ex.getMessage(), "");
							}
						}
					});
		}

}
