/*
 * Checks Backup's export and import round trip against the real database bytes. It fills the
 * database through DBHelper, saves its bytes, and then plays the live file that Backup reads and
 * writes: first the error messages for a missing or unknown backup, then an export, a restore over
 * an emptied file, and a restore from a chosen file with extra dots in its name.
 */
package com.aldatro.iiot.db;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

@RunWith(RobolectricTestRunner.class)
public class BackupTest {

    @Before
    public void setUp() {
        ShadowBuild.setDevice("msm8916_32");
    }

    @Test
    public void exportsAndRestoresTheDatabase() throws Exception {
        DBHelper dbHelper = new DBHelper(RuntimeEnvironment.getApplication());
        // One inserted row gives the file content that a lost or empty copy could not match.
        dbHelper.getWritableDatabase().execSQL("INSERT INTO categories VALUES ('Tea')");
        dbHelper.close();
        byte[] saved = Files.readAllBytes(RuntimeEnvironment.getApplication().getDatabasePath(DBHelper.databaseName).toPath());
        // Backup's own path for the live database (Robolectric keeps DBHelper's file elsewhere).
        File live = new File(Environment.getDataDirectory(), "data/com.aldatro.iiot.pos_aoax_offline/databases/posoffline.db");
        live.getParentFile().mkdirs();
        // Deleting the live file means each later state is written by this test alone.
        live.delete();
        File backup = new File(Environment.getExternalStorageDirectory(), "AllPOS_AOAX_Offline/posoffline.db");

        assertEquals("No backup file found in AllPOS_AOAX_Offline folder", Backup.importFromDB());
        assertEquals("No backup file found", Backup.importFromDB(backup.getPath()));
        // This file does not exist either, yet the format message comes back, so the extension is
        // checked before existence.
        assertEquals("Unknown backup file format", Backup.importFromDB("/sdcard/posoffline.db.txt"));

        Files.write(live.toPath(), saved);
        assertEquals("Exported to " + backup, Backup.exportDB());
        assertArrayEquals(saved, Files.readAllBytes(backup.toPath()));

        // Emptying the live file proves that the restore, not the export, put the bytes back.
        Files.write(live.toPath(), new byte[0]);
        assertEquals("File restored from " + backup, Backup.importFromDB());
        assertArrayEquals(saved, Files.readAllBytes(live.toPath()));

        // a dated copy: only the text after the last dot is the format
        File chosen = new File(Environment.getExternalStorageDirectory(), "AllPOS_AOAX_Offline/backup.2024-06-01.db");
        // Only the ending after the last dot is checked, so this name still counts as a .db
        // backup.
        Files.copy(backup.toPath(), chosen.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Files.write(live.toPath(), new byte[0]);
        assertEquals("File restored from " + chosen, Backup.importFromDB(chosen.getPath()));
        assertArrayEquals(saved, Files.readAllBytes(live.toPath()));
    }
}
