/*
 * Stand-in for android-pdf-viewer's PDFView (com.github.mhiew:android-pdf-viewer), whose pdfium
 * renderer is an Android native library. This view draws nothing: load() reads the document off the
 * main thread, and then, on the main looper, either takes it (a readable PDF, one that starts with
 * "%PDF-"; getPageCount() counts its /Type /Page objects) or hands the failure to the onError
 * listener, as the real viewer does.
 */
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.RelativeLayout;

import com.github.barteksc.pdfviewer.listener.OnErrorListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PDFView extends RelativeLayout {
    private static final Pattern PAGE = Pattern.compile("/Type\\s*/Page\\b");

    private interface Source {
        InputStream open() throws IOException;
    }

    public class Configurator {
        private final Source source;
        private OnErrorListener onErrorListener;

        private Configurator(Source source) {
            this.source = source;
        }

        /**
         * Ignored here, as are the swipe, orientation and annotation settings below; the library's
         * viewer applies them to what it shows.
         */
        public Configurator defaultPage(int page) {
            return this;
        }

        public Configurator enableSwipe(boolean enable) {
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            return this;
        }

        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        public Configurator onError(OnErrorListener onErrorListener) {
            this.onErrorListener = onErrorListener;
            return this;
        }

        public void load() {
            pageCount = 0;
            final OnErrorListener errorListener = onErrorListener;
            final Handler handler = new Handler(Looper.getMainLooper());
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Throwable error = null;
                    int pages = 0;
                    try (InputStream in = source.open()) {
                        String text = new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
                        if (!text.startsWith("%PDF-")) {
                            throw new IOException("File not in PDF format or corrupted");
                        }
                        // Pages are counted by matching a pattern over the raw bytes, not read
                        // from the page tree as pdfium does; the \b keeps /Type /Pages nodes out
                        // of the count.
                        Matcher page = PAGE.matcher(text);
                        while (page.find()) {
                            pages++;
                        }
                    } catch (Throwable t) {
                        error = t;
                    }
                    final Throwable failure = error;
                    final int loadedPages = pages;
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (failure == null) {
                                pageCount = loadedPages;
                            } else if (errorListener != null) {
                                errorListener.onError(failure);
                            } else {
                                Log.e("PDFView", "load pdf error", failure);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    private int pageCount;

    public PDFView(Context context, AttributeSet set) {
        super(context, set);
    }

    public Configurator fromFile(final File file) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() throws IOException {
                return new FileInputStream(file);
            }
        });
    }

    public Configurator fromStream(final InputStream stream) {
        return new Configurator(new Source() {
            @Override
            public InputStream open() {
                return stream;
            }
        });
    }

    /** The pages of the document last loaded; 0 until a load succeeds. */
    public int getPageCount() {
        return pageCount;
    }
}
