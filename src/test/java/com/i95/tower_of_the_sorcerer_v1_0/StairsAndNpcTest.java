/*
 * Drives stairs and NPC encounters through a Player. Each test writes a save slot with a prepared
 * room, loads it, then moves the hero with tap(p, direction, label, condition) until the condition
 * holds. The checks read the GameData singleton d and the sounds MediaDecoder created after a
 * mark. For NPCs, talk taps up into the NPC until its text shows in a dialog, and answer clicks a
 * button and waits for the dialog to close, so each exchange finishes before the next tap.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static com.i95.tower_of_the_sorcerer_v1_0.Saves.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Jobs 7-8: stairs and the NPCs. Each NPC stands right above the hero, at (5,6). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class StairsAndNpcTest {
    /**
     * Created inside each test, so close() must cope with null when a test fails before making
     * one.
     */
    private Player p;
    /**
     * The same singleton the game writes to, so after a load its fields show the live state.
     */
    private final GameData d = GameData.getInstance();

    @After public void close() { if (p != null) p.close(); }

    /** Saves slot 1 (and more) with npc above the hero at (6,6) on floor f, then loads slot 1. */
    private void meet(int f, int npc, java.util.function.Consumer<GameData> more) {
        // room(...) returns floor f with the hero at (6,6); cell [5][6] is the one directly above
        // him. more runs last, so it can change gold or add cells.
        write(1, g -> { room(g, f, 6, 6)[5][6] = npc; more.accept(g); });
        p = new Player();
        load(p, 1);
    }

    /** Taps up (towards the NPC) until a dialog shows text, and checks its whole texts contain each of more. */
    private void talk(String text, String... more) {
        // The NPC's text is the wait condition; the extra strings are then checked against the
        // whole dialog, such as the speaker's name in quotes or a button label in brackets.
        tap(p, UP, "\"" + text + "\"", () -> dialog(p).contains(text));
        for (String m : more) assertTrue(dialog(p), dialog(p).contains(m));
    }

    private void answer(String button) {
        p.click(button, 1);
        // Waiting here keeps the next tap from landing on a dialog that is still open.
        until(p, "the dialog closed", () -> p.dialogs().isEmpty());
    }

    @Test public void stairsPutTheHeroBesideTheStairsBackAndChangeTheMusicEveryTenFloors() {
        write(1, g -> {
            room(g, 11, 0, 0);
            // On 11F the 4 (downstairs) sits at (6,6) with a 0 below it at (7,6), so the hero
            // arrives above it at (5,6).
            g.tower.getFloor(11)[6][6] = 4;
            g.tower.getFloor(11)[7][6] = 0;
            // room(...) is called for 10F last, so the load starts there, the hero at (3,2) with
            // the upstairs 3 directly above him at (2,2).
            room(g, 10, 3, 2)[2][2] = 3;
        });
        p = new Player();
        load(p, 1);
        // The number of players created so far; since(mark) then lists only the sounds made after
        // it.
        int mark = MediaDecoder.created().size();
        // changeFloor sets the floor before it places the hero: wait for both
        tap(p, UP, "11F, above its downstairs (below them is a wall)", () -> d.floor_num == 11 && d.avatar_i == 5 && d.avatar_j == 6);
        assertEquals(11, d.highest_floor_reached);
        assertTrue(since(mark).contains(R.raw.sfx_stairs));
        // Going from 10F to 11F crosses a ten-floor boundary, so level2 music replaces level1.
        assertMusic(R.raw.level2_background, R.raw.level1_background);
        // Going down lands at (3,2), below the upstairs at (2,2), and level1 music comes back.
        tap(p, DOWN, "10F, below its upstairs", () -> d.floor_num == 10 && d.avatar_i == 3 && d.avatar_j == 2);
        assertMusic(R.raw.level1_background, R.raw.level2_background);
    }

    private static void assertMusic(int on, int off) {
        List<Integer> playing = MediaDecoder.playing();
        // Both halves are needed: the new track plays and the old one has stopped.
        assertTrue("music " + on + " alone of the two, playing " + playing, playing.contains(on) && !playing.contains(off));
    }

    @Test public void theSaintBlessesOnlyOnOkThenGreets() {
        meet(2, 22, g -> { });
        // The first meeting on 2F shows saint_2f, the speaker "Saint" and a [No] button.
        talk(s(p, R.string.saint_2f), "\"Saint\"", "[No]");
        answer("No");
        // Declining changes nothing, so attack and defense stay at 100.
        assertEquals(List.of(100, 100), List.of(d.attack, d.defense));
        talk(s(p, R.string.saint_2f));
        answer("OK");
        // A 3% blessing on 100 gives 103 for each.
        assertEquals("3% blessing", List.of(103, 103), List.of(d.attack, d.defense));
        // After blessing once, the saint switches to saint_default and adds nothing more.
        talk(s(p, R.string.saint_default));
        answer("OK");
        assertEquals(List.of(103, 103), List.of(d.attack, d.defense));
    }

    @Test public void theMerchantRefusesWithoutGoldAndTradesWithIt() {
        // Slot 2 holds the same meeting with 80 gold; it is loaded after the refusal to buy again.
        write(2, g -> { room(g, 6, 6, 6)[5][6] = 23; g.gold = 80; });
        // Slot 1 gives only 30 gold, less than the 50 the key costs below.
        meet(6, 23, g -> g.gold = 30);
        talk(s(p, R.string.merchant_6f0), "\"Merchant\"");
        int mark = MediaDecoder.created().size();
        p.click("Yes", 1);
        until(p, "the refusal", () -> dialog(p).contains(s(p, R.string.purchase_fail)));
        assertTrue(since(mark).contains(R.raw.sfx_cancel));
        answer("OK");
        // A refused purchase takes no gold and gives no key.
        assertEquals(List.of(30, 0), List.of(d.gold, d.key_blue));
        load(p, 2);
        talk(s(p, R.string.merchant_6f0));
        answer("Yes");
        // 80 - 50 = 30 gold left and one blue key.
        assertEquals("a blue key for 50 gold", List.of(30, 1), List.of(d.gold, d.key_blue));
        // After the trade the merchant moves on to merchant_6f1, then merchant_default, and
        // neither changes gold or keys.
        talk(s(p, R.string.merchant_6f1));
        answer("OK");
        talk(s(p, R.string.merchant_default));
        answer("OK");
        assertEquals(List.of(30, 1), List.of(d.gold, d.key_blue));
    }

    @Test public void theAltarSellsHealthAttackDefenseAtRisingPrices() {
        meet(1, 26, g -> g.gold = 150);
        String offer = "Would you like to offer %d gold for one of the following items";
        // Prices climb 20, 40, 80, 140; with 150 gold the first three buys leave 150 - 20 - 40 -
        // 80 = 10.
        talk(String.format(offer, 20), "\"Health +1000\"", "\"Attack +2\"", "\"Defense +4\"", "\"Not this time\"");
        answer("Health +1000");
        talk(String.format(offer, 40));
        answer("Attack +2");
        talk(String.format(offer, 80));
        answer("Defense +4");
        // Health 1000 + 1000 = 2000, attack 100 + 2 = 102, defense 100 + 4 = 104.
        assertEquals("health, attack, defense, gold", List.of(2000, 102, 104, 10), List.of(d.health, d.attack, d.defense, d.gold));
        // Declining does not advance the price, so it is still 140.
        talk(String.format(offer, 140));
        answer("Not this time");
        talk(String.format(offer, 140));
        p.click("Attack +2", 1);
        until(p, "the refusal", () -> dialog(p).contains(s(p, R.string.purchase_fail)));
        answer("OK");
        // 140 is more than the 10 gold left, so the purchase is refused; shop_price_idx stays at
        // 3, the three purchases made.
        assertEquals(List.of(102, 10, 3), List.of(d.attack, d.gold, d.shop_price_idx));
    }

    @Test public void theThiefTalksAndThePrincessOpensTheWayToTheTop() {
        // Puts 28, the princess, at (6,7), to the right of the hero, next to the thief above him.
        meet(2, 21, g -> g.tower.getFloor(2)[6][7] = 28);
        talk(s(p, R.string.thief6), "\"Thief\"");
        answer("OK");
        tap(p, RIGHT, "the princess", () -> dialog(p).contains(s(p, R.string.princess_dialog1)));
        // The 24F cell must not already be -2, or the check after the first dialog would prove
        // nothing.
        assertNotEquals(-2, d.tower.getFloor(24)[6][6]);
        p.click("OK", 1);
        until(p, "the hero's answer", () -> dialog(p).contains(s(p, R.string.princess_dialog2)));
        assertEquals("the tunnel to the top opened on 24F", -2, d.tower.getFloor(24)[6][6]);
        answer("OK");
        // Talking to the princess leaves the hero where he stood.
        assertEquals(List.of(6, 6), List.of(d.avatar_i, d.avatar_j));
    }

    @Test public void lavaBlocksWithoutTheSnowCrystalAndFreezesWithIt() {
        // 29 (lava) is above the hero and 92 below him at (7,6); the tap message below calls it
        // the snow crystal.
        meet(1, 29, g -> g.tower.getFloor(1)[7][6] = 92);
        int mark = MediaDecoder.created().size();
        talk(s(p, R.string.lava_warning), "\"Lava\"");
        // Bumping the lava without the crystal plays sfx_blocked and warns.
        assertTrue(since(mark).contains(R.raw.sfx_blocked));
        answer("OK");
        tap(p, DOWN, "the snow crystal", () -> dialog(p).contains("Snow Crystal"));
        answer("OK");
        tap(p, UP, "back", () -> d.avatar_i == 6);
        int mark2 = MediaDecoder.created().size();
        // With the crystal, bumping turns the lava cell into 1 and plays only the freezing sound,
        // with no dialog.
        tap(p, UP, "the lava frozen", () -> d.currentFloor()[5][6] == 1);
        assertEquals(List.of(R.raw.sfx_lava_freezing), since(mark2));
        assertTrue("no dialog", p.dialogs().isEmpty());
        // Only then does the next tap move the hero onto the frozen cell.
        tap(p, UP, "walking over it", () -> d.avatar_i == 5);
    }
}
