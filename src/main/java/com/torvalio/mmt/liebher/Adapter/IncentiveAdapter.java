/*
 * Adapts a list of Incentive trips for a RecyclerView. Each row shows the date, start and end
 * addresses looked up from the stored coordinates, start and end times, and a distance and amount
 * summary. Every row uses the same layout and holder. Clicks on a row's container go to an
 * optional listener that receives the row's view, its Incentive and its position.
 */
package com.torvalio.mmt.liebher.Adapter;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torvalio.mmt.liebher.Model.Incentive;
import com.torvalio.mmt.liebher.Model.Liebherr;
import com.torvalio.mmt.liebher.R;

import java.util.List;
import java.util.Locale;

public class IncentiveAdapter  extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

   /**
    * The constructor stores the caller's list reference; getItemCount and each bind read it at the
    * time they run.
    */
   private List<Incentive> incentiveList;
   /**
    * Optional; while it is null, bound rows get no click handler.
    */
   private OnItemClickListener itemClickListener;

   Liebherr lib_inst;
   Context mContext;

    public void setOnItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }



    public IncentiveAdapter(Context mContext,List<Incentive> incentiveList) {
        this.incentiveList = incentiveList;
        lib_inst = Liebherr.getInstance();
        this.mContext = mContext;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

            // The same layout is inflated for every viewType, so the values from getItemViewType
            // do not change how a row looks.
            View view = (LayoutInflater.from(parent.getContext()).inflate(R.layout.incentive_item, parent, false));
            return new DeliveryStatusViewHolder(view);
    }

    public class DeliveryStatusViewHolder extends RecyclerView.ViewHolder {


        TextView FromLocation,ToLocation;
        TextView FromTime, toTime;
        TextView summary;
        ConstraintLayout constraintLayout;
        ImageView iconImageView;

        /**
         * Looks up every view once per inflated row, so binding reuses these references.
         */
        DeliveryStatusViewHolder(View itemView) {
            super(itemView);

            FromLocation = itemView.findViewById(R.id.fromLocation);
            ToLocation = itemView.findViewById(R.id.toLocation);
            constraintLayout = itemView.findViewById(R.id.constraintLayout);

            FromTime = itemView.findViewById(R.id.fromTime);
            toTime = itemView.findViewById(R.id.toTime);

            iconImageView = itemView.findViewById(R.id.iconImageView);

            summary = itemView.findViewById(R.id.Summary);
        }

    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof  DeliveryStatusViewHolder) {


            // The position must be below incentiveList.size(), which getItemCount reports.
            Incentive incentive = incentiveList.get(position);

            DeliveryStatusViewHolder incentiveHolder = (DeliveryStatusViewHolder) holder;

            // Splits an ISO-style value such as "yyyy-MM-ddTHH:mm:ss" at "T" and keeps
            // "yyyy-MM-dd". A value with no "T" is shown whole.
            String[] s = incentive.getTravelDate().split("T");

            // Each bind makes two geocoder lookups on the thread that binds the row. A lookup that
            // fails shows an empty address.
            incentiveHolder.FromLocation.setText("Date : " + s[0] + "\n" + getAddr(incentive.getStartLat(),incentive.getStartLong()));
            incentiveHolder.ToLocation.setText("" + getAddr(incentive.getEndLat(),incentive.getEndLong()));
            incentiveHolder.FromTime.setText("" + incentive.getStartTime());
            incentiveHolder.toTime.setText("" + incentive.getEndTime());
            // For example, distance "12" and total "60" display as "12 Km |  ₹ 60".
            incentiveHolder.summary.setText(incentive.getDistance() + " Km |  \u20b9 " + incentive.getTotal());


            incentiveHolder.iconImageView.getContext();

            if(itemClickListener!=null){

                // The lambda captures the bind-time position and reads the item again from the
                // list when the row is clicked.
                incentiveHolder.constraintLayout.setOnClickListener(v -> itemClickListener.onItemClick(v,incentiveList.get(position),position));
            }

        }


    }


    @Override
    public int getItemViewType(int position) {

        // Positions 0 and 1 return 0, the last position returns 2 and all others return 1. For
        // size 5 that gives 0,0,1,1,2; for size 2 both rows return 0, because this check comes
        // first.
        if(position < 2)
            return 0;

        int tot = incentiveList.size();

        // tot is decremented before the comparison, so it equals the last index, size − 1.
        if(--tot == position)
            return 2;

        return 1;
    }

    @Override
    public int getItemCount() {
        return incentiveList.size();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, Incentive obj, int position);
    }



    /**
     * Parses both strings with Double.valueOf and asks the geocoder for at most one result,
     * returning its first address line. A bad number, a null, an empty result list (get(0) throws)
     * or a geocoder error is caught and yields "".
     */
    public String getAddr(String lat, String lng) {
        Geocoder geocoder;
        List<Address> addresses;
        geocoder = new Geocoder(mContext, Locale.getDefault());

        String addr = "";
        try {

            addresses = geocoder.getFromLocation((Double.valueOf(lat)), (Double.valueOf(lng)), 1);
            addr = addresses.get(0).getAddressLine(0);
            addresses.get(0).getLocality();
            addresses.get(0).getAdminArea();
            addresses.get(0).getCountryName();
            addresses.get(0).getPostalCode();
            addresses.get(0).getFeatureName();

        } catch (Exception e) {

            System.out.println("dev fatal during convert " + lat + " long " + lng);
        }

        return addr;
    }
}
