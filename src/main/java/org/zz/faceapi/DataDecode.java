package org.zz.faceapi;

/**
 * Frame conversions used by MXFaceAPI's YUV calls. RGB is packed, 3 bytes a pixel: R, G, B.
 */
public class DataDecode {

	// NV21 (the camera's YUV420SP): the Y plane, then V and U interleaved at half resolution.
	public static void decodeYUV420SP2RGB(byte[] rgb, byte[] yuv, int width, int height) {
		// yuv needs at least width*height*3/2 bytes and rgb needs width*height*3.
		int frameSize = width * height;
		for (int j = 0; j < height; j++) {
			// Each chroma row serves two luma rows.
			int uvp = frameSize + (j >> 1) * width;
			for (int i = 0; i < width; i++) {
				int y = (yuv[j * width + i] & 0xff) - 16;
				if (y < 0) {
					y = 0;
				}
				// i & ~1 maps two neighbouring pixels onto one V,U pair. V comes first in NV21.
				int v = (yuv[uvp + (i & ~1)] & 0xff) - 128;
				int u = (yuv[uvp + (i & ~1) + 1] & 0xff) - 128;
				// Fixed point scaled by 1024. For white, Y 235 gives 219*1192 >> 10 = 254, not
				// 255.
				int y1192 = 1192 * y;
				int p = (j * width + i) * 3;
				rgb[p] = clamp(y1192 + 1634 * v);
				rgb[p + 1] = clamp(y1192 - 833 * v - 400 * u);
				rgb[p + 2] = clamp(y1192 + 2066 * u);
			}
		}
	}

	private static byte clamp(int c) {
		// Undoes the 1024 scaling before clamping to 0..255.
		c >>= 10;
		return (byte) (c < 0 ? 0 : (c > 255 ? 255 : c));
	}

	// Mirrors the image left to right, in place.
	public static void ImrotateLevel_rgb(byte[] rgb, int width, int height) {
		for (int j = 0; j < height; j++) {
			// l and r walk inward a pixel at a time. The middle pixel of an odd width stays put.
			for (int l = j * width * 3, r = l + (width - 1) * 3; l < r; l += 3, r -= 3) {
				for (int c = 0; c < 3; c++) {
					byte t = rgb[l + c];
					rgb[l + c] = rgb[r + c];
					rgb[r + c] = t;
				}
			}
		}
	}
}
