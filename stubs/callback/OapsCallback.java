// Stand-in for the maker's OAPS SDK callback (cross-app jump result): code 1 = the target page was
// started, -1 = no app handles the link, -2 = starting it failed.
package callback;

public abstract class OapsCallback {

    public abstract void onResponse(OapsResponse response);

    public static class OapsResponse {
        private final int code;

        public OapsResponse(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }
}
