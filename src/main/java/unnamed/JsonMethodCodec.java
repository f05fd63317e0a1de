/*
 * Converts method calls and replies between Java values and JSON text. encodeMethodCall and
 * decodeMethodCall are inverses: decoding reads the "method" string and turns "args" into plain
 * Java values. Replies are JSON arrays: a success envelope has one element and an error envelope
 * has three.
 */
package unnamed;

import com.aldelio.banping.MainActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON method codec: a call is {"method": name, "args": arguments}, a success envelope [result] and
 * an error envelope [code, message, details].
 */
public final class JsonMethodCodec {
    public static final JsonMethodCodec INSTANCE = new JsonMethodCodec();

    public String encodeMethodCall(String method, Object arguments) {
        try {
            // JSONObject.wrap turns maps, collections and arrays into JSON values; a JSONException
            // here is rethrown unchecked as IllegalArgumentException.
            return new JSONObject().put("method", method).put("args", JSONObject.wrap(arguments)).toString();
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public MethodInvocation decodeMethodCall(Object message) throws JSONException {
        // The message must be a String, or a ClassCastException follows; a missing "method" throws
        // JSONException.
        JSONObject call = new JSONObject((String) message);
        return new MethodInvocation(call.getString("method"), MainActivity.toJavaValue(call.opt("args")));
    }

    public String encodeSuccessEnvelope(Object result) {
        return new JSONArray().put(JSONObject.wrap(result)).toString();
    }

    public String encodeErrorEnvelope(String code, String message, Object details) {
        // For example, code "network_error" with null message and details encodes as
        // ["network_error",null,null].
        return new JSONArray().put(code).put(JSONObject.wrap(message)).put(JSONObject.wrap(details)).toString();
    }
}
