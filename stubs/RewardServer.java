/*
 * Stand-in for the reward server, which cannot be had here. It answers the SDK's register, balance
 * and event calls on loopback, checks every sign, and keeps its members in memory while it runs.
 *
 * java stubs/RewardServer.java [port]    (port 8080 by default, where ApiConfig points)
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RewardServer {
	/** The same secret as ApiConfig.APP_KEY. */
	static final String APP_KEY = "rewardlib-app-key";
	/** Hundredths of a dollar that NORMAL_REWARD credits; DOUBLE_REWARD credits twice as much. */
	static final int NORMAL_AMOUNT = 250;
	/** A "key": value pair of a flat JSON object. */
	static final Pattern FIELD = Pattern.compile("\"((?:[^\"\\\\]|\\\\.)*)\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)");

	static final Map<String, String> tokens = new HashMap<String, String>();
	static final Map<String, Integer> balances = new HashMap<String, Integer>();

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				byte[] reply = answer(exchange.getRequestMethod() + " " + exchange.getRequestURI().getPath(), exchange.getRequestURI().getRawQuery(), body).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
				exchange.sendResponseHeaders(200, reply.length);
				exchange.getResponseBody().write(reply);
				exchange.close();
			}
		});
		server.start();
		System.out.println("reward stand-in listening on localhost:" + port);
	}

	static synchronized String answer(String request, String query, String body) {
		Map<String, String> fields = request.startsWith("GET ") ? parseQuery(query) : parseJson(body);
		String sign = fields.remove("sign");
		if (sign == null || fields.isEmpty() || !sign.equals(sign(fields))) {
			return refuse("bad sign");
		}
		if (request.equals("POST /member")) {
			String deviceId = fields.get("device_id");
			if (deviceId == null || deviceId.isEmpty()) {
				return refuse("no device_id");
			}
			String token = tokens.get(deviceId);
			if (token == null) {
				token = UUID.randomUUID().toString();
				tokens.put(deviceId, token);
				balances.put(token, 0);
			}
			long rewardAt = System.currentTimeMillis() / 1000 + 24 * 60 * 60;
			return "{\"code\":1,\"is_open\":true,\"token\":\"" + token + "\",\"reward_at\":" + rewardAt + "}";
		}
		Integer balance = balances.get(fields.get("token"));
		if (balance == null) {
			return refuse("unknown token");
		}
		if (request.equals("GET /member")) {
			return "{\"code\":1,\"gold_coin\":" + balance + "}";
		}
		if (request.equals("POST /event")) {
			int amount;
			if ("0".equals(fields.get("reward_type"))) {
				amount = 0;
			} else if ("1".equals(fields.get("reward_type"))) {
				amount = NORMAL_AMOUNT;
			} else if ("2".equals(fields.get("reward_type"))) {
				amount = 2 * NORMAL_AMOUNT;
			} else {
				return refuse("unknown reward_type");
			}
			balances.put(fields.get("token"), balance + amount);
			return "{\"code\":1,\"event_id\":\"" + UUID.randomUUID() + "\",\"gold_coin\":" + amount + "}";
		}
		return refuse("unknown request");
	}

	static String refuse(String message) {
		return "{\"code\":0,\"msg\":\"" + message + "\"}";
	}

	/** Sorted key=value pairs joined with &, then &app_key=APP_KEY, as lowercase hex MD5. */
	static String sign(Map<String, String> fields) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> field : fields.entrySet()) {
			text.append(field.getKey()).append('=').append(field.getValue()).append('&');
		}
		text.append("app_key=").append(APP_KEY);
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8))) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	static Map<String, String> parseQuery(String query) {
		Map<String, String> fields = new TreeMap<String, String>();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			int equals = pair.indexOf('=');
			if (equals > 0) {
				fields.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	/** The fields of a flat JSON object, each value as the text that the client signed. */
	static Map<String, String> parseJson(String body) {
		Map<String, String> fields = new TreeMap<String, String>();
		Matcher matcher = FIELD.matcher(body);
		while (matcher.find()) {
			String value = matcher.group(2);
			fields.put(unescape(matcher.group(1)), value.startsWith("\"") ? unescape(value.substring(1, value.length() - 1)) : value);
		}
		return fields;
	}

	static String unescape(String text) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c != '\\' || i + 1 == text.length()) {
				out.append(c);
				continue;
			}
			char escaped = text.charAt(++i);
			if (escaped == 'u' && i + 4 < text.length()) {
				out.append((char) Integer.parseInt(text.substring(i + 1, i + 5), 16));
				i += 4;
			} else {
				out.append(escaped == 'n' ? '\n' : escaped == 't' ? '\t' : escaped == 'r' ? '\r' : escaped == 'b' ? '\b' : escaped == 'f' ? '\f' : escaped);
			}
		}
		return out.toString();
	}
}
