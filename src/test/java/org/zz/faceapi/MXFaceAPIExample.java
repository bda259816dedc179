package org.zz.faceapi;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * What an app does with the library, each result printed. Run: mvn -q test -Dtest=MXFaceAPIExample
 * with the licence server at -Dlicence.host and -Dlicence.port, and the model folder at -Dmodels.
 */
@RunWith(RobolectricTestRunner.class)
public class MXFaceAPIExample {

	@Test
	public void run() {
		Context context = RuntimeEnvironment.getApplication();
		MXFaceAPI api = new MXFaceAPI();
		System.out.println("version: " + api.mxAlgVersion().trim());
		byte[] id = new byte[96];
		int[] len = new int[1];
		// Only the first len[0] of the 96 bytes hold the id.
		System.out.println("mxGetHardwareId: " + api.mxGetHardwareId(context, id, len) + ", id " + new String(id, 0, len[0]));
		String licence = api.mxGetLicense(context, System.getProperty("licence.host", "127.0.0.1"),
				Integer.getInteger("licence.port", 7070), 5000, "demo", "demo");
		System.out.println("mxGetLicense: " + licence);
		// The model folder defaults to the working directory.
		System.out.println("mxInitAlg: " + api.mxInitAlg(context, System.getProperty("models", System.getProperty("user.dir")), licence));
		int[] faceNum = new int[1];
		MXFaceInfoEx[] faces = {new MXFaceInfoEx()};
		// Prints -10 when init did not unlock the engine, as the tests expect of a locked engine.
		System.out.println("mxDetectFace: " + api.mxDetectFace(new byte[16 * 16 * 3], 16, 16, faceNum, faces));
	}
}
