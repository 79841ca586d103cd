// Stand-in for xUtils 2's RequestParams: query parameters (added to the URL), body parameters
// (sent form-urlencoded, or as multipart/form-data when a file is among them) or a body entity.
package com.lidroid.xutils.http;

import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RequestParams {
    private final List<NameValuePair> query = new ArrayList<NameValuePair>();
    private final List<NameValuePair> body = new ArrayList<NameValuePair>();
    private final Map<String, File> files = new LinkedHashMap<String, File>();
    private HttpEntity bodyEntity;
    private String contentType;

    public void addQueryStringParameter(String name, String value) {
        query.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(String name, String value) {
        body.add(new BasicNameValuePair(name, value));
    }

    public void addBodyParameter(NameValuePair pair) {
        body.add(pair);
    }

    public void addBodyParameter(String name, File file) {
        files.put(name, file);
    }

    public void setBodyEntity(HttpEntity bodyEntity) {
        this.bodyEntity = bodyEntity;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /** Used by HttpUtils: url with the query parameters appended. */
    public String buildUrl(String url) throws IOException {
        return query.isEmpty() ? url : url + (url.contains("?") ? "&" : "?") + encode(query);
    }

    /** Used by HttpUtils: sets the content type and writes the body, if there is one. */
    public void writeBody(HttpURLConnection conn) throws IOException {
        if (bodyEntity == null && body.isEmpty() && files.isEmpty()) {
            return;
        }
        String boundary = "----xutils" + System.nanoTime();
        String type = contentType != null ? contentType
                : bodyEntity != null ? (bodyEntity.getContentType() == null ? null : bodyEntity.getContentType().getValue())
                : !files.isEmpty() ? "multipart/form-data; boundary=" + boundary
                : "application/x-www-form-urlencoded; charset=UTF-8";
        if (type != null) {
            conn.setRequestProperty("Content-Type", type);
        }
        conn.setDoOutput(true);
        OutputStream out = conn.getOutputStream();
        try {
            if (bodyEntity != null) {
                bodyEntity.writeTo(out);
            } else if (files.isEmpty()) {
                out.write(encode(body).getBytes("UTF-8"));
            } else {
                for (NameValuePair p : body) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + p.getName()
                            + "\"\r\nContent-Type: text/plain; charset=UTF-8\r\n\r\n"
                            + (p.getValue() == null ? "" : p.getValue()) + "\r\n").getBytes("UTF-8"));
                }
                for (Map.Entry<String, File> f : files.entrySet()) {
                    out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + f.getKey()
                            + "\"; filename=\"" + f.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    InputStream in = new FileInputStream(f.getValue());
                    try {
                        byte[] buf = new byte[8192];
                        for (int n; (n = in.read(buf)) != -1; ) {
                            out.write(buf, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
            }
        } finally {
            out.close();
        }
    }

    private static String encode(List<NameValuePair> pairs) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValuePair p : pairs) {
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
                    .append(p.getValue() == null ? "" : URLEncoder.encode(p.getValue(), "UTF-8"));
        }
        return sb.toString();
    }
}
