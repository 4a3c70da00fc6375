/*
 * Client-side helpers for talking to the server over HTTP. getWebFromPost posts a JSON body and
 * returns the response text, through one lazily built HttpClient shared by all callers. getJson
 * and getMapJson turn request objects into that JSON with a shared Gson. getMapJson relies on
 * parseSelection to split an ampersand-separated filter string into the category1, grade and csize
 * fields. isNetWorkOpen reports whether a network is active.
 */
package com.selnonex.magic.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.google.gson.Gson;
import com.selnonex.magic.model.ArticleinfoRequest;
import com.selnonex.magic.model.search.SearchRequest;

import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/*
 * 
 * @Description:客户端网络通信类
 */
public class HttpUtil {

    public static final String URL = "http://app.writing-service.example/";// 服务端地址
    public static final String ARTICLE_ACTION = "article";// 请求类型编号
    public static final String SEARCH_ACTION = "search";// 搜索类型编号
    public static final String ARTICLE = "artinfo";
    public static final String SEARCH = "sealist";
    public static final String ARTLIST = "artlist";
    public static final String ADD_ART = "appaddart";
    public static final String GET_ART = "appgetartdata";
    public static final String LOGIN = "applogin";

    /**
     * Gson instance shared by every static serializer call here.
     */
    private static Gson gson = new Gson();// 声明gson
    private static HttpClient customerHttpClient;

    /**
     * 功能:根据URL和JSON值向服务端发送请求
     */

    public static String getWebFromPost(String url, String json) {
        // Returns the response body as text, or null when building the request, executing it or
        // reading the entity throws, so callers must handle null.
        HttpClient httpClient = HttpUtil.getHttpClient();

        String entity = null;

        HttpPost request = new HttpPost(url);// 创建HttpPost类实例,向服务器发送请求

        try {
            // The body is encoded as UTF-8 and labelled application/json.
            StringEntity s = new StringEntity(json, "utf-8");
            s.setContentEncoding("UTF-8");
            s.setContentType("application/json");
            request.setEntity(s);
            HttpResponse response = httpClient.execute(request);
            entity = EntityUtils.toString(response.getEntity());
            System.out.println("===============================" + entity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return entity;

    }

    /**
     * 网络
     */
    public static boolean isNetWorkOpen(Context cx) {
        // Returns false when there is no active network; otherwise it returns whether the active
        // one is connected or connecting.
        boolean open = true;
        ConnectivityManager cm = (ConnectivityManager)
                cx.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (networkInfo != null) {
            open = networkInfo.isConnectedOrConnecting();
        } else {
            open = false;
        }
        return open;
    }

    /**
     * Synchronized so that concurrent first calls build only one client; later calls return the
     * cached instance.
     */
    private static synchronized HttpClient getHttpClient() { // 初始化HttpClient
        if (null == customerHttpClient) {
            HttpParams params = new BasicHttpParams();
            // 设置一些基本参数
            ConnManagerParams.setTimeout(params, 6000);
            HttpProtocolParams.setContentCharset(params, "utf-8");

            HttpConnectionParams.setConnectionTimeout(params, 6000);

            // 设置我们的HttpClient支持HTTP和HTTPS两种模式
            SchemeRegistry schReg = new SchemeRegistry();
            schReg.register(new Scheme("http", PlainSocketFactory
                    .getSocketFactory(), 80));
            schReg.register(new Scheme("https", SSLSocketFactory
                    .getSocketFactory(), 443));

            // 使用线程安全的连接管理来创建HttpClient
            ClientConnectionManager conMgr = new ThreadSafeClientConnManager(
                    params, schReg);

            customerHttpClient = new DefaultHttpClient(conMgr, params);

        }

        return customerHttpClient;
    }

    /**
     * 根据输入的字符串，取得category1和Grade进行处理转成map
     */
    public static Map<String, String> parseSelection(String selection) {
        // Worked example: "category1=a&category1=b&grade=3&csize=20" yields category1 "a,b,",
        // grade "3," and csize "20". category1 and grade values each get a trailing comma, while
        // csize values are joined without one.
        String cstr = "", gstr = "", sstr = "";
        Map<String, String> map = new HashMap<String, String>();
        // All three keys are present in the result and stay empty when the selection is null or a
        // key is not found; unknown keys are ignored.
        if (selection == null) {
            map.put("category1", "");
            map.put("grade", "");
            map.put("csize", "");
        } else {
            map.put("category1", "");
            map.put("grade", "");
            map.put("csize", "");

            String[] ss = selection.split("&");
            for (String s : ss) {
                // The -1 limit keeps a trailing empty value, so "grade=" adds an empty entry
                // followed by a comma.
                String[] strs = s.split("=", -1);
                if (strs[0].equals("category1")) {
                    cstr = cstr + strs[1] + ",";
                    map.put("category1", cstr);
                    Log.v("HttpUtil", "category1" + cstr);
                } else if (strs[0].equals("grade")) {
                    gstr = gstr + strs[1] + ",";
                    map.put("grade", gstr);
                    Log.v("HttpUtil", "grade" + gstr);
                } else if (strs[0].equals("csize")) {
                    sstr = sstr + strs[1];
                    map.put("csize", sstr);
                    Log.v("HttpUtil", "csize" + sstr);
                }

            }
        }
        return map;
    }

    /**
     * 读取文章的具体内容
     */
    public static String getJson(String[] selectionArgs, ArticleinfoRequest r) {
        // Sets the article action and uses the first selection argument as the path before
        // serializing r.
        r.setAction(ARTICLE_ACTION);
        r.setPath(selectionArgs[0]);
        return gson.toJson(r);

    }

    /**
     * 把搜索条件构成MAP，传向服务端
     */
    public static String getMapJson(String selection, String[] selectionArgs, SearchRequest re) {
        // selectionArgs must hold at least three items: start, rows and the filter string passed
        // to parseSelection. The selection itself becomes the search key.
        re.action = SEARCH_ACTION;
        Map<String, String> map = parseSelection(selectionArgs[2]);
        map.put("start", selectionArgs[0]);
        map.put("rows", selectionArgs[1]);
        map.put("serachkey", selection);
        re.request = map;
        return gson.toJson(re);

    }

}
