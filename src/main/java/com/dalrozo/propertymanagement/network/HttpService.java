/*
 * Sends HTTP requests through the client from RetrofitHolder.getClient() and reports each outcome
 * to an Android Handler as a Message. RequestByGet feeds the full Request overload, which adds
 * headers, turns the parameter map into a query string for GET or a form body for POST, and
 * enqueues the call. Results reach the caller only through the handler, tagged with reqId in what.
 */
package com.dalrozo.propertymanagement.network;

import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.dalrozo.propertymanagement.util.logger.MyLog;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class HttpService {
    public enum  METHOD {
        GET,
        POST,
        HEAD
    };
    /**
     * These keys name the Bundle entries of a response Message: the body text and the caller's
     * extra object. Handlers must read the Bundle with these same keys.
     */
    public static final String BUNDLE_BODY_KEY = "bodyKey";
    public static final String BUNDLE_EXTRA_KEY = "extraKey";

    /**
     * Passes no headers and no extra, so on success the Bundle's extra entry is null.
     */
    public static void RequestByGet(final int reqId, final String url, final Map<String, String> map,
                                           final Handler handler) {
        Request(METHOD.GET, reqId, url, map, handler);
    }

    private static void Request(METHOD method, final int reqId, final String url,
                                final Map<String, String> map, final Handler handler)
    {
        HttpService.Request(method, reqId, url, null, map, handler, null);
    }

    private static void Request(METHOD method, final int reqId, final String url,
                                final Map<String, String> headMap, final Map<String, String> map,
                                final Handler handler, final Serializable extra)
    {
        Request.Builder requestBuilder = new Request.Builder();
        if (headMap != null && headMap.size() > 0) {
            for (Map.Entry<String, String> s : headMap.entrySet()) {
                requestBuilder.addHeader(s.getKey(),s.getValue());
            }
        }
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        String params = "";
        // A null or empty map leaves params as "", so GET uses the url unchanged and POST sends an
        // empty form body.
        if (map != null && map.size() > 0) {
            params = "?";
            for (Map.Entry<String, String> s : map.entrySet()) {
                formBodyBuilder.add(s.getKey(), s.getValue());
                // Keys and values are URL encoded in the query; the same pairs also fill the
                // form body used for POST.
                params += "&" + Uri.encode(s.getKey()) + "=" + Uri.encode(s.getValue());
            }
            // Each pair is prefixed with "&", so the string begins "?&" and the first "&" is
            // removed. Example: {a=1, b=2} builds "?&a=1&b=2", which becomes "?a=1&b=2". Pair
            // order follows the map's iteration order.
            params = params.replaceFirst("&","");
        }
        Request request;
        if (method == METHOD.GET)
        {
            request = requestBuilder.url(url + params).get().build();
        }
        else if (method == METHOD.POST)
        {
            request = requestBuilder.url(url).post(formBodyBuilder.build()).build();
        }
        else
        {
            request = requestBuilder.url(url).head().build();
        }

        // enqueue returns at once and the callbacks below run on an OkHttp worker thread, which is
        // why results go through the handler.
        RetrofitHolder.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                MyLog.e("HttpService", "onFailure() e=" + e);

                // Failure messages carry no Bundle, so handlers must check arg1 before reading the
                // body key.
                Message msg = new Message();
                msg.what = reqId;// 将来自哪个请求标识出来
                msg.arg1 = -1;// 表示失败

                if (handler != null)
                {
                    handler.sendMessage(msg);// 将消息去出来
                }


            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null)
                {
                    Message msg = new Message();
                    msg.what = reqId; // 将来自哪个请求标识出来
                    if (response != null)
                    {
                        // arg2 holds the HTTP status code, so a 404 or 500 still arrives with arg1
                        // 0 and handlers must check arg2 themselves.
                        msg.arg1 = 0;// 表示成功
                        msg.arg2 = response.code();
                    }
                    String bodyStr = "";
                    if (response.body() != null)
                    {
                        // string() reads the whole body into memory. An IOException here
                        // propagates out of onResponse, and no message is sent.
                        bodyStr = response.body().string();
                    }

                    Bundle b = new Bundle();
                    b.putString(BUNDLE_BODY_KEY, bodyStr);
                    b.putSerializable(BUNDLE_EXTRA_KEY, extra);
                    msg.setData(b);

                    if (handler != null)
                    {
                        handler.sendMessage(msg);// 将消息去出来
                    }
                }
                else
                {
                    Message msg = new Message();
                    msg.what = reqId;// 将来自哪个请求标识出来
                    msg.arg1 = -1;// 表示失败

                    if (handler != null)
                    {
                        handler.sendMessage(msg);// 将消息去出来
                    }
                }
            }
        });
    }

}
