/*
 * Keeps the platform SDK's state in static fields and talks to its server. init stores the game's
 * identity, reads SERVER and KEY from the manifest, looks up the advertising id on its own thread
 * and posts to SERVER+"init", keeping the item list it gets back. Every request in this file goes
 * through asyncRequest, whose listener runs on a background thread. gaeaPay starts the store's
 * purchase screen and holds the parameters and listener until gaeaOnActivityResult checks the
 * store's answer and forwards it to SERVER+"pay". gaeaSDKonCreate sets the activity and account
 * database that the handler and callers use, and gaeaSDKonDestory releases them.
 */
package com.dallerio.android;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import com.dallerio.android.utils.DalleRioLogUtil;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Platform SDK entry. Server address and sign key come from the manifest's meta-data at init.
 */
public class DalleRio {
	static String TAG = DalleRio.class.getSimpleName();

	/**
	 * Set by init from its arguments and sent with the init request; GAME_ID is also sent by pay
	 * and the user center.
	 */
	public static String GAME_ID = "";
	public static String UNION_ID = "";
	public static String UNION_SUB_ID = "";
	public static String GAMECODE = "";
	public static String KEY = "";
	public static String LANG = null;
	public static String CLIENT_VERSION = "";
	public static boolean DEBUG = false;
	public static String SERVER = "";
	/**
	 * Derived from SERVER only inside init, so it is "login" with an empty prefix until init has
	 * run.
	 */
	public static String API_FREGIST_URL = "";
	public static String ActionNameAutoRegist = "autoregist";

	/**
	 * Filled by the background thread that init starts; it stays "" until that thread finishes, or
	 * for good if the lookup fails.
	 */
	public static String googleAdid = "";
	/**
	 * This file only reads these; pay and the user center send them as they are at call time.
	 */
	public static String LOGIN_AUTH_USERID = "";
	public static String LOGIN_AUTH_TOKEN = "";
	public static String LOGIN_AUTH_DATA = "";
	public static int LOGIN_CHANNEL = 0;

	/**
	 * Non-null only between gaeaSDKonCreate and gaeaSDKonDestory.
	 */
	public static DalleRioAccountDB db;

	// Request code of Google Play's purchase screen
	public static final int PAY_REQUEST_CODE = 10001;
	public static final String PURCHASE_ACTION = "com.android.vending.billing.PURCHASE";

	/**
	 * Cleared on destroy only when it is the same activity, so a newer activity's onCreate is not
	 * undone by an older one's destroy.
	 */
	private static Activity currentActivity;
	private static ProgressDialog progressDialog;
	/**
	 * Starts as "[]", so the getter returns an empty array before init and when init fails.
	 */
	private static String itemDetailList = "[]";
	/**
	 * Only one purchase can be pending: a second gaeaPay overwrites these, and only the last
	 * listener gets an answer.
	 */
	private static Bundle payParams;
	private static IGaeaPayListener payListener;

	public interface IInitCallbackListener {
		void onComplete(int state, String msg);

		void onFailed(int code, String msg);
	}

	public interface GaeaPlatformLoginListener {
		void onComplete(String provider, int state, String msg, String jsondata);
	}

	public interface IGaeaPayListener {
		void onComplete(int state, String result);
	}

	public interface IRequestListener {
		void onComplete(String response);

		void onIOException(IOException ex);

		void onFileNotFoundException(FileNotFoundException ex);

		void onMalformedURLException(MalformedURLException ex);
	}

	/**
	 * A request listener whose three failures arrive as one, with the codes the login manager uses.
	 */
	public abstract static class RequestFailedListener implements IRequestListener {
		public abstract void onFailed(int code, String msg);

		@Override
		public void onIOException(IOException ex) {
			onFailed(-2, ex.toString());
		}

		@Override
		public void onFileNotFoundException(FileNotFoundException ex) {
			onFailed(-3, ex.toString());
		}

		@Override
		public void onMalformedURLException(MalformedURLException ex) {
			onFailed(-4, ex.toString());
		}
	}

	/**
	 * 3 shows the login progress over the current activity, 4 dismisses it, 5 toasts map's msg.
	 */
	public static Handler DalleRioHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 3:
					if (currentActivity != null && !currentActivity.isFinishing()) {
						// A null or finishing activity is skipped, so no dialog appears and
						// progressDialog keeps its previous value.
						progressDialog = ProgressDialog.show(currentActivity, null, "Loading...");
					}
					break;
				case 4:
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
					// Nulled even when the dialog was not showing, so a later 4 does nothing.
					progressDialog = null;
					break;
				case 5:
					@SuppressWarnings("unchecked")
					HashMap<String, Object> map = (HashMap<String, Object>) msg.obj;
					Toast.makeText((Context) map.get("context"), (String) map.get("msg"), Toast.LENGTH_SHORT).show();
					break;
				default:
					break;
			}
		}
	};

	/**
	 * LANG keeps a language set before init. On code 0 the game's items are kept for
	 * getGoolgeItemDetailList; without an answer onFailed gets the request's error.
	 */
	public static void init(Activity activity, String lang, String gameId, String clientVersion,
			String unionId, String unionSubId, String gameCode, boolean debug, final IInitCallbackListener listener) {
		GAME_ID = gameId;
		UNION_ID = unionId;
		UNION_SUB_ID = unionSubId;
		GAMECODE = gameCode;
		CLIENT_VERSION = clientVersion;
		DEBUG = debug;
		// Calling setSDKLanguage("ko") and then init with "en" keeps "ko".
		if (LANG == null) {
			LANG = lang;
		}
		try {
			// If the package lookup fails, SERVER and KEY keep their earlier values ("" on a first
			// init).
			Bundle meta = activity.getPackageManager().getApplicationInfo(activity.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			SERVER = meta.getString("com.dallerio.android.SERVER");
			KEY = meta.getString("com.dallerio.android.KEY");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		API_FREGIST_URL = SERVER + "login";

		// Keeps the background thread holding the application context rather than the activity.
		final Context context = activity.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// The advertising-id lookup may not run on the main thread; any failure,
					// including the service being absent, is only logged.
					googleAdid = AdvertisingIdClient.getAdvertisingIdInfo(context).getId();
				} catch (Exception e) {
					DalleRioLogUtil.i(TAG, "google adid failed : " + e);
				}
			}
		}, "DalleRio-adid").start();

		Bundle params = new Bundle();
		params.putString("game_id", GAME_ID);
		params.putString("lang", LANG);
		params.putString("client_version", CLIENT_VERSION);
		params.putString("union_id", UNION_ID);
		params.putString("union_sub_id", UNION_SUB_ID);
		params.putString("game_code", GAMECODE);
		// Runs in parallel with the advertising-id thread, so this request does not wait for
		// googleAdid.
		asyncRequest(SERVER + "init", params, "POST", new RequestFailedListener() {
			@Override
			public void onComplete(String response) {
				DalleRioResponse initResponse = new DalleRioResponse(response);
				int code = initResponse.getCode();
				// Items are parsed only on code 0; if parsing fails the previous list stays, and
				// the listener is still told 0.
				if (code == 0) {
					try {
						JSONArray items = DalleRioUtil.parseJson(initResponse.getData()).getJSONArray("items");
						itemDetailList = items.toString();
					} catch (Exception e) {
						DalleRioUtil.logd(TAG, "init items : " + e.getMessage());
					}
				}
				// Any answer the server sends reaches onComplete, including non-zero codes; an
				// unparsable body arrives as -1 through DalleRioResponse.
				listener.onComplete(code, initResponse.getMessage());
			}

			@Override
			public void onFailed(int code, String msg) {
				listener.onFailed(code, msg);
			}
		});
	}

	public static void setSDKLanguage(String lang) {
		LANG = lang;
	}

	public static void gaeaAutoLogin(Activity activity, HashMap<String, String> params, GaeaPlatformLoginListener listener) {
		GaeaAuthorizationLoginManager.gaeaPlatformLogin(activity, params, null, listener);
	}

	/**
	 * Sends params form-encoded on a background thread; the listener is called on that thread.
	 */
	public static void asyncRequest(final String url, final Bundle params, final String method, final IRequestListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					StringBuilder body = new StringBuilder();
					// Bundle key order is not fixed; a null value is sent as empty, so {game_id:
					// "g1", lang: null} encodes as "game_id=g1&lang=" in some order.
					for (String key : params.keySet()) {
						String value = params.getString(key);
						if (body.length() > 0) {
							body.append('&');
						}
						body.append(URLEncoder.encode(key, "UTF-8")).append('=')
								.append(URLEncoder.encode(value == null ? "" : value, "UTF-8"));
					}
					// Only the exact string "POST" sends a body; any other method puts the encoded
					// pairs in the query, e.g. url + "?game_id=g1".
					boolean post = "POST".equals(method);
					HttpURLConnection conn = (HttpURLConnection) new URL(post ? url : url + "?" + body).openConnection();
					conn.setRequestMethod(method);
					// A stalled connection or read ends after 10 seconds with a timeout, an
					// IOException, and is reported through onIOException.
					conn.setConnectTimeout(10000);
					conn.setReadTimeout(10000);
					if (post) {
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(body.toString().getBytes("UTF-8"));
						out.close();
					}
					// getInputStream throws on an HTTP error status: FileNotFoundException for 404
					// or 410, IOException for the others. Lines are joined without separators.
					BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
					StringBuilder response = new StringBuilder();
					String line;
					while ((line = reader.readLine()) != null) {
						response.append(line);
					}
					reader.close();
					DalleRioLogUtil.i(TAG, url + " : " + response);
					listener.onComplete(response.toString());
				} catch (FileNotFoundException e) {
					listener.onFileNotFoundException(e);
				} catch (MalformedURLException e) {
					// MalformedURLException is also an IOException, so it must be caught before
					// the general IOException handler.
					listener.onMalformedURLException(e);
				} catch (IOException e) {
					listener.onIOException(e);
				}
			}
		}, "DalleRio-request").start();
	}

	/**
	 * The game's items from init's answer, as a JSON array string.
	 */
	public static String getGoolgeItemDetailList() {
		return itemDetailList;
	}

	/**
	 * Starts Google Play's purchase screen; the answer arrives in gaeaOnActivityResult.
	 */
	public static void gaeaPay(Activity activity, String productId, String productName, String price, int payType,
			String serverId, String ext, IGaeaPayListener listener) {
		payParams = new Bundle();
		payParams.putString("item_id", productId);
		payParams.putString("item_name", productName);
		payParams.putString("price", price);
		payParams.putString("pay_type", String.valueOf(payType));
		payParams.putString("server_id", serverId);
		payParams.putString("ext", ext);
		payListener = listener;
		Intent intent = new Intent(PURCHASE_ACTION);
		// Restricts the intent to the store app; without it, startActivityForResult throws
		// ActivityNotFoundException and the listener is told -1 at once, on the caller's thread.
		intent.setPackage("com.android.vending");
		intent.putExtra("productId", productId);
		try {
			activity.startActivityForResult(intent, PAY_REQUEST_CODE);
		} catch (ActivityNotFoundException e) {
			payListener = null;
			listener.onComplete(-1, "Google Play not available");
		}
	}

	/**
	 * Only a RESULT_OK carrying the store's purchased data goes to the server's pay API.
	 */
	public static void gaeaOnActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		// Other request codes, and results that arrive with no purchase pending, are ignored.
		if (requestCode != PAY_REQUEST_CODE || payListener == null) {
			return;
		}
		final IGaeaPayListener listener = payListener;
		// Cleared before any outcome, so each purchase answers its listener exactly once.
		payListener = null;
		String purchaseData = data == null ? null : data.getStringExtra("INAPP_PURCHASE_DATA");
		// The result code is checked before the data, so a cancel reports 1 even when purchase
		// data is present.
		if (resultCode != Activity.RESULT_OK) {
			listener.onComplete(1, "purchase canceled");
			return;
		}
		try {
			// purchaseState must be 0; a missing key defaults to -1 and reports "not paid", and
			// malformed JSON is caught below.
			if (purchaseData == null || new JSONObject(purchaseData).optInt("purchaseState", -1) != 0) {
				listener.onComplete(-1, "not paid");
				return;
			}
		} catch (Exception e) {
			listener.onComplete(-1, "purchase data error : " + e.getMessage());
			return;
		}
		// Copies gaeaPay's parameters and adds the login and store fields; product_id carries
		// GAME_ID, while the store's product goes as item_id.
		Bundle params = new Bundle(payParams);
		params.putString("user_id", LOGIN_AUTH_USERID);
		params.putString("token", LOGIN_AUTH_TOKEN);
		params.putString("product_id", GAME_ID);
		params.putString("purchase_data", purchaseData);
		params.putString("signature", data.getStringExtra("INAPP_DATA_SIGNATURE"));
		asyncRequest(SERVER + "pay", params, "POST", new RequestFailedListener() {
			@Override
			public void onComplete(String response) {
				DalleRioResponse payResponse = new DalleRioResponse(response);
				// On code 0 the listener gets the data field, otherwise the server's code and
				// message; either way it runs on the request thread.
				if (payResponse.getCode() == 0) {
					listener.onComplete(0, payResponse.getData());
				} else {
					listener.onComplete(payResponse.getCode(), payResponse.getMessage());
				}
			}

			@Override
			public void onFailed(int code, String msg) {
				listener.onComplete(code, msg);
			}
		});
	}

	/**
	 * Opens the platform's user center for the logged-in user in the browser.
	 */
	public static void gaeaUsercenter(String serverId, String roleId, Activity activity) {
		// appendQueryParameter encodes each value, so tokens with & or = stay intact.
		Uri uri = Uri.parse(SERVER + "usercenter").buildUpon()
				.appendQueryParameter("user_id", LOGIN_AUTH_USERID)
				.appendQueryParameter("token", LOGIN_AUTH_TOKEN)
				.appendQueryParameter("game_id", GAME_ID)
				.appendQueryParameter("server_id", serverId)
				.appendQueryParameter("role_id", roleId)
				.appendQueryParameter("lang", LANG).build();
		try {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
		} catch (ActivityNotFoundException e) {
			DalleRioLogUtil.i(TAG, "no browser for the user center");
		}
	}

	/**
	 * Must run before the handler's case 3 or any use of db; calling it again replaces db without
	 * closing the previous helper.
	 */
	public static void gaeaSDKonCreate(Activity activity) {
		currentActivity = activity;
		db = new DalleRioAccountDB(activity.getApplicationContext());
	}

	// Nothing for the SDK to do in these
	public static void gaeaSDKonStart(Activity activity) {
	}

	public static void gaeaSDKonRestart(Activity activity) {
	}

	public static void gaeaSDKonResume(Activity activity) {
	}

	public static void gaeaSDKonPause(Activity activity) {
	}

	public static void gaeaSDKonStop(Activity activity) {
	}

	/**
	 * Dismisses any progress dialog and closes the account database.
	 */
	public static void gaeaSDKonDestory(Activity activity) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		progressDialog = null;
		if (currentActivity == activity) {
			currentActivity = null;
		}
		if (db != null) {
			db.close();
			db = null;
		}
	}
}
