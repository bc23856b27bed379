/*
 * Drives the almanac screen under Robolectric: it is reached from the main screen's menu and opens
 * on today's date. From there it is walked day by day with its previous and next buttons to fixed
 * dates, and each date's almanac fields are compared text by text. moveTo counts days from the
 * real current date, so the number of clicks depends on when the tests run. The second test
 * expects a date without entries to show a notice and leave the other fields empty.
 */
package com.dradenix.mjweather.olympic.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.dradenix.mjweather.olympic.Gl;
import com.dradenix.mjweather.olympic.R;
import com.dradenix.mjweather.olympic.TestSupport;

import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HuangLiActivityTest
{
    private static String text(Activity a, int id)
    {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Steps from today to date with the previous/next day buttons. */
    private static void moveTo(Activity a, LocalDate date)
    {
        // The day count is signed: negative when the target is before today, so Button01 is
        // clicked, and positive for Button02. For example, from 2026-12-10 to 2026-12-15 gives
        // five clicks on Button02, and a target of today gives none.
        long days = ChronoUnit.DAYS.between(LocalDate.now(), date);
        for (long i = 0; i < Math.abs(days); i++)
        {
            a.findViewById(days < 0 ? R.id.Button01 : R.id.Button02).performClick();
        }
    }

    @Test
    public void menuOpensTodayThenOtherDaysShowTheirEntries()
    {
        // Going through the menu checks the intent the app itself builds, not one made by the
        // test.
        TabSelectorActivity main = Robolectric.buildActivity(TabSelectorActivity.class).setup().get();
        Intent next = TestSupport.openFromMenu(main, R.string.huangli);
        assertEquals(HuangLiActivity.class.getName(), next.getComponent().getClassName());
        Activity a = Robolectric.buildActivity(HuangLiActivity.class, next).setup().get();
        LocalDate today = LocalDate.now();
        assertEquals(today.getYear() + "年" + today.getMonthValue() + "月", text(a, R.id.tv_huangli_date_year_month));
        assertEquals(String.valueOf(today.getDayOfMonth()), text(a, R.id.tv_huangli_date_day));
        // The almanac database is expected at version 2 once the screen has opened.
        assertEquals(2, Gl.getHuangLiDBVersion());

        moveTo(a, LocalDate.of(2026, 12, 15));
        assertEquals("2026年12月", text(a, R.id.tv_huangli_date_year_month));
        assertEquals("15", text(a, R.id.tv_huangli_date_day));
        assertEquals("丙午年冬月初七", text(a, R.id.tv_nongli_date));
        assertEquals("宜：沐浴 冠笄 补垣 塞穴 裁衣 修造 作梁 开柱眼 安碓磑 筑堤 开厕 断蚁", text(a, R.id.tv_yi));
        assertEquals("忌：移徙 入宅 嫁娶 祈福 开光 掘井", text(a, R.id.tv_ji));
        assertEquals("冲：蛇", text(a, R.id.tv_chong));
        assertEquals("煞：西", text(a, R.id.tv_sha));
        assertEquals("胎神：占房床外东南", text(a, R.id.tv_taishen));

        // One more forward click moves from the 15th to the 16th, and the header and day-specific
        // fields must all refresh together.
        a.findViewById(R.id.Button02).performClick();
        assertEquals("16", text(a, R.id.tv_huangli_date_day));
        // 2026-12-16 is a 甲子 day: 冲马, 煞南.
        assertEquals("冲：马", text(a, R.id.tv_chong));
        assertEquals("煞：南", text(a, R.id.tv_sha));
        assertEquals("胎神：占门碓外东南", text(a, R.id.tv_taishen));
    }

    @Test
    public void aDayWithoutDataSaysSo()
    {
        Activity a = Robolectric.buildActivity(HuangLiActivity.class).setup().get();
        moveTo(a, LocalDate.of(2027, 1, 5));
        assertEquals("2027年1月", text(a, R.id.tv_huangli_date_year_month));
        assertEquals("暂无这一天的黄历", text(a, R.id.tv_yi));
        // The other fields are cleared, so no text from a previously shown day may remain.
        assertEquals("", text(a, R.id.tv_ji));
        assertEquals("", text(a, R.id.tv_taishen));
    }
}
