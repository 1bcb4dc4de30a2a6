/*
 * Turns a JSONObject or JSONArray into its JSON text and hands it to ZipRequestBody, gzipped or
 * not, while always reporting application/json as the content type.
 */
package lorriren.model.api.request;

import okhttp3.MediaType;

import org.json.JSONArray;
import org.json.JSONObject;

public class JsonRequestBody extends ZipRequestBody {

    private static final MediaType CONTENT_TYPE = MediaType.parse("application/json");

    public static JsonRequestBody createUnzipBody(JSONObject object) {
        return new JsonRequestBody(object, false);
    }

    public static JsonRequestBody createZipBody(JSONObject object) {
        return new JsonRequestBody(object, true);
    }

    /**
     * super() first leaves an empty body, and setBody then replaces it with the UTF-8 or gzipped
     * bytes of obj.toString().
     */
    protected JsonRequestBody(JSONObject obj, boolean compressed) {
        super();
        setBody(obj.toString(), compressed);
    }

    protected JsonRequestBody(JSONArray array, boolean compressed) {
        super();
        setBody(array.toString(), compressed);
    }

    @Override
    public final MediaType contentType() {
        return CONTENT_TYPE;
    }
}
