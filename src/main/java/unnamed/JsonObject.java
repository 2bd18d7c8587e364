package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A JSON object, read with org.json.
 */
public class JsonObject {
    private final JSONObject json;

    /**
     * Throws JSONException when the text is not a JSON object.
     */
    public JsonObject(String text) throws JSONException {
        this(new JSONObject(text));
    }

    JsonObject(JSONObject json) {
        this.json = json;
    }

    public boolean has(String key) {
        return json.has(key);
    }

    /** Returns the value of key as a string; a number gives its decimal form. */
    public String getString(String key) throws JSONException {
        return json.getString(key);
    }

    /**
     * Throws JSONException when key is missing or its value is not an array.
     */
    public JsonArray getArray(String key) throws JSONException {
        return new JsonArray(json.getJSONArray(key));
    }
}
