/*
 * Sets the static image quality and the GIF image quality of the ImageLoader it is given to "95",
 * and first logs the service as a warning when the app is debuggable.
 */
package app.appdetail.init;

import android.util.Log;

import com.heytap.cdo.component.annotation.ServiceInitializer;
import com.nearme.common.util.AppUtil;

import app.imageloader.ImageLoader;

/**
 * Name: ImageQualityInitializer
 * <p>
 * Desc: 初始化加载图片的画质信息
 */
@ServiceInitializer(initInterface = ImageLoader.class)
public class ImageQualityInitializer implements f5.b_2<ImageLoader> {
    /**
     * The annotation above ties this initializer to ImageLoader, so the service passed in is
     * expected to be that loader.
     */
    @Override
    public void a(ImageLoader service) {
        if (AppUtil.isDebuggable(AppUtil.getAppContext())) {
            Log.w("appdetail_init", "IServiceInitializer: " + service);
        }

        service.setStaticImageQuality("95"); // 配置图片的质量
        service.setGifImageQuality("95"); // 配置gif图片的质量
    }
}
