/*
 * Configures one Umeng share session for WeChat friends and WeChat Moments. Each constructor
 * stores the title, text and link, picks an image and calls init. init registers both WeChat
 * handlers and sets per-platform share contents. share then posts to the chosen platform. Because
 * the service comes from the factory by a fixed descriptor, the content set here applies to that
 * service until something sets it again.
 */
package com.caltatia.ttx.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.caltatia.ttx.R;
import com.umeng.socialize.bean.RequestType;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 友盟分享工具类
 */
public class UMShare {

    private UMSocialService mController;
    private UMImage image;
    private String url;
    private String content;
    private String title;

    public UMShare(Context ctx, String title, String content, String url, Bitmap shareImg) {
        this.title = title;
        this.content = content;
        this.url = url;
        // A missing bitmap falls back to the launcher icon made for sharing, so every share
        // carries an image.
        if(shareImg == null) image = new UMImage(ctx, R.mipmap.ic_launcher_for_share);
        else image = new UMImage(ctx, shareImg);
        init(ctx);
    }

    public UMShare(Context ctx, String title, String content, String url, String shareImgPath) {
        this.title = title;
        this.content = content;
        this.url = url;
        // Same fallback as above, triggered by an empty path instead of a null bitmap.
        if(TextUtils.isEmpty(shareImgPath)) image = new UMImage(ctx, R.mipmap.ic_launcher_for_share);
        else image = new UMImage(ctx, shareImgPath);
        init(ctx);
    }

    public UMShare(Context ctx, String title, String content, String url) {
        this.title = title;
        this.content = content;
        this.url = url;
        image = new UMImage(ctx, R.mipmap.ic_launcher_for_share);
        init(ctx);
    }

    private void init(Context ctx) {
        // The generic link, text and image are set first. addWeChat then adds the
        // platform-specific contents that WeChat uses.
        mController = UMServiceFactory.getUMSocialService("com.umeng.share", RequestType.SOCIAL);
        mController.setAppWebSite(url);
        mController.setShareContent(content);
        if(image != null) mController.setShareMedia(image);
        addWeChat(ctx);
        //设置分享的平台
        mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE);
    }

    /**
     * The listener is empty, so the caller gets no notice of success or failure.
     */
    public void share(Activity ctx, SHARE_MEDIA shareMedia) {
        mController.postShare(ctx, shareMedia, new SocializeListeners.SnsPostListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onComplete(SHARE_MEDIA shareMedia, int i, SocializeEntity socializeEntity) {
            }
        });
    }

   /**
    * Two handlers are registered with the same credentials. setToCircle turns the second one into
    * the Moments target.
    */
   private void addWeChat(Context ctx) {

        // 添加微信平台
        UMWXHandler wxHandler = new UMWXHandler(ctx,ApiKeys.WX_APP_ID,ApiKeys.WX_APP_SECRET);
        wxHandler.addToSocialSDK();

        // 支持微信朋友圈
        UMWXHandler wxCircleHandler = new UMWXHandler(ctx,ApiKeys.WX_APP_ID,ApiKeys.WX_APP_SECRET);
        wxCircleHandler.setToCircle(true);
        wxCircleHandler.addToSocialSDK();

        initWeChatShare();

        initWeChatCircleShare();

   }

    /**
     * 根据不同的平台设置不同的分享内容</br>
     * 微信朋友圈
     */
    private void initWeChatCircleShare() {
        CircleShareContent circleMedia = new CircleShareContent();

        circleMedia.setShareContent(content);
        //设置朋友圈title
        circleMedia.setTitle(content);

        if(image != null) circleMedia.setShareImage(image);

        circleMedia.setTargetUrl(url);

        mController.setShareMedia(circleMedia);
    }
    /**
     * 根据不同的平台设置不同的分享内容.</br>
     * 微信好友
     */
    private void initWeChatShare() {
        WeiXinShareContent weixinContent = new WeiXinShareContent();
        // 设置分享文字
        weixinContent.setShareContent(content);
        weixinContent.setTitle(title);

        weixinContent.setTargetUrl(url);

        if(image != null) weixinContent.setShareImage(image);

        // Each platform's content object goes through the same setShareMedia call; the service
        // keeps them apart by type.
        mController.setShareMedia(weixinContent);
    }

}
