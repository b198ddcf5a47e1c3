/*
 * Declares a fetch that takes only a path and a post that takes a path and a JSON body, both
 * returning untyped results.
 */
package tv.dorvonor.core.play;

import org.json.JSONObject;

public interface MediaApi {
    Object get(String path);
    Object post(String path, JSONObject body);
}
