package unnamed;

/**
 * A menu entry that holds the submenu it opens.
 */
public final class MenuWithTarget extends Tool {
	private Submenu target = null;

	public MenuWithTarget(String text, Submenu target) {
		super(text);
		this.target = target;
	}

	public final Submenu getSubmenu() {
		return this.target;
	}
}
