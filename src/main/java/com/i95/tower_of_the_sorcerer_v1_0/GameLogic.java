/*
 * Turns control-panel button presses into changes on the current tower floor: walking, opening
 * doors, picking up items, talking to NPCs, starting and ending battles, changing floors, and
 * opening the menu and list dialogs. A movement press goes through interactWithObject, which picks
 * a handler by the type of the object in the target square. Each handler returns whether the
 * avatar may step in, and does the side effects first. Every change to a square writes the same id
 * to both the raw array from data.currentFloor() and the MapCache, so the two stay identical.
 * Results reach the owner through next_state, which each path sets to the screen state that should
 * follow.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.util.Log;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

/**
 * Holds the avatar, cache and battle module passed in by its GameView. Hero and floor state are
 * read and written directly on the GameData singleton, and no copy is kept here.
 */
class GameLogic {

    private final GameView view;
    /**
     * Built in the constructor with this instance passed in, so GameLogic and GameEvent refer to
     * each other.
     */
    private final GameEvent event;

    private final GameData data;    // Singleton
    private final SoundModule sound_module;

    private final Avatar avatar;
    /**
     * Object view of the current floor, rebuilt by changeFloor. Every tile change below writes the
     * same id here and into data.currentFloor().
     */
    private final MapCache map_cache;
    private final BattleModule battle_module;

    private final Context context;

    private int frame;              // Count input events received, including invalid inputs
    /**
     * Holds the frame at which markNoBlockInputFrame was last called. When it still equals frame
     * at the end of handleGamePlayInput, a refused move is not reported as blocked.
     */
    private int no_block_input_frame;

    /**
     * Holds the frame of the last staff of celerity jump. It starts at 0, so with a delay of 3 the
     * staff cannot be used until frame 4.
     */
    private int change_floor_frame;
    /**
     * The gap between two staff jumps must be strictly greater than this. After a jump at frame
     * 10, the earliest next jump is at frame 14.
     */
    private static final int FRAME_PER_INPUT_DELAY = 3;

    // At the end of any event / transition, set to one of the following state
    GameView.ScreenState next_state;

    private static final String gl_tag = "Tos GameLogic";

    /**
     * Starts in GAME_PLAY with every frame counter at zero. The context comes from the view and is
     * used for every dialog, resource string and sound below.
     */
    GameLogic(GameView view, final Avatar avatar, MapCache map_cache, BattleModule battle_module) {

        this.view = view;
        this.context = view.getContext();
        this.data = GameData.getInstance();
        this.sound_module = SoundModule.getInstance();

        frame = 0;
        no_block_input_frame = 0;
        change_floor_frame = 0;
        next_state = GameView.ScreenState.GAME_PLAY;

        this.avatar = avatar;
        this.map_cache = map_cache;
        // GameEvent gets this object and the same cache, so the events it runs see the tiles this
        // class edits.
        this.event = new GameEvent(view, this.data, this.map_cache, this);
        this.battle_module = battle_module;
    }

    /**
     * Handles one press during play. It returns true only when a move was refused and
     * markNoBlockInputFrame was not called while this press was being handled. Movement buttons
     * use row i, which grows downward, and column j, which grows to the right. Item and menu
     * buttons open dialogs and switch next_state to DIALOG. The staff of celerity buttons return
     * early.
     */
    boolean handleGamePlayInput(int key_id) {

        boolean blocked = false, avatar_moved = false;
        // The frame is counted before the switch, so unknown keys and refused moves also advance
        // the clock used by the staff delay.
        frame++;

        switch (key_id) {
            case ControlPanel.BUTTON_UP:
                // Facing changes even when the step is refused, so bumping a wall still turns the
                // avatar.
                avatar.setDirection(Avatar.Direction.UP);
                // interactWithObject runs the side effects for the target square, such as a door,
                // item, battle or stairs. Only its true result shifts the avatar. Stairs return
                // false because changeFloor has already placed the avatar.
                if (interactWithObject(data.avatar_i - 1, data.avatar_j)) {
                    data.avatar_i--;
                    avatar_moved = true;
                } else blocked = true;
                break;
            case ControlPanel.BUTTON_LEFT:
                avatar.setDirection(Avatar.Direction.LEFT);
                if (interactWithObject(data.avatar_i, data.avatar_j - 1)) {
                    data.avatar_j--;
                    avatar_moved = true;
                } else blocked = true;
                break;
            case ControlPanel.BUTTON_RIGHT:
                avatar.setDirection(Avatar.Direction.RIGHT);
                if (interactWithObject(data.avatar_i, data.avatar_j + 1)) {
                    data.avatar_j++;
                    avatar_moved = true;
                } else blocked = true;
                break;
            case ControlPanel.BUTTON_DOWN:
                avatar.setDirection(Avatar.Direction.DOWN);
                if (interactWithObject(data.avatar_i + 1, data.avatar_j)) {
                    data.avatar_i++;
                    avatar_moved = true;
                } else blocked = true;
                break;
            case ControlPanel.BUTTON_SETTINGS: // menu
                avatar_moved = false;
                // Building the dialog is handed to view.createDialog as a lambda. next_state
                // becomes DIALOG at once, before any button in the dialog is pressed.
                view.createDialog(() -> view.setDialog(createGameMenuDialog(context, view)));
                next_state = GameView.ScreenState.DIALOG;
                break;
            case ControlPanel.BUTTON_BAG: // inventory
                avatar_moved = false;
                view.createDialog(() -> view.setDialog(createInventoryDialog(context, this, event)));
                next_state = GameView.ScreenState.DIALOG;
                break;
            case ControlPanel.BUTTON_HOLY_CROSS:
                avatar_moved = false;
                // The item buttons show a description only when the item is held. With a count of
                // zero nothing happens and next_state keeps its value.
                if (data.holy_cross > 0) {
                    view.createAlertDialog(GameObject.getNameById(GameObject.HOLY_CROSS_ID),
                            context.getResources().getString(R.string.description_holy_cross),
                            GameView.ScreenState.GAME_PLAY);
                    next_state = GameView.ScreenState.DIALOG;
                }
                break;
            case ControlPanel.BUTTON_LUCKY_COIN:
                avatar_moved = false;
                if (data.lucky_coin > 0) {
                    view.createAlertDialog(GameObject.getNameById(GameObject.LUCKY_COIN_ID),
                            context.getResources().getString(R.string.description_lucky_coin),
                            GameView.ScreenState.GAME_PLAY);
                    next_state = GameView.ScreenState.DIALOG;
                }
                break;
            case ControlPanel.BUTTON_DRAGONSBANE:
                avatar_moved = false;
                if (data.dragonsbane > 0) {
                    view.createAlertDialog(GameObject.getNameById(GameObject.DRAGONSBANE_ID),
                            context.getResources().getString(R.string.description_dragonsbane),
                            GameView.ScreenState.GAME_PLAY);
                    next_state = GameView.ScreenState.DIALOG;
                }
                break;
            case ControlPanel.BUTTON_SNOW_CRYSTAL:
                avatar_moved = false;
                if (data.snow_crystal > 0) {
                    view.createAlertDialog(GameObject.getNameById(GameObject.SNOW_CRYSTAL_ID),
                            context.getResources().getString(R.string.description_snow_crystal),
                            GameView.ScreenState.GAME_PLAY);
                    next_state = GameView.ScreenState.DIALOG;
                }
                break;
            case ControlPanel.BUTTON_STAFF_OF_WISDOM:
                avatar_moved = false;
                if (data.staff_of_wisdom > 0) {
                    // The living monsters are read from the cache when the lambda runs, so the
                    // list covers the floor currently loaded.
                    view.createDialog(() -> view.setDialog(
                            createStaffOfWisdomDialog(context, map_cache.getLivingMonsters())));
                    next_state = GameView.ScreenState.DIALOG;
                }
                break;
            case ControlPanel.BUTTON_STAFF_OF_ECHO:
                avatar_moved = false;
                if (data.staff_of_echo > 0) {
                    view.createDialog(() -> view.setDialog(createStaffOfEchoDialog(context)));
                    next_state = GameView.ScreenState.DIALOG;
                }
                break;
            case ControlPanel.BUTTON_STAFF_OF_CELERITY_UP: // staff of celerity, upward
                // Both the staff checks and the delay must pass. Example: with change_floor_frame
                // at 10, frame 13 gives a gap of 3 and is refused, while frame 14 gives 4 and is
                // allowed.
                if (canUseStaffOfCelerity(true) && Math.abs(frame - change_floor_frame) > FRAME_PER_INPUT_DELAY) {
                    changeFloor(getTargetFloorNum(data.floor_num, true), true);
                    // Only the upward jump asks GameEvent for an upstairs event, and its answer
                    // replaces next_state.
                    next_state = event.checkUpstairsEvent();
                    change_floor_frame = frame;
                }
                // Returns false whether or not the jump happened, so a staff press is never
                // reported as blocked and never reaches the aura check below.
                return false;
            case ControlPanel.BUTTON_STAFF_OF_CELERITY_DOWN: // staff of celerity, downward
                if (canUseStaffOfCelerity(false) && Math.abs(frame - change_floor_frame) > FRAME_PER_INPUT_DELAY) {
                    // A downward jump changes floor and restarts the delay, but leaves next_state
                    // as it was.
                    changeFloor(getTargetFloorNum(data.floor_num, false), false);
                    change_floor_frame = frame;
                }
                return false;
            default:
                return false;
        }

        // Aura damage is checked on the square just entered, after the coordinates changed. Any
        // positive damage hands control to an EVENT state.
        if (avatar_moved) {
            avatar.startWalking();
            int damage = map_cache.checkForAuraDamage(data.avatar_i, data.avatar_j);
            if (damage > 0) {
                event.takeAuraDamage(damage);
                next_state = GameView.ScreenState.EVENT;
            }
        }
        // Example: a wall bump at frame 7 returns true, unless markNoBlockInputFrame set
        // no_block_input_frame to 7 while this press was being handled.
        return (blocked && frame != no_block_input_frame);
    }

    /**
     * Any real button ends the blackout and returns to play. BUTTON_NULL keeps the current state.
     */
    void handleBlackoutInput(int key_id) {
        if (key_id != ControlPanel.BUTTON_NULL) next_state = GameView.ScreenState.GAME_PLAY;
    }

    /**
     * Called when a battle ends. A hero at zero or less health triggers game over and skips the
     * tile update.
     */
    void finishBattle() {
        if (data.health <= 0) {
            event.gameOver();
            next_state = GameView.ScreenState.EVENT;
            return;
        }
        // A battle started from a monster bump has already moved the avatar onto the monster's
        // square. So the avatar's own square is the one cleared in both the raw map and the cache.
        final MonsterObject defeated_monster = this.battle_module.getDefeatedMonster();
        if (defeated_monster != null) {
            data.currentFloor()[data.avatar_i][data.avatar_j] = GameObject.NORMAL_TILE_ID;
            this.map_cache.loadObject(data.avatar_i, data.avatar_j, GameObject.NORMAL_TILE_ID);
        }
        // GameEvent picks the next state, and may receive null when no monster was defeated.
        next_state = event.checkPostBattleEvent(defeated_monster);
    }

    /**
     * Advances the running event one step. Play resumes only when the event has finished and
     * next_state is still EVENT. If next_state was changed to another state in the meantime, that
     * state is kept.
     */
    void updateEvent() {
        event.update();
        if (!event.isInProgress() && next_state == GameView.ScreenState.EVENT) {
            next_state = GameView.ScreenState.GAME_PLAY;
        }
    }


    /***************************************** Setters *****************************************/
    void setAvatarBeingAttacked(boolean val) { this.avatar.setBeingAttacked(val); }

    void setAvatarVisibility(boolean val) {
        this.avatar.setVisible(val);
    }

    void setAvatarDirection(Avatar.Direction dir) {
        this.avatar.setDirection(dir);
    }

    /**
     * Copies the position held in GameData onto the avatar sprite. It is needed after anything
     * rewrites avatar_i or avatar_j outside the movement buttons, such as a floor change.
     */
    void refreshAvatar() {
        this.avatar.setLocation(data.avatar_i, data.avatar_j);
    }

    /**
     * Affects only the press currently being handled, because the check in handleGamePlayInput
     * compares against the current frame.
     */
    void markNoBlockInputFrame() { no_block_input_frame = frame; }

    /**
     * Hands the monster to the battle module and switches to BATTLE. A monster bump always passes
     * true for hero_to_attack.
     */
    void startBattle(MonsterObject monster, boolean hero_to_attack) {
        this.battle_module.setMonsterToBattle(monster, hero_to_attack);
        next_state = GameView.ScreenState.BATTLE;
    }

    /**
     * Converts the cache back to a raw map and stores it in the tower slot for the current floor,
     * so changes made through the cache reach the tower data.
     */
    void saveCache() {
        data.tower.setOneFloor(data.floor_num, this.map_cache.convertToRawMap());
    }

    /***************************************** Private Methods  *****************************************/
    private boolean interactWithObject(int i, int j) {
        // Returns true when the avatar may step onto (i, j). A square with no cache object is
        // logged and blocks. Any object type not handled by the switch also blocks.
        if (this.map_cache.get(i, j) == null) {
            Log.e(gl_tag, "i: " + i + ", j: " + j + " - null in map_cache");
            return false;
        }
        switch (this.map_cache.get(i, j).type) {
            case TILE: return this.interactWithTile(i, j);
            case ITEM: return this.interactWithItem(i, j);
            case NPC: return this.interactWithNpc(i, j);
            case MONSTER: return this.interactWithMonster(i, j);
        }
        return false;
    }

    /**
     * Only plain floor, and event tiles on floors other than 23 and 48, let the avatar step in.
     * Every other case returns false, including doors just opened and stairs, so opening a door
     * and walking through it take two presses.
     */
    private boolean interactWithTile(int i, int j) {
        // The raw floor array is edited together with the cache, so both hold the same id after
        // each change.
        final int [][] map = data.currentFloor();
        switch (this.map_cache.get(i, j).id) {
            case GameObject.SPECIAL_TILE_ID: // event tile, walkable except on 23f and 48f
                // The event check runs before the walkability test, so the event starts even on
                // the floors where the tile stays blocked.
                next_state = event.checkTileEvent(i, j);
                if (data.floor_num != 23 && data.floor_num != 48) {
                    return true;
                }
                break;
            case GameObject.SPECIAL_WALL_ID: // event tile
                // A special wall runs its event but never lets the avatar in.
                next_state = event.checkTileEvent(i, j);
                break;
            case GameObject.NORMAL_TILE_ID:
                return true;
            case GameObject.NORMAL_WALL_ID:
            case GameObject.STARS_ID:
            case GameObject.MAGIC_DOOR_ID:
            case GameObject.PRISON_ID: // impassable tiles
                // Impassable tiles only play the blocked sound and leave next_state unchanged.
                sound_module.playSfx(context, R.raw.sfx_blocked);
                break;
            case GameObject.UPSTAIRS_ID:
                sound_module.playSfx(context, R.raw.sfx_stairs);
                // changeFloor places the avatar on the new floor itself. Returning false
                // afterwards keeps handleGamePlayInput from shifting it one more square.
                changeFloor(getTargetFloorNum(data.floor_num, true), true);
                next_state = event.checkUpstairsEvent();
                // Checked after the change, so it records the floor actually reached. From floor
                // 43 that is 45.
                if (data.floor_num > data.highest_floor_reached) {
                    data.highest_floor_reached = data.floor_num;
                }
                break;
            case GameObject.DOWNSTAIRS_ID:
                sound_module.playSfx(context, R.raw.sfx_stairs);
                // Descending needs no event check and never lowers highest_floor_reached.
                changeFloor(getTargetFloorNum(data.floor_num, false), false);
                break;
            case GameObject.YELLOW_DOOR_ID:
                // A key is spent only when one is held. Without one, the door stays and only the
                // blocked sound plays.
                if (data.key_yellow > 0) {
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    data.key_yellow--;
                    if (data.floor_num==43 && i==1 && j==8) {
                        map[i][j] = GameObject.SPECIAL_TILE_ID;     //  43f: the opened door becomes an event tile
                        this.map_cache.loadObject(i, j, GameObject.SPECIAL_TILE_ID);
                    } else {
                        map[i][j] = GameObject.NORMAL_TILE_ID;
                        this.map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
                    }
                    // On floor 39, opening a yellow door also runs the tile event check, and its
                    // result becomes next_state.
                    if (data.floor_num==39) {
                        next_state = event.checkTileEvent(i, j);
                    }
                } else {
                    sound_module.playSfx(context, R.raw.sfx_blocked);
                }
                break;
            case GameObject.BLUE_DOOR_ID:
                if (data.key_blue > 0) {
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    data.key_blue--;
                    // Blue and red doors have no floor exceptions and always leave plain floor.
                    map[i][j] = GameObject.NORMAL_TILE_ID;
                    this.map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
                } else {
                    sound_module.playSfx(context, R.raw.sfx_blocked);
                }
                break;
            case GameObject.RED_DOOR_ID:
                if (data.key_red > 0) {
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    data.key_red--;
                    map[i][j] = GameObject.NORMAL_TILE_ID;
                    this.map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
                } else {
                    sound_module.playSfx(context, R.raw.sfx_blocked);
                }
                break;
            case GameObject.FAKE_WALL_ID: // door that opens without a key
                sound_module.playSfx(context, R.raw.sfx_open_doors);
                // Cleared like a key door, but at no cost.
                map[i][j] = GameObject.NORMAL_TILE_ID;
                this.map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
                break;
            default:
                break;
        }
        return false;
    }

    /**
     * Applies the item to the hero, clears it from the floor, and shows a dialog with its name and
     * description. It returns true so the avatar steps onto the emptied square. An id the switch
     * does not handle returns false before anything changes, so the item stays and the move is
     * refused.
     */
    private boolean interactWithItem(int i, int j) {
        final GameObject item = this.map_cache.get(i, j);
        final Resources res = context.getResources();
        String description;
        int sfx_id = R.raw.sfx_items;
        switch (item.id) {
            case GameObject.YELLOW_KEY_ID:
                data.key_yellow++;
                description = res.getString(R.string.description_yellow_key);
                break;
            case GameObject.BLUE_KEY_ID:
                data.key_blue++;
                description = res.getString(R.string.description_blue_key);
                break;
            case GameObject.RED_KEY_ID:
                data.key_red++;
                description = res.getString(R.string.description_red_key);
                break;
            case GameObject.ENHANCED_YELLOW_KEY_ID:
                // Unique items set their count to 1 instead of adding, so a second copy leaves the
                // count at 1.
                data.enhanced_key = 1;
                description = res.getString(R.string.description_enhanced_yellow_key);
                break;
            case GameObject.MAGIC_WING_UP_ID:
                data.wing_up = 1;
                description = res.getString(R.string.description_magic_wing_up);
                break;
            case GameObject.MAGIC_WING_DOWN_ID:
                data.wing_down = 1;
                description = res.getString(R.string.description_magic_wing_down);
                break;
            case GameObject.MAGIC_WING_ROTATION_ID:
                // The rotation wing is set to 3, not increased by 3.
                data.wing_rotation = 3;
                description = res.getString(R.string.description_magic_wing_rotation);
                break;
            case GameObject.LUCKY_COIN_ID:
                data.lucky_coin = 1;
                description = res.getString(R.string.description_lucky_coin);
                break;
            case GameObject.MATTOCK_ID:
                data.mattock = 1;
                description = res.getString(R.string.description_mattock);
                break;
            case GameObject.BOMB_ID:
                data.bomb = 1;
                description = res.getString(R.string.description_bomb);
                break;
            case GameObject.STAFF_OF_CELERITY_ID:
                data.staff_of_celerity = 1;
                description = res.getString(R.string.description_staff_celerity);
                break;
            case GameObject.STAFF_OF_ECHO_ID:
                data.staff_of_echo = 1;
                description = res.getString(R.string.description_staff_of_echo);
                break;
            case GameObject.HOLY_CROSS_ID:
                data.holy_cross = 1;
                description = res.getString(R.string.description_holy_cross);
                break;
            case GameObject.DRAGONSBANE_ID:
                data.dragonsbane = 1;
                description = res.getString(R.string.description_dragonsbane);
                break;
            case GameObject.SNOW_CRYSTAL_ID:
                data.snow_crystal = 1;
                description = res.getString(R.string.description_snow_crystal);
                break;
            case GameObject.SILVER_SWORD_ID: {
                // The sword field keeps the highest tier seen, while attack always rises. Example:
                // holding a golden sword (tier 2) and picking up a silver one keeps the tier at 2
                // but still adds 20 attack.
                if (data.sword <= 1) data.sword = 1;
                data.attack += 20;
                description = res.getString(R.string.description_silver_sword);
                break;
            }
            case GameObject.SILVER_SHIELD_ID: {
                // Shields follow the same rule as swords, with defense in place of attack.
                if (data.shield <= 1) data.shield = 1;
                data.defense += 20;
                description = res.getString(R.string.description_silver_shield);
                break;
            }
            case GameObject.GOLDEN_SWORD_ID: {
                if (data.sword <= 2) data.sword = 2;
                data.attack += 40;
                description = res.getString(R.string.description_golden_sword);
                break;
            }
            case GameObject.GOLDEN_SHIELD_ID: {
                if (data.shield <= 2) data.shield = 2;
                data.defense += 40;
                description = res.getString(R.string.description_golden_shield);
                break;
            }
            case GameObject.CRYSTAL_SWORD_ID: {
                if (data.sword <= 3) data.sword = 3;
                data.attack += 50;
                description = res.getString(R.string.description_crystal_sword);
                break;
            }
            case GameObject.CRYSTAL_SHIELD_ID: {
                if (data.shield <= 3) data.shield = 3;
                data.defense += 50;
                description = res.getString(R.string.description_crystal_shield);
                break;
            }
            case GameObject.DIVINE_SWORD_ID: {
                // The divine tier is set to 4 without a comparison.
                data.sword = 4;
                data.attack += 100;
                description = res.getString(R.string.description_divine_sword);
                break;
            }
            case GameObject.DIVINE_SHIELD_ID: {
                data.shield = 4;
                data.defense += 100;
                description = res.getString(R.string.description_divine_shield);
                break;
            }
            case GameObject.IRON_SWORD_ID: {
                // Iron equipment changes only the stat and leaves the sword and shield tiers
                // alone.
                data.attack += 10;
                description = res.getString(R.string.description_iron_sword);
                break;
            }
            case GameObject.IRON_SHIELD_ID: {
                data.defense += 10;
                description = res.getString(R.string.description_iron_shield);
                break;
            }
            case GameObject.RED_POTION_ID: { // small potion
                // The heal grows by 50 for each band of ten floors, counting 1–10 as the first
                // band. Floors 1 and 10 give 50, floor 11 gives 100, floor 35 gives 200. Java
                // division truncates toward zero, so on floor 0 (−1)/10 is 0 and the heal is 50.
                int health = ((data.floor_num - 1) / 10 + 1) * 50;
                data.health += health;
                // The amount is appended to the resource text, so the dialog shows the number
                // actually added.
                description = res.getString(R.string.description_potion) + health;
                sfx_id = R.raw.sfx_potion;
                break;
            }
            case GameObject.BLUE_POTION_ID: { // medium potion
                // Same banding times 200: floor 25 gives (24 / 10 + 1) * 200 = 600.
                int health = ((data.floor_num - 1) / 10 + 1) * 200;
                data.health += health;
                description = res.getString(R.string.description_potion) + health;
                sfx_id = R.raw.sfx_potion;
                break;
            }
            case GameObject.RED_CRYSTAL_ID: {
                // The gain equals the floor band: +1 on floors 1–10, +2 on 11–20, up to +5 on
                // 41–50.
                int attack = (data.floor_num - 1) / 10 + 1;
                data.attack += attack;
                description = res.getString(R.string.description_red_crystal) + attack;
                sfx_id = R.raw.sfx_crystal;
                break;
            }
            case GameObject.BLUE_CRYSTAL_ID: {
                int defense = (data.floor_num - 1) / 10 + 1;
                data.defense += defense;
                description = res.getString(R.string.description_blue_crystal) + defense;
                sfx_id = R.raw.sfx_crystal;
                break;
            }
            default:
                return false;
        }
        // Reached only for handled ids. The sound is the pickup sound unless a potion or crystal
        // case replaced it.
        sound_module.playSfx(context, sfx_id);
        // The item is cleared from both the raw map and the cache before the dialog opens.
        data.currentFloor()[i][j] = GameObject.NORMAL_TILE_ID;
        this.map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
        // item was fetched before loadObject replaced the cache entry, so its name is still the
        // picked-up item's.
        view.createAlertDialog(item.name, description, GameView.ScreenState.GAME_PLAY);
        // The item dialog pauses play. The true return still moves the avatar on this same press.
        next_state = GameView.ScreenState.DIALOG;
        return true;
    }

    /**
     * Runs the NPC's action and always returns false. The avatar never enters an NPC's square on
     * the same press, even when that square was just cleared, as with frozen lava.
     */
    private boolean interactWithNpc(int i, int j) {
        final AnimatedObject npc;
        try {
            // A cache object typed as NPC that is not an AnimatedObject is logged with its status
            // and blocks the move.
            npc = (AnimatedObject) this.map_cache.get(i, j);
        } catch (ClassCastException e) {
            Log.e(gl_tag, this.map_cache.get(i, j).dumpStatus());
            return false;
        }
        final int [][] map = data.currentFloor();

        switch (npc.id) {
            case GameObject.SAINT_ID:
                interactWithSaint(i, j);
                break;
            case GameObject.MERCHANT_ID:
                interactWithMerchant(i, j);
                break;
            case GameObject.SHOP_ID: // altar
                interactWithShop();
                break;
            case GameObject.THIEF_ID:
                // GameEvent decides the state for the thief encounter.
                next_state = event.checkThiefEvent(i, j);
                break;
            case GameObject.PRINCESS_ID:
                // Two chained dialogs. OK on the princess's dialog opens the tunnel to the final
                // floor and then shows the hero's reply. OK on the reply returns to play.
                view.createDialog(() -> {
                    AlertDialog.Builder princess_dialog = new AlertDialog.Builder(context);
                    princess_dialog.setTitle(R.string.princess);
                    princess_dialog.setMessage(R.string.princess_dialog1);
                    AlertDialog.Builder hero_dialog = new AlertDialog.Builder(context);
                    hero_dialog.setTitle(R.string.hero);
                    hero_dialog.setMessage(R.string.princess_dialog2);
                    princess_dialog.setPositiveButton(R.string.ok, (dialog, id) -> {
                        sound_module.playSfx(context, R.raw.sfx_choose);
                        // The tunnel opens before the reply is shown, so it is open even if the
                        // reply dialog is never answered.
                        data.tower.openTunnelToTheFinalFloor();
                        view.setDialog(hero_dialog.create());
                        dialog.dismiss();
                    });
                    hero_dialog.setPositiveButton(R.string.ok, (dialog, id) -> {
                        sound_module.playSfx(context, R.raw.sfx_choose);
                        next_state = GameView.ScreenState.GAME_PLAY;
                        dialog.dismiss();
                    });
                    view.setDialog(princess_dialog.create());
                });
                next_state = GameView.ScreenState.DIALOG;
                break;
            case GameObject.LAVA_ID:
                // Lava is cleared only while a snow crystal is held, and the crystal is not used
                // up.
                if (data.snow_crystal > 0) {
                    sound_module.playSfx(context, R.raw.sfx_lava_freezing);
                    map[i][j] = GameObject.NORMAL_TILE_ID;
                    this.map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
                } else {
                    sound_module.playSfx(context, R.raw.sfx_blocked);
                    // Without the crystal, the warning dialog pauses play until it returns to
                    // GAME_PLAY.
                    view.createAlertDialog(R.string.lava, R.string.lava_warning, GameView.ScreenState.GAME_PLAY);
                    next_state = GameView.ScreenState.DIALOG;
                }
                break;
            case GameObject.SHOP_LEFT_ID:
            case GameObject.SHOP_RIGHT_ID:
            case GameObject.INVISIBLE_BLOCK_ID: // impassable NPCs
                sound_module.playSfx(context, R.raw.sfx_blocked);
                break;
        }

        // Ids not listed in the switch do nothing and also block.
        return false;
    }

    /**
     * Starts a battle only when the hero can survive it. calculateDamage returns the health the
     * fight would cost. A result of −1 blocks without logging. Any other negative result is logged
     * with both status dumps and blocks.
     */
    private boolean interactWithMonster(int i, int j) {
        final MonsterObject monster;
        try {
            monster = (MonsterObject) this.map_cache.get(i, j);
        } catch (ClassCastException e) {
            Log.e(gl_tag, this.map_cache.get(i, j).dumpStatus());
            return false;
        }
        // The attack passed in comes from data.getTrueHeroAttack for this monster, not the plain
        // attack field.
        int cost = monster.calculateDamage(data.getTrueHeroAttack(monster), data.defense);
        if (cost == -1) {
            return false;
        } else if (cost < 0) {
            Log.e(gl_tag, data.dumpHeroStatus());
            Log.e(gl_tag, monster.dumpStatus());
            return false;
        } else if (data.health > cost) {
            startBattle(monster, true);
            // Returning true moves the avatar onto the monster's square, which finishBattle later
            // clears.
            return true;       // start battle
        }
        return false;   // Insufficient health to battle
    }

    /**
     * Needs the staff, a floor within range, and stairs of either kind in one of the four squares
     * beside the avatar. Going up is allowed only below min(highest_floor_reached, 49). With a
     * highest of 12, floor 11 may go up and floor 12 may not. With a highest of 50, floor 49 is
     * already refused. Going down needs a floor above 1.
     */
    private boolean canUseStaffOfCelerity(boolean upward) {
        if (data.staff_of_celerity <= 0) return false;
        if (upward) {
            // Case exceeding highest floor
            if (data.floor_num >= Math.min(data.highest_floor_reached, 49)) {
                return false;
            }
        } else if (data.floor_num <= 1) return false;

        // Check if adjacent to stairs
        if (map_cache.get(data.avatar_i - 1, data.avatar_j).id == GameObject.UPSTAIRS_ID ||
                map_cache.get(data.avatar_i - 1, data.avatar_j).id == GameObject.DOWNSTAIRS_ID) {
            // Neighbours are checked above, below, left, then right. Diagonal stairs do not count.
            return true;
        } else if (map_cache.get(data.avatar_i + 1, data.avatar_j).id == GameObject.UPSTAIRS_ID ||
                map_cache.get(data.avatar_i + 1, data.avatar_j).id == GameObject.DOWNSTAIRS_ID) {
            return true;
        } else if (map_cache.get(data.avatar_i, data.avatar_j - 1).id == GameObject.UPSTAIRS_ID ||
                map_cache.get(data.avatar_i, data.avatar_j - 1).id == GameObject.DOWNSTAIRS_ID) {
            return true;
        } else if (map_cache.get(data.avatar_i, data.avatar_j + 1).id == GameObject.UPSTAIRS_ID ||
                map_cache.get(data.avatar_i, data.avatar_j + 1).id == GameObject.DOWNSTAIRS_ID) {
            return true;
        } else return false;
    }

    /**
     * Targets above 50 or below 0 are ignored with nothing changed. Otherwise the floor number is
     * switched, the cache is rebuilt, the music is updated, and the avatar is placed beside the
     * matching stairs.
     */
    private void changeFloor(int target_floor_num, boolean upstairs) {
        if (target_floor_num > 50 || target_floor_num < 0) {
            return;
        }
        // floor_num is set before currentFloor() is called, so that call sees the target floor's
        // number.
        data.floor_num = target_floor_num;
        final int [][] map = data.currentFloor();

        // The cache is rebuilt before anything reads objects, so later cache lookups in this press
        // see the new floor.
        this.map_cache.refresh(map);
        // Floors share one track per band of ten, counting 1–10 as the first band. Floors 0
        // through 10 use index 0, 11–20 use index 1, and floor 50 uses index 4.
        int floor_num_for_bgm = data.floor_num == 0 ? 0
                : (data.floor_num - 1) / 10;

        // The track restarts only when the band changes, so moving within a band keeps the same
        // music playing.
        if (data.which_bgm != SoundModule.bgm_list[floor_num_for_bgm]) {
            data.which_bgm = SoundModule.bgm_list[floor_num_for_bgm];
            sound_module.playBgm(context, data.which_bgm);
        }
        // The position is set in GameData first, then copied to the sprite by refreshAvatar.
        spawnAvatarAroundStairs(map, upstairs);
        refreshAvatar();
    }

    /**
     * upstairs means the avatar climbed, so it arrives beside the new floor's downstairs, and the
     * reverse when descending. Example: with the stairs at (5, 5) and (6, 5) plain floor, the
     * avatar goes to (6, 5). If (6, 5) is a wall and (4, 5) is floor, it goes to (4, 5).
     */
    private void spawnAvatarAroundStairs(int [][] map, boolean upstairs) {
        int [] stairs = findStairsOnFloor(map, upstairs);
        // A floor without the stairs sought puts the avatar at (11, 6).
        if (stairs == null) {
            // No stairs found
            data.avatar_i = 11; data.avatar_j = 6;
            return;
        }

        final int stair_i = stairs[0], stair_j = stairs[1];
        // Do not change location if we are already on floor next to the stairs
        if (map[data.avatar_i][data.avatar_j] == GameObject.NORMAL_TILE_ID &&
                Math.abs(data.avatar_i - stair_i) +
                        Math.abs(data.avatar_j - stair_j) == 1) {
            // A Manhattan distance of 1 means directly above, below, left or right of the stairs.
            // When the current coordinates meet that on the new map and are plain floor, the
            // avatar stays where it is.
            return;
        }

        // Neighbours are tried below, above, right, then left.
        if (map[stair_i + 1][stair_j] == GameObject.NORMAL_TILE_ID) {
            data.avatar_i = stair_i + 1; data.avatar_j = stair_j;       // below
        } else if (map[stair_i - 1][stair_j] == GameObject.NORMAL_TILE_ID) {
            data.avatar_i = stair_i - 1; data.avatar_j = stair_j;       // above
        } else if (map[stair_i][stair_j + 1] == GameObject.NORMAL_TILE_ID) {
            data.avatar_i = stair_i; data.avatar_j = stair_j + 1;       // right
        } else if (map[stair_i][stair_j - 1] == GameObject.NORMAL_TILE_ID) {
            data.avatar_i = stair_i; data.avatar_j = stair_j - 1;       // left
        } else {
            // If no neighbour is plain floor, the avatar is put on the stairs square itself.
            data.avatar_i = stair_i; data.avatar_j = stair_j;
        }
    }

    /**
     * Scans rows, then columns, over indices 1 to 11 only, and returns {row, column} of the first
     * match or null. When two matching stairs exist, the one with the lower row wins, then the
     * lower column.
     */
    private static int[] findStairsOnFloor(int [][] map, boolean upstairs) {
        int target_stair = upstairs ? GameObject.DOWNSTAIRS_ID : GameObject.UPSTAIRS_ID;
        for (int i = 1; i < 12; i++) {
            for (int j = 1; j < 12; j++) {
                if (map[i][j] == target_stair) {
                    return new int[]{i, j};
                }
            }
        }
        return null;
    }

    /**
     * Builds one dialog per talk. The default OK button and message are set first and replaced
     * only by the floor cases that apply. On most floors the talk is counted as done while the
     * dialog is built, by raising saint_history and an echo_history entry, so later talks show the
     * default text.
     */
    private void interactWithSaint(int saint_i, int saint_j) {
        view.createDialog(() -> {
            final AlertDialog.Builder saint_dialog = new AlertDialog.Builder(context);
            saint_dialog.setTitle(R.string.saint);
            // This default OK is overwritten by the cases that attach a reward to OK.
            saint_dialog.setPositiveButton(R.string.ok, (dialog, i) -> {
                sound_module.playSfx(context, R.raw.sfx_choose);
                next_state = GameView.ScreenState.GAME_PLAY;
                dialog.dismiss();
            });
            saint_dialog.setMessage(R.string.saint_default);        // set default message, may edit later

            switch (data.floor_num) {
                case 2:
                    if (data.saint_history[0] == 0) {
                        saint_dialog.setMessage(R.string.saint_2f);
                        saint_dialog.setPositiveButton(R.string.ok, (dialog, id) -> {
                            sound_module.playSfx(context, R.raw.sfx_choose);
                            // On floor 2 the talk counts as done only when OK is pressed, together
                            // with the bonus.
                            ++data.saint_history[0];
                            // Integer percentage: 150 becomes 150 * 103 / 100 = 154. Any value
                            // below 34 stays the same, because the 3% rounds down to zero.
                            data.attack = data.attack * 103 / 100;
                            data.defense = data.defense * 103 / 100;
                            next_state = GameView.ScreenState.GAME_PLAY;
                            dialog.dismiss();
                        });
                        // Declining leaves saint_history[0] at 0, so the offer appears again on
                        // the next talk.
                        saint_dialog.setNegativeButton(R.string.no, (dialog, id) -> {
                            sound_module.playSfx(context, R.raw.sfx_cancel);
                            next_state = GameView.ScreenState.GAME_PLAY;
                        });
                    }
                    break;
                case 3:
                    if (data.saint_history[1] == 0) {
                        saint_dialog.setMessage(R.string.saint_3f);
                        saint_dialog.setPositiveButton(R.string.ok, (dialog, id) -> {
                            sound_module.playSfx(context, R.raw.sfx_items);
                            data.staff_of_wisdom = 1;
                            next_state = GameView.ScreenState.GAME_PLAY;
                            dialog.dismiss();
                        });
                        // Counted when the dialog is built, before OK is pressed. The staff itself
                        // is given in the OK handler.
                        ++data.saint_history[1];
                    }
                    break;
                case 4:
                    if (data.saint_history[2] == 0) {
                        saint_dialog.setMessage(R.string.saint_4f);
                        ++data.saint_history[2];
                        // echo_history is the array createStaffOfEchoDialog passes to
                        // StaffOfEchoAdapter. Raising an entry here records this saint's line for
                        // that list.
                        ++data.echo_history[0];
                    }
                    break;
                case 6:
                    if (data.saint_history[3] == 0) {
                        saint_dialog.setMessage(R.string.saint_6f);
                        ++data.saint_history[3];
                        ++data.echo_history[1];
                    }
                    break;
                case 16:
                    // Two saints share floor 16 and are told apart by position. The one at (11, 1)
                    // gives a message; the one at (11, 11) gives the elixir on OK. Any other
                    // position, or a saint already counted, shows the default text.
                    if (saint_i == 11 && saint_j == 1 && data.saint_history[4] == 0) {
                        saint_dialog.setMessage(R.string.saint_16f);
                        ++data.saint_history[4];
                        ++data.echo_history[6];
                    } else if (saint_i == 11 && saint_j == 11 && data.saint_history[5] == 0) {
                        saint_dialog.setMessage(R.string.saint_16fh);
                        saint_dialog.setPositiveButton(R.string.ok, (dialog, id) -> {
                            sound_module.playSfx(context, R.raw.sfx_items);
                            data.elixir = 1;
                            next_state = GameView.ScreenState.GAME_PLAY;
                            dialog.dismiss();
                        });
                        ++data.saint_history[5];
                    }
                    break;
                case 18:
                    if (data.saint_history[6] == 0) {
                        saint_dialog.setMessage(R.string.saint_18f);
                        ++data.saint_history[6];
                        ++data.echo_history[7];
                    }
                    break;
                case 21:
                    if (data.saint_history[7] == 0) {
                        saint_dialog.setMessage(R.string.saint_21f);
                        ++data.saint_history[7];
                        ++data.echo_history[8];
                    }
                    break;
                case 23:
                    if (data.saint_history[8] == 0) {
                        // Floor 23 only chooses between two messages and changes no history.
                        // saint_history[8] is not set in this method.
                        saint_dialog.setMessage(R.string.saint_23f0);
                    } else {
                        saint_dialog.setMessage(R.string.saint_23f1);
                    }
                    break;
                case 27:
                    if (data.saint_history[9] == 0) {
                        saint_dialog.setMessage(R.string.saint_27f);
                        ++data.saint_history[9];
                        ++data.echo_history[9];
                    }
                    break;
                case 31:
                    if (data.saint_history[10] == 0) {
                        saint_dialog.setMessage(R.string.saint_31f);
                        ++data.saint_history[10];
                        ++data.echo_history[10];
                    }
                    break;
                case 33:
                    if (data.saint_history[11] == 0) {
                        saint_dialog.setMessage(R.string.saint_33f);
                        ++data.saint_history[11];
                        ++data.echo_history[12];
                    }
                    break;
                case 36:
                    if (data.saint_history[12] == 0) {
                        saint_dialog.setMessage(R.string.saint_36f);
                        ++data.saint_history[12];
                        ++data.echo_history[13];
                    }
                    break;
                case 37:
                    if (data.saint_history[13] == 0) {
                        saint_dialog.setMessage(R.string.saint_37f);
                        ++data.saint_history[13];
                        ++data.echo_history[14];
                    }
                    break;
                case 39:
                    if (data.saint_history[14] == 0) {
                        saint_dialog.setMessage(R.string.saint_39f);
                        ++data.saint_history[14];
                        ++data.echo_history[16];
                    }
                    break;
                case 42:
                    if (data.saint_history[15] == 0) {
                        saint_dialog.setMessage(R.string.saint_42f);
                        ++data.saint_history[15];
                        ++data.echo_history[18];
                    }
                    break;
                case 45:
                    if (data.saint_history[16] == 0) {
                        saint_dialog.setMessage(R.string.saint_45f);
                        ++data.saint_history[16];
                        ++data.echo_history[19];
                    }
                    break;
                case 46:
                    if (data.saint_history[17] == 0) {
                        saint_dialog.setMessage(R.string.saint_46f);
                        ++data.saint_history[17];
                        ++data.echo_history[21];
                    }
                    break;
                case 48:
                    if (data.saint_history[18] == 0) {
                        saint_dialog.setMessage(R.string.saint_48f);
                        ++data.saint_history[18];
                        ++data.echo_history[23];
                    }
                    break;
                default:
                    // Floors with no case keep the default message and button.
                    Log.e(gl_tag, "Saint dialog reached default case");
                    break;
            }
            view.setDialog(saint_dialog.create());
        });
        // Set right after the dialog is handed over, so play stays paused until a button handler
        // puts it back to GAME_PLAY.
        next_state = GameView.ScreenState.DIALOG;
    }

    /**
     * Most merchants follow a three-step history. At 0 they offer a deal, and a completed deal
     * makes it 1. The next talk shows a follow-up line and raises it to 2 along with an
     * echo_history entry. From then on the default message shows.
     */
    private void interactWithMerchant(int merchant_i, int merchant_j) {
        view.createDialog(() -> {
            // Shared by the default dialog and the gold shortage dialog, and returns to play.
            final DialogInterface.OnClickListener not_now = (dialog, id) -> {
                sound_module.playSfx(context, R.raw.sfx_choose);
                next_state = GameView.ScreenState.GAME_PLAY;
                dialog.dismiss();
            };
            final AlertDialog.Builder merchant_dialog = new AlertDialog.Builder(context);
            merchant_dialog.setTitle(R.string.merchant);
            merchant_dialog.setMessage(R.string.merchant_default);
            merchant_dialog.setPositiveButton(R.string.ok, not_now);

            // Shown in place of the merchant when gold is short. The history is left unchanged, so
            // the same offer appears on the next talk.
            final AlertDialog.Builder gold_deficient = new AlertDialog.Builder(context);
            gold_deficient.setTitle(R.string.merchant);
            gold_deficient.setMessage(R.string.purchase_fail);
            gold_deficient.setPositiveButton(R.string.ok, not_now);

            // Set by every case that makes an offer, so only offers get a No button.
            boolean negative_button = false;
            switch (data.floor_num) {
                case 2:
                    if (data.merchant_history[0] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_2f0);
                        // The floor 2 merchant gives 1000 gold once, at no cost. Afterwards only
                        // the merchant_2f1 text shows.
                        merchant_dialog.setPositiveButton(R.string.ok, (dialog, id) -> {
                            sound_module.playSfx(context, R.raw.sfx_gold_spent);
                            ++data.merchant_history[0];
                            data.gold += 1000;
                            next_state = GameView.ScreenState.GAME_PLAY;
                            dialog.dismiss();
                        });
                    } else {
                        merchant_dialog.setMessage(R.string.merchant_2f1);
                    }
                    break;
                case 6:
                    if (data.merchant_history[1] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_6f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            // The gold check happens when Yes is pressed, not when the dialog is
                            // built, so the balance used is the one at that moment.
                            if (data.gold >= 50) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[1];
                                data.gold -= 50;
                                ++data.key_blue;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[1] == 1) {
                        // This talk shows the follow-up line and moves the history to 2, so it
                        // appears only once.
                        merchant_dialog.setMessage(R.string.merchant_6f1);
                        ++data.merchant_history[1];
                        ++data.echo_history[2];
                    }
                    break;
                case 7:
                    if (data.merchant_history[2] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_7f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 50) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[2];
                                data.gold -= 50;
                                data.key_yellow += 5;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[2] == 1) {
                        merchant_dialog.setMessage(R.string.merchant_7f1);
                        ++data.merchant_history[2];
                        ++data.echo_history[3];
                    }
                    break;
                case 12:
                    // Two merchants on floor 12 are told apart by position. The one at (1, 1)
                    // follows the usual history. The one at (1, 11) has no history check here and
                    // can trade again on every talk; merchant_history[4] is only set.
                    if (merchant_i == 1 && merchant_j == 1) {
                        if (data.merchant_history[3] == 0) {
                            merchant_dialog.setMessage(R.string.merchant_12f0);
                            merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                                if (data.gold >= 800) {
                                    sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                    ++data.merchant_history[3];
                                    data.gold -= 800;
                                    ++data.key_red;
                                    next_state = GameView.ScreenState.GAME_PLAY;
                                } else {
                                    sound_module.playSfx(context, R.raw.sfx_cancel);
                                    view.setDialog(gold_deficient.create());
                                }
                                dialog.dismiss();
                            });
                            negative_button = true;
                        } else if (data.merchant_history[3] == 1) {
                            merchant_dialog.setMessage(R.string.merchant_12f1);
                            ++data.merchant_history[3];
                            ++data.echo_history[4];
                        }
                    } else if (merchant_i == 1 && merchant_j == 11) {
                        merchant_dialog.setMessage(R.string.merchant_12fh);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 1000) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                data.merchant_history[4] = 1;
                                data.gold -= 1000;
                                ++data.key_yellow;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    }
                    break;
                case 15:
                    if (data.merchant_history[5] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_15f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 200) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[5];
                                data.gold -= 200;
                                ++data.key_blue;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[5] == 1) {
                        merchant_dialog.setMessage(R.string.merchant_15f1);
                        ++data.merchant_history[5];
                        ++data.echo_history[5];
                    }
                    break;
                case 28:
                    merchant_dialog.setMessage(R.string.merchant_28f);
                    // Floor 28 trades the other way and keeps no history. Each Yes takes one
                    // yellow key for 100 gold.
                    merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                        if (data.key_yellow > 0) {
                            sound_module.playSfx(context, R.raw.sfx_gold_spent);
                            data.gold += 100;
                            --data.key_yellow;
                            next_state = GameView.ScreenState.GAME_PLAY;
                        } else {
                            sound_module.playSfx(context, R.raw.sfx_cancel);
                            // The shortage dialog's text is replaced with the floor 28 message,
                            // because here the missing resource is a key, not gold.
                            gold_deficient.setMessage(R.string.purchase_fail_28f);
                            view.setDialog(gold_deficient.create());
                        }
                        dialog.dismiss();
                    });
                    negative_button = true;
                    break;
                case 31:
                    if (data.merchant_history[7] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_31f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 1000) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[7];
                                data.gold -= 1000;
                                data.key_yellow += 4;
                                ++data.key_blue;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[7] == 1) {
                        merchant_dialog.setMessage(R.string.merchant_31f1);
                        ++data.merchant_history[7];
                        ++data.echo_history[11];
                    }
                    break;
                case 38:
                    if (data.merchant_history[8] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_38f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 200) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[8];
                                data.gold -= 200;
                                data.key_yellow += 3;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[8] == 1) {
                        merchant_dialog.setMessage(R.string.merchant_38f1);
                        ++data.merchant_history[8];
                        ++data.echo_history[15];
                    }
                    break;
                case 39:
                    if (data.merchant_history[9] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_39f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 2000) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[9];
                                data.gold -= 2000;
                                data.key_blue += 3;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[9] == 1) {
                        merchant_dialog.setMessage(R.string.merchant_39f1);
                        ++data.merchant_history[9];
                        ++data.echo_history[17];
                    }
                    break;
                case 45:
                    if (data.merchant_history[10] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_45f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 1000) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[10];
                                data.gold -= 1000;
                                data.health += 2000;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[10] == 1) {
                        merchant_dialog.setMessage(R.string.merchant_45f1);
                        ++data.merchant_history[10];
                        ++data.echo_history[20];
                    }
                    break;
                case 47:
                    if (data.merchant_history[11] == 0) {
                        merchant_dialog.setMessage(R.string.merchant_47f0);
                        merchant_dialog.setPositiveButton(R.string.yes, (dialog, id) -> {
                            if (data.gold >= 4000) {
                                sound_module.playSfx(context, R.raw.sfx_gold_spent);
                                ++data.merchant_history[11];
                                data.gold -= 4000;
                                data.enhanced_mattock = 1;
                                next_state = GameView.ScreenState.GAME_PLAY;
                            } else {
                                sound_module.playSfx(context, R.raw.sfx_cancel);
                                view.setDialog(gold_deficient.create());
                            }
                            dialog.dismiss();
                        });
                        negative_button = true;
                    } else if (data.merchant_history[11] == 1) {
                        merchant_dialog.setMessage(R.string.merchant_47f1);
                        ++data.merchant_history[11];
                        ++data.echo_history[22];
                    }
                    break;
                default:
                    Log.e(gl_tag, "Merchant dialog reached default case");
                    break;
            }
            // The No button plays the cancel sound and returns to play.
            if (negative_button) {
                merchant_dialog.setNegativeButton(R.string.no, (dialog, id) -> {
                    sound_module.playSfx(context, R.raw.sfx_cancel);
                    next_state = GameView.ScreenState.GAME_PLAY;
                });
            }
            view.setDialog(merchant_dialog.create());
        });
        next_state = GameView.ScreenState.DIALOG;
    }

    /**
     * The altar price rises with each purchase: cost = 10n² + 10n + 20, where n is shop_price_idx.
     * The first purchase costs 20, the second 40, the third 80, the fourth 140.
     */
    private void interactWithShop() {
        view.createDialog(() -> {
            final AlertDialog.Builder gold_deficient = new AlertDialog.Builder(context);
            gold_deficient.setTitle(R.string.altar);
            gold_deficient.setMessage(R.string.purchase_fail);
            gold_deficient.setPositiveButton(R.string.ok, (dialog, id) -> {
                sound_module.playSfx(context, R.raw.sfx_choose);
                next_state = GameView.ScreenState.GAME_PLAY;
                dialog.dismiss();
            });

            final int shop_cost = 10 * data.shop_price_idx * data.shop_price_idx +
                    10 * data.shop_price_idx + 20;
            // The bonuses use floor_num / 10 with no offset. Floor 9 gives +2 attack and +4
            // defense, floor 10 gives +4 and +8, and floor 35 gives +8 and +16.
            final String defense_txt = "Defense +" + (data.floor_num / 10 * 4 + 4);
            final String attack_txt = "Attack +" + (data.floor_num / 10 * 2 + 2);
            final String description = "Would you like to offer " + shop_cost + " gold " +
                    "for one of the following items";
            // The fourth entry is the cancel choice. Any index above 2 goes to the final else.
            CharSequence[] items = { "Health +1000", attack_txt, defense_txt, "Not this time" };

            AlertDialog.Builder offer_dialog = new AlertDialog.Builder(context);
            offer_dialog.setTitle(description);
            // The price and bonuses are fixed when the list is built. Each purchase raises
            // shop_price_idx, so the next visit shows a higher price.
            offer_dialog.setItems(items, (dialog, item_index) -> {
                if (item_index == 0) {
                    if (data.gold >= shop_cost) {
                        sound_module.playSfx(context, R.raw.sfx_gold_spent);
                        data.gold -= shop_cost;
                        // The index rises only on a successful purchase. A shortage leaves the
                        // price where it was.
                        ++data.shop_price_idx;
                        data.health += 1000;
                        next_state = GameView.ScreenState.GAME_PLAY;
                        dialog.dismiss();
                    } else {
                        sound_module.playSfx(context, R.raw.sfx_cancel);
                        // A shortage opens the altar's failure dialog, whose OK returns to play.
                        view.setDialog(gold_deficient.create());
                    }
                } else if (item_index == 1) {
                    if (data.gold >= shop_cost) {
                        sound_module.playSfx(context, R.raw.sfx_gold_spent);
                        data.gold -= shop_cost;
                        ++data.shop_price_idx;
                        data.attack += data.floor_num / 10 * 2 + 2;
                        next_state = GameView.ScreenState.GAME_PLAY;
                        dialog.dismiss();
                    } else {
                        sound_module.playSfx(context, R.raw.sfx_cancel);
                        view.setDialog(gold_deficient.create());
                    }
                } else if (item_index == 2) {
                    if (data.gold >= shop_cost) {
                        sound_module.playSfx(context, R.raw.sfx_gold_spent);
                        data.gold -= shop_cost;
                        ++data.shop_price_idx;
                        data.defense += data.floor_num / 10 * 4 + 4;
                        next_state = GameView.ScreenState.GAME_PLAY;
                        dialog.dismiss();
                    } else {
                        sound_module.playSfx(context, R.raw.sfx_cancel);
                        view.setDialog(gold_deficient.create());
                    }
                } else {
                    // Not this time spends nothing and leaves the price index alone.
                    sound_module.playSfx(context, R.raw.sfx_cancel);
                    next_state = GameView.ScreenState.GAME_PLAY;
                    dialog.dismiss();
                }
            });
            view.setDialog(offer_dialog.create());
        });
        next_state = GameView.ScreenState.DIALOG;
    }


    /***************************************** Dialogs  *****************************************/
    private static Dialog createGameMenuDialog(final Context context, final GameView view) {
        // Builds the in-game menu, which touching outside does not close. Settings opens sound
        // settings on top of the menu without closing it. Save, Load and Exit close the menu after
        // starting their action.
        final Dialog menu_dialog = new Dialog(context);
        menu_dialog.setContentView(R.layout.game_menu);
        menu_dialog.setCanceledOnTouchOutside(false);
        final SoundModule sound = SoundModule.getInstance();

        Button back_game_button = menu_dialog.findViewById(R.id.back_to_game);
        back_game_button.setOnClickListener((view1) -> {
            sound.playSfx(context, R.raw.sfx_cancel);
            menu_dialog.dismiss();
        });

        Button save_button = menu_dialog.findViewById(R.id.save);
        save_button.setOnClickListener((view1) -> {
            sound.playSfx(context, R.raw.sfx_choose);
            // view.saveCache runs before the slot list is shown, so it is done before any slot can
            // be written.
            view.saveCache();
            createSaveGameDialog(context).show();
            menu_dialog.dismiss();
        });

        Button load_button = menu_dialog.findViewById(R.id.load);
        load_button.setOnClickListener((view1) -> {
            sound.playSfx(context, R.raw.sfx_choose);
            createLoadGameDialog(context, view).show();
            menu_dialog.dismiss();
        });

        Button settings_button = menu_dialog.findViewById(R.id.settings);
        settings_button.setOnClickListener((view1) -> {
            sound.playSfx(context, R.raw.sfx_choose);
            SoundSettings.createSoundSettingsDialog(context).show();
        });

        Button exit_game_button = menu_dialog.findViewById(R.id.exit_game);
        exit_game_button.setOnClickListener((view1) -> {
            sound.playSfx(context, R.raw.sfx_choose);
            view.backToTitleScreen();
            menu_dialog.dismiss();
        });
        return menu_dialog;
    }

    /**
     * Lists the save slots. A null item is an empty slot and is written at once. A used slot first
     * asks for confirmation before it is overwritten. Only a completed save closes the slot list;
     * cancelling the warning leaves it open.
     */
    private static Dialog createSaveGameDialog(final Context context) {
        final Dialog save_game_dialog = createListDialogStarsBackground(context, R.string.save_game);
        final SoundModule sound = SoundModule.getInstance();

        final SaveFileAdapter adapter = new SaveFileAdapter(context);
        final ListView list_view = save_game_dialog.findViewById(R.id.list_view);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener((parent, view, position, id) -> {
            if ( adapter.getItem(position) == null ) {
                sound.playSfx(context, R.raw.sfx_choose);
                adapter.saveGame(position);
                save_game_dialog.dismiss();
            } else {
                AlertDialog.Builder overwrite_warning = new AlertDialog.Builder(context);
                overwrite_warning.setMessage(R.string.overwrite_warning);
                overwrite_warning.setPositiveButton(R.string.ok, (dialog, id1) -> {
                    sound.playSfx(context, R.raw.sfx_choose);
                    adapter.saveGame(position);
                    dialog.dismiss();
                    save_game_dialog.dismiss();
                });
                overwrite_warning.setNegativeButton(R.string.cancel, (dialog, id1) -> {
                    sound.playSfx(context, R.raw.sfx_cancel);
                    dialog.dismiss();
                });
                overwrite_warning.create().show();
            }
        });
        return save_game_dialog;
    }

    /**
     * Lists the same slots for loading. An empty slot plays the cancel sound and keeps the list
     * open.
     */
    private static Dialog createLoadGameDialog(final Context context, final GameView view) {
        final Dialog load_game_dialog = createListDialogStarsBackground(context, R.string.load_game);
        final SoundModule sound = SoundModule.getInstance();

        final SaveFileAdapter adapter = new SaveFileAdapter(context);
        final ListView list_view = load_game_dialog.findViewById(R.id.list_view);
        list_view.setAdapter(adapter);
        list_view.setOnItemClickListener((parent, item_view, position, id) -> {
            int [] file = (int[]) adapter.getItem(position);
            if (file == null) {
                sound.playSfx(context, R.raw.sfx_cancel);
            } else {
                sound.playSfx(context, R.raw.sfx_choose);
                // Loads the raw values into GameData, refreshes the view, and then starts the
                // saved track, in that order, so the track id comes from the loaded data.
                GameData.getInstance().loadFromRawValues(file);
                view.refresh();
                sound.playBgm(context, GameData.getInstance().which_bgm);
                load_game_dialog.dismiss();
            }
        });
        return load_game_dialog;
    }

    // Utility method for creating a list dialog with a stars background
    static Dialog createListDialogStarsBackground(final Context context, int title_id) {
        // Builds a full-screen, title-less dialog with the list layout and a Cancel button that
        // closes it. Callers set the list adapter themselves. It has package access, unlike the
        // other dialog builders here.
        final Dialog stars_dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        stars_dialog.setContentView(R.layout.list_stars_background);
        stars_dialog.setCanceledOnTouchOutside(false);
        TextView title = stars_dialog.findViewById(R.id.title);
        title.setText(title_id);
        Button cancel_button = stars_dialog.findViewById(R.id.cancel);
        cancel_button.setOnClickListener((view) -> {
            SoundModule.getInstance().playSfx(context, R.raw.sfx_cancel);
            stars_dialog.dismiss();
        });
        return stars_dialog;
    }

    /**
     * Shows the statistics list for the monsters passed in, using the yellow list layout.
     */
    private static Dialog createStaffOfWisdomDialog(final Context context, MonsterObject [] living_monsters) {
        final Dialog staff_wisdom = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final StaffOfWisdomAdapter staff_adapter = new StaffOfWisdomAdapter(context, living_monsters);
        createListDialogYellowBackground(staff_wisdom, R.string.monster_statistics, staff_adapter);
        return staff_wisdom;
    }

    /**
     * Uses the echo_history array from GameData, the same array the saint and merchant talks
     * raise.
     */
    private static Dialog createStaffOfEchoDialog(final Context context) {
        final GameData data = GameData.getInstance();
        final Dialog staff_echo = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        final StaffOfEchoAdapter echo_adapter = new StaffOfEchoAdapter(context, data.echo_history);
        createListDialogYellowBackground(staff_echo, R.string.echoes_of_wisdom, echo_adapter);
        return staff_echo;
    }

    /**
     * The inventory adapter receives the dialog together with this GameLogic and its GameEvent.
     */
    private static Dialog createInventoryDialog(final Context context, final GameLogic game_logic, final GameEvent game_event) {
        final Dialog inventory = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        ItemAdapter item_adapter = new ItemAdapter(inventory, game_logic, game_event);
        createListDialogYellowBackground(inventory, R.string.inventory, item_adapter);
        return inventory;
    }

    /**
     * Fills a dialog it is given rather than creating one, so callers choose the theme. The Exit
     * button takes its context from the clicked view, which keeps this method free of a context
     * parameter.
     */
    private static void createListDialogYellowBackground(final Dialog list_dialog, int title_id, final BaseAdapter adapter) {
        list_dialog.setContentView(R.layout.list_yellow_background);
        list_dialog.setCanceledOnTouchOutside(false);
        TextView header = list_dialog.findViewById(R.id.title);
        header.setText(title_id);
        ListView list_view = list_dialog.findViewById(R.id.list_view);
        list_view.setAdapter(adapter);
        Button exit_button = list_dialog.findViewById(R.id.exit);
        exit_button.setOnClickListener(view -> {
            SoundModule.getInstance().playSfx(view.getContext(), R.raw.sfx_cancel);
            list_dialog.dismiss();
        });
    }


    /**
     * Stairs move one floor, except that floor 44 is skipped both ways: up from 43 gives 45 and
     * down from 45 gives 43. Other floors give current ± 1, so down from floor 0 gives −1, which
     * changeFloor ignores.
     */
    private static int getTargetFloorNum(int current_floor, boolean upward) {
        return upward ? ( current_floor != 43 ? current_floor + 1 : 45)
                : (current_floor != 45 ? current_floor - 1 : 43);
    }


}
