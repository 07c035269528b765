/*
 * Base activity that shows the single fragment from createFragment() in a fixed one-container
 * layout set up in onCreate.
 */
package org.bratetor.common.activity

import android.os.Bundle
import org.bratetor.common.R

abstract class SingleFragmentActivity : androidx.appcompat.app.AppCompatActivity() {

    val layoutId: Int = R.layout.activity_single_fragment

    val containerId: Int = R.id.fragment_container_id

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(layoutId)
        /*use fragment manager to pick up the previous remain*/
        val fm = supportFragmentManager
        // After recreation the fragment manager restores the earlier fragment, so a new one is
        // added only when the container is empty, avoiding two stacked fragments.
        if (fm.findFragmentById(containerId) == null) {
            fm.beginTransaction()
                .add(containerId, createFragment())
                .commit()
        }
    }

    abstract fun createFragment(): androidx.fragment.app.Fragment
}
