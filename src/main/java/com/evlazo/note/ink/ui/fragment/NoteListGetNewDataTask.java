/*
 * Background task that fetches newer notes through the owning fragment and merges them when it
 * finishes. If the fetch throws, the exception is stored, the task cancels itself, and onCancelled
 * shows it as a toast. Both pull indicators are reset whether the task finishes or is cancelled.
 */
package com.evlazo.note.ink.ui.fragment;

import android.widget.Toast;

import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.util.MyAsyncTask;
import com.evlazo.note.ink.util.Utility;

class NoteListGetNewDataTask extends MyAsyncTask<Void, NoteListBean, NoteListBean> {
    final AbstractNoteGridFragment owner;

    NoteListGetNewDataTask(AbstractNoteGridFragment owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
    }

    /**
     * Written in doInBackground when the fetch fails, then read in onCancelled.
     */
    Exception e;

    @Override
    protected NoteListBean doInBackground(Void... params) {
        NoteListBean noteListBean = null;
        try {
            noteListBean = owner.getDoInBackgroundNewData();
        } catch (Exception e) {
            this.e = e;
            // Cancelling sends completion to onCancelled, where the stored exception is reported.
            cancel(true);
            return null;
        }
        return noteListBean;
    }

    @Override
    protected void onPostExecute(NoteListBean noteListBean) {
        // A null or empty result leaves the grid untouched, so an empty refresh does not wipe the
        // notes already shown.
        if (noteListBean != null && noteListBean.getNoteList().size() > 0) {
            owner.getAdapter().setNoteList(owner.bean);
            owner.newNoteOnPostExecute(noteListBean);
            owner.getAdapter().notifyDataSetChanged();
        }
        try {
            // Both indicators are reset because either pull may be showing; any failure here is
            // ignored.
            owner.mPullToRefreshView.onHeaderRefreshComplete();
            owner.mPullToRefreshView.onFooterRefreshComplete();
        } catch (Exception e) {
        }

        super.onPostExecute(noteListBean);
    }

    @Override
    protected void onCancelled(NoteListBean noteListBean) {
        super.onCancelled(noteListBean);
        // Touches the UI only while the fragment is still attached to an activity.
        if (Utility.isAllNotNull(owner.getActivity())) {
            if (Utility.isAllNotNull(e)) {
                Toast.makeText(owner.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
            }
            try {
                owner.mPullToRefreshView.onHeaderRefreshComplete();
                owner.mPullToRefreshView.onFooterRefreshComplete();
            } catch (Exception e) {
            }
        }
    }

}
