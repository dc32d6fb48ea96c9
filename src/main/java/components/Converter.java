/*
 * Turns handler results into JSON response bodies and JSON request bodies into the requested Java
 * type, both through one Gson instance.
 */
package components;

import com.google.gson.Gson;
import com.yanzhenjie.andserver.framework.MessageConverter;
import com.yanzhenjie.andserver.framework.body.JsonBody;
import com.yanzhenjie.andserver.http.ResponseBody;
import com.yanzhenjie.andserver.util.MediaType;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;

/** The local server's JSON converter (Gson). */
public final class Converter implements MessageConverter {
    /**
     * One Gson instance is shared by every request; Gson is thread-safe.
     */
    public final Gson gson = new Gson();

    @Override
    public ResponseBody convert(Object output, MediaType mediaType) {
        return new JsonBody(gson.toJson(output));
    }

    @Override
    public <T> T convert(InputStream stream, MediaType mediaType, Type type) {
        // The charset is given explicitly so request bodies are read as UTF-8 whatever the device
        // default is.
        return gson.fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), type);
    }
}
