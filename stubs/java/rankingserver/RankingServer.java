/*
 * Stand-in for the game's ranking web server (a game's server isn't rebuilt here): a small HTTP server on
 * 127.0.0.1 that answers POST index.php/User/<cmd> from the scores posted to it, with a PHPSESSID cookie
 * for the session. Start it for a run with: java -cp target/classes rankingserver.RankingServer 18765
 */
package rankingserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.time.DayOfWeek;
import java.time.Duration;
import java.time.LocalDate;
import java.time.ZonedDateTime;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RankingServer implements HttpHandler {
	private static final String SECRET = "SECURITY_KEY_PLACEHOLDER";
	private static final String PREFIX = "/index.php/User/";
	private static final Pattern SESSION = Pattern.compile("PHPSESSID=([^;\\s]+)");

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** The security code last issued to each session. */
	private final Map<String, String> codes = new HashMap<String, String>();
	/** Each game mode's best score of each player. */
	private final Map<String, Map<String, Integer>> standings = new HashMap<String, Map<String, Integer>>();
	private int scoresPosted;
	/** How many requests came for each command. */
	private final Map<String, Integer> requests = new HashMap<String, Integer>();

	public static void main(String[] args) throws IOException {
		new RankingServer(Integer.parseInt(args[0]));
	}

	public RankingServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext(PREFIX, this);
		server.start();
	}

	public void stop() {
		server.stop(0);
	}

	/** How many scores came with a valid security code. */
	public synchronized int scoresPosted() {
		return scoresPosted;
	}

	public synchronized int requests(String cmd) {
		return requests.getOrDefault(cmd, 0);
	}

	/** The players of a game mode, best first. */
	public synchronized List<Map.Entry<String, Integer>> standings(String gameMode) {
		Map<String, Integer> scores = standings.get(gameMode);
		List<Map.Entry<String, Integer>> ranked = new ArrayList<Map.Entry<String, Integer>>();
		if (scores != null)
			ranked.addAll(scores.entrySet());
		ranked.sort(Map.Entry.<String, Integer>comparingByValue().reversed());
		return ranked;
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		Matcher sent = SESSION.matcher(cookie == null ? "" : cookie);
		String session = sent.find() ? sent.group(1) : randomHex(16);
		exchange.getResponseHeaders().add("Set-Cookie", "PHPSESSID=" + session + "; path=/");

		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			String[] kv = pair.split("=", 2);
			if (kv.length == 2)
				form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
		}
		String answer = answer(exchange.getRequestURI().getPath().substring(PREFIX.length()), form, session);
		byte[] body = (answer == null ? "unknown command" : answer).getBytes(StandardCharsets.UTF_8);
		exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized String answer(String cmd, Map<String, String> form, String session) {
		String gameMode = form.get("gameMode");
		requests.merge(cmd, 1, Integer::sum);
		if (cmd.equals("askSecurityCode")) {
			String code = randomHex(8);
			codes.put(session, code);
			return "{\"cmd\":\"getSecurityCode\",\"code\":\"" + code + "\"}";
		} else if (cmd.equals("postScore")) {
			String code = codes.remove(session);
			boolean valid = code != null && md5(SECRET + code).equals(form.get("securityCode"));
			if (valid) {
				scoresPosted++;
				if (!standings.containsKey(gameMode))
					standings.put(gameMode, new HashMap<String, Integer>());
				Integer best = standings.get(gameMode).get(form.get("fbId"));
				int score = Integer.parseInt(form.get("score"));
				if (best == null || score > best)
					standings.get(gameMode).put(form.get("fbId"), score);
			}
			return "{\"cmd\":\"postScore\",\"result\":" + (valid ? 1 : 0) + "}";
		} else if (cmd.equals("getCurrentMedal")) {
			StringBuilder users = new StringBuilder();
			for (Map.Entry<String, Integer> player : standings(gameMode))
				users.append(users.length() == 0 ? "" : ",").append("{\"fbId\":").append(quote(player.getKey()))
						.append(",\"fbScore\":").append(player.getValue()).append("}");
			return "{\"cmd\":\"getCurrentMedal\",\"users\":[" + users + "]}";
		} else if (cmd.equals("getLeftTime")) {
			ZonedDateTime now = ZonedDateTime.now();
			LocalDate weekEnd = now.toLocalDate().with(TemporalAdjusters.next(DayOfWeek.MONDAY));
			long sec = Duration.between(now, weekEnd.atStartOfDay(now.getZone())).getSeconds();
			return "{\"cmd\":\"getLeftTime\",\"sec\":" + sec + "}";
		} else if (cmd.equals("getLastReward")) {
			List<Map.Entry<String, Integer>> ranked = standings(gameMode);
			String rewards = "";
			for (int place = 0; place < Math.min(3, ranked.size()); place++) {
				if (ranked.get(place).getKey().equals(form.get("fbId")))
					rewards = "{\"rw_no\":" + place + ",\"highestScore\":" + ranked.get(place).getValue() + "}";
			}
			return "{\"rw_no\":[" + rewards + "]}";
		}
		return null;
	}

	private String randomHex(int length) {
		byte[] bytes = new byte[length];
		random.nextBytes(bytes);
		return hex(bytes);
	}

	private static String hex(byte[] bytes) {
		StringBuilder text = new StringBuilder();
		for (byte b : bytes)
			text.append(String.format("%02x", b & 0xff));
		return text.toString();
	}

	private static String md5(String text) {
		try {
			return hex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.ISO_8859_1)));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String quote(String text) {
		return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
	}
}
