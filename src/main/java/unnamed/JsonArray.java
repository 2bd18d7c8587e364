/*
 * Wraps an org.json JSONArray so that each element is handed out as a JsonObject.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * A JSON array, read with org.json.
 */
public class JsonArray {
    private final JSONArray json;

    JsonArray(JSONArray json) {
        this.json = json;
    }

    public int length() {
        return json.length();
    }

    /**
     * Each call makes a new wrapper; a non-object element or an index out of range throws
     * JSONException.
     */
    public JsonObject getObject(int index) throws JSONException {
        return new JsonObject(json.getJSONObject(index));
    }
}
