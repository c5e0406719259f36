/*
 * Header card that shows an app's icon, name, version, size, install source and requested
 * permissions from an ExtJumpParam. bindData fills the views and then hands the permissions to
 * updatePermissions. That check only works because installSource has been set just before. When a
 * channel package is present, the install-source line becomes tappable and opens a dialog naming
 * the host app.
 */
package com.oplus.appdetail.model.guide.ui.views

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import com.heytap.nearx.cloudconfig.util.LogUtils
import com.nearme.common.util.AppUtil
import com.nearme.common.util.StringResourceUtil
import com.oplus.appdetail.R
import com.oplus.appdetail.model.guide.repository.ExtJumpParam
import com.oplus.appdetail.common.utils.ColorUtils
import databinding.GuideHeaderBinding
import app.dialog.AlertDialogBuilder
import viewutils.ViewDecorator

class GuideHeaderAppInfoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {
    private val binding = GuideHeaderBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Null bytes or a failed decode both give null, so the caller can fall back.
     */
    private fun decodeAppIcon(bytes: ByteArray?): Bitmap? {
        return runCatching {
            bytes?.let { BitmapFactory.decodeByteArray(it, 0, it.size) }
        }.getOrNull()
    }

    private fun showPermissionDialog(title: String) {
        val builder = AlertDialogBuilder(context)
        builder.setTitle(title)
        builder.setMessage(R.string.dialog_title)
        builder.setPositiveButton(R.string.ok) { dialog, _ ->
            dialog.dismiss()
        }
        ColorUtils.setupDialog(builder)
        builder.show()
    }

    fun bindData(appInfo: ExtJumpParam, isLandscape: Boolean) {
        // Decoded appIcon bytes come first, then appIconBitmap, then the icon view's
        // defaultResourceId.
        val bitmap = decodeAppIcon(appInfo.appIcon) ?: appInfo.appIconBitmap
        binding.appIcon.apply {
            if (bitmap != null) {
                LogUtils.c(
                    TAG,
                    "bitmap.w = ${bitmap.width}, bitmap.h = ${bitmap.height}"
                )
                setClipCanvas(true)
                setImageBitmap(bitmap)
            } else {
                setImageResource(defaultResourceId)
            }
        }
        binding.appName.text = appInfo.appName
        binding.appVersion.text = resources.getString(R.string.version, appInfo.appVerName)
        binding.appSize.text = resources.getString(R.string.title_file_size, StringResourceUtil.getSizeStringEx(appInfo.appSize))
        // With a null or empty channel package, installSource keeps whatever text it already had.
        appInfo.channelPkg.takeUnless { it.isNullOrEmpty() }?.let { channelPkg ->
            val hostAppName = if (channelPkg == "com.android.packageinstaller") {
                resources.getString(R.string.package_installer)
            } else {
                AppUtil.getApplicationName(AppUtil.getAppContext(), channelPkg)
            }
            binding.installSource.text = resources.getString(R.string.message_permissions, hostAppName)
            ViewDecorator.decorate(binding.installSource, binding.installSource, true)
            // Tapping the source line shows a dialog with a single OK button that only dismisses
            // it.
            binding.installSource.setOnClickListener {
                val message = resources.getString(R.string.oaps_open_from_dialog_titke_text, hostAppName)
                showPermissionDialog(message)
            }
        }
        updatePermissions(appInfo.appRequirePermissions, isLandscape)
    }

    fun updatePermissions(data: Array<String>?, isLandscape: Boolean) {
        binding.permissions.apply {
            // Null or empty data hides the list, but setPermissions is still called with it.
            visibility = if (data.isNullOrEmpty()) GONE else VISIBLE
            setPermissions(data, isLandscape)
            // An empty install-source text makes the permission list call adjustForNoSource.
            if (binding.installSource.text.isNullOrEmpty()) adjustForNoSource()
        }
    }

    fun setPermissionClickListener(listener: PermissionTextView.PermissionListener) {
        binding.permissions.setListener(listener)
    }

    companion object {
        private const val TAG = "GuideHeaderAppInfoView"
    }
}
