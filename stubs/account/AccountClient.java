package account;

import com.platform.usercenter.account.ams.apis.beans.AcAccountToken;
import com.platform.usercenter.account.ams.apis.beans.AcApiResponse;

/**
 * Stand-in for the account SDK's client (returned by AcAccountManager.getClient): only the token
 * query the app calls.
 */
public interface AccountClient {
    /**
     * Blocking query of the signed-in account's token; unsuccessful when no account is signed in.
     */
    AcApiResponse<AcAccountToken> getAccountToken();
}
