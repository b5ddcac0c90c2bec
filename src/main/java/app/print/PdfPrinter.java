/*
 * Drives a PrintDocumentAdapter without the system print dialog, turning its content into a PDF
 * file and opening it in a viewer. writeAndOpenPdf first asks the adapter to lay out with the
 * stored attributes. From the layout callback it asks the adapter to write all pages into a file
 * descriptor. From the write callback it opens a view intent for the PDF through a FileProvider.
 */
package app.print;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.CancellationSignal;
import android.os.ParcelFileDescriptor;
import android.print.PageRange;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintDocumentInfo;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Prints a print document adapter into a PDF file.
 */
public class PdfPrinter {
    /**
     * Passed to onLayout as the new attributes; the old attributes are always null.
     */
    private final PrintAttributes attributes;

    public PdfPrinter(PrintAttributes attributes){
        this.attributes = attributes;
    }

    /**
     * Creates the folder and file if needed and opens the file truncated, so an earlier file of
     * the same name is overwritten; any failure returns null, which is passed on to onWrite.
     */
    private ParcelFileDescriptor openOutputDescriptor(File folder, String name){
        if (!folder.exists()) folder.mkdirs();
        File file = new File(folder, name);
        try {
            file.createNewFile();
            ParcelFileDescriptor fileDescriptor =
                    ParcelFileDescriptor.open(
                            file,
                            ParcelFileDescriptor.MODE_READ_WRITE | ParcelFileDescriptor.MODE_TRUNCATE
                    );
            return fileDescriptor;
        }
        catch (Exception e){
            return null;
        }
    }

    /**
     * The PDF is written to fileName inside file, but the viewer is pointed at fileName in a fixed
     * subfolder of the cache directory, so callers must pass that subfolder as file for the
     * written PDF to be shown.
     */
    public void writeAndOpenPdf(final Activity activity, final PrintDocumentAdapter adapter, final File file, final String fileName)
    {
        // Below API 19 the method does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            adapter.onLayout(null, attributes, null, new PrintDocumentAdapter.LayoutResultCallback(){
                @Override
                public void onLayoutFinished(PrintDocumentInfo info, boolean changed)
                {
                    adapter.onWrite(new PageRange[]{PageRange.ALL_PAGES}, openOutputDescriptor(file, fileName), new CancellationSignal(), new PrintDocumentAdapter.WriteResultCallback(){
                        @Override
                        public void onWriteFinished(PageRange[] pages)
                        {
                            super.onWriteFinished(pages);
                            try
                            {
                                File privateRootDir = new File(activity.getCacheDir(), "BOBMConnect");
                                privateRootDir.mkdirs();
                                String fileLocation = privateRootDir.toString() + "/" + fileName;
                                File docFile = new File(fileLocation);
                                // The authority must match a FileProvider declared by the app; a
                                // file outside its configured paths throws
                                // IllegalArgumentException, which the empty catch swallows, so no
                                // viewer opens.
                                Uri uri = FileProvider.getUriForFile(activity, "com.ixrelor.mconnectuk.fileprovider", docFile);
                                if (uri != null)
                                {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    // setFlags replaces any existing flags, so it must come before
                                    // addFlags or the new-task flag would be lost; the read grant
                                    // lets the viewer open the content URI.
                                    intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    intent.setDataAndType(uri, "application/pdf");
                                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    activity.startActivity(intent);
                                }
                            }
                            catch(Exception e){
                            }
                        }
                    });
                }
            }, null);
    }
}
