/*
 * Posts a JSON body to a path and returns an untyped result; HttpPlayApi routes it to
 * PlayerActivity.postApi.
 */
package tv.dorvonor.core.play;

import org.json.JSONObject;

public interface PlayApi {
    Object post(String path, JSONObject body);
}
