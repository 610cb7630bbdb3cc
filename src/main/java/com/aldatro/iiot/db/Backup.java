/*
 * Copies the app's database file between its private databases folder and a backup location on
 * external storage. The two importFromDB overloads restore it, one from the fixed backup path and
 * one from a path the caller gives, and exportDB saves it. Each method copies the whole file with
 * one FileChannel transfer. Each reports the outcome as a user-facing string instead of throwing.
 */
package com.aldatro.iiot.db;

import android.content.Context;
import android.os.Environment;

import com.aldatro.iiot.constants.AppConfig;
import com.aldatro.iiot.utils.GeneralUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.channels.FileChannel;

public class Backup {
    private Context context = null;

    public Backup(Context context) {
        this.context =  context;
    }

    /**
     * Restores from "<external root>/AllPOS_AOAX_Offline/posoffline.db". Like the other two
     * methods, it requires external storage to be writable; otherwise nothing is copied and
     * "Permission Denied!" is returned.
     */
    public static String importFromDB() {
        try {
            String dbName = "posoffline.db";

            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                // File joins this to the data directory and collapses the doubled slashes, giving
                // <data dir>/data/<packageName>/databases/posoffline.db.
                String currentDBPath = "//data//" + AppConfig.packageName + "//databases//" + dbName;
                GeneralUtils.createFolder(AppConfig.appName + "_" + AppConfig.moduleType);
                String backupDBPath = "/" + AppConfig.appName + "_" + AppConfig.moduleType + "/" + dbName;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                // Restore direction: the backup is read and the live database is overwritten.
                // Opening the output stream truncates it first. Both close, also on a failure.
                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return "File restored from " + backupDB.toString();
            } else {
                return "Permission Denied!";
            }
        } catch (Exception e) {
            // A missing backup surfaces as a FileNotFoundException whose message contains "No such
            // file", and that case gets the specific text. Any other failure, such as a copy
            // error, gets the generic text.
            if(e.getMessage().contains("No such file")) {
                return "No backup file found in " + AppConfig.appName + "_" + AppConfig.moduleType + " folder";
            } else {
                return "Something went wrong, make sure that you are selecting correct backup file";
            }
        }
    }

    /**
     * Performs the same restore, but from a path the caller supplies; a null path is rejected
     * before any file access.
     */
    public static String importFromDB(String backupDBPath) {
        if (backupDBPath == null)
            return "File path undefined";
        try {
            // Takes the text after the last dot, so "backup.2024-06-01.db" passes and
            // "backup.db.txt" is rejected. A name with no dot is compared whole.
            String extension = backupDBPath.substring(backupDBPath.lastIndexOf('.') + 1);
            // The check is case-sensitive, so "backup.DB" is rejected.
            if(!extension.equals("db")) {
                return "Unknown backup file format";
            }
            String dbName = "posoffline.db";
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();
            if (sd.canWrite()) {
                String currentDBPath = "//data//" + AppConfig.packageName + "//databases//" + dbName;
                GeneralUtils.createFolder(AppConfig.appName + "_" + AppConfig.moduleType);
                File currentDB = new File(data, currentDBPath);
                // The path is used as given, so a relative path resolves against the process
                // working directory rather than external storage.
                File backupDB = new File(backupDBPath);

                try (FileChannel src = new FileInputStream(backupDB).getChannel();
                     FileChannel dst = new FileOutputStream(currentDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return "File restored from " + backupDB;
            } else {
                return "Permission Denied!";
            }
        } catch (Exception e) {
            if(e.getMessage().contains("No such file")) {
                return "No backup file found";
            } else {
                return "Something went wrong, make sure that you are selecting correct backup file";
            }
        }
    }

    /**
     * Copies in the reverse direction: the live database is read and any existing backup at the
     * fixed path is overwritten, so only the latest export is kept.
     */
    public static String exportDB() {
        try {
            String dbName = "posoffline.db";
            File sd = Environment.getExternalStorageDirectory();
            File data = Environment.getDataDirectory();

            if (sd.canWrite()) {
                String currentDBPath = "//data//" + AppConfig.packageName + "//databases//" + dbName;
                GeneralUtils.createFolder(AppConfig.appName + "_" + AppConfig.moduleType);
                String backupDBPath = "/"+AppConfig.appName+"_" + AppConfig.moduleType+"/" + dbName;
                File currentDB = new File(data, currentDBPath);
                File backupDB = new File(sd, backupDBPath);

                try (FileChannel src = new FileInputStream(currentDB).getChannel();
                     FileChannel dst = new FileOutputStream(backupDB).getChannel()) {
                    dst.transferFrom(src, 0, src.size());
                }
                return "Exported to " + backupDB.toString();
            } else {
                return "Permission Denied!";
            }

        } catch (Exception e) {
            // Here the raw exception message is returned, not a mapped text as in the import
            // methods.
            return e.getMessage();
        }
    }
}
