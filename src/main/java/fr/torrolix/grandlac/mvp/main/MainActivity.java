/*
 * Main activity that pairs MainActivityView with a new MainActivityPresenter over the shared base
 * layout. On each new intent, it opens the documents menu entry if a document push key is pending.
 */
package fr.torrolix.grandlac.mvp.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.helper.ApplicationLifeParams;
import fr.torrolix.grandlac.mvp.base.activity.BaseActivity;
import fr.torrolix.grandlac.push.RemoteMessageKey;

public class MainActivity extends BaseActivity<MainActivityView, MainActivityPresenter> implements MainActivityView {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The pending key is reset to NONE before the documents item opens, so the same push is
        // not handled again on a later intent.
        if(ApplicationLifeParams.getRemoteMessageKey() == RemoteMessageKey.DOCUMENT) {
            ApplicationLifeParams.setRemoteMessageKey(RemoteMessageKey.NONE);
            openSelectMenuItem(NavigationDrawerItem.MENU_DOCUMENTS);
        }
    }

    @NonNull
    @Override
    public MainActivityPresenter createPresenter() {
        return new MainActivityPresenter();
    }

    @Override
    protected int getLayoutRessource() {
        return R.layout.activity_base;
    }
}
