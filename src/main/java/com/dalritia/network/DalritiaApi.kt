package com.dalritia.network

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.GET
import retrofit2.http.Header
import retrofit2.http.POST
import retrofit2.http.PUT
import retrofit2.http.Path
import retrofit2.http.Query

/**
 * API接口定义
 */
interface DalritiaApi {
    
    // ==================== 认证相关 ====================
    
    /**
     * 用户注册
     * POST /api/auth/register
     */
    @POST("api/auth/register")
    fun register(@Body request: RequestBody): Call<String>
    
    /**
     * 用户登录
     * POST /api/auth/login
     */
    @POST("api/auth/login")
    fun login(@Body request: RequestBody): Call<String>
    
    /**
     * 微信登录
     * POST /api/auth/wechat/login
     */
    @POST("api/auth/wechat/login")
    fun wechatLogin(@Body request: RequestBody): Call<String>
    
    /**
     * 绑定手机号
     * POST /api/auth/wechat/bind-phone
     */
    @POST("api/auth/wechat/bind-phone")
    fun bindPhone(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 获取用户资料
     * GET /api/auth/profile
     */
    @GET("api/auth/profile")
    fun getProfile(@Header("Authorization") token: String): Call<String>
    
    /**
     * 更新用户资料
     * PUT /api/user/profile
     */
    @PUT("api/user/profile")
    fun updateProfile(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 发送验证码
     * POST /api/auth/sms/send
     */
    @POST("api/auth/sms/send")
    fun sendVerifyCode(@Body request: RequestBody): Call<String>
    
    /**
     * 修改密码
     * POST /api/auth/password/change
     */
    @POST("api/auth/password/change")
    fun changePassword(@Body request: RequestBody): Call<String>
    
    // ==================== 积分相关 ====================
    
    /**
     * 兑换积分码
     * POST /api/credit/redeem
     */
    @POST("api/credit/redeem")
    fun redeemCreditCode(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 获取电池更换记录
     * GET /api/credit/battery/records
     */
    @GET("api/credit/battery/records")
    fun getBatteryRecords(
        @Header("Authorization") token: String,
        @Query("type") type: String = "all"
    ): Call<String>
    
    // ==================== 车辆相关 ====================
    
    /**
     * 查询车辆列表
     * GET /api/cars
     */
    @GET("api/cars")
    fun getCars(@Header("Authorization") token: String): Call<String>
    
    /**
     * 获取车辆状态
     * GET /api/cars/:carId/status
     */
    @GET("api/cars/{carId}/status")
    fun getCarStatus(
        @Header("Authorization") token: String,
        @Path("carId") carId: Int
    ): Call<String>
    
    // ==================== 排队相关 ====================
    
    /**
     * 加入排队
     * POST /api/queues/join
     */
    @POST("api/queues/join")
    fun joinQueue(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    // ==================== 行车记录相关 ====================
    
    /**
     * 开始行车记录
     * POST /api/records/start
     */
    @POST("api/records/start")
    fun startDrive(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 结束行车记录
     * POST /api/records/stop
     */
    @POST("api/records/stop")
    fun stopDrive(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 获取行车状态
     * GET /api/records/status
     */
    @GET("api/records/status")
    fun getDriveStatus(
        @Query("car_id") carId: String,
        @Header("Authorization") token: String
    ): Call<String>
    
    /**
     * 获取我的行驶记录
     * GET /api/records/my
     */
    @GET("api/records/my")
    fun getMyRecords(@Header("Authorization") token: String): Call<String>
    
    // ==================== 租赁套餐相关 ====================
    
    /**
     * 获取租赁套餐
     * GET /api/rental/packages
     */
    @GET("api/rental/packages")
    fun getRentalPackages(): Call<String>
    
    /**
     * 开始租赁接口
     * POST /api/rental/start
     */
    @POST("api/rental/start")
    fun startRental(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 结束并支付租赁接口
     * POST /api/rental/stop
     */
    @POST("api/rental/stop")
    fun stopRental(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    // ==================== 公告相关 ====================
    
    /**
     * 获取公告
     * GET /api/announcements
     */
    @GET("api/announcements")
    fun getAnnouncement(): Call<String>
    
    // ==================== 意见反馈相关 ====================
    
    /**
     * 提交意见反馈
     * POST /api/feedback
     */
    @POST("api/feedback")
    fun submitFeedback(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 获取我的意见反馈列表
     * GET /api/feedback/my
     */
    @GET("api/feedback/my")
    fun getMyFeedbacks(@Header("Authorization") token: String): Call<String>
    
    /**
     * 获取意见反馈详情
     * GET /api/feedback/:id
     */
    @GET("api/feedback/{id}")
    fun getFeedbackDetail(
        @Header("Authorization") token: String,
        @Path("id") id: String
    ): Call<String>
    
    // ==================== 申诉相关 ====================
    
    /**
     * 提交申诉
     * POST /api/appeals
     */
    @POST("api/appeals")
    fun submitAppeal(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 获取我的申诉列表
     * GET /api/appeals/my
     */
    @GET("api/appeals/my")
    fun getMyAppeals(
        @Header("Authorization") token: String,
        @Query("status") status: String? = null
    ): Call<String>
    
    // ==================== 事件/活动相关 ====================
    
    /**
     * 获取活动列表
     * GET /api/events
     */
    @GET("api/events")
    fun getEvents(): Call<String>
    
    /**
     * 获取活动详情
     * GET /api/events/:eventId
     */
    @GET("api/events/{eventId}")
    fun getEventDetail(@Path("eventId") eventId: Int): Call<String>
    
    /**
     * 参加活动
     * POST /api/events/:eventId/join
     */
    @POST("api/events/{eventId}/join")
    fun joinEvent(
        @Header("Authorization") token: String,
        @Path("eventId") eventId: Int
    ): Call<String>
    
    // ==================== 预约相关 ====================
    
    /**
     * 获取我的预约列表
     * GET /api/reservations/my
     */
    @GET("api/reservations/my")
    fun getMyReservations(
        @Header("Authorization") token: String,
        @Query("status") status: String? = null
    ): Call<String>
    
    /**
     * 提交预约请求
     * POST /api/reservations
     */
    @POST("api/reservations")
    fun submitReservation(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 取消预约
     * PUT /api/reservations/:id/cancel
     */
    @PUT("api/reservations/{id}/cancel")
    fun cancelReservation(
        @Header("Authorization") token: String,
        @Path("id") reservationId: Int
    ): Call<String>
    
    // ==================== 排行榜相关 ====================
    
    /**
     * 获取排行榜
     * GET /api/leaderboard
     */
    @GET("api/leaderboard")
    fun getLeaderboard(
        @Header("Authorization") token: String,
        @Query("timeType") timeType: String = "week",
        @Query("limit") limit: Int = 50,
        @Query("activityId") activityId: String? = null
    ): Call<String>
    
    /**
     * 获取我的等级
     * GET /api/leaderboard/my-level
     */
    @GET("api/leaderboard/my-level")
    fun getMyLevel(@Header("Authorization") token: String): Call<String>
    
    /**
     * 获取活动列表（用于排行榜）
     * GET /api/leaderboard/activities
     */
    @GET("api/leaderboard/activities")
    fun getActivities(@Header("Authorization") token: String): Call<String>
    
    // ==================== 商务相关 ====================
    
    /**
     * 提交商务合作
     * POST /api/business
     */
    @POST("api/business")
    fun submitBusinessCooperation(
        @Header("Authorization") token: String,
        @Body request: RequestBody
    ): Call<String>
    
    /**
     * 获取我的商务申请列表
     * GET /api/business/my
     */
    @GET("api/business/my")
    fun getMyBusinessApplications(@Header("Authorization") token: String): Call<String>
}
