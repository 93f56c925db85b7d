package com.i95.tower_of_the_sorcerer_v1_0;

import android.content.Context;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

/** Puts the hero somewhere the way a player can: a save file in the game's format, loaded from the title. */
final class SaveFiles {
    private SaveFiles() { }

    /** A floor of plain tiles inside a wall on its edge. */
    static int[][] room() {
        int[][] f = new int[13][13];
        for (int i = 1; i < 12; i++) for (int j = 1; j < 12; j++) f[i][j] = 1;
        return f;
    }

    /** SaveFile<slot>.txt as the game writes it, from a fresh game changed by edit. */
    static File write(Context c, int slot, Consumer<GameData> edit) {
        GameData d = GameData.getNewInstance();
        edit.accept(d);
        File file = new File(c.getFilesDir(), "SaveFile" + slot + ".txt");
        try { Files.write(file.toPath(), d.serializeGameData()); } catch (IOException e) { throw new AssertionError(e); }
        GameData.getNewInstance();
        return file;
    }

    /** Title screen: Load, then the row'th slot; waits until the game runs. */
    static GameData load(Player p, int row) {
        p.click("Load", 1);
        p.click("Health", row);
        until(p, "the game to start", () -> p.dialogs().isEmpty() && !DeviceScreen.live.isEmpty());
        p.waitMs(100);
        return GameData.getInstance();
    }

    /** Lets the game run until cond holds, failing after 10 s. */
    static void until(Player p, String what, BooleanSupplier cond) {
        for (long end = System.currentTimeMillis() + 10_000; !cond.getAsBoolean(); p.waitMs(20))
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
    }
}
