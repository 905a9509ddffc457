/*
 * Lists three placement choices, START, CENTER and END, carrying no data.
 */
package com.rennetra.customview;

public enum Alignment {
    START,
    CENTER,
    END
}
