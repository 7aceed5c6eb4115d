/*
 * Shows the entry page. It makes the activity's ad visible and wires six image buttons, each of
 * which starts MainActivity with its own FRAGMENT_ID extra: 6 for planimage, 3 for resourcesimage,
 * 4 for tasksimage, 2 for forecastsimage, 5 for assignmentsimage and 8 for settingsimage. On
 * attach it reports section 1 to the host activity, and the options handler shows an About dialog.
 */
package com.cybelix.venkatesanr.banyan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.google.android.gms.ads.AdView;

/**
 * Entry page with image buttons leading to the main sections of the app.
 */

public class EntryPageFragment extends Fragment {

    /**
     * The section number reported to the activity when attached.
     */
    public int sectionNumber = 1;
    /**
     * Kept as fields, but used only while onCreateView wires their listeners.
     */
    private ImageButton planImageButton;
    private ImageButton resourcesImageButton;
    private ImageButton assignmentsImageButton;
    private ImageButton tasksImageButton;
    private ImageButton settingsImageButton;
    private ImageButton forecastsImageButton;
    public View rootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        final AdView mAdView = (AdView) this.getActivity().findViewById(R.id.adView);
        // The ad view lives in the activity layout and its visibility carries over between
        // screens, so this page sets it back to visible after screens that hide it.
        mAdView.setVisibility(View.VISIBLE);

        // All six button ids below must exist in this layout, or findViewById returns null and
        // setting the listener throws.
        rootView = inflater.inflate(R.layout.fragment_entrypage, container, false);

        //Initialize plan button image
        planImageButton = (ImageButton) rootView.findViewById(R.id.planimage);
        planImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each button builds its own Intent; only the FRAGMENT_ID value differs between
                // them.
                final Intent planIntent = new Intent(getActivity(), MainActivity.class);
                planIntent.putExtra("FRAGMENT_ID", 6);
                startActivity(planIntent);
            }
        });

        //Initialize resources button image
        resourcesImageButton = (ImageButton) rootView.findViewById(R.id.resourcesimage);
        resourcesImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent resourceListIntent = new Intent(getActivity(), MainActivity.class);
                resourceListIntent.putExtra("FRAGMENT_ID", 3);
                startActivity(resourceListIntent);
            }
        });


        //Initialize tasks button image
        tasksImageButton = (ImageButton) rootView.findViewById(R.id.tasksimage);
        tasksImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent taskListIntent = new Intent(getActivity(), MainActivity.class);
                taskListIntent.putExtra("FRAGMENT_ID", 4);
                startActivity(taskListIntent);
            }
        });


        //Initialize forecasts image button
        forecastsImageButton = (ImageButton) rootView.findViewById(R.id.forecastsimage);
        forecastsImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent forecastIntent = new Intent(getActivity(), MainActivity.class);
                forecastIntent.putExtra("FRAGMENT_ID", 2);
                startActivity(forecastIntent);
            }
        });

        //Initialize assignments image button
        assignmentsImageButton = (ImageButton) rootView.findViewById(R.id.assignmentsimage);
        assignmentsImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent assignmentsIntent = new Intent(getActivity(), MainActivity.class);
                assignmentsIntent.putExtra("FRAGMENT_ID", 5);
                startActivity(assignmentsIntent);
            }
        });

        //Initialize settings image button
        settingsImageButton = (ImageButton) rootView.findViewById(R.id.settingsimage);
        settingsImageButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                final Intent settingsIntent = new Intent(getActivity(), MainActivity.class);
                settingsIntent.putExtra("FRAGMENT_ID", 8);
                startActivity(settingsIntent);
            }
        });
        return rootView;
    }

    @Override
    public void onAttach(Activity activity) {
        // super.onAttach runs first; then the section number goes to the host, which must be a
        // MainActivity or the cast throws.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(
                sectionNumber);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();

        if (id == R.id.action_about) {

            // create() builds the dialog first; the title, message and button are set on it before
            // show() displays it.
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
        // The superclass result is returned for every item, including About; Fragment's default
        // returns false, so the item is not reported as consumed.
        return super.onOptionsItemSelected(item);
    }
}
