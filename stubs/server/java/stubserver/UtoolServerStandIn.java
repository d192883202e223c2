/*
 * Stand-in for the app's server (http://utool.example), which cannot be had here. It builds
 * card_info.db and tournament.db with sqlite-jdbc from the SQL text in stubs/server/sql, serves
 * each as the single entry of a zip, writes info.txt with its own URLs, and draws a placeholder
 * picture for each card. The app reaches it only as the JVM's http proxy
 * (http.proxyHost / http.proxyPort), so it answers requests by host and path.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.sqlite.SQLiteDataSource;

public class UtoolServerStandIn {

	private static final String HOST = "utool.example";
	private static final String INFO_PATH = "/utool_db/chaostcg/info.txt";
	private static final String CARD_ZIP_PATH = "/utool_db/chaostcg/card_info.zip";
	private static final String TOURNAMENT_ZIP_PATH = "/UTool/ChaosTournament.zip";
	private static final File SQL_DIR = new File("stubs/server/sql");

	// card_info.db is built once per JVM (per class loader): the file answers the picture requests.
	private static File sCardDb;
	private static byte[] sCardZip;

	private final HttpServer mServer;
	private final List<String> mRefused = new CopyOnWriteArrayList<String>();
	private final List<String> mCutOff = new CopyOnWriteArrayList<String>();
	private volatile int mAppVersion = 0;

	private UtoolServerStandIn(HttpServer server) {
		mServer = server;
	}

	/** Starts on the address that http.proxyHost / http.proxyPort name. */
	public static UtoolServerStandIn start() throws Exception {
		System.setProperty("java.awt.headless", "true");
		buildCardDb();
		HttpServer server = HttpServer.create(new InetSocketAddress(System.getProperty("http.proxyHost"),
				Integer.parseInt(System.getProperty("http.proxyPort"))), 0);
		UtoolServerStandIn standIn = new UtoolServerStandIn(server);
		server.createContext("/", standIn::handle);
		server.start();
		return standIn;
	}

	/** Later requests whose path contains pathPart are answered 404. */
	public void refuse(String pathPart) {
		mRefused.add(pathPart);
	}

	/** Later answers whose path contains pathPart send only the first half of their body, as a file cut off midway. */
	public void cutOff(String pathPart) {
		mCutOff.add(pathPart);
	}

	/** Line 1 of info.txt, the app version the app must have at least. */
	public void setAppVersion(int v) {
		mAppVersion = v;
	}

	public void stop() {
		mServer.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		try {
			String host = exchange.getRequestURI().getHost();
			if (host == null) {
				host = exchange.getRequestHeaders().getFirst("Host");
			}
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			String type = "application/zip";
			if (HOST.equals(host) && mRefused.stream().noneMatch(path::contains)) {
				if (path.equals(INFO_PATH)) {
					body = infoText().getBytes(StandardCharsets.UTF_8);
					type = "text/plain; charset=UTF-8";
				} else if (path.equals(CARD_ZIP_PATH)) {
					body = sCardZip;
				} else if (path.equals(TOURNAMENT_ZIP_PATH)) {
					body = tournamentZip();
				} else if (path.startsWith("/images/")) {
					body = picture("http://" + HOST + path);
					type = "image/jpeg";
				}
			}
			if (body != null && mCutOff.stream().anyMatch(path::contains)) {
				body = Arrays.copyOf(body, body.length / 2);
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.getResponseHeaders().set("Content-Type", type);
				exchange.sendResponseHeaders(200, body.length);
				try (OutputStream out = exchange.getResponseBody()) {
					out.write(body);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			exchange.sendResponseHeaders(500, -1);
		} finally {
			exchange.close();
		}
	}

	private String infoText() {
		return mAppVersion + "\n"
				+ "1\n"
				+ "http://" + HOST + CARD_ZIP_PATH + "\n"
				+ "http://" + HOST + "/app\n"
				+ "<b>カードデータ（見本）</b><br />試験用サーバーのデータです。\n"
				+ "1\n";
	}

	private static synchronized void buildCardDb() throws Exception {
		if (sCardZip != null) {
			return;
		}
		File db = File.createTempFile("card_info", ".db");
		db.deleteOnExit();
		try (Connection c = open(db); Statement s = c.createStatement()) {
			s.executeUpdate(sql("card_info.sql"));
		}
		sCardZip = zip("card_info.db", db);
		sCardDb = db;
	}

	/** Built at each request, so that the dates follow the day it runs. */
	private static byte[] tournamentZip() throws Exception {
		File db = File.createTempFile("tournament", ".db");
		try {
			try (Connection c = open(db); Statement s = c.createStatement()) {
				s.executeUpdate("CREATE TEMP TABLE run_day (d TEXT)");
				try (PreparedStatement p = c.prepareStatement("INSERT INTO run_day VALUES (?)")) {
					p.setString(1, LocalDate.now().toString());
					p.executeUpdate();
				}
				s.executeUpdate(sql("tournament.sql"));
			}
			return zip("tournament.db", db);
		} finally {
			db.delete();
		}
	}

	/** A plain card-sized JPEG with one rectangle, coloured after the card_no; null for no card. */
	private static byte[] picture(String url) throws Exception {
		String cardNo = null;
		try (Connection c = open(sCardDb);
				PreparedStatement p = c.prepareStatement("SELECT card_no FROM card_list WHERE url_name = ?")) {
			p.setString(1, url);
			try (ResultSet r = p.executeQuery()) {
				if (r.next()) {
					cardNo = r.getString(1);
				}
			}
		}
		if (cardNo == null) {
			return null;
		}
		BufferedImage image = new BufferedImage(400, 558, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 558);
		g.setColor(Color.getHSBColor((cardNo.hashCode() & 0xff) / 256f, 0.6f, 0.85f));
		g.fillRect(30, 30, 340, 498);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "jpg", out);
		return out.toByteArray();
	}

	private static Connection open(File db) throws Exception {
		SQLiteDataSource source = new SQLiteDataSource();
		source.setUrl("jdbc:sqlite:" + db.getAbsolutePath());
		return source.getConnection();
	}

	private static String sql(String name) throws IOException {
		return new String(Files.readAllBytes(new File(SQL_DIR, name).toPath()), StandardCharsets.UTF_8);
	}

	private static byte[] zip(String entryName, File db) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
			zip.putNextEntry(new ZipEntry(entryName));
			zip.write(Files.readAllBytes(db.toPath()));
			zip.closeEntry();
		}
		return bytes.toByteArray();
	}
}
