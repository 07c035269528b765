package org.bratetor.common.ext

import android.widget.SeekBar

/**
 * Adapts a single lambda to the seek bar listener interface. Only progress changes reach the
 * lambda, and touch start and stop events are ignored.
 */
class SeekBarChangeListener(private val onChanged:(seekBar: SeekBar?, progress: Int, fromUser: Boolean) -> Unit) : SeekBar.OnSeekBarChangeListener{
  override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
    onChanged(seekBar, progress, fromUser)
  }

  override fun onStartTrackingTouch(seekBar: SeekBar?) {}
  override fun onStopTrackingTouch(seekBar: SeekBar?) {}
}
