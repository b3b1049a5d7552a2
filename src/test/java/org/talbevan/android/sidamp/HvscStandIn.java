package org.talbevan.android.sidamp;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URI;
import java.nio.file.Files;

/**
 * Runs the HVSC stand-in (stubs/HvscServer.java) as the README does, on the port that the
 * hvsc.url setting names, and writes the small collections it and the tests serve.
 */
public final class HvscStandIn implements AutoCloseable {

    public static final String TUNE = "/MUSICIANS/T/Tester/Test_Tune.sid";

    private final Process process;

    public HvscStandIn(int version, File folder) throws IOException {
        String port = String.valueOf(URI.create(System.getProperty("hvsc.url")).getPort());
        process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/HvscServer.java",
                port, String.valueOf(version), folder.getPath()).redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        if (line == null || !line.startsWith("HVSC stand-in")) {
            close();
            throw new IOException("the stand-in did not start: " + line);
        }
    }

    @Override
    public void close() {
        process.destroy();
        try {
            process.waitFor();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /**
     * A C64Music tree: DEMOS and GAMES, one two-song tune under MUSICIANS, and its lengths
     * (0:30 and 0:45) in DOCUMENTS/Songlengths.md5.
     */
    public static File collection(File c64Music) throws IOException {
        new File(c64Music, "DEMOS").mkdirs();
        new File(c64Music, "GAMES").mkdirs();
        File tune = new File(c64Music, TUNE);
        tune.getParentFile().mkdirs();
        Files.write(tune.toPath(), Tunes.psid("Test Tune", "Tester", "2026 Test"));
        File lengths = new File(c64Music, "DOCUMENTS/Songlengths.md5");
        lengths.getParentFile().mkdirs();
        Files.write(lengths.toPath(), ("[Database]\n; " + TUNE + "\n0123456789abcdef0123456789abcdef=0:30 0:45\n").getBytes());
        return c64Music;
    }
}
