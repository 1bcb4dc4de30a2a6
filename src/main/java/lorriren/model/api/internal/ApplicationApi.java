/*
 * Declares the application endpoints as Retrofit-style methods. Each returns a Call for the caller
 * to execute or enqueue. The three POST endpoints send a JsonRequestBody with a gzip
 * Content-Encoding header. The two GET endpoints take no body, and every endpoint returns
 * NResponse or a subclass of it.
 */
package lorriren.model.api.internal;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.Headers;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.Query;

import lorriren.model.api.request.JsonRequestBody;
import lorriren.model.api.response.NActivationResponse;
import lorriren.model.api.response.NResponse;
import lorriren.model.api.response.NSettingsResponse;
import lorriren.model.api.response.NUpdateResponse;

public interface ApplicationApi {

    @POST("/application/events")
    @Headers("Content-Encoding: gzip")
    Call<NResponse> uploadEvents(@Body JsonRequestBody eventJson);

    @POST("/application/event")
    @Headers("Content-Encoding: gzip")
    Call<NResponse> uploadEvent(@Body JsonRequestBody body);

    @POST("/application/activation")
    @Headers("Content-Encoding: gzip")
    Call<NActivationResponse> activation(@Body JsonRequestBody body);

    @GET("/application/update")
    Call<NUpdateResponse> update();

    /**
     * Each argument becomes a query parameter, so getSettings(4, 2048, 1024, "1080x1920") requests
     * /application/settings?cpu=4&total_mem=2048&avail_mem=1024&resolution=1080x1920.
     */
    @GET("/application/settings")
    Call<NSettingsResponse> getSettings(@Query("cpu") int cpu,
                                        @Query("total_mem") long totalMem,
                                        @Query("avail_mem") long availMem, @Query("resolution") String resolution);
}
