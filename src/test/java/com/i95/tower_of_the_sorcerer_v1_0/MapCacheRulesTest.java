package com.i95.tower_of_the_sorcerer_v1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * MapCache's rules: aura damage (mages add up, -100 / -200 per mage; demon sergeants mark the cells
 * beside them with the factors 2 up, 7 down, 3 left, 5 right, and only a cell flanked on one line,
 * 2*7 or 3*5, costs half the health) and characters moved by events (GameEvent.prepareToMoveCharacter,
 * committed by MapCache.updateMapAfterMove after three steps).
 */
@RunWith(RobolectricTestRunner.class)
public class MapCacheRulesTest {
    private final ActivityController<MainActivity> controller;
    private final GameAsset asset;

    public MapCacheRulesTest() {
        MediaDecoder.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        asset = new GameAsset(controller.get());
    }

    @After public void close() { controller.pause().stop().destroy(); }

    private MapCache cache(int[]... cells) {
        int[][] f = Saves.room();
        for (int[] c : cells) f[c[0]][c[1]] = c[2];
        return new MapCache(f, asset);
    }

    /** Aura damage of each cell, as "i,j=damage" for the cells that cost anything. */
    private static Set<String> hurting(MapCache m) {
        Set<String> out = new TreeSet<>();
        for (int i = 1; i < 12; i++) for (int j = 1; j < 12; j++)
            if (m.checkForAuraDamage(i, j) != 0) out.add(i + "," + j + "=" + m.checkForAuraDamage(i, j));
        return out;
    }

    private static Set<Integer> living(MapCache m) {
        Set<Integer> ids = new TreeSet<>();
        for (MonsterObject mo : m.getLivingMonsters()) ids.add(mo.id);
        return ids;
    }

    @Test public void mageAurasAddUpBesideBothAndLiftWithEachMage() {
        MapCache m = cache(new int[] {5, 5, 55}, new int[] {5, 7, 56});
        assertEquals(Set.of("4,5=100", "6,5=100", "5,4=100", "5,6=300", "4,7=200", "6,7=200", "5,8=200"), hurting(m));
        m.loadObject(5, 7, 1);
        assertEquals(Set.of("4,5=100", "6,5=100", "5,4=100", "5,6=100"), hurting(m));
        m.loadObject(5, 5, 1);
        assertEquals(Set.of(), hurting(m));
    }

    @Test public void sergeantsCostHalfTheHealthOnlyOnACellTheyFlankOnOneLine() {
        GameData.getNewInstance().health = 301;
        // a vertical pair around (4,3), a horizontal pair around (3,8), a diagonal pair at (8,6) and (9,7)
        MapCache m = cache(new int[] {3, 3, 57}, new int[] {5, 3, 57}, new int[] {3, 7, 57}, new int[] {3, 9, 57},
                new int[] {8, 6, 57}, new int[] {9, 7, 57});
        assertEquals("ceil(301 / 2) on the flanked cells only", Set.of("4,3=151", "3,8=151"), hurting(m));
        m.loadObject(5, 3, 1);
        assertEquals("one sergeant of the pair left", Set.of("3,8=151"), hurting(m));
        m.loadObject(5, 3, 57);
        assertEquals("the pair again", Set.of("4,3=151", "3,8=151"), hurting(m));
    }

    /** A GameEvent on the cache, as the running game has, to move its characters. */
    private GameEvent events(MapCache m) {
        GameView view = new GameView(controller.get());
        Avatar avatar = new Avatar(asset, 11, 6);
        GameLogic logic = new GameLogic(view, avatar, m, new BattleModule(controller.get(), asset, avatar));
        return new GameEvent(view, GameData.getInstance(), m, logic);
    }

    private static void steps(MapCache m) {
        for (int s = 0; s < 3; s++) m.moveCharacters();
        assertFalse(m.areCharactersMoving());
    }

    @Test public void aMovedMageTakesItsAuraAlongAndStaysAlive() {
        MapCache m = cache(new int[] {5, 5, 55}, new int[] {9, 9, 71});
        GameEvent e = events(m);
        e.prepareToMoveCharacter(5, 5, Avatar.Direction.RIGHT);
        e.prepareToMoveCharacter(9, 9, Avatar.Direction.UP);   // a key is no character: dropped
        steps(m);
        assertEquals(List.of(1, 55, 71), List.of(m.get(5, 5).id, m.get(5, 6).id, m.get(9, 9).id));
        assertEquals(List.of(5, 6), List.of(m.get(5, 6).i, m.get(5, 6).j));
        assertEquals(Set.of("4,6=100", "6,6=100", "5,5=100", "5,7=100"), hurting(m));
        assertEquals(Set.of(55), living(m));
    }

    @Test public void batsMergingOntoOneCellLeaveOneLivingBatThatTheVampireReplaces() {
        // 20F: bats step into the same cell in one scene; the first lands on floor, the next on it
        MapCache m = cache(new int[] {5, 6, 40}, new int[] {6, 5, 40}, new int[] {7, 6, 40}, new int[] {3, 3, 31});
        GameEvent e = events(m);
        e.prepareToMoveCharacter(5, 6, Avatar.Direction.DOWN);
        e.prepareToMoveCharacter(6, 5, Avatar.Direction.RIGHT);
        e.prepareToMoveCharacter(7, 6, Avatar.Direction.UP);
        steps(m);
        assertEquals(List.of(1, 1, 1, 40), List.of(m.get(5, 6).id, m.get(6, 5).id, m.get(7, 6).id, m.get(6, 6).id));
        assertEquals(Set.of(31, 40), living(m));
        m.loadObject(6, 6, 45);
        assertEquals("no bat left in the staff of wisdom", Set.of(31, 45), living(m));
    }
}
