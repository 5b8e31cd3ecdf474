/*
 * A menu tool that keeps the ButtonState given at construction and returns it from getState.
 */
package unnamed;

public final class MenuWithTarget extends Tool {
	private ButtonState target = null;

	public MenuWithTarget(String text, ButtonState target) {
		super(text);
		this.target = target;
	}

	public final ButtonState getState() {
		return this.target;
	}
}
