/*
 * Drives the anniversary list and its editor through their real widgets. The list is opened from
 * the main screen's menu, and each editor is built from the intent the list started. Choices are
 * made by clicking rows, setting wheels in the dialogs those rows open and pressing the dialog's
 * positive button. Results are checked in the list adapter, in the database through
 * DaysMatterSqliteManager and in the alarm that saving schedules. click and ok drain the main
 * looper afterwards, so work posted by the click runs before the next step.
 */
package com.dradenix.mjweather.olympic.daysmatter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;
import com.dradenix.mjweather.olympic.activity.TabSelectorActivity;
import com.dradenix.mjweather.olympic.util.NongliUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DaysMatterActivityTest
{
    /** Opens the list from the app's menu. */
    private static ActivityController<DaysMatterActivity> openList()
    {
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        Intent intent = TestSupport.openFromMenu(main, R.string.days_matter);
        assertEquals(DaysMatterActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(DaysMatterActivity.class, intent).setup();
    }

    /** The editor the activity started last. */
    private static EditMattersActivity editorStartedBy(DaysMatterActivity list)
    {
        // Each call consumes one recorded start, so a later edit's editor can be read only after
        // the earlier one was taken.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(EditMattersActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(EditMattersActivity.class, intent).setup().get();
    }

    private static void click(View parent, int id)
    {
        parent.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static AlertDialog latest()
    {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void ok()
    {
        latest().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static WheelView wheel(int id)
    {
        // Wheels are looked up in the newest dialog, so this works only while the date or time
        // dialog is the latest one shown.
        return (WheelView) latest().findViewById(id);
    }

    private static View root(EditMattersActivity editor)
    {
        return editor.getWindow().getDecorView();
    }

    private static Cursor only(int id)
    {
        // Opens a new database helper on each call, and the assertion fails when no row has that
        // id.
        Cursor c = new DaysMatterSqliteManager(Gl.Ct()).getDaysMatterById(id);
        assertTrue(c.moveToFirst());
        return c;
    }

    @Test
    public void addFilterAndDeleteFromTheList()
    {
        ActivityController<DaysMatterActivity> controller = openList();
        DaysMatterActivity list = controller.get();
        ListView rows = (ListView) list.findViewById(R.id.listDaysMatter);
        // Before anything is saved, the empty-list notice is visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.daysmatter_emptytext).getVisibility());

        click(list.getWindow().getDecorView(), R.id.btAddDate);
        EditMattersActivity editor = editorStartedBy(list);
        ((EditText) editor.findViewById(R.id.inputDateTitle)).setText("结婚纪念");
        click(root(editor), R.id.relativeDateCategory);
        // Picking this row in the category dialog is what makes the saved row's category
        // "commemorate".
        latest().findViewById(R.id.relativeLayout4).performClick();
        click(root(editor), R.id.relativeDateRepeat);
        // Item 3 of the repeat list is yearly repetition, as the label check below confirms.
        shadowOf(latest()).clickOnItem(3);
        assertEquals(editor.getString(R.string.matter_repeat_peryear),
                ((TextView) editor.findViewById(R.id.repeatSelected)).getText().toString());
        // Next year is used so the date is still ahead whatever day the test runs.
        int year = Calendar.getInstance().get(Calendar.YEAR) + 1;
        click(root(editor), R.id.relativeDateTime);
        // The year wheel starts at 1936, so item year - 1936 selects the year. Month and day
        // wheels are zero-based, so items 4 and 19 mean 20 May.
        wheel(R.id.year).setCurrentItem(year - 1936);
        wheel(R.id.month).setCurrentItem(4);
        wheel(R.id.day).setCurrentItem(19);
        ok();
        click(root(editor), R.id.relativeNoticedTime);
        // Items 9 and 30 select 09:30, the reminder time the scheduled alarm must match.
        wheel(R.id.hour).setCurrentItem(9);
        wheel(R.id.minute).setCurrentItem(30);
        ok();
        click(root(editor), R.id.btSaveDate);
        assertTrue(editor.isFinishing());

        Cursor row = only(1);
        assertEquals(year + "-05-20", row.getString(row.getColumnIndex("date")));
        assertEquals("commemorate", row.getString(row.getColumnIndex("category")));
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) Gl.Ct().getSystemService(Context.ALARM_SERVICE))
                .peekNextScheduledAlarm();
        // The alarm time is computed from the date and time joined without a separator. For
        // example, 2027-05-20 and 09:30 give "2027-05-2009:30".
        assertEquals(DaysMatterUtil.getMillisecond(year + "-05-2009:30"), alarm.triggerAtTime);
        assertEquals(DaysMatterService.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // A full stop and restart must refresh the list from the database, and the activity must
        // be left with no managed cursors.
        controller.pause().stop().restart().start().resume();
        assertEquals(0, shadowOf(list).getManagedCursors().size()); // none closed and kept
        assertEquals(1, rows.getAdapter().getCount());
        View first = rows.getAdapter().getView(0, null, rows);
        assertEquals("结婚纪念", ((TextView) first.findViewById(R.id.textListTitle)).getText().toString());
        assertEquals(DaysMatterUtil.getLeftDaysOfMatter(year + "-05-20"),
                ((TextView) first.findViewById(R.id.textListMatterDays)).getText().toString());
        assertEquals(list.getString(R.string.matter_left_day), ((TextView) first.findViewById(R.id.textLeftDay)).getText().toString());

        ((RadioGroup) list.findViewById(R.id.daysmatter_category_group)).check(R.id.btBirthdayDate);
        // Checking the birthday category filters out the commemorate row, and checking commemorate
        // again brings it back.
        assertEquals(0, rows.getAdapter().getCount());
        ((RadioGroup) list.findViewById(R.id.daysmatter_category_group)).check(R.id.btCommemorateDate);
        assertEquals(1, rows.getAdapter().getCount());

        // A long press opens the context menu, where item id 2 deletes the row once the
        // confirmation dialog's OK is pressed.
        list.onItemLongClick(rows, first, 0, 0);
        list.onContextItemSelected(new RoboMenuItem(2));
        ok();
        assertEquals(0, rows.getAdapter().getCount());
    }

    @Test
    public void aLunarMatterIsPickedOnLunarWheelsAndStaysLunarWhenEdited()
    {
        ActivityController<DaysMatterActivity> controller = openList();
        DaysMatterActivity list = controller.get();
        click(list.getWindow().getDecorView(), R.id.btAddDate);
        EditMattersActivity editor = editorStartedBy(list);
        ((EditText) editor.findViewById(R.id.inputDateTitle)).setText("奶奶生日");
        click(root(editor), R.id.relativeDateTime);
        // Calendar wheel item 1 switches the pickers to lunar. With year 2027, month item 1 and
        // day item 29 select the thirtieth day of the second lunar month.
        wheel(R.id.calendar).setCurrentItem(1);
        wheel(R.id.year).setCurrentItem(2027 - 1936);
        wheel(R.id.month).setCurrentItem(1);
        wheel(R.id.day).setCurrentItem(29);
        ok();
        // The expected solar date is derived from the same lunar date through DateBean, so the
        // check holds whichever solar day that turns out to be.
        String solar = new SimpleDateFormat("yyyy-MM-dd").format(DateBean.getGregorianCalendar("2027-2-30"));
        assertEquals(DaysMatterUtil.getNongliDate(solar), ((TextView) editor.findViewById(R.id.dateSelected)).getText().toString());
        click(root(editor), R.id.btSaveDate);

        // Pausing and resuming makes the list reload, putting the new row at position 0.
        controller.pause().resume();
        list.onItemClick(null, null, 0, 0);
        editor = editorStartedBy(list);
        // Reopening shows the date as a lunar string, and the calendar wheel must start on lunar
        // rather than solar.
        assertEquals("丁未年二月三十", ((TextView) editor.findViewById(R.id.dateSelected)).getText().toString());
        click(root(editor), R.id.relativeDateTime);
        assertEquals(1, wheel(R.id.calendar).getCurrentItem());
        ok();
        click(root(editor), R.id.btSaveDate);
        Cursor row = only(1);
        // The calendar column holds 1 for a lunar entry, while the date column keeps the solar
        // equivalent.
        assertEquals(1, row.getInt(row.getColumnIndex("calendar")));
        assertEquals(solar, row.getString(row.getColumnIndex("date")));
    }

    @Test
    public void anEmptyTitleIsRefusedAndBackAsksBeforeLeaving()
    {
        DaysMatterActivity list = openList().get();
        click(list.getWindow().getDecorView(), R.id.btAddDate);
        EditMattersActivity editor = editorStartedBy(list);
        ((EditText) editor.findViewById(R.id.inputDateTitle)).setText("   ");
        // A title of only spaces counts as empty: the save is refused with a notice and no row is
        // written.
        click(root(editor), R.id.btSaveDate);
        assertFalse(editor.isFinishing());
        assertEquals(editor.getString(R.string.matter_save_notice), shadowOf(latest()).getMessage().toString());
        assertEquals(0, new DaysMatterSqliteManager(Gl.Ct()).getAllDaysMatter().getCount());

        // Back on the editor first asks for confirmation, and only the dialog's OK finishes the
        // activity.
        editor.onKeyUp(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertFalse(editor.isFinishing());
        ok();
        assertTrue(editor.isFinishing());
    }

    @Test
    public void theDayWheelFollowsTheMonthLength()
    {
        // Built directly with the addMatter action, without going through the list.
        EditMattersActivity editor = Robolectric.buildActivity(EditMattersActivity.class,
                new Intent().putExtra("action", "addMatter")).setup().get();
        click(root(editor), R.id.relativeDateTime);
        wheel(R.id.year).setCurrentItem(2013 - 1936);
        wheel(R.id.month).setCurrentItem(1);
        wheel(R.id.day).setCurrentItem(30);
        // 2013 is not a leap year, so day item 30 in February clamps to item 27, the 28th. April
        // likewise clamps to item 29, the 30th.
        assertEquals(27, wheel(R.id.day).getCurrentItem());
        wheel(R.id.month).setCurrentItem(3);
        wheel(R.id.day).setCurrentItem(30);
        assertEquals(29, wheel(R.id.day).getCurrentItem());
    }

    @Test
    public void switchingToLunarKeepsTheSecondMonthsThirtiethDay()
    {
        EditMattersActivity editor = Robolectric.buildActivity(EditMattersActivity.class,
                new Intent().putExtra("action", "addMatter")).setup().get();
        click(root(editor), R.id.relativeDateTime);
        // Works backwards from the thirtieth day of the second lunar month of 2027 to its solar
        // date, then sets the solar wheels to that date.
        Calendar solar = NongliUtil.toSolar(2027, 2, 30, false);
        wheel(R.id.year).setCurrentItem(solar.get(Calendar.YEAR) - 1936);
        wheel(R.id.month).setCurrentItem(solar.get(Calendar.MONTH));
        wheel(R.id.day).setCurrentItem(solar.get(Calendar.DAY_OF_MONTH) - 1);
        // Switching to lunar must convert the chosen solar date rather than keep the raw wheel
        // positions. It lands on month item 1 and day item 29, the second month's thirtieth day,
        // which has no solar counterpart in February.
        wheel(R.id.calendar).setCurrentItem(1);
        assertEquals(1, wheel(R.id.month).getCurrentItem());
        assertEquals(29, wheel(R.id.day).getCurrentItem());
    }
}
