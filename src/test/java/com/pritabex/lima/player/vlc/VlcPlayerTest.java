/*
 * Writes a short text recording to the local save directory, passes it as a downloaded one-item
 * list to VlcPlayer, and steps the main looper's clock to check the total time, the seek bar
 * range, the current time and that the activity closes itself.
 */
package com.pritabex.lima.player.vlc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.SeekBar;
import android.widget.TextView;

import com.pritabex.lima.R;
import com.pritabex.lima.amba.core.AmbaFile;
import com.pritabex.lima.data.ListItem;
import com.pritabex.lima.util.ParcelableObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A downloaded recording played as RecordListFrag starts the player, through the VLC stand-in's events. */
@RunWith(RobolectricTestRunner.class)
public class VlcPlayerTest {

    @Test
    public void downloadedRecordingPlaysToItsEnd() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        AmbaFile.init(app);
        String name = "REC_2020_01_02_03_04_05_F.MP4";
        // The name is appended to the directory string with no separator, so getLocalSaveDirectory
        // is taken to end in one.
        File file = new File(AmbaFile.getLocalSaveDirectory() + name);
        // Makes the save directory if it is absent, so Files.write can create the file; an
        // existing directory is fine.
        file.getParentFile().mkdirs();
        // Its duration=3 line is the 3 s the assertions below expect: 00:00:03 as text and 3000 ms
        // as the seek bar maximum.
        Files.write(file.toPath(), ("STAND-IN RECORDING " + name + "\nduration=3\nresolution=1920x1080\n")
                .getBytes(StandardCharsets.US_ASCII));
        AmbaFile item = AmbaFile.getAmbaFile(name);
        item.downloaded = true;
        ArrayList<ListItem> list = new ArrayList<>();
        list.add(ListItem.newItem(item));

        Intent intent = new Intent(app, VlcPlayer.class)
                .putExtra(VlcPlayer.PARAM_VIDEO_PATH, file.getPath())
                .putExtra(VlcPlayer.PARAM_VIDEO_NAME, name)
                .putExtra(VlcPlayer.VIDEO_INDEX, 0)
                .putExtra("parcel", new ParcelableObject(list))
                .putExtra(VlcPlayer.PARAM_VIDEO_DOWNLOAD, true);
        VlcPlayer player = Robolectric.buildActivity(VlcPlayer.class, intent).setup().get();

        // The player opens the file 1 s after the screen; its Playing event shows the length.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals("00:00:03", ((TextView) player.findViewById(R.id.text_total_time)).getText().toString());
        assertEquals(3000, ((SeekBar) player.findViewById(R.id.player_progress)).getMax());

        // Position events move the time on; EndReached closes the screen 500 ms later.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        // At 2600 ms in, which is 1600 ms after the file opened, the display has reached its first
        // whole second.
        assertEquals("00:00:01", ((TextView) player.findViewById(R.id.text_current_time)).getText().toString());
        // This brings the clock to 5100 ms. That is past the open at 1000 ms, the 3 s length and
        // the 500 ms close delay (4500 ms), so the time rests at the full length and the activity
        // is finishing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        assertEquals("00:00:03", ((TextView) player.findViewById(R.id.text_current_time)).getText().toString());
        assertTrue(player.isFinishing());
    }
}
