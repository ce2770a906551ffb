/*
 * A spinner that starts with no item selected and shows its prompt text until the user picks
 * something. setAdapter wraps the given adapter in a dynamic proxy whose handler answers getView
 * at negative positions with a prompt view and forwards every other call to the real adapter. It
 * then sets AdapterView's hidden next-selected and selected positions to -1 through reflection.
 * Because the proxy implements only SpinnerAdapter, the wrapped adapter's other interfaces are not
 * visible through it. The setSelection overrides call the selection listener directly when the
 * requested position matches the current one.
 */
package com.solnonia.vtlib.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

public class NoDefaultSpinner extends AppCompatSpinner {

    public NoDefaultSpinner(Context context) {
        super(context);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NoDefaultSpinner(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(SpinnerAdapter orig) {
        // Wrapping happens before the adapter reaches super, so the spinner only ever talks to the
        // proxy.
        final SpinnerAdapter adapter = wrapAdapter(orig);
        super.setAdapter(adapter);

        // Reset the internal positions so that no item starts out selected
        try {
            // Both setters are non-public AdapterView members, so they are looked up by name and
            // made accessible. Setting both to -1 leaves no item counted as selected, and a
            // getView call at a negative position is then served by the handler's prompt view.
            final Method m = AdapterView.class.getDeclaredMethod("setNextSelectedPositionInt", int.class);
            m.setAccessible(true);
            m.invoke(this, -1);

            final Method n = AdapterView.class.getDeclaredMethod("setSelectedPositionInt", int.class);
            n.setAccessible(true);
            n.invoke(this, -1);
        } catch (final Exception e) {
            // Any reflection failure, such as a method missing on a given platform version or
            // access being refused, makes setAdapter throw an unchecked exception.
            throw new RuntimeException(e);
        }
    }


    protected SpinnerAdapter wrapAdapter(SpinnerAdapter adapter) {
        // The proxy is created in the adapter's own class loader and exposes only the
        // SpinnerAdapter interface.
        return (SpinnerAdapter) Proxy.newProxyInstance(adapter.getClass()
                .getClassLoader(), new Class[]{SpinnerAdapter.class}, new PromptInjectingHandler(adapter));
    }

    @Override
    public void setSelection(int position) {
        // Notification runs before super changes the selection, so it fires only when re-selecting
        // the current item. For example, with item 2 selected, setSelection(2) calls
        // onItemSelected once from here.
        notifyItemSelected(position);
        super.setSelection(position);
    }

    @Override
    public void setSelection(int position, boolean animate) {
        // The two-argument form notifies only when animate is true.
        if (animate)
            notifyItemSelected(position);
        super.setSelection(position, animate);
    }

    /**
     * Notify selected listener explicitly
     *
     * @param position - item position
     */
    private void notifyItemSelected(int position) {
        // The comparison uses the selection as it stands before super runs, so a move to a
        // different position skips the explicit call.
        if (getOnItemSelectedListener() != null && position == getSelectedItemPosition())
            getOnItemSelectedListener().onItemSelected(this, getSelectedView(), position, getSelectedItemId());
    }

    /**
     * Wraps the adapter and injects the prompt view
     */
    private class PromptInjectingHandler implements InvocationHandler {
        /**
         * Real adapter that receives every forwarded call.
         */
        private SpinnerAdapter adapter;

        /**
         * Resolved once in the constructor and compared against each method that passes through
         * invoke.
         */
        private Method getViewMethod;

        private PromptInjectingHandler(SpinnerAdapter adapter) {
            this.adapter = adapter;

            try {
                getViewMethod = SpinnerAdapter.class.getMethod("getView", int.class, View.class, ViewGroup.class);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        @Override
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            try {
                // Only getView with a negative first argument is intercepted. For example,
                // getView(-1, …) returns the prompt, while getView(0, …) and getCount() go to the
                // adapter.
                return (method.equals(getViewMethod) && (Integer) (args[0]) < 0) ?
                        getPromptView((Integer) args[0], (View) args[1], (ViewGroup) args[2]) :
                        method.invoke(adapter, args);
            } catch (InvocationTargetException e) {
                // Unwrapping the reflection wrapper lets callers see the adapter's own exception.
                throw e.getTargetException();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        protected View getPromptView(int position, View convertView, ViewGroup parent) {
            if (position < 0) {
                // A fresh simple_spinner_item view is inflated on every call, ignoring
                // convertView, and it shows the spinner's prompt text.
                TextView prompt = (TextView) ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                        .inflate(android.R.layout.simple_spinner_item, parent, false);
                prompt.setText(getPrompt());
                return prompt;
            } else
                return adapter.getView(position, convertView, parent);
        }

    }

}
