/*
 * Shows every .jpg in a fixed folder as a slideshow while a fixed MP3 plays in a loop. The start
 * method loads the images, shows the first one and starts the music. It then opens an 800×600
 * window and starts an AnimationTimer that moves to the next image every two seconds. The field
 * currentIndex is shared by the initial display and the timer callback.
 */
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javafx.animation.AnimationTimer;
import javafx.application.Application;
import javafx.scene.Scene;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.layout.StackPane;
import javafx.scene.media.Media;
import javafx.scene.media.MediaPlayer;
import javafx.stage.Stage;

public class PhotoAlbum extends Application {
    private ImageView imageView;
    private List<Image> images;
    /**
     * Index into images of the photo on screen; it is valid only while images is non-empty.
     */
    private int currentIndex = 0;
    private MediaPlayer mediaPlayer;

    @Override
    public void start(Stage slideShow) {
        imageView = new ImageView();
        images = loadImages("src/resources/Memory jar");

        // Set ImageView properties
        imageView.setFitWidth(800);
        imageView.setFitHeight(600);
        // With the ratio kept, each photo is scaled to fit inside the 800×600 box without being
        // stretched.
        imageView.setPreserveRatio(true);
        // An empty album leaves the view blank, and the timer skips it rather than divide by
        // zero.
        if (!images.isEmpty()) {
            imageView.setImage(images.get(currentIndex));
        }

        // Load and play the music
        String musicFile = "src/resources/You're All I Want - Cigarettes After Sex.mp3";
        File music = new File(musicFile);
        if (!music.exists()) {
            System.out.println("Music file not found: " + music.getAbsolutePath());
            return;
        }

        Media media = new Media(music.toURI().toString());
        mediaPlayer = new MediaPlayer(media);
        // INDEFINITE makes the track restart each time it ends, for as long as the app runs.
        mediaPlayer.setCycleCount(MediaPlayer.INDEFINITE);
        mediaPlayer.play();

        // Layout
        StackPane root = new StackPane(imageView);
        Scene scene = new Scene(root, 800, 600);

        slideShow.setTitle("Photo Album Slideshow");
        slideShow.setScene(scene);
        slideShow.show();

        // Slideshow timer
        AnimationTimer timer = new AnimationTimer() {
            long lastUpdate = System.nanoTime();
            final long delay = 2 * 1000000000L; // 2 seconds in nanoseconds

            @Override
            public void handle(long now) {
                if (images.isEmpty()) {
                    return;
                }
                // The value now is the frame time in nanoseconds, and lastUpdate starts at the
                // timer's creation, so the first switch comes about two seconds after launch.
                if (now - lastUpdate >= delay) {
                    // Change image
                    currentIndex = (currentIndex + 1) % images.size();
                    imageView.setImage(images.get(currentIndex));

                    lastUpdate = now;
                }
            }
        };
        timer.start();
    }

    private List<Image> loadImages(String directoryPath) {
        List<Image> imageList = new ArrayList<>();
        File dir = new File(directoryPath);

        // listFiles returns null when the path is missing or not a directory: no photos then.
        if (!dir.isDirectory()) {
            return imageList;
        }
        // File.listFiles gives no guaranteed order, so the slide order can differ between systems.
        for (File file : dir.listFiles()) {
            // Lowercasing first lets "A.JPG" match, but ".jpeg" files are not loaded.
            if (file.isFile() && file.getName().toLowerCase().endsWith(".jpg")) {
                imageList.add(new Image(file.toURI().toString()));
            }
        }
        return imageList;
    }

    public static void main(String[] args) {
        launch(args);
    }
}
