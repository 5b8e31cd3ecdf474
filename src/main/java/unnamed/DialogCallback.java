/*
 * Callback that is told when the ScrollMenu passed as source has closed.
 */
package unnamed;

public interface DialogCallback {
    void onDialogClosed(ScrollMenu source);
}
