/*
 * Stand-in for the weather feed servers the app reads (hosts *.example, paths /weer/...php), which
 * cannot be reached here. One small HTTP server on loopback answers every feed path from the
 * request and the data file weerdata.json beside it: the place nearest to lat/long, its readings
 * turned into the units and words the app reads, sun and moon for that place and day, the
 * warnings, text forecasts and radar picture. start() points the JVM's http.proxyHost and
 * http.proxyPort at it, so the app's own URLs arrive here unchanged.
 */
package feeds;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.shredzone.commons.suncalc.MoonIllumination;
import org.shredzone.commons.suncalc.MoonTimes;
import org.shredzone.commons.suncalc.SunTimes;

public final class FeedServer {

	static final ZoneId ZONE = ZoneId.of("Europe/Berlin");
	static final String[] KOMPAS = { "Nord", "NNO", "NO", "Ost", "SO", "SSO", "Sud", "SSW", "SW", "West", "NW", "NNW" };
	static final double[] KOMPAS_GRADEN = { 0, 22.5, 45, 90, 135, 157.5, 180, 202.5, 225, 270, 315, 337.5 };
	static final String[] ACHT_RICHTINGEN = { "n", "no", "o", "zo", "z", "zw", "w", "nw" };
	static final double[] BEAUFORT_GRENZEN = { 0.3, 1.6, 3.4, 5.5, 8.0, 10.8, 13.9, 17.2, 20.8, 24.5, 28.5, 32.7 };
	static final String[] REGIO_PAGINAS = { "ALLES", "NW", "NO", "W", "O", "M", "SW", "SO" };

	private final ServerSocket server;
	private final JSONObject data;

	/** One answer: status, content type and body. */
	static final class Antwoord {
		final int status;
		final String type;
		final byte[] inhoud;

		Antwoord(int status, String type, byte[] inhoud) {
			this.status = status;
			this.type = type;
			this.inhoud = inhoud;
		}

		Antwoord(int status, String tekst) {
			this(status, "text/plain; charset=utf-8", tekst.getBytes(StandardCharsets.UTF_8));
		}
	}

	private FeedServer() throws IOException, JSONException {
		// The readings are read once here and never reloaded, so every answer comes from this
		// fixed data for the life of the server; only the sun, moon and day-or-night values
		// change, following the clock in ZONE.
		try (InputStream in = FeedServer.class.getResourceAsStream("weerdata.json")) {
			data = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread luisteraar = new Thread(this::luister, "feed-stand-in");
		luisteraar.setDaemon(true);
		luisteraar.start();
	}

	/**
	 * Plain HTTP/1.1 as a proxy receives it: one request per connection, answered from the request
	 * line alone, then closed. (A request for a bare host, such as http://host.example, comes with
	 * an empty path, which the JDK's own HTTP server would refuse.)
	 */
	private void luister() {
		while (!server.isClosed()) {
			try {
				Socket verbinding = server.accept();
				Thread t = new Thread(() -> bedien(verbinding), "feed-request");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void bedien(Socket verbinding) {
		try (Socket s = verbinding) {
			BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.ISO_8859_1));
			String[] regel = in.readLine().split(" ");
			for (String kop = in.readLine(); kop != null && !kop.isEmpty(); kop = in.readLine()) {
				// The headers are read past; a POST from the app carries no body.
			}
			// Only the path and query of the proxied absolute URI choose the answer: the host and
			// the method in the request line are ignored, so every host and every method gets the
			// same reply for a given path, as one server stands in for all the feed hosts.
			Antwoord a = behandel(URI.create(regel[1]));
			OutputStream uit = s.getOutputStream();
			uit.write(("HTTP/1.1 " + a.status + " " + (a.status == 200 ? "OK" : "Error") + "\r\nContent-Type: " + a.type
					+ "\r\nContent-Length: " + a.inhoud.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			uit.write(a.inhoud);
			uit.flush();
		} catch (IOException | RuntimeException e) {
			// The client went away; nothing to answer.
		}
	}

	/** Starts the server on a free loopback port and sends the JVM's HTTP traffic to it. */
	public static FeedServer start() {
		try {
			FeedServer feeds = new FeedServer();
			System.setProperty("http.proxyHost", "127.0.0.1");
			System.setProperty("http.proxyPort", String.valueOf(feeds.server.getLocalPort()));
			return feeds;
		} catch (IOException | JSONException e) {
			throw new IllegalStateException("feed stand-in did not start", e);
		}
	}

	public void stop() {
		try {
			server.close();
		} catch (IOException e) {
			// Already closed.
		}
	}

	Antwoord behandel(URI uri) {
		try {
			Map<String, String> q = query(uri.getRawQuery());
			switch (uri.getPath()) {
			case "/":
			case "":
				return new Antwoord(200, "ok");
			case "/weer/json-liveweer-de.php":
				return json(new JSONArray().put(liveWeer(plaats(q))).toString());
			case "/weer/de-vorhersage.php":
				return json(vorhersage(plaats(q)).toString());
			case "/weer/jsonsm.php":
				return json(new JSONArray().put(zonMaan(plaats(q), LocalDate.now(ZONE))).toString());
			case "/weer/de-warntabelle.php":
				return json(new JSONObject().put("warntabelle", warntabelle()).toString());
			case "/weer/de-weerimg.php":
			case "/weer/weerimg.php":
				return pagina(q.getOrDefault("pagina", ""));
			default:
				return new Antwoord(404, "not found");
			}
		} catch (IllegalArgumentException e) {
			return new Antwoord(400, e.getMessage());
		} catch (JSONException | IOException e) {
			return new Antwoord(500, e.toString());
		}
	}

	private Antwoord pagina(String pagina) throws IOException, JSONException {
		if (pagina.equals("TekstBodyWarnungenJson")) {
			return json(new JSONObject().put("warnlage", new JSONArray().put(data.getJSONObject("warnlage"))).toString());
		} else if (pagina.equals("TekstBodyVorhersageJSON")) {
			return json(new JSONArray().put(data.getJSONObject("vorhersage")).toString());
		} else if (pagina.startsWith("TekstBeobachtungen") && pagina.endsWith("i")) {
			String regio = pagina.substring("TekstBeobachtungen".length(), pagina.length() - 1);
			if (!data.getJSONObject("wetterlage").has(regio)) {
				return new Antwoord(404, "unknown region");
			}
			JSONObject lage = new JSONObject().put("start", "Wetterlage " + regioNaam(regio))
					.put("wetterlage", data.getJSONObject("wetterlage").getString(regio))
					.put("copyright", data.getString("copyright"));
			return json(new JSONObject().put("wetterlage", new JSONArray().put(lage)).toString());
		} else if (pagina.equals("PassthroughBuienradar")) {
			return new Antwoord(200, "image/png", radarbeeld());
		} else if (pagina.matches("[A-Za-z]+")) {
			String html = "<html><body><h1>" + pagina + "</h1></body></html>";
			return new Antwoord(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}
		return new Antwoord(404, "unknown page");
	}

	/** The place nearest to the request's lat/long; a missing or unparsable one is refused. */
	JSONObject plaats(Map<String, String> q) throws JSONException {
		double lat, lon;
		try {
			lat = Double.parseDouble(q.get("lat"));
			lon = Double.parseDouble(q.get("long"));
		} catch (NullPointerException | NumberFormatException e) {
			throw new IllegalArgumentException("lat and long are required numbers");
		}
		JSONArray plaatsen = data.getJSONArray("plaatsen");
		JSONObject beste = null;
		double besteAfstand = Double.MAX_VALUE;
		for (int i = 0; i < plaatsen.length(); i++) {
			JSONObject p = plaatsen.getJSONObject(i);
			double dx = (p.getDouble("lon") - lon) * Math.cos(Math.toRadians(lat));
			double dy = p.getDouble("lat") - lat;
			double afstand = dx * dx + dy * dy;
			if (afstand < besteAfstand) {
				besteAfstand = afstand;
				beste = p;
			}
		}
		return beste;
	}

	JSONObject liveWeer(JSONObject p) throws JSONException {
		double temp = p.getDouble("temp"), wind = p.getDouble("wind"), lv = p.getDouble("lv");
		ZonedDateTime nu = ZonedDateTime.now(ZONE);
		SunTimes zon = SunTimes.compute().on(nu.toLocalDate()).timezone(ZONE).at(p.getDouble("lat"), p.getDouble("lon")).execute();
		boolean nacht = nu.isBefore(zon.getRise()) || nu.isAfter(zon.getSet());
		JSONObject o = new JSONObject()
				.put("plaats", p.getString("naam"))
				.put("samenv", p.getString("samenv"))
				.put("temp", rond(temp))
				.put("gtemp", rond(gevoelstemperatuur(temp, wind * 3.6)))
				.put("windr", KOMPAS[dichtsbij(KOMPAS_GRADEN, p.getDouble("richting"))])
				.put("winds", String.valueOf(beaufort(wind)))
				.put("windk", rond(wind * 1.943844))
				.put("windkmh", String.format(Locale.ROOT, "%.1f", wind * 3.6))
				.put("windms", String.format(Locale.ROOT, "%.1f", wind))
				.put("lv", Math.round(lv) + "%")
				.put("luchtd", Math.round(p.getDouble("luchtdruk")))
				.put("dauwp", rond(dauwpunt(temp, lv)))
				.put("zicht", rond(p.getDouble("zicht")))
				.put("sup", uur(zon.getRise()))
				.put("sunder", uur(zon.getSet()))
				.put("image", nacht ? nachtIcoon(p.getString("lucht")) : p.getString("lucht"))
				.put("alarm", waarschuwing(p.getString("land")) != null ? "1" : "0")
				.put("verw", p.getString("verw"));
		JSONArray dagen = p.getJSONArray("dagen");
		for (int d = 1; d <= 2; d++) {
			JSONObject dag = dagen.getJSONObject(d - 1);
			o.put("d" + d + "tmax", rond(dag.getDouble("max")))
					.put("d" + d + "tmin", rond(dag.getDouble("min")))
					.put("d" + d + "windk", String.valueOf(beaufort(dag.getDouble("wind") / 3.6)))
					.put("d" + d + "windr", ACHT_RICHTINGEN[(int) Math.round(dag.getDouble("richting") / 45) % 8])
					.put("d" + d + "weer", dag.getString("lucht"));
		}
		return o;
	}

	JSONArray vorhersage(JSONObject p) throws JSONException {
		JSONArray uit = new JSONArray().put(new JSONObject().put("stadt", p.getString("naam")));
		JSONArray dagen = p.getJSONArray("dagen");
		for (int i = 0; i < dagen.length(); i++) {
			JSONObject dag = dagen.getJSONObject(i);
			uit.put(new JSONObject()
					.put("tempMinC", rond(dag.getDouble("min")))
					.put("tempMaxC", rond(dag.getDouble("max")))
					.put("winddirection", KOMPAS[dichtsbij(KOMPAS_GRADEN, dag.getDouble("richting"))])
					.put("windspeedKmph", rond(dag.getDouble("wind")))
					.put("weatherCode", weerCode(dag.getString("lucht"))));
		}
		return uit;
	}

	JSONObject zonMaan(JSONObject p, LocalDate dag) throws JSONException {
		double lat = p.getDouble("lat"), lon = p.getDouble("lon");
		SunTimes zon = SunTimes.compute().on(dag).timezone(ZONE).at(lat, lon).execute();
		MoonTimes maan = MoonTimes.compute().on(dag).timezone(ZONE).at(lat, lon).oneDay().execute();
		MoonIllumination licht = MoonIllumination.compute().on(dag.atTime(12, 0).atZone(ZONE)).at(lat, lon).execute();
		return new JSONObject()
				.put("plaats", p.getString("naam"))
				.put("sup", uur(zon.getRise()))
				.put("sunder", uur(zon.getSet()))
				.put("mup", uur(maan.getRise()))
				.put("mu", uur(maan.getSet()))
				.put("phase", maanfase(licht.getFraction(), licht.getPhase()))
				.put("pvisible", String.valueOf(Math.round(licht.getFraction() * 100)));
	}

	JSONArray warntabelle() throws JSONException {
		JSONArray rijen = new JSONArray();
		JSONArray w = data.getJSONArray("waarschuwingen");
		for (int i = 0; i < w.length(); i++) {
			JSONObject r = w.getJSONObject(i);
			rijen.put(new JSONObject().put("station", r.getString("station")).put("grafik", r.getString("land"))
					.put("kop", r.getString("kop")).put("waarneming", r.getString("waarneming")));
		}
		return rijen;
	}

	JSONObject waarschuwing(String land) throws JSONException {
		JSONArray w = data.getJSONArray("waarschuwingen");
		for (int i = 0; i < w.length(); i++) {
			if (w.getJSONObject(i).getString("land").equals(land)) {
				return w.getJSONObject(i);
			}
		}
		return null;
	}

	/** A map of Germany with rain and snow echoes at the places where it falls now. */
	byte[] radarbeeld() throws IOException, JSONException {
		BufferedImage beeld = new BufferedImage(180, 220, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = beeld.createGraphics();
		g.setColor(new Color(20, 40, 20));
		g.fillRect(0, 0, 180, 220);
		JSONArray plaatsen = data.getJSONArray("plaatsen");
		for (int i = 0; i < plaatsen.length(); i++) {
			JSONObject p = plaatsen.getJSONObject(i);
			String lucht = p.getString("lucht");
			Color echo = lucht.equals("regen") || lucht.equals("buien") ? new Color(40, 120, 255)
					: lucht.equals("sneeuw") ? Color.WHITE : lucht.equals("bliksem") || lucht.equals("hagel") ? Color.RED : null;
			if (echo != null) {
				int x = (int) ((p.getDouble("lon") - 5.8) / 9.4 * 180), y = (int) ((55.1 - p.getDouble("lat")) / 7.8 * 220);
				g.setColor(echo);
				g.fillOval(x - 12, y - 12, 24, 24);
			}
		}
		g.dispose();
		ByteArrayOutputStream uit = new ByteArrayOutputStream();
		ImageIO.write(beeld, "png", uit);
		return uit.toByteArray();
	}

	static int beaufort(double ms) {
		int bft = 0;
		while (bft < BEAUFORT_GRENZEN.length && ms >= BEAUFORT_GRENZEN[bft]) {
			bft++;
		}
		return bft;
	}

	static int dichtsbij(double[] graden, double richting) {
		int beste = 0;
		double besteVerschil = 360;
		for (int i = 0; i < graden.length; i++) {
			double verschil = Math.abs(((richting - graden[i]) % 360 + 540) % 360 - 180);
			if (verschil < besteVerschil) {
				besteVerschil = verschil;
				beste = i;
			}
		}
		return beste;
	}

	/** Magnus formula. */
	static double dauwpunt(double temp, double lv) {
		double gamma = Math.log(lv / 100) + 17.62 * temp / (243.12 + temp);
		return 243.12 * gamma / (17.62 - gamma);
	}

	/** Wind chill below 10 degrees with wind above 4.8 km/h, else the air temperature. */
	static double gevoelstemperatuur(double temp, double kmh) {
		if (temp > 10 || kmh <= 4.8) {
			return temp;
		}
		double v = Math.pow(kmh, 0.16);
		return 13.12 + 0.6215 * temp - 11.37 * v + 0.3965 * temp * v;
	}

	static String nachtIcoon(String lucht) {
		switch (lucht) {
		case "zonnig":
		case "heiter":
			return "helderenacht";
		case "lichtbewolkt":
		case "halfbewolkt":
			return "nachtbewolkt";
		case "bewolkt":
		case "zwaarbewolkt":
			return "wolkennacht";
		case "mist":
			return "nachtmist";
		default:
			return lucht;
		}
	}

	/** The forecast feed's numeric weather codes. */
	static String weerCode(String lucht) {
		switch (lucht) {
		case "zonnig":
			return "113";
		case "heiter":
		case "lichtbewolkt":
		case "halfbewolkt":
			return "116";
		case "bewolkt":
			return "119";
		case "zwaarbewolkt":
			return "122";
		case "mist":
			return "248";
		case "bliksem":
			return "200";
		case "regen":
			return "353";
		case "buien":
			return "356";
		case "hagel":
			return "374";
		case "sneeuw":
			return "338";
		default:
			throw new IllegalArgumentException("no weather code for " + lucht);
		}
	}

	/** phase: -180 new moon, negative while waxing, 0 full moon. */
	static String maanfase(double fractie, double fase) {
		if (fractie <= 0.04) {
			return "Neumond";
		}
		if (fractie >= 0.96) {
			return "Vollmond";
		}
		if (fase < 0) {
			return fractie < 0.35 ? "Erstes Viertel" : fractie <= 0.65 ? "Zunehm. Halbmond" : "Zweites Viertel";
		}
		return fractie > 0.65 ? "Drittes Viertel" : fractie >= 0.35 ? "Abnehm. Halbmond" : "Letztes Viertel";
	}

	static String regioNaam(String regio) {
		String[] namen = { "Deutschland", "Nordwest", "Nordost", "West", "Ost", "Mitte", "Südwest", "Südost" };
		for (int i = 0; i < REGIO_PAGINAS.length; i++) {
			if (REGIO_PAGINAS[i].equals(regio)) {
				return namen[i];
			}
		}
		return regio;
	}

	static String rond(double waarde) {
		return String.valueOf(Math.round(waarde));
	}

	static String uur(ZonedDateTime tijd) {
		return tijd == null ? "--:--" : tijd.withZoneSameInstant(ZONE).format(DateTimeFormatter.ofPattern("HH:mm"));
	}

	static Map<String, String> query(String ruw) {
		Map<String, String> q = new HashMap<>();
		if (ruw != null) {
			for (String deel : ruw.split("&")) {
				int is = deel.indexOf('=');
				if (is > 0) {
					q.put(URLDecoder.decode(deel.substring(0, is), StandardCharsets.UTF_8),
							URLDecoder.decode(deel.substring(is + 1), StandardCharsets.UTF_8));
				}
			}
		}
		return q;
	}

	private static Antwoord json(String json) {
		return new Antwoord(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
	}
}
