/*
 * Sets up a payment progress bar with up to four steps inside a view that contains
 * panel_payment_progress. The list of enabled step numbers decides which indicators are shown and
 * how much width each gets. The current step then marks earlier steps as done, itself as selected,
 * and colours their labels.
 */
package fr.torrolix.grandlac.helper;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

import fr.torrolix.grandlac.R;

import java.util.ArrayList;

public class PaymentProgressHelper {

    /**
     * Does nothing when mainView is null or has no progress panel. The panel is hidden when the
     * list is null or has fewer than two entries, so a single-step flow shows no bar.
     */
    public static void setCurrentStep(Context mContext, View mainView, int step, ArrayList<Integer> paramsPaymentProgress) {

        View paymentProgressPanel = null;

        if (mainView != null) {
            paymentProgressPanel = mainView.findViewById(R.id.panel_payment_progress);
        }

        if (paymentProgressPanel == null) {
            return;
        }

        if (paramsPaymentProgress != null && paramsPaymentProgress.size() > 1) {

            paymentProgressPanel.setVisibility(View.VISIBLE);

            View step1Container = paymentProgressPanel.findViewById(R.id.payment_indicator_step1_container);
            View step2Container = paymentProgressPanel.findViewById(R.id.payment_indicator_step2_container);
            View step3Container = paymentProgressPanel.findViewById(R.id.payment_indicator_step3_container);
            View step4Container = paymentProgressPanel.findViewById(R.id.payment_indicator_step4_container);

            CircleImageView img1 = (CircleImageView) paymentProgressPanel.findViewById(R.id.payment_indicator_step1);
            CircleImageView img2 = (CircleImageView) paymentProgressPanel.findViewById(R.id.payment_indicator_step2);
            CircleImageView img3 = (CircleImageView) paymentProgressPanel.findViewById(R.id.payment_indicator_step3);
            CircleImageView img4 = (CircleImageView) paymentProgressPanel.findViewById(R.id.payment_indicator_step4);

            TextView txt1 = (TextView) paymentProgressPanel.findViewById(R.id.payment_indicator_step1_text);
            TextView txt2 = (TextView) paymentProgressPanel.findViewById(R.id.payment_indicator_step2_text);
            TextView txt3 = (TextView) paymentProgressPanel.findViewById(R.id.payment_indicator_step3_text);
            TextView txt4 = (TextView) paymentProgressPanel.findViewById(R.id.payment_indicator_step4_text);


            // Each listed step gets an equal share of the weight: a list of 3 entries gives 1/3 ≈
            // 0.333 per shown container. The share uses the list size, so a duplicate entry such
            // as [1, 1, 2] still gives each of the two shown containers 1/3.
            float nbPoints = (float) (((float) 1.0) / (float) (paramsPaymentProgress.size()));


            // A step missing from the list hides only its image and text; its container keeps its
            // visibility and its earlier layout params.
            if (!paramsPaymentProgress.contains(1)) {
                img1.setVisibility(View.GONE);
                txt1.setVisibility(View.GONE);
            } else {
                img1.setVisibility(View.VISIBLE);
                txt1.setVisibility(View.VISIBLE);

                updateWeight(step1Container, nbPoints);
            }

            if (!paramsPaymentProgress.contains(2)) {
                img2.setVisibility(View.GONE);
                txt2.setVisibility(View.GONE);
            } else {
                img2.setVisibility(View.VISIBLE);
                txt2.setVisibility(View.VISIBLE);

                updateWeight(step2Container, nbPoints);
            }

            if (!paramsPaymentProgress.contains(3)) {
                img3.setVisibility(View.GONE);
                txt3.setVisibility(View.GONE);
            } else {
                img3.setVisibility(View.VISIBLE);
                txt3.setVisibility(View.VISIBLE);

                updateWeight(step3Container, nbPoints);
            }

            if (!paramsPaymentProgress.contains(4)) {
                img4.setVisibility(View.GONE);
                txt4.setVisibility(View.GONE);
            } else {
                img4.setVisibility(View.VISIBLE);
                txt4.setVisibility(View.VISIBLE);

                updateWeight(step4Container, nbPoints);
            }





            // Steps below the current one get the done icon and the current one the selected icon;
            // all their labels get tickets_c4. Later steps are left as they are, and a step
            // outside 1 to 4 changes no icon or colour.
            if (step == 1) {
                img1.setImageResource(R.drawable.picto_tunnel_selected);
                txt1.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));

            } else if (step == 2) {
                img1.setImageResource(R.drawable.picto_tunnel_done);
                img2.setImageResource(R.drawable.picto_tunnel_selected);

                txt1.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));
                txt2.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));


            } else if (step == 3) {
                img1.setImageResource(R.drawable.picto_tunnel_done);
                img2.setImageResource(R.drawable.picto_tunnel_done);
                img3.setImageResource(R.drawable.picto_tunnel_selected);

                txt1.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));
                txt2.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));
                txt3.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));

            } else if (step == 4) {
                img1.setImageResource(R.drawable.picto_tunnel_done);
                img2.setImageResource(R.drawable.picto_tunnel_done);
                img3.setImageResource(R.drawable.picto_tunnel_done);
                img4.setImageResource(R.drawable.picto_tunnel_selected);

                txt1.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));
                txt2.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));
                txt3.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));
                txt4.setTextColor(ContextCompat.getColor(mContext, R.color.tickets_c4));
            }

        } else {
            paymentProgressPanel.setVisibility(View.GONE);
        }
    }

    /**
     * Replaces the container's layout params with new WRAP_CONTENT params, so attributes set in
     * XML such as margins are dropped. The weight takes effect only when the parent is a
     * LinearLayout.
     */
    private static void updateWeight(View step4Container, float nbPoints) {

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = nbPoints;

        step4Container.setLayoutParams(layoutParams);

    }


}
