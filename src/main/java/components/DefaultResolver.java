/*
 * Turns any exception thrown while the local server handles a request into a logged error and a
 * JSON reply of the form {"message": ...}.
 */
package components;

import com.yanzhenjie.andserver.error.HttpException;
import com.yanzhenjie.andserver.framework.ExceptionResolver;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import org.json.JSONObject;

import util.Logger;

/** Answers a failed request with its HTTP status (500 for other errors) and the message as JSON. */
public final class DefaultResolver implements ExceptionResolver {
    public final int kind;

    public DefaultResolver(int kind) {
        this.kind = kind;
    }

    @Override
    public void onResolve(HttpRequest request, HttpResponse response, Throwable e) {
        Logger.error("CoreService", request.getPath() + ": " + e.getMessage(), e);
        // An HttpException keeps its own status, such as 404; any other throwable becomes 500.
        response.setStatus(e instanceof HttpException ? ((HttpException) e).getStatusCode() : 500);
        JSONObject body = new JSONObject();
        try {
            // Concatenating with "" turns a null message into the text "null"; put declares
            // JSONException, which is why it sits in a try.
            body.put("message", "" + e.getMessage());
        } catch (Exception ignored) {
        }
        response.setBody(new JsonBody(body));
    }
}
