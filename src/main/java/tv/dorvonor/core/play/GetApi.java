/*
 * Looks up a path with string parameters and returns an untyped result; HttpPlayApi implements it.
 */
package tv.dorvonor.core.play;

import java.util.Map;

public interface GetApi {
    Object get(String path, Map<String, String> params);
}
