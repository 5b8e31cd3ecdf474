package unnamed;

/**
 * Callback run by Report.close once the panel is dismissed, while its rows can still be read.
 */
public interface DialogListener {

    public abstract void onClose(Report source);
}
