/*
 * Builds and draws the single-block pieces of the tower grid: floors, walls, doors, stairs and
 * pickable items, and also carries the id constants and display names used for NPCs and monsters.
 * Each object has a numeric id, a display name looked up once from the static idNameMap, a Type
 * category and a grid position (i, j). The position is turned into a screen rectangle by
 * calculateRectangleOnScreen, and draw paints the sprite into that rectangle. The static factories
 * constructTileById and constructItemById pick the matching bitmap from an asset holder by id, and
 * return null for any id they do not handle. After changing the position, setLocation must be used
 * so the cached rectangle follows the new cell.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

class GameObject {

    //Final Class Members
    //Integer Values
    protected final int id;

    //Enumeration Types
    protected final Type type;

    //Primitive Types
    protected final int size;

    //Class Instances
    protected final String name;
    /**
     * Row index of the grid cell. calculateRectangleOnScreen multiplies it into the top edge, so a
     * larger i moves the object down the screen.
     */
    protected int i;
    /**
     * Column index of the grid cell. It feeds the left edge of the screen rectangle, so a larger j
     * moves the object to the right.
     */
    protected int j;

    //Primitive Types
    protected boolean visible;

    //Class Instances
    protected Rect rect_on_screen;

    //TAG
    private static final String go_tag = "Tos GameObject";

    //Class Instances
    //Bitmap Sprite
    private Bitmap sprite;

    //Static Class Instances
    private static final Rect rect_on_sprite =
            new Rect(0, 0, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE);
    /**
     * Built once when the class is initialised, before any constructor can call getNameById. The
     * id keys are compile-time constants, so their declaration near the end of the class does not
     * affect this initialiser.
     */
    private static final Map<Integer, String> idNameMap = createIdNameMap();

    //Inner Enumeration Type
    enum Type {
        //Tile: Invisible Block, Floor, ...
        TILE,
        //Item: Keys, Gems, Swords, Shields, Potions...
        ITEM,
        //Non-player character: Princess, Merchant, ...
        NPC,
        //Monster: Green Slime, Giant Bat, ...
        MONSTER
    }

    //Constructor
    //Without sprite
    GameObject(int id, Type type, int i, int j, int size) {
        //Assignment of final primitive type class members
        this.id = id;

        //Get name by id
        name = getNameById(id);

        //Assignment of final enumeration class members
        this.type = type;

        //Assignment of final primitive type class members
        this.size = size;

        //Assignment of class members
        this.i = i;
        // i, j and size must all be assigned before calculateRectangleOnScreen runs below, because
        // it reads all three. If it ran earlier, size would still be 0 and the rectangle would
        // have zero width and height.
        this.j = j;

        //Default invisible
        setVisible(false);

        //Calculate rect_on_screen
        rect_on_screen = calculateRectangleOnScreen();

        //No sprite yet
        sprite = null;
    }

    //Constructor
    //Tile and item
    GameObject(int id, Type type, int i, int j, Bitmap bitmap) {
        // Delegates with size 1, so every sprite-backed object covers exactly one block. It then
        // turns visibility back on and adds a sprite scaled to BLOCK_SIZE square, which matches
        // the full-sprite source rectangle rect_on_sprite used by draw.
        this(id, type, i, j, 1);

        //Visible by default when a sprite is given
        setVisible(true);

        //Scaled copy of the asset bitmap in block size
        sprite = Bitmap.createScaledBitmap(bitmap, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
    }

    //Import bitmap and construct tile
    static GameObject constructTileById(int id, int i, int j, GameAsset.Tile tiles) {
        // Maps a tile id to one bitmap field of the tile asset holder. Each branch returns at
        // once, so no case falls into the next one except the paired labels.
        switch(id) {
            //Normal Floor
            case SPECIAL_TILE_ID:
            // SPECIAL_TILE_ID shares this branch, so a special tile draws with the ordinary floor
            // image but keeps its own id and the name "Special Tile". SPECIAL_WALL_ID and the wall
            // image below work the same way.
            case NORMAL_TILE_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.FLOOR);
            //Normal Wall
            case SPECIAL_WALL_ID:
            case NORMAL_WALL_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.WALL);
            case STARS_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.STARS);
            case UPSTAIRS_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.UPSTAIRS);
            case DOWNSTAIRS_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.DOWNSTAIRS);
            case YELLOW_DOOR_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.YELLOW_DOOR);
            case BLUE_DOOR_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.BLUE_DOOR);
            case RED_DOOR_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.RED_DOOR);
            case PRISON_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.PRISON);
            case FAKE_WALL_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.FAKE_WALL);
            case MAGIC_DOOR_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.MAGIC_DOOR);
            case EXPLOSION_ID:
                return new GameObject(id, Type.TILE, i, j, tiles.EXPLOSION);
        }

        // Reached for any id without a case above, for example LAVA_ID (29), INVISIBLE_BLOCK_ID
        // (30), any NPC or monster id, or an item id. Callers get null and must check for it.
        return null;
    }

    /**
     * The same pattern as constructTileById, but for pickable items, each built with Type.ITEM.
     * EXPLOSION_ID is not handled here; it is built only as a tile.
     */
    static GameObject constructItemById(int id, int i, int j, GameAsset.Item items) {
        switch(id) {
            //Keys
            case YELLOW_KEY_ID:
                return new GameObject(id, Type.ITEM, i, j, items.YELLOW_KEY);
            case BLUE_KEY_ID:
                return new GameObject(id, Type.ITEM, i, j, items.BLUE_KEY);
            case RED_KEY_ID:
                return new GameObject(id, Type.ITEM, i, j, items.RED_KEY);

            //Potions
            case RED_POTION_ID:
                return new GameObject(id, Type.ITEM, i, j, items.RED_POTION);
            case BLUE_POTION_ID:
                return new GameObject(id, Type.ITEM, i, j, items.BLUE_POTION);

            //Crystal
            case RED_CRYSTAL_ID:
                return new GameObject(id, Type.ITEM, i, j, items.RED_CRYSTAL);
            case BLUE_CRYSTAL_ID:
                return new GameObject(id, Type.ITEM, i, j, items.BLUE_CRYSTAL);

            //Staff
            case STAFF_OF_WISDOM_ID:
                return new GameObject(id, Type.ITEM, i, j, items.STAFF_OF_WISDOM);
            case STAFF_OF_ECHO_ID:
                return new GameObject(id, Type.ITEM, i, j, items.STAFF_OF_ECHO);
            case STAFF_OF_CELERITY_ID:
                return new GameObject(id, Type.ITEM, i, j, items.STAFF_OF_CELERITY);

            //Weapons and Armors
            case IRON_SWORD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.IRON_SWORD);
            case IRON_SHIELD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.IRON_SHIELD);
            case SILVER_SWORD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.SILVER_SWORD);
            case SILVER_SHIELD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.SILVER_SHIELD);
            case GOLDEN_SWORD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.GOLDEN_SWORD);
            case GOLDEN_SHIELD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.GOLDEN_SHIELD);
            case CRYSTAL_SWORD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.CRYSTAL_SWORD);
            case CRYSTAL_SHIELD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.CRYSTAL_SHIELD);
            case DIVINE_SWORD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.DIVINE_SWORD);
            case DIVINE_SHIELD_ID:
                return new GameObject(id, Type.ITEM, i, j, items.DIVINE_SHIELD);

            //Magic Wing
            case MAGIC_WING_ROTATION_ID:
                // The rotation id draws the MAGIC_WING_REVERSE bitmap, while its display name from
                // idNameMap stays "Magic Wing-Rotation".
                return new GameObject(id, Type.ITEM, i, j, items.MAGIC_WING_REVERSE);
            case MAGIC_WING_UP_ID:
                return new GameObject(id, Type.ITEM, i, j, items.MAGIC_WING_UP);
            case MAGIC_WING_DOWN_ID:
                return new GameObject(id, Type.ITEM, i, j, items.MAGIC_WING_DOWN);

            //Tools
            case MATTOCK_ID:
                return new GameObject(id, Type.ITEM, i, j, items.MATTOCK);
            case ENHANCED_MATTOCK_ID:
                return new GameObject(id, Type.ITEM, i, j, items.ENHANCED_MATTOCK);
            case ENHANCED_YELLOW_KEY_ID:
                return new GameObject(id, Type.ITEM, i, j, items.ENHANCED_YELLOW_KEY);
            case BOMB_ID:
                return new GameObject(id, Type.ITEM, i, j, items.BOMB);
            case HOLY_CROSS_ID:
                return new GameObject(id, Type.ITEM, i, j, items.HOLY_CROSS);

            //Coins and Keepsakes
            case ELIXIR_ID:
                return new GameObject(id, Type.ITEM, i, j, items.ELIXIR);
            case LUCKY_COIN_ID:
                return new GameObject(id, Type.ITEM, i, j, items.LUCKY_COIN);
            case DRAGONSBANE_ID:
                return new GameObject(id, Type.ITEM, i, j, items.DRAGONSBANE);
            case SNOW_CRYSTAL_ID:
                return new GameObject(id, Type.ITEM, i, j, items.SNOW_CRYSTAL);
        }

        // Returns null for tile, NPC and monster ids and for any id not listed above. For example,
        // a call with DRAGON_ID (64) ends here.
        return null;
    }

    //Get name by id
    static String getNameById(int id) {
        // The int is boxed to an Integer key. A missing key yields null from the map rather than
        // an exception.
        String out = idNameMap.get(id);

        // Unknown ids are logged and given the name "Unknown". Because of this fallback, the final
        // name field set in the constructor is never null.
        if (out == null) {
            Log.e(go_tag, "Failed to get name for unknown ID: " + id);
            out = "Unknown";
        }

        return out;
    }

    /**
     * Each coordinate is accepted only in the range 1 to 11, and each is checked on its own. An
     * out-of-range value is ignored without any error. For example, setLocation(0, 5) keeps the
     * old i but sets j to 5, and setLocation(12, 12) changes neither.
     */
    void setLocation(int i, int j) {
        if (i > 0 && i < 12) {
            this.i = i;
        }

        if (j > 0 && j < 12) {
            this.j = j;
        }

        // Recomputed every time, even when both coordinates were rejected. Without this call, draw
        // would keep painting at the old cell.
        rect_on_screen = calculateRectangleOnScreen();
    }

    //Change visibility
    void setVisible(boolean mode) {
        visible = mode;
    }

    //Draw on canvas
    void draw(Canvas canvas) {
        // Invisible objects are skipped before the sprite check. So an object built with the
        // size-only constructor, which starts invisible and has no sprite, draws nothing and logs
        // nothing.
        if (!visible) {
            return;
        }

        // Only reached when an object has been made visible but was never given a sprite. The
        // frame skips this object and logs its status instead of passing null to drawBitmap.
        if (sprite == null) {
            Log.e(go_tag, "Cannot draw GameObject with null sprite: " + dumpStatus());
            return;
        }

        // The source rectangle always covers the whole BLOCK_SIZE sprite, while the destination
        // spans size blocks. A size of 2 therefore stretches the sprite to twice its width and
        // height.
        canvas.drawBitmap(sprite, rect_on_sprite, rect_on_screen, null);
    }

    //Dump current status
    String dumpStatus() {
        // The dump reports name, id, type, grid position and visibility. It does not include size
        // or the screen rectangle.
        String out = "name " + name + ", id " + id + ", type " + type + ", i " + i + ", j " + j;
        out = out + ", visible " + visible;
        return out;
    }

    //Calculate the rectangle on the game screen based on the location (i, j)
    private Rect calculateRectangleOnScreen() {
        // Left and top are offset by ORIGIN, and each grid step adds one BLOCK_SIZE. For example,
        // if ORIGIN were 10 and BLOCK_SIZE 32, then i 2, j 3 and size 1 give left 106, top 74,
        // right 138 and bottom 106.
        int l = GameView.ORIGIN + j * GameView.BLOCK_SIZE;
        int t = GameView.ORIGIN + i * GameView.BLOCK_SIZE;
        int r = l + size * GameView.BLOCK_SIZE;
        int b = t + size * GameView.BLOCK_SIZE;
        return new Rect(l, t, r, b);
    }

    //Initialize idNameMap
    private static Map<Integer, String> createIdNameMap() {
        // An anonymous HashMap subclass whose instance initialiser block runs all the puts below
        // while the map is being constructed. Putting the same key twice would keep only the later
        // name.
        return new HashMap<Integer, String>() {
            {
                //Tiles
                //Special
                put(SPECIAL_TILE_ID, "Special Tile");
                put(SPECIAL_WALL_ID, "Special Wall");
                //Normal
                put(NORMAL_WALL_ID, "Wall");
                put(NORMAL_TILE_ID, "Tile");
                //Other
                put(STARS_ID, "Stars");
                put(UPSTAIRS_ID, "Upstairs");
                put(DOWNSTAIRS_ID, "Downstairs");
                put(YELLOW_DOOR_ID, "Yellow Door");
                put(BLUE_DOOR_ID, "Blue Door");
                put(RED_DOOR_ID, "Red Door");
                put(MAGIC_DOOR_ID, "Magic Door");
                put(PRISON_ID, "Prison");
                put(FAKE_WALL_ID, "Fake Wall");
                //NPCs
                put(THIEF_ID, "Thief");
                put(SAINT_ID, "Saint");
                put(MERCHANT_ID, "Merchant");
                put(FAIRY_ID, "Fairy");
                put(SHOP_LEFT_ID, "Shop-Left");
                put(SHOP_ID, "Shop");
                put(SHOP_RIGHT_ID, "Shop-Right");
                put(PRINCESS_ID, "Princess");
                put(LAVA_ID, "Lava");
                put(INVISIBLE_BLOCK_ID, "Invisible Block");

                //Items
                //Weapons and Armors
                put(IRON_SWORD_ID, "Iron Sword");
                put(IRON_SHIELD_ID, "Iron Shield");
                put(SILVER_SWORD_ID, "Silver Sword");
                put(SILVER_SHIELD_ID, "Silver Shield");
                put(GOLDEN_SWORD_ID, "Golden Sword");
                put(GOLDEN_SHIELD_ID, "Golden Shield");
                put(CRYSTAL_SWORD_ID, "Crystal Sword");
                put(CRYSTAL_SHIELD_ID, "Crystal Shield");
                put(DIVINE_SWORD_ID, "Divine Sword");
                put(DIVINE_SHIELD_ID, "Divine Shield");
                //Explosion
                put(EXPLOSION_ID, "Explosion");
                //Keys
                put(YELLOW_KEY_ID, "Yellow Key");
                put(BLUE_KEY_ID, "Blue Key");
                put(RED_KEY_ID, "Red Key");
                //Potions
                put(RED_POTION_ID, "Red Potion");
                put(BLUE_POTION_ID, "Blue Potion");
                //Crystal and Staff
                put(RED_CRYSTAL_ID, "Red Crystal");
                put(BLUE_CRYSTAL_ID, "Blue Crystal");
                put(STAFF_OF_WISDOM_ID, "Staff of Wisdom");
                put(STAFF_OF_ECHO_ID, "Staff of Echo");
                put(STAFF_OF_CELERITY_ID, "Staff of Celerity");
                //Other
                put(HOLY_CROSS_ID, "Holy Cross");
                put(ELIXIR_ID, "Elixir");
                //Tools
                put(MATTOCK_ID, "Mattock");
                put(MAGIC_WING_ROTATION_ID, "Magic Wing-Rotation");
                put(ENHANCED_MATTOCK_ID, "Enhanced Mattock");
                put(ENHANCED_YELLOW_KEY_ID, "Enhanced Yellow Key");
                put(BOMB_ID, "Bomb");
                put(MAGIC_WING_UP_ID, "Magic Wing-Up");
                put(MAGIC_WING_DOWN_ID, "Magic Wing-Down");
                //Coins
                put(LUCKY_COIN_ID, "Lucky Coin");
                put(DRAGONSBANE_ID, "Dragonsbane");
                put(SNOW_CRYSTAL_ID, "Snow Crystal");

                //Monsters
                put(GREEN_SLIME_ID, "Green Slime");
                put(RED_SLIME_ID, "Red Slime");
                put(BLACK_SLIME_ID, "Black Slime");
                put(SLIME_LORD_ID, "Slime Lord");
                put(SMALL_BAT_ID, "Small Bat");
                put(GIANT_BAT_ID, "Giant Bat");
                put(VAMPIRE_BAT_ID, "Vampire Bat");
                put(APPRENTICE_PRIEST_ID, "Apprentice Priest");
                put(SKELETON_WALKER_ID, "Skeleton Walker");
                put(SKELETON_SOLDIER_ID, "Skeleton Soldier");
                put(SKELETON_CAPTAIN_ID, "Skeleton Captain");
                put(MASTER_PRIEST_ID, "Master Priest");
                put(ZOMBIE_WALKER_ID, "Zombie Walker");
                put(GOLEM_ID, "Golem");
                put(ZOMBIE_SOLDIER_ID, "Zombie Soldier");
                put(VAMPIRE_ID, "Vampire");
                put(SLIME_WALKER_ID, "Slime Walker");
                put(CRUSADE_SKELETON_ID, "Crusade Skeleton");
                put(CRUSADE_SOLDIER_ID, "Crusade Soldier");
                put(DUAL_SWORDSMAN_ID, "Dual Swordsman");
                put(CRUSADE_ELITE_ID, "Crusade Elite");
                put(CRUSADE_CAPTAIN_ID, "Crusade Captain");
                put(APPRENTICE_MAGE_ID, "Apprentice Mage");
                put(MASTER_MAGE_ID, "Master Mage");
                put(DEMON_SERGEANT_ID, "Demon Sergeant");
                put(DARK_KNIGHT_ID, "Dark Knight");
                // This id and the two Zeno ids that follow all share the same display name. Use
                // the id, not the name, to tell those monsters apart.
                put(FAKE_ZENO_WITH_POWER_ID, "Zeno-The Demon Lord");
                put(FAKE_ZENO_WITHOUT_POWER_ID, "Zeno-The Demon Lord");
                put(OCTOPUS_ID, "Octopus");
                put(OCTOPUS_TENTACLE_ID, "Octopus-Tentacle");
                put(DRAGON_ID, "Dragon");
                put(ARCHMAGE_ID, "Archmage");
                put(ZENO_ID, "Zeno-The Demon Lord");
                //Monster Guards
                put(JUNIOR_GATEKEEPER_ID, "Junior Gatekeeper");
                put(SENIOR_GATEKEEPER_ID, "Senior Gatekeeper");
                put(ELITE_GATEKEEPER_ID, "Elite Gatekeeper");
            }
        };
    }

    //Tiles
    static final int SPECIAL_TILE_ID = -2;
    static final int SPECIAL_WALL_ID = -1;

    /**
     * Ordinary tile ids run from 0 to 10 and are all handled by constructTileById.
     */
    static final int NORMAL_WALL_ID = 0;
    static final int NORMAL_TILE_ID = 1;
    static final int STARS_ID = 2;
    static final int UPSTAIRS_ID = 3;
    static final int DOWNSTAIRS_ID = 4;
    static final int YELLOW_DOOR_ID = 5;
    static final int BLUE_DOOR_ID = 6;
    static final int RED_DOOR_ID = 7;
    static final int MAGIC_DOOR_ID = 8;
    static final int PRISON_ID = 9;
    static final int FAKE_WALL_ID = 10;

    //Weapons
    static final int IRON_SWORD_ID = 11;
    static final int SILVER_SWORD_ID = 13;
    static final int GOLDEN_SWORD_ID = 15;
    static final int CRYSTAL_SWORD_ID = 17;
    static final int DIVINE_SWORD_ID = 19;
    //Armors
    static final int IRON_SHIELD_ID = 12;
    static final int SILVER_SHIELD_ID = 14;
    static final int GOLDEN_SHIELD_ID = 16;
    static final int CRYSTAL_SHIELD_ID = 18;
    static final int DIVINE_SHIELD_ID = 20;

    //Non-player characters
    static final int THIEF_ID = 21;
    static final int SAINT_ID = 22;
    static final int MERCHANT_ID = 23;
    static final int FAIRY_ID = 24;
    static final int SHOP_LEFT_ID = 25;
    static final int SHOP_ID = 26;
    static final int SHOP_RIGHT_ID = 27;
    static final int PRINCESS_ID = 28;

    //Special blocks
    static final int LAVA_ID = 29;
    static final int INVISIBLE_BLOCK_ID = 30;

    //Monsters
    static final int GREEN_SLIME_ID = 31;
    static final int RED_SLIME_ID = 32;
    static final int SMALL_BAT_ID = 33;
    static final int APPRENTICE_PRIEST_ID = 34;
    static final int SKELETON_WALKER_ID = 35;
    static final int SKELETON_SOLDIER_ID = 36;
    static final int JUNIOR_GATEKEEPER_ID = 37;
    static final int SKELETON_CAPTAIN_ID = 38;
    static final int BLACK_SLIME_ID = 39;
    static final int GIANT_BAT_ID = 40;
    static final int MASTER_PRIEST_ID = 41;
    static final int ZOMBIE_WALKER_ID = 42;
    static final int GOLEM_ID = 43;
    static final int ZOMBIE_SOLDIER_ID = 44;
    static final int VAMPIRE_ID = 45;
    static final int SLIME_WALKER_ID = 46;
    static final int CRUSADE_SKELETON_ID = 47;
    static final int CRUSADE_SOLDIER_ID = 48;
    static final int SENIOR_GATEKEEPER_ID = 49;
    static final int DUAL_SWORDSMAN_ID = 50;
    static final int CRUSADE_ELITE_ID = 51;
    static final int CRUSADE_CAPTAIN_ID = 52;
    static final int SLIME_LORD_ID = 53;
    static final int VAMPIRE_BAT_ID = 54;
    static final int APPRENTICE_MAGE_ID = 55;
    static final int MASTER_MAGE_ID = 56;
    static final int DEMON_SERGEANT_ID = 57;
    static final int DARK_KNIGHT_ID = 58;
    static final int ELITE_GATEKEEPER_ID = 59;
    static final int FAKE_ZENO_WITH_POWER_ID = 60;
    static final int FAKE_ZENO_WITHOUT_POWER_ID = 61;
    static final int OCTOPUS_ID = 62;
    static final int OCTOPUS_TENTACLE_ID = 63;
    static final int DRAGON_ID = 64;
    static final int ARCHMAGE_ID = 65;
    static final int ZENO_ID = 66;

    //Explosion effect
    static final int EXPLOSION_ID = 70;

    //Items
    //Keys
    static final int YELLOW_KEY_ID = 71;
    static final int BLUE_KEY_ID = 72;
    static final int RED_KEY_ID = 73;

    //Potions
    static final int RED_POTION_ID = 74;
    static final int BLUE_POTION_ID = 75;

    //Crystals
    static final int RED_CRYSTAL_ID = 76;
    static final int BLUE_CRYSTAL_ID = 77;

    //Staffs
    static final int STAFF_OF_WISDOM_ID = 78;
    static final int STAFF_OF_ECHO_ID = 79;
    static final int STAFF_OF_CELERITY_ID = 80;

    /**
     * These two items follow the staffs in numbering; HOLY_CROSS_ID is 81 and ELIXIR_ID is 82.
     */
    static final int HOLY_CROSS_ID = 81;
    static final int ELIXIR_ID = 82;

    //Tools
    static final int MATTOCK_ID = 83;
    /**
     * Tool ids are interleaved: the wing variants are 84, 87 and 89, and the mattocks are 83 and
     * 85.
     */
    static final int MAGIC_WING_ROTATION_ID = 84;
    static final int ENHANCED_MATTOCK_ID = 85;
    static final int BOMB_ID = 86;
    static final int MAGIC_WING_UP_ID = 87;
    static final int ENHANCED_YELLOW_KEY_ID = 88;
    static final int MAGIC_WING_DOWN_ID = 89;

    //Coins
    static final int LUCKY_COIN_ID = 90;
    static final int DRAGONSBANE_ID = 91;
    static final int SNOW_CRYSTAL_ID = 92;

}
