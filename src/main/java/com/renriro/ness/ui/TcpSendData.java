/*
 * Builds binary request frames for a remote controller link and writes them to the TCP client,
 * sending almost every request through one background message thread. Each public send method
 * wraps its arguments in a PPCommand subtype and posts it to the handler, with the command code as
 * the message's what value. handleMessage picks the matching onSend builder, which fills the
 * shared static buffer sendTcpData and passes it to sendDataToMFCB. Most frames use the 40-byte
 * header from sendFrameHead, with the body starting at byte 40; the DO-rename frame lays out an
 * older 24-byte header itself. The frame builders are static synchronized, so the class lock keeps
 * two frames from being assembled in the shared buffer at once.
 */
package com.renriro.ness.ui;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.renriro.ness.RegisterActivity;
import com.renriro.ness.network.PPCommand;
import com.renriro.ness.network.TcpClient;
import com.renriro.ness.utils.Constant;
import com.renriro.ness.utils.DataConversion;
import com.renriro.ness.utils.FileUtils;

/**
 * Static-only. The private constructor blocks instances, and the static initializer starts the
 * sending thread the first time the class is used.
 */
public class TcpSendData {

	/**
	 * 协议版本
	 */
	private static final short PROTOCOL_VERSION = 3;

	/**
	 * 消息类型
	 */
	private static final short CMD_IDP_TO_MFCB_REGISTER = 4096;
	/**
	 * Each code serves both as a Message.what value in the dispatch switch and as header bytes
	 * 34–35 of the frame. Duplicate case labels would not compile, so every code the switch
	 * handles has to be distinct.
	 */
	private static final short CMD_IDP_TO_MFCB_OPEN_DOOR = 4097;
	private static final short CMD_IDP_TO_MFCB_QUERY_DOOR_STATUS = 4098;
	private static final short CMD_IDP_TO_MFCB_QUERY_CARD_INFO = 4099;
	private static final short CMD_IDP_TO_MFCB_ADD_CARD_OPERATION = 4100;
	private static final short CMD_IDP_TO_MFCB_EDIT_SINGLE_CARD = 4101;
	private static final short CMD_IDP_TO_MFCB_QUERY_DETECT_POINT_STATUS = 4103;
	private static final short CMD_IDP_TO_MFCB_SET_SECURITY_MODE = 4104;
	private static final short CMD_IDP_TO_MFCB_QUERY_DETECT_POINT = 4105;
	private static final short CMD_IDP_TO_MFCB_SET_SINGLE_DETECT_POINT = 4106;
	private static final short CMD_IDP_TO_MFCB_UPDATE_ONE_SECURITY_MODE = 4107;
	private static final short CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY = 4110;
	private static final short CMD_IDP_TO_MFCB_KEEP_ALIVE = 4111;
	private static final short CMD_CONSULT_KEEP_ALIVE_TIMEOUT = 4112;
	private static final short CMD_IDP_TO_MFCB_QUERY_CAM = 4113;
	private static final short CMD_IDP_TO_MFCB_ADD_CAM = 4114;
	private static final short CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM = 4115;
	private static final short CMD_IDP_TO_MFCB_RESET_DEFAULT = 4116;
	private static final short CMD_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_MODE = 4117;
	private static final short CMD_IDP_TO_MFCB_DO_CONTROL = 4118;
	private static final short CMD_IDP_TO_MFCB_SYNCHRONIZE_UNIT = 4119;
	private static final short CMD_IDP_TO_MFCB_QUERY_DO = 4120;
	private static final short CMD_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD = 4121;
	private static final short CMD_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD = 4122;
	private static final short CMD_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO = 4123;
	private static final short CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO = 4124;
	private static final short CMD_IDP_TO_MFCB_CLEAR_ALARM_SOUND = 4125;
	private static final short CMD_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO = 4126;
	private static final short CMD_UNIT_TO_MFCB_QUERY_UPGRADE_INFO = 4127;
	private static final short CMD_IDP_TO_MFCB_QUERY_RING_GROUP_INFO = 4128;
	private static final short CMD_IDP_TO_MFCB_SET_RING_GROUP_INFO = 4129;
	private static final short CMD_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL = 4130;
	private static final short CMD_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL = 4131;
	private static final short CMD_IDP_TO_MFCB_SIP_REGISTER_PORT = 4136;
	private static final short CMD_IDP_TO_MFCB_GET_APS_INFO = 4141;
	private static final short CMD_IDP_TO_MFCB_SET_APS_INFO = 4142;
	private static final short CMD_SMP_TO_MFCB_QUERY_UPGRADE_INFO = 4256;
	private static final short CMD_LIFEPAD_TO_MFCB_QUERY_UPGRADE_INFO = 4257;
	private static final short CMD_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE = 12288;
	private static final short CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE = 12289;
	private static final short CMD_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE = 12290;
	private static final short CMD_IDP_TO_MFCB_QUERY_BOD_NUMBER = 12291;
	private static final short CMD_IDP_TO_MFCB_OPEN_BOD = 12292;
	private static final short CMD_IDP_TO_MFCB_QUERY_DIAL_PLAN = 12293;
	private static final short CMD_IDP_TO_MFCB_QUERY_CALL_OUT_OPTIONS = 12294;
	private static final short CMD_IDP_TO_MFCB_SET_CALL_OUT_OPTIONS = 12295;
	private static final short CMD_IDP_TO_MFCB_QUERY_CALL_OUT_NUMBER = 12296;
	private static final short CMD_IDP_TO_MFCB_SET_CALL_OUTER_NUMBER = 12297;
	/**
	 * These event codes are negative as shorts. Message.what widens them to the same negative int,
	 * so the switch still matches, and sendFrameHead writes only their low 16 bits: -28657 goes
	 * out as 0x90 then 0x0F.
	 */
	private static final short EVT_IDP_TO_MFCB_URGENTALARM = -28646;
	private static final short EVT_IDP_TO_MFCB_ZWAVE_COMMAND = -28648;
	private static final short EVT_UNIT_TO_MFCB_REPORT_UPGRADE_STATUS = -28657;

	/**
	 * Tcp发送数据缓冲区
	 */
	private static short sendDataBufSize = 512;
	/**
	 * One 512-byte frame buffer shared by every builder; a frame is its first packageLength bytes.
	 * Bytes past the end of a frame keep data from earlier frames. A body longer than 472 bytes
	 * (512 minus the 40-byte header) runs off the end and throws ArrayIndexOutOfBoundsException.
	 */
	private static byte[] sendTcpData = new byte[sendDataBufSize];
	
	/**
	 * Set to true only while the door-status query is built and sent, and set back to false
	 * afterwards and again after an upgrade report.
	 */
	private static boolean sendingFlag = false;
	
	/**
	 * 发送的消息类型
	 */
	private static short messageType;
	
	/**
	 * 包长度
	 */
	private static short packetLength;
	
	/**
	 * 包体长度
	 */
	private static int messageLength;
	
	/**
	 * 包头长度+包体长度
	 */
	private static short packageLength;
	
	/**
	 * Private, so the class is reached only through its static members.
	 */
	private TcpSendData() {

	}

	// 数据首地址
	public static final byte DATA_FIRST_KEY = 0x28;
	/**
	 * The full parsed phone number. onSendChangeDONameCmd writes it big-endian into offsets 4–7 of
	 * its older header. It stays 0 until onSendRegisterCmd runs.
	 */
	private static int iPhoneNumber;
	/**
	 * The phone number cut to 16 bits, which sendFrameHead writes into header bytes 2–3. For
	 * example, 70000 keeps 70000 - 65536 = 4464 (0x1170). Frames built before any registration
	 * carry 0 here.
	 */
	private static short iNewPhoneNumber;

	public static final byte EDIT_CAMERA_NAME = 0x1;
	public static final byte EDIT_CAMERA_IP = 0x2;
	public static final byte EDIT_CAMERA_AUTHEN_NAME = 0x4;
	public static final byte EDIT_CAMERA_PWD = 0x5;

	public static final byte VIDEO_RING = 0x01;
	public static final byte PICTURE_RING = 0x02;
	public static final byte NONE_RING = 0x03;

	public static final byte IDP_DEVICE = 0x01;
	public static final byte ODP_DEVICE = 0x02;
	public static final byte SMP_DEVICE = 0x03;
	public static final byte IPP_DEVICE = 0x04;
	public static final byte IPTV_DEVICE = 0x05;

	//门口机的类型
	public static final byte IDP_TYPE_NONE = 0x00;
	public static final byte IDP_TYPE_7_INCH = 0x01;
	public static final byte IDP_TYPE_10_INCH = 0x02;
	public static final byte IDP_TYPE_SMP = 0x03;
	
	// 门编号
	public static final byte doorId_frontDoor = 0x01;
	public static final byte doorId_backDoor = 0x02;

	/**
	 * Camera Type
	 */
	public static final byte IP_CAMERA = 0x01;
	public static final byte DVR_CAMERA = 0x02;
	public static final byte NVR_CAMERA = 0x03;

	/**
	 * add linkage
	 */
	public static final byte ADD_LINKAGE = 0x01;

	/**
	 * delete linkage
	 */
	public static final byte DEL_LINKAGE = 0x02;

	/**
	 * do gear type
	 */
	public static final byte DO_NAME = 0x01;
	/**
	 * DO_TYPE and DO_DELAYTIME go into the second body byte of a DO-control frame and name the
	 * setting that follows. DO_NAME fills the same role at offset 25 of the older-header rename
	 * frame.
	 */
	public static final byte DO_TYPE = 0x02;
	public static final byte DO_DELAYTIME = 0x03;
	
	/**
	 * 防区状态
	 */
	public static final byte DP_SET_STATUS = 0x1;
	
	/**
	 * 防区名称
	 *
	 */
	public static final byte DP_SET_NAME = 0x2;
	
	/**
	 * 防区属性
	 */
	public static final byte DP_SET_ATTRIBUTE = 0x03;
	
	/**
	 * 防区延时时间
	 */
	public static final byte DP_SET_DELAY_TIME = 0x04;

	/**
	 * Written as the second body byte of a camera-delete frame, after the camera id.
	 */
	public static final byte DELETE_CAMERA = 0x01;

	/**
	 * 本机MAC地址
	 */
	public static String mac = FileUtils.getIniKey(Constant.LOCALMAC);
	
	/**
	 *  Call out number option
	 */
	public static final byte callOutOption_on = 0x01;
	public static final byte callOutOption_off = 0x02;
	
	public static final byte callOutType_Alarm = 0x1;
	public static final byte callOutType_StayOut = 0x2;
	
	/**
	 * Created once in the static block and used by every public sender. Messages posted to it run
	 * one at a time on its thread, in the order they were posted.
	 */
	private static PPCommandProcessHandler handler = null;
	private static Looper looper;
	static
	{
		// Runs on the first use of the class. A single background-priority HandlerThread owns the
		// Looper, so each posted command is built and written to the socket off the caller's
		// thread.
		HandlerThread handlerThread = new HandlerThread("PPCommandProcessThread", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        // HandlerThread.getLooper waits until the started thread has prepared its Looper, so the
        // handler below is never built on a null Looper.
        looper = handlerThread.getLooper();
        handler = new PPCommandProcessHandler(looper);        
	}
	
	/**
	 * Routes each posted command to its frame builder by the code in msg.what. msg.obj must be the
	 * PPCommand subtype that the chosen builder casts to, or the cast throws ClassCastException on
	 * the handler thread.
	 */
	public static class PPCommandProcessHandler extends Handler{

        public PPCommandProcessHandler(Looper looper) {
        	super(looper);
		}

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A code with no case here reaches default and is consumed without sending anything.
            switch (msg.what) {			
				case CMD_IDP_TO_MFCB_REGISTER:
					onSendRegisterCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_OPEN_DOOR:
					// One code covers both door-open forms. The isHavePasswd flag, which only the
					// two-argument sendOpenDoorCmd sets, selects the frame that carries a
					// password.
					if(!((PPCommand.PPOpenDoorCMD)msg.obj).isHavePasswd)
					{
						onSendOpenDoorCmd((PPCommand)msg.obj);
					}
					else
					{
						onSendOpenDoorCmdWithPassword((PPCommand)msg.obj);
					}				
					break;
				case CMD_IDP_TO_MFCB_QUERY_DOOR_STATUS:
					onSendQueryDoorCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_DO:
					onSendQueryDOCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_CARD_INFO:
					onSendQueryCardCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_ADD_CARD_OPERATION:
					onSendAddCardCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_EDIT_SINGLE_CARD:
					onSendEditCardCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_DETECT_POINT_STATUS:
					onSendQueryDPStatusCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_SET_SECURITY_MODE:
					onSendSetSecurityModeCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_UPDATE_ONE_SECURITY_MODE:
					onSendUpdateOneSecurityModeCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_DETECT_POINT:
					onSendQueryDetectPointCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_SET_SINGLE_DETECT_POINT:
					onSendSetDPDelayTimeCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY:
					onSendQueryAlarmHistoryCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_KEEP_ALIVE:
					onSendKeepAliveCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_SIP_REGISTER_PORT:
					onSendGetSipProxyPortCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO:
					onSendGetZWaveAuthenticationInfoCmd((PPCommand)msg.obj);
					break;
				case CMD_LIFEPAD_TO_MFCB_QUERY_UPGRADE_INFO:
					onSendQueryLifepadUpgradeInfoCmd((PPCommand)msg.obj);
					break;
				case CMD_CONSULT_KEEP_ALIVE_TIMEOUT:
					onSendQueryKeepAliveTime((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_CAM:
					onSendQueryCameraCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_ADD_CAM:
					onSendAddCameraCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM:
					// sendEditCameraCmd sets editOperatorType to 0,
					// sendEditCameraAuthenticationCmd sets 1 and sendDeleteCameraCmd sets 2. A
					// command holding any other value matches no branch and sends nothing.
					if(((PPCommand.PPEditCameraCMD)msg.obj).editOperatorType == 0)
					{
						onSendEditCameraCmd((PPCommand)msg.obj);
					}
					else if(((PPCommand.PPEditCameraCMD)msg.obj).editOperatorType == 1)
					{
						onSendEditCameraAuthenticationCmd((PPCommand)msg.obj);
					}
					else if(((PPCommand.PPEditCameraCMD)msg.obj).editOperatorType == 2)
					{
						onSendDeleteCameraCmd((PPCommand)msg.obj);
					}
					break;
				case CMD_IDP_TO_MFCB_RESET_DEFAULT:
					onSendResetDefaultCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_MODE:
					onSendQueryCurrentSecurityModeCmd((PPCommand)msg.obj);
					break;			
				case CMD_IDP_TO_MFCB_DO_CONTROL:
					// The four DO senders set changeDOOperatorType to 0 (type), 1 (name), 2
					// (delay) or 3 (type and name). Any other value falls through and sends
					// nothing.
					if(((PPCommand.PPChangeDOTypeCMD)msg.obj).changeDOOperatorType == 0)
					{
						onSendChangeDOTypeCmd((PPCommand)msg.obj);
					}
					else if (((PPCommand.PPChangeDOTypeCMD)msg.obj).changeDOOperatorType == 1)
					{
						onSendChangeDONameCmd((PPCommand)msg.obj);
					}
					else if(((PPCommand.PPChangeDOTypeCMD)msg.obj).changeDOOperatorType == 2)
					{
						onSendChangeDODelayTimeCmd((PPCommand)msg.obj);
					}
					else if(((PPCommand.PPChangeDOTypeCMD)msg.obj).changeDOOperatorType == 3)
					{
						onSendChangeDOTypeAndName((PPCommand)msg.obj);
					}
					break;
				case CMD_IDP_TO_MFCB_SYNCHRONIZE_UNIT:
					onSendSynchronizeDeviceCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD:
					onSendChangeSecurityPasswordCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD:
					onSendCheckSecurityPasswordCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO:
					onSendQueryAlarmLinkageCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO:
					// isAddLinkage chooses between the five-byte add frame and the four-byte
					// delete frame, which share one command code.
					if(((PPCommand.PPEditLinkageCMD)msg.obj).isAddLinkage)
					{
						onSendAddLinkageCmd((PPCommand)msg.obj);
					}
					else
					{
						onSendDelLinkageCmd((PPCommand)msg.obj);
					}
					break;			
				case CMD_IDP_TO_MFCB_CLEAR_ALARM_SOUND:
					onSendClearAlarmSoundCmd((PPCommand)msg.obj);
					break;
				case CMD_UNIT_TO_MFCB_QUERY_UPGRADE_INFO:
					onSendQuerySmpUpgradeInfoCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE:
					onSendQueryCommunityMsgCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE:
					// When isDeleteAll is true, the frame carries 0 in the message-id slot instead
					// of a specific id.
					if(!((PPCommand.PPDeleteCommunityMsgCMD)msg.obj).isDeleteAll)
					{
						onSendDeleteSingleCommunityMsgCmd((PPCommand)msg.obj);
					}
					else
					{
						onSendDeleteAllCommunityMsgCmd((PPCommand)msg.obj);
					}
					break;
				case CMD_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE:
					onSendReadOneCommunityMsgCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_DIAL_PLAN:
					break;
				case CMD_IDP_TO_MFCB_OPEN_BOD:
					onSendOpenBodCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_CALL_OUT_OPTIONS:
					break;
				case CMD_IDP_TO_MFCB_SET_CALL_OUT_OPTIONS:
					break;
				case CMD_IDP_TO_MFCB_QUERY_CALL_OUT_NUMBER:
					break;
				case CMD_IDP_TO_MFCB_SET_CALL_OUTER_NUMBER:
					break;
				case CMD_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL:
					onSendAdjustDoorSpeakerCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL:
					onSendQueryDoorSpeakerCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_RING_GROUP_INFO:
					break;
				case CMD_IDP_TO_MFCB_SET_RING_GROUP_INFO:
					break;
				case CMD_IDP_TO_MFCB_GET_APS_INFO:
					onSendGetApsInfo((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_SET_APS_INFO:
					onSendSetApsInfo((PPCommand)msg.obj);
					break;
				case EVT_UNIT_TO_MFCB_REPORT_UPGRADE_STATUS:
					onSendUpgradeStateReportCmd((PPCommand)msg.obj);
					break;
				case CMD_IDP_TO_MFCB_QUERY_BOD_NUMBER:
					break;
				case EVT_IDP_TO_MFCB_URGENTALARM:
					break;
			
				default:
					break;
            }
        }
    }
	
	/**
	 * Header-only request. With messageLength 0, the frame is just the 40 header bytes. Before
	 * registration it only logs.
	 */
	public synchronized static void onSendGetApsInfo(PPCommand ppCommand){
		System.out.println("onSendQueryDoorSpeakerCmd");
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_GET_APS_INFO.");

			messageType = CMD_IDP_TO_MFCB_GET_APS_INFO;
						
			messageLength = 0;
			// DATA_FIRST_KEY is 0x28, which is 40, the size of the newer header. Every
			// packageLength in this layout is therefore the body length plus 40.
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	public synchronized static void onSendSetApsInfo(PPCommand ppCommand){
		System.out.println("onSendQueryDoorSpeakerCmd");
		// The body is a fixed 2, then URLLength from the command, then that many bytes of the URL.
		// URLLength must not exceed the encoded URL's byte count, or the copy reads past the end
		// of tempUrl.
		PPCommand.PPSetApsInfoCMD ppSetApsInfoCMD = (PPCommand.PPSetApsInfoCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_GET_APS_INFO.");
			
			messageType = CMD_IDP_TO_MFCB_SET_APS_INFO;
			// Two leading bytes plus the URL: a URLLength of 8 gives messageLength 10 and
			// packageLength 50.
			messageLength = ppSetApsInfoCMD.URLLength + 2;

			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			int index = DATA_FIRST_KEY;
			sendTcpData[index++] = 2;
			sendTcpData[index++] = ppSetApsInfoCMD.URLLength;
			byte[] tempUrl = ppSetApsInfoCMD.URL.getBytes();
			for(int j=0;j<ppSetApsInfoCMD.URLLength;j++){
				sendTcpData[index++] = tempUrl[j];
			}			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}
	
	/**
	 * 发送TCP请求
	 * @param tempBuffer 
	 * @param tempPackageLength
	 */
	private static synchronized void sendDataToMFCB(byte[] tempBuffer, short tempPackageLength)
	{
		// Passes the shared buffer and the frame length to TcpClient. If there is no client, the
		// frame is dropped after a log line. Any exception from the write is printed and closes
		// the socket through TcpClient.closeTcpSocket, and the frame is not retried.
		TcpClient tempTcpClient = TcpClient.getTcpClient();
		if(null != tempTcpClient)
		{
			try{
				tempTcpClient.sendTcpDataToMFCB(tempBuffer, tempPackageLength);
			}catch(Exception e){
				System.out.println("Send Tcp socket data Exception");
				e.printStackTrace();
				TcpClient.closeTcpSocket();
			}
			
		}
		else
		{
			System.out.println("Get Tcp socket error.");
		}
	}
	
	/**
	 * 将mac字符串转换成byte[]，写入发送缓冲区
	 */
	public static void getMac(){
		// Fills the MAC field of the older header. It strips ':' or '.' separators and copies the
		// remaining characters as text bytes from offset 8, so twelve hex characters fill offsets
		// 8–19. A null mac throws NullPointerException at the first contains call.
		System.out.println("+++++++++++++++mac++++++++++++++++++     "+ mac);
		String[] num;
		if(mac.contains(":")){
			 num = mac.split("\\:");
		}else if(mac.contains(".")){
			num = mac.split("\\.");
		}else{
			// A MAC with neither separator is replaced by five "00" pieces. That writes ten '0'
			// characters at offsets 8–17 and leaves 18–19 as they were.
			num = new String[]{"00","00","00","00","00"};
		}
		String newMac = "";
		for(int i=0; i<num.length;i++){
			newMac += num[i];
		}
		System.out.println("+++++++++++++++newMac++++++++++++++++++     "+ newMac);
		byte[] bNewMac = DataConversion.StringToUTF8Byte(newMac);
		// These are encoded characters, not parsed hex, so each MAC digit takes one byte here,
		// unlike the six binary bytes that getNewMac produces.
		for(byte i=0; i<bNewMac.length;i++){
			sendTcpData[8+i] = bNewMac[i];
			System.out.print(bNewMac[i] + " ");
		}
		System.out.println();
	}
	
	
	/*
	 * 
	 * 将mac转化成byte，mac地址占6个字节
	 */
	public static void getNewMac(){
		System.out.println("+++++++++++++++mac++++++++++++++++++     "+ mac);
		// Each pair of hex characters becomes one byte in header bytes 4–9. At least 12 hex
		// characters must remain once the colons are removed, or twoByteToMac indexes past the
		// array. Colons or dots are stripped, the separators that getMac accepts.
		if(mac !=null && !"".equalsIgnoreCase(mac)){
			// Splits on either separator in one pass; inside the character class, '.' is literal.
			// mac is the public static field loaded from the INI key when the class was
			// initialized.
			String[] num = mac.split("[:.]");
			String newMac = "";
			for(int i=0; i<num.length;i++){
				newMac += num[i];
			}
			System.out.println("+++++++++++++++newMac++++++++++++++++++     "+ newMac);
			// The six binary bytes come from character pairs 0–1, 2–3 and so on through 10–11 of
			// the joined string.
			byte[] bNewMac = new byte[6];
			byte[] aNewMac;
			aNewMac = DataConversion.StringToUTF8Byte(newMac);
			bNewMac[0] = twoByteToMac(aNewMac,0);
			bNewMac[1] = twoByteToMac(aNewMac,2);
			bNewMac[2] = twoByteToMac(aNewMac,4);
			bNewMac[3] = twoByteToMac(aNewMac,6);
			bNewMac[4] = twoByteToMac(aNewMac,8);
			bNewMac[5] = twoByteToMac(aNewMac,10);
			for(byte i=0; i<bNewMac.length;i++){
				sendTcpData[4+i] = bNewMac[i];
				System.out.print(bNewMac[i] + " ");
			}
			System.out.println();
		}else{
			// A null or empty MAC still fills header bytes 4–9, with zeros, so no frame keeps
			// stale MAC bytes from an earlier one.
			for(byte i=0; i<6;i++){
				sendTcpData[4+i] = 0;
			}
		}
	}
	
	/**
	 * 将两个字节的ASCII码转成mac二进制
	 * @param sourceData
	 * @param start
	 * @return
	 */
	private static byte twoByteToMac(byte[] sourceData, int start){
		// Joins two digit characters as the high and low nibble. For 'a' and '4', ascTobyte gives
		// 10 and 4; 10 << 4 is 160, which a byte holds as -96, and -96 + 4 = -92, the bit pattern
		// 0xA4. A null array returns 0, and start + 1 must lie inside the array.
		byte byteMac = 0;
		if(sourceData == null){
			System.out.println("twoByteToMac ourceData is null!");
		}else{
			byte tempV = ascTobyte(sourceData[start]);
			tempV <<= 4;
			byte tempV1 = ascTobyte(sourceData[start+1]);
			byteMac = (byte)(tempV+tempV1);
		}
		return byteMac;
	}
	
	/**
	 * Maps '0'–'9' to 0–9 and letters of either case to 10 and up ('f' is 15, 'z' is 35); any
	 * other byte gives 0. Letters past 'f' return values above 15, which twoByteToMac adds across
	 * the nibble boundary.
	 */
	public static byte ascTobyte(byte asc) {
		byte byteValue=0;
		   if(asc>='0'&&asc<='9'){
		   byteValue=(byte) (asc-'0');   
		   }
		   else if(asc>='a'&&asc<='z'){
		   byteValue=(byte) (asc-'a'+10);
		   }
		   else if(asc>='A'&&asc<='Z'){
			   byteValue=(byte) (asc-'A'+10);
		   } 
		return byteValue;
	}
	
	/**
	 * 发送包头
	 * @param messageType  消息类型
	 * @param messageLength  包体数据的长度
	 */
	private static void sendFrameHead(short messageType,int messageLength)
	{
		// Writes only the header fields, all big-endian. Bytes 0–1 hold protocol version 3 as 0x00
		// 0x03, bytes 2–3 the 16-bit phone number, 4–9 the binary MAC, 34–35 the command code and
		// 36–39 the body length. Bytes 10–33 and the body are left alone, so a builder may fill
		// its body before or after this call. For messageLength 23, bytes 36–39 are 0, 0, 0, 23.
		sendTcpData[0] = (byte)(PROTOCOL_VERSION >> 8);
		System.out.println("sendTcpData[0]"+ sendTcpData[0]);
		
		sendTcpData[1] = (byte)PROTOCOL_VERSION;
		System.out.println("sendTcpData[1]"+ sendTcpData[1]);

		// The short is sign-extended to an int before masking, but the mask drops the extra bits:
		// a value of -1 yields 0xFF, 0xFF.
		sendTcpData[2] = (byte)((iNewPhoneNumber&0x0000ff00)>>8);
		System.out.println("sendTcpData[2]"+ sendTcpData[2]);

		sendTcpData[3] = (byte)(iNewPhoneNumber&0x000000ff);
		System.out.println("sendTcpData[3]"+ sendTcpData[3]);

		// The MAC bytes at 4–9 are ready only after this returns, so any body that copies them has
		// to be written afterwards.
		getNewMac();

		sendTcpData[34] = (byte)((messageType&0x0000ff00)>>8);
		System.out.println("sendTcpData[34]"+ sendTcpData[34]);

		sendTcpData[35] = (byte)(messageType&0x000000ff);
		System.out.println("sendTcpData[35]"+ sendTcpData[35]);

		sendTcpData[36] = (byte)((messageLength&0xff000000)>>24);
		System.out.println("sendTcpData[36]"+ sendTcpData[36]);

		sendTcpData[37] = (byte)((messageLength&0x00ff0000)>>16);
		System.out.println("sendTcpData[37]"+ sendTcpData[37]);

		sendTcpData[38] = (byte)((messageLength&0x0000ff00)>>8);
		System.out.println("sendTcpData[38]"+ sendTcpData[38]);
		
		sendTcpData[39] = (byte)(messageLength&0x000000ff);	
		System.out.println("sendTcpData[39]"+ sendTcpData[39]);
	}

	/**
	 * MFCB升级结果上报
	 * @param ppCommand
	 */
	public synchronized static void onSendUpgradeStateReportCmd(PPCommand ppCommand)
	{
		// Sent without the registration check. The ten-byte body is a fixed 1 and 5, the six MAC
		// bytes again, the success byte and the failure reason, so packageLength is 50.
		System.out.println("  IN  sendUpgradeStateReportCmd    ");
		System.out.println("onSendRegisterCmd");
		PPCommand.PPUpgradeStateCMD ppUpgradeStateCMD = (PPCommand.PPUpgradeStateCMD)ppCommand;
		System.out.println("isUpgradeSuccess =  " + ppUpgradeStateCMD.isUpgradeSuccess ); 
		System.out.println("upgradeFailedReason =  " + ppUpgradeStateCMD.upgradeFailedReason ); 
		messageType = EVT_UNIT_TO_MFCB_REPORT_UPGRADE_STATUS;
		
		messageLength = 10;
		packageLength = (short) (messageLength + DATA_FIRST_KEY);
		
		sendFrameHead(messageType,messageLength);
		sendTcpData[(DATA_FIRST_KEY + 0)] = (byte)1; 	
		sendTcpData[(DATA_FIRST_KEY + 1)] = (byte)5; 
		// Copies header bytes 4–9, which sendFrameHead has just filled from getNewMac. Moving
		// these lines above the header call would copy whatever the previous frame left in those
		// bytes.
		sendTcpData[(DATA_FIRST_KEY + 2)] = sendTcpData[4]; 
		sendTcpData[(DATA_FIRST_KEY + 3)] = sendTcpData[5]; 
		sendTcpData[(DATA_FIRST_KEY + 4)] = sendTcpData[6]; 
		sendTcpData[(DATA_FIRST_KEY + 5)] = sendTcpData[7]; 
		sendTcpData[(DATA_FIRST_KEY + 6)] = sendTcpData[8]; 
		sendTcpData[(DATA_FIRST_KEY + 7)] = sendTcpData[9]; 
		sendTcpData[(DATA_FIRST_KEY + 8)] = ppUpgradeStateCMD.isUpgradeSuccess; 
		sendTcpData[(DATA_FIRST_KEY + 9)] = ppUpgradeStateCMD.upgradeFailedReason; 
		sendDataToMFCB(sendTcpData,packageLength);
		sendingFlag = false;
		
		System.out.println("  OUT  sendUpgradeStateReportCmd    ");
	}	

	/**
	 * MFCB升级结果上报
	 * @param isUpgradeSuccess
	 * @param upgradeFailedReason
	 */
	public synchronized static void sendUpgradeStateReportCmd(byte isUpgradeSuccess, byte upgradeFailedReason)
	{
		// Only posts the report. The frame is built and written later on the handler thread, so
		// the caller never waits on the socket.
		PPCommand.PPUpgradeStateCMD ppUpgradeStateCMD = new PPCommand.PPUpgradeStateCMD(EVT_UNIT_TO_MFCB_REPORT_UPGRADE_STATUS);
		ppUpgradeStateCMD.isUpgradeSuccess = isUpgradeSuccess;
		ppUpgradeStateCMD.upgradeFailedReason = upgradeFailedReason;

		Message message = new Message();
		message.what = EVT_UNIT_TO_MFCB_REPORT_UPGRADE_STATUS;
		message.obj = ppUpgradeStateCMD;
		handler.sendMessage(message);
	}

	/**
	 * idp/odp向Mfcb注册
	 * @param ppCommand
	 */
	private synchronized static void onSendRegisterCmd(PPCommand ppCommand)
	{		
		// Builds the length-prefixed body first: phone, password, a one-byte device type,
		// firmware, then server IP. The body must exist before sendFrameHead, because this is
		// where iNewPhoneNumber is set for the header. For a 4-digit phone, 3-byte password,
		// 3-byte firmware and 8-character server IP, messageLength is 4+1+3+1+1+1+3+8+1 = 23 and
		// packageLength is 63.
		System.out.println("onSendRegisterCmd");
		PPCommand.PPRegisterCMD ppRegisterCMD = (PPCommand.PPRegisterCMD)ppCommand;
		System.out.println("deviceType =  " + ppRegisterCMD.deviceType ); 
		System.out.println("firmwareVersion =  " + ppRegisterCMD.firmwareVersion ); 
		System.out.println("phoneNumber =  " + ppRegisterCMD.phoneNumber ); 
		System.out.println("registerPassword =  ******"); 

		TcpClient.getTcpSocket();
		int index = DATA_FIRST_KEY;
	
		// Integer.parseInt throws NumberFormatException on the handler thread for a non-numeric
		// phone number. The short cast keeps only the low 16 bits for the header.
		iNewPhoneNumber = (short)Integer.parseInt(ppRegisterCMD.phoneNumber);
		iPhoneNumber = Integer.parseInt(ppRegisterCMD.phoneNumber);
		byte[] bPhoneNumber = DataConversion.StringToUTF8Byte(ppRegisterCMD.phoneNumber);
		// Each length prefix is one byte and each loop counter is a byte. A field longer than 127
		// bytes therefore gets a negative prefix, and the counter wraps negative and indexes
		// outside the buffer.
		sendTcpData[index++] = (byte)bPhoneNumber.length;
		for(byte i=0; i<bPhoneNumber.length;i++){
			sendTcpData[index++] = bPhoneNumber[i];
		}
		
		byte[] bRegisterPassword = DataConversion.StringToUTF8Byte(ppRegisterCMD.registerPassword);
		sendTcpData[index++] = (byte)bRegisterPassword.length;
		for(byte i=0; i<bRegisterPassword.length;i++){
			sendTcpData[index++] = bRegisterPassword[i];
		}
		
		sendTcpData[index++] = ppRegisterCMD.deviceType;

		byte[] bFirmwareVersion = DataConversion.StringToUTF8Byte(ppRegisterCMD.firmwareVersion);
		sendTcpData[index++] = (byte)bFirmwareVersion.length;
		for(byte i=0; i<bFirmwareVersion.length;i++){
			sendTcpData[index++] = bFirmwareVersion[i];
		}

		// TcpClient.serverRealIp must be non-null here, or the length() call in this log line
		// throws.
		System.out.println("TcpClient.serverRealIp ==" + TcpClient.serverRealIp + "  length :" + TcpClient.serverRealIp.length());
		byte[] bserverIp = DataConversion.StringToUTF8Byte(TcpClient.serverRealIp);
		sendTcpData[index++] = (byte)bserverIp.length;
		for(byte i=0; i<bserverIp.length;i++){
			sendTcpData[index++] = bserverIp[i];
		}


		messageType = CMD_IDP_TO_MFCB_REGISTER;
		// The four length bytes plus the device type make up the 5 fixed bytes; the rest are the
		// encoded field lengths.
		messageLength = bPhoneNumber.length+ 1 + bRegisterPassword.length + 1+ 1 + 1 + bFirmwareVersion.length + bserverIp.length + 1;
		packageLength = (short) (messageLength + DATA_FIRST_KEY);
		
		sendFrameHead(messageType,messageLength);
		
		sendDataToMFCB(sendTcpData,packageLength);
	}

	/**
	 * 获取APS信息
	 */
	public synchronized static void sendGetApsInfo()
	{		
		// Builds and sends on the calling thread instead of posting to the handler; the class lock
		// keeps the handler's frames out of the shared buffer meanwhile.
		System.out.println("onSendQueryDoorSpeakerCmd");
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_GET_APS_INFO.");

			// The same empty-body 40-byte frame that onSendGetApsInfo builds, written directly
			// from the caller's thread.
			messageType = CMD_IDP_TO_MFCB_GET_APS_INFO;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * URL.length() counts characters, while the copy takes bytes from URL.getBytes() in the
	 * platform default charset. For an ASCII URL the two agree: an 8-character URL gives the body
	 * [2][8][8 bytes], messageLength 10 and packageLength 50. A null URL throws before anything is
	 * written.
	 */
	public synchronized static void sendSetApsInfo(String URL)
	{		
		// Builds and sends on the calling thread instead of posting to the handler; the class lock
		// keeps the handler's frames out of the shared buffer meanwhile.
		System.out.println("onSendQueryDoorSpeakerCmd");
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_GET_APS_INFO.");

			messageType = CMD_IDP_TO_MFCB_SET_APS_INFO;
						
			messageLength = 2 + URL.length();
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			
				int index = DATA_FIRST_KEY;
				sendTcpData[index++] = 2;
				sendTcpData[index++] = (byte)URL.length();
				byte[] tempUrl = URL.getBytes();
				for(int j=0;j<URL.length();j++){
					sendTcpData[index++] = tempUrl[j];
				}
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}
	
	/**
	 * idp/odp向Mfcb注册
	 * @param phoneNumber 
	 * @param registerPassword
	 * @param deviceType
	 * @param firmwareVersion
	 */
	public synchronized static void sendRegisterCmd(String phoneNumber, String registerPassword,
			byte deviceType, String firmwareVersion)
	{
		// Only posts the command. onSendRegisterCmd builds the frame without consulting
		// Constant.isRegistered, so this request can go out before registration.
		PPCommand.PPRegisterCMD ppRegisterCMD = new PPCommand.PPRegisterCMD(CMD_IDP_TO_MFCB_REGISTER);
		ppRegisterCMD.phoneNumber = phoneNumber;
		ppRegisterCMD.registerPassword = registerPassword;
		ppRegisterCMD.deviceType = deviceType;
		ppRegisterCMD.firmwareVersion = firmwareVersion;

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_REGISTER;
		message.obj = ppRegisterCMD;
		handler.sendMessage(message);
	}

	/**
	 * 开门命令
	 * @param ppCommand
	 */
	private synchronized static void onSendOpenDoorCmd(PPCommand ppCommand)
	{				
		// The body is [door id][0]. The password form writes 1 into that second byte and appends
		// the password after it.
		System.out.println("onSendOpenDoorCmd");
		PPCommand.PPOpenDoorCMD ppOpenDoorCMD = (PPCommand.PPOpenDoorCMD)ppCommand;
		System.out.println("bDoorId =  " + ppOpenDoorCMD.bDoorId ); 
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_OPEN_DOOR.");

			messageType = CMD_IDP_TO_MFCB_OPEN_DOOR;
						
			messageLength = 2;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppOpenDoorCMD.bDoorId; 
			sendTcpData[(DATA_FIRST_KEY + 1)] = 0; 	
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 开门命令
	 * @param bDoorId 
	 */
	public synchronized static void sendOpenDoorCmd(byte bDoorId)
	{				
		// Leaves isHavePasswd unset, unlike the password overload, which sets it to true. The
		// handler reads that flag to pick the builder.
		PPCommand.PPOpenDoorCMD ppOpenDoorCMD = new PPCommand.PPOpenDoorCMD(CMD_IDP_TO_MFCB_OPEN_DOOR);
		ppOpenDoorCMD.bDoorId = bDoorId;
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_OPEN_DOOR;
		message.obj = ppOpenDoorCMD;
		handler.sendMessage(message);
	}
	
	/**
	 * 开门命令
	 * @param ppCommand
	 */
	private synchronized static void onSendOpenDoorCmdWithPassword(PPCommand ppCommand)
	{				

		// The password goes in before the header is built: its length at offset 42 and its bytes
		// from 43, making the body [door id][1][length][password]. A 4-byte password gives
		// messageLength 7 and packageLength 47.
		System.out.println("onSendOpenDoorCmdWithPassword");
		PPCommand.PPOpenDoorCMD ppOpenDoorCMD = (PPCommand.PPOpenDoorCMD)ppCommand;
		System.out.println("bDoorId =  " + ppOpenDoorCMD.bDoorId ); 
		System.out.println("isHavePasswd =  " + ppOpenDoorCMD.isHavePasswd ); 
		System.out.println("password =  ******"); 
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_OPEN_DOOR.");

			byte[] bOpenDoorPassword = DataConversion.StringToUTF8Byte(ppOpenDoorCMD.password);
			sendTcpData[(DATA_FIRST_KEY + 2)] = (byte)bOpenDoorPassword.length;
			for(byte i=0; i<bOpenDoorPassword.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 3 + i)] = bOpenDoorPassword[i];
			}					
			
			messageType = CMD_IDP_TO_MFCB_OPEN_DOOR;
						
			messageLength = 3 + bOpenDoorPassword.length;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			
			// The door id and flag go in after the header call. The order does not matter, because
			// sendFrameHead leaves offset 40 onward untouched.
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppOpenDoorCMD.bDoorId; 
			sendTcpData[(DATA_FIRST_KEY + 1)] = 1; 	
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}
	
	
	/**
	 * 开门命令
	 * @param bDoorId 
	 * @param password
	 */
	public synchronized static void sendOpenDoorCmd(byte bDoorId, String password)
	{				
		// Sets isHavePasswd, which makes handleMessage choose onSendOpenDoorCmdWithPassword.
		PPCommand.PPOpenDoorCMD ppOpenDoorCMD = new PPCommand.PPOpenDoorCMD(CMD_IDP_TO_MFCB_OPEN_DOOR);
		ppOpenDoorCMD.bDoorId = bDoorId;
		ppOpenDoorCMD.isHavePasswd = true;
		ppOpenDoorCMD.password = password;

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_OPEN_DOOR;
		message.obj = ppOpenDoorCMD;
		handler.sendMessage(message);
	}

	/**
	 * 获取门状态Cmd
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryDoorCmd(PPCommand ppCommand)
	{
		// The body is one byte, the door id, so packageLength is 41. The inner registration test
		// repeats the outer one, and sendingFlag is true only between the two flag writes below.
		System.out.println("onSendQueryDoorCmd");
		PPCommand.PPQueryDoorCMD ppQueryDoorCMD = (PPCommand.PPQueryDoorCMD)ppCommand;
		System.out.println("bDoorId =  " + ppQueryDoorCMD.bDoorId ); 

		if(Constant.isRegistered)
		{

			sendingFlag = true;
			if(Constant.isRegistered)
			{
				System.out.println("Send CMD_IDP_TO_MFCB_QUERY_DOOR_STATUS.");

				messageType = CMD_IDP_TO_MFCB_QUERY_DOOR_STATUS;
							
				messageLength = 1;
				packageLength = (short) (messageLength + DATA_FIRST_KEY);
				
				sendFrameHead(messageType,messageLength);
				
				sendTcpData[(DATA_FIRST_KEY + 0)] = ppQueryDoorCMD.bDoorId; 		
				sendDataToMFCB(sendTcpData,packageLength);
			}
			else
			{
				System.out.println("Have not registered.");
			}
			sendingFlag = false;
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 获取门状态Cmd
	 * @param bDoorId 门编号
	 */
	public synchronized static void sendQueryDoorCmd(byte bDoorId)
	{
		PPCommand.PPQueryDoorCMD ppQueryDoorCMD = new PPCommand.PPQueryDoorCMD(CMD_IDP_TO_MFCB_QUERY_DOOR_STATUS);
		ppQueryDoorCMD.bDoorId = bDoorId;

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_DOOR_STATUS;
		message.obj = ppQueryDoorCMD;
		handler.sendMessage(message);
	}

	/**
	 * 修改安防密码
	 * @param ppCommand
	 */
	private synchronized static void onSendChangeSecurityPasswordCmd(PPCommand ppCommand)
	{		
		// The body is two length-prefixed strings, old password then new, and the new one's
		// offsets shift by the old one's length. For two 4-byte passwords: 4 at offset 40, the old
		// password at 41–44, 4 at 45 and the new one at 46–49, giving messageLength 10 and
		// packageLength 50.
		System.out.println("onSendChangeSecurityPasswordCmd");
		PPCommand.PPChangeSecurityPasswordCMD ppChangeSecurityPasswordCMD = (PPCommand.PPChangeSecurityPasswordCMD)ppCommand;
		System.out.println("oldPassword =  ******"); 
		System.out.println("newPassword =  ******"); 
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD.");

			byte[] bOldPassword = DataConversion.StringToUTF8Byte(ppChangeSecurityPasswordCMD.oldPassword);
			sendTcpData[(DATA_FIRST_KEY + 0)] = (byte)bOldPassword.length;
			for(byte i=0; i<bOldPassword.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 1 + i)] = bOldPassword[i];
			}
			
			byte[] bNewPassword = DataConversion.StringToUTF8Byte(ppChangeSecurityPasswordCMD.newPassword);
			sendTcpData[(DATA_FIRST_KEY + 1 + bOldPassword.length)] = (byte)bNewPassword.length;
			for(byte i=0; i<bNewPassword.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 2 + bOldPassword.length + i)] = bNewPassword[i];
			}	

			messageType = CMD_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD;
						
			messageLength = 2 + bOldPassword.length + bNewPassword.length;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 修改安防密码
	 * @param oldPassword 原密码
	 * @param newPassword 新密码
	 */
	public synchronized static void sendChangeSecurityPasswordCmd(String oldPassword, String newPassword)
	{		
		// Both passwords stay in the command object until the handler thread builds the frame.
		PPCommand.PPChangeSecurityPasswordCMD ppChangeSecurityPasswordCMD = new PPCommand.PPChangeSecurityPasswordCMD(CMD_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD);
		ppChangeSecurityPasswordCMD.oldPassword = oldPassword;
		ppChangeSecurityPasswordCMD.newPassword = newPassword;

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_CHANGE_SECURITY_PASSWORD;
		message.obj = ppChangeSecurityPasswordCMD;
		handler.sendMessage(message);
	}

	/**
	 * 验证安防密码
	 * @param ppCommand
	 */
	private synchronized static void onSendCheckSecurityPasswordCmd(PPCommand ppCommand)
	{		
		// The body is [length][password]; a 6-byte password gives messageLength 7.
		System.out.println("onSendCheckSecurityPasswordCmd");
		PPCommand.PPCheckSecurityPasswordCMD ppCheckSecurityPasswordCMD = (PPCommand.PPCheckSecurityPasswordCMD)ppCommand;
		System.out.println("password =  ******");  
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD.");

			byte[] bPassword = DataConversion.StringToUTF8Byte(ppCheckSecurityPasswordCMD.password);
			sendTcpData[(DATA_FIRST_KEY + 0)] = (byte)bPassword.length;
			for(byte i=0; i<bPassword.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 1 + i)] = bPassword[i];
			}					
			
			messageType = CMD_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD;
						
			messageLength = 1 + bPassword.length;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}
	
	/**
	 * 验证安防密码
	 * @param password 验证密码
	 */
	public synchronized static void sendCheckSecurityPasswordCmd(String password)
	{		
		PPCommand.PPCheckSecurityPasswordCMD ppCheckSecurityPasswordCMD = new PPCommand.PPCheckSecurityPasswordCMD(CMD_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD);
		ppCheckSecurityPasswordCMD.password = password;

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_CHECK_SECURITY_PASSWORD;
		message.obj = ppCheckSecurityPasswordCMD;
		handler.sendMessage(message);
	}

	/**
	 * 添加防区联动
	 * @param ppCommand
	 */
	private synchronized static void onSendAddLinkageCmd(PPCommand ppCommand)
	{		
		// Five-byte body: ADD_LINKAGE, zone id, gear type, DO id and control content, in the same
		// order as sendAddLinkageCmd's parameters.
		System.out.println("onSendAddLinkageCmd");
		PPCommand.PPEditLinkageCMD ppAddLinkageCMD = (PPCommand.PPEditLinkageCMD)ppCommand;
		System.out.println("DPId =  " + ppAddLinkageCMD.DPId ); 
		System.out.println("DOId =  " + ppAddLinkageCMD.DOId ); 
		System.out.println("GearType =  " + ppAddLinkageCMD.GearType ); 
		System.out.println("controlContent =  " + ppAddLinkageCMD.controlContent ); 
		System.out.println("isAddLinkage =  " + ppAddLinkageCMD.isAddLinkage ); 
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO, add.");

			messageType = CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO;
						
			messageLength = 5;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ADD_LINKAGE;
			sendTcpData[(DATA_FIRST_KEY + 1)] = ppAddLinkageCMD.DPId;
			sendTcpData[(DATA_FIRST_KEY + 2)] = ppAddLinkageCMD.GearType;
			sendTcpData[(DATA_FIRST_KEY + 3)] = ppAddLinkageCMD.DOId;
			sendTcpData[(DATA_FIRST_KEY + 4)] = ppAddLinkageCMD.controlContent;					
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}		
	}

	/**
	 * 添加防区联动
	 * @param DPId 防区编号
	 * @param GearType 档位类型
	 * @param DOId DO索引
	 * @param controlContent 控制报文
	 */
	public synchronized static void sendAddLinkageCmd(byte DPId, byte GearType,
			byte DOId,byte controlContent)
	{		
		// Sets isAddLinkage to true, so the shared edit-linkage code reaches the add builder.
		PPCommand.PPEditLinkageCMD ppAddLinkageCMD = new PPCommand.PPEditLinkageCMD(CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO);
		ppAddLinkageCMD.DPId = DPId;
		ppAddLinkageCMD.GearType = GearType;
		ppAddLinkageCMD.DOId = DOId;
		ppAddLinkageCMD.controlContent = controlContent;
		ppAddLinkageCMD.isAddLinkage = true;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO;
		message.obj = ppAddLinkageCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 清除防区报警音
	 * @param ppCommand
	 */
	private synchronized static void onSendClearAlarmSoundCmd(PPCommand ppCommand)
	{		
		// Header-only frame, 40 bytes, sent only after registration.
		System.out.println("onSendClearAlarmSoundCmd");
		PPCommand.PPClearAlarmSoundCMD ppClearAlarmSoundCMD = (PPCommand.PPClearAlarmSoundCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_CLEAR_ALARM_SOUND.");

			messageType = CMD_IDP_TO_MFCB_CLEAR_ALARM_SOUND;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 清除防区报警音
	 */
	public synchronized static void sendClearAlarmSoundCmd()
	{		
		PPCommand.PPClearAlarmSoundCMD ppClearAlarmSoundCMD = new PPCommand.PPClearAlarmSoundCMD(CMD_IDP_TO_MFCB_CLEAR_ALARM_SOUND);
			
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_CLEAR_ALARM_SOUND;
		message.obj = ppClearAlarmSoundCMD;
		handler.sendMessage(message);
	}

	/**
	 * 删除防区联动
	 * @param ppCommand
	 */
	private synchronized static void onSendDelLinkageCmd(PPCommand ppCommand)
	{		
		// Same layout as the add frame without the control byte: DEL_LINKAGE, zone, gear type and
		// DO id, so messageLength is 4 and packageLength 44.
		System.out.println("onSendDelLinkageCmd");
		PPCommand.PPEditLinkageCMD ppDelLinkageCMD = (PPCommand.PPEditLinkageCMD)ppCommand;
		System.out.println("DPId =  " + ppDelLinkageCMD.DPId ); 
		System.out.println("DOId =  " + ppDelLinkageCMD.DOId ); 
		System.out.println("GearType =  " + ppDelLinkageCMD.GearType ); 
		System.out.println("isAddLinkage =  " + ppDelLinkageCMD.isAddLinkage ); 
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO, Delete.");

			messageType = CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO;
						
			messageLength = 4;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);

			sendTcpData[(DATA_FIRST_KEY + 0)] = DEL_LINKAGE;
			sendTcpData[(DATA_FIRST_KEY + 1)] = ppDelLinkageCMD.DPId;
			sendTcpData[(DATA_FIRST_KEY + 2)] = ppDelLinkageCMD.GearType;
			sendTcpData[(DATA_FIRST_KEY + 3)] = ppDelLinkageCMD.DOId;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 删除防区联动
	 * @param DPId 防区编号
	 * @param GearType 档位类型
	 * @param DOId DO索引
	 */
	public synchronized static void sendDelLinkageCmd(byte DPId, byte GearType,
			byte DOId)
	{		
		// Setting isAddLinkage to false sends this command to the delete builder.
		PPCommand.PPEditLinkageCMD ppDelLinkageCMD = new PPCommand.PPEditLinkageCMD(CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO);
		ppDelLinkageCMD.DPId = DPId;
		ppDelLinkageCMD.GearType = GearType;
		ppDelLinkageCMD.DOId = DOId;
		ppDelLinkageCMD.isAddLinkage = false;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_EDIT_ALARM_LINKAGE_INFO;
		message.obj = ppDelLinkageCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 查询防区联动Cmd
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryAlarmLinkageCmd(PPCommand ppCommand)
	{		
		// An empty-body query; the request is the bare 40-byte header.
		System.out.println("onSendQueryAlarmLinkageCmd");
		PPCommand.PPQueryAlarmLinkageCMD ppQueryAlarmLinkageCMD = (PPCommand.PPQueryAlarmLinkageCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO.");

			messageType = CMD_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 查询防区联动Cmd
	 */
	public synchronized static void sendQueryAlarmLinkageCmd()
	{		
		PPCommand.PPQueryAlarmLinkageCMD ppQueryAlarmLinkageCMD = new PPCommand.PPQueryAlarmLinkageCMD(CMD_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO);

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_ALARM_LINKAGE_INFO;
		message.obj = ppQueryAlarmLinkageCMD;
		handler.sendMessage(message);
	}
	
	/**
	 * 查询Mfcb中卡列表命令（注册后应发送1个）
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryCardCmd(PPCommand ppCommand)
	{				
		// Header-only query. Before registration it logs and sends nothing, so a caller gets no
		// card list until registration has succeeded.
		System.out.println("onSendQueryCardCmd");

		PPCommand.PPQueryCardCMD ppQueryCardCMD = (PPCommand.PPQueryCardCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_CARD_INFO.");

			messageType = CMD_IDP_TO_MFCB_QUERY_CARD_INFO;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);			
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 查询Mfcb中卡列表命令（注册后应发送1个）
	 */
	public synchronized static void sendQueryCardCmd()
	{				
		PPCommand.PPQueryCardCMD ppQueryCardCMD = new PPCommand.PPQueryCardCMD(CMD_IDP_TO_MFCB_QUERY_CARD_INFO);

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_CARD_INFO;
		message.obj = ppQueryCardCMD;
		handler.sendMessage(message);	
	}
	
	/**
	 * 添加卡命令
	 * @param ppCommand
	 */
	private synchronized static void onSendAddCardCmd(PPCommand ppCommand)
	{				
		// The body is the single actionType byte, so packageLength is 41.
		System.out.println("onSendAddCardCmd");
		PPCommand.PPAddCardCMD ppAddCardCMD = (PPCommand.PPAddCardCMD)ppCommand;
		System.out.println("actionType =  " + ppAddCardCMD.actionType ); 
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_ADD_CARD_OPERATION.");

			messageType = CMD_IDP_TO_MFCB_ADD_CARD_OPERATION;
						
			messageLength = 1;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppAddCardCMD.actionType; 	
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 添加卡命令
	 * @param actionType 动作类型
	 */
	public synchronized static void sendAddCardCmd(byte actionType)
	{				
		PPCommand.PPAddCardCMD ppAddCardCMD = new PPCommand.PPAddCardCMD(CMD_IDP_TO_MFCB_ADD_CARD_OPERATION);
		ppAddCardCMD.actionType = actionType;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_ADD_CARD_OPERATION;
		message.obj = ppAddCardCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 编辑单个卡命令
	 * @param ppCommand
	 */
	private synchronized static void onSendEditCardCmd(PPCommand ppCommand)
	{				
		// The layout is [id length][id][name length][name][attribute][status], so the name,
		// attribute and status offsets all shift by the id length. With an 8-byte id and a 5-byte
		// name, messageLength is 2+8+2+5 = 17 and packageLength 57.
		System.out.println("onSendEditCardCmd");
		PPCommand.PPEditCardCMD ppEditCardCMD = (PPCommand.PPEditCardCMD)ppCommand;
		System.out.println("cardId =  " + ppEditCardCMD.cardId ); 
		System.out.println("cardName =  " + ppEditCardCMD.cardName );
		System.out.println("attributeType =  " + ppEditCardCMD.attributeType ); 
		System.out.println("status =  " + ppEditCardCMD.status ); 
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_EDIT_SINGLE_CARD.");
			
			byte[] bCardId = DataConversion.StringToUTF8Byte(ppEditCardCMD.cardId);
			sendTcpData[(DATA_FIRST_KEY + 0)] = (byte)bCardId.length;
			for(byte i=0; i<bCardId.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 1 + i)] = bCardId[i];
			}
			
			byte[] bCardName = DataConversion.StringToUTF8Byte(ppEditCardCMD.cardName);
			sendTcpData[(DATA_FIRST_KEY + 1 + bCardId.length)] = (byte)bCardName.length;
			for(byte i=0; i<bCardName.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 2 + bCardId.length + i)] = bCardName[i];
			}
			
			sendTcpData[(DATA_FIRST_KEY + 2 + bCardId.length + bCardName.length)] = ppEditCardCMD.attributeType;
			sendTcpData[(DATA_FIRST_KEY + 3 + bCardId.length + bCardName.length)] = ppEditCardCMD.status;
	
			messageType = CMD_IDP_TO_MFCB_EDIT_SINGLE_CARD;
						
			messageLength = 2 + bCardId.length + 2 + bCardName.length;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);	
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}			
	}

	/**
	 * 编辑单个卡命令
	 * @param cardId 卡ID号
	 * @param cardName 卡名称
	 * @param attributeType 卡属性
	 * @param status 卡状态
	 */
	public synchronized static void sendEditCardCmd(String cardId, String cardName,
			byte attributeType, byte status)
	{				
		PPCommand.PPEditCardCMD ppEditCardCMD = new PPCommand.PPEditCardCMD(CMD_IDP_TO_MFCB_EDIT_SINGLE_CARD);
		ppEditCardCMD.cardId = cardId;
		ppEditCardCMD.cardName = cardName;
		ppEditCardCMD.attributeType = attributeType;
		ppEditCardCMD.status = status;

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_EDIT_SINGLE_CARD;
		message.obj = ppEditCardCMD;
		handler.sendMessage(message);
	}

	/**
	 * 查询报警点状态命令
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryDPStatusCmd(PPCommand ppCommand)
	{				
		System.out.println("onSendQueryDPStatusCmd");
	}

	/**
	 * 查询报警点状态命令
	 */
	public synchronized static void sendQueryDPStatusCmd()
	{				
		PPCommand.PPQueryDPStatusCMD ppQueryDPStatusCMD = new PPCommand.PPQueryDPStatusCMD(CMD_IDP_TO_MFCB_QUERY_DETECT_POINT_STATUS);

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_DETECT_POINT_STATUS;
		message.obj = ppQueryDPStatusCMD;
		handler.sendMessage(message);
	}

	/**
	 * 设置安防模式
	 * @param ppCommand
	 */
	private synchronized static void onSendSetSecurityModeCmd(PPCommand ppCommand)
	{				

	}

	/**
	 * 设置安防模式
	 * @param securityMode 安防模式
	 */
	public synchronized static void sendSetSecurityModeCmd(byte securityMode)
	{				
		PPCommand.PPSetSecurityModeCMD ppSetSecurityModeCMD = new PPCommand.PPSetSecurityModeCMD(CMD_IDP_TO_MFCB_SET_SECURITY_MODE);
		ppSetSecurityModeCMD.securityMode = securityMode;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_SET_SECURITY_MODE;
		message.obj = ppSetSecurityModeCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 设置防区延时时间命令
	 * @param ppCommand
	 */
	private synchronized static void onSendSetDPDelayTimeCmd(PPCommand ppCommand)
	{				

	}

	/**
	 * 设置防区延时时间命令
	 * @param modeId 安防模式ID
	 * @param DPId 防区ID
	 * @param delayTime 延时时间
	 */
	public synchronized static void sendSetDPDelayTimeCmd(byte modeId, byte DPId,
			short delayTime)
	{				
		PPCommand.PPSetDPDelayTimeCMD ppSetDPDelayTimeCMD = new PPCommand.PPSetDPDelayTimeCMD(CMD_IDP_TO_MFCB_SET_SINGLE_DETECT_POINT);
		ppSetDPDelayTimeCMD.modeId = modeId;
		ppSetDPDelayTimeCMD.DPId = DPId;
		ppSetDPDelayTimeCMD.delayTime = delayTime;
		
	
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_SET_SINGLE_DETECT_POINT;
		message.obj = ppSetDPDelayTimeCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 更新单个安防模式
	 * @param ppCommand
	 */
	private synchronized static void onSendUpdateOneSecurityModeCmd(PPCommand ppCommand)
	{				

	}

	/**
	 * 更新单个安防模式
	 * @param modeId 安防模式ID
	 */
	public synchronized static void sendUpdateOneSecurityModeCmd(byte modeId)
	{
		PPCommand.PPUpdateOneSecurityModeCMD ppUpdateOneSecurityModeCMD = new PPCommand.PPUpdateOneSecurityModeCMD( CMD_IDP_TO_MFCB_UPDATE_ONE_SECURITY_MODE);
		ppUpdateOneSecurityModeCMD.modeId = modeId;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_UPDATE_ONE_SECURITY_MODE;
		message.obj = ppUpdateOneSecurityModeCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 查询各防区信息
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryDetectPointCmd(PPCommand ppCommand)
	{				
		// Header-only zone query; messageLength 0.
		System.out.println("onSendQueryDetectPointCmd");
		PPCommand.PPQueryDetectPointCMD ppQueryDetectPointCMD = (PPCommand.PPQueryDetectPointCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_DETECT_POINT.");
			
			messageType = CMD_IDP_TO_MFCB_QUERY_DETECT_POINT;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
				
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}		
	}

	/**
	 * 查询各防区信息
	 */
	public synchronized static void sendQueryDetectPointCmd()
	{				
		PPCommand.PPQueryDetectPointCMD ppQueryDetectPointCMD = new PPCommand.PPQueryDetectPointCMD(CMD_IDP_TO_MFCB_QUERY_DETECT_POINT);
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_DETECT_POINT;
		message.obj = ppQueryDetectPointCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 查询报警历史命令
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryAlarmHistoryCmd(PPCommand ppCommand)
	{				
		// The body is [length][date bytes]. A 10-character date gives messageLength 11 and
		// packageLength 51.
		System.out.println("onSendQueryAlarmHistoryCmd");
		PPCommand.PPQueryAlarmHistoryCMD ppQueryAlarmHistoryCMD = (PPCommand.PPQueryAlarmHistoryCMD)ppCommand;
		System.out.println("alarmDate" + ppQueryAlarmHistoryCMD.alarmDate);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY.");

			byte[] bAlarmDate = DataConversion.StringToUTF8Byte(ppQueryAlarmHistoryCMD.alarmDate);
			sendTcpData[(DATA_FIRST_KEY + 0)] = (byte)bAlarmDate.length;
			for(byte i=0; i<bAlarmDate.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 1 + i)] = bAlarmDate[i];
			}					
				
			messageType = CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY;
						
			messageLength = 1+bAlarmDate.length;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
				
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}		
	}

	/**
	 * 查询报警历史命令
	 * @param alarmDate 报警日期
	 */
	public synchronized static void sendQueryAlarmHistoryCmd(String alarmDate)
	{				
		PPCommand.PPQueryAlarmHistoryCMD ppQueryAlarmHistoryCMD = new PPCommand.PPQueryAlarmHistoryCMD(CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY);
		ppQueryAlarmHistoryCMD.alarmDate = alarmDate;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_ALARM_HISTORY;
		message.obj = ppQueryAlarmHistoryCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 发送TCP保活包命令
	 * @param ppCommand
	 */
	private synchronized static void onSendKeepAliveCmd(PPCommand ppCommand)
	{				
		// The bare 40-byte header. Before registration nothing is sent, so no keep-alive goes out
		// on an unregistered link.
		System.out.println("onSendKeepAliveCmd");
		PPCommand.PPKeepAliveCMD ppKeepAliveCMD = (PPCommand.PPKeepAliveCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_KEEP_ALIVE.");

			messageType = CMD_IDP_TO_MFCB_KEEP_ALIVE;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}		
	}

	/**
	 * 发送TCP保活包命令
	 */
	public synchronized static void sendKeepAliveCmd()
	{				
		PPCommand.PPKeepAliveCMD ppKeepAliveCMD = new PPCommand.PPKeepAliveCMD(CMD_IDP_TO_MFCB_KEEP_ALIVE);
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_KEEP_ALIVE;
		message.obj = ppKeepAliveCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 发送获取SIP代理编号命令
	 * @param ppCommand
	 */
	private synchronized static void onSendGetSipProxyPortCmd(PPCommand ppCommand)
	{				
		// Unlike most builders, this one has no registration check and always sends its
		// header-only frame.
		System.out.println("onSendGetSipProxyPortCmd");
		PPCommand.PPGetSipProxyPortCMD ppGetSipProxyPortCMD = (PPCommand.PPGetSipProxyPortCMD)ppCommand;
		System.out.println("Send CMD_IDP_TO_MFCB_SIP_REGISTER_PORT.");

		messageType = CMD_IDP_TO_MFCB_SIP_REGISTER_PORT;
					
		messageLength = 0;
		packageLength = (short) (messageLength + DATA_FIRST_KEY);
		
		sendFrameHead(messageType,messageLength);
			
		sendDataToMFCB(sendTcpData,packageLength);	
	}
	
	/**
	 * 发送获取SIP代理编号命令
	 */
	public synchronized static void sendGetSipProxyPortCmd()
	{			
		PPCommand.PPGetSipProxyPortCMD ppGetSipProxyPortCMD = new PPCommand.PPGetSipProxyPortCMD(CMD_IDP_TO_MFCB_SIP_REGISTER_PORT);

		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_SIP_REGISTER_PORT;
		message.obj = ppGetSipProxyPortCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 发送Zwave认证码获取命令
	 * @param ppCommand
	 */
	private synchronized static void onSendGetZWaveAuthenticationInfoCmd(PPCommand ppCommand)
	{				
		// Header-only request, sent only after registration.
		System.out.println("onSendGetZWaveAuthenticationInfoCmd");
		PPCommand.PPGetZWaveAuthenticationInfoCMD ppGetZWaveAuthenticationInfoCMD = (PPCommand.PPGetZWaveAuthenticationInfoCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO.");

			messageType = CMD_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);
				
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}	
	}


	/**
	 * 发送Zwave认证码获取命令
	 */
	public synchronized static void sendGetZWaveAuthenticationInfoCmd() 
	{			
		PPCommand.PPGetZWaveAuthenticationInfoCMD ppGetZWaveAuthenticationInfoCMD = new PPCommand.PPGetZWaveAuthenticationInfoCMD(CMD_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO);
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_GET_ZWAVE_AUTHENTICATION_INFO;
		message.obj = ppGetZWaveAuthenticationInfoCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 获取Smp升级信息命令
	 * @param ppCommand
	 */
	private synchronized static void onSendQuerySmpUpgradeInfoCmd(PPCommand ppCommand)
	{				
		// No registration check. The single body byte is a fixed 5, written before the header,
		// which is fine because sendFrameHead leaves the body alone.
		System.out.println("onSendQuerySmpUpgradeInfoCmd");
		PPCommand.PPQuerySmpUpgradeInfoCMD ppQuerySmpUpgradeInfoCMD = (PPCommand.PPQuerySmpUpgradeInfoCMD)ppCommand;
		System.out.println("Send CMD_UNIT_TO_MFCB_QUERY_UPGRADE_INFO.");
		messageType = CMD_UNIT_TO_MFCB_QUERY_UPGRADE_INFO;
					
		messageLength = 1;
		packageLength = (short) (messageLength + DATA_FIRST_KEY);
		sendTcpData[(DATA_FIRST_KEY + 0)] = 5;		
		sendFrameHead(messageType,messageLength);			
		sendDataToMFCB(sendTcpData,packageLength);	
	}

	/**
	 * 获取Smp升级信息命令
	 */
	public synchronized static void sendQuerySmpUpgradeInfoCmd() 
	{			
		PPCommand.PPQuerySmpUpgradeInfoCMD ppQuerySmpUpgradeInfoCMD = new PPCommand.PPQuerySmpUpgradeInfoCMD(CMD_UNIT_TO_MFCB_QUERY_UPGRADE_INFO);
		Message message = new Message();
		message.what = CMD_UNIT_TO_MFCB_QUERY_UPGRADE_INFO;
		message.obj = ppQuerySmpUpgradeInfoCMD;
		handler.sendMessage(message);		
	}

	/**
	 * 获取Lifepad升级信息命令
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryLifepadUpgradeInfoCmd(PPCommand ppCommand)
	{				
		// No registration check; a header-only frame with messageLength 0.
		System.out.println("onSendQueryLifepadUpgradeInfoCmd");
		PPCommand.PPQueryLifepadUpgradeInfoCMD ppQueryLifepadUpgradeInfoCMD = (PPCommand.PPQueryLifepadUpgradeInfoCMD)ppCommand;
		System.out.println("Send CMD_LIFEPAD_TO_MFCB_QUERY_UPGRADE_INFO.");
		messageType = CMD_LIFEPAD_TO_MFCB_QUERY_UPGRADE_INFO;
					
		messageLength = 0;
		packageLength = (short) (messageLength + DATA_FIRST_KEY);
		
		sendFrameHead(messageType,messageLength);			
		sendDataToMFCB(sendTcpData,packageLength);	
	}

	/**
	 * 获取Lifepad升级信息命令
	 */
	public synchronized static void sendQueryLifepadUpgradeInfoCmd() 
	{			
		PPCommand.PPQueryLifepadUpgradeInfoCMD ppQueryLifepadUpgradeInfoCMD = new PPCommand.PPQueryLifepadUpgradeInfoCMD(CMD_LIFEPAD_TO_MFCB_QUERY_UPGRADE_INFO);
		Message message = new Message();
		message.what = CMD_LIFEPAD_TO_MFCB_QUERY_UPGRADE_INFO;
		message.obj = ppQueryLifepadUpgradeInfoCMD;
		handler.sendMessage(message);		
	}
	/**
	 * 协商Tcp保活超时时间
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryKeepAliveTime(PPCommand ppCommand)
	{				
		// No registration check. The timeout goes out as two big-endian bytes: 300 is 0x012C,
		// giving 0x01 then 0x2C. A negative short is sign-extended, but the masks keep only its
		// two bytes.
		System.out.println("onSendQueryKeepAliveTime");

		PPCommand.PPQueryKeepAliveTimeCMD ppQueryKeepAliveTimeCMD = (PPCommand.PPQueryKeepAliveTimeCMD)ppCommand;
		System.out.println("timeoutValue = " + ppQueryKeepAliveTimeCMD.timeoutValue);
		System.out.println("Send CMD_CONSULT_KEEP_ALIVE_TIMEOUT.");

		messageType = CMD_CONSULT_KEEP_ALIVE_TIMEOUT;
					
		messageLength = 2;
		packageLength = (short) (messageLength + DATA_FIRST_KEY);
		sendFrameHead(messageType,messageLength);			
		sendTcpData[(DATA_FIRST_KEY+0)] = (byte)((ppQueryKeepAliveTimeCMD.timeoutValue & 0x0000ff00)>>8);
		sendTcpData[(DATA_FIRST_KEY+1)] = (byte)(ppQueryKeepAliveTimeCMD.timeoutValue & 0x000000ff);
		sendDataToMFCB(sendTcpData,packageLength);
	}

	/**
	 * 协商Tcp保活超时时间
	 * @param timeoutValue Tcp保活超时时间
	 */
	public synchronized static void sendQueryKeepAliveTime(short timeoutValue) 
	{			
		PPCommand.PPQueryKeepAliveTimeCMD ppQueryKeepAliveTimeCMD = new PPCommand.PPQueryKeepAliveTimeCMD(CMD_CONSULT_KEEP_ALIVE_TIMEOUT);
		ppQueryKeepAliveTimeCMD.timeoutValue = timeoutValue;
		Message message = new Message();
		message.what = CMD_CONSULT_KEEP_ALIVE_TIMEOUT;
		message.obj = ppQueryKeepAliveTimeCMD;
		handler.sendMessage(message);		
	}
	/**
	 * 查询Mfcb端存储的CAM命令（注册后应发送1个）
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryCameraCmd(PPCommand ppCommand)
	{				
		// Header-only camera query, skipped before registration.
		System.out.println("onSendQueryCameraCmd");
		PPCommand.PPQueryCameraCMD ppQueryCameraCMD = (PPCommand.PPQueryCameraCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_CAM.");

			messageType = CMD_IDP_TO_MFCB_QUERY_CAM;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);			
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 查询Mfcb端存储的CAM命令（注册后应发送1个）
	 */
	public synchronized static void sendQueryCameraCmd()
	{				
		PPCommand.PPQueryCameraCMD ppQueryCameraCMD = new PPCommand.PPQueryCameraCMD(CMD_IDP_TO_MFCB_QUERY_CAM);
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_CAM;
		message.obj = ppQueryCameraCMD;
		handler.sendMessage(message);			
	}

	/**
	 * 注册后增加CAM命令
	 * @param ppCommand
	 */
	private synchronized static void onSendAddCameraCmd(PPCommand ppCommand)
	{				
		// Writes five length-prefixed strings from offset 41: name, IP, port, auth name and auth
		// password. The camera type goes into offset 40 after the header call. Each offset adds
		// the lengths of the fields before it; with 4, 8, 3, 1 and 2 bytes, messageLength is 6 +
		// 18 = 24 and packageLength 64.
		System.out.println("onSendAddCameraCmd");
		PPCommand.PPAddCameraCMD ppAddCameraCMD = (PPCommand.PPAddCameraCMD)ppCommand;
		System.out.println("cameraType = " + ppAddCameraCMD.cameraType);
		System.out.println("cameraName = " + ppAddCameraCMD.cameraName);
		System.out.println("cameraIp = " + ppAddCameraCMD.cameraIp);
		System.out.println("port = " + ppAddCameraCMD.port);
		System.out.println("cameraAuthenticationName = " + ppAddCameraCMD.cameraAuthenticationName);
		System.out.println("cameraAuthenticationPWD = ******");
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_ADD_CAM.");

			byte[] bCameraName = DataConversion.StringToUTF8Byte(ppAddCameraCMD.cameraName);
			sendTcpData[(DATA_FIRST_KEY + 1)] = (byte)bCameraName.length;
			for(byte i=0; i<bCameraName.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 2 + i)] = bCameraName[i];
			}
			
			byte[] bCameraIp = DataConversion.StringToUTF8Byte(ppAddCameraCMD.cameraIp);
			sendTcpData[(DATA_FIRST_KEY + 2 + bCameraName.length)] = (byte)bCameraIp.length;
			for(byte i=0; i<bCameraIp.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 3 + bCameraName.length + i)] = bCameraIp[i];
			}
			
			byte[] bCameraPort = DataConversion.StringToUTF8Byte(ppAddCameraCMD.port);
			sendTcpData[(DATA_FIRST_KEY + 3 + bCameraName.length + bCameraIp.length)] = (byte)bCameraPort.length;
			for(byte i=0; i<bCameraPort.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 4 + bCameraName.length + bCameraIp.length + i)] = bCameraPort[i];
			}
			
			byte[] bCameraAuthenticationName = DataConversion.StringToUTF8Byte(ppAddCameraCMD.cameraAuthenticationName);
			sendTcpData[(DATA_FIRST_KEY + 4 + bCameraName.length + bCameraIp.length + bCameraPort.length)] = (byte)bCameraAuthenticationName.length;
			for(byte i=0; i<bCameraAuthenticationName.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 5 + bCameraName.length + bCameraIp.length + i + bCameraPort.length)] = bCameraAuthenticationName[i];
			}
			
			byte[] bCameraAuthenticationPWD = DataConversion.StringToUTF8Byte(ppAddCameraCMD.cameraAuthenticationPWD);
			// The password's length byte follows all four earlier fields and their prefixes. Its
			// bytes start one position later.
			sendTcpData[(DATA_FIRST_KEY + 5 + bCameraName.length + bCameraIp.length + bCameraAuthenticationName.length + bCameraPort.length)] = (byte)bCameraAuthenticationPWD.length;
			for(byte i=0; i<bCameraAuthenticationPWD.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 6 + bCameraName.length + bCameraIp.length + bCameraAuthenticationName.length + bCameraPort.length + i)] = bCameraAuthenticationPWD[i];
			}

			messageType = CMD_IDP_TO_MFCB_ADD_CAM;
						
			messageLength = 1 + 1 + bCameraName.length + 1 + bCameraIp.length + 1 + bCameraPort.length + 1 + bCameraAuthenticationName.length + 1 + bCameraAuthenticationPWD.length;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);	
	
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppAddCameraCMD.cameraType;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}		
	}

	/**
	 * 注册后增加CAM命令
	 * @param cameraType CAM类型
	 * @param cameraName
	 * @param cameraIp
	 * @param port
	 * @param cameraAuthenticationName
	 * @param cameraAuthenticationPWD
	 */
	public static void sendAddCameraCmd(byte cameraType, String cameraName,
			String cameraIp, String port, String cameraAuthenticationName,
			String cameraAuthenticationPWD)
	{				
		// Not synchronized. It only builds a new command object and posts it, so it never touches
		// the shared buffer.
		PPCommand.PPAddCameraCMD ppAddCameraCMD = new PPCommand.PPAddCameraCMD(CMD_IDP_TO_MFCB_ADD_CAM);
		ppAddCameraCMD.cameraAuthenticationName = cameraAuthenticationName;
		ppAddCameraCMD.cameraAuthenticationPWD = cameraAuthenticationPWD;
		ppAddCameraCMD.cameraIp = cameraIp;
		ppAddCameraCMD.cameraName = cameraName;
		ppAddCameraCMD.port = port;
		ppAddCameraCMD.cameraType = cameraType;
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_ADD_CAM;
		message.obj = ppAddCameraCMD;
		handler.sendMessage(message);		
	}

	/**
	 * 编辑Mfcb端存储的CAM的名称或IP命令
	 * @param ppCommand
	 */
	private synchronized static void onSendEditCameraCmd(PPCommand ppCommand)
	{

	}

	/**
	 * 编辑Mfcb端存储的CAM的名称或IP命令
	 * @param cameraType CAM类型
	 * @param cameraId CAM编号
	 * @param editCameraType 修改类型
	 * @param editContent
	 */
	public synchronized static void sendEditCameraCmd(byte cameraType, byte cameraId,
			byte editCameraType, String editContent)
	{

		// Sets editOperatorType to 0, which routes this command to onSendEditCameraCmd.
		PPCommand.PPEditCameraCMD ppEditCameraCMD = new PPCommand.PPEditCameraCMD(CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM);
		ppEditCameraCMD.editOperatorType = 0;
		ppEditCameraCMD.cameraType = cameraType;
		ppEditCameraCMD.cameraId = cameraId;
		ppEditCameraCMD.editCameraType = editCameraType;
		ppEditCameraCMD.editContent = editContent;
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM;
		message.obj = ppEditCameraCMD;
		handler.sendMessage(message);
	}

	/**
	 * 编辑Mfcb端存储的CAM的认证信息命令
	 * @param ppCommand
	 */
	private synchronized static void onSendEditCameraAuthenticationCmd(PPCommand ppCommand)
	{

	}

	/**
	 * 编辑Mfcb端存储的CAM的认证信息命令
	 * @param cameraType CAM类型
	 * @param cameraId CAM编号
	 * @param editCameraType 修改类型
	 * @param oldAuthentication
	 * @param newAuthentication
	 */
	public synchronized static void sendEditCameraAuthenticationCmd(byte cameraType, byte cameraId,
			byte editCameraType, String oldAuthentication, String newAuthentication)
	{
		// Sets editOperatorType to 1, which routes this command to
		// onSendEditCameraAuthenticationCmd.
		PPCommand.PPEditCameraCMD ppEditCameraCMD = new PPCommand.PPEditCameraCMD(CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM);
		ppEditCameraCMD.editOperatorType = 1;
		ppEditCameraCMD.cameraType = cameraType;
		ppEditCameraCMD.cameraId = cameraId;
		ppEditCameraCMD.editCameraType = editCameraType;
		ppEditCameraCMD.oldAuthentication = oldAuthentication;
		ppEditCameraCMD.newAuthentication = newAuthentication;
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM;
		message.obj = ppEditCameraCMD;
		handler.sendMessage(message);

	}

	/**
	 * 删除Mfcb端存储的CAM命令
	 * @param ppCommand
	 */
	private synchronized static void onSendDeleteCameraCmd(PPCommand ppCommand)
	{				
		// Two-byte body, [camera id][DELETE_CAMERA], so packageLength is 42. The camera type is
		// logged but not sent.
		System.out.println("onSendDeleteCameraCmd");
		PPCommand.PPEditCameraCMD ppEditCameraCMD = (PPCommand.PPEditCameraCMD)ppCommand;
		System.out.println("editCameraType = " + ppEditCameraCMD.editCameraType);
		System.out.println("cameraId = " + ppEditCameraCMD.cameraId);
		System.out.println("cameraType = " + ppEditCameraCMD.cameraType);
		System.out.println("editContent = " + ppEditCameraCMD.editContent);
		System.out.println("editOperatorType = " + ppEditCameraCMD.editOperatorType);
		System.out.println("newAuthentication = " + ppEditCameraCMD.newAuthentication);
		System.out.println("oldAuthentication = " + ppEditCameraCMD.oldAuthentication);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM, Delete.");

			messageType = CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM;
						
			messageLength = 2;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);

			sendTcpData[(DATA_FIRST_KEY + 0)] = ppEditCameraCMD.cameraId;
			sendTcpData[(DATA_FIRST_KEY + 1)] = DELETE_CAMERA;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}		
	}

	/**
	 * 删除Mfcb端存储的CAM命令
	 * @param cameraType CAM类型
	 * @param cameraId CAM编号
	 */
	public synchronized static void sendDeleteCameraCmd(byte cameraType, byte cameraId)
	{				
		// Sets editOperatorType to 2, which routes to onSendDeleteCameraCmd. editContent and the
		// authentication fields are left unset here.
		PPCommand.PPEditCameraCMD ppEditCameraCMD = new PPCommand.PPEditCameraCMD(CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM);
		ppEditCameraCMD.editOperatorType = 2;
		ppEditCameraCMD.cameraType = cameraType;
		ppEditCameraCMD.cameraId = cameraId;
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_EDIT_SINGLE_CAM;
		message.obj = ppEditCameraCMD;
		handler.sendMessage(message);			
	}

	/**
	 * 将配置恢复至出厂设置
	 * @param ppCommand
	 */
	private synchronized static void onSendResetDefaultCmd(PPCommand ppCommand)
	{
	
	}

	/**
	 * 将配置恢复至出厂设置
	 */
	public synchronized static void sendResetDefaultCmd()
	{				
		PPCommand.PPResetDefaultCMD ppResetDefaultCMD = new PPCommand.PPResetDefaultCMD(CMD_IDP_TO_MFCB_RESET_DEFAULT);
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_RESET_DEFAULT;
		message.obj = ppResetDefaultCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 检测socket状态，如果socket不可用且已注册过，调用sendRegisterCmd()重新注册
	 */
	public static void sendCheckSocketRegisterCmd()
	{		
		// Runs on the caller's thread and only decides whether to re-register; the frame is posted
		// through sendRegisterCmd. Re-registration happens only when TcpClient.testSocketStatus is
		// false and the stored register key equals "1". It uses the stored phone number and
		// password, RegisterActivity.getDeviceType() and Constant.SOFTWARE_VERSION.
		System.out.println("Send Check Socket Register cmd.");
		if(TcpClient.testSocketStatus() == false){
			// Putting the literal first makes equals return false for a null INI value instead of
			// throwing.
			if("1".equals(FileUtils.getIniKey(Constant.REGISTER))){
				System.out.println("First register after reboot");
				System.out.println("username is "+FileUtils.getIniKey(Constant.PHONENUM)+
						" password is ******");
				sendRegisterCmd(FileUtils.getIniKey(Constant.PHONENUM), 
						FileUtils.getIniKey(Constant.REGISTERPASSWORD),
						RegisterActivity.getDeviceType(), Constant.SOFTWARE_VERSION);
			}else{
				System.out.println("Unregister after reboot");
			}
		}else{
			System.out.println("Socket inistial");
		}
	}

	/**
	 * 发送获取当前安防模式命令
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryCurrentSecurityModeCmd(PPCommand ppCommand) 
	{				
		// Header-only request for the current mode; messageLength 0.
		System.out.println("onSendQueryCurrentSecurityModeCmd");
		PPCommand.PPQueryCurrentSecurityModeCMD ppQueryCurrentSecurityModeCMD = (PPCommand.PPQueryCurrentSecurityModeCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_PROFILE.");

			messageType = CMD_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_MODE;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);			
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}			
	}

	/**
	 * 发送获取当前安防模式命令
	 */
	public synchronized static void sendQueryCurrentSecurityModeCmd()
	{				
		PPCommand.PPQueryCurrentSecurityModeCMD ppQueryCurrentSecurityModeCMD = new PPCommand.PPQueryCurrentSecurityModeCMD(CMD_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_MODE);
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_CURRENT_SECURITY_MODE;
		message.obj = ppQueryCurrentSecurityModeCMD;
		handler.sendMessage(message);
	}

	/**
	 * 改变DO类型命令
	 * @param ppCommand
	 */
	private synchronized static void onSendChangeDOTypeCmd(PPCommand ppCommand)
	{				
		// Three-byte body, [DO id][DO_TYPE][type], so packageLength is 43.
		System.out.println("onSendChangeDOTypeCmd");
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = (PPCommand.PPChangeDOTypeCMD)ppCommand;
		System.out.println("DOId"+ppChangeDOTypeCMD.DOId);
		System.out.println("changeDOOperatorType"+ppChangeDOTypeCMD.changeDOOperatorType);
		System.out.println("setName"+ppChangeDOTypeCMD.setName);
		System.out.println("setType"+ppChangeDOTypeCMD.setType);
		System.out.println("setType"+ppChangeDOTypeCMD.DODelayTime);
		if(Constant.isRegistered)
		{

			System.out.println("Send CMD_IDP_TO_MFCB_DO_CONTROL, Type.");

			messageType = CMD_IDP_TO_MFCB_DO_CONTROL;
						
			messageLength = 3;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);	
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppChangeDOTypeCMD.DOId;			
			sendTcpData[(DATA_FIRST_KEY + 1)] = DO_TYPE;
			sendTcpData[(DATA_FIRST_KEY + 2)] = ppChangeDOTypeCMD.setType;
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}					
	}

	/**
	 * 改变DO类型命令
	 * @param DOId
	 * @param setType
	 */
	public synchronized static void sendChangeDOTypeCmd(byte DOId, byte setType)
	{						
		// Sets changeDOOperatorType to 0, which selects the type-only builder.
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = new PPCommand.PPChangeDOTypeCMD(CMD_IDP_TO_MFCB_DO_CONTROL);
		ppChangeDOTypeCMD.DOId = DOId;
		ppChangeDOTypeCMD.setType = setType;
		ppChangeDOTypeCMD.changeDOOperatorType = 0;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_DO_CONTROL;
		message.obj = ppChangeDOTypeCMD;
		handler.sendMessage(message);	
	}



	/**
	 * 改变DO名称命令（使用旧的包头格式）
	 * @param ppCommand
	 */
	private synchronized static void onSendChangeDONameCmd(PPCommand ppCommand)
	{				
		// Skips sendFrameHead and lays out a 24-byte header itself. Version goes at 0–1,
		// packetLength at 2–3, the four-byte phone number at 4–7, MAC text from getMac at 8–19,
		// the command at 20–21 and messageLength at 22–23. From offset 24 follow the DO id,
		// DO_NAME, the name length and the name.
		System.out.println("onSendChangeDONameCmd");
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = (PPCommand.PPChangeDOTypeCMD)ppCommand;
		System.out.println("DOId"+ppChangeDOTypeCMD.DOId);
		System.out.println("changeDOOperatorType"+ppChangeDOTypeCMD.changeDOOperatorType);
		System.out.println("setName"+ppChangeDOTypeCMD.setName);
		System.out.println("setType"+ppChangeDOTypeCMD.setType);
		System.out.println("setType"+ppChangeDOTypeCMD.DODelayTime);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_DO_CONTROL, Name.");
			
			byte[] bEditName = DataConversion.StringToUTF8Byte(ppChangeDOTypeCMD.setName);
			// DATA_FIRST_KEY - 14 is offset 26, the name length right after the DO id and DO_NAME;
			// the name itself starts at 27.
			sendTcpData[(DATA_FIRST_KEY -14)] = (byte)bEditName.length;
			for(byte i=0; i<bEditName.length;i++){
				sendTcpData[(DATA_FIRST_KEY-13 + i)] = bEditName[i];
			}
			
			messageType = CMD_IDP_TO_MFCB_DO_CONTROL;
						
			// For a 4-byte name, messageLength is 3 + 4 = 7 and packetLength is 4 + 7 = 11.
			// packageLength is 11 + 4 + 16 = 31, which equals the 24 header bytes plus the 7-byte
			// body.
			messageLength = (short)(3 + bEditName.length);
			packetLength = (short)(4+messageLength);
			packageLength = (short) (packetLength +4+16);
			
			sendTcpData[0] = (byte)(PROTOCOL_VERSION >> 8);			
			sendTcpData[1] = (byte)PROTOCOL_VERSION;
			sendTcpData[2] = (byte)((packetLength&0x0000ff00)>>8);		
			sendTcpData[3] = (byte)(packetLength&0x000000ff);

			// The full 32-bit phone number, whereas the newer header carries only its low 16 bits.
			sendTcpData[4] = (byte)((iPhoneNumber&0xff000000)>>24);
			sendTcpData[5] = (byte)((iPhoneNumber&0x00ff0000)>>16);
			sendTcpData[6] = (byte)((iPhoneNumber&0x0000ff00)>>8);
			sendTcpData[7] = (byte)(iPhoneNumber&0x000000ff);

			// getMac runs after the name has gone into offset 26 onward and before offsets 20–25
			// are written, so twelve MAC characters fill 8–19 without touching either.
			getMac();

			sendTcpData[20] = (byte)((messageType&0x0000ff00)>>8);
			sendTcpData[21] = (byte)(messageType&0x000000ff);
			// This layout has only two length bytes, against four in sendFrameHead.
			sendTcpData[22] = (byte)((messageLength&0x0000ff00)>>8);
			sendTcpData[23] = (byte)(messageLength&0x000000ff);
			

			sendTcpData[24] = ppChangeDOTypeCMD.DOId;	
			sendTcpData[25] = DO_NAME;
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}				
	}

	/**
	 * 改变DO名称命令
	 * @param DOId
	 * @param setName
	 */
	public synchronized static void sendChangeDONameCmd(byte DOId, String setName)
	{						
		// Sets changeDOOperatorType to 1, which selects the older-header rename builder.
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = new PPCommand.PPChangeDOTypeCMD(CMD_IDP_TO_MFCB_DO_CONTROL);
		ppChangeDOTypeCMD.DOId = DOId;
		ppChangeDOTypeCMD.setName = setName;
		ppChangeDOTypeCMD.changeDOOperatorType = 1;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_DO_CONTROL;
		message.obj = ppChangeDOTypeCMD;
		handler.sendMessage(message);	
	}
	
	/**
	 * 改变DO延时时间命令
	 * @param ppCommand
	 */
	private synchronized static void onSendChangeDODelayTimeCmd(PPCommand ppCommand)
	{				
		// Same three-byte layout as the type frame, but with DO_DELAYTIME and the delay byte.
		System.out.println("onSendChangeDODelayTimeCmd");
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = (PPCommand.PPChangeDOTypeCMD)ppCommand;
		System.out.println("DOId"+ppChangeDOTypeCMD.DOId);
		System.out.println("changeDOOperatorType"+ppChangeDOTypeCMD.changeDOOperatorType);
		System.out.println("setName"+ppChangeDOTypeCMD.setName);
		System.out.println("setType"+ppChangeDOTypeCMD.setType);
		System.out.println("setType"+ppChangeDOTypeCMD.DODelayTime);
		if(Constant.isRegistered)
		{

			System.out.println("Send CMD_IDP_TO_MFCB_DO_CONTROL, Type.");

			messageType = CMD_IDP_TO_MFCB_DO_CONTROL;
						
			messageLength = 3;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);	
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppChangeDOTypeCMD.DOId;			
			sendTcpData[(DATA_FIRST_KEY + 1)] = DO_DELAYTIME;
			sendTcpData[(DATA_FIRST_KEY + 2)] = ppChangeDOTypeCMD.DODelayTime;
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}					
	}

	/**
	 * 改变DO延时时间命令
	 * @param DOId
	 * @param DODelayTime
	 */
	public synchronized static void sendChangeDODelayTimeCmd(byte DOId, byte DODelayTime)
	{						
		// Sets changeDOOperatorType to 2, so only the delay byte travels.
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = new PPCommand.PPChangeDOTypeCMD(CMD_IDP_TO_MFCB_DO_CONTROL);
		ppChangeDOTypeCMD.DOId = DOId;
		ppChangeDOTypeCMD.DODelayTime = DODelayTime;
		ppChangeDOTypeCMD.changeDOOperatorType = 2;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_DO_CONTROL;
		message.obj = ppChangeDOTypeCMD;
		handler.sendMessage(message);	
	}
	
	/**
	 * 改变DO类型和名称命令
	 * @param ppCommand
	 */
	private synchronized static void onSendChangeDOTypeAndName(PPCommand ppCommand)
	{				
		// The body is [DO id][25][type][name length][name]. The name length at 43 and the name
		// from 44 are written first, and the first three bytes after the header call. A 4-byte
		// name gives messageLength 8 and packageLength 48.
		System.out.println("onSendChangeDOTypeAndName");
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = (PPCommand.PPChangeDOTypeCMD)ppCommand;
		System.out.println("DOId"+ppChangeDOTypeCMD.DOId);
		System.out.println("changeDOOperatorType"+ppChangeDOTypeCMD.changeDOOperatorType);
		System.out.println("setName"+ppChangeDOTypeCMD.setName);
		System.out.println("setType"+ppChangeDOTypeCMD.setType);
		System.out.println("setType"+ppChangeDOTypeCMD.DODelayTime);
		if(Constant.isRegistered)
		{

			System.out.println("Send CMD_IDP_TO_MFCB_DO_CONTROL, Name and type.");

			
			byte[] bEditName = DataConversion.StringToUTF8Byte(ppChangeDOTypeCMD.setName);
			sendTcpData[(DATA_FIRST_KEY + 3)] = (byte)bEditName.length;
			for(byte i=0; i<bEditName.length;i++){
				sendTcpData[(DATA_FIRST_KEY + 4 + i)] = bEditName[i];
			}
			
			messageType = CMD_IDP_TO_MFCB_DO_CONTROL;			
			messageLength = 4 + bEditName.length;			
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);	
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppChangeDOTypeCMD.DOId;			
			sendTcpData[(DATA_FIRST_KEY + 1)] = 25;
			sendTcpData[(DATA_FIRST_KEY + 2)] = ppChangeDOTypeCMD.setType;
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}					
	}

	/**
	 * 改变DO类型和名称命令
	 * @param DOId
	 * @param setType
	 * @param setName
	 */
	public synchronized static void sendChangeDOTypeAndName(byte DOId, byte setType, String setName)
	{						
		// Sets changeDOOperatorType to 3, so the type and name go out together in one frame.
		PPCommand.PPChangeDOTypeCMD ppChangeDOTypeCMD = new PPCommand.PPChangeDOTypeCMD(CMD_IDP_TO_MFCB_DO_CONTROL);
		ppChangeDOTypeCMD.DOId = DOId;
		ppChangeDOTypeCMD.setType = setType;
		ppChangeDOTypeCMD.setName = setName;
		ppChangeDOTypeCMD.changeDOOperatorType = 3;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_DO_CONTROL;
		message.obj = ppChangeDOTypeCMD;
		handler.sendMessage(message);	
	}
	/**
	 * 同步命令
	 * @param ppCommand
	 */
	private synchronized static void onSendSynchronizeDeviceCmd(PPCommand ppCommand)
	{				
		// Header-only frame, sent only after registration.
		System.out.println("onSendSynchronizeDeviceCmd");
		PPCommand.PPSynchronizeDeviceCMD ppSynchronizeDeviceCMD = (PPCommand.PPSynchronizeDeviceCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_SYNCHRONIZE_UNIT.");

			messageType = CMD_IDP_TO_MFCB_SYNCHRONIZE_UNIT;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);			
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}					
	}

	/**
	 * 同步命令
	 */
	public synchronized static void sendSynchronizeDeviceCmd()
	{				
		PPCommand.PPSynchronizeDeviceCMD ppSynchronizeDeviceCMD = new PPCommand.PPSynchronizeDeviceCMD(CMD_IDP_TO_MFCB_SYNCHRONIZE_UNIT);
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_SYNCHRONIZE_UNIT;
		message.obj = ppSynchronizeDeviceCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 查询DO信息
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryDOCmd(PPCommand ppCommand)
	{
		// Header-only query; before registration it only logs.
		System.out.println("onSendQueryDOCmd");
		PPCommand.PPQueryDOCMD docmd = (PPCommand.PPQueryDOCMD) ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_DO.");
			
			messageType = CMD_IDP_TO_MFCB_QUERY_DO;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);	
				
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}
	}

	/**
	 * 查询DO信息
	 */
	public synchronized static void sendQueryDOCmd()
	{		
		PPCommand.PPQueryDOCMD queryDOCmd = new PPCommand.PPQueryDOCMD(CMD_IDP_TO_MFCB_QUERY_DO);
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_DO;
		message.obj = queryDOCmd;
		handler.sendMessage(message);	
	}

	/**
	 * 查询公共短信
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryCommunityMsgCmd(PPCommand ppCommand)
	{				
		// The bare 40-byte header, skipped before registration.
		System.out.println("onSendQueryCommunityMsgCmd");
		PPCommand.PPQueryCommunityMsgCMD ppQueryCommunityMsgCMD = (PPCommand.PPQueryCommunityMsgCMD)ppCommand;
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE.");

			messageType = CMD_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE;
						
			messageLength = 0;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);	
			
			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}		
	}

	/**
	 * 查询公共短信
	 */
	public synchronized static void sendQueryCommunityMsgCmd()
	{				
		PPCommand.PPQueryCommunityMsgCMD ppQueryCommunityMsgCMD = new PPCommand.PPQueryCommunityMsgCMD(CMD_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE);
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_COMMUNITY_MESSAGE;
		message.obj = ppQueryCommunityMsgCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 删除单个公共短信
	 * @param ppCommand
	 */
	private synchronized static void onSendDeleteSingleCommunityMsgCmd(PPCommand ppCommand)
	{				
		// One-byte body, the message id, so packageLength is 41.
		System.out.println("onSendDeleteSingleCommunityMsgCmd");
		PPCommand.PPDeleteCommunityMsgCMD ppDeleteCommunityMsgCMD = (PPCommand.PPDeleteCommunityMsgCMD)ppCommand;
		System.out.println("msgId"+ppDeleteCommunityMsgCMD.msgId);
		System.out.println("isDeleteAll"+ppDeleteCommunityMsgCMD.isDeleteAll);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE.");

			messageType = CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE;
						
			messageLength = 1;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		

			sendTcpData[(DATA_FIRST_KEY + 0)] = ppDeleteCommunityMsgCMD.msgId;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}				
	}

	/**
	 * 删除单个公共短信
	 * @param msgId
	 */
	public synchronized static void sendDeleteSingleCommunityMsgCmd(byte msgId)
	{						
		// isDeleteAll false keeps this command on the single-id builder.
		PPCommand.PPDeleteCommunityMsgCMD ppDeleteCommunityMsgCMD = new PPCommand.PPDeleteCommunityMsgCMD(CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE);
		ppDeleteCommunityMsgCMD.msgId = msgId;
		ppDeleteCommunityMsgCMD.isDeleteAll = false;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE;
		message.obj = ppDeleteCommunityMsgCMD;
		handler.sendMessage(message);	
	}


	/**
	 * 删除全部公共短信
	 * @param ppCommand
	 */
	private synchronized static void onSendDeleteAllCommunityMsgCmd(PPCommand ppCommand)
	{				
		// Same command and one-byte body as the single delete, with 0 in the id byte. A single
		// delete of id 0 therefore produces an identical frame.
		System.out.println("onSendDeleteAllCommunityMsgCmd");
		PPCommand.PPDeleteCommunityMsgCMD ppDeleteCommunityMsgCMD = (PPCommand.PPDeleteCommunityMsgCMD)ppCommand;
		System.out.println("msgId"+ppDeleteCommunityMsgCMD.msgId);
		System.out.println("isDeleteAll"+ppDeleteCommunityMsgCMD.isDeleteAll);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE.");

			messageType = CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE;
						
			messageLength = 1;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		

			sendTcpData[(DATA_FIRST_KEY + 0)] = 0x0;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}				
	}

	/**
	 * 删除全部公共短信
	 */
	public synchronized static void sendDeleteAllCommunityMsgCmd()
	{				
		// msgId is not set here, since the builder writes 0 in its place.
		PPCommand.PPDeleteCommunityMsgCMD ppDeleteCommunityMsgCMD = new PPCommand.PPDeleteCommunityMsgCMD(CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE);
		ppDeleteCommunityMsgCMD.isDeleteAll = true;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_DELETE_COMMUNITY_MESSAGE;
		message.obj = ppDeleteCommunityMsgCMD;
		handler.sendMessage(message);	
	}

	/**
	 * 读取单个公共短信
	 * @param ppCommand
	 */
	private synchronized static void onSendReadOneCommunityMsgCmd(PPCommand ppCommand)
	{				
		// One-byte body holding the message id to read.
		System.out.println("onSendReadOneCommunityMsgCmd");
		PPCommand.PPReadOneCommunityMsgCMD ppReadOneCommunityMsgCMD = (PPCommand.PPReadOneCommunityMsgCMD)ppCommand;
		System.out.println("msgId"+ppReadOneCommunityMsgCMD.msgId);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE.");

			messageType = CMD_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE;
						
			messageLength = 1;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppReadOneCommunityMsgCMD.msgId;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}				
	}

	/**
	 * 读取单个公共短信
	 * @param msgId
	 */
	public synchronized static void sendReadOneCommunityMsgCmd(byte msgId)
	{				
		PPCommand.PPReadOneCommunityMsgCMD ppReadOneCommunityMsgCMD = new PPCommand.PPReadOneCommunityMsgCMD(CMD_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE);
		ppReadOneCommunityMsgCMD.msgId = msgId;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_READ_ONE_COMMUNITY_MESSAGE;
		message.obj = ppReadOneCommunityMsgCMD;
		handler.sendMessage(message);	
	}


	/**
	 * 开启 BOD 通话
	 * @param ppCommand
	 */
	private synchronized static void onSendOpenBodCmd(PPCommand ppCommand)
	{				

	}

	/**
	 * 开启 BOD 通话
	 * @param bodnum
	 */
	public synchronized static void sendOpenBodCmd(String bodnum)
	{		
		PPCommand.PPOpenBodCMD openBodCmd = new PPCommand.PPOpenBodCMD(CMD_IDP_TO_MFCB_OPEN_BOD);
		openBodCmd.bodnum = bodnum;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_OPEN_BOD;
		message.obj = openBodCmd;
		handler.sendMessage(message);	
	}


	/**
	 * 调整门口机扬声器音量大小
	 * @param ppCommand
	 */
	private synchronized static void onSendAdjustDoorSpeakerCmd(PPCommand ppCommand)
	{				
		// Two-byte body, [door id][volume], so packageLength is 42.
		System.out.println("onSendAdjustDoorSpeakerCmd");
		PPCommand.PPAdjustDoorSpeakerCMD ppAdjustDoorSpeakerCMD = (PPCommand.PPAdjustDoorSpeakerCMD)ppCommand;
		System.out.println("doorId = " + ppAdjustDoorSpeakerCMD.doorId);
		System.out.println("speakerVol = " + ppAdjustDoorSpeakerCMD.speakerVol);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL.");

			messageType = CMD_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL;
						
			messageLength = 2;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppAdjustDoorSpeakerCMD.doorId;
			sendTcpData[(DATA_FIRST_KEY + 1)] = ppAdjustDoorSpeakerCMD.speakerVol;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}				
	}

	/**
	 * 调整门口机扬声器音量大小
	 * @param doorId
	 * @param speakerVol
	 */
	public synchronized static void sendAdjustDoorSpeakerCmd(byte doorId, byte speakerVol)
	{			
		PPCommand.PPAdjustDoorSpeakerCMD adjustDoorSpeakerCmd = new PPCommand.PPAdjustDoorSpeakerCMD(CMD_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL);
		adjustDoorSpeakerCmd.doorId = doorId;
		adjustDoorSpeakerCmd.speakerVol = speakerVol;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_ADJUST_DOOR_SPEAKER_VOL;
		message.obj = adjustDoorSpeakerCmd;
		handler.sendMessage(message);	
	}

	/**
	 * 查询门口机扬声器音量大小
	 * @param ppCommand
	 */
	private synchronized static void onSendQueryDoorSpeakerCmd(PPCommand ppCommand)
	{				
		// One-byte body, the door id, so packageLength is 41.
		System.out.println("onSendQueryDoorSpeakerCmd");
		PPCommand.PPQueryDoorSpeakerCMD ppQueryDoorSpeakerCMD = (PPCommand.PPQueryDoorSpeakerCMD)ppCommand;
		System.out.println("doorId = " + ppQueryDoorSpeakerCMD.doorId);
		if(Constant.isRegistered)
		{
			System.out.println("Send CMD_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL.");

			messageType = CMD_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL;
						
			messageLength = 1;
			packageLength = (short) (messageLength + DATA_FIRST_KEY);
			
			sendFrameHead(messageType,messageLength);		
			
			sendTcpData[(DATA_FIRST_KEY + 0)] = ppQueryDoorSpeakerCMD.doorId;

			sendDataToMFCB(sendTcpData,packageLength);
		}
		else
		{
			System.out.println("Have not registered.");
		}				
	}

	/**
	 * 查询门口机扬声器音量大小
	 * @param doorId
	 */
	public synchronized static void sendQueryDoorSpeakerCmd(byte doorId)
	{				
		PPCommand.PPQueryDoorSpeakerCMD ppQueryDoorSpeakerCMD = new PPCommand.PPQueryDoorSpeakerCMD(CMD_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL);
		ppQueryDoorSpeakerCMD.doorId = doorId;
		
		Message message = new Message();
		message.what = CMD_IDP_TO_MFCB_QUERY_DOOR_SPEAKER_VOL;
		message.obj = ppQueryDoorSpeakerCMD;
		handler.sendMessage(message);	
	}

}
