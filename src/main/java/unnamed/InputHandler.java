package unnamed;

/**
 * Callback that receives a single byte event code on each key.
 */
public interface InputHandler {
	void handleKey(byte eventCode);
}
