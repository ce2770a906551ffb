/*
 * Binds user sessions to list rows that show each session's sessionToken, reusing a recycled row
 * view when one is passed in. A tap on a row's logout icon passes that row's session to the
 * adapter's context, but only when the context implements AccountListAdapterListener; otherwise
 * the tap does nothing.
 */
package com.solnonia.hvat.main_activity_drawer

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.solnonia.hvat.adapter.ArrayAdapterBase
import com.solnonia.vtlib.R
import com.solnonia.vtlib.model.IUserSession

class AccountListAdapter(context: Context, userSessions: List<IUserSession>) :
    ArrayAdapterBase<IUserSession>(context, -1, userSessions) {

    private val inflater: LayoutInflater = LayoutInflater.from(context)

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
        var view = convertView

        if (view == null) {
            view = inflater.inflate(R.layout.account_list_item, parent, false)
        }

        val userSession = getItem(position)
        val txtTitle = view!!.findViewById<TextView>(R.id.account_name)
        txtTitle.text = userSession.sessionToken

        // The click listener is set again on every bind, so a recycled row reports the session it
        // now shows rather than the one it showed before.
        view.findViewById<View>(R.id.logout_ic).setOnClickListener {
            (context as? AccountListAdapterListener)?.onLogoutRequested(userSession)
        }

        return view
    }

    interface AccountListAdapterListener {
        fun onLogoutRequested(userSession: IUserSession)
    }
}
