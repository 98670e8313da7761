/*
 * Declares the multipart upload call that ApiClient.create turns into a Retrofit service. Its path
 * is relative to the base address.
 */
package com.talvabex.services;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.Part;

/**
 * Uploads a file to the server's store: the kind of upload (e.g. "resume-uploads"), the name to
 * store it under, and the file itself (part "file").
 */
public interface UploadService {
    /**
     * The annotation gives the file part no name, so the MultipartBody.Part passed in must be
     * built with the name "file".
     */
    @Multipart
    @POST("resume/upload")
    Call<ResponseBody> upload(@Part("upload_type") RequestBody uploadType,
                              @Part("file_name") RequestBody fileName,
                              @Part MultipartBody.Part file);
}
