/*
 * Builds a two-pane category browser, with top-level categories in a list on the left and the
 * chosen category's subcategories in a grid on the right. loadData fetches the top-level
 * categories, selects the one named by leftName and calls loadSecondCate, which fetches its
 * subcategories, fills the grid and shows a book count above it. Tapping a left entry or calling
 * clickLeft moves the selection and reloads the grid; tapping a grid cell opens
 * CategoryFilterActivity for that subcategory. Views, lists, adapters and the chosen name are
 * static fields, so every instance shares them, and they refer to the views set up by the most
 * recent initView call.
 */
package com.renvavel.fzsw.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.category.CategoryFilterActivity;
import com.renvavel.fzsw.adapter.CateNovelFRightAdapter;
import com.renvavel.fzsw.adapter.CateNovelLeftAdapter;
import com.renvavel.fzsw.app.App;
import com.renvavel.fzsw.bean.CateBean;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.views.MyGridView;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateNovelFirstFragment extends Fragment{

    private static MyGridView mGVCateList;
    private static Context mContext;
    /**
     * Both lists back the adapters and are cleared and refilled in place; because they are static
     * they keep their contents when onCreateView wraps them in new adapters.
     */
    private static List<CateBean> cateBeanList = new ArrayList<>();
    private static List<CateBean> secondCateList = new ArrayList<>();
    private static TextView tvCateNum;
    private static CateNovelLeftAdapter cateNovelLeftAdapter;
    private static CateNovelFRightAdapter cateNovelFRightAdapter;
    private static ListView lvCateList;
    /**
     * Name of the category to preselect when the top-level list arrives; it keeps the last value
     * passed to clickLeft across instances.
     */
    private static String leftName = "女生";


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept because initView builds both adapters with mContext and the grid click passes it on
        // to CategoryFilterActivity.
        mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_cate_novel_first_layout, null);
        initView(v);
        // Runs after initView because its callback notifies the left adapter that initView
        // creates.
        loadData();
        return v;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView(View v) {
        ImageView imgNewsBack = (ImageView) v.findViewById(R.id.img_titleBack);
        TextView tvTitle = (TextView) v.findViewById(R.id.tv_title);
        imgNewsBack.setVisibility(View.GONE);
        tvTitle.setText("分类");

        lvCateList = (ListView) v.findViewById(R.id.lv_cateList);
        cateNovelLeftAdapter = new CateNovelLeftAdapter(mContext, cateBeanList);
        lvCateList.setAdapter(cateNovelLeftAdapter);
        lvCateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Clearing every flag before setting the tapped one leaves exactly one entry
                // marked as selected.
                for (int i = 0; i < cateBeanList.size(); i++) {
                    cateBeanList.get(i).setSelected(false);
                }
                cateBeanList.get(position).setSelected(true);
                cateNovelLeftAdapter.notifyDataSetChanged();
                loadSecondCate(cateBeanList.get(position).getResourceType());
            }
        });

        tvCateNum = (TextView) v.findViewById(R.id.tv_cateNum);
        mGVCateList = (MyGridView) v.findViewById(R.id.mGV_cateList);
        cateNovelFRightAdapter = new CateNovelFRightAdapter(mContext, secondCateList);
        mGVCateList.setAdapter(cateNovelFRightAdapter);
        mGVCateList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the filter screen for the subcategory bean at the tapped position.
                CategoryFilterActivity.start(mContext, secondCateList.get(position));
            }
        });
    }

    /**
     * Selects the entry named type: its index goes to App.getInstance().catPosition (the caller's
     * value stays when no entry has that name). A value of -1 leaves every flag cleared. Before the
     * categories arrive, loadData preselects that name.
     */
    public void clickLeft(String type){
        leftName = type;
        for (int i = 0; i < cateBeanList.size(); i++) {
            cateBeanList.get(i).setSelected(false);
            if (type != null && type.equals(cateBeanList.get(i).getResourceName())) App.getInstance().catPosition = i;
        }
        // Comparing with the current size keeps an index taken from an earlier, longer list from
        // reaching past the end of this one.
        if (App.getInstance().catPosition != -1 && App.getInstance().catPosition < cateBeanList.size()) {
            cateBeanList.get(App.getInstance().catPosition).setSelected(true);
            cateNovelLeftAdapter.notifyDataSetChanged();
            loadSecondCate(cateBeanList.get(App.getInstance().catPosition).getResourceType());
        }
    }

    private void loadData() {
        String url = "http://novel-api.example/app/appIndex/booksCatagorys";
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {

            // A failed request leaves the left list unchanged.
            @Override
            public void onError(Call call, Exception e, int id) {

            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    Log.i("info", "CategoryFirst_URL=" + response);
                    JSONObject jb = new JSONObject(response);
                    int code = jb.optInt("code");
                    if (code == 200) {
                        // The list is cleared only on code 200, so a reply with any other code
                        // keeps the earlier categories.
                        cateBeanList.clear();
                        JSONArray array = jb.optJSONArray("data");
                        if (array != null && array.length() > 0) {
                            // Only the first element of data is read, and its resourceList holds
                            // the top-level categories.
                            JSONObject object = array.optJSONObject(0);
                            JSONArray resourceList = object.optJSONArray("resourceList");
                            List<CateBean> mCategoryBean =
                                    JSON.parseArray(resourceList.toString(), CateBean.class);
                            if (mCategoryBean != null && mCategoryBean.size() > 0) {
                                cateBeanList.addAll(mCategoryBean);
                            }
                        }
                        cateNovelLeftAdapter.notifyDataSetChanged();
                        // Preselect the category named by clickLeft ("女生" by default) and load
                        // its subcategories
                        if (cateBeanList != null && cateBeanList.size() > 0) {
                            for (int i = 0; i < cateBeanList.size(); i++) {
                                String catName = cateBeanList.get(i).getResourceName();
                                // Every entry whose name equals leftName is marked and starts its
                                // own subcategory request; when no entry matches, nothing is
                                // selected and the grid keeps what it had.
                                if (leftName != null && leftName.equals(catName)) {
                                    cateBeanList.get(i).setSelected(true);
                                    cateNovelLeftAdapter.notifyDataSetChanged();
                                    loadSecondCate(cateBeanList.get(i).getResourceType());
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Static so that the left-list handlers and clickLeft can call it; it writes to the static
     * grid list, adapter and count view. Replies are applied in the order they arrive, so after
     * two quick selections the grid shows whichever reply came last.
     */
    private static void loadSecondCate(String type) {
        String cateUrl =
                String.format("http://novel-api.example/app/appIndex/booksCatagory?resourceType=%s&parentId=0", type);
        Log.i("info", "cateUrl===" + cateUrl);
        OkHttpUtils.get().url(cateUrl).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
                try {
                    JSONObject jb = new JSONObject(response);
                    int code = jb.optInt("code");
                    if (code == 200) {
                        secondCateList.clear();
                        // Example: a reply with count 120 and dayCount 5 shows 共120册，本周新增5册 with
                        // both numbers in #FF8800; a missing field shows as 0, which is what
                        // optInt returns for it.
                        String totalHtml = "共<font color='#FF8800'>" + jb.optInt("count") + "</font>册，本周新增"
                                + "<font color='#FF8800'>" + jb.optInt("dayCount") + "</font>册";
                        tvCateNum.setText(Html.fromHtml(totalHtml));

                        JSONArray array = jb.optJSONArray("data");
                        List<CateBean> mSecondCate =
                                array == null ? null : JSON.parseArray(array.toString(), CateBean.class);
                        if (mSecondCate != null && mSecondCate.size() > 0) {
                            secondCateList.addAll(mSecondCate);
                        }
                        cateNovelFRightAdapter.notifyDataSetChanged();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
