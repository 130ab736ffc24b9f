/*
 * Static gateway to the server's HTTP API. Each method builds form or query parameters, then sends
 * a GET or POST through one shared asynchronous client. It passes a handler that parses the JSON
 * answer into a model class and delivers it to the caller's IJsonModelData. Results come only
 * through that callback, never as return values, and every failure arrives as failureResponse.
 * Each URL is built from SERVER at the moment of the call, so reassigning SERVER redirects every
 * later request.
 */
package com.zenveren.picasso.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import com.zenveren.picasso.model.ArtPublish;
import com.zenveren.picasso.model.Response;
import com.zenveren.picasso.util.JsonUtil;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.ByteArrayEntity;

import java.io.ByteArrayOutputStream;

public class RestClient {
	/**
	 * errCode that callers treat as success; failureResponse uses -1, so it never matches.
	 */
	public static final int SUCCESS_CODE = 0;

	/**
	 * 服务器地址(设置项 picasso.server, 默认本机)
	 */
	public static String SERVER = System.getProperty("picasso.server",
			"http://127.0.0.1:8080/");

	/**
	 * Every request goes through this single client instance.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	/**
	 * A new object is built on each call, so no caller can alter one that another caller holds.
	 */
	public static Response failureResponse() {
		Response response = new Response();
		response.setErrCode(-1);
		response.setErrMsg("网络请求失败");
		return response;
	}

	public static String imgURL(String path) {
		return SERVER + "img/" + path;
	}

	/**
	 * Same endpoint that art() queries, but with only artID in the query string.
	 */
	public static String artDetailURL(String artID) {
		return SERVER + "art?artID=" + artID;
	}

	public static void getVersion(String versionCode, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("versionCode", versionCode);
		// The version code travels as a query parameter and the answer is parsed by
		// VersionHandler.
		client.get(SERVER + "version", params, new VersionHandler(data));
	}

	public static void arts(int page, String userID, String level, String cls,
			String filter, IJsonModelData data) {
		RequestParams params = new RequestParams();
		// page is sent as its decimal string, e.g. 2 becomes "2".
		params.put("page", String.valueOf(page));
		params.put("userID", userID);
		params.put("level", level);
		params.put("cls", cls);
		params.put("filter", filter);
		client.get(SERVER + "arts", params, new MainArtHandler(data));
	}

	public static void topCLs(IJsonModelData data) {
		// No parameters: the whole top-class list comes back as one TopCls.
		client.get(SERVER + "topCLs", new TopClsHandler(data));
	}

	public static void art(String userID, String artID, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("artID", artID);
		client.get(SERVER + "art", params, new ArtDetailHandler(data));
	}

	/**
	 * Comments reuse ArtDetailHandler, so the callback receives an ArtDetail, not a bare comment
	 * list.
	 */
	public static void comments(int page, String userID, String artID,
			IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("page", String.valueOf(page));
		params.put("userID", userID);
		params.put("artID", artID);
		client.get(SERVER + "comments", params, new ArtDetailHandler(data));
	}

	public static void like(String artID, String userID, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("artID", artID);
		params.put("userID", userID);
		// like and dislike differ only in the endpoint; both answers are parsed by
		// ResponseHandler.
		client.post(SERVER + "like", params, new ResponseHandler(data));
	}

	public static void dislike(String artID, String userID, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("artID", artID);
		params.put("userID", userID);
		client.post(SERVER + "dislike", params, new ResponseHandler(data));
	}

	public static void deleteArt(String userID, String artID, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("artID", artID);
		client.post(SERVER + "deleteArt", params, new ResponseHandler(data));
	}

	public static void forwardContent(String userID, String artID,
			IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("artID", artID);
		// A GET whose answer is parsed by ForwardHandler.
		client.get(SERVER + "forwardContent", params, new ForwardHandler(data));
	}

	public static void artForward(String type, String artID, String userID,
			String content, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("type", type);
		params.put("artID", artID);
		params.put("userID", userID);
		params.put("content", content);
		// The forward itself is a POST and gets a plain Response through ResponseHandler.
		client.post(SERVER + "artForward", params, new ResponseHandler(data));
	}

	public static void art_publish(ArtPublish artPublish, IJsonModelData data) {
		RequestParams params = new RequestParams();
		// The whole ArtPublish goes as one JSON string in the data field, not as separate
		// parameters.
		params.put("data", JsonUtil.toJson(artPublish));
		client.post(SERVER + "art_publish", params, new ResponseHandler(data));
	}

	/**
	 * 按图片角度旋转后以JPEG上传
	 */
	public static void uploadFile(Context context, Bitmap bitmap, int degree,
			IJsonModelData data) {
		// A degree of 0 keeps the original bitmap; any other value makes a rotated copy, e.g. 90
		// turns a 400x300 bitmap into a 300x400 one.
		if (degree != 0) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(),
					bitmap.getHeight(), matrix, true);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The JPEG bytes at quality 90 are posted as the raw request body with type image/jpeg,
		// not as a multipart form; UpldHandler parses the answer.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		client.post(context, SERVER + "upload",
				new ByteArrayEntity(out.toByteArray()), "image/jpeg",
				new UpldHandler(data));
	}

	/**
	 * laiy names the sign-in source and openid the account on it; UserHandler turns the answer
	 * into a User.
	 */
	public static void login(String laiy, String openid, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("laiy", laiy);
		params.put("openid", openid);
		client.post(SERVER + "login", params, new UserHandler(data));
	}

	public static void quit(String userID, IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		client.post(SERVER + "quit", params, new ResponseHandler(data));
	}

	public static void comment(String userID, String artID, String content,
			IJsonModelData data) {
		RequestParams params = new RequestParams();
		params.put("userID", userID);
		params.put("artID", artID);
		params.put("content", content);
		// The comment text goes as a form field of the POST.
		client.post(SERVER + "comment", params, new ResponseHandler(data));
	}
}
