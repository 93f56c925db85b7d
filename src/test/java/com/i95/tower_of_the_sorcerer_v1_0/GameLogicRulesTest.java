package com.i95.tower_of_the_sorcerer_v1_0;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * GameLogic's staff of celerity limits, input by input as the game loop feeds them: the staff
 * never takes the hero below 1F nor above 49F, whatever the highest floor reached.
 */
@RunWith(RobolectricTestRunner.class)
public class GameLogicRulesTest {
    private static final int CELERITY_UP = 12, CELERITY_DOWN = 13;
    private final ActivityController<MainActivity> controller;

    public GameLogicRulesTest() {
        MediaDecoder.install();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After public void close() { controller.pause().stop().destroy(); }

    /** The hero with the staff on floor f at (11,6), below stairs at (10,6) on every floor from lo to hi. */
    private GameLogic game(int f, int highest, int lo, int hi) {
        GameView view = new GameView(controller.get());
        GameData d = GameData.getInstance();
        for (int k = lo; k <= hi; k++) {
            int[][] room = Saves.room();
            room[10][6] = k == hi ? 4 : 3;
            d.tower.setOneFloor(k, room);
        }
        d.floor_num = f;
        d.highest_floor_reached = highest;
        d.staff_of_celerity = 1;
        GameAsset asset = new GameAsset(controller.get());
        Avatar avatar = new Avatar(asset, 11, 6);
        return new GameLogic(view, avatar, new MapCache(d.currentFloor(), asset), new BattleModule(controller.get(), asset, avatar));
    }

    /** The floors the hero is on over 20 frames of the staff button held. */
    private static List<Integer> hold(GameLogic logic, int button) {
        List<Integer> floors = new ArrayList<>();
        for (int frame = 0; frame < 20; frame++) {
            logic.handleGamePlayInput(button);
            int f = GameData.getInstance().floor_num;
            if (floors.isEmpty() || floors.get(floors.size() - 1) != f) floors.add(f);
        }
        return floors;
    }

    @Test public void staffGoesUpTo49FAtMostThoughHigherFloorsWereReached() {
        assertEquals(List.of(47, 48, 49), hold(game(47, 50, 47, 49), CELERITY_UP));
    }

    @Test public void staffGoesDownTo1FAtLeast() {
        assertEquals(List.of(3, 2, 1), hold(game(3, 3, 1, 3), CELERITY_DOWN));
    }
}
