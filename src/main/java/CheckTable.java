/**
 * The values that the integrity guards of GameScreen and GameScreen2 compare their own fields
 * with: entries 0..7 are GameScreen2's marker0..marker7, entries 8..13 GameScreen's stateGuard8..13.
 */
public final class CheckTable {

    public static final int[] values = {
            37221, 3178, 8759, 10079, 11820, 49655, 55536, 656,
            55207, 14384, 8759, 9209, 34248, 11677
    };
}
