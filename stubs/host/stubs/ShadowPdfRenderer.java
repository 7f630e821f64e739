// Stands in for the platform's PDF renderer, android.graphics.pdf.PdfRenderer, and its Page, which
// Robolectric lacks at SDK 35 (the real constructor reaches native code and fails). Robolectric shadows:
// the renderer reads the page count and the first /MediaBox's size from the file; its pages
// (ShadowPage) give that size and render blank. Registered in src/test/resources/robolectric.properties
// as stubs.ShadowPdfRenderer and stubs.ShadowPdfRenderer$ShadowPage.
package stubs;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.channels.Channels;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Implements(PdfRenderer.class)
public class ShadowPdfRenderer {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page(?![A-Za-z])");
    private static final String NUMBER = "\\s*(-?[0-9.]+)";
    private static final Pattern MEDIA_BOX = Pattern.compile("/MediaBox\\s*\\[" + NUMBER + NUMBER + NUMBER + NUMBER + "\\s*\\]");

    @RealObject
    private PdfRenderer realObject;
    private ParcelFileDescriptor input;
    private int pageCount;
    private int width;
    private int height;
    private boolean closed;
    private PdfRenderer.Page openPage;

    @Implementation
    protected void __constructor__(ParcelFileDescriptor input) throws IOException {
        if (input == null) {
            throw new NullPointerException("File descriptor cannot be null!");
        }
        // Read from the start without closing the stream: that would close the caller's descriptor.
        FileChannel channel = new FileInputStream(input.getFileDescriptor()).getChannel();
        channel.position(0);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Channels.newInputStream(channel).transferTo(bytes);
        String text = bytes.toString(StandardCharsets.ISO_8859_1);
        Matcher page = PAGE.matcher(text);
        while (page.find()) {
            pageCount++;
        }
        Matcher box = MEDIA_BOX.matcher(text);
        if (!text.startsWith("%PDF-") || pageCount == 0 || !box.find()) {
            input.close(); // as the platform does when it fails to open the document
            throw new IOException("file not in PDF format or corrupted");
        }
        width = Math.round(Float.parseFloat(box.group(3)) - Float.parseFloat(box.group(1)));
        height = Math.round(Float.parseFloat(box.group(4)) - Float.parseFloat(box.group(2)));
        this.input = input;
    }

    @Implementation
    protected int getPageCount() {
        throwIfClosed();
        return pageCount;
    }

    @Implementation
    protected PdfRenderer.Page openPage(int index) {
        throwIfClosed();
        if (openPage != null) {
            throw new IllegalStateException("Current page not closed");
        }
        if (index < 0 || index >= pageCount) {
            throw new IllegalArgumentException("Invalid page index");
        }
        openPage = ReflectionHelpers.callConstructor(PdfRenderer.Page.class,
                ClassParameter.from(PdfRenderer.class, realObject), ClassParameter.from(int.class, index));
        return openPage;
    }

    @Implementation
    protected void close() {
        throwIfClosed();
        if (openPage != null) {
            openPage.close();
        }
        closed = true;
        try {
            input.close();
        } catch (IOException ignored) {
            // closing is best effort, as in the platform
        }
    }

    @Implementation
    protected void finalize() {
        // nothing native to release
    }

    int width() {
        return width;
    }

    int height() {
        return height;
    }

    void pageClosed() {
        openPage = null;
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("Already closed");
        }
    }

    /** Stands in for PdfRenderer.Page: the renderer's page size, blank rendering. */
    @Implements(PdfRenderer.Page.class)
    public static class ShadowPage {
        private ShadowPdfRenderer renderer;
        private int index;
        private boolean closed;

        @Implementation
        protected void __constructor__(PdfRenderer renderer, int index) {
            this.renderer = Shadow.extract(renderer);
            this.index = index;
        }

        @Implementation
        protected int getIndex() {
            return index;
        }

        @Implementation
        protected int getWidth() {
            return renderer.width();
        }

        @Implementation
        protected int getHeight() {
            return renderer.height();
        }

        @Implementation
        protected void render(Bitmap destination, Rect destClip, Matrix transform, int renderMode) {
            throwIfClosed();
            if (destination == null) {
                throw new NullPointerException("bitmap null");
            }
            // pages stay blank
        }

        @Implementation
        protected void close() {
            throwIfClosed();
            closed = true;
            renderer.pageClosed();
        }

        @Implementation
        protected void finalize() {
            // nothing native to release
        }

        private void throwIfClosed() {
            if (closed) {
                throw new IllegalStateException("Already closed");
            }
        }
    }
}
