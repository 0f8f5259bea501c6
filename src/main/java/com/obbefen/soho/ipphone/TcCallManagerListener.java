/*
 * Callback contract through which call-control events are passed to a listener. All eleven
 * call-state callbacks, from onCallIdle to onCallStateChanged, take the same six arguments in the
 * same order: phone code, call id, session id, line id, a joint-party string and the caller
 * number. The other callbacks report single events: a new session, busy-partner info, voice packet
 * loss, DTMF, tones, trunk settings, JPEG info and IP camera info.
 */
package com.obbefen.soho.ipphone;

public interface TcCallManagerListener {
	public void onCallIdle(int phoneCode, int callId, int sessionId, int lineId,
			String isJointParty, String callerNumber);

	public void onCallWaitOnHook(int phoneCode, int callId, int sessionId,
			int lineId, String isJointParty, String callerNumber);

	public void onCallIncomingAndRinging(int phoneCode, int callId, int sessionId,
			int lineId, String isJointParty, String callerNumber);

	public void onCallWaitAnswer(int phoneCode, int callId, int sessionId, int lineId,
			String isJointParty, String callerNumber);

	/**
	 * Here and in several declarations below, the last two parameters are named IsJionNo and
	 * CallerNo, but they sit in the same positions as isJointParty and callerNumber elsewhere.
	 */
	public void onCallConnect(int phoneCode, int callId, int sessionId, int lineId,
			String IsJionNo, String CallerNo);

	public void onCallConference(int phoneCode, int callId, int sessionId, int lineId,
			String IsJionNo, String CallerNo);

	public void onCallDialing(int phoneCode, int callId, int sessionId, int lineId,
			String IsJionNo, String CallerNo);

	public void onCallLocalHold(int phoneCode, int callId, int sessionId, int lineId,
			String IsJionNo, String CallerNo);

	public void onCallRemoteHold(int phoneCode, int callId, int sessionId,
			int lineId, String isJointParty, String callerNumber);

	public void onCallLocalRemoteHold(int phoneCode, int callId, int sessionId,
			int lineId, String isJointParty, String callerNumber);

	public void onCallStateChanged(int phoneCode, int callId, int sessionId, int lineId,
			String IsJionNo, String CallerNo);

	/**
	 * The order here is session id, line id, call id, which differs from the call-state callbacks,
	 * where call id comes before session id.
	 */
	public void onNewSessionCreated(int sessionId, int lineId, int callId);

	public void onReportBusyCallPartnerInfo(String info);

	public void onReportVoicePacketLossInfo(int sessionId, int packetLossRate);

	/**
	 * The outband variant passes a codingScheme value, while the inband variant below passes the
	 * DTMF value itself.
	 */
	public void onReportOutbandDTMFInfo(int codingScheme);

	public void onReportInbandDTMFInfo(int DTMF);

	public void onPlayTone(int toneDestination, int toneType);

	public void onReportTrunkInfo(int trunkExtensionNumbers, int trunkType,
			String trunkPriNumbers, String trunkRegisterName,
			String trunkRegisterServer);

	public void onReportJPEGInfo(String path, int val);

	/**
	 * All four camera values are passed as strings, the camera IP included.
	 */
	public void onReportIPCameraInfo(String cameraExtension,
			String reserved,String product, String cameraIP);
}
