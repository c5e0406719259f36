/*
 * Shows an app's icon, name, version, size and install status in a horizontally centred layout
 * that is inflated into the view itself. The constructor looks up the child views once and reads
 * one styleable boolean that can hide the size line. bindApkInfo fills the views from an
 * ApkInfoData and shows the status line. bindApkDrawable fills them from an ApkDrawableInfo, hides
 * the status line and leaves the size line alone. setAppSize fills the size line on its own and
 * makes it visible, so it can follow either bind.
 */
package com.oplus.appdetail.model.finish.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nearme.common.util.StringResourceUtil;
import com.oplus.appdetail.R;
import com.oplus.appdetail.base.view.BaseIconImageView;
import com.oplus.appdetail.model.finish.ApkInfoData;

import apkinfo.ApkDrawableInfo;

import logging.LogUtil;

/**
 * 完成安装页中的应用信息显示View
 */
public class ApkInfoView extends RelativeLayout {


    /**
     * Child views are found in the constructor right after inflation. The bind methods then use
     * them without null checks.
     */
    private BaseIconImageView iconView;
    private TextView nameView;
    private TextView versionView;
    private TextView statusView;
    private TextView sizeView;


    public ApkInfoView(Context context) {
        this(context, null);
    }

    public ApkInfoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ApkInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        setGravity(Gravity.CENTER_HORIZONTAL);
        LayoutInflater.from(context).inflate(2131492905, this);
        iconView = (BaseIconImageView) findViewById(R.id.iconIv);
        ImageView preIconIv = (ImageView) findViewById(R.id.preInstallIconIv);
        nameView = (TextView) findViewById(R.id.nameTv);
        versionView = (TextView) findViewById(R.id.versionTv);
        sizeView = (TextView) findViewById(R.id.sizeTv);
        statusView = (TextView) findViewById(R.id.statusTv);

        // Declared outside the try so the finally block can recycle it even when reading the
        // attribute throws. If obtaining the array fails, it stays null and recycle is skipped.
        TypedArray typedArray = null;
        try {
            // 设置是否显示应用大小
            typedArray = context.obtainStyledAttributes(attrs, R.styleable.ApkInfoView, defStyle, 0);
            // Index 0 of the ApkInfoView styleable defaults to true, so the size line stays shown
            // when the attribute is absent.
            boolean isShowApkSize = typedArray.getBoolean(0, true);
            if (!isShowApkSize) {
                // INVISIBLE rather than GONE keeps the size line's space, so the views around it
                // in the RelativeLayout do not shift.
                sizeView.setVisibility(INVISIBLE);
            }
        } catch (Throwable throwable) {
            // A failure while reading the attribute is only logged, and the size line keeps its
            // inflated visibility.
            LogUtil.debug("ApkInfoView", throwable.getMessage());
        } finally {
            if (typedArray != null) {
                typedArray.recycle();
            }
        }
    }

    /**
     * 设置UI信息
     *
     * @param apkInfoData 完成安装页面的应用信息
     */
    public void bindApkInfo(ApkInfoData apkInfoData) {
        Bitmap icon = apkInfoData.getIcon();
        if (icon != null) {
            LogUtil.debug("ApkInfoView", "bitmap.w = " + icon.getWidth() + ", bitmap.h = " + icon.getHeight());
            // Clipping is switched on only for a real bitmap. The default-resource branch leaves
            // the clip setting as it was.
            iconView.setClipCanvas(true);
            iconView.setImageBitmap(icon);
        } else {
            iconView.setImageResource(iconView.getDefaultResourceId());
        }
        iconView.setVisibility(VISIBLE);
        nameView.setText(apkInfoData.getAppName());
        // The version line is selected unconditionally here so a marquee can run. bindApkDrawable
        // instead selects it only when the text is actually truncated.
        versionView.setSelected(true);
        // The version name is a format argument to a string resource, so the template supplies the
        // surrounding wording.
        versionView.setText(getResources().getString(2131820582, apkInfoData.getVersionName()));
        // The byte count is turned into a readable size string before formatting. A later
        // setAppSize call overwrites this text.
        sizeView.setText(getResources().getString(2131820581, StringResourceUtil.getSizeStringEx(apkInfoData.getApkSize())));
        statusView.setText(getResources().getString(2131820595, apkInfoData.getInstallStatus()));
        statusView.setVisibility(VISIBLE);
    }

    /**
     * 显示APK的图标和信息
     *
     * @param drawableInfo 包含应用图标信息的ApkDrawableInfo
     */
    public void bindApkDrawable(ApkDrawableInfo drawableInfo) {
        Drawable drawable = drawableInfo.getIconDrawable();
        if (drawable != null) {
            LogUtil.debug("ApkInfoView", "IntrinsicWidth = " + drawable.getIntrinsicWidth() + ","
                    + "IntrinsicHeight = " + drawable.getIntrinsicHeight());
            iconView.setClipCanvas(true);
            iconView.setImageDrawable(drawable);
        } else {
            iconView.setImageResource(iconView.getDefaultResourceId());
        }
        iconView.setVisibility(VISIBLE);
        nameView.setText(drawableInfo.getAppName());
        versionView.setText(getResources().getString(2131820582, drawableInfo.getVersionName()));
        // Posted so the check runs after the new text has been laid out. Run at once, getLayout
        // could still hold the old text or be null.
        versionView.post(this::startMarqueeIfEllipsized);
        // The status line is hidden but keeps its space, the opposite of bindApkInfo, which shows
        // it.
        statusView.setVisibility(INVISIBLE);
    }

    /**
     * 开启跑马灯效果
     */
    private void startMarqueeIfEllipsized() {
        // If text is ellipsized, start marquee
        Layout layout = versionView.getLayout();
        // The layout is null before the first layout pass, and in that case no marquee starts.
        if (layout != null) {
            int lines = layout.getLineCount();
            if (lines > 0) {
                // Only the last line is checked for ellipsized characters. With three lines, for
                // example, it reads line index 2.
                int ellipsisCount = layout.getEllipsisCount(lines - 1);
                if (ellipsisCount > 0) {
                    versionView.setSelected(true);
                }
            }
        }
    }

    public void setAppSize(long appSize) {
        // Unlike the constructor's attribute, this always ends with the size line VISIBLE,
        // overriding an earlier INVISIBLE.
        if (sizeView != null) {
            sizeView.setText(getResources().getString(2131820581,
                    StringResourceUtil.getSizeStringEx(appSize)));
            sizeView.setVisibility(VISIBLE);
        }
    }
}
