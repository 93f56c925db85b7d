/*
 * Builds monster objects from numeric ids, gives each one its stats from a fixed table and draws
 * it by cycling frames cut from a rescaled sprite sheet. The two static factories share one
 * constructor: constructMonsterById makes one-block monsters for map cells and returns null for
 * ids it does not know, and constructBossById makes the large octopus and dragon sprites at fixed
 * cells. Stats are read once in the constructor by turning the id into a table row.
 * calculateDamage then uses those stats with the hero's attack and defense to predict the health
 * the hero would lose in a fight.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.Log;

class MonsterObject extends AnimatedObject {
    private static final String mo_tag = "Tos MonsterObject";

    final int health;
    final int attack;
    final int defense;
    final int gold;

    private final Bitmap sprite_sheet;
    private final Rect[] rects_on_sprite;
    private final int sprite_count;

    // health, attack, defense, gold
    private static final int[][] monster_stats = {
            {  35,  18,  1,   1},  // id = 31, green    slime
            {  45,  20,  2,   2},  // id = 32, red      slime
            {  35,  38,  3,   3},  // id = 33, small    bat
            {  60,  32,  8,   5},  // id = 34, apprentice priest
            {  50,  42,  6,   6},  // id = 35, skeleton walker
            {  55,  52, 12,   8},  // id = 36, skeleton soldier
            {  50,  48, 22,  12},  // id = 37, junior gate keeper
            { 100,  65, 15,  30},  // id = 38, skeleton captain
            { 130,  60,  3,   8},  // id = 39, black    slime
            {  60, 100,  8,  12},  // id = 40, giant    bat
            { 100,  95, 30,  22},  // id = 41, master   priest
            { 260,  85,  5,  18},  // id = 42, zombie   walker
            {  20, 100, 68,  28},  // id = 43, golem
            { 320, 120, 15,  30},  // id = 44, zombie   soldier
            { 444, 199, 66, 144},  // id = 45, vampire
            { 320, 140, 20,  30},  // id = 46, slime    walker
            { 220, 180, 30,  35},  // id = 47, crusade skeleton
            { 210, 200, 65,  45},  // id = 48, crusade  soldier
            { 100, 180,110, 100},  // id = 49, senior gate keeper
            { 100, 680, 50,  55},  // id = 50, dual     swordsman
            { 160, 230,105,  65},  // id = 51, crusade  elite
            { 120, 150, 50, 100},  // id = 52, crusade  captain
            { 360, 310, 20,  40},  // id = 53, slime    lord
            { 200, 390, 90,  50},  // id = 54, vampire  bat
            { 220, 370,110,  80},  // id = 55, apprentice mage
            { 200, 380,130,  90},  // id = 56, master   mage
            { 230, 450,100, 100},  // id = 57, demon    sergeant
            { 180, 430,210, 120},  // id = 58, dark     knight
            { 180, 460,360, 200},  // id = 59, elite    gate keeper
            {8000,5000,1000, 500}, // id = 60
            { 800, 500,100, 500},  // id = 61
            {1200, 180, 20, 100},  // id = 62, octopus
            {1200, 180, 20,  50},  // id = 63, octopus
            {1500, 600,250, 800},  // id = 64, dragon
            {4500, 560,310,1000},  // id = 65, arch    mage
            {1000, 625,125,1000},  // id = 66, the demon lord Zeno
    };

    /**
     * Rows run in id order, starting at GREEN_SLIME_ID, so an id three above it reads row 3. An id
     * outside GREEN_SLIME_ID to ZENO_ID gets row 0, so it takes the first monster's stats and does
     * not throw.
     */
    private static int convertIdToStatsIdx(int monster_id) {
        if (monster_id >= GREEN_SLIME_ID && monster_id <= ZENO_ID)
            return monster_id - GREEN_SLIME_ID;
        return 0;
    }

    /**
     * A regular monster fills one block (scale 1) and uses a sheet of three frames.
     */
    MonsterObject(int id, int i, int j, Bitmap sprite_sheet) { // constructor for a regular monster
        this(id, Type.MONSTER, i, j, 1, sprite_sheet, 3);
    }

    MonsterObject(int id, Type type, int i, int j, int scale, Bitmap sprite_sheet, int sprite_count) {
        super(id, type, i, j, scale);
        // Starts visible. constructMonsterById overwrites this afterwards, so the hidden boss ids
        // are turned off only when built through that factory.
        visible = true;

        // The stats are final and copied from the table here. Changing a table row therefore
        // affects only monsters built after the change.
        int monster_idx = convertIdToStatsIdx(id);
        health  = monster_stats[monster_idx][0];
        attack  = monster_stats[monster_idx][1];
        defense = monster_stats[monster_idx][2];
        gold    = monster_stats[monster_idx][3];

        // The sheet is rescaled to sprite_count square frames side by side, each BLOCK_SIZE *
        // scale wide. A boss at scale 3 with 3 frames becomes 9 blocks wide and 3 high.
        this.sprite_sheet = Bitmap.createScaledBitmap(sprite_sheet, GameView.BLOCK_SIZE * scale * sprite_count,
                GameView.BLOCK_SIZE * scale, true);
        this.sprite_count = sprite_count;
        // The rectangles must use the same scale and frame count as the rescaled sheet above, or
        // draw would cut frames from the wrong place.
        rects_on_sprite = calculateRectanglesOnSprite(sprite_count, scale);
    }

    /**
     * Bosses are drawn at scale 3, covering 3 by 3 blocks, from fixed cells (4,5) for the octopus
     * and (5,5) for the dragon rather than from where their id sits in the map. MapCache keeps
     * this object apart from its grid. Any other id is logged and gives null.
     */
    static MonsterObject constructBossById(int id, GameAsset.Monster boss_images) {
        MonsterObject boss;

        switch (id) {
            case OCTOPUS_ID:
                boss = new MonsterObject(id, Type.MONSTER, 4, 5, 3, boss_images.OCTOPUS, 3);
                break;
            case DRAGON_ID:
                boss = new MonsterObject(id, Type.MONSTER, 5, 5, 3, boss_images.DRAGON , 3);
                break;
            default:
                Log.e(mo_tag, "Failed to construct Boss object for ID: " + id);
                return null;
        }
        return boss;
    }

    /**
     * Returning null for an unknown id is how MapCache.addObject knows to try the NPC, item and
     * tile factories next. The three fake and real Zeno ids share one image but keep their own
     * stats rows, because each passes its own id.
     */
    static MonsterObject constructMonsterById(int id, int i, int j, GameAsset.Monster monster_images) {
        MonsterObject monster;
        boolean visible_in_map = true;

        switch (id) {
            case GREEN_SLIME_ID: monster = new MonsterObject(id, i, j, monster_images.GREEN_SLIME); break;
            case RED_SLIME_ID: monster = new MonsterObject(id, i, j, monster_images.RED_SLIME); break;
            case SMALL_BAT_ID: monster = new MonsterObject(id, i, j, monster_images.SMALL_BAT); break;
            case APPRENTICE_PRIEST_ID: monster = new MonsterObject(id, i, j, monster_images.APPRENTICE_PRIEST); break;
            case SKELETON_WALKER_ID: monster = new MonsterObject(id, i, j, monster_images.SKELETON_WALKER); break;
            case SKELETON_SOLDIER_ID: monster = new MonsterObject(id, i, j, monster_images.SKELETON_SOLDIER); break;
            case JUNIOR_GATEKEEPER_ID: monster = new MonsterObject(id, i, j, monster_images.JUNIOR_GATEKEEPER); break;
            case SKELETON_CAPTAIN_ID: monster = new MonsterObject(id, i, j, monster_images.SKELETON_CAPTAIN); break;
            case BLACK_SLIME_ID: monster = new MonsterObject(id, i, j, monster_images.BLACK_SLIME); break;
            case GIANT_BAT_ID: monster = new MonsterObject(id, i, j, monster_images.GIANT_BAT); break;
            case MASTER_PRIEST_ID: monster = new MonsterObject(id, i, j, monster_images.MASTER_PRIEST); break;
            case ZOMBIE_WALKER_ID: monster = new MonsterObject(id, i, j, monster_images.ZOMBIE_WALKER); break;
            case GOLEM_ID: monster = new MonsterObject(id, i, j, monster_images.GOLEM); break;
            case ZOMBIE_SOLDIER_ID: monster = new MonsterObject(id, i, j, monster_images.ZOMBIE_SOLDIER); break;
            case VAMPIRE_ID: monster = new MonsterObject(id, i, j, monster_images.VAMPIRE); break;
            case SLIME_WALKER_ID: monster = new MonsterObject(id, i, j, monster_images.SLIME_WALKER); break;
            case CRUSADE_SKELETON_ID: monster = new MonsterObject(id, i, j, monster_images.CRUSADE_SKELETON); break;
            case CRUSADE_SOLDIER_ID: monster = new MonsterObject(id, i, j, monster_images.CRUSADE_SOLDIER); break;
            case SENIOR_GATEKEEPER_ID: monster = new MonsterObject(id, i, j, monster_images.SENIOR_GATEKEEPER); break;
            case DUAL_SWORDSMAN_ID: monster = new MonsterObject(id, i, j, monster_images.DUAL_SWORDSMAN); break;
            case CRUSADE_ELITE_ID: monster = new MonsterObject(id, i, j, monster_images.CRUSADE_ELITE); break;
            case CRUSADE_CAPTAIN_ID: monster = new MonsterObject(id, i, j, monster_images.CRUSADE_CAPTAIN); break;
            case SLIME_LORD_ID: monster = new MonsterObject(id, i, j, monster_images.SLIME_LORD); break;
            case VAMPIRE_BAT_ID: monster = new MonsterObject(id, i, j, monster_images.VAMPIRE_BAT); break;
            case APPRENTICE_MAGE_ID: monster = new MonsterObject(id, i, j, monster_images.APPRENTICE_MAGE); break;
            case MASTER_MAGE_ID: monster = new MonsterObject(id, i, j, monster_images.MASTER_MAGE); break;
            case DEMON_SERGEANT_ID: monster = new MonsterObject(id, i, j, monster_images.DEMON_SERGEANT); break;
            case DARK_KNIGHT_ID: monster = new MonsterObject(id, i, j, monster_images.DARK_KNIGHT); break;
            case ELITE_GATEKEEPER_ID: monster = new MonsterObject(id, i, j, monster_images.ELITE_GATEKEEPER); break;
            case FAKE_ZENO_WITH_POWER_ID: case FAKE_ZENO_WITHOUT_POWER_ID:
            case ZENO_ID: monster = new MonsterObject(id, i, j, monster_images.ZENO_THE_DEMON_LORD); break;
            case OCTOPUS_ID: // boss octopus, hidden in the map
            // The octopus, its tentacle cells and the dragon are built hidden. Their grid cells
            // hold stats and block space, while the big boss sprite does the drawing.
            case OCTOPUS_TENTACLE_ID: monster = new MonsterObject(id, i, j, monster_images.OCTOPUS); visible_in_map = false; break;
            case DRAGON_ID: monster = new MonsterObject(id, i, j, monster_images.DRAGON); visible_in_map = false; break;
            case ARCHMAGE_ID: monster = new MonsterObject(id, i, j, monster_images.ARCHMAGE); break;
            default:
                return null;
        }

        // This runs after the constructor, so it decides the final visibility.
        monster.visible = visible_in_map;
        return monster;
    }

    /**
     * Gives text such as "health 35, attack 18, defense 1, gold 1" for the first row. Ids out of
     * range show row 0, for the same reason as in convertIdToStatsIdx.
     */
    static String viewMonsterStats(int monster_id) {
        int monster_idx = convertIdToStatsIdx(monster_id);
        String monster_stats_text = "health " + monster_stats[monster_idx][0];
        monster_stats_text += ", attack " + monster_stats[monster_idx][1];
        monster_stats_text += ", defense " + monster_stats[monster_idx][2];
        monster_stats_text += ", gold " + monster_stats[monster_idx][3];
        return monster_stats_text;
    }

    @Override
    void draw(Canvas canvas) {
        // Boss monster octopus has visible = false, so skip drawing it.
        if (!visible) {
            return;
        }

        if (sprite_sheet == null) {
            Log.e(mo_tag, "Cannot draw MonsterObject with null sprite: " + dumpStatus());
            return;
        }

        // current_frame counts draw calls. The frame index moves on once every FRAME_PER_SPRITE
        // calls, so with three frames it runs 0, 1, 2, 0 and the animation speed depends on how
        // often draw is called.
        current_frame++;
        if (current_frame % FRAME_PER_SPRITE == 0)
            current_sprite = ++current_sprite % sprite_count;  // cycle through the sprites

        // The source rectangle picks the current frame on the sheet. rect_on_screen, set up by the
        // parent class, gives where it lands on screen.
        canvas.drawBitmap(sprite_sheet, rects_on_sprite[current_sprite], rect_on_screen, null);
    }

    @Override
    String dumpStatus() {
        return super.dumpStatus() + ", " + viewMonsterStats(id);
    }

    /**
     * Returns -1 when the hero cannot hurt the monster and 0 when the monster cannot hurt the
     * hero. Otherwise the monster lands one hit fewer than the hero needs. Example with the first
     * row (health 35, attack 18, defense 1) against hero attack 10 and defense 10: 9 damage per
     * hit means ceil(35/9) = 4 hits, and the monster deals 8 per hit, so the result is 3 * 8 = 24.
     */
    int calculateDamage(int hero_attack, int hero_defense) {
        int damage_per_hit = hero_attack - defense;
        if (damage_per_hit <= 0) // the hero cannot hurt this monster
            return -1;
        int monster_damage_per_hit = attack - hero_defense;
        if (monster_damage_per_hit <= 0)
            return 0;
        // damage_per_hit is positive here and health comes from the table, so the -1 case of
        // ceiling_division is not reached.
        int hits_to_kill = ceiling_division(health, damage_per_hit);
        return (hits_to_kill - 1) * monster_damage_per_hit;
    }

    boolean isWeakToHolyCross() {
        return id == ZOMBIE_WALKER_ID || id == ZOMBIE_SOLDIER_ID || id == VAMPIRE_ID;
    }

    boolean isWeakToDragonsbane() {
        return id == DRAGON_ID;
    }

    Bitmap getImage() {
        // Cuts the first frame as a square whose side equals the sheet height, which matches one
        // frame at any scale.
        return Bitmap.createBitmap(sprite_sheet, 0, 0, sprite_sheet.getHeight(), sprite_sheet.getHeight());
    }

    ///////////////////// START OF PRIVATE METHODS /////////////////////
    private static Rect[] calculateRectanglesOnSprite(int sprite_count, int scale) {
        // One square rectangle per sprite, laid out left to right on the sheet.
        Rect[] rects = new Rect[sprite_count];
        // Frame i spans from i * BLOCK_SIZE * scale to (i + 1) * BLOCK_SIZE * scale across the
        // sheet, with full sheet height.
        for (int i = 0; i < sprite_count; i++) {
            int left = i * GameView.BLOCK_SIZE * scale;
            rects[i] = new Rect(left, 0, left + GameView.BLOCK_SIZE * scale, GameView.BLOCK_SIZE * scale);
        }
        return rects;
    }

    private static int ceiling_division(int numerator, int denominator) {
        if (denominator <= 0 || numerator < 0)
            return -1;  // We only take care of non-negative numerator and positive denominator
        // Adding denominator - 1 before dividing rounds up. For example, 35 and 9 give 43 / 9 = 4,
        // and 36 and 9 give 44 / 9 = 4.
        return (numerator + denominator - 1) / denominator;
    }
    ///////////////////// END OF PRIVATE METHODS /////////////////////
}
