/*
 * Shows the shelf screen: a row of up to four recently read items and a grid of shelf items
 * filtered by one of three category tabs. initView binds the views, builds the tabs and loads the
 * first category. onResume scrolls to the top, refills the recent-read row from
 * ShenJiDataManager.getAllYuedu and reloads the selected category. Category loads go through
 * loadData, which refills the list the grid adapter shares and then notifies it; taps on the
 * header icons and on the four recent-read slots are routed through onClick.
 */
package com.renvavel.fzsw.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.NestedScrollView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renvavel.fzsw.R;
import com.renvavel.fzsw.activity.DownloadBookActivity;
import com.renvavel.fzsw.activity.search.SearchShelfByCateActivity;
import com.renvavel.fzsw.adapter.ShelfListAdapter;
import com.renvavel.fzsw.bean.GoodsBean;
import com.renvavel.fzsw.db.ShenJiDataManager;
import com.renvavel.fzsw.util.ReadBookUtil;
import com.renvavel.fzsw.views.MyGridView;
import com.bumptech.glide.Glide;
import com.wxx.autollayoutibrary.autolayout.AutoRelativeLayout;

import java.util.ArrayList;
import java.util.List;

public class BookShelvesFragment extends Fragment implements View.OnClickListener {

    private View bsBgMask;
    /**
     * Visible at start; loadBook hides it once at least one read record exists, and shows
     * rlBookLast, which initView hid, in its place.
     */
    private RelativeLayout bsHeaderGroup;
    private NestedScrollView nsvView;
    private RelativeLayout rlBookLast;
    private View rlReadRecord1;
    private ImageView ivReadRecord1, ivBookTypeFlag1;
    private View rlReadRecord2;
    private ImageView ivReadRecord2, ivBookTypeFlag2;
    private View rlReadRecord3;
    private ImageView ivReadRecord3, ivBookTypeFlag3;
    private View rlReadRecord4;
    private ImageView ivReadRecord4, ivBookTypeFlag4;
    private MyGridView mgvBookShelf;
    private ShelfListAdapter shelfListAdapter;
    /**
     * The same instance is handed to ShelfListAdapter, so loadData clears and refills it in place
     * instead of reassigning it; a new list would leave the adapter showing the old one.
     */
    private List<GoodsBean> shelfList = new ArrayList<>();

    private TabLayout tabShelfCate;
    /**
     * Indexed by tab position in the tab loop, so its order must match the tab titles, with one
     * entry for each title.
     */
    private int[] iconImg = {
            R.drawable.shelf_book_selector,
            R.drawable.shelf_radio_selector,
            R.drawable.shelf_video_selector
    };

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_bookshelf, null);
        initView(view);
        return view;
    }

    protected void initView(View view) {
        bsBgMask = view.findViewById(R.id.bs_bg_mask);
        bsHeaderGroup = (RelativeLayout) view.findViewById(R.id.bs_header_group);
        bsBgMask.setVisibility(View.VISIBLE);
        bsHeaderGroup.setVisibility(View.VISIBLE);

        nsvView = (NestedScrollView) view.findViewById(R.id.nsv_view);
        rlBookLast = (RelativeLayout) view.findViewById(R.id.rl_bookLast);
        rlBookLast.setVisibility(View.GONE);
        rlReadRecord1 = view.findViewById(R.id.rl_read_record1);
        // Every slot reuses the child ids iv_read_record and iv_book_type_flag, so these lookups
        // run on the slot view, not the whole layout, to get each slot's own images.
        ivReadRecord1 = (ImageView) rlReadRecord1.findViewById(R.id.iv_read_record);
        ivBookTypeFlag1 = (ImageView) rlReadRecord1.findViewById(R.id.iv_book_type_flag);
        rlReadRecord2 = view.findViewById(R.id.rl_read_record2);
        ivReadRecord2 = (ImageView) rlReadRecord2.findViewById(R.id.iv_read_record);
        ivBookTypeFlag2 = (ImageView) rlReadRecord2.findViewById(R.id.iv_book_type_flag);
        rlReadRecord3 = view.findViewById(R.id.rl_read_record3);
        ivReadRecord3 = (ImageView) rlReadRecord3.findViewById(R.id.iv_read_record);
        ivBookTypeFlag3 = (ImageView) rlReadRecord3.findViewById(R.id.iv_book_type_flag);
        rlReadRecord4 = view.findViewById(R.id.rl_read_record4);
        ivReadRecord4 = (ImageView) rlReadRecord4.findViewById(R.id.iv_read_record);
        ivBookTypeFlag4 = (ImageView) rlReadRecord4.findViewById(R.id.iv_book_type_flag);
        mgvBookShelf = (MyGridView) view.findViewById(R.id.mgv_bookShelf);
        // Created before the tabs are built because loading the first tab below calls
        // notifyDataSetChanged on this adapter.
        shelfListAdapter = new ShelfListAdapter(getActivity(), shelfList);
        mgvBookShelf.setAdapter(shelfListAdapter);
        rlReadRecord1.setOnClickListener(this);
        rlReadRecord2.setOnClickListener(this);
        rlReadRecord3.setOnClickListener(this);
        rlReadRecord4.setOnClickListener(this);

        ImageView imgShelfSearch = (ImageView) view.findViewById(R.id.img_shelfSearch);
        ImageView imgShelfAdd = (ImageView) view.findViewById(R.id.img_shelfAdd);
        ImageView imgShelfDown = (ImageView) view.findViewById(R.id.img_shelfDown);
        imgShelfSearch.setOnClickListener(this);
        imgShelfAdd.setOnClickListener(this);
        imgShelfDown.setOnClickListener(this);

        tabShelfCate = (TabLayout) view.findViewById(R.id.tab_shelfCate);
        List<String> tabTitle = new ArrayList<>();
        tabTitle.add("书籍");
        tabTitle.add("听书");
        tabTitle.add("视频");

        tabShelfCate.setTabGravity(Gravity.CENTER);
        for (int i = 0; i < tabTitle.size(); i++) {
            TabLayout.Tab tab = tabShelfCate.newTab();
            View itemCateView = LayoutInflater.from(getActivity()).inflate(R.layout.item_shelf_cate_layout, null);
            ImageView img_shelfCate = (ImageView) itemCateView.findViewById(R.id.img_shelfCate);
            TextView tv_shelfCateName = (TextView) itemCateView.findViewById(R.id.tv_shelfCateName);
            img_shelfCate.setImageResource(iconImg[i]);
            tv_shelfCateName.setText(tabTitle.get(i));
            tab.setCustomView(itemCateView);
            // Marks the first icon selected to match the first tab, which TabLayout selects when
            // it is added.
            if (i == 0)
                img_shelfCate.setSelected(true);

            // The custom view is what gets drawn, but the tab text is still set because the
            // selection listener and onResume read it back to choose the category.
            tab.setText(tabTitle.get(i));
            tabShelfCate.addTab(tab);
            // The first tab is already selected when it is added, and the listener is registered
            // only after the loop, so this call is what fills the grid at first.
            if (i == 0) {
                loadData(tabTitle.get(0));
            }
        }

        tabShelfCate.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A tab with no text, or with empty text, is ignored, and the grid keeps its
                // current items.
                if (tab.getText() != null) {
                    String tabCate = tab.getText().toString();
                    if (!TextUtils.isEmpty(tabCate))
                        loadData(tabCate);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        nsvView.scrollTo(0, 0);
        loadBook();
        // Reloads the selected tab's category on every resume. On first show this repeats the load
        // done in initView.
        loadData(tabShelfCate.getTabAt(tabShelfCate.getSelectedTabPosition()).getText().toString());
    }

    /**
     * Builds the same icon-and-name view that the tab loop builds inline, taking the icon from
     * iconImg by position; the position must lie within iconImg.
     */
    private View getTabView(int currentPosition, String name) {
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.item_shelf_cate_layout, null);
        ImageView img_shelfCate = (ImageView) view.findViewById(R.id.img_shelfCate);
        TextView tv_shelfCateName = (TextView) view.findViewById(R.id.tv_shelfCateName);
        img_shelfCate.setImageResource(iconImg[currentPosition]);
        tv_shelfCateName.setText(name);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Two switches on the same id: the first covers the header icons, where the add icon has
        // no action, and the second covers the recent-read slots; an id matches at most one of
        // them.
        switch (v.getId()) {
            case R.id.img_shelfSearch:
                SearchShelfByCateActivity.start(getActivity());
                break;
            case R.id.img_shelfAdd:
                break;
            case R.id.img_shelfDown:
                DownloadBookActivity.start(getActivity());
                break;
        }
        switch (v.getId()) {
            // read1 to read4 stay null until loadBook fills the matching slot, so taps on an
            // unfilled slot do nothing.
            case R.id.rl_read_record1:
                if (read1 != null)
                    ReadBookUtil.read(getActivity(), read1);
                break;
            case R.id.rl_read_record2:
                if (read2 != null)
                    ReadBookUtil.read(getActivity(), read2);
                break;
            case R.id.rl_read_record3:
                if (read3 != null)
                    ReadBookUtil.read(getActivity(), read3);
                break;
            case R.id.rl_read_record4:
                if (read4 != null)
                    ReadBookUtil.read(getActivity(), read4);
                break;
        }
    }

    /**
     * Books behind slots 1 to 4, taken from indexes 0 to 3 of getAllYuedu in loadBook and opened
     * from onClick.
     */
    private GoodsBean read1, read2, read3, read4;

    private void loadBook() {
        List<GoodsBean> data_yuedus = ShenJiDataManager.getAllYuedu(getActivity());
        // A null or empty result changes nothing. Otherwise each nested size check fills one more
        // slot: with two records, slots 1 and 2 get the first two books, covers and type flags,
        // and slots 3 and 4 are left as they were.
        if (data_yuedus != null && data_yuedus.size() > 0) {
            bsHeaderGroup.setVisibility(View.GONE);
            rlBookLast.setVisibility(View.VISIBLE);
            rlReadRecord1.setVisibility(View.VISIBLE);
            read1 = data_yuedus.get(0);
            // Glide shows the default book image until the cover URL loads; setCoverSize then
            // sizes the image view by book type.
            Glide.with(getActivity()).load(data_yuedus.get(0).getCoverImg()).placeholder(R.mipmap.icon_re_book_default).into(ivReadRecord1);
            String type1 = data_yuedus.get(0).getBookType();
            setCoverSize(ivReadRecord1, type1, ivBookTypeFlag1);
            if (data_yuedus.size() > 1) {
                rlReadRecord2.setVisibility(View.VISIBLE);
                read2 = data_yuedus.get(1);
                Glide.with(getActivity()).load(data_yuedus.get(1).getCoverImg()).placeholder(R.mipmap.icon_re_book_default).into(ivReadRecord2);
                String type2 = data_yuedus.get(1).getBookType();
                setCoverSize(ivReadRecord2, type2, ivBookTypeFlag2);
                if (data_yuedus.size() > 2) {
                    rlReadRecord3.setVisibility(View.VISIBLE);
                    read3 = data_yuedus.get(2);
                    Glide.with(getActivity()).load(data_yuedus.get(2).getCoverImg()).placeholder(R.mipmap.icon_re_book_default).into(ivReadRecord3);
                    String type3 = data_yuedus.get(2).getBookType();
                    setCoverSize(ivReadRecord3, type3, ivBookTypeFlag3);
                    if (data_yuedus.size() > 3) {
                        rlReadRecord4.setVisibility(View.VISIBLE);
                        read4 = data_yuedus.get(3);
                        Glide.with(getActivity()).load(data_yuedus.get(3).getCoverImg()).placeholder(R.mipmap.icon_re_book_default).into(ivReadRecord4);
                        String type4 = data_yuedus.get(3).getBookType();
                        setCoverSize(ivReadRecord4, type4, ivBookTypeFlag4);
                    }
                }
            }
        }
    }

    /**
     * Maps the tab title to a parent category id and reloads the grid from ShenJiDataManager. For
     * example, "听书" gives "503", and an unknown title keeps the default "500", the same as "书籍".
     */
    private void loadData(String cate) {
        shelfList.clear();
        String parentId = "500";//加载父分类id数据
        if ("书籍".equals(cate)) {
            parentId = "500";
        } else if ("听书".equals(cate)) {
            parentId = "503";
        } else if ("视频".equals(cate)) {
            parentId = "502";
        }
        ArrayList<GoodsBean> beanArrayList = ShenJiDataManager.initCataBookListByCate(getActivity(), parentId);
        // A null result leaves the list empty, since it was cleared at the start.
        if (beanArrayList != null) {
            shelfList.addAll(beanArrayList);
        }
        // Notified even when nothing was added, so the grid drops the previous category's items.
        shelfListAdapter.notifyDataSetChanged();
    }

    /**
     * Sizes a cover and its type badge. Types "15" and "17" get a square cover, with width and
     * height both from book_detail_book_width_xs, and the audio flag; "14" gets the same square
     * with the video flag. Any other type, null included, gets the book width and height and an
     * invisible flag that still holds its space.
     */
    private void setCoverSize(ImageView imgCover, String bookType, ImageView imgFlag) {
        // The cast requires the cover's parent to be an AutoRelativeLayout; otherwise a
        // ClassCastException is thrown.
        AutoRelativeLayout.LayoutParams lp = (AutoRelativeLayout.LayoutParams) imgCover.getLayoutParams();
        // With no context, as when the fragment is detached, the cover and flag are left
        // unchanged.
        if (getContext() != null) {
            if ("15".equals(bookType) || "17".equals(bookType)) {
                lp.width = (int) getContext().getResources().getDimension(R.dimen.book_detail_book_width_xs);
                lp.height = (int) getContext().getResources().getDimension(R.dimen.book_detail_book_width_xs);
                imgCover.setLayoutParams(lp);
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.mipmap.book_flag_audio);
            } else if ("14".equals(bookType)) {
                lp.width = (int) getContext().getResources().getDimension(R.dimen.book_detail_book_width_xs);
                lp.height = (int) getContext().getResources().getDimension(R.dimen.book_detail_book_width_xs);
                imgCover.setLayoutParams(lp);
                imgFlag.setVisibility(View.VISIBLE);
                imgFlag.setImageResource(R.mipmap.book_flag_video);
            } else {
                lp.width = (int) getContext().getResources().getDimension(R.dimen.book_detail_book_width);
                lp.height = (int) getContext().getResources().getDimension(R.dimen.book_detail_book_height);
                imgCover.setLayoutParams(lp);
                imgFlag.setVisibility(View.INVISIBLE);
            }
        }
    }

}
