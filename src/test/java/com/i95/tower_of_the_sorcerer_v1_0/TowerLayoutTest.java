/*
 * Checks the Tower class with plain JUnit: its data contract (getFloor returns live arrays,
 * setOneFloor, load, reset, story methods that are idempotent and touch only their cells), global
 * layout rules on every floor, and per-floor event requirements written as short string rules in
 * CELLS and REACH. The tower is 51 floors, 0F to 50F, each a 13x13 int grid. globalFailures and
 * eventFailures gather every breach as a message, sort the list, and assertNoFailures fails once
 * with all of them. The rule strings are parsed by check, in, cellList and cellValues, and
 * reachability uses a flood fill over passable cells.
 */
package com.i95.tower_of_the_sorcerer_v1_0;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.Test;

/**
 * The Tower contract its callers rely on (TOWER.md 1.1-1.6), the global layout rules (TOWER.md 1.7)
 * and the cells the floor events need (the [REQ] items of TOWER.md section 2). A cell is written
 * (row,column), as floor[row][column].
 */
public class TowerLayoutTest {

    // ---------------------------------------------------------------- the contract (TOWER.md 1.1-1.6)

    @Test
    public void resetRestoresChangedFloorsAndGetFloorIsLive() {
        // The baseline is a new Tower after reset, as fresh() builds it.
        Tower t = fresh();
        // Deep copied so the baseline cannot change when the Tower's floors are written below.
        int[][][] pristine = copy(t.getAllFloors());
        for (int f = 0; f <= 50; f++) {
            // Flips (6,6) so the new value always differs from the old one: 1 becomes 0, anything
            // else becomes 1.
            int value = t.getFloor(f)[6][6] == 1 ? 0 : 1;
            t.getFloor(f)[6][6] = value;
            assertEquals(f + "F (6,6): a write through getFloor must be seen by the next getFloor",
                    value, t.getFloor(f)[6][6]);
        }
        // The story calls and setOneFloor change several floors, so reset has something to undo.
        t.spawnThiefInJail();
        t.spawnThiefNearDragon();
        t.finishTunnelOnFloor29();
        t.openTunnelToTheFinalFloor();
        t.setOneFloor(5, pattern(5));
        t.reset();
        assertSameFloors("after reset", pristine, t.getAllFloors());
        // A second Tower must also match, so reset has to rebuild from data the first Tower's
        // edits did not touch.
        assertSameFloors("a new Tower after another one was played", pristine, fresh().getAllFloors());
    }

    @Test
    public void setOneFloorIsReadBackByGetFloorAndGetAllFloors() {
        Tower t = fresh();
        int[][][] expected = copy(t.getAllFloors());
        // One floor in the middle and the last floor, 50.
        for (int f : new int[] {7, 50}) {
            t.setOneFloor(f, pattern(f));
            expected[f] = pattern(f);
            assertSameFloor("getFloor after setOneFloor", f, expected[f], t.getFloor(f));
        }
        int[][][] all = t.getAllFloors();
        // 51 floors (0F to 50F), each with 13 rows of 13 columns.
        assertEquals("getAllFloors: number of floors", 51, all.length);
        for (int f = 0; f <= 50; f++) {
            assertEquals(f + "F: rows", 13, all[f].length);
            for (int i = 0; i < 13; i++)
                assertEquals(f + "F row " + i + ": columns", 13, all[f][i].length);
        }
        assertSameFloors("getAllFloors after setOneFloor", expected, all);
    }

    @Test
    public void loadReplacesAllFloors() {
        Tower t = fresh();
        // Each floor gets a different pattern, so load must keep the floors in order.
        int[][][] saved = new int[51][][];
        for (int f = 0; f <= 50; f++)
            saved[f] = pattern(f);
        t.load(saved);
        for (int f = 0; f <= 50; f++)
            assertSameFloor("getFloor after load", f, pattern(f), t.getFloor(f));
        assertEquals("getAllFloors after load: number of floors", 51, t.getAllFloors().length);
    }

    @Test
    public void storyMethodsChangeOnlyTheirCellsAndAreIdempotent() {
        // Each call gives name, setup, the story method, the cells that must end with a value
        // ("floor:row,col=value") and the cells that may change.
        story("spawnThiefInJail", t -> { }, Tower::spawnThiefInJail, "2:10,11=21", "");
        story("despawnThiefInJail", t -> t.getFloor(2)[10][11] = 21, Tower::despawnThiefInJail,
                "2:10,11=1", "");
        story("spawnThiefNearDragon", t -> { }, Tower::spawnThiefNearDragon, "35:10,5=21", "");
        story("despawnThiefNearDragon", t -> {
            t.getFloor(35)[10][5] = 21;
            t.getFloor(2)[10][11] = 21;
        }, Tower::despawnThiefNearDragon, "35:10,5=1", "2:10,11=1"); // clearing 2F is optional (Q8)
        // "29:*" lets all of 29F change, while (6,9) and (6,10) must still end as 1.
        story("finishTunnelOnFloor29", t -> { }, Tower::finishTunnelOnFloor29, "29:6,9=1 6,10=1", "29:*");

        // 24F as a fresh Tower has it, before any story call.
        int[][] before = copy(fresh().getAllFloors())[24];
        Tower t = story("openTunnelToTheFinalFloor", x -> { }, Tower::openTunnelToTheFinalFloor, "", "24:*");
        // cellsText turns the hits into "(i,j) ..." text, so the failure names the cells; an empty
        // string means none.
        assertEquals("24F: -1/-2 the hero can touch before openTunnelToTheFinalFloor", "",
                cellsText(touchableTriggers(before)));
        assertTrue("24F: openTunnelToTheFinalFloor must add a -1/-2 reachable from the stairs",
                !touchableTriggers(t.getFloor(24)).isEmpty());
    }

    /**
     * Runs one story method on a fresh Tower after setup. Cells in must ("f:i,j=v ...") must end as
     * v, at least one of them changed; cells in may may end as v ("f:*": the whole floor may change,
     * and must); every other cell of every floor keeps its value; a second call changes nothing.
     */
    private static Tower story(String name, Consumer<Tower> setup, Consumer<Tower> call, String must,
                               String may) {
        Tower t = fresh();
        setup.accept(t);
        // The snapshot is taken after setup, so setup's own writes do not count as the story's
        // changes.
        int[][][] before = copy(t.getAllFloors());
        call.accept(t);
        int[][][] once = copy(t.getAllFloors());
        // Grids of the stated values, NONE wherever the string names no cell.
        int[][][] mustV = cellValues(must), mayV = cellValues(may);
        boolean changed = false;
        for (int f = 0; f <= 50; f++) {
            // "f:*" frees floor f: any cell on it may change.
            boolean freeFloor = may.equals(f + ":*");
            // A free floor with no must cells counts as a change when it differs at all; for
            // openTunnelToTheFinalFloor (must "", may "24:*") that is the only way changed can
            // become true.
            if (freeFloor && !must.startsWith(f + ":"))
                changed |= !sameFloor(before[f], once[f]);
            for (int i = 0; i < 13; i++)
                for (int j = 0; j < 13; j++) {
                    String where = name + ": " + f + "F (" + i + "," + j + ")";
                    int was = before[f][i][j], now = once[f][i][j];
                    // A must cell has to hold its value afterwards, and it counts as a change only
                    // if it held something else before.
                    if (mustV[f][i][j] != NONE) {
                        assertEquals(where, mustV[f][i][j], now);
                        changed |= was != now;
                    } else if (!freeFloor && !(mayV[f][i][j] != NONE && now == mayV[f][i][j])) {
                        assertEquals(where + " must not change", was, now);
                    }
                }
        }
        // At least one change is required, so a story method that does nothing fails even when its
        // must cells already held their values.
        assertTrue(name + " must change " + must + may, changed);
        // The second call is compared with the state after the first, so a story method must be
        // idempotent.
        call.accept(t);
        assertSameFloors(name + " called a second time", once, t.getAllFloors());
        return t;
    }

    // ------------------------------------------------------------ global layout rules (TOWER.md 1.7)

    @Test
    public void everyFloorKeepsTheGlobalRules() {
        assertNoFailures(globalFailures(fresh().getAllFloors()));
    }

    /**
     * Runs the G rules over any 51-floor array. Each message begins with the floor padded to two
     * digits, so the sorted list groups by floor.
     */
    static List<String> globalFailures(int[][][] fl) {
        List<String> out = new ArrayList<>();
        for (int f = 0; f <= 50; f++) {
            int[][] g = fl[f];
            boolean[][] mageAura = new boolean[13][13], sergeantAura = new boolean[13][13];
            int monsters = 0;
            for (int i = 0; i < 13; i++)
                for (int j = 0; j < 13; j++) {
                    int v = g[i][j];
                    // A prefix such as " 5F (0,3)=7: ".
                    String at = String.format("%2dF (%d,%d)=%d: ", f, i, j, v);
                    if (!valid(v))
                        out.add(at + "G1 id that cannot be placed");
                    // i % 12 == 0 is true only for rows 0 and 12, and the same test on j covers
                    // columns 0 and 12, so only border cells are checked.
                    if ((i % 12 == 0 || j % 12 == 0) && v != 0 && v != -1 && v != 2)
                        out.add(at + "G3 border cell must be 0, -1 or 2");
                    // Every 3 or 4 needs a 1 in one of its four orthogonal neighbours.
                    if ((v == 3 || v == 4) && !neighbourIn(g, i, j, "1"))
                        out.add(at + "G4 stairs without a neighbouring 1");
                    // Marks the in-grid orthogonal neighbours of each 55 or 56 as mage aura and of
                    // each 57 as sergeant aura; G7 then rejects any cell in both.
                    if (v >= 55 && v <= 57)
                        for (int[] d : DIRS)
                            if (inside(i + d[0], j + d[1]))
                                (v == 57 ? sergeantAura : mageAura)[i + d[0]][j + d[1]] = true;
                    // Ids 31 to 66 count as monsters for the G11 check on the boss floors.
                    if (v >= 31 && v <= 66)
                        monsters++;
                }
            for (int i = 0; i < 13; i++)
                for (int j = 0; j < 13; j++)
                    if (mageAura[i][j] && sergeantAura[i][j])
                        out.add(String.format("%2dF (%d,%d): G7 in a mage (55/56) aura and a sergeant (57) aura", f, i, j));
            // Counts cells, not bosses, so two cells that are 62 or 64 on one floor already fail.
            if (count(g, "62|64") > 1)
                out.add(String.format("%2dF: G8 more than one boss 62/64", f));
            // Each boss present needs its 3x3 block (rows 4-6 for 62, rows 5-7 for 64, columns
            // 5-7) made only of 62, 63, 64 or 30; for example 15F has 62 at (6,6), inside rows
            // 4-6.
            for (int boss : new int[] {62, 64})
                if (count(g, "" + boss) > 0)
                    for (int i = boss == 62 ? 4 : 5, k = 0; k < 3; i++, k++)
                        for (int j = 5; j <= 7; j++)
                            if (!in("62|63|64|30", g[i][j]))
                                out.add(String.format("%2dF (%d,%d)=%d: G8 cell under the %d sprite must be 62/63/64/30", f, i, j, g[i][j], boss));
            if ((f == 25 || f == 35 || f == 50) && monsters > 1)
                out.add(String.format("%2dF: G11 %d killable monsters, the boss must be the only one", f, monsters));
            // G4: stairs lead somewhere (44F is skipped); 10/20/30/40F get their upstairs from an event
            int above = f == 43 ? 45 : f + 1, below = f == 45 ? 43 : f - 1;
            // f < 50 keeps fl[above] inside the array; an event upstairs on 10/20/30/40F needs a
            // downstairs above it just as a real 3 does.
            if ((count(g, "3") > 0 || eventUpstairs(f)) && f < 50 && count(fl[above], "4") == 0)
                out.add(String.format("%2dF: G4 entered going up from %dF but has no downstairs 4", above, f));
            // f > 0 keeps fl[below] inside the array.
            if (count(g, "4") > 0 && f > 0 && count(fl[below], "3") == 0 && !eventUpstairs(below))
                out.add(String.format("%2dF: G4 entered going down from %dF but has no upstairs 3", below, f));
        }
        // The ends of the tower need no partner floor: 0F must have no downstairs and 50F no
        // upstairs.
        if (count(fl[0], "4") > 0)
            out.add(" 0F: G4 downstairs 4 on 0F");
        if (count(fl[50], "3") > 0)
            out.add("50F: G4 upstairs 3 on 50F");
        // A null comparator sorts the messages in natural string order.
        out.sort(null);
        return out;
    }

    // ------------------------------------------------------------- event cells (TOWER.md section 2)

    /**
     * "floor:rule". Rules: "cells=set" (every cell in set), "c/c=set" (one of them), "cells!=set",
     * "cells~set" (each cell has an orthogonal neighbour in set), "set@cells" (set occurs only on
     * those cells, none when empty), "#set=n", "#set>n", "#set<n" (counts), "r and r", "r or r".
     * A set is ids, ranges a..b, M (monster 31-66) and W (walkable: 1, doors 5-7, 10, items),
     * joined by |.
     */
    static final String[] CELLS = {
        "1:11,6=1", "1:#3>0",
        // 2F: first escape, goodbye, wake-up at (8,4), jail doors, jailed thief, NPCs
        "2:7,3=21", "2:21@7,3", "2:7,2=0|9", "2:7,1 8,1 9,1 10,1 8,4 10,11=1", "2:7,4/8,3=1",
        "2:2,6 2,8=M", "2:5,5 5,9 8,5 8,9 11,5 11,9=0|5..9", "2:#22>0", "2:#23>0",
        "3:9,5=-2", "3:-1|-2@9,5", "3:#22>0",
        "4:#22>0", "6:#22>0", "6:#23>0", "7:#23>0",
        "8:5,9 5,11=37", "8:4,10=8",
        // 10F: ambush, captain reward, thief swing-by
        "10:5,6=-2", "10:4,6=38", "10:38@4,6", "10:21@", "10:3@", "10:11,6!=3|4", "10:8,6=W",
        "10:6,6 7,6 3,6 2,6 1,6 4,1 4,3 4,9 4,11 4,5 4,7 5,5 5,7 9,6 10,1 10,6=1",
        "10:4,2 4,10 3,3 3,9 3,2 3,10 3,1 3,11=M", "10:6,5 6,7 4,4 4,8=0|2|8|9|-1",
        "10:9,1 8,1 8,2 8,3 9,3 10,3 11,3 11,4 11,5 10,5=1",
        "11:5,1 5,3=M", "11:4,2=8",
        "12:1,1=23", "12:1,10/2,11=W", "12:#-1|-2>0",
        "14:1,1 1,3 2,2=M", "14:3,1~W",
        // 15F: thief, octopus trap and boss
        "15:1,9=21", "15:21@1,9", "15:1,8=0|2|5..9", "15:1,7 7,6=1", "15:1,10/2,9=W",
        "15:8,6=-2", "15:-1|-2@8,6", "15:9,6=W", "15:6,6=62", "15:62@6,6",
        "15:4,5 4,6 4,7 5,5 5,6 5,7 6,5 6,7=63|30", "15:#23>0",
        "16:11,1=22", "16:10,11/11,10=W", "16:#-1|-2>0",
        "17:5,1 5,3 8,1 8,3=37", "17:5,9 5,11 8,9 8,11=M", "17:5,9 5,11 8,9 8,11!=37",
        "17:4,2 7,2 4,10 7,10=8",
        "18:#22>0", "19:3,6~W", "19:#-1|-2>0",
        "20:8,6=-2", "20:-1|-2@8,6", "20:9,6=W", "20:45@", "20:3@", "20:1,6!=3|4", "20:2,6=1",
        "21:#22>0", "23:7,4=-1|-2", "23:7,4~W", "23:#22>0",
        "24:62|64|28@",
        "25:9,6=-2", "25:-1|-2@9,6", "25:10,6=W", "25:#65=1", "25:#M=1",
        "27:#22>0", "28:#23>0", "29:#21>0",
        "30:6,6=-2", "30:-1|-2@6,6", "30:7,6 4,6 5,6 2,6 3,6=1", "30:5,3 5,4 5,5 5,7 5,8 5,9=M",
        "30:1,6!=3|4",
        "31:#22>0", "31:#23>0",
        "32:10,1 10,3=49", "32:9,2=8", "32:52@",
        "32:1,6 1,7 1,8 1,9 1,10 2,6 3,6 4,6 5,6 6,6 7,6 8,6 9,6 10,6=1",
        "33:#22>0", "33:5,10 10,9=-2", "33:4,10 8,10=1", "33:5,9 5,11 7,9 7,11=M", "33:10,8=W",
        "34:4,5 4,7 4,9 4,11 8,5 8,7 8,9 8,11=M",
        "35:7,6=64", "35:M@7,6", "35:5,5 5,6 5,7 6,5 6,6 6,7 7,5 7,7=30", "35:8,6=W",
        "35:10,5 11,5=1", "35:9,5/10,4/10,6=W", "35:21@",
        "36:#22>0", "37:#22>0",
        "38:#23>0", "38:6,2=-2", "38:-1|-2@6,2", "38:5,2=W", "38:10,1 10,3=49", "38:9,2=0|2|8|9",
        "39:#22>0", "39:#23>0", "39:2,4 4,6=5..7", "39:2,2 2,6 4,2 4,4 6,2 6,4 6,6=5..8",
        "40:7,6=-2", "40:-1|-2@7,6", "40:8,6=W",
        "40:3,4 3,5 3,6 3,7 3,8 4,6 5,5 5,6 5,7 6,5 6,6 6,7 7,5 7,7=1", "40:2,2 2,3 2,4=1|50",
        "40:2,8 2,9 2,10=1|51", "40:4,3 4,4 4,5=1|47", "40:4,7 4,8 4,9=1|48", "40:2,6=1|52",
        "40:52@2,6", "40:1,6!=3|4",
        "41:2,2=M", "41:2,10~W", "41:-1|-2@",
        "41:9,5 9,7=M and 8,6=8 or 9,5/9,7=0|2|3|4|8|9|21..30 or 8,6=1",
        "42:#22>0", "42:8,6=M", "42:6,6 7,6 9,6 8,5 8,7=1",
        "43:1,8=5", "43:1,9=57", "43:1,10 1,11=1",
        "44:9,5 9,7=M", "44:8,6=8", "44:#3|4>0",
        "45:#22>0", "45:#23>0", "45:9,5 11,5=58", "45:10,4 10,7=8", "45:9,8 11,8=M",
        "46:#22>0", "47:#23>0",
        "48:#22>0", "48:1,2/2,1=W", "48:#-1|-2>0", "48:8,8=8",
        "49:10,5 10,7=56", "49:8,5 8,7=58", "49:9,6 7,6=8", "49:6,6=-2", "49:-1|-2@6,6",
        "49:5,6=1", "49:60|61@",
        "49:#28>0", "49:3@", // decided: the princess waits on 49F, and 49F has no upstairs
        "50:31..59|62..65@",
    };

    /**
     * "floor|start|writes|targets": the floor as an event leaves it (writes "i,j=v"), flooded from
     * start (S: the cells beside its stairs) through everything but walls, stairs, closed 8/9 and
     * NPCs. Target "i,j" must be reached, "!i,j" must not, "~i,j" must be reached or be beside a
     * reached cell.
     */
    static final String[] REACH = {
        "2|S|5,5=1 5,9=1 8,5=1 8,9=1 11,5=1 11,9=1 7,2=1|~10,11",
        "25|S|8,4=73 8,5=73 8,6=73 8,7=73 8,8=73|8,4 8,5 8,6 8,7 8,8",
        "30|S|6,6=0|7,6 !5,3 !5,4 !5,5 !5,7 !5,8 !5,9", // slimes sealed until the trap
        "34|S|5,1=71 5,3=71 7,1=71 7,3=71 6,2=73|5,1 5,3 7,1 7,3 6,2",
        "39|S|2,2=0 2,6=0 4,2=0 4,4=0 6,2=0 6,4=0 6,6=0|2,4 4,6",
        "41|S|7,5=1 7,7=1 6,5=0 6,6=0 6,7=0 5,6=89|5,6",
        // 49F seal: around the sergeant ring (kept alive) from the trap cell, (7,6) closed again
        "49|6,6|2,5=0 2,6=0 2,7=0 3,5=0 3,6=0 3,7=0 4,5=0 4,6=0 4,7=0 7,6=0 6,6=1|3,4 3,8 1,6",
        "49|S|2,5=73 2,6=1 2,7=91 3,5=1 3,6=1 3,7=1 4,5=1 4,6=1 4,7=1 5,5=75 5,6=75 5,7=75 4,2=76"
                + " 4,3=76 4,4=76 4,8=77 4,9=77 4,10=77 7,6=1 9,6=1 6,6=1"
                + "|2,5 2,7 5,5 5,6 5,7 4,2 4,3 4,4 4,8 4,9 4,10",
    };

    @Test
    public void everyFloorHoldsTheCellsItsEventsNeed() {
        // Holds the fresh layout to every CELLS and REACH entry plus the fixed 24F, 32F, 42F and
        // 44F checks.
        assertNoFailures(eventFailures(fresh().getAllFloors()));
    }

    static List<String> eventFailures(int[][][] fl) {
        List<String> out = new ArrayList<>();
        for (String entry : CELLS) {
            // The floor number comes before the first colon and the rule after it.
            int f = Integer.parseInt(entry.substring(0, entry.indexOf(':')));
            String why = check(fl[f], entry.substring(entry.indexOf(':') + 1));
            if (why != null)
                out.add(String.format("%2dF %s: %s", f, entry.substring(entry.indexOf(':') + 1), why));
        }
        for (String entry : REACH) {
            // A limit of -1 keeps empty fields, so an entry with no writes still splits into four
            // parts.
            String[] p = entry.split("\\|", -1);
            int f = Integer.parseInt(p[0]);
            // copy is reused on a one-floor array to get a deep copy, so the event writes never
            // reach fl.
            int[][] g = copy(new int[][][] {fl[f]})[0];
            for (int[] w : cellList(p[2]))
                g[w[0]][w[1]] = w[2];
            // "S" starts from the passable cells beside the stairs; otherwise the start field
            // lists the cells.
            boolean[][] seen = flood(g, p[1].equals("S") ? besideStairs(g) : cellList(p[1]));
            for (String target : p[3].trim().split(" +")) {
                // Removes any ! or ~ so the cell position can be parsed.
                int[] c = cellList(target.replaceAll("[!~]", "")).get(0);
                // "!" needs an unreached cell; "~" accepts a reached orthogonal neighbour; a plain
                // target must be reached.
                boolean ok = target.startsWith("!") ? !seen[c[0]][c[1]]
                        : seen[c[0]][c[1]] || (target.startsWith("~") && neighbourSeen(seen, c));
                if (!ok)
                    out.add(String.format("%2dF reach %s from %s (event writes applied): (%d,%d) %s",
                            f, target, p[1], c[0], c[1], target.startsWith("!") ? "is reachable" : "is not reachable"));
            }
        }
        // Any -1 or -2 next to or on a reached cell of the untouched 24F is a failure.
        for (int[] c : touchableTriggers(fl[24]))
            out.add(String.format("24F (%d,%d)=%d: a -1/-2 the hero can touch before the tunnel opens", c[0], c[1], fl[24][c[0]][c[1]]));
        // 32F: the captain walks onto the arrival cell, which must be (10,6); 42F: clear of the scene
        for (int[] c : upLandings(fl[32]))
            if (c[0] != 10 || c[1] != 6)
                out.add(String.format("32F: arriving from 31F the hero can land on (%d,%d), must be only (10,6)", c[0], c[1]));
        // Padding both the list and the probe with spaces makes each "i,j" match only a whole
        // entry.
        for (int[] c : upLandings(fl[42]))
            if (" 6,6 7,6 8,5 8,6 8,7 9,6 ".contains(" " + c[0] + "," + c[1] + " "))
                out.add(String.format("42F: arriving from 41F the hero can land on (%d,%d), inside the Zeno scene", c[0], c[1]));
        // Interior cells only: some cell must be 1 on 44F and 1 on 43F or 45F as well.
        boolean wingLanding = false;
        for (int i = 1; i < 12; i++)
            for (int j = 1; j < 12; j++)
                wingLanding |= fl[44][i][j] == 1 && (fl[43][i][j] == 1 || fl[45][i][j] == 1);
        if (!wingLanding)
            out.add("44F: no cell that is 1 on 44F and 1 on 43F or 45F, so no magic wing lands there");
        out.sort(null);
        return out;
    }

    /** Returns null when the rule holds on the floor, else what was found. */
    private static String check(int[][] g, String rule) {
        // " or " is split before " and ", so "and" binds tighter: the 41F rule "a and b or c or d"
        // reads as (a and b) or c or d. It returns null at the first alternative that holds, else
        // every reason joined.
        if (rule.contains(" or ")) {
            List<String> whys = new ArrayList<>();
            for (String alternative : rule.split(" or ")) {
                String why = check(g, alternative);
                if (why == null)
                    return null;
                whys.add(why);
            }
            return String.join("; ", whys);
        }
        if (rule.contains(" and ")) {
            for (String part : rule.split(" and ")) {
                String why = check(g, part);
                if (why != null)
                    return why;
            }
            return null;
        }
        // "#set op n" compares a count; "#22>0" passes when at least one cell is 22, and a failure
        // reports the count found.
        if (rule.startsWith("#")) {
            Matcher m = Pattern.compile("#(.+)([=<>])(\\d+)").matcher(rule);
            if (!m.matches())
                throw new IllegalArgumentException(rule);
            int n = count(g, m.group(1)), k = Integer.parseInt(m.group(3));
            char op = m.group(2).charAt(0);
            return (op == '=' ? n == k : op == '<' ? n < k : n > k) ? null : "found " + n;
        }
        StringBuilder found = new StringBuilder();
        // "set@cells": every cell whose value is in the set must be among the listed cells, so an
        // empty list such as "10:21@" means the set must not appear at all.
        if (rule.contains("@")) {
            String set = rule.substring(0, rule.indexOf('@'));
            // Spaces around the list let " i,j " match only a whole entry.
            String allowed = " " + rule.substring(rule.indexOf('@') + 1) + " ";
            for (int i = 0; i < 13; i++)
                for (int j = 0; j < 13; j++)
                    if (in(set, g[i][j]) && !allowed.contains(" " + i + "," + j + " "))
                        found.append(String.format(" (%d,%d)=%d", i, j, g[i][j]));
            return found.length() == 0 ? null : "also at" + found;
        }
        // The first group is the cell list, positions separated by spaces or slashes; then the
        // operator; then the set.
        Matcher m = Pattern.compile("([\\d ,/]+)(!=|=|~)(.+)").matcher(rule);
        if (!m.matches())
            throw new IllegalArgumentException(rule);
        List<int[]> cells = cellList(m.group(1));
        int hits = 0;
        for (int[] c : cells) {
            int v = g[c[0]][c[1]];
            // "~" asks whether an orthogonal neighbour is in the set; otherwise membership is
            // flipped for "!=", so a hit means the cell is not in the set.
            boolean hit = m.group(2).equals("~") ? neighbourIn(g, c[0], c[1], m.group(3))
                    : in(m.group(3), v) != m.group(2).equals("!=");
            if (hit)
                hits++;
            else
                found.append(String.format(" (%d,%d)=%d", c[0], c[1], v));
        }
        // A list containing "/" passes with one hit; a plain list needs every cell to hit.
        boolean ok = m.group(1).contains("/") ? hits > 0 : hits == cells.size();
        return ok ? null : "found" + found + (m.group(2).equals("~") ? " with no such neighbour" : "");
    }

    // --------------------------------------------------------------------------------- helpers

    private static final int NONE = Integer.MIN_VALUE;
    private static final int[][] DIRS = {{1, 0}, {-1, 0}, {0, 1}, {0, -1}}; // below, above, right, left

    private static Tower fresh() {
        Tower t = new Tower();
        t.reset();
        return t;
    }

    private static boolean eventUpstairs(int f) {
        // The floors whose upstairs come from an event, so the stairs pairing checks in
        // globalFailures treat them as having a 3.
        return f == 10 || f == 20 || f == 30 || f == 40;
    }

    private static boolean valid(int v) {
        // Accepts -2 to 66 and 71 to 92, except 78, 82 and 85.
        return (v >= -2 && v <= 66 || v >= 71 && v <= 92) && v != 78 && v != 82 && v != 85;
    }

    private static boolean walkable(int v) {
        // 1, 5-7, 10-20, and whatever ids in 71-92 valid accepts.
        return v == 1 || v >= 5 && v <= 7 || v >= 10 && v <= 20 || v >= 71 && v <= 92 && valid(v);
    }

    /** What the hero can step on or fight his way through (lava too: the snow crystal melts it). */
    private static boolean passable(int v) {
        return walkable(v) || v == -2 || v == 29 || v >= 31 && v <= 66;
    }

    private static boolean in(String set, int v) {
        // Pieces split on |: M is 31-66, W is walkable, "a..b" is an inclusive range, anything
        // else a single id; an empty piece matches nothing. For example "0|5..9" matches 0 and 5
        // to 9.
        for (String a : set.split("\\|")) {
            if (a.equals("M") ? v >= 31 && v <= 66 : a.equals("W") ? walkable(v)
                    : a.contains("..") ? v >= Integer.parseInt(a.split("\\.\\.")[0])
                            && v <= Integer.parseInt(a.split("\\.\\.")[1])
                    : !a.isEmpty() && v == Integer.parseInt(a))
                return true;
        }
        return false;
    }

    private static int count(int[][] g, String set) {
        int n = 0;
        for (int[] row : g)
            for (int v : row)
                if (in(set, v))
                    n++;
        return n;
    }

    private static boolean inside(int i, int j) {
        return i >= 0 && i < 13 && j >= 0 && j < 13;
    }

    private static boolean neighbourIn(int[][] g, int i, int j, String set) {
        // Orthogonal neighbours only, and cells off the grid are skipped.
        for (int[] d : DIRS)
            if (inside(i + d[0], j + d[1]) && in(set, g[i + d[0]][j + d[1]]))
                return true;
        return false;
    }

    private static boolean neighbourSeen(boolean[][] seen, int[] c) {
        for (int[] d : DIRS)
            if (inside(c[0] + d[0], c[1] + d[1]) && seen[c[0] + d[0]][c[1] + d[1]])
                return true;
        return false;
    }

    /** "i,j i,j/i,j" or "i,j=v ..." as {i, j} or {i, j, v}. */
    private static List<int[]> cellList(String s) {
        List<int[]> cells = new ArrayList<>();
        // Pieces split on spaces or slashes, then on commas and equals signs: "10,11=21" gives
        // {10, 11, 21} and "9,5=-2" gives {9, 5, -2}.
        for (String c : s.trim().split("[ /]+"))
            if (!c.isEmpty()) {
                String[] p = c.split("[,=]");
                cells.add(p.length == 2 ? new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1])}
                        : new int[] {Integer.parseInt(p[0]), Integer.parseInt(p[1]), Integer.parseInt(p[2])});
            }
        return cells;
    }

    /** "f:i,j=v ..." as a 51x13x13 grid, NONE where not given. */
    private static int[][][] cellValues(String s) {
        // Every cell starts as NONE, so an empty string or a "f:*" string leaves the whole grid as
        // NONE; free floors are handled by story itself.
        int[][][] values = new int[51][13][13];
        for (int[][] floor : values)
            for (int[] row : floor)
                Arrays.fill(row, NONE);
        if (s.contains(":") && !s.endsWith("*")) {
            int f = Integer.parseInt(s.substring(0, s.indexOf(':')));
            for (int[] c : cellList(s.substring(s.indexOf(':') + 1)))
                values[f][c[0]][c[1]] = c[2];
        }
        return values;
    }

    /** The passable cells beside the floor's stairs, or (11,6) when it has none. */
    private static List<int[]> besideStairs(int[][] g) {
        List<int[]> starts = new ArrayList<>();
        // Scans interior cells only, so i±1 and j±1 stay on the grid. A cell beside two stairs is
        // added twice, which flood ignores.
        for (int i = 1; i < 12; i++)
            for (int j = 1; j < 12; j++)
                if (g[i][j] == 3 || g[i][j] == 4)
                    for (int[] d : DIRS)
                        if (passable(g[i + d[0]][j + d[1]]))
                            starts.add(new int[] {i + d[0], j + d[1]});
        // Falls back to (11,6) only when the floor has no stairs at all; a floor whose stairs have
        // no passable neighbour gives an empty list, and the flood then reaches nothing.
        if (starts.isEmpty() && count(g, "3|4") == 0)
            starts.add(new int[] {11, 6});
        return starts;
    }

    private static boolean[][] flood(int[][] g, List<int[]> starts) {
        boolean[][] seen = new boolean[13][13];
        List<int[]> todo = new ArrayList<>(starts);
        while (!todo.isEmpty()) {
            // Takes from the end of the list, so the fill runs depth-first; the result is the same
            // in any order.
            int[] c = todo.remove(todo.size() - 1);
            // Off-grid, already seen and impassable cells are dropped here, including start cells,
            // so an impassable start is never marked.
            if (!inside(c[0], c[1]) || seen[c[0]][c[1]] || !passable(g[c[0]][c[1]]))
                continue;
            seen[c[0]][c[1]] = true;
            for (int[] d : DIRS)
                todo.add(new int[] {c[0] + d[0], c[1] + d[1]});
        }
        return seen;
    }

    /** The -1/-2 cells the hero, coming from the stairs, can step on or bump into. */
    private static List<int[]> touchableTriggers(int[][] g) {
        boolean[][] seen = flood(g, besideStairs(g));
        List<int[]> found = new ArrayList<>();
        for (int i = 0; i < 13; i++)
            for (int j = 0; j < 13; j++)
                if ((g[i][j] == -1 || g[i][j] == -2) && (seen[i][j] || neighbourSeen(seen, new int[] {i, j})))
                    found.add(new int[] {i, j});
        return found;
    }

    /**
     * Where a hero arriving going up can stand (GameLogic.spawnAvatarAroundStairs): any 1 beside the
     * first 4, the 4 itself when there is none, (11,6) without a 4.
     */
    private static List<int[]> upLandings(int[][] g) {
        List<int[]> cells = new ArrayList<>();
        // Scans row by row and stops after the first 4 it finds, so only that staircase's
        // neighbours count.
        for (int i = 1; i < 12 && cells.isEmpty(); i++)
            for (int j = 1; j < 12 && cells.isEmpty(); j++)
                if (g[i][j] == 4) {
                    for (int[] d : DIRS)
                        if (g[i + d[0]][j + d[1]] == 1)
                            cells.add(new int[] {i + d[0], j + d[1]});
                    // If the first 4 has no 1 beside it, the hero lands on the 4 itself.
                    if (cells.isEmpty())
                        cells.add(new int[] {i, j});
                }
        if (cells.isEmpty())
            cells.add(new int[] {11, 6});
        return cells;
    }

    private static String cellsText(List<int[]> cells) {
        StringBuilder text = new StringBuilder();
        for (int[] c : cells)
            text.append(String.format("(%d,%d) ", c[0], c[1]));
        return text.toString().trim();
    }

    private static int[][] pattern(int seed) {
        int[][] g = new int[13][13];
        for (int i = 0; i < 13; i++)
            for (int j = 0; j < 13; j++)
                g[i][j] = (seed * 7 + i * 13 + j) % 95 - 2;
        return g;
    }

    private static int[][][] copy(int[][][] floors) {
        int[][][] c = new int[floors.length][][];
        for (int f = 0; f < floors.length; f++) {
            c[f] = new int[floors[f].length][];
            for (int i = 0; i < floors[f].length; i++)
                c[f][i] = floors[f][i].clone();
        }
        return c;
    }

    private static boolean sameFloor(int[][] a, int[][] b) {
        // deepEquals compares every row element by element.
        return Arrays.deepEquals(a, b);
    }

    private static void assertSameFloor(String what, int f, int[][] expected, int[][] actual) {
        for (int i = 0; i < 13; i++)
            for (int j = 0; j < 13; j++)
                assertEquals(what + ": " + f + "F (" + i + "," + j + ")", expected[i][j], actual[i][j]);
    }

    private static void assertSameFloors(String what, int[][][] expected, int[][][] actual) {
        assertEquals(what + ": number of floors", expected.length, actual.length);
        for (int f = 0; f < expected.length; f++)
            assertSameFloor(what, f, expected[f], actual[f]);
    }

    private static void assertNoFailures(List<String> failures) {
        // Fails once, with the count first and every message on its own line.
        if (!failures.isEmpty())
            fail(failures.size() + " failures:\n" + String.join("\n", failures));
    }
}
