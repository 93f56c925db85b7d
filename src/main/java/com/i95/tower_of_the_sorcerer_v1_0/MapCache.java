package com.i95.tower_of_the_sorcerer_v1_0;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.ListIterator;

class MapCache {
    private static final int STEPS_PER_BLOCK = 3;
    private static final String mc_tag = "Tos MapCache";

    // Numbers 31 to 66 are regular and boss monsters.
    // Number 70 is for the explosion animation.
    private final GameObject[][] object_map;
    /**
     * Aura values per cell: 1 means no aura, a negative value is the summed strength of
     * neighbouring mages, and a value above 1 is a product of Demon Sergeant factors 2, 3, 5 and
     * 7. A cell holds only one kind at a time, because a Sergeant multiplies only cells at 1 or
     * above and a mage overwrites such cells.
     */
    private final int[][] aura_map;

    private final ArrayList<MoveContext> move_contexts = new ArrayList<>();
    private final ArrayList<GameObject> explosion_objects = new ArrayList<>();

    private final GameData game_data = GameData.getInstance();
    private final GameAsset asset;

    /**
     * Keyed by monster id, with one entry per id. Each entry keeps the first instance seen and how
     * many grid cells carry that id.
     */
    private final HashMap<Integer, MonsterWithCount> living_monsters = new HashMap<>();
    private GameObject boss;         // This field is intentionally not in "living_monsters".
    private final Bitmap background; // Floor tile scaled once to the block size

    MapCache(int[][] map_layout, GameAsset assets) {
        object_map = new GameObject[13][13];
        aura_map = new int[13][13];
        boss = null;
        asset = assets;
        background = Bitmap.createScaledBitmap(asset.tiles.FLOOR, GameView.BLOCK_SIZE, GameView.BLOCK_SIZE, true);
        refresh(map_layout);
    }

    /**
     * Auras, counts and movers are reset first because addObject adds to them rather than
     * replacing them. The old grid objects are overwritten without removeMonster.
     */
    void refresh(int[][] map_layout) {
        for (int[] auras : aura_map)
            Arrays.fill(auras, 1);
        living_monsters.clear();
        move_contexts.clear();
        clearBoss();

        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 13; j++) {
                int obj_id = map_layout[i][j];
                addObject(i, j, obj_id);
                // The boss also stays in the grid as a hidden monster. This second, scaled
                // instance is the one that gets drawn.
                if (obj_id == GameObject.OCTOPUS_ID || obj_id == GameObject.DRAGON_ID)
                    boss = MonsterObject.constructBossById(obj_id, asset.monsters);
            }
        }
    }

    void clearBoss() {
        boss = null;
    }

    // Replaces the object at the given cell, removing a monster that was there first.
    void loadObject(int i, int j, int obj_id) {
        // The leaving monster must be removed first so its count and aura are undone. addObject
        // alone would drop the reference and leave both behind.
        GameObject obj = object_map[i][j];
        if (obj != null && obj.type == GameObject.Type.MONSTER)
            removeMonster(i, j, obj.id);
        addObject(i, j, obj_id);
    }

    void draw(Canvas canvas) {
        // Draw non-movable objects
        drawBackgroundFloor(canvas);
        // Drawn before the grid so grid objects paint over it.
        if (boss != null)
            boss.draw(canvas);
        for (int i = 0; i < 13; i++) {
            for (int j = 0; j < 13; j++) {
                GameObject obj = object_map[i][j];
                if (obj != null)
                    obj.draw(canvas);
            }
        }
    }

    void drawEvents(Canvas canvas) {
        // Draw moving characters and the explosion animations
        for (MoveContext mover: move_contexts)
            mover.object.draw(canvas);
        for (GameObject explosion: explosion_objects)
            explosion.draw(canvas);
    }

    void addExplosionObject(int i, int j) {
        GameObject obj = GameObject.constructTileById(GameObject.EXPLOSION_ID, i, j, asset.tiles);
        if (obj == null) {
            Log.e(mc_tag, "Failed to add explosion GameObject for ID: 70");
            return;
        }
        explosion_objects.add(obj);
    }

    void clearExplosionObjects() {
        explosion_objects.clear();
    }

    boolean areCharactersMoving() {
        return !move_contexts.isEmpty();
    }

    void addCharacterToMove(AnimatedObject character, Avatar.Direction to) {
        move_contexts.add(new MoveContext(character, to));
    }

    /**
     * Each call advances every mover by one step. A mover is committed to the grid after
     * STEPS_PER_BLOCK calls (steps 1, 2, 3) and then dropped.
     */
    void moveCharacters() {
        if (move_contexts.isEmpty())
            return;

        // iter.remove() drops finished movers during iteration without a
        // ConcurrentModificationException.
        ListIterator<MoveContext> iter = move_contexts.listIterator();
        while (iter.hasNext()) {
            MoveContext mover = iter.next();
            mover.object.move(mover.direction);
            mover.step++;
            if (mover.step == STEPS_PER_BLOCK) {
                updateMapAfterMove(mover.object, mover.direction);
                iter.remove();
            }
        }
    }

    /// START OF GETTERS ///

    GameObject get(int i, int j) {
        if (isIndexValid(i, j))
            return object_map[i][j];
        return null;
    }

    /**
     * One representative per distinct id, not one per copy, in HashMap iteration order.
     */
    MonsterObject[] getLivingMonsters() {
        MonsterObject[] monsters = new MonsterObject[living_monsters.size()];

        int i = 0;
        for (int monster_id: living_monsters.keySet()) {
            monsters[i] = living_monsters.get(monster_id).monster;
            i++;
        }
        return monsters;
    }

    /**
     * Every cell must hold an object. A cell left null by a failed addObject throws
     * NullPointerException here.
     */
    int[][] convertToRawMap() {
        int[][] map_layout = new int[13][13];

        for (int i = 0; i < 13; i++)
            for (int j = 0; j < 13; j++)
                map_layout[i][j] = object_map[i][j].id;

        return map_layout;
    }

    /**
     * Expects an in-range index. A value of 1 gives 0, and -300 (for example three apprentice
     * mages) gives 300. Any multiple of 14 or 15, such as 30 = 2*3*5, costs half the hero's health
     * rounded up, so 301 health loses 151. Other products such as 2 or 6 give 0.
     */
    int checkForAuraDamage(int i, int j) {
        int aura_strength = aura_map[i][j];
        if (aura_strength == 1)
            return 0;
        if (aura_strength < 1)
            return -aura_strength;
        // Cell between two Demon Sergeants (up/down: 2*7, left/right: 3*5)
        if (aura_strength % 14 == 0 || aura_strength % 15 == 0)
            return (game_data.health + 1) / 2; // ceil (health / 2)
        return 0;
    } /// END OF GETTERS ///

    /// START OF PRIVATE METHODS ///
    private void addObject(int i, int j, int obj_id) {
        // The order decides which kind of object an id is built as.
        GameObject obj = MonsterObject.constructMonsterById(obj_id, i, j, asset.monsters);
        if (obj == null) {
            obj = AnimatedObject.constructNpcById(obj_id, i, j, asset.npcs);
            if (obj == null) {
                obj = GameObject.constructItemById(obj_id, i, j, asset.items);
                if (obj == null) {
                    obj = GameObject.constructTileById(obj_id, i, j, asset.tiles);
                    if (obj == null) {
                        Log.e(mc_tag, "Failed to construct GameObject for ID: " + obj_id);
                    }
                }
            }
        }

        // When we add an object, if the grid cell had another object prior to calling this addObject method,
        // the reference to that overwritten object will be lost. NEVER FORGET THIS FACT!
        object_map[i][j] = obj;
        if (obj != null && obj.type == GameObject.Type.MONSTER)
            addMonster(i, j, (MonsterObject) obj);
    }

    /**
     * Id 63 is skipped both here and in removeMonster, so adding and removing stay symmetric for
     * it.
     */
    private void addMonster(int i, int j, MonsterObject monster) {
        // A monster id equal to 63 denotes a disappearing boss like, e.g., octopus.
        // We don't want to have disappearing bosses in our living_monsters hashmap.
        if (monster.id == GameObject.OCTOPUS_TENTACLE_ID)
            return;

        if (living_monsters.containsKey(monster.id)) {
            MonsterWithCount monster_with_counts = living_monsters.get(monster.id);
            monster_with_counts.count++;
            // There's no need to update living_monsters
        } else {
            living_monsters.put(monster.id, new MonsterWithCount(monster));
        }
        addMonsterAura(i, j, monster.id);
    }

    /**
     * Writes to all four neighbours without bounds checks, so a monster with id 55, 56 or 57 must
     * sit in rows and columns 1 to 11.
     */
    private void addMonsterAura(int i, int j, int monster_id) {
        if (monster_id != GameObject.APPRENTICE_MAGE_ID && monster_id != GameObject.MASTER_MAGE_ID
                && monster_id != GameObject.DEMON_SERGEANT_ID)
            return;

        // Aura strengths are -100 for id 55 and -200 for id 56.
        if (monster_id == GameObject.DEMON_SERGEANT_ID) {
            // Each direction has its own prime, so a cell flanked by two Sergeants gets a distinct
            // product. Above one and below another gives 2*7 = 14. Left of one and right of
            // another gives 3*5 = 15.
            if (aura_map[i - 1][j] >= 1) aura_map[i - 1][j] *= 2; // up aura
            if (aura_map[i + 1][j] >= 1) aura_map[i + 1][j] *= 7; // down aura
            if (aura_map[i][j - 1] >= 1) aura_map[i][j - 1] *= 3; // left aura
            if (aura_map[i][j + 1] >= 1) aura_map[i][j + 1] *= 5; // right aura
            return;
        }

        // Now monster id can take one of the two values.
        int aura_strength = monster_id == GameObject.APPRENTICE_MAGE_ID ? -100 : -200;

        int[][] neighbour_cells = {{i, j - 1}, {i, j + 1}, {i - 1, j}, {i + 1, j}};
        for (int[] cell: neighbour_cells) {
            int a = cell[0], b = cell[1];
            // Mage auras add up. An apprentice and a master next to the same cell give -100 + -200
            // = -300.
            int current_strength = aura_map[a][b];
            if (current_strength >= 1) // no aura
                aura_map[a][b] = aura_strength;
            else
                aura_map[a][b] = current_strength + aura_strength;
        }
    }

    private void removeMonster(int i, int j, int monster_id) {
        if (monster_id == GameObject.OCTOPUS_TENTACLE_ID) // boss disappears
            return;

        if (living_monsters.containsKey(monster_id)) {
            // Update living_monsters to keep count.
            MonsterWithCount monster_with_counts = living_monsters.get(monster_id);
            monster_with_counts.count--;
            if (monster_with_counts.count <= 0)
                living_monsters.remove(monster_id);
        } else {
            Log.e(mc_tag, "Failed to remove monster from living monsters, id = " + monster_id);
        }

        removeMonsterAura(i, j, monster_id);
    }

    /**
     * Must mirror addMonsterAura with the same cell and id, or the map drifts. Sergeant factors
     * are divided out only from cells above 1.
     */
    private void removeMonsterAura(int i, int j, int monster_id) {
        if (monster_id != GameObject.APPRENTICE_MAGE_ID && monster_id != GameObject.MASTER_MAGE_ID
                && monster_id != GameObject.DEMON_SERGEANT_ID)
            return;

        // Aura strengths are -100 for id 55 and -200 for id 56.
        if (monster_id == GameObject.DEMON_SERGEANT_ID) {
            if (aura_map[i - 1][j] > 1) aura_map[i - 1][j] /= 2; // up aura
            if (aura_map[i + 1][j] > 1) aura_map[i + 1][j] /= 7; // down aura
            if (aura_map[i][j - 1] > 1) aura_map[i][j - 1] /= 3; // left aura
            if (aura_map[i][j + 1] > 1) aura_map[i][j + 1] /= 5; // right aura
            return;
        }

        // Now monster_id can take one of the two values.
        int aura_strength = monster_id == GameObject.APPRENTICE_MAGE_ID ? -100 : -200;

        int[][] neighbour_cells = {{i, j - 1}, {i, j + 1}, {i - 1, j}, {i + 1, j}};
        for (int[] cell: neighbour_cells) {
            int a = cell[0], b = cell[1];
            int current_strength = aura_map[a][b];
            // Subtracting leaves the other mages' total, e.g. -300 minus -200 leaves -100. A value
            // equal to this mage's own strength resets the cell to 1, not 0.
            if (current_strength < 1) {
                if (current_strength == aura_strength) // only me
                    aura_map[a][b] = 1;                // so no one is there
                else
                    aura_map[a][b] = current_strength - aura_strength;
            } else {
                Log.e(mc_tag, "aura tower has wrong value 0 at i: " + a + ", j: " + b);
            }
        }
    }

    /**
     * Here i feeds x and j feeds y. Both run from 1 to 11, so the same inner square is covered
     * either way.
     */
    private void drawBackgroundFloor(Canvas canvas) { // Floor under the inner 11x11 cells
        for (int i = 1; i < 12; i++)
            for (int j = 1; j < 12; j++)
                canvas.drawBitmap(background, GameView.ORIGIN + i * GameView.BLOCK_SIZE,
                        GameView.ORIGIN + j * GameView.BLOCK_SIZE, null);
    }

    /**
     * Runs once the last step is done. Bounds are not checked, so the mover must not head off the
     * grid.
     */
    private void updateMapAfterMove(GameObject object, Avatar.Direction direction) {
        int i_old = object.i, j_old = object.j;
        int i_new = i_old, j_new = j_old;

        switch (direction) {
            case UP:
                i_new = i_old - 1;
                break;
            case DOWN:
                i_new = i_old + 1;
                break;
            case LEFT:
                j_new = j_old - 1;
                break;
            case RIGHT:
                j_new = j_old + 1;
                break;
            default:
                // No other directions in this game.
        }

        GameObject former_place = object_map[i_new][j_new];
        // The mover still lives, so its living count is left unchanged and only its aura is
        // lifted from the old place.
        removeMonsterAura(i_old, j_old, object.id);
        // Id 1 is empty space. The empty object is swapped into the old cell.
        if (former_place.id == GameObject.NORMAL_TILE_ID) {
            former_place.setLocation(i_old, j_old);
            object_map[i_old][j_old] = former_place; // swap towards the old place
        } else {                     // non-empty space
            addObject(i_old, j_old, GameObject.NORMAL_TILE_ID); // load empty space towards the old place
            Log.w(mc_tag, "Moving to non-empty location: " + object_map[i_new][j_new].dumpStatus());
            // Whatever stood at the target is overwritten below, so it leaves the living monsters.
            loadObject(i_new, j_new, GameObject.NORMAL_TILE_ID);
        }

        object.setLocation(i_new, j_new);
        object_map[i_new][j_new] = object;
        addMonsterAura(i_new, j_new, object.id);
    }

    /**
     * Both indexes are valid from 0 to 12 inclusive.
     */
    private boolean isIndexValid(int i, int j) {
        if (i < 0 || i > 12 || j < 0 || j > 12) {
            Log.e(mc_tag, "Invalid index i: " + i + ", j: " + j);
            return false;
        }
        return true;
    }
    /// END OF PRIVATE METHODS ///

    //////////////////////////////////////////////////////
    /// START OF CLASSES USED BY THE MAP CLASS ///
    private static class MoveContext {
        /**
         * Progress of one character crossing a single block; step runs from 0 up to
         * STEPS_PER_BLOCK.
         */
        final AnimatedObject object;
        final Avatar.Direction direction;
        int step;                           // The number of steps taken toward the next block

        MoveContext(AnimatedObject object, Avatar.Direction direction) {
            this.object = object;
            this.direction = direction;
            this.step = 0;
        }
    }

    /**
     * The entry is dropped once removeMonster brings count to 0.
     */
    private static class MonsterWithCount {
        final MonsterObject monster;
        int count;

        MonsterWithCount(MonsterObject monster) {
            this.monster = monster;
            count = 1;
        }
    }
    /// END OF CLASSES USED BY THE MAP CLASS ///
}
