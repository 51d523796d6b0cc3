/*
 * Plays a video in a Swing-embedded JavaFX panel. attach builds the player, view and scene on the
 * JavaFX application thread and replaces any earlier player. dispose stops and releases the player
 * on that same thread, so the two tasks run in the order they are submitted. With autoPlay the
 * video loops; without it, playback pauses on an early frame.
 */
package com.peltarix.welnelio.composeapp

import javafx.application.Platform
import javafx.embed.swing.JFXPanel
import javafx.scene.Scene
import javafx.scene.layout.StackPane
import javafx.scene.media.Media
import javafx.scene.media.MediaPlayer
import javafx.scene.media.MediaView
import javafx.scene.paint.Color
import javafx.util.Duration

internal class DesktopVideoPlayerController(
    private val source: String,
    private val autoPlay: Boolean,
) {
    @Volatile
    private var player: MediaPlayer? = null

    fun attach(panel: JFXPanel) {
        Platform.runLater {
            // Any failure, such as an unusable source string, is swallowed, and the panel keeps
            // its previous scene.
            runCatching {
                // Keeps the JavaFX runtime alive after its last window closes, so that later
                // attach calls can still run.
                Platform.setImplicitExit(false)

                player?.stop()
                player?.dispose()

                val media = Media(source)
                val mediaPlayer = MediaPlayer(media).apply {
                    // onReady decides whether to play or pause, so the player never starts on its
                    // own.
                    isAutoPlay = false
                    cycleCount = MediaPlayer.INDEFINITE
                    onReady = Runnable {
                        if (autoPlay) {
                            play()
                        } else {
                            // Show a frame near the start instead of a blank view.
                            pause()
                            // Seeks to 100 ms so a paused player shows a frame instead of a blank
                            // view.
                            runCatching { seek(Duration.millis(100.0)) }
                        }
                    }
                    // Errors only stop playback; nothing is reported to the caller.
                    onError = Runnable {
                        runCatching { stop() }
                    }
                    onEndOfMedia = Runnable {
                        if (autoPlay) {
                            runCatching { seek(Duration.ZERO) }
                            runCatching { play() }
                        }
                    }
                }

                val mediaView = MediaView(mediaPlayer).apply {
                    isPreserveRatio = true
                    isSmooth = true
                }

                val root = StackPane(mediaView).apply {
                    style = "-fx-background-color: black;"
                }

                val scene = Scene(root, Color.BLACK)
                // The view's fit size tracks the scene, and preserveRatio letterboxes the video on
                // the black background.
                scene.widthProperty().addListener { _, _, newWidth ->
                    Platform.runLater { mediaView.fitWidth = newWidth.toDouble() }
                }
                scene.heightProperty().addListener { _, _, newHeight ->
                    Platform.runLater { mediaView.fitHeight = newHeight.toDouble() }
                }

                panel.scene = scene
                player = mediaPlayer
            }
        }
    }

    fun dispose() {
        Platform.runLater {
            runCatching { player?.stop() }
            runCatching { player?.dispose() }
            // Clearing the field stops a later attach or dispose from stopping an already disposed
            // player.
            player = null
        }
    }
}
