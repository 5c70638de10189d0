/*
 * Presents the splash screen. It picks an image size type for the device once, loads the bitmap
 * through SplashModel on an IO thread, and delivers it to the attached ISplashView on the main
 * thread. attach must come before display, and detach cancels any pending load and drops the view.
 * The loaded bitmap is kept, so later display calls on the same presenter reuse it. updateRes asks
 * the model to refresh the downloaded image for the same type.
 */
package com.evernote.ui.splash;

import android.graphics.Bitmap;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.Utils;
import com.evernote.util.TabletUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;

/**
 * 闪屏页面的P层
 */
public class SplashPresenter {

    public static final Logger LOGGER = Logger.getLogger(SplashPresenter.class);

    /**
     * Image size types shared with SplashModel, which maps them to bundled drawables and to server
     * URL keys.
     */
    public static final int SPLASH_TYPE_L = 0;
    public static final int SPLASH_TYPE_XL = 1;
    public static final int SPLASH_TYPE_XXL = 2;

    public ISplashView mSplashView;
    public SplashModel mSplashModel;
    public Bitmap mResBmp;
    public Disposable mDisposable;
    public int mCurType;

    public final float mSlimPhoneAspectRatio = 0.51f;
    public static boolean isFromBrowserScheme = false;

    public SplashPresenter(){
        mSplashModel = new SplashModel();
        // Tablets always use the largest image; phones choose by their width-to-height ratio.
        if (TabletUtil.isTablet()) { // 平板类型
            mCurType = SplashPresenter.SPLASH_TYPE_XXL;
        }else {
            float ratio = Utils.getScreenWidth() / Utils.getDeviceHeight();

            // Screens whose width is less than 0.51 of their height get the XL image; all others
            // get the L image.
            if( ratio < mSlimPhoneAspectRatio){
                mCurType = SplashPresenter.SPLASH_TYPE_XL;
            }else{
                mCurType = SplashPresenter.SPLASH_TYPE_L;
            }
        }
    }

    public void attach(ISplashView splashView){
        mSplashView = splashView;
    }

    public void detach(){
        // Disposing first stops a pending load from delivering to a view that is being removed.
        if(null != mDisposable && !mDisposable.isDisposed()){
            mDisposable.dispose();
        }
        mSplashView = null;
    }

    public void display(){
        // Cancels a previous load, so only the latest call reaches the view.
        if(null != mDisposable && !mDisposable.isDisposed()){
            mDisposable.dispose();
        }
        mDisposable = Single.fromCallable(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                // Loaded once per presenter. loadResFromFile also records launch state, so it is
                // not repeated for later display calls.
                if(null == mResBmp){
                    long timeBefore = System.currentTimeMillis();
                    mResBmp = mSplashModel.loadResFromFile(mCurType);
                    LOGGER.info("splash_time 加载图片时间 " + (System.currentTimeMillis() - timeBefore));
                }
                return mResBmp;
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Bitmap>() {
            @Override
            public void accept(Bitmap bitmap) throws Exception {
                mSplashView.display(bitmap);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Load errors are only logged, and the view gets no bitmap.
                LOGGER.error(throwable.getMessage());
            }
        });
    }

    public void updateRes(){
        mSplashModel.updateRes(mCurType);
    }
}
