// Stand-in for the maker's platform security-permission service interface (ECM install
// restrictions): asInterface over the binder registered as "security_permission"; a service
// without the binder answers nothing (null), which the caller treats as not restricted.
package android.os;

public interface ISecurityPermissionService extends IInterface {

    boolean isEcmRestricted(String packageName, String op);

    abstract class Stub extends Binder implements ISecurityPermissionService {
        private static final String DESCRIPTOR = "android.os.ISecurityPermissionService";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ISecurityPermissionService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            }
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A remote binder gives null here; an AIDL-generated asInterface wraps it in a proxy
            // instead.
            return iin instanceof ISecurityPermissionService ? (ISecurityPermissionService) iin : null;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
