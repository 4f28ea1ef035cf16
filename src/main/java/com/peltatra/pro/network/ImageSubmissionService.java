/*
 * Uploads one document's file to the server's upload endpoint in the background and reports the
 * outcome to a listener. submitImage starts an AsyncTask whose doInBackground posts the file as
 * multipart form data with OkHttp and keeps the body only from a 201 response. onPostExecute then
 * sends a non-empty body to onSuccess and anything else to onError.
 */
package com.peltatra.pro.network;

import android.content.Context;
import android.os.AsyncTask;

import com.peltatra.pro.Constants;
import com.peltatra.pro.models.Document;
import com.peltatra.pro.utils.RetrofitManager;

import java.io.File;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class ImageSubmissionService {

    /**
     * Every upload is labelled image/png, whatever the file actually holds.
     */
    private static final MediaType MEDIA_TYPE_PNG = MediaType.parse("image/png");
    /**
     * May be null; each callback is guarded, so a null listener just drops results.
     */
    private ImageSubmissionListener listener;

    public ImageSubmissionService(ImageSubmissionListener listener) {
        this.listener = listener;
    }

    public void submitImage(final Context context, final Document objDocument, final int fileType){
        new AsyncTask<String, Void, String>() {
            String responseData;
            @Override
            protected String doInBackground(String... params) {
                try {
                    // An invalid base URL makes HttpUrl.parse return null, and the resulting
                    // exception lands in the catch below.
                    String baseurl = RetrofitManager.getBaseUrl() + Constants.UPLOAD_FILE_URL;
                    HttpUrl.Builder urlBuilder = HttpUrl.parse(baseurl).newBuilder();
                    urlBuilder.addQueryParameter("fileType", ""+ fileType);
                    String url = urlBuilder.build().toString();
                    // A new client is built on every call, so uploads share no connection pool.
                    OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).writeTimeout(10, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
                    RequestBody requestBody = new MultipartBody.Builder()
                            .setType(MultipartBody.FORM)
                            .addFormDataPart("FileName", objDocument.getFilename(),
                                    RequestBody.create(MEDIA_TYPE_PNG, new File(objDocument.getPath())))
                            .build();


                    Request request = new Request.Builder()
                            .url(url)
                            .post(requestBody)
                            .build();


                    // Blocks this worker thread until the response arrives or a timeout throws.
                    Response response = client.newCall(request).execute();
                    // Only a 201 Created response carries the upload result
                    if(response.code()==201){
                        responseData = response.body().string();
                    }

                }catch (Exception e){
                    // This runs on the worker thread; onPostExecute then sees a null result and
                    // calls onError a second time, with null.
                    if(listener!=null){
                        listener.onError(e.getMessage());
                    }
                }
                return responseData;
            }

            @Override
            protected void onPostExecute(String result) {
                if (result!= null && !result.equals("")) {
                    if(listener!=null){
                        listener.onSuccess(result);
                    }
                }else {
                    if(listener!=null){
                        listener.onError(result);
                    }
                }
            }
        }.execute();
    }

    public interface ImageSubmissionListener{
        void onSuccess(String response);
        void onError(String message);
    }
}
