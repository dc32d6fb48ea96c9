package response;

/** One REST result: the request path, the HTTP code and the body (text, or the saved file's path). */
public final class SettingsResult {
    public int code;
    public Object path;
    public Object body;

    public SettingsResult(String path) {
        this.path = path;
    }

    @Override
    public String toString() {
        return "SettingsResult{code=" + code + ", path=" + path + ", body=" + body + "}";
    }
}
