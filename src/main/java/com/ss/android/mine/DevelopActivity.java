/*
 * Developer settings screen with six switches. Each starts from a value read from AppData; on
 * toggle it sets an AppData field, writes the same value into the app_setting shared preferences
 * and returns true. Labels are set in code rather than in the layout, and all writes go through
 * EditorCompat.apply.
 */
package com.ss.android.mine;

import android.content.SharedPreferences;
import android.widget.TextView;

import com.bytedance.common.utility.compat.EditorCompat;
import com.ss.android.article.base.app.AppData;
import com.ss.android.common.ui.view.SwitchButton;
import com.ss.android.newmedia.activity.BaseTitleActivity;

public class DevelopActivity extends BaseTitleActivity {

    @Override
    public int getLayout() {
        return R.layout.develop_activity;
    }

    @Override
    public void init() {
        super.init();
        
        mTitleView.setText(R.string.setting_develop);
        
        TextView textView = (TextView)findViewById(R.id.ttengine_text);
        textView.setText("使用点播SDK（再次冷启动生效）");
        SwitchButton ttengineButton = (SwitchButton)findViewById(R.id.ttengine_switcher);
        // Starts from dismissGeoDialog() on AppData, while a toggle sets useTTEngine and the
        // use_ttengine key.
        ttengineButton.setChecked(AppData.getInstance().dismissGeoDialog());
        ttengineButton.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener() {
            @Override
            public boolean onCheckStateChange(boolean checked) {
                AppData appData = AppData.getInstance();
                // The field is set before the preference write, so the running app sees the new
                // value without rereading preferences.
                appData.useTTEngine = checked;
                // Mode 0 is Context.MODE_PRIVATE; all six switches share this app_setting file,
                // each under its own key.
                SharedPreferences.Editor editor = appData.context.getSharedPreferences("app_setting", 0).edit();
                editor.putBoolean("use_ttengine", checked);
                EditorCompat.apply(editor);
                return true;
            }
        });
        
        textView = (TextView)findViewById(R.id.ttplayer_text);
        textView.setText("使用自研播放器");
        SwitchButton ttplayerButton = (SwitchButton)findViewById(R.id.ttplayer_switcher);
        // Starts from getWebView() on AppData, while a toggle sets useTTPlayer and the
        // use_ttplayer key.
        ttplayerButton.setChecked(AppData.getInstance().getWebView());
        ttplayerButton.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener() {
            @Override
            public boolean onCheckStateChange(boolean checked) {
                AppData appData = AppData.getInstance();
                appData.useTTPlayer = checked;
                SharedPreferences.Editor editor = appData.context.getSharedPreferences("app_setting", 0).edit();
                editor.putBoolean("use_ttplayer", checked);
                EditorCompat.apply(editor);
                return true;
            }
        });
        
        textView = (TextView)findViewById(R.id.ttplayer_ip_text);
        textView.setText("点播SDK使用单独进程");
        SwitchButton ttplayerIpButton = (SwitchButton)findViewById(R.id.ttplayer_ip_switcher);
        // Starts from getActivity() on AppData, while a toggle sets ttPlayerIP and the ttplayer_ip
        // key.
        ttplayerIpButton.setChecked(AppData.getInstance().getActivity());
        ttplayerIpButton.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener() {
            @Override
            public boolean onCheckStateChange(boolean checked) {
                AppData appData = AppData.getInstance();
                appData.ttPlayerIP = checked;
                SharedPreferences.Editor editor = appData.context.getSharedPreferences("app_setting", 0).edit();
                editor.putBoolean("ttplayer_ip", checked);
                EditorCompat.apply(editor);
                return true;
            }
        });
        
        //搜索推荐词
        textView = (TextView)findViewById(R.id.search_recommend_text);
        textView.setText("是否拉取搜索推荐词");
        SwitchButton searchRecommendButton = (SwitchButton)findViewById(R.id.search_recommend_switcher);
        // This switch reads and writes the same field, searchRecommend, stored under
        // search_recommend.
        searchRecommendButton.setChecked(AppData.getInstance().searchRecommend);
        searchRecommendButton.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener(){
			@Override
			public boolean onCheckStateChange(boolean checked) {
				AppData appData = AppData.getInstance();
				appData.searchRecommend = checked;
				SharedPreferences.Editor editor = appData.context.getSharedPreferences("app_setting", 0).edit();
				editor.putBoolean("search_recommend", checked);
				EditorCompat.apply(editor);
				return true;
			}
        	
        });
        
        textView = (TextView)findViewById(R.id.search_recommend_wap_text);
        textView.setText("搜索页是否使用搜索推荐wap页");
        SwitchButton searchRecommendWapButton = (SwitchButton)findViewById(R.id.search_recommend_wap_switcher);
        // Reads and writes the boolean field searchRecommendCount, stored under
        // search_recommend_count.
        searchRecommendWapButton.setChecked(AppData.getInstance().searchRecommendCount);
        searchRecommendWapButton.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener(){
			@Override
			public boolean onCheckStateChange(boolean checked) {
				AppData appData = AppData.getInstance();
				appData.searchRecommendCount = checked;
				SharedPreferences.Editor editor = appData.context.getSharedPreferences("app_setting", 0).edit();
				editor.putBoolean("search_recommend_count", checked);
				EditorCompat.apply(editor);
				return true;
			}
        	
        });
        
        textView = (TextView)findViewById(R.id.search_recommend_text_count_text);
        textView.setText("搜索推荐词拉取数量是否为1");
        SwitchButton searchRecommendTextCountButton = (SwitchButton)findViewById(R.id.search_recommend_text_count_switcher);
        // Shows checked only when the stored count is exactly 1; any other value, such as 3 or 5,
        // shows unchecked.
        searchRecommendTextCountButton.setChecked(AppData.getInstance().searchRecommendTextCount == 1);
        searchRecommendTextCountButton.setOnCheckStateChangeListener(new SwitchButton.OnCheckStateChangeListener(){
			@Override
			public boolean onCheckStateChange(boolean checked) {
				AppData appData = AppData.getInstance();
				// On gives 1 and off gives 3, so switching a count of 5 off and back on leaves 1,
				// and no other count can be set from here.
				int count = checked ? 1 : 3;
				appData.searchRecommendTextCount = count;
				SharedPreferences.Editor editor = appData.context.getSharedPreferences("app_setting", 0).edit();
				// Stored with putInt, while the other five switches store booleans.
				editor.putInt("search_recommend_text_count", count);
				EditorCompat.apply(editor);
				return true;
			}
        	
        });
    }
}
