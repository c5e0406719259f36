/*
 * Stand-in server part for the maker's list of apps the user authorised (see StubServer):
 *   GET /security/auth/list?ch=&mobile=&os=&androidos=&android=  -> AuthAppDtoList (protostuff)
 * The apps held in authlist.properties, in order, each listed only when the caller's Android API
 * level (query "android") reaches the app's lowest level.
 */
package stubserver;

import com.heytap.cdo.security.domain.AuthAppDto;
import com.heytap.cdo.security.domain.AuthAppDtoList;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

final class AuthListPages {
    private AuthListPages() {
    }

    static AuthAppDtoList list(Properties data, String android) {
        int sdk;
        try {
            sdk = Integer.parseInt(android.trim());
        } catch (NumberFormatException e) {
            sdk = 0;
        }
        List<AuthAppDto> apps = new ArrayList<>();
        for (int i = 1; data.getProperty("app." + i) != null; i++) {
            String[] f = data.getProperty("app." + i).trim().split(":");
            int minSdk = f.length > 2 ? Integer.parseInt(f[2].trim()) : 0;
            if (sdk < minSdk) {
                continue;
            }
            AuthAppDto dto = new AuthAppDto();
            dto.setPkgName(f[0].trim());
            dto.setAppName(f.length > 1 ? f[1].trim() : "");
            apps.add(dto);
        }
        AuthAppDtoList list = new AuthAppDtoList();
        list.setAuthAppDtoList(apps);
        return list;
    }
}
