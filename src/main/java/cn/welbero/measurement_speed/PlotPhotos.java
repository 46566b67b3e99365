/*
 * Turns a list of picked photo paths into server image paths and attaches them to a plot. attach
 * calls upload, which walks the list recursively with one request at a time. A local file is sent
 * to uploadImage and its returned server path is kept; any other string is kept as it is. Each
 * step passes the joined result so far on to the next, and when the list runs out the Uploaded
 * callback gets the comma-joined string, which attach then sends with setFarmImage.
 */
package cn.welbero.measurement_speed;

import java.io.File;
import java.util.List;

import api.MeasureApi;
import cn.welbero.measurement_speed.util.ApiSetGroupByFarm;
import cn.welbero.measurement_speed.util.ApiSetImage;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The photos picked for a plot: each local file is uploaded (setImage), a path that is no local file is taken as an
 * image already on the server, and the server paths, joined by commas, go to the plot.
 */
public final class PlotPhotos {

    /**
     * Called once, after every path has been handled.
     */
    public interface Uploaded {
        void onUploaded(String photos);
    }

    private PlotPhotos() {
    }

    /** Uploads the photos, then sets them as the photos of the plot farmId. */
    public static void attach(final String apiToken, final String farmId, List<String> paths) {
        // Nothing at all is sent for a null or empty list.
        if (paths == null || paths.isEmpty()) {
            return;
        }
        upload(apiToken, paths, new Uploaded() {
            @Override
            public void onUploaded(String photos) {
                // Runs even when every upload failed, in which case photos is an empty string.
                api().setFarmImage(apiToken, farmId, photos).enqueue(new Callback<ApiSetGroupByFarm>() {
                    @Override
                    public void onResponse(Call<ApiSetGroupByFarm> call, Response<ApiSetGroupByFarm> response) {
                    }

                    @Override
                    public void onFailure(Call<ApiSetGroupByFarm> call, Throwable t) {
                    }
                });
            }
        });
    }

    /** Uploads the paths one after the other and answers their server paths, in order, joined by commas. */
    public static void upload(String apiToken, List<String> paths, Uploaded done) {
        upload(apiToken, paths, "", done);
    }

    private static void upload(final String apiToken, List<String> paths, final String photos, final Uploaded done) {
        if (paths.isEmpty()) {
            done.onUploaded(photos);
            return;
        }
        // subList is a view over the caller's list, so that list must not change structurally
        // until done has been called.
        final List<String> rest = paths.subList(1, paths.size());
        File file = new File(paths.get(0));
        if (!file.isFile()) {
            // A path that is not a local file, such as "img/b.jpg", is passed through unchanged.
            upload(apiToken, rest, join(photos, paths.get(0)), done);
            return;
        }
        MultipartBody.Part token = MultipartBody.Part.createFormData("api_token", apiToken);
        RequestBody requestBody = RequestBody.create(MediaType.parse("multipart/form-data"), file);
        MultipartBody.Part body = MultipartBody.Part.createFormData("image", file.getName(), requestBody);
        api().uploadImage(token, body).enqueue(new Callback<ApiSetImage>() {
            @Override
            public void onResponse(Call<ApiSetImage> call, Response<ApiSetImage> response) {
                // a photo the server refused is left out, the others go on
                if (response.body() != null && "1".equals(response.body().getCode())) {
                    // Example: "/sdcard/a.jpg" uploads and returns "x.jpg", "img/b.jpg" is passed
                    // through, and a refused third file is dropped, giving "x.jpg,img/b.jpg".
                    upload(apiToken, rest, join(photos, response.body().getData().getImage()), done);
                } else {
                    upload(apiToken, rest, photos, done);
                }
            }

            @Override
            public void onFailure(Call<ApiSetImage> call, Throwable t) {
                // A network failure is treated like a refusal: that photo is skipped and the chain
                // goes on, so done is still called.
                upload(apiToken, rest, photos, done);
            }
        });
    }

    private static String join(String photos, String path) {
        // The first path starts the string without a leading comma.
        return photos.isEmpty() ? path : photos + "," + path;
    }

    /**
     * Builds a new Retrofit client on each call.
     */
    private static MeasureApi api() {
        return new Retrofit.Builder()
                .baseUrl("https://server.example")
                .addConverterFactory(GsonConverterFactory.create())
                .build().create(MeasureApi.class);
    }
}
