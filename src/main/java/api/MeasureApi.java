/*
 * Declares the HTTP client surface of the app's backend as a Retrofit service interface. Retrofit
 * turns each abstract method into a request, and the method's Call is sent to the path in its
 * annotation. Nearly every endpoint is a form-encoded POST under api/measure that carries an
 * api_token field. The calls that send no token are requestCheckCode, login, loginToken,
 * fetchConfigs, uploadImage and setAvatar. Each call's JSON answer is parsed into a response class
 * from the util package, and the caller executes or enqueues the Call. The interface holds no
 * state: the token, the base URL and the converter all come from the Retrofit instance and its
 * callers.
 */
package api;

import cn.welbero.measurement_speed.util.ApiConfigs;
import cn.welbero.measurement_speed.util.ApiDelFarm;
import cn.welbero.measurement_speed.util.ApiDelShare;
import cn.welbero.measurement_speed.util.ApiFarmDetails;
import cn.welbero.measurement_speed.util.ApiFeedback;
import cn.welbero.measurement_speed.util.ApiGetAccountBookList;
import cn.welbero.measurement_speed.util.ApiGetAccountBookListNew;
import cn.welbero.measurement_speed.util.ApiGetAutoRankingList;
import cn.welbero.measurement_speed.util.ApiGetChinaArea;
import cn.welbero.measurement_speed.util.ApiGetCode;
import cn.welbero.measurement_speed.util.ApiGetCompetitionConfigs;
import cn.welbero.measurement_speed.util.ApiGetCompetitionInfo;
import cn.welbero.measurement_speed.util.ApiGetCrops;
import cn.welbero.measurement_speed.util.ApiGetDataHarvestList;
import cn.welbero.measurement_speed.util.ApiGetDataPositionList;
import cn.welbero.measurement_speed.util.ApiGetDataSubsoilingList;
import cn.welbero.measurement_speed.util.ApiGetDealDetail;
import cn.welbero.measurement_speed.util.ApiGetDealList;
import cn.welbero.measurement_speed.util.ApiGetEarlyWarning;
import cn.welbero.measurement_speed.util.ApiGetFarmAddress;
import cn.welbero.measurement_speed.util.ApiGetFarmGroupList;
import cn.welbero.measurement_speed.util.ApiGetFarmInfo;
import cn.welbero.measurement_speed.util.ApiGetFarms;
import cn.welbero.measurement_speed.util.ApiGetHomeServiceTip;
import cn.welbero.measurement_speed.util.ApiGetHomeTopAd;
import cn.welbero.measurement_speed.util.ApiGetHomeWeatherForecast;
import cn.welbero.measurement_speed.util.ApiGetIncome;
import cn.welbero.measurement_speed.util.ApiGetInsurance;
import cn.welbero.measurement_speed.util.ApiGetInsuranceAd;
import cn.welbero.measurement_speed.util.ApiGetMac;
import cn.welbero.measurement_speed.util.ApiGetMapFarms;
import cn.welbero.measurement_speed.util.ApiGetMyShares;
import cn.welbero.measurement_speed.util.ApiGetName;
import cn.welbero.measurement_speed.util.ApiGetOtherShares;
import cn.welbero.measurement_speed.util.ApiGetPay;
import cn.welbero.measurement_speed.util.ApiGetPoint;
import cn.welbero.measurement_speed.util.ApiGetPointList;
import cn.welbero.measurement_speed.util.ApiGetPointRankingList;
import cn.welbero.measurement_speed.util.ApiGetPointTaskList;
import cn.welbero.measurement_speed.util.ApiGetQAList;
import cn.welbero.measurement_speed.util.ApiGetQRCode;
import cn.welbero.measurement_speed.util.ApiGetShareDetails;
import cn.welbero.measurement_speed.util.ApiGetSubsidy;
import cn.welbero.measurement_speed.util.ApiGetSubsidyInfo;
import cn.welbero.measurement_speed.util.ApiGetSystemMessage;
import cn.welbero.measurement_speed.util.ApiGetUserBankInfo;
import cn.welbero.measurement_speed.util.ApiGetUserHardwareList;
import cn.welbero.measurement_speed.util.ApiGetVerify;
import cn.welbero.measurement_speed.util.ApiGetVideoCommentList;
import cn.welbero.measurement_speed.util.ApiGetVideoLike;
import cn.welbero.measurement_speed.util.ApiGetVodTutorialList;
import cn.welbero.measurement_speed.util.ApiGetVodVideoList;
import cn.welbero.measurement_speed.util.ApiGetVotes;
import cn.welbero.measurement_speed.util.ApiGetWeatherAlarm;
import cn.welbero.measurement_speed.util.ApiGetWeatherArea;
import cn.welbero.measurement_speed.util.ApiGetWeatherForecast;
import cn.welbero.measurement_speed.util.ApiLog;
import cn.welbero.measurement_speed.util.ApiLogin;
import cn.welbero.measurement_speed.util.ApiLoginToken;
import cn.welbero.measurement_speed.util.ApiOperationArea;
import cn.welbero.measurement_speed.util.ApiOperationDetails;
import cn.welbero.measurement_speed.util.ApiOperationDetailsSubsoiling;
import cn.welbero.measurement_speed.util.ApiOperationListDate;
import cn.welbero.measurement_speed.util.ApiOperationListDateSubsoiling;
import cn.welbero.measurement_speed.util.ApiOperationListMonth;
import cn.welbero.measurement_speed.util.ApiOperationListMonthSubsoiling;
import cn.welbero.measurement_speed.util.ApiPosition;
import cn.welbero.measurement_speed.util.ApiSaveFarm;
import cn.welbero.measurement_speed.util.ApiSaveOtherShare;
import cn.welbero.measurement_speed.util.ApiSaveShare;
import cn.welbero.measurement_speed.util.ApiSetAccountBookDel;
import cn.welbero.measurement_speed.util.ApiSetAd;
import cn.welbero.measurement_speed.util.ApiSetApiTrack;
import cn.welbero.measurement_speed.util.ApiSetAppVersion;
import cn.welbero.measurement_speed.util.ApiSetAvatar;
import cn.welbero.measurement_speed.util.ApiSetCompetitionInfo;
import cn.welbero.measurement_speed.util.ApiSetCompetitionMachine;
import cn.welbero.measurement_speed.util.ApiSetCompetitionUser;
import cn.welbero.measurement_speed.util.ApiSetDeal;
import cn.welbero.measurement_speed.util.ApiSetDealDel;
import cn.welbero.measurement_speed.util.ApiSetFarmGroup;
import cn.welbero.measurement_speed.util.ApiSetFarmGroupDel;
import cn.welbero.measurement_speed.util.ApiSetFarmInfo;
import cn.welbero.measurement_speed.util.ApiSetFarmPoints;
import cn.welbero.measurement_speed.util.ApiSetGroupByFarm;
import cn.welbero.measurement_speed.util.ApiSetImage;
import cn.welbero.measurement_speed.util.ApiSetIncome;
import cn.welbero.measurement_speed.util.ApiSetMac;
import cn.welbero.measurement_speed.util.ApiSetOperationArea;
import cn.welbero.measurement_speed.util.ApiSetOtherSetFarm;
import cn.welbero.measurement_speed.util.ApiSetPay;
import cn.welbero.measurement_speed.util.ApiSetPointSign;
import cn.welbero.measurement_speed.util.ApiSetPushRegistrationId;
import cn.welbero.measurement_speed.util.ApiSetReward;
import cn.welbero.measurement_speed.util.ApiSetTool;
import cn.welbero.measurement_speed.util.ApiSetUserBankInfo;
import cn.welbero.measurement_speed.util.ApiSetUserHardware;
import cn.welbero.measurement_speed.util.ApiSetUserHardwareSelect;
import cn.welbero.measurement_speed.util.ApiSetUserMobileInfo;
import cn.welbero.measurement_speed.util.ApiSetVerifyBusiness;
import cn.welbero.measurement_speed.util.ApiSetVerifyId;
import cn.welbero.measurement_speed.util.ApiSetVideoComment;
import cn.welbero.measurement_speed.util.ApiSetVideoView;
import cn.welbero.measurement_speed.util.ApiSetVote;
import cn.welbero.measurement_speed.util.ApiSetVoteLike;
import cn.welbero.measurement_speed.util.ApiSetVoteShare;
import cn.welbero.measurement_speed.util.ApiUser;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

public interface MeasureApi {

    // 获取交易列表
    @FormUrlEncoded
    @POST("api/measure/getDealList")
    Call<ApiGetDealList> fetchDealList(
            @Field("api_token") String api_token
    );

    // 获取他人共享
    @FormUrlEncoded
    @POST("/api/measure/getOtherShares")
    Call<ApiGetOtherShares> fetchOtherShares(
            @Field("api_token") String api_token
    );

    // 获取预警
    @FormUrlEncoded
    @POST("/api/measure/getEarlyWarning")
    Call<ApiGetEarlyWarning> fetchEarlyWarning(
            @Field("api_token") String api_token,
            @Field("address") String address
    );

    // 获取认证信息
    @FormUrlEncoded
    @POST("/api/measure/getVerify")
    Call<ApiGetVerify> getVerify(
            @Field("api_token") String api_token
    );

    /**
     * Sends the token as its only field. The list that comes back therefore depends only on the
     * caller's session, and there is no paging value such as the page_no used by the video lists.
     * The body is parsed into ApiGetQAList once the returned Call is executed or enqueued. An
     * empty or unknown token still produces a request, and how the server answers it shows up only
     * in the parsed response.
     */
    @FormUrlEncoded
    @POST("/api/measure/getQAList")
    Call<ApiGetQAList> fetchQaList(
            @Field("api_token") String api_token
    );

    // 用户已登陆的前提下，上传MAC
    @FormUrlEncoded
    @POST("/api/measure/setMac")
    Call<ApiSetMac> submitMac(
            @Field("api_token") String api_token,
            @Field("mac") String mac
    );

    // 取消点赞
    @FormUrlEncoded
    @POST("/api/measure/setVideoLikeDelete")
    Call<ApiGetVideoLike> deleteVideoLike(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 设置广告统计
    @FormUrlEncoded
    @POST("/api/measure/setAd")
    Call<ApiSetAd> submitAd(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 分享投票
    @FormUrlEncoded
    @POST("/api/measure/setVoteShare")
    Call<ApiSetVoteShare> submitVoteShare(
            @Field("api_token") String api_token,
            @Field("vote_id") String vote_id
    );

    // 根据经纬度获取地点
    @FormUrlEncoded
    @POST("/api/measure/getFarmAddress")
    Call<ApiGetFarmAddress> fetchFarmAddress(
            @Field("api_token") String api_token,
            @Field("lng") String lng,
            @Field("lat") String lat
    );

    // 投票
    @FormUrlEncoded
    @POST("/api/measure/setVote")
    Call<ApiSetVote> submitVote(
            @Field("api_token") String api_token,
            @Field("vote_id") String vote_id,
            @Field("vote_option_id") String vote_option_id
    );

    // 设置交易接口
    @FormUrlEncoded
    @POST("api/measure/setDeal")
    Call<ApiSetDeal> submitDeal(
            @Field("api_token") String api_token,
            @Field("price") String price,
            @Field("name") String name,
            @Field("mobile") String mobile,
            @Field("received") String received,
            @Field("area") String area,
            @Field("mode") String mode,
            @Field("remarks") String remarks
    );
    // 意见反馈
    @FormUrlEncoded
    @POST("/api/measure/feedback")
    Call<ApiFeedback> submitFeedback(
            @Field("api_token") String api_token,
            @Field("value") String value,
            @Field("image") String image
    );

    // 上传作业区域
    @FormUrlEncoded
    @POST("/api/measure/operation_area")
    Call<ApiOperationArea> uploadOperationArea(
            @Field("api_token") String api_token,
            @Field("id") String id,
            @Field("user_id") String user_id,
            @Field("lng") String lng,
            @Field("lat") String lat,
            @Field("time") String time,
            @Field("area_num") String area_num,
            @Field("work_num") String work_num,
            @Field("hour") String hour,
            @Field("start") String start,
            @Field("end") String end,
            @Field("mode") String mode
    );

    // 获取已绑定MAC
    @FormUrlEncoded
    @POST("/api/measure/getMac")
    Call<ApiGetMac> fetchMac(
            @Field("api_token") String api_token
    );

    // 获取配置
    @GET("/api/measure/get_configs")
    Call<ApiConfigs> fetchConfigs();

    // 获取历史轨迹（作业区域）
    @FormUrlEncoded
    @POST("/api/measure/operation_details")
    Call<ApiOperationDetails> fetchOperationDetails(
            @Field("id") String id,
            @Field("api_token") String api_token
    );

    // 获取课堂列表
    @FormUrlEncoded
    @POST("/api/measure/getVodVideoList")
    Call<ApiGetVodVideoList> fetchVodVideoList(
            @Field("api_token") String api_token,
            @Field("page_no") String page_no
    );

    // 上传手机信息
    @FormUrlEncoded
    @POST("/api/measure/setUserMobileInfo")
    Call<ApiSetUserMobileInfo> submitUserMobileInfo(
            @Field("api_token") String api_token,
            @Field("open_udid") String open_udid,
            @Field("value") String value
    );

    // 上传API日志
    @FormUrlEncoded
    @POST("/api/measure/setApiTrack")
    Call<ApiSetApiTrack> submitApiTrack(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 获取田块列表
    @FormUrlEncoded
    @POST("/api/measure/getFarms")
    Call<ApiGetFarms> fetchFarms(
            @Field("api_token") String api_token,
            @Field("farm_group_id") String farm_group_id
    );

    // 获取地图田块列表
    @FormUrlEncoded
    @POST("/api/measure/getMapFarms")
    Call<ApiGetMapFarms> fetchMapFarms(
            @Field("api_token") String api_token,
            @Field("farm_group_id") String farm_group_id
    );

    // 共享 - 接收
    @FormUrlEncoded
    @POST("api/measure/setOtherSetFarm")
    Call<ApiSetOtherSetFarm> submitOtherSetFarm(
            @Field("api_token") String api_token,
            @Field("share_id") String share_id
    );

    // 设置姓名
    @FormUrlEncoded
    @POST("/api/measure/setName")
    Call<ApiGetName> submitName(
            @Field("name") String name,
            @Field("api_token") String api_token
    );

    // 实名认证：个人+身份证
    @FormUrlEncoded
    @POST("/api/measure/setVerifyId")
    Call<ApiSetVerifyId> submitVerifyId(
            @Field("api_token") String api_token,
            @Field("id_front") String id_front,
            @Field("id_back") String id_back,
            @Field("real_name") String real_name,
            @Field("id_no") String id_no,
            @Field("address") String address,
            @Field("contact") String contact
    );

    // 获取田块详情
    @FormUrlEncoded
    @POST("/api/measure/getFarmDetails")
    Call<ApiFarmDetails> fetchFarmDetails(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 设置银行卡信息
    @FormUrlEncoded
    @POST("/api/measure/setUserBankInfo")
    Call<ApiSetUserBankInfo> setUserBankInfo(
            @Field("api_token") String api_token,
            @Field("real_name") String real_name,
            @Field("bank_no") String bank_no,
            @Field("bank_name") String bank_name
    );

    // 投票点赞
    @FormUrlEncoded
    @POST("/api/measure/setVoteLike")
    Call<ApiSetVoteLike> submitVoteLike(
            @Field("api_token") String api_token,
            @Field("vote_id") String vote_id,
            @Field("type") String type
    );

    // 新增或修改田块分组
    @FormUrlEncoded
    @POST("api/measure/setFarmGroup")
    Call<ApiSetFarmGroup> submitFarmGroup(
            @Field("api_token") String api_token,
            @Field("name") String name,
            @Field("id") String id,
            @Field("color") String color
    );

    // 获取补贴信息
    @FormUrlEncoded
    @POST("/api/measure/getSubsidyInfo")
    Call<ApiGetSubsidyInfo> getSubsidyInfo(
            @Field("api_token") String api_token,
            @Field("region") String region,
            @Field("year") String year,
            @Field("name") String name
    );
    // 获取视频评论
    @FormUrlEncoded
    @POST("/api/measure/getVideoCommentList")
    Call<ApiGetVideoCommentList> fetchVideoCommentList(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 删除田块共享
    @FormUrlEncoded
    @POST("api/measure/delShare")
    Call<ApiDelShare> deleteShare(
            @Field("api_token") String api_token,
            @Field("ids") String ids
    );

    // 登录
    @FormUrlEncoded
    @POST("/api/measure/login")
    Call<ApiLogin> login(
            @Field("mobile") String mobile,
            @Field("check_code") String check_code
    );
    // 删除田块分组
    @FormUrlEncoded
    @POST("api/measure/setFarmGroupDel")
    Call<ApiSetFarmGroupDel> deleteFarmGroup(
            @Field("api_token") String api_token,
            @Field("id") String id
    );
    // 设置企业认证
    @FormUrlEncoded
    @POST("/api/measure/setVerifyBusiness")
    Call<ApiSetVerifyBusiness> submitBusinessInfo(
            @Field("api_token") String api_token,
            @Field("business_image") String business_image,
            @Field("business_name") String business_name,
            @Field("business_number") String business_number,
            @Field("business_address") String business_address,
            @Field("business_contact") String business_contact,
            @Field("business_agent") String business_agent
    );
    // 上传appversion
    @FormUrlEncoded
    @POST("/api/measure/setAppVersion")
    Call<ApiSetAppVersion> submitAppVersion(
            @Field("api_token") String api_token,
            @Field("version") String version
    );

    // 令牌登录
    @FormUrlEncoded
    @POST("/api/measure/loginToken")
    Call<ApiLoginToken> loginToken(
            @Field("login_token") String login_token
    );

    // 保存他人共享
    @FormUrlEncoded
    @POST("/api/measure/saveOtherShare")
    Call<ApiSaveOtherShare> saveOtherShare(
            @Field("api_token") String api_token,
            @Field("share") String share
    );

    /**
     * Has the same two fields, api_token and date, as fetchOperationListByDate, but it posts to
     * the subsoiling path and parses into a separate type, ApiOperationListDateSubsoiling. The
     * date travels as a plain String, so it must already be in the format the server expects. The
     * field is dropped when it is null, and the interface never builds or checks it. The path
     * starts with a slash, so it resolves from the host root.
     */
    @FormUrlEncoded
    @POST("/api/measure/operationListDateSubsoiling")
    Call<ApiOperationListDateSubsoiling> operationListDateSubsoiling(
            @Field("api_token") String api_token,
            @Field("date") String date
    );

    // 上传作业面积
    @FormUrlEncoded
    @POST("/api/measure/setOperationArea")
    Call<ApiSetOperationArea> submitOperationArea(
            @Field("api_token") String api_token,
            @Field("user_id") String user_id,
            @Field("lng") String lng,
            @Field("lat") String lat,
            @Field("time") String time,
            @Field("area_num") String area_num,
            @Field("work_num") String work_num,
            @Field("hour") String hour,
            @Field("start") String start,
            @Field("end") String end,
            @Field("mode") String mode
    );
    // 获取用户设备列表
    @FormUrlEncoded
    @POST("/api/measure/getUserHardwareList")
    Call<ApiGetUserHardwareList> fetchUserHardwareList(
            @Field("api_token") String api_token
    );

    // 获取分组列表
    @FormUrlEncoded
    @POST("api/measure/getFarmGroupList")
    Call<ApiGetFarmGroupList> fetchFarmGroupList(
            @Field("api_token") String api_token
    );
    // 视频播放量
    @FormUrlEncoded
    @POST("/api/measure/setVideoView")
    Call<ApiSetVideoView> submitVideoView(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    /**
     * Sends only the token. The date-scoped fetchOperationListByDate, by contrast, also sends a
     * date, so this call returns whatever the server groups by month for the session's user. Its
     * subsoiling counterpart, operationListMonthSubsoiling, has the same one-field shape. The path
     * uses underscores, as do operation_list_date, operation_details and operation_area, while the
     * subsoiling paths use camel case. Callers switching between the two families must keep each
     * method paired with its own path and response type.
     */
    @FormUrlEncoded
    @POST("/api/measure/operation_list_month")
    Call<ApiOperationListMonth> fetchOperationListByMonth(
            @Field("api_token") String api_token
    );

    // 获取田块信息
    @FormUrlEncoded
    @POST("/api/measure/getFarmInfo")
    Call<ApiGetFarmInfo> fetchFarmInfo(
            @Field("api_token") String api_token,
            @Field("id") String id
    );
    // 保存机具
    @FormUrlEncoded
    @POST("/api/measure/setCompetitionMachine")
    Call<ApiSetCompetitionMachine> submitCompetitionMachine(
            @Field("api_token") String api_token,
            @Field("name") String name,
            @Field("model") String model,
            @Field("name_plate") String name_plate,
            @Field("image_machine") String image_machine,
            @Field("image_license") String image_license,
            @Field("insurance_company") String insurance_company,
            @Field("policy_no") String policy_no,
            @Field("work_hour") String work_hour,
            @Field("image_work_hour") String image_work_hour
    );

    // 设置田块图片
    @FormUrlEncoded
    @POST("/api/measure/setFarmImage")
    Call<ApiSetGroupByFarm> setFarmImage(
            @Field("api_token") String api_token,
            @Field("id") String id, // 田块ID
            @Field("photo") String photo
    );

    // 获取中国区域
    @FormUrlEncoded
    @POST("/api/measure/getChinaArea")
    Call<ApiGetChinaArea> fetchChinaArea(
            @Field("api_token") String api_token
    );

    // 获取历史深松深耕详情
    @FormUrlEncoded
    @POST("/api/measure/operationDetailsSubsoiling")
    Call<ApiOperationDetailsSubsoiling> fetchSubsoilingOperationDetails(
            @Field("id") String id,
            @Field("api_token") String api_token
    );

    // 获取首页服务提示
    @FormUrlEncoded
    @POST("/api/measure/getHomeServiceTip")
    Call<ApiGetHomeServiceTip> fetchHomeServiceTip(
            @Field("api_token") String api_token,
            @Field("lat") String lat,
            @Field("lng") String lng
    );

    // 删除交易接口
    @FormUrlEncoded
    @POST("api/measure/setDealDel")
    Call<ApiSetDealDel> deleteDeal(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 选择绑定设备
    @FormUrlEncoded
    @POST("/api/measure/setUserHardwareSelect")
    Call<ApiSetUserHardwareSelect> selectUserHardware(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 用户已登陆的前提下，上传REGISTRATION_ID
    @FormUrlEncoded
    @POST("/api/measure/setPushRegistrationId")
    Call<ApiSetPushRegistrationId> submitPushRegistrationId(
            @Field("api_token") String api_token,
            @Field("registration_id") String registration_id
    );

    /**
     * Sends the token together with id, user_id, time and value as form fields. The same id,
     * user_id and time names also appear in submitPosition, uploadOperationArea and
     * submitOperationArea. Every argument is a String, so the caller encodes the timestamp and the
     * logged content itself. Any argument passed as null is left out of the body rather than sent
     * as an empty field. The result is parsed into ApiLog.
     */
    @FormUrlEncoded
    @POST("/api/measure/log")
    Call<ApiLog> submitLog(
            @Field("api_token") String api_token,
            @Field("id") String id,
            @Field("user_id") String user_id,
            @Field("time") String time,
            @Field("value") String value
    );
    // 获取比赛信息
    @FormUrlEncoded
    @POST("/api/measure/getCompetitionInfo")
    Call<ApiGetCompetitionInfo> fetchCompetitionInfo(
            @Field("api_token") String api_token
    );

    // 获取首页天气预报
    @FormUrlEncoded
    @POST("/api/measure/getHomeWeatherForecast")
    Call<ApiGetHomeWeatherForecast> fetchHomeWeatherForecast(
            @Field("api_token") String api_token,
            @Field("address") String address
           );

    // 设置田块信息
    @Multipart
    @POST("/api/measure/setFarmInfo")
    Call<ApiSetFarmInfo> submitFarmInfo(
            @Part MultipartBody.Part api_token,
            @Part MultipartBody.Part farm_id,
            @Part MultipartBody.Part days,
            @Part MultipartBody.Part mode,
            @Part MultipartBody.Part crop_name,
            @Part MultipartBody.Part crop_year,
            @Part MultipartBody.Part work_type,
            @Part MultipartBody.Part sown_date,
            @Part MultipartBody.Part harvest_date,
            @Part MultipartBody.Part barley_date,
            @Part MultipartBody.Part barley_crop_name
    );

    // 获取积分任务
    @FormUrlEncoded
    @POST("/api/measure/getPointTaskList")
    Call<ApiGetPointTaskList> fetchPointTaskList(
            @Field("api_token") String api_token
    );

    // 上传图片
    @Multipart
    @POST("/api/measure/setImage")
    Call<ApiSetImage> uploadImage(
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part type
    );

    // 获取首页顶栏内容
    @FormUrlEncoded
    @POST("/api/measure/getHomeTopAd")
    Call<ApiGetHomeTopAd> fetchHomeTopAd(
            @Field("api_token") String api_token
    );

    // 设置打赏
    @FormUrlEncoded
    @POST("/api/measure/setReward")
    Call<ApiSetReward> setReward(
            @Field("api_token") String api_token,
            @Field("price") String price
    );

    // 保存共享
    @FormUrlEncoded
    @POST("/api/measure/saveShare")
    Call<ApiSaveShare> saveShare(
            @Field("api_token") String api_token,
            @Field("farm_ids") String farm_ids
    );

    // 获取自己发出的共享
    @FormUrlEncoded
    @POST("/api/measure/getMyShares")
    Call<ApiGetMyShares> fetchMyShares(
            @Field("api_token") String api_token
    );


    // 按时间段获取数据采集点

    @FormUrlEncoded
    @POST("/api/measure/getDataPositionList")
    Call<ApiGetDataPositionList> fetchDataPositionList(
            @Field("api_token") String api_token,
            @Field("start") String start,         // 起始时间
            @Field("end") String end
           );

    // 获取作物列表
    @FormUrlEncoded
    @POST("/api/measure/getCrops")
    Call<ApiGetCrops> fetchCrops(
            @Field("api_token") String api_token
    );

    // 设置田块
    @Multipart
    @POST("/api/measure/setFarmPoints")
    Call<ApiSetFarmPoints> setFarmPoints(
            @Part MultipartBody.Part api_token,
            @Part MultipartBody.Part tid,
            @Part MultipartBody.Part status,
            @Part MultipartBody.Part lngs,
            @Part MultipartBody.Part lats,
            @Part MultipartBody.Part sampling_ids,
            @Part MultipartBody.Part values
    );
    // 保存目前所连的设备

    @FormUrlEncoded
    @POST("/api/measure/setUserHardware")
    Call<ApiSetUserHardware> submitUserHardware(
            @Field("api_token") String api_token,
            @Field("mac") String mac,
            @Field("name") String name
    );
    // 获取共享详情
    @FormUrlEncoded
    @POST("api/measure/getShareDetails")
    Call<ApiGetShareDetails> fetchShareDetails(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 设置工具
    @FormUrlEncoded
    @POST("/api/measure/setTool")
    Call<ApiSetTool> submitTool(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 删除田块
    @FormUrlEncoded
    @POST("/api/measure/delFarm")
    Call<ApiDelFarm> deleteFarm(
            @Field("api_token") String api_token,
            @Field("ids") String ids
    );

    // 获取保险广告
    @FormUrlEncoded
    @POST("/api/measure/getInsuranceAd")
    Call<ApiGetInsuranceAd> fetchInsuranceAd(
            @Field("api_token") String api_token
    );

    // 获取气象区域
    @FormUrlEncoded
    @POST("/api/measure/getWeatherArea")
    Call<ApiGetWeatherArea> fetchWeatherArea(
            @Field("api_token") String api_token,
            @Field("address") String address
    );
    // 设置签到状态
    @FormUrlEncoded
    @POST("/api/measure/setPointSign")
    Call<ApiSetPointSign> submitPointSign(
            @Field("api_token") String api_token
    );

    // 获取交易详情
    @FormUrlEncoded
    @POST("api/measure/getDealDetail")
    Call<ApiGetDealDetail> fetchDealDetail(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    /**
     * Takes the same api_token and date fields as fetchAccountBookList but differs in two ways. It
     * parses into ApiGetAccountBookListNew rather than ApiGetAccountBookList. Its path starts with
     * a slash, while the older call's path does not, so the two resolve alike only when the base
     * URL has no path part. A caller moving from one method to the other must also switch to the
     * matching response type.
     */
    @FormUrlEncoded
    @POST("/api/measure/getAccountBookListNew")
    Call<ApiGetAccountBookListNew> fetchAccountBookListNew(
            @Field("api_token") String api_token,
            @Field("date") String date
    );
    // 获取积分
    @FormUrlEncoded
    @POST("/api/measure/getPoint")
    Call<ApiGetPoint> getPoint(
            @Field("api_token") String api_token
    );

    // 删除交易流水
    @FormUrlEncoded
    @POST("api/measure/setAccountBookDel")
    Call<ApiSetAccountBookDel> deleteAccountBook(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 获取天气预报
    @FormUrlEncoded
    @POST("/api/measure/getWeatherForecast")
    Call<ApiGetWeatherForecast> getWeatherForecast(
            @Field("api_token") String api_token,
            @Field("address") String address
    );

    // 设置支出
    @FormUrlEncoded
    @POST("api/measure/setPay")
    Call<ApiSetPay> submitPay(
            @Field("api_token") String api_token,
            @Field("id") String id,
            @Field("name") String name,
            @Field("price") String price,
            @Field("remarks") String remarks,
            @Field("date") String date,
            @Field("photo") String photo
    );

    // 获取补贴
    @FormUrlEncoded
    @POST("/api/measure/getSubsidy")
    Call<ApiGetSubsidy> fetchSubsidy(
            @Field("api_token") String api_token
    );

    // 获取银行卡信息
    @FormUrlEncoded
    @POST("/api/measure/getUserBankInfo")
    Call<ApiGetUserBankInfo> getUserBankInfo(
        @Field("api_token") String api_token
    );

    // 获取支出详情
    @FormUrlEncoded
    @POST("api/measure/getPay")
    Call<ApiGetPay> fetchPay(
            @Field("api_token") String api_token,
            @Field("id") String id
    );
    // 保存田块
    @Multipart
    @POST("/api/measure/saveFarm")
    Call<ApiSaveFarm> saveFarm(
            @Part MultipartBody.Part api_token,
            @Part MultipartBody.Part farm_id,
            @Part MultipartBody.Part farm_name,
            @Part MultipartBody.Part lngs,
            @Part MultipartBody.Part lats,
            @Part MultipartBody.Part area_agri,
            @Part MultipartBody.Part area_init,
            @Part MultipartBody.Part farm_group_id,
            @Part MultipartBody.Part days,
            @Part MultipartBody.Part mode,
            @Part MultipartBody.Part crop_name,
            @Part MultipartBody.Part crop_year,
            @Part MultipartBody.Part work_type,
            @Part MultipartBody.Part sown_date,
            @Part MultipartBody.Part harvest_date
    );
    // 获取气象警报
    @FormUrlEncoded
    @POST("/api/measure/getWeatherAlarm")
    Call<ApiGetWeatherAlarm> getWeatherAlarm(
            @Field("api_token") String api_token,
            @Field("address") String address
    );
    // 获取深松深耕点
    @FormUrlEncoded
    @POST("/api/measure/getDataSubsoilingList")
    Call<ApiGetDataSubsoilingList> getDataSubsoilingList(
            @Field("api_token") String api_token,
            @Field("start") String start,         // 起始时间
            @Field("end") String end
    );

    // 获取历史轨迹（作业日期）
    @FormUrlEncoded
    @POST("/api/measure/operation_list_date")
    Call<ApiOperationListDate> fetchOperationListByDate(
            @Field("api_token") String api_token,
            @Field("date") String date
    );

    // 获取积分排行榜
    @FormUrlEncoded
    @POST("/api/measure/getPointRankingList")
    Call<ApiGetPointRankingList> fetchPointRankingList(
            @Field("api_token") String api_token
    );

    // 设置收入
    @FormUrlEncoded
    @POST("api/measure/setIncome")
    Call<ApiSetIncome> submitIncome(
            @Field("api_token") String api_token,
            @Field("id") String id,
            @Field("name") String name,
            @Field("price") String price,
            @Field("received") String received,
            @Field("remarks") String remarks,
            @Field("field_owner_name") String field_owner_name,
            @Field("field_owner_mobile") String field_owner_mobile,
            @Field("date") String date,
            @Field("area") String area,
            @Field("photo") String photo
    );

    // 设置视频评论
    @FormUrlEncoded
    @POST("/api/measure/setVideoComment")
    Call<ApiSetVideoComment> submitVideoComment(
            @Field("api_token") String api_token,
            @Field("id") String id,
            @Field("value") String value
    );

    // 获取验证码
    @FormUrlEncoded
    @POST("/api/measure/get_code")
    Call<ApiGetCode> requestCheckCode(
            @Field("mobile") String mobile
    );

    // 获取收获点
    @FormUrlEncoded
    @POST("/api/measure/getDataHarvestList")
    Call<ApiGetDataHarvestList> fetchHarvestDataList(
            @Field("api_token") String api_token,
            @Field("start") String start,         // 起始时间
            @Field("end") String end
    );

    // 上传头像
    @Multipart
    @POST("/api/measure/setAvatar")
    Call<ApiSetAvatar> setAvatar(
            @Part MultipartBody.Part file,
            @Part MultipartBody.Part type
    );

    // 保存田块（含截图）
    @Multipart
    @POST("/api/measure/saveFarm")
    Call<ApiSaveFarm> saveFarmWithExtras(
            @Part MultipartBody.Part api_token,
            @Part MultipartBody.Part farm_id,
            @Part MultipartBody.Part farm_name,
            @Part MultipartBody.Part lngs,
            @Part MultipartBody.Part lats,
            @Part MultipartBody.Part area_agri,
            @Part MultipartBody.Part area_init,
            @Part MultipartBody.Part farm_group_id,
            @Part MultipartBody.Part photo,
            @Part MultipartBody.Part days,
            @Part MultipartBody.Part mode,
            @Part MultipartBody.Part crop_name,
            @Part MultipartBody.Part crop_year,
            @Part MultipartBody.Part work_type,
            @Part MultipartBody.Part sown_date,
            @Part MultipartBody.Part harvest_date
            );

    // 获取系统消息
    @FormUrlEncoded
    @POST("/api/measure/getSystemMessage")
    Call<ApiGetSystemMessage> fetchSystemMessage(
            @Field("api_token") String api_token
    );

    // 获取二维码
    @FormUrlEncoded
    @POST("/api/mini/getQRCode")
    Call<ApiGetQRCode> getQRCode(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 获取比赛配置
    @FormUrlEncoded
    @POST("/api/measure/getCompetitionConfigs")
    Call<ApiGetCompetitionConfigs> fetchCompetitionConfigs(
            @Field("api_token") String api_token
    );

    // 获取保险
    @FormUrlEncoded
    @POST("/api/measure/getInsurance")
    Call<ApiGetInsurance> getInsurance(
            @Field("api_token") String api_token
    );

    /**
     * Sends only the token, and the returned ApiGetVotes is parsed from the server's answer. The
     * calls that act on a vote, submitVote, submitVoteLike and submitVoteShare, each take a
     * vote_id String. submitVote also takes a vote_option_id, and submitVoteLike also takes a
     * type. This call sends neither, so the server decides which votes to list from the session
     * alone.
     */
    @FormUrlEncoded
    @POST("/api/measure/getVotes")
    Call<ApiGetVotes> fetchVotes(
            @Field("api_token") String api_token
    );

    // 获取用户信息
    @FormUrlEncoded
    @POST("/api/measure/get_user")
    Call<ApiUser> fetchUser(
            @Field("api_token") String api_token
    );
    // 设置视频点赞
    @FormUrlEncoded
    @POST("/api/measure/setVideoLike")
    Call<ApiGetVideoLike> submitVideoLike(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    /**
     * Sends the entrant's name, mobile, id_no, address, recommend and the two id_front and id_back
     * values, all as form-encoded Strings. The images therefore go as text fields here, not as
     * multipart file parts like those uploadImage and setAvatar send. submitVerifyId uses the same
     * id_front, id_back and id_no field names. Any argument left null is omitted from the body,
     * and the server's reply is parsed into ApiSetCompetitionUser.
     */
    @FormUrlEncoded
    @POST("/api/measure/setCompetitionUser")
    Call<ApiSetCompetitionUser> submitCompetitionUser(
            @Field("api_token") String api_token,
            @Field("name") String name,
            @Field("mobile") String mobile,
            @Field("id_no") String id_no,
            @Field("address") String address,
            @Field("recommend") String recommend,
            @Field("id_front") String id_front,
            @Field("id_back") String id_back
    );

    /**
     * Has the same shape as fetchVodVideoList: the token plus a page_no String, parsed into its
     * own type, ApiGetVodTutorialList. The page number is passed through unchanged as text, so the
     * caller sets where paging starts and how it moves forward. A null page_no drops the field
     * from the request entirely.
     */
    @FormUrlEncoded
    @POST("/api/measure/getVodTutorialList")
    Call<ApiGetVodTutorialList> fetchVodTutorialList(
            @Field("api_token") String api_token,
            @Field("page_no") String page_no
    );

    // 获取收入详情
    @FormUrlEncoded
    @POST("api/measure/getIncome")
    Call<ApiGetIncome> fetchIncome(
            @Field("api_token") String api_token,
            @Field("id") String id
    );

    // 获取排行榜
    @FormUrlEncoded
    @POST("/api/measure/getAutoRankingList")
    Call<ApiGetAutoRankingList> getAutoRankingList(
            @Field("api_token") String api_token
    );
    // 设置田块分组
    @FormUrlEncoded
    @POST("/api/measure/setGroupByFarm")
    Call<ApiSetGroupByFarm> submitGroupByFarm(
            @Field("api_token") String api_token,
            @Field("group_id") String group_id,
            @Field("farm_id") String farm_id
    );

    // 获取账本列表
    @FormUrlEncoded
    @POST("api/measure/getAccountBookList")
    Call<ApiGetAccountBookList> fetchAccountBookList(
            @Field("api_token") String api_token,
            @Field("date") String date
    );

    // 设置提交信息
    @FormUrlEncoded
    @POST("/api/measure/setCompetitionInfo")
    Call<ApiSetCompetitionInfo> submitCompetitionInfo(
            @Field("api_token") String api_token,
            @Field("work_hour") String work_hour,
            @Field("oil") String oil,
            @Field("image_operation") String image_operation,
            @Field("image_work") String image_work,
            @Field("image_oil") String image_oil,
            @Field("machine_id") String machine_id
    );
    // 获取历史深松月份
    @FormUrlEncoded
    @POST("/api/measure/operationListMonthSubsoiling")
    Call<ApiOperationListMonthSubsoiling> operationListMonthSubsoiling(
            @Field("api_token") String api_token
    );

    // 获取积分列表
    @FormUrlEncoded
    @POST("/api/measure/getPointList")
    Call<ApiGetPointList> fetchPointList(
            @Field("api_token") String api_token
    );
    // 上传作业轨迹
    @FormUrlEncoded
    @POST("/api/measure/position")
    Call<ApiPosition> submitPosition(
            @Field("api_token") String api_token,
            @Field("id") String id,
            @Field("user_id") String user_id,
            @Field("lng") String lng,
            @Field("lat") String lat,
            @Field("time") String time,
            @Field("speed") String speed,
            @Field("status") String status,
            @Field("type") String type,
            @Field("address") String address,
            @Field("work_state") String work_state,
            @Field("distance") String distance,
            @Field("mode") String mode
    );
}
