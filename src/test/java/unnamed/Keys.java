/*
 * Key codes the tests press: negative codes for the arrows, fire and clear, and the ASCII
 * characters for digits, star and pound.
 */
package unnamed;

/** Key codes of MicroEmulator's default phone. */
interface Keys {
    int UP = -1;
    int DOWN = -2;
    int LEFT = -3;
    int RIGHT = -4;
    int FIRE = -5;
    int CLEAR = -8;
    int ZERO = 48;
    int ONE = 49;
    int TWO = 50;
    int THREE = 51;
    int FOUR = 52;
    int FIVE = 53;
    int SIX = 54;
    int SEVEN = 55;
    int EIGHT = 56;
    int NINE = 57;
    int STAR = 42;
    int POUND = 35;
}
