// Stand-in for Facebook sign-in: the Facebook SDK can't be had here, so no Facebook session ever
// exists and the app shows its own message for that case.
package facebook;

public final class FacebookStandIn {
    private FacebookStandIn() {
    }

    public static boolean hasSession() {
        return false;
    }

    public static String getAccessToken() {
        return null;
    }
}
