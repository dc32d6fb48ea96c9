/*
 * Acts both as the adapter that claims a request and as its handler, with kind choosing the path.
 * intercept matches only a GET on the exact path, getHandler returns this object, and handle
 * builds the JSON reply. No ETag or modification time is given.
 */
package handlers;

import com.google.gson.Gson;
import com.wellavan.insight.sta.service.server.CoreService;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.framework.handler.HandlerAdapter;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.framework.view.BodyView;
import com.yanzhenjie.andserver.framework.view.View;
import com.yanzhenjie.andserver.http.HttpMethod;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import org.json.JSONObject;

/**
 * The local server's two pages. kind 0: GET /home/ (opened in Chrome with qid, cs=start|end and
 * pn) answers those values as JSON. kind 1: GET /webLimitSettings answers the class's web limits.
 */
public final class AdapterImpl implements HandlerAdapter, RequestHandler {
    public final int kind;

    public AdapterImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean intercept(HttpRequest request) {
        String path = kind == 0 ? "/home/" : "/webLimitSettings";
        // The match is exact, so "/home" without the slash or a POST is not claimed here.
        return request.getMethod() == HttpMethod.GET && path.equals(request.getPath());
    }

    @Override
    public RequestHandler getHandler(HttpRequest request) {
        // The adapter is its own handler, so a claimed request always comes back to handle.
        return this;
    }

    @Override
    public View handle(HttpRequest request, HttpResponse response) throws Throwable {
        if (kind == 0) {
            JSONObject home = new JSONObject();
            // With org.json, putting a null value removes the key, so a missing parameter is left
            // out of the reply.
            home.put("qid", request.getParameter("qid"));
            home.put("cs", request.getParameter("cs"));
            home.put("pn", request.getParameter("pn"));
            return new BodyView(new JsonBody(home));
        }
        // Any kind other than 0 serialises the current CoreService.webLimitSettings on each
        // request.
        return new BodyView(new JsonBody(new Gson().toJson(CoreService.webLimitSettings)));
    }

    @Override
    public String getETag(HttpRequest request) {
        // With no ETag and -1 as the time, the server sends no caching headers.
        return null;
    }

    @Override
    public long getLastModified(HttpRequest request) {
        return -1;
    }
}
