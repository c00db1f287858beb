/*
 * Uploads one file plus text fields as a multipart/form-data POST over HttpURLConnection and
 * returns the response body as a UTF-8 string wrapped in Response. The target URL first goes
 * through VolleyUtil.rewriteUrl, so the galrotix.server property redirects uploads too. Any
 * IOException is rethrown as SystemException.
 */
package com.galrotix.https.internet;

import com.galrotix.https.VolleyUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * multipart/form-data 上传文件
 */
public class HttpClient {

    /**
     * Built once when the class loads, so every upload in the process uses the same boundary.
     */
    private static final String BOUNDARY = "----galrotix" + System.currentTimeMillis();

    public Response multPartURL(String fileField, String url, PostParameter[] params, File file) throws SystemException {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(VolleyUtil.rewriteUrl(url)).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
            DataOutputStream out = new DataOutputStream(connection.getOutputStream());
            for (PostParameter param : params) {
                // Each field becomes its own part: boundary line, name header, blank line, value,
                // then CRLF.
                out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + param.getName()
                        + "\"\r\n\r\n" + param.getValue() + "\r\n").getBytes("UTF-8"));
            }
            out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
                    + "\"; filename=\"" + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
            // The whole file is read into memory before it is written.
            out.write(com.google.common.io.Files.toByteArray(file));
            // The closing boundary carries the two trailing dashes that end the body.
            out.write(("\r\n--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
            out.close();
            // For status 400 and above the error stream is read, so the body of a failed request
            // is still returned as text instead of throwing.
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int read;
            while ((read = in.read(buffer)) != -1) {
                body.write(buffer, 0, read);
            }
            in.close();
            connection.disconnect();
            return new Response(body.toString("UTF-8"));
        } catch (IOException e) {
            throw new SystemException(e.getMessage(), e);
        }
    }
}
