// Stand-in for permission-utils' AskAgainCallback (rebus:permission-utils, not served): only its answer type is used.
package rebus.permissionutils;

public interface AskAgainCallback {
    interface UserResponse {
        void result(boolean askAgain);
    }
}
