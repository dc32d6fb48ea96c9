/*
 * Runs before each handler of the local server, logging the method and URI.
 */
package components;

import com.yanzhenjie.andserver.framework.HandlerInterceptor;
import com.yanzhenjie.andserver.framework.handler.RequestHandler;
import com.yanzhenjie.andserver.http.HttpRequest;
import com.yanzhenjie.andserver.http.HttpResponse;

import util.Logger;

/** Logs each request to the local server and lets it through. */
public final class InterceptorImpl implements HandlerInterceptor {
    public final int kind;

    public InterceptorImpl(int kind) {
        this.kind = kind;
    }

    @Override
    public boolean onIntercept(HttpRequest request, HttpResponse response, RequestHandler handler) {
        Logger.info("CoreService", request.getMethod() + " " + request.getURI());
        // Returning false lets the request go on to its handler; true would mean this interceptor
        // had already answered it.
        return false;
    }
}
