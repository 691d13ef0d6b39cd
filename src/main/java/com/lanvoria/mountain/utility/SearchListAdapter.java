/*
 * Backs an autocomplete field with place suggestions from the platform Geocoder. The filter looks
 * up the typed text off the UI thread unless the typing flag is set. publishResults then replaces
 * the adapter's items and refreshes the list. An empty result with the flag clear sends a
 * not-found message to the Handler given in setHandler. getView shows each Address either as one
 * line or as a feature name over a sub-locality.
 */
package com.lanvoria.mountain.utility;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import com.lanvoria.mountain.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SearchListAdapter extends ArrayAdapter<Address> implements Filterable{

    private boolean bTyping = false;
    private LayoutInflater mInflater;
    private Geocoder mGeocoder;
    private Handler mHandler;
    public static final int MILLION = 1000000;
    public static int TEXT_CHANGED = 9000;

    public SearchListAdapter(Context context) {
        // The -1 layout resource is not used for this class's rows, since getView inflates
        // item_searchtext itself.
        super(context, -1);
        mInflater = LayoutInflater.from(context);
        mGeocoder = new Geocoder(context);
    }

    public void setHandler(Handler handler) {
    		mHandler = handler;
    }
    
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder viewHolder;
        if (convertView == null) {
            view = mInflater.inflate(R.layout.item_searchtext, null);
            viewHolder = new ViewHolder();
            viewHolder.mMainTextView = (TextView) view.findViewById(R.id.text1);
            viewHolder.mSubTextView = (TextView) view.findViewById(R.id.text2);
            viewHolder.mOneLineTextView = (TextView) view.findViewById(R.id.text3);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        String subStr = GetSubAddress(getItem(position));
        // Addresses without a sub-locality use only the one-line view. All three visibilities are
        // set on every bind because a recycled row may come from the other case.
        if (subStr.equals("")) {
            viewHolder.mMainTextView.setVisibility(View.GONE);
            viewHolder.mSubTextView.setVisibility(View.GONE);
            viewHolder.mOneLineTextView.setVisibility(View.VISIBLE);
            viewHolder.mOneLineTextView.setText(GetMainAddress(getItem(position)));
        } else {
            viewHolder.mMainTextView.setVisibility(View.VISIBLE);
            viewHolder.mSubTextView.setVisibility(View.VISIBLE);
            viewHolder.mOneLineTextView.setVisibility(View.GONE);
            viewHolder.mMainTextView.setText(GetMainAddress(getItem(position)));
            viewHolder.mSubTextView.setText(subStr);
        }
        return view;
    }

    private String GetSubAddress(Address address) {
        String strSub = "";

        if (address.getSubLocality() != null)
            strSub = address.getSubLocality();
        return strSub;
    }

    private String GetMainAddress( Address address) {
        String strMain = "";
        if ( address.getFeatureName() != null )
            strMain = address.getFeatureName();
        return strMain;
    }


    /**
     * Scales degrees to integer microdegrees, truncating toward zero: 12.5 becomes 12500000 and
     * -0.0000015 becomes -1. getLatitude throws IllegalStateException when the Address has no
     * latitude, and 0 is returned then.
     */
    public int GetLatitudeE6(Address address) {
        int lat = 0;
        try {
           lat = (int) (address.getLatitude() * MILLION);
        } catch (IllegalStateException e) { }
        return lat;
    }

    public int GetLongitudeE6( Address address) {
        int lng = 0;
        try {
            lng = (int) (address.getLongitude() * MILLION);
        } catch (IllegalStateException e) { }
        return lng;
    }

    /**
     * While true, performFiltering skips the geocoder and yields an empty result, and
     * publishResults sends no not-found message.
     */
    public void SetTyping(boolean b) {
        bTyping = b;
    }

    public boolean GetTyping() {
        return bTyping;
    }

    @Override
    public Filter getFilter() {
        Filter myFilter = new Filter() {
            public static final int MSG_LOCATION_NOT_FOUND = 7;

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                List<Address> addressList = null;
                // Up to five matches are requested. A null constraint, a set typing flag or an
                // IOException from the geocoder leaves the list null, and it then becomes an empty
                // list so publishResults can iterate it.
                if (!GetTyping() && constraint != null) {
                    try {
                        addressList = mGeocoder.getFromLocationName(constraint.toString(), 5);
                    } catch (IOException e) {}
                }
                if (addressList == null) {
                    addressList = new ArrayList<Address>();
                }
                FilterResults filterResults = new FilterResults();
                filterResults.values = addressList;
                filterResults.count = addressList.size();
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Items are replaced wholesale, so each result set fully supersedes the previous
                // one.
                clear();
                for (Address address : (List<Address>) results.values) {
                    add(address);
                }
                if (results.count > 0) {
                	notifyDataSetChanged();
                } else {
                    if (!GetTyping() && results.count==0) {
                        // The message goes to the handler passed to setHandler, so setHandler must
                        // be called before an empty result is published with the typing flag
                        // clear.
                        mHandler.sendEmptyMessage(MSG_LOCATION_NOT_FOUND);
                    }
                    notifyDataSetInvalidated();
                }
            }

            @Override
            public CharSequence convertResultToString(Object resultValue) {
                // When a suggestion is picked, the field receives the Address's first address
                // line; a null result maps to an empty string.
                return resultValue == null ? "" : ((Address) resultValue).getAddressLine(0);
            }
        };
        return myFilter;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView mMainTextView;
        TextView mSubTextView;
        TextView mOneLineTextView;
    }
}
