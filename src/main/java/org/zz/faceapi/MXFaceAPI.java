/*
 * Wraps a native face-recognition engine (dllFaceAPI) behind Java methods: licensing, engine start
 * and stop, detection, tracking, landmarks, quality scoring, feature extraction and 1:1 matching.
 * mxInitAlg or mxInitAlgN must succeed before any engine call; until then those calls return -10
 * without touching the native side. Face data crosses the native boundary as flat int arrays of
 * 262 slots per face, which are packed from and unpacked into caller-allocated MXFaceInfoEx
 * objects. YUV entry points convert and transform the frame into a fresh RGB buffer, then delegate
 * to the RGB methods.
 */
package org.zz.faceapi;

import android.content.Context;
import android.util.Log;

import com.miaxis.AuthorClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.zz.jni.dllFaceAPI;

public class MXFaceAPI 
{  
	/**
	 * Shared gate for every engine call. It is set only when an init call returns 0, and cleared
	 * by mxFreeAlg.
	 */
	private boolean m_bInit=false;
	/**
	 * One native handle per MXFaceAPI instance; every method here goes through it.
	 */
	private dllFaceAPI m_dllFaceApi=new dllFaceAPI();
	public MXFaceAPI(){
	
	}	
	//获取版本号
	public String	mxAlgVersion(){
		// The native call fills this fixed 100-byte buffer.
		byte[] version=new byte[100];
		m_dllFaceApi.dllAlgVersion(version);
		int len=0;
		while(len<version.length&&version[len]!=0) len++;
		return new String(version,0,len);
	}
	//获取硬件码
	public int mxGetHardwareId(Context context,byte[] szHardwardId,int[] iHardwardIdLen){
		int nRet=0;
		nRet=m_dllFaceApi.dllGetHardwareId(context,szHardwardId,iHardwardIdLen);
		return nRet;
	}
	//获取License
	public String mxGetLicense(Context context,String strIP,int iPort,int iTimeout,String strUserID,String strPWD)
	{
		int nRet=0;
		// The hardware id is written into this 96-byte buffer; iHardwardIdLen receives the length
		// the native side reports.
		byte[] szHardwardId=new byte[96];
		int[] iHardwardIdLen=new int[1];
		
		     /*1获取HardwareId*/
		     nRet=m_dllFaceApi.dllGetHardwareId(context,szHardwardId,iHardwardIdLen);		   
		     // A native failure is reported as a JSON string with code "-1" rather than an
		     // exception, so callers always parse a JSON reply.
		     if(nRet!=0){  	
		    	JSONObject o1 = new JSONObject();
		     	try {
		     			o1.put("code","-1");
		     		    o1.put("message","生成硬件码失败,nRet="+nRet);
		     	        o1.put("data",""); 	
		     	}catch (JSONException e) {
		     			e.printStackTrace();
		     	}
		     	String reStr=o1.toString();
		     	return reStr;
		     }
		     //2联网获取License
		     SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");  	  
		     Date date = new Date(System.currentTimeMillis());
		     // Today's local date, e.g. the 5th of March of a year formats as that year followed
		     // by 0305, is sent alongside the credentials.
		     String strDate= simpleDateFormat.format(date);
		     AuthorClient client = new AuthorClient(strIP, iPort, iTimeout);
		     String strResult;
			try {
				// The server's reply string is returned as-is; no check is made on its content.
				strResult = client.faceAuthor(strDate, strUserID, strPWD, new String(szHardwardId));
				return strResult;
			} catch (Exception e) {
				// Any network or server exception becomes code "-2" carrying the exception
				// message. If building this JSON itself fails, null is returned instead.
				JSONObject o1 = new JSONObject();
		     	try {
		     			o1.put("code","-2");
		     		    o1.put("message",e.getMessage());
		     	        o1.put("data",""); 	
		     	}catch (JSONException e1) {
		     			e1.printStackTrace();
		     			return null;
		     	}
		     	String reStr=o1.toString();
		     	return reStr;				
			}		     	
	}
	//算法引擎初始化
	public int mxInitAlg(Context context,String szModelPath,String szLicense){
		int nRet=0;		 	 
		
		// On a nonzero return the engine stays uninitialised, so every gated method keeps
		// returning -10.
		nRet=m_dllFaceApi.dllInitAlg(context,szModelPath,szLicense);	       
	    if(nRet!=0){
	    	 Log.e("MIAXIS", "dllInitAlg nRet="+nRet);
	    	 return nRet;
	    }      

		m_bInit=true;
		return 0;
	}
	//算法引擎清理
	public int mxFreeAlg(){
		// Repeated calls are harmless: the native free runs only once per successful init. The
		// method returns 0 either way.
		if(m_bInit){
			m_dllFaceApi.dllFreeAlg();
			m_bInit=false;	
		}
		return 0;
	}
	//特征长度获取
	public int	mxGetFeatureSize()
	{
		int iFeaLen=0;
		// Returns 0 when the engine is not initialised, so a caller sizing buffers from this value
		// gets empty buffers.
		if(m_bInit){		
			iFeaLen=m_dllFaceApi.dllFeatureSize();
		}
		return iFeaLen;
	}
	//人脸检测
	public int mxDetectFace(byte[] pImage,int nWidth, int nHeight, int[] pFaceNum, MXFaceInfoEx[] pFaceInfo){
		if(!m_bInit){
			return -10;
		}
		int nRet=-1;
		// 26200 ints hold 100 face records of 262 slots each.
		int[] bInfo=new int[26200];
		
		Calendar time1 = Calendar.getInstance(); 
        
		nRet=m_dllFaceApi.dllDetectFace(pImage, nWidth, nHeight, 3, bInfo, pFaceNum);
		  
		
		Calendar time2 = Calendar.getInstance();
		long bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		
		// On detection failure the face count is forced to 0 so callers looping on pFaceNum[0] do
		// nothing.
		if(nRet!=0){
			pFaceNum[0]=0;
			return nRet;
		}
		byte[] pReserve=new byte[1024*100];
		
		time1 = Calendar.getInstance(); 
        
		// Refines the same bInfo records in place for the pFaceNum[0] detected faces. Its return
		// value is not checked.
		m_dllFaceApi.dllDetectLandmark(pImage, nWidth, nHeight, 3, pFaceNum[0], bInfo, pReserve);	  
		
		time2 = Calendar.getInstance();
		bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();

		// pFaceInfo must already hold at least pFaceNum[0] allocated objects whose keypoint arrays
		// can take keypt_num entries.
		for(int i=0;i<pFaceNum[0];i++){
			
			// Record layout per face i starts at 262*i: x, y, width, height, keypt_num, then x
			// coordinates from slot 5 and y coordinates 120 slots later. For face 2, x is
			// bInfo[524] and keypt_y[0] is bInfo[649].
			pFaceInfo[i].x=bInfo[262*i];
			pFaceInfo[i].y=bInfo[262*i+1];
			pFaceInfo[i].width=bInfo[262*i+2];
			pFaceInfo[i].height=bInfo[262*i+3];
			pFaceInfo[i].keypt_num=bInfo[262*i+4];
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
				pFaceInfo[i].keypt_x[j]=bInfo[262*i+5+j];
				pFaceInfo[i].keypt_y[j]=bInfo[262*i+5+j+120];
			}
		}
		return 0;
	}	
	/**
	 * Same flow as mxDetectFace, but landmarks come from dllDetectLandmarkEx.
	 */
	public int mxDetectFaceEx(byte[] pImage,int nWidth, int nHeight, int[] pFaceNum, MXFaceInfoEx[] pFaceInfo){
		if(!m_bInit){
			return -10;
		}
		int nRet=-1;
		int[] bInfo=new int[26200];
		
		Calendar time1 = Calendar.getInstance(); 
        
		nRet=m_dllFaceApi.dllDetectFace(pImage, nWidth, nHeight, 3, bInfo, pFaceNum);
		  
		
		Calendar time2 = Calendar.getInstance();
		long bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		if(nRet!=0){
			pFaceNum[0]=0;
			return nRet;
		}
		byte[] pReserve=new byte[1024*100];
		
		time1 = Calendar.getInstance(); 
        
		// The record layout read back below is identical to mxDetectFace.
		m_dllFaceApi.dllDetectLandmarkEx(pImage, nWidth, nHeight, 3, pFaceNum[0], bInfo, pReserve);	  
		
		time2 = Calendar.getInstance();
		bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();

		for(int i=0;i<pFaceNum[0];i++){
			
			pFaceInfo[i].x=bInfo[262*i];
			pFaceInfo[i].y=bInfo[262*i+1];
			pFaceInfo[i].width=bInfo[262*i+2];
			pFaceInfo[i].height=bInfo[262*i+3];
			pFaceInfo[i].keypt_num=bInfo[262*i+4];
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
				pFaceInfo[i].keypt_x[j]=bInfo[262*i+5+j];
				pFaceInfo[i].keypt_y[j]=bInfo[262*i+5+j+120];
			}
		}
		return 0;
	}	
	//YUV人脸检测
	public int mxDetectFaceYUV(byte[] pYUVImgBuf, int nImgWidth, int nImgHeight, int[] pFaceNum, MXFaceInfoEx[] pFaceInfo){
		// The RGB buffer takes 3 bytes per pixel; a 640x480 frame needs 921600 bytes.
		byte[] pRGBImage=new byte[nImgWidth * nImgHeight * 3];    
        
		DataDecode.decodeYUV420SP2RGB(pRGBImage,pYUVImgBuf,nImgWidth,nImgHeight);
		// The RGB copy is transformed in place, so returned coordinates refer to the transformed
		// image, not the raw YUV frame.
		DataDecode.ImrotateLevel_rgb(pRGBImage,nImgWidth,nImgHeight);
        	                         
		// The -10 gate sits in mxDetectFace, so the conversion above runs even when the engine is
		// uninitialised.
		return mxDetectFace(pRGBImage,nImgWidth,nImgHeight,pFaceNum,pFaceInfo);	  
	}
	//人脸跟踪RGB
	public int mxTrackFace(byte[] pImage,int nWidth, int nHeight, int[] pFaceNum, MXFaceInfoEx[] pFaceInfo){
		if(!m_bInit){
			return -10;
		}
		int nRet=-1;
		int[] bInfo=new int[26200];
		Calendar time1 = Calendar.getInstance(); 
        
		nRet=m_dllFaceApi.dllTrackFace(pImage, nWidth, nHeight, 3, bInfo, pFaceNum);

		Calendar time2 = Calendar.getInstance();
		long bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		if(nRet!=0){
			pFaceNum[0]=0;
			return nRet;
		}
		byte[] pReserve=new byte[1024*100];
		// 人脸关键点检测
		time1 = Calendar.getInstance();        
		m_dllFaceApi.dllDetectLandmark(pImage, nWidth, nHeight, 3, pFaceNum[0], bInfo, pReserve);	  
		time2 = Calendar.getInstance();
		bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();

		for(int i=0;i<pFaceNum[0];i++){			
			pFaceInfo[i].x=bInfo[262*i];
			pFaceInfo[i].y=bInfo[262*i+1];
			pFaceInfo[i].width=bInfo[262*i+2];
			pFaceInfo[i].height=bInfo[262*i+3];
	   		pFaceInfo[i].keypt_num=bInfo[262*i+4];
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
				pFaceInfo[i].keypt_x[j]=bInfo[262*i+5+j];
				pFaceInfo[i].keypt_y[j]=bInfo[262*i+5+j+120];
			}
		}
		return 0;
	}
	//人脸跟踪YUV
	public int mxTrackFaceYUV(byte[] pYUVImgBuf, int nImgWidth, int nImgHeight, int[] pFaceNum, MXFaceInfoEx[] pFaceInfo){
		// Same conversion as mxDetectFaceYUV; the gate check happens only inside mxTrackFace.
		byte[] pRGBImage=new byte[nImgWidth * nImgHeight * 3];    
	        
		DataDecode.decodeYUV420SP2RGB(pRGBImage,pYUVImgBuf,nImgWidth,nImgHeight);
	    DataDecode.ImrotateLevel_rgb(pRGBImage,nImgWidth,nImgHeight);
	        	                         
		return mxTrackFace(pRGBImage,nImgWidth,nImgHeight,pFaceNum,pFaceInfo);	  
	}	
	//人脸跟踪加活体等检测
	public int mxTrackFaceEx(byte[] pImage,int nWidth, int nHeight, int[] pFaceNum, MXFaceInfoEx[] pFaceInfo){
		if(!m_bInit){
			return -10;
		}
		int nRet=-1;
		int[] bInfo=new int[26200];
		// pFaceNum[0] is an input here: it gives the count of faces from the previous frame that
		// are packed into bInfo.
		Log.e("MIAXIS", "FaceNum="+pFaceNum[0]);	
	    // The pFaceInfo entries are written into the native record format so the tracker can carry
	    // state across frames.
	    for(int i=0;i<pFaceNum[0];i++){		    	
			bInfo[262*i]=pFaceInfo[i].x;
			bInfo[262*i+1]=pFaceInfo[i].y;
			bInfo[262*i+2]=pFaceInfo[i].width;
			bInfo[262*i+3]=pFaceInfo[i].height;
			bInfo[262*i+4]=pFaceInfo[i].keypt_num;
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
			   bInfo[262*i+5+j]=pFaceInfo[i].keypt_x[j];
			   bInfo[262*i+5+j+120]=pFaceInfo[i].keypt_y[j];
			}	
			// Extra per-face values sit after the keypoint area, at record offsets 248 through
			// 256; e.g. quality of face 1 is bInfo[262+248] = bInfo[510].
			bInfo[262*i+8+240]=pFaceInfo[i].quality;
			bInfo[262*i+9+240]=pFaceInfo[i].eyeDistance;
			bInfo[262*i+10+240]=pFaceInfo[i].liveness;
			bInfo[262*i+11+240]=pFaceInfo[i].detected;
			bInfo[262*i+12+240]=pFaceInfo[i].trackId;
			bInfo[262*i+13+240]=pFaceInfo[i].idmax;
			bInfo[262*i+14+240]=pFaceInfo[i].reCog;
			bInfo[262*i+15+240]=pFaceInfo[i].reCogId;
			bInfo[262*i+16+240]=pFaceInfo[i].reCogScore;	
	    }
		Calendar time1 = Calendar.getInstance(); 
		// bInfo and pFaceNum are both in and out: the tracker returns the updated face list and
		// count in them.
		nRet=m_dllFaceApi.dllTrackFaceRGBEx(pImage, nWidth, nHeight, bInfo, pFaceNum);

		Calendar time2 = Calendar.getInstance();
		long bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		Log.e("MIAXIS", "dllTrackFaceRGBEx time="+bt_time);	

		// On failure the previous frame's face data in pFaceInfo is left as it was, but the count
		// is reset to 0.
		if(nRet!=0){
			pFaceNum[0]=0;
			return nRet;
		}			
		Log.e("MIAXIS", "FaceNum="+pFaceNum[0]);	
	    // Unpacking mirrors the packing loop above slot for slot, so the two loops must change
	    // together.
	    for(int i=0;i<pFaceNum[0];i++){			
			pFaceInfo[i].x=bInfo[262*i];
			pFaceInfo[i].y=bInfo[262*i+1];
			pFaceInfo[i].width=bInfo[262*i+2];
			pFaceInfo[i].height=bInfo[262*i+3];
			pFaceInfo[i].keypt_num=bInfo[262*i+4];
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
			   pFaceInfo[i].keypt_x[j]=bInfo[262*i+5+j];
			   pFaceInfo[i].keypt_y[j]=bInfo[262*i+5+j+120];
			}	
			pFaceInfo[i].quality=bInfo[262*i+8+240];
			pFaceInfo[i].eyeDistance=bInfo[262*i+9+240];
			pFaceInfo[i].liveness=bInfo[262*i+10+240];
			pFaceInfo[i].detected=bInfo[262*i+11+240];
			pFaceInfo[i].trackId=bInfo[262*i+12+240];
			pFaceInfo[i].idmax=bInfo[262*i+13+240];
			pFaceInfo[i].reCog=bInfo[262*i+14+240];
			pFaceInfo[i].reCogId=bInfo[262*i+15+240]; 
			pFaceInfo[i].reCogScore=bInfo[262*i+16+240]; 	
			Log.e("MIAXIS", "pFaceInfo[i].trackId="+pFaceInfo[i].trackId);	
	    }
		return 0;
	}
		
	//人脸特征提取 pFeatureData 需预先分配内存
	public int mxFeatureExtract(byte[] pImage,int nWidth, int nHeight, int nFaceNum, MXFaceInfoEx[] pFaceInfo, byte[] pFeatureData){
		if(!m_bInit){
			return -10;
		}
		byte[] pReserve=new byte[1024*100];
		int nRet=-1;
		// Read directly from native; it is safe here only because the init gate has already
		// passed.
		int iFeatureSize=m_dllFaceApi.dllFeatureSize();
		// Each face is extracted into the start of this buffer, and only the first iFeatureSize
		// bytes are copied out per face.
		byte[] bFeatureBuf=new byte[iFeatureSize*nFaceNum];
		
		for(int i=0;i<nFaceNum;i++){
			// A single-face record, so the face offset is always 0 here.
			int[] bInfo=new int[262];
			bInfo[0]=pFaceInfo[i].x;
			bInfo[1]=pFaceInfo[i].y;
			bInfo[2]=pFaceInfo[i].width;
			bInfo[3]=pFaceInfo[i].height;
			bInfo[4]=pFaceInfo[i].keypt_num;
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
				bInfo[5+j]=pFaceInfo[i].keypt_x[j];
				bInfo[5+j+120]=pFaceInfo[i].keypt_y[j];
			}	
	        //特征提取
			nRet=m_dllFaceApi.dllFeatureExtract(pImage, nWidth, nHeight, 3,bInfo, pReserve,bFeatureBuf);
			// The first failing face stops the loop with -11; features for earlier faces are
			// already written into pFeatureData.
			if(nRet!=0){
				 return -11;
			}	
			// Face i's feature goes to pFeatureData at i*iFeatureSize; with a size of 512, face 2
			// fills bytes 1024 to 1535. pFeatureData must hold nFaceNum*iFeatureSize bytes.
			for(int j=0;j<iFeatureSize;j++){
				pFeatureData[i*iFeatureSize+j]=bFeatureBuf[j];
			}
		}
		// With nFaceNum 0 the loop never runs and the initial -1 is returned.
		return nRet;
	}
	//人脸特征提取 YUV图像
	public int mxFeatureExtractYUV(byte[] pYUVImgBuf, int nImgWidth, int nImgHeight, int nFaceNum,MXFaceInfoEx[] pFaceInfo, byte[] pFeatureData){	
		byte[] pRGBImage=new byte[nImgWidth * nImgHeight * 3];    
        
		DataDecode.decodeYUV420SP2RGB(pRGBImage,pYUVImgBuf,nImgWidth,nImgHeight);
		DataDecode.ImrotateLevel_rgb(pRGBImage,nImgWidth,nImgHeight);
		
		return mxFeatureExtract(pRGBImage,nImgWidth,nImgHeight,nFaceNum,pFaceInfo,pFeatureData);
	}
	
	//人脸特征比对1:1
	public int mxFeatureMatch(byte[] pFaceFeaA, byte[] pFaceFeaB, float[] fScore){
		if(!m_bInit){
			return -10;
		}
		// The native return code is passed through unchanged; the score is written into fScore by
		// the native call.
		int nRet=m_dllFaceApi.dllFeatureMatch(pFaceFeaA, pFaceFeaB, fScore);
		return nRet;		
	}
	//人脸质量评估
	public int mxFaceQuality(byte[] pImage, int nWidth, int nHeight, int iFaceNum, MXFaceInfoEx[] pFaceInfo){
		if(!m_bInit){
			return -10;
		}
		int nRet=-1;
		// Sized exactly for iFaceNum records, unlike the 100-face buffers used for detection.
		int[] bInfo=new int[262*iFaceNum];
		for(int i=0;i<iFaceNum;i++){
			bInfo[i*262]=pFaceInfo[i].x;
			bInfo[i*262+1]=pFaceInfo[i].y;
			bInfo[i*262+2]=pFaceInfo[i].width;
			bInfo[i*262+3]=pFaceInfo[i].height;
			bInfo[i*262+4]=pFaceInfo[i].keypt_num;
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
			    bInfo[i*262+5+j]=pFaceInfo[i].keypt_x[j];
			    bInfo[i*262+5+j+120]=pFaceInfo[i].keypt_y[j];
			}	
		}	
		Calendar time1 = Calendar.getInstance(); 
        
		// All faces are scored in one native call over the packed records.
		nRet=m_dllFaceApi.dllFaceQualityRGB(pImage, nWidth, nHeight, iFaceNum,bInfo);
		

		Calendar time2 = Calendar.getInstance();
		long bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		Log.e("MIAXIS", "zzFaceQualityRGB time="+bt_time);	
		if(nRet!=0){
			return nRet;
		}
		// Only geometry, keypoints, quality and eye distance are copied back; the other tracking
		// fields keep their earlier values.
		for(int i=0;i<iFaceNum;i++){
			pFaceInfo[i].x=bInfo[262*i];
			pFaceInfo[i].y=bInfo[262*i+1];
			pFaceInfo[i].width=bInfo[262*i+2];
			pFaceInfo[i].height=bInfo[262*i+3];
			pFaceInfo[i].keypt_num=bInfo[262*i+4];
			for(int j=0;j<pFaceInfo[i].keypt_num;j++){
			    pFaceInfo[i].keypt_x[j]=bInfo[i*262+5+j];
			    pFaceInfo[i].keypt_y[j]=bInfo[i*262+5+j+120];
			}	
			pFaceInfo[i].quality=bInfo[262*i+8+240];
			pFaceInfo[i].eyeDistance=bInfo[262*i+9+240];
		}		
		return nRet;
	}
	//用于注册的人脸质量评估，1个人脸
	public int mxFaceQualityForReg(byte[] pImage, int nWidth, int nHeight, MXFaceInfoEx pFaceInfo){
		if(!m_bInit){
			return -10;
		}
		int nRet=-1;
		int iFaceNum=1;
		// One record is packed for the single face, using the same layout as the multi-face
		// methods.
		int[] bInfo=new int[262*iFaceNum];
		for(int i=0;i<iFaceNum;i++){
			bInfo[i*262]=pFaceInfo.x;
			bInfo[i*262+1]=pFaceInfo.y;
			bInfo[i*262+2]=pFaceInfo.width;
			bInfo[i*262+3]=pFaceInfo.height;
			bInfo[i*262+4]=pFaceInfo.keypt_num;
			for(int j=0;j<pFaceInfo.keypt_num;j++){
			   bInfo[i*262+5+j]=pFaceInfo.keypt_x[j];
			   bInfo[i*262+5+j+120]=pFaceInfo.keypt_y[j];
			}	
		}	
		Calendar time1 = Calendar.getInstance(); 
        
		// The face object is not updated; only the native return code reports the outcome.
		nRet=m_dllFaceApi.dllFaceRegisterRGB(pImage, nWidth, nHeight, bInfo);
		
		Calendar time2 = Calendar.getInstance();
		long bt_time = time2.getTimeInMillis() - time1.getTimeInMillis();
		Log.e("MIAXIS", "dllFaceRegisterRGB time="+bt_time);
		
		return nRet;
	}

	
	//获取硬件码(N接口)
	public int mxGetHardwareIdN(Context context,byte[] szHardwardId,int[] iHardwardIdLen){
		int nRet=0;
		// Same contract as mxGetHardwareId, but it uses the N native entry point.
		nRet=m_dllFaceApi.dllGetHardwareIdN(context,szHardwardId,iHardwardIdLen);
		return nRet;
	}
	//获取License(N接口)
	public String mxGetLicenseN(Context context,String strIP,int iPort,int iTimeout,String strUserID,String strPWD)
	{
		int nRet=0;
		byte[] szHardwardId=new byte[96];
		int[] iHardwardIdLen=new int[1];
		
		     /*1获取HardwareId*/
		     nRet=m_dllFaceApi.dllGetHardwareIdN(context,szHardwardId,iHardwardIdLen);		   
		     // Apart from the N hardware-id call, the JSON replies and the network step are
		     // identical to mxGetLicense.
		     if(nRet!=0){  	
		    	JSONObject o1 = new JSONObject();
		     	try {
		     			o1.put("code","-1");
		     		    o1.put("message","生成硬件码失败,nRet="+nRet);
		     	        o1.put("data",""); 	
		     	}catch (JSONException e) {
		     			e.printStackTrace();
		     	}
		     	String reStr=o1.toString();
		     	return reStr;
		     }
		     //2联网获取License
		     SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMdd");  	  
		     Date date = new Date(System.currentTimeMillis());
		     String strDate= simpleDateFormat.format(date);
		     AuthorClient client = new AuthorClient(strIP, iPort, iTimeout);
		     String strResult;
			try {
				strResult = client.faceAuthor(strDate, strUserID, strPWD, new String(szHardwardId));
				return strResult;
			} catch (Exception e) {
				JSONObject o1 = new JSONObject();
		     	try {
		     			o1.put("code","-2");
		     		    o1.put("message",e.getMessage());
		     	        o1.put("data",""); 	
		     	}catch (JSONException e1) {
		     			e1.printStackTrace();
		     			return null;
		     	}
		     	String reStr=o1.toString();
		     	return reStr;				
			}		     	
	}
	//算法引擎初始化(N接口)
	public int mxInitAlgN(Context context,String szModelPath,String szLicense){
		int nRet=0;		 	 
		
		// Success sets the same m_bInit flag as mxInitAlg, so all gated methods and mxFreeAlg
		// treat both init paths alike.
		nRet=m_dllFaceApi.dllInitAlgN(context,szModelPath,szLicense, 1);	       
	    if(nRet!=0){
	    	 Log.e("MIAXIS", "dllInitAlgN nRet="+nRet);
	    	 return nRet;
	    }      

		m_bInit=true;
		return 0;
	}
}
