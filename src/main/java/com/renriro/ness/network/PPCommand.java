/*
 * Models outgoing protocol requests as plain data objects. The base class stores a 16-bit command
 * ID, and each nested static subclass adds public fields for one request's parameters. A caller
 * builds a subclass with an ID, fills its fields directly, and other code reads them back through
 * getPPCommandID and the public fields. Nothing here checks that an ID matches its subclass,
 * validates a field or keeps related fields consistent. Unset fields keep the Java defaults of 0,
 * null or false unless they have an initializer.
 */
package com.renriro.ness.network;

public class PPCommand
{

	/**
	 * The 0x00 initializer is always replaced, because the only constructor assigns cmdID. The
	 * field is private with no setter, so the ID is fixed once the object exists.
	 */
	private short cmdID = 0x00;

	/**
	 * Accepts any short. Every subclass below passes its argument straight through, so picking the
	 * right ID for each subclass is the caller's job.
	 */
	public PPCommand(short cmd)
	{
		this.cmdID = cmd;
	}

	public short getPPCommandID()
	{
		return this.cmdID;
	}

	/**
	 * Subclasses with no fields carry only the command ID. Those with fields expect the caller to
	 * assign them after construction, since no constructor takes them.
	 */
	public static class PPAddCameraCMD extends PPCommand
	{
		public String cameraName;
		/**
		 * Byte fields are signed, so a value above 127 must be cast in. For example, (byte) 200 is
		 * stored and read back as -56.
		 */
		public byte cameraType;
		public String cameraIp;
		/**
		 * Held as a String, so the port is carried as text and nothing here checks that it is
		 * numeric.
		 */
		public String port;
		public String cameraAuthenticationName;
		public String cameraAuthenticationPWD;

		public PPAddCameraCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPAddCardCMD extends PPCommand
	{
		public byte actionType;

		public PPAddCardCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPAdjustDoorSpeakerCMD extends PPCommand
	{
		public byte doorId;
		public byte speakerVol;

		public PPAdjustDoorSpeakerCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPApplyProfileCMD extends PPCommand
	{
		public byte profileId;

		public PPApplyProfileCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPChangeDOTypeCMD extends PPCommand
	{
		public byte DOId;
		public String setName;
		public byte setType;
		public byte DODelayTime;
		/**
		 * Explicitly 0, which is the same as the int default. Unlike the byte fields beside it,
		 * this is a full int.
		 */
		public int changeDOOperatorType = 0;

		public PPChangeDOTypeCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPChangeSecurityPasswordCMD extends PPCommand
	{
		public String oldPassword;
		public String newPassword;

		public PPChangeSecurityPasswordCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPCheckSecurityPasswordCMD extends PPCommand
	{
		public String password;

		public PPCheckSecurityPasswordCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPCheckSocketRegisterCMD extends PPCommand
	{

		public PPCheckSocketRegisterCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPClearAlarmSoundCMD extends PPCommand
	{

		public PPClearAlarmSoundCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPDeleteCommunityMsgCMD extends PPCommand
	{
		public byte msgId;
		/**
		 * Defaults to false. msgId keeps its own default of 0 whether or not this is set, so the
		 * code reading the command decides which of the two applies.
		 */
		public boolean isDeleteAll = false;

		public PPDeleteCommunityMsgCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPEditCameraCMD extends PPCommand
	{
		public byte cameraId;
		public String oldAuthentication;
		public String newAuthentication;
		public byte editCameraType;
		public String editContent;
		public byte cameraType;
		/**
		 * Starts at 0 like changeDOOperatorType. cameraType and editCameraType are separate
		 * fields, and both stay 0 unless assigned.
		 */
		public int editOperatorType = 0;

		public PPEditCameraCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPEditCardCMD extends PPCommand
	{
		public String cardId;
		public byte status;
		public String cardName;
		public byte attributeType;

		public PPEditCardCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPEditLinkageCMD extends PPCommand
	{
		public byte DOId;
		public byte DPId;
		public byte controlContent;
		public byte GearType;
		public boolean isAddLinkage;// YES is add linkage ; NO is delete linkage

		public PPEditLinkageCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPGetApsInfoCMD extends PPCommand
	{
		public PPGetApsInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPGetDevicesBySceneCMD extends PPCommand
	{
		public byte sceneId;

		public PPGetDevicesBySceneCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPGetDevicesByTypeCMD extends PPCommand
	{
		public byte typeId;

		public PPGetDevicesByTypeCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPGetProfileInfoCMD extends PPCommand
	{
		public PPGetProfileInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPGetSceneInfoCMD extends PPCommand
	{
		public PPGetSceneInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPGetSipProxyPortCMD extends PPCommand
	{
		public PPGetSipProxyPortCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPGetZWaveAuthenticationInfoCMD extends PPCommand
	{
		public PPGetZWaveAuthenticationInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPKeepAliveCMD extends PPCommand
	{
		public PPKeepAliveCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPOpenBodCMD extends PPCommand
	{
		public String bodnum;

		public PPOpenBodCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPOpenDoorCMD extends PPCommand
	{
		public byte bDoorId;
		public String password;
		/**
		 * Defaults to false, and password stays null until assigned. Nothing here ties this flag
		 * to whether password was actually set.
		 */
		public boolean isHavePasswd = false;

		public PPOpenDoorCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryAlarmHistoryCMD extends PPCommand
	{
		public String alarmDate;

		public PPQueryAlarmHistoryCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryAlarmLinkageCMD extends PPCommand
	{
		public PPQueryAlarmLinkageCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryBodNumCMD extends PPCommand
	{
		public PPQueryBodNumCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryCallOutNumCMD extends PPCommand
	{
		public byte callOutType;

		public PPQueryCallOutNumCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryCallOutOptionsCMD extends PPCommand
	{
		public byte callOutType;

		public PPQueryCallOutOptionsCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryCameraCMD extends PPCommand
	{
		public PPQueryCameraCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryCardCMD extends PPCommand
	{
		public PPQueryCardCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryCommunityMsgCMD extends PPCommand
	{
		public PPQueryCommunityMsgCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryCurrentSecurityModeCMD extends PPCommand
	{
		public PPQueryCurrentSecurityModeCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryDOCMD extends PPCommand
	{
		public PPQueryDOCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryDPStatusCMD extends PPCommand
	{
		public PPQueryDPStatusCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryDetectPointCMD extends PPCommand
	{
		public PPQueryDetectPointCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryDialPlanCMD extends PPCommand
	{
		public PPQueryDialPlanCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryDoorCMD extends PPCommand
	{
		public byte bDoorId;

		public PPQueryDoorCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryDoorSpeakerCMD extends PPCommand
	{
		public byte doorId;

		public PPQueryDoorSpeakerCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryKeepAliveTimeCMD extends PPCommand
	{
		/**
		 * Signed 16-bit, so Java reads it in the range -32768 to 32767.
		 */
		public short timeoutValue;

		public PPQueryKeepAliveTimeCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryLifepadUpgradeInfoCMD extends PPCommand
	{
		public PPQueryLifepadUpgradeInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryRingGroupInfoCMD extends PPCommand
	{
		public PPQueryRingGroupInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQuerySmpUpgradeInfoCMD extends PPCommand
	{
		public PPQuerySmpUpgradeInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPQueryUpgradeInfoCMD extends PPCommand
	{
		public PPQueryUpgradeInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPReadOneCommunityMsgCMD extends PPCommand
	{
		public byte msgId;

		public PPReadOneCommunityMsgCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPRegisterCMD extends PPCommand
	{
		public String phoneNumber;
		public byte deviceType;
		public String firmwareVersion;
		public String registerPassword;

		public PPRegisterCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPResetDefaultCMD extends PPCommand
	{
		public PPResetDefaultCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSetApsInfoCMD extends PPCommand
	{
		/**
		 * Stored apart from URL and never derived from it, so the caller must set both. Setting
		 * URL alone leaves URLLength at 0, and a length above 127 reads back negative.
		 */
		public byte URLLength;
		public byte openAble;
		public String URL;

		public PPSetApsInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSetCallOutNumCMD extends PPCommand
	{
		public byte index;
		public byte callOutType;
		public String callOutNum;

		public PPSetCallOutNumCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSetCallOutOptionsCMD extends PPCommand
	{
		public byte callOutType;
		public byte callOutOption;

		public PPSetCallOutOptionsCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSetCmdCMD extends PPCommand
	{
		public String deviceId;
		public String commandValue;

		public PPSetCmdCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSetDPDelayTimeCMD extends PPCommand
	{
		public byte modeId;
		public byte DPId;
		/**
		 * A short, unlike the byte IDs beside it, so a delay of 300 is kept as 300 rather than
		 * wrapping.
		 */
		public short delayTime;

		public PPSetDPDelayTimeCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSetRingGroupInfoCMD extends PPCommand
	{
		public byte currentGroupType;
		/**
		 * Both arrays are null until assigned, and no length relation between them is enforced
		 * here. A reader that walks them together depends on the caller making their lengths
		 * match.
		 */
		public byte[] deviceNumber;
		public byte[] deviceToggle;

		public PPSetRingGroupInfoCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSetSecurityModeCMD extends PPCommand
	{
		public byte securityMode;

		public PPSetSecurityModeCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPSynchronizeDeviceCMD extends PPCommand
	{
		public PPSynchronizeDeviceCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPUpdateOneSecurityModeCMD extends PPCommand
	{
		public byte modeId;

		public PPUpdateOneSecurityModeCMD(short cmd)
		{
			super(cmd);
		}
	}

	public static class PPUpgradeStateCMD extends PPCommand
	{
		/**
		 * A byte rather than a boolean, so any of 256 values can be set. This class gives none of
		 * them a meaning.
		 */
		public byte isUpgradeSuccess;
		public byte upgradeFailedReason;

		public PPUpgradeStateCMD(short cmd)
		{

			super(cmd);
		}
	}

	public static class PPUrgentAlarmCMD extends PPCommand
	{
		public PPUrgentAlarmCMD(short cmd)
		{
			super(cmd);
		}
	}
}
