package app.webview

import android.content.Context
import android.content.Intent
import android.net.Uri

/**
 * 通过原生 [Intent.ACTION_VIEW] 在外部应用中打开链接。
 */
object BrowserLauncher {

    /**
     * 使用原生 [Intent.ACTION_VIEW] 在外部应用中打开链接。
     *
     * @param context 发起启动的上下文
     * @param url     待打开的链接；为空或发送失败返回 `false`
     * @return `true` 表示 Intent 已成功提交给系统；`false` 代表参数为空或启动异常
     */
    @JvmStatic
    fun openWithViewIntent(context: Context, url: String?): Boolean {
        if (url.isNullOrEmpty()) return false
        // Any exception, such as no installed app handling the link, yields false instead of
        // propagating.
        return runCatching {
            val intent = Intent()
            intent.data = Uri.parse(url)
            intent.action = Intent.ACTION_VIEW
            // NEW_TASK allows a non-Activity context, such as the application context, to start
            // the activity.
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(intent)
        }.isSuccess
    }
}
