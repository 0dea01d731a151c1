package com.evlazo.note.ink.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evlazo.note.R;
import com.evlazo.note.init.DebugDialogFactory;
import com.evlazo.note.init.LoginDialogFactory;
import com.evlazo.note.init.SystermInit;
import com.evlazo.note.ink.service.MyService;
import com.evlazo.note.ink.setting.SettingActivity;
import com.evlazo.note.ink.ui.fragment.AbstractNoteGridFragment;
import com.evlazo.note.ink.ui.fragment.IChangeFragment;
import com.evlazo.note.ink.ui.fragment.LeftFragment;
import com.evlazo.note.ink.ui.fragment.NoteGridFragments;

/**
 * The main screen: a note grid with the left menu and the right sort panel over it. On its first
 * creation it runs the guide (first start only), starts MyService and asks for a name when
 * SystermInit.checkLogin says so.
 */
public class MainActivity extends FragmentActivity implements IChangeFragment {

	/** Options menu item that opens the debug password dialog. */
	private static final int MENU_DEBUG = 1;

	private LeftFragment leftFragment;
	private View leftFrame;
	private ListView rightList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		leftFrame = findViewById(R.id.main_left_frame);
		rightList = (ListView) findViewById(R.id.main_right_list);
		rightList.setAdapter(new ArrayAdapter<String>(this, R.layout.main_right_item,
				new String[] { getString(R.string.sort_1), getString(R.string.sort_2) }));
		rightList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Row 0 sorts by created date (sort mode 0), row 1 by modified date (mode 1).
				Fragment content = getSupportFragmentManager().findFragmentById(R.id.main_center_frame);
				if (content instanceof NoteGridFragments) {
					((NoteGridFragments) content).switchMode(position);
				}
				showRight();
			}
		});

		FragmentManager manager = getSupportFragmentManager();
		if (savedInstanceState == null) {
			leftFragment = new LeftFragment(manager);
			manager.beginTransaction()
					.replace(R.id.main_left_frame, leftFragment)
					.replace(R.id.main_center_frame,
							new NoteGridFragments(this, AbstractNoteGridFragment.NOTE_MODE_ME))
					.commit();

			SystermInit.initGuide(this);
			startService(new Intent(this, MyService.class));
			SystermInit.checkLogin(this);
		} else {
			leftFragment = (LeftFragment) manager.findFragmentById(R.id.main_left_frame);
		}
		leftFragment.setChangeFragmentListener(this);
	}

	/**
	 * Back on the main screen (after the guide, the editor or the settings), the grid asks for the
	 * notes added meanwhile, such as the guide notes MyService writes on the first start.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		Fragment content = getSupportFragmentManager().findFragmentById(R.id.main_center_frame);
		if (content instanceof NoteGridFragments) {
			((NoteGridFragments) content).refresh();
		}
	}

	/** Opens the left menu, or closes it when open. */
	public void showLeft() {
		if (rightList.getVisibility() == View.VISIBLE) {
			hide(rightList, R.anim.righthidden_anim);
		}
		if (leftFrame.getVisibility() == View.VISIBLE) {
			hide(leftFrame, R.anim.lefthidden_anim);
		} else {
			show(leftFrame, R.anim.leftshow_anim);
		}
	}

	/** Opens the right sort panel, or closes it when open. */
	public void showRight() {
		if (leftFrame.getVisibility() == View.VISIBLE) {
			hide(leftFrame, R.anim.lefthidden_anim);
		}
		if (rightList.getVisibility() == View.VISIBLE) {
			hide(rightList, R.anim.righthidden_anim);
		} else {
			show(rightList, R.anim.rightshow_anim);
		}
	}

	private void show(View panel, int anim) {
		panel.setVisibility(View.VISIBLE);
		panel.startAnimation(AnimationUtils.loadAnimation(this, anim));
	}

	private void hide(View panel, int anim) {
		panel.startAnimation(AnimationUtils.loadAnimation(this, anim));
		panel.setVisibility(View.GONE);
	}

	/**
	 * Selects a row of the left menu as a tap would; 1 is "my ink".
	 */
	public void selectFragment(int leftPosition) {
		leftFragment.selectTag(leftPosition);
	}

	/**
	 * Rows 1-3 of the left menu (my ink, hot, love) show a grid of note mode row - 1.
	 */
	@Override
	public void changeFragment(int position) {
		if (position >= 1 && position <= 3) {
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.main_center_frame, new NoteGridFragments(this, position - 1))
					.commit();
		}
		if (leftFrame.getVisibility() == View.VISIBLE) {
			hide(leftFrame, R.anim.lefthidden_anim);
		}
	}

	/**
	 * Row 0 (the user name) opens the name dialog, row 4 the settings.
	 */
	@Override
	public void onItmeClick(int position) {
		if (position == 0) {
			new LoginDialogFactory().createLoginDialog(this).show();
		} else if (position == 4) {
			startActivity(new Intent(this, SettingActivity.class));
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(Menu.NONE, MENU_DEBUG, 0, R.string.main_menu_debug);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_DEBUG) {
			new DebugDialogFactory().createDebugDialog(this).show();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	// onActivityResult is FragmentActivity's: it hands a result to the grid fragment that asked
	// for it (NoteGridFragments refreshes there).
}
