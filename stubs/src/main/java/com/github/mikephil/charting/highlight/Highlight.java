// Stand-in for MPAndroidChart's Highlight: marks a tapped entry; the stand-in passes it to the marker without details.
package com.github.mikephil.charting.highlight;

public class Highlight {
}
