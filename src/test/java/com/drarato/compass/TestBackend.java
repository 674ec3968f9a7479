package com.drarato.compass;

import java.io.IOException;
import java.net.BindException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import backend.StandInBackend;

/**
 * The backend stand-in of the tests: one server per test run on the port of compass.api.url (set
 * by the build), serving a copy of stubs/backend-data that a test may change with write(); reset()
 * puts the copy back as it was.
 */
public final class TestBackend {
    private static final Map<Path, byte[]> originals = new HashMap<>();
    private static StandInBackend backend;

    private TestBackend() {
    }

    /**
     * Starts the server unless it runs already; another Robolectric sandbox may run it, on the
     * same data folder.
     */
    public static synchronized Path data() throws IOException {
        String folder = System.getProperty("compass.test.data");
        if (folder == null) {
            Path copy = Files.createTempDirectory("backend-data");
            Path sample = Paths.get("stubs/backend-data");
            try (Stream<Path> files = Files.walk(sample)) {
                for (Path file : (Iterable<Path>) files::iterator) {
                    Path target = copy.resolve(sample.relativize(file).toString());
                    if (Files.isDirectory(file)) {
                        Files.createDirectories(target);
                    } else {
                        Files.copy(file, target);
                    }
                }
            }
            folder = copy.toString();
            System.setProperty("compass.test.data", folder);
        }
        if (backend == null) {
            int port = URI.create(System.getProperty("compass.api.url")).getPort();
            StandInBackend server = new StandInBackend(Paths.get(folder), port);
            server.start();
            backend = server;
        }
        return Paths.get(folder);
    }

    /**
     * Serves json as the answer to path (e.g. "application/eula") until reset().
     */
    public static synchronized void write(String path, String json) throws IOException {
        Path file = data().resolve(path + ".json");
        if (!originals.containsKey(file)) {
            originals.put(file, Files.exists(file) ? Files.readAllBytes(file) : null);
        }
        Files.createDirectories(file.getParent());
        Files.write(file, json.getBytes(StandardCharsets.UTF_8));
    }

    public static synchronized void reset() throws IOException {
        for (Map.Entry<Path, byte[]> original : originals.entrySet()) {
            if (original.getValue() == null) {
                Files.deleteIfExists(original.getKey());
            } else {
                Files.write(original.getKey(), original.getValue());
            }
        }
        originals.clear();
    }

    /**
     * The requests the server has received, oldest first.
     */
    public static synchronized List<StandInBackend.Entry> journal() {
        return backend.getJournal();
    }
}
