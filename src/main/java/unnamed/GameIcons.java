/*
 * Holds drawable resource ids for four game types, plus alternate sets for games 1 and 3, and maps
 * a game type and a 1-based effect number to one icon id.
 */
package unnamed;

import com.qk.qingka.R;

public class GameIcons {

    public static final int[] game1Icons = {
        R.drawable.ic_live_game_1_1,
        R.drawable.ic_live_game_1_2,
        R.drawable.ic_live_game_1_3,
        R.drawable.ic_live_game_1_4,
        R.drawable.ic_live_game_1_5,
        R.drawable.ic_live_game_1_6
    };

    public static final int[] game2Icons = {
        R.drawable.ic_live_game_2_1,
        R.drawable.ic_live_game_2_2,
        R.drawable.ic_live_game_2_3
    };

    public static final int[] game3Icons = {
        R.drawable.ic_live_game_3_1,
        R.drawable.ic_live_game_3_2
    };

    public static final int[] game4Icons = {
        R.drawable.ic_live_game_4_1,
        R.drawable.ic_live_game_4_2,
        R.drawable.ic_live_game_4_3
    };

    public static final int[] game1AltIcons = {
        R.drawable.ic_live_game_1_a,
        R.drawable.ic_live_game_1_b,
        R.drawable.ic_live_game_1_c,
        R.drawable.ic_live_game_1_d,
        R.drawable.ic_live_game_1_e,
        R.drawable.ic_live_game_1_f
    };
    
    public static final int[] game3AltIcons = {
        R.drawable.ic_live_game_3_a,
        R.drawable.ic_live_game_3_b,
        R.drawable.ic_live_game_3_c,
        R.drawable.ic_live_game_3_d,
        R.drawable.ic_live_game_3_e
    };

    /**
     * Effect is 1-based, so getIconRes(2, 3) reads game2Icons[2], the third entry. An effect
     * outside the array, such as 0 or 4 for type 2, throws ArrayIndexOutOfBoundsException. Any
     * type other than 1 to 4 returns 0. The alternate arrays are not read here.
     */
    public static int getIconRes(int type, int effect) {
        switch (type) {
        case 1: return game1Icons[effect - 1];
        case 2: return game2Icons[effect - 1];
        case 3: return game3Icons[effect - 1];
        case 4: return game4Icons[effect - 1];
        default: return 0;
        }
    }
}
