/*
 * Handles the QR code response for one deal. On success it has Glide load the image at baseUrl
 * plus the returned path, circle-cropped, into the given ImageView. QrCodeImageListener is
 * attached so that failed image loads can retry. The deal id and the view are kept so the listener
 * can issue the same request again.
 */
package cn.welbero.measurement_speed;

import android.widget.ImageView;

import cn.welbero.measurement_speed.util.ApiGetQRCode;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import com.bumptech.glide.load.resource.bitmap.CircleCrop;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class QrCodeCallback implements Callback<ApiGetQRCode> {
    public final DealListActivity activity;
    public final String dealId;
    public final ImageView imageView;

    public QrCodeCallback(DealListActivity activity,String dealId,ImageView imageView){
        this.activity = activity;
        this.dealId = dealId;
        this.imageView = imageView;
    }

    @Override
    public void onResponse(Call<ApiGetQRCode> call, Response<ApiGetQRCode> response) {
        // A null body, a code other than 1 and a network failure all leave the view unchanged.
        if (response.body() != null && response.body().getCode() == 1){
            // 加载图片并设置图片请求监听器
            Glide.with(activity).load(DealListActivity.getBaseUrl(activity)+"/"+response.body().getData().getImage())
                    .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                    .placeholder(R.drawable.error_tips).error(R.drawable.error_tips).fallback(R.drawable.error_tips)
                    .listener(new QrCodeImageListener(QrCodeCallback.this)).into(imageView);
        }
    }

    @Override
    public void onFailure(Call<ApiGetQRCode> call, Throwable t) {

    }
}
