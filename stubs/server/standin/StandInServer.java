// Stand-in for the game's platform server (/platform/) and analytics server (/gata/), which can't be
// had here: one JDK HTTP server on 127.0.0.1 answering the wire protocol from what it is sent, with
// the game's data from stubs/server/game.json and all state in memory.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StandInServer {

	private final int port;
	private final long uploadInterval;
	private final int postLimit;
	private final int[] blockDataTypes;
	private HttpServer server;
	private ExecutorService executor;

	private String gameId;
	private String gameKey;
	private JSONArray items;

	private int nextUserId = 10001;
	private final Map<String, String> deviceUsers = new HashMap<String, String>();	// mob_id -> user_id
	private final Map<String, String> gsUsers = new HashMap<String, String>();	// gs_code -> user_id
	private final Map<String, String> tokens = new HashMap<String, String>();	// token -> user_id
	private final Map<String, Integer> adstracks = new HashMap<String, Integer>();	// game|union|action -> count
	private final List<JSONObject> uploaded = new ArrayList<JSONObject>();
	private final List<JSONObject> orders = new ArrayList<JSONObject>();
	private final List<String> requests = new ArrayList<String>();

	public StandInServer(int port, long uploadInterval, int postLimit, int... blockDataTypes) {
		this.port = port;
		this.uploadInterval = uploadInterval;
		this.postLimit = postLimit;
		this.blockDataTypes = blockDataTypes;
	}

	public void start() throws IOException {
		try {
			JSONObject game = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/game.json").toPath()), StandardCharsets.UTF_8));
			gameId = game.getString("game_id");
			gameKey = game.getString("key");
			items = game.getJSONArray("items");
		} catch (JSONException e) {
			throw new IOException(e);
		}

		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdown();
	}

	public synchronized List<JSONObject> uploadedEvents() {
		return new ArrayList<JSONObject>(uploaded);
	}

	public synchronized List<JSONObject> orders() {
		return new ArrayList<JSONObject>(orders);
	}

	public synchronized List<String> requests() {
		return new ArrayList<String>(requests);
	}

	private void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		Map<String, String> params = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		int status = 200;
		JSONObject answer;

		try {
			synchronized (this) {
				String shown;
				if (path.equals("/platform/init")) {
					answer = init(params);
					shown = show(params, "game_id");
				} else if (path.equals("/platform/login")) {
					answer = login(params);
					shown = show(params, "mob_id", "gs_code");
				} else if (path.equals("/platform/pay")) {
					answer = pay(params);
					shown = show(params, "user_id", "item_id");
				} else if (path.equals("/platform/adstrack")) {
					answer = adstrack(params);
					shown = show(params, "action", "mob_id");
				} else if (path.equals("/gata/config")) {
					answer = config();
					shown = "";
				} else if (path.startsWith("/gata/") && path.endsWith("upload")) {
					answer = upload(params);
					shown = " events=" + answer.getJSONObject("data").getInt("received");
				} else {
					status = 404;
					answer = answer(404, "not found", "");
					shown = "";
				}
				String line = "[server] " + exchange.getRequestMethod() + " " + path + shown
						+ " -> " + answer.getInt("code") + " " + answer.getString("message");
				requests.add(line);
				System.out.println(line);
			}
		} catch (JSONException e) {
			// the JDK server drops the connection
			throw new IOException(e);
		}

		byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private JSONObject init(Map<String, String> params) throws JSONException {
		if (!gameId.equals(params.get("game_id"))) {
			return answer(1001, "unknown game", "");
		}
		return answer(0, "ok", new JSONObject().put("items", items));
	}

	private JSONObject login(Map<String, String> params) throws JSONException {
		String mobId = params.get("mob_id");
		String gsCode = params.get("gs_code");
		if (!gameId.equals(params.get("product_id"))) {
			return answer(1001, "unknown game", "");
		}
		if (!md5(mobId + params.get("game_code") + gameKey).equals(params.get("sign"))) {
			return answer(1002, "sign error", "");
		}

		// One guest account per device; a bound gs_code logs in its own account
		String userId;
		String isNew = "0";
		if (gsCode != null && gsUsers.containsKey(gsCode)) {
			userId = gsUsers.get(gsCode);
		} else {
			userId = deviceUsers.get(mobId);
			if (userId == null) {
				userId = String.valueOf(nextUserId++);
				deviceUsers.put(mobId, userId);
				isNew = "1";
			}
			if (gsCode != null) {
				gsUsers.put(gsCode, userId);
			}
		}
		boolean hasGs = gsUsers.containsValue(userId);
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, userId);

		JSONObject data = new JSONObject()
				.put("user_id", userId)
				.put("is_newuser", isNew)
				.put("is_gs", hasGs ? "1" : "0")
				.put("sign", token)
				.put("need_bind", hasGs ? "0" : "1")
				.put("user_name", "user" + userId);
		return answer(0, "ok", data);
	}

	private JSONObject pay(Map<String, String> params) throws JSONException {
		String userId = params.get("user_id");
		String itemId = params.get("item_id");
		if (userId == null || !userId.equals(tokens.get(params.get("token")))) {
			return answer(1003, "invalid token", "");
		}
		String bought = new JSONObject(params.get("purchase_data")).optString("productId");
		if (findItem(itemId) == null || !itemId.equals(bought)) {
			return answer(1004, "unknown item", "");
		}

		JSONObject order = new JSONObject()
				.put("order_id", String.valueOf(900001 + orders.size()))
				.put("item_id", itemId)
				.put("user_id", userId)
				.put("server_id", params.get("server_id"));
		orders.add(order);
		return answer(0, "ok", order);
	}

	private JSONObject adstrack(Map<String, String> params) throws JSONException {
		// count: how often this game and union have sent this action
		String key = params.get("game_id") + "|" + params.get("union_id") + "|" + params.get("action");
		int count = adstracks.getOrDefault(key, 0) + 1;
		adstracks.put(key, count);
		JSONObject data = new JSONObject()
				.put("game_id", params.get("game_id"))
				.put("union_id", params.get("union_id"))
				.put("action", params.get("action"))
				.put("count", count);
		return answer(0, "ok", data);
	}

	private JSONObject config() throws JSONException {
		JSONArray block = new JSONArray();
		for (int type : blockDataTypes) {
			block.put(type);
		}
		JSONObject data = new JSONObject()
				.put("upload_interval", uploadInterval)
				.put("post_limit", postLimit)
				.put("block_data_type", block);
		return answer(0, "ok", data);
	}

	private JSONObject upload(Map<String, String> params) throws JSONException {
		JSONArray events = new JSONArray(params.get("content"));
		for (int i = 0; i < events.length(); i++) {
			uploaded.add(events.getJSONObject(i));
		}
		return answer(0, "ok", new JSONObject().put("received", events.length()));
	}

	private JSONObject findItem(String itemId) throws JSONException {
		for (int i = 0; i < items.length(); i++) {
			if (items.getJSONObject(i).getString("product_id").equals(itemId)) {
				return items.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject answer(int code, String message, Object data) throws JSONException {
		return new JSONObject().put("code", code).put("message", message).put("data", data);
	}

	private static String show(Map<String, String> params, String... names) {
		StringBuilder sb = new StringBuilder();
		for (String name : names) {
			if (params.containsKey(name)) {
				sb.append(' ').append(name).append('=').append(params.get(name));
			}
		}
		return sb.toString();
	}

	private static Map<String, String> parseForm(String body) {
		Map<String, String> params = new HashMap<String, String>();
		for (String pair : body.split("&")) {
			if (pair.isEmpty()) {
				continue;
			}
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return params;
	}

	private static String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, digest));
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
