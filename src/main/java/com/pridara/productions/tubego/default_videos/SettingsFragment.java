/*
 * Shows and edits the stored content language, region and safe-search preferences. Tapping the
 * language or region row calls getContent, which shows a blocking progress dialog and fetches the
 * matching list from the YouTube i18nLanguages or i18nRegions endpoint. getContent then passes the
 * parsed ContentBean items to showContentDialog, where picking one writes its code (and for
 * regions its title) to preferences and to the row's label. The mode argument, 1 for language and
 * 2 for region, selects the endpoint, the JSON field read for the code, the dialog title and which
 * preferences a selection writes, while the safe-search switch writes its value directly on each
 * toggle.
 */
package com.pridara.productions.tubego.default_videos;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.pridara.productions.tubego.R;
import com.pridara.productions.tubego.TubePlaySingleton;
import com.pridara.productions.tubego.default_videos.adapter.ContentAdapter;
import com.pridara.productions.tubego.default_videos.model.ContentBean;
import com.pridara.productions.tubego.utils.LogUtils;
import com.pridara.productions.tubego.utils.Pref;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SettingsFragment extends Fragment {

    private LinearLayout llContentLanguage, llContentLocation;
    /**
     * The most recent choice dialog; its item and cancel handlers dismiss it through this field.
     */
    private Dialog dialog;
    private TextView txtLanguageCode, txtContentLocation;
    private Switch switchSafeSearch;
    private int mode = 1;
    /**
     * Progress dialog of the latest getContent call, dismissed by the response, the error handler
     * or onDestroy.
     */
    private ProgressDialog pDialog;
    /**
     * The latest request, cancelled in onDestroy; each getContent call replaces it.
     */
    private StringRequest mRequest;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Allow network operations on the main thread
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        StrictMode.setThreadPolicy(policy);

        View mView = inflater.inflate(R.layout.fragment_settings,container,false);
        llContentLanguage = (LinearLayout)mView.findViewById(R.id.llContentLanguage);
        llContentLocation = (LinearLayout)mView.findViewById(R.id.llContentLocation);
        txtLanguageCode = (TextView)mView.findViewById(R.id.txtLanguageCode);
        txtContentLocation = (TextView)mView.findViewById(R.id.txtContentLocation);
        switchSafeSearch = (Switch)mView.findViewById(R.id.switchSafeSearch);

        // Shows the stored language code, falling back to the default_language string when none is
        // stored.
        txtLanguageCode.setText(Pref.getValue(getActivity(), "pref_language_code", getString(R.string.default_language)));

        // The region title is written only when a region is picked from the dialog, so until then
        // the stored code is shown, which may be empty.
        if(!Pref.getValue(getActivity(), "pref_location_title", "").equals("")){
            txtContentLocation.setText(Pref.getValue(getActivity(), "pref_location_title", ""));
        }else{
            txtContentLocation.setText(Pref.getValue(getActivity(), "pref_location_code", ""));
        }

        llContentLocation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContent(txtContentLocation, 2);
            }
        });

        // Copies the current language, region and safe-search values under separate keys each time
        // the view is built, so the values as they stood when the screen opened stay readable
        // after the live keys change; the defaults here are en, US and moderate.
        Pref.setValue(getActivity(), "pref_old_language_code111", Pref.getValue(getActivity(), "pref_language_code", "en"));
        Pref.setValue(getActivity(), "pref_old_location_code111", Pref.getValue(getActivity(), "pref_location_code", "US"));
        Pref.setValue(getActivity(), "pref_old_safe_search", Pref.getValue(getActivity(), "pref_safe_search", getString(R.string.moderate)));

        llContentLanguage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getContent(txtLanguageCode, 1);
            }
        });

        // Only none and strict set the switch; any other stored value, including the moderate
        // default, leaves the switch as the layout defines it.
        if(getString(R.string.none).equals( Pref.getValue(getActivity(), "pref_safe_search", getString(R.string.moderate)) )){
            switchSafeSearch.setChecked(false);
        }else if(getString(R.string.strict).equals(Pref.getValue(getActivity(), "pref_safe_search", getString(R.string.moderate)))){
            switchSafeSearch.setChecked(true);
        }

        switchSafeSearch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Toggling writes strict or none, so after the first toggle moderate is no longer
                // stored.
                if(isChecked){
                    Pref.setValue(getActivity(), "pref_safe_search", getString(R.string.strict));
                }else{
                    Pref.setValue(getActivity(), "pref_safe_search", getString(R.string.none));
                }
            }
        });

        return mView;
    }


    /**
     * Builds a title-less dialog with a single-choice list over mArrayList. Tapping a row writes
     * that item's values to preferences and to the on-screen label, then closes the dialog; cancel
     * closes it without writing.
     */
    private void showContentDialog(final ArrayList<ContentBean> mArrayList, final TextView mTextView, final int mode){
        dialog = new Dialog(getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.dialog_list);
        TextView txtDialogTitle = (TextView)dialog.findViewById(R.id.txtDialogTitle);
        ListView lvContent = (ListView)dialog.findViewById(R.id.lvContent);
        Button btnCancel = (Button)dialog.findViewById(R.id.btnCancel);
        lvContent.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A mode other than 1 or 2 leaves the title text unchanged, and a tap then writes nothing
        // but still closes the dialog.
        if(mode == 1){
            txtDialogTitle.setText("Language");
        }else if(mode == 2){
            txtDialogTitle.setText("Region");
        }
        ContentAdapter mAdapter = new ContentAdapter(getActivity(), mArrayList, mTextView, mode);
        lvContent.setAdapter(mAdapter);
        lvContent.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if(mode == 1){
                    Pref.setValue(getActivity(), "pref_language_code", mArrayList.get(position).mCode);
                    // For languages the code itself is shown, while for regions the title is
                    // shown.
                    txtLanguageCode.setText(mArrayList.get(position).mCode);
                }else if(mode == 2){
                    Pref.setValue(getActivity(), "pref_location_code", mArrayList.get(position).mCode);
                    Pref.setValue(getActivity(), "pref_location_title", mArrayList.get(position).mTitle);
                    txtContentLocation.setText( mArrayList.get(position).mTitle);
                }

                dialog.dismiss();
            }
        });

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Fetches the language or region list for mode and shows it through showContentDialog. The
     * user cannot cancel the progress dialog, so it stays until the response, the error handler or
     * onDestroy dismisses it, and each of those paths calls dismiss.
     */
    private void getContent(final TextView mTextView, final int mode)
    {
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.loading));
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.setCancelable(false);
        pDialog.show();

        final JSONObject jsonObjectMain[] = new JSONObject[1];
        final JSONArray jsonArrayItems[] = new JSONArray[1];
        final JSONObject jsonObjectSnippet[] = new JSONObject[1];

        String URL = "";
        if(mode == 1){
            URL = String.format("https://www.googleapis.com/youtube/v3/i18nLanguages?part=snippet&fields=items&key=YOUR_API_KEY");
        }else if(mode == 2){
            // Region names are requested in the stored language, defaulting to en.
            URL = String.format("https://www.googleapis.com/youtube/v3/i18nRegions?part=snippet&hl=%s&fields=items&key=YOUR_API_KEY",
                    Pref.getValue(getActivity(), "pref_language_code", "en"));
        }

        StringRequest stringRequest = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            jsonObjectMain[0] = new JSONObject(response);

                            // Without an items array no choice dialog opens; the progress dialog
                            // still closes below.
                            if(jsonObjectMain[0].has("items")){
                                jsonArrayItems[0] = jsonObjectMain[0].getJSONArray("items");

                                ArrayList<ContentBean> mArrayList = new ArrayList<>();

                                int numberOfItemsInResp = jsonArrayItems[0].length();
                                for (int i = 0; i < numberOfItemsInResp; i++) {
                                    JSONObject mJSONJsonObjectItem = jsonArrayItems[0].getJSONObject(i);

                                    // Items without a snippet are skipped; getString throws if hl,
                                    // gl or name is missing, and the catch block then closes the
                                    // progress dialog without showing any list.
                                    if (mJSONJsonObjectItem.has("snippet")) {
                                        jsonObjectSnippet[0] = mJSONJsonObjectItem.getJSONObject("snippet");
                                        ContentBean mContentBean = new ContentBean();
                                        if (mode == 1) {
                                            mContentBean.mCode = jsonObjectSnippet[0].getString("hl");
                                            mContentBean.mTitle = jsonObjectSnippet[0].getString("name");
                                            mArrayList.add(mContentBean);
                                        } else if (mode == 2) {
                                            mContentBean.mCode = jsonObjectSnippet[0].getString("gl");
                                            mContentBean.mTitle = jsonObjectSnippet[0].getString("name");
                                            mArrayList.add(mContentBean);
                                        }
                                    }
                                }

                                // The choice dialog opens before the progress dialog is dismissed.
                                showContentDialog(mArrayList, mTextView, mode);

                            }

                            pDialog.dismiss();

                        } catch (JSONException e) {
                            pDialog.dismiss();
                            e.printStackTrace();

                        }
                    }
                }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                LogUtils.LOGD("error==>", ""+error);
                pDialog.dismiss();
            }
        });

        // 15 second timeout, no retries
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(15000, 0, 1.0f));
        mRequest = stringRequest;
        // Queued on the shared Volley queue under its own tag; responses arrive on the main
        // thread, so the handlers can open dialogs directly.
        TubePlaySingleton.getInstance(getActivity()).addToRequestQueue(stringRequest, "language_location");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving before the list arrives closes the progress dialog with its window and drops the
        // answer, which would otherwise open its dialog without an activity.
        if (pDialog != null) pDialog.dismiss();
        if (mRequest != null) mRequest.cancel();
    }
}
