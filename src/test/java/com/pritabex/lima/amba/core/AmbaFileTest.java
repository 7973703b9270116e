/*
 * Checks how AmbaFile parses recording names: a single list line, a multi-line list given as
 * bytes, a server record entry, and the two-way mapping between Type constants and their name
 * prefixes. The fields read back show what each part of a name fills in. The prefix picks the
 * type, the six number groups give the time, and the trailing F or R gives the channel. A full
 * path adds the root letter and the folder, and each entry of a list gets its position.
 */
package com.pritabex.lima.amba.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import com.pritabex.lima.network.entry.RecordListEntry;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AmbaFileTest {

    @Test
    public void bareListLineParses() {
        AmbaFile f = AmbaFile.getAmbaFile("REC_2020_01_02_03_04_05_F.MP4");
        assertNotNull(f);
        assertEquals("REC_2020_01_02_03_04_05_F.MP4", f.file);
        assertEquals(AmbaFile.Type.Contiuous, f.type);
        // This value is the name's six time fields read as UTC, in milliseconds.
        assertEquals(1577934245000L, f.timeInMillis);
        assertEquals(AmbaFile.Channel.Front, f.channel);
        assertEquals("MP4", f.ext);
    }

    @Test
    public void listWithFullPathAndBareLinesParses() {
        ArrayList<AmbaFile> list = AmbaFile.parseList(
                "A:\\EVENT\\EVT_2020_01_02_03_04_05_R.MP4\nPAK_2020_01_02_03_04_06_F.MP4\n".getBytes());
        assertEquals(2, list.size());
        AmbaFile full = list.get(0);
        // The root comes back as lower-case 'a' even though the line has 'A'.
        assertEquals('a', full.root);
        assertEquals("EVENT", full.folder);
        assertEquals("EVT_2020_01_02_03_04_05_R.MP4", full.file);
        assertEquals(AmbaFile.Type.Event, full.type);
        assertEquals(AmbaFile.Channel.Rear, full.channel);
        // index counts from 1 in list order: the second line gets 2.
        assertEquals(1, full.index);
        assertEquals(AmbaFile.Type.Park, list.get(1).type);
        assertEquals(2, list.get(1).index);
    }

    @Test
    public void cloudFileChannelFollowsSuffix() {
        // A server name is given through a RecordListEntry rather than as a list line, and the
        // channel still follows the F or R suffix.
        assertEquals(AmbaFile.Channel.Front, serverFile("SOS_2020_01_02_03_04_05_F.MP4").channel);
        assertEquals(AmbaFile.Channel.Rear, serverFile("SOS_2020_01_02_03_04_05_R.MP4").channel);
    }

    @Test
    public void eachTypeGivesItsOwnPrefix() {
        // Each pair is an enum constant name, spelt exactly as valueOf needs it, followed by the
        // prefix that constant must give.
        String[][] expected = {
                {"Contiuous", "REC"}, {"Event", "EVT"}, {"Manual", "MAN"}, {"Park", "PAK"},
                {"Motion", "MOT"}, {"SosRec", "SOS_REC"}, {"DualSave", "DSEVT"}, {"TimeLapse", "TIM"},
                {"DrivingShock", "DRIVINGSHOCK"}, {"ParkingShock", "PARKINGSHOCK"}, {"SOS", "SOS"},
                {"OPT", "OPT"},
        };
        for (String[] e : expected) {
            AmbaFile.Type type = AmbaFile.Type.valueOf(e[0]);
            assertEquals(e[0], e[1], type.getPrefix());
            // Round trip: every prefix must map back to its own constant. For example, "SOS" must
            // give SOS and not SosRec, even though SOS_REC starts with the same letters.
            assertEquals(type, AmbaFile.Type.fromPrefixString(type.getPrefix()));
        }
    }

    /**
     * Builds an entry that holds only the file-name field, and requires getServerFile to return a
     * file for it.
     */
    private static AmbaFile serverFile(String name) {
        RecordListEntry entry = new RecordListEntry();
        entry.setValue(RecordListEntry.FIELD_RECORD_FILE_NAME, name);
        AmbaFile f = AmbaFile.getServerFile(entry);
        assertNotNull(f);
        return f;
    }
}
