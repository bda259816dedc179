package com.miaxis;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Licence client: one JSON request line to the licence server, its one-line reply back as it came.
 */
public class AuthorClient {
	private final String ip;
	private final int port;
	private final int timeout;

	public AuthorClient(String ip, int port, int timeout) {
		this.ip = ip;
		this.port = port;
		this.timeout = timeout;
	}

	/**
	 * Sends the four fields as one JSON line and returns the reply line unparsed. It throws on
	 * connect failure, timeout, or a close before any reply.
	 */
	public String faceAuthor(String date, String userId, String password, String hardwareId) throws Exception {
		JSONObject request = new JSONObject();
		request.put("date", date);
		request.put("userid", userId);
		request.put("password", password);
		request.put("hardwareid", hardwareId);
		try (Socket socket = new Socket()) {
			// timeout is in milliseconds and bounds both the connect and each read. A value of 0
			// waits without limit.
			socket.connect(new InetSocketAddress(ip, port), timeout);
			socket.setSoTimeout(timeout);
			OutputStream out = socket.getOutputStream();
			// The newline marks the end of the single request line.
			out.write((request.toString() + "\n").getBytes(StandardCharsets.UTF_8));
			out.flush();
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
			// Only the text before the first line end comes back, without the line end.
			String reply = in.readLine();
			if (reply == null) {
				throw new IOException("licence server closed the connection with no reply");
			}
			return reply;
		}
	}
}
