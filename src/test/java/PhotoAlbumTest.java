/*
 * Tests a JavaFX slideshow by laying out a folder of small images and an optional song file under
 * the working directory, starting the album on the FX thread, and inspecting the stage it fills.
 * Each test calls start first, which rebuilds those fixtures. Every read of FX objects goes
 * through fx, so the test thread waits for the FX thread. The tests check how long each image
 * stays up, that the song loops, and what happens when the song or the image folder is absent.
 */
import static org.junit.jupiter.api.Assertions.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import javax.imageio.ImageIO;

import javafx.application.Platform;
import javafx.scene.image.ImageView;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Stage;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

// Runs in target/work (surefire's workingDirectory), where each test lays out src/resources.
class PhotoAlbumTest {
    static final File SONG = new File("src/resources/You're All I Want - Cigarettes After Sex.mp3");
    final PhotoAlbum album = new PhotoAlbum();
    Stage stage;

    @BeforeAll
    static void startFx() {
        // The FX toolkit can be started only once per JVM, so this runs once for the whole class.
        Platform.startup(() -> {});
    }

    /**
     * Queues the task on the FX thread and blocks until it finishes; get rethrows a failure from
     * the task wrapped in an ExecutionException.
     */
    static <T> T fx(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        Platform.runLater(future);
        return future.get();
    }

    void start(boolean withAlbum, boolean withSong) throws Exception {
        Path folder = Files.createDirectories(Path.of("src/resources/Memory jar"));
        for (String name : List.of("a.jpg", "B.JPG", "c.png")) {
            Files.deleteIfExists(folder.resolve(name));
            // The format comes from the text after the first two characters, so "B.JPG" gives
            // "jpg" and "c.png" gives "png".
            if (withAlbum) ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), name.substring(2).toLowerCase(),
                    folder.resolve(name).toFile());
        }
        // Files.delete only succeeds on an empty folder, which holds here because the loop removed
        // all three images.
        if (!withAlbum) Files.delete(folder);
        Files.deleteIfExists(SONG.toPath());
        // Two levels up from target/work is the project root, which holds the real song file.
        if (withSong) Files.copy(Path.of("../..").resolve(SONG.getPath()), SONG.toPath());
        stage = fx(() -> {
            Stage slideShow = new Stage();
            album.start(slideShow);
            return slideShow;
        });
    }

    @Test
    void showsEachJpgForTwoSecondsAndWrapsRound() throws Exception {
        start(true, true);
        assertTrue(stage.isShowing());
        assertEquals("Photo Album Slideshow", stage.getTitle());
        assertEquals(800, stage.getScene().getWidth());
        assertEquals(600, stage.getScene().getHeight());
        ImageView view = (ImageView) stage.getScene().getRoot().getChildrenUnmodifiable().get(0);
        Callable<String> shownUrl = () -> view.getImage().getUrl();
        List<String> shown = new ArrayList<>(List.of(fx(shownUrl)));
        // Half a second in, the first image must still be showing.
        Thread.sleep(500);
        assertEquals(shown.get(0), fx(shownUrl));
        // Polls every 100 ms for up to 6 s and records each change, so three entries mean two
        // switches.
        for (int i = 0; i < 60 && shown.size() < 3; i++) {
            Thread.sleep(100);
            String url = fx(shownUrl);
            if (!url.equals(shown.get(shown.size() - 1))) shown.add(url);
        }
        assertEquals(3, shown.size());
        // The third entry equals the first, and only the two jpg names appear, so c.png is skipped
        // and the show wraps after two images.
        assertEquals(shown.get(0), shown.get(2));
        assertEquals(Set.of("a.jpg", "B.JPG"), Set.of(new File(shown.get(0)).getName(), new File(shown.get(1)).getName()));
    }

    @Test
    void loopsTheSong() throws Exception {
        start(true, true);
        // The player is read through reflection because the field is private.
        Field field = PhotoAlbum.class.getDeclaredField("mediaPlayer");
        field.setAccessible(true);
        MediaPlayer player = (MediaPlayer) field.get(album);
        for (int i = 0; i < 50 && player.getStatus() != MediaPlayer.Status.PLAYING; i++) Thread.sleep(100);
        assertEquals(MediaPlayer.Status.PLAYING, player.getStatus());
        assertEquals(MediaPlayer.INDEFINITE, player.getCycleCount());
        assertEquals(SONG.getAbsoluteFile().toURI().toString(), player.getMedia().getSource());
    }

    @Test
    void missingSongOpensNoWindow() throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        // Autoflush makes each println reach the buffer immediately.
        System.setOut(new PrintStream(printed, true));
        try {
            start(true, false);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().contains("Music file not found: " + SONG.getAbsolutePath()));
        assertFalse(stage.isShowing());
    }

    @Test
    void missingAlbumStillOpensTheWindow() throws Exception {
        Throwable[] failure = new Throwable[1];
        // Catches an exception thrown on any thread during the 2.5 s wait, which covers at least
        // one 2-second slide change.
        Thread.setDefaultUncaughtExceptionHandler((thread, error) -> failure[0] = error);
        start(false, true);
        assertTrue(stage.isShowing());
        Thread.sleep(2500);
        assertNull(failure[0]);
    }
}
