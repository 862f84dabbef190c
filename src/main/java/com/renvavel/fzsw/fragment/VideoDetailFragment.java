/*
 * Shows an album's or course's chapter list and handles a tap on a chapter. onCreateView reads
 * bookId and type before initView, because initView both wires the ListView and starts the chapter
 * request that uses bookId. A reply replaces the contents of cataList in place, and since the
 * adapter holds that same list, notifyDataSetChanged is enough to redraw. A tap marks the chosen
 * chapter in every bean's play status. It then either hands the chapter to the hosting
 * XSVideoPlayActivity or opens another screen, depending on the host and on type.
 */
package com.renvavel.fzsw.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.PlayCourseActivity;
import com.renvavel.fzsw.activity.radio.XSRadioPlayActivity;
import com.renvavel.fzsw.activity.video.XSVideoPlayActivity;
import com.renvavel.fzsw.adapter.CataLogListAdapter;
import com.renvavel.fzsw.bean.CataLogBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.middleware.mvp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 节目/目录列表：专辑或课程的章节（参数 bookId、type）。
 * 点击一集：在视频播放页里切换播放这一集；音频（15、17）打开 XSRadioPlayActivity 从这一集播放；其余打开课程播放页。
 */
public class VideoDetailFragment extends BaseFragment {

    private String bookId;
    private String type;
    /**
     * Created once and never replaced, because the adapter keeps a reference to it. Its ArrayList
     * type lets it go into an Intent as a Serializable extra below.
     */
    private ArrayList<CataLogBean> cataList = new ArrayList<>();
    private CataLogListAdapter adapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_video_detail_layout, container, false);
        Bundle bundle = getArguments();
        if (bundle != null) {
            bookId = bundle.getString("bookId");
            type = bundle.getString("type");
        }
        initView(view);
        return view;
    }

    @Override
    protected void initView(View view) {
        ListView listView = (ListView) view.findViewById(R.id.lv_videoDetail);
        adapter = new CataLogListAdapter(getContext(), cataList);
        listView.setAdapter(adapter);
        // The empty view shows whenever the list has no rows, including before the first reply and
        // after a failed one.
        listView.setEmptyView(view.findViewById(R.id.tv_videoDetailEmpty));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                playEpisode(position);
            }
        });
        loadCataList();
    }

    private void loadCataList() {
        // Always asks for the first page, 20 entries from index 0, with type "0" whatever the type
        // argument is; later entries are not requested here.
        String url = String.format("http://api.example/api/listFont/bookDirectories?bookId=%s&type=%s&start=0&pageSize=20", bookId, "0");
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
                // Errors are only logged, and the list keeps its current rows.
                Log.i("info", "error=" + e.toString());
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (jsonObject.optInt("code") == 200) {
                        // Cleared only on code 200, so a failed reply keeps the old rows. With
                        // code 200 but no data array, the list ends up empty.
                        cataList.clear();
                        JSONArray data = jsonObject.optJSONArray("data");
                        if (data != null) {
                            List<CataLogBean> list = JSON.parseArray(data.toString(), CataLogBean.class);
                            if (list != null) {
                                cataList.addAll(list);
                            }
                        }
                        // Runs for every code-200 reply, even when data was missing, so an emptied
                        // list is drawn too.
                        adapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void playEpisode(int position) {
        // Marks the tapped chapter "0" and every other "1"; e.g. tapping position 2 of four
        // chapters gives 1, 1, 0, 1.
        for (int i = 0; i < cataList.size(); i++) {
            cataList.get(i).setCoursePlayStatus(i == position ? "0" : "1");
        }
        adapter.notifyDataSetChanged();
        // The host activity is checked first: inside XSVideoPlayActivity the chapter plays there
        // whatever the type. Only in other hosts does type choose between the audio player and
        // PlayCourseActivity.
        if (getActivity() instanceof XSVideoPlayActivity) {
            ((XSVideoPlayActivity) getActivity()).selectVideo(cataList.get(position), position);
        } else if ("15".equals(type) || "17".equals(type)) {
            // Hands over the full chapter list, the tapped index, isLocal true and bookId as
            // parentId, so the player gets the chapter data with the intent.
            Intent intent = new Intent(getContext(), XSRadioPlayActivity.class);
            intent.putExtra("parentId", bookId);
            intent.putExtra("position", position);
            intent.putExtra("cataList", cataList);
            intent.putExtra("isLocal", true);
            startActivity(intent);
        } else {
            // Only bookId goes to PlayCourseActivity; neither the tapped position nor the list is
            // passed.
            Intent intent = new Intent(getContext(), PlayCourseActivity.class);
            intent.putExtra("parentId", bookId);
            startActivity(intent);
        }
    }
}
