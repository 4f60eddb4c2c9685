/*
 * Exposes the cloud agent to other apps as a bound Android service: onCreate prepares shared setup
 * and the agent directory, and onBind resets the last request time and returns a new
 * TcloudAgentBinder. Most binder calls record a Tbackup log event and hand off to the TcloudAgent
 * singleton. The RetJSON variants also log in through AccountManagerSync and pack result codes,
 * URLs or server-side media counts into JSON strings. Media counts come from a one-item
 * ProtocolMetaGetTagMapList request whose totalCount is read, either inline or through
 * getMetaCount. Two code schemes coexist: this class's MUSIC to DOCUMENT constants, and the
 * MediaStore media type codes that only isSyncOn uses.
 */
package com.cysanix.tcloud.service;

import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE;
import static android.provider.MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;

import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.os.RemoteException;

import com.cysanix.tcloud.agent.ImageSyncScheduler;
import com.cysanix.tcloud.agent.MainApplication;
import com.cysanix.tcloud.agent.TbackupDetailLog;
import com.cysanix.tcloud.agent.TcloudAgent;
import com.cysanix.tcloud.agent.assist.Trace;
import com.cysanix.tcloud.agent.network.protocol.ProtocolMetaGetTagMapList;
import com.cysanix.tcloud.agent.network.protocol.ResponseBase;
import com.cysanix.tcloud.agent.network.protocol.data.MediaMetaType;
import com.cysanix.tcloud.agent.util.MethodCaller;
import com.cysanix.tcloud.agent.util.TcloudPreferences;
import com.cysanix.tcloud.agent.util.Util;
import com.cysanix.tcloud.oem.accountmanager.AccountManagerSync;

import org.json.JSONObject;

public class TcloudAgentService extends Service{
	
	/**
	 * Type codes passed to requestServerChanged, doTypeSync and getMetaCount. They are not
	 * MediaStore codes, so IMAGE here (3) equals MediaStore's video code.
	 */
	public static final int MUSIC = 1;
	public static final int VIDEO = 2;
	public static final int IMAGE = 3;
	public static final int DOCUMENT = 4;
	
	
	/**
	 * Runs in the service's process for remote callers. Being an inner class, it reaches
	 * getApplicationContext() and getMetaCount() through the enclosing service instance.
	 */
	public class TcloudAgentBinder extends ITcloudAgentService.Stub{
		
		/**
		 * 이미지 동기화 요청
		 * @throws RemoteException 
		 */
		@Override
		public void imageSync() throws RemoteException {
			Trace.Debug("imageSync() call");
			// Tbackup
			TbackupDetailLog.tbackupDetailLogCall(MainApplication.getContext(), "017", "", "");
			// Passing false marks the sync as caller-requested, unlike doTypeSync, which passes
			// true only after the server reports a change.
			TcloudAgent.getInstance().imageSync(false);
		}		
	    
		@Override
		public void videoSync() throws RemoteException {
			Trace.Debug("videoSync() call");
			// Tbackup
			TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "021", "", "");
			TcloudAgent.getInstance().videoSync(false);
		}

		/**
		 * 다운로드
		 * @param path
		 * @throws RemoteException 
		 */
		@Override
		public void download(String path) throws RemoteException {
			// Tbackup
			TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "024", "", "");
			Trace.Debug("TcloudagentService download call");
			// The boolean that download returns is dropped here. Use downloadRetJSON to get a
			// result code.
			TcloudAgent.getInstance().download(path);
		}
		
		/**
		 * 이미지 Url 반환
		 * @param path
		 * @return
		 * @throws RemoteException
		 */
		@Override
		public String getImage(String path) throws RemoteException {
			// Tbackup
			TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "020", "", "");
			return TcloudAgent.getInstance().getImage(path);
		}

		/**
		 * 스트리밍 
		 * @param path
		 * @return
		 * @throws RemoteException
		 */
		@Override
		public String getStreamingURL(String path) throws RemoteException {
			 Trace.Debug("TcloudagentService getStreamingURL call");
			// Tbackup
			TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "024", "", "");
			 return TcloudAgent.getInstance().getStreamingUrl(path);
		}

		@Override
		public void sync() throws RemoteException {
			TcloudAgent.getInstance().sync();
		}

		/**
		 * tcloud가 사용 가능한 상태인지 검사
		 * @return boolean
		 * @throws RemoteException
		 */
		@Override
		public boolean isCloudAvailable() throws RemoteException {					
			boolean isSync = false;
			Trace.Debug("isCloudAvailable() call");	
			// Only checks for a stored account on the device. No login request is made, so a true
			// result does not prove that the server is reachable.
			isSync = AccountManagerSync.existsAccount(getApplicationContext());
			return isSync;
		}

		/**
		 * 오프라인 사용 설정 (로그만 남김)
		 * @param path
		 * @throws RemoteException
		 */
		@Override
		public void makeAvailableOffline(String path) throws RemoteException {
			Trace.Debug("TcloudagentService makeAvailableOffline call");
		}

		/**
		 * 오프라인 사용 해제 (로그만 남김)
		 * @param path
		 * @throws RemoteException
		 */
		@Override
		public void revertAvailableOffline(String path) throws RemoteException {
			Trace.Debug("TcloudagentService revertAvailableOffline call");
		}

		/**
		 * 이미지를 가져 오는 함수
		 * @param path
		 * @return Bitmap
		 * @throws RemoteException
		 */
		@Override
		public Bitmap getThumbnail(String path) throws RemoteException {
			Trace.Debug("TcloudAgentService getThumbnail call");
			return TcloudAgent.getInstance().getThumbnail(path);
		}

		/**
		 * 에이전트 디렉터리를 생성한다.
		 * @throws RemoteException 
		 */
		@Override
		public void onCheckUpDirectory() throws RemoteException
		{
			Util.makeAgentDirectory( getApplicationContext());
		}
		
		/**
		 * 서버 변경 여부 요청을 보내는 중간다리
		 * @param int type - MUSIC(1), VIDEO(2), IMAGE(3), DOCUMENT(4)
		 * @param String lastDate
		 * @return boolean
		 * @throws RemoteException
		 */
		@Override
		public boolean requestServerChanged(int type, String lastDate)
				throws RemoteException {
			Trace.Debug("requestServerChanged() call");
			return TcloudAgent.getInstance().requestServerChanged(getApplicationContext(), type, lastDate);
		}


		@Override
		public boolean isSyncOn(int media_type) {
			boolean isSync = false;
			Trace.Debug("TcloudAgentService isSyncOn()");
			Trace.Debug("TcloudAgentService media_type - " + media_type);
			
			// Without an account every media type reports false, whatever the saved preferences
			// say.
			if(!AccountManagerSync.existsAccount(getApplicationContext()))
			{
				isSync = false;
				Trace.Debug("TcloudAgentService existsAccount - false " );
			}
			else
			{
				Trace.Debug("TcloudAgentService existsAccount - true " );
				// media_type uses MediaStore codes (image 1, video 3), not this class's IMAGE or
				// VIDEO. Any other value, including audio, leaves isSync false.
				if(MEDIA_TYPE_IMAGE == media_type)
				{
					isSync = TcloudPreferences.getInstance().loadTcloudPreferences(getApplicationContext(), "sync_images");
					Trace.Debug("TcloudAgentService MEDIA_TYPE_IMAGE - " + isSync );
					
				}else if(MEDIA_TYPE_VIDEO == media_type)
				{
					isSync = TcloudPreferences.getInstance().loadTcloudPreferences(getApplicationContext(), "sync_video");
					Trace.Debug("TcloudAgentService MEDIA_TYPE_VIDEO - " + isSync );
				}
			}
		    return isSync;
		}


		/**
		 * 공유 URL은 지원하지 않는다.
		 * @param MCKey
		 * @return 항상 null
		 * @throws RemoteException
		 */
		@Override
		public String getSharedURL(String MCKey) throws RemoteException {
			
			return null;
		}

		/**
		 * 로그인 결과와 스트리밍 URL을 JSON 형식으로 반환한다.
		 * @param mcKey
		 * @return String (JSON)
		 * @throws RemoteException
		 */
				
		@Override
		public String getStreamingURLRetJSON(String mcKey) throws RemoteException {
			Trace.Debug("TcloudagentService getStreamingURLRetJSON call");
			TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "024", "", "");
			// The login result decides the result code, but the streaming URL below is fetched
			// whether or not login succeeded.
			ResponseBase responseLogin = AccountManagerSync.requestLogin();
			int nRespCode = responseLogin.getResponseCode();
			String strGetStreamingUrl = TcloudAgent.getInstance().getStreamingUrl(mcKey);
			JSONObject jObj = new JSONObject();
			try
			{
				// Three outcomes. Failed login gives the login response code and an empty URL.
				// Success with a null or blank URL (for example "  ", which trims to "") gives
				// 10001. Otherwise the login code and the URL are returned.
				if ( !responseLogin.isSuccess() ) // 로긴 처리 여부
				{
					jObj.put("result_code", nRespCode);
					jObj.put("streamingUrl", "");
				}
				else
				{
					if ( strGetStreamingUrl == null || "".equals(strGetStreamingUrl.trim()) )
					{
						jObj.put("result_code", 10001); // 콘텐츠 재생 연결 오류
						jObj.put("streamingUrl", "");
					}
					else
					{
						jObj.put("result_code", nRespCode);
						jObj.put("streamingUrl", strGetStreamingUrl);
					}
				}
				
			}
			catch(Exception e)
			{
				// If a put throws, the caller gets whatever was added so far, possibly "{}".
				e.printStackTrace();
			}
			return jObj.toString();
		}

		/*
		 * JSON형식으로 전체 동기화를 요청하는 함수 
		 * @see ITcloudAgentService.Stub#syncRetJSON()
		 */
		@Override
		public String syncRetJSON() throws RemoteException {
			Trace.Debug("syncRetJSON() call");
			
			//유저가 로그인 되었는지 체크
			ResponseBase responseLogin = AccountManagerSync.requestLogin();
			
			//이미지 동기화 대상 
			ProtocolMetaGetTagMapList protocolMetaGetTagMapListPhoto = new ProtocolMetaGetTagMapList();
			protocolMetaGetTagMapListPhoto.setParamMemberNumber(AccountManagerSync.getMemberNumber(MainApplication.getContext()));
			protocolMetaGetTagMapListPhoto.setParamMediaType(MediaMetaType.PHOTO);
			protocolMetaGetTagMapListPhoto.setParamChannelType(ProtocolMetaGetTagMapList.ChannelType.TCLOUD);
			protocolMetaGetTagMapListPhoto.setParamDeviceType("0");
			// Page 1 with a count of 1 keeps the response small, because only the totalCount field
			// is read.
			protocolMetaGetTagMapListPhoto.setParamRequestPage(1);
			protocolMetaGetTagMapListPhoto.setParamReqeustCount(1);
			protocolMetaGetTagMapListPhoto.request();
			ResponseBase responsePhoto = protocolMetaGetTagMapListPhoto.getResponse();
			// Stays 0 when the request fails, so a caller cannot tell a failed count from an empty
			// collection.
			int metaPhotoCount = 0;
			if ( responsePhoto.isSuccess() )
			{
				ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList infoObject = (ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList)responsePhoto.getInfoObject();
				metaPhotoCount = infoObject.totalCount;
				Trace.Debug("infoObject.getTotalCount() : " +infoObject.getTotalCount());
			}
					
			//동영상 동기화 대상
			ProtocolMetaGetTagMapList protocolMetaGetTagMapListVideo = new ProtocolMetaGetTagMapList();
			protocolMetaGetTagMapListVideo.setParamMemberNumber(AccountManagerSync.getMemberNumber(MainApplication.getContext()));
			protocolMetaGetTagMapListVideo.setParamMediaType(MediaMetaType.VIDEO);
			protocolMetaGetTagMapListVideo.setParamChannelType(ProtocolMetaGetTagMapList.ChannelType.TCLOUD);
			protocolMetaGetTagMapListVideo.setParamDeviceType("0");
			protocolMetaGetTagMapListVideo.setParamRequestPage(1);
			protocolMetaGetTagMapListVideo.setParamReqeustCount(1);
			protocolMetaGetTagMapListVideo.request();
			ResponseBase responseVideo = protocolMetaGetTagMapListVideo.getResponse();
			int metaVideoCount = 0;
			if ( responseVideo.isSuccess() )
			{
				ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList infoObject = (ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList)responseVideo.getInfoObject();
				metaVideoCount = infoObject.totalCount;
				Trace.Debug("infoObject.getTotalCount() : " +infoObject.getTotalCount());
			}
			
			// Result shape:
			// {"login_result_code":code,"meta_cnt":{"meta_image_cnt":n,"meta_video_cnt":m}}. Here
			// meta_cnt is a nested object, while doTypeSync writes a plain number under the same
			// key.
			JSONObject jObj = new JSONObject();
			JSONObject jObjMetaCnt = new JSONObject();
			try
			{
				//이미지와 동영상 카운드 넣기
				jObjMetaCnt.put("meta_image_cnt", metaPhotoCount );
				jObjMetaCnt.put("meta_video_cnt", metaVideoCount );
				
				jObj.put("login_result_code", responseLogin.getResponseCode());
				jObj.put("meta_cnt", jObjMetaCnt);
				
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// The full sync starts only after the JSON is built, so the counts describe the server
			// before this sync.
			TcloudAgent.getInstance().sync();
			return jObj.toString();
		}

		@Override
		public String imageSyncRetJSON() throws RemoteException {
			Trace.Debug("imageSyncRetJSON() call");
			TbackupDetailLog.tbackupDetailLogCall(MainApplication.getContext(), "017", "", "");
			// Shares its JSON and sync logic with videoSyncRetJSON through doTypeSync. Only the
			// log code and type differ.
			return doTypeSync(IMAGE);
		}

		@Override
		public String videoSyncRetJSON() throws RemoteException {
			Trace.Debug("videoSyncRetJSON() call");
			TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "021", "", "");
			return doTypeSync(VIDEO);
		}

		@Override
		public String downloadRetJSON(String mcKey) throws RemoteException {
			JSONObject jObj = new JSONObject();
			try
			{
				// Tbackup
				TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "024", "", "");
				Trace.Debug("TcloudagentService download call");
				boolean isSuccess = TcloudAgent.getInstance().download(mcKey);
				// 200 on success and 10002 on failure. An exception leaves result_code unset.
				if ( isSuccess )
					jObj.put("result_code", 200 );
				else
					jObj.put("result_code", 10002 ); // 콘텐츠 다운로드 연결 오류
				
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return jObj.toString();
		}

		@Override
		public String getImageRetJSON(String mcKey) throws RemoteException {
			JSONObject jObj = new JSONObject();
			try
			{
				// Tbackup
				TbackupDetailLog.tbackupDetailLogCall(getApplicationContext(), "020", "", "");
				String strImageUrl = TcloudAgent.getInstance().getImage(mcKey);
				// Null or whitespace-only URLs give 10003. The URL is still written below, so
				// callers always read image_url alongside the code.
				if ( strImageUrl == null || "".equals(strImageUrl.trim()) )
					jObj.put("result_code", 10003 ); // 이미지 연결 오류
				else
					jObj.put("result_code", 200 ); 
				
				// org.json drops a key whose put value is null, so null becomes "" to keep
				// image_url present in the output.
				if ( strImageUrl == null )
					strImageUrl = "";
				
				jObj.put("image_url", strImageUrl );
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
			
			return jObj.toString();
		}
		
		/**
		 * Public only within the binder. Any nType other than IMAGE is handled as video, both for
		 * the last sync time and for the sync that gets started.
		 */
		public String doTypeSync(int nType)
		{
			Trace.Debug("doTypeSync() call");
			
			// Login runs first, and its response code is reported even if the later steps fail.
			ResponseBase responseLogin = AccountManagerSync.requestLogin();
			
			
			// Stays false if requestServerChanged throws, which also prevents any sync from
			// starting below.
			Boolean isServerChanged = false;
			
			JSONObject jObj = new JSONObject();
			try
			{
				// Calls this binder's own requestServerChanged, which delegates to TcloudAgent
				// with the saved sync time for the chosen type as lastDate.
				isServerChanged = requestServerChanged(nType , nType == IMAGE ? TcloudPreferences.getInstance().getImageSyncTime(getApplicationContext())
						: TcloudPreferences.getInstance().getVideoSyncTime(getApplicationContext()) );
			}
			catch(RemoteException e)
			{
				e.printStackTrace();
			}
			
			try
			{
				jObj.put("login_result_code", responseLogin.getResponseCode());
				jObj.put("server_changed", isServerChanged);		
				// Each getMetaCount call makes a separate network request.
				if ( nType == IMAGE )
				{
					//이미지 동기화 대상 
					int metaPhotoCount = getMetaCount(IMAGE);
					jObj.put("meta_cnt", metaPhotoCount );						
				}
				else
				{
					//동영상 동기화 대상
					int metaVideoCount = getMetaCount(VIDEO);
					jObj.put("meta_cnt", metaVideoCount );
				}
				// A sync starts only when the server reports a change, and true is passed through
				// to the agent. Otherwise only the JSON is returned.
				if ( isServerChanged )
				{
					if ( nType == IMAGE )
						TcloudAgent.getInstance().imageSync(isServerChanged);	
					else
						TcloudAgent.getInstance().videoSync(isServerChanged);	
				}
				

			}catch(Exception e)
			{
				e.printStackTrace();
			}
			
			Trace.Debug("doTypeSync() jObj.toString: " + jObj.toString());
			return jObj.toString();
		}
		
	}
	
	/**
	 * Builds and sends one count-only request for the given type. MUSIC, VIDEO and IMAGE map to
	 * their MediaMetaType. DOCUMENT or any other value falls back to VIDEO. The result is the
	 * server's totalCount, or 0 when the response is not successful.
	 */
	public int getMetaCount(int nType)
	{
			int metaCount = 0;
			
			Trace.Debug("getMetaCount() call");		
	
			ProtocolMetaGetTagMapList protocolMetaGetTagMapListPhoto = new ProtocolMetaGetTagMapList();
			// 회원번호
			protocolMetaGetTagMapListPhoto.setParamMemberNumber(AccountManagerSync.getMemberNumber(MainApplication.getContext()));
			// 미디어 타입
			if(nType == MUSIC)
			{
				protocolMetaGetTagMapListPhoto.setParamMediaType(MediaMetaType.MUSIC);
			}else if(nType == VIDEO)
			{
				protocolMetaGetTagMapListPhoto.setParamMediaType(MediaMetaType.VIDEO);
			}else if(nType == IMAGE)
			{
				protocolMetaGetTagMapListPhoto.setParamMediaType(MediaMetaType.PHOTO);
			}else
			{
				protocolMetaGetTagMapListPhoto.setParamMediaType(MediaMetaType.VIDEO);
			}
			
			// 채널 타입
			protocolMetaGetTagMapListPhoto.setParamChannelType(ProtocolMetaGetTagMapList.ChannelType.TCLOUD);
			// 장비타입
			protocolMetaGetTagMapListPhoto.setParamDeviceType("0");
			// 요청페이지 고정
			protocolMetaGetTagMapListPhoto.setParamRequestPage(1);
			// 카운트만 필요하므로 
			protocolMetaGetTagMapListPhoto.setParamReqeustCount(1);
			// 전송
			protocolMetaGetTagMapListPhoto.request();		
			// The response is read right after request(), so request() must have finished by the
			// time it returns.
			ResponseBase responsePhoto = protocolMetaGetTagMapListPhoto.getResponse();
			
			if ( responsePhoto.isSuccess() )
			{
					ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList infoObject = (ProtocolMetaGetTagMapList.ResponseMetaGetTagMapList.InfoGetTagMapList)responsePhoto.getInfoObject();
					metaCount = infoObject.totalCount;
					Trace.Debug("infoObject.getTotalCount() : " +infoObject.getTotalCount()); 	
			}
			
			return metaCount;
	}
	


	@Override
	public IBinder onBind(Intent arg0) {
		// Each bind creates a separate binder object. All of them delegate to the same TcloudAgent
		// singleton.
		Trace.Debug("TcloudAgentService onBind call");
		//마지막 요청 시간을 0으로 초기화
		TcloudPreferences.getInstance().saveLastRequsetTime( MainApplication.getContext(), 0L );
		return new TcloudAgentBinder();
	}

	@Override
	public void onCreate() {				
		super.onCreate();	
		Trace.Debug("TcloudAgentService onCreate call");
		//Context를 미리 넣어준다.
		MainApplication.getInstance().SetContext(getApplicationContext());
		TcloudAgent.newInstance();	
		MethodCaller.init();

		//폴더 체크		
		Util.makeAgentDirectory(getApplicationContext());
		ImageSyncScheduler.getInstance().deleteImageCache();
	}

	/**
	 * MED_TY_CD takes ordinal 0, so the ordinals of MUSIC (1), VIDEO (2), IMAGES (3) and DOC (4)
	 * match the int constants above.
	 */
	public enum medTyCd
	{
		MED_TY_CD,
		MUSIC,
		VIDEO,
		IMAGES,
		DOC	
	}
}
