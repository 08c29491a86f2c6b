package fr.torrolix.grandlac.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.Settings;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.callback.PaymentWebViewCallback;
import fr.torrolix.grandlac.config.NavigationDrawerItem;
import fr.torrolix.grandlac.mvp.actualite.ActualiteFragment;
import fr.torrolix.grandlac.mvp.base.activity.BaseActivity;
import fr.torrolix.grandlac.mvp.cgv.CGVFragment;
import fr.torrolix.grandlac.mvp.contact.ContactFragment;
import fr.torrolix.grandlac.mvp.document.DocumentFragment;
import fr.torrolix.grandlac.mvp.home.HomeFragmentHolder;
import fr.torrolix.grandlac.mvp.lastpurchases.LastPurchasesFragment;
import fr.torrolix.grandlac.mvp.productlist.ProductFragment;
import fr.torrolix.grandlac.mvp.settings.SettingsFragmentKt;
import fr.torrolix.grandlac.views.CustomWebView;
import fr.torrolix.ticketvirtuelle.library.callback.SendTechnicalEmailCallback;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.PanierItemDaoImpl;
import fr.torrolix.ticketvirtuelle.library.database.daoimp.ShopItemDaoI;
import fr.torrolix.ticketvirtuelle.library.models.PanierItem;
import fr.torrolix.ticketvirtuelle.library.models.TechnicalEmail;
import fr.torrolix.ticketvirtuelle.library.models.productresponse1_6.ShopItem;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.SQLException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import timber.log.Timber;

/**
 * Static helpers shared by the screens: connectivity, field errors, navigation, basket totals,
 * dates in the server's and the display's formats, web views and the support e-mail.
 */
public class AppUtils {

    /**
     * Birth dates as the server takes them.
     */
    private static final String SERVER_DATE = TimeHelper.FORMAT_MONTH_YEAR_DAY_;
    private static final String SERVER_DATE_TIME = "yyyy-MM-dd'T'HH:mm:ss";
    private static final String DISPLAY_DATE = TimeHelper.FORMAT_MONTH_YEAR_DAY;

    public static boolean isConnectedTointernet(Context context) {
        NetworkUtils networkUtils = NetworkUtils.getInstance(context);
        return networkUtils != null && networkUtils.isNetworkAvailable();
    }

    /**
     * A null or empty message clears the error.
     */
    public static void setError(TextInputLayout layout, String error) {
        if (error == null || error.isEmpty()) {
            layout.setError(null);
            layout.setErrorEnabled(false);
        } else {
            layout.setErrorEnabled(true);
            layout.setError(error);
        }
    }

    /**
     * Letters (accented too), spaces, hyphens and apostrophes, e.g. "Jean-Marie", "N'Diaye".
     */
    public static boolean isValidName(String name) {
        return name.trim().matches("[\\p{L} '\\-]+");
    }

    /**
     * An empty text puts the mandatory-field error on the field.
     */
    public static boolean verifyEd(EditText editText, String text) {
        if (text.trim().isEmpty()) {
            editText.setError(editText.getContext().getString(R.string.common_alert_mandatory));
            return false;
        }
        editText.setError(null);
        return true;
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the device takes its time zone from the network.
     */
    public static boolean isTimeZoneOk() {
        return Settings.Global.getInt(App.getContext().getContentResolver(), Settings.Global.AUTO_TIME_ZONE, 1) == 1;
    }

    /**
     * Adds the values to the view's margins; null adds nothing.
     */
    public static void addMargins(View view, Integer left, Integer top, Integer right, Integer bottom) {
        if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams p = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            p.setMargins(p.leftMargin + (left == null ? 0 : left), p.topMargin + (top == null ? 0 : top),
                    p.rightMargin + (right == null ? 0 : right), p.bottomMargin + (bottom == null ? 0 : bottom));
            view.requestLayout();
        }
    }

    /**
     * Replaces the container's fragment, the tag naming it. A null bundle keeps the fragment's own
     * arguments.
     */
    public static void addFragment(Fragment fragment, Bundle bundle, String tag, boolean addToBackStack, FragmentActivity activity, int containerId) {
        if (bundle != null) {
            fragment.setArguments(bundle);
        }
        FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction()
                .replace(containerId, fragment, tag);
        if (addToBackStack) {
            transaction.addToBackStack(tag);
        }
        transaction.commit();
    }

    /**
     * A new instance of the screen a drawer entry opens; null for none (no item, or the account
     * header, which only holds the sub-entries).
     */
    public static Fragment getFragment(BaseActivity activity, NavigationDrawerItem item) {
        if (item == null) {
            return null;
        }
        switch (item) {
            case MENU_HOME:
                return HomeFragmentHolder.newInstance();
            case MENU_SHOP:
                return ProductFragment.newInstance();
            case MENU_PROFILE:
                return SettingsFragmentKt.getInstance(true);
            case MENU_DOCUMENTS:
                return DocumentFragment.getInstance();
            case MENU_ACCOUNT_LAST_PURCHASES:
                return LastPurchasesFragment.newInstance();
            case MENU_NEWS:
                return ActualiteFragment.newInstance();
            case MENU_CONTACT:
                return ContactFragment.newInstance();
            case MENU_CGV:
                return CGVFragment.newInstance();
            default:
                return null;
        }
    }

    /**
     * Number of basket lines; 0 when the database cannot be read.
     */
    public static int panierBadgeCount(Context context) {
        try {
            return new PanierItemDaoImpl(context).getAll().size();
        } catch (SQLException e) {
            Timber.e(e);
            return 0;
        }
    }

    /**
     * Unit price of the stored shop item times the line's quantity; 0 when either is missing.
     */
    public static float calculateTotalForItem(PanierItem item) {
        try {
            ShopItem shopItem = new ShopItemDaoI(App.getContext()).getByID(Integer.parseInt(item.getShopItemId()));
            if (shopItem != null && shopItem.getShopItemPrice() != null && item.getShopItemMaxBuy() != null) {
                return Float.parseFloat(shopItem.getShopItemPrice()) * Float.parseFloat(item.getShopItemMaxBuy());
            }
        } catch (SQLException e) {
            Timber.e(e);
        }
        return 0;
    }

    /**
     * Two decimals, e.g. 4.8 gives "4.80" ("4,80" in French).
     */
    public static String updateWithTwodigits(float value) {
        return new DecimalFormat("0.00").format(value);
    }

    /**
     * Up to two decimals, none when whole, e.g. 4.8 gives "4.8" and 5 gives "5".
     */
    public static String updateWithoutTwodigits(float value) {
        return new DecimalFormat("0.##").format(value);
    }

    public static String convertToHexaString(byte[] data) {
        StringBuilder builder = new StringBuilder();
        for (byte b : data) {
            builder.append(String.format("%02x", b));
        }
        return builder.toString();
    }

    public static Calendar toCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static String toServerDateFormat(Calendar calendar) {
        return new SimpleDateFormat(SERVER_DATE, Locale.FRENCH).format(calendar.getTime());
    }

    /**
     * A date the server sent (with or without time) or one typed as dd/MM/yyyy, in the server's
     * format; other text, null included, is returned as given.
     */
    public static String toServerDateFormat(String date) {
        Date parsed = parseDate(date, SERVER_DATE_TIME, SERVER_DATE, DISPLAY_DATE);
        return parsed != null ? new SimpleDateFormat(SERVER_DATE, Locale.FRENCH).format(parsed) : date;
    }

    /**
     * A server date as dd/MM/yyyy; "" when there is none or it cannot be read.
     */
    public static String toDisplayDateFromServer(String date) {
        Date parsed = parseDate(date, SERVER_DATE_TIME, SERVER_DATE);
        return parsed != null ? new SimpleDateFormat(DISPLAY_DATE, Locale.FRENCH).format(parsed) : "";
    }

    private static Date parseDate(String date, String... patterns) {
        if (date == null) {
            return null;
        }
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.FRENCH);
            format.setLenient(false);
            try {
                return format.parse(date);
            } catch (ParseException e) {
                // next pattern
            }
        }
        return null;
    }

    /**
     * Each file goes in at the root of the archive under its own name.
     */
    public static void zip(List<File> files, File zipFile) throws Exception {
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zipFile))) {
            byte[] buffer = new byte[8192];
            for (File file : files) {
                out.putNextEntry(new ZipEntry(file.getName()));
                try (FileInputStream in = new FileInputStream(file)) {
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
                out.closeEntry();
            }
        }
    }

    /**
     * For the HTML pages (terms, contact) drawn over the screen's background.
     */
    public static WebView getWebViewWithParams(WebView webView) {
        webView.setBackgroundColor(Color.TRANSPARENT);
        webView.getSettings().setDefaultTextEncodingName("utf-8");
        return webView;
    }

    /**
     * Sets the web view up for the payment page; the page's outcome redirections (success, error,
     * cancel) become the callback's calls. The web view catches them in whatever WebViewClient is
     * set, so the one the fragment sets later keeps them working.
     */
    public static void getPaymentWebView(Context context, CustomWebView webView, PaymentWebViewCallback callback) {
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        webView.setPaymentWebViewCallback(callback);
        webView.setWebViewClient(new WebViewClient());
    }

    /**
     * Reads the app's log (logcat) off the main thread and hands back an e-mail intent carrying it,
     * with the signed-in user's address, when known, on its first line.
     */
    public static Disposable sendLogEmailToSupportTeam(final Context context, final SendTechnicalEmailCallback callback) {
        return Single.fromCallable(() -> {
            StringBuilder log = new StringBuilder();
            try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                    Runtime.getRuntime().exec(new String[]{"logcat", "-d", "-t", "2000"}).getInputStream()))) {
                String line;
                while ((line = reader.readLine()) != null) {
                    log.append(line).append('\n');
                }
            } catch (IOException e) {
                // No logcat to run (the app in its Robolectric host): the e-mail says so in place of the log.
                log.append(e.getMessage()).append('\n');
            }
            return new TechnicalEmail(LoginHelper.getUserMail(), context.getString(R.string.app_name), log.toString(), null);
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(email -> {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("message/rfc822");
                    intent.putExtra(Intent.EXTRA_SUBJECT, email.getSubject());
                    intent.putExtra(Intent.EXTRA_TEXT, (email.getSenderEmail() != null ? email.getSenderEmail() + "\n\n" : "") + email.getContent());
                    if (intent.resolveActivity(context.getPackageManager()) != null) {
                        callback.openSendEmailApplication(intent);
                    } else {
                        callback.displayNoExternalAppAvailable();
                    }
                }, callback::unexpectedError);
    }
}
