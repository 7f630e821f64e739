/*
 * Describes the HTTP calls as a Retrofit interface. Each method returns an unsent Call that the
 * caller runs with execute or enqueue, and Retrofit turns the annotations into the request's path,
 * query and body. Reads cover classes, subjects and topics by parent id, orders and a user's
 * subscription. Writes create or update orders and subscriptions, and login and the subscription
 * update send form fields rather than a serialized body.
 */
package com.nornero.smartclass.database.api;

import com.nornero.smartclass.model.Classes;
import com.nornero.smartclass.model.Corona;
import com.nornero.smartclass.model.Mlipa;
import com.nornero.smartclass.model.Order;
import com.nornero.smartclass.model.Subject;
import com.nornero.smartclass.model.Subscription;
import com.nornero.smartclass.model.Topic;
import com.nornero.smartclass.model.User;

import java.util.List;

import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;

/**
 * The backend's calls (Costants.BASE_URL), with payment() on the payment service
 * (Costants.PAYMENT_URL) and getCoronaUpdate() on the case-data service (Costants.CORONA_URL).
 */
public interface Api {

    /**
     * levelId goes into the query string, so getClasses(1) requests classes?levelId=1.
     */
    @GET("classes")
    Call<List<Classes>> getClasses(@Query("levelId") int levelId);

    @GET("subjects")
    Call<List<Subject>> getSubject(@Query("classId") int classId);

    /**
     * Both ids are sent as query parameters: classId 1 and subjectId 2 give
     * topics?classId=1&subjectId=2.
     */
    @GET("topics")
    Call<List<Topic>> getTopic(@Query("classId") int classId, @Query("subjectId") int subjectId);

    @Streaming
    @GET("topics/{id}/file")
    Call<ResponseBody> downLoadFile(@Path("id") int topicId);

    /**
     * The Order is serialized by the configured converter as the request body, and the answer is
     * parsed back into an Order.
     */
    @POST("orders")
    Call<Order> createOrder(@Body Order order);

    @GET("orders/{id}")
    Call<Order> getOrder(@Path("id") int id);

    /**
     * The id in the path is sent separately from the body, so the caller supplies both.
     */
    @PUT("orders/{id}")
    Call<Order> updateOrder(@Body Order order, @Path("id") int id);

    @GET("users/{userId}/orders")
    Call<List<Order>> getOrders(@Path("userId") int userId);

    /**
     * Form encoding sends phone and password as fields of the request body, not in the URL.
     */
    @FormUrlEncoded
    @POST("login")
    Call<User> login(@Field("phone") String phone, @Field("password") String password);

    @GET("users/{userId}/subscription")
    Call<Subscription> getSubscription(@Path("userId") int userId);

    /**
     * status, order and reference go as form fields to the subscription whose id is in the path.
     */
    @FormUrlEncoded
    @PUT("subscriptions/{id}")
    Call<Subscription> updateSubscription(@Path("id") int id, @Field("status") String status,
                                          @Field("order") int order, @Field("reference") String reference);

    /**
     * reference and limit are query parameters; the answer is parsed as a list of Mlipa.
     */
    @GET("payments")
    Call<List<Mlipa>> payment(@Query("reference") String reference, @Query("limit") int limit);

    @GET("countries")
    Call<List<Corona>> getCoronaUpdate();
}
