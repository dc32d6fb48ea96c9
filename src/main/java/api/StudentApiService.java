/*
 * Retrofit declarations for the teacher's server. The two page downloads return the raw body and
 * send auth in the Authorization header and flag as a query parameter. The other two calls put
 * agentId in the path: one reads the active class settings, and the other posts a Settings object.
 */
package api;

import com.wellavan.insight.sta.data.model.Settings;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

/** The teacher's REST API; auth is the class session code. */
public interface StudentApiService {
    @GET("/m/studentview.html")
    Call<ResponseBody> downloadStudentView(@Header("Authorization") String auth, @Query("flag") boolean flag);

    @GET("/m/studentview_cb.html")
    Call<ResponseBody> downloadChromebookStudentView(@Header("Authorization") String auth, @Query("flag") boolean flag);

    @GET("/api/activeClassSettingsInfo/{agentId}")
    Call<String> getActiveClassSettingsInfo(@Path("agentId") String agentId);

    @POST("/api/updateAgentStatus/{agentId}")
    Call<String> updateAgentStatus(@Path("agentId") String agentId, @Body Settings settings);
}
