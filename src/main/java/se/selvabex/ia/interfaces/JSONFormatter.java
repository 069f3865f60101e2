package se.selvabex.ia.interfaces;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Protocol definition specifying supported methods used for
 * common json marshalling and initialization.
 */
public interface JSONFormatter {

    /**
     * Converts an instance of a object implementing the protocol to a model
     * to be posted to the server.
     *
     * @return JSONObject
     * @throws JSONException
     */
    JSONObject toJSON() throws JSONException;

    /**
     * Initializes an instance of a object implementing the protocol
     * with a json model.
     *
     * @param jsonObject
     * @throws JSONException
     */
    void initWithJSON(JSONObject jsonObject) throws JSONException;
}
