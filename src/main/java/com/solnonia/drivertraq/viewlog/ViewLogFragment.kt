package com.solnonia.drivertraq.viewlog

import android.view.View
import androidx.fragment.app.Fragment
import com.solnonia.drivertraq.grid.GridView
import com.solnonia.hos.model.IUser
import com.solnonia.hos.model.impl.EventType
import com.solnonia.vtlib.R
import kotlin.properties.ObservableProperty
import kotlin.reflect.KProperty

/**
 * Placed directly in android.R.id.content by ViewLogActivity, which casts the container's fragment
 * to this type.
 */
class ViewLogFragment : Fragment() {

    private object UserNameMapper : Function1<IUser, String> {
        override fun invoke(user: IUser): String = user.displayName
    }
    
    /**
     * Forwards the click with the view captured at construction, ignoring the view passed to
     * onClick.
     */
    private class ClickForwarder(
        private val holder: ExpandableRowHolder,
        private val view: View
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.onClick(view)
        }
    }
    
    private class ClickForwarderSecond(
        private val holder: ExpandableRowHolder,
        private val view: View
    ) : View.OnClickListener {
        override fun onClick(v: View?) {
            holder.onClick(view)
        }
    }
    
    private class EditEventTypeObserver(
        private val fragment: ViewLogFragment,
        initialValue: EventType?
    ) : ObservableProperty<EventType?>(initialValue) {
        /**
         * Needs the fragment's view to exist; requireView throws if this changes before
         * onCreateView or after the view is destroyed.
         */
        override fun afterChange(property: KProperty<*>, oldValue: EventType?, newValue: EventType?) {
            val gridView = fragment.requireView().findViewById<GridView>(R.id.gridView)
            gridView.setEditEventType(newValue)
        }
    }
}
