/*
 * Empty support Fragment subclass; adds no behaviour of its own.
 */
package com.evlazo.note.ink.ui.fragment;

import android.support.v4.app.Fragment;

public class BaseFragment extends Fragment {

}
