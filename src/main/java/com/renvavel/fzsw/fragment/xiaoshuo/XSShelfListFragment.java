/*
 * Shows a grid of locally stored shelf items for one category and reloads it whenever a
 * "BOOKPROGRESS" broadcast reports reading progress. newInstance stores the category string in the
 * arguments, and onCreateView reads it back before initView runs. initView registers the broadcast
 * receiver, binds the adapter to shelfList and performs the first load. Each load maps the
 * category to a type code, queries ShenJiDataManager and refills shelfList in place. onDestroyView
 * unregisters the receiver that initView registered.
 */
package com.renvavel.fzsw.fragment.xiaoshuo;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.adapter.ShelfListAdapter;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.http.OkHttpUtils;
import com.renvavel.fzsw.http.callback.StringCallback;
import com.renvavel.fzsw.views.MyGridView;
import com.renvavel.middleware.mvp.BaseFragment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;

public class XSShelfListFragment extends BaseFragment {
    private MyGridView mgvBookShelf;
    private ShelfListAdapter shelfListAdapter;
    /**
     * The same list instance is handed to ShelfListAdapter and is only cleared and refilled, never
     * reassigned, so the adapter always reads the current contents.
     */
    private List<GoodsBean> shelfList = new ArrayList<>();
    private Context mContext;
    private String mType;
    /**
     * Non-null while registered; it is set back to null after unregistering, so a second
     * onDestroyView skips the unregister call.
     */
    private BookReadProgressReceiver receiver;
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.mContext = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = View.inflate(getActivity(),R.layout.fragment_xss_shelf_layout,null);
        Bundle bundle = getArguments();
        if(bundle != null){
            // mType stays null when the fragment was built without arguments, and loadData then
            // falls back to type "500".
            mType = bundle.getString("type");
        }
        initView(view);
        return view;
    }
    public static XSShelfListFragment newInstance(String type) {
        //创建fragment的时候传入的参数
        Bundle args = new Bundle();
        args.putString("type",type);
        XSShelfListFragment fragment = new XSShelfListFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    protected void initView(View view) {
        //注册接收器
        initBookReadProgressReceiver();
        mgvBookShelf = (MyGridView) view.findViewById(R.id.mgv_bookShelf);
        shelfListAdapter = new ShelfListAdapter(getActivity(), shelfList);
        mgvBookShelf.setAdapter(shelfListAdapter);
        loadData();
    }

    /**
     * 按类型加载书架列表
     */
    private void loadData() {
        // The list is emptied first so each load replaces the previous items instead of appending
        // to them.
        shelfList.clear();
        // "书籍" maps to "500", "听书" to "503" and "视频" to "502", and any other value including null
        // keeps "500"; for example newInstance("听书") queries type "503".
        String type = "500";
        if("书籍".equals(mType)){
            type = "500";
        }else if("听书".equals(mType)){
            type = "503";
        }else if("视频".equals(mType)){
            type = "502";
        }
        ArrayList<GoodsBean> books = ShenJiDataManager.initCataBookListByCate(getActivity(),type);
        if(books != null ){
            shelfList.addAll(books);
            shelfListAdapter.notifyDataSetChanged();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消接收器
        if(receiver != null){
            // Unregistering needs the hosting activity, so if the fragment is already detached the
            // receiver is left as it is.
            if(getActivity()!= null){
                getActivity().unregisterReceiver(receiver);
                receiver = null;
            }
        }
    }

    //接收当前阅读进度广播
    private void initBookReadProgressReceiver() {
        receiver = new BookReadProgressReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Only broadcasts whose action is exactly this string reach the receiver.
        intentFilter.addAction("BOOKPROGRESS");
        if(getActivity()!= null){
            // Registration happens on each view creation, which matches the unregister in
            // onDestroyView.
            getActivity().registerReceiver(receiver,intentFilter);
        }
    }
    /**
     * ***********************************************添加图书阅读结束的时间*****************************************************
     */
    private void endReadTime(String bookId,String userId){
        // Sends a fire-and-forget GET carrying bookId and userId, and both the error and the
        // response are ignored.
        String url = String.format("http://reader-api.example/api/reader/addBookReaderEnd?bookId=%s&userId=%s",bookId,userId);
        OkHttpUtils.get().url(url).build().execute(new StringCallback() {
            @Override
            public void onError(Call call, Exception e, int id) {
            }

            @Override
            public void onResponse(String response, int id) {
            }

        });
    }
    /**
     * Declared as an inner class so onReceive can call the fragment's getActivity and loadData.
     */
    private class BookReadProgressReceiver extends BroadcastReceiver{

        @Override
        public void onReceive(Context context, Intent intent) {
            if(intent != null){
                // Both extras are read as strings, so a sender must put the progress and the
                // bookId as String values under these exact keys.
                String progress = intent.getStringExtra("PROGRESS");
                String bookId = intent.getStringExtra("bookId");
                Log.i("info","bookId=" +bookId + ",progress=="+progress);
                // Progress is saved before the reload so that the refreshed grid shows the new
                // value.
                ShenJiDataManager.updateReadProgress(getActivity(),bookId,progress);
                //更新数据列表
                loadData();
            }

        }
    }
}
