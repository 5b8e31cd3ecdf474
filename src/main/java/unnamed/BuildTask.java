/*
 * Turns one campaign level into a menu tool. The constructor stores the kind (0 to 6) and picks
 * its label, and isAvailable locks kinds above the unlocked maximum. fillMenu opens the help
 * screen for that kind, with this object as listener, and onClose then starts a new game at that
 * level unless the task was built as done.
 */
package unnamed;

import cz.dj.simtown.SimTownMidlet;

public final class BuildTask extends Tool implements DialogListener {
    private byte kind;
    private boolean done = false;

    public BuildTask(final int kind) {
        super(null);
        this.kind = (byte) kind;
        switch (kind) {
            case 0:
                this.label = "Построй деревушку";
                return;
            case 1:
                this.label = "Построй деревню";
                return;
            case 2:
                this.label = "Построй городок";
                return;
            case 3:
                this.label = "Построй город";
                return;
            case 4:
                this.label = "Построй мегаполис";
                return;
            case 5:
                this.label = "Построй столицу";
                return;
            case 6:
                this.label = "Случайная";
                return;
            default:
                return;
        }
    }

    /**
     * Passing done as true turns onClose into a no-op, so closing the help screen starts no game.
     */
    public BuildTask(final int kind, final boolean done) {
        this(kind);
        this.done = done;
    }

    @Override
    public final void fillMenu() {
        GameEngine.helpScreen.show(this, this.kind);
        if (GameEngine.instance != null) {
           GameEngine.instance.screens.setScreen(Board2.defaultScreen);
        }
    }

    @Override
    public final void onClose(final Report report) {
        if (this.done) return;

        GameScreen.refreshCanvas();
        if (GameEngine.instance != null) {
            // The running game is stopped before a new GameEngine is built, so two engines never
            // run at once.
            GameEngine.instance.stopGame();
        }

        new GameEngine();

        GameEngine.campaign.setLevel(this.kind);
        GameEngine.instance.resetGame();
        // The tasks button stays enabled only for kinds 0 to 5, and kind 6 disables it.
        MenuButton.tasksButton.enabled = this.kind < 6;
        GameEngine.instance.begin();
        SimTownMidlet.instance.onGameStarted();
        MusicController.instance.changeTrack((byte) 1);
    }

    @Override
    public final boolean isAvailable() {
        if (this.kind == 0) {
            return true;
        }
        // kind - maxLevel < 1 means kind <= maxLevel: with maxLevel 2, kinds 1 and 2 are available
        // and kind 3 (difference 1) is not; kind 0 passes above regardless.
        if (this.kind - GameEngine.campaign.maxLevel < 1) {
            return true;
        }
        return false;
    }
}
