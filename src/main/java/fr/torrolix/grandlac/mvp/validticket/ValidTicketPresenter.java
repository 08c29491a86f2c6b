/*
 * Presenter logic for the valid-ticket screen. Three static helpers turn the gap between two dates
 * into whole minutes, hours or days. A dialog method asks the user to confirm deleting a ticket;
 * on confirmation the ticket is removed from the local database and the back stack is popped.
 * Either button dismisses the dialog.
 */
package fr.torrolix.grandlac.mvp.validticket;

import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.DilaogHelper;
import fr.torrolix.grandlac.mvp.base.presenter.BaseFragmentPresenter;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.TorrolixTicketsDaoImpl;
import fr.torrolix.ticketvirtuelle.library.models.validticketresponse.TorrolixTicket;

import java.sql.SQLException;
import java.util.Date;

public class ValidTicketPresenter extends BaseFragmentPresenter<ValidTicketView> {

    /**
     * Whole minutes from _dateMin to _dateMax, truncated toward zero by integer division: a gap of
     * 150 000 ms gives 2, and a _dateMax earlier than _dateMin gives a negative count.
     */
    @NonNull
    public static int getMinute(Date _dateMax,Date _dateMin){
        int minute;
        long differenceTime = _dateMax.getTime() - _dateMin.getTime();

        minute = (int)(differenceTime / 1000 / 60);


        return minute;
    }

    /**
     * Whole hours between the dates, truncated. For example, a gap of 9 000 000 ms (150 minutes)
     * gives 2.
     */
    @NonNull
    public static int getHours(Date _dateMax,Date _dateMin){
        int hours;
        long differenceTime = _dateMax.getTime() - _dateMin.getTime();

        hours = (int)(differenceTime / 1000 / 60 / 60);


        return hours;
    }

    /**
     * Whole days between the dates, truncated the same way: 172 800 000 ms gives 2, while 86 399
     * 999 ms gives 0.
     */
    @NonNull
    public static int getDayWith(Date _dateMax,Date _dateMin){
        int days;
        long differenceTime = _dateMax.getTime() - _dateMin.getTime();

        days = (int)(differenceTime / 1000 / 60 / 60 / 24);


        return days;
    }


    /**
     * _activity must be a FragmentActivity, because the confirm handler casts it to pop the back
     * stack. The helper receives an empty string and the delete-ticket string.
     */
    public void showConfirmDeleteDialog(final  Context _activity, final TorrolixTicket _airweBtickActivated) {
         DilaogHelper
                 .showDialogWithConfirmation(
                         _activity,
                         "",
                         _activity.getResources().getString(R.string.common_button_delete_ticket),
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface arg0, int arg1) {
                                 // If the delete fails, it is only logged and the back stack is
                                 // not popped, so the screen stays open while the dialog is still
                                 // dismissed below.
                                 try {
                                     TorrolixTicketsDaoImpl torrolixTicketsDao = new TorrolixTicketsDaoImpl(_activity);
                                     torrolixTicketsDao.delete(_airweBtickActivated);
                                     ((FragmentActivity) _activity).getSupportFragmentManager().popBackStack();
                                 } catch (SQLException _e) {
                                     _e.printStackTrace();
                                 }
                                 arg0.dismiss();
                             }
                         },
                         new DialogInterface.OnClickListener() {
                             @Override
                             public void onClick(DialogInterface arg0,
                                                 int arg1) {
                                 arg0.dismiss();
                             }
                         });
    }

}
