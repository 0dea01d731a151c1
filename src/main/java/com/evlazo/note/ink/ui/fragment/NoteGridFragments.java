/*
 * Shows a grid of notes read through NoteDBTask, in one of three note modes, each with its own set
 * of new-page and old-page queries. Paging uses the shared bean list as its cursor: newer pages
 * start from the date of the first note, older pages from the date of the last note, and sortMode
 * picks creation or modified date. Fetched pages are merged into bean by the two post-execute
 * hooks, and the adapter is told to redraw. Tapping a note or a new button opens InkEditActivity
 * for a result, and onActivityResult reloads the list when the editor reports a change. A long
 * press deletes a note.
 */
package com.evlazo.note.ink.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evlazo.note.R;
import com.evlazo.note.database.NoteDBTask;
import com.evlazo.note.init.SystermInit;
import com.evlazo.note.ink.bean.NoteBean;
import com.evlazo.note.ink.bean.NoteListBean;
import com.evlazo.note.ink.setting.SettingUtility;
import com.evlazo.note.ink.ui.InkEditActivity;
import com.evlazo.note.ink.ui.MainActivity;
import com.evlazo.note.network.operation.DownloadNotes;

import java.util.ArrayList;
import java.util.List;

public class NoteGridFragments extends AbstractNoteGridFragment
{
    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult; the
     * two new-note codes share one branch there.
     */
    public static final int RESULT_NEW_INK = 1;
    public static final int RESULT_NEW_DRAW = 2;
    public static final int RESULT_VIEW_DETAIL = 3;

    /**
     * Static, so the value is shared by every instance; switchMode writes it through this, which
     * changes the order used by all grids. It also selects which date the paging queries use as
     * their cursor.
     */
    public static int sortMode = NoteDBTask.SORT_MODE_MODIFY_TIME;
    /**
     * Page size passed as the limit to every NoteDBTask list query here.
     */
    public static int NOTE_COUNTS = 60;

    public int clickPosition = 0;

    private View showLeft;
    private View showRight;
    private TextView mTopTitleView;
    private ImageView mTopBackView;
    private BaseAdapter navAdapter;
    private RadioButton new_ink_btn;
    private RadioButton new_draw_btn;
    private IClickTitle titleLisener = null;

    private Activity activity ;

    public NoteGridFragments()
    {
        super();
    }

    /**
     * Sets the host activity and note mode before any view exists; the no-argument constructor
     * leaves activity null and the note mode at whatever the superclass sets.
     */
    public NoteGridFragments(Activity activity,int noteMode)
    {
        this.activity = activity;
        setNoteMode(noteMode);
    }

    private void checkShowGuidTv()
    {
    }

    /**
     * The list is emptied and the empty list is pushed to the adapter first, so the grid clears
     * before reloading; with bean empty, the old-data query starts from the current time and so
     * returns the first page in the new order.
     */
    public void switchMode(int sortModeParam)
    {
        this.sortMode = sortModeParam;
        bean.clear();
        bean.getNoteList().clear();
        getAdapter().setNoteList(bean);
        getAdapter().notifyDataSetChanged();
        getOldData();
    }

    View.OnClickListener btnListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            int id = v.getId();

            // On the first start (a start count of 1 or less) the grid is redrawn before the click
            // is handled.
            if (1 >= SettingUtility.getStartTimes())
            {
                getAdapter().notifyDataSetChanged();
            }

            switch (id)
            {
                // Both new buttons open the editor with no note and differ only in the path extra
                // and request code.
                case R.id.new_ink_btn:
                    turnToInkEditActivity("com.evlazo.ink.NOTE_LIST", NoteGridFragments.RESULT_NEW_INK);
                    break;
                case R.id.note_fragment_new_draw_btn:
                    turnToInkEditActivity("com.evlazo.ink.NOTE_POSITION", NoteGridFragments.RESULT_NEW_DRAW);
                    break;
                // The cast requires the host to be MainActivity; any other host throws
                // ClassCastException here.
                case R.id.showLeft:
                    ((MainActivity) getActivity()).showLeft();
                    break;
                case R.id.showRight:
                    ((MainActivity) getActivity()).showRight();
                    break;
                default:
                    break;
            }
        }
    };

    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener()
    {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id)
        {
            listViewItemClick(parent, view, position, id);
            getAdapter().notifyDataSetChanged();
        }
    };

    /**
     * The position indexes straight into bean, so the adapter must show bean in the same order.
     * The image memory cache is cleared after the editor is launched.
     */
    protected void listViewItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        NoteBean selectedNote = bean.getItem(position);
        turnToInkEditActivity(selectedNote, NoteGridFragments.RESULT_VIEW_DETAIL);
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * Sends an existing note serialized under the ACTION_NOTE key; refreshNoteChange reads the
     * result note back under the same key.
     */
    private void turnToInkEditActivity(NoteBean selectedNote, int requestCode)
    {
        Intent intent = new Intent(getActivity(), InkEditActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("com.evlazo.ink.ACTION_NOTE", selectedNote);
        intent.putExtras(bundle);
        startActivityForResult(intent, requestCode);
    }

    private void turnToInkEditActivity(String path, int requestCode)
    {
        Intent intent = new Intent(getActivity(), InkEditActivity.class);
        intent.putExtra("path", path);
        startActivityForResult(intent, requestCode);
    }

    protected void turnToNoteDetailFragmentActivity(int position)
    {

    }

    private String[] buildListNavData()
    {
        List<String> items = new ArrayList();
        String itemSortMode2 = activity.getString(R.string.sort_2);
        items.add(activity.getString(R.string.sort_1));
        items.add(itemSortMode2);
        return items.toArray(new String[0]);
    }

    @Override
    protected NoteListBean getDoInBackgroundNewData()
    {
        NoteListBean newBeen;
        // An empty list has no cursor, so the first page is loaded with the old-data queries,
        // counting back from now.
        if (0 >= bean.getSize())
        {
            long fromDate = System.currentTimeMillis();
            if (NOTE_MODE_ME == noteMode)
            {
                newBeen = NoteDBTask.getOldNoteList(fromDate, sortMode, NOTE_COUNTS);
            }else if(NOTE_MODE_OTHER == noteMode){
                newBeen = NoteDBTask.getFavOldNoteList(fromDate, sortMode, NOTE_COUNTS);//favourite
            }else{
                newBeen = NoteDBTask.getLoveOldNoteList(fromDate, sortMode, NOTE_COUNTS);//love
            }

        } else
        {
            // The newest loaded note sits at index 0. For example, in create-time order with the
            // first note created at 5000, newer notes are fetched from 5000.
            long fromDate = NoteDBTask.SORT_MODE_CREATE_TIME == sortMode ? bean.getNoteList().get(0).getCreated_date() : bean.getNoteList()
                    .get(0).getModified_date();
            if (NOTE_MODE_ME == noteMode)
            {
                newBeen = NoteDBTask.getNewNoteList(fromDate, sortMode, NOTE_COUNTS);
            }else if(NOTE_MODE_OTHER == noteMode){
                // In this mode a download is started and files are fetched before the local query,
                // so the query can see notes that just arrived.
                DownloadNotes dn = new DownloadNotes(null);
                dn.startDownload("new", "");
                SystermInit.downloadFiles(getActivity());
                newBeen = NoteDBTask.getFavNewNoteList(fromDate, sortMode, NOTE_COUNTS);
            }else{
                SystermInit.getFavNote(getActivity());
                newBeen = NoteDBTask.getLoveNewNoteList(fromDate, sortMode, NOTE_COUNTS);
            }
        }
        return newBeen;
    }

    @Override
    protected NoteListBean getDoInBackgroundOldData()
    {
        NoteListBean oldBeen;
        // Cursor for older notes: now when empty, otherwise the date of the last note. With 3
        // notes in modified-time order, note 2's modified date is used.
        long toDate = 0 >= bean.getSize() ? System.currentTimeMillis() : (NoteDBTask.SORT_MODE_CREATE_TIME == sortMode ? bean.getNoteList()
                .get(bean.getSize() - 1).getCreated_date() : bean.getNoteList().get(bean.getSize() - 1)
                .getModified_date());

        if (NOTE_MODE_ME == noteMode)
        {
            oldBeen = NoteDBTask.getOldNoteList(toDate, sortMode, NOTE_COUNTS);
        }else if(NOTE_MODE_OTHER == noteMode){
            // The download runs only for the first page, not on each further scroll back.
            if (0 >= bean.getSize()){
                DownloadNotes dn = new DownloadNotes(null);
                dn.startDownload("new", "");
            }
            oldBeen = NoteDBTask.getFavOldNoteList(toDate, sortMode, NOTE_COUNTS);//favourite
        }else{
            oldBeen = NoteDBTask.getLoveOldNoteList(toDate, sortMode, NOTE_COUNTS);//love
        }
        return oldBeen;
    }

    @Override
    protected void newNoteOnPostExecute(NoteListBean newBeen)
    {
        bean.addNewData(newBeen);
        // addNewData puts each note in front, reversing the page; the grid and its paging cursors
        // need the newest first by the sort mode's date.
        bean.sortNote(sortMode);
    }

    @Override
    protected void oldNoteOnPostExecute(NoteListBean noteListBean)
    {
        bean.addOldData(noteListBean);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        showLeft = view.findViewById(R.id.showLeft);
        showRight = view.findViewById(R.id.showRight);

        mTopTitleView = (TextView) showLeft.findViewById(R.id.top_bar_title_left);
        mTopBackView = (ImageView) showLeft.findViewById(R.id.top_bar_back_left);
        // The final else catches every mode other than the two tested, so any other value gets the
        // love header.
        if (NOTE_MODE_ME == noteMode)
        {
            mTopBackView.setBackgroundResource(R.drawable.a_top_back_img_1);
            mTopTitleView.setText(getString(R.string.select_list_bran));
        }else if(NOTE_MODE_OTHER == noteMode){
            mTopBackView.setBackgroundResource(R.drawable.a_top_back_img_5);
            mTopTitleView.setText(getString(R.string.left_favourite));
        }else{
            mTopBackView.setBackgroundResource(R.drawable.a_top_back_img_4);
            mTopTitleView.setText(getString(R.string.left_love));
        }

        new_ink_btn = (RadioButton) view.findViewById(R.id.new_ink_btn);
        new_draw_btn = (RadioButton) view.findViewById(R.id.note_fragment_new_draw_btn);
        showLeft.setOnClickListener(btnListener);
        showRight.setOnClickListener(btnListener);
        new_ink_btn.setOnClickListener(btnListener);
        new_draw_btn.setOnClickListener(btnListener);

        refresh();

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getCurrentState(savedInstanceState);
        // The database row is deleted before the note is removed from bean, because after removal
        // the same position would point at a different note. Returning true consumes the press so
        // the item click does not fire too.
        getGridView().setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
        {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
            {
                NoteDBTask.deleteNote(bean.getItem(position));
                bean.removeNote(bean.getItem(position));
                getAdapter().notifyDataSetChanged();
                return true;
            }
        });

        getGridView().setOnItemClickListener(onItemClickListener);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed editor results are ignored, so data is only read on RESULT_OK.
        if (Activity.RESULT_OK != resultCode)
        {
            return;
        } else
        {
            switch (requestCode)
            {
                case RESULT_NEW_DRAW:
                case RESULT_NEW_INK:
                    refreshNoteChange(data);
                    // After a new note is saved from the favourite or love grid, the host switches
                    // to fragment 1.
                    if(NOTE_MODE_OTHER == noteMode || NOTE_MODE_LOVE == noteMode){
                        ((MainActivity)getActivity()).selectFragment(1);
                    }
                    break;
                case RESULT_VIEW_DETAIL:
                    // only the plain note list refreshes after viewing a note
                    if (NOTE_MODE_OTHER != noteMode && NOTE_MODE_LOVE != noteMode)
                    {
                        refreshNoteChange(data);
                    }
                    break;
                default:
                    break;
            }

        }
    }

    /**
     * Nothing happens unless the editor flags the note as modified or new, and the extras bundle
     * is present.
     */
    private void refreshNoteChange(Intent data)
    {
        boolean isModifyed = data.getBooleanExtra("com.evlazo.ink.IS_MODIFY", false);
        boolean isNewInk = data.getBooleanExtra("com.evlazo.ink.IS_NEW_INK", false);
        if (isModifyed || isNewInk)
        {
            Bundle bundle = data.getExtras();
            if (null != bundle)
            {
                NoteBean resultNote = (NoteBean) bundle.getSerializable("com.evlazo.ink.ACTION_NOTE");
                // In modified-time order an edited existing note is removed, because its changed
                // date makes its old place stale and the refresh can load it again at its new
                // place. Creation-time order does not change on edit, and a new note is not in the
                // list yet.
                if(NoteDBTask.SORT_MODE_MODIFY_TIME == sortMode && ! isNewInk){
                    bean.removeNote(resultNote);
                }
                refresh();
                // Both the memory and disk image caches are cleared so thumbnails are drawn again
                // from fresh loads instead of cached images.
                getAdapter().getImageLoader().clearMemoryCache();
                getAdapter().getImageLoader().clearDiscCache();
                getAdapter().notifyDataSetChanged();
                System.gc();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Without this call onCreateOptionsMenu is never invoked for this fragment.
        setHasOptionsMenu(true);
    }

    @Override
    public void onStart()
    {
        super.onStart();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onPause()
    {
        super.onPause();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
    {
        super.onCreateOptionsMenu(menu, inflater);
        // Item ids 2 and 3 are the keys that onOptionsItemSelected switches on.
        menu.add(Menu.FIRST, 2, 0, "clear").setShortcut('5', 'z');
        menu.add(Menu.FIRST, 3, 0, "exit").setShortcut('5', 'z');
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case 2:
                // Deletes the database rows of every note currently loaded in the list, then
                // empties the list.
                NoteDBTask.deleteNotes(bean.getNoteList());
                // bean.clear runs only after deleteNotes has taken the loaded list, so each note
                // deleted from the database is one that was on screen.
                bean.clear();
                getAdapter().notifyDataSetChanged();
                break;
            case 3:
                break;
            default:
                // Ids added elsewhere fall through to the default handling, so their result comes
                // from super instead of true.
                return super.onOptionsItemSelected(item);
        }
        return true;
    }

}
