// Stand-in for the print spooler behind PrintManager, a device service these machines lack: it records the jobs it is handed.
package com.brivirel.notepad.paint;

import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

@Implements(PrintManager.class)
public class ShadowPrinter {

    /** The names of the print jobs handed over, in order. */
    public static final List<String> jobs = new ArrayList<>();

    @Implementation
    protected PrintJob print(String name, PrintDocumentAdapter document, PrintAttributes attributes) {
        // Android would run the adapter's onLayout and onWrite; none run here.
        jobs.add(name);
        return null;
    }
}
