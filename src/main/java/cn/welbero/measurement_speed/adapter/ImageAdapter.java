/*
 * Feeds a banner carousel whose pages are either local images or ads from an ad SDK, all inflated
 * from one banner layout. onBindView first hides the image, the ad container and the platform
 * icon, then shows only the views the page's viewType needs. That first step keeps a recycled
 * holder from showing views left over from a page of another type. The context field is used for
 * inflation and for Glide loads, and the constructor does not take it, so it has to be set before
 * pages are created.
 */
package cn.welbero.measurement_speed.adapter;

import com.bumptech.glide.Glide;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import cn.zalretro.adsuyi.ad.data.ADSuyiNativeExpressAdInfo;
import cn.zalretro.adsuyi.ad.data.ADSuyiNativeFeedAdInfo;
import cn.zalretro.adsuyi.util.ADSuyiAdUtil;
import cn.zalretro.adsuyi.util.ADSuyiViewUtil;
import cn.welbero.measurement_speed.R;
import cn.welbero.measurement_speed.util.DataBean;

import com.youth.banner.adapter.BannerAdapter;


public class ImageAdapter extends BannerAdapter< DataBean, ImageAdapter.ImageHolder> {
    public Context context;

    @Override
    public ImageHolder onCreateHolder(ViewGroup parent, int viewType){
        View view = LayoutInflater.from(context).inflate(R.layout.banner_view, parent, false);
        return new ImageAdapter.ImageHolder(view);
    }

    @Override
    public void onBindView(ImageHolder holder, DataBean data, int position, int size) {

        holder.imageView.setVisibility(View.GONE);
        holder.adContainer.setVisibility(View.GONE);
        holder.platformIconView.setVisibility(View.GONE);
        // 0: local image, 1: native feed ad, 2: native feed video ad, 3: native express ad
        switch (data.viewType){
            case	0:
                holder.imageView.setVisibility(View.VISIBLE);
                holder.imageView.setImageResource(data.imageRes);
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });
                break;
            case	1:
                // Feed ads load their image URL into imageView through Glide, show the platform
                // icon, and pass the page root and imageView to registerViewForInteraction.
                ADSuyiNativeFeedAdInfo nativeFeedAdInfo = (ADSuyiNativeFeedAdInfo) data.getNativeAdInfo();
                holder.imageView.setVisibility(View.VISIBLE);
                holder.platformIconView.setVisibility(View.VISIBLE);
                Glide.with(context).load(nativeFeedAdInfo.getImageUrl()).into(holder.imageView);
                holder.platformIconView.setImageResource(nativeFeedAdInfo.getPlatformIcon());
                nativeFeedAdInfo.registerViewForInteraction((ViewGroup)holder.itemView,holder.imageView);
                break;
            case	2:
                // Video ads put the SDK's media view into adContainer. imageView is loaded from
                // data.imageUrl, but it stays hidden because this case never makes it visible.
                ADSuyiNativeFeedAdInfo nativeFeedVideoAdInfo = (ADSuyiNativeFeedAdInfo) data.getNativeAdInfo();
                holder.adContainer.setVisibility(View.VISIBLE);
                holder.platformIconView.setVisibility(View.VISIBLE);
                View adView = nativeFeedVideoAdInfo.getMediaView(holder.adContainer);
                ADSuyiViewUtil.addAdViewToAdContainer(holder.adContainer,adView);
                holder.platformIconView.setImageResource(nativeFeedVideoAdInfo.getPlatformIcon());
                nativeFeedVideoAdInfo.registerViewForInteraction((ViewGroup)holder.itemView,holder.contentLayout,holder.platformIconView);
                Glide.with(context).load(data.imageUrl).into(holder.imageView);
                nativeFeedVideoAdInfo.registerViewForInteraction((ViewGroup)holder.itemView,holder.imageView);
                break;
            case	3:
                ADSuyiNativeExpressAdInfo nativeExpressAdInfo = (ADSuyiNativeExpressAdInfo) data.getNativeAdInfo();
                holder.adContainer.setVisibility(View.VISIBLE);
                // Rendering runs only when the ad info has not been released; for a released
                // express ad the container is visible but empty.
                if(!ADSuyiAdUtil.adInfoIsRelease(nativeExpressAdInfo)){
                    View expressAdView = nativeExpressAdInfo.getNativeExpressAdView(holder.adContainer);
                    ADSuyiViewUtil.addAdViewToAdContainer(holder.adContainer, expressAdView);
                    nativeExpressAdInfo.render(holder.adContainer);
                }
                break;
        }

    }
    /**
     * Passes null as BannerAdapter's initial data. Being protected, it can only be called from a
     * subclass or from code in this package.
     */
    protected ImageAdapter() {
        super(null);
    }

    public class ImageHolder extends RecyclerView.ViewHolder{
        public RelativeLayout contentLayout;
        public ImageView imageView;
        public FrameLayout adContainer;
        public ImageView platformIconView;
        /**
         * Looks up all four views once per inflated page; contentLayout is used only in the video
         * ad case.
         */
        public ImageHolder(@NonNull View itemView) {
            super(itemView);
            contentLayout = (RelativeLayout) itemView.findViewById(R.id.banner_content_layout);
            imageView = (ImageView) itemView.findViewById(R.id.banner_iv_image);
            adContainer = (FrameLayout) itemView.findViewById(R.id.banner_ad_container);
            platformIconView = (ImageView) itemView.findViewById(R.id.banner_platform_iv);
        }
    }
}
