/*
 * Shows two horizontally scrolled pages, one listing apps for the ad slot passed in as the "place"
 * extra and one listing app categories, each with a loading panel until its data arrives. onCreate
 * starts the app list load, and the category list loads only when a page scroll finishes or the
 * category title is tapped. Each load first compares the slot's stored success time with today's
 * "yyyy/MM/dd" string: if they match, saved data is reused through AppListParser, and if not, a
 * background task fetches fresh data. Every outcome becomes a message to the main-thread handler,
 * which hides the loading panel and attaches an adapter, or shows failure text. Two in-progress
 * flags stop taps and scrolls from starting duplicate fetches, and package and download events
 * refresh the app list.
 */
package com.dradenix.mjweather.olympic.recommend;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.UrlUtil;
import com.dradenix.mjweather.olympic.util.stats.AdUtil;
import com.dradenix.server.api.MjServerApiImpl;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.xmlpull.v1.XmlPullParser;

/**
 * <li>1.使用tab界面切换，左侧为热门推荐界面，右侧为分类界面；
 * <li>2.使用两个listview，一个显示当前来源的热门应用，一个显示所有的分类；
 */
public class RecommendTabActivity extends Activity implements View.OnClickListener,
        PackageInfoReceiver.IPackageInfoAction {
    /**
     * Set in onCreate and cleared in onDestroy only while it still points at that activity, so an
     * older instance being destroyed cannot clear a newer one.
     */
    public static RecommendTabActivity instance = null;

    private static final String TAG = "RecommendTabActivity";

    private LinearLayout hotLoading;
    private ProgressBar hotLoadingBar;
    private TextView hotLoadingDesc;
    private LinearLayout classifyLoading;
    private ProgressBar classifyLoadingBar;
    private TextView classifyLoadingDesc;

    /**
     * Message codes the handler switches on, a success and a failure code for each of the two
     * lists.
     */
    private static final int LOAD_HOT_SUCCESS = 1;
    private static final int LOAD_HOT_FAILURE = 2;
    private static final int LOAD_CLASSIFY_SUCCESS = 3;
    private static final int LOAD_CLASSIFY_FAILURE = 4;

    private AppListAsyncTask appListAsyncTask;

    // 标记位，标注当前的两种操作是否在进行中
    private boolean isClassifyGoingOn = false;
    /**
     * True only while AppListAsyncTask runs; the cached-data path sends its message at once and
     * never sets it, and onClick skips loadHotData while it is true.
     */
    private boolean isHotGoingOn = false;

    private ArrayList<SoftWare> hotSofts;
    /**
     * Static, so categories loaded by one instance are reused by later ones; once non-null,
     * loadClassifyData never fetches again and only builds a missing adapter. The click listener
     * indexes it by list position.
     */
    public static ArrayList<Classify> classifys = null;

    private SoftWareListAdapter hotAdapter;
    private BaseAdapter classifyAdapter;

    private boolean isHotSuccess;
    private boolean isClassifySuccess;
    /**
     * Ad slot from the "place" extra, 0 when absent; it keys RC.categorysMap and the stored update
     * time, and is passed on to the detail screen.
     */
    private int place;

    private HorizontalScroller scroller;
    private ScrollerControl control;

    private TextView hotText;
    private TextView classifyText;

    private ListView hotList;
    private ListView classifyList;

    /**
     * Created on the main thread during activity construction, so handleMessage runs there and may
     * touch views even for messages posted from background tasks.
     */
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_HOT_SUCCESS:// 热门信息载入成功
                    hotLoading.setVisibility(View.GONE);
                    // The adapter is built once and only from a non-empty map entry; if the entry
                    // is missing or empty, hotAdapter stays null and the list gets no adapter
                    // although the loading panel is hidden.
                    if (hotAdapter == null && RC.categorysMap.get(place) != null
                            && RC.categorysMap.get(place).size() > 0) {
                        hotAdapter = new SoftWareListAdapter(RecommendTabActivity.this, hotList, RC.categorysMap
                                .get(place), place);
                    }
                    hotList.setAdapter(hotAdapter);
                    break;
                case LOAD_HOT_FAILURE:// 热门信息载入失败
                    // On failure the loading panel stays visible, with the spinner hidden and
                    // failure text in its place.
                    hotLoadingDesc.setText(getString(R.string.rc_getdata_fail));
                    hotLoadingBar.setVisibility(View.GONE);
                    break;
                case LOAD_CLASSIFY_SUCCESS:// 分类信息载入成功
                    MojiLog.d(TAG, "载入分类成功，loading消失");
                    classifyLoading.setVisibility(View.GONE);
                    // Built once from the static category list; a later success message reattaches
                    // the same adapter.
                    if (classifyAdapter == null && classifys != null) {
                        classifyAdapter = new ClassifyAdapter(RecommendTabActivity.this, classifys);
                    }
                    classifyList.setAdapter(classifyAdapter);
                    break;
                case LOAD_CLASSIFY_FAILURE:// 分类信息载入失败
                    classifyLoadingDesc.setText(getString(R.string.rc_getdata_fail));
                    classifyLoadingBar.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.recommend_tab);
        // Paired with the unregister call in onDestroy; events arrive through the
        // IPackageInfoAction callbacks below.
        PackageInfoReceiver.registerReceiver(this, null);
        instance = this;
        // initViews has to run first because the scroll and list setup that follows uses the
        // fields it fills.
        initViews();
        dealOverrideView();
        initHotListEvent();
        initClassifyListEvent();
        // Read before loadHotData, which uses it as the cache key and slot; the click listeners
        // read it later, at click time.
        place = getIntent().getIntExtra("place", 0);// 获取广告来源端口
        loadHotData();
        AdUtil.uploadStatsShow(place);

    }

    /**
     * Takes one of three paths: saved data when the stored time formats to today's date, a
     * background fetch when it does not, and a success message alone when the list exists but this
     * instance has no adapter. For example, a time stored earlier today reuses the saved data,
     * while one from the day before starts a fetch.
     */
    private void loadClassifyData() {
        if (classifys == null) {
            String updateClassifyTime = Gl.getADUpdateSuccessTime(AppListParser.SLOT_CLASSIFY);
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            if (updateClassifyTime.equals(df.format(new Date()))) {
                isClassifySuccess = AppListParser.getExistData(AppListParser.SLOT_CLASSIFY);
                Message m = new Message();
                if (isClassifySuccess) {
                    m.what = LOAD_CLASSIFY_SUCCESS;
                    MojiLog.d(TAG, "从已存的文件中拿数据");
                } else {
                    // The stored time for the slot is reset before the failure message is sent.
                    Gl.resetADUpdateTime(AppListParser.SLOT_CLASSIFY);
                    m.what = LOAD_CLASSIFY_FAILURE;
                }
                handler.sendMessage(m);
            } else {
                // Set here, on the UI thread, so a second tap cannot start another task.
                isClassifyGoingOn = true;
                AsyncClassify asyncClassify = new AsyncClassify();
                asyncClassify.execute();

            }
        } else if (classifyAdapter == null) {
            Message msg = new Message();
            msg.what = LOAD_CLASSIFY_SUCCESS;
            handler.sendMessage(msg);

            MojiLog.d(TAG, "当adapter为空时拿数据");
        }
    }

    /**
     * Same three-way decision as loadClassifyData, with the slot taken from place and the cached
     * list from RC.categorysMap.
     */
    private void loadHotData() {
        hotSofts = RC.categorysMap.get(place);
        if (hotSofts == null) {
            String updateTime = Gl.getADUpdateSuccessTime(place);
            SimpleDateFormat df = new SimpleDateFormat("yyyy/MM/dd");
            if (updateTime.equals(df.format(new Date()))) {
                isHotSuccess = AppListParser.getExistData(place);
                Message m = new Message();
                if (isHotSuccess) {
                    m.what = LOAD_HOT_SUCCESS;
                } else {
                    Gl.resetADUpdateTime(place);
                    m.what = LOAD_HOT_FAILURE;
                }
                handler.sendMessage(m);
            } else {
                // Set before execute and cleared in the callback after the result message is
                // queued.
                isHotGoingOn = true;
                appListAsyncTask = new AppListAsyncTask(this, place);
                appListAsyncTask.execute(new AppListAsyncTask.ListCallBack() {
                    @Override
                    public void doCallBack(Message m) {
                        // The task's Message is forwarded unchanged, so the handler acts on it
                        // only if its what is one of the LOAD_HOT codes.
                        handler.sendMessage(m);
                        isHotGoingOn = false;
                    }
                });
            }
        } else if (hotAdapter == null) {
            Message msg = new Message();
            msg.what = LOAD_HOT_SUCCESS;
            handler.sendMessage(msg);
        }
    }

    /**
     * 各种view获取与初始化<br>
     * <li>1. scroller 及其依赖 control</li>
     * <li>2. 两个加载TextView</li>
     * <li>3. 两个加载界面</li>
     * <li>4. 标题栏两个可点击TextView</li>
     * <li>5. 两个ListView</li>
     */
    private void initViews() {
        scroller = (HorizontalScroller) findViewById(R.id.recommend_hscroller);
        control = (ScrollerControl) findViewById(R.id.recommend_scrollercontrol);

        hotText = (TextView) findViewById(R.id.recommend_title_hot);
        classifyText = (TextView) findViewById(R.id.recommend_title_classify);

        hotLoading = (LinearLayout) findViewById(R.id.recommend_hot_loading);
        // Both panels start visible; only the handler's success cases hide them.
        hotLoading.setVisibility(View.VISIBLE);
        classifyLoading = (LinearLayout) findViewById(R.id.recommend_classify_loading);
        classifyLoading.setVisibility(View.VISIBLE);

        hotLoadingBar = (ProgressBar) findViewById(R.id.rc_progress_small);
        hotLoadingDesc = (TextView) findViewById(R.id.rc_loadingTextView);

        hotList = (ListView) findViewById(R.id.recommend_hot);
        // A zero (transparent) cache colour hint keeps the row background from being filled with a
        // solid colour while the list scrolls.
        hotList.setCacheColorHint(0);
        hotList.setDividerHeight(0);
        classifyList = (ListView) findViewById(R.id.recommend_classify);
        classifyList.setCacheColorHint(0);
        classifyList.setDividerHeight(0);

        classifyLoadingBar = (ProgressBar) findViewById(R.id.rc_classify_pb);
        classifyLoadingDesc = (TextView) findViewById(R.id.rc_classify_tv);

        hotText.setOnClickListener(this);
        classifyText.setOnClickListener(this);
    }

    /**
     * 初始化左侧的热门listview的事件监听
     */
    private void initHotListEvent() {
        hotList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Takes the item from the list's own adapter and ignores anything that is not a
                // SoftWare.
                Object item = parent.getAdapter().getItem(position);
                if (item instanceof SoftWare) {
                    SoftWare softWare = (SoftWare) item;
                    Intent intent = new Intent(RecommendTabActivity.this, RecommendDetailActivity.class);
                    intent.putExtra("appid", softWare.getAppid());
                    intent.putExtra("place", place);
                    // Sent one-based: the first row, position 0, is sent as 1.
                    intent.putExtra("position", position + 1);
                    startActivity(intent);
                    // The transition runs only on API level 5 and above.
                    if (Build.VERSION.SDK_INT > 4) {
                        new PendingAnimation(RecommendTabActivity.this).rightToLeft();
                    }
                }
            }
        });
    }

    /**
     * 初始化右侧的分类listview的事件监听
     */
    private void initClassifyListEvent() {
        classifyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                Intent someClassify = new Intent(RecommendTabActivity.this, RecommendListActivity.class);
                // Position indexes the static list directly because the adapter was built from
                // that same list; the category id is sent as the "place" extra.
                someClassify.putExtra("place", classifys.get(position).id);
                someClassify.putExtra("title", classifys.get(position).classifyName);
                startActivity(someClassify);
                if (Build.VERSION.SDK_INT > 4) {
                    new PendingAnimation(RecommendTabActivity.this).rightToLeft();
                }
            }
        });
    }

    /**
     * 处理试图事件，主要是标题栏和视图滑动相互影响的事件
     */
    private void dealOverrideView() {
        // 初始化横向滚动控制条小圆点的页数
        control.setNumPages(scroller.getChildCount());
        // 添加滑动监听事件
        scroller.addOnScrollListener(new HorizontalScroller.OnScrollListener() {/**
         * 实时更新滑动位置，让控制条位置与上方标题栏字体保持一致。
         */
            @Override
            public void onScroll(int scrollX) {
                // 滚动内容总宽度与控制条宽度的比例
                float scale = (float) (scroller.getPageWidth() * scroller.getChildCount()) / control.getWidth();
                // Maps content scroll to control position. For example, 480-pixel pages, two
                // children and a 120-pixel control give a scale of 8, so scrollX 480 puts the
                // control at 60.
                control.setPosition((int) (scrollX / scale));
            }

            @Override
            public void onViewScrollFinished(int currentPage) {
                // 当移动完一屏称之后，页面大圆点自动移动。
                control.setCurrentPage(currentPage);
                // Runs after a scroll to either page, so reaching any page can start the category
                // load; the flag blocks a second load while one is running.
                if (!isClassifyGoingOn) {
                    loadClassifyData();
                }
            }
        });
    }

    /** 当点击标题时，滚动视图，同时检查数据是否需要加载 */
    @Override
    public void onClick(View v) {
        // Views are matched by identity against the two title fields.
        if (v == hotText) {
            scroller.scrollLeft();
            if (!isHotGoingOn)
                loadHotData();
        } else if (v == classifyText) {
            scroller.scrollRight();
            if (!isClassifyGoingOn)
                loadClassifyData();
        }
    }

    /**
     * Caches a row's child views in its tag so recycled rows skip findViewById.
     */
    static class Holder {
        ImageView categoryIcon;
        TextView categoryText;
    }

    /** 分类适配器 */
    class ClassifyAdapter extends BaseAdapter {
        private Context mContext;
        private ArrayList<Classify> categoryList;
        private LayoutInflater mInflater;

        public ClassifyAdapter(Context context, ArrayList<Classify> list) {
            mContext = context;
            categoryList = list;
            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return categoryList.size();
        }

        @Override
        public Object getItem(int position) {
            return categoryList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Holder holder;
            if (convertView == null) {
                // Inflated with no parent; reused rows are found again through the tag set below.
                convertView = mInflater.inflate(R.layout.recommend_classify_item, null);
                holder = new Holder();
                holder.categoryIcon = (ImageView) convertView.findViewById(R.id.rc_classify_item_icon);
                holder.categoryText = (TextView) convertView.findViewById(R.id.rc_classify_item_desc);
                convertView.setTag(holder);
            } else {
                holder = (Holder) convertView.getTag();
            }

            // The cache file name is built from the category id; for example, id 7 gives
            // "classify_7.png".
            String fileName = "classify_" + categoryList.get(position).id + ".png";
            String iconUrlPath = categoryList.get(position).iconUrl;
            // Only an exact empty string skips loading; any other value, including a null URL,
            // goes to the loader.
            if (!"".equalsIgnoreCase(iconUrlPath)) {
                // The icon view is tagged with its URL so ClassifyIconCallback can find it after
                // the async load. A recycled row gets the new URL as its tag, or none without one.
                holder.categoryIcon.setTag(iconUrlPath);
                AppUtil.searchDrawable(fileName);
                // Returns a drawable when one is available at once; otherwise null, and the
                // callback updates the row later.
                Drawable drawable = AsyncImageLoader.loadDrawable(fileName, iconUrlPath, new ClassifyIconCallback());
                if (drawable != null) {
                    holder.categoryIcon.setImageDrawable(drawable);
                } else {
                    holder.categoryIcon.setImageResource(R.drawable.img_loading);
                }
            } else {
                // Clearing the tag keeps a late callback for the row's previous URL from finding
                // this recycled view.
                holder.categoryIcon.setTag(null);
                holder.categoryIcon.setImageResource(R.drawable.img_loading);
            }
            holder.categoryText.setText(categoryList.get(position).classifyName);
            return convertView;
        }
    }

    /** loading分类图像并作后续处理 */
    class ClassifyIconCallback implements AsyncImageLoader.ImageCallback {
        @Override
        public void imageLoaded(Drawable imageDrawable, String imageUrl) {
            // findViewWithTag matches tags by equals among the list's current child views; it
            // returns null once the row has scrolled off or been retagged, and the result is then
            // dropped.
            ImageView iconView = (ImageView) classifyList.findViewWithTag(imageUrl);
            if (iconView != null) {
                if (imageDrawable != null) {
                    iconView.setImageDrawable(imageDrawable);
                } else {
                    iconView.setImageResource(R.drawable.img_loading);
                }
            }
        }
    }

    @Override
    protected void onResume() {
        // Refreshes on return to this screen, when the install or download state of listed apps
        // may have changed.
        if (this.hotAdapter != null) {
            this.hotAdapter.refresh();
        }
        super.onResume();
    }

    @Override
    public void onInstalled() {
        // Each of the package and download callbacks below does the same thing, refreshing the app
        // list adapter when one exists.
        if (this.hotAdapter != null) {
            this.hotAdapter.refresh();
        }
    }

    @Override
    public void onUninstalled() {
        if (this.hotAdapter != null) {
            this.hotAdapter.refresh();
        }
    }

    @Override
    public void onReplaced() {
        if (this.hotAdapter != null) {
            this.hotAdapter.refresh();
        }
    }

    @Override
    public void onDownloading() {
        if (this.hotAdapter != null) {
            this.hotAdapter.refresh();
        }
    }

    @Override
    public void onDownloadFinish() {
        if (this.hotAdapter != null) {
            this.hotAdapter.refresh();
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (instance == this)
            instance = null;
        // Stops the package events registered in onCreate.
        PackageInfoReceiver.unregisterReceiver(this, null);
        if (appListAsyncTask != null && !appListAsyncTask.isCancelled()) {
            // cancel(true) may interrupt the worker, and AsyncTask does not call onPostExecute for
            // a cancelled task.
            appListAsyncTask.cancel(true);
        }
    }

    /**
     * 在新线程中获取分类信息
     */
    class AsyncClassify extends AsyncTask<Object, Integer, Boolean> {
        private boolean isOk;

        @Override
        protected Boolean doInBackground(Object... params) {
            // Categories go into a local list, and the static field is replaced only after the
            // whole parse succeeds, so any exception leaves the earlier list in place.
            ArrayList<Classify> loaded = new ArrayList<Classify>();
            try {
                String strResult = MjServerApiImpl.getInstance().getAdClassify(UrlUtil.getClassifysUrl());
                // The raw response is saved before parsing, so it is written even when parsing
                // then fails.
                AppListParser.saveToFile(RecommendTabActivity.this, strResult, AppListParser.SLOT_CLASSIFY);
                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(new StringReader(strResult));
                int type = parser.getEventType();
                // Pull-parser loop: only start tags named "category" become entries, and a missing
                // attribute leaves that field at its default. A non-numeric id throws
                // NumberFormatException, which is caught and reported as failure.
                while (type != XmlPullParser.END_DOCUMENT) {
                    switch (type) {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equals("category")) {
                                Classify classify = new Classify();
                                if (parser.getAttributeValue("", "id") != null)
                                    classify.id = Integer.parseInt(parser.getAttributeValue("", "id"));
                                if (parser.getAttributeValue("", "name") != null)
                                    classify.classifyName = parser.getAttributeValue("", "name");
                                if (parser.getAttributeValue("", "url") != null)
                                    classify.iconUrl = parser.getAttributeValue("", "url");
                                loaded.add(classify);
                            }
                            break;
                        default:
                            break;
                    }
                    type = parser.next();
                }
                isOk = true;
                classifys = loaded;
            } catch (Exception e) {
                isOk = false;
                e.printStackTrace();
            }

            return isOk;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Runs on the main thread. Saving the success time lets later calls on the same day
            // read the saved data instead of fetching again, and the flag is cleared only after
            // the result message is queued.
            if (result) {
                Gl.saveADUpdateSuccessTime(AppListParser.SLOT_CLASSIFY);
                handler.sendEmptyMessage(LOAD_CLASSIFY_SUCCESS);
                MojiLog.d(TAG, "从网络拿取图片成功");
            } else {
                handler.sendEmptyMessage(LOAD_CLASSIFY_FAILURE);
            }
            isClassifyGoingOn = false;
        }
    }
}
