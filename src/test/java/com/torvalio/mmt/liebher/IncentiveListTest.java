/*
 * Drives the incentive list screen against the in-memory backend: it seeds trips into
 * backend.travels, goes from launch through the dashboard's incentive tile to
 * NewIncentiveActivity, and reads back the date line of each rendered row. The trip dates are
 * today, the first of the month and 35 days back, so the initial view, This Month and a custom
 * range each keep a different set. A trip of another user checks that only the signed-in user's
 * rows come back. Because the first of the month can be today, expected counts branch on that
 * case.
 */
package com.torvalio.mmt.liebher;

import static org.junit.Assert.assertEquals;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.JsonObject;
import com.torvalio.mmt.liebher.Activity.DashBoardActivity;
import com.torvalio.mmt.liebher.Activity.NewIncentiveActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import standin.Backend;

public class IncentiveListTest extends AppTest {

    private final LocalDate today = LocalDate.now();
    private final LocalDate monthStart = today.withDayOfMonth(1);
    /**
     * 35 days back is always before the first of the current month, since today's day of month is
     * at most 31, so This Month must drop this trip.
     */
    private final LocalDate lastMonth = today.minusDays(35);

    /** A trip the server holds for the user with the given id, made on the given day. */
    private void trip(String userId, LocalDate day, String purpose) {
        JsonObject t = new JsonObject();
        // Every seeded trip shares these placeholder values, so rows differ only in createDate and
        // purpose.
        for (String key : new String[] {"travelId", "startTime", "endTime", "rate"}) {
            t.addProperty(key, "1");
        }
        // LocalDate prints as yyyy-MM-dd, which gives the same shape Backend.travel stamps on
        // trips it adds.
        t.addProperty("createDate", day + "T09:30:00");
        t.addProperty("purpose", purpose);
        // PhoneGeocoder turns these points into the "Addr 12.9716,77.5946" and "Addr 13.0,77.6"
        // lines the first test asserts.
        t.addProperty("startLat", "12.9716");
        t.addProperty("startLong", "77.5946");
        t.addProperty("endLat", "13.0");
        t.addProperty("endLong", "77.6");
        t.addProperty("distance", "3.2");
        t.addProperty("total", "14.4");
        // usrName carries the user id; Backend's ById lookup matches on this field and returns it
        // as usrId.
        t.addProperty("usrName", userId);
        backend.travels.add(t);
    }

    /**
     * Seeds three trips of the stored user and one of another, then opens the list the way a user
     * would, reading rows only after idle(100) so the fetch can answer.
     */
    private NewIncentiveActivity incentives() throws Exception {
        storedUser();
        // Expects storedUser to leave the signed-in user first in backend.users.
        String me = backend.users.get(0).get("usrId").getAsString();
        trip(me, today, "today");
        trip(me, monthStart, "month start");
        trip(me, lastMonth, "last month");
        trip("someone else", today, "not mine");
        freshProcess();
        DashBoardActivity dashboard = next(launch(), DashBoardActivity.class);
        click(dashboard, R.id.incentive);
        NewIncentiveActivity list = next(dashboard, NewIncentiveActivity.class);
        idle(100);
        return list;
    }

    /** The date lines of the rows the list shows. */
    private static List<String> shown(NewIncentiveActivity list) {
        // Measuring and laying out over a tall 1000 by 4000 box makes the RecyclerView attach a
        // child for every row, since getChildCount counts only attached rows.
        RecyclerView rows = list.findViewById(R.id.reviewRecyclerView);
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        List<String> dates = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            String from = ((TextView) rows.getChildAt(i).findViewById(R.id.fromLocation)).getText().toString();
            // fromLocation holds the date line, a newline, then the start address, so part 0 is
            // the "Date : ..." line.
            dates.add(from.split("\n")[0]);
        }
        return dates;
    }

    /**
     * Opens the picker behind the given button of the range dialog, sets the day and confirms it.
     * DatePicker months are zero-based, hence getMonthValue() - 1: March is 3 in LocalDate and 2
     * here.
     */
    private static void pick(Dialog range, int button, LocalDate day) {
        range.findViewById(button).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.getYear(), day.getMonthValue() - 1, day.getDayOfMonth());
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void listOpensOnTodaysTripsOfTheUser() throws Exception {
        NewIncentiveActivity list = incentives();
        List<String> expected = new ArrayList<>();
        expected.add("Date : " + today);
        // On the first of the month the month-start trip is also today's, so two rows show.
        if (monthStart.equals(today)) {
            expected.add("Date : " + today);
        }
        assertEquals(expected, shown(list));

        RecyclerView rows = list.findViewById(R.id.reviewRecyclerView);
        android.view.View row = rows.getChildAt(0);
        // Date and start address share one TextView, joined by a newline.
        assertEquals("Date : " + today + "\nAddr 12.9716,77.5946",
                ((TextView) row.findViewById(R.id.fromLocation)).getText().toString());
        assertEquals("Addr 13.0,77.6", ((TextView) row.findViewById(R.id.toLocation)).getText().toString());
        // Summary shows the seeded distance 3.2 in km and the total 14.4 after a rupee sign.
        assertEquals("3.2 Km |  \u20b9 14.4", ((TextView) row.findViewById(R.id.Summary)).getText().toString());
    }

    @Test
    public void thisMonthKeepsTheMonthsTrips() throws Exception {
        NewIncentiveActivity list = incentives();
        // This Month keeps today's and the month-start trip, two rows even when both fall on the
        // same day, and drops the one 35 days back.
        click(list, R.id.thisMonth);
        assertEquals(2, shown(list).size());
        assertEquals(false, shown(list).contains("Date : " + lastMonth));
    }

    @Test
    public void dateRangeChecksItsEndsAndKeepsBothEnds() throws Exception {
        NewIncentiveActivity list = incentives();
        click(list, R.id.thsYear);
        Dialog range = ShadowDialog.getLatestDialog();
        // The dialog stays open after each refused OK, which the later picks on the same dialog
        // rely on.
        range.findViewById(R.id.dialog_media_ok).performClick();
        assertEquals("Select From Date", ShadowToast.getTextOfLatestToast());

        pick(range, R.id.fromDate, monthStart);
        range.findViewById(R.id.dialog_media_ok).performClick();
        assertEquals("Select To Date", ShadowToast.getTextOfLatestToast());

        // lastMonth is earlier than monthStart, so the to date here is before the from date.
        pick(range, R.id.toDate, lastMonth);
        range.findViewById(R.id.dialog_media_ok).performClick();
        assertEquals("To Date should be higher than from date", ShadowToast.getTextOfLatestToast());

        pick(range, R.id.fromDate, lastMonth);
        pick(range, R.id.toDate, monthStart);
        range.findViewById(R.id.dialog_media_ok).performClick();
        List<String> dates = shown(list);
        // Both ends are inclusive: lastMonth to monthStart keeps those two trips, plus today's
        // when today is the first. The last row being lastMonth shows newer trips come first.
        assertEquals(monthStart.equals(today) ? 3 : 2, dates.size());
        assertEquals("Date : " + lastMonth, dates.get(dates.size() - 1));
    }

    @Test
    public void failedFetchSaysSo() throws Exception {
        DashBoardActivity dashboard = dashboard();
        // The backend stops after the dashboard is up, so only the list's own fetch fails.
        Backend.stop();
        click(dashboard, R.id.incentive);
        next(dashboard, NewIncentiveActivity.class);
        idle(100);
        assertEquals("Fail to Get Incentive Details, Check Internet", ShadowToast.getTextOfLatestToast());
    }
}
