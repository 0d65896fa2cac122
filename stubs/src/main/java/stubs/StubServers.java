package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;

/**
 * Stands in for the vendor's FTP server (deck uploads and program updates) and
 * web server (the update version file). Both serve one root folder: FTP user
 * FTP_USER / FTP_PASSWORD has the root as its home, so the paths
 * /virtual/customer/... the program names resolve under it, and
 * http://host/X is served from root/virtual/customer/vendor.example/htdocs/X.
 * <p>
 * Arguments: [root folder [FTP port [HTTP port]]], by default
 * ~/loopwriter-stubs, 21 and 80.
 */
public class StubServers {
	private static FtpServer ftp;
	private static HttpServer http;

	public static void main(String[] args) throws Exception {
		File root = new File(args.length > 0 ? args[0] : System.getProperty("user.home") + "/loopwriter-stubs");
		int ftpPort = args.length > 1 ? Integer.parseInt(args[1]) : 21;
		int httpPort = args.length > 2 ? Integer.parseInt(args[2]) : 80;
		String site = "virtual/customer/site.example/htdocs/loopgame/";
		final File htdocs = new File(root, "virtual/customer/vendor.example/htdocs");
		new File(root, site + "decks").mkdirs();
		new File(root, site + "incoming").mkdirs();
		new File(htdocs, "updates/loopwriter2").mkdirs();

		FtpServerFactory ftpFactory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setPort(ftpPort);
		ftpFactory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName("FTP_USER");
		user.setPassword("FTP_PASSWORD");
		user.setHomeDirectory(root.getAbsolutePath());
		user.setAuthorities(List.<Authority>of(new WritePermission()));
		UserManager users = new PropertiesUserManagerFactory().createUserManager();
		users.save(user);
		ftpFactory.setUserManager(users);
		ftp = ftpFactory.createServer();
		ftp.start();

		http = HttpServer.create(new InetSocketAddress(httpPort), 0);
		http.createContext("/", (HttpExchange exchange) -> {
			File file = new File(htdocs, exchange.getRequestURI().getPath());
			if (file.isFile()) {
				exchange.sendResponseHeaders(200, file.length());
				try (OutputStream out = exchange.getResponseBody()) {
					Files.copy(file.toPath(), out);
				}
			} else {
				exchange.sendResponseHeaders(404, -1);
			}
			exchange.close();
		});
		http.start();
		System.out.println("Stub servers: FTP port " + ftpPort + ", HTTP port " + httpPort + ", root " + root.getAbsolutePath());
	}

	/** Stops both servers started by main. */
	public static void stop() {
		ftp.stop();
		http.stop(0);
	}
}
