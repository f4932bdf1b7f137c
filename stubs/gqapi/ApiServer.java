// Stand-in for the app's back end (port 2337): a small HTTP server keeping its data in memory,
// seeded from the class path resource /gqapi/seed.json plus placeholder PNG objects for every
// image key the seed names. It answers the calls the app makes, in the formats the app parses,
// and keeps the object store of the OSS stand-in under /oss/<bucket>/<key>.
// Start: java -cp <classes and gson> gqapi.ApiServer [port]   (127.0.0.1, default 2337)
package gqapi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class ApiServer implements HttpHandler {
	public static final int DEFAULT_PORT = 2337;
	/** Points a sign-in adds to the user's scores. */
	public static final int SIGN_IN_SCORES = 10;
	/** Comments per page of viewStoreComment. */
	public static final int COMMENT_PAGE = 10;
	static final String WRONG_LOGIN = "username is erro/email or password";

	private static final Charset UTF8 = Charset.forName("UTF-8");
	private static final Gson GSON = new Gson();
	private static volatile ApiServer current;

	private final HttpServer server;
	private final ExecutorService executor;
	private final SecureRandom random = new SecureRandom();

	private final Map<Integer, JsonObject> users = new LinkedHashMap<Integer, JsonObject>();
	private final Map<String, Integer> tokens = new HashMap<String, Integer>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final List<JsonObject> stores = new ArrayList<JsonObject>();
	private final List<JsonObject> brands = new ArrayList<JsonObject>();
	private final List<JsonObject> promos = new ArrayList<JsonObject>();
	private final List<JsonObject> comments = new ArrayList<JsonObject>();
	private final List<JsonObject> signIns = new ArrayList<JsonObject>();
	private final List<JsonObject> feedBacks = new ArrayList<JsonObject>();
	private final Map<String, byte[]> objects = new HashMap<String, byte[]>();
	private final Map<String, String> objectTypes = new HashMap<String, String>();
	private JsonObject cities;
	private String brandUpdateDate;

	/** Starts a server with fresh seed data on 127.0.0.1:port. */
	public static ApiServer start(int port) throws IOException {
		ApiServer api = new ApiServer(port);
		api.server.start();
		current = api;
		System.out.println("[gqapi] listening on http://127.0.0.1:" + port + "/");
		return api;
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
		if (current == this) {
			current = null;
		}
	}

	/** The last verification code made for the mobile by the running server, or null. */
	public static String lastCode(String mobile) {
		ApiServer api = current;
		if (api == null) {
			return null;
		}
		synchronized (api) {
			return api.codes.get(mobile);
		}
	}

	/** The bytes the running server's object store holds under the key, or null. */
	public static byte[] object(String key) {
		ApiServer api = current;
		if (api == null) {
			return null;
		}
		synchronized (api) {
			return api.objects.get(key);
		}
	}

	public static void main(String[] args) throws IOException {
		start(args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT);
	}

	private ApiServer(int port) throws IOException {
		seed();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this);
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "gqapi");
				t.setDaemon(true);
				return t;
			}
		});
		server.setExecutor(executor);
	}

	// ---- seed -------------------------------------------------------------------------------

	private void seed() throws IOException {
		InputStream in = ApiServer.class.getResourceAsStream("/gqapi/seed.json");
		if (in == null) {
			throw new IOException("class path resource /gqapi/seed.json not found");
		}
		JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, UTF8)).getAsJsonObject();
		in.close();
		for (JsonElement e : seed.getAsJsonArray("users")) {
			users.put(e.getAsJsonObject().get("id").getAsInt(), e.getAsJsonObject());
		}
		addAll(brands, seed.getAsJsonArray("brands"));
		addAll(stores, seed.getAsJsonArray("stores"));
		addAll(promos, seed.getAsJsonArray("promos"));
		addAll(comments, seed.getAsJsonArray("comments"));
		cities = seed.getAsJsonObject("cities");
		brandUpdateDate = seed.get("brandUpdateDate").getAsString();

		List<String> keys = new ArrayList<String>();
		for (JsonObject b : brands) {
			keys.add("mapIcon/" + b.get("mapIcon").getAsString());
			keys.add("searchIcon/" + b.get("searchIcon").getAsString());
		}
		for (JsonObject s : stores) {
			for (JsonElement image : s.getAsJsonArray("images")) {
				keys.add(image.getAsString());
			}
		}
		for (JsonObject c : comments) {
			for (JsonElement image : c.getAsJsonArray("images")) {
				keys.add(image.getAsString());
			}
		}
		for (JsonObject u : users.values()) {
			if (has(u, "headImg")) {
				keys.add(u.get("headImg").getAsString());
			}
		}
		for (String key : keys) {
			objects.put(key, Png.solid(48, 48, 0x404040 | (key.hashCode() & 0xbfbfbf)));
			objectTypes.put(key, "image/png");
		}
	}

	private static void addAll(List<JsonObject> list, JsonArray array) {
		for (JsonElement e : array) {
			list.add(e.getAsJsonObject());
		}
	}

	// ---- HTTP -------------------------------------------------------------------------------

	private static final class Reply {
		final int status;
		final JsonElement body;

		Reply(int status, JsonElement body) {
			this.status = status;
			this.body = body;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			byte[] body = readAll(ex.getRequestBody());
			if (path.startsWith("/oss/")) {
				oss(ex, path.substring("/oss/".length()), body);
				return;
			}
			Map<String, String> params = new HashMap<String, String>();
			parseForm(ex.getRequestURI().getRawQuery(), params);
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.contains("application/x-www-form-urlencoded")) {
				parseForm(new String(body, UTF8), params);
			}
			Reply reply;
			try {
				synchronized (this) {
					reply = route(ex.getRequestMethod(), path.substring(1), params, new String(body, UTF8),
							ex.getRequestHeaders().getFirst("Authorization"));
				}
			} catch (RuntimeException e) {
				reply = new Reply(400, failure("bad request: " + e));
			}
			send(ex, reply.status, "application/json; charset=utf-8", GSON.toJson(reply.body).getBytes(UTF8));
		} catch (Exception e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(UTF8));
		}
	}

	private Reply route(String method, String path, Map<String, String> p, String body, String authorization) {
		Integer uid = null;
		if (authorization != null && authorization.startsWith("Bearer ")) {
			uid = tokens.get(authorization.substring("Bearer ".length()).trim());
		}
		String call = method + " " + path;
		if (call.equals("POST auth/clientAuth")) {
			JsonObject user = userByMobile(p.get("identifier"));
			if (user == null || !user.get("password").getAsString().equals(p.get("password"))) {
				return ok(failure(WRONG_LOGIN));
			}
			return ok(signedIn(user));
		} else if (call.equals("POST VerifyCode/send")) {
			String mobile = p.get("mobile");
			if (!isMobile(mobile)) {
				return ok(failure("手机号码格式不正确"));
			}
			String code = String.format(Locale.US, "%06d", random.nextInt(1000000));
			codes.put(mobile, code);
			System.out.println("[gqapi] verification code for " + mobile + ": " + code);
			return ok(success(true));
		} else if (call.equals("POST user/createClient")) {
			String error = checkCode(p);
			if (error == null && userByMobile(p.get("mobile")) != null) {
				error = "该手机号已注册";
			}
			if (error == null && isEmpty(p.get("password"))) {
				error = "密码不能为空";
			}
			if (error != null) {
				return ok(failure(error));
			}
			codes.remove(p.get("mobile"));
			return ok(signedIn(newUser(p.get("mobile"), p.get("password"))));
		} else if (call.equals("POST user/resetPassword")) {
			String error = checkCode(p);
			JsonObject user = userByMobile(p.get("mobile"));
			if (error == null && user == null) {
				error = "该手机号未注册";
			}
			if (error == null && isEmpty(p.get("password"))) {
				error = "密码不能为空";
			}
			if (error != null) {
				return ok(failure(error));
			}
			codes.remove(p.get("mobile"));
			user.addProperty("password", p.get("password"));
			return ok(success(true));
		} else if (call.equals("POST auth/validateMobile")) {
			JsonObject user = userByMobile(p.get("mobile"));
			JsonObject answer = success(user != null);
			if (user != null) {
				answer.addProperty("weixin", has(user, "openid"));
			}
			return ok(answer);
		} else if (call.equals("POST auth/weixinAuth")) {
			JsonObject user = userByOpenid(p.get("openid"));
			if (user == null || isEmpty(p.get("access_token"))) {
				return ok(failure("该微信未绑定帐号"));
			}
			return ok(signedIn(user));
		} else if (call.equals("POST user/createClientByWeixin")) {
			return ok(createClientByWeixin(p));
		} else if (call.equals("POST user/bindWeixin")) {
			if (uid == null) {
				return unauthorized();
			}
			String error = bindWeixin(users.get(uid), p.get("openid"), p.get("access_token"));
			return ok(error == null ? success(true) : failure(error));
		} else if (call.equals("GET user/unbindWeixin")) {
			if (uid == null) {
				return unauthorized();
			}
			JsonObject user = users.get(uid);
			if (!has(user, "openid")) {
				return ok(failure("未绑定微信"));
			}
			user.remove("openid");
			user.remove("access_token");
			return ok(success(true));
		} else if (call.equals("GET user/me")) {
			return uid == null ? unauthorized() : ok(publicUser(users.get(uid)));
		} else if (method.equals("PUT") && path.matches("user/\\d+")) {
			return updateUser(Integer.parseInt(path.substring("user/".length())), p);
		} else if (call.equals("POST user/changePassword")) {
			JsonObject user = userByMobile(p.get("mobile"));
			if (user == null) {
				return ok(failure("该手机号未注册"));
			}
			if (!user.get("password").getAsString().equals(p.get("password"))) {
				JsonObject error = new JsonObject();
				error.addProperty("error", "Error.Passport.Password.Wrong");
				error.addProperty("status", 403);
				return new Reply(403, error);
			}
			if (isEmpty(p.get("newPassword"))) {
				return ok(failure("密码不能为空"));
			}
			user.addProperty("password", p.get("newPassword"));
			return ok(success(true));
		} else if (call.equals("GET store/searchByAPP")) {
			String filter = value(p.get("filter"));
			String brand = filter.startsWith("brand:") ? filter.substring("brand:".length()) : "";
			return ok(searchStores(p, brand, value(p.get("keywords"))));
		} else if (call.equals("GET store/searchAroundStore")) {
			return ok(searchStores(p, value(p.get("brand")), ""));
		} else if (call.equals("GET viewStoreComment")) {
			return ok(storeComments(p));
		} else if (call.equals("POST StoreComment")) {
			return ok(newComment(JsonParser.parseString(body).getAsJsonObject(), uid));
		} else if (call.equals("GET ViewPromoDetail")) {
			List<JsonObject> list = new ArrayList<JsonObject>();
			for (JsonObject promo : promos) {
				if (promo.get("store").getAsString().equals(p.get("store"))) {
					list.add(promo);
				}
			}
			sort(list, p.get("sort"));
			return ok(toArray(list));
		} else if (call.equals("GET StoreSignIn/isSignIn")) {
			if (uid == null) {
				return unauthorized();
			}
			return ok(success(signInToday(uid, p.get("store")) != null));
		} else if (call.equals("POST StoreSignIn/create")) {
			return uid == null ? unauthorized() : ok(signIn(uid, p.get("store")));
		} else if (call.equals("POST storeFeedBack")) {
			JsonObject store = store(p.get("store"));
			if (store == null || isEmpty(p.get("content"))) {
				return ok(failure(store == null ? "店铺不存在" : "反馈内容不能为空"));
			}
			JsonObject feedBack = new JsonObject();
			feedBack.addProperty("id", nextId(feedBacks));
			feedBack.add("store", store.get("id"));
			feedBack.addProperty("content", p.get("content"));
			if (uid != null) {
				feedBack.addProperty("createdBy", uid);
			}
			stamp(feedBack);
			feedBacks.add(feedBack);
			return ok(feedBack);
		} else if (call.equals("POST feedBack")) {
			if (uid == null) {
				return unauthorized();
			}
			if (isEmpty(p.get("content"))) {
				return ok(failure("反馈内容不能为空"));
			}
			JsonObject feedBack = new JsonObject();
			feedBack.addProperty("id", nextId(feedBacks));
			feedBack.addProperty("content", p.get("content"));
			feedBack.addProperty("createdBy", uid);
			stamp(feedBack);
			feedBacks.add(feedBack);
			return ok(feedBack);
		} else if (call.equals("GET brand/findByDate")) {
			JsonObject answer = new JsonObject();
			answer.addProperty("updateDate", brandUpdateDate);
			List<JsonObject> sorted = new ArrayList<JsonObject>(brands);
			sort(sorted, "displayName");
			answer.add("data", brandUpdateDate.equals(p.get("updateDate")) ? new JsonArray() : toArray(sorted));
			return ok(answer);
		} else if (call.equals("GET city.json")) {
			return ok(cities);
		}
		JsonObject error = new JsonObject();
		error.addProperty("error", "not found: " + call);
		return new Reply(404, error);
	}

	// ---- accounts ---------------------------------------------------------------------------

	private JsonObject createClientByWeixin(Map<String, String> p) {
		String error = checkCode(p);
		if (error == null && (isEmpty(p.get("openid")) || isEmpty(p.get("access_token")))) {
			error = "微信授权信息不完整";
		}
		if (error != null) {
			return failure(error);
		}
		JsonObject user = userByMobile(p.get("mobile"));
		if (user == null) {
			if (isEmpty(p.get("password"))) {
				return failure("密码不能为空");
			}
			if (userByOpenid(p.get("openid")) != null) {
				return failure("该微信已绑定其他帐号");
			}
			user = newUser(p.get("mobile"), p.get("password"));
			String nickname = p.get("nickname");
			if (!isEmpty(nickname) && userByNickname(nickname) == null) {
				user.addProperty("nikename", nickname);
			}
			String sex = p.get("sex");
			if (!isEmpty(sex)) {
				user.addProperty("sex", "m".equals(sex) ? "男" : "f".equals(sex) ? "女" : sex);
			}
		}
		error = bindWeixin(user, p.get("openid"), p.get("access_token"));
		if (error != null) {
			return failure(error);
		}
		codes.remove(p.get("mobile"));
		return signedIn(user);
	}

	/** Binds the openid to the user; the error message, or null when bound. */
	private String bindWeixin(JsonObject user, String openid, String accessToken) {
		if (isEmpty(openid) || isEmpty(accessToken)) {
			return "微信授权信息不完整";
		}
		JsonObject owner = userByOpenid(openid);
		if (owner != null && owner != user) {
			return "该微信已绑定其他帐号";
		}
		if (has(user, "openid") && !openid.equals(user.get("openid").getAsString())) {
			return "此帐号已绑定微信";
		}
		user.addProperty("openid", openid);
		user.addProperty("access_token", accessToken);
		return null;
	}

	private Reply updateUser(int id, Map<String, String> p) {
		JsonObject user = users.get(id);
		if (user == null) {
			JsonObject error = new JsonObject();
			error.addProperty("error", "E_NOT_FOUND");
			error.addProperty("status", 404);
			return new Reply(404, error);
		}
		String mobile = p.get("mobile");
		if (mobile != null) {
			String error = checkCode(p);
			JsonObject owner = userByMobile(mobile);
			if (error == null && owner != null && owner != user) {
				error = "该手机号已注册";
			}
			if (error != null) {
				return ok(failure(error));
			}
			codes.remove(mobile);
		}
		String nickname = p.get("nikename");
		if (nickname != null) {
			JsonObject owner = userByNickname(nickname);
			if (owner != null && owner != user) {
				JsonObject rule = new JsonObject();
				rule.addProperty("rule", "unique");
				rule.addProperty("value", nickname);
				JsonArray rules = new JsonArray();
				rules.add(rule);
				JsonObject invalid = new JsonObject();
				invalid.add("nikename", rules);
				JsonObject error = new JsonObject();
				error.addProperty("error", "E_VALIDATION");
				error.addProperty("status", 400);
				error.addProperty("summary", "1 attribute is invalid");
				error.add("invalidAttributes", invalid);
				return new Reply(400, error);
			}
		}
		for (String field : new String[] {"nikename", "sex", "city", "headImg", "mobile"}) {
			if (p.get(field) != null) {
				user.addProperty(field, p.get(field));
			}
		}
		String birthDay = p.get("birthDay");
		if (birthDay != null) {
			String[] ymd = birthDay.split("T")[0].split("-");
			user.addProperty("birthDay", String.format(Locale.US, "%04d-%02d-%02dT00:00:00.000Z",
					Integer.parseInt(ymd[0]), Integer.parseInt(ymd[1]), Integer.parseInt(ymd[2])));
		}
		stampUpdate(user);
		return ok(publicUser(user));
	}

	private JsonObject newUser(String mobile, String password) {
		JsonObject user = new JsonObject();
		user.addProperty("id", nextId(users.values()));
		user.addProperty("mobile", mobile);
		user.addProperty("password", password);
		user.addProperty("scores", 0);
		stamp(user);
		users.put(user.get("id").getAsInt(), user);
		return user;
	}

	/** {success:true, token, user} with a new token for the user. */
	private JsonObject signedIn(JsonObject user) {
		String token = UUID.randomUUID().toString().replace("-", "");
		tokens.put(token, user.get("id").getAsInt());
		JsonObject answer = success(true);
		answer.addProperty("token", token);
		answer.add("user", publicUser(user));
		return answer;
	}

	/** The user as the app sees it: no password, openid or access token; passports by protocol. */
	private static JsonObject publicUser(JsonObject user) {
		JsonObject view = user.deepCopy();
		view.remove("password");
		view.remove("openid");
		view.remove("access_token");
		JsonArray passports = new JsonArray();
		passports.add(passport("local"));
		if (has(user, "openid")) {
			passports.add(passport("weixin"));
		}
		view.add("passports", passports);
		return view;
	}

	private static JsonObject passport(String protocol) {
		JsonObject passport = new JsonObject();
		passport.addProperty("protocol", protocol);
		return passport;
	}

	/** The error message for the mobile's verification code, or null when it matches. */
	private String checkCode(Map<String, String> p) {
		if (!isMobile(p.get("mobile"))) {
			return "手机号码格式不正确";
		}
		String code = codes.get(p.get("mobile"));
		return code != null && code.equals(p.get("code")) ? null : "验证码错误";
	}

	private static boolean isMobile(String mobile) {
		return mobile != null && mobile.matches("1[3-9]\\d{9}");
	}

	private JsonObject userByMobile(String mobile) {
		return userBy("mobile", mobile);
	}

	private JsonObject userByOpenid(String openid) {
		return userBy("openid", openid);
	}

	private JsonObject userByNickname(String nickname) {
		return userBy("nikename", nickname);
	}

	private JsonObject userBy(String field, String value) {
		if (isEmpty(value)) {
			return null;
		}
		for (JsonObject user : users.values()) {
			if (has(user, field) && value.equals(user.get(field).getAsString())) {
				return user;
			}
		}
		return null;
	}

	// ---- stores -----------------------------------------------------------------------------

	/** {datas:[store]} within the radius of center=lng,lat, nearest first, one page of them. */
	private JsonObject searchStores(Map<String, String> p, String brand, String keywords) {
		String[] center = p.get("center").split(",");
		double lng = Double.parseDouble(center[0].trim());
		double lat = Double.parseDouble(center[1].trim());
		double radius = Double.parseDouble(p.containsKey("radius") ? p.get("radius") : "1000");
		int page = Math.max(1, number(p.get("page"), 1));
		int limit = number(p.get("limit"), 20);
		final Map<JsonObject, Double> hits = new LinkedHashMap<JsonObject, Double>();
		for (JsonObject store : stores) {
			double d = distance(lat, lng, store.get("lat").getAsDouble(), store.get("lng").getAsDouble());
			if (d <= radius && (brand.isEmpty() || brand.equals(store.get("brand").getAsString()))
					&& matchesGender(store, keywords)) {
				hits.put(store, d);
			}
		}
		List<JsonObject> found = new ArrayList<JsonObject>(hits.keySet());
		Collections.sort(found, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				return Double.compare(hits.get(a), hits.get(b));
			}
		});
		JsonArray datas = new JsonArray();
		for (int i = (page - 1) * limit; i < found.size() && i < page * limit; i++) {
			JsonObject view = storeView(found.get(i));
			view.addProperty("distance", String.valueOf(Math.round(hits.get(found.get(i)))));
			datas.add(view);
		}
		JsonObject answer = new JsonObject();
		answer.add("datas", datas);
		return answer;
	}

	/** keywords "Man|Woman": any of them among the store's genders; empty matches every store. */
	private static boolean matchesGender(JsonObject store, String keywords) {
		if (keywords.isEmpty()) {
			return true;
		}
		for (String keyword : keywords.split("\\|")) {
			for (JsonElement gender : store.getAsJsonArray("gender")) {
				if (gender.getAsString().equals(keyword.trim())) {
					return true;
				}
			}
		}
		return false;
	}

	/** The store with its promotions and its score: the mean of its approved comments, if any. */
	private JsonObject storeView(JsonObject store) {
		JsonObject view = store.deepCopy();
		String id = store.get("id").getAsString();
		JsonArray storePromos = new JsonArray();
		for (JsonObject promo : promos) {
			if (promo.get("store").getAsString().equals(id)) {
				storePromos.add(promo);
			}
		}
		view.add("ViewPromos", storePromos);
		int sum = 0;
		int count = 0;
		for (JsonObject comment : comments) {
			if (comment.get("store").getAsString().equals(id) && "approved".equals(comment.get("status").getAsString())) {
				sum += comment.get("score").getAsInt();
				count++;
			}
		}
		if (count > 0) {
			view.addProperty("score", Math.round((float) sum / count));
		}
		return view;
	}

	private JsonObject store(String id) {
		for (JsonObject store : stores) {
			if (store.get("id").getAsString().equals(id)) {
				return store;
			}
		}
		return null;
	}

	/** Great-circle distance in metres (haversine). */
	static double distance(double lat1, double lng1, double lat2, double lng2) {
		double dLat = Math.toRadians(lat2 - lat1);
		double dLng = Math.toRadians(lng2 - lng1);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat1))
				* Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	// ---- comments and sign-ins --------------------------------------------------------------

	/** The store's comments of the status, sorted, COMMENT_PAGE of them from skip. */
	private JsonArray storeComments(Map<String, String> p) {
		List<JsonObject> list = new ArrayList<JsonObject>();
		for (JsonObject comment : comments) {
			if (comment.get("store").getAsString().equals(p.get("store"))
					&& (p.get("status") == null || p.get("status").equals(comment.get("status").getAsString()))) {
				list.add(comment);
			}
		}
		sort(list, p.containsKey("sort") ? p.get("sort") : "createdAt desc");
		int skip = number(p.get("skip"), 0);
		int limit = number(p.get("limit"), COMMENT_PAGE);
		boolean populate = value(p.get("populate")).contains("createdBy");
		JsonArray page = new JsonArray();
		for (int i = skip; i < list.size() && i < skip + limit; i++) {
			JsonObject view = list.get(i).deepCopy();
			if (populate && has(view, "createdBy") && users.containsKey(view.get("createdBy").getAsInt())) {
				view.add("createdBy", publicUser(users.get(view.get("createdBy").getAsInt())));
			}
			page.add(view);
		}
		return page;
	}

	private JsonObject newComment(JsonObject posted, Integer uid) {
		JsonObject store = has(posted, "store") ? store(posted.get("store").getAsString()) : null;
		if (store == null) {
			return failure("店铺不存在");
		}
		JsonObject comment = new JsonObject();
		comment.addProperty("id", nextId(comments));
		comment.add("store", store.get("id"));
		comment.add("images", has(posted, "images") ? posted.get("images") : new JsonArray());
		comment.addProperty("score", has(posted, "score") ? posted.get("score").getAsInt() : 0);
		comment.addProperty("content", has(posted, "content") ? posted.get("content").getAsString() : "");
		comment.addProperty("status", "pending");
		if (uid != null) {
			comment.addProperty("createdBy", uid);
		}
		stamp(comment);
		comments.add(comment);
		return comment;
	}

	private JsonObject signIn(int uid, String storeId) {
		JsonObject store = store(storeId);
		if (store == null) {
			return failure("店铺不存在");
		}
		if (signInToday(uid, storeId) != null) {
			return failure("今天已经签到过了");
		}
		JsonObject record = new JsonObject();
		record.addProperty("id", nextId(signIns));
		record.add("store", store.get("id"));
		record.addProperty("user", uid);
		record.addProperty("day", new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date()));
		stamp(record);
		signIns.add(record);
		JsonObject user = users.get(uid);
		user.addProperty("scores", user.get("scores").getAsInt() + SIGN_IN_SCORES);
		return record;
	}

	private JsonObject signInToday(int uid, String storeId) {
		String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
		for (JsonObject record : signIns) {
			if (record.get("user").getAsInt() == uid && record.get("store").getAsString().equals(storeId)
					&& record.get("day").getAsString().equals(today)) {
				return record;
			}
		}
		return null;
	}

	// ---- object store -----------------------------------------------------------------------

	/** PUT or GET of /oss/<bucket>/<key>; requests must be signed (Authorization "OSS ..." and Date). */
	private void oss(HttpExchange ex, String bucketAndKey, byte[] body) throws IOException {
		String authorization = ex.getRequestHeaders().getFirst("Authorization");
		int slash = bucketAndKey.indexOf('/');
		// Only the form of the header is checked: "OSS " with a colon, plus some Date. OSS itself
		// verifies the signature and refuses a Date too far from its clock.
		if (authorization == null || !authorization.startsWith("OSS ") || !authorization.contains(":")
				|| ex.getRequestHeaders().getFirst("Date") == null) {
			send(ex, 403, "application/xml", "<Error><Code>AccessDenied</Code></Error>".getBytes(UTF8));
			return;
		}
		if (slash < 1 || slash == bucketAndKey.length() - 1) {
			send(ex, 400, "application/xml", "<Error><Code>InvalidObjectName</Code></Error>".getBytes(UTF8));
			return;
		}
		// The bucket is dropped, so objects are keyed by the key alone and the same key in two
		// buckets is one object, whereas OSS keeps each bucket's objects apart.
		String key = bucketAndKey.substring(slash + 1);
		byte[] data;
		String type;
		synchronized (this) {
			if (ex.getRequestMethod().equals("PUT")) {
				objects.put(key, body);
				String contentType = ex.getRequestHeaders().getFirst("Content-Type");
				objectTypes.put(key, contentType == null ? "application/octet-stream" : contentType);
				// No ETag header is sent, whereas OSS returns one for every uploaded object.
				send(ex, 200, "text/plain", new byte[0]);
				return;
			}
			data = objects.get(key);
			type = objectTypes.get(key);
		}
		// Only PUT and GET are served, so a HEAD or DELETE gets 405 here, whereas OSS answers
		// both.
		if (!ex.getRequestMethod().equals("GET")) {
			send(ex, 405, "text/plain", new byte[0]);
		} else if (data == null) {
			send(ex, 404, "application/xml", ("<Error><Code>NoSuchKey</Code><Key>" + key + "</Key></Error>").getBytes(UTF8));
		} else {
			send(ex, 200, type, data);
		}
	}

	// ---- helpers ----------------------------------------------------------------------------

	private static Reply ok(JsonElement body) {
		return new Reply(200, body);
	}

	private static Reply unauthorized() {
		return new Reply(401, failure("请先登录"));
	}

	private static JsonObject success(boolean success) {
		JsonObject answer = new JsonObject();
		answer.addProperty("success", success);
		return answer;
	}

	private static JsonObject failure(String message) {
		JsonObject answer = success(false);
		answer.addProperty("message", message);
		return answer;
	}

	private static boolean has(JsonObject o, String field) {
		return o.has(field) && !o.get(field).isJsonNull();
	}

	private static boolean isEmpty(String s) {
		return s == null || s.trim().isEmpty();
	}

	private static String value(String s) {
		return s == null ? "" : s;
	}

	private static int number(String s, int fallback) {
		return isEmpty(s) ? fallback : Integer.parseInt(s.trim());
	}

	private static int nextId(Iterable<JsonObject> records) {
		int max = 0;
		for (JsonObject record : records) {
			max = Math.max(max, record.get("id").getAsInt());
		}
		return max + 1;
	}

	private static JsonArray toArray(List<JsonObject> list) {
		JsonArray array = new JsonArray();
		for (JsonObject o : list) {
			array.add(o);
		}
		return array;
	}

	/** Sorts by "field asc|desc" (ISO dates and text compare as text, numbers as numbers). */
	private static void sort(List<JsonObject> list, String sort) {
		if (isEmpty(sort)) {
			return;
		}
		final String[] parts = sort.trim().split("\\s+");
		final int direction = parts.length > 1 && parts[1].equalsIgnoreCase("desc") ? -1 : 1;
		Collections.sort(list, new Comparator<JsonObject>() {
			@Override
			public int compare(JsonObject a, JsonObject b) {
				JsonElement x = a.get(parts[0]);
				JsonElement y = b.get(parts[0]);
				if (x == null || y == null) {
					return (x == null ? 0 : 1) - (y == null ? 0 : 1);
				}
				if (x.getAsJsonPrimitive().isNumber() && y.getAsJsonPrimitive().isNumber()) {
					return direction * Double.compare(x.getAsDouble(), y.getAsDouble());
				}
				return direction * x.getAsString().compareTo(y.getAsString());
			}
		});
	}

	private static String now() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		return format.format(new Date());
	}

	private static void stamp(JsonObject record) {
		record.addProperty("createdAt", now());
		stampUpdate(record);
	}

	private static void stampUpdate(JsonObject record) {
		record.addProperty("updatedAt", now());
	}

	private static void parseForm(String form, Map<String, String> into) throws IOException {
		if (form == null || form.isEmpty()) {
			return;
		}
		for (String pair : form.split("&")) {
			int eq = pair.indexOf('=');
			String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
			into.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		for (int n; (n = in.read(buffer)) != -1; ) {
			out.write(buffer, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		OutputStream out = ex.getResponseBody();
		out.write(body);
		out.close();
	}
}
