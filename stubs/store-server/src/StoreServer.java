/*
 * Stand-in for the video store server that the app's store client (RequestWorker, ResponseWorker,
 * DownloadThread) talks to. JDK only (com.sun.net.httpserver), one file, no build step: run it with
 * Java 17's single-file launcher from the project root:
 *
 *     java stubs/store-server/src/StoreServer.java <port> stubs/store-server/catalog.json
 *
 * It listens on 127.0.0.1:<port> (port 0 picks a free one) and prints "LISTENING <port>" once
 * ready. The catalog (titles, genres, categories, seasons, episodes, prices, coupons, users, legal
 * text) is the JSON data file; what users do (favourites, devices, domain, coupons, orders, hidden
 * purchases) is kept in memory while it runs and is lost when it stops.
 *
 * Data file (JSON): deviceLimit, currency, currencySymbol, videoBytes (size of each made-up
 * video), subtitleFile (beside the data file); users [{userId, email, name, region, token,
 * devices}]; genres [{id, name, productTypeCode "01" movies / "02" TV}]; categories [{categoryId,
 * categoryTitle, categoryType, productTypeCode}]; products [{productId, productType ("01" film,
 * "03" series, "04" season, "05" episode), title, color (of its images), genres, categories,
 * releaseDate yyyyMMdd, runtime, studio, director, stars, synopsis, ageRating, score, formats
 * ("04" FHD, "01" HD, "02" SD), audio, captions [{languageCode, languageName}], prices {pricing
 * type: price}, originalPrices, children (seasons of a series, episodes of a season), related,
 * seasonNumber, episodeNumber, newYn, concludedYn, expectedReleaseDate, trailer, regions}];
 * coupons [{couponCode, couponName, couponTypeCode ("06" count coupon), value, productTypeCode
 * ("01" buy, "02" rent), startDate, expirationDate, regions, products, singleUse,
 * maxRedemptions, description}]; legal {eula type code: text}.
 *
 * Wire protocol (RequestWorker's javadoc): POST /{requestType} with the request Bundle as a JSON
 * object (a Parcelable argument as a nested object of its Java field names). Of the keys the
 * worker adds, user_token (the signed-in user; 401 sends it as its argument), device_id and
 * country_code are read; language_code, shop_id and channel_id are not. Reply: HTTP 200 with a
 * JSON object whose keys are the Java field names of the CommonStructure class the callers cast
 * that type to; outcomes the callers test (9001 no data, 5029 not in your country, coupon codes,
 * 4002 device limit, ...) go in that object's resultCode. A request the server can't take gets
 * {"error_code", "error_msg"}: 9998 bad body, 9999 unknown type, 4010 no known user_token where
 * one is needed.
 * GET /images/{poster|still|banner}/{productId}.png and /images/rating/{code}.png are solid-colour
 * PNGs made here; GET /media/{productId}_{attr}.mp4 (made-up bytes behind an ftyp box; trailers
 * /media/trailer{productId}.mp4) and /media/{productId}.srt (the catalog's subtitle file) honour
 * Range.
 *
 * Arguments read per type: 203 eula_typecode; 303 product_Type_Code; 304 and 309
 * productsRequest_info{categoryId, startIndex, endIndex, sortType}; 305, 315, 316 product_id;
 * 308 search_info{keyword, productTypeCode, startIndex, endIndex, sortType}; 317
 * auto_complete_keyword, product_Type_Code; 313 product_id or product_id_list, favorite_method
 * ("02" deletes, else adds); 314 start_num, end_num; 401 user_token; 406 redeem_id, product_id,
 * price_type_code; 411 domain_method ("01" join, "02" leave), domain_userid; 412
 * delete_device_uid (null = this device), old_user_id; 414 hide_purchase_product_id (ids, comma
 * separated); 502 product_id, pricing_type_code, coupon_code (a coupon the user registered); 503
 * order_id, product_id, video_attr_type_code; 3, 402, 403, 409, 513 none but the user.
 * Sort codes (sortType): 00 newest, 01 title A-Z, 02 title Z-A, 03 best rated (default), 04
 * cheapest, 05 dearest, 06 best keyword match (search default). Pages hold 32 items, numbered
 * from 1. 406 coupon result codes: 4021 unknown coupon, 4022 already redeemed by this user, 4038
 * single-use coupon taken by someone else, 4037 redemption limit reached, 4023 expired, 4035 not
 * yet valid, 4034 not offered in the user's region, 4024 not for this product, 4039 not for this
 * price type. 503: 4030 no such order of the user, 4031 not paid, 4032 quality not offered.
 *
 * No order is ever paid here: 502 answers unpaid and 503 refuses (4031) an unpaid order. The
 * orders the server starts with come from the data file's optional "orders" array [{orderId,
 * orderItemId, productId, userId, pricingType, currency, price, paid, createdAt}] (the fields of
 * an order it keeps); the shipped catalog holds none.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class StoreServer {
	static final int PAGE = 32;
	static final String TOKEN_KEY = "user_token", DEVICE_KEY = "device_id", COUNTRY_KEY = "country_code";

	final Map<String, Object> data;
	final Path dataDir;
	final int port;
	final Map<Integer, Map<String, Object>> products = new LinkedHashMap<>();
	final Map<String, User> usersByToken = new HashMap<>();
	final List<Order> orders = new ArrayList<>();
	final Map<String, Integer> couponUses = new HashMap<>();
	final Map<String, byte[]> generated = new ConcurrentHashMap<>();
	long nextOrderId = 70000001L;

	/** One account of the catalog plus what it does while the server runs. */
	static class User {
		String userId, email, token, region, name;
		final LinkedHashSet<Integer> favourites = new LinkedHashSet<>();
		final LinkedHashSet<String> devices = new LinkedHashSet<>();
		final LinkedHashSet<String> domainDevices = new LinkedHashSet<>();
		final Map<String, Object> coupons = new LinkedHashMap<>();
		final Set<Integer> hidden = new HashSet<>();
		int domainVersion;
	}

	static class Order {
		long orderId, orderItemId;
		int productId;
		String userId, pricingType, currency;
		double price;
		boolean paid;
		long createdAt;
	}

	public static void main(String[] args) throws Exception {
		if (args.length < 2) {
			System.err.println("usage: java StoreServer.java <port> <data file>");
			System.exit(2);
		}
		Path file = Path.of(args[1]).toAbsolutePath();
		Object catalog = Json.parse(Files.readString(file, StandardCharsets.UTF_8));
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
		StoreServer server = new StoreServer(map(catalog), file.getParent(), http.getAddress().getPort());
		http.createContext("/", server::handle);
		http.setExecutor(Executors.newFixedThreadPool(4));
		http.start();
		System.out.println("LISTENING " + server.port);
		System.out.flush();
	}

	StoreServer(Map<String, Object> data, Path dataDir, int port) {
		this.data = data;
		this.dataDir = dataDir;
		this.port = port;
		for (Object p : list(data.get("products"))) products.put(num(map(p), "productId"), map(p));
		for (Object u : list(data.get("users"))) {
			Map<String, Object> m = map(u);
			User user = new User();
			user.userId = str(m, "userId");
			user.email = str(m, "email");
			user.token = str(m, "token");
			user.region = str(m, "region");
			user.name = str(m, "name");
			for (Object d : list(m.get("devices"))) user.devices.add(String.valueOf(d));
			usersByToken.put(user.token, user);
		}
		for (Object o : list(data.get("orders"))) {
			Map<String, Object> m = map(o);
			Order order = new Order();
			order.orderId = parseLong(m.get("orderId"));
			order.orderItemId = parseLong(m.get("orderItemId"));
			order.productId = num(m, "productId");
			order.userId = str(m, "userId");
			order.pricingType = orDefault(str(m, "pricingType"), "01");
			order.currency = orDefault(str(m, "currency"), str(data, "currency"));
			order.price = m.get("price") == null ? 0 : ((Number) m.get("price")).doubleValue();
			order.paid = Boolean.TRUE.equals(m.get("paid"));
			order.createdAt = m.get("createdAt") == null ? System.currentTimeMillis() : parseLong(m.get("createdAt"));
			orders.add(order);
			nextOrderId = Math.max(nextOrderId, order.orderId + 1);
		}
	}

	// ---------------------------------------------------------------- HTTP

	void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			String method = ex.getRequestMethod();
			if (method.equals("POST")) {
				String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
				Map<String, Object> args;
				try {
					args = body.isBlank() ? new LinkedHashMap<>() : map(Json.parse(body));
				} catch (RuntimeException e) {
					sendJson(ex, error(9998, "Bad request body"));
					return;
				}
				Object reply;
				synchronized (this) {
					reply = request(path.substring(path.lastIndexOf('/') + 1), args, base(ex));
				}
				sendJson(ex, reply);
			} else if (method.equals("GET") || method.equals("HEAD")) {
				serveFile(ex, path);
			} else {
				send(ex, 405, "text/plain", new byte[0], null);
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			sendJson(ex, error(9000, "Server error: " + e));
		} finally {
			ex.close();
		}
	}

	String base(HttpExchange ex) {
		String host = ex.getRequestHeaders().getFirst("Host");
		return "http://" + (host == null || host.isEmpty() ? "127.0.0.1:" + port : host);
	}

	void sendJson(HttpExchange ex, Object reply) throws IOException {
		send(ex, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8), null);
	}

	void send(HttpExchange ex, int status, String type, byte[] body, String range) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		int from = 0, to = body.length - 1;
		if (range != null) {
			ex.getResponseHeaders().set("Accept-Ranges", "bytes");
			if (range.startsWith("bytes=") && !range.contains(",")) {
				String[] r = range.substring(6).trim().split("-", -1);
				try {
					if (r[0].isEmpty()) {
						from = Math.max(0, body.length - Integer.parseInt(r[1]));
					} else {
						from = Integer.parseInt(r[0]);
						if (!r[1].isEmpty()) to = Math.min(to, Integer.parseInt(r[1]));
					}
				} catch (NumberFormatException e) {
					from = body.length;
				}
				if (from >= body.length || from > to) {
					ex.getResponseHeaders().set("Content-Range", "bytes */" + body.length);
					ex.sendResponseHeaders(416, -1);
					return;
				}
				ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + body.length);
				status = 206;
			}
		}
		int length = to - from + 1;
		if (ex.getRequestMethod().equals("HEAD")) {
			ex.getResponseHeaders().set("Content-Length", String.valueOf(length));
			ex.sendResponseHeaders(status, -1);
			return;
		}
		ex.sendResponseHeaders(status, length == 0 ? -1 : length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body, from, length);
		}
	}

	void serveFile(HttpExchange ex, String path) throws IOException {
		String range = ex.getRequestHeaders().getFirst("Range");
		String[] parts = path.split("/");
		if (parts.length == 4 && parts[1].equals("images") && parts[3].endsWith(".png")) {
			byte[] png = image(parts[2], parts[3].substring(0, parts[3].length() - 4));
			if (png != null) {
				send(ex, 200, "image/png", png, null);
				return;
			}
		} else if (parts.length == 3 && parts[1].equals("media")) {
			String name = parts[2];
			if (name.endsWith(".mp4")) {
				String[] idAttr = name.substring(0, name.length() - 4).split("_");
				Integer id = parseInt(idAttr[0].replace("trailer", ""));
				if (id != null && products.containsKey(id)) {
					send(ex, 200, "video/mp4", generated.computeIfAbsent(name, k -> video(id, name)), range == null ? "" : range);
					return;
				}
			} else if (name.endsWith(".srt") && products.containsKey(parseInt(name.substring(0, name.length() - 4)))) {
				byte[] srt = Files.readAllBytes(dataDir.resolve(str(data, "subtitleFile")));
				send(ex, 200, "application/x-subrip", srt, range == null ? "" : range);
				return;
			}
		}
		send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8), null);
	}

	// ---------------------------------------------------------------- requests

	Object request(String type, Map<String, Object> a, String base) {
		User user = usersByToken.get(str(a, TOKEN_KEY));
		String device = str(a, DEVICE_KEY) == null ? "unknown-device" : str(a, DEVICE_KEY);
		switch (type) {
			case "3": return serverTime();
			case "203": return legal(a);
			case "303": return genres(a, base);
			case "304": return categoryList(a, user, base);
			case "305": return productInfo(a, user, base);
			case "308": return search(a, user, base);
			case "309": return genreList(a, user, base);
			case "315": case "316": return related(type.equals("315"), a, base);
			case "317": return autocomplete(a);
			case "401": return signIn(a, user, device, base);
			case "411": return user == null ? noUser() : domain(a, user, device);
			case "412": return removeDevice(a, device);
			case "409": return user == null ? noUser() : registerDevice(user, device);
			case "313": return user == null ? noUser() : favourite(a, user);
			case "314": return user == null ? noUser() : favourites(a, user, base);
			case "402": return user == null ? noUser() : newEpisodes(user);
			case "403": return user == null ? noUser() : history(user);
			case "406": return user == null ? noUser() : redeem(a, user);
			case "414": return user == null ? noUser() : hide(a, user);
			case "502": return user == null ? noUser() : purchase(a, user);
			case "503": return user == null ? noUser() : downloadUrl(a, user, base);
			case "513": return user == null ? noUser() : owned(user, base);
			default: return error(9999, "Unknown request type " + type);
		}
	}

	Map<String, Object> serverTime() {
		SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmmss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return obj("resultCode", 0, "serverTimestamp", f.format(new Date()));
	}

	Map<String, Object> legal(Map<String, Object> a) {
		String text = str(map(data.get("legal")), str(a, "eula_typecode"));
		return text == null ? obj("resultCode", 9001, "content", null) : obj("resultCode", 0, "content", text);
	}

	Map<String, Object> genres(Map<String, Object> a, String base) {
		String store = orDefault(str(a, "product_Type_Code"), "01");
		List<Object> items = new ArrayList<>();
		for (Object g : list(data.get("genres"))) {
			Map<String, Object> genre = map(g);
			if (!store.equals(str(genre, "productTypeCode"))) continue;
			List<Map<String, Object>> members = select(p -> inStore(p, store) && list(p.get("genres")).contains(str(genre, "id")));
			String thumb = members.isEmpty() ? null : base + "/images/poster/" + num(members.get(0), "productId") + ".png";
			items.add(obj("id", str(genre, "id"), "name", str(genre, "name"), "label", str(genre, "name"), "type", store,
					"thumbnail", thumb, "index", items.size() + 1, "count", members.size()));
		}
		if (items.isEmpty()) return obj("resultCode", 9001, "resultMessage", "No genres", "items", items);
		return obj("resultCode", 0, "resultMessage", "OK", "title", store.equals("01") ? "Movies" : "TV shows", "total", items.size(),
				"items", items);
	}

	Map<String, Object> categoryList(Map<String, Object> a, User user, String base) {
		Map<String, Object> req = map(a.get("productsRequest_info"));
		String categoryId = str(req, "categoryId");
		Map<String, Object> cat = find(list(data.get("categories")), "categoryId", categoryId);
		List<Map<String, Object>> members = cat != null
				? select(p -> list(p.get("categories")).contains(categoryId))
				: select(p -> list(p.get("genres")).contains(categoryId));
		String sortBy = sortCode(req, "03");
		sort(members, sortBy, null);
		return queryInfo(new Page(members, first(req, "startIndex", "startNum"), first(req, "endIndex", "endNum")), user, base,
				cat != null ? str(cat, "categoryTitle") : categoryId, null, sortBy);
	}

	/** 309 answers a SeasonInfo: one page of the titles of a genre. */
	Map<String, Object> genreList(Map<String, Object> a, User user, String base) {
		Map<String, Object> req = map(a.get("productsRequest_info"));
		String genreId = str(req, "categoryId");
		List<Map<String, Object>> members = select(p -> isTitle(p) && list(p.get("genres")).contains(genreId));
		sort(members, sortCode(req, "03"), null);
		Page page = new Page(members, first(req, "startIndex", "startNum"), first(req, "endIndex", "endNum"));
		return obj("resultCode", page.code(), "resultMessage", page.message(), "items", page.items(this, user, base));
	}

	Map<String, Object> search(Map<String, Object> a, User user, String base) {
		Map<String, Object> req = map(a.get("search_info"));
		String keyword = orDefault(str(req, "keyword"), "").trim().toLowerCase(Locale.ROOT);
		String store = str(req, "productTypeCode");
		List<Map<String, Object>> hits = select(p -> isTitle(p) && (store == null || inStore(p, store)) && matchScore(p, keyword) > 0);
		String sortBy = sortCode(req, "06");
		sort(hits, sortBy, keyword);
		return queryInfo(new Page(hits, first(req, "startIndex", "startNum"), first(req, "endIndex", "endNum")), user, base,
				null, str(req, "keyword"), sortBy);
	}

	Map<String, Object> queryInfo(Page page, User user, String base, String title, String keyword, String sortBy) {
		return obj("resultCode", page.code(), "resultMessage", page.message(), "title", title, "keyword", keyword, "sort", sortBy,
				"total", page.all.size(), "page", page.index(), "pageSize", PAGE, "moreFlag", page.more() ? 1 : 0,
				"items", page.items(this, user, base));
	}

	Map<String, Object> autocomplete(Map<String, Object> a) {
		String keyword = orDefault(str(a, "auto_complete_keyword"), "").trim().toLowerCase(Locale.ROOT);
		String store = str(a, "product_Type_Code");
		List<Object> titles = new ArrayList<>();
		if (!keyword.isEmpty()) {
			List<Map<String, Object>> hits = select(p -> isTitle(p) && (store == null || inStore(p, store))
					&& str(p, "title").toLowerCase(Locale.ROOT).contains(keyword));
			sort(hits, "06", keyword);
			for (Map<String, Object> p : hits) if (titles.size() < 10) titles.add(obj("keyword", str(p, "title")));
		}
		return obj("index", 0, "title", str(a, "auto_complete_keyword"), "code", store, "items", titles);
	}

	/** 305: a title with its seasons (series), episodes (season) or nothing below it (film, episode). */
	Map<String, Object> productInfo(Map<String, Object> a, User user, String base) {
		Integer id = parseInt(a.get("product_id"));
		Map<String, Object> p = id == null ? null : products.get(id);
		if (p == null) return productError(9001, "No such product");
		String country = orDefault(str(a, COUNTRY_KEY), user != null ? user.region : null);
		if (country != null && p.get("regions") != null && !list(p.get("regions")).contains(country)) {
			return productError(5029, "This title is not available in your country");
		}
		List<Object> children = new ArrayList<>();
		for (Map<String, Object> c : children(p)) children.add(contentsItem(c, user, base));
		Order paid = paidOrder(user, id);
		Map<String, Object> reply = obj("resultCode", 0, "errorMsg", null,
				"result", obj("resultCode", children.size(), "resultMessage", "OK"),
				"product", product(p, user, base),
				"seriesInfo", obj("items", children, "count", children.size()),
				"detail", obj("id", id, "productType", str(p, "productType"), "title", str(p, "title")),
				"contentInfo", obj("contentId", id, "contentName", str(p, "title"), "title", str(p, "title"),
						"contentType", str(p, "productType"), "imagePath", base + "/images/poster/" + id + ".png",
						"thumbnail", base + "/images/poster/" + id + ".png", "videoFiles", formatList(p), "prices", pricing(p)),
				"relevantProducts", relatedList(p, base));
		if (paid != null) {
			reply.put("purchase", obj("startTime", paid.createdAt, "endTime", rental(paid.pricingType) ? paid.createdAt + 48L * 3600 * 1000 : -1L,
					"purchaseType", paid.pricingType, "purchaseId", String.valueOf(paid.orderId), "purchaseState", 1));
			reply.put("purchaseInfo", obj("purchaseId", (int) (paid.orderId % Integer.MAX_VALUE), "bundleCode", paid.pricingType));
			reply.put("license", obj("licenseId", (int) (paid.orderItemId % Integer.MAX_VALUE), "licenseType", paid.pricingType,
					"rentalPeriod", rental(paid.pricingType) ? "48" : null));
		}
		return reply;
	}

	Map<String, Object> productError(int code, String msg) {
		return obj("resultCode", code, "errorMsg", msg, "result", obj("resultCode", 0, "resultMessage", msg));
	}

	/** 315: the titles the catalog lists as related; 316: other titles of the same genres. */
	Map<String, Object> related(boolean listed, Map<String, Object> a, String base) {
		Integer id = parseInt(a.get("product_id"));
		Map<String, Object> p = id == null ? null : products.get(id);
		if (p == null) return obj("resultCode", 9001, "count", 0, "items", new ArrayList<>());
		List<Map<String, Object>> picks = listed ? relatedTitles(p) : select(o -> isTitle(o) && !o.equals(p)
				&& !relatedTitles(p).contains(o) && shareGenre(o, p));
		if (!listed) sort(picks, "03", null);
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> o : picks) {
			int oid = num(o, "productId");
			items.add(obj("productId", oid, "id", oid, "productType", str(o, "productType"), "type", str(o, "productType"),
					"title", str(o, "title"), "label", str(o, "title"), "iconUrl", base + "/images/poster/" + oid + ".png",
					"order", items.size() + 1));
		}
		return obj("resultCode", items.isEmpty() ? 9001 : 0, "count", items.size(), "items", items);
	}

	Map<String, Object> signIn(Map<String, Object> a, User user, String device, String base) {
		if (user == null) return obj("resultCode", 4004, "resultMessage", "Unknown or expired user token");
		return obj("resultCode", 0, "resultMessage", "OK", "userId", user.userId,
				"domainJoinType", user.domainDevices.contains(device) ? 0 : 1,
				"hdAvailableDevice", "Y",
				"serverInfo", obj("host", "127.0.0.1", "path", "/", "port", port),
				"serviceNotices", new ArrayList<>(), "popupNotices", new ArrayList<>());
	}

	Map<String, Object> domain(Map<String, Object> a, User user, String device) {
		String method = orDefault(str(a, "domain_method"), "01");
		User owner = usersByToken.get(tokenOf(str(a, "domain_userid")));
		if (owner == null) owner = user;
		String domainId = "dom-" + owner.userId;
		Map<String, Object> reply = obj("resultMessage", "OK", "domainId", domainId, "domainServer", "drm-domain." + owner.region.toLowerCase(Locale.ROOT),
				"domainKey", domainId + "-v" + owner.domainVersion, "joinData", domainId + ":" + device,
				"domainEntries", List.of(obj("leaveData", domainId + ":" + device + ":leave")), "devices", new ArrayList<>());
		if (method.equals("02")) {
			// Leaves the domain of domain_userid (de-authorisation); the reply carries the leave data.
			if (!owner.domainDevices.remove(device)) {
				reply.put("resultCode", 4005);
				reply.put("resultMessage", "Device is not in this domain");
				return reply;
			}
			owner.domainVersion++;
			reply.put("domainKey", domainId + "-v" + owner.domainVersion);
			reply.put("resultCode", 0);
			return reply;
		}
		for (User other : usersByToken.values()) {
			if (other != user && other.domainDevices.contains(device)) {
				reply.put("resultCode", 1052);
				reply.put("resultMessage", "Device is registered to another account");
				reply.put("devices", List.of(account(other)));
				return reply;
			}
		}
		if (user.domainDevices.contains(device)) {
			reply.put("resultCode", 1051);
			reply.put("resultMessage", "Device already joined");
		} else if (user.domainDevices.size() >= num(data, "deviceLimit")) {
			reply.put("resultCode", 4002);
			reply.put("resultMessage", "Device limit reached");
		} else {
			user.domainDevices.add(device);
			reply.put("resultCode", 0);
		}
		return reply;
	}

	Map<String, Object> removeDevice(Map<String, Object> a, String device) {
		String target = str(a, "delete_device_uid") != null ? str(a, "delete_device_uid") : device;
		User owner = usersByToken.get(tokenOf(str(a, "old_user_id")));
		if (owner == null || !(owner.devices.contains(target) || owner.domainDevices.contains(target))) {
			return obj("resultCode", 4009, "resultMessage", "Device is not registered to this account");
		}
		owner.devices.remove(target);
		owner.domainDevices.remove(target);
		return obj("resultCode", 0, "resultMessage", "OK");
	}

	Map<String, Object> registerDevice(User user, String device) {
		int limit = num(data, "deviceLimit");
		if (!user.devices.contains(device)) {
			if (user.devices.size() >= limit) {
				return obj("resultCode", 4002, "resultMessage", "You can register up to " + limit + " devices", "serviceNotices", new ArrayList<>(), "popupYn", "N");
			}
			user.devices.add(device);
		}
		boolean last = user.devices.size() == limit;
		return obj("resultCode", 0, "resultMessage", "OK", "serviceNotices", new ArrayList<>(), "popupYn", last ? "Y" : "N",
				"popupMessage", last ? "This device uses the last of your " + limit + " device registrations." : null);
	}

	/** 313: favourite_method "02" deletes, anything else adds; product_id or product_id_list. */
	Map<String, Object> favourite(Map<String, Object> a, User user) {
		List<Object> ids = a.get("product_id_list") != null ? list(a.get("product_id_list")) : Collections.singletonList(a.get("product_id"));
		boolean delete = "02".equals(str(a, "favorite_method"));
		for (Object o : ids) {
			Integer id = parseInt(o);
			if (id == null || !products.containsKey(id)) return obj("resultCode", 9001, "message", "No such product");
			if (delete ? !user.favourites.contains(id) : user.favourites.contains(id)) {
				int code = delete ? 4052 : 4051;
				return obj("resultCode", code, "message", delete ? "Not a favourite" : "Already a favourite");
			}
		}
		for (Object o : ids) {
			if (delete) user.favourites.remove(parseInt(o));
			else user.favourites.add(parseInt(o));
		}
		return obj("resultCode", 0, "message", "OK");
	}

	Map<String, Object> favourites(Map<String, Object> a, User user, String base) {
		List<Map<String, Object>> items = new ArrayList<>();
		for (Integer id : user.favourites) items.add(products.get(id));
		Collections.reverse(items);
		Page page = new Page(items, num(a, "start_num"), num(a, "end_num"));
		return obj("resultCode", page.code(), "errorType", page.message(), "startNum", page.start, "endNum", page.last,
				"totalCount", items.size(), "name", user.name, "programs", page.items(this, user, base));
	}

	Map<String, Object> newEpisodes(User user) {
		List<Object> episodes = new ArrayList<>();
		for (Integer id : user.favourites) {
			Map<String, Object> series = products.get(id);
			if (!"03".equals(str(series, "productType"))) continue;
			int count = 0;
			for (Map<String, Object> season : children(series))
				for (Map<String, Object> episode : children(season)) if ("Y".equals(str(episode, "newYn"))) count++;
			if (count > 0) episodes.add(obj("productId", id, "title", str(series, "title"), "totalCount", count));
		}
		return obj("resultCode", episodes.isEmpty() ? 9001 : 0, "episodes", episodes);
	}

	Map<String, Object> history(User user) {
		List<Object> items = new ArrayList<>(user.coupons.values());
		return obj("resultCode", items.isEmpty() ? 9001 : 0, "errorType", 0, "message", items.isEmpty() ? "No coupons" : "OK",
				"totalCount", items.size(), "pageLimit", PAGE, "items", items);
	}

	Map<String, Object> redeem(Map<String, Object> a, User user) {
		String code = orDefault(str(a, "redeem_id"), "").trim();
		Map<String, Object> c = find(list(data.get("coupons")), "couponCode", code);
		int result = couponCheck(c, code, a, user);
		if (result != 0) return obj("resultCode", result, "message", couponMessage(result));
		couponUses.merge(code, 1, Integer::sum);
		user.coupons.put(code, obj("couponCode", code, "couponName", str(c, "couponName"), "couponTypeCode", str(c, "couponTypeCode"),
				"value", c.get("value"), "productTypeCode", str(c, "productTypeCode"), "expirationDate", str(c, "expirationDate"),
				"description", str(c, "description")));
		return obj("resultCode", 0, "message", "Coupon registered");
	}

	int couponCheck(Map<String, Object> c, String code, Map<String, Object> a, User user) {
		if (c == null) return 4021;
		if (user.coupons.containsKey(code)) return 4022;
		int uses = couponUses.getOrDefault(code, 0);
		if (Boolean.TRUE.equals(c.get("singleUse")) && uses > 0) return 4038;
		if (c.get("maxRedemptions") != null && uses >= num(c, "maxRedemptions")) return 4037;
		String today = new SimpleDateFormat("yyyyMMdd").format(new Date());
		if (str(c, "expirationDate") != null && today.compareTo(str(c, "expirationDate")) > 0) return 4023;
		if (str(c, "startDate") != null && today.compareTo(str(c, "startDate")) < 0) return 4035;
		if (c.get("regions") != null && !list(c.get("regions")).contains(user.region)) return 4034;
		Integer productId = parseInt(a.get("product_id"));
		if (productId != null && productId != 0 && c.get("products") != null && !list(c.get("products")).isEmpty()
				&& !list(c.get("products")).contains((long) productId)) return 4024;
		String priceType = str(a, "price_type_code");
		if (priceType != null && str(c, "productTypeCode") != null && rental(priceType) != "02".equals(str(c, "productTypeCode"))) return 4039;
		return 0;
	}

	static String couponMessage(int code) {
		switch (code) {
			case 4021: return "Unknown coupon number";
			case 4022: return "You have already registered this coupon";
			case 4038: return "This coupon has already been used";
			case 4037: return "This coupon has reached its redemption limit";
			case 4023: return "This coupon has expired";
			case 4035: return "This coupon is not valid yet";
			case 4034: return "This coupon is not offered in your region";
			case 4024: return "This coupon does not apply to this title";
			default: return "This coupon does not apply to this price type";
		}
	}

	Map<String, Object> hide(Map<String, Object> a, User user) {
		for (String s : orDefault(str(a, "hide_purchase_product_id"), "").split(",")) {
			Integer id = parseInt(s.trim());
			if (id != null) user.hidden.add(id);
		}
		return obj("resultCode", 0, "message", "OK");
	}

	Map<String, Object> owned(User user, String base) {
		List<Object> items = new ArrayList<>();
		for (Order o : orders) {
			if (o.paid && o.userId.equals(user.userId) && !user.hidden.contains(o.productId)) {
				items.add(contentsItem(products.get(o.productId), user, base));
			}
		}
		return obj("resultCode", 0, "resultMessage", "OK", "total", items.size(), "items", items);
	}

	/** 502: product_id, pricing_type_code ("01".."04"), optional coupon_code of a registered coupon. */
	Map<String, Object> purchase(Map<String, Object> a, User user) {
		Integer id = parseInt(a.get("product_id"));
		Map<String, Object> p = id == null ? null : products.get(id);
		String pricingType = orDefault(str(a, "pricing_type_code"), "01");
		Object price = p == null ? null : map(p.get("prices")).get(pricingType);
		if (price == null) return obj("id", 0, "productId", id == null ? null : String.valueOf(id));
		double amount = ((Number) price).doubleValue(), discount = 0;
		String couponCode = str(a, "coupon_code");
		Map<String, Object> coupon = map(user.coupons.get(couponCode));
		if (!coupon.isEmpty() && !"06".equals(str(coupon, "couponTypeCode"))) discount = Math.min(amount, ((Number) coupon.get("value")).doubleValue());
		if (!coupon.isEmpty() && "06".equals(str(coupon, "couponTypeCode"))) discount = amount;
		Order o = new Order();
		o.orderId = nextOrderId++;
		o.orderItemId = o.orderId * 10 + 1;
		o.productId = id;
		o.userId = user.userId;
		o.pricingType = pricingType;
		o.currency = str(data, "currency");
		o.price = amount - discount;
		o.createdAt = System.currentTimeMillis();
		orders.add(o);
		return obj("id", (int) (o.orderItemId % Integer.MAX_VALUE), "productId", String.valueOf(id), "productName", str(p, "title"),
				"purchaseType", pricingType, "quantity", 1, "currency", o.currency, "price", amount, "discount", discount, "tax", 0.0,
				"totalPrice", o.price, "paidAmount", 0.0, "country", user.region, "orderId", String.valueOf(o.orderId),
				"couponId", coupon.isEmpty() ? null : couponCode, "paymentMethod", "billing", "startTime", o.createdAt, "endTime", -1L);
	}

	Map<String, Object> downloadUrl(Map<String, Object> a, User user, String base) {
		Long orderId = parseLong(a.get("order_id"));
		Integer productId = parseInt(a.get("product_id"));
		String attr = orDefault(str(a, "video_attr_type_code"), "01");
		Order order = null;
		for (Order o : orders) if (orderId != null && o.orderId == orderId && o.userId.equals(user.userId)) order = o;
		if (order == null || productId == null || order.productId != productId) return obj("resultCode", 4030, "resultMessage", "No such order");
		if (!order.paid) return obj("resultCode", 4031, "resultMessage", "This order has not been paid");
		if (!formats(products.get(productId)).contains(attr)) return obj("resultCode", 4032, "resultMessage", "This quality is not offered");
		String name = productId + "_" + attr + ".mp4";
		return obj("resultCode", 0, "resultMessage", "OK", "contentUrl", base + "/media/" + name,
				"subtitleUrl", base + "/media/" + productId + ".srt", "couponData", "coupon:" + order.orderId + ":" + order.orderItemId + ":" + attr,
				"fileSize", (long) generated.computeIfAbsent(name, k -> video(productId, name)).length);
	}

	// ---------------------------------------------------------------- catalog helpers

	/** One page (PAGE items at most, numbers 1-based) of a sorted list. */
	static final class Page {
		final List<Map<String, Object>> all;
		final int start, last;

		Page(List<Map<String, Object>> all, int start, int end) {
			this.all = all;
			this.start = Math.max(start, 1);
			if (end < this.start || end - this.start + 1 > PAGE) end = this.start + PAGE - 1;
			this.last = Math.min(end, all.size());
		}

		int index() {
			return (start - 1) / PAGE + 1;
		}

		boolean more() {
			return last < all.size();
		}

		int code() {
			return last < start ? 9001 : 0;
		}

		String message() {
			return last < start ? "No data" : "OK";
		}

		List<Object> items(StoreServer server, User user, String base) {
			List<Object> items = new ArrayList<>();
			for (int i = start; i <= last; i++) items.add(server.contentsItem(all.get(i - 1), user, base));
			return items;
		}
	}

	/** A CommonStructure.ContentsList of a title, season or episode. */
	Map<String, Object> contentsItem(Map<String, Object> p, User user, String base) {
		int id = num(p, "productId");
		String type = str(p, "productType");
		Map<String, Object> prices = map(p.get("prices"));
		Map<String, Object> m = obj("productId", id, "id", id, "contentId", id, "productType", type, "type", type,
				"title", str(p, "title"), "name", str(p, "title"), "label", str(p, "title"),
				"thumbnail", base + "/images/poster/" + id + ".png", "imageUrl", base + "/images/still/" + id + ".png",
				"banner", base + "/images/banner/" + id + ".png",
				"ratingCode", str(p, "ageRating"), "ratingText", str(p, "ageRating"),
				"ratingUrl", str(p, "ageRating") == null ? null : base + "/images/rating/" + str(p, "ageRating") + ".png",
				"year", year(p), "originYear", year(p), "genre", genreNames(p),
				"director", str(p, "director"), "cast", join(p.get("stars")), "synopsis", str(p, "synopsis"), "description", str(p, "synopsis"),
				"duration", num(p, "runtime"), "currency", str(data, "currency"),
				"buyPrice", displayPrice(prices.get(prices.containsKey("01") ? "01" : "03")),
				"rentPrice", displayPrice(prices.get(prices.containsKey("02") ? "02" : "04")),
				"pricingList", pricing(p), "formatList", formatList(p), "resolutionList", resolutions(p),
				"newYn", orDefault(str(p, "newYn"), "N"), "allShareYn", orDefault(str(p, "allShareYn"), "Y"),
				"expectedRelease", str(p, "expectedReleaseDate"), "concludedYn", str(p, "concludedYn"),
				"trailerUrl", p.get("trailer") == Boolean.TRUE ? base + "/media/trailer" + id + ".mp4" : null);
		if ("03".equals(type)) {
			m.put("seasonNumber", children(p).size());
			int episodes = 0;
			for (Map<String, Object> s : children(p)) episodes += children(s).size();
			m.put("episodeCount", episodes);
		} else if ("04".equals(type)) {
			m.put("seasonNumber", num(p, "seasonNumber"));
			m.put("season", String.valueOf(num(p, "seasonNumber")));
			m.put("episodeCount", children(p).size());
		} else if ("05".equals(type)) {
			m.put("episodeNo", String.valueOf(num(p, "episodeNumber")));
			m.put("episodeText", "Episode " + num(p, "episodeNumber"));
		}
		Order paid = paidOrder(user, id);
		if (paid != null) m.put("rightInfo", obj("rightCount", 1, "rightType", paid.pricingType));
		return m;
	}

	/** A CommonStructure.Product: the title's detail page. */
	Map<String, Object> product(Map<String, Object> p, User user, String base) {
		Map<String, Object> m = contentsItem(p, user, base);
		for (String k : new String[] {"contentId", "ratingUrl", "originYear", "buyPrice", "rentPrice", "resolutionList", "newYn",
				"expectedRelease", "concludedYn", "seasonNumber", "episodeCount", "rightInfo", "duration"}) m.remove(k);
		int id = num(p, "productId");
		m.put("ratingImageUrl", str(p, "ageRating") == null ? null : base + "/images/rating/" + str(p, "ageRating") + ".png");
		m.put("cast", join(p.get("stars")).replace(", ", "; "));
		m.put("runtime", p.get("runtime") == null ? null : String.valueOf(num(p, "runtime")));
		m.put("studio", str(p, "studio"));
		m.put("ageRating", str(p, "ageRating"));
		m.put("audio", str(p, "audio"));
		List<Object> captions = new ArrayList<>();
		List<String> names = new ArrayList<>();
		for (Object c : list(p.get("captions"))) {
			Map<String, Object> cm = map(c);
			captions.add(obj("languageCode", str(cm, "languageCode"), "languageName", str(cm, "languageName")));
			names.add(str(cm, "languageName"));
		}
		m.put("captionList", captions);
		m.put("subtitle", String.join(", ", names));
		m.put("videoQuality", String.join(", ", resolutions(p)));
		m.put("hdmiYn", "Y");
		m.put("favoriteYn", user != null && user.favourites.contains(id) ? "Y" : "N");
		m.put("expectedReleaseDate", str(p, "expectedReleaseDate"));
		m.put("releaseDate", str(p, "releaseDate"));
		return m;
	}

	/** CommonStructure.PricingTypeList entries: 01 HD buy, 02 HD rent, 03 SD buy, 04 SD rent. */
	List<Object> pricing(Map<String, Object> p) {
		List<Object> out = new ArrayList<>();
		Map<String, Object> original = map(p.get("originalPrices"));
		for (Map.Entry<String, Object> e : map(p.get("prices")).entrySet()) {
			double price = ((Number) e.getValue()).doubleValue();
			Object was = original.get(e.getKey());
			out.add(obj("pricingType", e.getKey(), "price", price, "priceText", displayPrice(price),
					"originalPrice", was == null ? price : ((Number) was).doubleValue(), "promotionType", was == null ? 0 : 1,
					"currency", str(data, "currency"), "period", rental(e.getKey()) ? 48 : 0));
		}
		return out;
	}

	/** CommonStructure.FormatList entries: 04 full HD, 01 HD, 02 SD. */
	List<Object> formatList(Map<String, Object> p) {
		List<Object> out = new ArrayList<>();
		for (String f : formats(p)) {
			out.add(obj("formatType", f, "format", "mp4", "resolution", resolution(f), "fileSize", (long) num(data, "videoBytes")));
		}
		return out;
	}

	List<String> resolutions(Map<String, Object> p) {
		List<String> out = new ArrayList<>();
		for (String f : formats(p)) out.add(resolution(f));
		return out;
	}

	static String resolution(String format) {
		return format.equals("04") ? "1080p" : format.equals("01") ? "720p" : "480p";
	}

	Map<String, Object> relatedList(Map<String, Object> p, String base) {
		List<Object> items = new ArrayList<>();
		for (Map<String, Object> o : relatedTitles(p)) items.add(contentsItem(o, null, base));
		return obj("totalCount", items.size(), "startIndex", items.isEmpty() ? 0 : 1, "endIndex", items.size(), "contentsList", items);
	}

	List<String> formats(Map<String, Object> p) {
		List<String> out = new ArrayList<>();
		for (Object f : list(p.get("formats"))) out.add(String.valueOf(f));
		return out;
	}

	List<Map<String, Object>> children(Map<String, Object> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object id : list(p.get("children"))) if (products.get(parseInt(id)) != null) out.add(products.get(parseInt(id)));
		return out;
	}

	List<Map<String, Object>> relatedTitles(Map<String, Object> p) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Object id : list(p.get("related"))) if (products.get(parseInt(id)) != null) out.add(products.get(parseInt(id)));
		return out;
	}

	boolean shareGenre(Map<String, Object> a, Map<String, Object> b) {
		for (Object g : list(a.get("genres"))) if (list(b.get("genres")).contains(g)) return true;
		return false;
	}

	Order paidOrder(User user, int productId) {
		if (user == null) return null;
		for (Order o : orders) if (o.paid && o.productId == productId && o.userId.equals(user.userId)) return o;
		return null;
	}

	/** Movies ("01") and series ("03") are titles; seasons and episodes are reached through them. */
	static boolean isTitle(Map<String, Object> p) {
		return "01".equals(str(p, "productType")) || "03".equals(str(p, "productType"));
	}

	/** Store "01" sells movies, store "02" TV series. */
	static boolean inStore(Map<String, Object> p, String store) {
		return store.equals("01") ? "01".equals(str(p, "productType")) : "03".equals(str(p, "productType"));
	}

	List<Map<String, Object>> select(java.util.function.Predicate<Map<String, Object>> test) {
		List<Map<String, Object>> out = new ArrayList<>();
		for (Map<String, Object> p : products.values()) if (test.test(p)) out.add(p);
		return out;
	}

	void sort(List<Map<String, Object>> items, String sortBy, String keyword) {
		Comparator<Map<String, Object>> byTitle = Comparator.comparing(p -> str(p, "title").toLowerCase(Locale.ROOT));
		Comparator<Map<String, Object>> c;
		switch (sortBy) {
			case "00": c = Comparator.comparing((Map<String, Object> p) -> orDefault(str(p, "releaseDate"), "")).reversed(); break;
			case "01": c = byTitle; break;
			case "02": c = byTitle.reversed(); break;
			case "04": c = Comparator.comparingDouble(this::lowestPrice); break;
			case "05": c = Comparator.comparingDouble(this::lowestPrice).reversed(); break;
			case "06": c = Comparator.comparingInt((Map<String, Object> p) -> -matchScore(p, keyword == null ? "" : keyword)); break;
			default: c = Comparator.comparingDouble((Map<String, Object> p) -> -score(p)); break;
		}
		items.sort(c.thenComparing(byTitle));
	}

	double lowestPrice(Map<String, Object> p) {
		double low = Double.MAX_VALUE;
		for (Object v : map(p.get("prices")).values()) low = Math.min(low, ((Number) v).doubleValue());
		return low;
	}

	static double score(Map<String, Object> p) {
		return p.get("score") == null ? 0 : ((Number) p.get("score")).doubleValue();
	}

	/** 3 title starts with the keyword, 2 title contains it, 1 a star, director or studio does. */
	static int matchScore(Map<String, Object> p, String keyword) {
		String title = str(p, "title").toLowerCase(Locale.ROOT);
		if (keyword.isEmpty()) return 0;
		if (title.startsWith(keyword)) return 3;
		if (title.contains(keyword)) return 2;
		String people = (join(p.get("stars")) + "|" + orDefault(str(p, "director"), "") + "|" + orDefault(str(p, "studio"), "")).toLowerCase(Locale.ROOT);
		return people.contains(keyword) ? 1 : 0;
	}

	String genreNames(Map<String, Object> p) {
		List<String> names = new ArrayList<>();
		for (Object g : list(p.get("genres"))) {
			Map<String, Object> genre = find(list(data.get("genres")), "id", String.valueOf(g));
			if (genre != null) names.add(str(genre, "name"));
		}
		return String.join(", ", names);
	}

	String displayPrice(Object price) {
		return price == null ? null : String.format(Locale.US, "%s%.2f", orDefault(str(data, "currencySymbol"), ""), ((Number) price).doubleValue());
	}

	static String year(Map<String, Object> p) {
		String d = str(p, "releaseDate");
		return d == null || d.length() < 4 ? null : d.substring(0, 4);
	}

	static boolean rental(String pricingType) {
		return "02".equals(pricingType) || "04".equals(pricingType);
	}

	String tokenOf(String userId) {
		for (User u : usersByToken.values()) if (u.userId.equals(userId)) return u.token;
		return null;
	}

	static Map<String, Object> account(User u) {
		return obj("userId", u.userId, "email", u.email, "token", u.token, "region", u.region, "name", u.name);
	}

	static Map<String, Object> noUser() {
		return error(4010, "Sign in required");
	}

	static Map<String, Object> error(int code, String msg) {
		return obj("error_code", code, "error_msg", msg);
	}

	// ---------------------------------------------------------------- generated media

	byte[] image(String kind, String name) {
		int w, h, rgb;
		if (kind.equals("rating")) {
			w = 24;
			h = 24;
			rgb = 0x404040 | (name.hashCode() & 0x3f3f3f) << 2;
		} else {
			Map<String, Object> p = products.get(parseInt(name));
			if (p == null) return null;
			int base = Integer.parseInt(orDefault(str(p, "color"), "#808080").substring(1), 16);
			switch (kind) {
				case "poster": w = 60; h = 90; rgb = base; break;
				case "still": w = 96; h = 54; rgb = (base >> 1) & 0x7f7f7f; break;
				case "banner": w = 160; h = 40; rgb = base | 0x404040; break;
				default: return null;
			}
		}
		int width = w, height = h, colour = rgb;
		return generated.computeIfAbsent(kind + "/" + name, k -> png(width, height, colour));
	}

	static byte[] png(int w, int h, int rgb) {
		try {
			ByteArrayOutputStream raw = new ByteArrayOutputStream();
			try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
				for (int y = 0; y < h; y++) {
					z.write(0);
					for (int x = 0; x < w; x++) {
						z.write(rgb >> 16);
						z.write(rgb >> 8);
						z.write(rgb);
					}
				}
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			out.write(new byte[] {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
			chunk(out, "IHDR", new byte[] {(byte) (w >> 24), (byte) (w >> 16), (byte) (w >> 8), (byte) w,
					(byte) (h >> 24), (byte) (h >> 16), (byte) (h >> 8), (byte) h, 8, 2, 0, 0, 0});
			chunk(out, "IDAT", raw.toByteArray());
			chunk(out, "IEND", new byte[0]);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static void chunk(ByteArrayOutputStream out, String type, byte[] body) {
		byte[] t = type.getBytes(StandardCharsets.US_ASCII);
		int n = body.length;
		out.write(new byte[] {(byte) (n >> 24), (byte) (n >> 16), (byte) (n >> 8), (byte) n}, 0, 4);
		CRC32 crc = new CRC32();
		crc.update(t);
		crc.update(body);
		out.write(t, 0, 4);
		out.write(body, 0, n);
		long c = crc.getValue();
		out.write(new byte[] {(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c}, 0, 4);
	}

	/** Not a playable film: an ftyp box and an mdat box of bytes that depend on the name. */
	byte[] video(int productId, String name) {
		int size = num(data, "videoBytes");
		byte[] v = new byte[size];
		byte[] head = {0, 0, 0, 24, 'f', 't', 'y', 'p', 'i', 's', 'o', 'm', 0, 0, 2, 0, 'i', 's', 'o', 'm', 'm', 'p', '4', '1',
				(byte) ((size - 24) >> 24), (byte) ((size - 24) >> 16), (byte) ((size - 24) >> 8), (byte) (size - 24), 'm', 'd', 'a', 't'};
		System.arraycopy(head, 0, v, 0, head.length);
		int seed = name.hashCode() ^ productId;
		for (int i = head.length; i < size; i++) v[i] = (byte) ((i * 31 + seed) >> 3);
		return v;
	}

	// ---------------------------------------------------------------- small value helpers

	static Map<String, Object> obj(Object... kv) {
		Map<String, Object> m = new LinkedHashMap<>();
		for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
		return m;
	}

	@SuppressWarnings("unchecked")
	static Map<String, Object> map(Object o) {
		return o instanceof Map ? (Map<String, Object>) o : new LinkedHashMap<>();
	}

	@SuppressWarnings("unchecked")
	static List<Object> list(Object o) {
		return o instanceof List ? (List<Object>) o : new ArrayList<>();
	}

	static String str(Map<String, Object> m, String k) {
		Object v = m == null || k == null ? null : m.get(k);
		return v == null ? null : String.valueOf(v);
	}

	static int num(Map<String, Object> m, String k) {
		Integer v = parseInt(m.get(k));
		return v == null ? 0 : v;
	}

	/** The request's sort code (sortType, or sortBy), else the default. */
	static String sortCode(Map<String, Object> req, String fallback) {
		return orDefault(str(req, "sortType"), orDefault(str(req, "sortBy"), fallback));
	}

	static int first(Map<String, Object> m, String k1, String k2) {
		return m.get(k1) != null && num(m, k1) != 0 ? num(m, k1) : num(m, k2);
	}

	static Integer parseInt(Object o) {
		Long l = parseLong(o);
		return l == null ? null : (int) (long) l;
	}

	static Long parseLong(Object o) {
		if (o instanceof Number) return ((Number) o).longValue();
		try {
			return o == null ? null : (long) Double.parseDouble(String.valueOf(o).trim());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	static String orDefault(String s, String d) {
		return s == null ? d : s;
	}

	static String join(Object names) {
		List<String> out = new ArrayList<>();
		for (Object o : list(names)) out.add(String.valueOf(o));
		return String.join(", ", out);
	}

	static Map<String, Object> find(List<Object> items, String key, String value) {
		for (Object o : items) if (value != null && value.equals(str(map(o), key))) return map(o);
		return null;
	}

	/** JSON reader (to Map, List, String, Long, Double, Boolean, null) and writer; null members are left out. */
	static final class Json {
		private final String s;
		private int i;

		private Json(String s) {
			this.s = s;
		}

		static Object parse(String text) {
			Json j = new Json(text);
			Object v = j.value();
			j.space();
			if (j.i != text.length()) throw j.fail("trailing text");
			return v;
		}

		private Object value() {
			space();
			if (i >= s.length()) throw fail("unexpected end");
			char c = s.charAt(i);
			if (c == '{') {
				Map<String, Object> m = new LinkedHashMap<>();
				i++;
				space();
				if (peek('}')) return m;
				do {
					space();
					String k = string();
					space();
					expect(':');
					m.put(k, value());
					space();
				} while (peek(','));
				expect('}');
				return m;
			}
			if (c == '[') {
				List<Object> l = new ArrayList<>();
				i++;
				space();
				if (peek(']')) return l;
				do {
					l.add(value());
					space();
				} while (peek(','));
				expect(']');
				return l;
			}
			if (c == '"') return string();
			for (String word : new String[] {"true", "false", "null"}) {
				if (s.startsWith(word, i)) {
					i += word.length();
					return word.equals("null") ? null : Boolean.valueOf(word);
				}
			}
			int start = i;
			while (i < s.length() && "+-0123456789.eE".indexOf(s.charAt(i)) >= 0) i++;
			String n = s.substring(start, i);
			if (n.isEmpty()) throw fail("unexpected '" + c + "'");
			return n.matches("-?\\d+") && n.length() < 19 ? (Object) Long.parseLong(n) : (Object) Double.parseDouble(n);
		}

		private String string() {
			expect('"');
			StringBuilder b = new StringBuilder();
			while (true) {
				if (i >= s.length()) throw fail("unterminated string");
				char c = s.charAt(i++);
				if (c == '"') return b.toString();
				if (c != '\\') {
					b.append(c);
					continue;
				}
				char e = s.charAt(i++);
				switch (e) {
					case 'n': b.append('\n'); break;
					case 't': b.append('\t'); break;
					case 'r': b.append('\r'); break;
					case 'b': b.append('\b'); break;
					case 'f': b.append('\f'); break;
					case 'u': b.append((char) Integer.parseInt(s.substring(i, i + 4), 16)); i += 4; break;
					default: b.append(e);
				}
			}
		}

		private void space() {
			while (i < s.length() && Character.isWhitespace(s.charAt(i))) i++;
		}

		private boolean peek(char c) {
			if (i < s.length() && s.charAt(i) == c) {
				i++;
				return true;
			}
			return false;
		}

		private void expect(char c) {
			if (!peek(c)) throw fail("expected '" + c + "'");
		}

		private IllegalArgumentException fail(String why) {
			return new IllegalArgumentException("JSON: " + why + " at " + i);
		}

		static String write(Object v) {
			StringBuilder b = new StringBuilder();
			write(v, b);
			return b.toString();
		}

		private static void write(Object v, StringBuilder b) {
			if (v instanceof Map) {
				b.append('{');
				boolean first = true;
				for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet()) {
					if (e.getValue() == null) continue;
					if (!first) b.append(',');
					first = false;
					write(String.valueOf(e.getKey()), b);
					b.append(':');
					write(e.getValue(), b);
				}
				b.append('}');
			} else if (v instanceof Collection) {
				b.append('[');
				boolean first = true;
				for (Object o : (Collection<?>) v) {
					if (!first) b.append(',');
					first = false;
					write(o, b);
				}
				b.append(']');
			} else if (v instanceof String) {
				b.append('"');
				for (char c : ((String) v).toCharArray()) {
					if (c == '"' || c == '\\') b.append('\\').append(c);
					else if (c == '\n') b.append("\\n");
					else if (c < 0x20) b.append(String.format("\\u%04x", (int) c));
					else b.append(c);
				}
				b.append('"');
			} else {
				b.append(v);
			}
		}
	}
}
