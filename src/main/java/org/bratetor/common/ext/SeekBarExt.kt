package org.bratetor.common.ext

import android.widget.SeekBar

/**
 * Installs that adapter, which replaces any listener already set on the bar.
 */
fun SeekBar.setOnChanged(onChanged:(seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit) {
  setOnSeekBarChangeListener(SeekBarChangeListener(onChanged))
}
