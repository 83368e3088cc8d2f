/*
 * Declares HTTP endpoints for Retrofit: each annotated method names a verb, a path and where each
 * argument goes (query string, form field, multipart part or converted body), and Retrofit builds
 * the request from that. Most methods return an RxJava Observable of the raw ResponseBody, which
 * sends its request when subscribed and leaves parsing to the caller. Paths without a scheme
 * resolve against the base URL of the Retrofit that creates the service, and full URLs replace it.
 * A null @Query value is left out of the URL.
 */
package cn.obribex.jsdljyrrs.net;

import com.alibaba.fastjson.JSONObject;

import java.util.List;

import okhttp3.MultipartBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.Query;

import rx.Observable;

/**
 * api接口service
 **/

public interface IApiService {

    /**
     * 获取救援队车辆
     */

    @GET("kg_fksc/app/getResuceCarsByTeamId")
    Observable<ResponseBody> downLoadCar(@Query("teamId") String teamId);

    /**
     * 获取车辆在线情况
     */
    @GET("kg_fksc/app/getPicCount")
    Observable<String> getCarNum(@Query("teamId") String teamId);

    /**
     * This is a form-encoded POST: pic and param travel as url-encoded fields in the request body,
     * so reserved characters in a long picture string are percent-encoded.
     */
    @FormUrlEncoded
    @POST("kg_fksc/app/addResuceCar")
    Observable<ResponseBody> upCar(@Field("pic") String pic, @Field("param") String param);

    /**
     * 登陆成功后上班
     */

    @POST("kg_fksc/app/recuseOnLine")
    Observable<ResponseBody> gotoWork(@Query("param") String param);

    /**
     * 下班
     */
    @GET("kg_fksc/app/recuseOffLine")
    Observable<ResponseBody> offWork(@Query("userId") String userId);

    /**
     * 查询在岗人员
     */
    @GET("https://dispatch-center.example/kg_fksc/app/getcarsandusersbyteamid")
    Observable<ResponseBody> getUsersAndCarsInfo(@Query("teamId") String teamId);

    /**
     * 查询点在上线情况
     */
    @GET("https://dispatch-center.example/kg_fksc/app/getcarsandisonlinebyteamid")
    Observable<ResponseBody> getOnlineAndCarsInfo(@Query("teamId") String teamId);

    /*********
     * @login
     ***********/

    @GET("kg_fksc/app/applogin")
    Observable<ResponseBody> login(@Query("code") String code, @Query("province") int province);

    /**
     * Takes only a userId query; for example, userId=u1 gives
     * kg_fksc/app/apploginByPhone?userId=u1 on the base host.
     */
    @GET("kg_fksc/app/apploginByPhone")
    Observable<ResponseBody> phoneLogin(@Query("userId") String userId);

    /**
     * 工号+密码登陆
     *
     * @param password 密码
     */
    @FormUrlEncoded
    @POST("/kg_fksc/czapp/apploginNew")
    Observable<ResponseBody> loginByPass(@Field("userid") String userId, @Field("password") String password);

    /**
     * 查询队员信息
     */
    @GET("/kg_fksc/app/getqsuserbyouid")
    Observable<ResponseBody> getUserList(@Query("ouid") String uid);

    /*************
     * @events
     * 事件相关接口
     ****************/

    @POST("kg_fksc/app/acceptRescueTask")
    Observable<ResponseBody> acceptMission(@Body String param);

    //复流任务接单
    @POST("kg_fksc/badweather/acceptFenliuTask")
    Observable<ResponseBody> acceptFenliuMission(@Body String param);

    //上传复流任务回执
    @Multipart
    @POST("kg_fksc/badweather/updatefenliutaskstu")
    Observable<ResponseBody> updateFenliuStu(@Query("data") String param, @Part List<MultipartBody.Part> map);

    /**
     * A full URL here replaces the base URL, but the request still passes through the interceptors
     * of the client that runs it.
     */
    @GET("https://dispatch-center.example/kg_fksc/badweather/getparamandroads")
    Observable<ResponseBody> getParamandRoads(@Query("userid") String userId);

    /**
     * 查询事件详细信息
     */
    @POST("kg_fksc/badweather/queryDetailByEid")
    Observable<ResponseBody> getEventDetail(@Query("eventId") String eventId, @Query("userId") String userId, @Query("clientType") int clientType);

    /**
     * 上传签到合影
     */
    @Multipart
    @POST("kg_fksc/appEvent/updateRecuseStu")
    Observable<ResponseBody> updateRecuseStu(@Query("data") String param, @Part List<MultipartBody.Part> map);

    /**
     * 检查队员是否接单
     */
    @GET("kg_fksc/app/judgeIsAccept")
    Observable<ResponseBody> checkAcceptStu(@Query("eventId") String eventId, @Query("userId") String userId);

    /**
     * Sends a single eventId query; for example, eventId=7 gives
     * kg_fksc/badweather/queryisnoticeleave?eventId=7.
     */
    @GET("kg_fksc/badweather/queryisnoticeleave")
    //  查询是否已通告撤离
    Observable<ResponseBody> queryIsNoticeLeave(@Query("eventId") String eventId);

    /**
     * Queries are added in parameter order, with int and boolean values turned to text, e.g.
     * deptId=d1&clientType=2&userId=u1&queryAcc=true&queryWea=false.
     */
    @GET("kg_fksc/appEvent/getAllByRoadManage")
    //查询事件列表
    Observable<ResponseBody> getEventListByRoadManage(@Query("deptId") String deptId, @Query("clientType") int clientType, @Query("userId") String userId, @Query("queryAcc") boolean queryAcc, @Query("queryWea") boolean queryWea);

    @GET("kg_fksc/appEvent/getAllByCenterId?")
        //查询事件列表
    Observable<ResponseBody> getEventList(@Query("roadCenterId") String roadCenterId, @Query("clientType") int clientType);

    /**
     * Returns a plain Retrofit Call instead of an Observable, so the caller runs it with execute
     * or enqueue. It hits the same path as getCarNum but leaves the body unparsed.
     */
    @GET("kg_fksc/app/getPicCount")
    Call<ResponseBody> queryAcceptStu(@Query("teamId") String teamId);

    /**
     * Takes the same three query values as getEventDetail, but sends a GET to the appEvent path
     * rather than a POST to the badweather one.
     */
    @GET("kg_fksc/appEvent/queryDetailByEid")
    //查询事件详细信息
    Observable<ResponseBody> queryEventDetail(@Query("eventId") String eventId, @Query("userId") String userId, @Query("clientType") int clientType);

    /**
     * clientType is an int and is sent as its decimal text.
     */
    @GET("https://dispatch-center.example/kg_fksc/appEvent/getRecuseStu")
    Observable<ResponseBody> getRecuseStu(@Query("eventId") String eventId, @Query("clientType") int clientType);

    @GET("https://dispatch-center.example/kg_fksc/appEvent/queryRecuseInfo")
    Observable<ResponseBody> queryRecuseInfo(@Query("eventId") String eventId, @Query("userId") String userId, @Query("clientType") int clientType);

    @GET("https://dispatch-center.example/kg_fksc/appEvent/queryGpsInfo")
    Observable<ResponseBody> queryGpsInfo(@Query("eventId") String eventId, @Query("userId") String userId, @Query("clientType") int clientType);

    /**
     * The leading slash resolves from the host root, which gives the same URL as a relative path
     * while the base URL has an empty path. The fastjson JSONObject is a Map, so Gson writes it as
     * a JSON object of its entries.
     */
    @POST("/kg_fksc/appEvent/addAppOperateRecord")
    Observable<ResponseBody> addLxDsrLog(@Body JSONObject param);

    /**
     * With Gson as the converter, a String body is written as a JSON string value, quoted and
     * escaped, not as raw text.
     */
    @POST("https://dispatch-center.example/kg_fksc/appEvent/addRemark")
    Observable<ResponseBody> addRemark(@Body String param);

    /**
     * 批量派遣后台查询接口
     */
    @POST("https://dispatch-center.example/kg_fksc/appEvent/specialRecuseStu")
    Observable<ResponseBody> poastSpecialRecuseStu(@Body String param);

    /******************
     * @外部接口
     *********************/

    //行驶证识别
    @FormUrlEncoded
    @POST("http://api.exocr.com/ocr/v1/vehicle_license")
    Observable<ResponseBody> getxszInfo(@Field("app_key") String appKey, @Field("app_secret") String appSecret, @Field("image_base64") String base64);

    /**
     * The lonlat argument goes out under the query name strposition; only the annotation name
     * reaches the wire.
     */
    @GET("https://dispatch-center.example/kg_fksc/evcr/event/getDirection")
    //根据经纬度查询 lon lat
    Observable<ResponseBody> getdirection(@Query("roadid") String roadid, @Query("strposition") String lonlat);

    @GET("https://dispatch-center.example/kg_fksc/mc/getCoordToKMm")
    //根据经纬度查询 lon lat
    Observable<ResponseBody> getCoordToKMm(@Query("lon") String lon, @Query("lat") String lat, @Query("key") String key);

    /**
     * roadid is sent as f_vc_roadnum, alongside longitude, latitude and key.
     */
    @GET("https://dispatch-center.example/kg_fksc/mc/coordToMi")
    //根据经纬度查询 经度 纬度  高速编码  key
    Observable<ResponseBody> getPosition(@Query("f_vc_lon") String f_vc_lon, @Query("f_vc_lat") String f_vc_lat, @Query("f_vc_roadnum") String roadid, @Query("key") String key);

    //检查更新
    @GET("https://dispatch-center.example/kg_fksc/app/checkVersion")
    Observable<ResponseBody> checkUpdate(@Query("province") String province);

    //上传sos验证接口
    @POST("kg_fksc/app/reqtest")
    Observable<ResponseBody> reqtest(@Body String param);

    //******************收费相关接口********************//
    @POST("https://dispatch-center.example/kg_fksc/evcr/event/saveTempEventInfo")
    Observable<ResponseBody> createEvent(@Body String param);

    @GET("https://dispatch-center.example/kg_fksc/apppaycof/queryPayList")
    Observable<ResponseBody> initPayInfo(@Query("eventId") String eventId);

    /**
     * This GET carries the plate, category and int car type as query values, e.g. f_car_type=1.
     */
    @GET("https://dispatch-center.example/kg_fksc/appEvent/addRescuedCar")
    Observable<ResponseBody> addRescuedCar(@Query("eventId") String eventId, @Query("plateNumber") String plateNumber, @Query("f_category") String f_category, @Query("f_car_type") int f_car_type);

    @GET("https://dispatch-center.example/kg_fksc/appEvent/delRescuedCar")
    Observable<ResponseBody> delRescuedCar(@Query("eventId") String eventId, @Query("rescuedCarid") String rescuedCarid);

    @GET("https://dispatch-center.example/kg_fksc/apppaycof/queryToBePaidList")
    Observable<ResponseBody> getUnpaidList(@Query("deptId") String deptId, @Query("unitId") String unitId);

    /**
     * Request details travel in the body here, unlike the list call above, which uses deptId and
     * unitId queries.
     */
    @POST("https://dispatch-center.example/kg_fksc/apppaycof/queryToBePaidDetail")
    Observable<ResponseBody> getUnpaidDetail(@Body String param);

    @POST("https://dispatch-center.example/kg_fksc/apppaycof/updateAppPayInfo")
    Observable<ResponseBody> updatePayInfo(@Body String param);

    @GET("https://dispatch-center.example/kg_fksc/apppaycof/queryCofByUnitId")
    Observable<ResponseBody> getPayInfo(@Query("unitId") String unitId);

    /**
     * Unlike its neighbours this path is relative, so it follows the base URL instead of naming a
     * host.
     */
    @POST("kg_fksc/apppaycof/intelligentCalculate")
    Observable<ResponseBody> intelligentCalculate(@Body String param);

    /**
     * This full URL is on a different host from the dispatch calls, and the URL alone decides
     * where the request goes.
     */
    @POST("https://payment-center.example/payManageSystem/pay/toPay")
    Observable<ResponseBody> toPay(@Body String param);

    //******************卷绑定********************//
    @GET("https://payment-center.example/payManageSystem/pay/queryCarCouponPay")
    Observable<ResponseBody> getSecuritieByCarId(@Query("carId") String carId, @Query("supplierId") String supplierId);

    /**
     * Each subscription to the returned Observable sends a fresh request, so checking the state
     * again means subscribing again.
     */
    @POST("https://payment-center.example/payManageSystem/pay/getPayState")
    Observable<ResponseBody> getPayState(@Body String param);

    /*****************
     * @home
     * 主页相关接口
     *************/

    @GET("kg_fksc/app/getUserRecuseInfoOfIndex")
    Observable<ResponseBody> getHomeBaseInfo(@Query("userId") String userId, @Query("clientType") int clientType);

    //查询管辖路段
    @GET("https://dispatch-center.example/kg_fksc/app/queryManageRoad")
    Observable<ResponseBody> getManageRoad(@Query("userId") String userId);

    /**
     * Both values are sent as query strings on a GET, so they appear in the URL.
     */
    @GET("https://dispatch-center.example/kg_fksc/applog/unifyLog")//错报误报事件填报统一接口
    Observable<ResponseBody> insertLog(@Query("userId") String userId, @Query("action") String action);

    @POST("https://dispatch-center.example/kg_fksc/appEvent/autoRecuseStu")
    Observable<ResponseBody> autoRecuseStu(@Body String param);

    /**
     * Unlike delRescuedCar's GET, this deletion posts a JSON body built from the map.
     */
    @POST("https://dispatch-center.example/kg_fksc/carmanage/applydeltecar")
    //删除车辆
    Observable<ResponseBody> delCar(@Body JSONObject param);

    @POST("https://dispatch-center.example/kg_fksc/evcr/event/recBadWether")
    Observable<ResponseBody> commitSWData(@Body JSONObject param);

    /**
     * The parameter name vin does not shape the body; the whole JSONObject is serialized as the
     * request body.
     */
    @POST("/kg_fksc/appremote/start")
    //启动车辆
    Observable<ResponseBody> remoteStartCar(@Body JSONObject vin);

    /**
     * Like remoteStartCar this path starts with a slash, so it resolves from the host root of the
     * base URL.
     */
    @POST("/kg_fksc/appEvent/addvehiclelicense")
    //车辆识别后传给服务器
    Observable<ResponseBody> commitXszInfo(@Body JSONObject jsonObject);
}
