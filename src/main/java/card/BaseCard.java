/*
 * Shared base for the cards: it holds the page info set through setBinder and opens an app's
 * detail for any card subclass.
 */
package card;

import android.app.Activity;
import android.content.Context;

import card.info.CardPageInfo;
import com.heytap.cdo.common.domain.dto.ResourceDto;
import com.oplus.appdetail.model.external.ExternalJumpUtil;

public abstract class BaseCard implements Card {

    protected CardPageInfo binder;

    public BaseCard() {
    }

    /**
     * Uses an empty page id and jump tag when no binder is set. After the jump, it triggers the
     * activity's back handling when the context is an Activity.
     */
    public void openDetail(Context context, ResourceDto resourceDto, boolean clickButton) {
        String pageId = "";
        String extJumpTag = "";
        if (binder != null) {
            pageId = binder.getPageId();
            extJumpTag = binder.getExtJumpTag();
        }

        ExternalJumpUtil.INSTANCE.jumpExternalWithTag(
                pageId,
                extJumpTag,
                clickButton,
                context,
                resourceDto
        );
        if (context instanceof Activity) {
            ((Activity) context).onBackPressed();
        }
    }

}
