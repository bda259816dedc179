/*
 * Declares Java bindings to native face-processing routines in the mxFaceApi library, which is
 * loaded when the class is first initialized. Every method is native. Image methods take raw bytes
 * with a width, a height and usually a format code. Results come back through arrays the caller
 * allocates, such as rect, stdCount, len, score or feature. Most methods also return an int.
 */
package org.zz.jni;

public class dllFaceAPI {

	/*
		//先调用  注册方法取HardwareIdN
		//再初始化   初始化方法参数  初始化方法参数资源文件
		//再调用识别方法
		//程序结束时调用 反初始化方法
	*/
		
		//软件版本号
		public native void dllAlgVersion(byte[] name );
		
		//授权方式
		public native int dllGetHardwareId(Object dev,byte[] id,int[] len);
		public native int dllInitAlg(Object dev,String resourcePath,String imei);
		
		public native int dllInitAlgEx(Object dev,String resourcePath,String imei,int detectInterval,int format);
		
		//注册方式
		public native int dllGetHardwareIdN(Object dev,byte[] id,int[] len);
		public native int dllInitAlgN(Object dev,String resourcePath,String imei,int imageFormat);
		public native int dllFreeAlg();
		public native int dllFeatureSize();

		//人脸抓拍（此处为活体识别！！！！！！！！！！！！！）
		public native int dllFaceDewave(byte []src,int width,int height, int fmt,byte[] dst,int[] dstW,int[] dstH,int[] dstFmt);
		//人脸检测
		public native int dllDetectFace(byte []src,int width,int height, int fmt,int[] rect,int[] stdCount);
		//人脸追踪
		public native int dllTrackFace(byte []src,int width,int height, int fmt,int[] rect,int[] stdCount);
		//特征点提取
		public native int dllDetectLandmark(byte []src,int width,int height, int fmt,int stdCount,int[] rect,
				byte[] reserve);
		public native int dllDetectLandmarkEx(byte []src,int width,int height, int fmt,int stdCount,int[] rect,
				byte[] reserve);
		//人脸特征提取
		public native int dllFeatureExtract(byte []src,int width,int height, int fmt,int[] rect,byte[] reserve,
				byte[] feature);
		//人脸特征匹配
		public native int dllFeatureMatch(byte []feature1,byte[] feature2, float[] score);
		
		public native int dllFaceQualityRGB(byte []src,int width,int height, int faceNum,int[] result);
		
		/**
		 * Unlike the detection and extraction methods above, the RGB-named methods take no fmt
		 * argument.
		 */
		public native int dllFaceRegisterRGB(byte []src,int width,int height,int[] result);
		
		public native int dllTrackFaceRGBEx(byte []src,int width,int height,int[] rect,int[] stdCount);
		
		static{
			// If the library cannot be loaded, class initialization throws UnsatisfiedLinkError
			// and none of these methods can be called.
			System.loadLibrary("mxFaceApi");
		}
		
}
