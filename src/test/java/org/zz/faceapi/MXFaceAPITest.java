package org.zz.faceapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The jobs before the licence check: version, hardware ids, licence requests and refused init. */
@RunWith(RobolectricTestRunner.class)
public class MXFaceAPITest {
	private final MXFaceAPI api = new MXFaceAPI();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void versionNamesTheStandIn() {
		assertTrue(api.mxAlgVersion().contains("stand-in"));
		// The version string carries no NUL, so it can be printed and compared as is.
		assertEquals(-1, api.mxAlgVersion().indexOf('\0'));
	}

	@Test
	public void hardwareIdsAreDistinctAndNeedAContext() {
		byte[] id = new byte[96], idN = new byte[96];
		int[] len = new int[1], lenN = new int[1];
		assertEquals(0, api.mxGetHardwareId(context, id, len));
		assertEquals(0, api.mxGetHardwareIdN(context, idN, lenN));
		assertTrue(len[0] > 0 && lenN[0] > 0);
		// The plain and N calls must give different ids, and a null context fails both.
		assertNotEquals(new String(id, 0, len[0]), new String(idN, 0, lenN[0]));
		assertNotEquals(0, api.mxGetHardwareId(null, id, len));
		assertNotEquals(0, api.mxGetHardwareIdN(null, idN, lenN));
	}

	@Test
	public void licenceRequestCarriesDateUserPasswordAndHardwareId() throws Exception {
		byte[] id = new byte[96], idN = new byte[96];
		api.mxGetHardwareId(context, id, new int[1]);
		api.mxGetHardwareIdN(context, idN, new int[1]);
		for (boolean n : new boolean[] {false, true}) {
			// Port 0 picks a free port. The server listens on loopback only with a backlog of 1.
			try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				// Reads one request line, answers one fixed line, and hands back what it read.
				CompletableFuture<String> request = CompletableFuture.supplyAsync(() -> {
					try (Socket s = server.accept()) {
						String line = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8)).readLine();
						new PrintWriter(s.getOutputStream(), true).println("{\"code\":\"7\",\"data\":\"x\"}");
						return line;
					} catch (Exception e) {
						throw new RuntimeException(e);
					}
				});
				String reply = n ? api.mxGetLicenseN(context, "127.0.0.1", server.getLocalPort(), 5000, "user", "pwd")
						: api.mxGetLicense(context, "127.0.0.1", server.getLocalPort(), 5000, "user", "pwd");
				// The reply must come back verbatim, not parsed or rebuilt.
				assertEquals("{\"code\":\"7\",\"data\":\"x\"}", reply);
				JSONObject sent = new JSONObject(request.get(5, TimeUnit.SECONDS));
				// The date is today in local time as eight digits, yyyyMMdd.
				assertEquals(new SimpleDateFormat("yyyyMMdd").format(new Date()), sent.getString("date"));
				assertEquals("user", sent.getString("userid"));
				assertEquals("pwd", sent.getString("password"));
				// hardwareid comes from the same flavour of call, plain or N.
				assertEquals(new String(n ? idN : id), sent.getString("hardwareid"));
			}
		}
	}

	@Test
	public void licenceFailuresBecomeCodes() throws Exception {
		int port;
		// Opening and closing a socket leaves a port nothing listens on, so the connect is
		// refused.
		try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
			port = closed.getLocalPort();
		}
		// A refused connection becomes JSON code "-2" rather than an exception.
		assertEquals("-2", new JSONObject(api.mxGetLicense(context, "127.0.0.1", port, 1000, "u", "p")).getString("code"));
		assertEquals("-2", new JSONObject(api.mxGetLicenseN(context, "127.0.0.1", port, 1000, "u", "p")).getString("code"));
		// The code is -1, not -2, so the null context is rejected before any connect.
		assertEquals("-1", new JSONObject(api.mxGetLicense(null, "127.0.0.1", port, 1000, "u", "p")).getString("code"));
		assertEquals("-1", new JSONObject(api.mxGetLicenseN(null, "127.0.0.1", port, 1000, "u", "p")).getString("code"));
	}

	@Test
	public void initIsRefusedAndTheEngineStaysLocked() {
		String folder = new File(".").getAbsolutePath(), missing = new File("no-such-folder").getAbsolutePath();
		int noFolder = api.mxInitAlg(context, missing, "licence");
		int refused = api.mxInitAlg(context, folder, "licence");
		assertNotEquals(0, noFolder);
		assertNotEquals(0, refused);
		// A missing folder and a refused licence give distinct nonzero codes, and the N variant
		// matches each.
		assertNotEquals(noFolder, refused);
		assertEquals(noFolder, api.mxInitAlgN(context, missing, "licence"));
		assertEquals(refused, api.mxInitAlgN(context, folder, "licence"));
		// -10 is what engine calls return before a successful init.
		assertEquals(-10, api.mxDetectFace(new byte[12], 2, 2, new int[1], new MXFaceInfoEx[1]));
		assertEquals(0, api.mxGetFeatureSize());
		// Freeing an engine that was never initialised still returns 0.
		assertEquals(0, api.mxFreeAlg());
	}
}
