/*
 * Opens the journal screen. It registers a Glide-backed loader with BigImageViewer and puts a
 * JournalFragment in the activity_journal container. It then builds a JournalPresenter from that
 * fragment and the Detail sent under the "detail" extra, and shows HintActivity on top when the
 * "Hint" preference flag is not set.
 */
package com.solranex.refractory_of_window_magazine.JournalView;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.solranex.refractory_of_window_magazine.HintActivity;
import com.solranex.refractory_of_window_magazine.JournalView.presenter.JournalPresenter;
import com.solranex.refractory_of_window_magazine.JournalView.view.JournalFragment;
import com.solranex.refractory_of_window_magazine.R;
import com.solranex.refractory_of_window_magazine.base.BaseActivity;
import com.solranex.refractory_of_window_magazine.beans.Detail;
import com.github.piasy.biv.BigImageViewer;
import com.github.piasy.biv.loader.glide.GlideImageLoader;

public class JournalActivity extends BaseActivity {
    private SharedPreferences sp;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_journal);
        //初始化BigImageViewer
        BigImageViewer.initialize(GlideImageLoader.with(this));
        JournalFragment journalFragment= JournalFragment.newInstance("","");
        getSupportFragmentManager().beginTransaction().replace(R.id.activity_journal,journalFragment).commit();
        // The presenter gets the fragment and the serialized Detail that the caller put under
        // "detail"; no field here keeps the presenter.
        new JournalPresenter(journalFragment, (Detail) getIntent().getSerializableExtra("detail"),this);
        sp =  getSharedPreferences("Hint", 0);
        // A missing "Hint" key reads as false, so the hint screen opens on every visit until true
        // is stored under that key.
        if(!sp.getBoolean("Hint", false)){
            startActivity(new Intent(JournalActivity.this, HintActivity.class));
        }
    }
}
