package com.bralatix.apollo.yourdetails;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TableLayout;

import com.bralatix.apollo.R;
import com.bralatix.apollo.mydriveclasses.MyDriveFragment;
import com.bralatix.apollo.mydriveclasses.UserDetails;
import com.bralatix.apollo.views.MyDriveTableRow;
import com.bralatix.apollo.views.MyDriveTextView;

/**
 * This class represents a fragment which displays all information which has been entered by the
 * user in the user registration process.
 * Details to be displayed are:
 * 1. Name we have for user.
 * 2. Email address user has provided.
 * 3. Subscription ID which has been associated with this app.
 */
public class YourDetailsFragment extends MyDriveFragment {
    public static final String FRAGMENT_TAG = "YourDetailsFragment";

    private TableLayout mTableLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Get a reference to the rootView, and integral parts of the table.
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        // The root view is built by the superclass from getViewResource(), so the table must be
        // looked up here before populateTableLayout() uses it as the parent for each inflated row.
        mTableLayout = (TableLayout) rootView.findViewById(R.id.tableLayout_yourDetailsTable);

        populateTableLayout(inflater);

        return rootView;
    }

    private void populateTableLayout(LayoutInflater inflater) {
        // Populate the rows of the table.
        // First row, Name:
        UserDetails userDetails = new UserDetails(getApp());

        String fieldTitle;
        String fieldValue;

        fieldTitle = getString(R.string.info_title_name);
        fieldValue = userDetails.getName();
        mTableLayout.addView(getDetailRow(inflater, fieldTitle, fieldValue));

        // Second row, Email:
        fieldTitle = getString(R.string.info_title_email);
        fieldValue = userDetails.getEmail();
        mTableLayout.addView(getDetailRow(inflater, fieldTitle, fieldValue));

        // Last row, Subscription:
        fieldTitle = getString(R.string.info_title_subscription);
        // The subscription ID comes from the core manager rather than UserDetails;
        // getCoreManager() creates that manager on first use.
        fieldValue = getApp().getTelematicsCore().getCoreManager().getSubscriptionId();
        // The final row uses its own layout and view IDs, so it must go through getLastDetailRow()
        // rather than getDetailRow().
        mTableLayout.addView(getLastDetailRow(inflater, fieldTitle, fieldValue));
    }

    private MyDriveTableRow getDetailRow(LayoutInflater inflater, String title, String detail) {
        // The table is passed as the parent only so the row's layout params are resolved against
        // it. attachToRoot is false because the caller adds the row with addView(), and attaching
        // here as well would add it twice.
        MyDriveTableRow tableRow = (MyDriveTableRow) inflater.inflate(R.layout.table_row_your_details, mTableLayout, false);

        MyDriveTextView textViewDetailTitle = (MyDriveTextView) tableRow.findViewById(R.id.driveSaveTextView_itemTitle);
        MyDriveTextView textViewDetail = (MyDriveTextView) tableRow.findViewById(R.id.driveSaveTextView_itemDetail);

        textViewDetailTitle.setText(title);
        textViewDetail.setText(detail);

        return tableRow;
    }

    private MyDriveTableRow getLastDetailRow(LayoutInflater inflater, String title, String detail) {
        MyDriveTableRow tableRow = (MyDriveTableRow) inflater.inflate(R.layout.table_last_row_your_details, mTableLayout, false);

        // These IDs belong only to table_last_row_your_details. If the layout is changed without
        // updating them, findViewById() returns null and setText() throws.
        MyDriveTextView textViewDetailTitle = (MyDriveTextView) tableRow.findViewById(R.id.driveSaveTextView_last_row_itemTitle);
        MyDriveTextView textViewDetail = (MyDriveTextView) tableRow.findViewById(R.id.driveSaveTextView_last_row_itemDetail);

        textViewDetailTitle.setText(title);
        textViewDetail.setText(detail);

        return tableRow;
    }

    @Override
    protected int getViewResource() {
        return R.layout.fragment_your_details;
    }

    @Override
    public String getTitle() {
        return getString(R.string.register);
    }

    @Override
    protected boolean shouldRefreshOnTimer() {
        // The rows are filled once in onCreateView(), so there is nothing for a timer to refresh.
        return false;
    }

    @Override
    protected String getFragmentTag() {
        return FRAGMENT_TAG;
    }
}
