/*
 * Side menu showing the user's statistics above a five-row list: the name, my ink, hot, love and
 * settings. Row clicks are logged to analytics and routed through selectTag to the IChangeFragment
 * listener the host sets, and content rows also become the highlighted row in MyAdapter. Before a
 * listener is set, clicks only move the highlight.
 */
package com.evlazo.note.ink.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.evlazo.note.R;
import com.evlazo.note.ink.util.GlobalContext;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class LeftFragment extends Fragment implements AdapterView.OnItemClickListener {

    private final static String TAG = "LeftFragment";
    private List<String> data = new ArrayList<String>();
    private TextView note_count, char_count, ink_len, ink_time, star;
    private ListView mListView;
    private MyAdapter myAdapter;
    private FragmentManager mFragmentManager = null;
    private IChangeFragment iChangeFragment;

    public LeftFragment() {
    }

    public LeftFragment(FragmentManager manager) {
        this.mFragmentManager = manager;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_left, null);
        mListView = (ListView) view.findViewById(R.id.left_listview);
        note_count = (TextView) view.findViewById(R.id.note_count_tv);
        char_count = (TextView) view.findViewById(R.id.char_count_tv);
        ink_len = (TextView) view.findViewById(R.id.ink_len_tv);
        ink_time = (TextView) view.findViewById(R.id.ink_time_tv);
        star = (TextView) view.findViewById(R.id.star_tv);
        // All statistics come from the global user bean, which must be loaded before this view is
        // created.
        note_count.setText(getString(R.string.note_count) + "  " + GlobalContext.getInstance().getUserBean().getNote_count());
        // The character count shown is the sum of the ink and draw counts.
        char_count.setText(getString(R.string.char_count) + "  " + (GlobalContext.getInstance().getUserBean().getInk_num() + GlobalContext.getInstance().getUserBean().getDraw_num()));
        ink_len.setText(getString(R.string.ink_len) + "  " + GlobalContext.getInstance().getUserBean().getLength());
        star.setText(getString(R.string.star) + "  " + (GlobalContext.getInstance().getUserBean().getStar() + 5));
        // Cleared first so rebuilding the view does not append a second set of five rows.
        data.clear();
        // Row order is fixed: MyAdapter picks icons by position and selectTag treats 0 and 4
        // specially.
        data.add(GlobalContext.getInstance().getUserBean().getName());
        data.add(getResources().getString(R.string.my_ink));
        data.add(getResources().getString(R.string.hot));
        data.add(getResources().getString(R.string.love));
        data.add(getResources().getString(R.string.setting));
        myAdapter = new MyAdapter(this, data);
        mListView.setAdapter(myAdapter);
        mListView.setOnItemClickListener(this);
        // Starts with row 1 highlighted without calling the listener.
        myAdapter.setSelectPosition(1);
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        MobclickAgent.onEvent(getActivity(), "left_click", "position=" + position);
        selectTag(position);
    }

    /**
     * Rows 0 and 4 or above are actions sent to onItmeClick without moving the highlight; rows 1
     * to 3 go to changeFragment and are highlighted. For example, position 2 calls
     * changeFragment(2), then redraws with row 2 green. With no listener, every row takes the
     * highlight branch. myAdapter exists only after onCreateView has run.
     */
    public void selectTag(int position) {
        if (iChangeFragment != null && (position == 0 || position >= 4)) {
            iChangeFragment.onItmeClick(position);
        } else {
            if (iChangeFragment != null)
                iChangeFragment.changeFragment(position);
            myAdapter.setSelectPosition(position);
            myAdapter.notifyDataSetChanged();
        }
    }

    public void setChangeFragmentListener(IChangeFragment listener) {
        iChangeFragment = listener;
    }
}
