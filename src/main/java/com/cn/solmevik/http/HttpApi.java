/*
 * Static helpers that send one HTTP request with Apache HttpClient and return the response body as
 * a string. Every method builds its own DefaultHttpClient, runs a single GET or POST, and reads
 * the body through MyUtils.getBytes only on status 200. It shuts the client's connection manager
 * down in finally. Any other status is thrown as an IllegalStateException and caught in the same
 * method, like any exception inside the try. Callers therefore get null instead of an exception
 * and must check for it.
 */
package com.cn.solmevik.http;

import com.cn.solmevik.utils.MyUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;

/**
 * 网络请求工具
 */
public class HttpApi {
    /**
     * 使用HttpClient访问网络，get方式发送和接收数据
     */
    public static String sendDataByHttpClientGet(String path) {
        String httpString = null;
        // A new client is built per call, so no connections or cookies are shared between
        // requests; it is shut down when the call ends.
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            HttpGet httpGet = new HttpGet(path);
            HttpResponse response = client.execute(httpGet);
            // Only 200 counts as success; any other status, including other 2xx codes, goes to the
            // throw.
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // getEntity()方法返回HttpEntity，通过调用getContent()就可以得到InputStream了。
                InputStream is = response.getEntity().getContent();
                // 对InputStream流进行获取数据
                httpString = MyUtils.getBytes(is);
            } else {
                // Thrown only to reach the catch below, which prints it and leaves httpString
                // null.
                throw new IllegalStateException("服务器状态异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return httpString;
    }

    /**
     * 使用HttpClient访问网络，把URL地址中的参数也一起传送出去get方式
     * map 封装将要接收的参数和相对应的data
     */
    public static String sendDataByHttpClientGet(String path,
                                                 HashMap<String, String> map) {
        // 使用NameValuePair键值对集合封装参数
        List<NameValuePair> pairs = new ArrayList<NameValuePair>();
        // The map is read before the try, so a null map throws NullPointerException to the caller
        // here, unlike the POST overload with a map.
        Set<Map.Entry<String, String>> entrySet = map.entrySet();
        Iterator<Map.Entry<String, String>> it = entrySet.iterator();
        while (it.hasNext()) {
            Map.Entry<String, String> entry = it.next();
            pairs.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        // 解决中文乱码问题
        String query = URLEncodedUtils.format(pairs, "UTF-8");
        // 定义存放服务器返回get数据的字符串
        String httpString = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // The query is appended after a literal "?", so a map {cid=2} gives path?cid=2 and an
            // empty map gives a URL ending in "?"; a path that already has a query would get a
            // second "?".
            HttpGet httpGet = new HttpGet(path + "?" + query);
            HttpResponse response = client.execute(httpGet);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                // getEntity()方法返回HttpEntity，通过调用getContent()就可以得到InputStream了。
                InputStream is = response.getEntity().getContent();
                // 对InputStream流进行获取数据
                httpString = MyUtils.getBytes(is);
            } else {
                throw new IllegalStateException("服务器状态异常");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return httpString;
    }

    /**
     * 使用HttpClient访问网络，post方式发送和接收数据,参数使用NameValuePair封装
     */
    public static String sendDataByHttpClientPost(String path,
                                                  Map<String, String> map) {
        String httpString = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            client.getCookieStore();
            HttpPost httpPost = new HttpPost(path);
            List<NameValuePair> pairs = new ArrayList<NameValuePair>();
            // An empty map sends a POST with no entity at all instead of an empty form. A null map
            // throws inside the try, and the method returns null.
            if (!map.isEmpty()) {
                Set<Map.Entry<String, String>> entrySet = map.entrySet();
                Iterator<Map.Entry<String, String>> it = entrySet.iterator();
                while (it.hasNext()) {
                    Map.Entry<String, String> entry = it.next();
                    pairs.add(new BasicNameValuePair(entry.getKey(), entry
                            .getValue()));
                }
                // 设置编码格式为UTF-8,兼容中文字符
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(pairs,
                        "utf-8");
                // 设置 post的参数
                httpPost.setEntity(entity);
            }
            HttpResponse response = client.execute(httpPost);
            // Read once: checked here and reported by the non-200 branch.
            int statusCode = response.getStatusLine().getStatusCode();
            // statusCode is read once and used both for this check and in the exception message.
            if (statusCode == HttpStatus.SC_OK) {
                // getEntity()方法返回HttpEntity，通过调用getContent()就可以得到InputStream了。
                InputStream is = response.getEntity().getContent();
                // 对InputStream流进行获取数据
                httpString = MyUtils.getBytes(is);
                // Prints the whole body to standard output on every successful POST.
                System.out.println("httpString:" + httpString);
            } else {
                throw new IllegalStateException("服务器状态异常,code:" + statusCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return httpString;
    }


    /**
     * 使用HttpClient访问网络，post方式发送和接收数据,不带参数
     */
    public static String sendDataByHttpClientPost(String path) {
        String httpString = null;
        DefaultHttpClient client = new DefaultHttpClient();
        try {
            // Behaves like the map overload given an empty map: the POST carries no entity.
            HttpPost httpPost = new HttpPost(path);

            HttpResponse response = client.execute(httpPost);
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == HttpStatus.SC_OK) {
                // getEntity()方法返回HttpEntity，通过调用getContent()就可以得到InputStream了。
                InputStream is = response.getEntity().getContent();
                // 对InputStream流进行获取数据
                httpString = MyUtils.getBytes(is);
                System.out.println("httpString:" + httpString);
            } else {
                throw new IllegalStateException("服务器状态异常,code:" + statusCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            client.getConnectionManager().shutdown();
        }
        return httpString;
    }
}
