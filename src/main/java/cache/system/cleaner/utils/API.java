/*
 * Sends feedback to a remote service and fetches a version document over HTTP. Both go through one
 * private helper that encodes the parameters, runs a blocking request and returns the body as
 * text. The public methods swallow every failure and return a neutral value instead: false for the
 * feedback and an empty string for the version. Each request builds its own HTTP client and shuts
 * it down, so no connection state is kept between calls.
 */
package cache.system.cleaner.utils;

import android.content.Context;
import android.os.StrictMode;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;

public class API {
    private static final String SERVER_ADDRESS_PROD = "prod.server.example";
    private static final int SOUNDS_COUNT = 50;

    public API(Context context) {
    }

    /**
     * Returns true only when the server answers with a 2xx status and a non-empty body; a network
     * error, an error status or an empty reply all give false.
     */
    public boolean sendMessage(String email, String name, String message){
        boolean result = false;
        // A LinkedHashMap keeps insertion order, so the form fields are sent in the order they are
        // put here.
        Map<String, Object> params = new LinkedHashMap<String, Object>();
        String deviceID = "";
        params.put("udid", deviceID);
        params.put("email", email);
        params.put("name", name);
        params.put("os", "Android");
        params.put("body", message);
        try {
            String request = sendRequest("https://feedback.service.example:2000/fwar/api/feedbacks/send", params, "post");
            if(!TextUtils.isEmpty(request)){
                result = true;
            }
        }catch (Exception e){
        }
        return result;
    }

    /**
     * Parameters are joined as key=value pairs separated by '&', with each key and value
     * URL-encoded as UTF-8; for example, email "a b" and name "x" give "email=a+b&name=x". For
     * POST the string becomes the body; for GET it is appended after '?'. A null map sends no
     * parameters.
     */
    private String sendRequest(String url, Map<String, Object> params, String method) throws Exception {
        StringBuilder sb = new StringBuilder();
        String postData = "";
        if (params != null) {
            if (method.toLowerCase().equals("post")) {
                for (Map.Entry<String, Object> param : params.entrySet()) {
                    if (postData.length() != 0) postData += '&';
                    postData += URLEncoder.encode(param.getKey(), "UTF-8");
                    postData += '=';
                    postData += URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
                }
            }
            if (method.toLowerCase().equals("get")) {
                if (!params.isEmpty()) {
                    for (Map.Entry<String, Object> param : params.entrySet()) {
                        if (postData.length() != 0) postData += '&';
                        postData += URLEncoder.encode(param.getKey(), "UTF-8");
                        postData += '=';
                        postData += URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8");
                    }
                }
                if (postData.length() != 0) {
                    url += '?';
                    url += postData;
                }
            }
        }
        // The thread policy is set to permit all, so StrictMode does not reject the blocking
        // network call if this runs on the main thread; the policy stays set on this thread
        // afterwards.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        HttpClient httpclient = new DefaultHttpClient();
        HttpResponse response = null;
        if (method.toLowerCase().equals("post")) {
            HttpPost httppost = new HttpPost(url);
            httppost.setHeader("Content-Type", "application/x-www-form-urlencoded");
            httppost.setHeader("Accept", "application/json");
            StringEntity se = new StringEntity(postData, "UTF-8");
            se.setContentType("application/json");
            httppost.setEntity(se);
            response = httpclient.execute(httppost);
        } else if (method.toLowerCase().equals("get")) {
            HttpGet httpget = new HttpGet(url);
            response = httpclient.execute(httpget);
        }
        BufferedReader rd = new BufferedReader(new InputStreamReader(response.getEntity().getContent()), 65728);
        String line;
        try {
            // An error page is no answer: the caller sees the failure
            if (response.getStatusLine().getStatusCode() / 100 != 2) {
                throw new IOException(response.getStatusLine().toString());
            }
            // Lines are appended without separators, so line breaks in the reply are dropped.
            while ((line = rd.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            // Runs both on success and after the status error, so the stream is closed and the
            // client's connections are released either way.
            rd.close();
            httpclient.getConnectionManager().shutdown();
        }
        return sb.toString();
    }

    /**
     * Returns the raw body of the version document, or an empty string when the request fails for
     * any reason; callers parse it themselves.
     */
    public String getVersion(){
        String version = "";
        try {
            version = sendRequest("http://apps.service.example/apps/mobicleaner.json", null, "get");
        }catch (Exception e){
        }
        return version;
    }




}
