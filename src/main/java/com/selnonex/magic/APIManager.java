/*
 * Builds one Retrofit client for the content server and offers blocking calls for search, article,
 * tag and suggestion lookups, plus one callback-based call for hot search keys. The first call to
 * any public method reads the online config parameter "api_address" through MobclickAgent. If that
 * value is missing or not a parseable URL, it falls back to RELEASE_HOST, then wires a RestAdapter
 * over an Apache client with 12-second timeouts. Later calls reuse that cached interface, so the
 * host is fixed for the life of the instance. The blocking wrappers turn optional filter arguments
 * into query parameters, and search, getCategoryArticles and getSuggestions catch exceptions and
 * return null instead.
 */
package com.selnonex.magic;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;
import com.selnonex.magic.model.CategoryResult;
import com.selnonex.magic.model.HotSearch;
import com.selnonex.magic.model.SuggestResult;
import com.selnonex.magic.model.article.ArticleResult;
import com.selnonex.magic.model.search.SearchResult;
import com.selnonex.magic.utils.LogUtils;

import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.ApacheClient;
import retrofit.http.EncodedQuery;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class APIManager {

    public final static String RELEASE_HOST = "http://203.0.113.10/";
    public final static String DEBUG_HOST = "http://10.6.14.98 /";
    public final static String TAG = APIManager.class.getSimpleName();

    public final static int CONNECTION_TIMEOUT = 12000;

    private static APIManager sInstance;
    /**
     * Built lazily by getMagicServiceInterface and then reused, so the context passed to later
     * calls plays no part in the setup.
     */
    private MagicServiceInterface mMagicServiceInterface;

    private MagicServiceInterface getMagicServiceInterface(Context context) {

        // Only the first call does the setup, and its context is the one used to read the online
        // config.
        if (mMagicServiceInterface == null) {
            // 获取服务器域名地址

            String host = MobclickAgent.getConfigParams(context, "api_address");
            LogUtils.LOGD(TAG, "online host address : " + ((host == null) ? "empty." : host));
            // Trimmed before validation so whitespace around a configured address does not make
            // checkUrl reject it.
            if (host != null) { host = host.trim(); }

            // 检查域名地址
            if (host == null || !checkUrl(host)) {
                // Example: a config value of "abc" has no protocol, so new URL throws in checkUrl
                // and the release host is used instead.
                host = RELEASE_HOST;
            }

            LogUtils.LOGD(TAG, "host ==============: " + host);

            // 为HTTP client设置连接与读取超时
            HttpParams httpParameters = new BasicHttpParams();
            // Set the timeout in milliseconds until a connection is established.
            // Both timeouts are 12000 ms, i.e. 12 seconds.
            HttpConnectionParams.setConnectionTimeout(httpParameters, CONNECTION_TIMEOUT);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            // SO_TIMEOUT limits each wait for data, not the whole response, so a slow but steady
            // reply can take longer than 12 seconds.
            HttpConnectionParams.setSoTimeout(httpParameters, CONNECTION_TIMEOUT);
            // This first client only supplies its default scheme registry (http and https) to the
            // pooled connection manager built below.
            DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
            // A thread-safe pool, so requests that overlap each get a connection.
            httpclient = new DefaultHttpClient(new ThreadSafeClientConnManager(httpParameters,
                    httpclient.getConnectionManager().getSchemeRegistry()), httpParameters);

            // The host is the endpoint that each interface path starting with "/" is resolved
            // against, and LogLevel.FULL logs headers and bodies of every request and response.
            RestAdapter adapter = new RestAdapter.Builder()
                .setEndpoint(host)
                .setLogLevel(RestAdapter.LogLevel.FULL)
                .setClient(new ApacheClient(httpclient))
                .build();
            mMagicServiceInterface = adapter.create(MagicServiceInterface.class);
        }
        return mMagicServiceInterface;
    }

    /**
     * Accepts any string java.net.URL can parse, which needs a known protocol such as http; it
     * does not check that the host is non-empty or reachable.
     */
    private boolean checkUrl(String url) {

        // 检查空指针
        if (url == null || url.length() == 0) { return false; }

        // 检查合法性
        try {
            URL testObject = new URL(url);
            LogUtils.LOGD(TAG, "url : " + testObject.getHost());
        } catch (Exception e) {
            // it's not a url.
            LogUtils.LOGD(TAG, "invalid url.");
            return false;
        }

        // 验证成功
        return true;
    }

    /**
     * Created on the first call and shared by every caller afterwards.
     */
    public static APIManager getInstance() {

        if (sInstance == null) {
            sInstance = new APIManager();
        }
        return sInstance;
    }

    /**
     * Blocking network call, so it must run off the main thread, and each null filter argument is
     * simply left out of the query. Example: start "0", rows "20" and both counts null send
     * start=0 and rows=20 as query parameters alongside category1. Returns null if the request or
     * conversion fails.
     */
    public SearchResult search(Context context, String query, String start, String rows, String category, String count_min, String count_max) {
    	HashMap<String, String> map = new HashMap<String, String>();
        System.out.println("进入search");
        if(count_min!=null){
        	map.put("count_min", count_min);
        }
        if(count_max!=null){
        	map.put("count_max", count_max);
        }
        if (start != null){
        	map.put("start", start);
        }
        if(rows!=null){
        	map.put("rows", rows);
        }

        SearchResult sr = null;
        try{
        	// Retrofit reports network and conversion failures as runtime exceptions, which the
        	// catch below turns into a null result.
        	sr = getMagicServiceInterface(context).search(query, map,category);
        } catch (Exception e) {
            LogUtils.LOGD(TAG, "search() excpetion ! " + e.getMessage());
        }

        return sr;
    }

    /**
     * Asynchronous: the result or the failure is delivered to callback instead of being returned,
     * so this does not block the caller.
     */
    public void requestMainPageData(Context context, Callback<HotSearch> callback) {
        getMagicServiceInterface(context).getHotSearchKey(callback);
    }

    /**
     * Unlike the other blocking wrappers, this does not catch anything, so a network or parse
     * failure reaches the caller as an exception.
     */
    public ArticleResult retrieveArticle(Context context, String path) {
        return getMagicServiceInterface(context).getArticle(path);
    }
    
    /**
     * Same filter handling as search, but against the tag endpoint with query as the path segment
     * and no category parameter; returns null on any failure.
     */
    public CategoryResult getCategoryArticles(Context context, String query, String start, String rows, String count_min, String count_max){
    	System.out.println("进入getCategoryArticles");
    	HashMap<String,String> map = new HashMap<String ,String>();
    	if(count_min!=null){
    		map.put("count_min", count_min);
    	}
    	if(count_max!=null){
    		map.put("count_max", count_max);
    	}
    	if(start!=null){
    		map.put("start", start);
    	}
    	if(rows!=null){
    		map.put("rows", rows);
    	}
    	CategoryResult cr = null;
    	try{
    		cr= getMagicServiceInterface(context).getCategoryArticles(query,map);
    	}catch(Exception e){
    		LogUtils.LOGD(TAG, "getCategoryArticles() exception ! " + e.getMessage());
    	}
    	
    	return cr;
    }
    
    
    /**
     * Returns null on any failure, including a null body, because logging calls toString on the
     * result inside the try.
     */
    public SuggestResult getSuggestions(Context context,String text){
    	LogUtils.LOGD(TAG, "getSuggestions() => " + text);
    	SuggestResult suggestResult = null;
    	try{
    		suggestResult = getMagicServiceInterface(context).getSuggestions(text);
    		LogUtils.LOGD(TAG, "getSuggestions() => Result " + suggestResult.toString());
    	}catch (Exception e){
    		LogUtils.LOGD(TAG, "getSuggestions() => Exception ! " + e.getMessage());
    	}
		return suggestResult;
    	
    }

    /**
     * The REST API interface, implemented by RestAdapter.create().
     */
    public interface MagicServiceInterface {

        /**
         * The {query} value is URL-encoded into the path and params become ordinary encoded query
         * parameters, while category1 is sent without encoding, so the caller must pass it already
         * encoded.
         */
        @GET("/api/1/search/{query}")
        public SearchResult search(
                @Path("query") String query,
                @QueryMap Map<String, String> params,
                @EncodedQuery("category1")String tag
        );

        /**
         * A void return with a Callback parameter makes Retrofit run this request asynchronously.
         */
        @GET("/data/selnonex_api/loaders")
        public void getHotSearchKey(Callback<HotSearch> callback);

        /**
         * The article path travels as an encoded query parameter, e.g. "a/b" becomes ?path=a%2Fb.
         */
        @GET("/api/1/article")
        public ArticleResult getArticle(@Query("path") String path);
        
        @GET("/api/1/tag/{query}")
        public CategoryResult getCategoryArticles(@Path("query") String query,@QueryMap Map<String,String> params);
        
        @GET("/api/1/suggestion/{query}")
        public SuggestResult getSuggestions(@Path("query")String text);

    }

}
