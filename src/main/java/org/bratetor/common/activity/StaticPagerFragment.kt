/*
 * Fragment subclass with no members of its own, behaving as a plain Fragment.
 */
package org.bratetor.common.activity

class StaticPagerFragment : androidx.fragment.app.Fragment()
