package unnamed;

/**
 * Callback that receives a single byte event code on each change.
 */
public interface InputHandler {
	void handleKey(byte eventCode);
}
