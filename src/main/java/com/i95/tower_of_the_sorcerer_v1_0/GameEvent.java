/*
 * Runs the tower's scripted events: item effects, scenes started by stepping on a tile, talks with
 * the thief, encounters on reaching a floor, and what follows a defeated monster. The check
 * methods choose a script from data.floor_num and a position, then hand it to prepareEvent, which
 * stores it as current_event, sets scene_idx to 1 and returns EVENT. The scripts are EventObject
 * lambdas that read and change the shared scene_idx, so each call to them plays one scene and
 * either moves on, jumps, or ends by setting scene_idx back to 0. update() must be called once per
 * frame: it steps queued character moves every 4th frame and, when nothing is moving, plays one
 * scene every 12th frame. Scripts change the shown tiles through map_cache and the stored floor
 * through data.currentFloor(), and request dialogs, battles and screen changes through GameView,
 * GameLogic and logic.next_state.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.app.AlertDialog;
import android.content.Context;
import android.util.Log;

class GameEvent
{
    private static final String ge_tag = "Tos GameEvent";                                // Log tag.

    /**
     * One scene plays every 12 frames, so a scene number with no case in a script still counts:
     * the switch falls out, scene_idx is incremented, and the script waits 12 frames before its
     * next listed case.
     */
    private static final int FRAMES_PER_SCENE = 12;
    /**
     * While queued characters are moving, moveCharacters() runs on every 4th frame, and no scene
     * plays until the movement is over.
     */
    private static final int FRAMES_PER_STEP = 4;

    private final GameView view;
    private final Context context;
    /**
     * Shared game state read and written by the scripts: stats, item counts, the avatar's tile,
     * the floor number and, through currentFloor(), the stored contents of the current floor.
     */
    private final GameData data;
    /**
     * Holds the objects shown on the current floor. Scripts change shown tiles with loadObject,
     * and where a change must also be stored they write data.currentFloor()[i][j] next to it;
     * several scripts change only map_cache and call logic.saveCache() when they end.
     */
    private final MapCache map_cache;
    private final GameLogic logic;

    /**
     * SFX and BGM calls all go through this shared instance; the item and dialog code also calls
     * SoundModule.getInstance() again directly.
     */
    private final SoundModule sound_module = SoundModule.getInstance();  // Singleton.

    /**
     * Frame counter for update(). It is reset to 0 whenever a script ends, so after a reset the
     * next update makes it 1, and 1 % 12 == 1 lets a newly prepared script play its first scene at
     * once instead of waiting out the rest of a 12-frame cycle.
     */
    private int frame = 0;
    /**
     * Scene number of current_event; 0 means no script is running. prepareEvent sets it to 1, most
     * scripts add 1 after each scene, some jump by assigning it, and the last scene sets it to 0.
     */
    private int scene_idx = 0;
    /**
     * Placeholder before any script is prepared: when update() reaches a scene frame it only keeps
     * scene_idx at 0, which also resets frame.
     */
    private EventObject current_event = () -> scene_idx = 0;  // initial event.

    /**
     * Keeps the view's Context for sounds, string resources and dialog builders. No script runs
     * until a check method, prepareEvent or one of the methods that set current_event directly
     * installs one.
     */
    GameEvent(
            GameView view,
            GameData data,
            MapCache map_cache,
            GameLogic logic
    )
    {
        this.view = view;
        this.context = view.getContext();
        this.data = data;
        this.map_cache = map_cache;
        this.logic = logic;
    }

    /**
     * True from the moment a script is installed with scene_idx 1 until its last scene zeroes it.
     * takeAuraDamage, gameOver and checkAndMoveMasterMage set scene_idx themselves instead of
     * going through prepareEvent.
     */
    boolean isInProgress()
    {
        return scene_idx != 0;
    }

    /**
     * Call once per frame. Movement has priority: while map_cache reports moving characters only
     * the moves advance. Otherwise a scene plays when frame % 12 == 1, that is at frames 1, 13, 25
     * and so on counted from the last reset.
     */
    void update()
    {
        ++frame;

        // Moves and scenes never share a frame, so a script that queues a walk with
        // prepareToMoveCharacter has its next scene held back until every queued character has
        // arrived.
        if (map_cache.areCharactersMoving())  // event: character moving
        {
            if (frame % FRAMES_PER_STEP == 0)
            {
                map_cache.moveCharacters();
            }
        }
        else if (frame % FRAMES_PER_SCENE == 1)  // events: all other cases.
        {
            // The scene may install a different script, as gameOver and the bomb's post-battle
            // checks do, so the next scene can belong to another lambda.
            current_event.update();

            // Checked after the scene because the scene itself decides whether the script is over.
            if (scene_idx == 0)
            {
                // Lines the next script's first scene up with the next update rather than the
                // remainder of the 12-frame cycle.
                frame = 0;
            }
        }
    }

    /**
     * One scene per call. Implementations keep no counter of their own; they read scene_idx to
     * choose what to do and write it to advance, jump or stop.
     */
    interface EventObject
    {
        void update();
    }

    /**
     * Plays the aura explosion on the avatar and then applies the damage.
     * If the damage is not less than the avatar's health, the game is over.
     * With shield 4 the damage is skipped and the battle starts at once.
     *
     * @param damage damage to take.
     */
    void takeAuraDamage(int damage)
    {
        // With shield 4 the script starts at scene 3, so the first scene requests the battle with
        // no explosion and no damage. Otherwise scene 1 shows the explosion, scene 2 removes it
        // and applies the damage, and scene 3 requests the battle.
        scene_idx = (data.shield == 4) ? 3 : 1;

        current_event = () ->
        {
            switch (scene_idx)
            {
                case 1:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(data.avatar_i, data.avatar_j);
                    break;
                case 2:
                    map_cache.clearExplosionObjects();
                    // Damage equal to health is fatal. With health 100 and damage 100 the else
                    // branch sets 0 and ends the game; with health 150 the avatar keeps 50.
                    if (data.health > damage)
                    {
                        data.health -= damage;
                    }
                    else
                    {
                        data.health = 0;
                        // gameOver() installs its own script and sets scene_idx to 1. The
                        // ++scene_idx below then makes it 2, so the game-over script reaches its
                        // dialog one scene sooner than when gameOver() is called on its own, and
                        // this script's scene 3 never plays.
                        gameOver();
                    }
                    break;
                case 3:  // scene::end_of_aura
                    scene_idx = 0;
                    // Only logic.next_state is set; the battle itself is left to the code that
                    // reads that state.
                    logic.next_state = GameView.ScreenState.BATTLE;
                    return;
            }
            ++scene_idx;
        };
    }

    /**
     * Installs a script that counts scenes up to 4 as a pause and then ends and shows the
     * game-over dialog. It returns nothing, so the caller decides the screen state, and the
     * current script is replaced at once.
     */
    void gameOver()
    {
        scene_idx = 1;

        current_event = () ->
        {
            if (scene_idx < 4)
            {
                ++scene_idx;
            }
            else
            {
                // scene_idx is zeroed before the dialog is requested, so no script is running
                // while the dialog is on screen.
                scene_idx = 0;
                // dialog
                view.createDialog(() ->
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.game_over_title);
                    builder.setMessage(R.string.game_over_message);
                    builder.setPositiveButton(R.string.ok,
                            (dialog, which) ->
                            {
                                SoundModule.getInstance().playSfx(context, R.raw.sfx_choose);
                                view.backToTitleScreen();
                                dialog.dismiss();
                            });
                    view.setDialog(builder.create());
                });
                // Switching to DIALOG is what shows the dialog; the script itself has already
                // ended.
                logic.next_state = GameView.ScreenState.DIALOG;
            }
        };
    }

    // Next are all tile-leading events. ----------------------------------------------------------------------------------------------------------------
    GameView.ScreenState checkTileEvent(int i, int j)
    {
        // On most floors the floor number alone picks the script, whatever (i, j) is; only 10F,
        // 23F, 33F, 39F and 43F test the coordinates.
        switch (data.floor_num)
        {
            case 3: return prepareEvent(caught_by_zeno());
            case 10:
                // Two tiles on 10F start different scripts; any other 10F tile falls to the
                // GAME_PLAY return.
                if (i == 5 && j == 6)  // skeleton captain ambush
                {
                    return prepareEvent(skeletons_ambush());
                }
                if (i == 9 && j == 6)  // thief disappears
                {
                    return prepareEvent(thief_swing_by_10f());
                }
                break;
            case 12: return prepareEvent(hidden_merchant_appear());
            case 15: return prepareEvent(trapped_with_octopus());
            case 16: return prepareEvent(hidden_saint_appear());
            case 19: return prepareEvent(holy_cross_appear());
            case 20: return prepareEvent(vampire_appear());
            case 23:  // open iron gate
                // 23F changes the map at once with no script: the tile at (i, j) becomes
                // NORMAL_WALL_ID in map_cache and in the stored floor, and the method then reaches
                // the GAME_PLAY return.
                sound_module.playSfx(context, R.raw.sfx_open_doors);
                map_cache.loadObject(i, j, GameObject.NORMAL_WALL_ID);
                data.currentFloor()[i][j] = GameObject.NORMAL_WALL_ID;

                // restore tunnel
                if (map_cache.get(7, 4).id == GameObject.NORMAL_WALL_ID && data.saint_history[8] == 0)
                {
                    // saint_history[8] records that finishTunnelOnFloor29 has run, so the tunnel
                    // is built at most once even if this gate is reached again while (7, 4) is
                    // still a wall.
                    data.saint_history[8] = 1;
                    data.tower.finishTunnelOnFloor29();
                }
                break;
            case 24: return prepareEvent(teleport_to_the_final_floor());
            case 25: return prepareEvent(trapped_with_archmage());
            case 30: return prepareEvent(trapped_with_slimes());
            case 33:
                // 33F has two triggers: the soldiers' trap at (5, 10) and the gate near the golden
                // sword at (10, 9).
                if (i == 5 && j == 10)  // trapped with crusade soldiers
                {
                    return prepareEvent(trapped_with_crusade_soldiers());
                }
                if (i == 10 && j == 9)  // symmetrically close the magic gate
                {
                    return prepareEvent(close_gate_near_golden_sword());
                }
                break;
            case 38: return prepareEvent(close_gate_near_golden_shield());
            case 39:
                // Only tiles in the top-left block, rows and columns 1 to 7, take part in the 39F
                // check.
                if (i <= 7 && j <= 7)
                {
                    // ifAllAreAlive accepts any object that is not a plain tile, so walls or items
                    // at these seven tiles satisfy it as well as monsters; the reward also needs
                    // both tiles of the second list cleared to plain tiles.
                    int[][] yellow_2d_arr =
                    {
                        { 2, 2 }, { 2, 6 }, { 4, 2 }, { 4, 4 }, { 6, 2 }, { 6, 4 }, { 6, 6 }
                    };
                    int[][] red_2d_arr =
                    {
                        { 2, 4 }, { 4, 6 }
                    };
                    if (ifAllAreAlive(yellow_2d_arr) && ifAllAreDead(red_2d_arr))
                    {
                        return prepareEvent(magic_wing_rotation_reward());
                    }
                }
                break;
            case 40: return prepareEvent(crusade_captain_boss_fight());
            case 41: return prepareEvent(hidden_mage_appear());
            case 43:
                // The object at (1, 9) is read from the stored floor data, not from map_cache.
                if (i == 1 && j == 8 && data.currentFloor()[1][9] == GameObject.DEMON_SERGEANT_ID)
                {
                    return prepareEvent(crystal_shield_trap());
                }
                break;
            case 48: return prepareEvent(hidden_demon_sergeant_appear());
            case 49: return prepareEvent(fake_zeno_appear());
        }

        // Resetting scene_idx means no script counts as running when this tile had no event,
        // including the 23F gate, which changes tiles directly.
        scene_idx = 0;
        return GameView.ScreenState.GAME_PLAY;
    }

    /**
     * Check thief-related events.
     * Next events are all about talking with the thief.
     *
     * @return event that leads to dialog
     */
    GameView.ScreenState checkThiefEvent(int i, int j)
    {
        // (i, j) is the thief's tile. Only 2F tests it, with three positions leading to different
        // outcomes; the other floors listed ignore the coordinates.
        switch (data.floor_num)
        {
            case 2:  // In jail, he would free you. (i, j): (7, 3) or (8, 1)
                if (i == 7 && j == 3)
                {
                    return prepareEvent(escape_jail_with_thief());
                }
                if (i == 8 && j == 1)
                {
                    return prepareEvent(goodbye_thief_outside_jail());
                }
                if (i == 10 && j == 11)
                {
                    // A plain tile at 35F's (10, 5) is the condition for spawning the thief near
                    // the dragon. Otherwise, and at any other 2F tile, the talk falls to the plain
                    // line below.
                    if (data.tower.getFloor(35)[10][5] == GameObject.NORMAL_TILE_ID)
                    {
                        data.tower.spawnThiefNearDragon();

                        // dialog
                        view.createAlertDialog(
                                R.string.thief, R.string.thief5,
                                GameView.ScreenState.GAME_PLAY
                        );
                        // These talks open a dialog and return DIALOG without installing a script,
                        // so scene_idx is left as it was.
                        return GameView.ScreenState.DIALOG;
                    }
                }
                // else, just talk
                view.createAlertDialog(
                        R.string.thief, R.string.thief6,
                        GameView.ScreenState.GAME_PLAY
                );
                return GameView.ScreenState.DIALOG;
            case 10:
                return prepareEvent(goodbye_thief_10f());
            case 15:
                return prepareEvent(meet_thief_near_octopus());
            case 29:  // just talk
                // dialog
                view.createAlertDialog(
                        R.string.thief, R.string.thief4,
                        GameView.ScreenState.GAME_PLAY
                );
                // A plain talk with no script, handled like the 2F talks.
                return GameView.ScreenState.DIALOG;
            case 35:
                return prepareEvent(farewell_thief());
            case 50:
                return prepareEvent(thief_is_real_zeno());
        }

        // Floors without a thief rule end with no script running.
        scene_idx = 0;
        return GameView.ScreenState.GAME_PLAY;
    }

    /**
     * Check the events met on going upstairs: the crusade captain or Zeno,
     * if the avatar has never been to that floor, and the thief leaving the jail on 35F.
     *
     * @return event that triggers boss battle event
     */
    GameView.ScreenState checkUpstairsEvent()
    {
        // 32F and 42F fire only while highest_floor_reached is still below floor_num, so they can
        // fire only when this check runs before that value is raised to the new floor.
        switch (data.floor_num)
        {
            case 32:
                if (data.floor_num > data.highest_floor_reached)
                {
                    return prepareEvent(encounter_crusade_captain_1st_time());
                }
                break;
            case 35:
                // On 35F the jail thief is removed from the tower data when 35F's (10, 5) still
                // holds the thief. No script starts and scene_idx is not touched on this path.
                if (data.tower.getFloor(35)[10][5] == GameObject.THIEF_ID)
                {
                    data.tower.despawnThiefInJail();
                }
                break;
            case 42:
                if (data.floor_num > data.highest_floor_reached)
                {
                    return prepareEvent(zeno_kills_crusade_captain());
                }
                break;
        }

        // Unlike the other check methods, this fallback does not reset scene_idx.
        return GameView.ScreenState.GAME_PLAY;
    }

    /**
     * Check all possible events that will trigger when a monster is defeated.
     *
     * @param monster_object defeated monster, null when no monster was fought (checks the master mage on 47F).
     */
    GameView.ScreenState checkPostBattleEvent(MonsterObject monster_object)
    {
        // A null monster means no battle took place; only 47F has a rule for that case, which may
        // push a master mage next to the avatar.
        if (monster_object == null)
        {
            if (data.floor_num == 47)
            {
                return checkAndMoveMasterMage();
            }
            return GameView.ScreenState.GAME_PLAY;
        }

        // monster_object.i and .j are the tile the monster stood on; several cases use them to
        // tell which group the monster belonged to before testing that group with ifAllAreDead.
        switch (data.floor_num)
        {
            case 2:
                // Any monster on 2F leads to this check; the cells open once (2, 6) and (2, 8)
                // both hold plain tiles.
                if (ifAllAreDead(new int[][]{ { 2, 6 }, { 2, 8 } }))
                {
                    return prepareEvent(unlock_jail_doors());
                }
                break;
            case 8:
                // On 8F only a junior gatekeeper can open the door, and only when its pair at (5,
                // 9) and (5, 11) is gone.
                if (monster_object.id == GameObject.JUNIOR_GATEKEEPER_ID)
                {
                    if (ifAllAreDead(new int[][]{ { 5, 9 }, { 5, 11 } }))
                    {
                        return prepareEvent(open_magic_doors_8f());
                    }
                }
                break;
            case 10:
                // The captain's defeat always starts his reward. Any other monster in rows up to 6
                // and columns 5 to 7 leads to a check of the eight tiles around (5, 6).
                if (monster_object.id == GameObject.SKELETON_CAPTAIN_ID)
                {
                    return prepareEvent(skeleton_captain_reward());
                }
                if (monster_object.i <= 6 && monster_object.j >= 5 && monster_object.j <= 7)
                {
                    int[][] skeletons_2d_arr =
                    {
                        { 4, 5 }, { 4, 6 }, { 4, 7 }, { 5, 5 }, { 5, 7 }, { 6, 5 }, { 6, 6 }, { 6, 7 }
                    };
                    if (ifAllAreDead(skeletons_2d_arr))
                    {
                        return prepareEvent(defeat_skeletons_reward());
                    }
                }
                break;
            case 11:  // guards defeated
                // Only monsters in row 5 at columns 3 or lower count, and both (5, 1) and (5, 3)
                // must be clear.
                if (monster_object.i == 5 && monster_object.j <= 3)
                {
                    if (ifAllAreDead(new int[][]{ { 5, 1 }, { 5, 3 } }))
                    {
                        return prepareEvent(defeat_guards_for_silver_shield());
                    }
                }
                break;
            case 14:
                // Monsters in rows 1 to 2 and columns 1 to 3 reveal the hidden red key once all
                // three listed tiles are plain.
                if (monster_object.i <= 2 && monster_object.j <= 3)
                {
                    if (ifAllAreDead(new int[][]{ { 1, 1 }, { 1, 3 }, { 2, 2 } }))
                    {
                        return prepareEvent(hidden_red_key1_reward());
                    }
                }
                break;
            case 15:  // octopus defeated
                // Only the octopus itself starts the 15F reward.
                if (monster_object.id == GameObject.OCTOPUS_ID)
                {
                    return prepareEvent(octopus_reward());
                }
                break;
            case 17:
                // 17F has four gate pairs, chosen by row 5 or 8: the left pair counts for the
                // junior gatekeeper and the right pair for any other monster, and each pair opens
                // its own door through a separate script.
                if (monster_object.i == 5)
                {
                    if (monster_object.id == GameObject.JUNIOR_GATEKEEPER_ID)
                    {
                        if (ifAllAreDead(new int[][]{ { 5, 1 }, { 5, 3 } }))
                        {
                            return prepareEvent(open_magic_door1_17f());
                        }
                    }
                    else
                    {
                        if (ifAllAreDead(new int[][]{ { 5, 9 }, { 5, 11 } }))
                        {
                            return prepareEvent(open_magic_door3_17f());
                        }
                    }
                }
                if (monster_object.i == 8)
                {
                    if (monster_object.id == GameObject.JUNIOR_GATEKEEPER_ID)
                    {
                        if (ifAllAreDead(new int[][]{ { 8, 1 }, { 8, 3 } }))
                        {
                            return prepareEvent(open_magic_door2_17f());
                        }
                    }
                    else
                    {
                        if (ifAllAreDead(new int[][]{ { 8, 9 }, { 8, 11 } }))
                        {
                            return prepareEvent(open_magic_door4_17f());
                        }
                    }
                }
                break;
            case 20:
                // Only the vampire's defeat starts the 20F reward.
                if (monster_object.id == GameObject.VAMPIRE_ID)  // vampire reward appears
                {
                    return prepareEvent(vampire_reward());
                }
                break;
            case 25:
                // Any monster defeated on 25F starts archmage_reward; no id is checked.
                return prepareEvent(archmage_reward());
            case 30:  // slimes defeated
                // All six slimes across row 5 must be gone, leaving (5, 6) out of the list.
                if (ifAllAreDead(new int[][]{ { 5, 3 }, { 5, 4 }, { 5, 5 }, { 5, 7 }, { 5, 8 }, { 5, 9 } }))
                {
                    return prepareEvent(defeat_slimes_reward());
                }
                break;
            case 32:
                // The captain's first defeat has its own script; senior gatekeepers open the door
                // once both (10, 1) and (10, 3) are clear.
                if (monster_object.id == GameObject.CRUSADE_CAPTAIN_ID)
                {
                    return prepareEvent(defeat_crusade_captain_1st_time());
                }
                if (monster_object.id == GameObject.SENIOR_GATEKEEPER_ID)
                {
                    if (ifAllAreDead(new int[][]{ { 10, 1 }, { 10, 3 } }))
                    {
                        return prepareEvent(open_magic_door_32f());
                    }
                }
                break;
            case 33:
                // Only monsters in column 9 or further right count. With the four soldiers gone, a
                // magic door at (4, 10) means the trap has closed, and a script reopens it;
                // otherwise (5, 10), the tile checkTileEvent matches for the trap, is cleared in
                // both copies at once with no script.
                if (monster_object.j >= 9)
                {
                    if (ifAllAreDead(new int[][]{ { 5, 9 }, { 5, 11 }, { 7, 9 }, { 7, 11 } }))
                    {
                        if (map_cache.get(4, 10).id == GameObject.MAGIC_DOOR_ID)
                        {
                            return prepareEvent(defeat_crusade_soldiers());
                        }
                        map_cache.loadObject(5, 10, GameObject.NORMAL_TILE_ID);
                        data.currentFloor()[5][10] = GameObject.NORMAL_TILE_ID;
                    }
                }
                break;
            case 34:
                // Only monsters in rows 4 to 8 lead to the check of all eight magicians.
                if (monster_object.i >= 4 && monster_object.i <= 8)
                {
                    int[][] magicians_2d_arr =
                    {
                        { 4, 5 }, { 4, 7 }, { 4, 9 }, { 4, 11 }, { 8, 5 }, { 8, 7 }, { 8, 9 }, { 8, 11 }
                    };
                    if (ifAllAreDead(magicians_2d_arr))
                    {
                        return prepareEvent(hidden_red_key2_reward());
                    }
                }
                break;
            case 35:  // dragon defeated
                // Any monster defeated on 35F starts dragon_reward.
                return prepareEvent(dragon_reward());
            case 38:
                // 38F mirrors the 32F gatekeeper pair at (10, 1) and (10, 3), but reveals the
                // golden shield door instead.
                if (monster_object.id == GameObject.SENIOR_GATEKEEPER_ID)
                {
                    if (ifAllAreDead(new int[][]{ { 10, 1 }, { 10, 3 } }))
                    {
                        return prepareEvent(defeat_guards_for_golden_shield());
                    }
                }
                break;
            case 40:
                // The boss fight brings each fighter to (7, 6). A non-captain there returns EVENT
                // without calling prepareEvent, so current_event stays the boss-fight script and
                // goes on with its next scene; the captain's defeat starts the reward.
                if (monster_object.i == 7 && monster_object.j == 6)
                {
                    if (monster_object.id == GameObject.CRUSADE_CAPTAIN_ID)
                    {
                        return prepareEvent(crusade_captain_reward());
                    }
                    return GameView.ScreenState.EVENT;
                }
                break;
            case 41:
                if (monster_object.i == 2 && monster_object.j == 2)
                {
                    // The monster at (2, 2) changes (2, 10) to SPECIAL_WALL_ID in both copies at
                    // once and breaks out with no script.
                    logic.setAvatarDirection(Avatar.Direction.RIGHT);
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(2, 10, GameObject.SPECIAL_WALL_ID);
                    data.currentFloor()[2][10] = GameObject.SPECIAL_WALL_ID;
                    break;
                }
                if (monster_object.i == 2 && monster_object.j == 10)
                {
                    return prepareEvent(magic_wing_down_reward());
                }
                // falls through to the 44F check
            case 44:
                // Reached on 44F, and by any 41F monster other than those at (2, 2) and (2, 10).
                if (ifAllAreDead(new int[][]{ { 9, 5 }, { 9, 7 } }))
                {
                    return prepareEvent(open_magic_door_44f());
                }
                break;
            case 45:
                // The first pair needs a dark knight in column 5. The else branch takes any
                // monster in column 8, a dark knight included, and a non-knight in column 5
                // matches neither.
                if (monster_object.id == GameObject.DARK_KNIGHT_ID && monster_object.j == 5)
                {
                    if (ifAllAreDead(new int[][]{ { 9, 5 }, { 11, 5 } }))
                    {
                        return prepareEvent(open_magic_door1_45f());
                    }
                }
                else if (monster_object.j == 8)
                {
                    if (ifAllAreDead(new int[][]{ { 9, 8 }, { 11, 8 } }))
                    {
                        return prepareEvent(open_magic_door2_45f());
                    }
                }
                break;
            case 48:
                // On 48F only the monster at (1, 1), placed by hidden_demon_sergeant_appear, opens
                // the door.
                if (monster_object.i == 1 && monster_object.j == 1)  // open magic door
                {
                    return prepareEvent(open_magic_door_crystal_sword());
                }
                break;
            case 49:
                // 49F decides by the monster's id rather than by its tile.
                switch (monster_object.id)
                {
                    case GameObject.FAKE_ZENO_WITHOUT_POWER_ID:
                        return prepareEvent(fake_zeno_reward());
                    case GameObject.MASTER_MAGE_ID:  // doors
                        if (ifAllAreDead(new int[][]{ { 10, 5 }, { 10, 7 } }))
                        {
                            return prepareEvent(open_magic_door1_49f());
                        }
                        break;
                    case GameObject.DEMON_SERGEANT_ID:
                        // Sealing needs the four corner sergeants around (3, 6) still standing and
                        // the four edge tiles cleared.
                        int alive_2d_arr[][] =
                            {
                                { 2, 5 }, { 2, 7 }, { 4, 5 }, { 4, 7 }
                            };
                        int dead_2d_arr[][] =
                            {
                                { 2, 6 }, { 3, 5 }, { 3, 7 }, { 4, 6 }
                            };
                        if (ifAllAreAlive(alive_2d_arr) && ifAllAreDead(dead_2d_arr))
                        {
                            return prepareEvent(seal_fake_zeno_power());
                        }
                        break;
                    case GameObject.DARK_KNIGHT_ID:
                        if (ifAllAreDead(new int[][]{ { 8, 5 }, { 8, 7 } }))
                        {
                            return prepareEvent(open_magic_door2_49f());
                        }
                        break;
                }
                break;
            case 50:
                // Any monster defeated on 50F starts the ending.
                return prepareEvent(beat_game());
        }

        scene_idx = 0;  // no events were triggered.
        return GameView.ScreenState.GAME_PLAY;
    }

    /*
     *  Item effects: elixir, mattocks, magic wings, bomb and enhanced key.
     */

    EventObject elixir_effect()
    {
        // A two-scene script: the first heals and uses one elixir, the second ends.
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    sound_module.playSfx(context, R.raw.sfx_potion);
                    // Healing is 10 per attack point plus 5 per defense point: attack 100 and
                    // defense 80 restore 1000 + 400 = 1400, added to health as it stands.
                    data.health += data.attack * 10 + data.defense * 5;
                    --data.elixir;
                    break;
                case 2:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    /** Use mattock to open unbroken walls around. */
    EventObject mattock_effect()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // The neighbours are taken from the avatar's tile when scene 1 plays. The > 0
                    // and < 12 bounds keep them within rows and columns 1 to 11, and only
                    // NORMAL_WALL_ID tiles are opened, in both copies.
                    final int i = data.avatar_i;
                    final int j = data.avatar_j;
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    if (i - 1 > 0 && map_cache.get(i - 1, j).id == GameObject.NORMAL_WALL_ID)
                    {
                        map_cache.loadObject(i - 1, j, GameObject.NORMAL_TILE_ID);
                        data.currentFloor()[i - 1][j] = GameObject.NORMAL_TILE_ID;
                    }
                    if (j + 1 < 12 && map_cache.get(i, j + 1).id == GameObject.NORMAL_WALL_ID)
                    {
                        map_cache.loadObject(i, j + 1, GameObject.NORMAL_TILE_ID);
                        data.currentFloor()[i][j + 1] = GameObject.NORMAL_TILE_ID;
                    }
                    if (i + 1 < 12 && map_cache.get(i + 1, j).id == GameObject.NORMAL_WALL_ID)
                    {
                        map_cache.loadObject(i + 1, j, GameObject.NORMAL_TILE_ID);
                        data.currentFloor()[i + 1][j] = GameObject.NORMAL_TILE_ID;
                    }
                    if (j - 1 > 0 && map_cache.get(i, j - 1).id == GameObject.NORMAL_WALL_ID)
                    {
                        map_cache.loadObject(i, j - 1, GameObject.NORMAL_TILE_ID);
                        data.currentFloor()[i][j - 1] = GameObject.NORMAL_TILE_ID;
                    }
                    // One mattock is used even when no neighbour was a wall.
                    --data.mattock;
                    break;
                case 2:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    /** Opens the walls of the floor one per scene, scanning row by row. */
    EventObject enhanced_mattock_effect()
    {
        // scene_idx works as a scan cursor here. Tile (i, j) gets position cnt = (i - 1) * 11 + j
        // + 1, from 2 at (1, 1) to 122 at (11, 11), and each call opens the first wall whose
        // position is beyond scene_idx.
        return () ->
        {
            int cnt = 1;
            for (int i = 1; i < 12; i++)
            {
                for (int j = 1; j < 12; j++)
                {
                    ++cnt;
                    if (cnt > scene_idx)
                    {
                        if (map_cache.get(i, j).id == GameObject.NORMAL_WALL_ID)
                        {
                            // Storing the position makes the next scene resume after this tile.
                            // With walls at (1, 3) and (2, 1) the scenes open positions 4 and then
                            // 13, and the third call finds none. No ++scene_idx follows, so the
                            // cursor alone advances.
                            scene_idx = cnt;
                            sound_module.playSfx(context, R.raw.sfx_open_doors);
                            map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
                            data.currentFloor()[i][j] = GameObject.NORMAL_TILE_ID;
                            return;
                        }
                    }
                }
            }
            // Reached when a scan finds no wall left, so the item is spent at the end of each use,
            // also when the floor had no wall at all.
            --data.enhanced_mattock;
            scene_idx = 0;
        };
    }

    /** Opens the doors with id 5 of the floor one per scene, scanning row by row. */
    EventObject enhanced_yellow_key_effect()
    {
        // The same cursor scan as enhanced_mattock_effect, over YELLOW_DOOR_ID tiles.
        return () ->
        {
            int cnt = 1;
            for (int i = 1; i < 12; i++)
            {
                for (int j = 1; j < 12; j++)
                {
                    ++cnt;
                    if (cnt > scene_idx)
                    {
                        if (map_cache.get(i, j).id == GameObject.YELLOW_DOOR_ID)
                        {
                            scene_idx = cnt;
                            sound_module.playSfx(context, R.raw.sfx_open_doors);
                            map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);
                            data.currentFloor()[i][j] = GameObject.NORMAL_TILE_ID;
                            return;
                        }
                    }
                }
            }
            // enhanced_key drops by one only when a scan reaches the end, after the last door has
            // opened.
            --data.enhanced_key;
            scene_idx = 0;
        };
    }

    /** Bomb the monsters on the four tiles around the avatar. */
    EventObject bomb_effect()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    final int i = data.avatar_i;
                    final int j = data.avatar_j;
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    // Explosion marks go only on neighbours inside rows and columns 1 to 11: with
                    // the avatar at (1, 5) the tile above is skipped.
                    if (i - 1 > 0)
                    {
                        map_cache.addExplosionObject(i - 1, j);
                    }
                    if (j + 1 < 12)
                    {
                        map_cache.addExplosionObject(i, j + 1);
                    }
                    if (i + 1 < 12)
                    {
                        map_cache.addExplosionObject(i + 1, j);
                    }
                    if (j - 1 > 0)
                    {
                        map_cache.addExplosionObject(i, j - 1);
                    }
                    // One bomb is used at the first scene whatever the neighbours hold.
                    --data.bomb;
                    break;
                case 2:
                    // Scene 2 only removes the marks; the monsters are taken in the next scene.
                    map_cache.clearExplosionObjects();
                    break;
                // Scene 3 checks the four neighbours in the same order as the marks, up, right,
                // down and left, and stops at the first one whose post-battle rules return
                // anything but GAME_PLAY.
                default:
                    final int bi = data.avatar_i;
                    final int bj = data.avatar_j;
                    // The neighbours are read again from the avatar's current tile.
                    GameView.ScreenState next_state = bombMonsterThenCheckEvents(bi - 1, bj);

                    if (next_state == GameView.ScreenState.GAME_PLAY)
                    {
                        next_state = bombMonsterThenCheckEvents(bi, bj + 1);
                    }
                    if (next_state == GameView.ScreenState.GAME_PLAY)
                    {
                        next_state = bombMonsterThenCheckEvents(bi + 1, bj);
                    }
                    if (next_state == GameView.ScreenState.GAME_PLAY)
                    {
                        next_state = bombMonsterThenCheckEvents(bi, bj - 1);
                    }

                    // A prepared event has already replaced current_event and set scene_idx to 1
                    // through prepareEvent, so returning without touching scene_idx hands the next
                    // scene to that event.
                    if (next_state != GameView.ScreenState.GAME_PLAY)
                    {
                        return;
                    }

                    else
                    {
                        // No neighbour started anything, so the bomb script ends here; the
                        // returned states are not passed on to logic.next_state.
                        scene_idx = 0;
                        return;
                    }
            }
            ++scene_idx;
        };
    }

    /**
     * Fly to the same tile one floor up, if that tile is free.
     */
    EventObject magic_wing_up_effect()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // Floor 48 is the highest floor this wing can take off from. Every failure
                    // jumps to scene 4, and the wing is kept.
                    if (data.floor_num >= 49)
                    {
                        scene_idx = 4;
                        return;
                    }
                    final int i = data.avatar_i;
                    final int j = data.avatar_j;
                    // The same (i, j) is read from the stored data of the floor above, and only a
                    // stored value of 1 lets the avatar land.
                    final int value = data.tower.getFloor(data.floor_num + 1)[i][j];
                    if (value != 1)
                    {
                        scene_idx = 4;
                        return;
                    }
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    --data.wing_up;
                    // floor_num is raised before currentFloor() is read, so map_cache is rebuilt
                    // from the new floor; avatar_i and avatar_j stay unchanged, which is why the
                    // same tile was tested.
                    ++data.floor_num;
                    map_cache.refresh(data.currentFloor());
                    break;
                // Scene 2 is a pause after landing and scene 3 ends the script.
                case 3:
                    scene_idx = 0;
                    return;
                // scene_idx is already 0, so the failure dialog passes GAME_PLAY and the script is
                // over.
                case 4:
                    scene_idx = 0;
                    view.createAlertDialog(GameObject.getNameById(GameObject.MAGIC_WING_UP_ID),
                            context.getResources().getString(R.string.fail_teleport),
                            GameView.ScreenState.GAME_PLAY);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    return;
            }
            ++scene_idx;
        };
    }

    /**
     * Fly to the same tile one floor down, if that tile is free.
     */
    EventObject magic_wing_down_effect()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // floor_num 0 or lower fails at once; as with the up wing, a failed check
                    // jumps to scene 4 and the wing is kept.
                    if (data.floor_num <= 0)
                    {
                        scene_idx = 4;
                        return;
                    }
                    final int i = data.avatar_i;
                    final int j = data.avatar_j;
                    // Landing needs the stored value at the same (i, j) on the floor below to be
                    // 1.
                    final int value = data.tower.getFloor(data.floor_num - 1)[i][j];
                    if (value != 1)
                    {
                        scene_idx = 4;
                        return;
                    }
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    --data.wing_down;
                    // Lowered before currentFloor() is read, so the refreshed map shows the lower
                    // floor.
                    --data.floor_num;
                    map_cache.refresh(data.currentFloor());
                    break;
                case 3:
                    scene_idx = 0;
                    return;
                case 4:
                    scene_idx = 0;
                    view.createAlertDialog(GameObject.getNameById(GameObject.MAGIC_WING_DOWN_ID),
                            context.getResources().getString(R.string.fail_teleport),
                            GameView.ScreenState.GAME_PLAY);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    return;
            }
            ++scene_idx;
        };
    }

    /**
     * Moves the avatar to the tile mirrored through the floor's centre, at 12 minus each
     * coordinate, so (3, 5) becomes (9, 7). The jump happens only when map_cache shows a plain
     * tile there. Otherwise a failure dialog opens with EVENT, the wing is kept, and the script
     * still counts scenes 2 and 3 before ending.
     */
    EventObject magic_wing_rotation_effect()
    {
        return () ->
        {
            // Recomputed on every call from the avatar's current tile; only scene 1 uses the
            // result.
            final int target_i = 12 - data.avatar_i;
            final int target_j = 12 - data.avatar_j;

            switch (scene_idx)
            {
                case 1:
                    if (map_cache.get(target_i, target_j).id == GameObject.NORMAL_TILE_ID)
                    {
                        sound_module.playSfx(context, R.raw.sfx_appear);
                        --data.wing_rotation;
                        data.avatar_i = target_i;
                        data.avatar_j = target_j;
                        // data.avatar_i and avatar_j are set first, and refreshAvatar then shows
                        // the avatar on the new tile.
                        logic.refreshAvatar();
                    }
                    else
                    {
                        view.createAlertDialog(GameObject.getNameById(GameObject.MAGIC_WING_ROTATION_ID),
                                context.getResources().getString(R.string.fail_teleport),
                                GameView.ScreenState.EVENT);
                        logic.next_state = GameView.ScreenState.DIALOG;
                    }
                    break;
                case 3:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }
    // --------------------------------------------------------------------------------------------------------------------------------------------

    // Next are all events responsive to tile on which the avatar just lands. ----------------------------------------------------------------------
    void prepareToMoveCharacter(int i, int j, Avatar.Direction direction)
    {
        // Queues the object at (i, j) to walk toward direction, one tile per call as the scripts'
        // paths show. update() then steps it every 4 frames and holds the scenes until it arrives,
        // so scripts name in each scene the tile a character stands on after the previous step.
        AnimatedObject object = null;
        try
        {
            object = (AnimatedObject) map_cache.get(i, j);
        }
        catch (ClassCastException exception)
        {
            // An object at (i, j) that is not an AnimatedObject is logged and skipped, and the
            // script goes on with that character left in place.
            Log.e(ge_tag, "Failed to cast object to AnimatedObject.");
            Log.e(ge_tag, map_cache.get(i, j).dumpStatus());
            return;
        }
        map_cache.addCharacterToMove(object, direction);
    }

    /**
     * Starts a battle with whatever stands on (7, 6), where the boss fight brings each fighter. On
     * a cast failure it ends the script by setting scene_idx to 0 and returns false; callers
     * return at once so that 0 is not incremented.
     */
    private boolean startFightAt40F()
    {
        MonsterObject monsterObject = null;
        try
        {
            monsterObject = (MonsterObject) map_cache.get(7, 6);
        }
        catch (ClassCastException exception)
        {
            Log.e(ge_tag, "crusade_captain_boss_fight(), scene: " + scene_idx);
            Log.e(ge_tag, map_cache.get(7, 6).dumpStatus());
            scene_idx = 0;
            return false;
        }
        logic.startBattle(monsterObject, false);
        return true;
    }

    /**
     * Only MONSTER-typed objects are hit: the monster's gold is added, doubled while lucky_coin is
     * above 0 (30 becomes 60), its tile is cleared in both copies, and the post-battle rules run
     * as after a fight. Gold is the only stat changed here.
     */
    private GameView.ScreenState bombMonsterThenCheckEvents(int i, int j)
    {
        final GameObject gameObject = map_cache.get(i, j);
        if (gameObject.type == GameObject.Type.MONSTER)
        {
            final MonsterObject monsterObject = (MonsterObject) gameObject;
            final int factor = (data.lucky_coin > 0) ? 2 : 1;
            data.gold += monsterObject.gold * factor;               // may get gold
            map_cache.loadObject(i, j, GameObject.NORMAL_TILE_ID);                          // bombed
            data.currentFloor()[i][j] = GameObject.NORMAL_TILE_ID;
            return checkPostBattleEvent(monsterObject);
        }
        // non-monster object nearby, safe.
        return GameView.ScreenState.GAME_PLAY;
    }

    /**
     * Push a master mage next to the avatar one tile away, if the tile behind him is free.
     */
    private GameView.ScreenState checkAndMoveMasterMage()
    {
        // mage_i and mage_j stay 0 unless a mage with a free tile behind it is found; 0 serves as
        // the not-found mark checked below.
        int mage_i = 0, mage_j = 0;
        Avatar.Direction direction = Avatar.Direction.DOWN;

        // The sides are tried in the order up, down, left, right, and only the first side holding
        // a master mage counts: if that mage is blocked, a mage on a later side is not tried.
        if (map_cache.get(data.avatar_i - 1, data.avatar_j).id == GameObject.MASTER_MAGE_ID)
        {
            if (map_cache.get(data.avatar_i - 2, data.avatar_j).id == GameObject.NORMAL_TILE_ID)
            {
                mage_i = data.avatar_i - 1;
                mage_j = data.avatar_j;
                direction = Avatar.Direction.UP;
            }
        }
        else if (map_cache.get(data.avatar_i + 1, data.avatar_j).id == GameObject.MASTER_MAGE_ID)
        {
            if (map_cache.get(data.avatar_i + 2, data.avatar_j).id == GameObject.NORMAL_TILE_ID)
            {
                mage_i = data.avatar_i + 1;
                mage_j = data.avatar_j;
                direction = Avatar.Direction.DOWN;
            }
        }
        else if (map_cache.get(data.avatar_i, data.avatar_j - 1).id == GameObject.MASTER_MAGE_ID)
        {
            if (map_cache.get(data.avatar_i, data.avatar_j - 2).id == GameObject.NORMAL_TILE_ID)
            {
                mage_i = data.avatar_i;
                mage_j = data.avatar_j - 1;
                direction = Avatar.Direction.LEFT;
            }
        }
        else if (map_cache.get(data.avatar_i, data.avatar_j + 1).id == GameObject.MASTER_MAGE_ID)
        {
            if (map_cache.get(data.avatar_i, data.avatar_j + 2).id == GameObject.NORMAL_TILE_ID)
            {
                mage_i = data.avatar_i;
                mage_j = data.avatar_j + 1;
                direction = Avatar.Direction.RIGHT;
            }
        }
        else
        {
            return GameView.ScreenState.GAME_PLAY;
        }

        // A mage was found but the tile two steps from the avatar on that side is not a plain
        // tile.
        if (mage_i == 0 || mage_j == 0)
        {
            // No free tile behind the master mage.
            return GameView.ScreenState.GAME_PLAY;
        }

        // Final copies so the lambda below can capture them.
        final int fi = mage_i;
        final int fj = mage_j;
        final Avatar.Direction fd = direction;

        // Installs the script directly instead of through prepareEvent, then sets scene_idx to 1
        // and returns EVENT as prepareEvent would.
        current_event = () ->
        {
            switch (scene_idx)
            {
                case 1:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // direction points away from the avatar, so the mage moves one tile further
                    // off, onto the free tile checked above: with the avatar at (5, 6) and the
                    // mage at (4, 6), the mage moves UP to (3, 6).
                    prepareToMoveCharacter(fi, fj, fd);
                    break;
                case 3:
                    scene_idx = 0;
                    // Scene 2 is a pause; saving at scene 3 keeps the mage's new place.
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };

        scene_idx = 1;
        return GameView.ScreenState.EVENT;
    }

    private EventObject unlock_jail_doors()
    {
        // Opens three pairs of cells on 2F, rows 5, 8 and 11 at columns 5 and 9, two scenes apart.
        // The changes go to map_cache only and are saved with saveCache at the end.
        return () ->
        {
            // The end check comes before the switch, so after the last opening at scene 7, scene 8
            // passes as a pause and scene 9 ends and saves.
            if (scene_idx > 8)
            {
                scene_idx = 0;
                logic.saveCache();
                return;
            }

            switch (scene_idx)
            {
                case 3:
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(5, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(5, 9, GameObject.NORMAL_TILE_ID);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(8, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(8, 9, GameObject.NORMAL_TILE_ID);
                    break;
                case 7:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(11, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(11, 9, GameObject.NORMAL_TILE_ID);
                    break;
            }
            ++scene_idx;
        };
    }

    private EventObject escape_jail_with_thief()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // Dialogs inside scripts pass EVENT to createAlertDialog, unlike the single
                    // talks in checkThiefEvent, which pass GAME_PLAY.
                    view.createAlertDialog(R.string.thief, R.string.thief0, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 3:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens the cell wall at (7, 2) in both copies before the thief walks through
                    // it.
                    map_cache.loadObject(7, 2, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[7][2] = GameObject.NORMAL_TILE_ID;
                    break;
                case 4:
                    // The thief's path is (7, 3) left to (7, 2), left to (7, 1), then down to (8,
                    // 1). The stored floor clears his old tile here and records him at (8, 1) in
                    // scene 6, the tile where checkThiefEvent starts goodbye_thief_outside_jail.
                    prepareToMoveCharacter(7, 3, Avatar.Direction.LEFT);
                    data.currentFloor()[7][3] = GameObject.NORMAL_TILE_ID;
                    break;
                case 5:
                    prepareToMoveCharacter(7, 2, Avatar.Direction.LEFT);
                    break;
                case 6:
                    prepareToMoveCharacter(7, 1, Avatar.Direction.DOWN);
                    data.currentFloor()[8][1] = GameObject.THIEF_ID;
                    break;
                case 7:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject goodbye_thief_outside_jail()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    view.createAlertDialog(R.string.thief, R.string.thief1,
                                           GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 2:
                    // The thief walks down from (8, 1) through (9, 1) to (10, 1); only his stored
                    // tile (8, 1) is cleared, and at scene 5 the shown object at (10, 1) is
                    // removed with a stairs sound.
                    prepareToMoveCharacter(8, 1, Avatar.Direction.DOWN);
                    data.currentFloor()[8][1] = GameObject.NORMAL_TILE_ID;
                    break;
                case 3:
                    prepareToMoveCharacter(9, 1, Avatar.Direction.DOWN);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    map_cache.loadObject(10, 1, GameObject.NORMAL_TILE_ID);
                    break;
                case 6:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject caught_by_zeno()
    {
        return () ->
        {
            // Scene 1 is a pause. Zeno appears at 2, then four demon sergeants around (9, 5) in
            // two pairs at 4 and 6, and the dialog follows at 8.
            switch (scene_idx)
            {
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    map_cache.loadObject(7, 5, GameObject.ZENO_ID);
                    break;
                case 4:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(8, 5, GameObject.DEMON_SERGEANT_ID);
                    map_cache.loadObject(10, 5, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 6:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(9, 4, GameObject.DEMON_SERGEANT_ID);
                    map_cache.loadObject(9, 6, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 8:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_3f, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 9:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    // The attack display is turned on with the explosion and turned off at scene
                    // 10; health is set to 0 directly, with no game over.
                    logic.setAvatarBeingAttacked(true);
                    data.health = 0;
                    break;
                case 10:
                    logic.setAvatarBeingAttacked(false);
                    break;
                case 11:  // wake up in the jail on 2F without sword and shield.
                    // Written while floor_num still names this floor; the magic wing effects
                    // change floor_num before calling currentFloor() to reach another floor.
                    data.currentFloor()[9][5] = GameObject.NORMAL_TILE_ID;
                    data.floor_num = 2;
                    data.avatar_i = 8;
                    data.avatar_j = 4;
                    // Stats are reset by difficulty: 0 gives attack 13, defense 13 and health 700;
                    // 1 gives 11, 11 and 500; any other value gives 10, 10 and 400.
                    switch (data.difficulty)
                    {
                        case 0:
                            data.attack = 13;
                            data.defense = 13;
                            data.health = 700;
                            break;
                        case 1:
                            data.attack = 11;
                            data.defense = 11;
                            data.health = 500;
                            break;
                        default:
                            data.attack = 10;
                            data.defense = 10;
                            data.health = 400;
                            break;
                    }
                    data.sword = 0;
                    data.shield = 0;
                    view.createAlertDialog(R.string.thief, R.string.wake_up, GameView.ScreenState.EVENT);
                    // The wake-up dialog is created while next_state is set to BLACKOUT, not
                    // DIALOG.
                    logic.next_state = GameView.ScreenState.BLACKOUT;
                    // map_cache is rebuilt from 2F after floor_num changed, and the avatar is then
                    // redrawn at (8, 4).
                    map_cache.refresh(data.currentFloor());
                    logic.refreshAvatar();
                    break;
                case 12:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject goodbye_thief_10f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    view.createAlertDialog(R.string.thief, R.string.thief2, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    // (10, 6) is where thief_swing_by_10f's walk ends; only the shown object is
                    // removed.
                    map_cache.loadObject(10, 6, GameObject.NORMAL_TILE_ID);
                    break;
                // Scene 3 and any later value end the script.
                default:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject meet_thief_near_octopus()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    view.createAlertDialog(R.string.thief, R.string.thief3, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 4:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (1, 8) in both copies, then the thief at (1, 9) walks left twice to
                    // (1, 7).
                    map_cache.loadObject(1, 8, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[1][8] = GameObject.NORMAL_TILE_ID;
                    break;
                case 5:
                    prepareToMoveCharacter(1, 9, Avatar.Direction.LEFT);
                    break;
                case 6:
                    prepareToMoveCharacter(1, 8, Avatar.Direction.LEFT);
                    break;
                case 8:
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    map_cache.loadObject(1, 7, GameObject.NORMAL_TILE_ID);
                    // The stored tile cleared is the thief's old place (1, 9), while on screen he
                    // is removed from (1, 7), where his walk ended.
                    data.currentFloor()[1][9] = GameObject.NORMAL_TILE_ID;
                    break;
                case 9:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject farewell_thief()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    view.createAlertDialog(R.string.thief, R.string.thief7, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 3:
                    // The thief steps from (10, 5) down to (11, 5) and is removed there at scene
                    // 5. Clearing the stored (10, 5) matters because checkThiefEvent and
                    // checkUpstairsEvent test that 35F tile later.
                    prepareToMoveCharacter(10, 5, Avatar.Direction.DOWN);
                    data.currentFloor()[10][5] = GameObject.NORMAL_TILE_ID;
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    map_cache.loadObject(11, 5, GameObject.NORMAL_TILE_ID);
                    break;
                case 6:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject close_gate_near_golden_sword()
    {
        return () ->
        {
            switch (scene_idx)
            {
                // Scene 1 is a pause. Scene 2 acts and ends in one call: scene_idx is zeroed and
                // the method returns, so the increment is skipped.
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.LEFT);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (10, 8) is walled and (10, 9), the tile checkTileEvent matched, becomes a
                    // plain tile in both copies.
                    map_cache.loadObject(10, 8, GameObject.NORMAL_WALL_ID);
                    data.currentFloor()[10][8] = GameObject.NORMAL_WALL_ID;
                    map_cache.loadObject(10, 9, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[10][9] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject trapped_with_crusade_soldiers()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // The trap tile (5, 10) is cleared in both copies, but the doors at (4, 10)
                    // and (8, 10) are placed only in map_cache; the 33F post-battle check reads
                    // (4, 10) from map_cache to know whether they are shut.
                    map_cache.loadObject(5, 10, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[5][10] = GameObject.NORMAL_TILE_ID;
                    map_cache.loadObject(4, 10, GameObject.MAGIC_DOOR_ID);
                    map_cache.loadObject(8, 10, GameObject.MAGIC_DOOR_ID);
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject defeat_crusade_soldiers()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Reopens the two doors that trapped_with_crusade_soldiers placed, again in
                    // map_cache only.
                    map_cache.loadObject(4, 10, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(8, 10, GameObject.NORMAL_TILE_ID);
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject skeleton_captain_reward()
    {
        return () ->
        {
            // Checked before the switch: after scene 17 opens the doors, the next call ends the
            // script and saves.
            if (scene_idx > 17)
            {
                scene_idx = 0;
                logic.saveCache();
                return;
            }

            switch (scene_idx)
            {
                case 1:
                    // bgm_list[0] replaces the boss music that skeletons_ambush set;
                    // data.which_bgm records the choice as well as playing it.
                    data.which_bgm = SoundModule.bgm_list[0];
                    sound_module.playBgm(context, data.which_bgm);
                    break;
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // Rewards come in four waves three scenes apart: red crystals in row 3 on the
                    // left, blue crystals in row 3 on the right, blue potions in row 4 on the left
                    // and yellow keys in row 4 on the right.
                    map_cache.loadObject(3, 1, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(3, 2, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(3, 3, GameObject.RED_CRYSTAL_ID);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(3, 9, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(3, 10, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(3, 11, GameObject.BLUE_CRYSTAL_ID);
                    break;
                case 8:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(4, 1, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(4, 2, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(4, 3, GameObject.BLUE_POTION_ID);
                    break;
                case 11:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(4, 9, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(4, 10, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(4, 11, GameObject.YELLOW_KEY_ID);
                    break;
                case 14:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // Stairs up appear at (11, 6) and a special tile at (9, 6), in map_cache only.
                    map_cache.loadObject(11, 6, GameObject.UPSTAIRS_ID);
                    map_cache.loadObject(9, 6, GameObject.SPECIAL_TILE_ID);
                    break;
                case 17:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Reopens (4, 4), (4, 8) and (7, 6), which skeletons_ambush turned into magic
                    // doors.
                    map_cache.loadObject(4, 4, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 8, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(7, 6, GameObject.NORMAL_TILE_ID);
                    break;
            }
            ++scene_idx;
        };
    }

    private EventObject skeletons_ambush()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    data.which_bgm = SoundModule.bgm_list[SoundModule.BOSS_BGM_SKELETON];
                    sound_module.playBgm(context, data.which_bgm);
                    // Scene 1 sets the boss music, removes the trigger object at (5, 6) from view
                    // and opens the captain's dialog.
                    view.createAlertDialog(R.string.skeleton_captain, R.string.skeleton_captain_10f_1,
                            GameView.ScreenState.EVENT);
                    map_cache.loadObject(5, 6, GameObject.NORMAL_TILE_ID);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 2:
                    // The object at (4, 6) is walked up to (1, 6) over scenes 2 to 4.
                    prepareToMoveCharacter(4, 6, Avatar.Direction.UP);
                    break;
                case 3:
                    prepareToMoveCharacter(3, 6, Avatar.Direction.UP);
                    break;
                case 4:
                    prepareToMoveCharacter(2, 6, Avatar.Direction.UP);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Doors at (3, 6) and (7, 6) shut the area; then (6, 5), (6, 7) and later (4,
                    // 4), (4, 8) are opened so the skeletons can come in.
                    map_cache.loadObject(3, 6, GameObject.MAGIC_DOOR_ID);
                    map_cache.loadObject(7, 6, GameObject.MAGIC_DOOR_ID);
                    break;
                case 7:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(6, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(6, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 9:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(4, 4, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 8, GameObject.NORMAL_TILE_ID);
                    break;
                case 11:
                    // From scene 11 skeletons enter along row 4 from both sides and down from row
                    // 3, each call naming where a skeleton stands after its previous step; the two
                    // sides move mostly as mirror images about column 6.
                    prepareToMoveCharacter(4, 2, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 10, Avatar.Direction.LEFT);
                    break;
                case 12:
                    prepareToMoveCharacter(4, 3, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 9, Avatar.Direction.LEFT);
                    break;
                case 13:
                    prepareToMoveCharacter(4, 4, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 8, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(3, 3, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 9, Avatar.Direction.DOWN);
                    break;
                case 14:
                    prepareToMoveCharacter(4, 5, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 3, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 9, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(3, 2, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 10, Avatar.Direction.DOWN);
                    break;
                case 15:
                    prepareToMoveCharacter(5, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 4, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 8, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(4, 2, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 10, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(3, 1, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 11, Avatar.Direction.DOWN);
                    break;
                case 16:
                    prepareToMoveCharacter(6, 7, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(4, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 3, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 9, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(4, 1, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 11, Avatar.Direction.LEFT);
                    break;
                case 17:
                    prepareToMoveCharacter(5, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(5, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 4, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 8, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(4, 2, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 10, Avatar.Direction.LEFT);
                    break;
                case 18:
                    prepareToMoveCharacter(4, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 3, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 9, Avatar.Direction.LEFT);
                    break;
                case 19:
                    prepareToMoveCharacter(4, 4, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(4, 8, Avatar.Direction.LEFT);
                    break;
                case 20:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (4, 4) and (4, 8) become doors again; with no break, scene 20 runs on into
                    // the ending below in the same call.
                    map_cache.loadObject(4, 4, GameObject.MAGIC_DOOR_ID);
                    map_cache.loadObject(4, 8, GameObject.MAGIC_DOOR_ID);
                case 21:
                    scene_idx = 0;
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject hidden_merchant_appear()
    {
        return () ->
        {
            switch (scene_idx)
            {
                // One pause scene on each side of the appearance: 1 waits, 2 places the merchant
                // in both copies, 3 waits and 4 ends.
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    map_cache.loadObject(1, 11, GameObject.MERCHANT_ID);
                    data.currentFloor()[1][11] = GameObject.MERCHANT_ID;
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject hidden_saint_appear()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // Same timing as hidden_merchant_appear, with the saint at (11, 11).
                    map_cache.loadObject(11, 11, GameObject.SAINT_ID);
                    data.currentFloor()[11][11] = GameObject.SAINT_ID;
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject trapped_with_octopus()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // The trigger at (8, 6) is cleared and (9, 6) is shut with a magic door, both
                    // in map_cache only; octopus_reward reopens (9, 6).
                    map_cache.loadObject(8, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(9, 6, GameObject.MAGIC_DOOR_ID);
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject octopus_reward()
    {
        return () ->
        {
            // Checked before the switch, so after the doors open at scene 6 one pause scene passes
            // before the end and save.
            if (scene_idx > 7)
            {
                scene_idx = 0;
                logic.saveCache();
                return;
            }

            switch (scene_idx)
            {
                case 2:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    // clearBoss removes the boss object, then seven listed tiles around (5, 6) are
                    // cleared, leaving (5, 6) for the mattock placed in scene 3.
                    map_cache.clearBoss();
                    map_cache.loadObject(4, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 7, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(5, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(5, 7, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(6, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(6, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 3:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(5, 6, GameObject.MATTOCK_ID);
                    break;
                case 6:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (3, 6) and (9, 6), the exit that trapped_with_octopus shut.
                    map_cache.loadObject(3, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(9, 6, GameObject.NORMAL_TILE_ID);
                    break;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door1_17f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                // After one pause scene, turns the avatar up and opens (4, 2) in both copies; this
                // door belongs to the row-5 left pair.
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(4, 2, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[4][2] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door2_17f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                // Opens (7, 2) in both copies, the door of the row-8 left pair.
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(7, 2, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[7][2] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door3_17f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                // Opens (4, 10) in both copies, the door of the row-5 right pair.
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(4, 10, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[4][10] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door4_17f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                // Opens (7, 10) in both copies, the door of the row-8 right pair.
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(7, 10, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[7][10] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject holy_cross_appear()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // The holy cross is placed at (3, 6) in both copies with the same pauses as
                    // the hidden merchant.
                    map_cache.loadObject(3, 6, GameObject.HOLY_CROSS_ID);
                    data.currentFloor()[3][6] = GameObject.HOLY_CROSS_ID;
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject vampire_appear()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    // Clears the trigger at (8, 6) in view and shuts (9, 6).
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(8, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(9, 6, GameObject.MAGIC_DOOR_ID); // exit is blocked.
                    break;
                case 4:
                    // Scene 3 is a pause, then the boss music starts at scene 4.
                    data.which_bgm = SoundModule.bgm_list[SoundModule.BOSS_BGM_VAMPIRE];
                    sound_module.playBgm(context, data.which_bgm);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // Scenes 5 to 12 clear the ring around (6, 6) one tile per scene, going (7,
                    // 5), (6, 5), (5, 5), (5, 6), (5, 7), (6, 7), (7, 7) and (7, 6).
                    map_cache.loadObject(7, 5, GameObject.NORMAL_TILE_ID);
                    break;
                case 6:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(6, 5, GameObject.NORMAL_TILE_ID);
                    break;
                case 7:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(5, 5, GameObject.NORMAL_TILE_ID);
                    break;
                case 8:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(5, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 9:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(5, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 10:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(6, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 11:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(7, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 12:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(7, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 14:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // A bat appears at (6, 6) and at scene 16 is replaced by four bats on the
                    // ring's corners.
                    map_cache.loadObject(6, 6, GameObject.GIANT_BAT_ID);
                    break;
                case 16:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(6, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(5, 5, GameObject.GIANT_BAT_ID);
                    map_cache.loadObject(5, 7, GameObject.GIANT_BAT_ID);
                    map_cache.loadObject(7, 5, GameObject.GIANT_BAT_ID);
                    map_cache.loadObject(7, 7, GameObject.GIANT_BAT_ID);
                    break;
                case 17:
                    // Scenes 17 and 18 move each bat one step along the ring and then one step
                    // inward, so all four end on (6, 6): (5, 5) goes down to (6, 5) and then
                    // right.
                    prepareToMoveCharacter(5, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(5, 7, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(7, 5, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(7, 7, Avatar.Direction.UP);
                    break;
                case 18:
                    prepareToMoveCharacter(5, 6, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(6, 5, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(6, 7, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(7, 6, Avatar.Direction.UP);
                    break;
                case 19:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // The vampire takes the centre the bats converged on.
                    map_cache.loadObject(6, 6, GameObject.VAMPIRE_ID);
                    break;
                case 21:
                    // The dialog passes GAME_PLAY because the script ends in this same call, and
                    // the map is then saved.
                    view.createAlertDialog(R.string.vampire, R.string.vampire_20f_1, GameView.ScreenState.GAME_PLAY);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    scene_idx = 0;
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject vampire_reward()
    {
        return () ->
        {
            // After the doors open at scene 11, scene 12 passes as a pause and the next call ends
            // and saves.
            if (scene_idx > 12)
            {
                scene_idx = 0;
                logic.saveCache();
                return;
            }

            switch (scene_idx)
            {
                case 1:
                    // bgm_list[1] replaces the vampire's boss music.
                    data.which_bgm = SoundModule.bgm_list[1];
                    sound_module.playBgm(context, data.which_bgm);
                    break;
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // Red crystals go down column 4 and blue crystals down column 8, rows 5 to 7.
                    map_cache.loadObject(5, 4, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(6, 4, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(7, 4, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(5, 8, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(6, 8, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(7, 8, GameObject.BLUE_CRYSTAL_ID);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // Three scenes later, yellow keys fill row 4 and blue potions row 8, columns 5
                    // to 7.
                    map_cache.loadObject(4, 5, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(4, 6, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(4, 7, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(8, 5, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(8, 6, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(8, 7, GameObject.BLUE_POTION_ID);
                    break;
                case 8:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // Stairs up appear at (1, 6), then the two doors at (3, 6) and (9, 6) open
                    // three scenes later.
                    map_cache.loadObject(1, 6, GameObject.UPSTAIRS_ID);
                    break;
                case 11:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(3, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(9, 6, GameObject.NORMAL_TILE_ID);
                    break;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_doors_8f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (4, 10) in both copies once both junior gatekeepers of the 8F pair are
                    // gone.
                    map_cache.loadObject(4, 10, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[4][10] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject trapped_with_archmage()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // The dialog comes first, then scene 2 shuts the exit.
                    view.createAlertDialog(R.string.archmage, R.string.archmage_25f, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 2:
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (9, 6) is cleared and (10, 6) shut; archmage_reward reopens (10, 6) at its
                    // scene 8.
                    map_cache.loadObject(9, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(10, 6, GameObject.MAGIC_DOOR_ID);
                    break;
                case 3:
                    // Boss music at scene 3, and the script ends at 4.
                    data.which_bgm = SoundModule.bgm_list[SoundModule.BOSS_BGM_ARCHMAGE];
                    sound_module.playBgm(context, data.which_bgm);
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject archmage_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // bgm_list[2] replaces the boss music.
                    data.which_bgm = SoundModule.bgm_list[2];
                    sound_module.playBgm(context, data.which_bgm);
                    break;
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // Red keys come in two waves: (8, 4), (8, 6), (8, 8), then (8, 5), (8, 7), all
                    // in map_cache only until saveCache at the end.
                    map_cache.loadObject(8, 4, GameObject.RED_KEY_ID);
                    map_cache.loadObject(8, 6, GameObject.RED_KEY_ID);
                    map_cache.loadObject(8, 8, GameObject.RED_KEY_ID);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(8, 5, GameObject.RED_KEY_ID);
                    map_cache.loadObject(8, 7, GameObject.RED_KEY_ID);
                    break;
                case 8:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(10, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 9:
                    scene_idx = 0;
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject trapped_with_slimes()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // The trigger at (6, 6) is cleared and the slimes' row is closed between doors
                    // at (4, 6) and (7, 6); defeat_slimes_reward opens them again.
                    map_cache.loadObject(6, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 6, GameObject.MAGIC_DOOR_ID);
                    map_cache.loadObject(7, 6, GameObject.MAGIC_DOOR_ID);
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject teleport_to_the_final_floor()
    {
        return () ->
        {
            // Scene 35 ends the event without calling saveCache.
            if (scene_idx > 34)
            {
                scene_idx = 0;
                return;
            }

            // (fi, fj) = (5, 6) is the centre of the room built below.
            final int fi = 5, fj = 6;
            switch (scene_idx)
            {
                case 1:
                    data.which_bgm = SoundModule.bgm_list[SoundModule.ENDING_BGM];
                    sound_module.playBgm(context, data.which_bgm);
                    break;
                case 3:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // The avatar is hidden at scene 3 and shown again only at scene 34.
                    logic.setAvatarVisibility(false);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // All 121 tiles of rows and columns 1 to 11 become stars, hidden now and shown
                    // three scenes later.
                    for (int i = 1; i < 12; i++)
                    {
                        for (int j = 1; j < 12; j++)
                        {
                            map_cache.loadObject(i, j, GameObject.STARS_ID);
                            map_cache.get(i, j).setVisible(false);
                        }
                    }
                    break;
                case 8:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    for (int i = 1; i < 12; i++)
                    {
                        for (int j = 1; j < 12; j++)
                        {
                            map_cache.loadObject(i, j, GameObject.STARS_ID);
                            map_cache.get(i, j).setVisible(true);
                        }
                    }
                    // floor_num changes to 50 with no map_cache.refresh; the shown floor is the
                    // stars placed here.
                    data.floor_num = 50;
                    break;
                case 11:
                    // Scenes 11 to 16 blast rows 5, 6 and 7 across columns 5 to 7 into plain
                    // tiles, one row per explosion-and-clear pair of scenes.
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi, fj - 1);
                    map_cache.addExplosionObject(fi, fj);
                    map_cache.addExplosionObject(fi, fj + 1);
                    break;
                case 12:
                    map_cache.loadObject(fi, fj - 1, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(fi, fj, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(fi, fj + 1, GameObject.NORMAL_TILE_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 13:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi + 1, fj - 1);
                    map_cache.addExplosionObject(fi + 1, fj);
                    map_cache.addExplosionObject(fi + 1, fj + 1);
                    break;
                case 14:
                    map_cache.loadObject(fi + 1, fj - 1, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(fi + 1, fj, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(fi + 1, fj + 1, GameObject.NORMAL_TILE_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 15:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi + 2, fj - 1);
                    map_cache.addExplosionObject(fi + 2, fj);
                    map_cache.addExplosionObject(fi + 2, fj + 1);
                    break;
                case 16:
                    map_cache.loadObject(fi + 2, fj - 1, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(fi + 2, fj, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(fi + 2, fj + 1, GameObject.NORMAL_TILE_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 17:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi + 3, fj - 1);
                    map_cache.addExplosionObject(fi + 3, fj);
                    map_cache.addExplosionObject(fi + 3, fj + 1);
                    break;
                case 18:
                    // From scene 17 the blasts leave walls instead: row 8, then columns 4 and 8
                    // from row 8 up to row 4, and row 4 last, enclosing the 3-by-3 room of rows 5
                    // to 7 and columns 5 to 7.
                    map_cache.loadObject(fi + 3, fj - 1, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi + 3, fj, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi + 3, fj + 1, GameObject.NORMAL_WALL_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 19:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi + 3, fj - 2);
                    map_cache.addExplosionObject(fi + 3, fj + 2);
                    break;
                case 20:
                    map_cache.loadObject(fi + 3, fj - 2, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi + 3, fj + 2, GameObject.NORMAL_WALL_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 21:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi + 2, fj - 2);
                    map_cache.addExplosionObject(fi + 2, fj + 2);
                    break;
                case 22:
                    map_cache.loadObject(fi + 2, fj - 2, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi + 2, fj + 2, GameObject.NORMAL_WALL_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 23:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi + 1, fj - 2);
                    map_cache.addExplosionObject(fi + 1, fj + 2);
                    break;
                case 24:
                    map_cache.loadObject(fi + 1, fj - 2, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi + 1, fj + 2, GameObject.NORMAL_WALL_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 25:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi, fj - 2);
                    map_cache.addExplosionObject(fi, fj + 2);
                    break;
                case 26:
                    map_cache.loadObject(fi, fj - 2, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi, fj + 2, GameObject.NORMAL_WALL_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 27:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi - 1, fj - 2);
                    map_cache.addExplosionObject(fi - 1, fj + 2);
                    break;
                case 28:
                    map_cache.loadObject(fi - 1, fj - 2, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi - 1, fj + 2, GameObject.NORMAL_WALL_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 29:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    map_cache.addExplosionObject(fi - 1, fj - 1);
                    map_cache.addExplosionObject(fi - 1, fj);
                    map_cache.addExplosionObject(fi - 1, fj + 1);
                    break;
                case 30:
                    map_cache.loadObject(fi - 1, fj - 1, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi - 1, fj, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(fi - 1, fj + 1, GameObject.NORMAL_WALL_ID);
                    map_cache.clearExplosionObjects();
                    break;
                case 31:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // The thief appears at the room's centre.
                    map_cache.loadObject(fi, fj, GameObject.THIEF_ID);
                    break;
                case 34:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // The avatar is placed at (7, 6), the middle of the room's bottom row, and
                    // made visible again.
                    data.avatar_i = 7;
                    data.avatar_j = 6;
                    logic.refreshAvatar();
                    logic.setAvatarVisibility(true);
                    break;
            }
            ++scene_idx;
        };
    }

    private EventObject close_gate_near_golden_shield()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (5, 2) is walled and (6, 2) cleared, both in both copies, after one pause
                    // scene.
                    map_cache.loadObject(5, 2, GameObject.NORMAL_WALL_ID);
                    data.currentFloor()[5][2] = GameObject.NORMAL_WALL_ID;
                    map_cache.loadObject(6, 2, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[6][2] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door_44f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (8, 6) in both copies once (9, 5) and (9, 7) are clear.
                    map_cache.loadObject(8, 6, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[8][6] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door1_45f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.LEFT);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (10, 4) in both copies for the column-5 pair of dark knights.
                    map_cache.loadObject(10, 4, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[10][4] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door2_45f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.LEFT);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (10, 7) in both copies for the column-8 pair.
                    map_cache.loadObject(10, 7, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[10][7] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject defeat_slimes_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 3:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // Stairs up at (1, 6) are written to both copies, while the doors at (4, 6)
                    // and (7, 6) are reopened in map_cache only before saveCache.
                    map_cache.loadObject(1, 6, GameObject.UPSTAIRS_ID);
                    data.currentFloor()[1][6] = GameObject.UPSTAIRS_ID;
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(4, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(7, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 6:
                    scene_idx = 0;
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject defeat_skeletons_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (3, 6), the door skeletons_ambush placed, is reopened in map_cache only.
                    map_cache.loadObject(3, 6, GameObject.NORMAL_TILE_ID);
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject defeat_guards_for_silver_shield()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (4, 2) in both copies once both 11F guards are gone.
                    map_cache.loadObject(4, 2, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[4][2] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject defeat_guards_for_golden_shield()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // A magic door appears at (9, 2) in view; three scenes later, at scene 5, it
                    // becomes a plain tile in both copies and the script ends.
                    map_cache.loadObject(9, 2, GameObject.MAGIC_DOOR_ID);
                    break;
                case 5:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(9, 2, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[9][2] = GameObject.NORMAL_TILE_ID;
                    scene_idx = 0;
                    return;
                case 7:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    /**
     * Runs the 40F boss fight as one long script. The captain and two rows of troops are placed,
     * then each group is marched to (7, 6) and fought one by one through startFightAt40F, with
     * later groups jumping back to shared march-and-fight scenes. Between battles the 40F
     * post-battle rule returns EVENT, so this same script continues; the captain's own battle
     * comes last.
     */
    private EventObject crusade_captain_boss_fight()
    {
        return ()->
        {
            switch (scene_idx)
            {
                case 2:
                    // Scene 2 clears (7, 6), the fighting tile, in both copies and shuts (8, 6)
                    // behind the avatar; crusade_captain_reward reopens (8, 6).
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(7, 6, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[7][6] = GameObject.NORMAL_TILE_ID;
                    map_cache.loadObject(8, 6, GameObject.MAGIC_DOOR_ID); // exit is blocked
                    break;
                case 3:
                    data.which_bgm = SoundModule.bgm_list[SoundModule.BOSS_BGM_CRUSADE];
                    sound_module.playBgm(context, data.which_bgm);
                    // If the captain at (2, 6) and both rows of troops are already there, the
                    // set-up is skipped and the script jumps to scene 12; if only the captain is,
                    // his appearance is skipped by jumping to his dialog at 6. ifAllAreAlive
                    // counts any object that is not a plain tile.
                    if (ifAllAreAlive(new int[][]{ { 2, 2 }, { 2, 3 }, { 2, 4 }, { 2, 6 }, { 2, 8 }, { 2, 9 }, { 2, 10 }, { 4, 3 }, { 4, 4 }, { 4, 5 }, { 4, 7 }, { 4, 8 }, { 4, 9 } }))
                    {
                        scene_idx = 12;
                        return;
                    }
                    if (map_cache.get(2, 6).id == GameObject.CRUSADE_CAPTAIN_ID)
                    {
                        scene_idx = 6;
                        return;
                    }
                    break;
                case 4:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    map_cache.loadObject(2, 6, GameObject.CRUSADE_CAPTAIN_ID);
                    break;
                case 6:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_40f_0, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 7:
                    // With row 2's troops present, the script jumps to 12 when row 4 is full too,
                    // else to 10 to place row 4; without them it goes on to 8.
                    if (ifAllAreAlive(new int[][]{ { 2, 2 }, { 2, 3 }, { 2, 4 }, { 2, 8 }, { 2, 9 }, { 2, 10 } }))
                    {
                        if (ifAllAreAlive(new int[][]{ { 4, 3 }, { 4, 4 }, { 4, 5 }, { 4, 7 }, { 4, 8 }, { 4, 9 } }))
                        {
                            scene_idx = 12;
                            return;
                        }
                        else
                        {
                            scene_idx = 10;
                            return;
                        }
                    }
                    break;
                case 8:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // Row 2 gets three dual swordsmen on the left and three crusade elites on the
                    // right.
                    map_cache.loadObject(2, 2, GameObject.DUAL_SWORDSMAN_ID);
                    map_cache.loadObject(2, 3, GameObject.DUAL_SWORDSMAN_ID);
                    map_cache.loadObject(2, 4, GameObject.DUAL_SWORDSMAN_ID);
                    map_cache.loadObject(2, 8, GameObject.CRUSADE_ELITE_ID);
                    map_cache.loadObject(2, 9, GameObject.CRUSADE_ELITE_ID);
                    map_cache.loadObject(2, 10, GameObject.CRUSADE_ELITE_ID);
                    if (ifAllAreAlive(new int[][]{ { 4, 3 }, { 4, 4 }, { 4, 5 }, { 4, 7 }, { 4, 8 }, { 4, 9 } }))
                    {
                        scene_idx = 12;
                        return;
                    }
                    break;
                case 10:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // Row 4 gets crusade skeletons from (4, 3) to (4, 5) and crusade soldiers from
                    // (4, 7) to (4, 9).
                    map_cache.loadObject(4, 3, GameObject.CRUSADE_SKELETON_ID);
                    map_cache.loadObject(4, 4, GameObject.CRUSADE_SKELETON_ID);
                    map_cache.loadObject(4, 5, GameObject.CRUSADE_SKELETON_ID);
                    map_cache.loadObject(4, 7, GameObject.CRUSADE_SOLDIER_ID);
                    map_cache.loadObject(4, 8, GameObject.CRUSADE_SOLDIER_ID);
                    map_cache.loadObject(4, 9, GameObject.CRUSADE_SOLDIER_ID);
                    break;
                case 12:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_40f_1, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                // Scenes 13 to 16 march the left row-4 group down column 5 and right into (7, 6):
                // (4, 5) goes to (5, 5), (6, 5), (7, 5) and then (7, 6), while the two behind
                // follow the same path.
                case 13: prepareToMoveCharacter(4, 5, Avatar.Direction.DOWN); break;
                case 14:
                    prepareToMoveCharacter(5, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 4, Avatar.Direction.RIGHT);
                    break;
                case 15:
                    prepareToMoveCharacter(6, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 3, Avatar.Direction.RIGHT);
                    break;
                case 16:
                    prepareToMoveCharacter(7, 5, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(5, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 4, Avatar.Direction.RIGHT);
                    break;
                case 17:
                    // A false return means the cast failed and scene_idx is already 0; returning
                    // keeps it 0 and ends the script.
                    if (!startFightAt40F()) return;
                    break;
                case 18:
                    // Scenes 18 to 23 bring the second and then the third of the group to (7, 6)
                    // and fight each.
                    prepareToMoveCharacter(6, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 5, Avatar.Direction.DOWN);
                    break;
                case 19:
                    prepareToMoveCharacter(7, 5, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(5, 5, Avatar.Direction.DOWN);
                    break;
                case 20:
                    if (!startFightAt40F()) return;
                    break;
                case 21:
                    prepareToMoveCharacter(6, 5, Avatar.Direction.DOWN);
                    break;
                case 22:
                    prepareToMoveCharacter(7, 5, Avatar.Direction.RIGHT);
                    break;
                case 23:
                    if (!startFightAt40F()) return;
                    // A plain tile at (2, 2) sends the script to the right row-2 group at 44;
                    // otherwise scene 24 starts the right row-4 group.
                    if (map_cache.get(2, 2).id == GameObject.NORMAL_TILE_ID)
                    {
                        scene_idx = 44;
                        return;
                    }
                    break;
                case 24:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_40f_2, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                // Scenes 25 to 28 mirror 13 to 16 on column 7, with the last step LEFT into (7,
                // 6).
                case 25: prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN); break;
                case 26:
                    prepareToMoveCharacter(5, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 8, Avatar.Direction.LEFT);
                    break;
                case 27:
                    prepareToMoveCharacter(6, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 9, Avatar.Direction.LEFT);
                    break;
                case 28:
                    prepareToMoveCharacter(7, 7, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(5, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 8, Avatar.Direction.LEFT);
                    break;
                case 29:
                    if (!startFightAt40F()) return;
                    break;
                case 30:
                    prepareToMoveCharacter(6, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN);
                    break;
                case 31:
                    prepareToMoveCharacter(7, 7, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(5, 7, Avatar.Direction.DOWN);
                    break;
                case 32:
                    if (!startFightAt40F()) return;
                    break;
                case 33: prepareToMoveCharacter(6, 7, Avatar.Direction.DOWN); break;
                case 34: prepareToMoveCharacter(7, 7, Avatar.Direction.LEFT); break;
                case 35:
                    if (!startFightAt40F()) return;
                    // A plain tile at (2, 10) sends the script to the captain's own march at 52;
                    // otherwise scene 36 starts the left row-2 group.
                    if (map_cache.get(2, 10).id == GameObject.NORMAL_TILE_ID)
                    {
                        scene_idx = 52;
                        return;
                    }
                    break;
                case 36:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_40f_3, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                // Scenes 37 to 43 lead the left row-2 swordsmen through (3, 4) and (3, 5) into
                // column 5, so they end at (7, 6), (6, 5) and (4, 5), the same places the row-4
                // group had after scene 16.
                case 37: prepareToMoveCharacter(2, 4, Avatar.Direction.DOWN); break;
                case 38:
                    prepareToMoveCharacter(3, 4, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(2, 3, Avatar.Direction.RIGHT);
                    break;
                case 39:
                    prepareToMoveCharacter(3, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(2, 4, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(2, 2, Avatar.Direction.RIGHT);
                    break;
                case 40:
                    prepareToMoveCharacter(4, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 4, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(2, 3, Avatar.Direction.RIGHT);
                    break;
                case 41:
                    prepareToMoveCharacter(5, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(2, 4, Avatar.Direction.DOWN);
                    break;
                case 42:
                    prepareToMoveCharacter(6, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 4, Avatar.Direction.RIGHT);
                    break;
                case 43:
                    prepareToMoveCharacter(7, 5, Avatar.Direction.RIGHT);
                    prepareToMoveCharacter(5, 5, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 5, Avatar.Direction.DOWN);
                    // Setting 17 with no increment reuses scenes 17 to 23 to fight this group; at
                    // scene 23 (2, 2) is then plain, so the script goes on to 44.
                    scene_idx = 17;
                    return;
                case 44:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_40f_4, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                // Scenes 45 to 51 do the same for the right row-2 elites down column 7, ending at
                // (7, 6), (6, 7) and (4, 7) as after scene 28, and jump back to 29.
                case 45: prepareToMoveCharacter(2, 8, Avatar.Direction.DOWN); break;
                case 46:
                    prepareToMoveCharacter(3, 8, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(2, 9, Avatar.Direction.LEFT);
                    break;
                case 47:
                    prepareToMoveCharacter(3, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(2, 8, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(2, 10, Avatar.Direction.LEFT);
                    break;
                case 48:
                    prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 8, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(2, 9, Avatar.Direction.LEFT);
                    break;
                case 49:
                    prepareToMoveCharacter(5, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(2, 8, Avatar.Direction.DOWN);
                    break;
                case 50:
                    prepareToMoveCharacter(6, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(4, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 8, Avatar.Direction.LEFT);
                    break;
                case 51:
                    prepareToMoveCharacter(7, 7, Avatar.Direction.LEFT);
                    prepareToMoveCharacter(5, 7, Avatar.Direction.DOWN);
                    prepareToMoveCharacter(3, 7, Avatar.Direction.DOWN);
                    scene_idx = 29;
                    return;
                case 52:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_40f_5, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                // The captain walks from (2, 6) straight down to (7, 6) over scenes 53 to 57.
                case 53: prepareToMoveCharacter(2, 6, Avatar.Direction.DOWN); break;
                case 54: prepareToMoveCharacter(3, 6, Avatar.Direction.DOWN); break;
                case 55: prepareToMoveCharacter(4, 6, Avatar.Direction.DOWN); break;
                case 56: prepareToMoveCharacter(5, 6, Avatar.Direction.DOWN); break;
                case 57: prepareToMoveCharacter(6, 6, Avatar.Direction.DOWN); break;
                case 58:
                    // The captain's battle ends the script, so the result of startFightAt40F is
                    // not needed: scene_idx becomes 0 either way.
                    startFightAt40F();
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject thief_swing_by_10f()
    {
        return () ->
        {
            // (fi, fj) = (8, 3) is the corner where the thief turns down. The whole walk is (10,
            // 1), (9, 1), (8, 1), (8, 2), (8, 3), down to (11, 3), right to (11, 5), up to (10, 5)
            // and right into (10, 6).
            int fi = 8, fj = 3;  // move to fi, fj
            switch (scene_idx)
            {
                case 1:  // thief swings by
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    // Clears (9, 6) in both copies and shows the thief arriving by the stairs at
                    // (10, 1).
                    data.currentFloor()[9][6] = GameObject.NORMAL_TILE_ID;
                    map_cache.loadObject(9, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(10, 1, GameObject.THIEF_ID);
                    break;
                case 2: break;
                case 3:
                    prepareToMoveCharacter(10, 1, Avatar.Direction.UP);
                    break;
                case 4:
                    prepareToMoveCharacter(9, 1, Avatar.Direction.UP);
                    break;
                case 5:
                    prepareToMoveCharacter(8, 1, Avatar.Direction.RIGHT);
                    break;
                case 6:
                    prepareToMoveCharacter(8, 2, Avatar.Direction.RIGHT);
                    break;
                case 7:
                    prepareToMoveCharacter(fi, fj, Avatar.Direction.DOWN);
                    break;
                case 8:
                    prepareToMoveCharacter(fi + 1, fj, Avatar.Direction.DOWN);
                    break;
                case 9:
                    prepareToMoveCharacter(fi + 2, fj, Avatar.Direction.DOWN);
                    break;
                case 10:
                    prepareToMoveCharacter(11, fj, Avatar.Direction.RIGHT);
                    break;
                case 11:
                    prepareToMoveCharacter(11, fj + 1, Avatar.Direction.RIGHT);
                    break;
                case 12:
                    prepareToMoveCharacter(11, fj + 2, Avatar.Direction.UP);
                    break;
                case 13:
                    prepareToMoveCharacter(10, fj + 2, Avatar.Direction.RIGHT);
                    break;
                // Scene 14 and any later value end the script.
                default:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject magic_wing_down_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    logic.setAvatarDirection(Avatar.Direction.LEFT);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (7, 5) and (7, 7), then walls row 6 across columns 5 to 7 and places
                    // the wing at (5, 6), all in both copies.
                    map_cache.loadObject(7, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(7, 7, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[7][5] = GameObject.NORMAL_TILE_ID;
                    data.currentFloor()[7][7] = GameObject.NORMAL_TILE_ID;
                    break;
                case 4:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(6, 5, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(6, 6, GameObject.NORMAL_WALL_ID);
                    map_cache.loadObject(6, 7, GameObject.NORMAL_WALL_ID);
                    data.currentFloor()[6][5] = GameObject.NORMAL_WALL_ID;
                    data.currentFloor()[6][6] = GameObject.NORMAL_WALL_ID;
                    data.currentFloor()[6][7] = GameObject.NORMAL_WALL_ID;
                    break;
                case 6:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(5, 6, GameObject.MAGIC_WING_DOWN_ID);
                    data.currentFloor()[5][6] = GameObject.MAGIC_WING_DOWN_ID;
                    break;
                case 9:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject hidden_red_key1_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // After one pause scene the red key appears at (3, 1) in both copies and the
                    // script ends.
                    map_cache.loadObject(3, 1, GameObject.RED_KEY_ID);
                    data.currentFloor()[3][1] = GameObject.RED_KEY_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject hidden_red_key2_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    logic.setAvatarDirection(Avatar.Direction.LEFT);
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // Four yellow keys around a red key at (6, 2), written to both copies.
                    map_cache.loadObject(5, 1, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(5, 3, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(6, 2, GameObject.RED_KEY_ID);
                    map_cache.loadObject(7, 1, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(7, 3, GameObject.YELLOW_KEY_ID);
                    data.currentFloor()[5][1] = GameObject.YELLOW_KEY_ID;
                    data.currentFloor()[5][3] = GameObject.YELLOW_KEY_ID;
                    data.currentFloor()[6][2] = GameObject.RED_KEY_ID;
                    data.currentFloor()[7][1] = GameObject.YELLOW_KEY_ID;
                    data.currentFloor()[7][3] = GameObject.YELLOW_KEY_ID;
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject dragon_reward()
    {
        return () ->
        {
            // After (3, 6) opens at scene 9, scene 10 passes as a pause and the next call ends and
            // saves.
            if (scene_idx > 10)
            {
                scene_idx = 0;
                logic.saveCache();
                return;
            }

            switch (scene_idx)
            {
                case 2:
                    // clearBoss removes the dragon, then the four tiles diagonal to (6, 6) are
                    // cleared in view.
                    map_cache.clearBoss();
                    map_cache.loadObject(6, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(6, 7, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(7, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(7, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 3:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // The snow crystal takes (6, 6), and three scenes later blue potions fill row
                    // 5, columns 5 to 7.
                    map_cache.loadObject(6, 6, GameObject.SNOW_CRYSTAL_ID);
                    break;
                case 6:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(5, 5, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(5, 6, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(5, 7, GameObject.BLUE_POTION_ID);
                    break;
                case 9:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(3, 6, GameObject.NORMAL_TILE_ID);
                    break;
            }
            ++scene_idx;
        };
    }

    private EventObject zeno_kills_crusade_captain()
    {
        return ()->
        {
            switch (scene_idx)
            {
                case 4:
                    // Scenes 1 to 3 are pauses. Zeno appears at (6, 6) at scene 4, then dialogs
                    // alternate between Zeno and the captain two scenes apart.
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    map_cache.loadObject(6, 6, GameObject.ZENO_ID);
                    break;
                case 6:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_42f_0, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 8:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_42f_1, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 10:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_42f_1, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 12:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // Four demon sergeants appear around (8, 6) in two pairs.
                    map_cache.loadObject(7, 6, GameObject.DEMON_SERGEANT_ID);
                    map_cache.loadObject(9, 6, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 13:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(8, 5, GameObject.DEMON_SERGEANT_ID);
                    map_cache.loadObject(8, 7, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 15:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_42f_2, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 17:
                    sound_module.playSfx(context, R.raw.sfx_explosion);
                    // (8, 6) is blown up, and two scenes later it is cleared in view and in the
                    // stored floor; the other changes in this script are shown only.
                    map_cache.addExplosionObject(8, 6);
                    break;
                case 19:
                    map_cache.clearExplosionObjects();
                    map_cache.loadObject(8, 6, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[8][6] = GameObject.NORMAL_TILE_ID;
                    break;
                case 21:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_42f_2, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 23:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // The sergeants are removed at scene 23 and Zeno at 25.
                    map_cache.loadObject(7, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(9, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(8, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(8, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 25:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    map_cache.loadObject(6, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 27:
                    scene_idx = 0;
                    // The thief placed near the dragon is removed from the tower data as the
                    // script ends.
                    data.tower.despawnThiefNearDragon();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject thief_is_real_zeno()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    // Scenes 2 to 9 chain eight dialogs, one per scene, alternating the hero's
                    // lines with the thief's and Zeno's.
                    view.createAlertDialog(R.string.hero, R.string.hero1, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 3:
                    view.createAlertDialog(R.string.thief, R.string.thief8, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 4:
                    view.createAlertDialog(R.string.hero, R.string.hero2, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 5:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_50f_1, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 6:
                    view.createAlertDialog(R.string.hero, R.string.hero3, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 7:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_50f_2, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 8:
                    view.createAlertDialog(R.string.hero, R.string.hero4, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 9:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_50f_3, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 11:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // Zeno is placed at (5, 6) in both copies, the tile where the thief appeared
                    // in teleport_to_the_final_floor.
                    map_cache.loadObject(5, 6, GameObject.ZENO_ID);
                    data.currentFloor()[5][6] = GameObject.ZENO_ID;
                    break;
                case 13:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject encounter_crusade_captain_1st_time()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 4:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    // The captain comes down the stairs at (1, 10) after three pause scenes, walks
                    // left along row 1 to (1, 6) and down column 6, stopping for a dialog at scene
                    // 14, until he reaches (10, 6).
                    map_cache.loadObject(1, 10, GameObject.CRUSADE_CAPTAIN_ID);
                    break;
                case 5:
                    prepareToMoveCharacter(1, 10, Avatar.Direction.LEFT);
                    break;
                case 6:
                    prepareToMoveCharacter(1, 9, Avatar.Direction.LEFT);
                    break;
                case 7:
                    prepareToMoveCharacter(1, 8, Avatar.Direction.LEFT);
                    break;
                case 8:
                    prepareToMoveCharacter(1, 7, Avatar.Direction.LEFT);
                    break;
                case 9:
                    prepareToMoveCharacter(1, 6, Avatar.Direction.DOWN);
                    break;
                case 10:
                    prepareToMoveCharacter(2, 6, Avatar.Direction.DOWN);
                    break;
                case 11:
                    prepareToMoveCharacter(3, 6, Avatar.Direction.DOWN);
                    break;
                case 12:
                    prepareToMoveCharacter(4, 6, Avatar.Direction.DOWN);
                    break;
                case 13:
                    prepareToMoveCharacter(5, 6, Avatar.Direction.DOWN);
                    break;
                case 14:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_32f_1, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 15:
                    prepareToMoveCharacter(6, 6, Avatar.Direction.DOWN);
                    break;
                case 16:
                    prepareToMoveCharacter(7, 6, Avatar.Direction.DOWN);
                    break;
                case 17:
                    prepareToMoveCharacter(8, 6, Avatar.Direction.DOWN);
                    break;
                case 18:
                    prepareToMoveCharacter(9, 6, Avatar.Direction.DOWN);
                    break;
                case 19:
                    // The battle is started with whatever stands at (10, 6); a non-monster there
                    // is logged and the script ends without a battle.
                    MonsterObject monsterObject = null;
                    try
                    {
                        monsterObject = (MonsterObject) map_cache.get(10, 6);
                    }
                    catch (ClassCastException exception)
                    {
                        Log.e(ge_tag, "encounter_crusade_captain_1st_time()");
                        Log.e(ge_tag, map_cache.get(10, 6).dumpStatus());
                        scene_idx = 0;
                        return;
                    }
                    logic.startBattle(monsterObject, false);
                    // scene_idx goes to 0 as the battle starts, so the post-battle rule for 32F
                    // can install defeat_crusade_captain_1st_time afterwards.
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject defeat_crusade_captain_1st_time()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    // The captain is shown again at (9, 6) and walks back up column 6 and right
                    // along row 1 to (1, 10), where he is removed with a stairs sound at scene 16.
                    map_cache.loadObject(9, 6, GameObject.CRUSADE_CAPTAIN_ID);
                    break;
                case 3:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_32f_2, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 4:
                    prepareToMoveCharacter(9, 6, Avatar.Direction.UP);
                    break;
                case 5:
                    prepareToMoveCharacter(8, 6, Avatar.Direction.UP);
                    break;
                case 6:
                    prepareToMoveCharacter(7, 6, Avatar.Direction.UP);
                    break;
                case 7:
                    prepareToMoveCharacter(6, 6, Avatar.Direction.UP);
                    break;
                case 8:
                    prepareToMoveCharacter(5, 6, Avatar.Direction.UP);
                    break;
                case 9:
                    prepareToMoveCharacter(4, 6, Avatar.Direction.UP);
                    break;
                case 10:
                    prepareToMoveCharacter(3, 6, Avatar.Direction.UP);
                    break;
                case 11:
                    prepareToMoveCharacter(2, 6, Avatar.Direction.UP);
                    break;
                case 12:
                    prepareToMoveCharacter(1, 6, Avatar.Direction.RIGHT);
                    break;
                case 13:
                    prepareToMoveCharacter(1, 7, Avatar.Direction.RIGHT);
                    break;
                case 14:
                    prepareToMoveCharacter(1, 8, Avatar.Direction.RIGHT);
                    break;
                case 15:
                    prepareToMoveCharacter(1, 9, Avatar.Direction.RIGHT);
                    break;
                case 16:
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    map_cache.loadObject(1, 10, GameObject.NORMAL_TILE_ID);
                    break;
                case 18:
                    scene_idx = 0;
                    // The jail thief is spawned in the tower data as the script ends;
                    // checkUpstairsEvent removes him again on 35F.
                    data.tower.spawnThiefInJail();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject crusade_captain_reward()
    {
        return ()->
        {
            switch (scene_idx)
            {
                case 2:
                    // bgm_list[3] replaces the boss music as the captain is shown at (6, 6).
                    data.which_bgm = SoundModule.bgm_list[3];
                    sound_module.playBgm(context, data.which_bgm);
                    map_cache.loadObject(6, 6, GameObject.CRUSADE_CAPTAIN_ID);
                    break;
                case 3:
                    view.createAlertDialog(R.string.crusade_captain, R.string.crusade_captain_40f_6, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 4:
                    // After his dialog the captain walks up column 6 to (2, 6); the stairs up
                    // appear at (1, 6) and he is removed at (2, 6) with a stairs sound.
                    prepareToMoveCharacter(6, 6, Avatar.Direction.UP);
                    break;
                case 5:
                    prepareToMoveCharacter(5, 6, Avatar.Direction.UP);
                    break;
                case 6:
                    prepareToMoveCharacter(4, 6, Avatar.Direction.UP);
                    break;
                case 7:
                    prepareToMoveCharacter(3, 6, Avatar.Direction.UP);
                    break;
                case 9:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(1, 6, GameObject.UPSTAIRS_ID);
                    break;
                case 11:
                    sound_module.playSfx(context, R.raw.sfx_stairs);
                    map_cache.loadObject(2, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 13:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // Four reward waves follow three scenes apart in rows 2 and 4, where the
                    // troops stood.
                    map_cache.loadObject(2, 2, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(2, 3, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(2, 4, GameObject.RED_CRYSTAL_ID);
                    break;
                case 16:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(2, 8, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(2, 9, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(2, 10, GameObject.BLUE_CRYSTAL_ID);
                    break;
                case 19:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(4, 3, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(4, 4, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(4, 5, GameObject.BLUE_POTION_ID);
                    break;
                case 22:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(4, 7, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(4, 8, GameObject.YELLOW_KEY_ID);
                    map_cache.loadObject(4, 9, GameObject.YELLOW_KEY_ID);
                    break;
                case 25:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (8, 6), shut at the start of the boss fight, reopens two scenes before the
                    // end and save.
                    map_cache.loadObject(8, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 27:
                    scene_idx = 0;
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject magic_wing_rotation_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // The rotation wing appears at (4, 4) in both copies with the same pauses as
                    // the hidden merchant.
                    map_cache.loadObject(4, 4, GameObject.MAGIC_WING_ROTATION_ID);
                    data.currentFloor()[4][4] = GameObject.MAGIC_WING_ROTATION_ID;
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject hidden_mage_appear()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // The master mage at (2, 10) is written to both copies; the 41F post-battle
                    // rules test this tile.
                    map_cache.loadObject(2, 10, GameObject.MASTER_MAGE_ID);
                    data.currentFloor()[2][10] = GameObject.MASTER_MAGE_ID;
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject crystal_shield_trap()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // Scene 1 clears the trigger (1, 8) from view and scene 2 walls (1, 7) behind
                    // the avatar.
                    map_cache.loadObject(1, 8, GameObject.NORMAL_TILE_ID);
                    break;
                case 2:
                    logic.setAvatarDirection(Avatar.Direction.LEFT);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(1, 7, GameObject.NORMAL_WALL_ID);
                    break;
                case 4:
                    // The sergeant at (1, 9) steps right to (1, 10) and then (1, 11), and at scene
                    // 7 (1, 10) becomes a wall; all of it is in view only until saveCache.
                    prepareToMoveCharacter(1, 9, Avatar.Direction.RIGHT);
                    break;
                case 5:
                    prepareToMoveCharacter(1, 10, Avatar.Direction.RIGHT);
                    break;
                case 7:
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    map_cache.loadObject(1, 10, GameObject.NORMAL_WALL_ID);
                    break;
                case 9:
                    scene_idx = 0;
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject hidden_demon_sergeant_appear()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // The sergeant at (1, 1) is written to both copies; its defeat opens the door
                    // in open_magic_door_crystal_sword.
                    map_cache.loadObject(1, 1, GameObject.DEMON_SERGEANT_ID);
                    data.currentFloor()[1][1] = GameObject.DEMON_SERGEANT_ID;
                    break;
                case 4:
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door_crystal_sword()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (8, 8) in both copies and turns the avatar down.
                    map_cache.loadObject(8, 8, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[8][8] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door1_49f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (9, 6) in both copies once both master mages of row 10 are gone.
                    map_cache.loadObject(9, 6, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[9][6] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door2_49f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (7, 6) in both copies once both dark knights of row 8 are gone.
                    map_cache.loadObject(7, 6, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[7][6] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject open_magic_door_32f()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    scene_idx = 0;
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // Opens (9, 2) in both copies once both 32F gatekeepers are gone.
                    map_cache.loadObject(9, 2, GameObject.NORMAL_TILE_ID);
                    data.currentFloor()[9][2] = GameObject.NORMAL_TILE_ID;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject fake_zeno_appear()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // Scene 1 clears (6, 6) from view.
                    map_cache.loadObject(6, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 2:
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (7,6) is sealed with 8. The 57s placed from scene 8 fill all eight tiles
                    // around (3,6), the ring that the 49F post-battle check tests.
                    map_cache.loadObject(7, 6, GameObject.MAGIC_DOOR_ID);
                    break;
                case 4:
                    logic.setAvatarDirection(Avatar.Direction.UP);
                    sound_module.playSfx(context, R.raw.sfx_appear);
                    // The figure at (3, 6) that the sergeants will surround appears at scene 4.
                    map_cache.loadObject(3, 6, GameObject.FAKE_ZENO_WITH_POWER_ID);
                    break;
                case 6:
                    view.createAlertDialog(R.string.zeno, R.string.zeno_49f_1, GameView.ScreenState.EVENT);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    break;
                case 7:
                    data.which_bgm = SoundModule.bgm_list[SoundModule.BOSS_BGM_ZENO];
                    sound_module.playBgm(context, data.which_bgm);
                    break;
                case 8:  // second half - teleport
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    // From scene 8 sergeants appear around (3, 6) a few at a time: (4, 6), then
                    // (4, 5) and (4, 7), (3, 5) and (3, 7), (2, 5) and (2, 7), and (2, 6) last.
                    map_cache.loadObject(4, 6, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 9:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(4, 5, GameObject.DEMON_SERGEANT_ID);
                    map_cache.loadObject(4, 7, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 10:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(3, 5, GameObject.DEMON_SERGEANT_ID);
                    map_cache.loadObject(3, 7, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 11:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(2, 5, GameObject.DEMON_SERGEANT_ID);
                    map_cache.loadObject(2, 7, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 12:
                    sound_module.playSfx(context, R.raw.sfx_teleport);
                    map_cache.loadObject(2, 6, GameObject.DEMON_SERGEANT_ID);
                    break;
                case 14:
                    scene_idx = 0;
                    // The ring exists only in map_cache until this save.
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject fake_zeno_reward()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 1:
                    // bgm_list[4] replaces the boss music, and the eight tiles around (3, 6) are
                    // cleared in view.
                    data.which_bgm = SoundModule.bgm_list[4];
                    sound_module.playBgm(context, data.which_bgm);
                    map_cache.loadObject(2, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(2, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(2, 7, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(3, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(3, 7, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 5, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 6, GameObject.NORMAL_TILE_ID);
                    map_cache.loadObject(4, 7, GameObject.NORMAL_TILE_ID);
                    break;
                case 3:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(5, 5, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(5, 6, GameObject.BLUE_POTION_ID);
                    map_cache.loadObject(5, 7, GameObject.BLUE_POTION_ID);
                    break;
                case 6:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(4, 2, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(4, 3, GameObject.RED_CRYSTAL_ID);
                    map_cache.loadObject(4, 4, GameObject.RED_CRYSTAL_ID);
                    break;
                case 9:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    map_cache.loadObject(4, 8, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(4, 9, GameObject.BLUE_CRYSTAL_ID);
                    map_cache.loadObject(4, 10, GameObject.BLUE_CRYSTAL_ID);
                    break;
                case 12:
                    sound_module.playSfx(context, R.raw.sfx_rewards);
                    // A red key at (2, 5) and the dragonsbane at (2, 7) come last among the
                    // rewards.
                    map_cache.loadObject(2, 5, GameObject.RED_KEY_ID);
                    map_cache.loadObject(2, 7, GameObject.DRAGONSBANE_ID);
                    break;
                case 15:
                    logic.setAvatarDirection(Avatar.Direction.DOWN);
                    sound_module.playSfx(context, R.raw.sfx_open_doors);
                    // (7, 6), sealed in fake_zeno_appear, reopens two scenes before the end and
                    // save.
                    map_cache.loadObject(7, 6, GameObject.NORMAL_TILE_ID);
                    break;
                case 17:
                    scene_idx = 0;
                    logic.saveCache();
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject seal_fake_zeno_power()
    {
        return () ->
        {
            switch (scene_idx)
            {
                case 2:
                    // Scene 2 swaps the figure at (3, 6) for its powerless id in both copies,
                    // shows the dialog with GAME_PLAY and ends at once; defeating that figure then
                    // starts fake_zeno_reward through the 49F post-battle rule.
                    map_cache.loadObject(3, 6, GameObject.FAKE_ZENO_WITHOUT_POWER_ID);
                    data.currentFloor()[3][6] = GameObject.FAKE_ZENO_WITHOUT_POWER_ID;
                    view.createAlertDialog(R.string.zeno, R.string.zeno_49f_2, GameView.ScreenState.GAME_PLAY);
                    logic.next_state = GameView.ScreenState.DIALOG;
                    scene_idx = 0;
                    return;
            }
            ++scene_idx;
        };
    }

    private EventObject beat_game()
    {
        return () ->
        {
            // Same timing as gameOver: scenes 1 to 3 are pauses, and the fourth call ends the
            // script and builds the finishing dialog.
            if (scene_idx < 4)
            {
                ++scene_idx;
            }
            else
            {
                scene_idx = 0;
                // dialog
                view.createDialog(() ->
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(R.string.game_finish_title);
                    builder.setMessage(R.string.game_finish_message);
                    builder.setPositiveButton(R.string.ok,
                            (dialog, which) ->
                            {
                                SoundModule.getInstance().playSfx(context, R.raw.sfx_choose);
                                view.backToTitleScreen();
                                dialog.dismiss();
                            });
                    view.setDialog(builder.create());
                });
                logic.next_state = GameView.ScreenState.DIALOG;
            }
        };
    }
    // --------------------------------------------------------------------------------------------------------------------------------------------

    /**
     * prepare event before next frame update loop.
     *
     * @param next event
     * @return the EVENT screen state
     */
    GameView.ScreenState prepareEvent(EventObject next)
    {
        // Installing the script and setting scene_idx to 1 is all it takes; update() plays scene 1
        // on its next scene frame, and any script still running is dropped.
        current_event = next;
        scene_idx = 1;
        return GameView.ScreenState.EVENT;
    }

    // Next are all helper methods regarding events. -----------------------------------------------------------------------------------------------

    /**
     * Check if all such tiles in 2d array are dead.
     *
     * @param tile_2d_arr tiles to check
     * @return true if all are dead, false otherwise
     */
    private boolean ifAllAreDead(int[][] tile_2d_arr)
    {
        // A tile counts as dead only when map_cache shows NORMAL_TILE_ID there; an empty list
        // returns true.
        for (int[] position : tile_2d_arr)
        {
            final int i = position[0];
            final int j = position[1];
            if (map_cache.get(i, j).id != GameObject.NORMAL_TILE_ID)
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Check if all such tiles in 2d array are alive.
     *
     * @param tile_2d_arr tiles to check
     * @return true if all are alive, false otherwise
     */
    private boolean ifAllAreAlive(int[][] tile_2d_arr)
    {
        // Anything but NORMAL_TILE_ID counts as alive, walls and items included. An empty list
        // also returns true, but for a non-empty list this test and ifAllAreDead are never both
        // true.
        for (int[] position : tile_2d_arr)
        {
            final int i = position[0];
            final int j = position[1];
            if (map_cache.get(i, j).id == GameObject.NORMAL_TILE_ID)
            {
                return false;
            }
        }
        return true;
    }
    // ---------------------------------------------------------------------------------------------------------------------------------------------
}
