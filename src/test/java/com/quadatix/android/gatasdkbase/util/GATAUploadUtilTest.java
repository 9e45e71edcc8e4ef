package com.quadatix.android.gatasdkbase.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.quadatix.android.gatasdkbase.GATAAgent;
import com.quadatix.android.gatasdkbase.db.DBEventDao;

import java.io.IOException;
import java.util.TreeSet;

import org.json.JSONObject;
import org.junit.Test;

import rnr.game.thrones.kingdoms.AppCase;
import standin.StandInServer;

/**
 * The uploader: batches of the post limit, rows deleted only after a good answer, the block list.
 * An upload loop left from an earlier test may upload too, so nothing counts on who uploads.
 */
public class GATAUploadUtilTest extends AppCase {

	private DBEventDao store;

	@Override
	protected int postLimit() {
		return 2;
	}

	// Launches with the server's config loaded and an empty store
	private void start() {
		launch();
		await(() -> server.requests().toString().contains("/gata/config"));
		store = DBEventDao.getinstall(activity);
		store.delAllData(store.SelectAllData());
	}

	private void restart(int... block) throws IOException {
		server = new StandInServer(18090, 600000, postLimit(), block);
		server.start();
	}

	private void insert(int... types) {
		for (int type : types) {
			store.insertData(type, 0, "{\"mine\":1}");
		}
	}

	// The types the server received of the rows this test stored
	private String sent() throws Exception {
		TreeSet<Integer> types = new TreeSet<Integer>();
		for (JSONObject event : server.uploadedEvents()) {
			if (event.has("mine")) {
				types.add(event.getInt("dataType"));
			}
		}
		return types.toString();
	}

	@Test
	public void uploadAllPostsBatchesOfThePostLimitAndDeletesThemWithTheirUnsentTypes() throws Exception {
		start();
		insert(2, 10, 9, 1, 10);
		GATAUploadUtil.getInstall().uploadAll();
		await(() -> store.SelectAllData().isEmpty());
		for (String request : server.requests()) {
			if (request.contains("events=")) {
				assertTrue(request, Integer.parseInt(request.replaceAll(".*events=(\\d+).*", "$1")) <= 2);
			}
		}
		assertEquals("[1, 10]", sent());
	}

	@Test
	public void failedPostKeepsItsRowsUntilTheServerAnswers() throws Exception {
		start();
		server.stop();
		insert(10, 10, 10);
		GATAUploadUtil.getInstall().uploadAll();
		settle();
		assertEquals(3, store.SelectAllData().size());
		restart();
		GATAUploadUtil.getInstall().uploadAll();
		await(() -> store.SelectAllData().isEmpty());
		assertEquals("[10]", sent());
	}

	@Test
	public void blockedTypeStaysOnTheDeviceUnsent() throws Exception {
		server.stop();
		restart(10);
		start();
		GATAAgent.setEvent("tutorial");
		settle();
		insert(1);
		GATAUploadUtil.getInstall().uploadAll();
		await(() -> store.SelectAllData().size() == 1);
		assertEquals(10, store.SelectAllData().get(0).getDataType());
		for (JSONObject event : server.uploadedEvents()) {
			assertTrue(event.toString(), event.getInt("dataType") != 10);
		}
	}
}
