/*
 * Single static setter that writes a StatsManager into the receiver's statsManager field,
 * replacing any earlier value.
 */
package app.print;

import app.stats.StatsManager;
import at.apa.pdfwlclient.ui.articlereader.helper.SharingReceiver;

public abstract class SharingReceiverInjector {

    public static void injectSharer(SharingReceiver target, StatsManager sharer) {
        target.statsManager = sharer;
    }
}
