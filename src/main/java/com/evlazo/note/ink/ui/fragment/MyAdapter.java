/*
 * List adapter for LeftFragment's menu that builds each row from one layout, picks its icon by
 * position and highlights the selected row. It holds the fragment's own data list, so list changes
 * appear after notifyDataSetChanged.
 */
package com.evlazo.note.ink.ui.fragment;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlazo.note.R;

import java.util.List;

class MyAdapter extends BaseAdapter {
    private List<String> data;
    private int selectPosition;
    final LeftFragment owner;

    MyAdapter(LeftFragment fragment, List<String> data) {
        super();
        owner = fragment;
        this.data = data;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        // A fresh view is inflated on every call, ignoring convertView, so a green background from
        // a recycled row never carries over to another row.
        view = LayoutInflater.from(owner.getActivity()).inflate(R.layout.list_left_item, null);
        TextView tv = (TextView) view.findViewById(R.id.text);
        tv.setText(data.get(position));
        ImageView iv = (ImageView) view.findViewById(R.id.image);
        // Icons assume the five rows in LeftFragment's order; positions above 4 get no icon.
        switch (position) {
            case 0:
                iv.setBackgroundResource(R.drawable.dadaimeko);
                break;
            case 1:
                iv.setBackgroundResource(R.drawable.myink);
                break;
            case 2:
                iv.setBackgroundResource(R.drawable.hot);
                break;
            case 3:
                iv.setBackgroundResource(R.drawable.love);
                break;
            case 4:
                iv.setBackgroundResource(R.drawable.set);
                break;
        }
        //设置选中项
        if (position == selectPosition && position != 0 && position != 4) {
            view.setBackgroundResource(R.drawable.listview_select_green);
            tv.setSelected(true);
        }
        return view;
    }

    /**
     * Only stores the index; the caller must call notifyDataSetChanged for the change to show.
     */
    public void setSelectPosition(int selectPosition) {
        this.selectPosition = selectPosition;
    }

}
