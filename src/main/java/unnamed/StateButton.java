/*
 * A tool button that carries the ButtonState given at construction.
 */
package unnamed;

public final class StateButton extends Tool {
    private ButtonState state;

    public StateButton(String label, ButtonState bs) {
        super(label);
        state = bs;
    }

    public final ButtonState getState() {
        return state;
    }
}
