/*
 * Shows the financial forecast for one project. The project name and the overhead factor come from
 * extras on the host activity's intent, and the matching projectlist row supplies the dates,
 * revenue estimate, resource cost and currency. Expense is the resource cost scaled by 1 plus the
 * overhead factor, gross profit is revenue minus that expense, and profitability is gross profit
 * as a percentage of revenue. Revenue, expense and gross profit are rounded half up to one
 * decimal, and profitability is rounded only when revenue is positive. Everything is read and
 * shown in onCreateView, after which the cursor and database are closed.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class ForecastsFragment extends Fragment {

    /**
     * The section number reported to the activity when attached.
     */
    public int sectionNumber = 10;
    public SQLiteDatabase db;
    public Cursor rolesCursor;
    public Cursor resourcesCursor;
    public View rootView;
    /**
     * Filled from the activity's intent extras in onCreateView; the numeric defaults apply when an
     * extra is missing, while a missing PROJECTNAME leaves the name null.
     */
    private int numOfHoursPerDayFromIntent = 0;

    private String projectNameFromIntent = "";
    private double leaveAdjustmentFactorFromIntent = 0.0;
    private double overheadCostFactorFromIntent = 0.0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The activity's shared ad view keeps its visibility between screens, so it is set
        // explicitly here.
        final AdView mAdView = (AdView) this.getActivity().findViewById(R.id.adView);
        mAdView.setVisibility(View.VISIBLE);

        rootView = inflater.inflate(R.layout.fragment_forecasts, container, false);

        db = new DatabaseHelper(getActivity()).getWritableDatabase();
        // Extras come from the intent that started the host activity, not from fragment arguments.
        numOfHoursPerDayFromIntent = getActivity().getIntent().getIntExtra("NUMHOURSINDAY", 0);
        projectNameFromIntent = getActivity().getIntent().getStringExtra("PROJECTNAME");
        leaveAdjustmentFactorFromIntent = getActivity().getIntent().getDoubleExtra("LEAVEADJUSTMENTFACTOR", 0.0);
        overheadCostFactorFromIntent = getActivity().getIntent().getDoubleExtra("OVERHEADCOSTFACTOR", 0.0);

        //Display current project name
        TextView forecastProjectNameText = (TextView) rootView.findViewById(R.id.forecastprojectname);
        forecastProjectNameText.setText(projectNameFromIntent);

        // Prefixing "" turns a null project name into the text "null", so the bound argument is
        // never null and a missing extra simply matches no project.
        final Cursor currProjectCursor =
                db.rawQuery("select * from projectlist where projectName=?",
                        new String[]
                                {""+projectNameFromIntent});

        // The reads below assume that a project with this name exists; with no match, the cursor
        // has no row to read.
        currProjectCursor.moveToFirst();

        //Set Start Date
        TextView forecastStartDate = (TextView) rootView.findViewById(R.id.forecaststartdate);
        forecastStartDate.setText(currProjectCursor.getString(currProjectCursor.getColumnIndex("currStartDate")));

        //Get todays date
        SimpleDateFormat sdf = new SimpleDateFormat("MM/dd/yy");
        Calendar c = Calendar.getInstance();
        sdf = new SimpleDateFormat("MM/dd/yy");
        final String currDate = sdf.format(c.getTime());

        //Set End Date
        TextView forecastEndDate = (TextView) rootView.findViewById(R.id.forecastenddate);
        forecastEndDate.setText(currProjectCursor.getString(currProjectCursor.getColumnIndex("currEndDate")));

        //Set cost and revenue on forecast page
        TextView forecastRevenue = (TextView) rootView.findViewById(R.id.forecastrevenue);
        // Revenue is read as an integer, so rounding to one decimal only changes how it prints;
        // for example, 3000 becomes 3000.0.
        Double revenue = new Double(currProjectCursor.getInt(currProjectCursor.getColumnIndex("currRevenueEstimate")));
        revenue = new BigDecimal(revenue).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        forecastRevenue.setText(revenue.toString());

        TextView forecastExpense = (TextView) rootView.findViewById(R.id.forecastexpense);
        // Example: a resource cost of 2000 with an overhead factor of 0.25 gives 2000 × 1.25 =
        // 2500.0; with a factor of 0 the expense is the raw cost.
        Double expense = new Double(currProjectCursor.getInt(currProjectCursor.getColumnIndex("currResourceCost")) *
                (1 + overheadCostFactorFromIntent));
        expense = new BigDecimal(expense).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        forecastExpense.setText(expense.toString());

        TextView forecastGrossProfit = (TextView) rootView.findViewById(R.id.forecastgrossprofit);
        // Uses the already rounded expense, so the revenue, expense and gross profit shown add up;
        // revenue 3000 and expense 2500.0 give 500.0.
        Double grossProfit = new Double(currProjectCursor.getInt(currProjectCursor.getColumnIndex("currRevenueEstimate")) -
                expense);
        grossProfit = new BigDecimal(grossProfit).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        forecastGrossProfit.setText(grossProfit.toString());

        TextView forecastProfitability = (TextView) rootView.findViewById(R.id.forecastprofitability);
        Double profitability = 0.0;

        // Zero revenue yields 0.0 instead of a division by zero, which for doubles would give
        // Infinity or NaN.
        if (revenue.intValue() == 0) {
            profitability = new Double(0.0);
        }
        else {
            // Example: 500.0 / 3000.0 × 100 = 16.666…, which the step below rounds to 16.7.
            profitability = new Double(grossProfit/revenue * 100);
        }

        // Rounding applies only to positive revenue; a negative revenue keeps the unrounded
        // percentage.
        if (revenue.intValue() > 0) {
            profitability = new BigDecimal(profitability).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue();
        }
        forecastProfitability.setText(profitability.toString());


        //Set currency
        final String currentProjectCurrency = currProjectCursor.getString(currProjectCursor.getColumnIndex("projectCurrency"));
        // The currency is read just before this because the cursor closes here; no further queries
        // follow, so the database is closed too.
        currProjectCursor.close();
        db.close();
        TextView forecastRevenueCurrency = (TextView) rootView.findViewById(R.id.forecastrevenuecurrency);
        forecastRevenueCurrency.setText(currentProjectCurrency);

        TextView forecastExpenseCurrency = (TextView) rootView.findViewById(R.id.forecastexpensecurrency);
        forecastExpenseCurrency.setText(currentProjectCurrency);

        TextView forecastGrossProfitCurrency = (TextView) rootView.findViewById(R.id.forecastgrossprofitcurrency);
        forecastGrossProfitCurrency.setText(currentProjectCurrency);

        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be MainActivity; section 10 is reported after the superclass attach.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        // Same About dialog as the other screens; the superclass result is still returned for
        // every item.
        if (id == R.id.action_about) {

            AlertDialog alertDialog = new AlertDialog.Builder(getActivity()).create();

            // Setting Dialog Title
            alertDialog.setTitle("About Project OnGo - Version 1.0");

            // Setting Dialog Message
            alertDialog.setMessage("Project OnGo is a project management support tool. It allows the user to configure Projects, Tasks, Role" +
                    "and Resources. Resources could be assigned to Tasks and the project's progress could be tracked. Metrics module provides high level" +
                    "performance indicators of the project");

            // Setting OK Button
            alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    return;
                }
            });

            // Showing the Alert Message
            alertDialog.show();
        }
        return super.onOptionsItemSelected(item);
    }
}
