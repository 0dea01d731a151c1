/*
 * Base for two-column note grids with pull-to-refresh, where pulling the header starts a task for
 * newer notes and pulling the footer starts one for older notes. Subclasses supply the fetches,
 * which the tasks call from doInBackground, and the post-execute hooks that merge results into the
 * shared bean the adapter renders. onCreateView must have run before either task completes,
 * because the tasks use the pull view and adapter it builds.
 */
package com.evlazo.note.ink.ui.fragment;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.evlazo.note.R;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.ui.lib.AbstractAppFragment;
import com.evlazo.note.ink.ui.lib.NoteGridAdapter;
import com.evlazo.note.ink.ui.lib.PullToRefreshView;
import com.evlazo.note.ink.util.MyAsyncTask;
import com.evlazo.note.ink.util.Utility;

public abstract class AbstractNoteGridFragment extends AbstractAppFragment
        implements PullToRefreshView.OnFooterRefreshListener, PullToRefreshView.OnHeaderRefreshListener {
    /**
     * Values for noteMode; this class only stores and returns them through setNoteMode and
     * getNoteMode.
     */
    public static final int NOTE_MODE_ME = 0;
    public static final int NOTE_MODE_OTHER = 1;
    public static final int NOTE_MODE_LOVE = 2;
    /**
     * One list shared with the adapter and both tasks; it is changed in place rather than
     * reassigned, so the adapter and the saved state see the same object.
     */
    protected NoteListBean bean = new NoteListBean();
    protected View footerView;
    protected GridView mGridView;
    protected PullToRefreshView mPullToRefreshView;
    protected TextView empty;
    protected ProgressBar progressBar;
    private NoteListGetNewDataTask newTask;
    private NoteListGetOlderDataTask oldTask;
    private NoteGridAdapter adapter;
    private volatile boolean enableRefreshTime = true;
    private LayoutInflater inflater;
    /**
     * Read only once, when the adapter is created in onCreateView, so a subclass must set it
     * before the view is built for it to take effect.
     */
    protected int sortMode = NoteDBTask.SORT_MODE_CREATE_TIME;

    protected int noteMode = NOTE_MODE_ME;

    /**
     * Called by the older-data task's doInBackground; any exception thrown here cancels that task
     * and is shown as a toast.
     */
    protected abstract NoteListBean getDoInBackgroundOldData();

    protected abstract NoteListBean getDoInBackgroundNewData();

    /**
     * Called only when the new-data fetch returned a non-null bean with at least one note; after
     * it returns, the adapter is told to redraw.
     */
    protected abstract void newNoteOnPostExecute(NoteListBean noteListBean);

    /**
     * Receives whatever the older-data fetch returned, including null or an empty list, so
     * implementations must handle both.
     */
    protected abstract void oldNoteOnPostExecute(NoteListBean noteListBean);

    /*清空旧数据，并填充值*/
    protected void clearAndReplaceValue(NoteListBean noteListBean) {
        // Copies values into the existing bean instead of swapping the reference, so holders of
        // bean keep valid data; the notes are copied into bean's own list, so the caller's list
        // stays separate.
        bean.setNext_cursor(noteListBean.getNext_cursor());
        bean.getNoteList().clear();
        bean.getNoteList().addAll(noteListBean.getNoteList());
        bean.setTotal_number(noteListBean.getTotal_number());
        bean.setPrevious_cursor(noteListBean.getPrevious_cursor());
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View v=inflater.inflate(R.layout.fragment_grid_pulltorefresh_note, container,
                false);
        mPullToRefreshView = (PullToRefreshView) v
                .findViewById(R.id.pull_refresh_view);
        mGridView = (GridView) v.findViewById(R.id.staggeredGridView);
        // The adapter keeps the bean and the sortMode value current at this moment.
        adapter = new NoteGridAdapter(this, bean, sortMode);
        mGridView.setAdapter(adapter);
        mGridView.setNumColumns(2);
        mGridView.setCacheColorHint(Color.TRANSPARENT);
        mPullToRefreshView.setOnHeaderRefreshListener(this);
        mPullToRefreshView.setOnFooterRefreshListener(this);
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
        mGridView.setFastScrollEnabled(false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Puts the whole list in the Bundle under the key "bean", so NoteListBean must be
        // Serializable.
        outState.putSerializable("bean", bean);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cancels pending fetches so their callbacks don't run against a fragment with no
        // activity; either task is still null if that fetch was never started.
        Utility.cancelTasks(newTask, oldTask);
    }

    /* 上拉加载 */
    @Override
    public void onFooterRefresh(PullToRefreshView view) {
        getOldData();
    }

    /* 下拉刷新 */
    @Override
    public void onHeaderRefresh(final PullToRefreshView view) {
        refresh();
    }

    public void refresh() {
        // Starts a fetch only when no task exists or the last one has finished, so repeated header
        // pulls during a pending fetch are ignored, not queued.
        if (newTask == null
                || newTask.getStatus() == MyAsyncTask.Status.FINISHED) {
            newTask = new NoteListGetNewDataTask(this);
            newTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    //得到旧数据
    protected void getOldData() {
        // Same guard as refresh: footer pulls during a pending older-data fetch start nothing.
        if (oldTask == null
                || oldTask.getStatus() == MyAsyncTask.Status.FINISHED) {
            oldTask = new NoteListGetOlderDataTask(this);
            oldTask.executeOnExecutor(MyAsyncTask.THREAD_POOL_EXECUTOR);
        }
    }

    /**
     * Returns the inverse of enableRefreshTime; true means the grid counts as flinging.
     */
    public boolean isListViewFling() {
        return !enableRefreshTime;
    }

    protected GridView getGridView() {
        return mGridView;
    }

    public NoteGridAdapter getAdapter() {
        return adapter;
    }

    public NoteListBean getList() {
        return bean;
    }

    public void setNoteMode(int noteMode) {
        this.noteMode = noteMode;
    }

    public int getNoteMode() {
        return noteMode;
    }

    public void onStop() {
        // Stops the adapter's image loading before the fragment stops; adapter exists only after
        // onCreateView has run.
        getAdapter().stopImageLoader();
        super.onStop();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }
}
