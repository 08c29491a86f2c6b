/*
 * Supplies the pages of a ViewPager from a list of tickets that the constructor sorts in place by
 * start date, newest first. For each page, instantiateItem inflates a layout and fills it with the
 * start and end times, the title, an expired banner, a 1-based number and the current time, all in
 * the ticket's time zone. Tapping a page posts OpenNewValidTicketDetails on the default EventBus.
 * A ticket ended long enough ago is deleted from the database and the list, and the same position
 * is built again. Because getItemPosition returns POSITION_NONE, every notifyDataSetChanged call
 * rebuilds all pages.
 */
package fr.torrolix.grandlac.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.callback.OpenNewValidTicketDetails;
import fr.torrolix.grandlac.helper.TimeHelper;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ProductMyTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.helpers.TicketLogger;
import fr.torrolix.ticketvirtuelle.library.models.shopresponse.ProductMyTickets;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;

public class TicketsViewPageradapter extends PagerAdapter {

    /**
     * Log tag passed to TicketLogger when a position is out of range.
     */
    private String TAG = "TicketsViewPA";
    Context mContext;
    private LayoutInflater mLayoutInflater;
    private ArrayList<TorrolixTicket> mList;
    /**
     * These view fields are reassigned on every instantiateItem call, so they point only at the
     * page inflated most recently, not at the page currently shown.
     */
    private LinearLayout mLayoutExpired;
    private TextView mTextTitle;
    private TextView mTextStartTime;
    private TextView mTextPhoneTime;
    private TextView mTextEndTime;
    private TextView mTextDate;
    private TextView mTextNumberTicket;
    private ImageView mImageTicket;

    /**
     * The adapter keeps the caller's list reference, so this sort and later removals change the
     * caller's list too.
     */
    public TicketsViewPageradapter(Context context, ArrayList<TorrolixTicket> mList) {
        mContext = context;
        this.mList = mList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        Collections.sort(mList, new Comparator<TorrolixTicket>() {
            @Override
            public int compare(TorrolixTicket o1, TorrolixTicket o2) {
                // Arguments are reversed (o2 before o1), so start dates with the larger natural
                // order come first.
                return o2.getTicketInfo().getStartDate().compareTo(o1.getTicketInfo().getStartDate());
            }
        });
    }

    @Override
    public int getCount() {
        return mList != null ? mList.size() : 0;
    }

    @Override
    public int getItemPosition(Object object) {
        // Marks every existing page as stale, so notifyDataSetChanged, called here after an ended
        // ticket is removed, rebuilds pages instead of keeping views tied to shifted positions.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }


    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // Not attached at inflate time; the view is added to the container once at the end, after
        // it is filled.
        final View itemView = mLayoutInflater.inflate(R.layout.view_holder_my_tickets_pager, container, false);

        mTextStartTime = (TextView) itemView.findViewById(R.id.viewholder_my_ticket_start_date);
        mTextEndTime = (TextView) itemView.findViewById(R.id.viewholder_my_ticket_end_date);
        mTextDate = (TextView) itemView.findViewById(R.id.viewholder_my_ticket_date);
        mLayoutExpired = (LinearLayout) itemView.findViewById(R.id.layout_exired_list_holder);
        mTextTitle = (TextView) itemView.findViewById(R.id.viewholder_my_ticket_title);
        mTextNumberTicket = (TextView) itemView.findViewById(R.id.viewholder_my_ticket_number_ticket);
        mTextPhoneTime = (TextView) itemView.findViewById(R.id.viewholder_my_ticket_phone_time);
        try {
            // A null result means the ticket's zone id could not be resolved.
            TimeZone tz = TimeHelper.getTimeZoneById(mList.get(position).getTimezone());
            Calendar start;
            Calendar end;
            if (tz == null) {
                // unknown ticket time zone: fall back to the device one
                tz = TimeZone.getDefault();
                start = Calendar.getInstance();
                end = Calendar.getInstance();
            } else {
                start = Calendar.getInstance(tz);
                end = Calendar.getInstance(tz);
            }

            // Dates are parsed in the ticket zone, and the calendars are set from them so that the
            // hour and minute fields below read in that same zone.
            Date startDate = TimeHelper.formatStringToDate(mList.get(position).getTicketInfo().getStartDate(), tz);
            start.setTime(startDate);
            Date endDate = TimeHelper.formatStringToDate(mList.get(position).getTicketInfo().getEndDate(), tz);
            end.setTime(endDate);
            String startTime;
            String endTime;
            // A span of more than 24 hours shows full dates at 28sp. Shorter spans show
            // zero-padded HH:mm at 48sp.
            if (TimeHelper.getHourDiffBetweenTwoDate(startDate, endDate) > 24) {
                startTime = TimeHelper.getMonthDayYeayFromDAte(startDate, tz);
                endTime = TimeHelper.getMonthDayYeayFromDAte(endDate, tz);
                mTextStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
                mTextEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);

            } else {
                // Pads single digits by hand. For example, 9:05 gives hour 9 < 10 → "09" and
                // minute 5 → "05", so the text is "09:05".
                String startHours = start.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + start.get(Calendar.HOUR_OF_DAY) : "" + start.get(Calendar.HOUR_OF_DAY);
                String startMinute = start.get(Calendar.MINUTE) < 10 ? "0" + start.get(Calendar.MINUTE) : "" + start.get(Calendar.MINUTE);
                String endHours = end.get(Calendar.HOUR_OF_DAY) < 10 ? "0" + end.get(Calendar.HOUR_OF_DAY) : "" + end.get(Calendar.HOUR_OF_DAY);
                String endMinute = end.get(Calendar.MINUTE) < 10 ? "0" + end.get(Calendar.MINUTE) : "" + end.get(Calendar.MINUTE);
                startTime = startHours + ":" + startMinute;
                endTime = endHours + ":" + endMinute;
                mTextStartTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);
                mTextEndTime.setTextSize(TypedValue.COMPLEX_UNIT_SP, 48);

            }

            mTextStartTime.setText(startTime);
            mTextEndTime.setText(endTime);
            // The date line always shows the start date, whichever format was chosen above.
            mTextDate.setText(TimeHelper.getMonthDayYeayFromDAte(startDate, tz));
            ProductMyTicketsDaoImpl productMyTicketsDao;
            ProductMyTickets t;
            // If the DAO throws SQLException, the title keeps whatever the layout inflated.
            try {
                productMyTicketsDao = new ProductMyTicketsDaoImpl(itemView.getContext());
                t = productMyTicketsDao.getListProductForValidTicket(itemView.getContext(), mList.get(position).getProductId());
                if (t != null) {
                    mTextTitle.setText(t.getProductName());
                } else {
                    mTextTitle.setText(mList.get(position).getmTitleOfTicket());
                }
            } catch (SQLException e) {
                e.printStackTrace();
            }
            // The banner is only ever made visible here; a freshly inflated page starts in the
            // layout's default state.
            if (new Date().after(endDate)) {
                mLayoutExpired.setVisibility(View.VISIBLE);
            }
            mTextNumberTicket.setText(String.valueOf(position + 1));


            // Milliseconds since the end; this is negative for tickets not yet ended, so days is
            // then at most 0. Integer division truncates: 1.9 units gives 1, which does not
            // delete, so at least 2 full units are needed.
            long diff = new Date().getTime() - endDate.getTime();
            int days = (int) (diff / TimeHelper.MILLI_TO_DAY);
            if (days > 1) {
                try {
                    // The view inflated above is dropped without being added. With 3 tickets, if
                    // position 2 is deleted, the list size becomes 2 and the recursive get(2)
                    // throws IndexOutOfBoundsException. That exception is caught below, and a page
                    // with the layout defaults is added. If delete throws SQLException, the ticket
                    // is shown normally.
                    new TorrolixTicketsDaoImpl(itemView.getContext()).delete(mList.get(position));
                    mList.remove(position);
                    notifyDataSetChanged();
                    // The ended ticket gets no page: the ticket now at this position is built.
                    return instantiateItem(container, position);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }

            // Set once when the page is built; nothing here refreshes it.
            mTextPhoneTime.setText(TimeHelper.getCurrentTime(tz));
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The ticket is looked up by position at click time, so after removals it can
                    // be a different ticket or out of range, which is logged.
                    try {
                        EventBus.getDefault().post(new OpenNewValidTicketDetails(mList.get(position)));
                    } catch (IndexOutOfBoundsException e) {
                        TicketLogger.e(TAG, e);
                    }
                }
            });
        } catch (IndexOutOfBoundsException e) {
            TicketLogger.e(TAG, e);
        }
        // Required because the inflate call did not attach the view to the container.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(View container, int position, Object object) {
        ((ViewPager) container).removeView((View) object);
    }


    /**
     * Resolves a drawable by its resource name in this package. An identifier of 0 means not found
     * and returns null; any exception also returns null.
     */
    public static Drawable getDrawable(Context context, String name) {
        try {
            int resourceId = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
            if (resourceId != 0) {
                return context.getResources().getDrawable(resourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
