package org.zz.faceapi;

import static org.junit.Assert.assertArrayEquals;

import org.junit.Test;

public class DataDecodeTest {

	@Test
	public void nv21DecodesToKnownColours() {
		// 2x2 frame, one colour: Y then V, U. Black, white, then BT.601 red.
		int[][] yvu = {{16, 128, 128}, {235, 128, 128}, {81, 240, 90}};
		// Red: (65*1192 + 112*1634) >> 10 = 254. G and B go negative and clamp to 0.
		int[][] rgb = {{0, 0, 0}, {254, 254, 254}, {254, 0, 0}};
		for (int k = 0; k < yvu.length; k++) {
			// Four Y bytes, then one V,U pair, because a 2x2 frame has one chroma sample.
			byte[] frame = {(byte) yvu[k][0], (byte) yvu[k][0], (byte) yvu[k][0], (byte) yvu[k][0], (byte) yvu[k][1], (byte) yvu[k][2]};
			byte[] out = new byte[12];
			DataDecode.decodeYUV420SP2RGB(out, frame, 2, 2);
			for (int p = 0; p < 4; p++) {
				assertArrayEquals(new byte[] {(byte) rgb[k][0], (byte) rgb[k][1], (byte) rgb[k][2]}, new byte[] {out[3 * p], out[3 * p + 1], out[3 * p + 2]});
			}
		}
	}

	@Test
	public void mirroringSwapsLeftAndRight() {
		// In a 3-pixel row the ends swap and the middle pixel stays.
		byte[] rgb = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18};
		DataDecode.ImrotateLevel_rgb(rgb, 3, 2);
		assertArrayEquals(new byte[] {7, 8, 9, 4, 5, 6, 1, 2, 3, 16, 17, 18, 13, 14, 15, 10, 11, 12}, rgb);
	}
}
