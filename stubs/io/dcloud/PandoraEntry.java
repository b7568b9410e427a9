/*
 * Stand-in for the uni-app host's entry activity (io.dcloud.PandoraEntry), which no registry
 * serves: the page the notification opens. As a ComponentActivity it is the LifecycleOwner that
 * MusicTool observes the player with.
 */
package io.dcloud;

import androidx.core.app.ComponentActivity;

public class PandoraEntry extends ComponentActivity {
}
