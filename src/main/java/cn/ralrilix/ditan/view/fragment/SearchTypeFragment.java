/*
 * Shows a search page: a query box and search bar open SearchDetailActivity, and below them a
 * category menu on the left sits beside a list of category entries on the right. doGetData
 * requests "searchface/index"; on a "200" response, doCompelt stores the categories and initData
 * rebuilds both the menu and the flattened itemList. The list renders itemList as title rows and
 * three-wide grid rows, plus one trailing footer. The menu and list stay in sync both ways:
 * tapping a menu label scrolls the list to that category, and scrolling moves the menu highlight.
 * lastClick, itemPosMap and isOnClickLeft hold that shared state.
 */
package cn.ralrilix.ditan.view.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.torvirex.client.activity.R;
import cn.ralrilix.ditan.activity.SearchDetailActivity;
import cn.ralrilix.ditan.bean.InputData;
import cn.ralrilix.ditan.bean.ModelBean;
import cn.ralrilix.ditan.bean.ResultData;
import cn.ralrilix.ditan.biz.DM;
import cn.ralrilix.ditan.biz.ListViewScrollListener;
import cn.ralrilix.ditan.biz.ListenerFactory;
import cn.ralrilix.ditan.biz.ViewHelper;
import cn.ralrilix.ditan.image.SmartImageView;
import cn.ralrilix.ditan.view.list.XListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SearchTypeFragment extends BaseListFragment {


    /**
     * Holds the child views of one recycled row. Title rows fill only name, grid rows fill the
     * three pictures, captions and tabs, and footer rows leave every field null.
     */
    class ViewHolder {
        private TextView info1;
        private TextView info2;
        private TextView info3;
        private SmartImageView itempic1;
        private SmartImageView itempic2;
        private SmartImageView itempic3;
        private TextView name;
        private LinearLayout tab1;
        private LinearLayout tab2;
        private LinearLayout tab3;

        ViewHolder() {
        }
    }

    private ModelAdapter adapter;
    private LinearLayout left_layout;
    private ViewHolder mHolder;
    private XListView mListView;
    private EditText sm_edit;
    private TextView tiptext;
    /**
     * Categories from the last successful response, each with a "type" label and a "list" of
     * entries holding "url" and "name".
     */
    private List<ModelBean> list = new ArrayList();
    /**
     * Rows built by initData: a title row for each category after the first, then grid rows of up
     * to three entries. Every row carries its category index in "group".
     */
    private List<ModelBean> itemList = new ArrayList();
    /**
     * Index of the left menu child that is currently highlighted.
     */
    private int lastClick = 0;
    /**
     * Set to true for 500 ms after a menu tap, so the scroll listener does not move the highlight
     * while the list jumps.
     */
    private boolean isOnClickLeft = false;
    /**
     * Maps each category index to the itemList index where that category's rows start.
     */
    private HashMap<Integer, Integer> itemPosMap = new HashMap();


    /**
     * Receives the delayed message posted by a menu tap and clears isOnClickLeft.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            isOnClickLeft = false;
            super.handleMessage(msg);
        }
    };

    /**
     * Row view type ids, which must stay below the count of 3 that getFunViewTypeCount returns.
     */
    private final int ITEM = 0;
    private final int TITLE = 1;
    private final int FOOTER = 2;


    public SearchTypeFragment(Context context) {
        super(context);
    }

    public SearchTypeFragment(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    protected void init() {
        left_layout = findView(R.id.left_layout);
        LinearLayout iconBgLayout = findView(R.id.searchlayoutbgicon);
        // The banner spans the window less 40dp, and its height is 15% of that width. For example,
        // winW 1080 at density 3 gives sw 960 and a height of 144.
        int sw = winW - ViewHelper.dipToPixels(activity, 40.0F);
        iconBgLayout.setLayoutParams(new LinearLayout.LayoutParams(sw, (int) (sw * 0.15d)));
        sm_edit = (EditText) this.findViewById(R.id.tbsearchsm_edit1);
        findView(R.id.sm_searchbtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String content = sm_edit.getText().toString().trim();
                // Only a non-blank query opens the detail page, and the box is then emptied.
                if (!TextUtils.isEmpty(content)) {
                    ViewHelper.startsActivity(activity, content, SearchDetailActivity.class);
                    sm_edit.setText("");
                }
            }
        });
        // A tap on the top bar opens the search page with no query.
        findView(R.id.searchth_toplayout).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ViewHelper.startsActivity(activity, SearchDetailActivity.class);
            }
        });
        tiptext = findView(R.id.tiptext);
        adapter = new ModelAdapter();
        mListView = findView(R.id.searchxlistview);
        // The list shows one fixed response, so pull refresh and pull load are both off.
        mListView.setPullLoadEnable(false);
        mListView.setPullRefreshEnable(false);
        mListView.setAdapter(adapter);
        // Keeps the menu highlight on the category of the first visible row, unless a menu tap is
        // in progress.
        mListView.setMyOnScrollListener(new ListViewScrollListener() {
            public void scrollPosition(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Position 0 is the list's refresh header, so the first visible row is itemList at
                // firstVisibleItem - 1; position 0 is skipped, which avoids indexing itemList at -1.
                if (itemList.size() != 0 && firstVisibleItem > 0 && !isOnClickLeft) {
                    int group = itemList.get(firstVisibleItem - 1).getInt("group");
                    // Repaints only when the category changes, not on every scroll callback.
                    if (lastClick != group) {
                        leftClickItem(group,
                            (TextView) left_layout.getChildAt(group).
                                findViewById(R.id.name), left_layout.getChildAt(group).
                                findViewById(R.id.left));
                    }
                }
            }
        });
    }


    protected int showView() {
        return R.layout.tb_searchext;
    }


    protected void doGetData(int loadType) {
        // loadType is not used; the listener routes the response to doCompelt.
        DM.process("searchface/index", new InputData(), ListenerFactory.createListener(this), activity);
    }


    public void doCompelt(final ResultData result) {
        // Only status "200" rebuilds anything. A null or failed result leaves the menu and the
        // list as they were.
        if (result != null && result.getModel("response").getString("s").equals("200")) {
            // A missing or empty categories list keeps the previous categories, but initData still
            // rebuilds the views from them.
            if (!(result.getModel("response").getList("categories") == null || result.getModel("response").getList("categories").size() == 0)) {
                list.clear();
                list = result.getModel("response").getList("categories");
            }
            initData();
        }
    }


    private void initData() {
        // The menu is rebuilt from scratch on every successful response.
        left_layout.removeAllViews();
        // 旧的菜单已移除, 高亮从新菜单的第0项开始
        lastClick = 0;
        itemList.clear();
        int menusize = list.size();
        for (int i = 0; i < menusize; i++) {
            ModelBean bean = list.get(i);
            // This is recorded before any of the category's rows are added, so it points at the
            // category's title row, or at its first grid row when i is 0. For example, if category
            // 0 has 4 entries it adds 2 rows, so category 1 maps to 2.
            itemPosMap.put(i, itemList.size());
            View leftView = drawLeftItemView(i, bean.getString("type"));
            left_layout.addView(leftView);
            // The first category gets no title row, so its grid starts at itemList index 0.
            if (i != 0) {
                ModelBean itemRootBean = new ModelBean();
                itemRootBean.setInt("group", i);
                itemRootBean.setString("type", bean.getString("type"));
                itemList.add(itemRootBean);
            }
            // split the category's entries into rows of three
            List<ModelBean> list = bean.getList("list");
            int size = list.size();
            // Rounds size / 3 up. For example, 7 entries give 7 % 3 = 1, so 2 + 1 = 3 rows holding
            // entries 0-2, 3-5 and 6, while 6 entries give 2 rows.
            int lineCount = size % 3 == 0 ? size / 3 : (size / 3) + 1;
            for (int j = 0; j < lineCount; j++) {
                ModelBean item = new ModelBean();
                // An empty type marks a grid row for getFunItemViewType.
                item.setString("type", "");
                item.setInt("group", i);
                item.set("item1", list.get(j * 3));
                // The second and third slots are set only when those entries exist, and
                // drawItemView shows a placeholder for an absent key.
                if ((j * 3) + 1 < size) {
                    item.set("item2", list.get((j * 3) + 1));
                }
                if ((j * 3) + 2 < size) {
                    item.set("item3", list.get((j * 3) + 2));
                }
                itemList.add(item);
            }
        }
        // With no categories, nothing is highlighted and the adapter is not notified.
        if (menusize != 0) {
            // Because lastClick was just reset to 0, this call clears child 0 and then highlights
            // it again.
            leftClickItem(0, (TextView) left_layout.getChildAt(0).findViewById(R.id.name), left_layout.getChildAt(0).findViewById(R.id.left));
            adapter.notifyDataSetChanged();
        }
    }


    private View drawLeftItemView(final int position, String typetxt) {
        View tem_home = inflater.inflate(R.layout.homesearch_item, left_layout, false);
        final View leftflag = tem_home.findViewById(R.id.left);
        final TextView name = (TextView) tem_home.findViewById(R.id.name);
        name.setText(typetxt);
        name.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                // The flag is raised after the highlight moves; the delayed message lowers it
                // again 500 ms later.
                leftClickItem(position, name, leftflag);
                isOnClickLeft = true;
                handler.sendEmptyMessageDelayed(0, 500);
                // The +1 skips the XListView header at position 0, the same offset that the scroll
                // listener subtracts.
                mListView.setSelection(itemPosMap.get(position) + 1);
            }
        });
        return tem_home;
    }

    /**
     * Restores the previous child to grey background, grey text and a hidden marker, then gives
     * the tapped label a white background, red text and a visible marker.
     */
    private void leftClickItem(int nowClick, TextView nametext, View leftflag) {
        // lastClick must index an existing child; initData sets it back to 0 and highlights child
        // 0 before any other call.
        View lastView = left_layout.getChildAt(lastClick);
        TextView last_name = (TextView) lastView.findViewById(R.id.name);
        last_name.setBackgroundColor(0xfff0f0f0);
        last_name.setTextColor(0xff797979);
        lastView.findViewById(R.id.left).setVisibility(View.INVISIBLE);

        nametext.setBackgroundColor(0xffffffff);
        nametext.setTextColor(0xffff6666);
        leftflag.setVisibility(View.VISIBLE);
        lastClick = nowClick;
    }


    /**
     * The last position is the footer. Rows whose type is empty are grid items, and all other rows
     * are titles.
     */
    public int getFunItemViewType(int position) {
        if (getFunCount() - 1 == position) {
            return FOOTER;
        }
        if (TextUtils.isEmpty(itemList.get(position).getString("type"))) {
            return ITEM;
        }
        return TITLE;
    }

    public int getFunViewTypeCount() {
        return 3;
    }


    protected View drawItemView(int position, View convertView, ViewGroup parent) {
        int itemType = getFunItemViewType(position);
        // Each view type is inflated once and its holder is kept in the tag. A recycled view is
        // assumed to come from a position of the same type.
        if (convertView == null) {
            mHolder = new ViewHolder();
            switch (itemType) {
                case TITLE:
                    convertView = inflater.inflate(R.layout.search_midtitleitem, parent, false);
                    mHolder.name = (TextView) convertView.findViewById(R.id.name);
                    break;
                case ITEM:
                    convertView = inflater.inflate(R.layout.colect_griditem, parent, false);
                    mHolder.itempic1 = (SmartImageView) convertView.findViewById(R.id.itempic1);
                    mHolder.itempic2 = (SmartImageView) convertView.findViewById(R.id.itempic2);
                    mHolder.itempic3 = (SmartImageView) convertView.findViewById(R.id.itempic3);
                    mHolder.info1 = (TextView) convertView.findViewById(R.id.info1);
                    mHolder.info2 = (TextView) convertView.findViewById(R.id.info2);
                    mHolder.info3 = (TextView) convertView.findViewById(R.id.info3);
                    mHolder.tab1 = (LinearLayout) convertView.findViewById(R.id.tab1);
                    mHolder.tab2 = (LinearLayout) convertView.findViewById(R.id.tab2);
                    mHolder.tab3 = (LinearLayout) convertView.findViewById(R.id.tab3);
                    break;
                case FOOTER:
                    convertView = inflater.inflate(R.layout.mynull, parent, false);
                    break;
            }
            // The footer's holder has only null fields, and they are never read, because the
            // footer case returns at once.
            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }
        switch (itemType) {
            case ITEM:
                final ModelBean bean = itemList.get(position);
                final ModelBean item1 = (ModelBean) bean.get("item1");
                mHolder.itempic1.setImageUrl(item1.getString("url"));
                mHolder.info1.setText(item1.getString("name"));
                mHolder.tab1.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View arg0) {
                        ViewHelper.startsActivity(activity, item1.getString("name"), SearchDetailActivity.class);
                    }
                });
                if (bean.get("item2") != null) {
                    final ModelBean item2 = (ModelBean) bean.get("item2");
                    mHolder.itempic2.setImageUrl(item2.getString("url"));
                    mHolder.info2.setText(item2.getString("name"));
                    mHolder.tab2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            ViewHelper.startsActivity(activity, item2.getString("name"), SearchDetailActivity.class);
                        }
                    });
                } else {
                    // An empty slot gets the placeholder image, a blank caption and a no-op
                    // listener, so a recycled row keeps neither the picture nor the click target
                    // of its previous entry.
                    mHolder.itempic2.setImageResource(R.drawable.out);
                    mHolder.info2.setText("");
                    mHolder.tab2.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                        }
                    });
                }
                if (bean.get("item3") != null) {
                    final ModelBean item3 = (ModelBean) bean.get("item3");
                    mHolder.itempic3.setImageUrl(item3.getString("url"));
                    mHolder.info3.setText(item3.getString("name"));
                    mHolder.tab3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                            ViewHelper.startsActivity(activity, item3.getString("name"), SearchDetailActivity.class);
                        }
                    });
                } else {
                    mHolder.itempic3.setImageResource(R.drawable.out);
                    mHolder.info3.setText("");
                    mHolder.tab3.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View arg0) {
                        }
                    });
                }
                return convertView;
            case TITLE:
                // Title rows show the category label that initData copied into the row.
                mHolder.name.setText(itemList.get(position).getString("type"));
                return convertView;
            default:
                return convertView;
        }
    }


    /**
     * The +1 is the footer row. The count is zero while nothing is loaded, so no lone footer
     * appears.
     */
    protected int getFunCount() {
        if (itemList.size() == 0) {
            return 0;
        }
        return itemList.size() + 1;
    }

    public void viewHide() {
    }


    /**
     * Reloads by sending the same request again.
     */
    public void refreshView() {
        doGetData(0);
    }
}
