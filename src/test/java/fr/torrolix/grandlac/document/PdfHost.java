/*
 * Robolectric shadows that stand in for the native PDF code of PdfDocument and PdfRenderer. Writer
 * records each started page as a white bitmap that the caller draws on through the page's Canvas.
 * writeTo then emits a small PDF 1.4 in which every page has three objects: its page dictionary, a
 * content stream that scales an image to the MediaBox, and the JPEG of the bitmap. Reader finds
 * MediaBox sizes and image streams with regular expressions, pairing the i-th box with the i-th
 * image, so it reads only files laid out like Writer's. Page returns those sizes and draws the
 * matching JPEG.
 */
package fr.torrolix.grandlac.document;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import okio.Okio;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static org.robolectric.util.ReflectionHelpers.ClassParameter.from;

/**
 * The host's part: a device's PdfDocument and PdfRenderer are native code Robolectric lacks. Here a
 * PdfDocument writes each page as a JPEG image filling a page of its PageInfo size, and PdfRenderer
 * reads such files back: one page per MediaBox, drawn from its image.
 */
public final class PdfHost {

    @Implements(PdfDocument.class)
    public static class Writer {
        /**
         * Parallel lists in page order. finishPage and close do nothing, so every bitmap is kept
         * until writeTo encodes it.
         */
        private final List<PdfDocument.PageInfo> infos = new ArrayList<>();
        private final List<Bitmap> pages = new ArrayList<>();

        @Implementation
        protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
            // The bitmap has the PageInfo size in pixels and starts white, and writeTo later
            // reuses that size as the MediaBox.
            Bitmap page = Bitmap.createBitmap(info.getPageWidth(), info.getPageHeight(), Bitmap.Config.ARGB_8888);
            page.eraseColor(Color.WHITE);
            infos.add(info);
            pages.add(page);
            // The framework Page wraps a Canvas on this bitmap, so whatever the caller draws lands
            // in pages.
            return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                    from(Canvas.class, new Canvas(page)), from(PdfDocument.PageInfo.class, info));
        }

        @Implementation
        protected void finishPage(PdfDocument.Page page) {
        }

        @Implementation
        protected void close() {
        }

        @Implementation
        protected void writeTo(OutputStream out) throws IOException {
            ByteArrayOutputStream pdf = new ByteArrayOutputStream();
            List<Integer> offsets = new ArrayList<>();
            StringBuilder kids = new StringBuilder();
            // Objects are numbered as follows: 1 is the catalog, 2 is the page tree, and page i
            // takes 3+3i for its page, 4+3i for its content and 5+3i for its image. Two pages give
            // Kids "3 0 R 6 0 R ".
            for (int i = 0; i < pages.size(); i++) kids.append(3 + 3 * i).append(" 0 R ");
            text(pdf, "%PDF-1.4\n");
            obj(pdf, offsets, "<</Type/Catalog/Pages 2 0 R>>", null);
            obj(pdf, offsets, "<</Type/Pages/Kids[" + kids + "]/Count " + pages.size() + ">>", null);
            for (int i = 0; i < pages.size(); i++) {
                int w = infos.get(i).getPageWidth(), h = infos.get(i).getPageHeight(), p = 3 + 3 * i;
                ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
                pages.get(i).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
                // The page refers ahead to its content (p+1) and image (p+2), which are written
                // next in that order to get those numbers.
                obj(pdf, offsets, "<</Type/Page/Parent 2 0 R/MediaBox[0 0 " + w + " " + h + "]/Resources<</XObject<</Im "
                        + (p + 2) + " 0 R>>>>/Contents " + (p + 1) + " 0 R>>", null);
                // The cm matrix scales the image's unit square to w by h, so the image fills the
                // MediaBox. For 595 by 842 the content is "q 595 0 0 842 0 0 cm /Im Do Q".
                byte[] content = ("q " + w + " 0 0 " + h + " 0 0 cm /Im Do Q").getBytes(StandardCharsets.ISO_8859_1);
                obj(pdf, offsets, "<</Length " + content.length + ">>", content);
                obj(pdf, offsets, "<</Type/XObject/Subtype/Image/Width " + w + "/Height " + h
                        + "/ColorSpace/DeviceRGB/BitsPerComponent 8/Filter/DCTDecode/Length " + jpeg.size() + ">>", jpeg.toByteArray());
            }
            // startxref must give the byte offset of the xref keyword, which is the size of the
            // buffer before the table is written.
            int xref = pdf.size();
            // Entry 0 heads the free list. Every entry is exactly 20 bytes: a ten-digit offset, a
            // five-digit generation, n or f, and a space with newline, as the format string
            // builds.
            StringBuilder t = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int o : offsets) t.append(String.format("%010d 00000 n \n", o));
            text(pdf, t + "trailer\n<</Size " + (offsets.size() + 1) + "/Root 1 0 R>>\nstartxref\n" + xref + "\n%%EOF\n");
            pdf.writeTo(out);
        }

        private static void obj(ByteArrayOutputStream pdf, List<Integer> offsets, String dict, byte[] stream) throws IOException {
            // The offset is taken before "N 0 obj" is written. N is the list size after adding, so
            // objects are numbered 1, 2, 3 in call order, and writeTo's 3+3i arithmetic depends on
            // that order.
            offsets.add(pdf.size());
            text(pdf, (offsets.size()) + " 0 obj\n" + dict + "\n");
            if (stream != null) {
                text(pdf, "stream\n");
                pdf.write(stream);
                text(pdf, "\nendstream\n");
            }
            text(pdf, "endobj\n");
        }

        private static void text(ByteArrayOutputStream pdf, String s) throws IOException {
            pdf.write(s.getBytes(StandardCharsets.ISO_8859_1));
        }
    }

    @Implements(PdfRenderer.class)
    public static class Reader {
        @RealObject
        private PdfRenderer real;
        private final List<int[]> sizes = new ArrayList<>();
        private final List<byte[]> images = new ArrayList<>();

        @Implementation
        protected void __constructor__(ParcelFileDescriptor input) throws IOException {
            // Read through the descriptor, left open as the renderer's input.
            byte[] data = Okio.buffer(Okio.source(new FileInputStream(input.getFileDescriptor()))).readByteArray();
            // ISO-8859-1 maps each byte to one char, so match offsets in text are also byte
            // offsets into data.
            String text = new String(data, StandardCharsets.ISO_8859_1);
            // Captures width and height for each page in file order, and their count becomes
            // getPageCount.
            Matcher box = Pattern.compile("/MediaBox\\[0 0 (\\d+) (\\d+)]").matcher(text);
            while (box.find()) sizes.add(new int[]{Integer.parseInt(box.group(1)), Integer.parseInt(box.group(2))});
            // The pattern expects Length to be the last key and "stream\n" to follow at once, as
            // obj writes it, and [^>]* keeps the match inside one dictionary. Exactly Length bytes
            // are then copied from the match end.
            Matcher image = Pattern.compile("/Subtype/Image[^>]*/Length (\\d+)>>\nstream\n").matcher(text);
            while (image.find()) images.add(Arrays.copyOfRange(data, image.end(), image.end() + Integer.parseInt(image.group(1))));
            // A file with no MediaBox yields no pages and is refused like the native constructor's
            // bad input.
            if (sizes.isEmpty()) throw new IOException("not a PDF file");
        }

        @Implementation
        protected int getPageCount() {
            return sizes.size();
        }

        @Implementation
        protected PdfRenderer.Page openPage(int index) {
            // The page keeps the real renderer, and Page's constructor gets this shadow back from
            // it through Shadow.extract.
            return ReflectionHelpers.callConstructor(PdfRenderer.Page.class, from(PdfRenderer.class, real), from(int.class, index));
        }

        @Implementation
        protected void close() {
        }
    }

    @Implements(PdfRenderer.Page.class)
    public static class Page {
        private Reader document;
        private int index;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.document = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getWidth() {
            // index is not checked, so an index outside the file's pages throws from the list.
            return document.sizes.get(index)[0];
        }

        @Implementation
        protected int getHeight() {
            return document.sizes.get(index)[1];
        }

        @Implementation
        protected void render(Bitmap destination, Rect clip, Matrix transform, int mode) {
            byte[] jpeg = document.images.get(index);
            Bitmap image = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
            // A null source rect takes the whole image, which is stretched over the whole
            // destination; clip, transform and mode are not used.
            new Canvas(destination).drawBitmap(image, null, new Rect(0, 0, destination.getWidth(), destination.getHeight()), null);
        }

        @Implementation
        protected void close() {
        }
    }
}
