/*
 * Uploads locally stored analytics events to GATAConstant.HOST in batches. One shared instance
 * runs a background loop that sleeps for the configured interval and then reads stored events from
 * DBEventDao, which filters them by the block list when one is set. It converts up to the post
 * limit of events into JSON objects tagged with a dataType and posts them as one "content"
 * parameter. On success the posted rows are deleted and the rest of the list is sent as the next
 * batch; on failure the rows stay stored for the next cycle. pause and resume flip the loop flag,
 * while uploadImmediately and uploadAll send without waiting for the interval.
 */
package com.quadatix.android.gatasdkbase.util;

import android.content.Context;
import android.util.Log;

import com.quadatix.android.gatasdkbase.GATAConstant;
import com.quadatix.android.gatasdkbase.bean.BaseBean;
import com.quadatix.android.gatasdkbase.bean.CoinBean;
import com.quadatix.android.gatasdkbase.bean.ConfigBean;
import com.quadatix.android.gatasdkbase.bean.CycleBean;
import com.quadatix.android.gatasdkbase.bean.DeviceTokenBean;
import com.quadatix.android.gatasdkbase.bean.ErrBean;
import com.quadatix.android.gatasdkbase.bean.GATAEventBean;
import com.quadatix.android.gatasdkbase.bean.GATALoginBean;
import com.quadatix.android.gatasdkbase.bean.GameStartBean;
import com.quadatix.android.gatasdkbase.bean.ItemBean;
import com.quadatix.android.gatasdkbase.bean.LoginBean;
import com.quadatix.android.gatasdkbase.bean.MobaBean;
import com.quadatix.android.gatasdkbase.bean.MyEventBean;
import com.quadatix.android.gatasdkbase.bean.PingServerBean;
import com.quadatix.android.gatasdkbase.bean.RechargeBean;
import com.quadatix.android.gatasdkbase.bean.TaskBean;
import com.quadatix.android.gatasdkbase.db.DBEventDao;
import com.quadatix.android.http.HCKHttpClient;
import com.quadatix.android.http.HCKHttpResponseHandler;
import com.quadatix.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GATAUploadUtil {

	/**
	 * Shared instance created lazily by getInstall.
	 */
	private static GATAUploadUtil uploadUtil;
	/**
	 * Static guard so startUploadServer launches at most one loop; it is cleared only when that
	 * loop exits.
	 */
	private static boolean isRunning = false;
	/**
	 * Loop condition for the upload runnable; pause clears it, and the loop exits after finishing
	 * its current sleep and upload pass.
	 */
	private boolean load = true;
	private DBEventDao dao;
	/**
	 * Shared HTTP client, created on getInstall's first call or lazily in post if still null.
	 */
	private static HCKHttpClient client;
	private Context mContext;
	/**
	 * Batch size, refreshed from the post limit in each selectData; onSuccess reads it to know how
	 * many leading rows the batch covered.
	 */
	private static int countPerTime = 20;


	/**
	 * A null URL drops the request without calling the handler.
	 */
	public void post(String urlString, RequestParams params,
			HCKHttpResponseHandler res) {
		if (urlString != null) {
			if (client == null){
				client = new HCKHttpClient();
			}
			client.post(urlString, params, res);
		}
	}
	
	public synchronized static GATAUploadUtil getInstall() {
		if (uploadUtil == null) {
			uploadUtil = new GATAUploadUtil();
			client = new HCKHttpClient();
		}
		return uploadUtil;
	}

	/**
	 * Stores the context for later DAO lookups and submits the loop only when none is running; a
	 * second call while it runs only logs.
	 */
	public void startUploadServer(final Context context) {

		GATALogUtil.d("GAEASDK", "start upload server");
		mContext = context;
		dao = DBEventDao.getinstall(mContext);

		Runnable uploadRunnable = new Runnable() {

			@Override
			public void run() {
				
				// The sleep comes first, so the first upload happens one interval after start; an
				// interrupted sleep is logged and the upload still runs.
				while (load) {
					try {
						GATALogUtil.d("GAEASDK", "upload interval : " + ConfigBean.getInstance().getUploadAllInterval());
						Thread.sleep(ConfigBean.getInstance().getUploadAllInterval());
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					selectAndUploadData();
				}

				// After a pause lets the loop end, resume alone does not restart it;
				// startUploadServer must be called again.
				isRunning = false;
			}
		};

		if (!isRunning){
			isRunning  = true;
			GATATaskServerUtil.getTaskServerInstall().task(uploadRunnable);
		}else{
			GATALogUtil.d("GAEASDK", "upload server is running");
		}

	}
	
	private void selectAndUploadData(){
		List<GATAEventBean> allDatas = new ArrayList<GATAEventBean>();
		ArrayList<Integer> blockDataTypes = ConfigBean.getInstance().getBlockDataType();
		// dao is null until startUploadServer or an earlier call has fetched it with mContext.
		if (dao == null) {
			dao = DBEventDao.getinstall(mContext);
		}
		if (blockDataTypes == null || blockDataTypes.size() == 0) {

			allDatas.addAll(dao.SelectAllData());
		} else {
			allDatas.addAll(dao.SelectDataByDataTypeFilter(blockDataTypes));
		}

		selectData(allDatas);
	}

	private void selectData(List<GATAEventBean> allDatas){
		if (allDatas == null || allDatas.size() == 0) {
			return;
		}

		GATALogUtil.d("GAEASDK", "selectDataSize : " + allDatas.size());
		JSONArray jsonArray = new JSONArray();
		BaseBean baseBean = null;
		// Example: 45 stored events with a limit of 20 are sent as batches of 20, 20 and 5, each
		// batch after the previous one succeeds.
		countPerTime = ConfigBean.getInstance().getPostLimit();
		for (int i = 0; i < allDatas.size() && i < countPerTime; i++) {
			GATAEventBean gaeaEventBean = allDatas.get(i);
			baseBean = null;
			int dataType = -1;

			try {
				GATALogUtil.d("GAEASDK", "getDataType : " + gaeaEventBean.getDataType());
				// Several codes share a bean class; codes 7 and 8 are sent as dataType 6, and
				// unknown codes such as 2 or 9 add no JSON but still count toward the batch and
				// are deleted on success.
				switch (gaeaEventBean.getDataType()) {
					case 0:
						baseBean = new GameStartBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 0;
						break;
					case 1:
						baseBean = new LoginBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 1;
						break;
					case 3:
						baseBean = new RechargeBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 3;
						break;
					case 4:
						baseBean = new TaskBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 4;
						break;
					case 5:
						baseBean = new TaskBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 5;
						break;
					case 6:
						baseBean = new LoginBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 6;
						break;
					case 7:
						baseBean = new LoginBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 6;
						break;
					case 8:
						baseBean = new LoginBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 6;
						break;
					case 10:
						baseBean = new MyEventBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 10;
						break;
					case 11:
						baseBean = new MobaBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 11;
						break;
					case 12:
						baseBean = new MobaBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 12;
						break;
					case 13:
						baseBean = new CoinBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 13;
						break;
					case 14:
						baseBean = new CoinBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 14;
						break;
					case 15:
						baseBean = new CoinBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 15;
						break;
					case 16:
						baseBean = new ItemBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 16;
						break;
					case 17:
						baseBean = new ItemBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 17;
						break;
					case 18:
						baseBean = new ItemBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 18;
						break;
					case 19:
						baseBean = new CycleBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 19;
						break;
					case 20:
						baseBean = new PingServerBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 20;
						break;
					case 21:
						baseBean = new GATALoginBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 21;
						break;
					case 100:
						baseBean = new DeviceTokenBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 100;
						break;
					case 400:
						baseBean = new ErrBean();
						baseBean.initBean(gaeaEventBean);
						dataType = 400;
						break;
					default:
						break;
				}
				if (baseBean != null) {
					JSONObject jsonObject = new JSONObject(baseBean.getjson());
					jsonObject.put("dataType", dataType);
					jsonArray.put(jsonObject);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				RequestParams params = new RequestParams();
				String errJson = "{\"dataType\":400,\"content\":" + JSONObject.quote(baseBean.getjson())+"}";
				params.put("content", errJson);
				post(GATAConstant.HOST, params, new HCKHttpResponseHandler());
			}
		}

		// Posted even when the array is empty, so rows with unknown types are still removed on
		// success.
		upLoadData(allDatas, jsonArray.toString());
	}
	
	private void upLoadData(final List<GATAEventBean> updata, final String data){

		RequestParams params = new RequestParams();
		params.put("content", data);

		post(GATAConstant.HOST, params, new HCKHttpResponseHandler() {
			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				GATALogUtil.d("GAEASDK", "postJson err : " + content);
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				List<GATAEventBean> needDelDatas = new ArrayList<GATAEventBean>();

				// The first countPerTime rows match the events converted in selectData, e.g. 20 of
				// 45 are deleted and 25 remain.
				if (updata.size() >= countPerTime) {
					needDelDatas.addAll(updata.subList(0, countPerTime));
				} else {
					needDelDatas.addAll(updata);
				}

				if (dao == null) {
					dao = DBEventDao.getinstall(mContext);
				}
				// Rows leave the database only after the server reports success, so a failed post
				// resends them on the next cycle.
				dao.delAllData(needDelDatas);
				updata.removeAll(needDelDatas);

				GATALogUtil.d("GAEASDK", "postJson : " + data);
				// Each success starts the next batch from inside this callback, chaining requests
				// until the list is empty.
				if (updata.size() > 0){
					selectData(updata);
				}
				super.onSuccess(statusCode, content);
			}

			@Override
			public void onFinish(String url) {
				super.onFinish(url);
				GATALogUtil.d("GAEASDK", "postJson onFinish");
			}

		});
	}
	


	public void pause(){
		GATALogUtil.d("GAEASDK", "stop upload server");
		load = false;
	}
	
	public void resume(){
		load = true;
	}
	
	/**
	 * A dataType on the block list is skipped; the Integer comparison unboxes, so values are
	 * compared. Otherwise matching rows are sent at once.
	 */
	public void uploadImmediately(Context context, int dataType, int action){
		DBEventDao dao = DBEventDao.getinstall(context);
		ArrayList<Integer> blockDataTypes = ConfigBean.getInstance().getBlockDataType();
		if (blockDataTypes != null && blockDataTypes.size() > 0){
			boolean needBlock = false;
			for (int i = 0; i < blockDataTypes.size(); i++){
				if (blockDataTypes.get(i) == dataType){
					needBlock = true;
					break;
				}
			}
			if (needBlock){
				return;
			}
		}
		getInstall().selectData(dao.SelectDataByDataType(dataType, action));
	}
	
	
	public void uploadImmediately(Context context, int dataType){
		// Passes -1 as the action to the DAO's type-and-action query.
		uploadImmediately(context, dataType, -1);
	}
	
	public void uploadAll(){
		Log.d("GAEASDK", "uploadAll");
		// The database read runs on the calling thread.
		selectAndUploadData();
	}

}
