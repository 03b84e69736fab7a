/*
 * Shows three tab fragments in one container and switches between them with the bottom radio
 * group. showTarget turns the launch intent, or a later one from onNewIntent, into a radio button
 * id. Checking that button fires the listener set in initView, which calls showTab. showTab
 * creates a fragment the first time its tab is chosen and adds it under a tag, then shows it and
 * hides the others in one transaction. After a re-creation the fragment fields are filled from
 * those tags, so restored fragments are reused rather than added a second time.
 */
package com.selvavio.andr.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.selvavio.andr.R;
import com.selvavio.andr.fragment.MainFragment;
import com.selvavio.andr.fragment.ProjectFragment;
import com.selvavio.andr.fragment.WishFragment;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;
import org.xutils.x;

/**
 * 首页：底部三个标签（首页 / 项目 / 微心愿），每个标签一个 Fragment。
 * The int extra "target_fragment" picks the tab: 0 home (LoginActivity), 1 projects
 * (ProjectDetailActivity), 3 wishes (MyWishDonateListActivity); any other value shows home.
 * Fragments are added once and then hidden/shown, so each keeps its state and gets
 * onHiddenChanged.
 */
@ContentView(R.layout.activity_main)
public class MainActivity extends BaseActivity {

    /**
     * Values of the "target_fragment" extra. No tab uses 2, so an extra of 2 falls to the default
     * branch and shows home.
     */
    public static final int TAB_MAIN = 0;
    public static final int TAB_PROJECT = 1;
    public static final int TAB_WISH = 3;

    private static final String TAG_MAIN = "main_fragment";
    private static final String TAG_PROJECT = "project_fragment";
    private static final String TAG_WISH = "wish_fragment";

    @ViewInject(R.id.main_radio_group)
    private RadioGroup mRadioGroup;

    private MainFragment mainFragment;
    private ProjectFragment projectFragment;
    private WishFragment wishFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Injection must run before initView, because initView reads mRadioGroup.
        x.view().inject(this);
        initView();
        // Runs after initView, so the checked-change listener is already set when showTarget
        // checks a button.
        showTarget(getIntent());
    }

    @Override
    protected void initView() {
        super.initView();
        // After a re-creation the fragment manager has already restored the fragments.
        FragmentManager fm = getSupportFragmentManager();
        mainFragment = (MainFragment) fm.findFragmentByTag(TAG_MAIN);
        projectFragment = (ProjectFragment) fm.findFragmentByTag(TAG_PROJECT);
        wishFragment = (WishFragment) fm.findFragmentByTag(TAG_WISH);

        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showTab(checkedId);
            }
        });
    }

    /**
     * Callers start this screen with CLEAR_TOP | SINGLE_TOP, so a running instance receives the
     * new "target_fragment" here.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Later getIntent calls then return this intent and not the one the screen was launched
        // with.
        setIntent(intent);
        showTarget(intent);
    }

    private void showTarget(Intent intent) {
        int target = intent == null ? TAB_MAIN : intent.getIntExtra("target_fragment", TAB_MAIN);
        int checkedId;
        switch (target) {
            case TAB_PROJECT:
                checkedId = R.id.project_rb;
                break;
            case TAB_WISH:
                checkedId = R.id.wish_rb;
                break;
            default:
                checkedId = R.id.main_rb;
                break;
        }
        // Checking the button that is already checked fires no change event, so the tab is shown
        // directly. For example, home is checked and a target of 0 arrives.
        if (mRadioGroup.getCheckedRadioButtonId() == checkedId) {
            showTab(checkedId);
        } else {
            // The checked-change listener shows the tab.
            mRadioGroup.check(checkedId);
        }
    }

    private void showTab(int checkedId) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        Fragment target;
        if (checkedId == R.id.project_rb) {
            // The fragment is created and added only when its tab is first chosen. Its tag is what
            // initView looks up after a re-creation.
            if (projectFragment == null) {
                projectFragment = new ProjectFragment();
                transaction.add(R.id.main_container, projectFragment, TAG_PROJECT);
            }
            target = projectFragment;
        } else if (checkedId == R.id.wish_rb) {
            if (wishFragment == null) {
                wishFragment = new WishFragment();
                transaction.add(R.id.main_container, wishFragment, TAG_WISH);
            }
            target = wishFragment;
        } else {
            if (mainFragment == null) {
                mainFragment = new MainFragment();
                transaction.add(R.id.main_container, mainFragment, TAG_MAIN);
            }
            target = mainFragment;
        }
        // Built after the branches above, so a fragment created just now is included.
        Fragment[] all = {mainFragment, projectFragment, wishFragment};
        for (Fragment fragment : all) {
            // A fragment added in this same transaction is not yet isAdded, so it is skipped here.
            // An added fragment is visible by default, so it still appears.
            if (fragment == null || !fragment.isAdded()) {
                continue;
            }
            if (fragment == target) {
                transaction.show(fragment);
            } else if (!fragment.isHidden()) {
                transaction.hide(fragment);
            }
        }
        // Allowing state loss means a tab switch that arrives after the state was saved, such as
        // one from onNewIntent, does not throw.
        transaction.commitAllowingStateLoss();
    }
}
