/*
 * Adapts one DorvonorHttp client to both PlayApi and GetApi by forwarding each call, together with
 * that client, to the static PlayerActivity.callApi or PlayerActivity.postApi.
 */
package tv.dorvonor.core.play;

import java.util.Map;

import org.json.JSONObject;

import tv.dorvonor.core.net.DorvonorHttp;

public final class HttpPlayApi implements PlayApi, GetApi {
    public final DorvonorHttp http;

    public HttpPlayApi(DorvonorHttp http) {
        this.http = http;
    }

    @Override
    public Object get(String path, Map map) {
        return PlayerActivity.callApi(http, path, map);
    }

    @Override
    public Object post(String path, JSONObject body) {
        return PlayerActivity.postApi(http, path, body);
    }
}
