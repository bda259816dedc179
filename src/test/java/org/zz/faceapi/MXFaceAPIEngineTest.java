package org.zz.faceapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The engine's jobs, begun behind the licence check: init is refused, then the test itself sets m_bInit.
 * The frame is 64x32 on grey: a checkered face at (4,6) 16x20 and a flat red one at (40,10) 12x12.
 */
@RunWith(RobolectricTestRunner.class)
public class MXFaceAPIEngineTest {
	static final int W = 64, H = 32;
	private final MXFaceAPI api = new MXFaceAPI();

	@Before
	public void beginBehindTheLicenceCheck() throws Exception {
		// Init must fail with this licence text. Setting the private m_bInit flag then lets the
		// engine calls run.
		assertNotEquals(0, api.mxInitAlg(RuntimeEnvironment.getApplication(), ".", "no licence"));
		Field init = MXFaceAPI.class.getDeclaredField("m_bInit");
		init.setAccessible(true);
		init.setBoolean(api, true);
	}

	/**
	 * texturedX places the 16x20 block of pixels alternating 0 and 255. flat adds the red 12x12
	 * block at (40,10).
	 */
	static byte[] frame(int texturedX, boolean flat) {
		byte[] rgb = new byte[W * H * 3];
		for (int y = 0; y < H; y++) {
			for (int x = 0; x < W; x++) {
				int p = (y * W + x) * 3, v = 100;
				if (x >= texturedX && x < texturedX + 16 && y >= 6 && y < 26) {
					v = ((x + y) & 1) * 255;
				}
				rgb[p] = rgb[p + 1] = rgb[p + 2] = (byte) v;
				if (flat && x >= 40 && x < 52 && y >= 10 && y < 22) {
					rgb[p] = (byte) 200;
					rgb[p + 1] = rgb[p + 2] = 30;
				}
			}
		}
		return rgb;
	}

	// NV21, black, with a white 16x20 block at (4,6).
	static byte[] nv21() {
		// Chroma bytes are all 128, so only Y varies: 235 inside the block and 16 elsewhere.
		byte[] yuv = new byte[W * H * 3 / 2];
		for (int i = 0; i < yuv.length; i++) {
			yuv[i] = (byte) (i < W * H ? ((i % W >= 4 && i % W < 20 && i / W >= 6 && i / W < 26) ? 235 : 16) : 128);
		}
		return yuv;
	}

	static MXFaceInfoEx[] faces() {
		// Four slots, more than any test here finds.
		MXFaceInfoEx[] faces = new MXFaceInfoEx[4];
		for (int i = 0; i < faces.length; i++) {
			faces[i] = new MXFaceInfoEx();
		}
		return faces;
	}

	static void assertBox(MXFaceInfoEx face, int... box) {
		assertArrayEquals(box, new int[] {face.x, face.y, face.width, face.height});
	}

	@Test
	public void detectFindsBothFacesWithLandmarks() {
		int[] num = new int[1];
		MXFaceInfoEx[] faces = faces();
		for (boolean ex : new boolean[] {false, true}) {
			// The plain and Ex calls must give the same boxes and landmarks.
			assertEquals(0, ex ? api.mxDetectFaceEx(frame(4, true), W, H, num, faces) : api.mxDetectFace(frame(4, true), W, H, num, faces));
			assertEquals(2, num[0]);
			assertBox(faces[0], 4, 6, 16, 20);
			assertBox(faces[1], 40, 10, 12, 12);
			assertEquals(5, faces[0].keypt_num);
			assertArrayEquals(new int[] {8, 15, 12, 9, 14}, java.util.Arrays.copyOf(faces[0].keypt_x, 5));
			assertArrayEquals(new int[] {13, 13, 17, 21, 21}, java.util.Arrays.copyOf(faces[0].keypt_y, 5));
			// num is preset to 5 to show that a failed detect resets it to 0. Ten bytes cannot
			// hold a 64x32 frame.
			num[0] = 5;
			assertNotEquals(0, ex ? api.mxDetectFaceEx(new byte[10], W, H, num, faces) : api.mxDetectFace(new byte[10], W, H, num, faces));
			assertEquals(0, num[0]);
		}
	}

	@Test
	public void detectYuvFindsTheMirroredFace() {
		int[] num = new int[1];
		MXFaceInfoEx[] faces = faces();
		assertEquals(0, api.mxDetectFaceYUV(nv21(), W, H, num, faces));
		assertEquals(1, num[0]);
		// The block at x 4..19, mirrored in a 64-wide frame, starts at 64-4-16 = 44.
		assertBox(faces[0], 44, 6, 16, 20);
	}

	@Test
	public void trackFindsTheFacesOfTheFrame() {
		int[] num = new int[1];
		MXFaceInfoEx[] faces = faces();
		assertEquals(0, api.mxTrackFace(frame(4, true), W, H, num, faces));
		assertEquals(2, num[0]);
		assertBox(faces[1], 40, 10, 12, 12);
		assertEquals(5, faces[1].keypt_num);
		assertEquals(0, api.mxTrackFaceYUV(nv21(), W, H, num, faces));
		assertEquals(1, num[0]);
		assertBox(faces[0], 44, 6, 16, 20);
	}

	@Test
	public void trackExKeepsAMovedFaceAndNumbersANewOne() {
		int[] num = new int[1];
		MXFaceInfoEx[] faces = faces();
		assertEquals(0, api.mxTrackFaceEx(frame(4, false), W, H, num, faces));
		assertEquals(1, num[0]);
		assertEquals(1, faces[0].trackId);
		assertEquals(1, faces[0].idmax);
		// This mark shows whether the tracked face keeps its fields into the next frame.
		faces[0].liveness = 77;
		// The face moves 3 px right and the red face appears. The old face keeps trackId 1 and
		// liveness, while the new one gets trackId 2, liveness 0 and idmax 2.
		assertEquals(0, api.mxTrackFaceEx(frame(7, true), W, H, num, faces));
		assertEquals(2, num[0]);
		assertBox(faces[0], 7, 6, 16, 20);
		assertEquals(1, faces[0].trackId);
		assertEquals(77, faces[0].liveness);
		assertEquals(2, faces[1].trackId);
		assertEquals(0, faces[1].liveness);
		assertEquals(2, faces[0].idmax);
		assertEquals(1, faces[1].detected);
		assertEquals(100, faces[0].quality);
		assertEquals(7, faces[0].eyeDistance);
	}

	@Test
	public void featuresMatchTheSameFaceBest() {
		int[] num = new int[1];
		MXFaceInfoEx[] faces = faces();
		byte[] image = frame(4, true);
		api.mxDetectFace(image, W, H, num, faces);
		assertEquals(512, api.mxGetFeatureSize());
		// Two faces' features land back to back, 512 bytes each.
		byte[] both = new byte[1024];
		assertEquals(0, api.mxFeatureExtract(image, W, H, 2, faces, both));
		byte[] a = java.util.Arrays.copyOf(both, 512), b = java.util.Arrays.copyOfRange(both, 512, 1024);
		float[] same = new float[1], other = new float[1];
		assertEquals(0, api.mxFeatureMatch(a, a, same));
		assertEquals(0, api.mxFeatureMatch(a, b, other));
		// A feature matched with itself scores exactly 1.
		assertEquals(1.0f, same[0], 1e-6);
		assertTrue(other[0] < same[0]);
		faces[0].x = W - 8;
		// At x 56, the 16-wide box runs past the 64-pixel frame, so -11 is expected.
		assertEquals(-11, api.mxFeatureExtract(image, W, H, 1, faces, both));

		api.mxDetectFaceYUV(nv21(), W, H, num, faces);
		byte[] yuvFeature = new byte[512];
		assertEquals(0, api.mxFeatureExtractYUV(nv21(), W, H, 1, faces, yuvFeature));
		assertEquals((byte) 254, yuvFeature[0]);
	}

	@Test
	public void qualityRanksTheTexturedFaceAbove() {
		int[] num = new int[1];
		MXFaceInfoEx[] faces = faces();
		byte[] image = frame(4, true);
		api.mxDetectFace(image, W, H, num, faces);
		assertEquals(0, api.mxFaceQuality(image, W, H, 2, faces));
		assertTrue(faces[0].quality > faces[1].quality);
		assertEquals(7, faces[0].eyeDistance);
		assertEquals(5, faces[1].eyeDistance);
		assertEquals(0, api.mxFaceQualityForReg(image, W, H, faces[0]));
		// The registration check accepts the textured face and rejects the flat red one.
		assertNotEquals(0, api.mxFaceQualityForReg(image, W, H, faces[1]));
	}

	@Test
	public void freeLocksTheEngineAgain() {
		assertEquals(0, api.mxFreeAlg());
		// After free, engine calls give -10 and the feature size is 0, as before init.
		assertEquals(-10, api.mxDetectFace(frame(4, true), W, H, new int[1], faces()));
		assertEquals(-10, api.mxFeatureMatch(new byte[512], new byte[512], new float[1]));
		assertEquals(0, api.mxGetFeatureSize());
	}
}
