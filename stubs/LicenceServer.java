/*
 * Stand-in for the licence server, which can't be had here. Start: java stubs/LicenceServer.java PORT
 * It listens on 127.0.0.1:PORT until stopped, reads the request line that com.miaxis.AuthorClient sends
 * and answers one JSON line. It always refuses: no request makes it issue a licence.
 */
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

public class LicenceServer {
	static final String REFUSED = "{\"code\":\"403\",\"message\":\"licence refused: this stand-in issues no licence\",\"data\":\"\"}\n";

	public static void main(String[] args) throws Exception {
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getLoopbackAddress())) {
			System.out.println("licence stand-in listening on 127.0.0.1:" + server.getLocalPort());
			while (true) {
				try (Socket s = server.accept()) {
					s.setSoTimeout(10000);
					String request = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
					System.out.println("refused: " + request);
					OutputStream out = s.getOutputStream();
					out.write(REFUSED.getBytes(StandardCharsets.UTF_8));
					out.flush();
				} catch (Exception e) {
					System.out.println("connection failed: " + e);
				}
			}
		}
	}
}
