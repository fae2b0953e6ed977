/*
 * Sends HTTP requests through HttpURLConnection and turns reply bodies into ApiResponse objects.
 * GET and DELETE put the key=value string from prepareParam in the query, POST and PUT write it as
 * a UTF-8 body, and uploadFile sends a multipart body through MultipartWriter. Each method except
 * doDelete reads the whole reply into one string, taking it from the error stream when the status
 * is not a success. It then picks a parser by comparing the requested Type: org.json for
 * ApiResponse of JSONObject or JSONArray, Gson for any other type, and Gson into
 * ApiResponse<String> for failure replies. All methods are static, and the only fields are
 * method-name constants.
 */
package com.velnorio.api;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpEngine {

    /**
     * The four verbs passed to setRequestMethod by the methods below.
     */
    private static final String SERVLET_DELETE = "DELETE";
    private static final String SERVLET_GET = "GET";
    private static final String SERVLET_POST = "POST";
    private static final String SERVLET_PUT = "PUT";

    /**
     * Sends a DELETE with params as a query string. The body is never read and nothing is
     * returned, so the outcome shows only in console output; then the connection is released.
     */
    public static void doDelete(String stringUrl, Map<String, String> params) throws IOException {
        // prepareParam returns "" for an empty map, and this check then leaves the URL without a
        // trailing "?".
        String outputParams = prepareParam(params);
        if(outputParams != null && outputParams.trim().length() >= 1){
            stringUrl += "?" + outputParams;
        }
        System.out.println(stringUrl);
        // 创建url资源
        URL url = new URL(stringUrl);
        // 建立http连接
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // 设置允许输出
        conn.setDoOutput(true);
        // 设置传递方式
        conn.setRequestMethod(SERVLET_DELETE);
        conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");
        // 开始连接请求
        conn.connect();

        // 获取服务端的返回结果
        int status = conn.getResponseCode();
        // Only exactly 200 prints the success text; any other code, 204 included, prints the
        // number.
        if (status == HttpURLConnection.HTTP_OK) {
            System.out.println("成功");
        } else {
            System.out.println(conn.getResponseCode());
        }
        // Releases the connection once the status has been read.
        conn.disconnect();
    }


    /**
     * Do get.
     *
     * @param stringUrl the string url
     * @param params    the params
     *
     * @return the parsed response.
     *
     * @throws IOException The Servlet's URL malformat.
     */
    public static ApiResponse<?> doGet(String stringUrl, Map<String, String> params, Type responseType)
            throws IOException, JSONException {
        // A null map leaves the URL as given; a non-null map is appended after "?".
        if (params != null) {
            stringUrl += "?" + prepareParam(params);
        }
        System.out.println(stringUrl);
        // Create url resource.
        URL url = new URL(stringUrl);
        // Create HTTP connection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();

        // Define HTTP Method.
        conn.setRequestMethod(SERVLET_GET);


        conn.setRequestProperty("Content-Type", "text/html; charset=UTF-8");

        // Begin connect.
        conn.connect();

        // Server's feedback.
        int status = conn.getResponseCode();
        BufferedReader reader;
        // Here only 200 counts as success, unlike doPost, doPut and uploadFile, which accept 200
        // to 299; a 204 therefore goes down the error path.
        if (status == HttpURLConnection.HTTP_OK) {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            // errorStream gives an empty stream when the server sent no error body, so the loop
            // below ends at once.
            reader = new BufferedReader(new InputStreamReader(errorStream(conn)));
        }
        String line;
        String response = "";
        // readLine drops line terminators, so a multi-line JSON reply is joined into one line,
        // which still parses.
        while ((line = reader.readLine()) != null) {
            response += line;
        }
        Log.d("Get Response", response);
        Log.d("Get Type", responseType.toString());
        // Close the reader.
        reader.close();
        Gson gson = new Gson();
        if(status == HttpURLConnection.HTTP_OK){
            // TypeToken types compare by structure, so this branch is taken only when the caller
            // passes a type equal to ApiResponse<JSONObject>, such as one built with the same
            // TypeToken.
            if(responseType.equals(new TypeToken<ApiResponse<JSONObject>> (){}.getType())){
                // The reply must hold a boolean "status", an object "message" and an int
                // "error_code"; org.json throws JSONException if any is missing or of the wrong
                // kind, and that exception reaches the caller.
                JSONObject res = new JSONObject(response);
                Boolean s = res.getBoolean("status");
                JSONObject m = res.getJSONObject("message");
                int e = res.getInt("error_code");
                return new ApiResponse<JSONObject>(s, m, e);
            } else if(responseType.equals(new TypeToken<ApiResponse<JSONArray>> (){}.getType())){
                JSONObject res = new JSONObject(response);
                Boolean s = res.getBoolean("status");
                JSONArray m = res.getJSONArray("message");
                int e = res.getInt("error_code");
                return new ApiResponse<JSONArray>(s, m, e);
            } else {
                // Any other requested type is left to Gson, which maps the JSON fields onto it.
                return gson.fromJson(response, responseType);
            }
        } else {

            // A failure reply ignores responseType and is read as ApiResponse<String>; with an
            // empty body Gson returns null.
            return gson.fromJson(response, new TypeToken<ApiResponse<String>>(){}.getType());
        }
    }

    /**
     * Do post.
     *
     * @param stringUrl the string url
     * @param params    the params
     *
     * @return the parsed response.
     *
     * @throws IOException The Servlet's URL malformat.
     */
    public static ApiResponse<?> doPost(String stringUrl, Map<String, String> params, Type responseType) throws IOException, JSONException {
        // Create url resource.
        URL url = new URL(stringUrl);
        // Create HTTP connection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Define HTTP Method.
        conn.setRequestMethod(SERVLET_POST);
        // The body string is built before the connection opens, so an empty map sends an empty
        // body.
        String outputParams = prepareParam(params);

        conn.setDoInput(true);
        // Need to open output channel.
        conn.setDoOutput(true);
        // getOutputStream opens the connection implicitly, so the method and the doOutput flag
        // must be set before this call.
        OutputStream out = conn.getOutputStream();

        // Use UTF-8 format to encoding output message.
        out.write(outputParams.getBytes("utf-8"));

        // Release output resource.
        out.close();

        // Server's feedback.
        boolean successful =
                ((conn.getResponseCode() >= HttpURLConnection.HTTP_OK) && (conn.getResponseCode() < 300));
        // Any 2xx code counts as success here, so the body is read from the input stream only in
        // that range.
        BufferedReader reader;
        if (successful) {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            reader = new BufferedReader(new InputStreamReader(errorStream(conn)));
        }
        String line;
        String response = "";
        while ((line = reader.readLine()) != null) {
            response += line;
        }
        // Close the reader.
        reader.close();
        Log.v("Post Response", response);
        Gson gson = new Gson();
        if(successful){
            // Uses the same dispatch as doGet: org.json for the two JSON message types, Gson
            // otherwise.
            if(responseType.equals(new TypeToken<ApiResponse<JSONObject>> (){}.getType())){
                JSONObject res = new JSONObject(response);
                Boolean s = res.getBoolean("status");
                JSONObject m = res.getJSONObject("message");
                int e = res.getInt("error_code");
                return new ApiResponse<JSONObject>(s, m, e);
            } else if (responseType.equals(new TypeToken<ApiResponse<JSONArray>> (){}.getType())){
                JSONObject res = new JSONObject(response);
                Boolean s = res.getBoolean("status");
                JSONArray m = res.getJSONArray("message");
                int e = res.getInt("error_code");
                return new ApiResponse<JSONArray>(s, m, e);
            } else {
                return gson.fromJson(response, responseType);
            }
        } else {
            // On failure the requested type is replaced, so callers get an ApiResponse<String>
            // whatever they asked for.
            responseType = new TypeToken<ApiResponse<String>> () {}.getType();
            return gson.fromJson(response, responseType);
        }
    }

    /**
     * Works like doPost except for the PUT verb: it writes the UTF-8 key=value body, reads the 2xx
     * or error body and parses it with the same type rules.
     */
    public static ApiResponse<?> doPut(String stringUrl, Map<String, String> params, Type responseType) throws IOException, JSONException {

        // Create url resource.
        URL url = new URL(stringUrl);
        // Create HTTP connection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Define HTTP Method.
        conn.setRequestMethod(SERVLET_PUT);
        String outputParams = prepareParam(params);

        conn.setDoInput(true);
        // Need to open output channel.
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();

        // Use UTF-8 format to encoding output message.
        out.write(outputParams.getBytes("utf-8"));

        // Release output resource.
        out.close();

        // Server's feedback.
        boolean successful =
                ((conn.getResponseCode() >= HttpURLConnection.HTTP_OK) && (conn.getResponseCode() < 300));
        BufferedReader reader;
        if (successful) {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            reader = new BufferedReader(new InputStreamReader(errorStream(conn)));
        }
        String line;
        String response = "";
        while ((line = reader.readLine()) != null) {
            response += line;
        }
        // Close the reader.
        reader.close();
        Log.v("Put Response", response);
        Gson gson = new Gson();
        if(successful){
            // A type equal to ApiResponse<JSONObject> or ApiResponse<JSONArray> is built by hand
            // with org.json; Gson handles every other type.
            if(responseType.equals(new TypeToken<ApiResponse<JSONObject>> (){}.getType())){
                JSONObject res = new JSONObject(response);
                Boolean s = res.getBoolean("status");
                JSONObject m = res.getJSONObject("message");
                int e = res.getInt("error_code");
                return new ApiResponse<JSONObject>(s, m, e);
            } else if (responseType.equals(new TypeToken<ApiResponse<JSONArray>> (){}.getType())){
                JSONObject res = new JSONObject(response);
                Boolean s = res.getBoolean("status");
                JSONArray m = res.getJSONArray("message");
                int e = res.getInt("error_code");
                return new ApiResponse<JSONArray>(s, m, e);
            } else {
                return gson.fromJson(response, responseType);
            }
        } else {
            responseType = new TypeToken<ApiResponse<String>> () {}.getType();
            return gson.fromJson(response, responseType);
        }
    }

    /**
     * The error body; there is no error stream when the reply has no body, which reads as empty.
     */
    private static InputStream errorStream(HttpURLConnection conn) {
        InputStream errorStream = conn.getErrorStream();
        return errorStream != null ? errorStream : new ByteArrayInputStream(new byte[0]);
    }

    /**
     * Prepare param.
     *
     * @param params the params
     *
     * @return the string
     */
    private static String prepareParam(Map<String, String> params) {
        // Pairs are joined in the map's keySet order; for example, a LinkedHashMap holding id=7
        // then t=x yields "id=7&t=x".
        StringBuffer sb = new StringBuffer();
        if (params.isEmpty()) {
            return "";
        } else {
            for (String key : params.keySet()) {
                String value = params.get(key);
                // The buffer is empty only before the first pair, so "&" separates pairs and never
                // leads the string.
                if (sb.length() < 1) {
                    sb.append(key).append("=").append(value);
                } else {
                    sb.append("&").append(key).append("=").append(value);
                }
            }

            return sb.toString();
        }
    }


    /**
     * Posts text fields and files as multipart/form-data and parses the reply with the same status
     * and type rules as doPost, returning it through a single res variable.
     */
    public static ApiResponse uploadFile(String stringUrl, Map<String, String> textParams, Map<String, File> fileParams, Type responseType)
            throws IOException, JSONException {
        // Create url resource.
        URL url = new URL(stringUrl);
        // Create HTTP connection.
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        // Bounds only the connect phase at 5000 ms; this method sets no read timeout.
        conn.setConnectTimeout(5000);
        conn.setDoOutput(true);
        conn.setRequestMethod(SERVLET_POST);
        conn.setUseCaches(false);
        conn.setRequestProperty("Charset", "UTF-8");
        conn.setRequestProperty("User-Agent", "Fiddler");
        // The header names MultipartWriter.BOUNDARY as the part separator for the body the writer
        // calls below produce.
        conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + MultipartWriter.BOUNDARY);

        // Opening the output stream connects; the text fields, then the files, then the closing
        // marker are written through dos in that order.
        OutputStream outputStream = conn.getOutputStream();
        DataOutputStream dos = new DataOutputStream(outputStream);

        // write params
        MultipartWriter.writeParams(textParams, dos);

        // write files
        MultipartWriter.writeFiles(fileParams, dos);

        // send multipart form data necessary after file data...
        MultipartWriter.writeEnd(dos);

        // Closing the stream ends the request body, which must happen before the response code is
        // read below.
        outputStream.close();

        boolean successful =
                ((conn.getResponseCode() >= HttpURLConnection.HTTP_OK) && (conn.getResponseCode() < 300));
        BufferedReader reader;
        if (successful) {
            reader = new BufferedReader(new InputStreamReader(conn.getInputStream()));
        } else {
            reader = new BufferedReader(new InputStreamReader(errorStream(conn)));
        }
        String line;
        String response = "";
        while ((line = reader.readLine()) != null) {
            response += line;
        }
        // Close the reader.
        reader.close();
        Log.v("Put Response", response);
        Gson gson = new Gson();

        // Each branch below assigns res, and failure replies again become ApiResponse<String>.
        ApiResponse<?> res ;
        if(successful){
            if(responseType.equals(new TypeToken<ApiResponse<JSONObject>> (){}.getType())){
                JSONObject r = new JSONObject(response);
                Boolean s = r.getBoolean("status");
                JSONObject m = r.getJSONObject("message");
                int e = r.getInt("error_code");
                res = new ApiResponse<JSONObject>(s, m, e);
            } else if (responseType.equals(new TypeToken<ApiResponse<JSONArray>> (){}.getType())){
                JSONObject r = new JSONObject(response);
                Boolean s = r.getBoolean("status");
                JSONArray m = r.getJSONArray("message");
                int e = r.getInt("error_code");
                res = new ApiResponse<JSONArray>(s, m, e);
            } else {
                res = gson.fromJson(response, responseType);
            }
        } else {
            responseType = new TypeToken<ApiResponse<String>> () {}.getType();
            res = gson.fromJson(response, responseType);
        }
        // Returned raw; callers cast according to the type they passed, or to ApiResponse<String>
        // after a failure.
        return res;
    }
}
