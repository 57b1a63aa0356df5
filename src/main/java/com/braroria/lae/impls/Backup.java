/*
 * Copies the app's data between its folder under the SD card path and a chosen backup root. Four
 * .db3 database files and the photo folder each have their own backup and recover method returning
 * whether the copy succeeded. Every path is built by plain string concatenation, so both the SD
 * path and BackupPath must end with a separator. getBackupFiles lists the entries under
 * HDLAE/BACKUP/, which a caller can use to pick the backup root.
 */
package com.braroria.lae.impls;

import com.braroria.utils.MyFile;

import java.io.File;
import java.io.FilenameFilter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 数据备份与恢复
 */
public class Backup {

    public Backup() {
    }

    // 备份
    public boolean backupExpress(String BackupPath) {
        // Returns false when the source database is missing; otherwise returns copyFile's result,
        // e.g. BackupPath "X/" gives the target "X/HDLAE/database/express.db3".
        boolean backupOldExpress = false;
        String SDPath = MyFile.getSDPath();
        String oldExpress = SDPath + "HDLAE/database/express.db3";
        if (MyFile.isExistFile(oldExpress)) {
            String newExpress = BackupPath + "HDLAE/database/express.db3";
            backupOldExpress = MyFile.copyFile(oldExpress, newExpress);
        }
        return backupOldExpress;
    }

    /**
     * Same pattern as backupExpress for Client.db3; note the capital C in the file name, which
     * must match the file on disk.
     */
    public boolean backupClient(String BackupPath) {
        boolean backupOldClient = false;
        String SDPath = MyFile.getSDPath();
        String oldClient = SDPath + "HDLAE/database/Client.db3";
        if (MyFile.isExistFile(oldClient)) {
            String newClient = BackupPath + "HDLAE/database/Client.db3";
            backupOldClient = MyFile.copyFile(oldClient, newClient);
        }
        return backupOldClient;
    }

    /**
     * Same pattern for user.db3: false if the source is absent, else the copy result.
     */
    public boolean backupUser(String BackupPath) {
        boolean backupOldUser = false;
        String SDPath = MyFile.getSDPath();
        String oldUser = SDPath + "HDLAE/database/user.db3";
        if (MyFile.isExistFile(oldUser)) {
            String newUser = BackupPath + "HDLAE/database/user.db3";
            backupOldUser = MyFile.copyFile(oldUser, newUser);
        }
        return backupOldUser;
    }

    /**
     * Same pattern for log.db3.
     */
    public boolean backupLog(String BackupPath) {
        boolean backupOldLog = false;
        String SDPath = MyFile.getSDPath();
        String oldLog = SDPath + "HDLAE/database/log.db3";
        if (MyFile.isExistFile(oldLog)) {
            String newLog = BackupPath + "HDLAE/database/log.db3";
            backupOldLog = MyFile.copyFile(oldLog, newLog);
        }
        return backupOldLog;
    }

    public boolean backupPhoto(String BackupPath) {
        // Starts as true, so a missing photo folder counts as success, unlike the database
        // backups, which report false when their file is absent.
        boolean backupNowPhoto = true;
        String SDPath = MyFile.getSDPath();
        String nowPhotoPath = SDPath + "HDLAE/photo/";

        if (MyFile.isExistPath(nowPhotoPath)) {
            String newPhotoPath = BackupPath + "HDLAE/photo/";
            backupNowPhoto = MyFile.copyFolder(nowPhotoPath, newPhotoPath);
        }

        return backupNowPhoto;
    }

    // 恢复
    public boolean recoverExpress(String BackupPath) {
        // The guard tests the backup root path itself with isExistFile, not the database file
        // inside it; when it passes, the result is whatever copyFile returns for the backup file.
        boolean recoverExpress = false;
        String SDPath = MyFile.getSDPath();

        if (MyFile.isExistFile(BackupPath)) {
            String oldPath = BackupPath + "HDLAE/database/express.db3";
            String newPath = SDPath + "HDLAE/database/express.db3";

            recoverExpress = MyFile.copyFile(oldPath, newPath);
        }

        return recoverExpress;
    }

    /**
     * Same pattern as recoverExpress for Client.db3.
     */
    public boolean recoverClient(String BackupPath) {
        boolean recoverClient = false;
        String SDPath = MyFile.getSDPath();

        if (MyFile.isExistFile(BackupPath)) {
            String oldPath = BackupPath + "HDLAE/database/Client.db3";
            String newPath = SDPath + "HDLAE/database/Client.db3";

            recoverClient = MyFile.copyFile(oldPath, newPath);
        }

        return recoverClient;
    }

    /**
     * Same pattern for user.db3.
     */
    public boolean recoverUser(String BackupPath) {
        boolean recoverUser = false;
        String SDPath = MyFile.getSDPath();

        if (MyFile.isExistFile(BackupPath)) {
            String oldPath = BackupPath + "HDLAE/database/user.db3";
            String newPath = SDPath + "HDLAE/database/user.db3";

            recoverUser = MyFile.copyFile(oldPath, newPath);
        }

        return recoverUser;
    }

    /**
     * Same pattern for log.db3.
     */
    public boolean recoverLog(String BackupPath) {
        boolean recoverLog = false;
        String SDPath = MyFile.getSDPath();

        if (MyFile.isExistFile(BackupPath)) {
            String oldPath = BackupPath + "HDLAE/database/log.db3";
            String newPath = SDPath + "HDLAE/database/log.db3";

            recoverLog = MyFile.copyFile(oldPath, newPath);
        }

        return recoverLog;
    }

    public boolean recoverPhoto(String BackupPath) {
        // Starts as true, so a backup without a photo folder counts as success and leaves the
        // current photos untouched.
        boolean recoverNowPhoto = true;
        String SDPath = MyFile.getSDPath();
        String nowPhotoPath = SDPath + "HDLAE/photo/";

        if (MyFile.isExistPath(BackupPath + "HDLAE/photo/")) {
            // The current photo folder is deleted before copying, so photos not in the backup do
            // not remain; if the copy then fails, the earlier photos are already gone.
            MyFile.deleteFolder(nowPhotoPath);
            String newPhotoPath = BackupPath + "HDLAE/photo/";
            recoverNowPhoto = MyFile.copyFolder(newPhotoPath, nowPhotoPath);
        }

        return recoverNowPhoto;
    }

    // 获取备份资料列表
    public List<String> getBackupFiles() {
        // Returns an empty, modifiable list when the BACKUP folder does not exist.
        List<String> files = new ArrayList<String>();
        String SDPath = MyFile.getSDPath();
        String filePath = SDPath + "HDLAE/BACKUP/";

        if (!MyFile.isExistPath(filePath)) {
            return files;
        }

        File f = new File(filePath);

        // The filter accepts every name, so all files and subfolders are listed.
        String[] fileList = f.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return true;
            }
        });

        // list() returns null when the path is not a readable directory, and the empty list is
        // kept in that case; otherwise Arrays.asList gives a fixed-size list backed by the array,
        // so callers cannot add or remove entries.
        if (fileList != null) {
            files = Arrays.asList(fileList);
        }
        return files;
    }
}
