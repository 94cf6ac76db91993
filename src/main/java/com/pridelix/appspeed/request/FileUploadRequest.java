/*
 * Uploads one file as a multipart POST to the url given through setUrl. Text parts carry the
 * codec, the app and SDK package names, the user id, the device id and a fixed type, and the
 * Volley future goes to handleResponse. The class keeps its own url and request fields, and it
 * neither calls a base execute() nor adds signed params. File, app info and device info must all
 * be set first, or the exception is printed and nothing is queued.
 */
package com.pridelix.appspeed.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.RequestFuture;
import com.pridelix.appspeed.model.DeviceInfo;
import com.pridelix.appspeed.model.PathConfig;
import com.pridelix.appspeed.ott.callback.BaseResponseHandler;
import com.pridelix.appspeed.ott.request.MultipartRequest;
import com.pridelix.appspeed.ott.request.VolleyQueue;
import com.pridelix.appspeed.task.NetworkTask;

import java.io.File;

public class FileUploadRequest extends BaseResponseHandler {

    private PathConfig appInfo;
    private DeviceInfo deviceInfo;
    private String url;
    private File file;
    private MultipartRequest request;

    public FileUploadRequest(NetworkTask task) {
        super(task);
    }

    @Override
    public void setUrl(String url) {
        this.url = url;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public void setDeviceInfo(DeviceInfo deviceInfo) {
        this.deviceInfo = deviceInfo;
    }

    public void setAppInfo(PathConfig appInfo) {
        this.appInfo = appInfo;
    }

    public void execute() {
        RequestQueue queue = VolleyQueue.getInitialisedQueue();

        try {
            RequestFuture<NetworkResponse> future = RequestFuture.newFuture();
            request = new MultipartRequest(Request.Method.POST, url, future, future);
            // The part is named after the file's name and refers to its path.
            request.addFilePart(file.getName(), file.getPath());

            request.addTextPart("codec", "gzip");
            request.addTextPart("appPackageName", appInfo.getPackageName());
            request.addTextPart("packageName", "com.pridelix.appspeed");
            // userId is inherited from BaseResponseHandler.
            request.addTextPart("userId", userId);
            request.addTextPart("mac", deviceInfo.getDeviceId());
            request.addTextPart("type", "app-speed");

            queue.add(request);
            handleResponse(future);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
