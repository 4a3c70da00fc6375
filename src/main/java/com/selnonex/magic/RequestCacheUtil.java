package com.selnonex.magic;

import android.content.Context;

import com.selnonex.magic.utils.FileUtils;
import com.selnonex.magic.utils.HttpUtil;
import com.selnonex.magic.utils.MD5Encoder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.util.EncodingUtils;

/**
 * 用于HTTP请求缓存处理
 * 
 */
public class RequestCacheUtil {
	public static CacheCallBack cacheCallBack;

	public static interface CacheCallBack {
		public void callback();
	}

	private static final String CACHENAME = "cache";

	/**
	 * 获取请求内容
	 * 
	 * @param context
	 * @param url
	 * @param json
	 * @param isUseCache
	 *            true 为使用缓存 ,false 为不使用
	 * @return 请求结果
	 */

	public static String getRequestContent(Context context, String url,
			String json, boolean isUseCache) {
		String cacheDir = null;
		// The cache file name is the MD5 of the URL and the JSON body, so each request as sent
		// has its own file.
		if (isUseCache) {
			String md5flag = null;
			try {
				md5flag = MD5Encoder.encode(url + json);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 取得缓存路径
			if (FileUtils.isSdCardAvailable()) {
				// On the SD card the path is SDRootPath, then the package name, "cache" and the
				// hash. Internally the hash sits directly in the cache directory.
				cacheDir = FileUtils.SDRootPath + context.getPackageName()
						+ File.separator + CACHENAME + File.separator + md5flag;
			} else {
				cacheDir = context.getCacheDir().getAbsolutePath()
						+ File.separator + md5flag;

			}
		}
		// cacheDir stays null when caching is off and is not used then.
		return getCacheRequest(context, url, json, cacheDir, isUseCache);
	}

	/**
	 * 优先请求服务器
	 * 
	 * @param context
	 * @param url
	 * @param json
	 *            字符串JSON对象
	 * @param requestPath
	 *            本地路径
	 * @param isUseCache
	 *            true 为使用缓存
	 * @return 请求结果
	 */
	private static String getCacheRequest(Context context, String url,
			String json, String requestPath, boolean isUseCache) {

		// Network first. The cache is read only when offline or when the response is null or
		// empty. Returns null if both fail.
		String entity = null;
		if (HttpUtil.isNetWorkOpen(context)) {
			entity = HttpUtil.getWebFromPost(url, json);
			if (entity != null && !"".equals(entity)) {
				if (isUseCache) {
					saveFileByRequestPath(requestPath, entity);
				}

				return entity;
			}
		}
		if (isUseCache) {
			entity = getResultFromLocal(context, requestPath, url, isUseCache);
		}
		return entity;

	}

	/**
	 * 把请求的内容缓存到本地
	 * 
	 * @param requestPath
	 * @param entity
	 */
	private static void saveFileByRequestPath(String requestPath, String entity) {

		saveFileToLocal(requestPath, entity);
	}

	/**
	 * 从本地缓存中提取
	 * 
	 * @param context
	 * @param requestPath
	 * @param url
	 * @param isUseCache
	 */
	private static String getResultFromLocal(Context context,
			String requestPath, String url, boolean isUseCache) {
		return getFileFromLocal(requestPath);
	}

	/**
	 * Returns null if the file is missing or cannot be read.
	 */
	private static String getFileFromLocal(String path) {
		String result = null;
		File file = new File(path);
		if (file.exists()) {
			FileInputStream in = null;
			try {
				in = new FileInputStream(file);
				int length = in.available();
				byte[] buffer = new byte[length];
				in.read(buffer);
				result = EncodingUtils.getString(buffer, "UTF-8");

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						e.printStackTrace();
					}

				}

			}
		}
		return result;

	}

	/**
	 * 把数据存入本地
	 * 
	 * @param path
	 * @param result
	 */
	private static void saveFileToLocal(String path, String result) {

		FileOutputStream out = null;

		try {
			// FileOutputStream without append replaces any previous content.
			File file = FileUtils.createFile(path);
			out = new FileOutputStream(file);
			// Android's default charset is UTF-8, which matches the decoding in getFileFromLocal.
			byte[] b = result.getBytes();
			out.write(b);

			out.flush();

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

	}

}
