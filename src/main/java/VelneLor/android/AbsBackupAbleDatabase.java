/*
 * Copies an SQLite database file, or a filtered set of the app's private files, between app
 * storage and a folder under external storage, in either direction. Subclasses name the folder and
 * the database file. getPathBackupDir builds the external path, and each of the four public
 * methods picks a source and a target, creates the target folder, then hands off to one of two
 * copy helpers. The folder helper copies each matching entry one level deep through the
 * single-file helper, which moves bytes over file channels. All four public methods hold one lock
 * shared by every instance, so within a process no backup or restore runs alongside another.
 */
package VelneLor.android;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public abstract class AbsBackupAbleDatabase extends SQLiteOpenHelper {

    //////////////////////////////////////
    // フィールド
    static Object m_lock = new Object();
    /**
     * Context kept from construction, used to find the database path and the private files folder.
     */
    Context m_context;

    //////////////////////////////////////
    // メソッド-構築
    public AbsBackupAbleDatabase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        m_context = context;
    }

    //////////////////////////////////////
    // 抽象メソッド
    protected abstract String getDirName();
    /**
     * Name of the database file, used both to locate it among the app's databases and as the file
     * name inside the backup folder.
     */
    protected abstract String getFileName();

    //////////////////////////////////////
    // メソッド-バックアップ
    String getPathBackupDir() {
        // Root of shared external storage, so getDirName() returning "MyApp" gives <external
        // root>/Backup/MyApp.
        File dirSd = Environment.getExternalStorageDirectory();

        String nameDir = getDirName();
        String path = dirSd.getPath() + "/Backup/" + nameDir;
        return path;
    }

    //////////////////////////////////////
    // メソッド-バックアップ
    public boolean backup() {
        boolean bResult = false;
        // The lock is static, so a restore on one instance waits for a backup running on another.
        synchronized (m_lock) {
            String nameFile = getFileName();
            File fileSrc = m_context.getDatabasePath(nameFile);

            String pathDstDir = getPathBackupDir();
            File dirDst = new File(pathDstDir);
            // The mkdirs result is ignored; if the folder cannot be made, the copy below fails and
            // returns false.
            dirDst.mkdirs();

            nameFile = getFileName();
            String pathDstFile = pathDstDir + "/" + nameFile;
            File fileDst = new File(pathDstFile);

            bResult = copy(fileSrc, fileDst);
        }
        return bResult;
    }

    //////////////////////////////////////
    // メソッド-リストア
    public boolean restore() {
        boolean bResult = false;
        synchronized (m_lock) {
            String nameFile = getFileName();

            String pathSrcDir = getPathBackupDir();
            String pathSrcFile = pathSrcDir + "/" + nameFile;
            File fileSrc = new File(pathSrcFile);

            nameFile = getFileName();
            File fileDst = m_context.getDatabasePath(nameFile);
            File dirDst = fileDst.getParentFile();
            // The parent of the database path is created so a restore also works when that folder
            // does not exist yet.
            dirDst.mkdirs();

            // Overwrites the database file in place; if the backup file is missing, the source
            // open fails first and the target is left untouched.
            bResult = copy(fileSrc, fileDst);
        }
        return bResult;
    }

    //////////////////////////////////////
    // メソッド-バックアップ
    public boolean backup(FilenameFilter filter) {
        boolean bResult = false;
        synchronized (m_lock) {
            // The source is the app's private files folder rather than the database path.
            File dirSrc = m_context.getFilesDir();

            String pathDstDir = getPathBackupDir();
            File dirDst = new File(pathDstDir);
            dirDst.mkdirs();

            // These files land in the same folder as the database backup, since both overloads use
            // getPathBackupDir.
            bResult = copy(dirSrc, dirDst, filter);
        }
        return bResult;
    }

    //////////////////////////////////////
    // メソッド-リストア
    public boolean restore(FilenameFilter filter) {
        boolean bResult = false;
        synchronized (m_lock) {
            String pathSrcDir = getPathBackupDir();
            File dirSrc = new File(pathSrcDir);

            File dirDst = m_context.getFilesDir();
            dirDst.mkdirs();

            bResult = copy(dirSrc, dirDst, filter);
        }
        return bResult;
    }

    //////////////////////////////////////
    // バックアップ用メソッド
    boolean copy(File dirSrc, File dirDst, FilenameFilter filter) {
        // Starts true and turns false on any single failure, yet every remaining file is still
        // attempted.
        boolean bResult = true;
        // Lists one level only; with a null filter every entry is taken, and a subfolder in the
        // list makes its copy return false.
        File[] filesSrc = dirSrc.listFiles(filter);
        // コピー元ディレクトリが無い場合
        if (filesSrc == null) {
            // Reached when the path is not a readable folder; an empty folder gives an empty array
            // and returns true.
            return false;
        }
        for (File fileSrc : filesSrc) {
            String name = fileSrc.getName();
            File fileDst = new File(dirDst, name);

            boolean bCopied = copy(fileSrc, fileDst);
            if (!bCopied) {
                bResult = false;
            }
        }
        return bResult;
    }

    //////////////////////////////////////
    // バックアップ用メソッド
    boolean copy(File fileSrc, File fileDst) {
        boolean bResult = false;

        FileInputStream streamInput = null;
        FileOutputStream streamOutput = null;

        FileChannel channelSource = null;
        FileChannel channelTarget = null;

        try {
            streamInput = new FileInputStream(fileSrc);
            channelSource = streamInput.getChannel();

            // The target is created or truncated only after the source has opened.
            streamOutput = new FileOutputStream(fileDst);
            channelTarget = streamOutput.getChannel();

            // Size is read once, so bytes added to the source afterwards are not copied.
            long size = channelSource.size();
            // One transfer may move fewer bytes than asked, so it is repeated until all are copied.
            long position = 0;
            while (position < size) {
                long count = channelSource.transferTo(position, size - position, channelTarget);
                // A zero or negative count stops the loop so it cannot spin; the size check below
                // then reports failure.
                if (count <= 0) {
                    break;
                }
                position += count;
            }
            // Example: a 10,000-byte file moved as 8,192 then 1,808 bytes ends at position 10,000
            // and gives true; an empty source skips the loop and also gives true.
            bResult = (position == size);
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        // Each channel and stream is closed on its own with its error swallowed, so one failed
        // close does not skip the rest or change the result.
        if (channelSource!=null) {
            try {
                channelSource.close();
            } catch (IOException e) {
            }
        }
        if (channelTarget!=null) {
            try {
                channelTarget.close();
            } catch (IOException e) {
            }
        }
        if (streamInput!=null) {
            try {
                streamInput.close();
            } catch (IOException e) {
            }
        }
        if (streamOutput!=null) {
            try {
                streamOutput.close();
            } catch (IOException e) {
            }
        }

        return bResult;
    }
}
