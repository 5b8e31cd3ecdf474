package unnamed;

import cz.dj.simtown.SimTownMidlet;

public final class BuildTask extends Screen implements DialogListener {
    private byte kind;
    private boolean done = false;

    public BuildTask(final int kind) {
        super(null);
        this.kind = (byte) kind;
        switch (kind) {
            case 0:
                this.title = "Построй деревушку";
                return;
            case 1:
                this.title = "Построй деревню";
                return;
            case 2:
                this.title = "Построй городок";
                return;
            case 3:
                this.title = "Построй город";
                return;
            case 4:
                this.title = "Построй мегаполис";
                return;
            case 5:
                this.title = "Построй столицу";
                return;
            case 6:
                this.title = "Случайная";
                return;
            default:
                return;
        }
    }

    public BuildTask(final int kind, final boolean done) {
        this(kind);
        this.done = done;
    }

    @Override
    public final void activate() {
        GameEngine.settings.queue(this, this.kind);
        if (GameEngine.instance != null) {
           GameEngine.instance.screens.push(Board2.cityScreen);
        }
    }

    @Override
    public final void execute(final Report report) {
        if (this.done) return;

        GameScreen.refreshCanvas();
        if (GameEngine.instance != null) {
            GameEngine.instance.stopGame();
        }

        new GameEngine();

        GameEngine.campaign.setLevel(this.kind);
        GameEngine.instance.resetGame();
        MenuButton.tasksButton.enabled = this.kind < 6;
        GameEngine.instance.begin();
        SimTownMidlet.gameView.open();
        MusicController.instance.changeTrack((byte) 1);
    }

    @Override
    public final boolean isAvailable() {
        if (this.kind == 0) {
            return true;
        }
        if (this.kind - GameEngine.campaign.maxLevel < 1) {
            return true;
        }
        return false;
    }
}
