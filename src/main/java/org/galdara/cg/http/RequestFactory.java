/*
 * Sends requests to the server and turns the replies into ResponseResult objects, either blocking
 * the caller and returning the result or running on a new thread and delivering it through the
 * parameter's Handler. Two HTTP stacks are used, Apache HttpClient and HttpURLConnection; with
 * both, the stored path first goes through RequestPathFactory.getRequestPostPath and, for
 * query-style calls, through getRequestGetPath with the parameter map. JSON replies are read with
 * Gson for status and message and also as a JSONObject; a status of "406" keeps only the message,
 * and most failures yield the message "NO". Downloads write the body under the parameter's file
 * path, named by the parameter or by the Content-Disposition header, and some variants send a
 * progress message after each read. The sendMessage overloads put the result in a Bundle under
 * "responseResult" and can attach the parameter's object, chosen by its runtime type.
 */
package org.galdara.cg.http;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.entity.FileEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.galdara.cg.App;
import org.galdara.cg.db.entity.SessionInfo;
import org.galdara.cg.utils.Logger;
import org.galdara.cg.utils.StringUtil;

/**
 * Holds only static methods and two constants. Each request builds its own HttpClient or
 * HttpURLConnection, so calls share no connection state.
 */
public class RequestFactory {
    /**
     * Log tag reused by several methods, including the reflection errors in getUserSerial and the
     * parsing logs in manageResult.
     */
    private static String TAG = "RequestFactory";
    /**
     * In milliseconds. RequestServerPost and the threaded HttpClient POST methods apply it as both
     * connect and socket timeout. The HttpClient GET methods use their own 10000 ms literal, and
     * several methods set no timeout at all.
     */
    private static final int TIME_OUT = 25000;

    /***************************************************************************
     * post请求
     **************************************************************************/
    public static ResponseResult RequestServerPost(RequestParameter requestParameter) {
        // Runs the POST on the calling thread and blocks until the response arrives or a timeout
        // fires. Every outcome yields a non-null result: parsed JSON plus message on success, the
        // message only when the body's status is "406", and "NO" when anything throws, including
        // an empty body, for which Gson returns null and getStatus fails.
        ResponseResult responseResult = null;
        try {
            HttpClient httpClient = new DefaultHttpClient();
            // Both limits are 25 s. CONNECTION_TIMEOUT bounds establishing the socket, and
            // SO_TIMEOUT bounds each wait for data once connected.
            httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
            httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
            String path = requestParameter.getPath();
            // The stored path is converted by RequestPathFactory.getRequestPostPath before use.
            // The other request methods apply the same conversion, and add getRequestGetPath on
            // top when query parameters are involved.
            path = RequestPathFactory.getRequestPostPath(path);
            HttpPost post = new HttpPost(path);
            Logger.e("网络请求url:", path);
            // Without a JSON object the POST goes out with no entity and none of these headers.
            if (requestParameter.getJson() != null) {
                post.addHeader("Content-Type", "application/json");
                post.addHeader("charset", "UTF-8");
                // StringEntity encodes the JSON text as UTF-8. The separate "charset" header is an
                // extra header, not a parameter of Content-Type.
                post.setEntity(new StringEntity(requestParameter.getJson().toString(), "UTF-8"));
            }
            Logger.i("RequestServerPost",requestParameter.getPath());
            HttpResponse httpResponse = httpClient.execute(post);
            Logger.i(TAG,httpResponse.getEntity());
            // Reads the whole body into memory as a UTF-8 string. It is then parsed twice: once by
            // Gson for status and message, and once as a JSONObject.
            String result = EntityUtils.toString(httpResponse.getEntity(),"UTF-8");
            Gson gson = new Gson();
            ResultUtil resultUtil = gson.fromJson(result, ResultUtil.class);
            Logger.i("RequestServerPost-----Respone","====="+result);
            // A "406" status keeps only the server message and leaves the JSON unset, so callers
            // that read the JSON must expect it to be absent in this case.
            if ("406".equals(resultUtil.getStatus())) {
                Logger.i("netVerify",resultUtil.getStatus());
                responseResult = new ResponseResult();
                Logger.i(TAG,resultUtil);
                responseResult.setMsg(resultUtil.getMsg());
            } else {
                responseResult = new ResponseResult();
                // A JSONException here, or a Gson parse error above, falls into the catch below,
                // so the caller sees "NO" rather than the server's message.
                responseResult.setJson(new JSONObject(result));
                responseResult.setMsg(resultUtil.getMsg());
                Logger.i(TAG,responseResult.getJson());
            }
        } catch (Exception e) {
            // Any failure, from a timeout to a parse error, discards partial work and returns a
            // fresh result whose message is "NO".
            responseResult = new ResponseResult();
            responseResult.setMsg("NO");
            e.printStackTrace();
        }

        return responseResult;

    }

    /****************************************************************************
     * get请求
     **************************************************************************/
    // get同步下载文件
    public static ResponseResult RequestServerGet(RequestParameter requestParameter) {
        // Downloads a file on the calling thread. Only a 200 status produces a result; any other
        // status returns null, so callers must check for null as well as for "NO". No timeouts are
        // set on this client.
        ResponseResult responseResult = null;
        HttpClient httpClient = new DefaultHttpClient();
        String path = "";
        // When the parameter map is not blank, it is merged into the path by getRequestGetPath
        // after the post-path conversion. Otherwise only the conversion applies.
        if (StringUtil.isNotBlank(requestParameter.getMap())) {
            path = requestParameter.getPath();
            path = RequestPathFactory.getRequestPostPath(path);
            path = RequestPathFactory.getRequestGetPath(path, requestParameter.getMap());
        } else {
            path = requestParameter.getPath();
            path = RequestPathFactory.getRequestPostPath(path);
        }
        Logger.i("RequestServerGet", path);
        HttpGet get = new HttpGet(path);
        try {
            HttpResponse httpResponse = httpClient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == 200) {
                InputStream is = httpResponse.getEntity().getContent();
                // 创建当前文件夹
                File file = new File(requestParameter.getFilePath());
                file.mkdirs();
                File downloadFile = null;
                // An explicit file name takes priority. Otherwise the name comes from the
                // Content-Disposition header, which must be present, or the lookup throws and the
                // method returns "NO".
                if (StringUtil.isNotBlank(requestParameter.getFileName())) {
                    downloadFile = new File(requestParameter.getFilePath(), requestParameter.getFileName());
                } else {
                    downloadFile = contentDispositionFile(requestParameter.getFilePath(), httpResponse);
                }

                OutputStream os = new FileOutputStream(downloadFile);
                byte[] buffer = new byte[8192];
                int len2 = 0;
                // Copies the body in reads of up to 8192 bytes; read returns -1 only at end of
                // stream. Each write uses exactly len2 bytes, so a short final read does not write
                // stale buffer contents.
                while ((len2 = is.read(buffer, 0, 8192)) != -1) {
                    os.write(buffer, 0, len2);
                }
                os.close();
                is.close();
                responseResult = new ResponseResult();
                // The result carries the downloaded File and a success message, and has no JSON.
                responseResult.setFile(downloadFile);
                responseResult.setMsg("下载成功");
                Logger.i("RequestServerGet-----Respone", "file========" + downloadFile.length() + "---"
                        + downloadFile.getAbsolutePath());
            }
        } catch (Exception e) {
            responseResult = new ResponseResult();
            responseResult.setMsg("NO");
            e.printStackTrace();
        }
        return responseResult;
    }

    /**
     * Uploads an optional file with PUT on the calling thread and parses the reply through
     * manageResult. Unlike RequestServerGet, it applies getRequestGetPath even when the map is
     * blank, so a blank map is handled by RequestPathFactory. No timeouts are set.
     */
    public static ResponseResult RequestServerPut(RequestParameter requestParameter) {
        ResponseResult responseResult = null;
        HttpClient httpClient = new DefaultHttpClient();
        String path =
                RequestPathFactory.getRequestGetPath(
                        RequestPathFactory.getRequestPostPath(requestParameter.getPath()),
                        requestParameter.getMap());
        try {
            HttpPut httpPut = new HttpPut(path);
            if (requestParameter.getFile() != null) {
                File file = requestParameter.getFile();
                // The file is streamed as an application/octet-stream body. With no file, the PUT
                // goes out with an empty body.
                HttpEntity httpEntity = new FileEntity(file, "application/octet-stream");
                httpPut.setEntity(httpEntity);
                Logger.i("RequestServerPut", path + "-----" + file.length());
            } else {
                Logger.i("RequestServerPut", path);
            }

            HttpResponse httpResponse = httpClient.execute(httpPut);
            // No charset is given, so the entity's declared charset is used, falling back to the
            // library default when the response declares none.
            String result = EntityUtils.toString(httpResponse.getEntity());
            Logger.i("RequestServerPut", result);
            // manageResult can throw on an empty or malformed body; the catch below turns that
            // into "NO".
            responseResult = manageResult(result);
        } catch (Exception e) {
            responseResult = new ResponseResult();
            responseResult.setMsg("NO");
            e.printStackTrace();
        }
        return responseResult;
    }

    /**
     * Turns a raw response body into a ResponseResult for the PUT methods. It throws on a null or
     * empty body, because Gson yields null and getStatus fails, and on JSON that Gson rejects, so
     * callers must catch runtime exceptions. A "406" status returns the message only. Otherwise a
     * JSONException from the second parse only leaves the JSON unset, and the message is still
     * returned.
     */
    public static ResponseResult manageResult(String result) {
        Logger.i(TAG, result);
        ResponseResult responseResult;
        Gson gson = new Gson();
        ResultUtil resultUtil = gson.fromJson(result, ResultUtil.class);
        if ("406".equals(resultUtil.getStatus())) {
            Logger.i("netVerify", resultUtil.getStatus());
            responseResult = new ResponseResult();
            Logger.i(TAG, resultUtil);
            responseResult.setMsg(resultUtil.getMsg());

        } else {
            responseResult = new ResponseResult();
            try {
                responseResult.setJson(new JSONObject(result));

            } catch (JSONException e) {
                e.printStackTrace();
            }
            responseResult.setMsg(resultUtil.getMsg());
            Logger.i(TAG, responseResult.getJson());
        }
        return responseResult;
    }

    /***************************************************************************
     * 线程 post请求
     **************************************************************************/
    public static void RequestServerPostThread(final RequestParameter requestParameter) {
        // Runs the POST on a new thread and returns immediately. The result reaches the caller
        // only through the parameter's Handler, on that handler's thread. The Handler must be
        // non-null: outside the SessionInfo path, a null one throws on the worker thread from the
        // finally block.
        new Thread() {
            public void run() {
                ResponseResult responseResult = null;
                // Declared outside the try so the catch blocks can retry with the body when the
                // request succeeded but a later parse step failed.
                String resultJson = null;
                ResultUtil resultUtil = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
                    String path = requestParameter.getPath();
                    path = RequestPathFactory.getRequestPostPath(path);
                    Logger.e("网络请求url:", path);
                    HttpPost post = new HttpPost(path);
                    if (requestParameter.getJson() != null) {
                        post.addHeader("Content-Type", "application/json");
                        post.addHeader("charset", "UTF-8");
                        post.setEntity(new StringEntity(requestParameter.getJson().toString(), "UTF-8"));
                    }
                    HttpResponse httpResponse = httpClient.execute(post);
                    resultJson = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    Gson gson = new Gson();
                    resultUtil = gson.fromJson(resultJson, ResultUtil.class);
                    responseResult = new ResponseResult();
                    responseResult.setJson(new JSONObject(resultJson));
                    responseResult.setMsg(resultUtil.getMsg());
                } catch (ConnectException e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    Logger.v("tag", "---->"+e.toString());
                } catch (Exception e) {
                    e.printStackTrace();
                    try {
                        // Only a non-blank body is retried. The retry rebuilds the JSON and
                        // message from scratch; if resultUtil is still null or the body is still
                        // not a JSON object, the inner catch falls back to "NO".
                        if (StringUtil.isNotBlank(resultJson)) {
                            responseResult = new ResponseResult();
                            responseResult.setJson(new JSONObject(resultJson));
                            responseResult.setMsg(resultUtil.getMsg());
                        } else {
                            responseResult = new ResponseResult();
                            responseResult.setMsg("NO");
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                        responseResult = new ResponseResult();
                        responseResult.setMsg("NO");
                    }
                } finally {
                    // Runs on every path, so this method always sends exactly one message. The
                    // parameter's object picks the overload: a SessionInfo is also stored under
                    // "info"; a Long, a Boolean or any other object is attached to the result with
                    // setObj; no object sends the bare result.
                    Handler handler = requestParameter.getHandler();
                    SessionInfo info = null;
                    Object obj = requestParameter.getObject();
                    if (obj != null) {
                        if (obj instanceof SessionInfo) {
                            info = (SessionInfo) obj;
                        }
                    } else {
                        Logger.v("tag", "-----obj---->" + obj);
                    }

                    if (info != null) {
                        sendMessage(responseResult, handler, info);
                    } else if (info == null && obj != null && obj instanceof Long) {
                        sendMessage(responseResult, handler, (Long) obj);
                    } else if (info == null && obj != null && obj instanceof Boolean) {
                        sendMessage(responseResult, handler, (Boolean) obj);
                    } else if (info == null && obj != null) {
                        sendMessage(responseResult, handler, obj);
                    } else {
                        sendMessage(responseResult, handler);
                    }
                }
            }

        }.start();
    }

    /**
     * Simplified threaded POST. The result object exists from the start, so the handler never
     * receives null. Success is marked "YES" without reading the server's message, and the
     * parameter's object is never attached.
     */
    public static void RequestServerPostThread_(final RequestParameter requestParameter) {
        new Thread() {
            public void run() {
                ResponseResult responseResult = new ResponseResult();
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
                    String path = requestParameter.getPath();
                    path = RequestPathFactory.getRequestPostPath(path);
                    Logger.e("网络请求url:", path);
                    HttpPost post = new HttpPost(path);
                    if (requestParameter.getJson() != null) {
                        post.addHeader("Content-Type", "application/json");
                        post.addHeader("charset", "UTF-8");
                        post.setEntity(new StringEntity(requestParameter.getJson().toString(), "UTF-8"));
                    }
                    HttpResponse httpResponse = httpClient.execute(post);
                    String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    Logger.i("RequestServerPostThread-------Response", result);
                    // "YES" is set before parsing. A body that is not a JSON object then throws
                    // below, and the catch overwrites the message with "NO".
                    responseResult.setMsg("YES");
                    responseResult.setJson(new JSONObject(result));
                } catch (Exception e) {

                    responseResult.setMsg("NO");

                } finally {
                    Handler handler = requestParameter.getHandler();
                    sendMessage(responseResult, handler);
                }
            }

        }.start();
    }

    /**
     * Same as the one-argument threaded POST, except that currentList is stored on the result
     * through setCurrentClueAttachmentId. This happens only on success; the failure results built
     * in the catch blocks do not carry it.
     */
    public static void RequestServerPostThread(final RequestParameter requestParameter, final int currentList) {
        new Thread() {
            public void run() {
                ResponseResult responseResult = null;
                String result = null;
                try {
                    HttpClient httpClient = new DefaultHttpClient();
                    httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, TIME_OUT);
                    httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, TIME_OUT);
                    String path = requestParameter.getPath();
                    path = RequestPathFactory.getRequestPostPath(path);
                    Logger.e("网络请求url:", path);
                    HttpPost post = new HttpPost(path);
                    if (requestParameter.getJson() != null) {
                        post.addHeader("Content-Type", "application/json");
                        post.addHeader("charset", "UTF-8");
                        post.setEntity(new StringEntity(requestParameter.getJson().toString(), "UTF-8"));
                    }
                    HttpResponse httpResponse = httpClient.execute(post);
                    result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    Logger.i("RequestServerPostThread-------Response", result);
                    Gson gson = new Gson();
                    ResultUtil resultUtil = gson.fromJson(result, ResultUtil.class);
                    responseResult = new ResponseResult();
                    responseResult.setJson(new JSONObject(result));
                    responseResult.setMsg(resultUtil.getMsg());
                    responseResult.setCurrentClueAttachmentId(currentList);
                } catch (ConnectException e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    Logger.v("tag", "---->"+e.toString());
                } catch (Exception e) {
                    // When a body arrived, only the JSON is rebuilt and no message is set, unlike
                    // the one-argument version. A body that is not a JSON object still ends in
                    // "NO".
                    try {
                        if (StringUtil.isNotBlank(result)) {
                            Gson gson = new Gson();
                            responseResult = new ResponseResult();
                            responseResult.setJson(new JSONObject(result));
                        } else {
                            responseResult = new ResponseResult();
                            responseResult.setMsg("NO");
                        }
                    } catch (Exception e2) {

                        e2.printStackTrace();
                        responseResult = new ResponseResult();
                        responseResult.setMsg("NO");
                    }

                } finally {
                    Handler handler = requestParameter.getHandler();
                    SessionInfo info = null;
                    Object obj = requestParameter.getObject();
                    if (obj != null) {
                        if (obj instanceof SessionInfo) {
                            info = (SessionInfo) obj;
                        }
                    } else {
                        Logger.v("tag", "-----obj---->" + obj);
                    }

                    // Unlike the one-argument version, there is no branch for other object types.
                    // An object that is not a SessionInfo, Long or Boolean is dropped, and the
                    // bare result is sent.
                    if (info != null) {
                        sendMessage(responseResult, handler, info);
                    } else if (info == null && obj != null && obj instanceof Long) {
                        sendMessage(responseResult, handler, (Long) obj);
                    } else if (info == null && obj != null && obj instanceof Boolean) {
                        sendMessage(responseResult, handler, (Boolean) obj);
                    } else {
                        sendMessage(responseResult, handler);
                    }
                }
            }

        }.start();
    }

    /***************************************************************************
     * 线程 get请求
     **************************************************************************/
    // get下载文件或获取数据
    public static synchronized void RequestServerGetThread(final RequestParameter requestParameter) {

        // The static lock is held only while the thread is created and started, and run locks only
        // its own Thread instance, so concurrent calls still run their requests in parallel. When
        // a file path is set, the body is saved to disk with a progress message after every read;
        // otherwise the body is parsed as JSON and marked "YES".
        new Thread() {
            public synchronized void run() {
                long starttime = System.currentTimeMillis();
                Logger.e("服务器请求开始:", System.currentTimeMillis() + "");
                HttpClient httpClient = new DefaultHttpClient();
                // Tighter 10 s connect and read limits than TIME_OUT.
                httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
                httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
                String path = "";
                Logger.e("RequestFactory", "传输请求的参数" + requestParameter.getMap());
                if (StringUtil.isNotBlank(requestParameter.getMap())) {
                    path = requestParameter.getPath();
                    path = RequestPathFactory.getRequestPostPath(path);
                    path = RequestPathFactory.getRequestGetPath(path, requestParameter.getMap());
                    Logger.e("网络请求url:", path);
                } else {
                    path = requestParameter.getPath();
                    path = RequestPathFactory.getRequestPostPath(path);
                }

                // Created before the try so the 408 branch, the IOException catches and the
                // finally block always have an object to send, until it is replaced by progress or
                // final results.
                ResponseResult responseResult = new ResponseResult();
                try {
                    HttpGet get = new HttpGet(path);
                    Logger.i("RequestServerGetThread", path);
                    HttpResponse httpResponse = httpClient.execute(get);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        Logger.v("tag", "ok");
                        // A non-blank file path selects download mode. The JSON branch below is
                        // used only when no file path is given.
                        if (StringUtil.isNotBlank(requestParameter.getFilePath())) {
                            Logger.v("tag", "file");
                            InputStream is = httpResponse.getEntity().getContent();
                            // 创建当前文件夹
                            File file = new File(requestParameter.getFilePath());
                            file.mkdirs();
                            File downloadFile = null;
                            if (StringUtil.isNotBlank(requestParameter.getFileName())) {
                                downloadFile = new File(requestParameter.getFilePath(), requestParameter.getFileName());
                            } else {
                                downloadFile = contentDispositionFile(requestParameter.getFilePath(), httpResponse);
                            }

                            OutputStream os = new FileOutputStream(downloadFile);
                            byte[] buffer = new byte[8192];// 8kb
                            int len2 = 0;
                            int downloadfilelength = 0;// 当前文件已下载的长度
                            // Each read adds to the running total, which is stored on the same
                            // result object as a string and sent at once. For reads of 8192, 8192
                            // and 3000 bytes, the handler receives "8192", "16384" and "19384".
                            while ((len2 = is.read(buffer, 0, 8192)) != -1) {
                                // 把数据写入downloadFile
                                os.write(buffer, 0, len2);

                                // 发送当前已下载的长度
                                downloadfilelength += len2;
                                responseResult.setDownloadfilelength(downloadfilelength + "");
                                Handler handler = requestParameter.getHandler();
                                sendMessage(responseResult, handler);
                            }
                            os.flush();
                            os.close();
                            is.close();
                            // A fresh object replaces the progress object, so the final message
                            // carries the File and the success message without a progress length.
                            // It is sent from the finally block.
                            responseResult = new ResponseResult();
                            responseResult.setFile(downloadFile);
                            responseResult.setMsg("下载成功");
                            Logger.i("RequestServerGetThread-----Response", "isfile---" + downloadFile.length()
                                    + ",path---" + downloadFile.getAbsolutePath());
                        } else {
                            // The body must be a JSON object; otherwise the JSONException reaches
                            // the general catch and the result is "NO". The message here is the
                            // fixed "YES", not the server's.
                            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            responseResult = new ResponseResult();
                            responseResult.setJson(new JSONObject(result));
                            responseResult.setMsg("YES");
                            Logger.i("RequestServerGetThread-----Response", result);

                        }
                    } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
                        // A 408 status sends the current, still empty result right away, with a
                        // SessionInfo or Long attached when present, and then returns from run.
                        Logger.e("http请求错误代码:" + httpResponse.getStatusLine().getStatusCode(), "HTTP");
                        // 408请求超时
                        Handler handler = requestParameter.getHandler();
                        SessionInfo info = null;
                        Object obj = requestParameter.getObject();
                        if (obj instanceof SessionInfo) {
                            info = (SessionInfo) obj;
                        }
                        if (info != null) {
                            sendMessage(responseResult, handler, info);
                        } else if (obj != null && obj instanceof Long) {
                            sendMessage(responseResult, handler, (Long) obj);
                        } else {
                            sendMessage(responseResult, handler);
                        }
                        return;
                    } else {
                        // Any other status is only logged. The result keeps no message or JSON and
                        // is still sent from the finally block.
                        Logger.e("http请求错误代码:" + httpResponse.getStatusLine().getStatusCode(), "HTTP");
                    }

                } catch (ConnectException e) {
                    // ConnectException is a subclass of IOException, so it must be caught first or
                    // the compiler rejects the narrower catch as unreachable. Both catches set
                    // "NO" on the existing object, which may still hold a progress length from an
                    // interrupted download.
                    e.printStackTrace();
                    responseResult.setMsg("NO");
                    Logger.v("tag", "ConnectException");
                } catch (IOException e) {
                    Logger.e("网络连接超时", "");
                    responseResult.setMsg("NO");
                } catch (Exception e) {
                    // Catches non-IO failures, such as a JSONException or the NullPointerException
                    // from a missing Content-Disposition header, and replaces any progress object
                    // with a plain "NO" result.
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } finally {
                    // Dispatch follows the one-argument threaded POST, except that a Boolean has
                    // no branch of its own. It goes through the Object overload, which attaches it
                    // the same way.
                    Handler handler = requestParameter.getHandler();
                    SessionInfo info = null;
                    Object obj = requestParameter.getObject();
                    if (obj != null) {
                        if (obj instanceof SessionInfo) {
                            info = (SessionInfo) obj;
                        }
                    }
                    if (info != null) {
                        sendMessage(responseResult, handler, info);
                    } else if (obj != null && obj instanceof Long) {
                        sendMessage(responseResult, handler, (Long) obj);
                    } else if (info == null && obj != null) {
                        sendMessage(responseResult, handler, obj);
                    } else {
                        sendMessage(responseResult, handler);
                    }
                    Logger.e("服务器请求结束:", System.currentTimeMillis() + "");
                }
                // Elapsed milliseconds since run started, logged after the final dispatch.
                long endtime = System.currentTimeMillis();
                Logger.i("RequestServerGetThread1", (endtime - starttime));
            }


        }.start();
    }


    /***
     * 线程 get请求，下载文件时不发送下载进度
     *
     * @param requestParameter
     */
    public static void RequestServerGetThreadNoSchedule(final RequestParameter requestParameter) {

        // Same request flow as RequestServerGetThread, but with no timeouts and no progress: the
        // per-read objects below are never sent. The handler receives exactly one message, and its
        // result is null when the status is not 200 or the connection is refused.
        new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                // 获得请求地址
                String path = "";
                if (StringUtil.isNotBlank(requestParameter.getMap())) {
                    path = requestParameter.getPath();
                    path = RequestPathFactory.getRequestPostPath(path);
                    path = RequestPathFactory.getRequestGetPath(path, requestParameter.getMap());
                } else {
                    path = requestParameter.getPath();
                    path = RequestPathFactory.getRequestPostPath(path);
                }

                HttpGet get = new HttpGet(path);
                Logger.i("RequestServerGetThreadNoSchedule", path);
                ResponseResult responseResult = null;
                try {
                    HttpResponse httpResponse = httpClient.execute(get);
                    if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                        // 需要下载文件
                        if (StringUtil.isNotBlank(requestParameter.getFilePath())) {
                            InputStream is = httpResponse.getEntity().getContent();
                            // 创建当前文件夹
                            File file = new File(requestParameter.getFilePath());
                            file.mkdirs();
                            File downloadFile = null;
                            if (StringUtil.isNotBlank(requestParameter.getFileName())) {
                                downloadFile = new File(requestParameter.getFilePath(), requestParameter.getFileName());
                            } else {
                                downloadFile = contentDispositionFile(requestParameter.getFilePath(), httpResponse);
                            }

                            OutputStream os = new FileOutputStream(downloadFile);
                            byte[] buffer = new byte[8192];// 8kb
                            int len2 = 0;
                            int downloadfilelength = 0;// 当前文件已下载的长度
                            while ((len2 = is.read(buffer, 0, 8192)) != -1) {
                                // 把数据写入downloadFile
                                os.write(buffer, 0, len2);

                                downloadfilelength += len2;
                                responseResult = new ResponseResult();
                                responseResult.setDownloadfilelength(downloadfilelength + "");
                            }
                            os.flush();
                            os.close();
                            is.close();
                            responseResult = new ResponseResult();
                            responseResult.setFile(downloadFile);
                            responseResult.setMsg("下载成功");
                            Logger.i("RequestServerGetThreadNoSchedule----response",
                                    "isFile---" + downloadFile.length() + ",path--" + downloadFile.getAbsolutePath());
                        }
                        // 需要返回数据
                        else {
                            // 获得返回参数
                            String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                            // Unlike RequestServerGetThread, the non-download branch reports the
                            // server's message parsed by Gson rather than "YES".
                            Gson gson = new Gson();
                            ResultUtil resultUtil = gson.fromJson(result, ResultUtil.class);
                            responseResult = new ResponseResult();
                            responseResult.setJson(new JSONObject(result));
                            responseResult.setMsg(resultUtil.getMsg());
                            Logger.i("RequestServerGetThreadNoSchedule-------response", result);

                        }
                    }

                } catch (ConnectException e) {
                    // A refused connection is only printed. The result stays null and is sent as
                    // null from the finally block.
                    e.printStackTrace();
                } catch (Exception e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } finally {
                    Handler handler = requestParameter.getHandler();
                    sendMessage(responseResult, handler);
                }
            }

        }.start();
    }

    /**
     * Threaded counterpart of RequestServerPut, with no timeouts. Any failure, including a body
     * that manageResult cannot parse, sends "NO", and the parameter's object is never attached.
     */
    public static void RequestServerPutThread(final RequestParameter requestParameter) {
        new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                String path =
                        RequestPathFactory.getRequestGetPath(
                                RequestPathFactory.getRequestPostPath(requestParameter.getPath()),
                                requestParameter.getMap());
                HttpPut httpPut = new HttpPut(path);
                Logger.i("RequestServerPutThread", path);
                ResponseResult responseResult = null;
                try {
                    if (requestParameter.getFile() != null) {
                        File file = requestParameter.getFile();
                        HttpEntity httpEntity = new FileEntity(file, "application/octet-stream");
                        httpPut.setEntity(httpEntity);
                    }
                    HttpResponse httpResponse = httpClient.execute(httpPut);
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    Logger.i("RequestServerPutThread", result);
                    responseResult = manageResult(result);
                } catch (Exception e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } finally {
                    Handler handler = requestParameter.getHandler();
                    sendMessage(responseResult, handler);
                }
            }
        }.start();
    }

    // 上传文件
    public static void RequestServerPutThread(final RequestParameter requestParameter, final int currClueInfoListId) {
        // Upload variant that tags the outcome with currClueInfoListId. On success the id is set
        // on the result. On every path, the int overload also puts the id in the Bundle under
        // "currentClueInfoListId", so receivers can match failures too.
        new Thread() {
            public void run() {
                HttpClient httpClient = new DefaultHttpClient();
                String path =
                        RequestPathFactory.getRequestPostPath(requestParameter.getPath());
                path =
                        RequestPathFactory.getRequestGetPath(path, requestParameter.getMap());
                Logger.e("网络请求url:", path);
                HttpPut httpPut = new HttpPut(path);
                Logger.i("RequestServerPutThread", path);
                ResponseResult responseResult = null;
                try {
                    if (requestParameter.getFile() != null) {
                        File file = requestParameter.getFile();
                        HttpEntity httpEntity = new FileEntity(file, "application/octet-stream");
                        httpPut.setEntity(httpEntity);
                    }
                    HttpResponse httpResponse = httpClient.execute(httpPut);
                    String result = EntityUtils.toString(httpResponse.getEntity());
                    Logger.i("RequestServerPutThread", result);
                    responseResult = manageResult(result);
                    responseResult.setCurrentClueAttachmentId(currClueInfoListId);
                } catch (Exception e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } finally {
                    Handler handler = requestParameter.getHandler();
                    sendMessage(responseResult, handler, currClueInfoListId);
                }
            }
        }.start();
    }

    /**
     * getFirstHeader returns null when the response has no Content-Disposition header, so that
     * case ends in a NullPointerException for the caller to catch.
     */
    private static File contentDispositionFile(String dir, HttpResponse httpResponse) throws IOException {
        return contentDispositionFile(dir, httpResponse.getFirstHeader("Content-Disposition").getValue());
    }

    /**
     * Takes the file name from the text after the first "=" and confines it to dir. For
     * "attachment; filename=a.pdf" the split gives "a.pdf". A value with no "=" throws
     * ArrayIndexOutOfBoundsException. Quotes and later parameters stay in the name, so
     * "filename=a.pdf; size=9" yields "a.pdf; size".
     */
    private static File contentDispositionFile(String dir, String contentDisposition) throws IOException {
        // getName keeps only the last path segment, so "sub/../x.txt" becomes "x.txt" before the
        // check.
        String name = new File(contentDisposition.split("=")[1]).getName();
        File base = new File(dir).getCanonicalFile();
        File target = new File(base, name).getCanonicalFile();
        // Comparing canonical paths rejects names that still resolve outside dir. For example,
        // ".." resolves to dir's own parent, whose parent is not dir, so it throws. The returned
        // File is built from the unresolved dir and name.
        if (!base.equals(target.getParentFile())) {
            throw new IOException("Invalid file name: " + name);
        }
        return new File(dir, name);
    }

    /**
     * Picks the request type from which fields are set, in priority order: a file means PUT, a
     * non-null map means GET, a JSON object means POST, and none of these means GET. A parameter
     * with both a map and JSON is therefore sent as GET, and its JSON is ignored.
     */
    public static void RequestServer(final RequestParameter requestParameter) {
        if (requestParameter.getFile() != null) {
            RequestServerPutThread(requestParameter);
        } else if (requestParameter.getMap() != null) {
            RequestServerGetThread(requestParameter);
        } else if (requestParameter.getJson() != null) {
            RequestServerPostThread(requestParameter);
        } else {
            RequestServerGetThread(requestParameter);
        }
    }

    /**
     * Wraps the result, which may be null, under the "responseResult" key and queues it on the
     * handler. obtainMessage returns a Message already targeted at that handler, and delivery
     * happens later on the handler's Looper thread.
     */
    public static void sendMessage(ResponseResult responseResult, Handler handler) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("responseResult", responseResult);
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The Long, Object and Boolean overloads behave the same: the value is attached to the result
     * with setObj rather than added to the Bundle, and it is lost when the result is null. The
     * typed signatures only decide which overload a cast argument binds to.
     */
    public static void sendMessage(ResponseResult responseResult, Handler handler, Long obj) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("responseResult", responseResult);
        if (responseResult != null) {
            responseResult.setObj(obj);
        }
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Used for attached objects of any type without a dedicated overload. In
     * RequestServerGetThread this includes Boolean.
     */
    public static void sendMessage(ResponseResult responseResult, Handler handler, Object obj) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("responseResult", responseResult);
        if (responseResult != null) {
            responseResult.setObj(obj);
        }
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * Unlike the other overloads, the int goes into the Bundle under "currentClueInfoListId" and
     * is not set on the result, so it is still delivered when the result is null.
     */
    public static void sendMessage(ResponseResult responseResult, Handler handler, int currentClueInfoListId) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("responseResult", responseResult);
        bundle.putInt("currentClueInfoListId", currentClueInfoListId);
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    public static void sendMessage(ResponseResult responseResult, Handler handler, Boolean obj) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("responseResult", responseResult);
        if (responseResult != null) {
            responseResult.setObj(obj);
        }
        Message msg = handler.obtainMessage();
        msg.setData(bundle);
        handler.sendMessage(msg);
    }

    /**
     * The SessionInfo is both attached to the result and stored on its own under "info", so
     * receivers can read it even when the result is null. A NullPointerException, such as one from
     * a null handler, is logged and swallowed instead of reaching the calling thread.
     */
    public static void sendMessage(ResponseResult responseResult, Handler handler, SessionInfo info) {
        try {
            Bundle bundle = new Bundle();
            bundle.putSerializable("responseResult", responseResult);
            if (responseResult != null) {
                responseResult.setObj(info);
            }
            bundle.putSerializable("info", info);
            Message msg = handler.obtainMessage();
            msg.setData(bundle);
            handler.sendMessage(msg);
        } catch (NullPointerException e) {
            e.printStackTrace();
            Logger.e("地理位置反编码出现空值！", "RequestFactory");
        }

    }

    /**
     * 获得当前用户在系统内部的序列号。
     *
     * @return null 表示SDK版本不支持，或者没找到相关方法。
     */
    public static String getUserSerial() {
        // Gets the current user's serial number by reflection. Process.myUserHandle() supplies the
        // handle, and UserManager.getSerialNumberForUser(handle) returns a long that is turned
        // into a decimal string. The method returns null when the user service is unavailable or
        // when any of the four caught reflection errors occurs; other exceptions propagate.
        Object userManager = App.getInstance().getSystemService(Context.USER_SERVICE);
        if (null == userManager) {
            Log.e(TAG, "userManager not exsit !!!");
            return null;
        }
        /* 通过反射调用 android.os.Process.myUserHandle() */
        try {
            Method myUserHandleMethod = android.os.Process.class.getMethod("myUserHandle", new Class[0]);
            // myUserHandle is static, so invoke ignores the receiver passed to it.
            Object myUserHandle = myUserHandleMethod.invoke(android.os.Process.class, new Object[0]);

            // The parameter type is taken from the handle's runtime class. The lookup succeeds
            // only when that class matches the method's declared parameter type exactly.
            Method getSerialNumberForUser = userManager.getClass().getMethod("getSerialNumberForUser",
                    myUserHandle.getClass());
            // invoke returns the long boxed. The cast and unboxing assume a non-null Long.
            long userSerial = (Long) getSerialNumberForUser.invoke(userManager, new Object[]{myUserHandle});
            return String.valueOf(userSerial);
        } catch (NoSuchMethodException e) {
            Log.e(TAG, "", e);
        } catch (IllegalArgumentException e) {
            Log.e(TAG, "", e);
        } catch (IllegalAccessException e) {
            Log.e(TAG, "", e);
        } catch (InvocationTargetException e) {
            Log.e(TAG, "", e);
        }
        return null;
    }

    /***************************************************************************
     * Url get请求
     **************************************************************************/
    public static ResponseResult RequestServerGetURL(RequestParameter requestParameter) {
        // Synchronous GET on HttpURLConnection. It returns null unless the status is 200 and the
        // body yields text; any exception is only printed and also gives null. Only a 1 s read
        // timeout is set, so connecting uses the platform default.
        ResponseResult responseResult = null;
        try {
            String path = "";
            if (StringUtil.isNotBlank(requestParameter.getMap())) {
                path = requestParameter.getPath();
                path = RequestPathFactory.getRequestPostPath(path);
                path = RequestPathFactory.getRequestGetPath(path, requestParameter.getMap());
            } else {
                path = requestParameter.getPath();
                path = RequestPathFactory.getRequestPostPath(path);
            }
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("GET");
            conn.setReadTimeout(1000);// 设置超时时间
            if (conn.getResponseCode() == 200) {

                InputStream in = new BufferedInputStream(conn.getInputStream());
                InputStreamReader read = new InputStreamReader(in);// 循环读取 一行字符串数据
                BufferedReader br = new BufferedReader(read);
                // 判断为非空之后在处理
                String line = null;
                String msg = "";
                // Lines are joined without separators, and reading stops at the first blank line
                // or at end of stream. A body of one JSON line, an empty line, and more text
                // therefore keeps only the first line. The reader uses the platform default
                // charset.
                while (StringUtil.isNotBlank((line = br.readLine()))) {
                    msg += line;
                }
                Log.v("tag", "msg length is " + msg.length());
                // The joined text must be a JSON object that Gson can map; otherwise the method
                // throws internally and returns null.
                if (StringUtil.isNotBlank(msg)) {
                    Gson gson = new Gson();
                    ResultUtil resultUtil = gson.fromJson(msg, ResultUtil.class);
                    responseResult = new ResponseResult();
                    responseResult.setJson(new JSONObject(msg));
                    responseResult.setMsg(resultUtil.getMsg());
                }
            }
            conn.disconnect();
        }  catch (Exception e) {
            e.printStackTrace();
        }
        return responseResult;

    }

    /***************************************************************************
     * 线程URL get请求
     **************************************************************************/
    public static synchronized void RequestServerGetThreadURL(final RequestParameter requestParameter) {
        // Like RequestServerGetThread but on HttpURLConnection with a 5 s read timeout.
        new Thread() {
            public synchronized void run() {
                Long starttime = System.currentTimeMillis();
                // Starts as null. For a refused connection or an IOException before any progress
                // was sent, the handler receives null; after a partial download it receives the
                // last progress object instead.
                ResponseResult responseResult = null;
                HttpURLConnection conn = null;
                String path = "";
                try {
                    if (StringUtil.isNotBlank(requestParameter.getMap())) {
                        path = requestParameter.getPath();
                        path = RequestPathFactory.getRequestPostPath(path);
                        path = RequestPathFactory.getRequestGetPath(path, requestParameter.getMap());

                    } else {
                        path = requestParameter.getPath();
                        path = RequestPathFactory.getRequestPostPath(path);
                    }
                    URL url = new URL(path);
                    conn = (HttpURLConnection) url.openConnection();
                    conn.setRequestMethod("GET");
                    conn.setReadTimeout(5 * 1000);// 设置超时时间
                    if (conn.getResponseCode() == 200) {

                        // in wraps the connection stream for the JSON branch. The download branch
                        // reads conn.getInputStream() directly.
                        InputStream in = new BufferedInputStream(conn.getInputStream());
                        if (StringUtil.isNotBlank(requestParameter.getFilePath())) {
                            Logger.v("tag", "file");
                            InputStream is = conn.getInputStream();
                            // 创建当前文件夹
                            File file = new File(requestParameter.getFilePath());
                            file.mkdirs();
                            if (StringUtil.isNotBlank(requestParameter.getFileName())) {
                                file = new File(requestParameter.getFilePath(), requestParameter.getFileName());

                            } else {
                                // getHeaderField returns null when the header is absent. split
                                // then throws a NullPointerException, which the general catch
                                // turns into "NO".
                                file = contentDispositionFile(requestParameter.getFilePath(), conn.getHeaderField("Content-Disposition"));
                            }

                            OutputStream os = new FileOutputStream(file);
                            byte[] buffer = new byte[8192];// 8kb
                            int len2 = 0;
                            int downloadfilelength = 0;// 当前文件已下载的长度
                            while ((len2 = is.read(buffer, 0, 8192)) != -1) {
                                // 把数据写入file
                                os.write(buffer, 0, len2);
                                // 发送当前已下载的长度
                                downloadfilelength += len2;
                                // Each read sends a fresh progress object, so later reads do not
                                // change the objects in earlier messages.
                                responseResult = new ResponseResult();
                                responseResult.setDownloadfilelength(downloadfilelength + "");
                                Handler handler = requestParameter.getHandler();
                                sendMessage(responseResult, handler);
                            }
                            os.flush();
                            os.close();
                            is.close();
                            responseResult = new ResponseResult();
                            responseResult.setFile(file);
                            responseResult.setMsg("下载成功");
                            Logger.i("RequestServerGetThread-----Response", "isfile---" + file.length()
                                    + ",path---" + file.getAbsolutePath());
                        } else {
                            InputStreamReader read = new InputStreamReader(in,"utf-8");// 循环读取一行字符串数据
                            BufferedReader br = new BufferedReader(read);
                            String line = null;
                            String msg = "";
                            // Same joining rule as RequestServerGetURL, but decoded explicitly as
                            // UTF-8. An empty body leaves the result null.
                            while (StringUtil.isNotBlank((line = br.readLine()))) {
                                msg += line;
                            }
                            if (StringUtil.isNotBlank(msg)) {
                                Gson gson = new Gson();
                                ResultUtil resultUtil = gson.fromJson(msg, ResultUtil.class);
                                responseResult = new ResponseResult();
                                responseResult.setJson(new JSONObject(msg));
                                responseResult.setMsg(resultUtil.getMsg());
                            }
                        }
                    } else {
                        // Any non-200 status sends the result, still null at this point, with a
                        // SessionInfo or Long attached through the chosen overload, and then
                        // returns from run.
                        Handler handler = requestParameter.getHandler();
                        SessionInfo info = null;
                        Object obj = requestParameter.getObject();
                        if (obj != null && obj instanceof SessionInfo) {
                            info = (SessionInfo) obj;
                        }
                        if (info != null) {
                            sendMessage(responseResult, handler, info);
                        } else if (obj != null && obj instanceof Long) {
                            sendMessage(responseResult, handler, (Long) obj);
                        } else {
                            sendMessage(responseResult, handler);
                        }
                        return;
                    }
                } catch (ConnectException e) {
                    // These two catches leave responseResult unchanged, so the finally block may
                    // send null.
                    e.printStackTrace();
                    Logger.v("tag", "ConnectException");
                } catch (IOException e) {
                    Logger.e("网络连接超时", "");
                } catch (Exception e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } finally {
                    Handler handler = requestParameter.getHandler();
                    SessionInfo info = null;
                    Object obj = requestParameter.getObject();
                    if (obj != null && obj instanceof SessionInfo) {
                        info = (SessionInfo) obj;
                    }
                    if (info != null) {
                        sendMessage(responseResult, handler, info);
                    } else if (obj != null && obj instanceof Long) {
                        sendMessage(responseResult, handler, (Long) obj);
                    } else {
                        sendMessage(responseResult, handler);
                    }
                    Logger.e("服务器请求结束:", System.currentTimeMillis() + "");
                    // The connection is released in finally, after the result has been dispatched.
                    if (conn != null) {
                        conn.disconnect();
                    }
                }
                Logger.i("RequestServerGetThread2", (System.currentTimeMillis() - starttime));
            }

        }.start();
    }

    /***************************************************************************
     * Url post请求
     **************************************************************************/
    public static ResponseResult RequestServerPostURL(RequestParameter requestParameter) {
        // Synchronous POST of the JSON body with a 20 s connect timeout and no read timeout. The
        // whole exchange sits inside the json check, so without JSON nothing is sent and the
        // method returns null. A caught URL, IO or JSON exception also gives null; runtime
        // exceptions propagate.
        String path = requestParameter.getPath();
        ResponseResult responseResult = null;
        JSONObject jo = null;
        ResultUtil resultUtil = null;
        String path1 = RequestPathFactory.getRequestPostPath(requestParameter.getPath());

        try {
            URL url = new URL(path1);
            // 提交方式
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setRequestMethod("POST");
            // 设置属性头
            conn.setConnectTimeout(20000); // 20秒
            conn.setRequestProperty("Accept", "application/json, text/javascript, */*; q=0.01");
            conn.setRequestProperty("Content-Type", "application/json");
            conn.setRequestProperty("User-Agent",
                    "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/33.0.1750.117 Safari/537.36");
            conn.setRequestProperty("X-Requested-With", "XMLHttpRequest");
            // 设置请求数据
            JSONObject json = requestParameter.getJson();
            if (json != null) {

                // doOutput must be true before getOutputStream; otherwise HttpURLConnection
                // refuses to open a request body.
                conn.setDoOutput(true);
                OutputStream os = conn.getOutputStream();
                os.write(json.toString().getBytes("utf-8"));
                os.flush();
                os.close();

                String responseMessage = conn.getResponseMessage();
                int responseCode = conn.getResponseCode();
                // 返回流
                InputStream is = conn.getInputStream();
                // For an error status, getInputStream throws an IOException, so error replies end
                // in null rather than being parsed. Only the first line is read, and the
                // JSONObject sees only that line.
                InputStreamReader read = new InputStreamReader(is);// 读取一行字符串数据
                BufferedReader br = new BufferedReader(read);
                // 判断为非空之后在处理
                String msg = br.readLine();
                if (msg != null) {
                    jo = new JSONObject(msg);
                    // isNull is true both when "result" is missing and when it is JSON null, and
                    // both give an empty second argument. A missing "status" makes getString throw
                    // JSONException, and the method returns null. For example,
                    // {"status":"200","result":"ok"} builds ResultUtil("200", "ok").
                    if (jo.isNull("result")) {
                        resultUtil = new ResultUtil(jo.getString("status"), "");

                    } else {
                        resultUtil = new ResultUtil(jo.getString("status"), jo.getString("result"));

                    }
                }

                // Reached when the first line is null, that is, when the reply is empty.
                if (resultUtil == null) {
                    return responseResult;
                }
                // Same 406 rule as RequestServerPost, but it reuses the JSONObject already parsed
                // instead of parsing a second time.
                if ("406".equals(resultUtil.getStatus())) {
                    Logger.i("netVerify",resultUtil.getStatus());
                    responseResult = new ResponseResult();
                    Logger.i(TAG,resultUtil);
                    responseResult.setMsg(resultUtil.getMsg());
                } else {
                    responseResult = new ResponseResult();
                    responseResult.setJson(jo);
                    responseResult.setMsg(resultUtil.getMsg());
                    Logger.i(TAG,responseResult.getJson());
                }
            }
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return responseResult;
    }

    /**
     * Streams the file as the PUT body on the calling thread in 1024-byte chunks, then parses the
     * first reply line with manageResult. A null reply line becomes an IOException, so it returns
     * "NO". Exceptions that are not IO-related propagate to the caller, such as a null file or a
     * parse error inside manageResult.
     */
    public static ResponseResult RequestServerPutURL(final RequestParameter requestParameter) {
        ResponseResult responseResult = null;
        String path =
                RequestPathFactory.getRequestGetPath(
                        RequestPathFactory.getRequestPostPath(requestParameter.getPath()),
                        requestParameter.getMap());
        Log.e("网络请求url: ", path);
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            // doOutput must be true before getOutputStream. Caching is off, so the reply comes
            // from the server.
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("PUT");

            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            // Opening the output stream connects to the server, so the method and headers must be
            // set before this line.
            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            File file = requestParameter.getFile();
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytes = in.read(bufferOut)) != -1) {
                out.write(bufferOut, 0, bytes);
            }
            out.flush();
            in.close();
            out.close();

            // 返回流
            InputStream is = conn.getInputStream();
            InputStreamReader read = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(read);
            String msg = br.readLine();
            // Guards manageResult, which throws on a null body.
            if (msg == null) {
                throw new IOException("Empty response body");
            }
            Log.e("responseResult", msg);
            responseResult = manageResult(msg);
        } catch (MalformedURLException e) {
            e.printStackTrace();
            responseResult = new ResponseResult();
            responseResult.setMsg("NO");
        } catch (IOException e) {
            responseResult = new ResponseResult();
            responseResult.setMsg("NO");
            e.printStackTrace();
        }
        return responseResult;
    }

    /**
     * Same upload as RequestServerPutURL, but returns the raw first reply line without parsing. It
     * returns null on a URL or IO failure, or when the reply is empty.
     */
    public static String RequestServerPutURL_(final RequestParameter requestParameter) {
        String path =
                RequestPathFactory.getRequestGetPath(
                        RequestPathFactory.getRequestPostPath(requestParameter.getPath()),
                        requestParameter.getMap());
        Log.e("网络请求url: ", path);
        try {
            URL url = new URL(path);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.setDoOutput(true);
            conn.setUseCaches(false);
            conn.setRequestMethod("PUT");

            conn.setRequestProperty("connection", "Keep-Alive");
            conn.setRequestProperty("user-agent",
                    "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
            conn.setRequestProperty("charset", "UTF-8");
            conn.setRequestProperty("Content-Type", "application/octet-stream");

            DataOutputStream out = new DataOutputStream(conn.getOutputStream());
            File file = requestParameter.getFile();
            System.out.println("开始上传文件 " + file.getPath());
            DataInputStream in = new DataInputStream(new FileInputStream(file));
            int bytes = 0;
            byte[] bufferOut = new byte[1024];
            while ((bytes = in.read(bufferOut)) != -1) {
                out.write(bufferOut, 0, bytes);
            }
            out.flush();
            in.close();
            out.close();

            // 返回流
            InputStream is = conn.getInputStream();
            InputStreamReader read = new InputStreamReader(is);
            BufferedReader br = new BufferedReader(read);
            String msg = br.readLine();
            return msg;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Threaded version of RequestServerPutURL that delivers the result to the handler. The
     * RuntimeException catch covers manageResult and a null file, so such failures also end in
     * "NO" instead of escaping the thread.
     */
    public static void RequestServerPutThreadURL(final RequestParameter requestParameter, final Context context) {
        new Thread() {
            public void run() {

                String path =
                        RequestPathFactory.getRequestGetPath(
                                RequestPathFactory.getRequestPostPath(requestParameter.getPath()),
                                requestParameter.getMap());
                Logger.e("网络请求url:", path);
                ResponseResult responseResult = null;
                try {
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("PUT");

                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    conn.setRequestProperty("Charsert", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/octet-stream");

                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    File file = requestParameter.getFile();
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }
                    out.flush();
                    in.close();
                    out.close();

                    // 返回流
                    InputStream is = conn.getInputStream();
                    InputStreamReader read = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(read);
                    String msg = br.readLine();
                    // A null line reaches manageResult, where Gson returns null and getStatus
                    // throws. The RuntimeException catch below turns that into "NO".
                    responseResult = manageResult(msg);
                } catch (MalformedURLException e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } catch (IOException e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } finally {
                    Handler handler = requestParameter.getHandler();
                    sendMessage(responseResult, handler);
                }

            }

        }.start();
    }

    /***
     * 获取数据，不使用子线程
     *
     * @param requestParameter
     */
    public static void RequestServerGetNoThread(RequestParameter requestParameter) {
        // Same flow as RequestServerGetThread, but on the calling thread, which it blocks for up
        // to the 10 s limits. Results still go out through the handler rather than a return value.
        // The result starts as null, so a refused connection or an IOException sends null. The
        // non-download branch uses the server's message instead of "YES".
        long starttime = System.currentTimeMillis();
        Logger.e("服务器请求开始:", System.currentTimeMillis() + "");
        HttpClient httpClient = new DefaultHttpClient();
        httpClient.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 10000);
        httpClient.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 10000);
        String path = "";
        Logger.e("RequestFactory", "传输请求的参数" + requestParameter.getMap());
        if (StringUtil.isNotBlank(requestParameter.getMap())) {
            path = requestParameter.getPath();
            path = RequestPathFactory.getRequestPostPath(path);
            path = RequestPathFactory.getRequestGetPath(path, requestParameter.getMap());
            Logger.e("网络请求url:", path);
        } else {
            path = requestParameter.getPath();
            path = RequestPathFactory.getRequestPostPath(path);
        }

        ResponseResult responseResult = null;
        try {
            HttpGet get = new HttpGet(path);
            Logger.i("RequestServerGetThread", path);
            HttpResponse httpResponse = httpClient.execute(get);
            if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                Logger.v("tag", "ok");
                if (StringUtil.isNotBlank(requestParameter.getFilePath())) {
                    Logger.v("tag", "file");
                    InputStream is = httpResponse.getEntity().getContent();
                    // 创建当前文件夹
                    File file = new File(requestParameter.getFilePath());
                    file.mkdirs();
                    File downloadFile = null;
                    if (StringUtil.isNotBlank(requestParameter.getFileName())) {
                        downloadFile = new File(requestParameter.getFilePath(), requestParameter.getFileName());
                    } else {
                        downloadFile = contentDispositionFile(requestParameter.getFilePath(), httpResponse);
                    }

                    OutputStream os = new FileOutputStream(downloadFile);
                    byte[] buffer = new byte[8192];// 8kb
                    int len2 = 0;
                    int downloadfilelength = 0;// 当前文件已下载的长度
                    while ((len2 = is.read(buffer, 0, 8192)) != -1) {
                        // 把数据写入downloadFile
                        os.write(buffer, 0, len2);
                        // 发送当前已下载的长度
                        downloadfilelength += len2;
                        // Progress messages are queued from the caller's thread, but the handler
                        // processes them on its own Looper. When that Looper belongs to the
                        // calling thread, none of them are handled until this method returns.
                        responseResult = new ResponseResult();
                        responseResult.setDownloadfilelength(downloadfilelength + "");
                        Handler handler = requestParameter.getHandler();
                        sendMessage(responseResult, handler);
                    }
                    os.flush();
                    os.close();
                    is.close();
                    responseResult = new ResponseResult();
                    responseResult.setFile(downloadFile);
                    responseResult.setMsg("下载成功");
                    Logger.i("RequestServerGetThread-----Response", "isfile---" + downloadFile.length()
                            + ",path---" + downloadFile.getAbsolutePath());
                } else {
                    String result = EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
                    Gson gson = new Gson();
                    ResultUtil resultUtil = gson.fromJson(result, ResultUtil.class);
                    responseResult = new ResponseResult();
                    responseResult.setJson(new JSONObject(result));
                    responseResult.setMsg(resultUtil.getMsg());
                    Logger.i("RequestServerGetThread-----Response", result);
                }
            } else if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_REQUEST_TIMEOUT) {
                Logger.e("http请求错误代码:" + httpResponse.getStatusLine().getStatusCode(), "HTTP");
                // A 408 is handled as in RequestServerGetThread, but the result is still null
                // here.
                Handler handler = requestParameter.getHandler();
                SessionInfo info = null;
                Object obj = requestParameter.getObject();
                if (obj != null && obj instanceof SessionInfo) {
                    info = (SessionInfo) obj;
                }
                if (info != null) {
                    sendMessage(responseResult, handler, info);
                } else if (obj != null && obj instanceof Long) {
                    sendMessage(responseResult, handler, (Long) obj);
                } else {
                    sendMessage(responseResult, handler);
                }
                return;
            } else {
                // Other statuses are only logged, and the null result is sent from the finally
                // block.
                Logger.e("http请求错误代码:" + httpResponse.getStatusLine().getStatusCode(), "HTTP");
            }

        } catch (ConnectException e) {
            e.printStackTrace();
            Logger.v("tag", "ConnectException");
        } catch (IOException e) {
            Logger.e("网络连接超时", "");
        } catch (Exception e) {
            responseResult = new ResponseResult();
            responseResult.setMsg("NO");
            e.printStackTrace();
        } finally {
            Handler handler = requestParameter.getHandler();
            SessionInfo info = null;
            Object obj = requestParameter.getObject();
            if (obj != null && obj instanceof SessionInfo) {
                info = (SessionInfo) obj;
            }
            if (info != null) {
                sendMessage(responseResult, handler, info);
            } else if (obj != null && obj instanceof Long) {
                sendMessage(responseResult, handler, (Long) obj);
            } else {
                sendMessage(responseResult, handler);
            }
            Logger.e("服务器请求结束:", System.currentTimeMillis() + "");
        }
        Logger.i("RequestServerGetThread1", (System.currentTimeMillis() - starttime));

    }

    public static void RequestServerPutThreadURL(final RequestParameter requestParameter, final Context context,
                                                 final int currClueInfoListId) {
        // Threaded upload that tags a successful result with currClueInfoListId through
        // setCurrentClueAttachmentId. Unlike RequestServerPutThread with an id, failures go
        // through the plain overload and carry no id. A malformed URL or an IO failure also shows
        // a short Toast on the main thread using context.
        new Thread() {
            public void run() {
                String path =
                        RequestPathFactory.getRequestGetPath(
                                RequestPathFactory.getRequestPostPath(requestParameter.getPath()),
                                requestParameter.getMap());
                ResponseResult responseResult = null;
                try {
                    Log.e("网络请求url: ", path);
                    URL url = new URL(path);
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    conn.setDoInput(true);
                    conn.setDoOutput(true);
                    conn.setUseCaches(false);
                    conn.setRequestMethod("PUT");

                    conn.setRequestProperty("connection", "Keep-Alive");
                    conn.setRequestProperty("user-agent",
                            "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
                    conn.setRequestProperty("Charsert", "UTF-8");
                    conn.setRequestProperty("Content-Type", "application/octet-stream");

                    DataOutputStream out = new DataOutputStream(conn.getOutputStream());
                    File file = requestParameter.getFile();
                    DataInputStream in = new DataInputStream(new FileInputStream(file));
                    int bytes = 0;
                    byte[] bufferOut = new byte[1024];
                    while ((bytes = in.read(bufferOut)) != -1) {
                        out.write(bufferOut, 0, bytes);
                    }
                    out.flush();
                    in.close();
                    out.close();

                    // 返回流
                    InputStream is = conn.getInputStream();
                    InputStreamReader read = new InputStreamReader(is);
                    BufferedReader br = new BufferedReader(read);
                    String msg = br.readLine();
                    responseResult = manageResult(msg);
                    // If manageResult threw, this line is skipped, and the RuntimeException catch
                    // sends "NO" without the id.
                    responseResult.setCurrentClueAttachmentId(currClueInfoListId);
                } catch (MalformedURLException e) {
                    // Toast 只能在主线程显示
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "网络超时", Toast.LENGTH_SHORT).show();
                        }
                    });
                    // The Toast is only queued on the main Looper; the "NO" result is built and
                    // sent from this thread without waiting for it.
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } catch (IOException e) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(context, "IOException", Toast.LENGTH_SHORT).show();
                        }
                    });
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } catch (RuntimeException e) {
                    responseResult = new ResponseResult();
                    responseResult.setMsg("NO");
                    e.printStackTrace();
                } finally {
                    // Plain overload: the parameter's object is never attached, and neither is the
                    // id.
                    Handler handler = requestParameter.getHandler();
                    sendMessage(responseResult, handler);
                }
            }

        }.start();
    }
}
