// Stand-in for com.radaee.pdf.Page of the Radaee PDF SDK (vendor AAR, not served by any registry).
// Only its nested Annotation type is named by the code (as a listener argument).
package com.radaee.pdf;

public class Page {
    public class Annotation {
    }
}
