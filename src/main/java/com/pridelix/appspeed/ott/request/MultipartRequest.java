/*
 * A Volley request that builds a multipart/form-data body in memory from text fields and from
 * files named by path, and hands the raw NetworkResponse to a listener. Callers chain addTextPart
 * and addFilePart. When Volley asks for the body, getBody writes every text part, then every file
 * part, then the closing delimiter, all using a boundary fixed at construction. Headers, the
 * single 5-second attempt and disabled caching match the form request.
 */
package com.pridelix.appspeed.ott.request;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request {

    private Response.Listener<NetworkResponse> listener = null;
    private Map<String, FormPart> textParts = null;
    private Map<String, String> headers = null;
    /**
     * Maps each form field name to a file system path. A file is opened only when the body is
     * built, not when it is added.
     */
    private Map<String, String> filePaths = null;

    private int boundaryId;
    private String boundary;

    public MultipartRequest(int method, String url,
                            Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(method, url, errorListener);

        setRetryPolicy(new DefaultRetryPolicy(5000, 0, 1.0f));

        setShouldCache(false);

        this.listener = listener;

        // 初始化文件路径和请求参数
        textParts = new HashMap<>();
        filePaths = new HashMap<>();
        headers = new HashMap<>();

        // initialize boundaryId, generated via timestamp.
        boundaryId = (int) (System.currentTimeMillis() / 1000);
        // The boundary is stored as the delimiter line with its two leading dashes, while the
        // Content-Type header carries the bare id. Example: id 12345 gives header boundary=12345
        // and part lines "--12345".
        boundary = "--" + boundaryId;
    }

    public String getCharset() {
        return "utf-8";
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverToListener((NetworkResponse) response);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        headers.put("Connection", "close");
        headers.put("X-BAN-REQ", "wspx");
        headers.put("User-Agent", System.getProperty("http.agent"));
        return headers;
    }

    @Override
    public RetryPolicy getRetryPolicy() {
        return new DefaultRetryPolicy(5000, 0, 1.0f);
    }

    @Override
    public String getBodyContentType() {
        return String.format("multipart/form-data; charset=%s; boundary=%s",
                getCharset(), getBoundaryId());
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverToListener(NetworkResponse response) {
        if (listener != null) {
            listener.onResponse(response);
        }
    }

    public String getBoundary() {
        return boundary;
    }

    public int getBoundaryId() {
        return boundaryId;
    }

    public MultipartRequest addTextPart(String key, String value) {
        textParts.put(key, new FormPart("text/plain", value));
        return this;
    }

    public MultipartRequest addFilePart(String key, String value) {
        filePaths.put(key, value);
        return this;
    }

    public Map<String, FormPart> getTextParts() {
        return textParts;
    }

    public Map<String, String> getFilePaths() {
        return filePaths;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        byte[] body;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(bos);
        try {
            writeParts(dos);
            body = bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
            // Any IOException, such as a missing file, a directory or a read error, drops the
            // whole multipart body. Request.getBody is used instead, and it builds a body from
            // getParams; with no getParams override here, that yields no body.
            body = super.getBody();
        }
        return body;
    }

    private void writeParts(DataOutputStream dos) throws IOException {
        Map<String, FormPart> txtParts = getTextParts();
        Map<String, String> fileParts = getFilePaths();

        // The maps are HashMaps, so the order of parts is unspecified and may differ from the
        // order they were added.
        for (Map.Entry<String, FormPart> entry : txtParts.entrySet()) {
            FormPart part = entry.getValue();
            writeTextPart(dos, entry.getKey(), part);
        }

        for (Map.Entry<String, String> entry : fileParts.entrySet()) {
            File file = new File(entry.getValue());
            // These checks run after the text parts are already written, but a failure still
            // discards everything through getBody's catch.
            if (!file.exists()) {
                throw new IOException(String.format("File not found: %s", file.getAbsolutePath()));
            }
            if (file.isDirectory()) {
                throw new IOException(String.format("File is a directory: %s", file.getAbsolutePath()));
            }
            writeFilePart(dos, entry.getKey(), file);
        }

        // The closing delimiter is the boundary followed by "--", with no blank line before it.
        dos.writeBytes(getBoundary() + "--");
        dos.writeBytes("\r\n");
    }

    private void writeTextPart(DataOutputStream dos, String key, FormPart part) throws IOException {
        dos.writeBytes(getBoundary());
        dos.writeBytes("\r\n");
        // writeBytes keeps only the low byte of each char, so field names and file names must be
        // ASCII to survive intact.
        dos.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"", key));
        dos.writeBytes("\r\n");
        dos.writeBytes("Content-Type: " + part.contentType);
        dos.writeBytes("\r\n");
        dos.writeBytes("\r\n");
        // Unlike the headers, the value is properly encoded as UTF-8.
        dos.write(part.value.getBytes(getCharset()));
        dos.writeBytes("\r\n");
    }

    private void writeFilePart(DataOutputStream dos, String key, File file)
            throws IOException {
        dos.writeBytes(getBoundary());
        dos.writeBytes("\r\n");
        // Only the last path element is sent as the filename.
        dos.writeBytes(String.format("Content-Disposition: form-data; name=\"%s\"; filename=\"%s\"",
                key, file.getName()));
        dos.writeBytes("\r\n");
        dos.writeBytes("Content-Type: application/octet-stream");
        dos.writeBytes("\r\n");
        dos.writeBytes("Content-Transfer-Encoding: binary");
        dos.writeBytes("\r\n");
        dos.writeBytes("\r\n");

        FileInputStream fis = new FileInputStream(file);
        // The file is copied in chunks sized by available() and capped at 1048576 bytes. The loop
        // stops when a read returns 0 or -1, so an empty file writes no content bytes.
        int bytesAvailable = Math.min(fis.available(), 1048576);
        byte[] buffer = new byte[bytesAvailable];
        int bytesRead = fis.read(buffer, 0, bytesAvailable);
        while (bytesRead > 0) {
            dos.write(buffer, 0, bytesAvailable);
            bytesAvailable = Math.min(fis.available(), 1048576);
            bytesRead = fis.read(buffer, 0, bytesAvailable);
        }
        dos.writeBytes("\r\n");

        fis.close();
    }

}
