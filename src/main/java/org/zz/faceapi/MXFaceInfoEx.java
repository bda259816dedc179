package org.zz.faceapi;

/**
 * One face as MXFaceAPI reads it out of, and writes it into, a 262-int engine record.
 */
public class MXFaceInfoEx {
	public int x;
	public int y;
	public int width;
	public int height;
	public int keypt_num;
	/**
	 * Room for 120 landmarks. Only the first keypt_num entries hold points.
	 */
	public int[] keypt_x = new int[120];
	public int[] keypt_y = new int[120];
	public int quality;
	public int eyeDistance;
	public int liveness;
	public int detected;
	public int trackId;
	public int idmax;
	public int reCog;
	public int reCogId;
	public int reCogScore;
}
