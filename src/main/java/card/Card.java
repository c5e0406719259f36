/*
 * Contract each card follows: createView inflates into a parent, bindData accepts or rejects a
 * CardDto, and the getters expose the view, apps, code and listener.
 */
package card;

import android.view.View;
import android.view.ViewGroup;

import card.info.CardInfo;
import card.info.CardPageInfo;
import com.heytap.cdo.card.domain.dto.CardDto;
import com.heytap.cdo.common.domain.dto.ResourceDto;

import java.util.List;

public interface Card {

    void setListener(CardInfo cardInfo);

    void createView(ViewGroup viewGroup);

    View getView();

    boolean bindData(CardDto cardDto);

    List<ResourceDto> getApps2();

    CardInfo getListener();

    int getCode();

    void setBinder(CardPageInfo binder);
}
