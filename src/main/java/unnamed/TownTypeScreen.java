package unnamed;

import cz.dj.simtown.SimTownMidlet;

/**
 * Picks map type 0 to 6, where 6 is random. Closing the help text starts a new game of that
 * type.
 */
public final class TownTypeScreen extends Tool implements DialogListener {

    private byte mapType;
    private boolean resumed = false;

    public TownTypeScreen(int type) {
        super(null);
        mapType = (byte) type;
        Tool tool;
        String labelText;
        // Unknown types return early and keep the label given to super.
        switch (type) {
            case 0:
                tool = this;
                labelText = "Построй деревушку";
                break;
            case 1:
                tool = this;
                labelText = "Построй деревню";
                break;
            case 2:
                tool = this;
                labelText = "Построй городок";
                break;
            case 3:
                tool = this;
                labelText = "Построй город";
                break;
            case 4:
                tool = this;
                labelText = "Построй мегаполис";
                break;
            case 5:
                tool = this;
                labelText = "Построй столицу";
                break;
            case 6:
                tool = this;
                labelText = "Случайная";
                break;

            default:
                return;
        }
        tool.label = labelText;
    }

    /**
     * With resumed true, closing the dialog does nothing and the running game continues.
     */
    public TownTypeScreen(int type, boolean resumed) {
        this(type);
        this.resumed = resumed;
    }

    public final void fillMenu() {
        GameEngine.helpScreen.show(this, mapType);
        if (GameEngine.instance != null)
            GameEngine.instance.screens.setScreen(Board2.defaultScreen);
    }

    public final void onClose(Report menu) {
        if (resumed)
            return;
        // The old game is stopped and released before the new one is built. The calls below reach
        // the new game through GameEngine.instance.
        GameScreen.refreshCanvas();
        if (GameEngine.instance != null) {
            GameEngine.instance.stopGame();
        }
        SimTownMidlet.instance.onGameStarted();
        System.gc();
        new GameEngine();
        GameEngine.campaign.setLevel(mapType);
        GameEngine.instance.resetGame();
        // Missions are offered only for the fixed types 0 to 5.
        MenuButton.tasksButton.enabled = mapType < 6;
        GameEngine.instance.begin();
    }

    /**
     * Type 0 is always open. Others need mapType <= campaign.maxLevel, so level 2 opens types 0 to 2.
     */
    public final boolean isAvailable() {
        if (mapType == 0)
            return true;
        return mapType - GameEngine.campaign.maxLevel < 1;
    }
}
