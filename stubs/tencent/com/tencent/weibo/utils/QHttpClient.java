package com.tencent.weibo.utils;

import com.dradenix.mjweather.olympic.util.http.HttpUtil;

import java.io.File;
import java.io.FileInputStream;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Stand-in for the Tencent Weibo SDK's HTTP client (not Tencent's SDK; written from the app's
 * calls). It sends the sign-in and API requests through the app's HttpUtil, so the setting that
 * points HttpUtil at the server stand-in (stubs/server, paths /tencent/...) applies here too.
 * After shutdownConnection() it sends nothing more.
 */
public class QHttpClient
{
    /** The sign-in service's host; its paths start with /tencent. */
    public static final String HOST = "tencent.api.example/tencent";

    private boolean mShutdown;

    /** GETs path with the parameters, URL-encoded; returns the body. */
    public String httpGet(String path, Map<String, String> params) throws Exception
    {
        check();
        StringBuilder query = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet())
        {
            query.append(query.length() == 0 ? "?" : "&").append(e.getKey()).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return HttpUtil.doGet(HOST, path + query).mEntity;
    }

    /** POSTs the parameters and the file as the multipart field fieldName; returns the body. */
    public String httpPostFile(String path, Map<String, String> params, String fieldName, String filePath)
            throws Exception
    {
        check();
        File file = new File(filePath);
        byte[] data = new byte[(int) file.length()];
        FileInputStream in = new FileInputStream(file);
        try
        {
            for (int n = 0, r = 0; n < data.length && r >= 0; n += r)
            {
                r = in.read(data, n, data.length - n);
            }
        }
        finally
        {
            in.close();
        }
        return HttpUtil.doPost(HOST + path, params, file.getName(), fieldName, data).mEntity;
    }

    public void shutdownConnection()
    {
        mShutdown = true;
    }

    private void check()
    {
        if (mShutdown)
        {
            throw new IllegalStateException("connection shut down");
        }
    }
}
