/*
 * Background task for footer pulls that passes the older-data result, even null or empty, to the
 * fragment's oldNoteOnPostExecute and then redraws the adapter. A fetch exception cancels the task
 * and is shown as a toast.
 */
package com.evlazo.note.ink.ui.fragment;

import android.widget.Toast;

import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.util.MyAsyncTask;

class NoteListGetOlderDataTask extends MyAsyncTask<Void, NoteListBean, NoteListBean> {
    final AbstractNoteGridFragment owner;

    NoteListGetOlderDataTask(AbstractNoteGridFragment owner) {
        this.owner = owner;
    }

    @Override
    protected void onPreExecute() {
    }

    Exception e;

    @Override
    protected NoteListBean doInBackground(
            Void... params) {
        NoteListBean noteListBean = null;
        try {
            noteListBean = owner.getDoInBackgroundOldData();
        } catch (Exception e) {
            this.e = e;
            cancel(true);
            return null;
        }
        return noteListBean;
    }

    @Override
    protected void onPostExecute(NoteListBean noteListBean) {
        // The result goes on unchecked, unlike in the new-data task, so null reaches the subclass
        // hook.
        owner.oldNoteOnPostExecute(noteListBean);
        owner.getAdapter().setNoteList(owner.bean);
        owner.getAdapter(). notifyDataSetChanged();
        try {
            owner.mPullToRefreshView.onHeaderRefreshComplete();
            owner.mPullToRefreshView.onFooterRefreshComplete();
        } catch (Exception e) {
        }

        super.onPostExecute(noteListBean);
    }

    @Override
    protected void onCancelled(NoteListBean noteListBean) {
        super.onCancelled(noteListBean);
        // The toast needs both a stored exception and an attached activity; the indicators are
        // reset even when neither exists.
        if (e != null && owner.getActivity() != null) {
            Toast.makeText(owner.getActivity(), e.toString(), Toast.LENGTH_SHORT).show();
        }
        try {
            owner.mPullToRefreshView.onHeaderRefreshComplete();
            owner.mPullToRefreshView.onFooterRefreshComplete();
        } catch (Exception e) {
        }

    }

}
