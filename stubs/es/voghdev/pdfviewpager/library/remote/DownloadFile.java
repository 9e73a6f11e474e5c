// Stand-in for PdfViewPager (es.voghdev.pdfviewpager.library), which is not served: the callbacks
// of a PDF download.
package es.voghdev.pdfviewpager.library.remote;

public interface DownloadFile {

    /** Called on the main thread. */
    interface Listener {
        void onSuccess(String url, String destinationPath);

        void onFailure(Exception e);

        /** Bytes copied so far, and the total (-1 when the server does not say). */
        void onProgressUpdate(int progress, int total);
    }
}
