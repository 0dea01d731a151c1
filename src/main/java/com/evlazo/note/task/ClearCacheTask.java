/*
 * Deletes ink files that no stored note refers to, on a background executor. All notes are read
 * from the database, and files under the data, large, middle and thumb picture directories are
 * listed. Every listed path not found among the notes' five path fields is deleted, and then the
 * share directory is removed. The number of deleted files comes back to onPostExecute, which shows
 * it in a toast. clearCache keeps a single static task so runs never overlap.
 */
package com.evlazo.note.task;

import android.content.Context;

import com.evlazo.ink.util.FileHelper;
import com.evlazo.note.R;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.files.FileManager;
import com.evlazo.note.ink.ui.lib.ToastAndDialog;
import com.evlazo.note.ink.util.MyAsyncTask;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 后台线程执行清理多余的笔记的文件缓存任务
 */
public class ClearCacheTask extends MyAsyncTask<Void, Integer, Integer> {

    private Context mContext;

    /**
     * Latest task started by clearCache, kept so that a new run starts only after it finishes.
     */
    public static ClearCacheTask clearCacheTask;

    public ClearCacheTask(Context context) {
        mContext = context;
    }

    public static void clearCache(Context context) {
        // A call made while a task is pending or running is ignored, not queued.
        if (clearCacheTask == null || clearCacheTask.getStatus() == Status.FINISHED) {
            clearCacheTask = new ClearCacheTask(context);
            clearCacheTask.executeOnExecutor(THREAD_POOL_EXECUTOR);
        }
    }

    @Override
    protected Integer doInBackground(Void... params) {
        if (isCancelled() || !FileManager.isExternalStorageMounted()) {
            return null;
        }
        NoteListBean all = NoteDBTask.getAllNoteList(10000);
        // With no notes nothing would count as referenced, so every file would be deleted.
        // Returning 0 here skips the deletion entirely.
        if (all == null || all.getNoteList().size() <= 0) {
            return 0;
        }
        List<String> files = FileHelper.listAllFiles(FileManager.getInkDataDirPath());
        files.addAll(FileHelper.listAllFiles(FileManager.getInkPicLargeDirPath()));
        files.addAll(FileHelper.listAllFiles(FileManager.getInkPicMiddleDirPath()));
        files.addAll(FileHelper.listAllFiles(FileManager.getInkPicThumbDirPath()));

        // Matching uses exact strings, so listed paths must match the stored paths character for
        // character. Otherwise a referenced file is deleted.
        Set<String> dbFiles = new HashSet<String>();
        for (NoteBean note : all.getNoteList()) {
            dbFiles.add(note.getBgPicPath());
            dbFiles.add(note.getDataPath());
            dbFiles.add(note.getLargePicPath());
            dbFiles.add(note.getForePicPath());
            dbFiles.add(note.getThumbpicPath());
        }

        // 删除文件
        int fileCount = 0;
        // The counter rises before deleteFile is called, so it counts attempted deletions whether
        // or not they succeed.
        for (String path : files) {
            if (!dbFiles.contains(path)) {
                fileCount++;
                FileHelper.deleteFile(path);
            }
        }

        // 删除分享的临时文件
        FileManager.deleteDirectory(new File(FileManager.getInkSharetDirPath()));

        // The files removed from the share directory just above are not included in this count.
        return fileCount;
    }

    @Override
    protected void onCancelled(Integer result) {
        super.onCancelled(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        // Shows the number of deleted files for 1500 ms; nothing when no cleanup ran.
        if (result == null) {
            return;
        }
        // The count is passed as the format argument of the string resource.
        ToastAndDialog.Toast(mContext, mContext.getString(R.string.dialog_content_delete_files,
                result), 1500);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }
}
