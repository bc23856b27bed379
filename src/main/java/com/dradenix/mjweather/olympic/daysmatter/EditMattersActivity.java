/*
 * Lets the user create a new dated matter or edit a stored one, chosen by the "action" extra
 * ("addMatter" or "editMatter") plus, for edits, the "id" extra. onCreate strips the title bar and
 * sets the layout. Then initVariable loads either the stored row from DaysMatterSqliteManager or
 * defaults (today, 08:00, birthday, once), and initViews copies that state into the widgets, so
 * initVariable has to run first. The category, repeat, date, time and check-box callbacks update
 * the m* fields and their labels. The row is only written when Save is pressed or removed when
 * Delete is confirmed, and Save then re-arms the next alarm.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.common.MojiLog;
import com.dradenix.mjweather.olympic.util.NongliUtil;
import com.dradenix.mjweather.olympic.util.UiUtil;

import java.util.Calendar;

/**
 * The activity is its own click, date-set, time-set and check-change listener, so each callback
 * below tells its sources apart by comparing the incoming view with the stored widget fields.
 */
public class EditMattersActivity extends Activity implements View.OnClickListener,
        DaysMatterDatePickerDialog.OnDateSetListener, DaysMatterTimePickerDialog.OnTimeSetListener,
        CompoundButton.OnCheckedChangeListener {
    private final static String TAG="EditMattersActivity";
    
    /**
     * Stays null in add mode until Save reads the title field; initViews only fills the title
     * field when this is non-null.
     */
    private String mTitle ;
    /**
     * This initializer and the one for mRepeat are both replaced in initVariable: edit mode reads
     * the stored category and repeat type, and add mode sets "birthday" and "once".
     */
    private String mCategory = "birthday";  
    private String mRepeat = "perweek";
    private boolean mNotificationEnable = true;
    private boolean mVoiceEnable = true;
    /**
     * Holds the date as year-MM-DD with a 1-based month; initVariable splits it on '-' and
     * onDateSet rebuilds it in the same form.
     */
    private String mDay;
    /**
     * Holds the time as hour:minute; initVariable splits it on ':' into mMatterHour and
     * mMatterMinute.
     */
    private String mTime; 
          
    private DaysMatterSqliteManager mMatterDb;
    /**
     * Handed to startManagingCursor, so the activity's lifecycle manages it rather than this class
     * closing it.
     */
    private Cursor mMatterCursor;
    /**
     * This is the index of the repeat type in the repeat dialog's list, 0 to 3 as in the
     * INT_REPEAT_* constants. It is left at 0 in add mode, which matches the "once" default.
     */
    private int mRepeatItem;
    private int mMatterId;
    /**
     * Either GONGLI_CALENDAR (0) or 1. A value of 1 makes the date label use
     * DaysMatterUtil.getNongliDate and makes the date picker open on NongliUtil-converted values.
     */
    private int mMatterCalendar;
    private int mMatterYear;
    /**
     * This month is 1-based (Calendar.MONTH + 1), so for March it holds 3, not 2.
     */
    private int mMatterMonth;
    private int mMatterDate;
    private int mMatterHour;
    private int mMatterMinute;

    private EditText mEditTextTitle;
    
    private LinearLayout mEditMatterLayout;
    
    private Button mBtSaveDaysMatter;
    private RelativeLayout mRelativeRepeat;
    private RelativeLayout mRelativeCategory;
    private RelativeLayout mRelativeDate;
    private RelativeLayout mRelativeTime;
    private RelativeLayout mRelativeDeleteBt;
    private RelativeLayout mRelativeVoiceEnable;
    private RelativeLayout mInputTitleLayout;
       
    private TextView mTextViewRepeat;
    private TextView mTextViewCategory;
    private TextView mTextViewDay;
    private TextView mTextViewTime;
    private TextView mTextViewVoiceTitle;
    private TextView mTextViewTimeTitle;
    private TextView mTextTitle;
  
    private CheckBox mIsNotification;
    private CheckBox mIsVoice;
    
    private ImageView mImageCategory;
    
    /**
     * Set from the "action" extra and compared against "editMatter" and "addMatter" throughout.
     */
    private String mActionMode;
    /**
     * Computed only at Save time, from mDay and mTime, and written with the row.
     */
    private long mMilliSecond;
    
    /**
     * Default reminder time given to every new matter.
     */
    private final static String STRING_DEFAULT_TIME = "08:00";
    private final static int GONGLI_CALENDAR = 0 ;
    private Calendar mCalendar;  
    private DaysMatterDatePickerDialog mMatterDatePicker;
    private DaysMatterTimePickerDialog mMatterTimePicker;      
    
    /**
     * These indices must follow the order of the labels in showDaysMatterRepeatDialog, because the
     * dialog reports the tapped position as 'which' and getRepeatItem maps stored strings back to
     * the same values.
     */
    private final static int INT_REPEAT_ONCE       = 0;
    private final static int INT_REPEAT_PERWEEK    = 1;
    private final static int INT_REPEAT_PERMONTH   = 2;
    private final static int INT_REPEAT_PERYEAR    = 3;
    
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        MojiLog.v(TAG,"onCreate");
        
        //去除title
        initWindow();
        // requestWindowFeature inside initWindow must run before setContentView, which is why
        // initWindow is called first.
        setContentView(R.layout.layout_edit_matter);
        
        //从上一个activity中获取的数据,存入变量中
        initVariable();
        // initViews reads mActionMode, mTitle, mCategory and the date/time fields, so it depends
        // on initVariable having filled them.
        initViews();  
          
       
    }
    
    @Override 
    protected void onDestroy(){
        super.onDestroy();        
        MojiLog.v(TAG,"onDestroy");
        // Closes the manager opened in initVariable.
        mMatterDb.close();
    }
    
  //自定义背景资源  
    @Override
    protected void onResume() {
        MojiLog.v(TAG,"onResume");
        // Reapplies the shared background drawable on every resume, in addition to the first
        // application in initViews.
        mEditMatterLayout.setBackgroundDrawable(UiUtil.getBgBitmapDrawable());
        super.onResume();
    }
    
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event){  
        boolean handled = true;
        // Returning true without calling super for Back stops the default back handling from
        // closing the activity, so only the dialog's OK button finishes it.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            
            new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.first_run_dlg_title))
            .setMessage(getResources().getString(R.string.matter_not_save))
            .setPositiveButton(getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {               
                 finish();             
             }
         })
         .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {  
                 dialog.dismiss();
             }
         }).create().show();
        }
        else{
            handled = super.onKeyUp(keyCode, event);
        }      
        return handled;
    }

    
    private void initWindow(){
//      remove title 
      requestWindowFeature(Window.FEATURE_NO_TITLE);
//      window transparent
      getWindow().setFormat(PixelFormat.TRANSPARENT);
    }
    
    private void initViews(){ 
        //从xml中找到相应的控件 
        mIsNotification = (CheckBox) findViewById(R.id.matter_notification_enable);
        mIsVoice = (CheckBox) findViewById(R.id.matter_voice_enable);
        
        mEditTextTitle = (EditText) findViewById(R.id.inputDateTitle);
        // The title field is sized to three fifths of the display width, so a 480 px wide display
        // gives 288 px.
        mEditTextTitle.setWidth(getWindowManager().getDefaultDisplay().getWidth()*3/5);
        mTextTitle = (TextView) findViewById(R.id.textTitle); 
        mTextViewRepeat = (TextView) findViewById(R.id.repeatSelected);
        mTextViewCategory = (TextView) findViewById(R.id.categorySelected);
        mTextViewDay = (TextView) findViewById(R.id.dateSelected);
        mTextViewTime = (TextView) findViewById(R.id.timeSelected);
        mTextViewTimeTitle = (TextView) findViewById(R.id.timeSelectedTitle);
        mTextViewVoiceTitle = (TextView) findViewById(R.id.textVoiceNotice);
        
        mBtSaveDaysMatter = (Button) findViewById(R.id.btSaveDate);
        mImageCategory = (ImageView) findViewById(R.id.imageCategory);
        mRelativeRepeat = (RelativeLayout) findViewById(R.id.relativeDateRepeat);        
        mRelativeCategory = (RelativeLayout) findViewById(R.id.relativeDateCategory);
        mRelativeDate = (RelativeLayout) findViewById(R.id.relativeDateTime);
        mRelativeTime = (RelativeLayout) findViewById(R.id.relativeNoticedTime);
        mRelativeVoiceEnable = (RelativeLayout) findViewById(R.id.relativeVoiceEnable);
        mRelativeDeleteBt = (RelativeLayout) findViewById(R.id.relativeDataDelete);
        mEditMatterLayout = (LinearLayout) findViewById(R.id.layout_edit_matter);
        
        mEditMatterLayout.setBackgroundDrawable(UiUtil.getBgBitmapDrawable());
        mInputTitleLayout = (RelativeLayout) findViewById(R.id.relativeInputTitle);
        // In edit mode the surrounding layout is made focusable in touch mode, which gives focus
        // somewhere to sit other than the title field.
        if (mActionMode.equals("editMatter")) {
            mInputTitleLayout.setFocusable(true);
            mInputTitleLayout.setFocusableInTouchMode(true);
        }

        //设置文本内容
        if (mTitle != null) {
            mEditTextTitle.setText(mTitle);
            // Puts the cursor after the last character of the loaded title.
            mEditTextTitle.setSelection(mTitle.length());
        }
        // Edit mode fills every label from the loaded values. Add mode only sets the category icon
        // and hides the delete row, because there is no stored row to delete.
        if (mActionMode.equals("editMatter")) {
            mTextViewRepeat.setText(textDisplay(mRepeat));
            mTextViewCategory.setText(textDisplay(mCategory));
            mImageCategory.setBackgroundResource(DaysMatterUtil.getMatterIconResoursId(mCategory));
            // A calendar type of 1 shows the stored date through DaysMatterUtil.getNongliDate
            // instead of the raw year-MM-DD string.
            if(mMatterCalendar == 1){
                mTextViewDay.setText(DaysMatterUtil.getNongliDate(mDay));
            }else{
                mTextViewDay.setText(mDay);
            }         
            mTextViewTime.setText(mTime);
            mTextTitle.setText(this.getResources().getString(R.string.matter_edit));
            
            mIsNotification.setChecked(mNotificationEnable);
            mIsVoice.setChecked(mVoiceEnable);
            // This runs before the check-change listeners are attached below, so the setChecked
            // calls above, and any unchecking done in setViewUnclickable, do not trigger
            // onCheckedChanged.
            setViewUnclickable();
            
        } else if (mActionMode.equals("addMatter")) {
            mImageCategory.setBackgroundResource(DaysMatterUtil.getMatterIconResoursId(mCategory));
            mRelativeDeleteBt.setVisibility(View.GONE);
        }
        
        //设置事件监听器
        mRelativeRepeat.setOnClickListener(this);
        mRelativeCategory.setOnClickListener(this);
        mRelativeDate.setOnClickListener(this);
        mRelativeTime.setOnClickListener(this);
        mRelativeDeleteBt.setOnClickListener(this);
        mBtSaveDaysMatter.setOnClickListener(this);
        mIsNotification.setOnCheckedChangeListener(this);
        mIsVoice.setOnCheckedChangeListener(this);
        
    }
    
    private void initVariable(){
        
        mCalendar = Calendar.getInstance();
        mMatterDb = new DaysMatterSqliteManager(this);
        // Opens the writable database up front, through the manager's helper field.
        mMatterDb.mDaysMatterDatabaseHelper.getWritableDatabase();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // Reads the extras bundle without any check. Bundle.getInt returns 0 for "id" when that
        // extra is absent.
        mActionMode = bundle.getString("action");
        mMatterId = bundle.getInt("id");
        
        // Today's date and time are taken first as defaults. In edit mode they are overwritten
        // from the stored strings below.
        mMatterYear = mCalendar.get(Calendar.YEAR);
        mMatterMonth = mCalendar.get(Calendar.MONTH)+1;      
        mMatterDate = mCalendar.get(Calendar.DAY_OF_MONTH);
        mMatterHour = mCalendar.get(Calendar.HOUR_OF_DAY);
        mMatterMinute = mCalendar.get(Calendar.MINUTE);
        
        if (mActionMode.equals("editMatter")) {
            
            mMatterCursor = mMatterDb.getDaysMatterById(mMatterId);
            // The row is read from the first cursor position, and the column names must match the
            // table that DaysMatterSqliteManager maintains.
            startManagingCursor(mMatterCursor);

            mMatterCursor.moveToFirst();
            mCategory = mMatterCursor.getString(mMatterCursor.getColumnIndex("category"));
            mRepeat = mMatterCursor.getString(mMatterCursor.getColumnIndex("repeat_type"));
            mRepeatItem = getRepeatItem(mRepeat);
            mTitle = mMatterCursor.getString(mMatterCursor.getColumnIndex("title"));
            // The flags are stored as strings: only "1" means enabled, and any other value means
            // disabled.
            mNotificationEnable = mMatterCursor.getString(mMatterCursor.getColumnIndex("notice_enable")).equals("1");
            mVoiceEnable = mMatterCursor.getString(mMatterCursor.getColumnIndex("voice_enable")).equals("1");
            // A null calendar column is treated as GONGLI_CALENDAR (0). Otherwise the stored text
            // is parsed as an int.
            if(mMatterCursor.getString(mMatterCursor.getColumnIndex("calendar"))==null){
                mMatterCalendar = GONGLI_CALENDAR;
            }else{
                mMatterCalendar = Integer.parseInt(mMatterCursor.getString(mMatterCursor.getColumnIndex("calendar")));
            }
            mDay = mMatterCursor.getString(mMatterCursor.getColumnIndex("date"));
            mTime = mMatterCursor.getString(mMatterCursor.getColumnIndex("time"));

            // For example, a stored time of "08:00" splits into hour 8 and minute 0. The date
            // splits the same way into year, a 1-based month and day.
            String [] buffer = mDay.split("-");
            mMatterYear=Integer.parseInt(buffer[0]);
            mMatterMonth=Integer.parseInt(buffer[1]);
            mMatterDate=Integer.parseInt(buffer[2]);
            buffer = mTime.split(":");
            mMatterHour=Integer.parseInt(buffer[0]);
            mMatterMinute=Integer.parseInt(buffer[1]);
            
            
        }else{
            // Add-mode defaults. mDay is built from today's values with month and day passed
            // through DaysMatterUtil.getStringOfDate, in the same form onDateSet produces.
            mCategory = "birthday";
            mRepeat = "once";
            mMatterCalendar = GONGLI_CALENDAR;
            mDay = mMatterYear+"-"+DaysMatterUtil.getStringOfDate(mMatterMonth)+"-"+DaysMatterUtil.getStringOfDate(mMatterDate);
            mTime = STRING_DEFAULT_TIME;           
            
        }
    }

    @Override
    public void onClick(View v) {
        // Each clickable row is recognised by comparing it with the field that holds it.
        if(v.equals(mRelativeRepeat)){           
            //弹出提醒方式的对话框
           showDaysMatterRepeatDialog();
        } else if (v.equals(mRelativeCategory)) {            
            //弹出纪念日类别的对话框 
            showDaysMatterCategoryDialog();  
        } else if (v.equals(mRelativeDate)) {
            
            // mMatterMonth is 1-based, and onDateSet stores monthOfYear unchanged. The dialog must
            // therefore take and return months in that same 1-based form. A lunar matter opens on
            // the lunar wheels with NongliUtil's own lunar year, month and day (a Calendar would roll
            // 二月廿九/三十 into March), so saving it keeps it lunar.
            int year = mMatterYear, month = mMatterMonth, day = mMatterDate;
            if (mMatterCalendar == 1) {
                // Calendar months are 0-based, so the 1-based mMatterMonth is reduced by one; a
                // stored month of 3 becomes index 2.
                Calendar date = Calendar.getInstance();
                date.set(mMatterYear, mMatterMonth - 1, mMatterDate);
                NongliUtil nongli = new NongliUtil(date);
                year = nongli.getYear();
                month = nongli.getMonth();
                day = nongli.getDay();
            }
            // The dialog receives the calendar type as well as the date, and it reports the same
            // fields back through onDateSet.
            mMatterDatePicker = new DaysMatterDatePickerDialog(
                    this,
                    this,
                    mMatterCalendar,
                    year,
                    month,
                    day);
            mMatterDatePicker.show();
            
        } else if (v.equals(mRelativeTime)) {
            // Opens the time picker on the currently held hour and minute.
            mMatterTimePicker = new DaysMatterTimePickerDialog(
                    this,
                    this,
                    mMatterHour,
                    mMatterMinute);
            mMatterTimePicker.show();
            
        } else if (v.equals(mBtSaveDaysMatter)) {
            // The title is trimmed, so a title of only spaces counts as empty and blocks the save.
            mTitle = mEditTextTitle.getText().toString().trim();
            if(mTitle.equals("")){
                // The builder's button dismisses the dialog on its own, so the empty handler
                // simply closes it and leaves the activity open for editing.
                new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.first_run_dlg_title))
                .setMessage(getResources().getString(R.string.matter_save_notice))
                .setPositiveButton(getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                     
                 }
             }).create().show();
            }else{ 
                // Hides the soft keyboard before the write and finish().
                closeKeyBoard();
                // The date and time strings are passed joined with no separator, for example
                // year-MM-DD followed directly by 08:00.
                mMilliSecond = DaysMatterUtil.getMillisecond(mDay+mTime);
                // The mode decides between updating the row with mMatterId and inserting a new
                // one. Any other mode skips both, but the alarm step and finish() still run.
                if (mActionMode.equals("editMatter")) {
                    mMatterDb.updateDaysMatterById(
                            mMatterId,
                            mTitle,
                            mRepeat,
                            mCategory,
                            mDay,
                            mNotificationEnable,
                            mTime,
                            mVoiceEnable,
                            mMatterCalendar,
                            mMilliSecond);
                    
                }else if (mActionMode.equals("addMatter")) {
                    mMatterDb.insertDaysMatter(
                            mTitle,
                            mRepeat,
                            mCategory,
                            mDay,
                            mNotificationEnable,
                            mTime,
                            mVoiceEnable,
                            mMatterCalendar,
                            mMilliSecond);                   
                }

                // 更新alarm
                DaysMatterInfo nextAlarmInfo = DaysMatterUtil.getNextDaysMatterInfo();
                // The next alarm info is fetched after the write, so the row just saved can be
                // taken into account. When DaysMatterUtil returns null, setNextAlarm is not
                // called.
                if (nextAlarmInfo != null) {
                    DaysMatterUtil.setNextAlarm(nextAlarmInfo.mMillisecond);
                }
                
                finish(); 
            }
                 
        } else if (v.equals(mRelativeDeleteBt)) {
            
            // This is reachable only in edit mode, because initViews hides the delete row in add
            // mode.
            new AlertDialog.Builder(this)
            .setTitle(getResources().getString(R.string.first_run_dlg_title))
            .setMessage(getResources().getString(R.string.matter_delete_notice))
            .setPositiveButton(getResources().getString(R.string.ok_btn), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {
                 // Removes the row with mMatterId and closes the screen; the cancel button only
                 // dismisses the dialog.
                 mMatterDb.deleteDaysMatterById(mMatterId);     
                 dialog.dismiss();
                 finish();
             }
         }).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {  
                dialog.dismiss();
             }
         }).create().show();
            
        }
    }   

    @Override
    public void onDateSet(int calendar, int year, int monthOfYear, int dayOfMonth) {
        
        // The picked date and its calendar type are stored together, so the next opening of the
        // picker and the saved row use the same type. mDay is rebuilt in the year-MM-DD form that
        // initVariable splits on '-'.
        mMatterYear  = year;
        mMatterMonth = monthOfYear;
        mMatterDate = dayOfMonth;
        mMatterCalendar = calendar;
        mDay  = mMatterYear+"-"+DaysMatterUtil.getStringOfDate(monthOfYear)+"-"+DaysMatterUtil.getStringOfDate(dayOfMonth);
        // Type 1 shows the picked date through DaysMatterUtil.getNongliDate, and any other type
        // shows mDay as is.
        if(mMatterCalendar==1){
            mTextViewDay.setText(DaysMatterUtil.getNongliDate(mDay));
            
        }else{
            mTextViewDay.setText(mDay);
        }
        
        
        
    }

    @Override
    public void onTimeSet(int hourOfDay, int minute) {
        mMatterHour = hourOfDay;
        mMatterMinute = minute;
        // Hour and minute are each passed through DaysMatterUtil.getStringOfDate, the same
        // formatter used for month and day, and joined with ':' to match the split in
        // initVariable.
        mTime = DaysMatterUtil.getStringOfDate(hourOfDay)+":"+DaysMatterUtil.getStringOfDate(minute);
        mTextViewTime.setText(mTime);
        
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        // Switching notification on or off re-runs setViewUnclickable to enable or grey out the
        // time and voice rows. The voice box only records its own flag.
        if(buttonView.equals(mIsNotification)){
            mNotificationEnable = isChecked;
            setViewUnclickable();
        }else if(buttonView.equals(mIsVoice)){
            mVoiceEnable = isChecked;           
        }
        
    }

    
    private void showDaysMatterCategoryDialog() {

        // Inflated with no parent, and used only as the dialog's custom view.
        LinearLayout matterCategory = (LinearLayout) this.getLayoutInflater().inflate(R.layout.dialog_matter_category, null);

        // The dialog is created before the row lookups, so the final reference can be captured by
        // the row listener and dismissed from it.
        final Dialog dialog = new AlertDialog.Builder(this)
        .setTitle(getResources().getString(R.string.matter_category_choose))
        .setView(matterCategory)
        .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
               dialog.dismiss();

            }                      
            })
        .create();

        final View viewBirth = matterCategory.findViewById(R.id.relativeLayout1);
        final View viewFestival = matterCategory.findViewById(R.id.relativeLayout2);
        final View viewRepayment= matterCategory.findViewById(R.id.relativeLayout3);
        final View viewCommemorate = matterCategory.findViewById(R.id.relativeLayout4);
        
        // Highlights the row of the current category. A category outside these four leaves every
        // row unhighlighted.
        if(mCategory.equals("commemorate")){
            viewCommemorate.setBackgroundResource(R.drawable.matter_dialog_selected_bg);
        }else if(mCategory.equals("festival")){
            viewFestival.setBackgroundResource(R.drawable.matter_dialog_selected_bg);
        }else if(mCategory.equals("repayment")){
            viewRepayment.setBackgroundResource(R.drawable.matter_dialog_selected_bg);
        }else if(mCategory.equals("birthday")){
            viewBirth.setBackgroundResource(R.drawable.matter_dialog_selected_bg);
        }       

        // One listener serves all four rows. Each branch sets mCategory, refreshes the label and
        // icon, and dismisses the dialog.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v == viewBirth) {
                    mCategory = "birthday";
                    mTextViewCategory.setText(textDisplay(mCategory));
                    mImageCategory.setBackgroundResource(DaysMatterUtil.getMatterIconResoursId(mCategory));
                    dialog.dismiss();
                } else if (v == viewFestival) {
                    mCategory = "festival";
                    mTextViewCategory.setText(textDisplay(mCategory));
                    mImageCategory.setBackgroundResource(DaysMatterUtil.getMatterIconResoursId(mCategory));
                    dialog.dismiss();
                } else if (v == viewRepayment) {
                    mCategory = "repayment";
                    mTextViewCategory.setText(textDisplay(mCategory));
                    mImageCategory.setBackgroundResource(DaysMatterUtil.getMatterIconResoursId(mCategory));
                    dialog.dismiss();
                } else if (v == viewCommemorate) {

                    mCategory = "commemorate";
                    mTextViewCategory.setText(textDisplay(mCategory));
                    mImageCategory.setBackgroundResource(DaysMatterUtil.getMatterIconResoursId(mCategory));
                    dialog.dismiss();
                }
            }
        };

        viewBirth.setOnClickListener(listener);
        viewFestival.setOnClickListener(listener);
        viewRepayment.setOnClickListener(listener);
        viewCommemorate.setOnClickListener(listener);
        // The outer layout shares the listener but matches no branch, so clicks on it change
        // nothing.
        matterCategory.setOnClickListener(listener);
        dialog.show();
    }
    
    
    private void showDaysMatterRepeatDialog() {

        // The order of these labels must match the INT_REPEAT_* values, because 'which' is the
        // position in this array.
        String[] repeat = {textDisplay("once"), textDisplay("perweek"), textDisplay("permonth"), textDisplay("peryear")};

        Dialog dialog = new AlertDialog.Builder(this)   
        .setTitle(getResources().getString(R.string.matter_repeat_choose))
        .setSingleChoiceItems(repeat, mRepeatItem,new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                MojiLog.d(TAG,"which = " + which);
                switch (which) {
                case INT_REPEAT_ONCE:
                    mRepeat = "once";
                    mTextViewRepeat.setText(textDisplay(mRepeat));
                    // Stores the index so that the next opening of the dialog preselects this
                    // choice.
                    mRepeatItem = which;
                    dialog.dismiss();
                    break;
                case INT_REPEAT_PERWEEK:
                    mRepeat = "perweek";
                    mTextViewRepeat.setText(textDisplay(mRepeat));
                    mRepeatItem = which;
                    dialog.dismiss();
                    break;
                case INT_REPEAT_PERMONTH:
                    mRepeat = "permonth";
                    mTextViewRepeat.setText(textDisplay(mRepeat));
                    mRepeatItem = which;
                    dialog.dismiss();
                    break;
                case INT_REPEAT_PERYEAR:
                    mRepeat = "peryear";
                    mTextViewRepeat.setText(textDisplay(mRepeat));
                    mRepeatItem = which;
                    dialog.dismiss();
                    break;
                default:                    
                    break;
                } 
            }
         })
         .setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
             @Override
             public void onClick(DialogInterface dialog, int which) {            
                 dialog.dismiss();
             }                      
             }).create();

        dialog.show();

     }
    
    /**
     * Maps a stored repeat string to its dialog index. Any unrecognised string falls back to
     * INT_REPEAT_ONCE (0).
     */
    private int getRepeatItem(String string) {
        int item = INT_REPEAT_ONCE;

        if (string.equals("peryear")) {
            item = INT_REPEAT_PERYEAR;
        } else if (string.equals("permonth")) {
            item = INT_REPEAT_PERMONTH;
        } else if (string.equals("perweek")) {
            item = INT_REPEAT_PERWEEK;
        } else if (string.equals("once")) {
            item = INT_REPEAT_ONCE;
        }

        return item;
    }
    
    /**
     * Maps repeat and category keys to localized labels, and returns null for any other string.
     */
    private String textDisplay(String string) {
        String text = null;

        if (string.equals("peryear")) {
            text = this.getResources().getString(R.string.matter_repeat_peryear);
        } else if (string.equals("permonth")) {
            text = this.getResources().getString(R.string.matter_repeat_permonth);
        } else if (string.equals("perweek")) {
            text = this.getResources().getString(R.string.matter_repeat_perweek);
        } else if (string.equals("once")) {
            text = this.getResources().getString(R.string.matter_repeat_once);
        } else if (string.equals("commemorate")) {
            text = this.getResources().getString(R.string.matter_category_commemorate);
        } else if (string.equals("festival")) {
            text = this.getResources().getString(R.string.matter_category_festival);
        } else if (string.equals("repayment")) {
            text = this.getResources().getString(R.string.matter_category_repayment);
        } else if (string.equals("birthday")) {
            text = this.getResources().getString(R.string.matter_category_birthday);
        }

        return text;
    }
    
    // 关闭输入法
    public void closeKeyBoard() {
        // Clears the title field's focus and hides the soft input through that field's window
        // token. It does nothing if the field has not been looked up yet.
        if (mEditTextTitle != null) {
            mEditTextTitle.clearFocus();
            
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(mEditTextTitle.getWindowToken(), 0);
        }
    }
    
    /**
     * Applies mNotificationEnable to the time row, the voice row and the voice check box.
     */
    private void setViewUnclickable(){
        
        // When notification is off, the time and voice labels are greyed and the voice box is
        // unchecked. From initViews that unchecking leaves mVoiceEnable as loaded, but after the
        // user turns notification off it fires onCheckedChanged and sets mVoiceEnable to false.
        if (!mNotificationEnable) {// 如果闹钟总开关处于关闭状态，则其它开关应处于不可用状态

            mTextViewTime.setTextColor(getResources().getColor(R.color.days_matter_list_summery));
            mTextViewTimeTitle.setTextColor(getResources().getColor(R.color.days_matter_list_summery));
            mTextViewVoiceTitle.setTextColor(getResources().getColor(R.color.days_matter_list_summery));
            
            mIsVoice.setChecked(mNotificationEnable);
          
        } else {
        	
        	// Turning notification back on restores the label colours and re-enables the rows, but
        	// it does not re-check the voice box.
        	mTextViewTime.setTextColor(getResources().getColor(R.color.days_matter_edit_time));
            mTextViewTimeTitle.setTextColor(Color.WHITE);
            mTextViewVoiceTitle.setTextColor(Color.WHITE);

        }
        // Disables the time row and the voice row and makes the voice box unclickable whenever
        // notification is off.
        mRelativeTime.setEnabled(mNotificationEnable);
        mRelativeVoiceEnable.setEnabled(mNotificationEnable);
        mIsVoice.setClickable(mNotificationEnable);
    }
}
