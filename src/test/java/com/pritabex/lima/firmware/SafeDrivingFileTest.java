package com.pritabex.lima.firmware;

import static org.junit.Assert.assertEquals;

import com.pritabex.lima.DashcamApplication;
import com.pritabex.lima.amba.core.AmbaFile;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SafeDrivingFileTest {

    @Test
    public void safeDrivingDownloadFileIsTheNewest() throws Exception {
        AmbaFile.init(DashcamApplication.getContext());
        File dir = new File(AmbaFile.getLocalSaveDirectory() + FirmwareManager.SAVE_DRIVING_DIR);
        dir.mkdirs();
        File older = new File(dir, "old.dx2");
        File newest = new File(dir, "new.dx2");
        File middle = new File(dir, "mid.dx2");
        older.createNewFile();
        newest.createNewFile();
        middle.createNewFile();
        older.setLastModified(1_000_000L);
        middle.setLastModified(2_000_000L);
        newest.setLastModified(3_000_000L);

        assertEquals(newest.getAbsolutePath(), FirmwareManager.getInstance().getSafeDrivingDownloadFile());
    }
}
