/*
 * Lists saved day entries filtered by category and lets the user add, edit or delete them. Each
 * reload queries DaysMatterSqliteManager, turns every row into a DaysMatterInfo in
 * mMatterInfoList, closes the cursor and notifies the inner adapter, which reads that list
 * directly to draw rows. The category picked on the radio group is kept in mMatterCategory, so
 * resume and delete reload the same filter. A tap opens EditMattersActivity with the row's id; a
 * long press records that id and then opens the context menu, so the menu's edit and delete act on
 * the row pressed last.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.UiUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 功能：纪念日功能的主页面
 * 类名： DaysMatterActivity
 */
public class DaysMatterActivity extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		RadioGroup.OnCheckedChangeListener {

	private static final String TAG = "DaysMatterActivity";

	private Button mAddDate;
	private LinearLayout mDaysMatterLayout;
	private RadioGroup mCategoryRadioGroup;
	private ListView mMatterListView;
	private Cursor mMatterCursor;
	private MatterBaseAdapter mMatterAdapter;
	private List<DaysMatterInfo> mMatterInfoList;

	private DaysMatterSqliteManager mMatterDb;
	/**
	 * Current filter: "all" selects every entry, and any other value is passed to the category
	 * query.
	 */
	private String mMatterCategory = "all";
	/**
	 * Id of the row last tapped or long-pressed; the context menu and the delete dialog act on
	 * this value.
	 */
	private int mMatterId;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MojiLog.v(TAG, "onCreate");
		// Window features must be requested before setContentView adds content, so this runs
		// first.
		initWindow();
		setContentView(R.layout.layout_days_matter);
		// Creates the adapter and the database manager, both needed by the first list load below.
		initViews();
		// Called once per creation, before the first query of the list.
		DaysMatterUtil.resetDateByRepeateType();
		displayDaysMatterList(mMatterCategory);

		mMatterListView.setAdapter(mMatterAdapter);
		mMatterListView.setOnItemClickListener(this);
		mMatterListView.setOnItemLongClickListener(this);
		// A cache colour hint of 0 is transparent, so the list draws no opaque colour over the
		// window background while scrolling.
		mMatterListView.setCacheColorHint(0);
		// Shown in place of the list whenever the adapter's count is zero, for example for an
		// empty category.
		mMatterListView.setEmptyView(findViewById(R.id.daysmatter_emptytext));
		// Long presses on rows then open the menu built in onCreateContextMenu.
		registerForContextMenu(mMatterListView);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MojiLog.v(TAG, "onResume");
		// Reloads on every return, so changes made in EditMattersActivity show up; on first start
		// this follows the load in onCreate, so the query runs twice.
		displayDaysMatterList(mMatterCategory);
		mDaysMatterLayout.setBackgroundDrawable(UiUtil.getBgBitmapDrawable());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the manager created in initViews; each load has already closed its own cursor.
		mMatterDb.close();
	}

	private void initWindow() {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFormat(PixelFormat.TRANSPARENT);
	}

	/**
	 * 做一些view的初始化
	 */
	private void initViews() {
		// 添加纪年日
		mAddDate = (Button) findViewById(R.id.btAddDate);
		mAddDate.setOnClickListener(this);

		// 按类别切换
		mCategoryRadioGroup = (RadioGroup) findViewById(R.id.daysmatter_category_group);
		mCategoryRadioGroup.setOnCheckedChangeListener(this);

		// 纪念日列表
		mMatterListView = (ListView) findViewById(R.id.listDaysMatter);

		mDaysMatterLayout = (LinearLayout) findViewById(R.id.layout_days_matter);
		mDaysMatterLayout.setBackgroundDrawable(UiUtil.getBgBitmapDrawable());

		mMatterAdapter = new MatterBaseAdapter(this);

		// Keeps a single manager if initViews runs again on this instance.
		if (mMatterDb == null) {
			mMatterDb = new DaysMatterSqliteManager(this);
		}
		// Opens the database for writing once, up front; the returned database is not kept.
		mMatterDb.mDaysMatterDatabaseHelper.getWritableDatabase();

	}

	@Override
	public void onClick(View v) {
		// The add button is the only view registered with this listener.
		if (v.equals(mAddDate)) {
			Intent intent = new Intent(DaysMatterActivity.this,
					EditMattersActivity.class);
			// A new entry gets no "id" extra, unlike the edit paths, which send one.
			intent.putExtra("action", "addMatter");
			startActivity(intent);
		}

	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Each known button stores its category string and reloads; an unlisted id leaves both the
		// filter and the list as they were.
		switch (checkedId) {
		case R.id.btAllDates:
			mMatterCategory = "all";
			displayDaysMatterList(mMatterCategory);
			break;

		case R.id.btBirthdayDate:
			mMatterCategory = "birthday";
			displayDaysMatterList(mMatterCategory);
			break;

		case R.id.btFestivalDate:
			mMatterCategory = "festival";
			displayDaysMatterList(mMatterCategory);
			break;

		case R.id.btRepaymentDate:
			mMatterCategory = "repayment";
			displayDaysMatterList(mMatterCategory);
			break;

		case R.id.btCommemorateDate:
			mMatterCategory = "commemorate";
			displayDaysMatterList(mMatterCategory);
			break;

		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes mMatterInfoList, the same list getView draws, so the row and the id
		// line up.
		mMatterId = mMatterInfoList.get(position).mId;
		Intent intent = new Intent(DaysMatterActivity.this,
				EditMattersActivity.class);
		intent.putExtra("action", "editMatter");
		intent.putExtra("id", mMatterId);
		startActivity(intent);

	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		mMatterId = mMatterInfoList.get(position).mId;
		// Returning false leaves the long press unhandled, so the list goes on to open the
		// registered context menu; the id is recorded first so that menu acts on this row.
		return false;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Ids 1 and 2 are the edit and delete items added in onCreateContextMenu.
		switch (item.getItemId()) {
		case 1:
			Intent intent = new Intent(DaysMatterActivity.this,
					EditMattersActivity.class);
			intent.putExtra("action", "editMatter");
			intent.putExtra("id", mMatterId);
			startActivity(intent);
			break;
		case 2:
			// Deletion waits for confirmation in the dialog and uses the id stored by the long
			// press.
			showDeleteNotifyDialog();
			break;
		default:
			break;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		// The arguments are group, item id, order and title; the item ids must match the switch in
		// onContextItemSelected.
		menu.add(1, 1, 0, getResources().getString(R.string.edit_btn));
		menu.add(1, 2, 1, getResources().getString(R.string.delete_btn));
		super.onCreateContextMenu(menu, v, menuInfo);
	}

	/**
	 * 根据分类显示纪念日
	 */
	private void displayDaysMatterList(String category) {
		// The list field is replaced rather than mutated, and the adapter reads it on every call,
		// so a notify is enough to redraw.
		mMatterInfoList = getDaysMatterInfoList(category);
		mMatterAdapter.notifyDataSetChanged();
	}

	private List<DaysMatterInfo> getDaysMatterInfoList(String category) {
		// 按分类检索出库中的Cursor对象
		if (category == "all") {
			mMatterCursor = mMatterDb.getAllDaysMatter();
		} else {
			mMatterCursor = mMatterDb.getDaysMatterByCategory(category);
		}
		startManagingCursor(mMatterCursor);

		List<DaysMatterInfo> matterInfoList = new ArrayList<DaysMatterInfo>();

		// 组装信息并返回list
		while (mMatterCursor.moveToNext()) {
			DaysMatterInfo daysMatter = new DaysMatterInfo();
			// 计算天数
			daysMatter.mLeftDays = DaysMatterUtil.getLeftDaysOfMatter(mMatterCursor.getString(mMatterCursor.getColumnIndex("date")));

			// 取日期，阴历的日期另作转换且不显示星期
			if (mMatterCursor.getInt(mMatterCursor.getColumnIndex("calendar")) == 1) {
				daysMatter.mDate = DaysMatterUtil.getNongliDate(mMatterCursor.getString(mMatterCursor.getColumnIndex("date")));
				daysMatter.mWeekDay = "";
			} else {
				daysMatter.mDate = mMatterCursor.getString(mMatterCursor.getColumnIndex("date"));
				daysMatter.mWeekDay = DaysMatterUtil.getWeekday(mMatterCursor.getString(mMatterCursor.getColumnIndex("date")));
			}

			// The id column is read as text and then parsed; text that is not a number throws
			// NumberFormatException.
			daysMatter.mId = Integer.parseInt(mMatterCursor.getString(mMatterCursor.getColumnIndex("id")));
			daysMatter.mTitle = mMatterCursor.getString(mMatterCursor.getColumnIndex("title"));
			daysMatter.mCategory = mMatterCursor.getString(mMatterCursor.getColumnIndex("category"));
			matterInfoList.add(daysMatter);
		}

		// Managed no longer before it is closed: a restart would requery the closed cursor, and
		// each reload would add one more to the activity's list.
		stopManagingCursor(mMatterCursor);
		mMatterCursor.close();

		// The list holds values copied out of the cursor, so it stays usable after the cursor is
		// closed.
		return matterInfoList;
	}

	/**
	 * Draws the enclosing activity's mMatterInfoList; each row shows the title, the date and
	 * weekday, a day count and a category icon.
	 */
	private class MatterBaseAdapter extends BaseAdapter {

		private static final String TAG = "MatterBaseAdapter";

		private Context mContext;
		private LayoutInflater mLayoutInflater;

		public MatterBaseAdapter(Context context) {
			this.mContext = context;
			this.mLayoutInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			MojiLog.d(TAG, "List size = " + mMatterInfoList.size());
			// Zero when no list has been loaded yet.
			return mMatterInfoList != null ? mMatterInfoList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			// Positions stand in for items; code in this activity indexes mMatterInfoList itself.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A row is inflated once and its child views are cached in a ViewHolder tag, so
			// recycled rows skip the findViewById lookups.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mLayoutInflater.inflate(R.layout.layout_matter_list, null);

				holder.matterTitle = (TextView) convertView.findViewById(R.id.textListTitle);
				holder.matterSummary = (TextView) convertView.findViewById(R.id.textListSummary);
				holder.matterDays = (TextView) convertView.findViewById(R.id.textListMatterDays);
				holder.categoryImage = (ImageView) convertView.findViewById(R.id.imageListCategory);
				holder.matterLeftDay = (TextView) convertView.findViewById(R.id.textLeftDay);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// mLeftDays is stored as text and parsed here; for example "-3" gives day = -3.
			int day = Integer.parseInt(mMatterInfoList.get(position).mLeftDays);
			String category = mMatterInfoList.get(position).mCategory;

			holder.matterTitle.setText(mMatterInfoList.get(position).mTitle);
			holder.matterSummary.setText(mMatterInfoList.get(position).mDate + "  " + mMatterInfoList.get(position).mWeekDay);

			// A negative value means the date has passed: -3 gets the past label and the count
			// below shows 3; zero counts as days remaining.
			if (day < 0) {
				holder.matterLeftDay.setText(getResources().getString(R.string.matter_past_day));
			} else {
				holder.matterLeftDay.setText(getResources().getString(R.string.matter_left_day));
			}

			// Colour and size both depend on the signed day value, not on its absolute value.
			holder.matterDays.setTextColor(DaysMatterUtil.getRemainingdaysViewColor(day));
			holder.matterDays.setTextSize(DaysMatterUtil.getRemainingdaysViewSize(day));
			holder.matterDays.setText(String.valueOf(Math.abs(day)));

			// The icon is chosen by category string; the four strings match the values set by the
			// radio buttons.
			if (category.equals("commemorate")) {
				holder.categoryImage.setImageResource(R.drawable.commemorate);
			} else if (category.equals("festival")) {
				holder.categoryImage.setImageResource(R.drawable.festival);
			} else if (category.equals("birthday")) {
				holder.categoryImage.setImageResource(R.drawable.birthday);
			} else if (category.equals("repayment")) {
				holder.categoryImage.setImageResource(R.drawable.repayment);
			}

			return convertView;
		}

		/**
		 * Cached child views of one row, stored as that row view's tag.
		 */
		private final class ViewHolder {
			public TextView matterTitle;
			public TextView matterSummary;
			public TextView matterDays;
			public TextView matterLeftDay;
			public ImageView categoryImage;
		}
	}

	/**
	 * 显示提示要删除的对话框
	 */
	private void showDeleteNotifyDialog() {
		// Asks for confirmation before deleting the entry whose id is in mMatterId.
		new AlertDialog.Builder(DaysMatterActivity.this)
				.setTitle(
						DaysMatterActivity.this.getResources().getString(R.string.first_run_dlg_title))
				.setMessage(
						DaysMatterActivity.this.getResources().getString(R.string.matter_delete_notice))
				.setPositiveButton(
						DaysMatterActivity.this.getResources().getString(R.string.ok_btn),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Deletes the entry, then reloads the current category so the
								// removed row disappears at once.
								mMatterDb.deleteDaysMatterById(mMatterId);
								displayDaysMatterList(mMatterCategory);
								dialog.dismiss();
								Gl.setChangedCity(true);
							}

						})
				.setNegativeButton(
						DaysMatterActivity.this.getResources().getString(R.string.cancel_btn),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								// Cancel only closes the dialog; nothing is deleted.
								dialog.dismiss();
							}

						}).create().show();

	}
	
	
}
