/*
 * Sends images and web links to a WeChat chat through the WeChat OpenSDK. Each share creates an
 * IWXAPI for the given app id, wraps the content in a WXMediaMessage with a thumbnail, and sends a
 * SendMessageToWX request to the session scene. compressToBytes produces the thumbnail bytes for
 * the two image shares.
 */
package app.platform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;

public class WeChatShare {
    /**
     * 图片转成PNG字节数组
     */
    public static byte[] compressToBytes(Bitmap bitmap, boolean shouldRecycleRaw) {
        // The bitmap is encoded before any recycle, so its pixels are still valid when read. With
        // shouldRecycleRaw true, the caller must not use the bitmap afterwards.
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, output);
        if (shouldRecycleRaw) {
            bitmap.recycle();
        }
        byte[] img = output.toByteArray();
        try {
            output.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return img;
    }
    /**
     * 分享资源图片
     */
    public static void shareResourceToWeChat(Context context, String wxAppId, int resourceId) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId, true);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), resourceId);
        // The image object is built from the full bitmap here, before that bitmap is recycled
        // below.
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // The thumbnail is always 120 by 120, so a non-square image is stretched.
        Bitmap thumbBmp = Bitmap.createScaledBitmap(bitmap, 120, 120, true);
        // createScaledBitmap can return the source itself when no scaling is needed. Recycling it
        // then would also recycle the thumbnail before it is encoded.
        if (thumbBmp != bitmap) {
            bitmap.recycle();
        }
        msg.thumbData = compressToBytes(thumbBmp, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The transaction id is the current time in milliseconds, so two requests get the same id
        // only if they are sent in the same millisecond.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
    /**
     * 分享bitmap图片
     */
    public static void shareBitmapToWeChat(Context context, String wxAppId, Bitmap bitmap) {
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId, true);
        WXImageObject imgObj = new WXImageObject(bitmap);
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = imgObj;
        // Passing false leaves the thumbnail unrecycled. When no scaling was needed, the thumbnail
        // is the caller's own bitmap, and this keeps it usable.
        msg.thumbData = compressToBytes(Bitmap.createScaledBitmap(bitmap, 120, 120, true), false);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }
    //分享URL网页内文字《包括分享文字》到微信
    public static void shareWebpageToWeChat(Context context,String wxAppId,String url ,String title,String text,Bitmap img){
        IWXAPI api = WXAPIFactory.createWXAPI(context, wxAppId);
        // When WeChat is not installed, the method returns without sending anything and without
        // telling the caller.
        if (!api.isWXAppInstalled()) {
            return ;
        }
        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = text;
        msg.setThumbImage(img);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unlike the image shares, every webpage request uses the same fixed transaction string.
        req.transaction = "webpage";
        req.message = msg;
        //调用api接口，发送数据到微信
        req.scene =  SendMessageToWX.Req.WXSceneSession ;
        api.sendReq(req);
    }
}
