/*
 * Holds direct, non-null references to the views of a layout with a toolbar, a logo, a puzzle
 * image view with a seek bar, a reset image and several text views. A subclass finds the views,
 * casts them and passes them to the protected constructor, which only stores them. Callers then
 * read the public final fields instead of looking views up by id.
 */
package app.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.databinding.ViewDataBinding;

import com.garberex.appcompat.toolbar.COUIToolbar;
import com.oplus.appdetail.model.guide.repository.identity.PuzzleVerifyView;

public abstract class SearchToolbarBinding extends ViewDataBinding {
  @NonNull
  public final AppCompatTextView captchaDesc;

  @NonNull
  public final PuzzleVerifyView captchaImage;

  @NonNull
  public final AppCompatTextView captchaStatus;

  @NonNull
  public final ImageView ivLogo;

  @NonNull
  public final ImageView ivReset;

  @NonNull
  public final AppCompatTextView secureFooter;

  @NonNull
  public final SeekBar seebarImage;

  @NonNull
  public final COUIToolbar toolbar;

  @NonNull
  public final AppCompatTextView tvBarTitle;

  /**
   * The argument order differs from the field order, so a subclass must pass each view in the
   * position of its named parameter.
   */
  protected SearchToolbarBinding(Object _bindingComponent, View _root, int _localFieldCount,
      AppCompatTextView captchaDesc, COUIToolbar toolbar, ImageView ivLogo,
      PuzzleVerifyView captchaImage, SeekBar seebarImage, ImageView ivReset,
      AppCompatTextView captchaStatus, AppCompatTextView secureFooter,
      AppCompatTextView tvBarTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.captchaDesc = captchaDesc;
    this.toolbar = toolbar;
    this.ivLogo = ivLogo;
    this.captchaImage = captchaImage;
    this.seebarImage = seebarImage;
    this.ivReset = ivReset;
    this.captchaStatus = captchaStatus;
    this.secureFooter = secureFooter;
    this.tvBarTitle = tvBarTitle;
  }
}
