/*
 * Holds the relative endpoint paths of the server API as static strings. Each one is appended to
 * the service root by RequestPathFactory.getRequestPostPath. Segments written as {name} are
 * replaced by getRequestGetPath with the map value stored under the same key. That replacement
 * happens only when the brace count it gets from StringUtil equals the map size, so a template
 * with N placeholders needs a map of exactly N entries. Fields declared without final can be
 * reassigned at run time, and readers see whatever value was last stored.
 */
package org.galdara.cg.http;

public class RequestPath {

	// 获取我的离线警情
	public static final String GET_POLICE_NEWS_URL = "/policeIntelligenceInfos/getClueCollectInfo/{serverId}/{flag}/over";
	/**
	 * Same template as GET_POLICE_NEWS_URL except for the getClueCollectInfo2 segment, so it takes
	 * the same serverId and flag keys.
	 */
	public static final String GET_POLICE_NEWS_URL_2 = "/policeIntelligenceInfos/getClueCollectInfo2/{serverId}/{flag}/over";

	// 获取新版本更新包地址
	public static final String getNewAppVersion = "/appVersion/getNewApp/{appName}/{platform}/{version}/over";
	
	// 修改密码
	public static final String changePassword = "/user/changePassword";
	
	// 获取资源可用服务器
	public static final String getAvableServer = "/gsm/getAvableServer/{account}/over";
	
	// 端口验证
	public static String isonline = "/system/{id}/{ps}/over";

	// 判定账号是否在线
	public static String checkXmppConnectionOnline = "/user/judgeXmppAccountState/{account}/over";
	
	/**
	 * Has no placeholders, so a non-empty map given with it fails the count check and the path is
	 * returned unchanged.
	 */
	public static String verifyPost = "/user/getUserInfo";
	
	// 会话附件结构树
	public static String getSessionInfoAttachment = "/session/getSessionInfoAttachment/{infoid}/over";
	
	// 群成员
	public static String getSessionParticipantsAdmin = "/session/getSessionParticipantsAdmin/{sessionid}/over";

	/**
	 * This path and the next two session paths are final and have no placeholders.
	 */
	public static final String addPoliceRemoteSession110 = "/session/addPoliceRemoteSession110";

	public static final String saveRemoteSessionInfo110 = "/session/saveRemoteSessionInfo110";

	public static final String sosTransmit = "/session/forwardSosInfo110ToPolice";

	/**
	 * One placeholder, so the map must hold exactly one entry, keyed infoid.
	 */
	public static final String updateAttachments = "/session/updateAttachments/{infoid}/over";

	// 修改头像
	public static String updatePortrait = "/user/updatePortrait/{account}/{name}/over";
	
	// 注册头像上传
	public static String registUploadPortrait = "/sign/uploadUserImage/{userId}/over";

	// 文件断点续传
	public static String uploadFileBreakPoint = "/session/uploadBreakPoint/{count}/{counti}/{attachmentid}/{filelength}/over";

	/**
	 * Needs a one-entry map keyed id.
	 */
	public static String getUserInfosById = "/user/getUserInfosById/{id}/over";

	public static final String addSosInfo = "/sos/addSosInfo";

	/**
	 * sosinfid is the only placeholder; its map value is turned into text with toString when
	 * substituted.
	 */
	public static final String addSosSound = "/sos/uploadSosInfo/{sosinfid}/over";

	// SOS接收者身份验证
	public static String acceptSos = "/sos/acceptSos";

	// 获取SOS附件
	public static String getSosInfoAttachmentById = "/sos/getSosInfoAttachmentById/{sosInfoId}/over";
	
	// http头像获取（原图）
	public static String getUserPortraitSource = "/user/getUsersFileById/{userId}/1/over";
	
	// http头像获取（缩略图）
	public static String getUserPortraitThum = "/user/getUsersFileById/{userId}/4/over";
	
	/**
	 * Same single-key shape as getUserInfosById, under the getComrades segment.
	 */
	public static String getFriendsById = "/user/getComrades/{id}/over";
	
	/**
	 * addComrades, deleteComrades and searchPeople carry no placeholders.
	 */
	public static final String addComrades = "/user/addComrades";
	
	// 删除好友
	public static final String deleteComrades = "/user/deleteComrades";

	public static final String searchPeople = "/user/searchPeople";
	
	// 获取指定信息
	public static String getOfficalAccountDetail = "/manaDataAction/getManaInfDetail.do?id={serverId}";
	
	// 获取验证码
	public static String getMessageCode = "/sms/getCode/{mobile}/over";
	
	// 验证验证码
	public static String matchMessageCode = "/user/verifyCode/{mobile}/{code}/over";
	
	// 注册用户
	public static final String registerpeople = "/user/registerPeople";

	/**
	 * Holds the same string as registerpeople, but it is not final, so the two can differ once
	 * this one is reassigned.
	 */
	public static String registPeople = "/user/registerPeople";

	public static final String updateRegisterPeople = "/user/updateRegisterPeople";
	
	public static final String getFeedBackPath = "/problemFeedback/addOrUpdateProblemFeedback";
	
	// 忘记密码获取验证码
	public static String getForgetPasswordMessageCode = "/sms/getModifyPwdCode/{account}/over";
	
	// 忘记密码验证验证码
	public static String matchForgetPasswordMessageCode = "/user/verifyModifyPwdCode/{account}/{code}/over";
	
	// 忘记密码接口
	public static String setForgetPasswordMessageCode = "/user/modifyPassword/{account}/{newPassword}/over";
	
	// 修改好友备注
	public static String modifyFriendRemarks = "/friend/modifyFriendRemarks";
	
	// 获取用户详细信息
	public static String getMyFriendsInfo = "/friend/getMyFriendsInfo/{userId}/over";
	
	// 普通用户获取历史警情
	public static String getHistoryPublish = "/warnInfoService/getHistoryPublish110/jingqingkuaixun/{lastPulishTime}/over";
	
	// 线索收集专业接口
	public static String getClueCollectFirstPic = "/manaFileService/getImageByPath/{filePath}/over";
	
	// 获取历史的推送接口
	public static String getHistoryPublish110 = "/warnInfoService/getHistoryPublish110/{account}/{lastTime}/over";
	
	/**
	 * The trailing 1 is a fixed segment, not a placeholder, so this path needs no map.
	 */
	public static final String getClientName = "/user/getClientName/1/over";

	public static final String uploadClueInfo = "/warninformation/uploadClueInfo";

	public static final String uploadClueAttachments = "/warninformation/uploadClueAttachments";
	
	/**
	 * Four placeholders, the same shape as uploadFileBreakPoint. For example, count=3, counti=0,
	 * attachmentid=7 and filelength=1024 give /warninformation/uploadBreakPoint/3/0/7/1024/over.
	 */
	public static String upLoadClueBreakPoint = "/warninformation/uploadBreakPoint/{count}/{counti}/{attachmentid}/{filelength}/over";
	
	/**
	 * One placeholder, keyed id.
	 */
	public static final String uploadFile = "/warninformation/uploadFile/{id}/over";
	
	// 保存联系地址
	public static String saveorUpdateDeliveryAddress = "/delivery/saveOrUpdateDeliveryAddress";

	// 删除联系地址
	public static String deleteDeliveryAddress = "/delivery/deleteDeliveryAddress/{id}/over";
	
	// 获取用户所属的联系地址列表
	public static String getDeliveryAddress = "/delivery/findDeliveryAddressByUserId/{userId}/{type}/over";

	
	// 通讯录增加地址簿条目
	public static final String addRessBook = "/addressBook/addAddressBook";
	
	// 知晓通-获取附近的人
	public static String getNearbyPeople = "/services/manaremess/getNearUserList/{lat}/{lng}/{userId}/over";

	// 我的位置
	public static String submitMyPosition = "/services/manaremess/doUpdateUsersAddress/{lat}/{lng}/{userId}/over";

	// 知晓通--发布灾情，接口
	public static String createRemessInfo = "/manaremess/uploadRemess";

	// 知晓通--上传申请地址接口（上传附件前，先从这个接口获取mana-file-id）
	public static String uploadAccessoryInfo = "/manaremess/uploadManaFile";

	// 知晓通--上传附件数据，接口（支持断点续传）
	public static String uploadFiles = "/manaremess/uploadManaFileBreakPoint/{count}/{counti}/{manaFileId}/{filelength}/over";

	// 知晓通--获取灾情信息（by更新id）
	public static String findRemessesByLastId = "/manaremess/findRemessesByLastId/{lastId}/{userId}/over";
	
	// 知晓通---获取用户灾情信息列表
	public static String findRemessesListByUserId = "/manaremess/findRemessesListByUserId/{userId}/{lastId}/{currentUserId}/over";

	// 知晓通---知晓通推送爱--根据knowpassId,获取推送信息
	public static String getRemessById = "/manaremess/getRemessById/{remessId}/{currentUserId}/over";

	// 知晓通---直接获取附件信息
	public static String getManaFile = "/manaFileService/getManaFile/{manaFileId}/over";

	// 知晓通---获取图片(缩略图)
	public static String getManaFileImage = "/manaFileService/getManaFileImage/{manaFileId}/over";
	
	// 知晓通---安卓发布视频接口，
	public static String getVideoById = "/manaFileService/getVideoById/{manaFileId}/over";

	// 知晓通---变更知晓通条目状态--信息发失败更新
	public static String changeRemessStatus = "/manaremess/changeRemessStatus/{remessId}/{remessCount}/over";

	// 知晓通---更新灾情描述--信息编辑
	public static String updateRemessDescription = "/manaremess/updateRemessExplain";

	// 知晓通--删除知晓通灾情附件
	public static String deleteManaFile = "/manaFileService/deleteManaFile/{manaFileId}/over";

	// 知晓通---删除灾情条目
	public static String deleteRemess = "/manaremess/deleteRemess/{remessId}/over";

	// 知晓通--获取附近灾情列表
	public static String getNearRemessList = "/manaremess/getNearRemessList/{lastId}/{lat}/{lng}/{userId}/over";

	// 知晓通---获取推荐的灾情列表
	public static String getRecommendRemessList = "/manaremess/getRecommendRemessList";

	// 知晓通---获取新的推荐信息列表
	public static String getNearRecommendList = "/manaremess/getNearRecommendList";

	// 知晓通---获取推荐的灾情列表
	public static String getNearRemess = "/manaremess/getNearRemess";

	/**
	 * Identical string to getManaFileImage, keyed manaFileId.
	 */
	public static String getNearRemessImage = "/manaFileService/getManaFileImage/{manaFileId}/over";
	
	// 知晓通---点赞功能
	public static String addOrDelPraise = "/manapraise/addOrDelPraise/{remessId}/{userId}/over";

	// -侦联网----------------------------------------------------------
	// 根据关键字进行搜索接口
	public static String searchRemessesByLastId = "/manaremess/searchRemessesByLastId/{keyWord}/{lastId}/{userId}/over";

	// 根据用户id获取积分接口
	public static String getScoreByUserId = "/intergral/acc/{userId}/over";
	
	// 根据根据积分获取排名接口
	public static String getScoreRank = "/intergral/rank";
	
}
