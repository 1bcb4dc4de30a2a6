package com.ss.baselibrary.retrofitMode.api;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;

/**
 * 联系人接口
 */
public interface ContactsApi {

    /**
     * 查找用户
     *
     * @param phone 手机号
     */
    @GET("/eyeu/account/search_user/")
    Call<Object> searchUser(
            @Query("phone") String phone
    );

    /**
     * 获取通讯录
     */
    @GET("/eyeu/friend/get_friends/")
    Call<Object> getContactsList(
            @Query("from") int pageFrom
    );

    /**
     * 获取黑名单列表
     */
    @GET("/eyeu/friend/get_blacklist/")
    Call<Object> getBlackList();

    /**
     * 添加好友
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/add_request/")
    Call<Object> addFriend(
            @Field("friend_user_id") long friendUserId,
            @Field("source") int source,
            @Field("from") int pageFrom
    );

    /**
     * 更新通讯录
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/update_contacts/")
    Call<Object> updateContacts(
            @Field("contacts") String contactsList
    );

    /**
     * 邀请好友接口
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/add_invite/")
    Call<Object> inviteFriend(
            @Field("friend_phone") String friendPhone
    );

    /**
     * 删除好友
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/delete_friend/")
    Call<Object> deleteFriend(
            @Field("friend_user_id") long friendUserId
    );

    /**
     * 处理好友申请
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/handle_request/")
    Call<Object> handleRequest(
            @Field("friend_user_id") long friendUserId,
            @Field("action") String action
    );

    /**
     * 好友操作
     */
    @FormUrlEncoded
    @POST("/eyeu/friend/action/")
    Call<Object> friendAction(
            @Field("friend_user_id") long friendUserId,
            @Field("action") String action
    );
}
