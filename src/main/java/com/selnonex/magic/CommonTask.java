/*
 * Runs one HTTP POST on a background thread and turns the JSON reply into an object of the Type
 * given at construction, reporting to a CommonTaskCallBack on the main thread. execute must be
 * given two parameters, the URL and the JSON body. doInBackground hands these to RequestCacheUtil,
 * which tries the network first and, when caching is on, falls back to the stored reply.
 * onPreExecute calls onPreDoInBackGround, and onPostExecute calls onDoInBackgroundErr for a null
 * result or onPostDoInBackGround otherwise. getResult does the same request synchronously, without
 * cache or callbacks.
 */
package com.selnonex.magic;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.selnonex.magic.model.BaseJsonInfo;
import com.selnonex.magic.model.LoginResult;
import com.selnonex.magic.model.MessageEnpty;
import com.selnonex.magic.model.article.ArticleResult;
import com.selnonex.magic.model.search.SearchResult;
import com.selnonex.magic.utils.HttpUtil;

import java.lang.reflect.Type;

public class CommonTask extends AsyncTask<String, Void, BaseJsonInfo> {

    private CommonTaskCallBack callBack;
    Gson gson = new Gson();
    private Type type;
    private Context context;

    /**
     * Defaults to false; only the four-argument constructor sets it.
     */
    boolean iscache;// 是否做缓存处理

    public interface CommonTaskCallBack {

        void onPreDoInBackGround();

        void onPostDoInBackGround(BaseJsonInfo baseJsonInfo);

        void onDoInBackgroundErr();

    }

    public CommonTask(Context context, CommonTaskCallBack callBack, Type type) {
        this.context = context;
        this.callBack = callBack;
        this.type = type;
    }

    public CommonTask(Context context, CommonTaskCallBack callBack, Type type,
                      boolean iscache) {
        this.context = context;
        this.callBack = callBack;
        this.type = type;
        this.iscache = iscache;
    }

    /**
     * Leaves context and callback null, so only getResult, which uses neither, can be called on
     * such an instance.
     */
    public CommonTask(Type type) {
        this.type = type;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        callBack.onPreDoInBackGround();
    }

    @Override
    protected BaseJsonInfo doInBackground(String... params) {
        // params[0] is the URL and params[1] the JSON body; with fewer than two values this throws
        // ArrayIndexOutOfBoundsException.
        String entity = RequestCacheUtil.getRequestContent(context, params[0],
                params[1], iscache);
        // When neither the network nor the cache gives a reply, entity is null and Gson returns
        // null for it, which ends in onDoInBackgroundErr.
        return jsonForEntity(entity);
    }

    @Override
    protected void onPostExecute(BaseJsonInfo result) {
        super.onPostExecute(result);

        // Null covers no reply, an unparseable reply, or a fallback that produced nothing.
        if (result == null) {
            callBack.onDoInBackgroundErr();
        } else {
            callBack.onPostDoInBackGround(result);
        }

    }

    public BaseJsonInfo getResult(String... params) {
        // Blocking and uncached: it calls HttpUtil directly, so it must run off the main thread.
        String result = HttpUtil.getWebFromPost(params[0], params[1]);
        return jsonForEntity(result);
    }

    private BaseJsonInfo jsonForEntity(String entity) {

        BaseJsonInfo jsonInfo = null;
        if (gson == null) {
            ExclusionStrategy myExclusionStrategy = new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes attributes) {
                    return attributes.getName().startsWith("_");
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            };

            gson = new GsonBuilder().setExclusionStrategies(myExclusionStrategy)
                    .create();
        }

        try {
            // Gson throws when the body is not JSON or its shape does not match type, and an empty
            // body parses to null without throwing.
            jsonInfo = gson.fromJson(entity, type);
        } catch (Exception e) {
            try {

                // Runs only when the body does not fit type. If it parses as MessageEnpty with a
                // result, an empty instance of the requested type is returned. Otherwise only
                // LoginResult gets an empty instance.
                MessageEnpty me = gson.fromJson(entity, MessageEnpty.class);
                if (me != null && me.result != null) {
                    if (type == ArticleResult.class) {
                        jsonInfo = new ArticleResult();
                    } else if (type == SearchResult.class) {
                        jsonInfo = new SearchResult();
                    } else {
                        // For any other type, parsing "{}" yields an instance whose fields keep
                        // their default values.
                        jsonInfo = gson.fromJson("{}", type);
                    }
                } else {
                    if (type == LoginResult.class)
                        jsonInfo = new LoginResult();
                }

            } catch (Exception ex) {
                // If the fallback parse also fails, the result is null and the task reports
                // onDoInBackgroundErr.
                jsonInfo = null;
            }

        }

        return jsonInfo;
    }

}
