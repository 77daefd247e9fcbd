/*
 * Stand-in for the content servers the app calls (news and calendars feeds, exam questions, the
 * exams database, lesson files, PDFs by URL, the carrier lookup): those servers can't be had here.
 * A plain file server on the JDK's com.sun.net.httpserver, on this machine's loopback, ports 80
 * (http) and 443 (https, key in stubs/server/content-server.p12). The JVM setting
 * -Djdk.net.hosts.file=stubs/hosts points the code's "...example" names at it.
 *
 * http(s)://<host>/<path> is answered from the file stubs/data/<host>/<path> (query ignored):
 * Last-Modified from the file's time, Range gives 206 with Content-Range, HEAD, gzip when the
 * client sends "Accept-Encoding: gzip", 404 for what the folder doesn't hold. The one computed
 * answer, the carrier lookup (/api/1.0/services/findCarrier?msisdn=<n>), reads the table
 * stubs/data/<host>/carriers.txt (longest matching number prefix wins).
 *
 * Tests: ContentServer.start() before, ContentServer.stop() after. By hand (from the project
 * folder, after a test-compile):
 *   java -Djdk.net.hosts.file=stubs/hosts -cp <build>/test-classes stubs.server.ContentServer [stubs/data]
 */
package stubs.server;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class ContentServer implements HttpHandler {

	public static final int HTTP_PORT = 80;
	public static final int HTTPS_PORT = 443;
	/** Password of stubs/server/content-server.p12 (also the test JVM's trust store). */
	static final String KEYSTORE_PASSWORD = "changeit";
	/** How long start() waits for the ports when another run on this machine holds them. */
	private static final long BIND_WAIT_MS = 180000;

	private static ContentServer running;

	private final File dataDir;
	private HttpServer http;
	private HttpsServer https;
	private ExecutorService executor;

	private ContentServer(File dataDir) {
		this.dataDir = dataDir;
	}

	/** Starts the server on stubs/data (relative to the working folder, the project's). */
	public static synchronized void start() throws IOException {
		start(new File(System.getProperty("stubs.data", "stubs/data")));
	}

	/** Starts the server on the given data folder; does nothing if it already runs. */
	public static synchronized void start(File dataDir) throws IOException {
		if (running != null) {
			return;
		}
		ContentServer server = new ContentServer(dataDir.getAbsoluteFile());
		server.bind();
		running = server;
	}

	/** Stops the server started by start(), freeing its ports. */
	public static synchronized void stop() {
		if (running != null) {
			running.close();
			running = null;
		}
	}

	public static synchronized boolean isRunning() {
		return running != null;
	}

	private void bind() throws IOException {
		if (!dataDir.isDirectory()) {
			throw new IOException("no data folder " + dataDir);
		}
		executor = Executors.newCachedThreadPool(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "content-server");
				t.setDaemon(true);
				return t;
			}
		});
		InetAddress loopback = InetAddress.getLoopbackAddress();
		// Ports 80/443 are shared by every run on this machine: wait while another one holds them.
		long deadline = System.currentTimeMillis() + BIND_WAIT_MS;
		while (true) {
			try {
				http = HttpServer.create(new InetSocketAddress(loopback, HTTP_PORT), 50);
				https = HttpsServer.create(new InetSocketAddress(loopback, HTTPS_PORT), 50);
				break;
			} catch (BindException e) {
				if (http != null) {
					http.stop(0);
					http = null;
				}
				if (System.currentTimeMillis() > deadline) {
					executor.shutdownNow();
					throw new IOException("ports " + HTTP_PORT + "/" + HTTPS_PORT + " stay busy", e);
				}
				try {
					Thread.sleep(250);
				} catch (InterruptedException ie) {
					executor.shutdownNow();
					throw new IOException(ie);
				}
			}
		}
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		http.createContext("/", this);
		https.createContext("/", this);
		http.setExecutor(executor);
		https.setExecutor(executor);
		http.start();
		https.start();
	}

	private void close() {
		http.stop(0);
		https.stop(0);
		executor.shutdownNow();
	}

	private SSLContext sslContext() throws IOException {
		File keystore = new File(dataDir.getParentFile(), "server/content-server.p12");
		if (!keystore.isFile()) { // a data folder elsewhere (e.g. a test's own): the project's key
			keystore = new File("stubs/server/content-server.p12");
		}
		try {
			KeyStore ks = KeyStore.getInstance("PKCS12");
			InputStream in = new FileInputStream(keystore);
			try {
				ks.load(in, KEYSTORE_PASSWORD.toCharArray());
			} finally {
				in.close();
			}
			KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			kmf.init(ks, KEYSTORE_PASSWORD.toCharArray());
			SSLContext context = SSLContext.getInstance("TLS");
			context.init(kmf.getKeyManagers(), null, null);
			// Builds the TLS tables now: a test environment may later put a security provider
			// first whose EC parameters the JDK's TLS can't set up.
			context.createSSLEngine();
			return context;
		} catch (IOException e) {
			throw e;
		} catch (Exception e) {
			throw new IOException("keystore " + keystore + ": " + e, e);
		}
	}

	public void handle(HttpExchange exchange) throws IOException {
		try {
			String method = exchange.getRequestMethod();
			boolean head = "HEAD".equals(method);
			if (!head && !"GET".equals(method)) {
				send(exchange, 405, "text/plain", "method not allowed\n", head);
				return;
			}
			String host = exchange.getRequestHeaders().getFirst("Host");
			if (host == null) {
				host = "";
			}
			host = host.toLowerCase(Locale.ROOT).replaceFirst(":\\d+$", "");
			String path = exchange.getRequestURI().getPath();
			File hostDir = new File(dataDir, host);
			if (host.length() == 0 || host.startsWith(".") || host.indexOf('/') >= 0 || !hostDir.isDirectory()) {
				send(exchange, 404, "text/plain", "not found\n", head);
				return;
			}
			if (path.endsWith("/services/findCarrier")) {
				findCarrier(exchange, hostDir, head);
				return;
			}
			File file = new File(hostDir, path).getCanonicalFile();
			if (!file.getPath().startsWith(hostDir.getCanonicalPath() + File.separator) || !file.isFile()) {
				send(exchange, 404, "text/plain", "not found\n", head);
				return;
			}
			sendFile(exchange, file, head);
		} finally {
			exchange.close();
		}
	}

	private void sendFile(HttpExchange exchange, File file, boolean head) throws IOException {
		Headers requestHeaders = exchange.getRequestHeaders();
		Headers headers = exchange.getResponseHeaders();
		long length = file.length();
		headers.set("Content-Type", contentType(file.getName()));
		headers.set("Last-Modified", httpDate(file.lastModified()));
		headers.set("Accept-Ranges", "bytes");

		String range = requestHeaders.getFirst("Range");
		if (range != null && range.startsWith("bytes=") && range.indexOf(',') < 0) {
			String spec = range.substring(6).trim();
			int dash = spec.indexOf('-');
			long first;
			long last;
			try {
				if (dash == 0) { // the last n bytes
					first = Math.max(0, length - Long.parseLong(spec.substring(1)));
					last = length - 1;
				} else {
					first = Long.parseLong(spec.substring(0, dash));
					last = dash == spec.length() - 1 ? length - 1
							: Math.min(length - 1, Long.parseLong(spec.substring(dash + 1)));
				}
			} catch (RuntimeException e) {
				first = -1;
				last = -1;
			}
			if (first < 0 || first >= length || last < first) {
				headers.set("Content-Range", "bytes */" + length);
				send(exchange, 416, "text/plain", "range not satisfiable\n", head);
				return;
			}
			headers.set("Content-Range", "bytes " + first + "-" + last + "/" + length);
			long count = last - first + 1;
			if (head) {
				headers.set("Content-Length", String.valueOf(count));
				exchange.sendResponseHeaders(206, -1);
				return;
			}
			exchange.sendResponseHeaders(206, count);
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				in.seek(first);
				copy(in, exchange.getResponseBody(), count);
			} finally {
				in.close();
			}
			return;
		}

		String acceptEncoding = requestHeaders.getFirst("Accept-Encoding");
		if (acceptEncoding != null && acceptEncoding.toLowerCase(Locale.ROOT).contains("gzip")) {
			ByteArrayOutputStream zipped = new ByteArrayOutputStream();
			GZIPOutputStream gzip = new GZIPOutputStream(zipped);
			RandomAccessFile in = new RandomAccessFile(file, "r");
			try {
				copy(in, gzip, length);
			} finally {
				in.close();
			}
			gzip.close();
			headers.set("Content-Encoding", "gzip");
			sendBytes(exchange, 200, zipped.toByteArray(), head);
			return;
		}

		if (head) {
			headers.set("Content-Length", String.valueOf(length));
			exchange.sendResponseHeaders(200, -1);
			return;
		}
		exchange.sendResponseHeaders(200, length == 0 ? -1 : length);
		RandomAccessFile in = new RandomAccessFile(file, "r");
		try {
			copy(in, exchange.getResponseBody(), length);
		} finally {
			in.close();
		}
	}

	/**
	 * Answers {"msisdn":"<n>","carrier":<id>} from carriers.txt of the host's folder, lines
	 * "<number prefix> <carrier id> <name>"; 404 when no prefix matches.
	 */
	private void findCarrier(HttpExchange exchange, File hostDir, boolean head) throws IOException {
		String msisdn = "";
		String query = exchange.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith("msisdn=")) {
					msisdn = URLDecoder.decode(pair.substring(7), "UTF-8").trim();
				}
			}
		}
		File table = new File(hostDir, "carriers.txt");
		String carrier = null;
		int matched = 0;
		if (table.isFile() && msisdn.matches("\\d+")) {
			BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(table), "UTF-8"));
			try {
				String line;
				while ((line = reader.readLine()) != null) {
					line = line.trim();
					if (line.length() == 0 || line.startsWith("#")) {
						continue;
					}
					String[] fields = line.split("\\s+");
					if (fields.length >= 2 && msisdn.startsWith(fields[0]) && fields[0].length() > matched) {
						matched = fields[0].length();
						carrier = fields[1];
					}
				}
			} finally {
				reader.close();
			}
		}
		if (carrier == null) {
			send(exchange, 404, "application/json", "{\"msisdn\":\"" + msisdn + "\",\"error\":\"carrier not found\"}", head);
		} else {
			send(exchange, 200, "application/json", "{\"msisdn\":\"" + msisdn + "\",\"carrier\":" + carrier + "}", head);
		}
	}

	private static void send(HttpExchange exchange, int code, String type, String body, boolean head) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
		sendBytes(exchange, code, body.getBytes("UTF-8"), head);
	}

	private static void sendBytes(HttpExchange exchange, int code, byte[] body, boolean head) throws IOException {
		if (head) {
			exchange.getResponseHeaders().set("Content-Length", String.valueOf(body.length));
			exchange.sendResponseHeaders(code, -1);
			return;
		}
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static void copy(RandomAccessFile in, OutputStream out, long count) throws IOException {
		byte[] buffer = new byte[16384];
		while (count > 0) {
			int n = in.read(buffer, 0, (int) Math.min(buffer.length, count));
			if (n < 0) {
				break;
			}
			out.write(buffer, 0, n);
			count -= n;
		}
		out.flush();
	}

	private static String httpDate(long millis) {
		SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		format.setTimeZone(TimeZone.getTimeZone("GMT"));
		return format.format(new Date(millis));
	}

	private static String contentType(String name) {
		String n = name.toLowerCase(Locale.ROOT);
		if (n.endsWith(".json")) return "application/json";
		if (n.endsWith(".html") || n.endsWith(".htm")) return "text/html; charset=utf-8";
		if (n.endsWith(".txt")) return "text/plain; charset=utf-8";
		if (n.endsWith(".pdf")) return "application/pdf";
		if (n.endsWith(".mp4")) return "video/mp4";
		if (n.endsWith(".png")) return "image/png";
		if (n.endsWith(".jpg") || n.endsWith(".jpeg")) return "image/jpeg";
		return "application/octet-stream";
	}

	/** By hand: serves until the process is ended (Ctrl-C). Optional argument: the data folder. */
	public static void main(String[] args) throws Exception {
		start(new File(args.length > 0 ? args[0] : System.getProperty("stubs.data", "stubs/data")));
		System.out.println("content server on loopback ports " + HTTP_PORT + "/" + HTTPS_PORT
				+ ", serving " + running.dataDir + " (Ctrl-C ends it)");
		Runtime.getRuntime().addShutdownHook(new Thread() {
			public void run() {
				ContentServer.stop();
			}
		});
		Thread.currentThread().join();
	}
}
