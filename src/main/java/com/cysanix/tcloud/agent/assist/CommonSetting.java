package com.cysanix.tcloud.agent.assist;

public class CommonSetting {
	public static final boolean SUPPORT_DEBUG = true;						//디버깅모드 
	public static final boolean SUPPORT_FILE_LOGGER = false;			//로거파일 생성   
	public static final boolean SUPPORT_PROTOCOL_THREAD_LOG = false;		//네트워크 패킷 쓰레드 로그
	public static final boolean IS_STAGING_SERVER = false;				//스테이징 서버
	public static final boolean IS_EMUL = false;							//에물레이터 일때
	public static final boolean IS_WORK_OMC = true;						//OMC SDK 적용 유무
	public static final boolean IS_TEST_SERVER = false;					//테스트 서버
	
	public static final boolean IS_FAKE_MODEL = false;					//Fake단말 번호 사용 유무
	public static final boolean IS_TEST_APP = false;						//테스트 앱
	public static final int TEST_APP_DAY = 5; 							//테스트 앱 일수
	public static final boolean IS_SCREENNAIL_SUPPORT = true;				//Images Medium 지원 유무 
	
	public static class Log {
	    public static final boolean IS_SPEED_CHECK      = false;
	    public static final boolean IS_MEMORY_CHECK      = false;
	}
}
