/*
 * Keeps one shared REST client for the teacher's server. The base URL comes from the saved
 * ConnectorUrl preference, and the Retrofit instance is built lazily on the first create() and
 * rebuilt after the URL changes.
 */
package network;

import android.os.Handler;
import android.os.Looper;

import com.wellavan.insight.sta.InsightStudent;

import prefs.PreferenceUtil;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

/** The REST client of the teacher's server at baseUrl; replies are delivered on the main thread. */
public final class RetrofitClient {
    public static RetrofitClient instance;

    public String baseUrl;
    public Retrofit retrofit;

    public static RetrofitClient getInstance() {
        if (instance == null) {
            instance = new RetrofitClient();
        }
        return instance;
    }

    public RetrofitClient() {
        // The URL must be set before create() is first called, since Retrofit rejects an empty
        // base URL.
        baseUrl = PreferenceUtil.getPreferences(InsightStudent.instance).getString("ConnectorUrl", "");
    }

    public void updateBaseUrl(String url) {
        baseUrl = url;
        // Dropping the Retrofit instance makes the next create() build one for the new URL;
        // services made earlier keep the old one.
        retrofit = null;
    }

    public <T> T create(Class<T> service) {
        if (retrofit == null) {
            final Handler main = new Handler(Looper.getMainLooper());
            // Scalars is registered first so String replies are read as plain text; Gson handles
            // other types. Callbacks are posted to the main looper.
            retrofit = new Retrofit.Builder()
                    .baseUrl(baseUrl)
                    .addConverterFactory(ScalarsConverterFactory.create())
                    .addConverterFactory(GsonConverterFactory.create())
                    .callbackExecutor(main::post)
                    .build();
        }
        return retrofit.create(service);
    }
}
