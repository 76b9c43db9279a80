/*
 * Stand-in for NiceSpinner (org.angmarch.views): told the index, in the attached list, of the item
 * the user chose from the drop-down.
 */
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {

    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
