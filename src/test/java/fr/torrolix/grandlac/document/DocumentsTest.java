/*
 * Drives the supporting-documents screens for a fresh signed-in account: the list reached from the
 * drawer, PdfDocumentActivity, which builds a PDF from scanned or picked pages, PdfActivity, which
 * shows one, and the upload and submission of the files. Activities started for a result are run
 * by forResult. It builds the child from the started intent, lets the test act in it, waits for it
 * to finish and hands its result back to the parent. Rows are found by position in the laid-out
 * lists, so the helpers wait until a row exists before reading it. Created files live under shared
 * storage, which the @Before step marks as mounted for every test.
 */
package fr.torrolix.grandlac.document;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.Parcelable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.scanlibrary.ScanActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import fr.torrolix.grandlac.App;
import fr.torrolix.grandlac.AppTestBase;
import fr.torrolix.grandlac.R;
import fr.torrolix.grandlac.helper.ApplicationLifeParams;
import fr.torrolix.grandlac.helper.RedirectionTickethelper;
import fr.torrolix.grandlac.mvp.pdf.PdfActivity;
import fr.torrolix.grandlac.mvp.scan.PdfDocumentActivity;
import fr.torrolix.ticketvirtuelle.library.models.userresponse.UserDocument;
import io.reactivex.plugins.RxJavaPlugins;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Supporting documents: the list from the drawer, adding pages as a PDF, viewing, uploading and submitting. */
@Config(shadows = {PdfHost.Writer.class, PdfHost.Reader.class, PdfHost.Page.class})
public class DocumentsTest extends AppTestBase {

    @Before
    public void storage() {
        // The host's part: a device's shared storage is mounted.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** Signs in, opens Documents from the drawer and unfolds the first shop item. */
    private void openDocuments() {
        logInNewAccount("secret123");
        click(R.id.navigation_drawer_tickets_account);
        click(R.id.navigationDrawerSubItemDocument);
        unfold();
    }

    private void unfold() {
        // The arrow is clicked only once the first row exists; unfolding counts as done when the
        // second required document's row is laid out.
        waitFor("shop items", () -> item() != null);
        item().findViewById(R.id.btnDrawerArrow).performClick();
        waitFor("required documents", () -> doc(1) != null);
    }

    private View item() {
        RecyclerView list = controller.get().findViewById(R.id.documentRecyclerView);
        // Null while the list is not in the current layout, so waitFor can poll this before the
        // documents screen shows.
        return list == null ? null : list.getChildAt(0);
    }

    private View doc(int i) {
        return ((RecyclerView) item().findViewById(R.id.requiredDocuments)).getChildAt(i);
    }

    private String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private boolean uploadEnabled() {
        return item().findViewById(R.id.btnUpload).isEnabled();
    }

    private static File localFile(String name) {
        // Shared storage, then the folder named by R.string.storage, then upload and the file name
        // the row shows.
        return new File(Environment.getExternalStorageDirectory(), App.getContext().getString(R.string.storage) + "/upload/" + name);
    }

    /** Runs the activity the given one started for a result, then hands its result back. */
    private void forResult(Activity from, Class<? extends Activity> type, Consumer<Activity> act) {
        // getNextStartedActivityForResult takes the intent off the queue, so each started activity
        // is handled once; its target class is checked before the child is built.
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(type.getName(), started.intent.getComponent().getClassName());
        Activity child = Robolectric.buildActivity(type, started.intent).setup().get();
        act.accept(child);
        waitFor(type.getSimpleName() + " to finish", child::isFinishing);
        // The child's result code and intent are passed back against the same intent, as the
        // system would on finish.
        shadowOf(from).receiveResult(started.intent, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    /** Adds a page from the scan screen, or from the gallery when a picture is given. */
    private void addPage(Activity pdf, File picture) {
        View add = pdf.findViewById(R.id.layout_add_document);
        // Once the screen has pages the add layout is hidden, and the add tile is the grid's last
        // child instead.
        if (add.getVisibility() != View.VISIBLE) {
            RecyclerView grid = pdf.findViewById(R.id.rv_pages);
            add = grid.getChildAt(grid.getChildCount() - 1);
        }
        // The dialog shown before the click is kept so the wait can tell the new choice dialog
        // from an old one.
        Dialog before = ShadowDialog.getLatestDialog();
        add.performClick();
        waitFor("choices", () -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(picture == null ? R.id.layout_scan : R.id.layout_upload).performClick();
        waitFor("next screen", () -> shadowOf(pdf).peekNextStartedActivityForResult() != null);
        if (picture != null) {
            // The gallery's part: the person picks the picture.
            ShadowActivity.IntentForResult pick = shadowOf(pdf).getNextStartedActivityForResult();
            assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
            shadowOf(pdf).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
            // After the picker answers, the app starts the scan screen for the picked picture,
            // which the wait sees as a new started activity.
            waitFor("scan screen", () -> shadowOf(pdf).peekNextStartedActivityForResult() != null);
        }
        // The scan screen is given nothing to do; forResult waits until it finishes by itself and
        // hands its result back.
        forResult(pdf, ScanActivity.class, scan -> { });
    }

    /** Adds a one-page scanned document to required document i; gives its file. */
    private File addScannedDocument(int i) {
        doc(i).findViewById(R.id.btnAddDocument).performClick();
        forResult(controller.get(), PdfDocumentActivity.class, pdf -> {
            addPage(pdf, null);
            pdf.findViewById(R.id.btnAddAttachments).performClick();
        });
        // The row's file name is empty until the result has been handled, so the wait ends once it
        // is set.
        waitFor("file name", () -> text(doc(i), R.id.txtUploadFileName).length() > 0);
        return localFile(text(doc(i), R.id.txtUploadFileName));
    }

    private static File picture() throws Exception {
        File file = new File(App.getContext().getCacheDir(), "picked.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // 2400 × 1600 pixels, wider than tall, unlike the portrait A4 page the PDF is checked
            // against.
            Bitmap.createBitmap(2400, 1600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The pages PdfActivity shows for the file it was started with. */
    private static ViewGroup viewPdf(Intent shown, String title) {
        assertEquals(PdfActivity.class.getName(), shown.getComponent().getClassName());
        Activity viewer = Robolectric.buildActivity(PdfActivity.class, shown).setup().get();
        idle();
        assertEquals(title, ((Toolbar) viewer.findViewById(R.id.toolbar)).getTitle());
        // The first child of pdfView holds one view per page.
        return (ViewGroup) ((ViewGroup) viewer.findViewById(R.id.pdfView)).getChildAt(0);
    }

    @Test
    public void listsShopItemsNeedingDocuments() {
        openDocuments();
        // Of the four shop items only the one that needs documents is listed.
        assertEquals(1, ((RecyclerView) view(R.id.documentRecyclerView)).getAdapter().getItemCount());
        assertEquals("Abonnement mensuel", text(item(), R.id.txtProductName));
        assertEquals("Justificatif de domicile", text(doc(0), R.id.txtDocumentName));
        assertEquals("Pièce d'identité", text(doc(1), R.id.txtDocumentName));
        // An empty required document shows the empty state, the alert area is hidden, and upload
        // stays off while no file is attached.
        assertTrue(screenTexts().contains(string(R.string.doc_state_empty)));
        assertEquals(View.GONE, view(R.id.alertContainer).getVisibility());
        assertFalse(uploadEnabled());
    }

    @Test
    public void addsScannedAndPickedPagesAsOneA4Pdf() throws Exception {
        openDocuments();
        File picture = picture();
        doc(0).findViewById(R.id.btnAddDocument).performClick();
        forResult(controller.get(), PdfDocumentActivity.class, pdf -> {
            addPage(pdf, null);
            addPage(pdf, picture);
            // Two pages added and the grid counts three, the extra item being the add tile addPage
            // clicks when the add layout is hidden.
            assertEquals(3, ((RecyclerView) pdf.findViewById(R.id.rv_pages)).getAdapter().getItemCount());
            pdf.findViewById(R.id.btnAddAttachments).performClick();
        });
        waitFor("file name", () -> text(doc(0), R.id.txtUploadFileName).endsWith(".pdf"));
        File file = localFile(text(doc(0), R.id.txtUploadFileName));
        // Page index 1 is the second page, the picked picture. The file must have two pages, and
        // that page must measure 595 × 842 points, the A4 size, so the landscape picture sits on a
        // portrait A4 page.
        try (PdfRenderer pdf = new PdfRenderer(ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY));
             PdfRenderer.Page page = pdf.openPage(1)) {
            assertEquals(2, pdf.getPageCount());
            assertEquals(595, page.getWidth());
            assertEquals(842, page.getHeight());
        }
    }

    @Test
    public void showsTheAttachedPdf() {
        openDocuments();
        addScannedDocument(0);
        doc(0).findViewById(R.id.txtUploadFileName).performClick();
        ViewGroup pages = viewPdf(shadowOf(controller.get()).getNextStartedActivity(), "Justificatif de domicile");
        assertEquals(1, pages.getChildCount());
        Bitmap page = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
        // The shown page keeps the A4 ratio: height equals width × 842 / 595 in integer
        // arithmetic, so a 595-pixel-wide bitmap must be 842 high.
        assertEquals(page.getWidth() * 842 / 595, page.getHeight());
    }

    @Test
    public void uploadsAndSubmitsThenShowsTheSubmittedFile() throws Exception {
        openDocuments();
        addScannedDocument(0);
        File second = addScannedDocument(1);
        // The second file's bytes are read before uploading, to compare with the file the viewer
        // opens later.
        byte[] sent = Files.readAllBytes(second.toPath());
        item().findViewById(R.id.btnUpload).performClick();
        waitForText(string(R.string.doc_alert_waiting));
        // The list is unfolded again after the waiting alert. Both documents must then show the
        // pending state, the second with the submitted file's name.
        unfold();
        assertEquals(2, screenTexts().stream().filter(string(R.string.doc_state_pending)::equals).count());
        assertEquals(second.getName(), text(doc(1), R.id.txtSubmittedFile));
        assertFalse(uploadEnabled());

        // Older started intents are cleared so the next one is the viewer the click starts.
        shadowOf(controller.get()).clearNextStartedActivities();
        doc(1).findViewById(R.id.txtSubmittedFile).performClick();
        waitFor("the viewer", () -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        Intent shown = shadowOf(controller.get()).getNextStartedActivity();
        // The viewer's file, named by its URI_KEY extra, must hold the same bytes as the file
        // uploaded.
        assertArrayEquals(sent, Files.readAllBytes(new File(shown.getStringExtra(PdfActivity.URI_KEY)).toPath()));
        assertEquals(1, viewPdf(shown, "Pièce d'identité").getChildCount());
    }

    @Test
    public void uploadNeedsAFileForEveryDocumentAndRemovingOneTurnsItOff() {
        openDocuments();
        addScannedDocument(0);
        assertFalse(uploadEnabled());
        addScannedDocument(1);
        assertTrue(uploadEnabled());
        // Clicking the add button of a document that has a file removes that file: the name goes
        // empty and upload turns off, since every document needs one.
        doc(1).findViewById(R.id.btnAddDocument).performClick();
        assertEquals("", text(doc(1), R.id.txtUploadFileName));
        assertFalse(uploadEnabled());
    }

    @Test
    public void failedSubmissionOrUploadLeavesTheScreenUsable() throws Exception {
        openDocuments();
        addScannedDocument(0);
        addScannedDocument(1);
        // While this FailingRoute is open for the submission route, the submit ends with the
        // network alert. Afterwards, upload is still on and the loading spinner is gone.
        try (FailingRoute route = new FailingRoute("Document/createDocumentsSubmission.json")) {
            item().findViewById(R.id.btnUpload).performClick();
            waitForText(string(R.string.common_alert_network_error));
        }
        assertTrue(uploadEnabled());
        assertEquals(View.GONE, view(R.id.loadingProgress).getVisibility());
        try (FailingRoute route = new FailingRoute("Media/uploadDocument.json")) {
            item().findViewById(R.id.btnUpload).performClick();
            // The upload's failure is seen through route.failures(); then the spinner must go, and
            // the documents show the empty state again.
            waitFor("the failed upload", () -> route.failures() > 0);
            waitFor("the spinner to go", () -> view(R.id.loadingProgress).getVisibility() == View.GONE);
        }
        assertTrue(screenTexts().contains(string(R.string.doc_state_empty)));
    }

    @Test
    public void pageScreenSurvivesAnEmptyScanAndUnmountedStorage() {
        // An empty UserDocument is passed as the document extra; the screen is built without
        // signing in.
        Intent intent = new Intent(App.getContext(), PdfDocumentActivity.class).putExtra("document", (Parcelable) new UserDocument());
        Activity pdf = Robolectric.buildActivity(PdfDocumentActivity.class, intent).setup().get();
        pdf.findViewById(R.id.layout_add_document).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_scan).performClick();
        waitFor("scan screen", () -> shadowOf(pdf).peekNextStartedActivityForResult() != null);
        // A scan screen that gives no page.
        shadowOf(pdf).receiveResult(shadowOf(pdf).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        // The scan's RESULT_OK carried no page, so the add layout must still be visible.
        assertEquals(View.VISIBLE, pdf.findViewById(R.id.layout_add_document).getVisibility());

        addPage(pdf, null);
        // Storage is unmounted after a page is added, so saving the PDF fails. The error toast
        // must show, the progress bar must go, and the activity must stay open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        pdf.findViewById(R.id.btnAddAttachments).performClick();
        waitFor("the message", () -> string(R.string.common_alert_error).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(View.GONE, pdf.findViewById(R.id.progressBar).getVisibility());
        assertFalse(pdf.isFinishing());
    }

    /** Documents left while the session token is being refreshed; the refresh ends afterwards. */
    @Test
    public void tokenRefreshEndingAfterLeavingIsHarmless() {
        logInNewAccount("secret123");
        // false is pushed to the token replay subject before Documents opens, and true only after
        // the screen has been left.
        ApplicationLifeParams.getTokenReplaySubject().onNext(false);
        click(R.id.navigation_drawer_tickets_account);
        click(R.id.navigationDrawerSubItemDocument);
        idle();
        // openInitFragment replaces the Documents screen, so the later true reaches a screen no
        // longer shown.
        RedirectionTickethelper.openInitFragment(controller.get().getSupportFragmentManager(), controller.get());
        idle();
        // an error no subscriber handles ends the app on a device
        List<Throwable> crashes = new ArrayList<>();
        // Errors reaching RxJavaPlugins are collected instead of thrown; setting null in finally
        // puts the default handler back for later tests.
        RxJavaPlugins.setErrorHandler(crashes::add);
        try {
            ApplicationLifeParams.getTokenReplaySubject().onNext(true);
            idle();
        } finally {
            RxJavaPlugins.setErrorHandler(null);
        }
        // Comparing the list's text rather than its size makes a failure print the errors caught.
        assertEquals("unhandled errors", "[]", crashes.toString());
    }
}
