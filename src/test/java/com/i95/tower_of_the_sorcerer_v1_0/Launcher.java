package com.i95.tower_of_the_sorcerer_v1_0;

import java.nio.file.Files;
import java.nio.file.Path;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start command: starts MainActivity under Robolectric (the Android host) with the device
 * screen and media decoder stand-ins, and plays a script of a player's actions, one per line
 * ({@code #} starts a comment):
 * <pre>
 * click TEXT [N]   click the Nth (default 1st) view or list row showing TEXT in the top window
 * tap X Y [MS]     touch the screen at X,Y for MS ms (default 100)
 * seek N VALUE     drag the Nth SeekBar of the top window to VALUE
 * back | pause | resume
 * wait MS          let the game run MS ms
 * shot NAME        write target/screens/NAME.png and print the showing dialogs' texts
 * </pre>
 * Run: {@code mvn -q test-compile exec:exec@start -Dscript=examples/save_and_load.txt}.
 * Exits non-zero when a line fails. Not named like a test, so surefire leaves it alone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = DeviceScreen.class)
public class Launcher {
    public static void main(String[] args) {
        if (args.length != 1 || args[0].startsWith("${")) {
            System.err.println("usage: Launcher SCRIPT   (mvn -q test-compile exec:exec@start -Dscript=SCRIPT)");
            System.exit(2);
        }
        System.setProperty("script", args[0]);
        Result result = new JUnitCore().run(Launcher.class);
        for (Failure f : result.getFailures()) System.err.println(f.getTrace());
        System.exit(result.wasSuccessful() && result.getRunCount() == 1 ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        try (Player player = new Player()) {
            int n = 0;
            for (String line : Files.readAllLines(Path.of(System.getProperty("script")))) {
                n++;
                line = line.strip();
                if (line.isEmpty() || line.startsWith("#")) continue;
                System.out.println("> " + line);
                try {
                    step(player, line);
                } catch (RuntimeException | AssertionError e) {
                    throw new AssertionError("line " + n + " (" + line + "): " + e.getMessage(), e);
                }
            }
        }
    }

    /** Plays one script line. */
    public static void step(Player p, String line) {
        String[] w = line.split("\\s+");
        switch (w[0]) {
            case "click" -> {
                String rest = line.substring(5).strip();
                int n = 1;
                int space = rest.lastIndexOf(' ');
                if (space > 0 && rest.substring(space + 1).matches("\\d+")) {
                    n = Integer.parseInt(rest.substring(space + 1));
                    rest = rest.substring(0, space).strip();
                }
                p.click(rest, n);
            }
            case "tap" -> p.tap(Integer.parseInt(w[1]), Integer.parseInt(w[2]), w.length > 3 ? Long.parseLong(w[3]) : 100);
            case "seek" -> p.seek(Integer.parseInt(w[1]), Integer.parseInt(w[2]));
            case "back" -> p.back();
            case "pause" -> p.pause();
            case "resume" -> p.resume();
            case "wait" -> p.waitMs(Long.parseLong(w[1]));
            case "shot" -> p.shot(w[1]);
            default -> throw new IllegalArgumentException("unknown command " + w[0]);
        }
    }
}
