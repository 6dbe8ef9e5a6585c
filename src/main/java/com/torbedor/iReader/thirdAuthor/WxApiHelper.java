package com.torbedor.iReader.thirdAuthor;

import android.content.Context;

import com.android.internal.util.Predicate;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * 微信API相关
 */
public class WxApiHelper {

    /**
     * 开放API的接口等级
     */
    private static final int PAY_API_LEVEL = 570425345;

    public WxApiHelper() {
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
        if (Boolean.FALSE) {
            System.out.println(Predicate.class);
        }
    }

    /**
     * 创建一个微信API，未注册到微信
     *
     * @param ctx 上下文
     * @return 未注册到微信的微信API {@link IWXAPI}
     */
    public static final IWXAPI createWxApi(Context ctx) {
        return WXAPIFactory.createWXAPI(ctx, ThirdAppConfig.getAppId(ctx, "weixin"));
    }

    /**
     * 创建一个微信API并注册到微信
     *
     * @param ctx 上下文
     * @return 已经注册到微信的微信API {@link IWXAPI}
     */
    public static final IWXAPI createRegisteredWxApi(Context ctx) {
        IWXAPI iwxapi = createWxApi(ctx);
        // 将应用的appId注册到微信
        iwxapi.registerApp(ThirdAppConfig.getAppId(ctx, "weixin"));
        return iwxapi;
    }
    /**
     * 判断当前微信版本是否支持微信支付
     *
     * @param ctx  上下文
     * @param api 微信api
     * @return 支持微信支付为true，否则为false
     */
    public static final boolean supportsPay(Context ctx, IWXAPI api) {
        if (api == null) {
            api = createWxApi(ctx);
        }
        int wxSdkVersion = api.getWXAppSupportAPI();
        return wxSdkVersion >= PAY_API_LEVEL;
    }

    /**
     * 判断当前微信版本是否支持微信签约支付
     *
     * @param api {@link IWXAPI}
     *
     * @return true if sign support
     */
    public static final boolean supportsSignPay(Context ctx, IWXAPI api) {
        if (api == null) {
            api = createWxApi(ctx);
        }
        int wxSdkVersion = api.getWXAppSupportAPI();
        return wxSdkVersion >= 570425345;
    }
    /**
     * 判断用户是否安装了微信
     *
     * @param ctx  上下文
     * @param api 微信api
     * @return 安装微信为true，否则为false
     */
    public static final boolean isWxInstalled(Context ctx, IWXAPI api) {
        if (api == null) {
            api = createWxApi(ctx);
        }

        if (api != null && api.isWXAppInstalled()) {
            return true;
        }
        return false;
    }
}
