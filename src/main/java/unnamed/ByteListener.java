package unnamed;

/**
 * Callback that receives a single byte event code on each change.
 */
public interface ByteListener {
	void onChange(byte eventCode);
}
