// Stand-in for the LAE web service (http://<server>/LAEService.asmx, namespace
// HDTY.Phone.Android.LAE.WebService) that the app calls through ksoap2; for trying the app and for tests.
// ActiveDevice always answers "1" (licence refused); SyncTime "102+yyyyMMddHHmmss"; UploadSend,
// UploadTake, UploadSendGoods and UploadTakeGoods keep the record (src = Base64 of its JSON) as
// <folder>/<method>/<id>.json and answer "102" ("101" if src is not that); anything else "101".
// Start: java laeservice.LAEService <port> [folder]   (folder defaults to target/laeservice); see README.md
package laeservice;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.concurrent.atomic.AtomicInteger;

import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpServer;

public class LAEService {
	private static final String NS = "HDTY.Phone.Android.LAE.WebService";
	private static final AtomicInteger counter = new AtomicInteger();

	public static void main(String[] args) throws IOException {
		String folder = args.length > 1 ? args[1] : "target/laeservice";
		start(Integer.parseInt(args[0]), folder);
		System.out.println("LAEService on http://localhost:" + args[0] + "/LAEService.asmx, records in " + folder);
	}

	// Starts the service; stop it with server.stop(0).
	public static HttpServer start(int port, String folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(port), 0);
		server.createContext("/LAEService.asmx", ex -> {
			String method = null, src = null;
			try {
				XmlPullParser p = new KXmlParser();
				p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
				p.setInput(ex.getRequestBody(), null);
				while (!(p.next() == XmlPullParser.START_TAG && "Body".equals(p.getName())))
					if (p.getEventType() == XmlPullParser.END_DOCUMENT)
						throw new IOException("no soap:Body");
				p.nextTag();
				method = p.getName();
				while (p.nextTag() == XmlPullParser.START_TAG) {
					String name = p.getName(), text = p.nextText();
					if ("src".equals(name))
						src = text;
				}
			} catch (Exception e) {
				method = null;
			}
			if (method == null) {
				ex.sendResponseHeaders(400, -1);
				ex.close();
				return;
			}
			byte[] out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
					+ "<" + method + "Response xmlns=\"" + NS + "\"><" + method + "Result>" + answer(method, src, folder)
					+ "</" + method + "Result></" + method + "Response></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			ex.sendResponseHeaders(200, out.length);
			try (OutputStream os = ex.getResponseBody()) {
				os.write(out);
			}
		});
		server.start();
		return server;
	}

	private static String answer(String method, String src, String folder) {
		switch (method) {
		case "ActiveDevice":
			return "1";
		case "SyncTime":
			return "102+" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		case "UploadSend":
		case "UploadTake":
		case "UploadSendGoods":
		case "UploadTakeGoods":
			try {
				String json = new String(Base64.getDecoder().decode(src), StandardCharsets.UTF_8);
				JsonObject record = JsonParser.parseString(json).getAsJsonObject();
				String id = null;
				for (String key : new String[] { "sendId", "takeId", "receiveId" })
					if (id == null && record.has(key) && record.get(key).isJsonPrimitive())
						id = record.get(key).getAsString();
				if (id == null)
					id = String.valueOf(counter.incrementAndGet());
				Path dir = Paths.get(folder, method);
				Files.createDirectories(dir);
				Files.write(dir.resolve(id + ".json"), json.getBytes(StandardCharsets.UTF_8));
				return "102";
			} catch (Exception e) {
				return "101";
			}
		default:
			return "101";
		}
	}
}
